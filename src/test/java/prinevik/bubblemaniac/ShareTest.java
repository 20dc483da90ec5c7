/*
 * Drives the sharing screens, the game's board sync and the leaderboard screen under Robolectric,
 * and checks what reaches the ScoreServer, the Facebook request feed and session, the toasts and
 * the stored preferences. setUp resets the static game and SDK state and starts a fresh server for
 * every test, and tearDown stops it and destroys any game left running. Facebook requests answer
 * off the main thread, so every wait goes through await, which idles the main looper between
 * checks. The helpers share, tweet, play and gameOver script the multi-step flows, and stored and
 * board flatten preferences and the score board into single strings so one assertion covers a
 * whole state.
 */
package prinevik.bubblemaniac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import prinevik.Twitter.Connecttwitter;
import scoreserver.ScoreServer;

/**
 * Sharing and leaderboards: Facebook share, Twitter share, leaderboard sync in the
 * game, the online part of the high-score screen and the leaderboard screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Toast text each successful wall post must leave; awaitWallPosts requires it to be the latest
	 * toast.
	 */
	private static final String POSTED = "Message posted to your facebook wall!!";
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Every game controller that play starts, so tearDown can destroy whichever is still alive.
	 */
	private final List<ActivityController<main>> games = new ArrayList<>();
	/**
	 * Recreated for each test; record(id) and count() show what the share flows sent, with ids
	 * counting up from 1.
	 */
	private ScoreServer server;

	@Before
	public void setUp() throws java.io.IOException {
		// Gives every media source a duration of 100 and no preparation delay, so sound loading in
		// the screens does not fail.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Static state is cleared so each test starts alike: with the identity properties cleared,
		// sign-ins come out as the default user "Player One" with id 100001, as the first tests
		// assert.
		Request.reset();
		System.clearProperty("facebook.user.id");
		System.clearProperty("facebook.user.name");
		// assertRewardedOnce expects 4, so the first share has to add 2 to this starting value.
		Splash.defuse_count = 2;
		Splash.twit_msg = null;
		Splash.fetchAvailableDisplayInterstitial = null;
		main.play_pause = false;
		main.score = 0;
		server = ScoreServer.start(80);
	}

	@After
	public void tearDown() {
		server.stop();
		// play already destroys every game but the newest, so only those not yet destroyed are
		// torn down here.
		for (ActivityController<main> game : games) {
			if (!game.get().isDestroyed()) {
				game.pause().stop().destroy();
			}
		}
		// The static counter on main outlives the activity, so it is cancelled and cleared before
		// the next test.
		if (main.my_count_bonus != null) {
			main.my_count_bonus.cancel();
			main.my_count_bonus = null;
		}
	}

	/**
	 * Polls every 20 ms for up to 5 s; a timeout fails the test, and an interrupted sleep becomes
	 * an AssertionError.
	 */
	private static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Request callbacks are posted to the main looper; unless it is idled they never run
			// and the condition never turns true.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Builds the extras Score_Stats reads after a game: score, bursts, multiplier -1, the timer
	 * text and the best score.
	 */
	private Intent gameOver(int score, int burst, int highScore) {
		return new Intent(app, Score_Stats.class).putExtra("Score", score).putExtra("Burst", burst)
				.putExtra("Multiplier", -1).putExtra("timer", "00 : 01 : 05").putExtra("high_score", highScore);
	}

	/** Taps the icon; Score_Stats then asks which of the three to share, the others send at once. */
	private void share(Activity screen, int icon, int choice) {
		// Reset so getLatestAlertDialog returns the dialog from this click rather than one from an
		// earlier share.
		ShadowAlertDialog.reset();
		screen.findViewById(icon).performClick();
		if (screen instanceof Score_Stats) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The checked item picks the variant; in the tests choices 0, 1 and 2 show up as flags
			// 0, 1 and 2 in the server records.
			dialog.getListView().setItemChecked(choice, true);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	private void awaitWallPosts(int count) {
		// Both counts must match exactly, so an extra post or a missing toast keeps the wait going
		// until it times out.
		await(count + " wall posts", () -> Request.feed().size() == count && ShadowToast.shownToastCount() == count
				&& POSTED.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Compares a server record with the figures storeStats saved; the multiplier and best score
	 * vary per test, so they are passed in.
	 */
	private void assertStats(Map<String, String> record, String high, String multiplier) {
		assertEquals(high, record.get("hight_score"));
		assertEquals("00 : 06 : 10", record.get("max_time"));
		assertEquals("30", record.get("max_burst"));
		assertEquals(multiplier, record.get("max_multiplier"));
		assertEquals("4", record.get("total_game"));
		assertEquals("00 : 20 : 00", record.get("total_time"));
		assertEquals("90", record.get("total_burst"));
	}

	/**
	 * max_multiplier is not stored here, so tests that need it set it themselves.
	 */
	private void storeStats(int highest) {
		prefs.edit().putInt("highest_score", highest).putString("max_time", "00 : 06 : 10").putInt("max_burst", 30)
				.putInt("total_game", 4).putString("total_time", "00 : 20 : 00").putInt("total_burst", 90).commit();
	}

	/**
	 * The reward sets fb_maniac and raises the defuse count from 2 to 4, both stored and static;
	 * calling this again after a later share shows it was not granted twice.
	 */
	private void assertRewardedOnce() {
		assertTrue(prefs.getBoolean("fb_maniac", false));
		assertEquals(4, prefs.getInt("defuse_count", 0));
		assertEquals(4, Splash.defuse_count);
	}

	/** The app's score board as the stand-in answers it: "name=score" highest first. */
	private String board() {
		// One-element array, because the callback lambda cannot assign a local; await waits until
		// it is filled.
		JSONObject[] answer = new JSONObject[1];
		new Request(Session.getActiveSession(), "app/scores", null, HttpMethod.GET,
				r -> answer[0] = r.getGraphObject().getInnerJSONObject()).executeAsync();
		await("the score board", () -> answer[0] != null);
		JSONArray data = answer[0].optJSONArray("data");
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.optJSONObject(i);
			// Rows keep the server's order and are joined as "name=score", for example "Player
			// One=1200" for a single row.
			rows.append(i == 0 ? "" : ",").append(row.optJSONObject("user").optString("name")).append('=').append(row.optInt("score"));
		}
		return rows.toString();
	}

	@Test
	public void scoreStatsSharesEachChoiceToFacebookAndRewardsOnce() {
		// Best score 1200 against a game score of 700, so the board check shows that the stored
		// best is what gets posted.
		storeStats(1200);
		prefs.edit().putBoolean("total_time_5", true).commit();
		Score_Stats screen = Robolectric.buildActivity(Score_Stats.class, gameOver(700, 12, 1200)).setup().get();

		// Choice 0 sends a record with flag 0 and empty stats fields, opens the session and posts
		// to the wall with a link ending in the record id.
		share(screen, R.id.imageView_fb, 0);
		awaitWallPosts(1);
		Map<String, String> first = server.record("1");
		assertEquals("9,11", first.get("req"));
		assertEquals("0", first.get("flag"));
		assertEquals("", first.get("hight_score"));
		assertEquals("", first.get("total_burst"));
		assertEquals("Player One", first.get("name"));
		assertEquals("100001", first.get("photo"));
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals("Player One=1200", board());
		Bundle post = Request.feed().get(0);
		assertEquals("http://api.example/bubblemaniac/score/1", post.getString("link"));
		assertTrue(post.getString("description").contains("got 700 points & burst 12 bubbles"));
		assertRewardedOnce();

		// Choices 1 and 2 make records 2 and 3; the first reward must not be granted again.
		share(screen, R.id.imageView_fb, 1);
		awaitWallPosts(2);
		share(screen, R.id.imageView_fb, 2);
		awaitWallPosts(3);
		for (String id : new String[] { "2", "3" }) {
			Map<String, String> record = server.record(id);
			assertEquals("9,11", record.get("req"));
			// Records 2 and 3 come from choices 1 and 2, so each flag is the record id minus one.
			assertEquals(String.valueOf(Integer.parseInt(id) - 1), record.get("flag"));
			assertStats(record, "1200", "");
			assertEquals("Player One", record.get("name"));
		}
		assertEquals("http://api.example/bubblemaniac/score/3", Request.feed().get(2).getString("link"));
		// Three records after three shares shows that each share created exactly one.
		assertEquals(3, server.count());
		assertRewardedOnce();
	}

	@Test
	public void statsSharesItsFiguresToFacebookAndRewardsOnce() {
		// These properties set the identity of the next sign-in, which the record's name and photo
		// then carry.
		System.setProperty("facebook.user.id", "200002");
		System.setProperty("facebook.user.name", "Stat Fan");
		storeStats(1500);
		prefs.edit().putInt("max_multiplier", 3).putBoolean("bubble_manic", true).putBoolean("pro_proper", true).commit();
		Stats screen = Robolectric.buildActivity(Stats.class).setup().get();

		share(screen, R.id.imageView_fb, 0);
		awaitWallPosts(1);
		Map<String, String> record = server.record("1");
		assertEquals("2,9,14", record.get("req"));
		assertEquals("1", record.get("flag"));
		assertStats(record, "1500", "3");
		assertEquals("Stat Fan", record.get("name"));
		assertEquals("200002", record.get("photo"));
		assertTrue(Session.getActiveSession().isOpened());
		Bundle post = Request.feed().get(0);
		assertEquals("http://game-server.example/bubblemaniac/score/1", post.getString("link"));
		assertTrue(post.getString("description").contains("highest score is 1500"));
		assertRewardedOnce();

		// A second share adds one more post under the same name but no second reward.
		share(screen, R.id.imageView_fb, 0);
		awaitWallPosts(2);
		assertEquals("Stat Fan", server.record("2").get("name"));
		assertRewardedOnce();
	}

	@Test
	public void achievementsSharesToFacebookAndRewardsOnce() {
		prefs.edit().putBoolean("popup", true).putBoolean("twitter_maniac", true).commit();
		AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class).setup().get();

		share(screen, R.id.imageView4, 0);
		awaitWallPosts(1);
		Map<String, String> record = server.record("1");
		assertEquals("8,9,10", record.get("req"));
		assertEquals("0", record.get("flag"));
		assertEquals("", record.get("hight_score"));
		assertEquals("Player One", record.get("name"));
		assertEquals("100001", record.get("photo"));
		assertTrue(Session.getActiveSession().isOpened());
		Bundle post = Request.feed().get(0);
		assertEquals("http://bubble-scores.example/bubblemaniac/score/1", post.getString("link"));
		assertTrue(post.getString("description").contains("unlocked 3 achivements"));
		assertRewardedOnce();

		share(screen, R.id.imageView4, 0);
		awaitWallPosts(2);
		assertEquals("Player One", server.record("2").get("name"));
		assertRewardedOnce();
	}

	@Test
	public void offlineSharesSayNoNetworkConnection() {
		// Every network type is marked disconnected through the shadow connectivity manager.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
			Shadows.shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		}
		// Each screen has a Facebook and a Twitter icon; on the achievements screen they use
		// different view ids.
		Activity[] screens = { Robolectric.buildActivity(Score_Stats.class, gameOver(700, 12, 700)).setup().get(),
				Robolectric.buildActivity(Stats.class).setup().get(),
				Robolectric.buildActivity(AchievementActivity.class).setup().get() };
		for (Activity screen : screens) {
			boolean achievements = screen instanceof AchievementActivity;
			for (int icon : new int[] { achievements ? R.id.imageView4 : R.id.imageView_fb,
					achievements ? R.id.imageView5 : R.id.imageView_twitter }) {
				// Both shadows are reset for each tap so the assertions below apply only to that
				// tap.
				ShadowToast.reset();
				ShadowAlertDialog.reset();
				screen.findViewById(icon).performClick();
				assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
			}
		}
		// Idling once more lets anything the clicks posted run before checking that nothing
		// reached the server.
		ShadowLooper.idleMainLooper();
		assertEquals(0, server.count());
		// No session was opened, because every share stopped at the network check.
		assertNull(Session.getActiveSession());
	}

	/** Shares to Twitter and opens Connecttwitter as asked: it tweets the link, rewards once, finishes. */
	private void tweet(Activity screen, int icon, int choice, String linkPrefix) {
		// Waits for Connecttwitter to start, builds it from that intent, and expects it to open
		// the tweet composer and finish at once.
		share(screen, icon, choice);
		Intent[] next = new Intent[1];
		await("Connecttwitter", () -> (next[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(Connecttwitter.class.getName(), next[0].getComponent().getClassName());
		// Record ids count up from 1, so server.count() is the id of the record this share just
		// created and the message must end with its link.
		assertTrue(Splash.twit_msg, Splash.twit_msg.endsWith(linkPrefix + server.count()));
		Connecttwitter twitter = Robolectric.buildActivity(Connecttwitter.class, next[0]).setup().get();
		assertTrue(twitter.isFinishing());
		Intent composer = Shadows.shadowOf(twitter).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, composer.getAction());
		// The composer address must carry the whole message, UTF-8 URL-encoded exactly as Java
		// encodes it.
		assertEquals("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(Splash.twit_msg, StandardCharsets.UTF_8),
				composer.getDataString());
		assertTrue(prefs.getBoolean("twitter_maniac", false));
		// Stays 4 on the second and third tweet, showing the reward is granted only on the first.
		assertEquals(4, prefs.getInt("defuse_count", 0));
	}

	@Test
	public void twitterShareFromEachScreenTweetsTheServerLinkAndRewardsOnce() {
		storeStats(1200);
		prefs.edit().putBoolean("total_time_5", true).commit();
		Score_Stats scoreStats = Robolectric.buildActivity(Score_Stats.class, gameOver(700, 12, 1200)).setup().get();
		tweet(scoreStats, R.id.imageView_twitter, 2, "http://api.example/bubblemaniac/score/");
		Map<String, String> record = server.record("1");
		assertEquals("10,11", record.get("req"));
		assertEquals("2", record.get("flag"));
		assertStats(record, "1200", "0");
		assertTrue(Splash.twit_msg.contains("got 700 points & burst 12 bubbles"));

		Stats stats = Robolectric.buildActivity(Stats.class).setup().get();
		tweet(stats, R.id.imageView_twitter, 0, "http://game-server.example/bubblemaniac/score/");
		record = server.record("2");
		assertEquals("10,11", record.get("req"));
		assertEquals("1", record.get("flag"));
		assertStats(record, "1200", "0");
		assertTrue(Splash.twit_msg.contains("highest score is 1200"));

		AchievementActivity achievements = Robolectric.buildActivity(AchievementActivity.class).setup().get();
		tweet(achievements, R.id.imageView5, 0, "http://bubble-scores.example/bubblemaniac/score/");
		record = server.record("3");
		assertEquals("10,11", record.get("req"));
		assertEquals("0", record.get("flag"));
		assertEquals("", record.get("hight_score"));
		assertTrue(Splash.twit_msg.contains("unlocked 2 achivements"));
		assertEquals(3, server.count());
	}

	/** Caches a sign-in as that user, as a finished earlier session would. */
	private void signIn(String id, String name) {
		System.setProperty("facebook.user.id", id);
		System.setProperty("facebook.user.name", name);
		// Clears any token cached by an earlier sign-in, so the new session signs in as the id and
		// name just set.
		new Session(app).closeAndClearTokenInformation();
		Session session = new Session(app);
		session.openForRead(new Session.OpenRequest(null));
		await("sign-in", session::isOpened);
		// Only the cached token is kept: with no active session, the game has to pick up the
		// sign-in itself.
		Session.setActiveSession(null);
	}

	/** Starts the game as the cached user with that stored best and waits for the board sync. */
	private main play(String id, String name, int highest, int players) {
		// Destroys the previous game first so only one game instance is syncing the board.
		if (!games.isEmpty()) {
			games.get(games.size() - 1).pause().stop().destroy();
		}
		signIn(id, name);
		prefs.edit().putInt("highest_score", highest).commit();
		ActivityController<main> game = Robolectric.buildActivity(main.class).setup();
		games.add(game);
		// An empty list still splits into one element, so with one player the length check alone
		// would pass at once; contains(id) makes the wait last until this user's sync is stored.
		await(players + " players synced", () -> prefs.getString("comma_seperated_id", "").split(",").length == players
				&& prefs.getString("comma_seperated_id", "").contains(id));
		return game.get();
	}

	/**
	 * Format is "rank/best/id", then three "name=score/id" slots, then the comma-joined names,
	 * scores and ids, with -1 or null where nothing is stored.
	 */
	private String stored() {
		StringBuilder s = new StringBuilder();
		s.append(prefs.getInt("pref_user_no", -1)).append('/').append(prefs.getInt("pref_user_highscore", -1))
				.append('/').append(prefs.getString("pref_user_id", null));
		for (int i = 1; i <= 3; i++) {
			s.append(' ').append(prefs.getString("pref_user_name" + i, null)).append('=').append(prefs.getInt("pref_highscore" + i, -1))
					.append('/').append(prefs.getString("pref_user_id" + i, null));
		}
		return s.append(' ').append(prefs.getString("comma_seperated_name", null)).append(' ')
				.append(prefs.getString("comma_seperated_score", null)).append(' ')
				.append(prefs.getString("comma_seperated_id", null)).toString();
	}

	private static String picture(String id) {
		// Small profile picture address the game stores for each id, used to check the image
		// preferences and row tags.
		return "http://graph.facebook.com/" + id + "/picture?type=small";
	}

	@Test
	public void gameStartSyncsTheBoardForOneTwoAndMorePlayers() {
		play("100001", "Ann", 300, 1);
		// With a single player the rank is 0 and slots 2 and 3 stay unset (null and -1).
		assertEquals("0/300/100001 Ann=300/100001 null=-1/null null=-1/null Ann 300 100001", stored());
		assertEquals(picture("100001"), prefs.getString("pref_user_image", null));
		assertEquals(picture("100001"), prefs.getString("comma_seperated_image", null));

		play("100002", "Bob", 500, 2);
		assertEquals("0/500/100002 Bob=500/100002 Ann=300/100001 null=-1/null Bob,Ann 500,300 100002,100001", stored());

		// The 400 player fits between 500 and 300, so the rank is 1 and the lists read
		// 500,400,300.
		play("100003", "Cy", 400, 3);
		assertEquals("1/400/100003 Bob=500/100002 Cy=400/100003 Ann=300/100001 Bob,Cy,Ann 500,400,300 100002,100003,100001",
				stored());

		// 450 ranks second, so the 300 player drops out of the slots but stays in the comma lists,
		// and pref_user_image2 holds the current user's picture.
		play("100004", "Dee", 450, 4);
		assertEquals("1/450/100004 Bob=500/100002 Dee=450/100004 Cy=400/100003 Bob,Dee,Cy,Ann 500,450,400,300 "
				+ "100002,100004,100003,100001", stored());
		assertEquals(picture("100002") + "," + picture("100004") + "," + picture("100003") + "," + picture("100001"),
				prefs.getString("comma_seperated_image", null));
		assertEquals(picture("100004"), prefs.getString("pref_user_image", null));
		assertEquals(picture("100004"), prefs.getString("pref_user_image2", null));
	}

	@Test
	public void afterAGameTheHighScoreScreenPostsTheScoreAndShowsTheFetchedRows() {
		play("100002", "Bob", 500, 1);
		play("100003", "Cy", 300, 2);
		HighSocre_Achievements screen = gameOver(play("100001", "Ann", 200, 3), 900);

		TextView second = screen.findViewById(R.id.textView_second_name);
		// Rows fill only after the fetch answers, so the wait ends when the second row shows the
		// 500 player.
		await("the fetched rows", () -> second.getVisibility() == View.VISIBLE && "Bob".contentEquals(second.getText()));
		assertEquals("Ann=900,Bob=500,Cy=300", board());
		assertEquals("You", ((TextView) screen.findViewById(R.id.textView_first_name)).getText().toString());
		assertEquals("900", ((TextView) screen.findViewById(R.id.textView_first_hs)).getText().toString());
		assertEquals("500", ((TextView) screen.findViewById(R.id.textView_second_hs)).getText().toString());
		TextView third = screen.findViewById(R.id.textView_third_name);
		assertEquals(View.VISIBLE, third.getVisibility());
		assertEquals("Cy", third.getText().toString());
		assertEquals("300", ((TextView) screen.findViewById(R.id.textView_third_hs)).getText().toString());
	}

	/** Ends the game with that score and opens the high-score screen it starts. */
	private static HighSocre_Achievements gameOver(main game, int score) {
		// Sets the static score Game_Over reads, then advances the main looper by one second so
		// work posted with a delay up to that runs and starts the next screen.
		main.score = score;
		game.Game_Over(game);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		Intent next = Shadows.shadowOf(game).getNextStartedActivity();
		assertEquals(HighSocre_Achievements.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HighSocre_Achievements.class, next).setup().get();
	}

	@Test
	public void aPlayerMovingUpFromTheSecondRowKeepsTheThirdRow() {
		play("100001", "Ann", 9000, 1);
		play("100003", "Cy", 4000, 2);
		main game = play("100002", "Bob", 7000, 3);
		assertEquals(1, prefs.getInt("pref_user_no", -1));
		HighSocre_Achievements screen = gameOver(game, 9900);

		TextView third = screen.findViewById(R.id.textView_third_name);
		await("the fetched rows", () -> third.getVisibility() == View.VISIBLE);
		assertEquals("You 9900", GameTest.row(screen, R.id.textView_first_name, R.id.textView_first_hs));
		assertEquals("Ann 9000", GameTest.row(screen, R.id.textView_second_name, R.id.textView_second_hs));
		assertEquals("Cy 4000", GameTest.row(screen, R.id.textView_third_name, R.id.textView_third_hs));
	}

	/** Waits until every stand-in Facebook request has answered and its callback has run. */
	private static void settle() {
		// Both conditions are needed: a callback is posted to the main looper only once the
		// request thread has done its work, so an idle looper alone can come too early.
		await("the answers", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("RequestAsyncTask")) && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void refusedScoreRequestsLeaveTheStoredBoardAsItWas() throws Exception {
		main game = play("100001", "Ann", 300, 1);
		String before = stored();
		// game.High_Score_post and GetLeaderBoardData both run against this unopened session, and
		// the stored board must come out unchanged.
		Session.setActiveSession(new Session(app)); // signed in before, not open: each request is refused
		game.High_Score_post(Session.getActiveSession());
		// GetLeaderBoardData is private, so it is reached through reflection with setAccessible.
		Method fetch = main.class.getDeclaredMethod("GetLeaderBoardData", String.class);
		fetch.setAccessible(true);
		fetch.invoke(game, "100001");
		settle();
		assertEquals(before, stored());
	}

	@Test
	public void aRefusedWallPostEarnsNothingAndSaysNothing() throws Exception {
		AchievementActivity screen = Robolectric.buildActivity(AchievementActivity.class).setup().get();
		signIn("100001", "Ann");
		// Grants publish permission to a fresh session before an unopened one becomes active, so
		// the post fails on the session, not on a missing permission.
		new Session(app).requestNewPublishPermissions(new Session.NewPermissionsRequest(screen, Arrays.asList("publish_actions")));
		Session.setActiveSession(new Session(app)); // may publish, but not open: the post is refused
		Method post = AchievementActivity.class.getDeclaredMethod("publishStory");
		post.setAccessible(true);
		post.invoke(screen);
		settle();
		// A refused post shows no toast, sets no fb_maniac and leaves the defuse count at its
		// starting 2.
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(prefs.getBoolean("fb_maniac", false));
		assertEquals(2, Splash.defuse_count);
	}

	@Test
	public void leaderboardListsTheStoredRowsInOrderOrSaysNotAvailable() {
		Main_Screen menu = Robolectric.buildActivity(Main_Screen.class).setup().get();
		menu.findViewById(R.id.imageView_leaderboard).performClick();
		Intent open = Shadows.shadowOf(menu).getNextStartedActivity();
		// With no stored lists the list view is GONE and the "not available" text is shown.
		Fb_LeaderBoard empty = Robolectric.buildActivity(Fb_LeaderBoard.class, open).setup().get();
		assertEquals(View.GONE, empty.findViewById(R.id.lst_HighScore).getVisibility());
		TextView none = empty.findViewById(R.id.textView_no);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(app.getString(R.string.leaderboards_not_available), none.getText().toString());

		prefs.edit().putString("comma_seperated_name", "Bob,Dee,Cy").putString("comma_seperated_score", "500,450,400")
				.putString("comma_seperated_image", picture("100002") + "," + picture("100004") + "," + picture("100003")).commit();
		// The same intent is reused; the new screen reads the three comma lists during setup.
		Fb_LeaderBoard board = Robolectric.buildActivity(Fb_LeaderBoard.class, open).setup().get();
		assertEquals(View.GONE, board.findViewById(R.id.textView_no).getVisibility());
		ListView list = board.findViewById(R.id.lst_HighScore);
		assertEquals(3, list.getAdapter().getCount());
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			// A null convertView inflates a fresh row each time; the image view's tag holds the
			// picture address checked below.
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.textView_username)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.textView_userscore)).getText()).append(' ')
					.append(row.findViewById(R.id.imageView_user_image).getTag()).append(';');
		}
		assertEquals("Bob=500 " + picture("100002") + ";Dee=450 " + picture("100004") + ";Cy=400 " + picture("100003") + ";",
				rows.toString());
	}
}
