package com.ixberix.cnwest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixberix.dingge.R;

/**
 * Asks where a picture comes from: the camera or the album. It closes itself after either choice,
 * and on back or a touch outside.
 */
public class SelectPhotoDialog extends Dialog {

	public interface OnCameraClicklistener {
		void onClick(View v);
	}

	public interface OnSDcardClicklistener {
		void onClick(View v);
	}

	public SelectPhotoDialog(Context context, final OnCameraClicklistener cameraListener,
			final OnSDcardClicklistener sdcardListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same two choices as the avatar picker of the user info screen.
		setContentView(R.layout.popupwindow_select);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.addPhotoCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				cameraListener.onClick(v);
			}
		});
		findViewById(R.id.addPicDScard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				sdcardListener.onClick(v);
			}
		});
	}
}
