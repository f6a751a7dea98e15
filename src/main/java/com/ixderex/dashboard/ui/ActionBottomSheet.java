/*
 * Shows a bottom-sheet dialog with a title, subtitle, description and status line plus a cancel
 * button. The layout is inflated once in the constructor. A cancel tap dismisses the sheet and is
 * then forwarded to an authentication result handler.
 */
package com.ixderex.dashboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixderex.dashboard.R;

import com.ixderex.dashboard.biometric.BiometricPromptHelper.AuthResultHandler;

public class ActionBottomSheet extends BottomSheetDialog implements View.OnClickListener {

	/**
	 * Receives onCancel when the cancel button is pressed; onClick calls it without a null check.
	 */
	private AuthResultHandler listener;
	private Button cancelButton;
	private TextView titleView;
	private TextView subtitleView;
	private TextView descriptionView;
	private TextView statusView;

	public ActionBottomSheet(Context context, AuthResultHandler listener) {
		super(context, R.style.BottomSheetDialogTheme);
		context.getApplicationContext();
		this.listener = listener;
		// Views are bound here, before any setter can run, because each setter writes straight to
		// a field that bindViews fills in.
		bindViews();
	}

	private void bindViews() {
		LayoutInflater inflater = this.getLayoutInflater();
		View sheet = inflater.inflate(R.layout.view_bottom_sheet, null);
		setContentView(sheet);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		// Only the cancel button is null-checked; the setters use the text views unchecked, so the
		// layout must contain all four ids.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}
		titleView = (TextView) findViewById(R.id.item_title);
		statusView = (TextView) findViewById(R.id.item_status);
		subtitleView = (TextView) findViewById(R.id.item_subtitle);
		descriptionView = (TextView) findViewById(R.id.item_description);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setDescription(String text) {
		descriptionView.setText(text);
	}
	
	public void setSubtitle(String text) {
		subtitleView.setText(text);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	/**
	 * The cancel button is the only view registered with this listener, so any click means cancel;
	 * the sheet is dismissed before the handler runs.
	 */
	@Override
	public void onClick(View v) {
		this.dismiss();
		listener.onCancel();
	}

	public void setStatus(String status) {
		statusView.setText(status);
	}

}
