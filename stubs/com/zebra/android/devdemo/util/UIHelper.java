// Stand-in for the Zebra demo's UIHelper: a loading dialog and an error dialog, callable from any
// thread (the UI work runs through Activity.runOnUiThread).
package com.zebra.android.devdemo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

public class UIHelper {
	private final Activity activity;
	private ProgressDialog loadingDialog; // touched on the UI thread only

	public UIHelper(Activity activity) {
		this.activity = activity;
	}

	public void showLoadingDialog(final String message) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!activity.isFinishing())
					loadingDialog = ProgressDialog.show(activity, "", message, true, false);
			}
		});
	}

	public void dismissLoadingDialog() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				loadingDialog = null;
			}
		});
	}

	public void showErrorDialogOnGuiThread(final String errorMessage) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!activity.isFinishing())
					new AlertDialog.Builder(activity).setMessage(errorMessage)
							.setPositiveButton("OK", null).show();
			}
		});
	}
}
