package prinevik.bubblemaniac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.millennialmedia.android.MMInterstitial;

/**
 * Launcher screen. It shows the splash layout, loads the stored water bubble count into
 * defuse_count and after a short delay opens the main menu.
 */
public class Splash extends Activity {
	/** Water bubbles (revives) the player owns; 2 when nothing is stored yet. */
	public static int defuse_count = 2;
	/** Interstitial fetched by the game screen and shown once on the menu after an exit. */
	public static MMInterstitial fetchAvailableDisplayInterstitial;
	public static boolean store_flag = false;
	/** Text that Connecttwitter posts; set by the screens that start it. */
	public static String twit_msg;

	public static final long SPLASH_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		defuse_count = PreferenceManager.getDefaultSharedPreferences(this).getInt("defuse_count", 2);
		Log.d("Splash", "defuse_count " + defuse_count);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Splash.this, Main_Screen.class);
				startActivity(i);
				finish();
			}
		}, SPLASH_DELAY);
	}
}
