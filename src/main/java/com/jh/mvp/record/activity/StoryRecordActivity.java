/*
 * Lets a user record or pick an audio story, attach a square cover picture, a name, text and a
 * category, and save it as an unuploaded story in a local database. The "moduleType" extra picks
 * one of three modes: create shows the recorder, upload plays a chosen local file, and edit loads
 * a story passed as JSON and plays its audio. RecordStoryView and PlayStoryView swap visibility,
 * and the recorder's stop callback hands the new file to the player. A cover goes from the camera
 * or gallery through a crop intent to a bitmap cached in ImageDBService under createStoryId, the
 * same id later given to the saved story. curStatus records what doTakePhoto paused, and mHandle
 * acts on it once the camera returns. Back, re-record and re-upload all go through one
 * confirmation dialog whose action depends on the mode.
 */
package com.jh.mvp.record.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.category.net.GetCategoryTreeListAPI;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.MyStory;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.ScrollViewListenSoftKeyBoard;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.record.view.ChooseLabelsPop;
import com.jh.mvp.record.view.PlayStoryView;
import com.jh.mvp.record.view.RecordStoryView;
import com.jh.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 录制页面
 * 
 */
public class StoryRecordActivity extends BaseCollectActivity implements
		View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Pattern for createFileName and getStoryId: the quoted part is a literal prefix, then eight
	 * date digits, an underscore and six time digits, so two photos taken in the same second get
	 * the same name.
	 */
	private static final String DATA_HEADER = "'ITOLD'_yyyyMMdd_HHmmss";// 图片文件名的日期格式

	/**
	 * Values of the "moduleType" extra; bindView, backDeal, showCancleAudioPrompt, saveAudio and
	 * getStory all branch on them.
	 */
	public static final int RECORD_TYPE_CREATE = 10;
	public static final int RECORD_TYPE_EDIT = 20;
	public static final int RECORD_TYPE_UPLOAD = 30;
	/**
	 * Path of the taken or picked picture; getStory copies it into the story's local cover path
	 * only when non-empty, and the delete confirmation resets it to "".
	 */
	private String headFileLocalUrl = ""; // 头像文件临时路径
	/**
	 * File the camera writes into. It is saved and restored with the instance state, so the camera
	 * result can still find it after the activity is recreated.
	 */
	private static File mCurrentPhotoFile;
	/**
	 * Created on demand by doTakePhoto through mkdirs before each capture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	// 添加故事
	private static final String TAG = "CreateStoryFragment";
	/**
	 * Category tree, filled from saved state or from the network. The same list object is handed
	 * to ChooseLabelsPop when the popup is first built.
	 */
	private List<CategoryTreeDTO> mCategory;
	private TextView mErrorText;

	private TextWatcher mTextWatcher;
	private TextWatcher mNameWatcher;

	// 拍摄照片
	private static final int REQ_CODE_CAMERA = 2;
	// 获取裁剪后的图片
	private static final int REQ_CODE_COMPRESS = 4;
	/**
	 * Request codes told apart by the switch in onActivityResult; REQ_CODE_AUDIO_LOCAL is passed
	 * to LocalAudiosActivity.
	 */
	private static final int REQ_CODE_PHOTO_PICKED = 3;
	private static final int REQ_CODE_AUDIO_LOCAL = 5; // 选择本地音频文件

	/**
	 * Character limits enforced by the two watchers, which cut the text back to this length.
	 */
	private static final int MAX_STORY_LENGTH = 10000;

	private static final int MAX_STORY_NAME_LENGTH = 50;

	/**
	 * Crop output size and requested thumbnail size, in pixels per side.
	 */
	private static final int ICON_SIZE = 320;

	/**
	 * Created lazily in getStory just before nameStoryName, which formats with it and needs it
	 * non-null.
	 */
	private SimpleDateFormat sdf;
	private static final String PATTERN = "yyyy-MM-dd";

	/**
	 * Appended to "MySpeak_" to form the playlist id opened after saving.
	 */
	private static final String DEFAULT_CATEGORY_ID = "00000000-0000-0000-0000-000000000000";

	private LinearLayout topnav_left_area;
	private TextView topnav_center_area_txt;
	private ImageView mPhotoView;
	private EditText mStoryName;
	private EditText mStoryContent;
	private ChooseLabelsPop mLabelDialog;

	private Activity mContext;
	private MyUploadStoryDTO mStory;

	// 录音屏幕
	private RecordStoryView mRecordStoryView;

	// 播放屏幕
	private PlayStoryView mPlayStoryView;

	// 选择标签后的显示区域txtView
	public static TextView mChooseLables;

	/**
	 * Overwritten in bindView from the "moduleType" extra, which also defaults to create.
	 */
	private int recordType = RECORD_TYPE_CREATE;

	private String audioLocalUrl; // 保存录音文件的本地路径

	/**
	 * Group position expanded each time the category popup is shown; set by a popup choice or by
	 * the edit-mode match in getCategorysFromService.
	 */
	private int curExpandPos = 0; // 界面上默认展开的分类位置
	/**
	 * Preselection positions passed to ChooseLabelsPop, -1 meaning none: a top-level match sets
	 * only the group position, a child match sets the child and its parent position.
	 */
	private int curGroupSelectPos = -1;// 以展示弹框时i选中的父级分类
	private int curChildSelectPos = -1;// 展示弹框时选中的子级分类
	private int curParentSeletPos = -1;
	/**
	 * Chosen category. getStory copies it into the story only when non-empty, so an edited story
	 * otherwise keeps its own category.
	 */
	private String curCategoryId;
	private String curCategoryName;
	/**
	 * Key shared by the cached cover bitmap and the saved story. doStoryThumb and getStory each
	 * create "ITold_" plus the current millis when it is empty, so whichever runs first fixes it
	 * for the other.
	 */
	private String createStoryId; // 创建故事的Id
	/**
	 * Audio length in seconds from a finished recording, the upload extra or a chosen local file.
	 */
	private long mSeconds = 0; // 上传录音的时长
	/**
	 * 0 means nothing was paused before the camera; 1 recorder, 2 story player, 3 the shared
	 * PlayController. Set in doTakePhoto, read and reset by mHandle.
	 */
	private int curStatus = 0; // 页面状态
	/**
	 * Root view, used as the anchor when the category popup is shown.
	 */
	private ScrollViewListenSoftKeyBoard scrollView;
	private View view;

	/**
	 * The watchers must exist before they are attached. The views must be found before
	 * initSavedInstanceState writes into them. A restored category list skips the network fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs a start timestamp, paired with the one at the end of onCreate to time the setup.
		LogUtils.getInst().logI("JHGSonUtil", System.currentTimeMillis() + "");
		view = LayoutInflater.from(this).inflate(
				R.layout.storyrecordlayout, null);
		setContentView(view);
		mContext = this;
		initTextWatcher();

		// Must exist before initSavedInstanceState appends restored categories and before the
		// network callback appends fetched ones.
		mCategory = new ArrayList<CategoryTreeDTO>();

		topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
		topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);

		// This screen uses no right-hand top-bar action, so that area and its separator are
		// hidden.
		findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);

		topnav_center_area_txt.setText(getString(R.string.tag0_speak_story));
		topnav_left_area.setOnClickListener(this);


		// 创建错误提示条提示框
		mErrorText = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.error_text, null);
		mPhotoView = (ImageView) findViewById(R.id.picture);
		mPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog ad = createPhotoDialog(false);
				if (ad != null)
					ad.show();
			}
		});
		// Long press offers the delete entry only when a non-default picture is shown; a plain
		// click never offers it.
		mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog ad = createPhotoDialog(!isDefault);
				if (ad != null) {
					ad.show();
				}
				return true;
			}
		});
		// Same null-URL call the delete confirmation uses when it resets the picture and sets
		// isDefault back to true.
		PhotoManager.getInstance().loadPhoto(mPhotoView, null);

		mStoryName = (EditText) findViewById(R.id.story_name);
		mStoryName.addTextChangedListener(mNameWatcher);

		mStoryContent = (EditText) findViewById(R.id.story_content);
		mStoryContent.addTextChangedListener(mTextWatcher);

		mChooseLables = (TextView) findViewById(R.id.label_choose);
		mChooseLables.setOnClickListener(this);

		mRecordStoryView = (RecordStoryView) findViewById(R.id.story_create_record);
		mPlayStoryView = (PlayStoryView) findViewById(R.id.story_create_play);

		mRecordStoryView.setVisibility(View.GONE);
		mPlayStoryView.setVisibility(View.GONE);

		// Runs before bindView, so a category restored here makes bindView keep it instead of the
		// story's own category.
		initSavedInstanceState(savedInstanceState);

		initRecordAndPlayView();
		// The network fetch happens only when nothing was restored, avoiding a second copy of the
		// tree being appended.
		if (mCategory == null || mCategory.size() == 0) {
			getCategorysFromService();
		}
		bindView();
		LogUtils.getInst().logI("JHGSonUtil", System.currentTimeMillis() + "");
	}

	/**
	 * Receives message 1 from onActivityResult after a camera result or any non-OK result. It acts
	 * on whichever player or recorder doTakePhoto paused, then resets curStatus to 0 so a later
	 * message does nothing.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				LogUtils.getInst().logI("Camera", "curStatus:" + curStatus);
				if (curStatus == 1) {
					mRecordStoryView.pauseRecoder();
				} else if (curStatus == 2) {
					mPlayStoryView.contiuePlayStory();
				} else if (curStatus == 3) {
					PlayController.getInstance().play(false);
				}
				curStatus = 0;
			}
		};
	};

	/**
	 * Keys match onSaveInstanceState. Text fields are set only when a value was stored, and the
	 * category label is rebuilt as the category prefix string, a colon and the name.
	 */
	private void initSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			curStatus = savedInstanceState.getInt("curStatus");
			recordType = savedInstanceState.getInt("recordType");
			curExpandPos = savedInstanceState.getInt("curExpandPos");
			mSeconds = savedInstanceState.getLong("mSeconds");
			LogUtils.getInst().logI("initSavedInstanceState",
					"curStatus:" + curStatus);
			audioLocalUrl = savedInstanceState.getString("audioLocalUrl");
			curCategoryId = savedInstanceState.getString("curCategoryId");
			curCategoryName = savedInstanceState.getString("curCategoryName");
			createStoryId = savedInstanceState.getString("createStoryId");
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
			String storyName = savedInstanceState.getString("mStoryName");
			if (!TextUtils.isEmpty(storyName)) {
				mStoryName.setText(storyName);
			}
			String storyContent = savedInstanceState
					.getString("mStoryContent");
			if (!TextUtils.isEmpty(storyContent)) {
				mStoryContent.setText(storyContent);
			}
			if (!TextUtils.isEmpty(curCategoryName)) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(mContext.getString(R.string.store_category));
				buffer.append(":");
				buffer.append(curCategoryName);
				mChooseLables.setText(buffer.toString());
			}
			List<CategoryTreeDTO> dtos = (List<CategoryTreeDTO>) savedInstanceState
					.getSerializable("mCategory");
			if (dtos != null && dtos.size() > 0) {
				mCategory.addAll(dtos);
			}
		}
	}

	/**
	 * Sets up one mode from the launching intent. Edit fills the form from the JSON story and
	 * shows the player, upload shows the player on the passed file, and any other value shows the
	 * recorder.
	 */
	private void bindView() {
		if (getIntent() != null) {
			recordType = getIntent().getIntExtra("moduleType",
					RECORD_TYPE_CREATE);
		}
		if (recordType == RECORD_TYPE_EDIT) {
			String stroyStr = getIntent().getStringExtra("storyDTO");
			if (!TextUtils.isEmpty(stroyStr)) {
				mStory = GsonUtil.parseMessage(stroyStr,
						MyUploadStoryDTO.class);
			}
			if (mStory != null) {
				// Names starting with "Record_" are the ones nameStoryName generates, so they are
				// left out and the field stays empty.
				if (!TextUtils.isEmpty(mStory.getName())
						&& !mStory.getName().startsWith("Record_")) {
					mStoryName.setText(mStory.getName());
				}
				if (!TextUtils.isEmpty(mStory.getHtml())) {
					mStoryContent.setText(mStory.getHtml());
				}
				// A category restored from the saved state is the user's choice and stays.
				if (!TextUtils.isEmpty(mStory.getCategoryId()) && TextUtils.isEmpty(curCategoryId)) {
					curCategoryId = mStory.getCategoryId();
					curCategoryName = mStory.getCategoryName();
					StringBuffer buffer = new StringBuffer();
					buffer.append(mContext.getString(R.string.store_category));
					buffer.append(":");
					buffer.append(mStory.getCategoryName());
					mChooseLables.setText(buffer.toString());
				}
				// Reusing the story's id keeps the cached cover and the later save under the same
				// key as the existing record.
				createStoryId = mStory.getId();
				// With no remote cover, the thumbnail cached under the story id is decoded and
				// rounded; without one, the placeholder is loaded and isDefault stays as it was.
				if (TextUtils.isEmpty(mStory.getCoverUrl())) {
					ImageDBService dbService = new ImageDBService(mContext);
					byte[] headImage = dbService.getImageCache(mStory.getId());
					if (headImage != null) {
						Bitmap photo = BitmapFactory.decodeByteArray(
								headImage, 0, headImage.length);
						photo = Helpers.getRoundedCornerBitmap(photo);
						mPhotoView.setImageBitmap(photo);
						isDefault = false;
					} else {
						PhotoManager.getInstance().loadPhoto(mPhotoView, null);
					}
				} else {
					isDefault = false;
					PhotoManager.getInstance().loadPhoto(
							mPhotoView,
							UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(),
									ICON_SIZE, ICON_SIZE,
									UrlHelpers.FileServicerType.mvp));
				}

				mPlayStoryView.setVisibility(View.VISIBLE);
				mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.all);

				runOnUiThread(new Runnable() {
					public void run() {
						if (TextUtils.isEmpty(mStory.getMediaUrl())) {
							audioLocalUrl = mStory
									.getToldLocalAdudioUrl();
							mPlayStoryView.setDataUrl(audioLocalUrl);
						} else {
							FileDBService db = new FileDBService(
									BBStoryApplication.getInst());
							String filePath = db.getLocalUrl(
									BBStoryApplication.getInst().getLoginUserId(),
									mStory.getMediaUrl());
							if (filePath != null
									&& new File(filePath).exists()) {
								filePath = Uri
										.fromFile(new File(filePath)).toString();
							} else {
								filePath = mStory.getMediaUrl();
							}
							if (filePath == null
									|| !filePath.startsWith("file://")) {
								filePath = UrlHelpers.getOriginalFileUrl(
										mStory.getMediaUrl(),
										UrlHelpers.FileServicerType.mvp);
							}
							mPlayStoryView.setDataUrl(filePath);
						}
					}
				});
			} else {
				// Edit mode with unparsable or missing JSON still gets an empty DTO, because
				// getStory writes into mStory unconditionally.
				mStory = new MyUploadStoryDTO();
			}
		} else if (recordType == RECORD_TYPE_UPLOAD) {
			// Path and length come from the extras set by startRecordActivityByLocal; mSeconds
			// defaults to 0, which getStory then ignores.
			audioLocalUrl = getIntent().getStringExtra("localUrl");
			mSeconds = getIntent().getLongExtra("seconds", 0);
			mPlayStoryView.setVisibility(View.VISIBLE);
			mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.upload);
			mPlayStoryView.setDataUrl(audioLocalUrl);
			mStory = new MyUploadStoryDTO();
		} else {
			isDefault = true;
			mStoryName.setText("");
			mStoryContent.setText("");
			// Start followed at once by pause leaves the recorder prepared but paused; the
			// re-record paths in showCancleAudioPrompt repeat the same sequence.
			mRecordStoryView.setVisibility(View.VISIBLE);
			mRecordStoryView.initRecoder();
			mRecordStoryView.startRecoder();
			mRecordStoryView.pauseRecoder();
			mStory = new MyUploadStoryDTO();
		}
	}

	/**
	 * Fetches the category tree only when the network is available; otherwise nothing happens and
	 * no loading indicator appears.
	 */
	private void getCategorysFromService() {
		BBStoryApplication.getInst().getSharedPre();
		if (NetworkUtils.isNetworkAvaliable(mContext)) {
			showLoading(R.string.category_loading);
			GetCategoryTreeListAPI api = new GetCategoryTreeListAPI(
					AppSystem.getInstance().getAppId(), true);
			new BBStoryHttpResponseHandler(api,
					new BasicResponse.APIFinishCallback() {
						@Override
						public void onRemoteApiFinish(BasicResponse response,
								String displayErrMessage) {
							// Failure or an empty list leaves mCategory unchanged, but hideLoading
							// still runs for every response.
							if (response != null && response.getStatus()) {
								GetCategoryTreeListAPI.GetCategoryTreeListResponse res = (GetCategoryTreeListAPI.GetCategoryTreeListResponse) response;
								List<CategoryTreeDTO> dtos = res
										.getCategoryTreeList();
								if (dtos != null && dtos.size() > 0) {
									mCategory.addAll(dtos);
									// In edit mode, marks the story's category. Example: an id
									// matching child 2 of group 1 gives curExpandPos 1,
									// curChildSelectPos 2, curParentSeletPos 1 and
									// curGroupSelectPos -1, with group 1 expanded and child 2
									// selected.
									if (recordType == RECORD_TYPE_EDIT
											&& !TextUtils
													.isEmpty(curCategoryId)) {
										for (int i = 0; i < dtos.size(); i++) {
											if (dtos.get(i).getId()
													.equals(curCategoryId)) {
												curExpandPos = i;
												curChildSelectPos = -1;
												curParentSeletPos = -1;
												curGroupSelectPos = i;
												dtos.get(i).setExpand(true);
												dtos.get(i).setSelected(true);
												// The break ends the whole search on a top-level
												// match; a child match breaks only the inner loop,
												// so later groups are still checked.
												break;
											} else {
												List<CategoryTreeDTO> childDtos = dtos
														.get(i).getChildList();
												if (childDtos != null
														&& childDtos.size() > 0) {
													for (int j = 0; j < childDtos
															.size(); j++) {
														if (childDtos
																.get(j)
																.getId()
																.equals(curCategoryId)) {
															curExpandPos = i;
															curChildSelectPos = j;
															curParentSeletPos = i;
															curGroupSelectPos = -1;
															dtos.get(i)
																	.setExpand(
																			true);
															childDtos
																	.get(j)
																	.setSelected(
																			true);
															break;
														}
													}
												}
											}
										}
									}
								}
							}
							hideLoading();
						}
					});
			BBStoryRestClient.execute(api);
		}
	}

	/**
	 * Wires the two views' callbacks. A finished recording switches to the player on the new file,
	 * and the player's actions route into backDeal, showCancleAudioPrompt and saveAudio.
	 */
	private void initRecordAndPlayView() {
		// 录音和播放视图的初始化
		mRecordStoryView.setRecordDeal(new RecordStoryView.RecordDeal() {
			@Override
			public void stop(String url) {
				mPlayStoryView.stopStory();
				audioLocalUrl = url;
				// Duration is read from the recorder at stop time, so upload and edit saves can
				// use it through mSeconds.
				mSeconds = mRecordStoryView.getmRecordSeconds();
				mPlayStoryView.setVisibility(View.VISIBLE);
				mRecordStoryView.setVisibility(View.GONE);
				// Edit mode keeps the player in "all" mode, the same type bindView gives an edited
				// story; create uses "record".
				if (recordType == RECORD_TYPE_EDIT) {
					mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.all);
				} else {
					mPlayStoryView.setDataSourseType(PlayStoryView.DataSourseType.record);
				}
				mPlayStoryView.setDataUrl(audioLocalUrl);
			}

			@Override
			public void start() {

			}

			@Override
			public void pause() {
			}
		});
		mPlayStoryView.setPlayDeal(new PlayStoryView.PlayDeal() {

			@Override
			public void back() {
				backDeal();
			}

			@Override
			public void reRecord() {
				showCancleAudioPrompt(true, false);
			}

			@Override
			public void save(int audioDuration) {
				// The duration argument is ignored; getStory takes the length from the recorder or
				// from mSeconds.
				saveAudio();
			}

			@Override
			public void reUpload() {
				showCancleAudioPrompt(false, false);
			}
		});
	}
	
	/**
	 * Opens this screen in edit mode for an existing story. bindView parses the "storyDTO" JSON;
	 * the activity is started without a result code.
	 */
	public static void editStory(Context context, MyStory story){
		FileDBService db = new FileDBService(context);
		Intent intent = new Intent();
		intent.setClass(context, StoryRecordActivity.class);
		intent.putExtra("moduleType", StoryRecordActivity.RECORD_TYPE_EDIT);
		intent.putExtra("localUrl", db.getLocalUrl(
				BBStoryApplication.getInst().getLoginUserId(),
				story.getMediaUrl()));
		intent.putExtra("storyDTO", GsonUtil.format(story));
		context.startActivity(intent);
	}
	
	

	/**
	 * Both watchers trim text past their limit and move the cursor to the end. The setText call
	 * fires the watcher again, but the length then equals the limit, so it stops. Example: pasting
	 * until the content holds 10,005 characters keeps the first 10,000 and shows a toast.
	 */
	private void initTextWatcher() {
		mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				if (recordType == RECORD_TYPE_EDIT) {
				}
				if (s.length() > MAX_STORY_LENGTH) {
					String content = mStoryContent.getText().toString();
					content = content.substring(0, MAX_STORY_LENGTH);
					mStoryContent.setText(content);
					mStoryContent.setSelection(mStoryContent.getText()
							.length());
					Toast.makeText(mContext, R.string.max_lenght_propt,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		mNameWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
				if (s.length() > MAX_STORY_NAME_LENGTH) {
					String content = mStoryName.getText().toString();
					content = content.substring(0, MAX_STORY_NAME_LENGTH);
					mStoryName.setText(content);
					mStoryName.setSelection(mStoryName.getText().length());
					Toast.makeText(mContext, R.string.max_lenght_propt,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Hides the keyboard, then shows the category popup. The popup is built only once, sized to
	 * 5/9 of the display, so a 1080×1920 screen gives 600×1066. Preselection is applied only at
	 * that first build, while the expanded group is set on every show. With no categories yet, a
	 * fetch starts instead and the user must tap again.
	 */
	private void showChooseLablesPop() {
		toggleInputMethod();
		measureView(mChooseLables);
		if (mCategory != null && mCategory.size() > 0) {
			if (mLabelDialog == null) {
				Display display = getWindowManager().getDefaultDisplay();
				mLabelDialog = new ChooseLabelsPop(mContext,
						display.getWidth() * 5 / 9,
						display.getHeight() * 5 / 9, mCategory);
				mLabelDialog.setDealSelected(new ChooseLabelsPop.DealSelected() {

					@Override
					public void deal(String categoryName,
									 String categoryId, int groupPos) {
						curCategoryId = categoryId;
						curCategoryName = categoryName;
						curExpandPos = groupPos;
						StringBuffer buffer = new StringBuffer();
						buffer.append(mContext.getString(R.string.store_category));
						buffer.append(":");
						buffer.append(categoryName);
						mChooseLables.setText(buffer.toString());
						mLabelDialog.dismiss();
					}
				});
				if (recordType == RECORD_TYPE_EDIT
						&& !TextUtils.isEmpty(curCategoryId)) {
					mLabelDialog.setSelectData(curGroupSelectPos,
							curChildSelectPos, curParentSeletPos);
				}
			}
			mLabelDialog.setExpandGroupPos(curExpandPos);
			// Offsets are given in dp and converted, so the popup lands in the same place at any
			// screen density.
			mLabelDialog.showAtLocation(view,
					Gravity.TOP, CommonUtils.dp2px(mContext, 55),
					CommonUtils.dp2px(mContext, 190));
		} else {
			getCategorysFromService();
		}
	}

	/**
	 * Measures the view with a width spec from its layout width and an exact height when one is
	 * set, else an unspecified height; a view with no layout params is treated as match-parent by
	 * wrap-content.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.topnav_left_area) {
			backDeal();
		} else if (v.getId() == R.id.label_choose) {
			showChooseLablesPop();
		}
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException; request code 100 is
	 * what the caller receives the result under.
	 */
	public static void startRecordActivityByNew(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, StoryRecordActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_CREATE);
		((Activity) context).startActivityForResult(intent, 100);
	}

	/**
	 * Request code 97 goes back to the caller; the local path and length are read in bindView's
	 * upload branch.
	 */
	public static void startRecordActivityByLocal(Context context,
			String localUrl, long secondes) {
		Intent intent = new Intent();
		intent.setClass(context, StoryRecordActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_UPLOAD);
		intent.putExtra("localUrl", localUrl);
		intent.putExtra("seconds", secondes);
		((Activity) context).startActivityForResult(intent, 97);
	}

	public static void startRecordActivityByEdit(Context context,
			MyUploadStoryDTO storyDTO) {
		Intent intent = new Intent();
		intent.setClass(context, StoryRecordActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		LogUtils.getInst().logI("JHGSonUtil",
				System.currentTimeMillis() + "");
		intent.putExtra("storyDTO", GsonUtil.format(storyDTO));
		context.startActivity(intent);
	}

	/**
	 * With canDelete, a third "delete" entry is added. Item order must stay camera, gallery, delete
	 * to match the switch in onClick(DialogInterface, int).
	 */
	private AlertDialog createPhotoDialog(boolean canDelete) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		// Two entries normally, three when deletion is allowed; the index of each entry is what
		// onClick(DialogInterface, int) switches on.
		String[] choices = new String[2];
		if (canDelete) {
			choices = new String[3];
		}
		choices[0] = getResources()
				.getString(R.string.string_camera);// 拍照
		choices[1] = getResources()
				.getString(R.string.string_gallery);// 从相册中选择
		if (canDelete) {
			choices[2] = getResources()
					.getString(R.string.delete_story_photo);// 删除图片
		}
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		builder.setTitle(R.string.information_upload_photo);
		// No item starts checked (-1), and this activity is the listener, so any tap goes straight
		// to the switch.
		builder.setSingleChoiceItems(adapter, -1, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				doTakePhoto();
				break;
			case 1:
				doPickPhotoFromGallery();
				break;
			case 2:
				showDeleteHeadComfirm();
				break;
		}

		// Runs for every choice, so the chooser closes whatever was picked.
		dialog.dismiss();
	}

	/**
	 * On confirmation, returns the cover to the placeholder and clears every cover reference on
	 * the story, including the bitmap cached under createStoryId.
	 */
	private void showDeleteHeadComfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.record_back_prop_title);
		builder.setMessage(getString(R.string.head_url_delete_confirm));
		builder.setNegativeButton(getString(R.string.string_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.string_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PhotoManager.getInstance()
								.loadPhoto(mPhotoView, null);
						isDefault = true;
						headFileLocalUrl = "";
						mStory.setToldLocalHealUrl(null);
						mStory.setCoverUrl("");
						mStory.setScriptUrl(null);
						ImageDBService dbService = new ImageDBService(mContext);
						dbService.deleteImageCache(createStoryId);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so the path comes
				// from that field, not from the result intent. Message 1 is sent first so playback
				// paused before the camera is handled.
				case REQ_CODE_CAMERA: // 如果用相机拍照，调用自定义裁剪
					mHandle.sendEmptyMessage(1);
					headFileLocalUrl = mCurrentPhotoFile.getAbsolutePath();
					doCropPhoto(mCurrentPhotoFile, null);
					break;
				case REQ_CODE_PHOTO_PICKED: // 如果从相册选，调用相册自带裁剪
					if (data != null) {
						Uri uri = data.getData();
						// Resolves a filesystem path for getStory; the crop itself works on the
						// content URI.
						headFileLocalUrl = getAbsoluteFilePathFromUri(uri);
						doCropPhoto(null, uri);
					}
					break;
				case REQ_CODE_COMPRESS: // 不论从哪儿来，都先自定义压缩到320*320
					// Present because doCropPhoto asks for return-data; the bitmap is shown and
					// also cached as PNG by doStoryThumb.
					Bitmap thumb = data.getParcelableExtra("data");
					if (thumb != null) {
						mPhotoView.setImageBitmap(thumb);
						isDefault = false;
						doStoryThumb(thumb);
					}
					break;
				case REQ_CODE_AUDIO_LOCAL:
					String url = data.getStringExtra("localUrl");
					if (!TextUtils.isEmpty(url)) {
						mPlayStoryView.stopStory();
						audioLocalUrl = url;
						// A chosen local file replaces the current audio; its length defaults to
						// 0, which getStory treats as unknown.
						mSeconds = data.getLongExtra("seconds", 0);
						mPlayStoryView.setDataUrl(audioLocalUrl);
					}
					break;
				case 100:
					setResult(0, data);
					finish();
					break;
			}
		} else {
			// Cancelled or failed results from any request also send message 1, so a cancelled
			// camera still runs mHandle.
			mHandle.sendEmptyMessage(1);
		}
	}

	/**
	 * Looks up the DATA column for the URI; any exception, such as a null cursor or a missing
	 * column, returns null.
	 */
	private String getAbsoluteFilePathFromUri(Uri uri) {
		String filePath = null;

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = managedQuery(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
		} catch (Exception e) {
			return filePath;
		} finally {
			// 仅在 API 14 以下手动关闭游标
			if (cursor != null && Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
			}
		}

		return filePath;
	}

	// /////////////////// photo
	protected void doTakePhoto() {
		try {
			if (mRecordStoryView.isRecording()) {
				mRecordStoryView.pauseRecoder();
				curStatus = 1;
			} else if (mPlayStoryView.isPlaying()) {
				mPlayStoryView.pauseStory();
				curStatus = 2;
			} else if (PlayController.getInstance().getPlayState() == MediaPlayerService.State.Playing) {
				PlayController.getInstance().pause(false);
				curStatus = 3;
			}else{
				curStatus = 0;
			}

			// 每条记录的图片名用时间戳来写，不一样即可
			String fileName = createFileName();
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, REQ_CODE_CAMERA);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String createFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
		return dateFormat.format(date);
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			// Any image type is accepted; the result arrives under REQ_CODE_PHOTO_PICKED with the
			// chosen URI in its data.
			intent.setType("image/*");

			startActivityForResult(intent, REQ_CODE_PHOTO_PICKED);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	protected void doCropPhoto(File photoFile, Uri uri) {
		try {
			// Registers the picture with the media scanner before cropping, using the file path
			// for camera shots or the URI path for gallery picks.
			MediaScannerConnection.scanFile(mContext, new String[] { photoFile == null ? uri
					.getPath() : photoFile.getAbsolutePath() },
					new String[] { null }, null);
			// The result returns under REQ_CODE_COMPRESS. If no activity handles this crop action,
			// the exception is only logged and the picture is left unchanged.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(
					photoFile != null ? Uri.fromFile(photoFile) : uri,
					"image/*");
			intent.putExtra("crop", "true");
			// aspectX,aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			// outputX,outputY 是剪裁图片的宽高
			intent.putExtra("outputX", ICON_SIZE);
			intent.putExtra("outputY", ICON_SIZE);

			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQ_CODE_COMPRESS);
		} catch (Exception e) {
			LogUtils.getInst().logE(TAG, "Cannot crop image");
		}
	}

	/**
	 * Buffers the bitmap as PNG, for which the quality value is ignored, and caches it under
	 * createStoryId. Example: a 320×320 bitmap gets an initial buffer of 102,400 bytes, which
	 * grows if needed.
	 */
	private void doStoryThumb(Bitmap bitmap) {
		int size = bitmap.getWidth() * bitmap.getHeight();
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (TextUtils.isEmpty(createStoryId)) {
			long curTime = System.currentTimeMillis();
			createStoryId = "ITold_" + curTime;
		}

		ImageDBService dbService = new ImageDBService(mContext);
		dbService.insertImageCache(createStoryId, out.toByteArray());
	}

	/**
	 * True while the placeholder picture is shown; it decides whether the long-press chooser
	 * offers deletion.
	 */
	private boolean isDefault = true;

	@Override
	public void onBackPressed() {
		backDeal();
	}

	/**
	 * Upload mode always asks for confirmation. The other modes ask only when the recorder or the
	 * player is visible, so with neither shown back does nothing. Edit mode passes reUpload true,
	 * which its branch of the dialog reads as the recorder-related path.
	 */
	private void backDeal() {
		if (recordType == RECORD_TYPE_UPLOAD) {
			showCancleAudioPrompt(false, true);
		} else if (recordType == RECORD_TYPE_CREATE) {
			if (mRecordStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(false, true);
			} else if (mPlayStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(false, true);
			}
		} else if (recordType == RECORD_TYPE_EDIT) {
			if (mRecordStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(true, true);
			} else if (mPlayStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(true, true);
			}
		} else {
			if (mRecordStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(false, true);
			} else if (mPlayStoryView.getVisibility() == View.VISIBLE) {
				showCancleAudioPrompt(false, true);
			}
		}
	}

	/**
	 * The OK action depends on the mode and the flags. Upload reopens local audio choice with
	 * reUpload, or finishes with result 101. Create returns to a paused recorder with reUpload, or
	 * stops and finishes. In edit, reUpload with back finishes from the player or leaves the
	 * recorder for the player; reUpload without back switches to the recorder; otherwise it opens
	 * local audio choice.
	 */
	private void showCancleAudioPrompt(final boolean reUpload,
			final boolean isDealBack) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.record_back_prop_title);
		builder.setMessage(getString(R.string.record_back_prop_msg));
		builder.setNegativeButton(getString(R.string.string_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消按钮
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getString(R.string.string_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Any playing story is paused before the mode-specific action runs.
						if (mPlayStoryView != null
								&& mPlayStoryView.isPlaying()) {
							mPlayStoryView.pauseStory();
						}

						if (recordType == RECORD_TYPE_UPLOAD) {
							mPlayStoryView.stopStory();
							if (reUpload) {
								LocalAudiosActivity.startLocalAudiosActivity(
										StoryRecordActivity.this, 1,
										REQ_CODE_AUDIO_LOCAL, audioLocalUrl);
							} else {
								setResult(101);
								finish();
							}
						} else if (recordType == RECORD_TYPE_CREATE) {
							if (reUpload) {
								mPlayStoryView.stopStory();
								mPlayStoryView.setVisibility(View.GONE);
								mRecordStoryView.setVisibility(View.VISIBLE);
								mRecordStoryView.initRecoder();
								mRecordStoryView.startRecoder();
								mRecordStoryView.pauseRecoder();
							} else {
								mRecordStoryView.stopRecoder();
								finish();
							}
						} else if (recordType == RECORD_TYPE_EDIT) {
							if (reUpload) {
								if (isDealBack) {
									if (mPlayStoryView.getVisibility() == View.VISIBLE) {
										finish();
									} else {
										mRecordStoryView.stopRecoder();
										mPlayStoryView.setVisibility(View.VISIBLE);
										mRecordStoryView.setVisibility(View.GONE);
									}
								} else {
									if (mPlayStoryView != null
											&& mPlayStoryView.isPlaying()) {
										mPlayStoryView.pauseStory();
									}
									mPlayStoryView.setVisibility(View.GONE);
									mRecordStoryView.setVisibility(View.VISIBLE);
									mRecordStoryView.initRecoder();
									mRecordStoryView.startRecoder();
									mRecordStoryView.pauseRecoder();
								}
							} else {
								LocalAudiosActivity.startLocalAudiosActivity(
										StoryRecordActivity.this, 1,
										REQ_CODE_AUDIO_LOCAL, audioLocalUrl);
							}
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * A valid story is written as unuploaded for the signed-in user in every mode. The screen then
	 * opens the user's own stories tab, stops playback, resets the shared playlist and closes
	 * itself. A blank name is replaced in getStory, so the empty-name toast shows only if naming
	 * produced null.
	 */
	private void saveAudio() {
		final MyUploadStoryDTO story = getStory();
		// 名称有效判断
		if (story == null) {
			// getStory gives null when no user is signed in: nothing is saved.
		} else if (TextUtils.isEmpty(story.getName())) {
			showToast(R.string.save_story_error_name);
		} else {
			MySpeakStorysDBService dbService = new MySpeakStorysDBService(
					mContext);
			if (recordType == RECORD_TYPE_CREATE
					|| recordType == RECORD_TYPE_UPLOAD) {
				dbService.insertUnUploadSpeakStory(BBStoryApplication.getInst()
						.getLoginUserId(), story);
			} else if (recordType == RECORD_TYPE_EDIT) {
				dbService.insertUnUploadSpeakStory(BBStoryApplication.getInst()
						.getLoginUserId(), story);
			}
			String playlistId = "MySpeak_" + DEFAULT_CATEGORY_ID;
			MyStoryActivity.startActivity(mContext, "tab_my_story",
					playlistId, getString(R.string.tab_my_speak),
					BBStoryMainActivity.ComeFromEnum.MyFragment);
			mPlayStoryView.stopStory();
			PlayController.getInstance().resetPlayList();
			finish();
		}
	}

	/**
	 * Fills and returns the shared mStory from the form, so repeated calls update the same object.
	 * It returns null only when no user id is available. The id and ToldID are the same value, the
	 * publish time is written as "/Date(" plus the millis plus ")/", and a local audio or cover
	 * path clears the matching remote URL.
	 */
	public MyUploadStoryDTO getStory() {
		MyUploadStoryDTO dto = null;
		UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();
		String userId = BBStoryApplication.getInst().getLoginUserId();
		if (userId != null) {
			if (!TextUtils.isEmpty(curCategoryId)) {
				mStory.setCategoryId(curCategoryId);
				mStory.setCategoryName(curCategoryName);
			}

			mStory.setCreatorId(userId);
			if (userInfo != null
					&& !TextUtils.isEmpty(userInfo.getmNickName())) {
				mStory.setCreatorNickName(userInfo.getmNickName());
			}

			// 创建故事时间
			long curTime = System.currentTimeMillis();
			if (TextUtils.isEmpty(createStoryId)) {
				createStoryId = "ITold_" + curTime;
			}
			mStory.setToldID(createStoryId);
			mStory.setId(createStoryId);
			mStory.setPublishTime("/Date(" + curTime + ")/");

			// 文本处理
			String storyContent = mStoryContent.getText().toString();
			mStory.setHtml(storyContent);
			String storyName = mStoryName.getText().toString();
			// A blank or whitespace-only name gets an automatic "Record_" name; sdf must exist
			// before nameStoryName formats with it.
			if (TextUtils.isEmpty(storyName.trim())) {
				if (sdf == null)
					sdf = new SimpleDateFormat(PATTERN);
				storyName = this.nameStoryName();
			}
			mStory.setName(storyName);
			// 音频处理
			if (!TextUtils.isEmpty(audioLocalUrl)) {
				mStory.setMediaFileName(audioLocalUrl);
				mStory.setToldLocalAdudioUrl(audioLocalUrl);
				mStory.setMediaUrl(null);
			}

			// 头像处理
			if (!TextUtils.isEmpty(headFileLocalUrl)) {
				mStory.setToldLocalHealUrl(headFileLocalUrl);
				mStory.setCoverUrl(null);
			}

			mStory.setStatus(2);
			mStory.setMediaType(0);
			// Create mode takes the duration from the recorder. The other modes overwrite the
			// stored seconds with mSeconds, set by a finished recording or a chosen file, when it
			// is positive.
			if (recordType == RECORD_TYPE_CREATE) {
				mStory.setSeconds((int) mRecordStoryView.getmRecordSeconds());
			} else {
				if (mSeconds > 0)
					mStory.setSeconds((int) mSeconds);
			}

			dto = mStory;
		}
		return dto;
	}

	/**
	 * Keeps a per-day counter in shared preferences under "LAST_RECORD_NAME" as the date, an
	 * underscore and the count. Example: a stored value of today's date with "_3" gives "_4" and
	 * the name "Record_" plus today's date and "_4"; a stored value from another day restarts at
	 * "_1". commit writes the new value before the name is returned.
	 */
	private String nameStoryName() {
		String storyName = null;
		SharedPreferences sp = BBStoryApplication.getInst().getSharedPre();
		String curDateStr = sdf.format(new Date(System.currentTimeMillis()));
		String lastName = sp.getString("LAST_RECORD_NAME", null);
		if (lastName == null) {
			lastName = curDateStr + "_1";
			storyName = "Record_" + lastName;
		} else {
			String[] split = lastName.split("_");
			if (split != null && split.length > 0) {
				if (curDateStr.trim().equals(split[0].trim())) {
					lastName = split[0].trim() + "_"
							+ (Integer.parseInt(split[1]) + 1);
					storyName = "Record_" + lastName;
				} else {
					lastName = curDateStr + "_1";
					storyName = "Record_" + lastName;
				}
			}
		}
		sp.edit().putString("LAST_RECORD_NAME", lastName).commit();
		return storyName;
	}

	/**
	 * Formats a timestamp with the same pattern as photo file names.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getStoryId(long curTime) {
		Date date = new Date(curTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
		return dateFormat.format(date);
	}

	/**
	 * Hides the soft keyboard through the content field's window token; HIDE_NOT_ALWAYS skips
	 * keyboards the user opened explicitly.
	 */
	private void toggleInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mStoryContent.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Keys must match initSavedInstanceState. Empty text fields are not stored. mCategory is an
	 * ArrayList, so the Serializable cast holds.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtils.getInst().logI("onSaveInstanceState", "curStatus:" + curStatus);
		outState.putInt("curStatus", curStatus);
		outState.putInt("recordType", recordType);
		outState.putInt("curExpandPos", curExpandPos);
		outState.putString("audioLocalUrl", audioLocalUrl);
		outState.putString("curCategoryId", curCategoryId);
		outState.putString("curCategoryName", curCategoryName);
		outState.putString("createStoryId", createStoryId);
		outState.putLong("mSeconds", mSeconds);
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
		if (!TextUtils.isEmpty(mStoryName.getText())) {
			outState.putString("mStoryName", mStoryName.getText().toString());
		}
		if (!TextUtils.isEmpty(mStoryContent.getText())) {
			outState.putString("mStoryContent", mStoryContent.getText()
					.toString());
		}
		if (mCategory != null && mCategory.size() > 0) {
			outState.putSerializable("mCategory", (Serializable) mCategory);
		}
		// Called after all fields are written; the superclass then adds the view hierarchy state
		// to the same bundle.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (mPlayStoryView != null) {
			mPlayStoryView.stopStory();
		}
		if (mRecordStoryView != null) {
			mRecordStoryView.stopRecoder();
		}
		super.onDestroy();
	}
}
