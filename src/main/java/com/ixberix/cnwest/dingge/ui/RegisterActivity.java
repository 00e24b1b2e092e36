/*
 * Registration screen that offers two ways to reach a signed-in account: a username/password form
 * that is checked locally and posted to the register service, or third-party sign-in through
 * ShareSDK for Sina Weibo, QQ, WeChat and Renren. Third-party taps go through authorize. Its
 * ShareSDK callbacks post toast codes to handleMessage through UIHandler and, on a user-info
 * result, pass the platform's user id and name to thirdPlatFormLogin, which posts them to the
 * login service. Both network requests share the progressDialog field, showing it in onStart and
 * dismissing it when the request ends. On success they store the user in memory and preferences,
 * close the screen and switch FragmentFourth.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.goso.utility.NumberTools;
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
import com.ixberix.cnwest.all.fragment.FragmentFourth;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.more.PhoneTools;
import com.ixberix.cnwest.push.manager.XmppManager;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;

import java.util.HashMap;

import org.json.JSONObject;

/****************************************************************************
 * <b>Description</b>：注册页<br>
 ***************************************************************************/
public class RegisterActivity extends BaseActivity implements Handler.Callback,View.OnClickListener,PlatformActionListener{
	/**
	 * Views bound by the xutils ViewInject annotation; click handlers below are wired the same way
	 * through OnClick ids.
	 */
	@ViewInject(R.id.btnLeft)private Button btnLeft;
	@ViewInject(R.id.btnRightText)private Button btnRightText;
	@ViewInject(R.id.tvCenteruserinfo)private TextView tvCenteruserinfo;
	@ViewInject(R.id.etUserName)private EditText etUserName;
	@ViewInject(R.id.etPassword)private EditText etPassword;
	@ViewInject(R.id.etPhonenum)private EditText etPhonenum;
	@ViewInject(R.id.etRepeat)private EditText etRepeat;
	@ViewInject(R.id.etNickName)private EditText etNickName;
	@ViewInject(R.id.btnRegister)private Button btnRegister;
	@ViewInject(R.id.QQLogin)private LinearLayout btnQQLogin;
	@ViewInject(R.id.WeiboLogin)private LinearLayout weiboLogin;
	/**
	 * Holds the "flag" extra read from the launching intent in initData.
	 */
	private String flag;
	/**
	 * Shared by LoginRequest and RegisterRequest: each onStart replaces it, and onSuccess or
	 * onFailure dismisses the instance most recently assigned.
	 */
	ProgressDialog progressDialog;
	
	@OnClick(R.id.btnLeft)
	public void onClick(View view){
		finish();
	}
	/**去登陆**/
	@OnClick(R.id.btnRightText)
	public void onClickLogin(View view){
		// A missing "isRefresh" extra counts as true, so the activity just closes. Only when a
		// caller passes false is LoginActivity started first, so the user lands on the login
		// screen instead of the previous one.
		if(!aContext.getIntent().getBooleanExtra("isRefresh", true)){
			Intent it = new Intent(aContext,LoginActivity.class);
			startActivity(it);
		}
		aContext.finish();
	}
	/**注册**/
	@OnClick(R.id.btnRegister)
	public void onClickbtnRegister(View view){
		// Only the username, password and nickname are sent; the repeat field is used solely for
		// the match check in validate.
		if(validate()){
			JSONObject params = new JSONObject();
			try {
				params.put("username", etUserName.getText().toString());
				params.put("password", etPassword.getText().toString());
				params.put("nickname", etNickName.getText().toString());
				new RegisterRequest().execute(CommonRequestUrl.DGRegisterService,params);
			} catch (Exception e) {
				e.printStackTrace();
				ViewTools.showShortToast(aContext, "注册请求失败");
			}
		}
		
	}
	/**weibo登陆**/
	@OnClick(R.id.WeiboLogin)
	public void onClickSinaLogin(View view){
		// Each third-party handler initialises ShareSDK again before building its platform, then
		// shares the authorize path.
		ShareSDK.initSDK(aContext);
		authorize(new SinaWeibo(aContext));
	}
	/**qq登陆**/
	@OnClick(R.id.QQLogin)
	public void onClickQQLogin(View view){
		ShareSDK.initSDK(aContext);
		authorize(new QQ(aContext));
	}
	/**微信登陆**/
	@OnClick(R.id.wxLogin)
	public void wxLogin(View view){
		ShareSDK.initSDK(aContext);
		authorize(new Wechat(aContext));
	}
	/**人人登陆**/
	@OnClick(R.id.RenrenLogin)
	public void RenrenLogin(View view){
		ShareSDK.initSDK(aContext);
		authorize(new Renren(aContext));
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LoadData runs after super.onCreate and writes to tvCenteruserinfo and btnRightText, so
		// those views must already be bound at this point.
		ShareSDK.initSDK(this);
		LoadData();
	}
	
	@Override
  	protected void initView() {
  	    setContentView(R.layout.activity_register);
  	}
	
	@Override
	protected void onDestroy() {
		// ShareSDK is stopped before the base class tears the activity down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	/**
	 * Takes a shortcut when the platform already holds a valid authorization with a non-empty user
	 * id: it calls login directly and makes no user-info request. Otherwise it registers this
	 * activity as the listener, turns SSO off and calls showUser(null). That request answers
	 * through onComplete, onError or onCancel with action ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				login(plat.getName(), userId, null);
				return ;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}
		
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			// ShareSDK callbacks may arrive off the main thread, so the toast is posted through
			// UIHandler to handleMessage rather than shown here.
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			thirdPlatFormLogin(platform, action, res);
		}
		// Runs for every action, not just user info, so stored authorization is cleared and the
		// next tap makes authorize take the full request path again.
		platform.removeAccount();
	}
	

	@Override
	public boolean handleMessage(Message msg) {
		// Maps each message code to a toast string resource. For MSG_LOGIN, msg.obj is expected to
		// hold the platform name and is formatted into R.string.logining.
		switch(msg.what) {
			case MSG_USERID_FOUND: {
				Toast.makeText(aContext, R.string.userid_found, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_LOGIN: {
				String text = getString(R.string.logining, msg.obj);
				Toast.makeText(aContext, text, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(aContext, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(aContext, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(aContext, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Returning false in every case leaves the message unmarked as handled.
		return false;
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
	 * Values used as msg.what between the ShareSDK callbacks and handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	// 执行登陆动作
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
	}
	
	//第三方登陆
		private void thirdPlatFormLogin(Platform platform, int action, HashMap<String, Object> res) {
			try {
				// Starts from the JSON of the bean returned by UtilTools.getLocationBean and adds
				// uid, type and nickname on top of whatever fields it already carries.
				LoginUserBean bean =  UtilTools.getLocationBean(new LoginUserBean());
				JSONObject object = bean.getJsonObject() ;
				object.put("uid", platform.getDb().getUserId());
				// Maps the platform name to the server's type code; for example, a QQ platform
				// gives "qq". A platform matching none of the four names adds no "type" key.
				if(platform.getName().equals(SinaWeibo.NAME)){
					object.put("type", "weibo");
				}
				if(platform.getName().equals(QQ.NAME)){
					object.put("type", "qq");
				}
				if( platform.getName().equals(Wechat.NAME)){
					object.put("type", "weixin");
				}
				if(platform.getName().equals(Renren.NAME)){
					object.put("type", "renren");
				}
				object.put("nickname", platform.getDb().getUserName());
				new LoginRequest().execute(CommonRequestUrl.DGLoginService,object);
			} catch (Exception e) {
				e.printStackTrace();
				ViewTools.showShortToast(aContext, "授权错误");
			}
			
		}
	
	/**验证**/
	public boolean validate(){
		// Empty fields are checked first, and the && chain stops at the first one, so only one
		// "cannot be empty" toast appears. After that, length and match checks run in order and
		// report only the first failure. For example, username "abc12" (5 chars) fails at the
		// 6-character minimum. Password "secret1" with repeat "secret2" passes every length check
		// but fails the final equality test.
		boolean result= false; 
		if(!validateDataIsNull(etUserName,"用户名")&&!validateDataIsNull(etPassword,"密码")
				&&!validateDataIsNull(etRepeat,"确认密码")&&!validateDataIsNull(etNickName,"昵称")){
			result = true;
			if(etUserName.getText().toString().length() < 6){
				ViewTools.showShortToast(aContext, "用户名至少需要6位");
				result = false;
			}else if(etPassword.getText().toString().length() < 6){
				ViewTools.showShortToast(aContext, "密码至少需要6位");
				result = false;
			}else if(etRepeat.getText().toString().length() < 6){
				ViewTools.showShortToast(aContext, "确认密码至少需要6位");
				result = false;
			}else if(etNickName.getText().toString().length() == 0){
				ViewTools.showShortToast(aContext, "昵称不能为空");
				result = false;
			}else if(etUserName.getText().toString().length() > 20){
				ViewTools.showShortToast(aContext, "用户名最多20位");
				result = false;
			}else if(etPassword.getText().toString().length() > 20){
				ViewTools.showShortToast(aContext, "密码最多20位");
				result = false;
			}else if(etRepeat.getText().toString().length() > 20){
				ViewTools.showShortToast(aContext, "确认密码最多20位");
				result = false;
			}else if(etNickName.getText().toString().length() > 24){
				ViewTools.showShortToast(aContext, "昵称最多24位");
				result = false;
			}else if(!(etPassword.getText().toString().equals(etRepeat.getText().toString()))){
				ViewTools.showShortToast(aContext, "两次输入的密码不一致");
				result = false;
			}
		}
		return result;
	}
	private boolean validateDataIsNull(EditText editText,String title){
		boolean result = false;
		// Returns true when the field is empty, after a toast naming the field and moving focus to
		// it so the user can type straight away.
		if(UtilTools.isNullOrEmpty(editText.getText().toString())){
			ViewTools.showShortToast(aContext, title+"不能为空");
			editText.requestFocus();
			result = true;
		}
		return result;
	}
	
	@Override
	protected void initData() {
		// Read here so it is available to later lifecycle methods.
		flag = getIntent().getStringExtra("flag");
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		btnRightText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void LoadData() {
		tvCenteruserinfo.setText("注册");
		btnRightText.setText("登录");
	}
	//登陆网络请求
	class LoginRequest extends BaseRequestPost{
		/**
		 * Posts through the activity's mHttpUtils. The callback is an anonymous inner class, so it
		 * reads and writes the activity's progressDialog and aContext directly.
		 */
		public LoginRequest(){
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
						// The server's "result" is compared as a string: "1" is success, "2" shows
						// the server's message and "3" shows a generic server error. A body
						// without "result" makes getString throw, and the catch shows the login
						// failure toast.
						if(jsonResult != null && "1".equals(jsonResult.getString("result"))){
							// The welcome text falls back to "username" when getJSONString returns
							// null for "nickname".
							if (UtilTools.getJSONString("nickname",jsonResult) != null){
								ViewTools.showShortToast(aContext,"欢迎回来，"+UtilTools.getJSONString("nickname",jsonResult));
							}else{
								ViewTools.showShortToast(aContext,"欢迎回来，"+UtilTools.getJSONString("username",jsonResult));
							}
							
							// Stores the returned user in memory and in shared preferences before
							// finishing. It then registers the device IMEI with the push service
							// and refreshes FragmentFourth.
							UtilTools.setLoginUserBean(jsonResult);
							UtilTools.setSPFromLoginUserJson(aContext,jsonResult);
							aContext.finish();
							XmppManager.addXmmpTokenUser(aContext,PhoneTools.getPhoneInfo().getPhoneIMEI());
							FragmentFourth.setCurrentFragment(false,true);
						}
						if(jsonResult != null && "2".equals(jsonResult.getString("result"))){
							ViewTools.showShortToast(aContext,jsonResult.getString("message"));
						}
						if(jsonResult != null && "3".equals(jsonResult.getString("result"))){
							ViewTools.showShortToast(aContext,"服务器错误");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "登录失败 ");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext,"登录失败");
				}
			});
		}//LoginRequest
	}
	//注册
	class RegisterRequest extends BaseRequestPost{
		public RegisterRequest(){
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					progressDialog = ViewTools.showLoading(aContext, "提交数据中...");
					progressDialog.setCanceledOnTouchOutside(false);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						JSONObject jsonResult = new JSONObject(responseInfo.result);
						// Unlike login, these branches form an else-if chain, so at most one toast
						// is shown per response.
						if(jsonResult != null && "1".equals(jsonResult.getString("result"))){
							ViewTools.showShortToast(aContext,"注册成功");
							LoginUserBean userBean = new LoginUserBean();
							// The stored user combines the server's "userid", converted by
							// NumberTools.stringToInt, with the username, password and nickname
							// still held in the form fields. It is saved to BaseApplication and
							// preferences, so the app treats the user as signed in after
							// registering.
							userBean.setUserid(NumberTools.stringToInt(UtilTools.getJSONString("userid", jsonResult)));
							userBean.setUsername(etUserName.getText().toString());
							userBean.setPassword(etPassword.getText().toString());
							userBean.setNickname(etNickName.getText().toString());
							BaseApplication.setLoginUserBean(userBean);
							UtilTools.setSPFromLoginUserBean(aContext,userBean);
							aContext.finish();
							FragmentFourth.setCurrentFragment(false,true);
						}else if(jsonResult != null && "2".equals(jsonResult.getString("result"))){
							ViewTools.showShortToast(aContext,jsonResult.getString("message"));
						}else if(jsonResult != null && "3".equals(jsonResult.getString("result"))){
							// The server message is shown with the server-error text appended.
							ViewTools.showShortToast(aContext,jsonResult.getString("message")+"服务器错误！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "注册失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A transport failure only closes the dialog and shows a toast; the form is
					// left filled so the user can retry.
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext,"网络请求失败");
				}
			});
		}
	}
}
