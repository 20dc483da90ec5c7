/*
 * Covers the splash screen, which waits SPLASH_DELAY before opening the menu and finishing, and
 * the main menu's buttons and sound switch, all under Robolectric.
 */
package prinevik.bubblemaniac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ToggleButton;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The start and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLoadsWaterBubblesThenOpensTheMenu() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(2, Splash.defuse_count);
		// Nothing starts before the delay has run out.
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
		// Advancing the main looper by exactly SPLASH_DELAY runs the delayed start of the menu.
		ShadowLooper.idleMainLooper(Splash.SPLASH_DELAY, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(Main_Screen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void menuOpensTheGameAndAchievementsWithShareIcons() {
		Main_Screen menu = Robolectric.buildActivity(Main_Screen.class).setup().get();
		menu.findViewById(R.id.button2).performClick();
		Intent achievements = Shadows.shadowOf(menu).getNextStartedActivity();
		assertEquals(AchievementActivity.class.getName(), achievements.getComponent().getClassName());
		// Opened from the menu without resume_flag, which StoreTest shows keeps the share icons
		// visible.
		assertFalse(achievements.hasExtra("resume_flag"));
		menu.findViewById(R.id.button1).performClick();
		assertEquals(main.class.getName(), Shadows.shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void soundSwitchIsKeptAcrossARestart() {
		ActivityController<Main_Screen> first = Robolectric.buildActivity(Main_Screen.class).setup();
		ToggleButton toggle = first.get().findViewById(R.id.toggleButton1);
		assertTrue(toggle.isChecked());
		// Tapping the toggle turns the static sound flag off at once.
		toggle.performClick();
		assertFalse(Main_Screen.sound);
		first.pause().stop().destroy();
		// The static flag is set back to true, so the check below passes only if the second screen
		// reads the saved setting.
		Main_Screen.sound = true;
		Main_Screen again = Robolectric.buildActivity(Main_Screen.class).setup().get();
		assertFalse(Main_Screen.sound);
		assertFalse(((ToggleButton) again.findViewById(R.id.toggleButton1)).isChecked());
	}
}
