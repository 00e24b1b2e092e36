/*
 * Runs a login screen that signs a user in either with a typed username and password or through
 * Sina Weibo, WeChat, Renren or QQ via ShareSDK, and both routes post to the same DGLoginService
 * URL through LoginRequest. The password route runs from the login button through validate to a
 * request carrying username and password. The third-party route runs from authorize through
 * showUser to onComplete and thirdPlatFormLogin, which sends uid, type and nickname. Status toasts
 * for the third-party steps are queued on UIHandler and shown by handleMessage. The isRefresh
 * flag, read from the fragment arguments, decides whether the main tab shows and whether
 * registering or a successful login finishes the hosting activity.
 */
package com.ixberix.cnwest.all.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.base.BaseFragment;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.bean.NUserBean;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.dingge.ui.RegisterActivity;
import com.ixberix.cnwest.more.PhoneTools;
import com.ixberix.cnwest.push.manager.XmppManager;
import com.ixberix.cnwest.tools.InputTools;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {
	public final static String ARG_OBJECT = "object";
	/**
	 * Static, so every instance shares it and each call to initView replaces it with the newest
	 * inflated layout.
	 */
	public static View rootView;
	
	/**
	 * Message codes posted through UIHandler; handleMessage maps each one to its own toast string.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
 
	@ViewInject(value = R.id.etUserName)
	private EditText etUserName;
	@ViewInject(value = R.id.etPassword)
	private EditText etPassword;
	@ViewInject(value = R.id.btnLogin)
	private Button btnLogin;
	@ViewInject(value = R.id.btnRegister)
	private Button btnRegister;
	private RelativeLayout includeMainTab;
	private LinearLayout weiboLogin;
	private LinearLayout WeixinLogin;
	private LinearLayout RenrenLogin;
	private LinearLayout QQLogin;
	/**
	 * Defaults to true until initView overwrites it from ARG_OBJECT; when false, the screen hides
	 * the main tab and closes its activity after registering or logging in.
	 */
	private boolean isRefresh = true;
	/**
	 * Created in the request's onStart and dismissed in onSuccess or onFailure.
	 */
	ProgressDialog progressDialog;

	@OnClick(value = R.id.btnLogin)
	public void onClickLogin(View v) {
		InputTools.HideKeyboard(v);
		if (validate()) {
			NUserBean locationBean;
			locationBean = UtilTools.getLocationBean(new NUserBean());
			JSONObject params = new JSONObject();
			try {
				params.put("username", etUserName.getText().toString());
				params.put("password", etPassword.getText().toString());
				// The catch covers JSON building and starting the request and shows a
				// network-error toast instead of crashing.
				new LoginRequest().execute(CommonRequestUrl.DGLoginService, params);
			} catch (Exception e) {
				e.printStackTrace();
				ViewTools.showShortToast(aContext, "网络错误");
			}
		}
	}

	@OnClick(value = R.id.btnRegister)
	public void onClickRegister(View v) {
		Intent intent = new Intent(aContext, RegisterActivity.class);
		intent.putExtra("isRefresh", isRefresh);
		startActivity(intent);
		// When isRefresh is false, the registration screen replaces this one instead of stacking
		// above it.
		if(!isRefresh){
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(aContext);
		LoadData();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The four layout fields are assigned in initView and must be set before this runs, or
		// these setOnClickListener calls throw NullPointerException.
		weiboLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareSDK.initSDK(aContext);			
				authorize(new SinaWeibo(aContext));
			}
		});
		
		WeixinLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//调用initSDK方法（注意：context是上下文，建议使用activity对象）  
				ShareSDK.initSDK(aContext);
				// WeChat authorization starts only when the com.tencent.mm package is installed;
				// otherwise the user sees a toast.
				if(checkApkExist(aContext,"com.tencent.mm")){
				authorize(new Wechat(aContext));				
				}else {
					ViewTools.showShortToast(aContext, "你需要安装微信客户端才能执行此操作！");
				}
			}
		});
		
		RenrenLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//调用initSDK方法（注意：context是上下文，建议使用activity对象）  
				ShareSDK.initSDK(aContext);
				authorize(new Renren(aContext));				
		
			}
		});
		
		QQLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//调用initSDK方法（注意：context是上下文，建议使用activity对象）  
				ShareSDK.initSDK(aContext);
				authorize(new QQ(aContext));				
		
			}
		});
	}

	/**
	 * Checks run in order, and the first one that fails shows its toast and returns false, so a
	 * username of "abc" (3 characters) shows only the "at least 6" message. Both fields must be 6
	 * to 20 characters inclusive to pass.
	 */
	public boolean validate() {
		boolean isValidate = false;

		// The || short-circuits, so an empty username stops the checks before the password is
		// looked at, and focus moves to the username.
		if (validateDataIsNull(etUserName, "用户名")
				|| validateDataIsNull(etPassword, "密码")) {
			isValidate = false;
		} else if (etUserName.getText().toString().length() < 6) {
			ViewTools.showShortToast(aContext, "用户名至少需要6位");
		} else if (etPassword.getText().toString().length() < 6) {
			ViewTools.showShortToast(aContext, "密码至少需要6位");
		} else if(etUserName.getText().toString().length() > 20) {
            ViewTools.showShortToast(aContext, "用户名最多20位");
        } else if(etPassword.getText().toString().length() > 20) {
            ViewTools.showShortToast(aContext, "密码最多20位");
        }else {
			isValidate = true;
		}
		return isValidate;
	}
	//判断应用是否已安装
	boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
		return false;
		try {
		// getApplicationInfo throws NameNotFoundException for an unknown package, and the catch
		// turns that into false.
		context.getPackageManager().getApplicationInfo(
		packageName,
		PackageManager.GET_UNINSTALLED_PACKAGES);
		return true;
		} catch (PackageManager.NameNotFoundException e) {
		return false;
		}
		}
	
	/**
	 * Returns true when the field is empty, after showing "<label>不能为空" and moving focus to that
	 * field.
	 */
	private boolean validateDataIsNull(EditText editText, String errMsg) {
		boolean isNull = true;
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, errMsg + "不能为空");
			editText.requestFocus();
		} else
			isNull = false;
		return isNull;
	}

	@Override
	protected void initData() {
		
		
	}
	
	/**
	 * 第三方平台登录
	 * @param platform
	 * @param action
	 * @param res
	 */
	private void thirdPlatFormLogin(Platform platform,int action,HashMap<String,Object> res){
		try{
			// Starts from the JSON of the stored location bean and adds the platform's user id, a
			// type tag and the nickname. A platform name outside the four known ones leaves "type"
			// unset.
			LoginUserBean bean = UtilTools.getLocationBean(new LoginUserBean());
			JSONObject jsonParams = new JSONObject();
			JSONObject params = bean.getJsonObject();
			params.put("uid", platform.getDb().getUserId());
			if(platform.getName().equals(SinaWeibo.NAME)){
				params.put("type", "weibo");
			}else if(platform.getName().equals(QQ.NAME)){
				params.put("type", "qq");
			}else if(platform.getName().equals(Wechat.NAME)){
				params.put("type", "weixin");
			}else if(platform.getName().equals(Renren.NAME)){
				params.put("type", "renren");
			}
			
			params.put("nickname", platform.getDb().getUserName());
			new LoginRequest().execute(CommonRequestUrl.DGLoginService, params);
		} catch (Exception e) {
			e.printStackTrace();
			ViewTools.showShortToast(aContext, "授权错误");
		}
	}
	
	// 执行授权,获取用户信息
		private void authorize(Platform plat) {
			// A platform that is already authorized and has a cached user id skips showUser; this
			// branch only posts the "user id found" and "logging in" toasts.
			if(plat.isValid()) {
				String userId = plat.getDb().getUserId();
				if (!TextUtils.isEmpty(userId)) {
					UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
					login(plat.getName(), userId, null);
					return;
				}
			}
			// Otherwise this fragment becomes the listener, and showUser(null) asks for the
			// current user's info, which later arrives in onComplete, onError or onCancel.
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			plat.showUser(null);
		}
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Only the user-info action leads to the server login; any other action completes
			// silently.
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
				thirdPlatFormLogin(platform, action, res);
			}
			// Clears the platform's stored authorization after each callback, whatever the action
			// was.
			platform.removeAccount();
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
			}
			platform.removeAccount();
			t.printStackTrace();
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if (action == Platform.ACTION_USER_INFOR) {
				UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
			}
			platform.removeAccount();
		}

		/**
		 * Posts a MSG_LOGIN message whose obj is the platform name; userId and userInfo are not
		 * read, and no request is sent here.
		 */
		private void login(String plat, String userId, HashMap<String, Object> userInfo) {
			Message msg = new Message();
			msg.what = MSG_LOGIN;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}
		
		/**
		 * Picks a string resource from msg.what and toasts it, and MSG_LOGIN formats the platform
		 * name from msg.obj into R.string.logining. An unknown code shows nothing, and the method
		 * always returns false.
		 */
		public boolean handleMessage(Message msg) {
			String text = null;			
			switch(msg.what) {
				case MSG_USERID_FOUND: {
					text = getString(R.string.userid_found);
					Toast.makeText(aContext, text, Toast.LENGTH_SHORT).show();
				}
				break;

	            case MSG_LOGIN: {
					text = getString(R.string.logining, msg.obj);
					Toast.makeText(aContext, text, Toast.LENGTH_SHORT).show();
				}
	            break;
	            case MSG_AUTH_CANCEL: {
	            	text = getString(R.string.auth_cancel);
					Toast.makeText(aContext, text, Toast.LENGTH_SHORT).show();
				}
	            break;
	            case MSG_AUTH_ERROR: {
	            	text = getString(R.string.auth_error);
					Toast.makeText(aContext, text, Toast.LENGTH_SHORT).show();
				}
	            break;
	            case MSG_AUTH_COMPLETE: {
	            	text = getString(R.string.auth_complete);
					Toast.makeText(aContext, text, Toast.LENGTH_SHORT).show();
				}
	            break;
			}
			return false;
		}
		
		@Override
		protected void initViewVisible() {
			if (!isRefresh)
				includeMainTab.setVisibility(View.GONE);

		}
		
		@Override
		public void onDestroyView() {
			    // Pairs with the initSDK call in onCreate.
			    ShareSDK.stopSDK(aContext);
			super.onDestroyView();
		}
		
	@Override
	public void onClick(View view) {

	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		includeMainTab = (RelativeLayout) rootView
				.findViewById(R.id.includeMainTab);
        weiboLogin=(LinearLayout)rootView.findViewById(R.id.WeiboLogin);
        WeixinLogin=(LinearLayout)rootView.findViewById(R.id.WeixinLogin);
        QQLogin=(LinearLayout)rootView.findViewById(R.id.QQLogin);
        RenrenLogin=(LinearLayout)rootView.findViewById(R.id.RenrenLogin);
		// Throws NullPointerException if the fragment was created without arguments; a missing key
		// gives false.
		isRefresh = getArguments().getBoolean(ARG_OBJECT);
		return rootView;
	}

	class LoginRequest extends BaseRequestPost {
		public LoginRequest() {
			// Both login routes share this callback, so the server's reply is handled the same way
			// however the user signed in.
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					progressDialog = ViewTools.showLoading(aContext, "正在登录...");
					progressDialog.setCanceledOnTouchOutside(false);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						JSONObject jsonResult = new JSONObject(responseInfo.result);

                        // A "result" of "1" means success, "2" shows the server's message, "3"
                        // shows a server-error toast, and any other value shows nothing. A missing
                        // "result" key makes getString throw, and the catch shows "登录失败".
                        if (jsonResult != null
                                && "1".equals(jsonResult.getString("result"))) {
                            // 保存用户信息
                            UtilTools.setLoginUserBean(jsonResult);
                            UtilTools.setSPFromLoginUserJson(aContext, jsonResult);
                            // 刷新页面
                            FragmentFirst.reLoadViewData();
                            FragmentSecond.reLoadViewData();
                            FragmentThird.LoadViewData();
                            FragmentFourth.setCurrentFragment(false,true);
                            Intent intent = new Intent();
                            // Marks the hosting activity's result as RESULT_OK so a caller that
                            // started it for a result sees the login succeed.
                            aContext.setResult(Activity.RESULT_OK, intent);
                            if(!isRefresh)
                                getActivity().finish();

                            // Still runs after finish(), because finish does not stop this method;
                            // it registers the device IMEI for push with the logged-in user.
                            XmppManager.addXmmpTokenUser(aContext, PhoneTools.getPhoneInfo().getPhoneIMEI());
                        }
						if (jsonResult != null && "2".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext,
									jsonResult.getString("message"));
						}
						if (jsonResult != null && "3".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext, "服务器错误");
						}
					
                    } catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "登录失败 ");
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A transport failure closes the loading dialog and shows a generic failure
					// toast.
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "登录失败");

				}
			});
		}
	}

	@Override
	protected void LoadData() {

	}
}
