/*
 * Shows toasts, confirmation and loading dialogs, checks input fields for emptiness, and builds or
 * updates the list footer for loading more items. The loading methods return the dialog they show,
 * so the caller keeps it and dismisses it when the work ends.
 */
package com.ixberix.cnwest.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberix.dingge.R;

/**
 * 界面提示工具：Toast、确认框、加载框、列表底部"加载更多"
 */
public class ViewTools {

	public static void showShortToast(Context ctx, String text) {
		// Null text shows nothing instead of failing.
		if (text != null)
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context ctx, String text) {
		if (text != null)
			Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}

	public static void showMessage(Context ctx, String message) {
		showShortToast(ctx, message);
	}

	/**
	 * 两个按钮的确认框，title为空时不显示标题
	 */
	public static void showConfirm(Context ctx, String title, String message, String positiveText,
			String negativeText, DialogInterface.OnClickListener onPositive,
			DialogInterface.OnClickListener onNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(message)
				.setPositiveButton(positiveText, onPositive).setNegativeButton(negativeText, onNegative);
		// A null or empty title leaves the dialog without a title.
		if (!UtilTools.isNullOrEmpty(title))
			builder.setTitle(title);
		// Either listener may be null; the buttons still close the dialog.
		builder.show();
	}

	public static ProgressDialog showLoading(Context ctx, String message) {
		return showLoading(ctx, null, message);
	}

	public static ProgressDialog showLoading(Context ctx, String title, String message) {
		return ProgressDialog.show(ctx, title, message);
	}

	/**
	 * 圆角深色背景的加载框
	 */
	public static ProgressDialog showAppleLoading(Context ctx, String message) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		// ProgressDialog sets up its own layout when first shown, so the custom layout is put in
		// only after show().
		dialog.show();
		// The transparent window background drops the default dialog frame, leaving only the
		// layout's own background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_apple_loading);
		((TextView) dialog.findViewById(R.id.tvAppleLoading)).setText(message);
		return dialog;
	}

	/**
	 * 输入框为空时提示"name不能为空"并让其获得焦点，返回true
	 */
	public static boolean validateDataIsNull(Context ctx, EditText editText, String name) {
		// Only an empty string counts; text of spaces alone passes.
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			showShortToast(ctx, name + "不能为空");
			editText.requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * 列表底部"加载更多"，footer为null时新建。state：1正在加载，2点击加载更多，4隐藏（没有更多）
	 */
	public static RelativeLayout getMoreFooterView(Context ctx, int state, RelativeLayout footer) {
		if (footer == null)
			footer = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.layout_more_footer, null);
		// State 4 hides the inner part and state 1 shows the spinner with loading text; any other
		// value, e.g. 3, shows the "load more" text but leaves the footer disabled.
		footer.findViewById(R.id.llMoreFooter).setVisibility(state == 4 ? View.GONE : View.VISIBLE);
		footer.findViewById(R.id.pbMoreFooter).setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		((TextView) footer.findViewById(R.id.tvMoreFooter)).setText(state == 1 ? "正在加载..." : "点击加载更多");
		// 只有可点击状态响应点击
		footer.setEnabled(state == 2);
		// The same footer is returned so the caller can pass it back on later calls.
		return footer;
	}
}
