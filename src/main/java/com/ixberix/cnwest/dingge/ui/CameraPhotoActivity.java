package com.ixberix.cnwest.dingge.ui;

import android.content.Intent;
import android.view.View;

import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.common.CommonPhoto;
import com.ixberix.dingge.R;

/**
 * The photo screen after the camera or a gallery pick: the editor for the photo in "path", which
 * can also hand the photo to CropImageActivity. What the crop and edit screens return with
 * RESULT_OK is returned as it is.
 */
public class CameraPhotoActivity extends EditImageActivity {

	@OnClick(R.id.btnCrop)
	public void onClickCrop(View v) {
		CommonPhoto.setBitmap(photo, false);
		startActivityForResult(new Intent(aContext, CropImageActivity.class), 0);
	}

	@Override
	protected void initViewVisible() {
		super.initViewVisible();
		btnCrop.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
