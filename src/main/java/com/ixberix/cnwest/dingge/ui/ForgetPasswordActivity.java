/*
 * Runs a password-reset form split into panels: a username page, then an email page, and a message
 * panel that has no next button. pagerInfo records which panel is visible. Each next click passes
 * pagerInfo to toNext, which validates that panel's field. On the username page a valid entry
 * advances to the email page; on the email page it builds request parameters from both fields. A
 * validation failure shows a toast and leaves the panel unchanged.
 */
package com.ixberix.cnwest.dingge.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.dingge.R;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
	private static final int PAGER_USERNAME = 1;
	private static final int PAGER_EMAIL = 2;
	private static final int PAGER_MESSAGE = 3;
	/**
	 * Starts at 0, which matches no panel, so a next click before LoadData selects the username
	 * panel does nothing.
	 */
	private int pagerInfo = 0;

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.btnNext)
	private Button btnNext;
	@ViewInject(R.id.etUserName)
	private EditText etUserName;
	@ViewInject(R.id.etEmail)
	private EditText etEmail;
	@ViewInject(R.id.LlUserName)
	private LinearLayout LlUserName;
	@ViewInject(R.id.LlEmail)
	private LinearLayout LlEmail;
	@ViewInject(R.id.tvMessage)
	private TextView tvMessage;
	@ViewInject(R.id.LlMessage)
	private LinearLayout LlMessage;

	ProgressDialog progressDialog;

	@OnClick(R.id.btnLeft)
	public void onClick(View v) {
		this.finish();
	}

	@OnClick(R.id.btnNext)
	public void onClickNext(View v) {
		toNext(pagerInfo);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_forgetpassword);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
	}

	/**
	 * Shows exactly one panel, hides the others and updates pagerInfo to match, so the next click
	 * reaches the right validation. Unknown values change nothing.
	 */
	private void switchToPager(int pager) {
		switch (pager) {
			case PAGER_USERNAME : {
				LlUserName.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				LlEmail.setVisibility(View.GONE);
				LlMessage.setVisibility(View.GONE);
				pagerInfo = PAGER_USERNAME;
			}
				break;
			case PAGER_EMAIL : {
				LlEmail.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
				LlUserName.setVisibility(View.GONE);
				LlMessage.setVisibility(View.GONE);
				pagerInfo = PAGER_EMAIL;
			}
				break;
			case PAGER_MESSAGE : {
				LlMessage.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.GONE);
				LlUserName.setVisibility(View.GONE);
				LlEmail.setVisibility(View.GONE);
				pagerInfo = PAGER_MESSAGE;
			}
				break;
		}
	}

	/**
	 * PAGER_MESSAGE has no case here; that panel hides the next button.
	 */
	private void toNext(int curPager) {
		switch (curPager) {
			case PAGER_USERNAME : {
				if (validateUserName()) {
					switchToPager(PAGER_EMAIL);
				}
			}
				break;
			case PAGER_EMAIL : {
				if (validateEmail()) {
					try {
						JSONObject params = new JSONObject();
						params.put("username", etUserName.getText().toString());
						params.put("email", etEmail.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "网络错误");
					}

				}
			}
				break;
		}
	}

	/**
	 * Accepts lengths 6 to 20 inclusive. "abcde" (5 characters) and a 21-character name each show
	 * a toast and return false, while "abcdef" passes.
	 */
	public boolean validateUserName() {
		boolean result = false;
		if (!validateDataIsNull(etUserName, "用户名")) {
			if (etUserName.getText().toString().length() < 6) {
				ViewTools.showShortToast(aContext, "用户名至少需要6位");
			} else if (etUserName.getText().toString().length() > 20) {
				ViewTools.showShortToast(aContext, "用户名最多20位");
			} else {
				result = true;
			}
		}
		return result;
	}

	public boolean validateEmail() {
		boolean result = false;
		if (!validateDataIsNull(etEmail, "电子邮箱")) {
			// validateDataIsNull has already rejected an empty field at this point, so the result
			// depends only on UtilTools.isEmail.
			if (!"".equals(etEmail.getText().toString()) && !UtilTools.isEmail(etEmail.getText().toString())) {
				ViewTools.showShortToast(aContext, "邮箱地址格式不正确");
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns true when the field is empty, the reverse of a validity check. In that case it also
	 * shows a toast and moves focus to the field.
	 */
	private boolean validateDataIsNull(EditText editText, String name) {
		boolean result = false;
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, name + "不能为空");
			editText.requestFocus();
			result = true;
		}
		return result;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		tvCenterTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData() {
		// Selecting the first panel here also sets pagerInfo, which the next button depends on.
		switchToPager(PAGER_USERNAME);
		tvCenterTitle.setText("密码找回");
	}
}
