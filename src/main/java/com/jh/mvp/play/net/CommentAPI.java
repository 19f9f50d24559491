/*
 * One request class serves both comment calls. A null content selects the list call with no body;
 * otherwise the post call goes to a different path and carries the content as a JSON object body.
 * CommentResponse holds both reply shapes: commentList for the list and count for the post.
 */
package com.jh.mvp.play.net;

import android.net.Uri;

import com.jh.mvp.common.net.BaseAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.util.GsonUtil;

import java.util.Collections;
import java.util.List;

/**
 * 故事的评论：只给故事 id 时取评论列表，给出用户和内容时发表一条（应答带新的评论数）
 */
public class CommentAPI extends BaseAPI {

	private final String storyId;
	private String userId;
	private String content;

	public CommentAPI(String storyId) {
		this.storyId = storyId;
	}

	public CommentAPI(String storyId, String userId, String content) {
		this(storyId);
		this.userId = userId;
		this.content = content;
	}

	@Override
	public String getRelativeUrl() {
		// Values are Uri-encoded so that an id containing reserved characters stays inside a
		// single query parameter.
		return content == null ? "story/comments?storyId=" + Uri.encode(storyId)
				: "story/comment?storyId=" + Uri.encode(storyId) + "&userId=" + Uri.encode(userId);
	}

	@Override
	public String getPostBody() {
		// The post body is a JSON object with a single content key.
		return content == null ? null : GsonUtil.format(Collections.singletonMap("content", content));
	}

	@Override
	public Class<? extends BasicResponse> getResponseClass() {
		return CommentResponse.class;
	}

	public static class CommentResponse extends BasicResponse {

		private List<CommentDTO> commentList;
		private int count;

		public List<CommentDTO> getCommentList() {
			return commentList;
		}

		public int getCount() {
			return count;
		}
	}

	public static class CommentDTO {

		private String userId;
		private String content;

		public String getUserId() {
			return userId;
		}

		public String getContent() {
			return content;
		}
	}
}
