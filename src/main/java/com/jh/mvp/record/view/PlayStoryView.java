/*
 * Builds its time label and a row of buttons in code, using RecordStoryView helpers for the
 * buttons and time text, and owns a private MediaPlayer for previewing one audio url. setDataUrl
 * releases any player and calls contiuePlayStory, which creates a new player and prepares it
 * asynchronously. mPlaying holds the wanted state and mPrepared the player's readiness, so
 * onPrepared starts playback only if play is still wanted. setPlaying keeps the button text and
 * the one-second time refresh in step with mPlaying, and button clicks go to PlayDeal, which has
 * to be set first.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;

/**
 * 录好或选好的音频的试听栏：播放时间，返回、重录/重选、播放暂停、保存。setDataUrl 即开始播放。
 */
public class PlayStoryView extends LinearLayout implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private TextView mTime;
	private LinearLayout mButtons;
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
	/**
	 * Redraws the time and reposts itself every second until setPlaying removes it.
	 */
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			showTime();
			postDelayed(this, 1000);
		}
	};

	public PlayStoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTime = new TextView(context);
		mTime.setGravity(Gravity.CENTER);
		addView(mTime);
		mButtons = new LinearLayout(context);
		addView(mButtons);
		mBack = RecordStoryView.addButton(mButtons, R.string.ui_back, this);
		mReRecord = RecordStoryView.addButton(mButtons, R.string.ui_re_record, this);
		mReUpload = RecordStoryView.addButton(mButtons, R.string.ui_re_choose, this);
		mPlay = RecordStoryView.addButton(mButtons, R.string.ui_play, this);
		// The save button is not kept in a field; onClick treats any view not matched earlier as
		// save.
		RecordStoryView.addButton(mButtons, R.string.ui_save, this);
		showTime();
	}

	private void showTime() {
		// The position is read only after preparation; before that the current time shows 0.
		int pos = mPrepared ? mPlayer.getCurrentPosition() / 1000 : 0;
		mTime.setText(RecordStoryView.formatTime(pos) + "/" + RecordStoryView.formatTime(mDuration));
	}

	public void setDataSourseType(DataSourseType type) {
		// upload hides re-record, record hides re-choose, and all keeps both buttons.
		mReRecord.setVisibility(type == DataSourseType.upload ? GONE : VISIBLE);
		mReUpload.setVisibility(type == DataSourseType.record ? GONE : VISIBLE);
	}

	public void setDataUrl(String url) {
		stopStory();
		mUrl = url;
		// The duration stays 0 until onPrepared measures the new file.
		mDuration = 0;
		contiuePlayStory();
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
		// No player means a new source: the player is prepared asynchronously and onPrepared
		// starts it.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			try {
				mPlayer.setDataSource(mUrl);
				mPlayer.prepareAsync();
			} catch (Exception e) {
				// A bad source releases the player and returns before setPlaying(true), so the
				// view stays in the paused state.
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
		// Removing the tick first keeps at most one pending when setPlaying is called repeatedly.
		removeCallbacks(mTick);
		if (playing) {
			postDelayed(mTick, 1000);
		}
		showTime();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// Rounded to the nearest second: 2499 ms gives 2, and 2500 ms gives 3.
		mDuration = (mp.getDuration() + 500) / 1000;
		if (mPlaying) {
			mp.start();
		}
		showTime();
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
			// save receives the rounded duration, or 0 if the player was never prepared.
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
