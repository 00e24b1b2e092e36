package com.ixberix.cnwest.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ixberix.cnwest.dingge.ui.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Live camera picture of CameraActivity. It opens the camera while the activity is resumed, shows
 * the preview on its surface, switches between the cameras, sets the flash, and takes a picture
 * turned the way the device is held (from the accelerometer). The picture is saved in the
 * activity's image folder and handed on to the photo screen.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String		TAG				= "CameraPreview";
	private static final String		KEY_CAMERA_ID	= "camera_id";
	private static final String		KEY_FLASH		= "flash_value";

	private CameraActivity			mActivity;
	private SurfaceHolder			mHolder;
	private Camera					mCamera;
	private int						mCameraId		= 0;
	private String					mFlashValue		= "flash_off";
	private boolean					mHasSurface		= false;
	private boolean					mTakingPicture	= false;
	/** How far the device is turned from its natural position: 0, 90, 180 or 270. */
	private int						mDeviceOrientation	= 0;

	public CameraPreview(Context context, Bundle savedInstanceState) {
		super(context);
		mActivity = (CameraActivity) context;
		if (savedInstanceState != null) {
			mCameraId = savedInstanceState.getInt(KEY_CAMERA_ID, 0);
			mFlashValue = savedInstanceState.getString(KEY_FLASH, mFlashValue);
		}
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	public void onResume() {
		openCamera();
	}

	public void onPause() {
		closeCamera();
	}

	public void onSaveInstanceState(Bundle state) {
		state.putInt(KEY_CAMERA_ID, mCameraId);
		state.putString(KEY_FLASH, mFlashValue);
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			Toast.makeText(mActivity, "没有可用的相机", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mCameraId >= count) {
			mCameraId = 0;
		}
		try {
			mCamera = Camera.open(mCameraId);
		} catch (RuntimeException e) {
			Log.e(TAG, "failed to open camera " + mCameraId, e);
		}
		if (mCamera == null) {
			Toast.makeText(mActivity, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size pictureSize = getLargestSize(parameters.getSupportedPictureSizes(), 0);
		if (pictureSize != null) {
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			// The preview keeps the picture's shape where the camera offers one that does.
			Camera.Size previewSize = getLargestSize(parameters.getSupportedPreviewSizes(),
					(double) pictureSize.width / pictureSize.height);
			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.width, previewSize.height);
			}
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCamera.setParameters(parameters);
		applyFlash();
		setCameraDisplayOrientation(mActivity);
		startPreview();
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mTakingPicture = false;
	}

	private void startPreview() {
		if (mCamera == null || !mHasSurface) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "failed to start preview", e);
		}
	}

	/**
	 * The largest size, among those of about the given width/height ratio when the ratio is
	 * above 0.
	 */
	private static Camera.Size getLargestSize(List<Camera.Size> sizes, double ratio) {
		Camera.Size best = null;
		if (sizes == null) {
			return null;
		}
		for (Camera.Size size : sizes) {
			if (ratio > 0 && Math.abs((double) size.width / size.height - ratio) > 0.05) {
				continue;
			}
			if (best == null || size.width * size.height > best.width * best.height) {
				best = size;
			}
		}
		return ratio > 0 && best == null ? getLargestSize(sizes, 0) : best;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * "flash_on" or "flash_off". The activity's flash label then shows what the camera really
	 * does: a camera without that flash mode, such as most front cameras, stays as it is.
	 */
	public void updateFlash(String flashValue) {
		mFlashValue = flashValue;
		applyFlash();
	}

	private void applyFlash() {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		String mode = "flash_on".equals(mFlashValue) ? Camera.Parameters.FLASH_MODE_ON
				: Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			mCamera.setParameters(parameters);
		}
		mActivity.setFlashState(Camera.Parameters.FLASH_MODE_ON.equals(mCamera.getParameters().getFlashMode()));
	}

	/**
	 * Turns the preview to match the screen's rotation, as the camera's mounting requires.
	 */
	public void setCameraDisplayOrientation(Activity activity) {
		if (mCamera == null) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's preview is mirrored.
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		mCamera.setDisplayOrientation(result);
	}

	/**
	 * Goes on to the next camera, if the device has more than one.
	 */
	public void switchCamera() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		closeCamera();
		mCameraId = (mCameraId + 1) % count;
		openCamera();
	}

	public void takePicturePressed() {
		if (mCamera == null || mTakingPicture) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int rotation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			rotation = (info.orientation - mDeviceOrientation + 360) % 360;
		} else {
			rotation = (info.orientation + mDeviceOrientation) % 360;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setRotation(rotation);
		mCamera.setParameters(parameters);
		mTakingPicture = true;
		try {
			mCamera.takePicture(null, null, mJpegCallback);
		} catch (RuntimeException e) {
			Log.e(TAG, "takePicture failed", e);
			mTakingPicture = false;
			Toast.makeText(mActivity, "拍照失败", Toast.LENGTH_SHORT).show();
		}
	}

	private Camera.PictureCallback	mJpegCallback	= new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			mTakingPicture = false;
			File file = mActivity.getOutputMediaFile();
			boolean saved = false;
			if (file != null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					out.write(data);
					saved = true;
				} catch (IOException e) {
					Log.e(TAG, "failed to save " + file, e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							saved = false;
						}
					}
				}
			}
			if (!saved) {
				Toast.makeText(mActivity, "保存图片失败", Toast.LENGTH_SHORT).show();
				// The camera stops its preview for a shot.
				startPreview();
				return;
			}
			mActivity.broadcastFile(file, true, false);
			mActivity.startCameraPhotoActivity(file.getAbsolutePath());
		}
	};

	/**
	 * Works out how the device is held from gravity, in steps of 90 degrees. Lying flat leaves
	 * the last value.
	 */
	public void onAccelerometerSensorChanged(SensorEvent event) {
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
		angle = (angle % 360 + 360) % 360;
		mDeviceOrientation = ((angle + 45) / 90 * 90) % 360;
	}

	/**
	 * The compass is not needed: the picture is turned from the accelerometer alone.
	 */
	public void onMagneticSensorChanged(SensorEvent event) {
	}
}
