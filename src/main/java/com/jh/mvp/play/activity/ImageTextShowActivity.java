/*
 * Shows one story read from the local story database by the id passed in the launching intent. It
 * fills in a title, a pager for the cover image, HTML detail text in a WebView, and a row of
 * share, collect, praise and comment buttons with counts. onCreate binds the views and listeners
 * and then calls initView, which queries the story and hands it to fillViewData; onResume calls
 * initView again so stored changes reappear. Sharing starts two asynchronous steps, a cover
 * download and a short-URL request, and each sets its own status flag. showShareDialog opens the
 * share dialog only after both flags are set, and a completed share records the share and raises
 * the share count.
 */
package com.jh.mvp.play.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.share.ShareView;
import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDataSyncManager;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.ShareDialog;
import com.jh.mvp.play.adapter.ImageTextPicAdapter;
import com.jh.mvp.play.entity.CollectShareInfoTask;
import com.jh.mvp.play.entity.ShareInfoDTO;
import com.jh.mvp.play.net.GetShareShortUrlTask;
import com.jh.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collect and praise results come back through actionFinish, which is empty here, so the buttons
 * are refreshed by onClick right after each operation call instead.
 */
public class ImageTextShowActivity extends BaseCollectActivity implements
		View.OnClickListener, StoryOperateUtils.StoryActionCallback {

	private TextView mTitle;
	private LinearLayout mBack;
	private LinearLayout mRight;

	private ViewPager mViewPager;
	// 显示切换点
	private LinearLayout mDots;

	private WebView mWebView;
	private ImageTextPicAdapter adapter;

	/**
	 * This is the intent extra key that both startImageTextShowActivity and initView use, so the
	 * two must agree on it.
	 */
	private static final String STORYID = "storyID";

	private LinearLayout mShared;
	private ImageView mShared_iv;
	private TextView mShared_tv;
	private LinearLayout mCollected;
	private ImageView mCollected_iv;
	private TextView mCollected_tv;
	private LinearLayout mPraise;
	private ImageView mPraise_iv;
	private TextView mPraise_tv;
	private LinearLayout mComment;
	private ImageView mComment_iv;
	private TextView mComment_tv;

	private RelativeLayout mRl_vp;
	private ProgressDialog progressDialog;
	private ShareDialog shareDialog;
	private StoryExpandDTO mShowStory;
	protected StoryDBService sDBService;

	/**
	 * Once set, the id is kept, so the intent extra is read only while the id is still empty.
	 */
	String storyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagetext_show);
		findViews();
		setLisener();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume always follows onCreate, so on first launch the story is queried twice. On
		// later resumes it re-reads counts and flags from the database.
		initView();
	}

	private void setLisener() {
		mBack.setOnClickListener(this);
		mShared.setOnClickListener(this);
		mCollected.setOnClickListener(this);
		mPraise.setOnClickListener(this);
		mComment.setOnClickListener(this);
	}

	private void initView() {
		// The top bar's right area and its separator are hidden on every refresh.
		mRight.setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(
				View.INVISIBLE);

		if (TextUtils.isEmpty(storyId)) {
			storyId = getIntent().getStringExtra(STORYID);
		}

		// If the id is empty, or queryStory finds nothing, mShowStory keeps its earlier value.
		// That value is null on first launch, and then nothing is filled in.
		StoryDBService dbService = new StoryDBService(this);
		if ((!TextUtils.isEmpty(storyId))) {
			mShowStory = dbService.queryStory(storyId);
		}

		if (mShowStory != null) {
			fillViewData(mShowStory);
		}
	}

	private void fillViewData(StoryExpandDTO showStory) {
		// An empty name falls back to the fixed title "无名故事".
		mTitle.setText(TextUtils.isEmpty(showStory.getName())?"无名故事":showStory.getName());
		// The adapter always receives a one-element list holding just this story.
		List<StoryExpandDTO> storys = new ArrayList<StoryExpandDTO>();
		storys.clear();
		storys.add(showStory);
		//展示图文网络图片
		//有些图文详情返回的coverurl为null，而是本地图片
		if (TextUtils.isEmpty(showStory.getCoverUrl())) {
			//ITold_ 开头的图文没有封面地址时仍交给适配器展示
			if (showStory.getId().startsWith("ITold_")) {
				adapter = new ImageTextPicAdapter(this, storys);
				mViewPager.setAdapter(adapter);
			}else {
				// With no cover URL and no ITold_ prefix, the whole pager container is hidden
				// rather than left empty.
				mRl_vp.setVisibility(View.GONE);
			}
		}else {
			adapter = new ImageTextPicAdapter(this, storys);
			mViewPager.setAdapter(adapter);
		}
		//展示图文详情信息
		if (!TextUtils.isEmpty(showStory.getHtml())) {
			// The HTML is wrapped in a div that sets grey text. It is loaded with a null base URL
			// as UTF-8 text/html. If the HTML is empty, the WebView keeps whatever it showed
			// before.
			StringBuffer buffer = new StringBuffer();
			buffer.append("<div style=\"wordbreak:breakall;color:#666664\">");
			buffer.append(showStory.getHtml());
			buffer.append("</div>");
			mWebView.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
		}

		updateBtnAreaInfos(showStory);
	}

	/**
	 * ITold_ stories get all four buttons disabled with their selected icons. Other stories start
	 * enabled, and then praise and collect are disabled once their flag is set, so neither can be
	 * repeated. All four counts are refreshed in both cases.
	 */
	private void updateBtnAreaInfos(StoryExpandDTO showStory) {
		if (showStory != null) {
			//收藏默认不能点，如果是在线内容可点击
			if (showStory == null || showStory.getId().startsWith("ITold_")) {
				initStoryOperateStatus(false);				
			} else {
				initStoryOperateStatus(true);			
				mPraise_iv.setImageResource(showStory.isHasPraised() ? R.drawable.praise_selected: R.drawable.praise_normal);
				mPraise.setEnabled(!showStory.isHasPraised());
				mCollected_iv.setImageResource(showStory.isHasCollected() ? R.drawable.collect_selected : R.drawable.collect_normal);
				mCollected.setEnabled(showStory.isHasCollected() ? false:true);
			}
			mShared_tv.setText(getNumberDes("分享", showStory.getShareCount()));
			mCollected_tv.setText(getNumberDes("收藏", showStory.getCollectCount()));
			mPraise_tv.setText(getNumberDes("赞", showStory.getPraiseCount()));
			mComment_tv.setText(getNumberDes("评论", showStory.getCommentCount()));
		}
	}
	
	private void findViews() {
		
		mTitle = (TextView) findViewById(R.id.topnav_center_area_txt);
		mBack = (LinearLayout) findViewById(R.id.topnav_left_area);
		mRight = (LinearLayout) findViewById(R.id.topnav_right_area);

		mViewPager = (ViewPager) findViewById(R.id.content_viewpager);
		mDots = (LinearLayout) findViewById(R.id.point_group);

		mWebView = (WebView) findViewById(R.id.wv_imagetext_lyric);
		// Text is laid out in a single column at normal size. Color 0 makes the WebView background
		// fully transparent.
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebView.setBackgroundColor(0);// 设置背景色
		// This fixed desktop browser user agent is sent with every request the WebView makes.
		String ua = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
		mWebView.getSettings().setUserAgentString(ua);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing the
		// URL to another app.
		mWebView.setWebViewClient(new WebViewClient());

		mRl_vp = (RelativeLayout) findViewById(R.id.rl_vp);
		// 设置图文中间部分的按钮
		mShared = (LinearLayout) findViewById(R.id.ll_shared);
		mShared_iv = (ImageView) findViewById(R.id.iv_shared);
		mShared_tv = (TextView) findViewById(R.id.tv_shared);

		mCollected = (LinearLayout) findViewById(R.id.ll_collect);
		mCollected_iv = (ImageView) findViewById(R.id.iv_collect);
		mCollected_tv = (TextView) findViewById(R.id.tv_collect);

		mPraise = (LinearLayout) findViewById(R.id.ll_praise);
		mPraise_iv = (ImageView) findViewById(R.id.iv_praise);
		mPraise_tv = (TextView) findViewById(R.id.tv_praise);

		mComment = (LinearLayout) findViewById(R.id.ll_comment);
		mComment_iv = (ImageView) findViewById(R.id.iv_comment);
		mComment_tv = (TextView) findViewById(R.id.tv_comment);
	}

	public void onClick(View v) {
		// Share, collect and praise first check the network and show a toast when it is down.
		// Comment skips that check, and it and the last two need a loaded story.
		if (v.getId() == R.id.topnav_left_area) {
			this.onBackPressed();
		} 
		// 有网点分享，无网提示
		else if(v.getId() == R.id.ll_shared) {
			if (!NetworkUtils.isNetworkAvaliable(this)) {
				Toast.makeText(this,
						getString(R.string.errcode_network_unavailable),
						Toast.LENGTH_SHORT).show();
			} else {
				shareStory();
			}
		} 
		// 有网才能进行收藏
		else if (v.getId() == R.id.ll_collect) {
			if (!NetworkUtils.isNetworkAvaliable(this)) {
				Toast.makeText(this,
						getString(R.string.errcode_network_unavailable),
						Toast.LENGTH_SHORT).show();
			} else if (mShowStory != null) {
				StoryOperateUtils.favoriteStory(this, mShowStory, this);
				// The buttons are redrawn from whatever mShowStory holds right after the call
				// returns.
				updateBtnAreaInfos(mShowStory);
			}
		}
		// 如果点过不能再点，有网才能进行点赞
		else if (v.getId() == R.id.ll_praise) {
			if (!NetworkUtils.isNetworkAvaliable(this)) {
				Toast.makeText(this,
						getString(R.string.errcode_network_unavailable),
						Toast.LENGTH_SHORT).show();
			} else if (mShowStory != null) {
				StoryOperateUtils.likedStory(this, mShowStory, this);
				// Besides the like call, the praised story is pushed through BBSDataSyncManager
				// with SYNC_PRAISE.
				BBSDataSyncManager.getInst().sync(BBSDataSyncManager.SYNC_PRAISE, mShowStory);
				updateBtnAreaInfos(mShowStory);// 点赞后同步数据并刷新按钮
			}
		} else if (v.getId() == R.id.ll_comment) {
			// 跳转到评论界面
			if (mShowStory != null) {
				Intent intent = new Intent(this, CommentActivity.class);
				// CommentActivity receives the story id under the key "storyId", not under
				// STORYID's value.
				intent.putExtra("storyId", mShowStory.getId());
				startActivity(intent);
			}
		}
	}

	/** 分享事件的跳转 */
	private void shareStory() {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			Toast.makeText(this,
					getString(R.string.errcode_network_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is created once and reused, so the content set by the short-URL callback
			// lands on the same dialog that showShareDialog later opens.
			if (shareDialog == null) {
				shareDialog = new ShareDialog(this);
			}
			// 本机不支持分享
			if (!shareDialog.checkSupportShare()) {
				BaseToast.getInstance(this,
						getString(R.string.share_local_not_support))
						.show();
				return;
			}
			// 处理获取不到Story
			if (mShowStory == null) {
				LogUtil.newInstance(this).info(
						getString(R.string.share_error));
				return;
			}
			// 获取分享信息的进度框
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog
						.setMessage(getString(R.string.share_info_get));
			}
			// The progress dialog stays up until showShareDialog sees both steps finished.
			progressDialog.show();
			// 获取图片
			String shareImageUrl = null;
			if (mShowStory.getCoverUrl() != null) {
				shareImageUrl = UrlHelpers.getThumbImageUrl(
						mShowStory.getCoverUrl(),
						UrlHelpers.FileServicerType.mvp);
			}
			if (!TextUtils.isEmpty(shareImageUrl)
					&& shareImageUrl.startsWith("http://")) {
				final String saveLocation = FileCache.getInstance(this)
						.getLocalFileAbsoluteName(shareImageUrl,
								FileCache.FileEnum.IMAGE);
				File imagefile = new File(saveLocation);
				// A cached file that exists with a nonzero length counts as ready. A missing or
				// empty file triggers a download into the cache path.
				if (imagefile == null || !imagefile.exists()
						|| imagefile.length() <= 0) {
					// The listener is built once and kept in a field, so every later download
					// reuses it.
					if (picDownloadListener == null) {
						picDownloadListener = new DownloadListener() {

							@Override
							public void setDownloadedSize(
									float downloadedSize) {
							}

							@Override
							public void setDownAllSize(float downLoadAllSize) {
							}

							@Override
							public void success(String srcUrl,
									String saveLocation) {
								loadImgStatus = 1;
								// If the short URL has not arrived yet, showShareDialog does
								// nothing here. The short-URL callback then opens the dialog when
								// it sets its own flag.
								showShareDialog(progressDialog, shareDialog);
							}

							@Override
							public void failed(String srcUrl,
									Exception exception) {
								// 下载失败也继续分享
								success(srcUrl, null);
							}
						};
					}
					DownloadService.getInstance()
							.executeDownloadTask(shareImageUrl,
									saveLocation, picDownloadListener);
				} else {
					loadImgStatus = 1;
					showShareDialog(progressDialog, shareDialog);
				}
			} else {
				loadImgStatus = 1;
				showShareDialog(progressDialog, shareDialog);
			}

			// 获取分享短URL
			if (shareUrlResultDeal == null) {
				shareUrlResultDeal = new GetShareShortUrlTask.GetShareUrlResult() {
					@Override
					public void success(String shortUrl, String storyId) {
						// Results for a different story id are ignored. For example, title "Song"
						// gives "我正在用#<app name>#播放《Song》,你也试试吧。" followed by the short URL.
						if (mShowStory.getId().equals(storyId)) {
							// 分享短URL
							final String shareWebPageUrl = shortUrl == null ? ""
									: shortUrl;
							final String shareTitle = mShowStory.getName();
							final String shareImageUrl = UrlHelpers
									.getThumbImageUrl(mShowStory.getCoverUrl(),
											UrlHelpers.FileServicerType.mvp);
							String shareAppname = getResources().getString(
									R.string.app_name);
							StringBuffer buffer = new StringBuffer();
							buffer.append("我正在用#").append(shareAppname)
									.append("#播放《").append(shareTitle)
									.append("》,你也试试吧。")
									.append(shareWebPageUrl);
							shareDialog
									.setShareContent(
											shareWebPageUrl,
											shareTitle,
											buffer.toString(),
											shareImageUrl,
											null,
											shareAppname,
											new ShareView.shareResult() {
												@Override
												public void success(
														String AppName) {
													// A completed share records the share info and
													// closes the dialog. A failure only closes it, and a
													// cancel leaves it open.
													collectShareInfo(AppName,
															shareWebPageUrl);
													dissmissShareDialog(shareDialog);
												}

												@Override
												public void faild() {
													dissmissShareDialog(shareDialog);
												}

												@Override
												public void cancle() {
												}
											});
							loadShortUrlStatus = 1;
							showShareDialog(progressDialog, shareDialog);
						}
					}

					@Override
					public void fail(String errMsg, String storyId) {
						LogUtil.newInstance(
								getApplicationContext())
								.info(errMsg);
						// A failed request falls back to success with a null URL, so the dialog
						// can still open with an empty link.
						success(null, storyId);
					}
				};
			}
			GetShareShortUrlTask getShareUrlTask = new GetShareShortUrlTask(
					shareUrlResultDeal, mShowStory.getId());
			// The task fetches the short URL in the background and reports to shareUrlResultDeal,
			// which is why the story id travels with the result.
			ConcurrenceExcutor.getInstance().executeTaskIfNotExist(
					getShareUrlTask);
		}
	}

	// 关闭分享框
	private void dissmissShareDialog(ShareDialog shareDialog) {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

	// 收集分享信息
	private void collectShareInfo(String appName, String shareWebPageUrl) {
		// The record holds the target app name as its description, the short link, the story id,
		// way 1 and the app id. The task also receives the story's current share count.
		ShareInfoDTO shareInfo = new ShareInfoDTO();
		shareInfo.setDescription(appName);
		shareInfo.setLink(shareWebPageUrl);
		shareInfo.setStoryId(mShowStory.getId());
		shareInfo.setWay(1); // 分享渠道
		shareInfo.setAppId(AppSystem.getInstance().getAppId());
		CollectShareInfoTask collectShareInfoTask = new CollectShareInfoTask(
				shareInfo, this, mShowStory.getShareCount());
		if (updateStoryShareCallBack == null) {
			updateStoryShareCallBack = new CollectShareInfoTask.IUpdateStoryShareCallBack() {
				@Override
				public void notifyShareCount(String storyId, int shareCount) {
					if (sDBService == null) {
						sDBService = new StoryDBService(
								getApplicationContext());
					}
					// The database stores the reported count plus one; for example, 5 becomes 6.
					// The in-memory count also rises by one, but only while the same story is
					// still shown.
					sDBService.updateStoryShareCount(storyId,
							shareCount + 1);
					if (mShowStory.getId().equals(storyId)) {
						mShowStory
								.setShareCount(mShowStory.getShareCount() + 1);
						updateBtnAreaInfos(mShowStory);
					}
				}
			};
		}
		collectShareInfoTask.setCallback(updateStoryShareCallBack);
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(
				collectShareInfoTask);
	}

	/**
	 * Each flag is 0 while its step is pending and 1 once it is ready. Both return to 0 when the
	 * dialog opens, so the next share needs both steps again.
	 */
	private int loadImgStatus = 0;
	private int loadShortUrlStatus = 0;
	private DownloadListener picDownloadListener;
	private GetShareShortUrlTask.GetShareUrlResult shareUrlResultDeal;
	private CollectShareInfoTask.IUpdateStoryShareCallBack updateStoryShareCallBack;

	// 图片和短URL都准备好后显示分享框
	private void showShareDialog(ProgressDialog dialog, Dialog shareDialog) {
		// The share dialog opens only when both flags are 1 and the progress dialog is still
		// showing. Only in that case are the flags reset.
		if (loadImgStatus == 1 && loadShortUrlStatus == 1) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				loadImgStatus = 0;
				loadShortUrlStatus = 0;
				shareDialog.show();
			}
		}
	}

	/**
	 * Builds a label followed by the formatted count in parentheses, for example "赞(" +
	 * Helpers.getFormatedNumber(3) + ")".
	 */
	private String getNumberDes(String des, int number) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(des).append("(");
		buffer.append(Helpers.getFormatedNumber(number)).append(")");
		return buffer.toString();
	}
	
	/**
	 * 控制图文打开方式
	 * @param context
	 * @param storyId
	 */
	public static void startImageTextShowActivity(Context context, String storyId) {
		// Callers open this screen here, so the id always travels under STORYID.
		Intent intent = new Intent(context, ImageTextShowActivity.class);
		intent.putExtra(STORYID, storyId);
		context.startActivity(intent);
	}

	@Override
	public void actionFinish(boolean successed) {
	}
	
	//用于初始化图文界面状态
	private void initStoryOperateStatus(boolean canUsed) {
		// When canUsed is true, all four buttons are enabled with their normal icons. When it is
		// false, all four are disabled with their selected icons, as for ITold_ stories.
		mCollected_iv.setImageResource(canUsed ? R.drawable.collect_normal : R.drawable.collect_selected);
		mCollected.setEnabled(canUsed);

		mPraise_iv.setImageResource(canUsed ? R.drawable.praise_normal: R.drawable.praise_selected);
		mPraise.setEnabled(canUsed);

		mShared_iv.setImageResource(canUsed ? R.drawable.share : R.drawable.share_select);
		mShared.setEnabled(canUsed);

		mComment_iv.setImageResource(canUsed ? R.drawable.comment : R.drawable.comment_select);
		mComment.setEnabled(canUsed);
	}
}
