/*
 * Wraps InputMethodManager: showing the keyboard goes through a delayed post on the main looper,
 * and hiding it happens at once using the view's window token.
 */
package com.ixberix.cnwest.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class InputTools {

	/**
	 * action为"open"时稍后弹出软键盘（输入框可能还未显示），"close"时收起
	 */
	public static void KeyBoard(final EditText edit, String action) {
		final InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if ("open".equals(action)) {
			// The 300 ms wait gives the field time to be laid out before it takes focus and asks
			// for the keyboard; any action other than the two strings does nothing.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					edit.requestFocus();
					imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);
		} else if ("close".equals(action)) {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
	}

	/**
	 * Hides the keyboard using the window of any view, not only an edit field.
	 */
	public static void HideKeyboard(View v) {
		((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
