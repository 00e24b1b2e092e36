package com.ixberix.cnwest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Tab button of a RadioGroup. The button drawable given in the layout or its style
 * (android:button, a state list for checked and unchecked) is drawn centred, shrunk to fit if
 * needed, instead of at the left; without one no radio circle is drawn.
 */
public class CenteredRadioImageButton extends RadioButton {
	private Drawable	mButtonDrawable;

	public CenteredRadioImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only a button set by the layout or its style; the theme's radio circle is left out.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.button });
		mButtonDrawable = a.getDrawable(0);
		a.recycle();
		setButtonDrawable(null);
		if (mButtonDrawable != null) {
			mButtonDrawable.setCallback(this);
			mButtonDrawable.setState(getDrawableState());
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mButtonDrawable != null && mButtonDrawable.isStateful()) {
			mButtonDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == mButtonDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mButtonDrawable == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int w = mButtonDrawable.getIntrinsicWidth();
		int h = mButtonDrawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = width;
			h = height;
		} else if (w > width || h > height) {
			float scale = Math.min((float) width / w, (float) height / h);
			w = (int) (w * scale);
			h = (int) (h * scale);
		}
		int left = getPaddingLeft() + (width - w) / 2;
		int top = getPaddingTop() + (height - h) / 2;
		mButtonDrawable.setBounds(left, top, left + w, top + h);
		mButtonDrawable.draw(canvas);
	}
}
