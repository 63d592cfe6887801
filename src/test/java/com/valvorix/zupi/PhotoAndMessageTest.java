/*
 * Follows the photo and push-message screens through their intents. CameraView captures and hands
 * off to CameraPreview, which goes on to UploadImageActivity or back to CameraView. AlbumView
 * picks a gallery file for upload, and MessageHandlerActivity opens a push message's link. The
 * four photo extras must survive every hop; photoExtras sets them and assertPhotoExtras checks
 * them. The captured image moves between screens in the static CameraView.CAPTURED_BITMAP, and
 * private state is read through the field reflection helper.
 */
package com.valvorix.zupi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndMessageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	private static Intent photoExtras(Intent intent) {
		return intent.putExtra("userId", 7).putExtra("isBusinessPhoto", true).putExtra("busId", 12).putExtra("busName", "Phở");
	}

	private static void assertPhotoExtras(Intent intent) {
		assertEquals(7, intent.getIntExtra("userId", 0));
		assertTrue(intent.getBooleanExtra("isBusinessPhoto", false));
		assertEquals(12, intent.getIntExtra("busId", 0));
		assertEquals("Phở", intent.getStringExtra("busName"));
	}

	/**
	 * Reads a private field declared on the object's own class; a name declared only on a
	 * superclass throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void cameraCapturesAndPreviewGoesOnToUpload() throws Exception {
		ActivityController<CameraView> controller = Robolectric.buildActivity(CameraView.class, photoExtras(new Intent())).setup();
		CameraView camera = controller.get();
		SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surface_view)).getHolder();
		// Robolectric never creates the surface itself, so the test drives each registered
		// callback with a 480 by 320 size, as the system would.
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) camera.findViewById(R.id.surface_view)).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 320);
		}
		// A pause and resume that keep the surface open the camera again.
		controller.pause().resume();
		// The device is read from CameraManager's private field. After the pause and resume, it
		// must be previewing again onto the same holder.
		Camera device = (Camera) field(CameraManager.get(), "camera");
		assertTrue(shadowOf(device).isPreviewing());
		assertSame(holder, shadowOf(device).getPreviewDisplay());

		// A stale bitmap placed first proves that the capture stored a new one, decoded from the
		// picture bytes by CaptureActivityHandler.
		Bitmap stale = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		CameraView.CAPTURED_BITMAP = stale;
		camera.findViewById(R.id.btnCapture).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(stale, CameraView.CAPTURED_BITMAP);
		Intent preview = shadowOf(camera).getNextStartedActivity();
		assertEquals(CameraPreview.class.getName(), preview.getComponent().getClassName());
		assertPhotoExtras(preview);
		assertTrue(camera.isFinishing());
		// Pausing after the hand-off must release the device, so CameraView does not keep the
		// camera once it is finishing.
		controller.pause();
		assertTrue(shadowOf(device).isReleased());

		// CameraPreview shows the static bitmap, so the test sets a known one and checks that the
		// ImageView holds that very object.
		CameraView.CAPTURED_BITMAP = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		CameraPreview shown = Robolectric.buildActivity(CameraPreview.class, preview).setup().get();
		assertSame(CameraView.CAPTURED_BITMAP, ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.preview)).getDrawable()).getBitmap());
		shown.findViewById(R.id.btnOk).performClick();
		Intent upload = shadowOf(shown).getNextStartedActivity();
		assertEquals(UploadImageActivity.class.getName(), upload.getComponent().getClassName());
		// uploadFrom 0 marks a camera photo; the album path sends 1.
		assertEquals(0, upload.getIntExtra("uploadFrom", -1));
		assertPhotoExtras(upload);
		assertTrue(shown.isFinishing());

		// Reusing the preview intent starts a second CameraPreview; retaking goes back to
		// CameraView with the same four extras.
		CameraPreview again = Robolectric.buildActivity(CameraPreview.class, preview).setup().get();
		again.findViewById(R.id.btnReCap).performClick();
		Intent recapture = shadowOf(again).getNextStartedActivity();
		assertEquals(CameraView.class.getName(), recapture.getComponent().getClassName());
		assertPhotoExtras(recapture);
	}

	@Test
	public void orientationMapsToBitmapRotation() throws Exception {
		CameraView camera = Robolectric.buildActivity(CameraView.class).setup().get();
		OrientationEventListener listener = (OrientationEventListener) field(camera, "mOrientationListener");
		// Each pair is the degrees reported to the listener and the rotation expected afterwards.
		// 315 to 44 gives 90, 45 to 134 gives 180, 135 to 224 gives 270, and 225 to 314 gives 0.
		// ORIENTATION_UNKNOWN, sent right after 100, must leave 180 in place.
		int[][] degreesToRotation = { { 0, 90 }, { 44, 90 }, { 45, 180 }, { 134, 180 }, { 135, 270 },
				{ 224, 270 }, { 225, 0 }, { 314, 0 }, { 315, 90 }, { 100, 180 },
				{ OrientationEventListener.ORIENTATION_UNKNOWN, 180 } };
		for (int[] pair : degreesToRotation) {
			listener.onOrientationChanged(pair[0]);
			assertEquals("degrees " + pair[0], pair[1], CameraView.CAPTURED_BITMAP_ORIENTATION);
		}
	}

	@Test
	public void albumPicksAPhotoForUploadOrCloses() throws Exception {
		// writePhoto leaves a real PNG file, so the album path points at an existing image.
		File photo = ServerJobsTest.writePhoto(folder.newFile("album.png"));
		AlbumView album = Robolectric.buildActivity(AlbumView.class, photoExtras(new Intent())).setup().get();
		// AlbumView opens a chooser at once, with request code 1, wrapping a GET_CONTENT pick of
		// any image type.
		ShadowActivity.IntentForResult chooser = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(1, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A file URI is passed on as its plain path in pathImage.
		shadowOf(album).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent upload = shadowOf(album).getNextStartedActivity();
		assertEquals(UploadImageActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(photo.getPath(), upload.getStringExtra("pathImage"));
		assertEquals(1, upload.getIntExtra("uploadFrom", -1));
		assertPhotoExtras(upload);
		assertTrue(album.isFinishing());

		// Cancelling the chooser finishes the screen without starting an upload.
		AlbumView cancelled = Robolectric.buildActivity(AlbumView.class).setup().get();
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		// A provider with no file-path column, or with no row, leaves the raw URI path.
		Robolectric.setupContentProvider(OneColumnProvider.class, "zupi.test");
		// Each column name becomes the URI's last segment, and the expected path is that segment
		// with a leading slash, for example /_id.
		for (String column : new String[] { "_id", MediaStore.Images.Media.DATA }) {
			AlbumView picked = Robolectric.buildActivity(AlbumView.class).setup().get();
			shadowOf(picked).receiveResult(shadowOf(picked).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://zupi.test/" + column)));
			assertEquals("/" + column, shadowOf(picked).getNextStartedActivity().getStringExtra("pathImage"));
		}
	}

	/** Answers a cursor whose one column is the URI's last segment, with a row only for "_id". */
	public static class OneColumnProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Naming the one column after the last segment lets a single provider serve both the
			// no-DATA-column case and the DATA-column case.
			MatrixCursor cursor = new MatrixCursor(new String[] { uri.getLastPathSegment() });
			// Only _id gets a row, so the DATA query answers an empty cursor.
			if (uri.getLastPathSegment().equals("_id")) {
				cursor.addRow(new Object[] { 1 });
			}
			return cursor;
		}

		/**
		 * Only query takes part in these tests; the other overrides answer empty values because
		 * ContentProvider requires them.
		 */
		@Override
		public boolean onCreate() { return true; }

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Wraps a CloudMessage as the serializable extra that MessageHandlerActivity reads, and
	 * asserts that the handler finishes right away for every message type.
	 */
	private Activity openMessage(CloudMessage.TYPE type, String url) {
		CloudMessage m = new CloudMessage();
		m.type = type;
		m.url = url;
		Intent tap = new Intent(app, MessageHandlerActivity.class).putExtra(MessageHandlerActivity.EXTRA_MESSAGE_DATA, m);
		Activity handler = Robolectric.buildActivity(MessageHandlerActivity.class, tap).setup().get();
		assertTrue(handler.isFinishing());
		return handler;
	}

	@Test
	public void pushMessageOpensItsLinkByType() {
		// An internal link is made absolute on the run host, gets the device parameters, and
		// reaches MainActivity as forceUrl, which MainActivity prefers over url.
		Intent internal = shadowOf(openMessage(CloudMessage.TYPE.INTERNAL_LINK, "deal/1")).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), internal.getComponent().getClassName());
		assertTrue(internal.getStringExtra("forceUrl").startsWith("http://run.sample.example/deal/1?uuid="));

		// An external link goes out as ACTION_VIEW with its URI as the data, for whatever app
		// handles it.
		Intent external = shadowOf(openMessage(CloudMessage.TYPE.EXTERNAL_LINK, "http://other.example/x")).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals(Uri.parse("http://other.example/x"), external.getData());

		// A null url, or the plain message type, starts nothing.
		assertNull(shadowOf(openMessage(CloudMessage.TYPE.INTERNAL_LINK, null)).getNextStartedActivity());
		assertNull(shadowOf(openMessage(CloudMessage.TYPE.ORDINAL_MESSAGE, "deal/1")).getNextStartedActivity());
	}
}
