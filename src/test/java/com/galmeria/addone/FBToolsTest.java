/*
 * Drives FBTools through a Robolectric MainActivity against the in-memory Graph, whose users,
 * grants and scores sit in static maps. A login is answered by handing the started login Intent
 * back with id and name extras, and MainActivity forwards that result to FBTools and then
 * LoginManager. Graph answers run on the main looper, so idle() must run before reading what a
 * request changed. The FBTools singleton and the Graph maps persist between tests, so each test
 * signs in its own ids.
 */
package com.galmeria.addone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** One test a job, through MainActivity; the stand-in graph outlives a test, so each test has its own players. */
@RunWith(RobolectricTestRunner.class)
public class FBToolsTest {
	/**
	 * The singleton that MainActivity.onCreate initialises; its user, board and token state is not
	 * reset between tests.
	 */
	private final FBTools fb = FBTools.getInstance();
	private MainActivity activity;

	@Before
	public void start() {
		// setup() runs onCreate, so each test starts with FBTools.init called on a new activity
		// and a ShareDialog bound to it.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The next screen that FBTools opened. */
	private Intent screen() {
		// Removes the Intent from the shadow's queue, so the next call sees the next one; with
		// none queued, the null result makes this throw.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Answers the login screen through the Activity; a cached head image keeps outside hosts unasked. */
	private void answer(String id, String name, int resultCode) throws IOException {
		new File(activity.getFilesDir(), id + ".png").createNewFile();
		// receiveResult finds the request code the Intent was started with and calls
		// onActivityResult; only RESULT_OK with both extras signs the user in.
		shadowOf(activity).receiveResult(screen(), resultCode, new Intent().putExtra("id", id).putExtra("name", name));
	}

	private void login(String id, String name) throws IOException {
		fb.FBLogInWithReadPermissions(activity);
		answer(id, name, Activity.RESULT_OK);
	}

	private static void idle() {
		// Runs the Runnables that GraphRequest.executeAsync posted; until then no graph callback
		// has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startMakesFreshCallbackManagerAndForwardsResults() throws IOException {
		CallbackManager before = fb.getCallbackManager();
		// A second start() calls init again, and the assertion shows it installs a new
		// CallbackManager.
		start();
		assertNotSame(before, fb.getCallbackManager());
		assertNotNull(activity.shareDialog);
		// Logging out first makes the later assertion depend only on the result forwarded through
		// the new activity.
		fb.FBLogout(activity);
		login("s1", "Sam");
		assertTrue(fb.isLogout(activity));
	}

	@Test
	public void loginAddsPermissionsCancelKeepsNoneLogoutClears() throws IOException {
		fb.FBLogout(activity);
		fb.FBLogInWithReadPermissions(activity);
		answer("l2", "Lee", Activity.RESULT_CANCELED);
		assertFalse(fb.isLogout(activity));

		login("l2", "Lee");
		assertTrue(fb.isLogout(activity));
		assertTrue(fb.hasPermission("user_friends"));
		assertFalse(fb.hasPermission("publish_actions"));
		// Graph.signIn adds new grants to the earlier ones for the same id: {user_friends}, then
		// {publish_actions}, gives a token holding both.
		fb.FBLogInWithPubilshPermissions(activity);
		answer("l2", "Lee", Activity.RESULT_OK);
		assertTrue(fb.hasPermission("user_friends") && fb.hasPermission("publish_actions"));

		// Logout drops only the token; Graph keeps the grants, but hasPermission no longer sees
		// them.
		fb.FBLogout(activity);
		assertFalse(fb.isLogout(activity));
		assertFalse(fb.hasPermission("user_friends"));
	}

	@Test
	public void fetchPlayerOnlyWithPermissionAndKeepsInfoOnError() throws Exception {
		login("p3", "Pat");
		// Lacking publish_actions, a login screen asking only for it is expected; screen()
		// consumes it unanswered, so no profile is fetched.
		fb.FBRequests(activity, "me", "publish_actions");
		assertEquals(Collections.singletonList("publish_actions"), screen().getStringArrayListExtra("permissions"));
		idle();
		assertNotEquals("p3", fb.getUserId());

		fb.FBRequests(activity, "me", "user_friends");
		idle();
		assertEquals("p3", fb.getUserId());
		assertEquals("Pat", fb.getUserName());

		fb.FBLogout(activity);
		// With no token and nothing to ask, no screen opens and the failed request leaves the
		// earlier id in place.
		fb.FBRequests(activity, "me", "");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("p3", fb.getUserId());
	}

	@Test
	public void postScoreStoresPlayersScore() throws IOException {
		login("c4", "Cy");
		fb.postScore(activity, "7");
		fb.getScore(activity);
		fb.loadRankData(activity);
		idle();
		// Scores from other tests stay in Graph, so only the tail is checked; each entry reads
		// name,id,score.
		assertTrue(fb.loadUserRankData().endsWith("Cy,c4,7"));
	}

	@Test
	public void leaderboardHighestFirstAndKeptOnError() throws Exception {
		// A fresh instance, not the singleton, starts its index at 1.
		assertEquals(1, new FBTools().getRankingIndex());
		login("b5", "Bob");
		fb.postScore(activity, "900");
		login("a5", "Ann");
		fb.postScore(activity, "800");
		fb.FBRequests(activity, "me", "");
		fb.loadRankData(activity);
		idle();
		// Graph sorts highest first and entries are joined with '*'; Ann, signed in last, sits at
		// index 2.
		assertTrue(fb.loadUserRankData().startsWith("Bob,b5,900*Ann,a5,800"));
		assertEquals(2, fb.getRankingIndex());
		assertEquals("b5", fb.loadUserRankData(activity).getJSONArray("data").getJSONObject(0).getJSONObject("user").getString("id"));

		String board = fb.loadUserRankData();
		fb.FBLogout(activity);
		fb.loadRankData(activity);
		idle();
		// Loading without a token fails, and the earlier board string is kept.
		assertEquals(board, fb.loadUserRankData());
	}

	@Test
	public void shareScoreAndRankShowLinkContent() {
		fb.shareScore(activity.shareDialog, "42", null);
		Intent shown = screen();
		assertEquals("Tap me +1", shown.getStringExtra("title"));
		// Score 42 follows the exclamation mark with no space; rank 3 below gets two spaces after
		// the full stop.
		assertEquals("I just broke a new record!42!\nCome and check it out!", shown.getStringExtra("description"));
		assertEquals("http://ads.gamestudio.example/interface/clickmefb.php", shown.getStringExtra("contentUrl"));
		assertEquals("http://cdn.gamestudio.example/tapme_256.png", shown.getStringExtra("imageUrl"));
		fb.shareRank(activity.shareDialog, "3", null);
		assertEquals("I just ranked No.  3!\nCome and Beat me!", screen().getStringExtra("description"));
	}

	@Test
	public void sharePictureShowsDialogElsePostsWithPublishPermission() throws IOException {
		File picture = new File(activity.getFilesDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		login("m7", "Mo");
		// No app answers com.facebook.SHARE yet, so photos can't show; the test expects an error
		// log here and a success log once publish_actions is granted.
		fb.shareMake(activity.shareDialog, "5", picture.getPath());
		fb.FBLogInWithPubilshPermissions(activity);
		answer("m7", "Mo", Activity.RESULT_OK);
		fb.shareMake(activity.shareDialog, "5", picture.getPath());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("HelloFacebook");
		assertTrue(logged.get(0).msg.startsWith("Error: "));
		assertEquals("Success!", logged.get(1).msg);

		ResolveInfo shareApp = new ResolveInfo();
		shareApp.activityInfo = new ActivityInfo();
		shareApp.activityInfo.packageName = "app.example";
		shareApp.activityInfo.name = "Share";
		// Registering an activity for the share action makes ShareDialog.canShow true for photos,
		// so the dialog opens and nothing new is logged.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("com.facebook.SHARE"), shareApp);
		fb.shareMake(activity.shareDialog, "5", picture.getPath());
		List<Bitmap> shown = screen().getParcelableArrayListExtra("photos");
		assertEquals(4, shown.get(0).getWidth());
		assertEquals(2, ShadowLog.getLogsForTag("HelloFacebook").size());

		// A path that can't be read makes Utils throw, and no screen is expected.
		fb.shareMake(activity.shareDialog, "5", new File(activity.getFilesDir(), "none.png").getPath());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void inviteShowsBothUrls() {
		fb.inviteFriends(activity, "https://app.example/link", "https://app.example/preview.png");
		Intent shown = screen();
		assertEquals("https://app.example/link", shown.getStringExtra("applinkUrl"));
		assertEquals("https://app.example/preview.png", shown.getStringExtra("previewImageUrl"));
	}

	@Test
	public void headImageDownloadedOncePerId() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AtomicInteger fetched = new AtomicInteger();
		// Port 0 takes any free local port; the handler counts requests and serves a 3x2 PNG.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			fetched.incrementAndGet();
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/h9.png";
			fb.getHttpBitmap(url, "h9");
			// The second call finds h9.png saved by the first, so the server counts one request.
			fb.getHttpBitmap(url, "h9");
		} finally {
			server.stop(0);
		}
		assertEquals(1, fetched.get());
		assertEquals(3, BitmapFactory.decodeFile(new File(activity.getFilesDir(), "h9.png").getPath()).getWidth());
	}

	@Test
	public void readsUserFriendsAndListFromGraphJson() throws IOException {
		Map<String, String> user = fb.getUserInfo("{\"id\":\"u1\",\"name\":\"Uma\"}");
		assertEquals("Uma", user.get("name"));
		assertEquals(Collections.singletonMap("id", "u1"), fb.getUserInfo("{\"id\":\"u1\"}"));

		new File(activity.getFilesDir(), "f1.png").createNewFile();
		new File(activity.getFilesDir(), "f2.png").createNewFile();
		String fay = "{\"user\":{\"name\":\"Fay\",\"id\":\"f1\"},\"score\":5}";
		String hal = "{\"user\":{\"name\":\"Hal\",\"id\":\"f2\"},\"score\":1}";
		// Of Fay, the id-less Gus and Hal, only Fay is expected; her icon URL is built from id f1
		// with width and height 254.
		List<Map<String, String>> friends = fb.getFriendInfo("{\"data\":[" + fay + ",{\"user\":{\"name\":\"Gus\"}}," + hal + "]}");
		assertEquals(1, friends.size());
		assertEquals("f1", friends.get(0).get("id"));
		assertEquals("5", friends.get(0).get("score"));
		assertEquals("https://graph.facebook.com/f1/picture?width=254&height=254", friends.get(0).get("iconURL"));

		fb.getFriendlist("{\"data\":[" + fay + "," + hal + "]}");
		// The board keeps the JSON's order, joining the name,id,score entries with '*'.
		assertEquals("Fay,f1,5*Hal,f2,1", fb.loadUserRankData());
	}
}
