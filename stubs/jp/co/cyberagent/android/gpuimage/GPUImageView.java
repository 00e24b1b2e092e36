/*
 * Plain stand-in for GPUImage's GPUImageView (an OpenGL ES 2 renderer, which is not available
 * under the host): a view that shows the bitmap it is given (setImage), fit-centered,
 * without filters.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
}
