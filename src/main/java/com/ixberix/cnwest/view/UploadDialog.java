package com.ixberix.cnwest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixberix.dingge.R;

/**
 * Modal progress dialog of the two-step submit: phase 1 uploads the picture, with its progress,
 * and phase 2 sends the record. Back and outside touches do not close it; the cancel button
 * reports to the listener and closes it.
 */
public class UploadDialog extends Dialog {
	private OnDialogCancelListener	mCancelListener;
	private TextView				tvUploadTitle;
	private TextView				tvUploadPercent;
	private ProgressBar				pbUpload;

	public interface OnDialogCancelListener {
		void onClick(View v);
	}

	public UploadDialog(Context context, OnDialogCancelListener cancelListener) {
		super(context);
		mCancelListener = cancelListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_upload);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		tvUploadTitle = (TextView) findViewById(R.id.tvUploadTitle);
		tvUploadPercent = (TextView) findViewById(R.id.tvUploadPercent);
		pbUpload = (ProgressBar) findViewById(R.id.pbUpload);
		Button btnUploadCancel = (Button) findViewById(R.id.btnUploadCancel);
		btnUploadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onClick(v);
				}
				dismiss();
			}
		});
	}

	/**
	 * Shows the dialog in the given phase. Phase 1 starts the bar at 0 %; phase 2 has no known
	 * length, so the bar runs without a percentage.
	 */
	public void show(int phase) {
		if (phase == 1) {
			tvUploadTitle.setText(R.string.upload_dialog_uploading);
			pbUpload.setIndeterminate(false);
			pbUpload.setProgress(0);
			tvUploadPercent.setText("0%");
			tvUploadPercent.setVisibility(View.VISIBLE);
		} else {
			tvUploadTitle.setText(R.string.upload_dialog_submitting);
			pbUpload.setIndeterminate(true);
			tvUploadPercent.setVisibility(View.GONE);
		}
		if (!isShowing()) {
			show();
		}
	}

	/**
	 * Shows the bytes sent so far out of the total.
	 */
	public void refreshUI(long current, long total) {
		if (total <= 0) {
			return;
		}
		int percent = (int) Math.min(100, current * 100 / total);
		pbUpload.setProgress(percent);
		tvUploadPercent.setText(percent + "%");
	}
}
