/*
 * Keeps at most one non-cancellable waiting dialog per Activity. It is created on the first show
 * and reused after that. Both show and close check the current state, so repeated calls do not
 * stack dialogs.
 */
package com.ixtalor.paysdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 请求中的等待框
 */
public class ProgressUtils {
    private final Activity activity;
    private ProgressDialog progressDialog;

    public ProgressUtils(Activity activity) {
        this.activity = activity;
    }

    public void showProgressDialog() {
        // Showing a dialog on a finishing Activity can fail with a window error, so this case is
        // skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // A second show while the dialog is visible does nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Before the first show the dialog is null and this does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
