package com.ixberix.cnwest.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One page of the picture gallery: a TouchImageView that fills the page.
 */
public class MyTouchImageView extends FrameLayout {
	private TouchImageView	mImageView;

	public MyTouchImageView(Context context) {
		super(context);
		mImageView = new TouchImageView(context);
		addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public TouchImageView getImageView() {
		return mImageView;
	}
}
