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
		mBack = addButton(R.string.ui_back);
		mReUpload = addButton(R.string.ui_re_upload);
		addButton(R.string.ui_save);
	}

	private Button addButton(int textId) {
		Button b = new Button(getContext());
		b.setText(textId);
		b.setOnClickListener(this);
		addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public void setLinstener(OnUploadPictureClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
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
