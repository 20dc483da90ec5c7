/*
 * Plays the game through its real screens under Robolectric. The menu's Play button starts main,
 * taps are dispatched at computed points on the MyImageView board, and the main looper is advanced
 * by hand to drive the clock, levels, bonus bar, bomb and revive dialogs. freshGame resets the
 * statics of main, Main_Screen, Splash, Level_Select and MyImageView before each test, because
 * they outlive activities. The helpers read the board's private fields by reflection to find where
 * each target is drawn, choose a point that hits only that target, and wait until a suitable
 * bubble shows.
 */
package prinevik.bubblemaniac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A game from the menu's Play and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * BOMB is the d_image value that marks a bomb slot. BONUS is the index these helpers use for
	 * the bonus bubble, after the five slots 0..4.
	 */
	private static final int BOMB = 12, BONUS = 5;
	private SharedPreferences prefs;

	@Before
	public void freshGame() {
		// Every media source gets a 100 ms duration with no preparation delay, so the game's sound
		// players can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Clears any Facebook session an earlier test left active.
		com.facebook.Session.setActiveSession(null);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The old instance is cancelled before it is dropped, so it cannot act on the statics set
		// up for this test.
		if (main.my_count_bonus != null) main.my_count_bonus.cancel();
		main.my_count_bonus = null;
		// These are chained assignments that zero the score, the clock and the burst and flash
		// counters together.
		main.score = main.second = main.min = main.hour = main.no_of_burst_bubbles = main.flash_showing = 0;
		main.score_multiplier = main.multiplier_level = main.bonus_count = 1;
		main.counter_value = 30;
		main.bubble_speed = 1000;
		main.play_pause = main.show_flash_msg = main.bonous_drawavble = main.above_10x = false;
		main.five_stage_without_bonous = false;
		main.achieved_achievement = "";
		Level_Select.level = 1;
		Main_Screen.game_over_flag = Main_Screen.progress_flag = Main_Screen.is_ad_show = false;
		Main_Screen.game_defulse_flag = 0;
		Main_Screen.sound = true;
		Splash.store_flag = false;
		Splash.defuse_count = 2;
		MyImageView.count_down_bonous = 14;
		MyImageView.mc2 = null;
	}

	// ---- a game, screen by screen ----

	@Test
	public void burstsScoreOnceClockCountsLevelsAndAchievementFlashes() {
		play();
		// The board starts at step 0, and one second of looper time brings it to 5.
		assertEquals(0, board().step);
		idle(1000);
		assertEquals(5, board().step);
		// The first tap on a plain bubble scores 200. A second tap on the same point scores
		// nothing, because that bubble is already burst.
		float[] p = tap(false);
		assertEquals(200, main.score);
		assertEquals(1, main.no_of_burst_bubbles);
		assertTrue(main.mp1.isPlaying());
		board().dispatchTouchEvent(down(p));
		assertEquals(200, main.score);
		idle(4000);
		// After 5 s the score label reads 200, and the timer label shows main.second zero-padded
		// in the "00 : 00 : SS" form.
		assertEquals("200", main.tv2.getText().toString());
		assertTrue(main.second >= 5);
		assertEquals(String.format("00 : 00 : %02d", main.second), main.tv_timer.getText().toString());
		// By now 32 s have passed, more than the 30 s on the level counter, so level 2 shows along
		// with its own background.
		idle(27000);
		assertEquals("2", main.tv3.getText().toString());
		assertEquals(R.drawable.level2, shadowOf(main.main_layout.getBackground()).getCreatedFromResId());
		int step = board().step;
		idle(2700); // at 667 ms a step: 4 or 5 steps (3 at most at 1000 ms)
		// step rises by 5 on each tick, so a gain of 20 or more needs at least 4 ticks in 2700 ms,
		// which the level-1 pace cannot reach.
		assertTrue(board().step - step >= 20);
		// This polls in 100 ms steps, for up to 40 s, until the achievement banner is visible. By
		// then the game has reached level 3.
		for (int i = 0; i < 400 && main.textView_achievements.getVisibility() != View.VISIBLE; i++) idle(100);
		assertEquals(3, Level_Select.level);
		assertEquals("Beginer Bubble manic achieved.", main.textView_achievements.getText().toString());
		assertTrue(prefs.getBoolean("beginer_bubble_manic", false));
		// The achievement adds one water bubble to the stored count, so the starting 2 becomes 3.
		assertEquals(3, prefs.getInt("defuse_count", 0));
		// achieved_achievement collects this game's unlocked achievement ids, comma-separated,
		// starting with "1".
		assertEquals("1", main.achieved_achievement);
	}

	@Test
	public void bonusDoublesBurstsWhileTheBarCountsDown() {
		play();
		float[] p = null;
		for (int i = 0; i < 1500 && p == null; i++) { // a bonus whose bar ends within the level
			// A bonus is taken only when more than 17 s remain on the level counter, or on level
			// 5. The bar checked below is still running at 12 s and is gone by 16 s.
			if (main.bonous_drawavble && (Level_Select.level == 5 || main.counter_value > 17)) p = freePoint(board(), BONUS);
			if (p == null) idle(1000);
		}
		assertNotNull("no bonus showed", p);
		board().dispatchTouchEvent(down(p));
		long tapped = SystemClock.uptimeMillis();
		// The bonus tap sets the multiplier to 2 at once. The bar becomes visible after the next
		// 100 ms of looper time.
		assertEquals(2, main.score_multiplier);
		idle(100);
		assertEquals(View.VISIBLE, main.p_bar.getVisibility());
		int before = main.score;
		tap(false);
		// While the multiplier is 2, a plain bubble scores 2 × 200 = 400.
		assertEquals(400, main.score - before);
		idle(5000);
		// Halfway through its run the bar shows partial progress, strictly between 0 and 100.
		assertTrue(main.p_bar.getProgress() < 100 && main.p_bar.getProgress() > 0);
		// The wait runs to 12 s after the tap, measured from the tap's uptime, so the earlier
		// waits are counted.
		idle(tapped + 12000 - SystemClock.uptimeMillis());
		assertEquals(2, main.score_multiplier);
		idle(4000);
		// By 16 s the multiplier is back to 1 and the bar is hidden.
		assertEquals(1, main.score_multiplier);
		assertEquals(View.GONE, main.p_bar.getVisibility());
	}

	@Test
	public void bombThenReviveSpendsAWaterBubbleAndTheGameGoesOn() {
		main game = play().get();
		int slot = slotOf(tap(true));
		// A bombed slot switches to the explosion drawable. Slot 0's field is mImage and slots 1
		// to 4 are mImage1 to mImage4.
		assertEquals(R.drawable.bomb_dhamaka_big,
				shadowOf((Drawable) get(board(), "mImage" + (slot == 0 ? "" : slot))).getCreatedFromResId());
		// The revive dialog does not open during the tap itself. It is shown within the next 500
		// ms.
		assertNull(ShadowDialog.getLatestDialog());
		idle(500);
		Dialog revive = ShadowDialog.getLatestDialog();
		assertTrue(revive.isShowing());
		// With 2 water bubbles stored, the dialog shows 2 available and 1 to be used.
		assertEquals("2", ((TextView) revive.findViewById(R.id.txt_available)).getText().toString());
		assertEquals("1", ((TextView) revive.findViewById(R.id.txt_will_use)).getText().toString());
		int second = main.second;
		revive.findViewById(R.id.textView_revive_text).performClick();
		assertFalse(revive.isShowing());
		// Reviving spends one water bubble, so the stored 2 becomes 1.
		assertEquals(1, prefs.getInt("defuse_count", 0));
		idle(8000);
		// The clock keeps running after the revive: 8 s later at least 7 more seconds have been
		// counted.
		assertTrue(main.second >= second + 7);
		assertFalse(game.isFinishing());

		tap(true); // the last water bubble still saves the second bomb
		idle(500);
		revive = ShadowDialog.getLatestDialog();
		assertTrue(revive.isShowing());
		assertEquals("1", ((TextView) revive.findViewById(R.id.txt_will_use)).getText().toString());
		revive.findViewById(R.id.textView_revive_text).performClick();
		// The second revive spends the last water bubble, so the stored 1 becomes 0.
		assertEquals(0, prefs.getInt("defuse_count", -1));
		assertFalse(game.isFinishing());
	}

	@Test
	public void theBoardPlacesAndMovesItsBubblesOnASmallScreen() throws InterruptedException {
		// The small-screen qualifiers give the board a 240 × 320 dp area to place its bubbles in.
		RuntimeEnvironment.setQualifiers("w240dp-h320dp");
		// No game activity exists in this test, so main.preferences is set by hand before any
		// board is built.
		main.preferences = prefs;
		AtomicInteger built = new AtomicInteger();
		// The boards are built on their own thread so that join can cap the wait at 20 s. There
		// are 10 boards with 25 updates each.
		Thread board = new Thread(() -> {
			for (int i = 0; i < 10; i++) {
				MyImageView b = new MyImageView(RuntimeEnvironment.getApplication());
				for (int step = 0; step < 25; step++) b.update();
				built.incrementAndGet();
			}
		});
		board.setDaemon(true); // without an end it would spin for ever
		board.start();
		board.join(20000);
		// A count of 10 means every constructor and update loop finished within the time limit.
		assertEquals(10, built.get());
	}

	@Test
	public void reviveNotTakenEndsTheGame() {
		prefs.edit().putInt("defuse_count", 1).commit(); // the last one still offers a revive
		main game = play().get();
		tap(true);
		idle(500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// If the player leaves the dialog alone, it closes within 5 s and the game is marked over.
		idle(5000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Main_Screen.game_over_flag);
		idle(1000);
		assertTrue(game.isFinishing());
		assertEquals(HighSocre_Achievements.class.getName(), next(game).getComponent().getClassName());
		// When the revive is not taken, no water bubble is spent, so the stored 1 stays.
		assertEquals(1, prefs.getInt("defuse_count", 0));
	}

	@Test
	public void pauseStopsTheClockAndResumeKeepsTheSecondsLeft() {
		ActivityController<main> game = play();
		idle(10000);
		// imageView1 pauses the game and starts Score_Stats with a pause intent.
		game.get().findViewById(R.id.imageView1).performClick();
		Intent pause = next(game.get());
		assertEquals(Score_Stats.class.getName(), pause.getComponent().getClassName());
		// A stopped activity freezes both the clock and the board, so 60 s later main.second and
		// step are unchanged.
		game.pause().stop();
		int second = main.second, step = board().step, left = main.counter_value;
		idle(60000);
		assertEquals(second, main.second);
		assertEquals(step, board().step);
		Score_Stats stats = Robolectric.buildActivity(Score_Stats.class, pause).setup().get();
		// Opened from a pause, Score_Stats shows resume, achievements and store, and hides
		// play-again and main menu.
		for (int id : new int[] { R.id.button_resume_game, R.id.button_score_achievements, R.id.button_score_store })
			assertEquals(View.VISIBLE, stats.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.button_play_Again_S, R.id.button_main_menu_S })
			assertEquals(View.GONE, stats.findViewById(id).getVisibility());
		stats.findViewById(R.id.button_resume_game).performClick();
		assertTrue(stats.isFinishing());
		game.restart().resume();
		// This waits until half a second before the saved counter runs out. For example, 20 s left
		// means a wait of 19.5 s: the level is still 1 then, and it becomes 2 one second later.
		idle(left * 1000 - 500);
		assertEquals(1, Level_Select.level);
		assertTrue(main.second > second);
		idle(1000);
		assertEquals(2, Level_Select.level);
	}

	@Test
	public void backAsksNoResumesYesResetsAndOpensTheMenu() {
		main game = play().get();
		idle(1000);
		tap(false);
		idle(31000);
		assertEquals(2, Level_Select.level);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to exit game?",
				((TextView) exit.findViewById(R.id.textView_want_use_bubble)).getText().toString());
		int second = main.second;
		// While the exit dialog is open the clock stops: three seconds pass with main.second
		// unchanged.
		idle(3000);
		assertEquals(second, main.second);
		exit.findViewById(R.id.button_no).performClick();
		assertFalse(exit.isShowing());
		idle(3000);
		assertTrue(main.second > second);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Choosing yes resets level, score, clock and level counter before opening the menu.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		assertEquals(1, Level_Select.level);
		assertEquals(0, main.score);
		assertEquals(0, main.second);
		assertEquals(30, main.counter_value);
		assertTrue(game.isFinishing());
		assertEquals(Main_Screen.class.getName(), next(game).getComponent().getClassName());
	}

	@Test
	public void gameOverStoresLifetimeStatsAndOpensHighScores() {
		// These are baseline lifetime stats, so each update below can be checked against a known
		// starting value.
		prefs.edit().putInt("defuse_count", 0).putInt("highest_score", 100).putInt("max_burst", 0)
				.putString("max_time", "00 : 00 : 01").putString("total_time", "00 : 01 : 00")
				.putInt("total_game", 3).putInt("total_burst", 10).putInt("total_bubbles", 50).commit();
		main game = play().get();
		idle(1000);
		tap(false);
		// With no water bubbles left, a bomb ends the game directly, without a revive dialog.
		tap(true);
		idle(500);
		assertTrue(Main_Screen.game_over_flag);
		assertNull(ShadowDialog.getLatestDialog());
		idle(1000);
		Intent over = next(game);
		assertEquals(HighSocre_Achievements.class.getName(), over.getComponent().getClassName());
		assertEquals(200, over.getIntExtra("Score", 0));
		assertEquals(1, over.getIntExtra("Burst", 0));
		// -1 stands for no multiplier reached. Score_Stats hides the multiplier image for this
		// value.
		assertEquals(-1, over.getIntExtra("Multiplier", 0));
		assertEquals(200, over.getIntExtra("high_score", 0));
		String timer = over.getStringExtra("timer");
		assertTrue(timer, timer.matches("00 : 00 : \\d\\d"));
		// The lifetime records are replaced: 200 beats 100, and 1 burst beats 0.
		assertEquals(200, prefs.getInt("highest_score", 0));
		assertEquals(1, prefs.getInt("max_burst", 0));
		assertEquals(-1, prefs.getInt("max_multiplier", -1));
		assertEquals(timer, prefs.getString("max_time", ""));
		// The game's seconds are added to the stored minute. For example, "00 : 00 : 07" gives "00
		// : 01 : 07", and substring(10) takes the "07".
		assertEquals("00 : 01 : " + timer.substring(10), prefs.getString("total_time", ""));
		// Counters grow by this game's share: 3 games become 4, 10 bursts become 11, and 50
		// bubbles become 51.
		assertEquals(4, prefs.getInt("total_game", 0));
		assertEquals(11, prefs.getInt("total_burst", 0));
		assertEquals(51, prefs.getInt("total_bubbles", 0));
		// Game over also resets the static score, ready for the next game.
		assertEquals(0, main.score);
	}

	@Test
	public void highScoresShowYouThisGamesAchievementsAndTheNextOne() {
		prefs.edit().putBoolean("beginer_bubble_manic", true).putBoolean("the_collector", true).commit();
		// The ids "1,3" give this game's list two rows.
		main.achieved_achievement = "1,3";
		Intent over = gameOverIntent(-1);
		HighSocre_Achievements hs = Robolectric.buildActivity(HighSocre_Achievements.class, over).setup().get();
		assertEquals("You", text(hs, R.id.textView_first_name));
		// The player's row is labelled You and carries the intent's score.
		assertEquals("4200", text(hs, R.id.textView_first_hs));
		ListView list = hs.findViewById(R.id.listView_achieved_achievements);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// Row 1, the second row, is id 3, The Collector.
		assertEquals("The Collector", ((TextView) row.findViewById(R.id.textView_achieve_name)).getText().toString());
		assertEquals("Bubble Maniac", text(hs, R.id.textView_next_achieve_name));
		ArrayList<View> found = new ArrayList<>();
		hs.getWindow().getDecorView().findViewsWithText(found, "Next", View.FIND_VIEWS_WITH_TEXT);
		// Every button whose text contains "Next" is clicked. Score_Stats then receives all five
		// extras unchanged.
		for (View v : found) if (v instanceof Button) v.performClick();
		assertTrue(hs.isFinishing());
		Intent stats = next(hs);
		assertEquals(Score_Stats.class.getName(), stats.getComponent().getClassName());
		for (String k : new String[] { "Score", "Burst", "Multiplier", "high_score" })
			assertEquals(k, over.getIntExtra(k, 7), stats.getIntExtra(k, 9));
		assertEquals(over.getStringExtra("timer"), stats.getStringExtra("timer"));
		HighSocre_Achievements back = Robolectric.buildActivity(HighSocre_Achievements.class, over).setup().get();
		// Back on this screen opens the main menu.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Main_Screen.class.getName(), next(back).getComponent().getClassName());
	}

	@Test
	public void scoreScreenShowsTheGameThenPlaysAgainOrGoesToTheMenu() {
		Score_Stats s = Robolectric.buildActivity(Score_Stats.class, gameOverIntent(1)).setup().get();
		// Score_Stats shows the score, burst count and timer exactly as they came in the intent.
		assertEquals("4200", text(s, R.id.textView_score_s));
		assertEquals("21", text(s, R.id.textView_burst_s));
		assertEquals("00 : 01 : 05", text(s, R.id.textView_timer_S));
		View multiplier = s.findViewById(R.id.imageView_multiplier);
		assertEquals(View.VISIBLE, multiplier.getVisibility());
		// A multiplier extra of 1 shows the bubble_3x image.
		assertEquals(R.drawable.bubble_3x, shadowOf(((android.widget.ImageView) multiplier).getDrawable()).getCreatedFromResId());
		// After a game over there is no resume button.
		assertEquals(View.GONE, s.findViewById(R.id.button_resume_game).getVisibility());
		s.findViewById(R.id.button_play_Again_S).performClick();
		Intent again = next(s);
		assertEquals(main.class.getName(), again.getComponent().getClassName());
		Robolectric.buildActivity(main.class, again).setup();
		// Playing again starts the new game at level 1.
		assertEquals("1", main.tv3.getText().toString());
		Score_Stats none = Robolectric.buildActivity(Score_Stats.class, gameOverIntent(-1)).setup().get();
		// With -1 the multiplier image is invisible but still takes up its space.
		assertEquals(View.INVISIBLE, none.findViewById(R.id.imageView_multiplier).getVisibility());
		none.findViewById(R.id.button_main_menu_S).performClick();
		assertTrue(none.isFinishing());
		assertEquals(Main_Screen.class.getName(), next(none).getComponent().getClassName());
	}

	// ---- rules ----

	@Test
	public void gameOverAddsTheGameTimeToTheTotalsAndSetsTheTimeFlags() {
		prefs.edit().putString("total_time", "00 : 50 : 00").putString("max_time", "00 : 04 : 00").commit();
		main game = play().get();
		main.min = 5; // 300 s: not over 5 minutes
		main.second = 0;
		game.Game_Over(game);
		// 50 minutes plus 5 minutes gives 55 minutes, and 5 minutes replaces the 4 minute maximum.
		assertEquals("00 : 55 : 00", prefs.getString("total_time", ""));
		assertEquals("00 : 05 : 00", prefs.getString("max_time", ""));
		// Exactly 300 s does not pass the 5 minute mark.
		assertFalse(prefs.getBoolean("total_time_5", false));
		assertFalse(prefs.getBoolean("overall_time", false));
		main.min = 10;
		main.second = 1;
		game.Game_Over(game);
		// 55:00 plus 10:01 gives 1:05:01. The game time 10:01 becomes the new maximum and sets
		// both time marks.
		assertEquals("01 : 05 : 01", prefs.getString("total_time", ""));
		assertEquals("00 : 10 : 01", prefs.getString("max_time", ""));
		assertTrue(prefs.getBoolean("total_time_5", false));
		assertTrue(prefs.getBoolean("total_time_10", false));
		assertTrue(prefs.getBoolean("overall_time", false));
		// Each Game_Over call counts one game, so two calls make 2.
		assertEquals(2, prefs.getInt("total_game", 0));
	}

	@Test
	public void achievementsUnlockAtTheirThresholdsOnceWithTheirWaterBubbles() {
		play();
		MyImageView b = board();
		main.multiplier_level = 2;
		Level_Select.level = 2;
		main.score = 99999;
		main.min = 5; // 300 s
		main.second = 0;
		// Level 2, score 99999 and exactly 300 s each sit one step below what the next call
		// reaches, so nothing unlocks and the count stays 2.
		b.CheckAchievements();
		assertEquals("", main.achieved_achievement);
		assertEquals(2, Splash.defuse_count);
		Level_Select.level = 3;
		main.score = 100000;
		main.second = 1;
		// Level 3, score 100000 and 301 s unlock ids 1, 3 and 11 in one call.
		b.CheckAchievements();
		assertEquals("1,3,11", main.achieved_achievement);
		// Those three unlocks together add 3 water bubbles, so 2 becomes 5.
		assertEquals(5, prefs.getInt("defuse_count", 0));
		main.multiplier_level = 1; // the popper: 15000 without a multiplier
		b.CheckAchievements();
		assertEquals("1,3,11,8", main.achieved_achievement);
		// The repeated call adds only id 8, without repeating 1, 3 or 11, and its 2 water bubbles
		// raise 5 to 7.
		assertEquals(7, Splash.defuse_count);
		assertTrue(prefs.getBoolean("beginer_bubble_manic", false) && prefs.getBoolean("popup", false));
	}

	@Test
	public void highScoreBoardPlacesYouAmongStoredRowsByHighestScore() {
		prefs.edit().putInt("pref_user_no", 5).putInt("pref_highscore1", 1000).putInt("pref_highscore2", 800)
				.putInt("pref_highscore3", 700).putString("pref_user_name1", "Ann")
				.putString("pref_user_name2", "Bob").putString("pref_user_name3", "Cy").commit();
		// The player's highest score is ranked among the stored scores. Rows ranked above the
		// player show, then You, and the slots after You are hidden. At 1200 You is first and
		// second is hidden. At 750 You is third. At 500 You is fourth.
		HighSocre_Achievements hs = board(1200);
		assertEquals("You 1200", row(hs, R.id.textView_first_name, R.id.textView_first_hs));
		assertEquals(View.GONE, hs.findViewById(R.id.textView_second_name).getVisibility());
		hs = board(750);
		assertEquals("Ann 1000", row(hs, R.id.textView_first_name, R.id.textView_first_hs));
		assertEquals("Bob 800", row(hs, R.id.textView_second_name, R.id.textView_second_hs));
		assertEquals("You 750", row(hs, R.id.textView_third_name, R.id.textView_third_hs));
		assertEquals(View.GONE, hs.findViewById(R.id.textView_forth_name).getVisibility());
		hs = board(500);
		assertEquals("Cy 700", row(hs, R.id.textView_third_name, R.id.textView_third_hs));
		assertEquals("You 500", row(hs, R.id.textView_forth_name, R.id.textView_forth_hs));
	}

	// ---- set-up ----

	private static ActivityController<main> play() {
		// The game is started through Play, so the menu's own resets of its statics run as they
		// would in use.
		Main_Screen menu = Robolectric.buildActivity(Main_Screen.class).setup().get();
		menu.findViewById(R.id.button1).performClick();
		return Robolectric.buildActivity(main.class, next(menu)).setup();
	}

	private HighSocre_Achievements board(int highest) {
		prefs.edit().putInt("highest_score", highest).commit();
		// Multiplier 0 is passed, since only the score board is checked here.
		return Robolectric.buildActivity(HighSocre_Achievements.class, gameOverIntent(0)).setup().get();
	}

	private static Intent gameOverIntent(int multiplier) {
		return new Intent().putExtra("Score", 4200).putExtra("Burst", 21).putExtra("Multiplier", multiplier)
				.putExtra("timer", "00 : 01 : 05").putExtra("high_score", 4200);
	}

	private static Intent next(Activity a) {
		// This returns the next intent the activity started under Robolectric and removes it from
		// the queue, so each call sees a later start.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String row(Activity a, int name, int score) {
		return text(a, name) + " " + text(a, score);
	}

	private static void idle(long ms) {
		// This runs every main-looper task due within ms and moves the clock forward, which drives
		// all timers in the game.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static MyImageView board() {
		// my_image is a static field of main, so it is read with no receiver.
		return (MyImageView) get(null, "my_image");
	}

	private static Object get(Object o, String name) {
		try {
			// With a null object the field is looked up on main and read as a static. Otherwise it
			// is read from the object's own class.
			Field f = (o == null ? main.class : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Left, top, width, height of slot 0..4, or of the bonus bubble (5). */
	private static int[] rect(MyImageView b, int k) {
		if (k == BONUS) {
			// The bonus position comes from bonous_x and bonous_y, and its size comes from the
			// mBonous drawable.
			Drawable d = (Drawable) get(b, "mBonous");
			return new int[] { (int) get(b, "bonous_x"), (int) get(b, "bonous_y"), d.getIntrinsicWidth(), d.getIntrinsicHeight() };
		}
		Drawable d = (Drawable) get(b, "mImage" + (k == 0 ? "" : k));
		// Slot positions come from the mx and my arrays at index k, and the size from that slot's
		// drawable.
		return new int[] { ((int[]) get(b, "mx"))[k], ((int[]) get(b, "my"))[k], d.getIntrinsicWidth(), d.getIntrinsicHeight() };
	}

	private static boolean inside(int[] r, int x, int y) {
		// The comparisons are strict, so a point on an edge counts as outside.
		return x > r[0] && x < r[0] + r[2] && y > r[1] && y < r[1] + r[3];
	}

	/** A point inside k and inside nothing else a tap could hit (the bonus only while it shows). */
	private static float[] freePoint(MyImageView b, int k) {
		int[] r = rect(b, k);
		// Every other pixel is scanned, starting one pixel in from the left and top edges.
		for (int x = r[0] + 1; x < r[0] + r[2]; x += 2)
			for (int y = r[1] + 1; y < r[1] + r[3]; y += 2) {
				boolean free = true;
				for (int o = 0; o <= BONUS && free; o++)
					if (o != k && (o < BONUS || main.bonous_drawavble)) free = !inside(rect(b, o), x, y);
				// The third element holds the target index, which slotOf reads back.
				if (free) return new float[] { x, y, k };
			}
		return null;
	}

	/** Waits for a shown, untouched bubble (or bomb) with a free point and taps it. */
	private static float[] tap(boolean bomb) {
		// Up to 1200 rounds of 250 ms allow 300 s of game time to find a target.
		for (int i = 0; i < 1200; i++) {
			MyImageView b = board();
			int[] d = (int[]) get(b, "d_image");
			for (int k = 0; k < 5; k++) {
				// A slot is skipped if it is not shown yet, is the wrong kind, or is already
				// burst. Slot k shows once step reaches 5(k+1), so slot 2 shows from step 15.
				if (b.step < 5 * (k + 1) || (d[k] == BOMB) != bomb || (boolean) get(b, "bubble" + (k + 1))) continue;
				float[] p = freePoint(b, k);
				if (p != null) {
					b.dispatchTouchEvent(down(p));
					return p;
				}
			}
			idle(250);
		}
		fail("nothing to tap");
		return null;
	}

	private static int slotOf(float[] p) {
		return (int) p[2];
	}

	private static MotionEvent down(float[] p) {
		// Only the down event is sent, and the checks above rely on it alone to burst a bubble.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0);
	}
}
