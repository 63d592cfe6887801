/*
 * Exercises several helpers in one Robolectric suite: FacebookController's permission parsing,
 * login, logout and feed sharing; DBHelper's bookmark table; the myDialogLoading layout; and the
 * link helpers in Constant, CloudMessage and Utils. Login and share results arrive through
 * listener callbacks or posted work, so tests idle the main looper before asserting. setUp clears
 * the static active session so that one test's open session cannot satisfy the next test's login.
 */
package com.valvorix.zupi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.valvorix.sqllite.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookBookmarksHelpersTest {
	/**
	 * The scope list is URL-encoded with %2C between names; the controller must split it into read
	 * permissions email and user_likes and the publish permission publish_actions.
	 */
	private static final String SCOPED = "http://www.app.example/fb/login?scope=email%2Cuser_likes%2Cpublish_actions&x=1";
	private Activity activity;
	/**
	 * Records callbacks as strings in the order they arrive, so a test can compare the whole
	 * sequence, for example exactly one success.
	 */
	private final List<String> results = new ArrayList<String>();
	private final FacebookController.OnFacebookLoginListener listener = new FacebookController.OnFacebookLoginListener() {
		public void onSuccess(String token) {
			results.add("success " + token);
		}

		public void onFail() {
			results.add("fail");
		}
	};

	@Before
	public void setUp() {
		Session.setActiveSession(null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void permissionsComeFromTheUrlScope() {
		FacebookController fb = new FacebookController(activity, SCOPED);
		assertEquals(Arrays.asList("email", "user_likes"), fb.mReadPerms);
		assertEquals(Arrays.asList("publish_actions"), fb.mPublishPerms);
		// A URL without a scope gives the default set: the same three permissions, in
		// read-then-publish order.
		assertEquals(Arrays.asList("email", "user_likes", "publish_actions"), new FacebookController(activity, "http://www.app.example/fb").mAllPerms);
	}

	@Test
	public void loginOpensASessionAndAnswersItsToken() {
		FacebookController fb = new FacebookController(activity, SCOPED);
		fb.login(listener);
		// Login completes through posted main-thread work; without idling, results would still be
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
		Session session = Session.getActiveSession();
		assertEquals(Arrays.asList("success " + session.getAccessToken()), results);
		// The open session holds the read and publish permissions together, in mAllPerms order.
		assertEquals(fb.mAllPerms, session.getPermissions());

		// A second controller finds the active session already open and answers success at once,
		// with no idling, so results grows to two.
		new FacebookController(activity, SCOPED).login(listener);
		assertEquals("already open", 2, results.size());

		// logout closes the shared session and drops it, so getSession then answers null.
		fb.logout();
		assertFalse(session.isOpened());
		assertNull(fb.getSession());
	}

	@Test
	public void loginWithTheFacebookAppAsksReadThenPublish() {
		// Making the native app's ProxyAuth activity resolvable sends login down the app path.
		// There, read permissions are granted before publish ones even though the URL lists
		// publish_actions first.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
		new FacebookController(activity, "http://www.app.example/fb?scope=publish_actions%2Cemail").login(listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("email", "publish_actions"), Session.getActiveSession().getPermissions());
		assertEquals(Arrays.asList("success " + Session.getActiveSession().getAccessToken()), results);
	}

	@Test
	public void sessionClosedBeforeTheUserArrivesFails() {
		// Closing the session before the looper runs the login callback makes the controller
		// report fail instead of success.
		new FacebookController(activity, SCOPED).login(listener);
		Session.getActiveSession().closeAndClearTokenInformation();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("fail"), results);
	}

	@Test
	public void shareShowsTheDecodedFeedAndToastsOnCompletion() {
		FacebookController fb = new FacebookController(activity, SCOPED);
		// Every share parameter is URL-encoded in %XX or + form; the feed dialog must show each
		// one decoded, as "name: value" text, followed by a last child that completes the share.
		fb.shareItem("http://www.app.example/share?link=http%3A%2F%2Fwww.app.example%2Fb%2F1&caption=Ph%E1%BB%9F"
				+ "&name=Qu%C3%A1n+24&picture=http%3A%2F%2Fwww.app.example%2Fp.png&description=Ngon%20l%E1%BA%AFm");
		Dialog feed = ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < content.getChildCount(); i++) {
			shown.add(((TextView) content.getChildAt(i)).getText().toString());
		}
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("link: http://www.app.example/b/1", "caption: Phở",
				"name: Quán 24", "picture: http://www.app.example/p.png", "description: Ngon lắm")));

		// Clicking that last child finishes the share: the dialog closes and the success toast
		// appears.
		content.getChildAt(content.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(feed.isShowing());
		assertEquals("Bạn đã share facebook thành công.", ShadowToast.getTextOfLatestToast());

		// Resetting the toasts lets getLatestToast prove that a cancelled feed dialog shows no
		// toast.
		ShadowToast.reset();
		fb.shareItem("http://www.app.example/share?link=a&caption=b&name=c&picture=d&description=e");
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void bookmarksAreStoredListedAndDeleted() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.addBookMark(new BookMark(5, "Phở 24", "1 Lê Lợi", "Ăn uống", "50000", "30-60k", "0901"));
		db.addBookMark(new BookMark(6, "Cà phê", "2 Hàm Nghi", "Đồ uống", "20000", "10-30k", "0902"));
		// The count of 2 after two adds relies on the table starting empty in each test.
		assertEquals(2, db.getBookMarkCount());
		Cursor all = db.getAllBookMark();
		// Rows come back in insertion order here, 5 first and then 6, with address, price range
		// and phone kept as given.
		assertTrue(all.moveToFirst());
		assertEquals(5, all.getInt(all.getColumnIndex(DBHelper.colBusID)));
		assertEquals("1 Lê Lợi", all.getString(all.getColumnIndex(DBHelper.colAddr)));
		assertEquals("30-60k", all.getString(all.getColumnIndex(DBHelper.colPriceRange)));
		assertTrue(all.moveToNext());
		assertEquals("0902", all.getString(all.getColumnIndex(DBHelper.colTel)));
		all.close();
		// The ViewBookMarks view must see the same two rows as the table.
		Cursor view = db.getReadableDatabase().rawQuery("SELECT * FROM ViewBookMarks", null);
		assertEquals(2, view.getCount());
		view.close();

		// Deletion goes by business id, not by row position, so removing 5 leaves 6.
		db.deleteBookMark(5);
		assertEquals(1, db.getBookMarkCount());
		db.deleteAllBookMark();
		assertEquals(0, db.getBookMarkCount());
	}

	@Test
	public void loadingDialogIsShownWithItsOwnLayout() {
		// show builds and shows the dialog in one call; its content's first child is a layout
		// whose first child is a ProgressBar.
		myDialogLoading dialog = myDialogLoading.show(activity);
		assertTrue(dialog.isShowing());
		ViewGroup content = dialog.findViewById(android.R.id.content);
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
	}

	@Test
	public void helpersWorkOnRealInput() {
		// getExternalLink strips the query only when openoutlink=1 is the first parameter; with
		// another parameter before it, or with a null link, it answers null.
		assertEquals("http://www.app.example/out", Constant.getExternalLink("http://www.app.example/out?openoutlink=1"));
		assertNull(Constant.getExternalLink("http://www.app.example/out?a=1&openoutlink=1"));
		assertNull(Constant.getExternalLink(null));

		// An external link is kept whole. A blank url or a missing image gives null, and a
		// relative image path is joined to the push upload folder on the run host.
		CloudMessage m = new CloudMessage();
		m.type = CloudMessage.TYPE.EXTERNAL_LINK;
		m.url = "http://other.example/x";
		assertEquals("http://other.example/x", m.getFullUrl());
		m.url = " ";
		assertNull(m.getFullUrl());
		assertNull(m.getFullImageUrl());
		m.imageUrl = "/sale.png";
		assertEquals("http://run.sample.example/public/uploads/push/sale.png", m.getFullImageUrl());

		// decodeUrl turns + into a space and UTF-8 escapes into letters.
		assertEquals("Phở 24", Utils.decodeUrl("Ph%E1%BB%9F+24"));
		// addParamUrl appends with & when a query exists, and a second call on its own output
		// changes nothing, so a URL may pass through it twice.
		String once = Utils.addParamUrl(activity, "http://www.app.example/a?b=1");
		assertTrue(once.startsWith("http://www.app.example/a?b=1&uuid="));
		assertEquals(once, Utils.addParamUrl(activity, once));
	}
}
