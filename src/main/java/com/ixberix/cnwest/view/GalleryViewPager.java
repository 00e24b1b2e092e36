package com.ixberix.cnwest.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picture pager. While the current page's picture (mCurrentView, set by the adapter) is zoomed, a
 * drag pans it, and the pager turns the page only once the picture is at its edge in that
 * direction. A pinch always goes to the picture. Other pages page as usual.
 */
public class GalleryViewPager extends ViewPager {
	public View		mCurrentView;
	private float	mLastX;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCurrentView instanceof TouchImageView) {
			TouchImageView image = (TouchImageView) mCurrentView;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = ev.getX();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				return false;
			case MotionEvent.ACTION_MOVE:
				if (ev.getPointerCount() > 1) {
					return false;
				}
				float dx = ev.getX() - mLastX;
				mLastX = ev.getX();
				// A finger moving right shows the picture's left part (direction -1).
				if (dx != 0 && image.canScrollHorizontally(dx > 0 ? -1 : 1)) {
					return false;
				}
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
