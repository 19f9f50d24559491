/*
 * Lets a signed-in user compose a picture story (a name, a text body, a category and a square
 * cover photo) and save it locally as an unuploaded story. onCreate wires the views and text
 * watchers and restores saved state. bindView then reads the launch intent's moduleType to pick
 * create, edit or local-upload mode, and in edit mode it prefills the fields from a JSON story.
 * The cover goes from the camera or gallery through the system crop activity back into
 * onActivityResult, which shows the thumbnail and caches it as PNG bytes under createStoryId.
 * getStory copies all field state into mStory, which saveAudio validates, inserts and follows by
 * opening the user's story list.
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
import android.os.Message;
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
import com.jh.mvp.record.view.ChooseLabelsPop;
import com.jh.mvp.record.view.UploadPictureView;
import com.jh.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles two kinds of click: view clicks for the back area and the category label, and dialog
 * clicks for the photo-source choices built in createPhotoDialog.
 */
public class UploadPictureActivity extends BaseCollectActivity implements
		View.OnClickListener, DialogInterface.OnClickListener {
	private static final String TAG = "CreateStoryFragment";
	/**
	 * Request codes must stay distinct because onActivityResult routes each returned result by its
	 * code alone; it also handles code 100.
	 */
	private static final int REQ_CODE_CAMERA = 2;
	private static final int REQ_CODE_PHOTO_PICKED = 3;
	private static final int REQ_CODE_COMPRESS = 4;

	private static final int REQ_CODE_AUDIO_LOCAL = 5;

	/**
	 * Folder for camera output; doTakePhoto creates it with mkdirs before each capture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * SimpleDateFormat pattern whose quoted part is copied literally, followed by date digits, an
	 * underscore and 24-hour time digits; the result has no file extension.
	 */
	private static final String DATA_HEADER = "'ITOLD'_yyyyMMdd_HHmmss";

	/**
	 * Width and height in pixels of the cropped cover, and the thumbnail size requested for a
	 * remote cover in edit mode.
	 */
	private static final int ICON_SIZE = 320;// 图片尺寸

	/**
	 * The watchers enforce these limits by cutting longer text down to exactly this many
	 * characters.
	 */
	private static final int MAX_STORY_LENGTH = 10000;
	private static final int MAX_STORY_NAME_LENGTH = 50;

	private Activity mContext;

	private SimpleDateFormat sdf;

	private static final String PATTERN = "yyyy-MM-dd";
	/**
	 * Absolute path of the chosen cover's source file; getStory stores it as the local head image
	 * only when it is non-empty.
	 */
	private String headFileLocalUrl = null;

	/**
	 * 界面类型
	 */
	public static final int RECORD_TYPE_CREATE = 10;// 新建
	public static final int RECORD_TYPE_EDIT = 20;// 编辑
	public static final int RECORD_TYPE_UPLOAD = 30; // 本地录音

	private List<CategoryTreeDTO> mCategory;

	/**
	 * Overwritten in bindView from the "moduleType" extra, with RECORD_TYPE_CREATE as the default;
	 * this selects prefill, seconds and save behaviour.
	 */
	private int recordType = RECORD_TYPE_CREATE;

	/**
	 * Index of the group the category popup expands; it is updated by a popup selection and by the
	 * edit-mode search after a fetch.
	 */
	private int curExpandPos = 0;// 当前展开的分类位置

	/**
	 * These three positions, with -1 meaning none, are passed to ChooseLabelsPop.setSelectData. A
	 * top-level match sets only curGroupSelectPos, while a child match at group i, child j sets
	 * curParentSeletPos to i and curChildSelectPos to j.
	 */
	private int curGroupSelectPos = -1;// 判断是否从网络获取分类后是否自动选中某个条目
	private int curChildSelectPos = -1;
	private int curParentSeletPos = -1;

	private LinearLayout topnav_left_area;
	private TextView topnav_center_area_txt;

	private ImageView mPhotoView;
	private EditText mStoryName;
	private EditText mStoryContent;

	private TextView mErrorText;

	/**
	 * Shows the chosen category as the store_category label, a colon and the name; every place
	 * that sets a category rebuilds the text this way.
	 */
	public static TextView mChooseLables;
	private ChooseLabelsPop mLabelDialog;

	/**
	 * Audio duration from the "seconds" extra or a local-audio result; getStory copies it only
	 * outside create mode and only when it is above zero.
	 */
	private long mSeconds = 0;

	/**
	 * Static and also saved in the instance state, so the capture target chosen in doTakePhoto is
	 * still known when the camera result arrives.
	 */
	private static File mCurrentPhotoFile;

	private View view;

	/**
	 * Saved and restored across recreation; the handler resets it to 0 whenever message 1 is
	 * processed.
	 */
	private int curStatus = 0;

	/**
	 * True while the photo view shows the default image; a long press offers the delete option
	 * only when this is false.
	 */
	private boolean isDefault = true;

	/**
	 * Created as the activity is constructed, so it is bound to the main looper. Message 1 is
	 * posted after a camera result and after any result that is not RESULT_OK.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				LogUtils.getInst().logI("Camera", "curStatus:" + curStatus);
				if (curStatus == 1 || curStatus == 2) {

				} else {
					if (curStatus == 3) {

					}
				}
				curStatus = 0;
			}
		};
	};

	private TextWatcher mTextWatcher;
	private TextWatcher mNameWatcher;

	private UploadPictureView mUploadPictureView;

	/**
	 * Always non-null once bindView has run, because every mode branch assigns it; getStory fills
	 * this same instance and returns it.
	 */
	private MyUploadStoryDTO mStory;// 编辑
	/**
	 * Key shared by the cached cover thumbnail and the saved story. When empty, it is created on
	 * first use as "ITold_" plus the current milliseconds.
	 */
	private String createStoryId;// 创建

	private String curCategoryName;
	private String curCategoryId;
	/**
	 * Appended to "MySpeak_" to form the playlist id that saveAudio opens after saving.
	 */
	private static final String DEFAULT_CATEGORY_ID = "00000000-0000-0000-0000-000000000000";
	private String audioLocalUrl;

	private ScrollViewListenSoftKeyBoard scrollView;

	/**
	 * The order of steps matters. The watchers must exist before they are attached, and the views
	 * must be found before saved state writes text into them. A restored category list skips the
	 * network fetch, and bindView runs last, so the intent's type, audio path and seconds replace
	 * the restored ones.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.upload_picture_layout, null);
		setContentView(view);
		mContext = this;

		initTextWatcher();
		mCategory = new ArrayList<CategoryTreeDTO>();
		topnav_left_area = (LinearLayout) findViewById(R.id.topnav_left_area);
		topnav_center_area_txt = (TextView) findViewById(R.id.topnav_center_area_txt);

		findViewById(R.id.topnav_right_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);

		topnav_center_area_txt.setText(getString(R.string.upload_picture));

		topnav_left_area.setOnClickListener(this);

		mErrorText = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.error_text, null);

		mPhotoView = (ImageView) findViewById(R.id.picture);
		mPhotoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A short click never offers delete; only the long-press path below can.
				AlertDialog ad = createPhotoDialog(false);
				if (ad != null) {
					ad.show();
				}
			}
		});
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

		// A null URL asks PhotoManager for the default picture, which matches isDefault starting
		// as true.
		PhotoManager.getInstance().loadPhoto(mPhotoView, null);

		mStoryName = (EditText) findViewById(R.id.story_name);
		mStoryName.addTextChangedListener(mNameWatcher);

		mStoryContent = (EditText) findViewById(R.id.story_content);
		mStoryContent.addTextChangedListener(mTextWatcher);

		mChooseLables = (TextView) findViewById(R.id.label_choose);
		mChooseLables.setOnClickListener(this);

		mUploadPictureView = (UploadPictureView) findViewById(R.id.view_upload_pictureview);

		// Restored text passes through the watchers just attached, so it is still trimmed to the
		// length limits.
		initSavedInstanceState(savedInstanceState);

		initRecordAndPlayView();

		if (mCategory == null || mCategory.size() == 0) {
			getCategorysFromService();
		}

		bindView();
	}

	/**
	 * 恢复保存的界面状态
	 * 
	 * @param savedInstanceState
	 */
	private void initSavedInstanceState(final Bundle savedInstanceState) {
		// Keys mirror onSaveInstanceState. A missing string key yields null and a missing number
		// key yields zero, and texts are set only when non-empty because only non-empty texts are
		// saved.
		if (savedInstanceState != null) {
			curStatus = savedInstanceState.getInt("curStatus");
			recordType = savedInstanceState.getInt("recordType");
			curExpandPos = savedInstanceState.getInt("curExpandPos");// 分类状态保存
			mSeconds = savedInstanceState.getLong("mSeconds");
			LogUtils.getInst().logI("initSavedInstanceState","curStatus:" + curStatus);
			audioLocalUrl = savedInstanceState.getString("audioLocalUrl");
			curCategoryId = savedInstanceState.getString("curCategoryId");
			curCategoryName = savedInstanceState.getString("curCategoryName");
			createStoryId = savedInstanceState.getString("createStoryId");
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");

			String storyName = savedInstanceState.getString("mStoryName");
			if (!TextUtils.isEmpty(storyName)) {
				mStoryName.setText(storyName);
			}
			String storyContent = savedInstanceState.getString("mStoryContent");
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

			// The unchecked cast relies on onSaveInstanceState storing the ArrayList made in
			// onCreate; entries are appended so mCategory stays the same list object.
			List<CategoryTreeDTO> dtos = (List<CategoryTreeDTO>) savedInstanceState
					.getSerializable("mCategory");
			if (dtos != null && dtos.size() > 0) {
				mCategory.addAll(dtos);
			}
		}
	}

	/**
	 * The extras are read even in edit mode, but the edit branch later replaces audioLocalUrl with
	 * the story's own local audio path.
	 */
	private void bindView() {
		if (getIntent() != null) {
			recordType = getIntent().getIntExtra("moduleType",
					RECORD_TYPE_CREATE);
			audioLocalUrl = getIntent().getStringExtra("localUrl");
			mSeconds = getIntent().getLongExtra("seconds", 0);
		}
		if (recordType == RECORD_TYPE_EDIT) {// 编辑

			String stroyStr = getIntent().getStringExtra("storyDTO");
			if (!TextUtils.isEmpty(stroyStr)) {
				mStory = GsonUtil.parseMessage(stroyStr,
						MyUploadStoryDTO.class);
			}
			if (mStory != null) {
				if (!TextUtils.isEmpty(mStory.getName())
						&& !mStory.getName().startsWith("Record_")) {// 首页故事处理名字有Record_?字样，去掉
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

				// Adopting the existing id makes the thumbnail cache lookup below, later thumbnail
				// writes and the saved record all use the same key.
				createStoryId = mStory.getId();
				if (TextUtils.isEmpty(mStory.getCoverUrl())) {
					// With no remote cover, the cover falls back to PNG bytes cached under the
					// story id by doStoryThumb; the bytes are decoded and given rounded corners.
					ImageDBService dbService = new ImageDBService(mContext);
					byte[] headImage = dbService.getImageCache(mStory.getId());
					if (headImage != null) {
						Bitmap photo = BitmapFactory.decodeByteArray(
								headImage, 0, headImage.length);
						photo = Helpers.getRoundedCornerBitmap(photo);
						mPhotoView.setImageBitmap(photo);
						isDefault = false;
					} else {
						PhotoManager.getInstance()
								.loadPhoto(mPhotoView, null);
					}

				} else {
					isDefault = false;
					PhotoManager
							.getInstance()
							.loadPhoto(
									mPhotoView,
									UrlHelpers
											.getThumbImageUrl(
													mStory.getCoverUrl(),
													ICON_SIZE,
													ICON_SIZE,
													UrlHelpers.FileServicerType.mvp));
				}
				audioLocalUrl = mStory.getToldLocalAdudioUrl();
			} else {
				mStory = new MyUploadStoryDTO();
			}

		} else if (recordType == RECORD_TYPE_UPLOAD) { // 本地录音上传
			mStory = new MyUploadStoryDTO();
		} else { // 新建
			isDefault = true;
			mStoryName.setText("");
			mStoryContent.setText("");
			mStory = new MyUploadStoryDTO();
		}
	}

	/**
	 * 通过网络获取分类
	 */
	private void getCategorysFromService() {

		// Nothing is fetched and no loading indicator is shown when the network is unavailable, so
		// the category list stays empty until a later call.
		BBStoryApplication.getInst().getSharedPre();
		if (NetworkUtils.isNetworkAvaliable(mContext)) {
			showLoading(R.string.category_loading);
			GetCategoryTreeListAPI api = new GetCategoryTreeListAPI(AppSystem
					.getInstance().getAppId(), true);
			new BBStoryHttpResponseHandler(
					api, new BasicResponse.APIFinishCallback() {

						@Override
						public void onRemoteApiFinish(BasicResponse response,
								String displayErrMessage) {
							if (response != null && response.getStatus()) {// 通过网络获取
								GetCategoryTreeListAPI.GetCategoryTreeListResponse res = (GetCategoryTreeListAPI.GetCategoryTreeListResponse) response;
								List<CategoryTreeDTO> dtos = res
										.getCategoryTreeList();
								if (dtos != null && dtos.size() > 0) {// **应该没有为null或者没数据的情况，如果有，则不处理
									// Results are appended to the shared list that the popup was
									// or will be built with.
									mCategory.addAll(dtos);
									// 编辑时根据分类ID选中对应条目
									if (recordType == RECORD_TYPE_EDIT
											&& !TextUtils
													.isEmpty(curCategoryId)) {
										// For each group index i, the group itself is compared
										// first and then its direct children, so only two levels
										// are searched. For example, a match at child 2 of group 1
										// sets curExpandPos to 1, curParentSeletPos to 1,
										// curChildSelectPos to 2 and curGroupSelectPos to -1.
										for (int i = 0; i < dtos.size(); i++) {

											if (dtos.get(i).getId()
													.equals(curCategoryId)) {// 根据分类ID选中
												curExpandPos = i;
												curChildSelectPos = -1;
												curParentSeletPos = -1;
												curGroupSelectPos = i;
												dtos.get(i).setExpand(true);
												dtos.get(i).setSelected(true);
												break;
											} else {// 当最外层没有选择的时候先判断子节点有没有
												List<CategoryTreeDTO> childDtos = dtos
														.get(i).getChildList();
												if (childDtos != null
														&& childDtos.size() > 0) {
													for (int j = 0; j < childDtos
															.size(); j++) {
														if (childDtos
																.get(j)
																.getId()
																.equals(curCategoryId)) {// 根据分类ID选中

															curExpandPos = i;
															curChildSelectPos = j;
															curParentSeletPos = i;
															curGroupSelectPos = -1;
															dtos.get(i).setExpand(
																	true);
															childDtos.get(j)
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
							// Runs on every callback, including failures and empty lists, so the
							// loading indicator shown above is always cleared.
							hideLoading();
						}
					});
			// The handler built above is tied to this api and delivers its response to the
			// callback.
			BBStoryRestClient.execute(api);
		}
	}

	private void initRecordAndPlayView() {

		// Connects the bottom bar: reUpload clears only the text body, save goes through
		// saveAudio, and back shows the same confirmation as the back key.
		mUploadPictureView
				.setLinstener(new UploadPictureView.OnUploadPictureClickListener() {

					@Override
					public void reUpload() {
						clearStory();

					}

					@Override
					public void save() {
						saveAudio();
					}

					@Override
					public void back() {
						backDeal();
					}
				});

	}

	/**
	 * Opens edit mode for a story from the main lists. The local audio path is looked up by the
	 * signed-in user id and the media URL, and the story is sent as JSON that bindView reads back
	 * as MyUploadStoryDTO.
	 */
	public static void editStory(Context context, MyStory story) {
		FileDBService db = new FileDBService(context);
		Intent intent = new Intent();
		intent.setClass(context, UploadPictureActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		intent.putExtra("localUrl", db.getLocalUrl(BBStoryApplication.getInst()
				.getLoginUserId(), story.getMediaUrl()));
		intent.putExtra("storyDTO", GsonUtil.format(story));
		context.startActivity(intent);
	}

	private void initTextWatcher() {
		mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (recordType == RECORD_TYPE_EDIT) {

				}
				// Truncating calls setText, which fires this watcher again with exactly
				// MAX_STORY_LENGTH characters, so it stops there. For example, pasting 10,005
				// characters keeps the first 10,000, moves the cursor to the end and shows the
				// prompt once.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same truncation rule as the body: a 55-character name becomes its first 50
				// characters, and the second call of this watcher changes nothing.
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
	 * The keyboard is hidden first so it cannot cover the popup.
	 */
	private void showChooseLablesPop() {
		toggleInputMethod();
		measureView(mChooseLables);
		// With no categories yet, a fetch starts instead of the popup, and the user must tap again
		// once loading finishes.
		if (mCategory != null && mCategory.size() > 0) {
			if (mLabelDialog == null) {

				// The popup is built once, sized to five ninths of the display with integer
				// division; for example, a 1080 by 1920 display gives 600 by 1066. Edit-mode
				// selection positions are applied only at this first build.
				Display display = getWindowManager().getDefaultDisplay();
				mLabelDialog = new ChooseLabelsPop(mContext,
						display.getWidth() * 5 / 9, display.getHeight() * 5 / 9,
						mCategory);
				mLabelDialog.setDealSelected(new ChooseLabelsPop.DealSelected() {
					@Override
					public void deal(String categoryName, String categoryId,
							int expandPos) {
						curCategoryId = categoryId;
						curCategoryName = categoryName;
						curExpandPos = expandPos;
						StringBuffer buffer = new StringBuffer();
						buffer.append(mContext
								.getString(R.string.store_category));
						buffer.append(":");
						buffer.append(categoryName);
						mChooseLables.setText(buffer.toString());
						mLabelDialog.dismiss();
					}
				});

				// 编辑时恢复分类的选中状态
				if (recordType == RECORD_TYPE_EDIT
						&& !TextUtils.isEmpty(curCategoryId)) {

					mLabelDialog.setSelectData(curGroupSelectPos,
							curChildSelectPos, curParentSeletPos);
				}
			}

			// The expanded group is refreshed on every show, so a selection made in the popup is
			// expanded again next time.
			mLabelDialog.setExpandGroupPos(curExpandPos);
			mLabelDialog.showAtLocation(view, Gravity.TOP,
					CommonUtils.dp2px(mContext, 55),
					CommonUtils.dp2px(mContext, 190));
		} else {
			getCategorysFromService();
		}
	}

	/**
	 * Measures the view outside a layout pass. The height is exact when the layout params give a
	 * positive height, and unspecified otherwise; missing params are treated as match-parent width
	 * and wrap-content height.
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

	// 监听动作处理
	@Override
	public void onClick(View v) {
		// Only the back area and the category label are registered with this listener.
		if (v.getId() == R.id.topnav_left_area) {// 返回

			backDeal();

		} else if (v.getId() == R.id.label_choose) {// 分类选择

			showChooseLablesPop();
		}
	}

	/**
	 * Start By adding new story
	 */
	public static void startUploadPictureActivityByNew(Context context) {
		// The context is cast to Activity for startActivityForResult, so callers must pass an
		// Activity; results return to the caller under code 100.
		Intent intent = new Intent();
		intent.setClass(context, UploadPictureActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_CREATE);
		((Activity) context).startActivityForResult(intent, 100);
	}

	/**
	 * Start By local audio file
	 */
	public static void startUploadPictureActivityByLocal(Context context,
			String localUrl, long secondes) {
		// Local-upload mode carries the audio path and duration, which bindView reads; results
		// return to the caller under code 97.
		Intent intent = new Intent();
		intent.setClass(context, UploadPictureActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_UPLOAD);
		intent.putExtra("localUrl", localUrl);
		intent.putExtra("seconds", secondes);
		((Activity) context).startActivityForResult(intent, 97);
	}

	/**
	 * Start By edit story
	 */
	public static void startUploadPictureActivityByEdit(Context context,
			MyUploadStoryDTO storyDTO) {
		// Edit mode here uses plain startActivity, so no result goes back to the caller.
		Intent intent = new Intent();
		intent.setClass(context, UploadPictureActivity.class);
		intent.putExtra("moduleType", RECORD_TYPE_EDIT);
		intent.putExtra("storyDTO", GsonUtil.format(storyDTO));
		context.startActivity(intent);
	}

	/**
	 * 图片选择对话框
	 * 
	 * @param canDelete 是否显示删除选项
	 * @return 对话框
	 */
	private AlertDialog createPhotoDialog(boolean canDelete) {
		// The light-themed context styles only the list rows; the dialog itself uses the activity
		// context.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		// The order of these entries must match the cases in onClick(DialogInterface, int): 0
		// camera, 1 gallery, 2 delete. The delete entry exists only when canDelete is true.
		String[] choices = new String[2];
		if (canDelete) {
			choices = new String[3];
		}
		choices[0] = getResources().getString(R.string.string_camera);
		choices[1] = getResources().getString(R.string.string_gallery);
		if (canDelete) {
			choices[2] = getResources().getString(R.string.delete_story_photo);
		}
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		builder.setTitle(R.string.information_upload_photo);
		// A checked index of -1 preselects nothing; tapping a row calls onClick(DialogInterface,
		// int) with that row's index.
		builder.setSingleChoiceItems(adapter, -1, this);
		return builder.create();
	}

	/**
	 * The dialog is dismissed after any choice, including an index with no case.
	 */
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
		dialog.dismiss();
	}

	/**
	 * Asks before removing the cover, because the cached thumbnail is deleted and cannot be
	 * restored from this screen.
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
						// Resets the view to the default photo. The empty local path keeps
						// getStory from setting a local head image, and the stored one is cleared.
						// The thumbnail cached under the current story id is removed.
						dialog.dismiss();
						PhotoManager.getInstance().loadPhoto(mPhotoView, null);
						isDefault = true;
						headFileLocalUrl = "";
						mStory.setToldLocalHealUrl(null);
						mStory.setScriptUrl(null);
						mStory.setCoverUrl("");
						ImageDBService dbService = new ImageDBService(mContext);
						dbService.deleteImageCache(createStoryId);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Results other than RESULT_OK only post message 1; no field changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_CAMERA: {// 拍照返回
				mHandle.sendEmptyMessage(1);
				// With EXTRA_OUTPUT set, the photo is taken from the file chosen in doTakePhoto,
				// not from the result intent. The field is static and kept in the saved state, so its
				// value outlives a recreation of this activity while the camera is in front.
				headFileLocalUrl = mCurrentPhotoFile.getAbsolutePath();
				doCropPhoto(mCurrentPhotoFile, null);
				break;
			}
			case REQ_CODE_PHOTO_PICKED:// 图片选择返回
				// If the gallery path lookup fails, headFileLocalUrl becomes null, but cropping
				// still goes ahead with the content URI.
				if (data != null) {
					Uri uri = data.getData();
					headFileLocalUrl = getAbsoluteFilePathFromUri(uri);
					doCropPhoto(null, uri);
				}
				break;
			case REQ_CODE_COMPRESS:
				// Because the crop intent sets return-data, the cropped bitmap arrives inline
				// under the "data" extra rather than as a file.
				final Bitmap thumb = data.getParcelableExtra("data");
				if (thumb != null) {
					mPhotoView.setImageBitmap(thumb);
					isDefault = false;
					doStoryThumb(thumb);
				}
				break;
			case REQ_CODE_AUDIO_LOCAL:// 选择本地文件返回
				// The path is replaced only when non-empty, but the seconds always are, becoming 0
				// when the extra is missing.
				String url = data.getStringExtra("localUrl");
				if (!TextUtils.isEmpty(url)) {
					audioLocalUrl = url;
				}
				mSeconds = data.getLongExtra("seconds", 0);
				break;
			// Passes the returned data back with result code 0 and closes this screen.
			case 100:
				setResult(0, data);
				finish();
				break;
			}

		} else {
			mHandle.sendEmptyMessage(1);
		}

	}

	/**
	 * 根据Uri获取图片绝对路径
	 * 
	 * @param uri
	 * @return 图片路径，失败时为null
	 */
	private String getAbsoluteFilePathFromUri(Uri uri) {
		// Reads the MediaStore DATA column for the URI. Any exception, such as a null cursor, a
		// missing column or an empty result that makes getString throw, returns null.
		String filePath = null;
		final String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = managedQuery(uri, proj, null, null, null);
			final int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
		} catch (Exception e) {
			return null;
		} finally {
			// Build.VERSION.SDK holds the API level as a string; on API 14 and later the cursor is
			// left to the activity that manages it.
			if (cursor != null && Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
				cursor = null;
			}
		}
		return filePath;
	}

	protected void doTakePhoto() {
		try {
			String fileName = createFileName();
			PHOTO_DIR.mkdirs();
			// A new file name is created for each capture, so earlier photos in the folder are not
			// overwritten unless two captures fall in the same second.
			mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, REQ_CODE_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new formatter is made on each call because SimpleDateFormat keeps mutable state.
	 */
	@SuppressLint("SimpleDateFormat")
	private String createFileName() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
		return dateFormat.format(date);
	}

	/**
	 * Uses the same pattern as createFileName but with a caller-supplied time in milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getStoryId(long curTime) {

		Date date = new Date(curTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_HEADER);
		return dateFormat.format(date);
	}

	/**
	 * Any image MIME type is accepted; failures to start the picker are only printed.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, REQ_CODE_PHOTO_PICKED);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers pass exactly one of f or uri; the file takes priority. Scanning first registers the
	 * path with the media store before the crop activity reads it.
	 */
	protected void doCropPhoto(File f, Uri uri) {
		try {
			MediaScannerConnection.scanFile(mContext, new String[] { f != null ? f
					.getAbsolutePath() : uri.getPath() }, new String[] { null },
					null);
			// A 1:1 aspect with 320 by 320 output means the returned thumbnail is always square at
			// ICON_SIZE; a failure to launch is only logged.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(f != null ? Uri.fromFile(f) : uri,
					"image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", ICON_SIZE);
			intent.putExtra("outputY", ICON_SIZE);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQ_CODE_COMPRESS);
		} catch (Exception e) {
			LogUtils.getInst().logE(TAG, "Cannot crop image");
		}
	}

	/**
	 * The PNG quality argument does not matter because PNG is lossless.
	 */
	private void doStoryThumb(Bitmap bitmap) {
		int size = bitmap.getWidth() * bitmap.getHeight();
		// The buffer capacity is only a starting size; for a 320 by 320 crop it is 102,400 bytes
		// and grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// An id is made here if missing, so the cache key matches the id getStory later assigns to
		// the story.
		if (TextUtils.isEmpty(createStoryId)) {
			long curTime = System.currentTimeMillis();
			createStoryId = "ITold_" + curTime;
		}
		ImageDBService dbService = new ImageDBService(mContext);
		dbService.insertImageCache(createStoryId, out.toByteArray());
	}

	/**
	 * The system back key goes through the same confirmation dialog as the top-bar back area.
	 */
	@Override
	public void onBackPressed() {// 点击系统返回按钮
		backDeal();
	}

	private void backDeal() {

		showCancleAudioPrompt(false);

	}

	/**
	 * Confirming finishes without saving anything; cancelling only closes the dialog.
	 */
	private void showCancleAudioPrompt(boolean reUpload) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.record_back_prop_title);
		builder.setMessage(getString(R.string.picture_back_prop_msg));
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
						finish();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 保存故事到本地
	 */
	private void saveAudio() {
		// getStory writes all current field state into mStory before validation, so the id and
		// fields are updated even when a check below fails.
		MyUploadStoryDTO story = getStory();
		if (story == null) {
			// getStory gives null when no user is signed in: nothing is saved.
		} else if (TextUtils.isEmpty(story.getName())) {
			showToast(R.string.save_story_error_picture_name);
		} else if (TextUtils.isEmpty(story.getHtml()) && TextUtils.isEmpty(story
				.getToldLocalHealUrl()) && TextUtils.isEmpty(story.getCoverUrl())) {
			showToast(R.string.save_story_error_head_or_content);
		} else {

			// Each mode inserts the story the same way, as an unuploaded story for the signed-in
			// user.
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
			// After a save, the user's speak playlist opens, and this screen closes so back does
			// not return to the form.
			String playlistId = "MySpeak_" + DEFAULT_CATEGORY_ID;// 新故事都存在mySpeak播放列表中
			MyStoryActivity.startActivity(mContext, "tab_my_story", playlistId,
					getString(R.string.tab_my_speak),
					BBStoryMainActivity.ComeFromEnum.MyFragment);
			finish();
		}
	}

	/**
	 * Returns mStory itself rather than a copy, so each call updates the same object, or null when
	 * no user id is available.
	 */
	public MyUploadStoryDTO getStory() {
		MyUploadStoryDTO dto = null;
		UserInfo userInfo = BBStoryApplication.getInst().getUserInfo();

		String userId = BBStoryApplication.getInst().getLoginUserId();
		// The category is copied only when one was chosen, so an edited story keeps its original
		// category otherwise.
		if (userId != null) {

			if (!TextUtils.isEmpty(curCategoryId)) {
				mStory.setCategoryId(curCategoryId);
				mStory.setCategoryName(curCategoryName);
			}
			mStory.setCreatorId(userId);
			if (userInfo != null && !TextUtils.isEmpty(userInfo.getmNickName())) {

				mStory.setCreatorNickName(userInfo.getmNickName());
			}

			long curTime = System.currentTimeMillis();
			// The id is fixed on first use and then reused; both setToldID and setId receive the
			// same value.
			if (TextUtils.isEmpty(createStoryId)) {
				createStoryId = "ITold_" + curTime;
			}
			mStory.setToldID(createStoryId);
			mStory.setId(createStoryId);

			// The publish time is written as "/Date(" plus milliseconds plus ")/"; for example,
			// 1000 ms gives "/Date(1000)/".
			mStory.setPublishTime("/Date(" + curTime + ")/");
			String storyContent = mStoryContent.getText().toString();
			mStory.setHtml(storyContent.trim());

			String storyName = mStoryName.getText().toString();
			mStory.setName(storyName.trim());

			// The local audio path fills both the media file name and the local audio URL, and it
			// is set only when non-empty.
			if (!TextUtils.isEmpty(audioLocalUrl)) {
				mStory.setMediaFileName(audioLocalUrl);
				mStory.setToldLocalAdudioUrl(audioLocalUrl);
			}
			// A local cover path takes priority over a remote cover: the cover URL is cleared so
			// the local file is used.
			if (!TextUtils.isEmpty(headFileLocalUrl)) {
				mStory.setToldLocalHealUrl(headFileLocalUrl);
				mStory.setCoverUrl(null);
			}
			mStory.setMediaType(2);
			// Create mode always stores 0 seconds; other modes keep the previous value when
			// mSeconds is 0.
			if (recordType == RECORD_TYPE_CREATE) {
				mStory.setSeconds(0);
			} else {
				if (mSeconds > 0) {
					mStory.setSeconds((int) mSeconds);
				}
			}
			mStory.setStatus(2);

			dto = mStory;
		}
		return dto;
	}

	/**
	 * Only the body text is cleared; the name, photo and category are kept.
	 */
	private void clearStory() {
		mStoryContent.setText("");

	}

	/**
	 * Builds daily numbered names, keeping the last result as "date_counter" in shared
	 * preferences.
	 */
	private String nameStoryName() {

		String storyName = null;
		SharedPreferences sp = BBStoryApplication.getInst().getSharedPre();
		// For example, if the stored value is "D_3" and today formats to "D", the result is
		// "Record_D_4"; a stored value for another day restarts the counter at 1.
		String curDateStr = sdf.format(new Date(System.currentTimeMillis()));
		String lastName = sp.getString("LAST_RECORD_NAME", null);
		if (lastName == null) {// 第一次

			lastName = curDateStr + "_" + 1;
			storyName = "Record_" + lastName;

		} else {
			String[] split = lastName.split("_");
			if (split != null && split.length > 0) {
				if (curDateStr.trim().equals(split[0].trim())) {

					lastName = split[0].trim() + "_"
							+ (Integer.parseInt(split[1]) + 1);
					storyName = "Record_" + lastName;
				} else {

					lastName = curDateStr + "_" + 1;
					storyName = "Record_" + lastName;
				}

			}

		}

		// commit writes the preference synchronously, so the next call sees the new counter.
		sp.edit().putString("LAST_RECORD_NAME", lastName).commit();

		return storyName;
	}

	/**
	 * 隐藏系统软键盘
	 */
	private void toggleInputMethod() {
		// Any view's window token in this activity works, since both text fields share one window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mStoryContent.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * Restoring fields happens in onCreate through initSavedInstanceState; this override only
	 * calls super.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtils.getInst().logI("onSaveInstanceState", "curStatus:" + curStatus);
		outState.putInt("curStatus", curStatus);
		outState.putInt("recordType", recordType);
		outState.putInt("curExpandPos", curExpandPos);
		outState.putString("audioLocalUrl", audioLocalUrl);
		outState.putString("curCategoryId", curCategoryId);
		outState.putString("curCategoryName", curCategoryName);
		// Only non-empty texts and a non-empty category list are saved; initSavedInstanceState
		// skips missing keys.
		outState.putString("createStoryId", createStoryId);// 保存当前创建的故事ID，在选择标签时，回来不会生成新的故事ID
		outState.putLong("mSeconds", mSeconds);
		// File implements Serializable, so the pending camera target survives recreation.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
		if (!TextUtils.isEmpty(mStoryName.getText())) {
			outState.putString("mStoryName", mStoryName.getText().toString());
		}
		if (!TextUtils.isEmpty(mStoryContent.getText())) {
			outState.putString("mStoryContent", mStoryContent.getText()
					.toString());
		}

		// The cast holds because mCategory is always the ArrayList created in onCreate.
		if (mCategory != null && mCategory.size() > 0) {
			outState.putSerializable("mCategory", (Serializable) mCategory);
		}
		// super is called last so the fields above are stored in the same bundle as the view
		// hierarchy state.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
