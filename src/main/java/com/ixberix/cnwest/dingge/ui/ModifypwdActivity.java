/*
 * Lets the logged-in user change their password. The old password is checked against the stored
 * login user, and the updated user record is posted to the server. A tap on submit first runs
 * validate, then compares the old password locally, rejects a new password equal to the stored one
 * and sends ModifypwdRequest. A progress dialog stays up while the request runs. On success, the
 * returned user data is stored and the screen closes.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.LoginUserBean;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
    修改密码
 */
public class ModifypwdActivity extends BaseActivity {
    @ViewInject(R.id.etPassword)
    private EditText etPassword;
    @ViewInject(R.id.etRepeat)
    private EditText etRepeat;
    @ViewInject(R.id.tvPassword)
    private  TextView tvPassword;
    @ViewInject(R.id.tvRepeat)  private  TextView tvRepeat;
    @ViewInject(R.id.tvCenteruserinfo)    private TextView tvCenterTitle;
    @ViewInject(R.id.btnLeft)    private Button btnLeft;
    @ViewInject(R.id.btnSubMit)
    private Button btnsubmit;
    @ViewInject(R.id.etOldPsw)
    private EditText etOldPassword;
    @ViewInject(R.id.tvOldPsw)
    private TextView tvOldPassword;
    /**
     * Created in onStart and dismissed in onSuccess or onFailure, so it exists only while a
     * request is in flight.
     */
    ProgressDialog progressDialog;
    private String flag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.LoadData();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_changepwd);
    }




    /*************单击事件
     * <p/>
     * 提交*******************/
    @OnClick(R.id.btnSubMit)
    public void onClickbtnmodify(View view) {
        // Nothing is compared or sent unless every field rule in validate passes.
        if (validate()) {
            LoginUserBean bean = BaseApplication.getLoginUserBean();
            // The old password is checked locally against the password held by the login user
            // bean. A mismatch stops here without any request.
            if (etOldPassword.getText().toString()
                    .equals(BaseApplication.getLoginUserBean().getPassword())) {
                if(BaseApplication.getLoginUserBean().getPassword().equals(etPassword.getText().toString()))
                {
                    ViewTools.showShortToast(aContext, "新密码不能和旧密码相同！");
                    return ;
                }
                // The whole user bean, now carrying the new password, is turned into JSON and
                // posted to the user info update service.
                bean.setPassword(etPassword.getText().toString());
                try {
                    new ModifypwdRequest()
                            .execute(CommonRequestUrl.UpdateDGUserInfoService,
                                    bean.getJsonObject());
                } catch (Exception e) {
                    e.printStackTrace();
                    // This toast covers only failures while building or starting the request;
                    // network errors arrive in onFailure.
                    ViewTools.showShortToast(aContext, "修改请求失败");
                }

            } else {
                ViewTools.showShortToast(aContext, "您输入的旧密码错误");
            }
        }
    }

    /**
     * Rules are checked in a fixed order: emptiness, then minimum length, then maximum length,
     * then whether the two new entries match. The first failing rule shows one toast and returns
     * false. The old password is not checked for emptiness, so an empty one fails the 6-character
     * rule instead; a 5-character old password shows "旧密码至少需要6位" even if the other fields are
     * valid.
     */
    public boolean validate() {
        if (validateDataIsNull(etPassword, "密码")
                || validateDataIsNull(etRepeat, "确认密码")
                ) {
            return false;
        }
        if (etOldPassword.getText().toString().length() < 6) {
            ViewTools.showShortToast(aContext, "旧密码至少需要6位");
            return false;
        } else if (etPassword.getText().toString().length() < 6) {
            ViewTools.showShortToast(aContext, "密码至少需要6位");
            return false;
        } else if (etRepeat.getText().toString().length() < 6) {
            ViewTools.showShortToast(aContext, "确认密码至少需要6位");
            return false;
         } else if (etOldPassword.getText().toString().length() > 20) {
            ViewTools.showShortToast(aContext, "旧密码最多20位");
            return false;
        } else if (etPassword.getText().toString().length() > 20) {
            ViewTools.showShortToast(aContext, "密码最多20位");
            return false;
        } else if (etRepeat.getText().toString().length() > 20) {
            ViewTools.showShortToast(aContext, "确认密码最多20位");
            return false;
        } else if (!etPassword.getText().toString()
                .equals(etRepeat.getText().toString())) {
            ViewTools.showShortToast(aContext, "两次输入的密码不一致");
            return false;
        }

        return true;
    }

    /**
     * Returns true when the field is empty, the opposite of a "valid" flag. It shows the toast and
     * moves focus to that field so the user can type at once.
     */
    private boolean validateDataIsNull(EditText editText,//输入框
        String errName)//需要验证的数据的名字
    {

        if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
            ViewTools.showShortToast(aContext, errName + "不能为空");
            editText.requestFocus();

            return true;
        }
        return false;
    }

    @Override
    protected void initData() {
       flag=getIntent().getStringExtra("flag");

    }

    @Override
    protected void initViewVisible() {
        btnLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void LoadData() {
         tvCenterTitle.setText("修改密码");

        tvOldPassword.setText("旧  密  码：");
        tvPassword.setText("新  密  码：");
        tvRepeat.setText("确认密码：");
        btnsubmit.setText("提交");
    }

    @OnClick(R.id.btnLeft)  public void onClick(View view) {
        finish();
    }

    /*****修改密码******/
    class ModifypwdRequest extends BaseRequestPost {

        public ModifypwdRequest() {
            super(mHttpUtils, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    // Touching outside the dialog does not close it, so it stays until a callback
                    // dismisses it.
                    progressDialog = ViewTools.showLoading(aContext,
                            "正在修改密码...");
                    progressDialog.setCanceledOnTouchOutside(false);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    progressDialog.dismiss();
                    try {
                        JSONObject jsonResult = new JSONObject(
                                responseInfo.result);

                        // Result "1" saves the returned user data in memory and in shared
                        // preferences, then closes the screen. Results "2" and "3" show the
                        // server's message. Any other result closes the dialog without a toast.
                        if (jsonResult != null
                                && "1".equals(jsonResult.getString("result"))) {

                            ViewTools.showShortToast(aContext, "密码修改成功");
                            // 存储数据
                            UtilTools.setLoginUserBean(jsonResult);
                            UtilTools.setSPFromLoginUserJson(aContext, jsonResult);
                            aContext.finish();
                        } else if (jsonResult != null
                                && "2".equals(jsonResult.getString("result"))) {

                            ViewTools.showShortToast(aContext,
                                    jsonResult.getString("message"));

                        } else if (jsonResult != null
                                && "3".equals(jsonResult.getString("result"))) {

                            ViewTools.showShortToast(aContext,
                                    jsonResult.getString("message") + "服务器错误！");

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that isn't JSON, or has no "result" or "message" key where one is
                        // read, lands here; any other exception shows the next toast.
                        ViewTools.showShortToast(aContext, "修改失败！JSONEorr");

                    } catch (Exception e) {
                        e.printStackTrace();
                        ViewTools.showShortToast(aContext, "修改失败！响应失败");

                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // The null check keeps this path from throwing if a failure comes before
                    // onStart has created the dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ViewTools.showShortToast(aContext, "网络请求失败");
                }

            });
        }

    }



}
