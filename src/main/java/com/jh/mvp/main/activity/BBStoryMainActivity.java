/*
 * The store page is loaded once in onCreate. The carousel and newest lists, shared with
 * StoreAdapter, are filled from it and saved to StoryDBService under the "store" list. Between
 * onResume and onPause, a Handler timer advances the carousel and refreshes the player bar every
 * TURN_DELAY ms. Store rows and search results both act through mClickDeal. Audio stories go to
 * PlayController, while image-text stories (mediaType 2) are saved to the database first so
 * ImageTextShowActivity can load them by id. Finished downloads are recorded through
 * FileDBService.
 */
package com.jh.mvp.main.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.ad.adapter.BaseWithTurnAdAdapter;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.category.adapter.NewestStoresAdapter;
import com.jh.mvp.category.adapter.SearchResultAdapter;
import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.category.net.GetStorePageAPI;
import com.jh.mvp.category.net.SearchStoryAPI;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.db.DownloadDataObserver;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.record.activity.LocalAudiosActivity;
import com.jh.mvp.record.activity.StoryRecordActivity;
import com.jh.mvp.record.activity.UploadPictureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动页：故事商店（轮播 + 最新故事）、搜索、讲故事、上传图文和上传本地音频的入口、播放条。
 */
public class BBStoryMainActivity extends Activity implements View.OnClickListener {
	/** 已上报浏览的广告，键为 adId + "_" + userId */
	public static Map<String, Boolean> advertiseMap = new HashMap<String, Boolean>();

	/**
	 * Carousel period in milliseconds, used both for the first tick and for every repeat.
	 */
	private static final int TURN_DELAY = 4000;

	public enum ComeFromEnum {
		StoryStoreFragment, MyFragment
	}

	/**
	 * Shared by reference with StoreAdapter, so appending to these lists and calling
	 * notifyDataSetChanged is enough to update the list view.
	 */
	private final List<TurnCategoryStoryDTO> mTurns = new ArrayList<TurnCategoryStoryDTO>();
	private final List<CategoryStoryDTO> mNewest = new ArrayList<CategoryStoryDTO>();
	private StoreAdapter mStoreAdapter;
	private EditText mSearchKey;
	private ListView mSearchList;
	private View mPlayerPanel;
	private TextView mPlayerTitle;
	private Button mPlayerPause;
	/**
	 * Grows by one on each tick, is reset by manual page changes, and is passed to switchTurnPhoto
	 * as it is.
	 */
	private int mTurnIndex;
	/**
	 * Created when the activity is constructed on the main thread, so mTurnTask runs there and may
	 * touch views.
	 */
	private final Handler mHandler = new Handler();
	/** 每隔几秒轮播到下一页 */
	private final Runnable mTurnTask = new Runnable() {
		@Override
		public void run() {
			// The index is incremented before the call, so the first tick asks for the page after
			// the current one.
			mStoreAdapter.switchTurnPhoto(++mTurnIndex, mStoreAdapter.getPager(), BBStoryMainActivity.this);
			showPlayer();
			// Reposts itself, so it keeps running until onPause removes it.
			mHandler.postDelayed(this, TURN_DELAY);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSearchKey = (EditText) findViewById(R.id.search_key);
		mSearchList = (ListView) findViewById(R.id.search_list);
		mPlayerPanel = findViewById(R.id.player_panel);
		mPlayerTitle = (TextView) findViewById(R.id.player_title);
		mPlayerPause = (Button) findViewById(R.id.player_pause);
		// All five buttons share this activity as their listener, and onClick tells them apart by
		// id.
		for (int id : new int[] { R.id.search_button, R.id.player_pause, R.id.record_button, R.id.upload_button,
				R.id.upload_audio_button }) {
			findViewById(id).setOnClickListener(this);
		}
		mStoreAdapter = new StoreAdapter(mTurns, mNewest, this);
		// 手动翻页后从该页接着轮播
		mStoreAdapter.setRefreshCurrent(new BaseWithTurnAdAdapter.IRefreshCurrentIndex() {
			@Override
			public void refreshCurrent(int index) {
				mTurnIndex = index;
			}
		});
		ListView store = (ListView) findViewById(R.id.store_list);
		store.setAdapter(mStoreAdapter);
		// 点最新故事的行（第 0 行是轮播）同搜索结果的播放
		store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					// Row 0 is the carousel, so position 3 maps to mNewest.get(2).
					mClickDeal.startPlay(mNewest.get(position - 1));
				}
			}
		});
		// The store is fetched once per created activity; onResume only restarts the timer.
		loadStore();
		SocketApi.getInstance(this).openSocket();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with removeCallbacks in onPause, so only one timer chain runs while the activity
		// is visible.
		mHandler.postDelayed(mTurnTask, TURN_DELAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mTurnTask);
	}

	private void loadStore() {
		// Captured once, so the saved rows carry the same user the request was made for.
		final String userId = BBStoryApplication.getInst().getLoginUserId();
		GetStorePageAPI api = new GetStorePageAPI(userId);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response == null || !response.getStatus()) {
					// The message is either the server's own or the client's generic network
					// error.
					Toast.makeText(BBStoryMainActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
					return;
				}
				final GetStorePageAPI.GetStorePageResponse page = (GetStorePageAPI.GetStorePageResponse) response;
				// New items are appended to the lists the adapter already reads.
				mTurns.addAll(page.getTurnList());
				mNewest.addAll(page.getNewestList());
				mStoreAdapter.notifyDataSetChanged();
				// 存下收到的故事，图文页按 id 从库中打开
				ConcurrenceExcutor.getInstance().executeTaskIfNotExist(new BaseTask() {
					@Override
					public void doTask() {
						StoryDBService db = new StoryDBService(BBStoryMainActivity.this);
						// Both lists are saved under list id "store" for this user, so queryStory
						// can find any story shown on the page.
						db.insertStories(userId, "store", page.getTurnList());
						db.insertStories(userId, "store", page.getNewestList());
					}
				});
			}
		});
		BBStoryRestClient.execute(api);
	}

	/** "tag0_story_player" 在主界面显示播放条 */
	public static void switchContent(Activity activity, String tag) {
		// Any other tag is ignored. The activity passed in must be a BBStoryMainActivity, or the
		// cast throws.
		if ("tag0_story_player".equals(tag)) {
			((BBStoryMainActivity) activity).showPlayer();
		}
	}

	private void showPlayer() {
		PlayController player = PlayController.getInstance();
		StoryExpandDTO story = player.getPlayStory();
		// The bar is hidden whenever PlayController holds no story.
		mPlayerPanel.setVisibility(story == null ? View.GONE : View.VISIBLE);
		if (story != null) {
			mPlayerTitle.setText(getString(R.string.main_playing, story.getName()));
			// Shows the pause label while playing and the resume label in any other state.
			mPlayerPause.setText(player.getPlayState() == MediaPlayerService.State.Playing ? R.string.ui_pause
					: R.string.main_resume);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_button) {
			search(mSearchKey.getText().toString());
		} else if (id == R.id.player_pause) {
			PlayController player = PlayController.getInstance();
			// Playing pauses and Paused resumes. Any other state starts the current story through
			// play(story, false).
			if (player.getPlayState() == MediaPlayerService.State.Playing) {
				player.pause(true);
			} else if (player.getPlayState() == MediaPlayerService.State.Paused) {
				player.play(true);
			} else {
				player.play(player.getPlayStory(), false);
			}
			// Refreshed at once instead of waiting for the next timer tick.
			showPlayer();
		} else if (id == R.id.record_button) {
			StoryRecordActivity.startRecordActivityByNew(this);
		} else if (id == R.id.upload_button) {
			UploadPictureActivity.startUploadPictureActivityByNew(this);
		} else if (id == R.id.upload_audio_button) {
			LocalAudiosActivity.startLocalAudiosActivity(this, 0, 0, null);
		}
	}

	/** 商店列表：第 0 行是轮播，第 1 行起是最新故事（mainList 的第 0 个起） */
	static class StoreAdapter extends BaseWithTurnAdAdapter<CategoryStoryDTO> {
		/**
		 * Draws the story rows from the same list the base adapter holds.
		 */
		private final NewestStoresAdapter newest;

		StoreAdapter(List<TurnCategoryStoryDTO> turns, List<CategoryStoryDTO> list, Context context) {
			super(turns, list, context);
			newest = new NewestStoresAdapter(context, list);
		}

		@Override
		protected boolean showTurnADs() {
			return true;
		}

		// 两种行分开复用，故事行不会拿到轮播行
		@Override
		public int getViewTypeCount() {
			// Two view types keep the carousel row and story rows in separate recycling pools, so
			// a story row is never handed a carousel view.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		protected View getStoryView(int position, View convertView) {
			// Story rows start at position 1, so position 1 draws mNewest item 0.
			return newest.getView(position - 1, convertView, null);
		}
	}

	/**
	 * Shared by reference with mSearchAdapter, which reads it directly.
	 */
	private final List<SearchResultStoryDTO> mResults = new ArrayList<SearchResultStoryDTO>();
	private SearchResultAdapter mSearchAdapter;

	/** 按名称或作者搜索，命中的字标上颜色 */
	private void search(String key) {
		// Surrounding spaces are dropped; a blank key sends no request.
		final String word = key.trim();
		if (TextUtils.isEmpty(word)) {
			return;
		}
		// The adapter is created and bound on the first search, then reused.
		if (mSearchAdapter == null) {
			mSearchAdapter = new SearchResultAdapter(this, mResults);
			mSearchAdapter.setClickDeal(mClickDeal);
			mSearchList.setAdapter(mSearchAdapter);
		}
		SearchStoryAPI api = new SearchStoryAPI(BBStoryApplication.getInst().getLoginUserId(), word);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response == null || !response.getStatus()) {
					Toast.makeText(BBStoryMainActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
					return;
				}
				// Old results are cleared only after a successful reply, so a failed search leaves
				// the previous list showing.
				mResults.clear();
				for (SearchResultStoryDTO story : ((SearchStoryAPI.SearchStoryResponse) response).getStoryList()) {
					// Highlights are computed once here, so the adapter only displays the prepared
					// spans.
					story.setStoryNameSpan(mark(story.getName(), word));
					story.setCreatorNameSpan(mark(story.getCreatorNickName(), word));
					mResults.add(story);
				}
				mSearchAdapter.notifyDataSetChanged();
				// The result list is shown once a search succeeds.
				mSearchList.setVisibility(View.VISIBLE);
			}
		});
		BBStoryRestClient.execute(api);
	}

	/** 不分大小写，标出 text 中每一处 key */
	private static CharSequence mark(String text, String key) {
		SpannableString span = new SpannableString(text);
		String lower = text.toLowerCase();
		key = key.toLowerCase();
		// Searches case-insensitively and resumes after each match, so matches never overlap.
		// Example: in "Big bear" with key "b", spans start at 0 and 4. In "aaa" with key "aa",
		// only index 0 is marked.
		for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
			span.setSpan(new ForegroundColorSpan(0xFFFF8800), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * Used both by the store list's row clicks and by the search adapter.
	 */
	private final SearchResultAdapter.ClickDeal mClickDeal = new SearchResultAdapter.ClickDeal() {
		@Override
		public void picture(StoryExpandDTO story) {
			// Tapping a picture does the same as tapping play.
			startPlay(story);
		}

		@Override
		public void startPlay(final StoryExpandDTO story) {
			// Every type except 2, the image-text type, goes straight to PlayController and then
			// shows the player bar.
			if (story.getMediaType() != 2) {
				PlayController.getInstance().play(story, false);
				switchContent(BBStoryMainActivity.this, "tag0_story_player");
				return;
			}
			// 图文页按 id 从库中读故事
			ConcurrenceExcutor.getInstance().executeTaskIfNotExist(new BaseTask() {
				@Override
				public void doTask() {
					// ImageTextShowActivity receives only the id, so the story is saved under the
					// "search" list for the page to read back.
					new StoryDBService(BBStoryMainActivity.this).insertStories(
							BBStoryApplication.getInst().getLoginUserId(), "search", Collections.singletonList(story));
				}

				@Override
				public void success() {
					ImageTextShowActivity.startImageTextShowActivity(BBStoryMainActivity.this, story.getId());
				}
			});
		}

		@Override
		public void liked(StoryExpandDTO story) {
			// mSearchAdapter serves as the StoryActionCallback, so it hears the like result.
			StoryOperateUtils.likedStory(BBStoryMainActivity.this, story, mSearchAdapter);
		}

		@Override
		public void favorite(StoryExpandDTO story) {
			StoryOperateUtils.favoriteStory(BBStoryMainActivity.this, story, mSearchAdapter);
		}

		@Override
		public void download(final StoryExpandDTO story) {
			// Stories that DownloadDataObserver already reports as downloaded are skipped.
			if (DownloadDataObserver.getInst(BBStoryMainActivity.this).isDownLoad(story.getId())) {
				return;
			}
			// Media files come from the files/ folder, the mvp type.
			String url = UrlHelpers.getOriginalFileUrl(story.getMediaUrl(), UrlHelpers.FileServicerType.mvp);
			// FileCache derives the local path from the full URL and places it with the audio
			// files.
			DownloadService.getInstance().executeDownloadTask(url, FileCache.getInstance(BBStoryMainActivity.this)
					.getLocalFileAbsoluteName(url, FileCache.FileEnum.AUDIO), new DownloadListener() {
				@Override
				public void setDownloadedSize(float downloadedSize) {
				}

				@Override
				public void setDownAllSize(float downLoadAllSize) {
				}

				@Override
				public void success(String srcUrl, final String saveLocation) {
					ConcurrenceExcutor.getInstance().executeTaskIfNotExist(new BaseTask() {
						@Override
						public void doTask() {
							// The record pairs the story's stored mediaUrl, not the full URL, with
							// the local path and the story id.
							new FileDBService(BBStoryMainActivity.this).insertFile(BBStoryApplication.getInst()
									.getLoginUserId(), story.getMediaUrl(), saveLocation, story.getId());
						}

						@Override
						public void success() {
							// Redraws the search rows after the record is written.
							mSearchAdapter.notifyDataSetChanged();
						}
					});
				}

				@Override
				public void failed(String srcUrl, Exception exception) {
					// Only a toast is shown; nothing is recorded for a failed download.
					Toast.makeText(BBStoryMainActivity.this, R.string.search_download_failed, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
}
