package com.jh.mvp.record.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jh.mvp.R;

/**
 * 录好或选好的音频的试听栏：返回、重录/重选、播放暂停、保存。
 */
public class PlayStoryView extends LinearLayout implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private Button mBack;
	private Button mReRecord;
	private Button mReUpload;
	private Button mPlay;
	private PlayDeal mDeal;
	private String mUrl;
	private MediaPlayer mPlayer;
	private boolean mPrepared;
	private boolean mPlaying;
	private int mDuration;

	public PlayStoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBack = addButton(R.string.ui_back);
		mReRecord = addButton(R.string.ui_re_record);
		mReUpload = addButton(R.string.ui_re_choose);
		mPlay = addButton(R.string.ui_play);
		addButton(R.string.ui_save);
	}

	private Button addButton(int textId) {
		Button b = new Button(getContext());
		b.setText(textId);
		b.setOnClickListener(this);
		addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public void setDataSourseType(DataSourseType type) {
		mReRecord.setVisibility(type == DataSourseType.upload ? GONE : VISIBLE);
		mReUpload.setVisibility(type == DataSourseType.record ? GONE : VISIBLE);
	}

	public void setDataUrl(String url) {
		stopStory();
		mUrl = url;
	}

	public void setPlayDeal(PlayDeal deal) {
		mDeal = deal;
	}

	public void stopStory() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		setPlaying(false);
	}

	public void pauseStory() {
		if (mPlaying) {
			if (mPrepared) {
				mPlayer.pause();
			}
			setPlaying(false);
		}
	}

	public void contiuePlayStory() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			try {
				mPlayer.setDataSource(mUrl);
				mPlayer.prepareAsync();
			} catch (Exception e) {
				stopStory();
				return;
			}
		} else if (mPrepared) {
			mPlayer.start();
		}
		setPlaying(true);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	private void setPlaying(boolean playing) {
		mPlaying = playing;
		mPlay.setText(playing ? R.string.ui_pause : R.string.ui_play);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mDuration = mp.getDuration() / 1000;
		if (mPlaying) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setPlaying(false);
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			mDeal.back();
		} else if (v == mReRecord) {
			mDeal.reRecord();
		} else if (v == mReUpload) {
			mDeal.reUpload();
		} else if (v == mPlay) {
			if (mPlaying) {
				pauseStory();
			} else {
				contiuePlayStory();
			}
		} else {
			mDeal.save(mDuration);
		}
	}

	/** all：编辑已有故事；upload：本地音频；record：刚录的音频 */
	public enum DataSourseType {
		all, upload, record
	}

	public interface PlayDeal {
		void back();

		void reRecord();

		void save(int audioDuration);

		void reUpload();
	}
}
