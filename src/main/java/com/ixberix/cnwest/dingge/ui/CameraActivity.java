/*
 * Hosts a CameraPreview view and forwards accelerometer and magnetometer readings to it while the
 * activity is resumed. It also turns flash, shutter, camera-switch, back and album clicks into
 * calls on that preview or into launches of other activities. A photo picked from the album is
 * resolved to a file path and handed to CameraPhotoActivity. Any child started with request code 0
 * that returns RESULT_OK has its data forwarded through setResult before this activity finishes.
 * Helpers build timestamped output file names under a save folder chosen by preference and report
 * free space on that folder's filesystem.
 */
package com.ixberix.cnwest.dingge.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.CameraPreview;
import com.ixberix.dingge.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

@SuppressLint("NewApi")
public class CameraActivity extends BaseActivity {
	private static final String			TAG					= "CameraActivity";
	public static final int				MEDIA_TYPE_IMAGE	= 1;
	public static final int				MEDIA_TYPE_VIDEO	= 2;
	private boolean						isFlashOn			= false;
	private String						capturePath			= null;

	class Media {
		public long		id;
		public boolean	video;
		public Uri		uri;
		public long		date;
		public int		orientation;

		Media(long id, boolean video, Uri uri, long date, int orientation) {
			this.id = id;
			this.video = video;
			this.uri = uri;
			this.date = date;
			this.orientation = orientation;
		}
	}

	private TextView			tvFlashText;

	private ImageView			imageFlash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start time, used only to log how long startup took when CommonData.isTest is set.
		final long time_s = System.currentTimeMillis();

		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// getBoolean returns false when the "test_project" extra is absent, so is_test stays
			// false in that case.
			is_test = getIntent().getExtras().getBoolean("test_project");
			if (CommonData.isTest)
				Log.d(TAG, "is_test: " + is_test);
		}

		PreferenceManager.getDefaultSharedPreferences(this);

		{
			ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
			if (CommonData.isTest)
				Log.d(TAG, "standard max memory = " + activityManager.getMemoryClass() + "MB");
			if (CommonData.isTest)
				Log.d(TAG, "large max memory = " + activityManager.getLargeMemoryClass() + "MB");
			// Auto-stabilise is offered only on devices whose large-heap class is at least 128 MB;
			// on any other device the field keeps its false default.
			if (activityManager.getLargeMemoryClass() >= 128) {
				supports_auto_stabilise = true;
			}
		}
		if (CommonData.isTest)
			Log.d(TAG, "supports_auto_stabilise? " + supports_auto_stabilise);

		setWindowFlagsForCamera();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// A missing sensor leaves its field null; onResume still passes that field to
		// registerListener.
		if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			if (CommonData.isTest)
				Log.d(TAG, "found accelerometer");
			mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		else {
			if (CommonData.isTest)
				Log.d(TAG, "no support for accelerometer");
		}

		if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
			if (CommonData.isTest)
				Log.d(TAG, "found magnetic sensor");
			mSensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
		else {
			if (CommonData.isTest)
				Log.d(TAG, "no support for magnetic sensor");
		}

		// The preview receives the saved state so it can restore itself, and it is added to the
		// R.id.preview container from the layout set in initView.
		preview = new CameraPreview(this, savedInstanceState);
		((ViewGroup) findViewById(R.id.preview)).addView(preview);

		// viewFlash must already have been assigned by initView, or this line throws
		// NullPointerException.
		viewFlash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles against isFlashOn, so each click flips both the label and the camera
				// flash mode.
				setFlash(!isFlashOn);

			}
		});

		if (CommonData.isTest)
			Log.d(TAG, "time for Activity startup: " + (System.currentTimeMillis() - time_s));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes the cover views so the visible preview keeps a 2:3 width-to-height ratio; this
		// runs on every focus change, both gain and loss.
		int h = preview.getMeasuredHeight(), w = preview.getMeasuredWidth();

		// Tall preview, for example h=1920 and w=1080: 1920/1080≈1.78 ≥ 1.5, so surplusSide = 1920
		// − 1620 = 300 and the top and bottom covers get 150 px each.
		if ((float) h / w >= 1.5d) { // 上下遮盖
			int surplusSide = (int) (h - (float) w * 1.5);
			ImageView ivCoverTop = (ImageView) findViewById(R.id.ivCoverTop);
			ImageView ivCoverBottom = (ImageView) findViewById(R.id.ivCoverBottom);
			ViewGroup.LayoutParams paramsTop = ivCoverTop.getLayoutParams();
			paramsTop.width = ViewGroup.LayoutParams.FILL_PARENT;
			paramsTop.height = surplusSide / 2;
			ViewGroup.LayoutParams paramsBottom = ivCoverBottom.getLayoutParams();
			paramsBottom.width = ViewGroup.LayoutParams.FILL_PARENT;
			paramsBottom.height = surplusSide / 2;
			findViewById(R.id.ivCoverTop).setLayoutParams(paramsTop);
			findViewById(R.id.ivCoverBottom).setLayoutParams(paramsBottom);
		}
		else { // 水平遮盖
			// Wide preview, for example h=1200 and w=1080: the ratio 1.11 is below 1.5, so
			// surplusSide = 1080 − 800 = 280 and the left and right covers get 140 px each.
			int surplusSide = (int) (w - (float) h / 1.5);
			ImageView ivCoverLeft = (ImageView) findViewById(R.id.ivCoverLeft);
			ImageView ivCoverRight = (ImageView) findViewById(R.id.ivCoverRight);
			ViewGroup.LayoutParams paramsLeft = ivCoverLeft.getLayoutParams();
			paramsLeft.width = surplusSide / 2;
			paramsLeft.height = ViewGroup.LayoutParams.FILL_PARENT;
			ViewGroup.LayoutParams paramsRight = ivCoverRight.getLayoutParams();
			paramsRight.width = surplusSide / 2;
			paramsRight.height = ViewGroup.LayoutParams.FILL_PARENT;
			findViewById(R.id.ivCoverLeft).setLayoutParams(paramsLeft);
			findViewById(R.id.ivCoverRight).setLayoutParams(paramsRight);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void initView() {
		setContentView(R.layout.activity_camera);
		tvFlashText = (TextView) findViewById(R.id.tvFlashText);
		imageFlash = (ImageView) findViewById(R.id.imageFlash);
		viewFlash = (RelativeLayout) findViewById(R.id.viewFlash);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is shared by CameraPhotoActivity, CropImageActivity and
		// EditImageActivity; an OK result from any of them is passed up and this activity closes.
		if (resultCode == RESULT_OK && requestCode == 0) {
			setResult(RESULT_OK, data);
			CameraActivity.this.finish();
		}
		// Request code 2 comes from clickedAlbum's pick intent; the returned content URI is looked
		// up for its DATA column to get a file path.
		if (resultCode == RESULT_OK && requestCode == 2) {

			Uri uri=data.getData();    
			try {
			       String[] projection = { MediaStore.Images.Media.DATA };
			       @SuppressWarnings("deprecation")
				   Cursor cursor = managedQuery(uri, projection, null, null,null);
			       if(cursor!=null){
			           int colunm_index = cursor.getColumnIndexOrThrow(
			                   MediaStore.Images.Media.DATA);
			           // The path is read from the cursor's first row.
			           cursor.moveToFirst();
			           capturePath = cursor.getString(colunm_index);
			           startCameraPhotoActivity(capturePath);
			       }else{
			    	    ViewTools.showShortToast(aContext, "获取图片失败");
			       }
			   } catch (Exception e) {
			       e.printStackTrace();
			   }
		}
	}

	private void setFlash(boolean isflashon) {
		// The label and isFlashOn are updated first, then the preview is told the new mode by
		// name.
		setFlashState(isflashon);
		if (isflashon) {
			preview.updateFlash("flash_on");
		}
		else {
			preview.updateFlash("flash_off");
		}
	}
	public void setFlashState(boolean isflashon) {
		// Changes only the on-screen label, icon and isFlashOn; unlike setFlash it sends nothing
		// to the camera.
		imageFlash.setBackgroundResource(R.drawable.btn_flash);
		if (isflashon) {
			tvFlashText.setText("打开");
			isFlashOn = true;
		}
		else {
			tvFlashText.setText("关闭");
			isFlashOn = false;
		}
	}
	/**
	 * 启动CameraPhotoActivity
	 * @param path
	 */
	public void startCameraPhotoActivity(String path){
		Intent intent = new Intent(aContext, CameraPhotoActivity.class);
		intent.putExtra("path", path);
		// Request code 0 routes this child's OK result through onActivityResult back to this
		// activity's caller.
		startActivityForResult(intent, 0);
	}

	/**
	 * 启动CropImageActivity
	 */
	public void startCropImageActivity(){
		Intent intent = new Intent(aContext, CropImageActivity.class);
		startActivityForResult(intent, 0);
	}
	public void startEditImageActivity(String path){
		Intent intent = new Intent(aContext, EditImageActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, 0);
	}
	@Override
	protected void initData() {

	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void LoadData() {

	}

	@Override
	protected void onDestroy() {
		if (CommonData.isTest)
			Log.d(TAG, "onDestroy");
		if (CommonData.isTest)
			Log.d(TAG, "size of preloaded_bitmap_resources: " + preloaded_bitmap_resources.size());
		// Every cached bitmap is recycled and then the map is cleared, so getPreloadedBitmap
		// returns null for any key after this.
		for (Map.Entry<Integer, Bitmap> entry : preloaded_bitmap_resources.entrySet()) {
			if (CommonData.isTest)
				Log.d(TAG, "recycle: " + entry.getKey());
			entry.getValue().recycle();
		}
		preloaded_bitmap_resources.clear();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		if (CommonData.isTest)
			Log.d(TAG, "onResume");
		super.onResume();

		// Both listeners are registered only between onResume and onPause, which matches the
		// unregistering and preview.onPause below.
		mSensorManager.registerListener(accelerometerListener, mSensorAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		mSensorManager.registerListener(magneticListener, mSensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL);

		preview.onResume();
	}

	@Override
	protected void onPause() {
		if (CommonData.isTest)
			Log.d(TAG, "onPause");
		super.onPause();

		mSensorManager.unregisterListener(accelerometerListener);
		mSensorManager.unregisterListener(magneticListener);

		preview.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (CommonData.isTest)
			Log.d(TAG, "onConfigurationChanged()");
		// The preview re-applies its display orientation before the framework handles the change.
		preview.setCameraDisplayOrientation(this);
		super.onConfigurationChanged(newConfig);
	}

	public void clickedTakePhoto(View view) {
		if (CommonData.isTest)
			Log.d(TAG, "clickedTakePhoto");
		// Its View argument is unused; the capture itself is done by the preview.
		takePicture();
	}

	public void clickedCameraSwitch(View view) {
		if (CommonData.isTest)
			Log.d(TAG, "clickedSwitchCamera");
		preview.switchCamera();
	}

	public void clickedGoBack(View view) {
		if (CommonData.isTest)
			Log.d(TAG, "clickedTakePhoto");
		CameraActivity.this.finish();
	}

	public void clickedAlbum(View view) {

		if (CommonData.isTest)
			Log.d(TAG, "clickedSwitchCamera");
		
			Intent getAlbum = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 2 tells onActivityResult to treat the result as an album pick.
			startActivityForResult(getAlbum, 2);
	}

	Bitmap getPreloadedBitmap(int resource) {
		return preloaded_bitmap_resources.get(resource);
	}

	private void setWindowFlagsForCamera() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The activity is locked to portrait, which the 1.5 height-to-width test in
		// onWindowFocusChanged assumes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The show-when-locked flag is added unless the preference is explicitly false; a missing
		// preference counts as true.
		if (sharedPreferences.getBoolean("preference_show_when_locked", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
	}

	private void takePicture() {
		if (CommonData.isTest)
			Log.d(TAG, "takePicture");
		preview.takePicturePressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		if (CommonData.isTest)
			Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(state);
		// preview is null until onCreate assigns it, hence the check before delegating.
		if (preview != null)
			preview.onSaveInstanceState(state);
	}

	public void broadcastFile(final File file, boolean is_new_picture, boolean is_new_video) {
		// Directories are skipped, so only files are scanned and announced.
		if (!file.isDirectory()) {
			MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							if (CommonData.isTest)
								Log.d("ExternalStorage", "Scanned " + path + ":");
							if (CommonData.isTest)
								Log.d("ExternalStorage", "-> uri=" + uri);

						}
					});
			// A new picture is announced under two action names; is_new_picture wins when both
			// flags are set, and neither broadcast is sent when both are false.
			if (is_new_picture) {
				sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", Uri.fromFile(file)));
				sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", Uri.fromFile(file)));
			}
			else if (is_new_video) {
				sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", Uri.fromFile(file)));
			}
		}
	}

	private String getSaveLocation() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to CommonData.UPLOADIMAGEPATH when no save location has been stored.
		return sharedPreferences.getString("preference_save_location", CommonData.UPLOADIMAGEPATH);
	}

	static File getBaseFolder() {
		return Environment.getExternalStorageDirectory();
	}

	static File getImageFolder(String folder_name) {
		// The length check guards the substring; for example "DCIM/" becomes "DCIM", which is
		// relative and so resolves under external storage, while an absolute path is used as it
		// is.
		if (folder_name.length() > 0 && folder_name.lastIndexOf('/') == folder_name.length() - 1) {
			// ignore final '/' character
			folder_name = folder_name.substring(0, folder_name.length() - 1);
		}
		return new File(folder_name).isAbsolute() ? new File(folder_name) : new File(getBaseFolder(), folder_name);
	}

	public File getImageFolder() {
		String folder_name = getSaveLocation();
		return getImageFolder(folder_name);
	}

	@SuppressLint("SimpleDateFormat")
	public File getOutputMediaFile() {
		File mediaStorageDir = getImageFolder();
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// null is returned only when the folder is missing and cannot be created; callers must
			// handle that.
			if (!mediaStorageDir.mkdirs()) {
				if (CommonData.isTest)
					Log.e(TAG, "failed to create directory");
				return null;
			}
			broadcastFile(mediaStorageDir, false, false);
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String index = "";
		File mediaFile = null;
		// At most 100 names are tried: IMG_<timestamp>.jpg first, then IMG_<timestamp>_1.jpg up to
		// IMG_<timestamp>_99.jpg, stopping at the first that does not exist.
		for (int count = 1; count <= 100; count++) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + index + ".jpg");
			if (!mediaFile.exists())
				break;
			index = "_" + count;
		}

		if (CommonData.isTest)
			Log.d(TAG, "getOutputMediaFile returns: " + mediaFile);
		return mediaFile;
	}


	public boolean supportsAutoStabilise() {
		return supports_auto_stabilise;
	}

	public long freeMemory() { // return free memory in MB
		// Stays −1 when StatFs rejects the folder path with IllegalArgumentException.
		long size = -1;
		try {
			File image_folder = getImageFolder();
			StatFs statFs = new StatFs(image_folder.getAbsolutePath());
			// cast to long to avoid overflow! Note that (long)(a*b) does not work!
			long blocks = statFs.getAvailableBlocks();
			long size_per_block = statFs.getBlockSize();
			// Converts bytes to MB by integer division: for example 250000 blocks × 4096 bytes =
			// 1,024,000,000 bytes, which gives 976 MB.
			size = blocks * size_per_block / 1048576;
		}
		catch (IllegalArgumentException e) {

		}
		return size;
	}

	public CameraPreview getPreview() {
		return this.preview;
	}

	private boolean						supports_auto_stabilise		= false;
	private RelativeLayout				viewFlash;

	/**
	 * Cache keyed by resource id; onDestroy recycles and empties it.
	 */
	private Map<Integer, Bitmap>		preloaded_bitmap_resources	= new Hashtable<Integer, Bitmap>();

	public boolean						is_test						= false;
	private CameraPreview				preview						= null;
	private SensorManager				mSensorManager				= null;
	private Sensor						mSensorAccelerometer		= null;
	private Sensor						mSensorMagnetic				= null;

	private SensorEventListener			accelerometerListener		= new SensorEventListener() {
																			@Override
																			public void onAccuracyChanged(Sensor sensor,
																					int accuracy) {

																			}

																			@Override
																			public void onSensorChanged(
																					SensorEvent event) {
																				// Readings go straight to the preview, which must
																				// exist while this listener is registered.
																				preview.onAccelerometerSensorChanged(event);
																			}
																		};
	private SensorEventListener			magneticListener			= new SensorEventListener() {
																			@Override
																			public void onAccuracyChanged(Sensor sensor,
																					int accuracy) {

																			}

																			@Override
																			public void onSensorChanged(
																					SensorEvent event) {
																				preview.onMagneticSensorChanged(event);
																			}
																		};
}
