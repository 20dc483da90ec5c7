package prinevik.bubblemaniac;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * Main menu: Play, Achievements, Stats, Store, Leaderboard and the sound switch. The statics
 * are shared with the game screens.
 */
public class Main_Screen extends Activity {
	public static boolean progress_flag = false;
	public static boolean game_over_flag = false;
	public static boolean is_ad_show = false;
	public static boolean sound = true;
	public static int game_defulse_flag = 0;

	SharedPreferences preferences;
	Button button_play, button_achievements, button_stats, button_store, button_leaderboard;
	ToggleButton toggle_sound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_screen);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The interstitial fetched in the game is shown once, after the player left a game.
		if (is_ad_show && Splash.fetchAvailableDisplayInterstitial != null) {
			is_ad_show = false;
			Splash.fetchAvailableDisplayInterstitial.display();
		}

		button_play = (Button) findViewById(R.id.button1);
		button_achievements = (Button) findViewById(R.id.button2);
		button_stats = (Button) findViewById(R.id.button3);
		button_store = (Button) findViewById(R.id.imageView_store);
		button_leaderboard = (Button) findViewById(R.id.imageView_leaderboard);
		toggle_sound = (ToggleButton) findViewById(R.id.toggleButton1);

		sound = preferences.getBoolean("sound", true);
		toggle_sound.setChecked(sound);
		toggle_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sound = isChecked;
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("sound", sound);
				edit.commit();
				Log.d("Main_Screen", "sound " + sound);
			}
		});

		// A new game starts with no bombs counted, not in game-over state and no multiplier bar.
		// The other statics are reset by main itself at game over and exit. Every way back to
		// the menu opens a new Main_Screen, so this one is closed.
		button_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				game_over_flag = false;
				game_defulse_flag = 0;
				progress_flag = false;
				startActivity(new Intent(Main_Screen.this, main.class));
				finish();
			}
		});
		button_achievements.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main_Screen.this, AchievementActivity.class));
			}
		});
		button_stats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main_Screen.this, Stats.class));
			}
		});
		button_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main_Screen.this, InappWaterBubbles.class));
			}
		});
		button_leaderboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Main_Screen.this, Fb_LeaderBoard.class));
			}
		});
	}
}
