/*
 * Holds the settings for a non-cancelable warning dialog and builds it on demand. Callers set the
 * title, message and optional retry and quit buttons, then createDialog turns them into an
 * AlertDialog whose title bar is a custom view with an icon. Unset button labels fall back to
 * string resources. A quit button with no callback finishes the activity instead.
 */
package com.ixderex.dashboard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.dashboard.R;

public class ErrorDialog {

	private String title;
	private String message;
	private String retryLabel;
	private String quitLabel;
	private boolean negativeEnabled;
	/**
	 * When this is null the positive button is left out, even if a retry label was given.
	 */
	private Handler.Callback retryCallback = null;
	private Handler.Callback quitCallback = null;
	
	// Helper method to create a styled alert builder with an icon and title.
	public static AlertDialog.Builder createTitledBuilder(Context context, String title, int icon, String message) {
		// The message is put inside the custom title view's content frame rather than passed to
		// the builder's setMessage, so it is shown as part of the title layout.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(context);

		// Add a custom view for the title bar, to get an icon
		LinearLayout titleLinear = (LinearLayout) inflater.inflate(R.layout.dialog_title, null);
		TextView titleView = (TextView) titleLinear.findViewById(android.R.id.title);
		titleView.setText(title);
		titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		FrameLayout contentFrame = (FrameLayout) titleLinear.findViewById(android.R.id.content);
		TextView messageView = new TextView(context);

		// These are raw numbers: the padding is in pixels, and TextView.setTextSize(float) reads
		// 16 as scaled pixels.
		messageView.setPadding(20, 10, 20, 10);
		messageView.setTextSize(16);
		contentFrame.addView(messageView);
		messageView.setText(message);
		builder.setCustomTitle(titleLinear);

		return builder;
	}

	public AlertDialog createDialog(final Activity activity) {			

		AlertDialog.Builder alertBuilder = createTitledBuilder(activity, title, R.drawable.warning, message);

		// Back presses and taps outside cannot close the dialog, so it closes only through one of
		// the buttons added below.
		alertBuilder.setCancelable(false);
		String positiveLabel = retryLabel;
		String negativeLabel = quitLabel;

		if (retryLabel == null)
			positiveLabel = activity.getString(R.string.btnRetry);
		if (quitLabel == null)
			negativeLabel = activity.getString(R.string.btnQuit);

		if (retryCallback != null) {
			alertBuilder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					retryCallback.handleMessage(new Message());
				}
			});
		}

		// The negative button depends only on this flag, not on whether a quit callback was set.
		if (this.isNegativeEnabled()) {
			alertBuilder.setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Both callbacks get an empty Message and their return values are ignored.
					if (quitCallback != null)
						quitCallback.handleMessage(new Message());
					else
						activity.finish();
				}
			});
		}
		return alertBuilder.create();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setQuitButton(String label, Handler.Callback cb) {
		this.quitLabel = label;
		this.quitCallback = cb;
	}

	public void setRetryButton(String label, Handler.Callback cb) {
		this.retryLabel = label;
		this.retryCallback = cb;
	}

	public void setNegativeEnabled(boolean enabled) {
		this.negativeEnabled = enabled;
	}
	
	public boolean isNegativeEnabled() {
		return negativeEnabled;
	}

	public void setTitle(String title) {
		this.title = title;
	}


}
