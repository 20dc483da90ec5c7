/*
 * Robolectric checks of the ad rules. The game's banner container follows remove_ads. Score_Stats
 * registers an interstitial fetch listener only while ads are on. Leaving a game through the exit
 * dialog shows the interstitial once on the next menu. startGame stores the flag before building
 * main, so the game reads it at creation. tearDown closes the game and cancels
 * main.my_count_bonus, so no running object or static leaks into the next test.
 */
package prinevik.bubblemaniac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.Request;
import com.millennialmedia.android.MMInterstitial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Ads: the game's banner, the interstitial on the menu and Score_Stats' fetch listener. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private ActivityController<main> game;

	@Before
	public void setUp() {
		// Every media source gets a 100 ms duration and no preparation delay, so the game's sound
		// players can prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Request.reset();
		// These statics outlive any activity, so each test starts them from known values.
		main.play_pause = false;
		Main_Screen.is_ad_show = false;
	}

	@After
	public void tearDown() {
		if (game != null) {
			game.pause().stop().destroy();
		}
		if (main.my_count_bonus != null) {
			main.my_count_bonus.cancel();
			main.my_count_bonus = null;
		}
	}

	private main startGame(boolean removeAds) {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("remove_ads", removeAds).commit();
		game = Robolectric.buildActivity(main.class).setup();
		return game.get();
	}

	@Test
	public void bannerContainerFollowsRemoveAds() {
		assertEquals(View.VISIBLE, startGame(false).findViewById(R.id.relativeLayout_add1).getVisibility());
		// The first game is torn down before the second is built, because both write main's
		// statics.
		game.pause().stop().destroy();
		assertEquals(View.GONE, startGame(true).findViewById(R.id.relativeLayout_add1).getVisibility());
	}

	private Intent gameOverIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), Score_Stats.class).putExtra("Score", 400)
				.putExtra("Burst", 2).putExtra("Multiplier", -1).putExtra("timer", "00 : 00 : 09").putExtra("high_score", 400);
	}

	@Test
	public void gameOverScreenListensToTheInterstitialUnlessAdsAreRemoved() {
		startGame(false);
		Robolectric.buildActivity(Score_Stats.class, gameOverIntent()).setup();
		ShadowLooper.idleMainLooper();
		// With ads on, the listener reports the failed fetch as a toast. Only the prefix of its
		// text is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fetch request failed with error: 25"));

		// Clearing the toast record means the null check below sees only toasts raised by the
		// second game.
		ShadowToast.reset();
		game.pause().stop().destroy();
		startGame(true);
		Robolectric.buildActivity(Score_Stats.class, gameOverIntent()).setup();
		ShadowLooper.idleMainLooper();
		// With remove_ads set, no listener is registered, so no toast appears at all.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitShowsTheInterstitialOnceOnTheMenu() {
		main activity = startGame(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
		assertTrue(Main_Screen.is_ad_show);
		// A one-element array lets the anonymous subclass count its calls, because captured locals
		// must be effectively final.
		final int[] displayed = { 0 };
		// The interstitial is installed after the exit click and before either menu is built,
		// which is when the menu looks for it.
		Splash.fetchAvailableDisplayInterstitial = new MMInterstitial(activity) {
			@Override
			public boolean display() {
				displayed[0]++;
				return super.display();
			}
		};
		Intent menu = Shadows.shadowOf(activity).getNextStartedActivity();
		// Two menus are built from the same intent. The first one clears is_ad_show, so the second
		// must not display again, which leaves the count at exactly 1.
		Robolectric.buildActivity(Main_Screen.class, menu).setup();
		Robolectric.buildActivity(Main_Screen.class, menu).setup();
		assertEquals(1, displayed[0]);
		assertFalse(Main_Screen.is_ad_show);
	}
}
