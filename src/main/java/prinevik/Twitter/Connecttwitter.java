/*
 * Sends Splash.twit_msg to the tweet composer and grants a one-time reward of 2 water bubbles. The
 * composer URL goes to whichever app handles ACTION_VIEW. The reward flag and the new count are
 * stored together, and the activity closes in the same onCreate without showing a layout.
 */
package prinevik.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import prinevik.bubblemaniac.Splash;

/**
 * Posts Splash.twit_msg through Twitter's web tweet composer. The first share earns 2 water
 * bubbles (twitter_maniac), as the Facebook share does with fb_maniac.
 */
public class Connecttwitter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// URLEncoder turns spaces into '+' and escapes reserved characters, so the whole
			// message stays one text query value.
			String url = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(Splash.twit_msg, "UTF-8");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (UnsupportedEncodingException e) {
			Log.d("Connecttwitter", e.toString());
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean twitter_maniac = preferences.getBoolean("twitter_maniac", false);
		if (!twitter_maniac) {
			// The stored count is re-read before adding 2, so with nothing stored the default 2
			// becomes 4.
			Splash.defuse_count = preferences.getInt("defuse_count", 2);
			Splash.defuse_count += 2;
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("twitter_maniac", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			// commit writes synchronously, so the flag and count are saved before finish closes
			// the activity.
			edit.commit();
		}
		finish();
	}
}
