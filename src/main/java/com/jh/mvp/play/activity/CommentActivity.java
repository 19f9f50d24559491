/*
 * Shows the comments of the story given by the storyId extra and lets the user post one. The first
 * load and each post both go through request with a CommentAPI, and the callback tells the two
 * replies apart by whether a comment list is present. After a successful post it clears the input,
 * writes the returned count into the local story row, and issues a fresh list request, so the list
 * is redrawn from the server.
 */
package com.jh.mvp.play.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.net.CommentAPI;

/** 故事评论页（传入 "storyId"）：列出评论，发表一条后重新列出 */
public class CommentActivity extends Activity implements View.OnClickListener {
	private String storyId;
	private EditText mContent;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		setTitle(R.string.comment_title);
		storyId = getIntent().getStringExtra("storyId");
		mContent = (EditText) findViewById(R.id.et_comment);
		// The adapter starts empty and is filled when the first list reply arrives.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_comment)).setAdapter(mAdapter);
		findViewById(R.id.btn_comment_send).setOnClickListener(this);
		request(new CommentAPI(storyId));
	}

	@Override
	public void onClick(View v) {
		// Trimmed so that whitespace-only input counts as empty and shows the empty-comment toast
		// instead of being posted.
		String content = mContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.comment_empty, Toast.LENGTH_SHORT).show();
		} else {
			request(new CommentAPI(storyId, BBStoryApplication.getInst().getLoginUserId(), content));
		}
	}

	/** 取列表的应答带 commentList，发表的应答只带新的评论数 */
	private void request(CommentAPI api) {
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				// On failure or a missing response, only the message is shown, so the typed text
				// stays in the box for another try.
				if (response == null || !response.getStatus()) {
					Toast.makeText(CommentActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
					return;
				}
				CommentAPI.CommentResponse result = (CommentAPI.CommentResponse) response;
				if (result.getCommentList() != null) {
					// Clearing first replaces the rows instead of appending to them; each row
					// reads as the user id, a full-width colon, then the content.
					mAdapter.clear();
					for (CommentAPI.CommentDTO comment : result.getCommentList()) {
						mAdapter.add(comment.getUserId() + "：" + comment.getContent());
					}
					return;
				}
				mContent.setText("");
				// 图文页回来时从本地库重读评论数
				StoryDBService dbService = new StoryDBService(CommentActivity.this);
				StoryExpandDTO story = dbService.queryStory(storyId);
				// The count update is skipped when the story is not in the local database.
				if (story != null) {
					story.setCommentCount(result.getCount());
					dbService.updateStory(story);
				}
				request(new CommentAPI(storyId));
			}
		});
		BBStoryRestClient.execute(api);
	}
}
