/*
 * Builds a horizontal recording bar in code: a centered elapsed-time label followed by two
 * equal-width buttons, record/pause and finish. initRecoder has to run before startRecoder,
 * because it creates and prepares the MediaRecorder that writes an AAC .m4a file under the app's
 * files directory. setRecording is the only method that assigns the recording flag; it also
 * relabels the first button and starts or stops the one-second tick that advances the counter.
 * Button clicks report pause, start and stop to the RecordDeal given to setRecordDeal, and stop
 * receives the file path.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.mvp.R;

import java.io.File;

/**
 * 录音栏：录音/暂停、完成，并显示已录时长。完成时把录音文件交给 RecordDeal.stop。
 */
public class RecordStoryView extends LinearLayout implements View.OnClickListener {
	private TextView mTime;
	private Button mRecord;
	private MediaRecorder mRecorder;
	private String mPath;
	private boolean mRecording;
	private long mRecordSeconds;
	private RecordDeal mDeal;
	/**
	 * Runs on the view's message queue. Each run adds one second, redraws the label and posts
	 * itself again, so counting continues until setRecording removes it.
	 */
	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mRecordSeconds++;
			showTime();
			postDelayed(this, 1000);
		}
	};

	public RecordStoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mTime = new TextView(context);
		mTime.setGravity(Gravity.CENTER);
		// Zero width with weight 1 makes the label and the two buttons added next share the bar
		// equally in thirds.
		addView(mTime, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// Only the first button is kept in a field, so onClick can tell it apart from finish and
		// setRecording can relabel it.
		mRecord = addButton(this, R.string.ui_record, this);
		addButton(this, R.string.ui_finish, this);
		showTime();
	}

	/** 在 bar 中加一个等分宽度的按钮 */
	static Button addButton(LinearLayout bar, int textId, View.OnClickListener listener) {
		Button b = new Button(bar.getContext());
		b.setText(textId);
		b.setOnClickListener(listener);
		bar.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	/**
	 * Called after every change to the counter, including the reset in initRecoder, so the label
	 * never shows a stale count.
	 */
	private void showTime() {
		mTime.setText(formatTime(mRecordSeconds));
	}

	/**
	 * Prints minutes and seconds, each padded to two digits: 125 seconds gives 02:05. Minutes are
	 * not capped at 59, so 3600 seconds gives 60:00.
	 */
	static String formatTime(long seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public void setRecordDeal(RecordDeal deal) {
		mDeal = deal;
	}

	/** 准备一个新的录音文件，时长清零 */
	public void initRecoder() {
		// Stopping and releasing any earlier recorder first keeps a single MediaRecorder open at a
		// time.
		stopRecoder();
		mRecordSeconds = 0;
		showTime();
		// The current time in milliseconds gives each call its own file name, so an earlier
		// recording is kept beside the new one.
		mPath = new File(getContext().getFilesDir(), "record_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
		mRecorder = new MediaRecorder();
		// MediaRecorder expects this order: audio source, output format, encoder and output file,
		// and only then prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setOutputFile(mPath);
		try {
			mRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a recorder from initRecoder, since mRecorder is otherwise null.
	 */
	public void startRecoder() {
		mRecorder.start();
		setRecording(true);
	}

	public void pauseRecoder() {
		if (mRecording) {
			mRecorder.pause();
			setRecording(false);
		}
	}

	public void stopRecoder() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 没录到数据时 stop 会抛异常
			}
			// Release runs even when stop threw. Clearing the field lets later calls see that no
			// recorder exists.
			mRecorder.release();
			mRecorder = null;
		}
		setRecording(false);
	}

	public boolean isRecording() {
		return mRecording;
	}

	public long getmRecordSeconds() {
		return mRecordSeconds;
	}

	/**
	 * Removing the tick before posting it again leaves at most one tick queued, so repeated calls
	 * cannot make the counter run faster.
	 */
	private void setRecording(boolean recording) {
		mRecording = recording;
		mRecord.setText(recording ? R.string.ui_pause : R.string.ui_record);
		removeCallbacks(mTick);
		if (recording) {
			postDelayed(mTick, 1000);
		}
	}

	/**
	 * The record button toggles. While recording it pauses, and otherwise it resumes the recorder
	 * and restarts the tick; each branch then tells the RecordDeal.
	 */
	@Override
	public void onClick(View v) {
		if (v == mRecord) {
			if (mRecording) {
				pauseRecoder();
				mDeal.pause();
			} else {
				mRecorder.resume();
				setRecording(true);
				mDeal.start();
			}
		} else if (mRecordSeconds > 0) {
			// Any other view is the finish button. It does nothing until at least one second has
			// been counted; then it stops the recorder and hands the absolute file path to
			// RecordDeal.stop.
			stopRecoder();
			mDeal.stop(mPath);
		}
	}

	/**
	 * Receives the bar's actions: start and pause mirror the record button, and stop gets the
	 * finished file's path.
	 */
	public interface RecordDeal {
		void stop(String url);

		void start();

		void pause();
	}
}
