/*
 * Loads the photo in onCreate through LoadData, which decodes the "path" file (scaled down and
 * turned upright) or takes the CommonPhoto bitmap, shows it in gpuImage and asks the server for
 * the sticker list. Each sticker returned becomes a tappable item in llStickers. Tapping one loads
 * its picture into overlayView and sets labelId, and the overlay's cancel listener clears labelId
 * again. Done copies photo, draws the overlay onto the copy when a sticker is on, writes the
 * result as a JPEG temp file and returns its path. photo is shared with subclasses, and
 * overlayView is released in onDestroy.
 */
package com.ixberix.cnwest.dingge.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnwest.xutils.exception.HttpException;
import com.cnwest.xutils.http.ResponseInfo;
import com.cnwest.xutils.http.callback.RequestCallBack;
import com.cnwest.xutils.view.annotation.ViewInject;
import com.cnwest.xutils.view.annotation.event.OnClick;
import com.ixberix.cnwest.base.BaseActivity;
import com.ixberix.cnwest.base.BaseBean;
import com.ixberix.cnwest.base.request.BaseRequestPost;
import com.ixberix.cnwest.bean.StickerBean;
import com.ixberix.cnwest.common.CommonPhoto;
import com.ixberix.cnwest.common.CommonRequestUrl;
import com.ixberix.cnwest.tools.UtilTools;
import com.ixberix.cnwest.tools.ViewTools;
import com.ixberix.cnwest.view.OverlayView;
import com.ixberix.dingge.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONObject;

/**
 * Image editor: shows the photo in "path", or without it the CommonPhoto bitmap, and lets the user
 * place one sticker from the sticker list on it. Done saves a JPEG temp file and returns RESULT_OK
 * with "path" and, when a sticker is on, its label as "labelid".
 */
public class EditImageActivity extends BaseActivity {
	/** The longest side a photo is decoded at. */
	private static final int MAX_SIDE = 1280;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.btnRight)
	private Button btnRight;
	@ViewInject(R.id.flImage)
	private FrameLayout flImage;
	@ViewInject(R.id.gpuImage)
	private GPUImageView gpuImage;
	@ViewInject(R.id.overlayView)
	private OverlayView overlayView;
	@ViewInject(R.id.llStickers)
	private LinearLayout llStickers;
	@ViewInject(R.id.btnCrop)
	protected Button btnCrop;

	/**
	 * Set once in LoadData and not recycled in this class; saveImage works on a copy, so the
	 * bitmap on screen stays as it is.
	 */
	protected Bitmap photo;
	/** The label of the sticker on the photo, null when none is. */
	private String labelId;
	/**
	 * Used for both the sticker thumbnails and the full sticker pictures: a transparent
	 * placeholder while loading, for an empty uri or on failure, with caching in memory and on
	 * disc.
	 */
	private DisplayImageOptions options;

	@OnClick(R.id.btnLeft)
	public void onClickCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@OnClick(R.id.btnRight)
	public void onClickDone(View v) {
		saveImage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
	}

	@Override
	protected void initData() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_tran_200x200)
				.showImageForEmptyUri(R.drawable.image_load_tran_200x200)
				.showImageOnFail(R.drawable.image_load_tran_200x200)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_editimage);
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("编辑");
		// OverlayView maps the sticker onto the photo as shown in a square view.
		flImage.getLayoutParams().height = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	protected void LoadData() {
		String path = getIntent().getStringExtra("path");
		// An explicit path wins over CommonPhoto; decodePhoto returns null when the file cannot be
		// read, and that null falls into the check below.
		photo = path != null ? decodePhoto(path) : CommonPhoto.getBitmap();
		// A recycled shared bitmap cannot be drawn, so it is treated like a missing one and the
		// screen closes at once with RESULT_CANCELED.
		if (photo == null || photo.isRecycled()) {
			ViewTools.showShortToast(aContext, "获取图片失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		gpuImage.setImage(photo);
		overlayView.setOnCancelOverlayListener(new OverlayView.OnCancelOverlayListener() {
			@Override
			public void onCancel() {
				labelId = null;
			}
		});
		// The sticker items arrive asynchronously, so llStickers stays empty until the reply
		// comes; the request posts an empty params object.
		new GetDGStickerlist().execute(CommonRequestUrl.GetDGStickerlistService, new JSONObject());
	}

	/**
	 * Decodes the file at most MAX_SIDE long, turned upright as its EXIF orientation says.
	 */
	private Bitmap decodePhoto(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, without allocating
		// pixels.
		opts.inJustDecodeBounds = true;
		decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Doubles the sample size until the longer side fits. For example, a 4000x3000 photo gives
		// 4000, then 2000, then 1000, so inSampleSize ends at 4 and the decoded bitmap is
		// 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		// Only the three pure rotations are handled; any other EXIF value, or a failed EXIF read,
		// leaves the bitmap as decoded.
		int degrees = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// With filtering on, createBitmap returns a new rotated bitmap, and for 90 and 270
			// degrees its width and height are swapped.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Returns null when the file cannot be opened, and the stream is closed on every path.
	 */
	private static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Puts the sticker's picture on the middle of the photo and remembers its label.
	 */
	private void placeSticker(final StickerBean sticker) {
		imageLoader.loadImage(sticker.getStickerpicurl(), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// OverlayView recycles the bitmap it is given, so it gets a copy, not the cached one.
				// It fills flImage, which is laid out even while the overlay is hidden.
				overlayView.Init(loadedImage.copy(Bitmap.Config.ARGB_8888, false),
						flImage.getWidth() / 2f, flImage.getHeight() / 2f);
				// The label is set only after the picture has loaded, so a failed load leaves the
				// previous sticker and its label as they were.
				labelId = String.valueOf(sticker.getNewsclassid());
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ViewTools.showShortToast(aContext, "贴纸加载失败");
			}
		});
	}

	private void saveImage() {
		// Works on a mutable copy so that photo is untouched if saving fails; the copy is recycled
		// in the finally block after it is written.
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		boolean hasSticker = overlayView.isOverlayBitmapExist();
		if (hasSticker) {
			// When a sticker is on, result becomes the bitmap OverlayView returns with the sticker
			// drawn over it, placed relative to gpuImage.
			result = overlayView.getOverlaidLayoutBitmap(gpuImage, result);
		}
		File file = CommonPhoto.createTempFile();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			result.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			ViewTools.showShortToast(aContext, "保存图片失败");
			// On a write failure the screen stays open so Done can be tried again; the finally
			// block still closes the stream and recycles the copy.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			result.recycle();
		}
		Intent data = new Intent();
		data.putExtra("path", file.getAbsolutePath());
		// labelid is sent only when the overlay still holds a sticker and its label is known.
		if (hasSticker && labelId != null) {
			data.putExtra("labelid", labelId);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the overlay release the sticker bitmap it holds when the screen goes away.
		overlayView.onDestroy();
	}

	private void addStickerView(final StickerBean sticker) {
		// llStickers is passed only for layout params; the item is attached by the addView at the
		// end.
		View item = mInflater.inflate(R.layout.item_sticker, llStickers, false);
		imageLoader.displayImage(sticker.getStickericourl(), (ImageView) item.findViewById(R.id.ivSticker),
				options);
		((TextView) item.findViewById(R.id.tvStickerName)).setText(sticker.getStickername());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				placeSticker(sticker);
			}
		});
		llStickers.addView(item);
	}

	/**
	 * Posts to the sticker list service. On result "1", each bean in "list" becomes one item, in
	 * the order the server returns them. Any other result adds nothing without a message, and a
	 * parse error is only logged.
	 */
	private class GetDGStickerlist extends BaseRequestPost {

		public GetDGStickerlist() {
			super(EditImageActivity.this.mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
							for (BaseBean bean : UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
									new StickerBean(), StickerBean.class)) {
								addStickerView((StickerBean) bean);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "贴纸获取失败");
				}
			});
		}
	}
}
