/*
 * Robolectric tests that drive the photo-posting screens end to end and then check what the server
 * stored, by relaunching the main screen and reading the newest feed row. The ShotCamera shadow
 * makes each camera shot a generated JPEG, so the size of the posted picture shows which source
 * won. The helpers replay what the system would do between screens: back() returns results down a
 * chain of finished activities, pick() answers a gallery request from the media store, and drag()
 * sends one-move touch gestures. setUp registers a camera and launches a fresh host and main
 * screen for each test, and every other helper works through those two fields.
 */
package com.ixberix.cnwest;

import static com.ixberix.cnwest.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixberix.cnwest.base.BaseApplication;
import com.ixberix.cnwest.bean.NNewsBean;
import com.ixberix.cnwest.dingge.ui.CameraActivity;
import com.ixberix.cnwest.dingge.ui.CameraPhotoActivity;
import com.ixberix.cnwest.dingge.ui.CropImageActivity;
import com.ixberix.cnwest.dingge.ui.EditImageActivity;
import com.ixberix.cnwest.dingge.ui.MainTabActivity;
import com.ixberix.cnwest.dingge.ui.TakePhotoActivity;
import com.ixberix.cnwest.dingge.ui.UserCenterActivity;
import com.ixberix.cnwest.dingge.ui.UserInfoActivity;
import com.ixberix.cnwest.view.OverlayView;
import com.ixberix.cnwest.view.UploadDialog;
import com.ixberix.dingge.R;

/** Posting a photo: the camera, the album, crop, stickers, labels and the upload; and the avatar through the same screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoJobsTest.ShotCamera.class)
public class PhotoJobsTest {
	/** The device's camera: Robolectric's, whose shot is a picture made here instead of no bytes. */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		/**
		 * Only the jpeg callback is called, at once and on the caller's thread; the shutter and
		 * raw callbacks are ignored, so the app gets its picture during the takePicture call
		 * itself.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The 640x480 size is what job39_postPhotoWithCaptionAndLabels later expects back from
			// the server; the Camera argument is passed as null.
			jpeg.onPictureTaken(picture(640, 480), null);
		}
	}

	/**
	 * Suffix for gallery display names, post-incremented in pick so that two picks in one test
	 * insert rows with different names.
	 */
	private static int counter;
	private AppHost host;
	private MainTabActivity main;

	@Before
	public void setUp() throws Exception {
		// Registered as camera 0 before the app is launched, so the camera screen opened later
		// finds one camera whose orientation is 90 degrees.
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		host = new AppHost();
		// A fresh main screen for each test; startPost and the tests tap its centre button and
		// tabs.
		main = host.launch(MainTabActivity.class);
	}

	/** A JPEG of the given size, all blue. */
	static byte[] picture(int w, int h) {
		// RGB with no alpha channel, a type that ImageIO's JPEG writer accepts.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				image.setRGB(x, y, 0x2040c0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Any failure is rethrown unchecked so that ShotCamera.takePicture, which declares no
			// exceptions, can call this method.
			ImageIO.write(image, "jpg", out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** Registers, taps the centre button and follows to the camera the post screen opens. */
	private TakePhotoActivity startPost() throws Exception {
		// Without a logged-in user the centre button only shows the login gate dialog and starts
		// no screen, as job39_postPhotoWithCaptionAndLabels checks first.
		host.register("Nphoto");
		main.findViewById(R.id.ivCenterBottom).performClick();
		return host.follow();
	}

	/**
	 * Clicks the first view whose shown text matches; if none matches, get(0) throws and the test
	 * fails. The idle lets posted work run before the caller looks at the result.
	 */
	private void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		host.idle(0);
	}

	/** The host hands each finished screen's result to the screen before it, from the last one back. */
	private void back(Activity... screens) {
		// Walks from the last screen down to index 1, so screens[0] only receives a result. For
		// back(take, camera, photo), photo's result goes to camera first; only then is camera
		// expected to be finishing, and its own result goes to take.
		for (int i = screens.length - 1; i > 0; i--) {
			Activity child = screens[i];
			assertTrue(child.isFinishing());
			// The child's starting intent is passed as the request so that Robolectric can match
			// it to the request code the parent used in startActivityForResult.
			shadowOf(screens[i - 1]).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
					shadowOf(child).getResultIntent());
			host.idle(0);
		}
	}

	/** The host answers a gallery pick with a picture it adds to the media store. */
	private void pick(Activity caller, Intent pickIntent, byte[] jpeg) throws Exception {
		// Fails early if the app asked for something other than a gallery pick, for example a
		// camera capture.
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery" + counter++ + ".jpg");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The row and its bytes go into Robolectric's media store, so the app reads the picture
		// back through the same content URI a real gallery would return.
		Uri uri = caller.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		OutputStream out = caller.getContentResolver().openOutputStream(uri);
		out.write(jpeg);
		out.close();
		// Like a gallery, the answer carries the picked image only as the intent's data URI.
		shadowOf(caller).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
		host.idle(0);
	}

	/**
	 * Down, a single move and up, with event times 0, 10 and 20 ms, so the view sees the whole
	 * displacement in one step.
	 */
	private void drag(View view, float x0, float y0, float x1, float y1) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
		host.idle(0);
	}

	/** Scale and centre of the 96 px sticker as the overlay draws it (Robolectric's legacy canvas records draws as text). */
	private static float[] sticker(OverlayView overlay) {
		Bitmap screen = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(screen));
		// The lazy .*? pieces tie scale and position to the first bitmap drawn 96 px wide; the
		// captured position is its top-left corner.
		Matcher m = Pattern.compile("width 96 .*?scale ([\\d.]+) .*? at \\((\\d+),(\\d+)\\)").matcher(shadowOf(screen).getDescription());
		assertTrue(m.find());
		float scale = Float.parseFloat(m.group(1));
		// Centre = corner + 48 * scale; for example, scale 1.5 drawn at (88,88) gives a centre of
		// 88 + 72 = 160.
		return new float[] { scale, Integer.parseInt(m.group(2)) + 48 * scale, Integer.parseInt(m.group(3)) + 48 * scale };
	}

	/** Starts the app again and returns its newest feed row on tab 1; the row's post is its tag. */
	private View newestPost() throws Exception {
		// A new launch reloads the feed from the server, so the row shows what was actually
		// stored, not what the posting screens kept locally.
		MainTabActivity again = host.launch(MainTabActivity.class);
		final ListView feed = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		host.waitFor(() -> AppHost.count(feed) > 0);
		// The pull-to-refresh list wraps the adapter to add its header; unwrapping it makes
		// position 0 the first post rather than the header.
		ListAdapter posts = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		View row = posts.getView(0, null, feed);
		// The bean is stored under the R.id.tvTitle key only so that postPicture can find the post
		// from the row.
		row.setTag(R.id.tvTitle, posts.getItem(0));
		return row;
	}

	/** The first row of label check boxes, once the labels have come from the server. */
	private View labelRow(final TakePhotoActivity take) throws Exception {
		final GridView labels = (GridView) take.findViewById(R.id.gvLabel);
		// Both conditions are needed: the label area must be visible and the grid must already
		// have children, or getChildAt(0) returns null.
		host.waitFor(() -> take.findViewById(R.id.LlLabel).getVisibility() == View.VISIBLE && labels.getChildCount() > 0);
		return labels.getChildAt(0);
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** The picture of the post as the server hands it out. */
	private static BufferedImage postPicture(View row) throws Exception {
		// Downloads the picture from the URL the server gave in the post's bean.
		return ImageIO.read(new URL(((NNewsBean) row.getTag(R.id.tvTitle)).getListpicurl()));
	}

	/** Job 39: login gate, camera shot, labels from the server, caption, two-phase upload, feed and works. */
	@Test
	public void job39_postPhotoWithCaptionAndLabels() throws Exception {
		// Logged out at this point: the centre button must show the login gate instead of opening
		// the post screen.
		main.findViewById(R.id.ivCenterBottom).performClick();
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录后才能发布", shadowOf(gate).getMessage().toString());
		// Confirming the gate switches to the fourth tab and starts no activity.
		gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle(0);
		assertTrue(((RadioButton) main.findViewById(R.id.rbFour)).isChecked());
		assertNull(host.nextStarted());

		final TakePhotoActivity take = startPost();
		CameraActivity camera = host.follow();
		// Submitting before any photo is taken is refused with a toast.
		take.findViewById(R.id.btnSubmit).performClick();
		assertEquals("您还没有添加照片...", ShadowToast.getTextOfLatestToast());
		click(camera, "拍照");
		CameraPhotoActivity photo = host.follow();
		photo.findViewById(R.id.btnRight).performClick();
		// The three-screen chain returns the shot: from the photo screen to the camera, then from
		// the camera to the post screen.
		back(take, camera, photo);

		CheckBox label = (CheckBox) labelRow(take).findViewById(R.id.cboxLabel2);
		label.performClick();
		// The nanoTime suffix makes the caption unique, so the feed row can only match this post.
		String caption = "caption " + System.nanoTime();
		type(take, R.id.etBrokenContent, caption);
		take.findViewById(R.id.btnSubmit).performClick();
		host.waitFor(() -> take.isFinishing());
		assertEquals("提交数据成功", ShadowToast.getTextOfLatestToast());
		UploadDialog upload = null;
		// Keeps the last UploadDialog among the shown dialogs; the loop leaves upload null if
		// there is none, and the next line then throws.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			upload = d instanceof UploadDialog ? (UploadDialog) d : upload;
		}
		// phase 1 left its percentage at 100 %, phase 2 its title
		assertEquals("100%", ((TextView) upload.findViewById(R.id.tvUploadPercent)).getText().toString());
		assertEquals("正在提交…", ((TextView) upload.findViewById(R.id.tvUploadTitle)).getText().toString());
		assertFalse(upload.isShowing());

		View row = newestPost();
		String nick = BaseApplication.getLoginUserBean().getNickname();
		// Expected title: nickname, whitespace, caption, whitespace, then the checked label as
		// #label, with the closing # optional. Only the label is quoted for the regex.
		assertTrue(title(row), title(row).matches(nick + "\\s+" + caption + "\\s+#" + Pattern.quote(label.getText().toString()) + "#?"));
		BufferedImage shot = postPicture(row);
		// 640x480 is ShotCamera's picture, so the server stored the shot at its full size.
		assertEquals(640, shot.getWidth());
		assertEquals(480, shot.getHeight());
		row.findViewById(R.id.ivHeader).performClick();
		UserCenterActivity works = host.follow();
		final GridView grid = (GridView) works.findViewById(R.id.pull_refresh_grid);
		// The user was registered in this test, so their works grid and works count both show
		// exactly one post.
		host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		host.waitFor(() -> "1".equals(((TextView) works.findViewById(R.id.number_works)).getText().toString()));
	}

	/** Job 39: leaving the camera without a photo closes the post screen; with one, the album replaces it and leaving keeps it. */
	@Test
	public void job39_photoChoices() throws Exception {
		TakePhotoActivity empty = startPost();
		CameraActivity camera = host.follow();
		// Leaving the camera before any photo is taken must also finish the post screen that
		// opened it.
		click(camera, "返回");
		back(empty, camera);
		assertTrue(empty.isFinishing());

		// The user registered by startPost is still logged in, so this tap goes straight to a new
		// post screen.
		main.findViewById(R.id.ivCenterBottom).performClick();
		final TakePhotoActivity take = host.follow();
		camera = host.follow();
		click(camera, "拍照");
		CameraPhotoActivity photo = host.follow();
		photo.findViewById(R.id.btnRight).performClick();
		back(take, camera, photo);
		take.findViewById(R.id.ivPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.addPicDScard).performClick();
		// A 300x200 album picture, so its width tells it apart from the camera's 640 px shot.
		pick(take, host.nextStarted(), picture(300, 200));
		photo = host.follow();
		photo.findViewById(R.id.btnRight).performClick();
		back(take, photo);
		take.findViewById(R.id.ivPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.addPhotoCamera).performClick();
		camera = host.follow();
		// Leaving the camera now keeps the post screen open, because it already holds a photo.
		click(camera, "返回");
		back(take, camera);
		assertFalse(take.isFinishing());
		take.findViewById(R.id.btnSubmit).performClick();
		host.waitFor(() -> take.isFinishing());
		// Width 300 shows that the album picture replaced the earlier camera shot in the upload.
		assertEquals(300, postPicture(newestPost()).getWidth());
	}

	/** Job 39: a photo screen that answers without an intent changes nothing; an empty photo's upload, which the server answers without a path, says so and closes the upload dialog. */
	@Test
	public void job39_noResultAndUploadWithoutPath() throws Exception {
		final TakePhotoActivity take = startPost();
		Intent camera = host.nextStarted();
		// A RESULT_OK answer with no intent must leave the post screen open.
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		assertFalse(take.isFinishing());
		File empty = new File(take.getCacheDir(), "empty.jpg");
		// A zero-byte file, sent back as the photo path, gives an upload with no image content.
		empty.createNewFile();
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", empty.getPath()));
		take.findViewById(R.id.btnSubmit).performClick();
		// The server answers that upload without a path; the screen shows the error toast, closes
		// its UploadDialog and stays open.
		host.waitFor(() -> "程序异常".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowDialog.getLatestDialog() instanceof UploadDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(take.isFinishing());
	}

	/** Job 40: a gallery picture is cropped at each ratio, gets a moved and scaled sticker, and is posted with its label first. */
	@Test
	public void job40_cropAndEdit() throws Exception {
		final TakePhotoActivity take = startPost();
		CameraActivity camera = host.follow();
		click(camera, "相册");
		// Here the album is opened from the camera screen, so the pick result goes to the camera,
		// not to the post screen.
		pick(camera, host.nextStarted(), picture(640, 480));
		CameraPhotoActivity photo = host.follow();
		photo.findViewById(R.id.btnCrop).performClick();
		CropImageActivity crop = host.follow();
		CropImageView cropView = (CropImageView) crop.findViewById(R.id.crop_image);
		// Each entry: radio button id, width part, height part.
		int[][] ratios = { { R.id.rb_3_4, 3, 4 }, { R.id.rb_3_2, 3, 2 }, { R.id.rb_16_9, 16, 9 }, { R.id.rb_1_1, 1, 1 } };
		for (int[] ratio : ratios) {
			crop.findViewById(ratio[0]).performClick();
			Bitmap cropped = cropView.getCroppedImage();
			// Within 0.01 of the ratio: for 16:9 the crop's width / height must be about 1.778.
			assertEquals((double) ratio[1] / ratio[2], (double) cropped.getWidth() / cropped.getHeight(), 0.01);
		}
		crop.findViewById(R.id.btnRight).performClick();

		EditImageActivity edit = host.follow();
		final LinearLayout stickers = (LinearLayout) edit.findViewById(R.id.llStickers);
		// Two stickers are loaded; the second one, checked next, is the one that gets placed.
		host.waitFor(() -> stickers.getChildCount() == 2);
		final OverlayView overlay = (OverlayView) edit.findViewById(R.id.overlayView);
		assertEquals("街拍", ((TextView) stickers.getChildAt(1).findViewById(R.id.tvStickerName)).getText().toString());
		stickers.getChildAt(1).performClick();
		host.waitFor(() -> overlay.getVisibility() == View.VISIBLE);
		float[] placed = sticker(overlay);
		assertEquals(160, placed[1], 1);
		assertEquals(160, placed[2], 1);
		// Dragging from the centre by (+40, -10) should move the sticker to (200,150).
		drag(overlay, 160, 160, 200, 150);
		// the rotate handle sits at the frame's outer bottom-left corner: (96 + 2 * 30) * scale / 2 + 10 from the centre
		float corner = 156 * placed[0] / 2 + 10;
		// The handle is dragged outward along its diagonal, doubling its per-axis distance from
		// the centre. If the overlay scales by that distance, 78s + 10 = 2(78p + 10) gives s = 2p
		// + 10/78, which is why the test expects more than double.
		drag(overlay, 200 - corner, 150 + corner, 200 - 2 * corner, 150 + 2 * corner);
		float[] moved = sticker(overlay);
		assertEquals(200, moved[1], 1);
		assertEquals(150, moved[2], 1);
		assertTrue(moved[0] > 2 * placed[0]);
		// turned 30 degrees by its handle, it moves with a drag that starts inside the turned frame, by its bottom-right corner
		float r = 156 * moved[0] / 2 + 10, cos = (float) Math.cos(Math.PI / 6), sin = 0.5f, in = 70 * moved[0];
		// The end point is the handle's offset (-r, r) rotated by 30 degrees, giving (-r(cos+sin),
		// r(cos-sin)); its length stays r, so the scale should not change.
		drag(overlay, 200 - r, 150 + r, 200 - r * (cos + sin), 150 + r * (cos - sin));
		float[] turned = sticker(overlay);
		// The start point is the offset (in, in) rotated by the same 30 degrees. Since in = 70 *
		// scale is under the half-frame of 78 * scale, it lies inside the turned frame; the drag
		// moves it by (-20, -20).
		drag(overlay, 200 + in * (cos - sin), 150 + in * (cos + sin), 180 + in * (cos - sin), 130 + in * (cos + sin));
		assertEquals(turned[1] - 20, sticker(overlay)[1], 1);
		assertEquals(turned[2] - 20, sticker(overlay)[2], 1);
		edit.findViewById(R.id.btnRight).performClick();
		// The chosen sticker gives its label id back to the caller with the edited picture.
		assertEquals("1", shadowOf(edit).getResultIntent().getStringExtra("labelid"));
		back(take, camera, photo, crop, edit);

		CheckBox label = (CheckBox) labelRow(take).findViewById(R.id.cboxLabel1);
		label.performClick();
		take.findViewById(R.id.btnSubmit).performClick();
		host.waitFor(() -> take.isFinishing());
		View row = newestPost();
		// The sticker's label, #街拍, comes before the checked label, separated by a comma.
		assertTrue(title(row), title(row).matches(".*\\s#街拍#?\\s+,\\s+#" + Pattern.quote(label.getText().toString()) + "#?"));
		BufferedImage cropped = postPicture(row);
		// The last ratio clicked was 1:1, so the 640x480 picture was cropped to 480x480.
		assertEquals(480, cropped.getWidth());
		assertEquals(480, cropped.getHeight());
	}

	/** Job 41: a label made with AddLabelDialog joins the label list; empty and repeated names are refused. */
	@Test
	public void job41_addLabelWhilePosting() throws Exception {
		final TakePhotoActivity take = startPost();
		take.findViewById(R.id.btnAddLabel).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with an empty name shows a toast and keeps the dialog open.
		dialog.findViewById(R.id.btnLabelSure).performClick();
		assertEquals("请输入标签名称", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Taking nanoTime modulo 100000 keeps the name short while making a repeat from an earlier
		// run unlikely.
		final String name = "标签" + System.nanoTime() % 100000;
		((EditText) dialog.findViewById(R.id.etLabelName)).setText(name);
		dialog.findViewById(R.id.btnLabelSure).performClick();
		assertFalse(dialog.isShowing());
		final GridView labels = (GridView) take.findViewById(R.id.gvLabel);
		// The new label is expected first in the grid, shown as the first row's first check box.
		host.waitFor(() -> labels.getChildCount() > 0
				&& name.equals(((TextView) labels.getChildAt(0).findViewById(R.id.cboxLabel1)).getText().toString()));

		// The second attempt reuses the first dialog object, so this only works if the button
		// shows that same instance again.
		take.findViewById(R.id.btnAddLabel).performClick();
		((EditText) dialog.findViewById(R.id.etLabelName)).setText(name);
		dialog.findViewById(R.id.btnLabelSure).performClick();
		host.waitFor(() -> "标签已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Job 12: the avatar comes through the same camera, crop and edit screens and shows in the profile editor. */
	@Test
	public void job12_avatarTakesPhotoPath() throws Exception {
		host.register("Nphoto");
		main.findViewById(R.id.rbFour).performClick();
		host.idle(0);
		// The profile editor is opened from the modify button in the fourth tab's fragment.
		main.findViewById(R.id.Fragment4Container).findViewById(R.id.btModify).performClick();
		final UserInfoActivity info = host.follow();
		// Tapping the avatar view opens the same camera screen that posting uses.
		info.findViewById(R.id.toselectsex).performClick();
		CameraActivity camera = host.follow();
		click(camera, "拍照");
		CameraPhotoActivity photo = host.follow();
		photo.findViewById(R.id.btnCrop).performClick();
		CropImageActivity crop = host.follow();
		crop.findViewById(R.id.rb_1_1).performClick();
		crop.findViewById(R.id.btnRight).performClick();
		EditImageActivity edit = host.follow();
		edit.findViewById(R.id.btnRight).performClick();
		final String path = shadowOf(edit).getResultIntent().getStringExtra("path");
		// The edit screen returns the finished picture as a path to a file that exists.
		assertTrue(new File(path).isFile());
		back(info, camera, photo, crop, edit);
		final ImageView face = (ImageView) info.findViewById(R.id.toselectsex);
		// Waits for a square bitmap, the result of the 1:1 crop, to appear as the avatar.
		host.waitFor(() -> face.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == ((BitmapDrawable) face.getDrawable()).getBitmap().getHeight());
	}
}
