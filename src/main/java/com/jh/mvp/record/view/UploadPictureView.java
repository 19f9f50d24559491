/*
 * Builds a bar of three equal-width buttons (back, re-upload and save) with
 * RecordStoryView.addButton, and onClick routes each button's tap to the matching method of the
 * listener passed to setLinstener.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jh.mvp.R;

/** 图文编辑页底部的操作栏：返回、重新上传、保存 */
public class UploadPictureView extends LinearLayout implements View.OnClickListener {
	private Button mBack;
	private Button mReUpload;
	private OnUploadPictureClickListener mListener;

	public UploadPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBack = RecordStoryView.addButton(this, R.string.ui_back, this);
		mReUpload = RecordStoryView.addButton(this, R.string.ui_re_upload, this);
		RecordStoryView.addButton(this, R.string.ui_save, this);
	}

	public void setLinstener(OnUploadPictureClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only back and re-upload are kept as fields, so any other click counts as save. A
		// listener has to be set before the first click.
		if (v == mBack) {
			mListener.back();
		} else if (v == mReUpload) {
			mListener.reUpload();
		} else {
			mListener.save();
		}
	}

	public interface OnUploadPictureClickListener {
		void reUpload();

		void save();

		void back();
	}
}
