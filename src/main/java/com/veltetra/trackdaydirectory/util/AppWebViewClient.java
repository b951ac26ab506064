package com.veltetra.trackdaydirectory.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a cancelable progress dialog while a page loads; cancelling it also closes the hosting
 * activity.
 */
public class AppWebViewClient extends WebViewClient {
	private final Activity activity;

	private ProgressDialog dialog;
	private static final String LOADING_MSG="Please Wait\n\nLoading...";
	public AppWebViewClient(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Showing a dialog on a finishing activity would throw, so none is shown then. A page that
		// starts twice keeps the dialog already showing, which onPageFinished dismisses.
		if (!activity.isFinishing() && (dialog == null || !dialog.isShowing())) {
			dialog = ProgressDialog.show(activity, "", LOADING_MSG, false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface cancelledDialog) {
					cancelledDialog.dismiss();
					activity.finish();
				}
			});
		}
		super.onPageStarted(view, url, favicon);
	}
}
