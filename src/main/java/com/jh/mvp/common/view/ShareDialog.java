package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jh.common.share.ShareView;
import com.jh.mvp.R;

/**
 * 分享框：通过系统的发送（ACTION_SEND）把分享文字交给本机其他应用。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	private Intent mSendIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
	private Button mShare;
	private ShareView.shareResult mResult;

	public ShareDialog(Context context) {
		super(context);
		setTitle(R.string.ui_share_to);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mShare = new Button(context);
		mShare.setText(R.string.ui_share_other);
		mShare.setOnClickListener(this);
		layout.addView(mShare);
		Button cancel = new Button(context);
		cancel.setText(R.string.string_cancel);
		cancel.setOnClickListener(this);
		layout.addView(cancel);
		setContentView(layout);
	}

	/** 本机有可接收分享文字的应用 */
	public boolean checkSupportShare() {
		return !getContext().getPackageManager().queryIntentActivities(mSendIntent, 0).isEmpty();
	}

	public void setShareContent(String webPageUrl, String title, String text, String imageUrl, Object unused,
			String appName, ShareView.shareResult result) {
		mSendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		mSendIntent.putExtra(Intent.EXTRA_TEXT, text);
		mResult = result;
	}

	@Override
	public void onClick(View v) {
		if (v == mShare) {
			getContext().startActivity(Intent.createChooser(mSendIntent, getContext().getString(R.string.ui_share_to)));
			mResult.success(mShare.getText().toString());
		} else {
			dismiss();
			mResult.cancle();
		}
	}
}
