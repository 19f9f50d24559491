/*
 * Activity base that offers one reusable ProgressDialog and short toasts built from resource
 * strings.
 */
package com.jh.common.collect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class BaseCollectActivity extends Activity {

	private ProgressDialog loadingDialog;

	public void showLoading(int stringResId) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		// Calling showLoading again while the dialog is shown only replaces the message on the
		// same dialog.
		loadingDialog.setMessage(getString(stringResId));
		loadingDialog.show();
	}

	public void hideLoading() {
		// Does nothing if showLoading was never called or the dialog is already closed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void showToast(int stringResId) {
		Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
	}
}
