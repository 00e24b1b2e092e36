/*
 * Lets the user crop the bitmap held in CommonPhoto at a fixed aspect ratio chosen with radio
 * buttons. Confirming puts the cropped bitmap back into CommonPhoto and opens EditImageActivity
 * with request code 0. When that activity returns, this one finishes, and it passes the data on
 * only for RESULT_OK. Cancelling recycles the shared bitmap and deletes the file at imagePath when
 * one is set.
 */
package com.ixberix.cnwest.dingge.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.edmodo.cropper.CropImageView;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.common.CommonPhoto;
import com.ixberix.cnwest.tools.ImageTools;
import com.ixberix.dingge.R;

@SuppressLint("NewApi")
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup RgCropimage;
	private ImageButton btnLeft, btnRight;
	private String imagePath;

	private CropImageView ivCrop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
		

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_cropimage);
		initCropView();
		initOnClickListener();
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void LoadData() {

	}

	protected void launchInit() {
		// ivCrop must already have been assigned by initCropView, or this throws
		// NullPointerException; the fixed ratio makes the radio choices below take effect.
		ivCrop.setImageBitmap(CommonPhoto.getBitmap());
		ivCrop.setFixedAspectRatio(true);
	}

	protected void initOnClickListener() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	/**
	 * 初始化裁剪View
	 */
	protected void initCropView() {
		ivCrop = (CropImageView) findViewById(R.id.crop_image);
		RgCropimage = (RadioGroup) findViewById(R.id.RgCropimage);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnLeft = (ImageButton) findViewById(R.id.btnLeft);
		RgCropimage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids with no matching case leave the current ratio unchanged.
				switch (checkedId) {
				case R.id.rb_3_4:
					ivCrop.setAspectRatio(3, 4);
					break;
				case R.id.rb_3_2:
					ivCrop.setAspectRatio(3, 2);
					break;
				case R.id.rb_1_1:
					ivCrop.setAspectRatio(1, 1);
					break;
				case R.id.rb_16_9:
					ivCrop.setAspectRatio(16, 9);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			// The shared bitmap is released before leaving, so nothing started later can reuse it.
			CommonPhoto.recycleBitmap();
			if (imagePath != null && !imagePath.equals("")) {
				ImageTools.deleteFile(imagePath);
			}
			finish();

			break;
		case R.id.btnRight:
			// The cropped result replaces the shared bitmap that EditImageActivity will read.
			CommonPhoto.setBitmap(ivCrop.getCroppedImage(), false);
			startActivityForResult(new Intent(aContext, EditImageActivity.class), 0);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity finishes whether or not the edit succeeded; only an OK result carries data
		// back to CameraActivity.
		if (requestCode == 0){
			if(resultCode==RESULT_OK)
			{
				setResult(RESULT_OK, data);
			}
			finish();
		}
	}
}
