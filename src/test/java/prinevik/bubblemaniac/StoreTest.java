/*
 * Tests the stats screen, the achievements list, the water-bubble store and the purchase store
 * under Robolectric, using shared preferences as the state that every screen reads in setup. The
 * bubble balance lives in total_bubbles; each store purchase asks through a confirm dialog, takes
 * its cost, sets tier flags and level values, and rereads the badges and texts. Upgrade costs per
 * track are in COSTS, with NEEDS giving the matching "to upgrade" text views. Paid purchases go
 * through the static InAppBilling.service, which setUp and tearDown restore to the default, whose
 * purchases do not complete.
 */
package prinevik.bubblemaniac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Stats, achievements, the store and buying bubbles, and the store's rules. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/** Each track's tier costs: points, last longer, frequency. */
	private static final int[][] COSTS = {{250, 400, 650}, {250, 450, 650}, {250, 450, 650}};
	/**
	 * Views showing each track's next tier cost or "Fully upgraded", in the same track order as
	 * COSTS.
	 */
	private static final int[] NEEDS = {R.id.tv_need_to_point_powerup, R.id.tv_need_to_lastlonger, R.id.tv_need_to_increase_freq};
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Shared static state is reset: no active Facebook session, the default billing service,
		// ads off and a defuse count of 2.
		com.facebook.Session.setActiveSession(null);
		InAppBilling.service = new InAppBilling();
		Main_Screen.is_ad_show = false;
		Splash.defuse_count = 2;
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		InAppBilling.service = new InAppBilling();
	}

	/** Taps a menu button and starts the screen it opens with that intent. */
	private <T extends Activity> ActivityController<T> openFromMenu(int button, Class<T> screen) {
		Main_Screen menu = Robolectric.buildActivity(Main_Screen.class).setup().get();
		menu.findViewById(button).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	private InappWaterBubbles store(int bubbles) {
		// Written before building, since the screen reads the balance during setup.
		prefs.edit().putInt("total_bubbles", bubbles).commit();
		return Robolectric.buildActivity(InappWaterBubbles.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int resId(Drawable d) {
		// Robolectric records the resource a drawable was created from, which tells which image is
		// shown.
		return shadowOf(d).getCreatedFromResId();
	}

	/** Taps a row, expects a new confirm dialog and answers yes. */
	private void tapAndConfirm(Activity a, int row) {
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A different dialog object shows that this tap opened a new confirm and did not reuse an
		// old one.
		assertNotSame(before, dialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.button_yes).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void statsShowLifetimeFiguresWithTheMultiplierImageOrNone() {
		prefs.edit().putInt("highest_score", 123456).putString("max_time", "00 : 03 : 07")
				.putInt("max_burst", 321).putInt("max_multiplier", 3).putInt("total_game", 17)
				.putString("total_time", "01 : 02 : 03").putInt("total_burst", 4567).commit();
		Stats stats = openFromMenu(R.id.button3, Stats.class).get();
		assertEquals("123456", text(stats, R.id.txt_high_score));
		assertEquals("00 : 03 : 07", text(stats, R.id.txt_max_time));
		assertEquals("321", text(stats, R.id.txt_max_burst));
		assertEquals("17", text(stats, R.id.txt_total_game));
		assertEquals("01 : 02 : 03", text(stats, R.id.txt_total_time));
		assertEquals("4567", text(stats, R.id.txt_total_burst));
		ImageView multiplier = stats.findViewById(R.id.img_max_multiplier);
		assertEquals(View.VISIBLE, multiplier.getVisibility());
		assertEquals(R.drawable.bubble_5x, resId(multiplier.getDrawable()));

		prefs.edit().putInt("max_multiplier", -1).commit();
		Stats none = Robolectric.buildActivity(Stats.class).setup().get();
		assertEquals(View.INVISIBLE, none.findViewById(R.id.img_max_multiplier).getVisibility());
	}

	@Test
	public void achievementsListFourteenRowsLockedOrUnlockedAndHideSharingOnResume() {
		prefs.edit().putBoolean("bubble_manic", true).putBoolean("pro_proper", true).commit();
		AchievementActivity screen = openFromMenu(R.id.button2, AchievementActivity.class).get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView4).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView5).getVisibility());
		ListView list = screen.findViewById(R.id.lst_Achievement);
		assertEquals(14, list.getAdapter().getCount());
		String points = "";
		for (int i = 0; i < 14; i++) {
			View row = list.getAdapter().getView(i, null, list);
			points += ((TextView) row.findViewById(R.id.textView_water)).getText();
			int icon = resId(((ImageView) row.findViewById(R.id.imageView1)).getDrawable());
			boolean unlocked = i == 1 || i == 13;
			assertEquals("row " + i, unlocked ? R.drawable.achievement_unlocked_icon
					: R.drawable.achievement_locked_icon, icon);
		}
		assertEquals("12112232221232", points);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Bubble Maniac", ((TextView) first.findViewById(R.id.textView_achieve_name)).getText().toString());
		assertEquals("Reach 5th Stage", ((TextView) first.findViewById(R.id.textView_achieve_desc)).getText().toString());

		// Opened with resume_flag, the screen hides both share icons.
		Intent resume = new Intent(RuntimeEnvironment.getApplication(), AchievementActivity.class)
				.putExtra("resume_flag", true);
		AchievementActivity paused = Robolectric.buildActivity(AchievementActivity.class, resume).setup().get();
		assertEquals(View.INVISIBLE, paused.findViewById(R.id.imageView4).getVisibility());
		assertEquals(View.INVISIBLE, paused.findViewById(R.id.imageView5).getVisibility());
	}

	@Test
	public void storeBuysWaterBubbleAskingOnceUpgradesAndKeepsItAfterRestart() {
		prefs.edit().putInt("total_bubbles", 1000).commit();
		ActivityController<InappWaterBubbles> ctl = openFromMenu(R.id.imageView_store, InappWaterBubbles.class);
		InappWaterBubbles store = ctl.get();
		assertEquals("1000 Bubbles", text(store, R.id.txt_available_bubbles));
		assertEquals("2", text(store, R.id.textView_water_bubbles));

		tapAndConfirm(store, R.id.rl_water_bubble);
		assertEquals("750 Bubbles", text(store, R.id.txt_available_bubbles));
		assertEquals("3", text(store, R.id.textView_water_bubbles));
		// The second water-bubble tap must open no new dialog, so it buys without asking.
		Dialog asked = ShadowDialog.getLatestDialog();
		store.findViewById(R.id.rl_water_bubble).performClick();
		assertSame(asked, ShadowDialog.getLatestDialog());
		assertEquals("500 Bubbles", text(store, R.id.txt_available_bubbles));
		assertEquals("4", text(store, R.id.textView_water_bubbles));

		tapAndConfirm(store, R.id.ll_points_powerup);
		assertEquals("250 Bubbles", text(store, R.id.txt_available_bubbles));
		store.findViewById(R.id.ll_points_powerup).performClick();
		assertEquals("You dont have enough bubble to powerup points", ShadowToast.getTextOfLatestToast());
		assertEquals(250, prefs.getInt("total_bubbles", -1));

		ctl.pause().stop().destroy();
		Splash.defuse_count = 2;
		// A fresh store, after the defuse count was set back to 2, must show the stored figures
		// and raise the static count to the stored 4.
		InappWaterBubbles again = Robolectric.buildActivity(InappWaterBubbles.class).setup().get();
		assertEquals("250 Bubbles", text(again, R.id.txt_available_bubbles));
		assertEquals("4", text(again, R.id.textView_water_bubbles));
		assertEquals(4, Splash.defuse_count);
		assertEquals("400 Bubbles to upgrade", text(again, R.id.tv_need_to_point_powerup));
		assertEquals(R.drawable.store_upgrd1, resId(again.findViewById(R.id.im_point_poweup_1).getBackground()));
		assertEquals(300, prefs.getInt("burst_points", -1));
	}

	@Test
	public void unpaidPurchaseCreditsNothingAndAPaidOneShowsBackInTheStore() {
		prefs.edit().putInt("total_bubbles", 100).commit();
		ActivityController<InappWaterBubbles> storeCtl = Robolectric.buildActivity(InappWaterBubbles.class).setup();
		storeCtl.get().findViewById(R.id.button_getmore_bubbles).performClick();
		Intent next = shadowOf(storeCtl.get()).getNextStartedActivity();
		assertEquals(InappPurchaseStore.class.getName(), next.getComponent().getClassName());
		// The store is paused and stopped as when the shop opens over it; restarting it later must
		// show the new balance.
		storeCtl.pause().stop();
		InappPurchaseStore shop = Robolectric.buildActivity(InappPurchaseStore.class, next).setup().get();
		assertEquals("100 Bubbles", text(shop, R.id.txt_available_bubbles));

		shop.findViewById(R.id.rl_inapp_2).performClick();
		assertEquals("Purchase not completed.", ShadowToast.getTextOfLatestToast());
		assertEquals("Purchase not completed.", text(shop, R.id.textView_inapp));
		assertEquals("100 Bubbles", text(shop, R.id.txt_available_bubbles));
		assertEquals(100, prefs.getInt("total_bubbles", -1));
		assertFalse(prefs.getBoolean("remove_ads", false));

		// One-element array so the anonymous override can hand back the SKU it was asked for.
		final String[] sku = new String[1];
		InAppBilling.service = new InAppBilling() {
			@Override
			public boolean purchase(Activity activity, String s) {
				sku[0] = s;
				return true;
			}
		};
		shop.findViewById(R.id.rl_inapp_3).performClick();
		assertEquals("bubbles_110", sku[0]);
		assertEquals(210, prefs.getInt("total_bubbles", -1));
		assertTrue(prefs.getBoolean("remove_ads", false));
		assertEquals("210 Bubbles", text(shop, R.id.txt_available_bubbles));
		shop.findViewById(R.id.rl_inapp_1).performClick();
		assertEquals(240, prefs.getInt("total_bubbles", -1));

		storeCtl.restart().start().resume();
		// Idling lets work posted during resume run before the balance text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("240 Bubbles", text(storeCtl.get(), R.id.txt_available_bubbles));
	}

	@Test
	public void eachTrackGoesTierByTierAtItsCostsAndLevels() {
		int[] rows = {R.id.ll_points_powerup, R.id.ll_multiplier_lastlonger, R.id.ll_multiplier_frequency};
		String[] keys = {"burst_points", "multiplier_time", "multiplier_freq"};
		String[][] flags = {{"point_powerup_1", "point_powerup_2", "point_powerup_3"},
				{"multiplier_lastlonger_1", "multiplier_lastlonger_2", "multiplier_lastlonger_3"},
				{"multiplier_frequency_1", "multiplier_frequency_2", "multiplier_frequency_3"}};
		int[][] tierImages = {{R.id.im_point_poweup_1, R.id.im_point_poweup_2, R.id.im_point_poweup_3},
				{R.id.im_multiplier_lastlonger_1, R.id.im_multiplier_lastlonger_2, R.id.im_multiplier_lastlonger_3},
				{R.id.im_multiplier_frequency_1, R.id.im_multiplier_frequency_2, R.id.im_multiplier_frequency_3}};
		int[] upgrd = {R.drawable.store_upgrd1, R.drawable.store_upgrd2, R.drawable.store_upgrd3};
		int[][] levels = {{300, 400, 500}, {20, 25, 30}, {100, 80, 60}};
		String[] shortToast = {"You dont have enough bubble to powerup points", "You dont have enough bubble.",
				"You dont have enough bubble."};
		for (int t = 0; t < 3; t++) {
			prefs.edit().clear().commit();
			// one bubble short of the last tier
			int balance = COSTS[t][0] + COSTS[t][1] + COSTS[t][2] - 1;
			InappWaterBubbles store = store(balance);
			for (int tier = 0; tier < 3; tier++) {
				// The last tier is refused first, with no dialog, a toast and no flag, then the
				// store is rebuilt with one bubble more so that tier can be bought.
				if (tier == 2) {
					Dialog last = ShadowDialog.getLatestDialog();
					store.findViewById(rows[t]).performClick();
					assertSame(last, ShadowDialog.getLatestDialog());
					assertEquals(shortToast[t], ShadowToast.getTextOfLatestToast());
					assertFalse(prefs.getBoolean(flags[t][2], false));
					store = store(++balance);
				}
				tapAndConfirm(store, rows[t]);
				balance -= COSTS[t][tier];
				assertEquals(keys[t] + " tier " + (tier + 1), levels[t][tier], prefs.getInt(keys[t], -1));
				assertEquals(balance + " Bubbles", text(store, R.id.txt_available_bubbles));
				assertEquals(balance, prefs.getInt("total_bubbles", -1));
				// After tiers 1 and 2 the text shows the next tier's cost; after the last it reads
				// "Fully upgraded".
				assertEquals(tier < 2 ? COSTS[t][tier + 1] + " Bubbles to upgrade" : "Fully upgraded", text(store, NEEDS[t]));
				for (int i = 0; i < 3; i++) {
					assertEquals(flags[t][i], i <= tier, prefs.getBoolean(flags[t][i], false));
					Drawable bg = store.findViewById(tierImages[t][i]).getBackground();
					// A tier's image uses its upgrade drawable only once that tier is owned.
					assertEquals(i <= tier, shadowOf(bg).getCreatedFromResId() == upgrd[i]);
				}
			}
			assertEquals(0, balance);
			// A fully upgraded track is refused even with 1000 bubbles and nothing is taken.
			store(1000).findViewById(rows[t]).performClick();
			assertEquals("No more upgration is available", ShadowToast.getTextOfLatestToast());
			assertEquals(1000, prefs.getInt("total_bubbles", -1));
		}
	}

	@Test
	public void waterBubbleAsksOnlyOnTheFirstTapOfEachScreen() {
		InappWaterBubbles store = store(800);
		store.findViewById(R.id.rl_water_bubble).performClick();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		asked.findViewById(R.id.button_no).performClick();
		assertFalse(asked.isShowing());
		assertEquals(800, prefs.getInt("total_bubbles", -1));
		assertEquals("2", text(store, R.id.textView_water_bubbles));

		store.findViewById(R.id.rl_water_bubble).performClick();
		assertSame(asked, ShadowDialog.getLatestDialog());
		assertEquals(550, prefs.getInt("total_bubbles", -1));
		assertEquals(3, prefs.getInt("defuse_count", -1));

		// A new screen asks again: 550 to 300, then two unasked taps buy once (300 to 50, count 5)
		// and refuse once.
		InappWaterBubbles again = Robolectric.buildActivity(InappWaterBubbles.class).setup().get();
		tapAndConfirm(again, R.id.rl_water_bubble);
		assertEquals(300, prefs.getInt("total_bubbles", -1));
		assertEquals("4", text(again, R.id.textView_water_bubbles));
		again.findViewById(R.id.rl_water_bubble).performClick();
		again.findViewById(R.id.rl_water_bubble).performClick();
		assertEquals("You dont have enough bubbles", ShadowToast.getTextOfLatestToast());
		assertEquals(50, prefs.getInt("total_bubbles", -1));
		assertEquals(5, prefs.getInt("defuse_count", -1));
		// With 50 left, below the 250 cost, the water-bubble badge is hidden.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.imageView_noti_bubble).getVisibility());
	}

	@Test
	public void badgesShowAtEachUnownedTiersThreshold() {
		int[] badges = {R.id.imageView_noti_powerup, R.id.imageView_noti_lastlonger, R.id.imageView_noti_frequency};
		String[] prefixes = {"point_powerup_", "multiplier_lastlonger_", "multiplier_frequency_"};
		for (int owned = 0; owned <= 3; owned++) {
			prefs.edit().clear().commit();
			for (int i = 1; i <= owned; i++) {
				for (String p : prefixes) {
					prefs.edit().putBoolean(p + i, true).commit();
				}
			}
			for (int t = 0; t < 3; t++) {
				// Example: one tier owned on the second track gives a threshold of 450, so 449
				// hides its badge and 450 shows it; with all three owned, 100000 is out of reach
				// and the badge stays hidden.
				int threshold = owned < 3 ? COSTS[t][owned] : 100000;
				for (int balance : new int[] {threshold - 1, threshold}) {
					InappWaterBubbles store = store(balance);
					assertEquals("owned " + owned + " balance " + balance, balance >= threshold && owned < 3 ? View.VISIBLE
							: View.INVISIBLE, store.findViewById(badges[t]).getVisibility());
					assertEquals(balance >= 250 ? View.VISIBLE : View.INVISIBLE,
							store.findViewById(R.id.imageView_noti_bubble).getVisibility());
					if (owned == 1) assertEquals(threshold + " Bubbles to upgrade", text(store, NEEDS[t]));
				}
			}
		}
		// purchases re-evaluate the badges from the new balance: 649 - 250 = 399, then 149
		prefs.edit().clear().commit();
		InappWaterBubbles store = store(649);
		// After the purchase 399 is left: below the 400 points tier, so that badge hides, but
		// above the 250 first tier of the second track, so its badge shows.
		tapAndConfirm(store, R.id.ll_points_powerup);
		assertEquals(View.INVISIBLE, store.findViewById(badges[0]).getVisibility());
		assertEquals(View.VISIBLE, store.findViewById(badges[1]).getVisibility());
		tapAndConfirm(store, R.id.rl_water_bubble);
		for (int badge : new int[] {badges[1], badges[2], R.id.imageView_noti_bubble}) {
			assertEquals(View.INVISIBLE, store.findViewById(badge).getVisibility());
		}
	}
}
