package cn.velvetix.android.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * List that lays its adapter's views out from left to right and scrolls and flings sideways. Only
 * the views on screen are kept; views that leave it are handed back to the adapter as convert
 * views. Taps go to the children; a drag that turns out horizontal is taken from them and from the
 * parent, a vertical one is left to the parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter							mAdapter;
	/** Adapter position of the first child, and its left edge (at most 0 once laid out). */
	private int									mFirstPosition	= 0;
	private int									mFirstLeft		= 0;
	private boolean								mDataChanged	= true;
	private boolean								mAligning		= false;
	private final SparseArray<LinkedList<View>>	mRecycler		= new SparseArray<LinkedList<View>>();

	private final Scroller						mScroller;
	private int									mLastFlingX;
	private VelocityTracker						mVelocityTracker;
	private final int							mTouchSlop;
	private final int							mMinFlingVelocity;
	private final int							mMaxFlingVelocity;
	private float								mDownX, mDownY, mLastX;
	private boolean								mDragging;

	private final DataSetObserver				mDataObserver	= new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Shows the adapter's items from the first one on.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mRecycler.clear();
		reset();
	}

	private void reset() {
		mScroller.forceFinished(true);
		mFirstPosition = 0;
		mFirstLeft = 0;
		mDataChanged = true;
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at the given position is the first one.
	 */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		mFirstPosition = Math.max(0, position);
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mDataChanged = true;
		}
		layoutChildren();
	}

	private void layoutChildren() {
		// The children still on screen are reused unless the data or the size changed.
		View[] old = new View[getChildCount()];
		int oldFirst = mFirstPosition;
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (mDataChanged) {
			for (int i = 0; i < old.length; i++) {
				recycle(oldFirst + i, old[i]);
			}
			old = new View[0];
			mDataChanged = false;
		}

		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			mFirstPosition = 0;
			mFirstLeft = 0;
			return;
		}
		if (mFirstPosition >= count) {
			mFirstPosition = count - 1;
			mFirstLeft = 0;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();

		// Room on the left is filled with the items before the first one.
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainView(mFirstPosition, old, oldFirst);
			mFirstLeft -= child.getMeasuredWidth();
			recycle(mFirstPosition, child);
		}
		if (mFirstPosition == 0 && mFirstLeft > 0) {
			mFirstLeft = 0;
			mScroller.forceFinished(true);
		}

		int x = mFirstLeft;
		int position = mFirstPosition;
		while (position < count && x < width) {
			View child = obtainView(position, old, oldFirst);
			int w = child.getMeasuredWidth();
			if (x + w <= 0 && position < count - 1) {
				// wholly off to the left
				recycle(position, child);
				mFirstPosition = position + 1;
				mFirstLeft = x + w;
			} else {
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				int childLeft = getPaddingLeft() + x;
				child.layout(childLeft, getPaddingTop(), childLeft + w, getPaddingTop() + child.getMeasuredHeight());
			}
			x += w;
			position++;
		}
		for (int i = 0; i < old.length; i++) {
			if (old[i] != null) {
				recycle(oldFirst + i, old[i]);
			}
		}

		// Scrolled past the last item: move back so that it ends at the right edge.
		if (position == count && x < width && (mFirstPosition > 0 || mFirstLeft < 0) && !mAligning) {
			mFirstLeft += width - x;
			mScroller.forceFinished(true);
			mAligning = true;
			layoutChildren();
			mAligning = false;
		}
	}

	private View obtainView(int position, View[] old, int oldFirst) {
		int index = position - oldFirst;
		if (index >= 0 && index < old.length && old[index] != null) {
			View child = old[index];
			old[index] = null;
			return child;
		}
		int type = mAdapter.getItemViewType(position);
		LinkedList<View> scrap = mRecycler.get(type);
		View child = mAdapter.getView(position, scrap == null ? null : scrap.poll(), this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		child.measure(widthSpec, heightSpec);
		return child;
	}

	private void recycle(int position, View child) {
		int type;
		if (mAdapter == null) {
			return;
		} else if (mAdapter.getViewTypeCount() == 1) {
			type = 0;
		} else if (position < mAdapter.getCount()) {
			type = mAdapter.getItemViewType(position);
		} else {
			return;
		}
		if (type == ITEM_VIEW_TYPE_IGNORE) {
			return;
		}
		LinkedList<View> scrap = mRecycler.get(type);
		if (scrap == null) {
			scrap = new LinkedList<View>();
			mRecycler.put(type, scrap);
		}
		scrap.add(child);
	}

	/**
	 * Moves the content left by dx pixels (right for a negative dx).
	 */
	private void scrollByPixels(int dx) {
		mFirstLeft -= dx;
		layoutChildren();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			scrollByPixels(x - mLastFlingX);
			mLastFlingX = x;
			invalidate();
		}
	}

	private void startDragIfHorizontal(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			mLastX = ev.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A touch during a fling stops it and holds the strip.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfHorizontal(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfHorizontal(ev);
			}
			if (mDragging) {
				int dx = (int) (mLastX - ev.getX());
				if (dx != 0) {
					scrollByPixels(dx);
					mLastX -= dx;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mLastFlingX = 0;
					mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
					invalidate();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
