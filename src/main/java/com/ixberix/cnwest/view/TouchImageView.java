package com.ixberix.cnwest.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view, then zooms with a pinch or a double tap (up to 4
 * times the fitted size) and pans the zoomed picture with a drag. A single tap is a plain click.
 * canScrollHorizontally tells a pager whether a drag still pans the picture.
 */
public class TouchImageView extends ImageView {
	private static final float		MAX_SCALE			= 4f;
	private static final float		DOUBLE_TAP_SCALE	= 2.5f;

	private final Matrix			mMatrix				= new Matrix();
	private final RectF				mRect				= new RectF();
	private float					mFitScale			= 1f;
	private float					mLastX, mLastY;
	private boolean					mResetLast;
	private ScaleGestureDetector	mScaleDetector;
	private GestureDetector			mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fitImage();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Shows the whole picture centred at the largest size that fits.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// The ImageView constructor may set a drawable before this class's fields exist.
		if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2f, (getHeight() - dh * mFitScale) / 2f);
		setImageMatrix(mMatrix);
	}

	/**
	 * The picture's rectangle on the view, or null without a picture.
	 */
	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		return mRect;
	}

	private float getScale() {
		RectF rect = getImageRect();
		return rect == null ? 1f : rect.width() / (getDrawable().getIntrinsicWidth() * mFitScale);
	}

	public boolean isZoomed() {
		return getScale() > 1.01f;
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (getImageRect() == null) {
			return;
		}
		float scale = getScale();
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		mMatrix.postScale(target / scale, target / scale, focusX, focusY);
		keepInView();
	}

	private void pan(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		keepInView();
	}

	/**
	 * Centres a picture side smaller than the view, and keeps a larger one covering the view.
	 */
	private void keepInView() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
				correction(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	/**
	 * True while the zoomed picture extends past the view's left edge (direction < 0) or its
	 * right edge (direction > 0), so a drag that way pans it.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getImageRect();
		if (rect == null || !isZoomed()) {
			return false;
		}
		return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mResetLast = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The focus moves when a finger is added or lifted.
			mResetLast = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mResetLast) {
				mLastX = event.getX();
				mLastY = event.getY();
				mResetLast = false;
			}
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && isZoomed()) {
				pan(event.getX() - mLastX, event.getY() - mLastY);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		return true;
	}
}
