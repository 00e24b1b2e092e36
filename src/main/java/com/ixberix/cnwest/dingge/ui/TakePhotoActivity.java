/*
 * Runs a photo-report screen: pick or shoot a picture, tag it with labels and a caption, then
 * upload the file and post the report. onCreate builds the dialogs and at once opens a camera
 * screen. Every image source routes back through onActivityResult with request code 0, which
 * stores the final path in capturePath. Submitting sends the file first and then the report that
 * carries the server's file path. The label list is fetched from the server into labelList, which
 * the grid adapter shares, and isGetDGNewsclassRunning keeps label refreshes from overlapping.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.HttpHandler;
import com.cnwest.xutils.http.RequestParams;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.http.client.HttpRequest;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.ExerciseBean;
import com.ixberix.cnwest.bean.LabelBean;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.common.CommonData;
import com.ixberix.cnwest.common.CommonPhoto;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.common.CommonStaticData;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.AddLabelDialog;
import com.ixberix.cnwest.view.AnimateFirstDisplayListener;
import com.ixberix.cnwest.view.GridViewInScroll;
import com.ixberix.cnwest.view.SelectPhotoDialog;
import com.ixberix.cnwest.view.UploadDialog;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 随手拍界面
 * 
 */
public class TakePhotoActivity extends BaseActivity{
	private ImageView ivPic;
	private ImageView ivLocation;
	private TextView tvLocation;
	private LinearLayout LlLabel;
	private GridViewInScroll gvLabel;
	private EditText etBrokenContent;
	private Button btnAddLabel;
	private Button btnSubmit;
	
	/**
	 * Adapter over the same list object as labelList, so refilling labelList in place and
	 * notifying the adapter updates the grid.
	 */
	private LabelAdapter labelAdapter;
	private List<BaseBean> labelList;

	/**
	 * Shared listener passed to every displayImage call for the picked photo.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Shown while a label is being added, and dismissed by whichever label request finishes last.
	 */
	private ProgressDialog progressDialog;//加载器
	
	/**
	 * Display options for the chosen photo, built once in onCreate.
	 */
	private DisplayImageOptions options320x240;
	
	private UploadDialog uploadDialog;
	private SelectPhotoDialog selectPhotoDialog;
	private AddLabelDialog addLabelDialog;
	
	/**
	 * Created in onCreate on the main thread, so upload progress posted from onLoading is applied
	 * to the dialog on the UI thread.
	 */
	private Handler mUploadHandler;
	
	/**
	 * File path returned by the upload request, sent later as uploadpicurl with the report.
	 */
	private String uploadUrls = null;
	/**
	 * Path of the finished image returned with request code 0; submit refuses to upload while it
	 * is null or empty.
	 */
	private String capturePath = null;//图片路径
	/**
	 * Input image for the photo screen: either the file the system camera wrote or the gallery
	 * file resolved from its content URI.
	 */
	private String tempCapturePath = null;
	/**
	 * Label id returned with the finished photo; getLabelId puts it before any checked labels.
	 */
	private String overlayLabelId = null;
	/**
	 * Handle of the request sent most recently; the upload dialog's cancel button cancels whatever
	 * it holds at that moment.
	 */
	private HttpHandler mHttpHandler;
	
	private LoginUserBean userBean;

	private Button btnLeft;
	private ImageButton btnRightRefresh;
	
	/**
	 * Set while a label fetch is started through refreshBtnAnimationStart and cleared by
	 * refreshBtnAnimationFinish, so the refresh button and onActivityResult do not start a second
	 * fetch.
	 */
	private boolean isGetDGNewsclassRunning = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The label dialog's OK button posts the typed name to the server; its cancel listener
		// does nothing extra.
		addLabelDialog = new AddLabelDialog(aContext, new AddLabelDialog.OnSureClicklistener() {
			@Override
			public void onClick(View v) {
				addDGNewsclassToServer();// 添加标签
			}
		}, new AddLabelDialog.OnCancelClicklistener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		uploadDialog = new UploadDialog(aContext, new UploadDialog.OnDialogCancelListener() {
			
			@Override
			public void onClick(View v) {
				mHttpHandler.cancel();
			}
		});
		
		// Camera choice reuses the same launch path as onCreate; gallery choice opens the media
		// picker with request code 2.
		selectPhotoDialog = new SelectPhotoDialog(aContext, new SelectPhotoDialog.OnCameraClicklistener() {
			
			@Override
			public void onClick(View v) {
				startActivityCameras();
			}
		},new SelectPhotoDialog.OnSDcardClicklistener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
			}
		});
		
		// Turns the current and total byte counts bundled by onLoading into a progress update on
		// the upload dialog.
		mUploadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				long current = bundle.getLong("current");
				long total = bundle.getLong("total");
				uploadDialog.refreshUI(current, total);
			}
		};
		
		// RGB_565 uses two bytes per pixel instead of four, which keeps the preview's memory
		// lower; all three placeholder states use the same drawable.
		options320x240 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_tran_640x640) //设置图片在下载期间显示的图片  
				.showImageForEmptyUri(R.drawable.image_load_tran_640x640)//设置图片Uri为空或是错误的时候显示的图片 
				.showImageOnFail(R.drawable.image_load_tran_640x640) //设置图片加载或解码过程中发生错误显示的图片  
				.cacheInMemory(true) //设置下载的图片是否缓存在内存中  
				.cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中  
				.considerExifParams(true)  
				.bitmapConfig(Bitmap.Config.RGB_565)  
				.build();  
		// 直接开始拍照
		startActivityCameras();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from CameraActivity, CameraPhotoActivity or EditImageActivity; all
		// of them return the processed image path in the "path" extra.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {// 照片处理完成后，显示到界面上
			if (data != null) {
				if (data.hasExtra("path")) {
					capturePath = data.getStringExtra("path");
					setPhotoImage(capturePath);
				}
			}
			// Retries the label fetch when the list came back empty, but only if no fetch is
			// already running.
			if(labelList!=null && labelList.size() == 0 && !isGetDGNewsclassRunning){
				refreshBtnAnimationStart();
				refreshData();
			}
			// Read from each successful result, so a later photo without a "labelid" extra clears
			// the earlier overlay label.
			overlayLabelId = data != null ? data.getStringExtra("labelid") : null;
		}
		// 如果是调用相机拍照时
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			startCameraPhotoActivity();
		}
		//如果直接返回了，并且尚未设置capturePath，就finish
		if (resultCode == Activity.RESULT_CANCELED && requestCode == 0) {
			if(capturePath == null){
				finish();
			}
		}
		// Resolves the picked content URI to a file path through the MediaStore DATA column, then
		// hands that path to the photo screen.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			Uri uri = data.getData();
			Cursor cursor = null;
			try {
				String[] projection = { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(uri, projection, null,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(projection[0]);
					tempCapturePath = cursor.getString(columnIndex);
					// The cursor is closed here on success and in the catch block on failure.
					cursor.close();
					startCameraPhotoActivity();
				}else{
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

	
	/**
	 * 设置图片
	 */
	public void setPhotoImage(String capturePath) {
		// Prefixes the raw file path with a file scheme so the image loader treats it as a local
		// file URI.
		String path = "file:///" + capturePath;
		imageLoader.displayImage(path, ivPic, options320x240, animateFirstListener);
	}
	
	@Override
	protected void initData() {
		// A fresh empty list is created before the fetch so the adapter and onActivityResult's
		// emptiness check have a non-null list to use.
		labelList = new ArrayList<BaseBean>();
		refreshData();
	}
	
	/**
	 * Posts an empty JSON body to the label list service; results land in GetDGNewsclassService's
	 * callback.
	 */
	private void refreshData() {
		try {
			new GetDGNewsclassService().execute(
					CommonRequestUrl.GetDGNewsclassService,
					new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViewVisible() {
		
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_takephoto);
		((TextView) findViewById(R.id.tvCenterTitle)).setText("随手拍");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRightRefresh = (ImageButton) findViewById(R.id.btnRightRefresh);
		btnRightRefresh.setVisibility(View.VISIBLE);
		btnRightRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag keeps repeated taps from queuing several label fetches while one is in
				// flight.
				if(!isGetDGNewsclassRunning){
					refreshBtnAnimationStart();
					refreshData();
				}
			}
		});
		ivPic = (ImageView) findViewById(R.id.ivPic);
		ivLocation = (ImageView) findViewById(R.id.ivLocation);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		LlLabel = (LinearLayout) findViewById(R.id.LlLabel);
		gvLabel = (GridViewInScroll) findViewById(R.id.gvLabel);
		etBrokenContent = (EditText) findViewById(R.id.etBrokenContent);
		btnAddLabel = (Button) findViewById(R.id.btnAddLabel);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		// The adapter receives the list created in initData, so initData must already have run
		// when this line executes.
		labelAdapter = new LabelAdapter(aContext, labelList);
		gvLabel.setAdapter(labelAdapter);
		gvLabel.setSelector(R.drawable.empty_selector);
		
		//事件
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPhotoDialog.show();
			}
		});
		btnAddLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLabelDialog.show();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upload needs a finished image; the report request is only sent after the file
				// upload succeeds.
				if (capturePath == null || capturePath.equals("")) {
					ViewTools.showLongToast(aContext, "您还没有添加照片...");
				} else {
					upLoadFile();
				}
			}
		});
		
		// Joins province and city with a comma: province "A" and city "B" give "A,B", either one
		// alone is shown by itself, and neither gives the failure text.
		String locat = null;
		if (CommonStaticData.LOCATION_PROVINCE != null
				&& !CommonStaticData.LOCATION_PROVINCE.equals("")) {
			locat = CommonStaticData.LOCATION_PROVINCE;
		}
		if (CommonStaticData.LOCATION_CITY != null
				&& !CommonStaticData.LOCATION_CITY.equals("")) {
			if (locat != null && !locat.equals("")) {
				locat = locat + "," + CommonStaticData.LOCATION_CITY;
			} else {
				locat = CommonStaticData.LOCATION_CITY;
			}
		}
		if (locat == null || locat.equals("")) {
			tvLocation.setText("定位失败");
			ivLocation.setBackgroundResource(R.drawable.image_location_success);
		} else {
			tvLocation.setText(locat);
			ivLocation.setBackgroundResource(R.drawable.image_location_success);
		}
	}
	
	/**
	 * First stage of submit: posts the image as a multipart "file" field, then chains
	 * addNewsToServer once the server returns a stored path.
	 */
	private void upLoadFile() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(capturePath));
		mHttpHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, CommonRequestUrl.UploadDGFileService, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						// Stage 1 of the dialog is the file upload; AddDGUploadnewsService
						// switches it to stage 2.
						uploadDialog.show(1);
					}
					
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						// Progress is forwarded only when total exceeds 100 bytes; smaller totals
						// produce no dialog updates.
						if(total > 100){
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putLong("current", current);
							bundle.putLong("total", total);
							msg.setData(bundle);
							mUploadHandler.sendMessage(msg);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo.result != null) {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// A response without "path" makes get throw, which lands in the
								// catch block and shows the generic error toast.
								if (jsonObject.get("path").toString() != null && !jsonObject.get("path").toString().equals("")) {
									uploadUrls = jsonObject.get("path").toString();
									addNewsToServer();
								} else {
									ViewTools.showShortToast(aContext, "服务器错误");
									uploadDialog.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ViewTools.showShortToast(aContext, "程序异常");
							uploadDialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ViewTools.showShortToast(aContext, "网络不稳定，请重新上传。");
						uploadDialog.dismiss();
					}
					
					@Override
					public void onCancelled() {
						super.onCancelled();
						ViewTools.showShortToast(aContext, "已取消上传");
						uploadDialog.dismiss();
					}
				});
	}

	@Override
	protected void LoadData() {
		
	}

	/**
	 * 添加随手拍记录
	 */
	private void addNewsToServer() {
		// Report body: user id only when logged in, caption text, delimited label ids, the cached
		// coordinate and address, and the uploaded file path.
		JSONObject params = new JSONObject();
		try {
			if(UtilTools.isLogin()){
				userBean = BaseApplication.getLoginUserBean();
				params.put("userid", userBean.getUserid());
			}
			params.put("uploadtitle", etBrokenContent.getText().toString());
			params.put("newsclassid", getLabelId());
			params.put("coordinate", CommonStaticData.LOCATION_COORDINATE);
			params.put("location", CommonStaticData.LOCATION_ADDRESS);
			params.put("uploadpicurl", uploadUrls);
			// Replacing mHttpHandler lets the upload dialog's cancel button stop this second
			// request too.
			mHttpHandler = new AddDGUploadnewsService().execute(
					CommonRequestUrl.AddDGUploadnewsService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加标签
	 */
	private void addDGNewsclassToServer() {
		// Sends the typed label name, plus the user id when logged in; mHttpHandler is replaced by
		// this request as well.
		JSONObject params = new JSONObject();
		try {
			if(UtilTools.isLogin()){
				userBean = BaseApplication.getLoginUserBean();
				params.put("userid", userBean.getUserid());
			}
			params.put("newsclassname", addLabelDialog.getLabelName());
			mHttpHandler = new AddDGNewsclassService().execute(
					CommonRequestUrl.AddDGNewsclassService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Second stage of submit; result "1" closes the screen, "2" shows the server message and "3" a
	 * generic server error.
	 */
	private class AddDGUploadnewsService extends BaseRequestPost {
		public AddDGUploadnewsService() {
			super(TakePhotoActivity.this.mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					uploadDialog.show(2);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								ViewTools.showShortToast(aContext, "提交数据成功");
								uploadDialog.dismiss();
								aContext.finish();
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								uploadDialog.dismiss();
							} else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
								uploadDialog.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "程序异常");
						uploadDialog.dismiss();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "网络错误");
					uploadDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Adds one label; on result "1" it starts a new label fetch instead of dismissing, and that
	 * fetch's callback dismisses the progress dialog.
	 */
	private class AddDGNewsclassService extends BaseRequestPost {
		public AddDGNewsclassService() {
			super(TakePhotoActivity.this.mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					progressDialog = ViewTools.showLoading(aContext, "添加标签中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								new GetDGNewsclassService().execute(CommonRequestUrl.GetDGNewsclassService, new JSONObject());
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								progressDialog.dismiss();
							} else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
								progressDialog.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "程序异常");
						progressDialog.dismiss();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "网络错误");
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Replaces labelList's contents in place so the adapter holding the same list sees the new
	 * labels.
	 */
	private class GetDGNewsclassService extends BaseRequestPost {
		public GetDGNewsclassService() {
			super(TakePhotoActivity.this.mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								labelList.clear();
								labelList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new LabelBean(), LabelBean.class));
								// The label block is shown only once at least one label arrives;
								// an empty result leaves its visibility unchanged.
								if (labelList.size() > 0&& labelAdapter != null) {
									LlLabel.setVisibility(View.VISIBLE);
									labelAdapter.notifyDataSetChanged();// 刷新数据
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
							}
						}
						// Runs after every parsed response, whatever the result code, so the
						// refresh spinner and add-label dialog never stay up after a reply.
						if(progressDialog!=null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						refreshBtnAnimationFinish();
					} catch (Exception e) {
						e.printStackTrace();
						refreshBtnAnimationFinish();
						if(progressDialog!=null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "网络错误"+msg);
					refreshBtnAnimationFinish();
					if(progressDialog!=null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Shows labels three per row as checkboxes whose state is stored on each LabelBean, so
	 * getLabelId can read the selection without touching views.
	 */
	public class LabelAdapter extends BaseAdapter {
		private Context mContext;
		private List<BaseBean> labels;
		final int TYPE_AVERAGE = 0;
		final int TYPE_BIG = 1;

		public LabelAdapter(Context mContext, List<BaseBean> labels) {
			this.mContext = mContext;
			this.labels = labels;
		}
		@Override
		public int getCount() {
			// Only whole rows of three are shown, capped at three rows: 10 labels give 3 rows (9
			// labels), 7 give 2 rows (6 labels), 2 give none.
			return (labels.size() / 3) <= 3 ? (labels.size() / 3)
					: 3;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows 0 and 1 use the average layout and row 2 the big layout; getViewTypeCount
			// returns 2 so recycled rows are reused only within their own layout.
			if (position < 2) {
				return TYPE_AVERAGE;
			}
			return TYPE_BIG;
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index itself rather than a bean, so callers must map it to labels
			// through index times three.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class BigViewHolder {
			CheckBox cboxLabel1;
			CheckBox cboxLabel2;
			CheckBox cboxLabel3;
		}

		private class AverageViewHolder {
			CheckBox cboxLabel1;
			CheckBox cboxLabel2;
			CheckBox cboxLabel3;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Both holders are created up front; only the one matching this row's type is filled
			// or read from the tag.
			AverageViewHolder averageHolder = new AverageViewHolder();
			BigViewHolder bigHolder = new BigViewHolder();
			int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case TYPE_BIG:
					bigHolder = new BigViewHolder();
					convertView = mInflater.inflate(R.layout.item_takephoto_label_big, null,false);
					bigHolder.cboxLabel1 = (CheckBox) convertView.findViewById(R.id.cboxLabel1);
					bigHolder.cboxLabel2 = (CheckBox) convertView.findViewById(R.id.cboxLabel2);
					bigHolder.cboxLabel3 = (CheckBox) convertView.findViewById(R.id.cboxLabel3);
					convertView.setTag(bigHolder);
					break;
				case TYPE_AVERAGE:
					averageHolder = new AverageViewHolder();
					convertView = mInflater.inflate(R.layout.item_takephoto_label_average, null,false);
					averageHolder.cboxLabel1 = (CheckBox) convertView.findViewById(R.id.cboxLabel1);
					averageHolder.cboxLabel2 = (CheckBox) convertView.findViewById(R.id.cboxLabel2);
					averageHolder.cboxLabel3 = (CheckBox) convertView.findViewById(R.id.cboxLabel3);
					convertView.setTag(averageHolder);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case TYPE_BIG:
					bigHolder = (BigViewHolder) convertView.getTag();
					break;
				case TYPE_AVERAGE:
					averageHolder = (AverageViewHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}

			if (labels != null && labels.size() > 0) {
				// Row r shows labels 3r, 3r+1 and 3r+2; row 1 shows labels 3, 4 and 5. getCount's
				// whole-row rule keeps these indices inside the list.
				final int beanPosition1 = (position * 3);
				final int beanPosition2 = (position * 3) + 1;
				final int beanPosition3 = (position * 3) + 2;
				switch (type) {
				case TYPE_BIG:
					// Reads labelList, the outer field, rather than labels; both refer to the same
					// list here.
					bigHolder.cboxLabel1.setText(((LabelBean) labelList.get(beanPosition1)).getNewsclassname());
					bigHolder.cboxLabel2.setText(((LabelBean) labelList.get(beanPosition2)).getNewsclassname());
					bigHolder.cboxLabel3.setText(((LabelBean) labelList.get(beanPosition3)).getNewsclassname());
					bigHolder.cboxLabel1.setChecked(((LabelBean) labelList.get(beanPosition1)).getIschecked());
					bigHolder.cboxLabel2.setChecked(((LabelBean) labelList.get(beanPosition2)).getIschecked());
					bigHolder.cboxLabel3.setChecked(((LabelBean) labelList.get(beanPosition3)).getIschecked());
					// Each bind attaches fresh listeners bound to this row's indices, so toggling
					// a box writes into the matching bean.
					bigHolder.cboxLabel1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							((LabelBean) labelList.get(beanPosition1)).setIschecked(isChecked);
						}
					});
					bigHolder.cboxLabel2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							((LabelBean) labelList.get(beanPosition2)).setIschecked(isChecked);
						}
					});
					bigHolder.cboxLabel3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							((LabelBean) labelList.get(beanPosition3)).setIschecked(isChecked);
						}
					});
					break;
				case TYPE_AVERAGE:
					averageHolder.cboxLabel1.setText(((LabelBean) labelList.get(beanPosition1)).getNewsclassname());
					averageHolder.cboxLabel2.setText(((LabelBean) labelList.get(beanPosition2)).getNewsclassname());
					averageHolder.cboxLabel3.setText(((LabelBean) labelList.get(beanPosition3)).getNewsclassname());
					averageHolder.cboxLabel1.setChecked(((LabelBean) labelList.get(beanPosition1)).getIschecked());
					averageHolder.cboxLabel2.setChecked(((LabelBean) labelList.get(beanPosition2)).getIschecked());
					averageHolder.cboxLabel3.setChecked(((LabelBean) labelList.get(beanPosition3)).getIschecked());
					averageHolder.cboxLabel1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							((LabelBean) labelList.get(beanPosition1)).setIschecked(isChecked);
						}
					});
					averageHolder.cboxLabel2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							((LabelBean) labelList.get(beanPosition2)).setIschecked(isChecked);
						}
					});
					averageHolder.cboxLabel3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							((LabelBean) labelList.get(beanPosition3)).setIschecked(isChecked);
						}
					});
					break;
				default:
					break;
				}
			}

			return convertView;
		}
	}
	
	/**
	 * Adapter for a dropdown list whose items are cast to ExerciseBean when drawn.
	 */
	public class SpinnerAdapter extends BaseAdapter {
		private Context context;
		private List<BaseBean> list;

		public SpinnerAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		public class ViewHolder {
			RelativeLayout layout;
			TextView textView;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.item_spinner, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.spinner_dropdown_layout);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.spinner_dropdown_txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The last entry gets the bottom background and every other entry the middle one; with
			// 4 items, position 3 is the last.
			if (list.size() == position + 1) {// 列表底部
				viewHolder.layout.setBackgroundResource(R.drawable.spinner_bg_last_normal);
			}else{
				viewHolder.layout.setBackgroundResource(R.drawable.spinner_bg_center_normal);
			}
			viewHolder.textView.setText(((ExerciseBean) list.get(position)).getNewsclassname());
			return convertView;
		}
		
		/**
		 * Refills the list in place, so the caller's list object is changed.
		 */
		public void refresh(List<BaseBean> beans) {
			list.clear();
			list.addAll(beans);
			notifyDataSetChanged();
		}

		public void add(BaseBean bean) {
			list.add(bean);
			notifyDataSetChanged();
		}

		public void add(ArrayList<BaseBean> beans) {
			list.addAll(beans);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds a "{$}"-delimited id string, overlay id first: overlay "5" with checked ids 7 and 9
	 * gives "{$}5{$}7{$}9{$}"; only checked id 7 gives "{$}7{$}"; nothing selected yields an empty
	 * string.
	 */
	private String getLabelId(){
		String labels = "";
		if(overlayLabelId != null && !overlayLabelId.equals("")){
			labels = "{$}" + overlayLabelId + "{$}";
		}
		if(labelList!=null && labelList.size() > 0){
			for (int i = 0; i < labelList.size(); i++) {
				if(((LabelBean)labelList.get(i)).getIschecked()){
					if(labels.equals("")){
						labels = "{$}" + ((LabelBean)labelList.get(i)).getId() + "{$}";
					} else {
						labels += ((LabelBean)labelList.get(i)).getId() + "{$}";
					}
				}
			}
			return labels;
		}
		return labels;
	}

	/**
	 * 开启自定义拍照Activity
	 */
	public void startCameraPhotoActivity() {
		// Opens the photo screen on tempCapturePath with request code 0, so its result takes the
		// same path as a camera capture.
		Intent intent = new Intent(aContext,CameraPhotoActivity.class);
		intent.putExtra("path", tempCapturePath);
		startActivityForResult(intent, 0);
	}
	/**
	 * 开启图片编辑Activity
	 */
	public void startEditImageActivity() {
		// Uses the same "path" extra and request code 0 as the photo screen, so its result is
		// handled identically.
		Intent intent = new Intent(aContext,
				EditImageActivity.class);
		intent.putExtra("path", tempCapturePath);
		startActivityForResult(intent, 0);
	}
	
	private void startCameraActivity() {
		// Custom camera screen used on newer platforms; it returns its result under request code 0
		// without a path being passed in.
		Intent intent = new Intent(aContext, com.ixberix.cnwest.dingge.ui.CameraActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 打开摄像头拍照
	 */
	private void startActivityCameras() {
		// From API 15 up the custom camera is used; below that the system capture intent writes to
		// a file path chosen here.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
			startCameraActivity();
		} else {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				String out_file_path = Environment.getExternalStorageDirectory() + "/"+ CommonData.UPLOADIMAGEPATH;
				
				File dir = new File(out_file_path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Picks the first free name: IMG_<stamp>.jpg, then IMG_<stamp>_1.jpg and so on; if
				// IMG_<stamp>.jpg exists and IMG_<stamp>_1.jpg does not, the loop stops with "_1".
				// After 100 probes the last suffix is used as is.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String number = "";
				for (int i = 1; i <= 100; i++) {
					File mediaFile = new File(out_file_path + File.separator+ "IMG_" + timeStamp  + number + ".jpg");
					if (!mediaFile.exists()) {
						break;
					}
					number = "_" + i;
				}
				tempCapturePath = out_file_path + File.separator + "IMG_"+ timeStamp + number + ".jpg";
				// The system camera writes the full image to this file, and request code 1 then
				// opens it from tempCapturePath.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempCapturePath)));
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Marks a label fetch as running and spins the refresh button with a constant-speed rotation.
	 */
	private void refreshBtnAnimationStart(){
		isGetDGNewsclassRunning = true;
		Animation operatingAnim = AnimationUtils.loadAnimation(aContext, R.anim.anim_rotate);  
	    LinearInterpolator lin = new LinearInterpolator();  
	    operatingAnim.setInterpolator(lin);  
		btnRightRefresh.startAnimation(operatingAnim);
	}
	
	/**
	 * Clears the running flag and stops the spin; every outcome of GetDGNewsclassService calls it.
	 */
	private void refreshBtnAnimationFinish(){
		isGetDGNewsclassRunning = false;
		btnRightRefresh.clearAnimation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the base teardown so the screen's temporary image files are removed when it
		// closes.
		CommonPhoto.deleteTempFiles();
	}
	
}
