/*
 * Lets the logged-in user edit their profile: it fills a form from BaseApplication's login bean,
 * can replace the face picture, and submits the changes. On API 15 and up a new picture comes from
 * the in-app CameraActivity; below that a popup offers the gallery or the system camera, and both
 * of those routes pass the image through EditImageActivity. The request-0 result from either
 * CameraActivity or the editor sets capturePath. When capturePath is set, saving first uploads the
 * file with a progress notification, keeps the returned path in faceUrl and only then calls
 * saveData, which validates the form and posts a LoginUserBean through UpdateUserInfoRequest. The
 * upload listener and upHandler share nowProgess, diffProgess, contentView and notification, and
 * CommonData.isUploading marks an upload in flight.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.RequestParams;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.http.client.HttpRequest;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.cnwest.xutils.view.annotation.event.OnTouch;
import com.ixberix.cnwest.all.fragment.FragmentFirst;
import com.ixberix.cnwest.all.fragment.FragmentFourth;
import com.ixberix.cnwest.all.fragment.FragmentSecond;
import com.ixberix.cnwest.all.fragment.FragmentThird;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseRequestAsyncTask;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonPhoto;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.more.PhoneTools;
import com.ixberix.cnwest.push.manager.XmppManager;
import com.ixberix.cnwest.tools.CustomMultipartEntity;
import com.ixberix.cnwest.tools.InputTools;
import com.ixberix.cnwest.tools.MyHttpAPI;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.AnimateFirstDisplayListener;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Title text, set to "我的编辑" by LoadData.
	 */
	@ViewInject(R.id.tvCenteruserinfo)
	private TextView tvCenteruserinfo;
	// 顶部menu栏控件
	@ViewInject(R.id.cellbar)
	private RelativeLayout cellbar;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	/**
	 * LoadData first sets this to "修改", and switchVisibleView then overwrites it with "保存"
	 * straight away, so the button shows "保存".
	 */
	@ViewInject(R.id.btnRightText)
	private Button btnRightText;

	@ViewInject(R.id.etrealName)
	private EditText etrealName;// 真实姓名

	@ViewInject(R.id.etNickName)
	private EditText etNickName;// 昵称

	@ViewInject(R.id.etPhoneNum)
	private EditText etPhoneNum;// 电话号码

	@ViewInject(R.id.etEmail)
	private EditText etEmail;// 邮箱地址

	@ViewInject(R.id.etBirthday)
	private EditText etBirthday;// 出生日期

	@ViewInject(R.id.rgSex)
	private RadioGroup rgSex;// 性别选择框

	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;

	@ViewInject(R.id.etAddress)
	private EditText etAddress;// 地址

	@ViewInject(R.id.modifyPassword)
	private Button btnModifyPassword;

	/**
	 * Built once by initPopuptWindow and then reused. It is only shown on devices below API 15.
	 */
	private PopupWindow mPopupWindow;

	@ViewInject(R.id.tvNickName)
	private TextView tvNickName;

	private EditText etSinaweibo;

	private EditText etWechat;

	private EditText etDescriptions;

	/**
	 * Despite its id, this view shows the face picture, and clicking it starts picture selection.
	 */
	@ViewInject(R.id.toselectsex)
	private ImageView facePic;

	@ViewInject(R.id.tvEmail)
	private TextView tvEmail;

	/**
	 * Display options built in initData, used wherever the face picture is loaded.
	 */
	DisplayImageOptions options640x340;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/** 上传通知变量 start */
	private NotificationManager notifiManager;
	private ProgressDialog progressDialog;
	/**
	 * Last percent handled by upHandler, reset to 0 when an upload reaches 100.
	 */
	private int nowProgess = 0;
	/**
	 * Gap between the latest percent and nowProgess at the previous listener callback; the upload
	 * listener only posts a message when the new gap is bigger than this.
	 */
	private int diffProgess = 0;/** 两次进度通知的差 */
	/**
	 * Notification layout for the upload, created in upLoadFile before any progress message can
	 * reach upHandler.
	 */
	private RemoteViews contentView;
	private Notification notification;
	private Handler upHandler;
	/** 上传通知变量 end */

	@OnClick(R.id.btnLeft)
	public void onClick(View v) {
		finish();
	}

	/**
	 * The CameraActivity result comes back under request code 0, the same code the editor uses, so
	 * onActivityResult reads it the same way.
	 */
	@OnClick(R.id.toselectsex)
	public void onClicktoSelectUserPic(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			startActivityCameras();
		} else {
			// Creates the popup on first use, or dismisses the existing one so the showAtLocation
			// below can show it again.
			getPopupWindowInstance();
			mPopupWindow.showAtLocation((View) this.findViewById(R.id.userinfoPart),
					Gravity.CENTER, 0, 0);
			mPopupWindow.update();
		}
	}
	/**
	 * Hands tempCapturePath to the editor. Request code 0 means its "path" extra becomes
	 * capturePath in onActivityResult.
	 */
	public void startEditImageActivity(){
		Intent intent = new Intent(aContext, EditImageActivity.class);
		intent.putExtra("path", tempCapturePath);
		startActivityForResult(intent, 0);
	}
	private void startCameraActivity(){
		Intent intent = new Intent(aContext, CameraActivity.class);
		startActivityForResult(intent, 0);
	}
	// 定义照片的存放路径
	private void startActivityCameras() {
		// From API 15 this opens the in-app CameraActivity. Below that it is reached from the
		// popup and starts the system camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			startCameraActivity();
		} else {
			// The system camera writes into external storage, so without mounted media no intent
			// is sent and a toast is shown instead.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String file = Environment.getExternalStorageDirectory() + "/"
						+ CommonData.UPLOADIMAGEPATH;
				File file_out = new File(file);
				if (!file_out.exists()) {
					file_out.mkdirs();
				}

				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());

				File file_out_file = null;
				String file_id = "";
				// Picks the first free file name, trying up to 100 candidates. If IMG_<stamp>.jpg
				// and IMG_<stamp>_1.jpg exist, the first pass sets "_1", the second sets "_2", and
				// the third finds no file and stops. If every candidate exists, the suffix ends as
				// "_100".
				for (int i = 0; i < 100; i++) {
					file_out_file = new File(file + File.separator + "IMG_"
							+ timeStamp + file_id + ".jpg");
					if (file_out_file.exists()) {
						file_id = "_" + (i + 1);
					} else {
						break;
					}
				}

				// Rebuilt from the same parts as the chosen file. The camera result carries no
				// path, so request code 1 in onActivityResult relies on this field to open the
				// editor.
				tempCapturePath = file + File.separator + "IMG_" + timeStamp
						+ file_id + ".jpg";

				// 设置图片的存放路径，意图启动系统相机
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(tempCapturePath)));
				intent.putExtra("android.intent.extra.videoQuality", 1);
				// Request code 1 sends the captured file on to EditImageActivity in
				// onActivityResult.
				startActivityForResult(intent, 1);

			} else {
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@OnClick(R.id.btnChange)
	public void onClickChange(View v) {
		// A non-empty capturePath means an edited picture is waiting. Here saveData runs only
		// after the upload's success response has supplied faceUrl.
		if (capturePath != null && !capturePath.equals("")) {
			upLoadFile(capturePath);
		} else {
			saveData();
		}
	}

	@OnClick(R.id.modifyPassword)
	public void onClickGetNewPassword(View v) {

		Intent intent = new Intent(aContext, ModifypwdActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.btnSignOut)
	public void onClickBtnSignOut(View v) {
		startQuit();

	}

	/**
	 * On confirm, the stored user preferences and the app's login bean are cleared and the screen
	 * finishes. The push token is then registered under the device IMEI, and the four tab
	 * fragments are told to reload. Cancel does nothing in its listener.
	 */
	public void startQuit() {
		ViewTools.showConfirm(aContext, "提示", "您确定退出登录吗？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UtilTools.clearSharedPreferences(aContext,
								CommonData.SP_USERINFO);
						BaseApplication.setLoginUserBean(null);
						notifyDataSetChanged();
						finish();
						XmppManager.addXmmpTokenUser(aContext,
								PhoneTools.getPhoneInfo().getPhoneIMEI());
						FragmentFirst.reLoadViewData();
						FragmentSecond.reLoadViewData();
						FragmentThird.LoadViewData();
						FragmentFourth.setCurrentFragment(false, false);

					}

					private void notifyDataSetChanged() {
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

	}

	@OnTouch(R.id.etBirthday)
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			showDatePickerDialog(etBirthday.getText().toString());
			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// notifiManager must be set before any upload, because both the handler and the failure
		// paths use it.
		notifiManager = (NotificationManager) aContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fills the form straight after super.onCreate, so the injected and looked-up views must
		// already exist by then.
		LoadData();
		scrollView.setOnTouchListener(new View.OnTouchListener() { // scrollview
			// 软键盘隐藏

			public boolean onTouch(View v, MotionEvent event) {
				InputTools.HideKeyboard(v);

				return false;
			}
		});

		// Created with no arguments in onCreate, so it handles messages on the thread that runs
		// onCreate, whatever thread the upload listener sends from. msg.what carries the percent,
		// from 0 to 100.
		upHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				nowProgess = msg.what;
				contentView.setProgressBar(R.id.pb, 100, msg.what, false);
				contentView.setTextViewText(R.id.title, "正在上传内容"
						+ msg.what + "%");
				// Id 4 is the same id used by startUploadNotify and by every cancel call in this
				// class.
				notifiManager.notify(4, notification);
				// At 100 the notification is removed and the counters are reset, so the next
				// upload starts its throttling from zero.
				if (msg.what == 100) {
					notifiManager.cancel(4);
					CommonData.isUploading = false;// 上传完毕
					nowProgess = 0;
					diffProgess = 0;
				}
			}
		};

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setPhotoImage(String path) {
		File mfile = new File(path);
		if (mfile.exists()) {
			String filePath = "file:///" + path;
			imageLoader.displayImage(filePath, facePic, options640x340,
					animateFirstListener);
		} else {
			ViewTools.showShortToast(aContext, "获取图片失败");
		}
	}

	private final int MODE_DISABLE_EDIT = 0;

	private final int MODE_EDIT = 1;

	int curMode = MODE_DISABLE_EDIT;

	/**
	 * Fills the edit fields from the login bean and makes them visible, then loads the stored face
	 * picture. This requires BaseApplication.getLoginUserBean() to be non-null.
	 */
	private void switchVisibleView() {
		btnRightText.setText("保存");
		bindDataToEdit();
		etrealName.setVisibility(View.VISIBLE);
		etNickName.setVisibility(View.VISIBLE);
		etPhoneNum.setVisibility(View.VISIBLE);
		etBirthday.setVisibility(View.VISIBLE);
		etAddress.setVisibility(View.VISIBLE);
		etEmail.setVisibility(View.VISIBLE);
		rgSex.setVisibility(View.VISIBLE);
		imageLoader.displayImage(
				BaseApplication.getLoginUserBean().getFacepicurl(), facePic,
				options640x340, animateFirstListener);

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_userinfo);
		etDescriptions = (EditText) findViewById(R.id.etDescriptions);
		etSinaweibo = (EditText) findViewById(R.id.etSinaweibo);
		etWechat = (EditText) findViewById(R.id.etWechat);
		etSchool = (EditText) findViewById(R.id.etSchool);
		etHobby=(EditText) findViewById(R.id.etHobby);
		etConstellation=(EditText) findViewById(R.id.etConstellation);
		etNormaladdr=(EditText) findViewById(R.id.etNormaladdr);

	}

	private DatePickerDialog datePickerDialog;

	/**
	 * Expects the "year-month-day" form that onDateSet writes. "1988-7-15" opens on year 1988,
	 * month index 6 (DatePickerDialog months start at 0) and day 15. An empty field opens on
	 * 1990-1-1. A value such as "1988/7/15" splits into one part, and a non-numeric part fails
	 * parsing; either way no dialog opens.
	 */
	private void showDatePickerDialog(String date) {

		int year = 1990;
		int month = 1;
		int day = 1;
		if (date != null && !date.equals("")) {
			String[] ds = date.split("-");
			// A value that does not split into three numbers opens no picker.
			if (ds == null || ds.length != 3) {
				return;
			}
			try {
				year = Integer.parseInt(ds[0]);
				month = Integer.parseInt(ds[1]);
				day = Integer.parseInt(ds[2]);
			} catch (NumberFormatException e) {
				return;
			}
		}

		// Builds a new dialog only when none is showing, so repeated taps don't stack pickers.
		if (datePickerDialog == null || !datePickerDialog.isShowing()) {
			datePickerDialog = new DatePickerDialog(aContext,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int mYear,
								int monthOfYear, int dayOfMonth) {
							etBirthday.setText(new StringBuilder()
									// Month is 0 based so add 1
									.append(mYear).append("-")
									.append((monthOfYear + 1)).append("-")
									.append(dayOfMonth));
						}
					}, year, month - 1, day);
			datePickerDialog.show();
		}
	}

	private void bindDataToEdit() {
		etrealName.setText(BaseApplication.getLoginUserBean().getRealname());
		etNickName.setText(BaseApplication.getLoginUserBean().getNickname());
		etPhoneNum.setText(BaseApplication.getLoginUserBean().getPhonenum());
		etEmail.setText(BaseApplication.getLoginUserBean().getEmail());
		etBirthday.setText(BaseApplication.getLoginUserBean().getBirthday());
		etDescriptions.setText(BaseApplication.getLoginUserBean()
				.getDescriptions());
		etSinaweibo.setText(BaseApplication.getLoginUserBean().getSinaweibo());
		etWechat.setText(BaseApplication.getLoginUserBean().getWechat());
		etAddress.setText(BaseApplication.getLoginUserBean().getAddress());
		etSchool.setText(BaseApplication.getLoginUserBean().getSchool());
		etHobby.setText(BaseApplication.getLoginUserBean().getHobby());
		etConstellation.setText(BaseApplication.getLoginUserBean().getConstellation());
		etNormaladdr.setText(BaseApplication.getLoginUserBean().getNormaladdr());
		// A sex of 0 checks female. Null or any other value checks male, which mirrors saveData
		// writing 1 for male and 0 otherwise.
		if(BaseApplication.getLoginUserBean().getSex()!=null&&
				BaseApplication.getLoginUserBean().getSex() ==0){
			rgSex.check(R.id.rbFemale);
		}else{
			rgSex.check(R.id.rbMale);
		}
	}
	
	/**
	 * Holds the bean last sent by saveData. UpdateUserInfoRequest writes this one, not the server
	 * reply, into SharedPreferences. If validation fails, saveData returns the bean from any
	 * earlier call, or null.
	 */
	LoginUserBean userBean=null;
	private LoginUserBean saveData(){
		if(validate()){

			// The form doesn't edit id, username, password or point, so these are copied from the
			// current login bean onto the bean from UtilTools.getLocationBean.
			userBean=UtilTools.getLocationBean(new LoginUserBean());
			userBean.setUserid(BaseApplication.getLoginUserBean().getUserid());
			userBean.setUsername(BaseApplication.getLoginUserBean().getUsername());
			userBean.setPassword(BaseApplication.getLoginUserBean().getPassword());
			userBean.setPoint(BaseApplication.getLoginUserBean().getPoint());
			userBean.setRealname(etrealName.getText().toString());
			userBean.setNickname(etNickName.getText().toString());
			userBean.setEmail(etEmail.getText().toString());
			userBean.setPhonenum(etPhoneNum.getText().toString());
			userBean.setBirthday(etBirthday.getText().toString());
			userBean.setAddress(etAddress.getText().toString());
			userBean.setDescriptions(etDescriptions.getText().toString());
			userBean.setSinaweibo(etSinaweibo.getText().toString());
			userBean.setWechat(etWechat.getText().toString());
			userBean.setSchool(etSchool.getText().toString());
			userBean.setHobby(etHobby.getText().toString());
			userBean.setConstellation(etConstellation.getText().toString());
			userBean.setNormaladdr(etNormaladdr.getText().toString());
			// faceUrl is either the original picture URL set in initData or the path returned by a
			// successful upload.
			userBean.setFacepicurl(faceUrl);
			if (rgSex.getCheckedRadioButtonId() == R.id.rbMale) {
				userBean.setSex(1);
			} else {
				userBean.setSex(0);
			}

			// Errors while starting the request are only printed. No dialog or toast appears in
			// that case.
			try {
				new UpdateUserInfoRequest().execute(
						CommonRequestUrl.UpdateDGUserInfoService,
						userBean.getJsonObject());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return userBean;
	}

	/**
	 * Content length of the multipart entity, used as the divisor for progress. It is assigned
	 * before mHttpUtils.send starts, so the listener sees it. With 200000 bytes in total and 50000
	 * sent, progress is 25.
	 */
	private long fileTotalSize;

	/**
	 * 上传头像文件，成功后保存资料
	 * 
	 * @param path
	 */
	private void upLoadFile(String path) {

		CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						try {
							float p = num;
							int progess = (int) (p / fileTotalSize * 100);
							CommonData.isUploading = true;// 正在上传
							// Posts only when the percent has moved past nowProgess by more than
							// the previous gap, or has reached 100. For example, with nowProgess
							// 10 and diffProgess 0, a callback at 12 posts 12 and sets diffProgess
							// to 2.
							if (progess - nowProgess > diffProgess
									|| progess == 100) {
								upHandler.sendEmptyMessage((int) ((float) num
										/ fileTotalSize * 100));

							}
							diffProgess = progess - nowProgess;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// The file body is read from capturePath, not from the path argument; the argument only
		// supplies the part name.
		FileBody bin = new FileBody(new File(capturePath));
		customMultipartEntity.addPart(path, bin);
		// 参数
		RequestParams params = new RequestParams();
		params.addBodyParameter(path, new File(capturePath));
		// The multipart entity carries the ProgressListener, so progress is only reported when
		// this entity is the body that gets sent.
		params.setBodyEntity(customMultipartEntity);
		// ------------------------------------ 上传进度通知处理

		fileTotalSize = customMultipartEntity.getContentLength();

		contentView = new RemoteViews(aContext.getPackageName(),
				R.layout.uploadnotification);
		contentView.setImageViewResource(R.id.ivNotify, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.title, "正在上传图片");
		contentView.setProgressBar(R.id.pb, 100, 0, false);

		// Tapping the upload notification opens this activity.
		Intent intent = new Intent(aContext, UserInfoActivity.class);
		notification = UtilTools.startUploadNotify(aContext,
				R.drawable.ic_launcher, "正在上传图片", "定格", 4, intent, contentView,
				false, false);
		// ----------------------------------------------------------------

		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				CommonRequestUrl.UploadDGFileService, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The dialog can't be dismissed by touching outside it, so it stays up
						// until one of the callbacks below dismisses it.
						progressDialog = ViewTools
								.showLoading(aContext, "正在努力上传中，请稍后");
						progressDialog.setCanceledOnTouchOutside(false);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonString = null;
						if (responseInfo != null) {
							jsonString = responseInfo.result;
							try {
								JSONObject res = new JSONObject(jsonString);
								// A reply without "path" makes get throw. The catch then treats it
								// as an upload error, cancels the notification and clears the
								// uploading flag.
								if (res.get("path").toString() != null
										&& !res.get("path").toString()
												.equals("")) {
									faceUrl = res.get("path").toString();
									progressDialog.dismiss();
									// Chains the profile update, so the new faceUrl is sent with
									// the rest of the form.
									saveData();
								} else {
									ViewTools.showShortToast(aContext, "上传地址出错");
									progressDialog.dismiss();
								}
							} catch (Exception e) {
								ViewTools.showShortToast(aContext, "上传出错");
								notifiManager.cancel(4);
								progressDialog.dismiss();
								CommonData.isUploading = false;
								e.printStackTrace();
							}

						} else {
							ViewTools.showShortToast(aContext, "网络错误");
							notifiManager.cancel(4);
							// Puts the stored picture back, since the preview was showing the file
							// that did not upload.
							imageLoader.displayImage(BaseApplication.getLoginUserBean()
									.getFacepicurl(), facePic, options640x340, animateFirstListener);
							progressDialog.dismiss();
							CommonData.isUploading = false;
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ViewTools.showShortToast(aContext, "图片上传网络错误");
						notifiManager.cancel(4);
						// progressDialog may still be null if the request fails before onStart has
						// run.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						CommonData.isUploading = false;
					}

				});
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		btnRightText.setVisibility(View.VISIBLE);
	}

	private String faceUrl = null;
	@Override
	protected void initData() {
		// Seeded with the current URL so that a save without a new picture keeps the old one. The
		// options use the same placeholder for loading, empty and failed images, cache in memory
		// and on disk, and decode as RGB_565.
		faceUrl = BaseApplication.getLoginUserBean().getFacepicurl();
		options640x340 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image_load_header)
		.showImageForEmptyUri(R.drawable.image_load_header)
		.showImageOnFail(R.drawable.image_load_header).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void LoadData() {
		tvCenteruserinfo.setText("我的编辑");
		btnRightText.setText("修改");
		switchVisibleView();
	}

	private void getPopupWindowInstance() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private EditText etSchool,etHobby,etConstellation,etNormaladdr;
	
	private void initPopuptWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_select, null);
        mPopupWindow  = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// A non-null background is needed for outside touches to reach the popup, and the
		// interceptor then dismisses it on ACTION_OUTSIDE.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		popupWindow.findViewById(R.id.addPicDScard).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request code 2 makes onActivityResult resolve the chosen gallery item to
						// a file path before opening the editor.
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, 2);//采用ForResult打开	
						mPopupWindow.dismiss();
					}
				});
		popupWindow.findViewById(R.id.addPhotoCamera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityCameras();
						mPopupWindow.dismiss();
					}
				});

	}

	/**
	 * Path of the edited picture, set only from a request-0 result. While non-empty, saving
	 * uploads it first. tempCapturePath is the source image handed to the editor.
	 */
	private String capturePath = null;
	private String tempCapturePath = null;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			capturePath = data != null ? data.getStringExtra("path") : null;
			if (capturePath != null && !capturePath.equals("")) {
				setPhotoImage(capturePath);
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			startEditImageActivity();
		}else if (resultCode == Activity.RESULT_OK && requestCode == 2){
			Uri uri = data.getData();
			Cursor cursor = null;
			try {
				// Reads the MediaStore DATA column to turn the content URI into a file path. The
				// cursor is closed on both the success and the exception path.
				String[] projection = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(uri, projection, null, null,
						null);
				if (cursor != null) {

					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(projection[0]);
					tempCapturePath = cursor.getString(columnIndex);
					cursor.close();
					startEditImageActivity();
				} else {
					ViewTools.showShortToast(aContext, "获取图片失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cursor != null) {
					cursor.close();
				}
			}

		}
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Temporary picture files are deleted through CommonPhoto when the screen is destroyed.
    	CommonPhoto.deleteTempFiles();
    }
	/**
	 * An empty email passes, but a non-empty one must satisfy UtilTools.isEmail. A nickname of 25
	 * characters fails. Only the first failing check is reported.
	 */
	public boolean validate() { // 校验邮箱格式与昵称长度
		if (!"".equals(etEmail.getText().toString())) {
			if (!UtilTools.isEmail(etEmail.getText().toString())) {
				ViewTools.showShortToast(aContext, "邮箱地址格式不正确");
				return false;
			}
		}
		if (etNickName.getText().toString().length() > 24) {
			ViewTools.showShortToast(aContext, "昵称最多24位");
			return false;
		}
		return true;
	}

	/**
	 * Posts the profile JSON. Only a reply whose result is "1" updates the stored user and closes
	 * the screen, "2" shows the server's message, and any other result only dismisses the dialog.
	 */
	class UpdateUserInfoRequest extends BaseRequestPost {

		public UpdateUserInfoRequest() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					progressDialog = ViewTools.showLoading(aContext,
							"提交数据中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						JSONObject jsonResult = new JSONObject(
								responseInfo.result);
						
						if (jsonResult != null
								&& "1".equals(jsonResult.getString("result"))) {
							// Copies the current point into the reply before it becomes the new
							// login bean. That keeps the point value alongside the new fields.
							jsonResult
							.put("point",BaseApplication.getLoginUserBean().getPoint());
							UtilTools.setLoginUserBean(jsonResult);
							// SharedPreferences操作
							UtilTools.setSPFromLoginUserBean(aContext,
									userBean);
							Intent intent = new Intent();
							// aContext receives RESULT_OK and is finished, and then the fourth
							// fragment is refreshed.
							aContext.setResult(Activity.RESULT_OK, intent);
							aContext.finish();

							FragmentFourth.setCurrentFragment(false, true);
						}
						else if(jsonResult != null&& "2".equals(jsonResult.getString("result"))){
							ViewTools.showShortToast(aContext, jsonResult.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "修改失败！JSONEorr");
				}

			});
		}
	}

	/**
	 * Background upload of the entity passed as args[1] under the part name "androidupload";
	 * args[0] is not read. The return value is either the server result or the caught exception,
	 * so a caller has to check the returned object's type.
	 */
	public class UploadFileService extends BaseRequestAsyncTask {
		private MyHttpAPI myHttpAPI = new MyHttpAPI(
				CommonRequestUrl.UploadDGFileService);

		public UploadFileService(Context context,
				BaseRequestAsyncTask.RequestServerListener requestServerListener) {
			super(context, requestServerListener);
		}

		@Override
		protected Object doInBackground(Object... args) {

			Object result = null;
			try {
				CustomMultipartEntity customMultipartEntity = null;
				if (args.length > 1)
					customMultipartEntity = (CustomMultipartEntity) args[1];
				result = myHttpAPI.uploadFile("androidupload", customMultipartEntity);
			} catch (Exception e) {
				result = e;
				e.printStackTrace();
			}

			return result;
		}

	}
}
