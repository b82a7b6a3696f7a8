/*
 * Signs in two players in turn by answering each login Intent, fetches each profile with
 * user_friends and posts the score, idling the main looper after each async step so the graph
 * answer lands before the next. It then loads and prints the board, the last player's rank and the
 * share screen's text.
 */
package com.galmeria.addone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The README's start: plays the game's part once and prints what comes back; it asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void play() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity screens = shadowOf(activity);
		FBTools fb = FBTools.getInstance();
		// Each row is id, name and score; Bob, signed in last, is the user whose rank is printed.
		String[][] players = { { "1001", "Ann", "120" }, { "1002", "Bob", "340" } };
		for (String[] player : players) {
			// A cached head image, so that no outside host is asked for it.
			new File(activity.getFilesDir(), player[0] + ".png").createNewFile();
			fb.FBLogInWithReadPermissions(activity);
			Intent login = screens.getNextStartedActivityForResult().intent;
			screens.receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("id", player[0]).putExtra("name", player[1]));
			fb.FBRequests(activity, "me", "user_friends");
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Player: " + fb.getUserId() + " " + fb.getUserName());
			fb.postScore(activity, player[2]);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fb.loadRankData(activity);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Leaderboard: " + fb.loadUserRankData());
		System.out.println("Rank of " + fb.getUserName() + ": " + fb.getRankingIndex());
		fb.shareScore(activity.shareDialog, "340", null);
		// The share screen's Intent is read back from the shadow's queue.
		System.out.println("Share screen: " + screens.getNextStartedActivityForResult().intent.getStringExtra("description"));
	}
}
