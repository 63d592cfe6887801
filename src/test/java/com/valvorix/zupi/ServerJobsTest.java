/*
 * Runs the app's network jobs against a local AppServer on port 80, which keeps its files in a
 * temporary folder. The jobs are photo upload through UploadImageActivity, GCM token registration
 * and removal, push notifications with a downloaded image, and Utils.doHttpPostJson's answers.
 * These jobs finish on background threads, so await polls a condition while idling the main
 * looper. Each test gets a new server from startServer and stops it in stopServer, which frees
 * port 80 for the next test.
 */
package com.valvorix.zupi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import appserver.AppServer;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Uploaded files land in the temporary folder, where stored and the File checks read them
		// back.
		server = new AppServer(80, folder.getRoot().toPath());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls every 20 ms for up to 20 s, failing with "timed out" after that. Each round idles the
	 * main looper so that posted callbacks, dialogs and notifications can run before the condition
	 * is checked again.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Compresses a 16 by 12 bitmap as PNG at full quality; the push test checks that the width of
	 * 16 comes back.
	 */
	static File writePhoto(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Starts the upload screen, answers its comment dialog and waits for the result alert. */
	private AlertDialog upload(Intent extras, boolean avatar) throws Exception {
		// A pathImage file with uploadFrom 1 matches what AlbumView sends, so the upload starts as
		// if from the album.
		extras.putExtra("pathImage", writePhoto(folder.newFile("album.png")).getPath()).putExtra("uploadFrom", 1);
		ActivityController<UploadImageActivity> screen = Robolectric.buildActivity(UploadImageActivity.class, extras).setup();
		// Idling lets the screen show its comment dialog before the test fetches it.
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		// Leaving the app and coming back keeps the one comment dialog.
		screen.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(comment, ShadowAlertDialog.getLatestAlertDialog());
		// The avatar checkbox row shows only for user photos and is GONE for business photos.
		assertEquals(extras.getBooleanExtra("isBusinessPhoto", false) ? View.GONE : View.VISIBLE,
				comment.findViewById(R.id.layoutCheckbox).getVisibility());
		((EditText) comment.findViewById(R.id.input_photo_comment)).setText("Bữa trưa");
		((CheckBox) comment.findViewById(R.id.chkAvatar)).setChecked(avatar);
		// OK starts the upload. While it runs, a ProgressDialog is the latest alert, so the wait
		// ends only on an alert that is neither the comment dialog nor a progress dialog, which is
		// the result alert.
		comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != comment && !(latest instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Reads a stored text file as UTF-8, so the Vietnamese comment compares exactly.
	 */
	private String stored(String name) throws Exception {
		return new String(Files.readAllBytes(folder.getRoot().toPath().resolve(name)), StandardCharsets.UTF_8);
	}

	@Test
	public void userPhotoIsUploadedAndItsLinkOpened() throws Exception {
		AlertDialog result = upload(new Intent().putExtra("userId", 7), true);
		assertEquals("Thêm ảnh thành công.", shadowOf(result).getMessage().toString());
		// The server stores the fields as name=value lines; the first upload for user 7, with the
		// avatar box checked, is saved as usr7_1 and sends avatar=1 and the comment.
		assertEquals("avatar=1\nimg_des=Bữa trưa\n", stored("usr7_1.txt"));
		assertTrue(new File(folder.getRoot(), "usr7_1.jpg").length() > 0);

		// OK on the result alert opens the uploaded image's public link in MainActivity as its url
		// extra.
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("http://www.app.example/public/uploads/usr7_1.jpg", main.getStringExtra("url"));
	}

	@Test
	public void businessPhotoCarriesTheBusinessAndOpensItsLink() throws Exception {
		AlertDialog result = upload(new Intent().putExtra("isBusinessPhoto", true).putExtra("userId", 7)
				.putExtra("busId", 12).putExtra("busName", "Phở Hà Nội"), false);
		// A business upload sends the business name and user id instead of the avatar flag, and is
		// stored as bus12_1.
		assertEquals("bus_name=Phở Hà Nội\nusr_id=7\nimg_des=Bữa trưa\n", stored("bus12_1.txt"));
		// The link opens once, from the alert's OK.
		assertNull(shadowOf(app).getNextStartedActivity());
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.app.example/public/uploads/bus12_1.jpg",
				shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		// Only that one activity was started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void refusedUploadShowsTheFailure() throws Exception {
		// The same business upload with no userId extra gets the failure message.
		AlertDialog result = upload(new Intent().putExtra("isBusinessPhoto", true).putExtra("busId", 12), false);
		assertEquals("Thêm ảnh thất bại.", shadowOf(result).getMessage().toString());
	}

	/**
	 * Delivers a GCM broadcast to the app's receiver, which must start GCMIntentService. The test
	 * then runs the service by hand, because Robolectric only records started services. Clearing
	 * first drops earlier starts, such as the registration request sent when the app started.
	 */
	private void gcmBroadcast(Intent broadcast) {
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void pushTokenIsRegisteredOnTheServerAndUnregistered() throws Exception {
		// A REGISTRATION broadcast with a registration_id must end with the token on the server
		// under this device's UUID and also saved locally.
		gcmBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok-1"));
		await(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("tok-1", server.tokenFor(Utils.getUUID(app)));
		assertEquals("tok-1", GCMRegistrar.getRegistrationId(app));

		// An unregistered extra must clear both the server flag and the saved id.
		gcmBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		await(() -> !GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void pushMessageIsNotifiedWithItsImage() throws Exception {
		// The image is placed in the push folder, where the message's /sale.png is expected to
		// resolve.
		writePhoto(new File(folder.newFolder("push"), "sale.png"));
		gcmBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "0")
				.putExtra("body", "Giảm giá").putExtra("url", "deal/1").putExtra("image", "/sale.png"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).getNotification(0) != null);
		Notification n = shadowOf(nm).getNotification(0);
		// The notification uses a RemoteViews layout, applied here into a real view so the image
		// and message can be inspected.
		View shown = n.contentView.apply(app, new FrameLayout(app));
		ImageView image = shown.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("Giảm giá", ((android.widget.TextView) shown.findViewById(R.id.message)).getText().toString());

		// The content PendingIntent carries the CloudMessage for MessageHandlerActivity; type 0
		// must map to INTERNAL_LINK with the URL made absolute on the run host.
		CloudMessage m = (CloudMessage) shadowOf(n.contentIntent).getSavedIntent()
				.getSerializableExtra(MessageHandlerActivity.EXTRA_MESSAGE_DATA);
		assertEquals(CloudMessage.TYPE.INTERNAL_LINK, m.type);
		assertEquals("http://run.sample.example/deal/1", m.getFullUrl());
	}

	@Test
	public void blankPushMessageHidesItsTextAndMissingImage() throws Exception {
		// A body of only spaces counts as blank, so the text container is hidden; with no image
		// extra, the image view is hidden too.
		gcmBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "2").putExtra("body", "  "));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(nm).getNotification(0) != null);
		View shown = shadowOf(nm).getNotification(0).contentView.apply(app, new FrameLayout(app));
		assertEquals(View.GONE, shown.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.container).getVisibility());
	}

	@Test
	public void doHttpPostJsonAnswersTheBodyOfAnOkOnly() throws Exception {
		// A send_token_push request is stored and answered with the uuid. Once the type is
		// changed, the server does not answer OK, and doHttpPostJson gives null.
		JSONObject json = new JSONObject().put("type", "send_token_push").put("uuid", "u-9").put("token_push", "tữ");
		assertEquals("{\"uuid\":\"u-9\"}", Utils.doHttpPostJson(json, Constant.GCM_REGISTER_URL));
		assertEquals("tữ", server.tokenFor("u-9"));
		assertNull(Utils.doHttpPostJson(json.put("type", "nothing"), Constant.GCM_REGISTER_URL));

		// A server that takes the request and never answers gives null after the 10 s timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			// The call runs on its own thread so the test can bound the wait at 30 s, well above
			// the 10 s timeout. The socket's backlog accepts the connection, but nothing ever
			// reads from it or answers.
			Future<String> answer = Executors.newSingleThreadExecutor()
					.submit(() -> Utils.doHttpPostJson(json, "http://localhost:" + silent.getLocalPort() + "/api"));
			assertNull(answer.get(30, TimeUnit.SECONDS));
		}
	}
}
