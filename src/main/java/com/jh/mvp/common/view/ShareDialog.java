/*
 * Fills a vertical layout with one button per matching app plus a cancel button, rebuilding the
 * list from PackageManager each time show runs. Clicks, cancellation and launch failures all
 * report through the shareResult stored by setShareContent. That method therefore has to be called
 * before the dialog can be cancelled or used.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jh.common.share.ShareView;
import com.jh.mvp.R;

import java.util.List;

/**
 * 分享框：列出本机能接收分享文字（ACTION_SEND text/plain）的应用，把分享文字发给选中的那个。
 */
public class ShareDialog extends Dialog {
	private LinearLayout mApps;
	private String mTitle;
	private String mText;
	private ShareView.shareResult mResult;

	public ShareDialog(Context context) {
		super(context);
		setTitle(R.string.ui_share_to);
		mApps = new LinearLayout(context);
		mApps.setOrientation(LinearLayout.VERTICAL);
		setContentView(mApps);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Runs for the cancel button, which calls cancel(), as well as for back or outside
				// touches.
				mResult.cancle();
			}
		});
	}

	private List<ResolveInfo> queryApps() {
		return getContext().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), 0);
	}

	/** 本机有可接收分享文字的应用 */
	public boolean checkSupportShare() {
		// Uses the same query as show, so a true result means at least one button besides cancel.
		return !queryApps().isEmpty();
	}

	public void setShareContent(String webPageUrl, String title, String text, String imageUrl, Object unused,
			String appName, ShareView.shareResult result) {
		mTitle = title;
		mText = text;
		mResult = result;
	}

	@Override
	public void show() {
		// Clearing first keeps repeated show calls from stacking duplicate buttons.
		mApps.removeAllViews();
		for (ResolveInfo info : queryApps()) {
			final ActivityInfo app = info.activityInfo;
			final String name = info.loadLabel(getContext().getPackageManager()).toString();
			addButton(name, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send(app, name);
				}
			});
		}
		addButton(getContext().getString(R.string.string_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		super.show();
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		mApps.addView(button);
	}

	private void send(ActivityInfo app, String name) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, mTitle).putExtra(Intent.EXTRA_TEXT, mText)
				.setClassName(app.packageName, app.name);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// The app can disappear between listing and clicking. In that case only faild is
			// reported and success is skipped.
			mResult.faild();
			return;
		}
		// success receives the app's label as shown on its button.
		mResult.success(name);
	}
}
