/*
 * Collects feedback text, an email and a phone number, posts them as JSON to the feedback service,
 * and reacts to the server's reply. A submit click runs validate, builds the JSON body and passes
 * it to SubmitFeedbackRequest. That request's callback shows a progress toast, then a result
 * toast, and closes the screen when the server reports success. The back button and the title-bar
 * handler both end the activity; the title-bar path hides the soft keyboard first.
 */
package com.ixberix.cnwest.dingge.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    @ViewInject(R.id.etFeedback)
    private EditText etFeedBack;
    @ViewInject(R.id.etEmail)
    private EditText etEmail;
    @ViewInject(R.id.etPhone)
    private EditText etPhone;
    @ViewInject(R.id.btnLeft)
    private Button btnLeft;
    @ViewInject(R.id.btnSubmit)
    private Button btnSubmit;
    @ViewInject(R.id.tvCenterTitle)
    private TextView tvCenterTitle;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoadData runs after super.onCreate and dereferences tvCenterTitle, so that view must
        // already be bound when the base class returns.
        LoadData();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewVisible() {
        btnLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void LoadData() {
        tvCenterTitle.setText("用户反馈");
    }

    @OnClick({
            R.id.btnLeft
    })
    public void onClickGoback(View v) {
        this.finish();
    }

    @OnClick({
            R.id.btnSubmit
    })
    public void onClickSubmit(View v) {
        // Only the feedback text is required; email and phone are sent exactly as typed, even when
        // empty.
        if (validate()) {
            JSONObject jsonparams = new JSONObject();
            try {
                // The body gets a fixed prefix, so feedback "slow" is sent as the content
                // "来自android:slow".
                String content = "来自android";
                content += ":" + etFeedBack.getText().toString();
                jsonparams.put("content", content);
                jsonparams.put("phonenum", etPhone.getText().toString());
                jsonparams.put("email", etEmail.getText().toString());
                // An exception from starting the request is only printed and shows no toast, while
                // a JSONException from building the body shows the network-error toast.
                try {
                    new SubmitFeedbackRequest().execute(CommonRequestUrl.AddReplyService, jsonparams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                ViewTools.showShortToast(aContext, "网络错误");
                e.printStackTrace();
            }
        }
    }

    public boolean validate() {
        boolean result = true;
        // Only an exactly empty string fails; text made only of spaces passes and is sent.
        if (etFeedBack.getText().toString().equals("")) {
            ViewTools.showShortToast(aContext, "请输入您要反馈的内容");
            result = false;
        }
        return result;
    }

    /**
     * Sets all three inputs and the submit button to the same enabled state in one call.
     */
    private void setIsEnable(boolean isEnable) {
        etFeedBack.setEnabled(isEnable);
        etEmail.setEnabled(isEnable);
        etPhone.setEnabled(isEnable);
        btnSubmit.setEnabled(isEnable);
    }

    protected void handlerTitleBarEvent(int mode) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard tied to the feedback field's window before the activity finishes.
        imm.hideSoftInputFromWindow(etFeedBack.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        aContext.finish();
    }

    /**
     * Each submit creates a new request object with its own callback, posting through the
     * activity's mHttpUtils.
     */
    class SubmitFeedbackRequest extends BaseRequestPost {
        public SubmitFeedbackRequest() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    ViewTools.showShortToast(aContext, "反馈信息正在提交...");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The inputs and submit button are set enabled as soon as any response
                    // arrives, before the body is parsed.
                    FeedBackActivity.this.setIsEnable(true);
                    try {
                        if (responseInfo != null) {
                            // The body must parse as a JSON object. A result of "1" shows success
                            // and closes the screen, and "2" is handled below. Any other value
                            // shows nothing. Text that is not JSON throws JSONException and ends
                            // in the failure toast.
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // A missing "result" key throws JSONException. It is caught below and
                            // shown as a failure.
                            if ("1".equals(jsonObject.getString("result"))) {
                                ViewTools.showShortToast(aContext, "反馈信息已提交");
                                aContext.finish();
                            }
                            // A "2" result shows the server's own message text and keeps the
                            // screen open.
                            if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject).toString());
                            }
                        } else {
                            // A null responseInfo is reported to the user as a failed submission.
                            ViewTools.showShortToast(aContext, "反馈信息提交失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ViewTools.showShortToast(aContext, "反馈信息提交失败");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Transport failures show the same generic failure toast and leave the inputs'
                    // enabled state as it was.
                    ViewTools.showShortToast(aContext, "反馈信息提交失败");
                }
            });
        }
    }
}
