/*
 * Draws a caller-supplied bitmap as a movable, scalable and rotatable overlay, with a white frame,
 * a close icon at the outer top-right corner and a rotate icon at the outer bottom-left corner.
 * Init (or initPoint) must run before touches arrive, because onActionDown reads the corner points
 * that updateFrameCornerPoint computes. A touch-down picks a region. Moves then either shift
 * mPointCenter or change mImageRatio and mImageAngle, and every change goes back through
 * updatePoint to rebuild the corners and redraw. getOverlaidLayoutBitmap maps the on-screen
 * placement onto a full-size GPU bitmap and draws the overlay into it.
 */
package com.ixberix.cnwest.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixberix.dingge.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * overlay view for GPUImageView with frame rectangle, overlaied icon 
 * & offset relocation
 * rotation & scale
 */
public class OverlayView extends View{
	public class Point {
		float x, y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "x: " + x + ",y: " + y;
		}
	}
	
	/**
	 * Both paints are identical stroke paints of 3 dp, converted to pixels through the display
	 * metrics (3 dp at density 2 gives 6 px). They differ only in colour: white for the frame,
	 * green for the outer corners.
	 */
	public class PaintUtil {
		private static final float DEFAULT_RECTANGLE_THICKNESS_DP = 3;
		private static final int DEFAULT_CORNER_COLOR = Color.WHITE;
		private static final int DEFAULT_OUTERCORNER_COLOR = Color.GREEN;

		public Paint newFrameRectanglePaint(Context context) {
			float lineThicknessDp = DEFAULT_RECTANGLE_THICKNESS_DP;
			float lineThicknessPx = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, lineThicknessDp, context
							.getResources().getDisplayMetrics());
			Paint paint = new Paint();
			paint.setColor(DEFAULT_CORNER_COLOR);
			paint.setStrokeWidth(lineThicknessPx);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			return paint;
		}
		
		public Paint newOuterCornerPaint(Context context) {
			float lineThicknessDp = DEFAULT_RECTANGLE_THICKNESS_DP;
			float lineThicknessPx = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, lineThicknessDp, context
							.getResources().getDisplayMetrics());
			Paint paint = new Paint();
			paint.setColor(DEFAULT_OUTERCORNER_COLOR);
			paint.setStrokeWidth(lineThicknessPx);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			return paint;
		}

	}
	
	/**
	 * Used to turn degrees into radians in the corner and hit-test math.
	 */
	private static final double PI = 3.14159265359;

	/**
	 * Region codes are set on touch-down and read on move; onActionMove only acts on INNER and
	 * BOTTOMLEFT.
	 */
	private static final int DOWNREGION_EXTERNAL = 0;

	private static final int DOWNREGION_INNER = 1;

	private static final int DOWNREGION_TOPRIGHT = 3;

	private static final int DOWNREGION_BOTTOMLEFT = 4;

	/**
	 * Owned by this view: Init recycles the previous one, and whether it is non-null and
	 * unrecycled gates drawing, showing and dismissing.
	 */
	private Bitmap mOriginalImageBitmap;
	
	/**
	 * Handle icons are decoded once in init and are scaled and rotated with the image at each
	 * draw.
	 */
	private Bitmap mOriginalRotateBitmap;
	
	private Bitmap mOriginalCancelBitmap;

	/*image size for bigger image*/
	private float mInitImageMaxSide = 150;
	
	/**
	 * Frame size at ratio 1, which is the bitmap plus mImageMargin on each side; it is scaled by
	 * mImageRatio when the corners are built.
	 */
	private float mOriginaFrameWidth;

	private float mOriginaFrameHeight;

	/**
	 * Last touch position, advanced on each inner move so that translation uses per-event deltas.
	 */
	private Point mEventPoint;

	private Point mOriginaPointCenter;

	private Point mFramePointTopleft;

	private Point mFramePointTopright;

	private Point mFramePointBottomleft;

	private Point mFramePointBottomright;

	/**
	 * Current centre in view coordinates; every frame and handle point is derived from it.
	 */
	private Point mPointCenter;
	
	/**
	 * The close and rotate icons are centred on these two points, and their hit boxes start the
	 * close and rotate gestures.
	 */
	private Point mOuterImagePointTopright;
	
	private Point mOuterImagePointBottomleft;
	
	private Point mOuterCornerPointTopleft;
	
	private Point mOuterCornerPointBottomright;
	
	/**
	 * These three and mInitImageMaxSide hold dp until initDp converts them in place; each further
	 * call would multiply them by the density again.
	 */
	private float mImageMargin = 30;
	
	private float mFrameImageMargin = 10;
	
	private float mFrameSideLimitedMin = 60;

	private Paint mFrameRectanglePaint;
	
	private Paint mOuterCornerPaint;

	private int curActionDownRegion = DOWNREGION_EXTERNAL;
	
	private float mImageRatio = 0.5f;
	
	/**
	 * Degrees, clockwise on screen; updateAngleAs keeps it in [0, 360) because it adds a
	 * non-negative step and takes the result modulo 360.
	 */
	private float mImageAngle = 0;
	
	/**
	 * Size of the scaled, rotated copy as last drawn; getOverlaidLayoutBitmap relies on it, so it
	 * is only meaningful after a draw.
	 */
	private float mImageWidth = 0;
	
	private float mImageHeight = 0;
	
	/**
	 * Last incremental angle, used to choose 0 or 180 when acos yields NaN.
	 */
	private double lastComAngle = 0;
	
	private OnCancelOverlayListener onCancelOverlayListener;
	
	/**
	 * When false, only the image is drawn and touch handling is disabled.
	 */
	private boolean isFrameVisible = true;

	public OverlayView(Context context) {
		super(context);
		init(context);
		initDp(context);
	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		initDp(context);
	}
	
	/**
	 * Converts each field from dp to pixels; for example, 150 dp at density 2 becomes 300 px.
	 */
	public void initDp(Context context){
		mInitImageMaxSide = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mInitImageMaxSide, context
						.getResources().getDisplayMetrics());
		
		mImageMargin = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mImageMargin, context
						.getResources().getDisplayMetrics());
		
		mFrameImageMargin = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mFrameImageMargin, context
						.getResources().getDisplayMetrics());

		mFrameSideLimitedMin = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mFrameSideLimitedMin, context
						.getResources().getDisplayMetrics());
	}

	/**
	 * Consumes events only while enabled, so an overlay shown without its frame lets touches pass
	 * through.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onActionDown(event.getX(), event.getY());
				mEventPoint = new Point(event.getX(), event.getY());
				flag = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				flag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				onActionMove(event.getX(), event.getY());
				// Stops a scrolling parent from taking over the gesture while the overlay is being
				// dragged.
				super.getParent().requestDisallowInterceptTouchEvent(true);
				flag = true;
				break;
			}

		}
		return flag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isOverlayBitmapExist()){
		     drawImageBitmap(canvas);
	         if(isFrameVisible){
	        	drawFrameRectangle(canvas);
	        	drawOuterImage(canvas);
	         }
		}
	}
	
	/**
	 * Scales and then rotates a temporary copy. Rotation enlarges the bounding box (100x100 at 45°
	 * gives about 141x141), so the copy is centred using its own size. The size is stored for
	 * later export, and the copy is recycled each frame.
	 */
	private void drawImageBitmap(Canvas canvas){
		Matrix matrix = new Matrix();
		matrix.postScale(mImageRatio, mImageRatio);
 		matrix.postRotate(mImageAngle);
		Bitmap mTempCanvasBitmap = Bitmap.createBitmap(mOriginalImageBitmap, 0, 0, mOriginalImageBitmap.getWidth(), mOriginalImageBitmap.getHeight(), matrix, true);
		
		canvas.drawBitmap(mTempCanvasBitmap, mPointCenter.x-(mTempCanvasBitmap.getWidth()/2), mPointCenter.y-(mTempCanvasBitmap.getHeight()/2), null);
		mImageWidth = mTempCanvasBitmap.getWidth();
		mImageHeight = mTempCanvasBitmap.getHeight();
		mTempCanvasBitmap.recycle();
		mTempCanvasBitmap=null;
	}

	private void drawFrameRectangle(Canvas canvas) {
		// drawLines takes endpoint pairs, so the 16 floats are the four edges TL-TR, TR-BR, BR-BL
		// and BL-TL.
		float mLines[] = new float[] { mFramePointTopleft.x, mFramePointTopleft.y, mFramePointTopright.x,
				mFramePointTopright.y, mFramePointTopright.x,
				mFramePointTopright.y, mFramePointBottomright.x,
				mFramePointBottomright.y, mFramePointBottomright.x,
				mFramePointBottomright.y, mFramePointBottomleft.x,
				mFramePointBottomleft.y, mFramePointBottomleft.x,
				mFramePointBottomleft.y, mFramePointTopleft.x,
				mFramePointTopleft.y };
		canvas.drawLines(mLines, mFrameRectanglePaint);
	}
	
	/**
	 * One 0.9 scale-and-rotate matrix serves both icons, so they turn with the image; each
	 * temporary copy is centred on its outer corner point and then recycled.
	 */
	private void drawOuterImage(Canvas canvas){
		Matrix matrix = new Matrix();
		matrix.postScale(0.9f, 0.9f);
 		matrix.postRotate(mImageAngle);
		Bitmap mTempCanvasBitmap = Bitmap.createBitmap(mOriginalCancelBitmap, 0, 0, mOriginalCancelBitmap.getWidth(), mOriginalCancelBitmap.getHeight(), matrix, true);
		canvas.drawBitmap(mTempCanvasBitmap, mOuterImagePointTopright.x-(mTempCanvasBitmap.getWidth()/2), mOuterImagePointTopright.y-(mTempCanvasBitmap.getHeight()/2), null);
		mTempCanvasBitmap.recycle();
		mTempCanvasBitmap=null;
		mTempCanvasBitmap = Bitmap.createBitmap(mOriginalRotateBitmap, 0, 0, mOriginalRotateBitmap.getWidth(), mOriginalRotateBitmap.getHeight(), matrix, true);
		canvas.drawBitmap(mTempCanvasBitmap, mOuterImagePointBottomleft.x-(mTempCanvasBitmap.getWidth()/2), mOuterImagePointBottomleft.y-(mTempCanvasBitmap.getHeight()/2), null);
		mTempCanvasBitmap.recycle();
		mTempCanvasBitmap=null;
	}

	private void init(Context context) {
		mFrameRectanglePaint = new PaintUtil().newFrameRectanglePaint(context);
		mOuterCornerPaint = new PaintUtil().newOuterCornerPaint(context);
		mOriginalRotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_overlay_rotate);
		mOriginalCancelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_overlay_close);
	}

	/**
	 * Takes over the passed bitmap and recycles any previous one. If the longer side exceeds
	 * mInitImageMaxSide, the ratio shrinks it to that size (a 600 px side with a 300 px limit
	 * gives 0.5); otherwise the ratio is side/limit (150/300 gives 0.5). A null or recycled
	 * argument leaves the old state in place, but the centre is still set and the view is shown or
	 * hidden.
	 */
	public void Init(Bitmap originalbitmap, float x, float y) {
		if(originalbitmap!=null&&!originalbitmap.isRecycled()){
			int width = originalbitmap.getWidth();
			int height = originalbitmap.getHeight();
			int imageMaxSide = Math.max(width, height);
			if(mOriginalImageBitmap!=null&&!mOriginalImageBitmap.isRecycled()){
				mOriginalImageBitmap.recycle();
			}
			mOriginalImageBitmap = originalbitmap;
			mOriginaFrameWidth = width + mImageMargin*2;
			mOriginaFrameHeight = height + mImageMargin*2;
			if(mInitImageMaxSide < imageMaxSide){
				mImageRatio = mInitImageMaxSide / imageMaxSide;
			}else{
				mImageRatio = imageMaxSide / mInitImageMaxSide;
			}
			mImageAngle = 0;
			lastComAngle = 0;
		}
		initPoint(x, y);
		showOverlayViewWithFrame(true);
	}

	/**
	 * mPointCenter and the stored original start at the same position.
	 */
	public void initPoint(float x, float y) {
		mOriginaPointCenter = new Point(x, y);
		mPointCenter = new Point(x, y);
		updatePoint();
	}

	/**
	 * Must follow any change to centre, ratio or angle so that the corners, the hit boxes and the
	 * display stay consistent.
	 */
	public void updatePoint() {
		updateFrameCornerPoint();
		invalidate();
	}
	
	public void updatePoint(float x, float y) {
		mPointCenter = new Point(x, y);
		updatePoint();
	}

	/**
	 * Rebuilds the frame and outer corner points from the centre, ratio and angle. For the clamp,
	 * a 200x40 frame with a 60 px minimum becomes 300x60.
	 */
	private void updateFrameCornerPoint(){
		float width = mOriginaFrameWidth * mImageRatio;
		float height = mOriginaFrameHeight * mImageRatio;
		
		// keep the shorter frame side at least mFrameSideLimitedMin, preserving the aspect ratio
		if(width>=height&&height<=mFrameSideLimitedMin){
			width = width*mFrameSideLimitedMin/height;
			height = mFrameSideLimitedMin;
		}else if(width<height&&width<=mFrameSideLimitedMin){
			height = height*mFrameSideLimitedMin/width;
			width = mFrameSideLimitedMin;
		}
		
		// The outer rectangle extends the frame by mFrameImageMargin on each side; the handle
		// icons sit on its corners.
		float outerImageWidth = width + 2*mFrameImageMargin;
		float outerImageHeight = height + 2*mFrameImageMargin;
		
		// The offsets are built y-up and rotated by -angle. Because y is then subtracted from the
		// centre, corners turn clockwise on screen like Matrix.postRotate; at 90°, top-left lands
		// at centre plus (h/2, -w/2).
		double imageAngle = -mImageAngle;
		double tempImageAngle = imageAngle * PI / 180;
		float pointTopLeftX = (float) (-width/2*Math.cos(tempImageAngle)-height/2*Math.sin(tempImageAngle));
		float pointTopLeftY = (float) (-width/2*Math.sin(tempImageAngle)+height/2*Math.cos(tempImageAngle));
		float pointTopRightX = (float) (width/2*Math.cos(tempImageAngle)-height/2*Math.sin(tempImageAngle));
		float pointTopRightY = (float) (width/2*Math.sin(tempImageAngle)+height/2*Math.cos(tempImageAngle));
		// The rectangle is symmetric about the centre, so opposite corners are negations.
		float pointBottomLeftX = -pointTopRightX;
		float pointBottomLeftY = -pointTopRightY;
		float pointBottomRightX = -pointTopLeftX;
		float pointBottomRightY = -pointTopLeftY;
		
		float outerPointTopLeftX = (float) (-outerImageWidth/2*Math.cos(tempImageAngle)-outerImageHeight/2*Math.sin(tempImageAngle));
		float outerPointTopLeftY = (float) (-outerImageWidth/2*Math.sin(tempImageAngle)+outerImageHeight/2*Math.cos(tempImageAngle));
		float outerPointTopRightX = (float) (outerImageWidth/2*Math.cos(tempImageAngle)-outerImageHeight/2*Math.sin(tempImageAngle));
		float outerPointTopRightY = (float) (outerImageWidth/2*Math.sin(tempImageAngle)+outerImageHeight/2*Math.cos(tempImageAngle));
		float outerPointBottomLeftX = -outerPointTopRightX;
		float outerPointBottomLeftY = -outerPointTopRightY;
		float outerPointBottomRightX = -outerPointTopLeftX;
		float outerPointBottomRightY = -outerPointTopLeftY;
		
		float frameTopleftX = mPointCenter.x + pointTopLeftX;
		float frameTopleftY = mPointCenter.y - pointTopLeftY;
		mFramePointTopleft = new Point(frameTopleftX, frameTopleftY);
		
		float frameToprightX = mPointCenter.x + pointTopRightX;
		float frameToprightY = mPointCenter.y - pointTopRightY;
		mFramePointTopright = new Point(frameToprightX, frameToprightY);
		
		float frameBottomleftX = mPointCenter.x + pointBottomLeftX;
		float frameBottomleftY = mPointCenter.y - pointBottomLeftY;
		mFramePointBottomleft = new Point(frameBottomleftX, frameBottomleftY);
		
		float frameBottomrightX = mPointCenter.x + pointBottomRightX;
		float frameBottomrightY = mPointCenter.y - pointBottomRightY;
		mFramePointBottomright = new Point(frameBottomrightX, frameBottomrightY);

		float outerTopleftX = mPointCenter.x + outerPointTopLeftX;
		float outerTopleftY = mPointCenter.y - outerPointTopLeftY;
		mOuterCornerPointTopleft = new Point(outerTopleftX, outerTopleftY);
		
		float outerBottomrightX = mPointCenter.x + outerPointBottomRightX;
		float outerBottomrightY = mPointCenter.y - outerPointBottomRightY;
		mOuterCornerPointBottomright = new Point(outerBottomrightX, outerBottomrightY);
		
		float outerToprightX = mPointCenter.x + outerPointTopRightX;
		float outerToprightY = mPointCenter.y - outerPointTopRightY;
		mOuterImagePointTopright = new Point(outerToprightX, outerToprightY);
		
		float outerBottomleftX = mPointCenter.x + outerPointBottomLeftX;
		float outerBottomleftY = mPointCenter.y - outerPointBottomLeftY;
		mOuterImagePointBottomleft = new Point(outerBottomleftX, outerBottomleftY);
	}

	/**
	 * Uses ±35 px square boxes in raw pixels, tested in order: close, then rotate, then inside the
	 * frame. A touch on an overlapping area therefore picks the earlier region.
	 */
	private void onActionDown(float x, float y) {
		float bitAreaMargin = 35;
		
		if (x < mOuterImagePointTopright.x + bitAreaMargin
				&& x > mOuterImagePointTopright.x - bitAreaMargin
				&& y < mOuterImagePointTopright.y + bitAreaMargin
				&& y > mOuterImagePointTopright.y - bitAreaMargin) {
			// Tapping close dismisses on touch-down. The top-right region has no move handling.
			dismissOverlayView();
			curActionDownRegion = DOWNREGION_TOPRIGHT;
		} else if (x < mOuterImagePointBottomleft.x + bitAreaMargin
				&& x > mOuterImagePointBottomleft.x - bitAreaMargin
				&& y < mOuterImagePointBottomleft.y + bitAreaMargin
				&& y > mOuterImagePointBottomleft.y - bitAreaMargin) {
			curActionDownRegion = DOWNREGION_BOTTOMLEFT;
		}else if (isInnerPoint(new Point(x, y))) {
			curActionDownRegion = DOWNREGION_INNER;
		} else {
			curActionDownRegion = DOWNREGION_EXTERNAL;
		}
	}

	/**
	 * Rotates the touch offset back by the image angle and tests it against the scaled frame
	 * without the minimum-side clamp. The bounds are strict, so points on an edge count as
	 * outside.
	 */
	private boolean isInnerPoint(Point pt) {
		float orgFrameWidth = mOriginalImageBitmap.getWidth()+mImageMargin*2;
		float orgFrameHeight = mOriginalImageBitmap.getHeight()+mImageMargin*2;
		float width = orgFrameWidth * mImageRatio;
		float height = orgFrameHeight * mImageRatio;
		// rotate the point back into the unrotated frame around the center
		double imageAngle = -mImageAngle;
		double tempImageAngle = imageAngle * PI / 180;
		Point pointOriginal = new Point(pt.x-mPointCenter.x, pt.y-mPointCenter.y);
		float pointUnAngleOriginalX = (float) (pointOriginal.x * Math.cos(tempImageAngle)
				- pointOriginal.y * Math.sin(tempImageAngle));
		float pointUnAngleOriginalY = (float) (pointOriginal.x
				* Math.sin(tempImageAngle) + pointOriginal.y * Math.cos(tempImageAngle));
		return pointUnAngleOriginalX>-width/2&&pointUnAngleOriginalX<width/2
				&&pointUnAngleOriginalY>-height/2&&pointUnAngleOriginalY<height/2;
	}
	

	private boolean isValidNewPoint(Point ptOld, Point ptNew) {
		// Rejects moves of under 5 px on both axes: an offset of (3,4) is ignored, while (6,0) is
		// accepted.
		return !(Math.abs(ptNew.x - ptOld.x) < 5 && Math.abs(ptNew.y - ptOld.y) < 5);
	}

	/**
	 * Moves the centre by the same delta the finger moved since the previous event.
	 */
	private void updatePointAs(Point ptNew) {
		float offsetX = mEventPoint.x - ptNew.x;
		float offsetY = mEventPoint.y - ptNew.y;
		mEventPoint = ptNew;
		updatePoint(mPointCenter.x - offsetX, mPointCenter.y - offsetY);
	}
	
	/**
	 * The ratio is the finger's distance from the centre, less √2 times the margin (the outer
	 * corner's diagonal reach), over the unscaled half diagonal. For a 300x400 frame the half
	 * diagonal is 250; a finger 135 px away with a 10 px margin gives 120.86/250 ≈ 0.483. Ratios
	 * of 0.01 or less are ignored.
	 */
	private void updateRatioAs(Point ptNew) {
		float originalDistance = (float) Math.sqrt(mOriginaFrameWidth
				* mOriginaFrameWidth + mOriginaFrameHeight
				* mOriginaFrameHeight) / 2;
		float newDistance = (float) (getDistance(ptNew, mPointCenter)-Math.sqrt(2)*mFrameImageMargin);
		if(newDistance/originalDistance>0.01){
			mImageRatio = newDistance / originalDistance;
		}
	}

	/**
	 * Measures the turn from the current handle position to the finger, so the handle follows the
	 * finger. acos of the normalised dot product gives 0–180°, and the cross-product sign maps the
	 * other direction to 360 minus that. Relative (100,0) to (0,100) gives 90°, clockwise. NaN
	 * from a zero distance or rounding past ±1 falls back to 0 or 180.
	 */
	private void updateAngleAs(Point ptOld, Point ptNew) {
		float vectorProduct = (ptOld.x - mPointCenter.x)
				* (ptNew.x - mPointCenter.x) + (ptOld.y - mPointCenter.y)
				* (ptNew.y - mPointCenter.y);
		float oldDistance = getDistance(ptOld, mPointCenter);
		float newDistance = getDistance(ptNew, mPointCenter);
		float distanceProduct = oldDistance * newDistance;
		double comAngle = Math.acos(vectorProduct / distanceProduct) * 180 / PI;
		if (Double.isNaN(comAngle)) {
			comAngle = lastComAngle<90||lastComAngle>270?0:180;
		} else {
			if ((ptNew.y - mPointCenter.y) * (ptOld.x - mPointCenter.x) < (ptOld.y - mPointCenter.y)
					* (ptNew.x - mPointCenter.x)) {
				comAngle = 360 - comAngle;
			}
		}
		lastComAngle = comAngle;
		mImageAngle = (float) ((mImageAngle+comAngle))%360;
	}

	/**
	 * Scale and angle both use the unchanged centre, and updatePoint must follow so the next move
	 * is measured from the moved handle; other regions are ignored.
	 */
	private void onActionMove(float x, float y) {
		Point newPoint;
		newPoint = new Point(x, y);
		switch (curActionDownRegion) {
		case DOWNREGION_INNER:
			//update center point
			updatePointAs(newPoint);
			break;

		case DOWNREGION_BOTTOMLEFT:
			if (isValidNewPoint(mOuterImagePointBottomleft, newPoint)) {
				updateRatioAs(newPoint);
				updateAngleAs(mOuterImagePointBottomleft, newPoint);
				updatePoint();
			}
			break;
		}
	}
	
	//get distance between two points, truncated to two decimals
	private float getDistance(Point ptOld, Point ptNew) {
		float squaredDistance = (ptOld.x - ptNew.x) * (ptOld.x - ptNew.x) + (ptOld.y - ptNew.y)
				* (ptOld.y - ptNew.y);
		// For example, 3.14159 becomes 314 and then 3.14.
		return ((int) (Math.sqrt(squaredDistance) * 100)) / (float)100;
	}
	
	/**
	 * Draws the overlay into GPUBitmap in place, treating the GPU view as square and using its
	 * width as the side. The returned bitmap is the argument itself; it is left unchanged when
	 * this view is not shown.
	 */
	public Bitmap getOverlaidLayoutBitmap(GPUImageView mGPUImageView, Bitmap GPUBitmap) {
		if(isShown()){
			Rect mGPUViewRect = new Rect();
			mGPUImageView.getHitRect(mGPUViewRect);
			
			float GPUImageViewSide = mGPUImageView.getWidth();
			float GPUBitmapWidth = GPUBitmap.getWidth();
			float GPUBitmapHeight = GPUBitmap.getHeight();
			float GPUBitmapMaxSide = Math.max(GPUBitmapWidth, GPUBitmapHeight);
			// Display scale of the GPU bitmap in the view: a 2000x1500 bitmap in a 1000 px view
			// gives 0.5, and an overlay ratio of 0.4 then becomes 0.8 at full size.
			float mRatio = 1;
			if(GPUBitmapMaxSide>GPUImageViewSide){
				mRatio = GPUImageViewSide / GPUBitmapMaxSide;
			}
			float overlayRatio = mImageRatio / mRatio;
			Matrix matrix = new Matrix();
			matrix.postScale(overlayRatio, overlayRatio);
	 		matrix.postRotate(mImageAngle);
			Bitmap mTempCanvasBitmap = Bitmap.createBitmap(mOriginalImageBitmap, 0, 0, mOriginalImageBitmap.getWidth(), mOriginalImageBitmap.getHeight(), matrix, true);
			
			float flowTop = 0;
			float flowLeft = 0;
			// Letterbox offsets plus the GPU view's hit rect in its parent; in the 2000x1500 case
			// flowTop is (1000 - 750)/2 = 125 plus rect.top, and flowLeft is rect.left.
			if(GPUBitmapWidth >= GPUBitmapHeight){
				flowTop = (GPUImageViewSide - (GPUBitmapWidth>GPUImageViewSide ? GPUImageViewSide : GPUBitmapWidth) * (GPUBitmapHeight/GPUBitmapWidth))/2 + mGPUViewRect.top;
				GPUBitmapWidth = GPUBitmapWidth>GPUImageViewSide ? GPUImageViewSide : GPUBitmapWidth ;
				flowLeft = (GPUImageViewSide-GPUBitmapWidth)/2 + mGPUViewRect.left;
			}else if(GPUBitmapWidth < GPUBitmapHeight){
				flowTop = (GPUImageViewSide - (GPUBitmapHeight>GPUImageViewSide ? GPUImageViewSide : GPUBitmapHeight) )/2 + mGPUViewRect.top;
				float widthHeightRatio = GPUBitmapWidth / GPUBitmapHeight;
				GPUBitmapHeight = GPUBitmapHeight>GPUImageViewSide ? GPUImageViewSide : GPUBitmapHeight ;
				flowLeft = (GPUImageViewSide-widthHeightRatio * GPUBitmapHeight)/2 + mGPUViewRect.left;
			}
			// Converts the on-screen top-left of the last drawn copy into bitmap pixels by
			// removing the offset and dividing by the display scale.
			float overlayBitmapLeft = (mPointCenter.x - mImageWidth / 2 - flowLeft) / mRatio;
			float overlayBitmapTop = (mPointCenter.y - mImageHeight / 2 - flowTop) / mRatio;
			Canvas canvas = new Canvas(GPUBitmap);
			canvas.drawBitmap(mTempCanvasBitmap, overlayBitmapLeft,
					overlayBitmapTop, null);
			mTempCanvasBitmap.recycle();
			mTempCanvasBitmap = null;
		}
		return GPUBitmap;
	}
	
	/**
	 * With the frame shown, touches are enabled; without it, the view is disabled and onTouchEvent
	 * consumes nothing. With no overlay bitmap the view becomes GONE.
	 */
	public void showOverlayViewWithFrame(boolean isWithFrame){
		if(isOverlayBitmapExist()){
			isFrameVisible = isWithFrame;
			if(isFrameVisible){
				setEnabled(true);
			}else{
				setEnabled(false);
			}
			setVisibility(VISIBLE);
			invalidate();
		}else{
			setVisibility(GONE);
		}
	}
	
	/**
	 * The listener runs before the view is hidden and the bitmap recycled, so it still sees an
	 * overlay present.
	 */
	public void dismissOverlayView(){
		if(isOverlayBitmapExist()){
			if(onCancelOverlayListener!=null){
				onCancelOverlayListener.onCancel();
			}
			setVisibility(GONE);
			recycleOverlayBitmap();
		}
	}
	
	public boolean isOverlayBitmapExist(){
		return mOriginalImageBitmap!=null&&!mOriginalImageBitmap.isRecycled();
	}
	
	/**
	 * Nulling after recycling makes isOverlayBitmapExist false afterwards.
	 */
	public void recycleOverlayBitmap(){
		if(mOriginalImageBitmap!=null&&!mOriginalImageBitmap.isRecycled()){
			mOriginalImageBitmap.recycle();
			mOriginalImageBitmap = null;
		}
	}

	/**
	 * Also releases the handle icons, which this class decodes only in init from the constructors.
	 */
	public void recycleAllBitmap(){
		if(mOriginalImageBitmap!=null&&!mOriginalImageBitmap.isRecycled()){
			mOriginalImageBitmap.recycle();
			mOriginalImageBitmap = null;
		}
		
		if(mOriginalRotateBitmap!=null&&!mOriginalRotateBitmap.isRecycled()){
			mOriginalRotateBitmap.recycle();
			mOriginalRotateBitmap = null;
		}
		
		if(mOriginalCancelBitmap!=null&&!mOriginalCancelBitmap.isRecycled()){
			mOriginalCancelBitmap.recycle();
			mOriginalCancelBitmap = null;
		}
	}
	
	/**
	 * Notified from dismissOverlayView, including when the close icon is tapped.
	 */
	public interface OnCancelOverlayListener{
		public void onCancel();
	}
	
	public void setOnCancelOverlayListener(OnCancelOverlayListener onCancelOverlayListener) {
		this.onCancelOverlayListener = onCancelOverlayListener;
	}
	
	/**
	 * Releases the overlay and both icon bitmaps when the host is finished with the view.
	 */
	public void onDestroy(){
		recycleAllBitmap();
	}
	
}
