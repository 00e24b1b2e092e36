package com.ixberix.cnwest.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixberix.dingge.R;

/**
 * Popup menu with one icon and title cell per ActionItem, shown above its anchor, or below it when
 * there is no room above. A tap on a cell reports the item and closes the popup.
 */
public class QuickAction {
	private Context						mContext;
	private LayoutInflater				mInflater;
	private LinearLayout				mTrack;
	private PopupWindow					mWindow;
	private OnActionItemClickListener	mItemClickListener;
	private int							mChildPos	= 0;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mTrack = (LinearLayout) mInflater.inflate(R.layout.popup_quickaction, null);
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or the back key close the popup.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(final ActionItem action) {
		View container = mInflater.inflate(R.layout.item_quickaction, mTrack, false);
		ImageView ivIcon = (ImageView) container.findViewById(R.id.ivQuickActionIcon);
		TextView tvTitle = (TextView) container.findViewById(R.id.tvQuickActionTitle);
		if (action.getIcon() != null) {
			ivIcon.setImageDrawable(action.getIcon());
		} else {
			ivIcon.setVisibility(View.GONE);
		}
		tvTitle.setText(action.getTitle());

		final int pos = mChildPos++;
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(container);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		mTrack.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = mTrack.getMeasuredWidth();
		int height = mTrack.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		// Centred on the anchor, kept on the screen.
		int x = location[0] + (anchor.getWidth() - width) / 2;
		x = Math.max(0, Math.min(x, screenWidth - width));
		int y = location[1] - height;
		if (y < 0) {
			y = location[1] + anchor.getHeight();
		}
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
