/*
 * Runs one session of the bubble game. onCreate builds a layout around a MyImageView that draws
 * the bubbles, loads tuning values and stats from the default SharedPreferences, and starts the
 * bonus timer. Several CountDownTimers drive play: MyCount re-arms itself every bubble_speed ms
 * and posts to updateHandler, which steps and redraws the bubbles; MyCount1 advances the on-screen
 * clock and moves to the next level; MyCount2 drains the multiplier bar; MyCount_Bouns schedules
 * bonus windows. Game state sits in public static fields shared with other screens, so pausing,
 * the back dialog, lifecycle callbacks and Game_Over all cancel and recreate the same timers.
 * Game_Over saves lifetime stats, resets the statics and opens the results screen; an open
 * Facebook session posts the best score and caches the app's score list.
 */
package prinevik.bubblemaniac;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class main extends Activity {
	
	/**
	 * The Handler is built while the activity is constructed on the main thread, so its messages
	 * run there and may touch views. Each message advances the bubbles by one step and redraws
	 * them, starts an achievement flash if one is waiting, and refreshes the score and defuse
	 * labels.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("Log", "handlemsg");
			my_image.update();// update the progress
			my_image.invalidate();// then update the view
			
			// The check on flash_showing keeps a later message from restarting the flash timer
			// while a message is already showing. MyCount_Achievement.onFinish sets it back to 0.
			if(show_flash_msg==true && flash_showing==0)
			{
				flash_showing = 1;
				tv_timer.setVisibility(View.GONE);
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
				textView_achievements.setVisibility(View.VISIBLE);
				mycount_achievement = new MyCount_Achievement(4000, 1000);
				mycount_achievement.start();	
			}
			tv2.setText(score + "");
			// defuse_count is re-read from preferences on every message, so a value saved
			// elsewhere, such as the Pro Popper reward in MyCount1, shows up on the next redraw.
			Splash.defuse_count = preferences.getInt("defuse_count", 2);
			textView_defuse.setText(Splash.defuse_count + "");
			super.handleMessage(msg);
		}
	};
	
	/**
	 * run never exits its loop and posts message 0 to updateHandler on every pass, with no delay
	 * between posts.
	 */
	public class UpdateThread implements Runnable {
		public void run() {
			while (true) {
				updateHandler.sendEmptyMessage(0);// then we set it to update all the time
			}
		}
	}


	public static MediaPlayer mp1, mp2, mp3, mp_bonous, mp4,mp5, mp6, mp_bomb;
	public static TextView tv1, tv2, tv3, tv_timer, textView_achievements,textView_defuse;
	/**
	 * Static and replaced by a new instance at every level change in MyCount1.onFinish, so code
	 * that reads my_image.mc2 or my_image.count_down_bonous always reaches the view for the
	 * current level.
	 */
	private static MyImageView my_image;
	public static ImageView im1, im2, im_play_pause;
	public static Drawable game_over_drawable;
	public static ProgressBar p_bar;

	public static LinearLayout ll, main_layout, ll2, ll_timer;
	public static RelativeLayout rl;
	public static MyCount mc;
	public static MyCount1 mc1;
	public static MyCount2 my_count2;
	public static MyCount_Bouns my_count_bonus;
	private Game game;
	public static int bubble_size = 0;
	public static int buzzed_size = 0;
	/**
	 * Period in ms of each MyCount run, which is the delay between bubble update steps. It starts
	 * at 1000 on level 1 and drops to 667, 500, 400 and 333 on levels 2 to 5; 1000L / 3 is long
	 * division, so level 5 gives 333.
	 */
	public static double bubble_speed = 1000L;
	/**************** Timer count *****************************/
	public static int hour = 0;
	/**
	 * With hour and second, holds the elapsed play time. MyCount1 advances it every second, and
	 * the displayed string and Game_Over's totals are built from it.
	 */
	public static int min = 0;
	public static int second = 0;
	/**************** Timer count *****************************/
	public static Dialog dialog = null;
	/**
	 * Seconds left in the current level. MyCount1.onTick lowers it by one each second, so
	 * restarting after a pause uses what remains: paused with 12 left, the new timer is
	 * MyCount1(12000, 1000). MyCount1.onFinish resets it to 30, or to 60 on level 5.
	 */
	public static int counter_value = 30;
	/**
	 * MyCount2.onFinish sets score_multiplier back to 1. The multiplier shown to the player is
	 * multiplier_level - 2.
	 */
	public static int score_multiplier = 1;
	public static int multiplier_level = 1;
	/**
	 * Raised by one each time MyCount_Bouns finishes and opens a bonus window; reset to 1 when a
	 * game ends.
	 */
	public static int bonus_count = 1;
	public static int score;
	public static int game_over_x = 0, game_over_y = 0;
	/**
	 * true while the game is paused. Every path that restarts the timers checks that it is false
	 * first.
	 */
	public static boolean play_pause = false;
	/**
	 * Set for the 2 seconds after MyCount_Bouns finishes, then cleared by the Runnable it posts.
	 */
	public static boolean bonous_drawavble = false;
	public static int no_of_burst_bubbles = 0;// used for achievements
	public static int no_of_bubbles = 0;
	public static boolean above_10x = false;
	public static boolean five_stage_without_bonous = false;
	/**
	 * Static reference to the running instance, used by the timers and dialog listeners to start
	 * activities and to finish this screen.
	 */
	static Activity activity_main;
	Animation animationEnlarge;
	Random rand_bonous;
	int bonous_time;
	public String max_time;
	public int total_burst;
	public int total_game;
	public String total_time;
	int count = 1;
	public static int high_score1;
	public static int high_score2;
	public static int high_score3;
	public static int high_score4;
	public static int high_score5;
	/**
	 * Set when an achievement is earned, such as Pro Popper in MyCount1. updateHandler starts the
	 * flash, and MyCount_Achievement.onFinish clears it.
	 */
	public static boolean show_flash_msg = false;
	public static String flash_message = "";
	private Tracker tracker;
	PowerManager.WakeLock wl;
	// 1 while the achievement flash message is being shown
	public static int flash_showing = 0;
	public MyCount_Achievement mycount_achievement;
	int achievement_tick = 0;
	public static boolean green_check = false;
	public static boolean red_check = false;
	/**
	 * Comma-separated ids of the achievements earned this session. An empty string becomes "14";
	 * "3" becomes "3,14".
	 */
	public static String achieved_achievement = "";
	/**
	 * These three are read from preferences in onResume with defaults 200, 15 and 120.
	 * multiplier_time sets the full length of the multiplier bar, and multiplier_freq bounds the
	 * random delay before the next bonus.
	 */
	public static int burst_points = 200;
	public static int multiplier_time = 15;
	public static int multiplier_freq = 120;
	public int max_burst = 0;
	public int max_multiplier = 0;
	public int highest_score = 0;
	int no_of_burst_with_inapp = 0;
	int total_bubbles = 0;
	boolean remove_ads = false;
	public static Typeface tf;
	public static Typeface tf_bold;
	Dialog dialog3 = null;
	public int not_playing_count = 0;
	/**
	 * Filled by the GetLeaderBoardData callback; the same values are also written to preferences
	 * there.
	 */
	public int pref_user_no,pref_user_highscore,pref_highscore1,pref_highscore2,pref_highscore3;
	public String pref_user_id1,pref_user_id2,pref_user_id3;
	public String pref_user_image1,pref_user_image2,pref_user_image3;
	public String pref_user_name1,pref_user_name2,pref_user_name3;
	public static SharedPreferences preferences;
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
	ArrayList<String> user_name = new ArrayList<String>();
	ArrayList<String> user_id = new ArrayList<String>();
	ArrayList<Integer> user_score = new ArrayList<Integer>();
	ArrayList<String> user_image = new ArrayList<String>();
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final List<String> PERMISSIONS = Arrays.asList(new String[] { "publish_actions" });

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	/**
	 * Any change of the Facebook session state calls updateView, which posts the stored best score
	 * once the session is open.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			Log.d("status callback called", "status");
			updateView();
		}
	}

	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private PendingAction pendingAction = PendingAction.NONE;
	private boolean pendingPublishReauthorization = false;

	/**
	 * Order matters: preferences must be assigned before anything reads it, and my_image must
	 * exist before the play/pause listener or any timer uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		achieved_achievement = "";		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Log.d("Log", "oncreate");

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean remove_ad = preferences.getBoolean("remove_ads", false);

		// When remove_ads has been stored as true, the ad container is hidden. The banner request
		// below is still made.
		if (remove_ad == true) {
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.relativeLayout_add1);
			rl1.setVisibility(View.GONE);
		}

		MMAdView adViewFromXml = (MMAdView) findViewById(R.id.adView);
		MMRequest request = new MMRequest();
		adViewFromXml.setMMRequest(request);
		adViewFromXml.getAd();

		// The interstitial is fetched here and kept in a static field of Splash; a failed fetch is
		// printed and the screen continues.
		Splash.fetchAvailableDisplayInterstitial = new MMInterstitial(this);
		Splash.fetchAvailableDisplayInterstitial.setApid("YOUR_MM_APID");
		try {
			Splash.fetchAvailableDisplayInterstitial.fetch();
		} catch (Exception e) {
			System.out.print(e.toString());
		}
		activity_main = this;

		mp1 = new MediaPlayer();
		mp1 = MediaPlayer.create(this, R.raw.sound_2);

		// A partial wake lock keeps the CPU running while the game is open. It is released in
		// onDestroy.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wl.acquire();

		EasyTracker.getInstance().setContext(getApplicationContext());
		tracker = EasyTracker.getTracker();
		tracker.trackEvent("Game_Play_Page", "Game_Play_Screen", "", 0L);

		// The fonts are static so that dialogs and other code can reuse them without loading them
		// again.
		tf = Typeface.createFromAsset(getAssets(), "comic.TTF");
		tf_bold = Typeface.createFromAsset(getAssets(), "comicbd.TTF");

		rand_bonous = new Random();

		multiplier_time = preferences.getInt("multiplier_time", 15);
		multiplier_freq = preferences.getInt("multiplier_freq", 120);
		// my_count_bonus is static, so a bonus timer left running from an earlier instance is
		// kept. Game_Over sets it to null, so each new game starts a fresh one. The first delay is
		// random in [0, multiplier_freq) seconds: nextInt(120) = 37 gives 37000 ms.
		// multiplier_freq must be positive, because Random.nextInt rejects a bound of zero or
		// less.
		if (my_count_bonus == null) {
			bonous_time = rand_bonous.nextInt(multiplier_freq);
			Log.d("Bonus no", bonous_time + "");
			my_count_bonus = new MyCount_Bouns(bonous_time * 1000, 1000);
			my_count_bonus.start();
		}

		mp_bomb = new MediaPlayer();
		mp_bomb = MediaPlayer.create(this, R.raw.bomb);

		mp_bonous = new MediaPlayer();
		mp_bonous = MediaPlayer.create(this, R.raw.bubble_bonous);

		high_score1 = preferences.getInt("high_score1", 0);
		high_score2 = preferences.getInt("high_score2", 0);
		high_score3 = preferences.getInt("high_score3", 0);
		high_score4 = preferences.getInt("high_score4", 0);
		high_score5 = preferences.getInt("high_score5", 0);

		// The stored count is copied into the field and then reset to 0, so every entry to this
		// screen clears it.
		not_playing_count = preferences.getInt("not_playing_count", 0);
		SharedPreferences.Editor editor_not_playing = preferences.edit();
		editor_not_playing.putInt("not_playing_count", 0);
		editor_not_playing.commit();

		Splash.defuse_count = preferences.getInt("defuse_count", 2);

		main_layout = (LinearLayout) findViewById(R.id.main_layout);

		// ll is a vertical column holding the bubble view, the 220 dp blast image im2, and the
		// bottom-aligned rl holding the game-over image im1. Both images stay hidden until
		// Game_Over.
		my_image = new MyImageView(main.this);

		ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		LinearLayout.LayoutParams layoutParams_ll;
		layoutParams_ll = (LinearLayout.LayoutParams) ll.getLayoutParams();
		layoutParams_ll.setMargins(0, 0, 0, 0);
		ll.setLayoutParams(layoutParams_ll);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(my_image);

		rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams_rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams_rl.setMargins(0, 0, 0, 30);
		rl.setLayoutParams(layoutParams_rl);

		im2 = new ImageView(this);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) DP_to_PX(220));
		layoutParams2.setMargins(0, 0, 0, 0);
		im2.setLayoutParams(layoutParams2);
		im2.setImageResource(R.drawable.big_blast);
		im2.setVisibility(View.GONE);

		im1 = new ImageView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		im1.setLayoutParams(layoutParams);
		im1.setImageResource(R.drawable.game_over);
		im1.setVisibility(View.GONE);

		rl.addView(im1);

		ll.addView(im2);
		ll.addView(rl);
		main_layout.addView(ll);

		// The background follows the selected level; a level outside 1 to 5 keeps the layout's own
		// background.
		if (Level_Select.level == 1) {
			main_layout.setBackgroundResource(R.drawable.level1);
		} else if (Level_Select.level == 2) {
			main_layout.setBackgroundResource(R.drawable.level2);
		} else if (Level_Select.level == 3) {
			main_layout.setBackgroundResource(R.drawable.level3);
		} else if (Level_Select.level == 4) {
			main_layout.setBackgroundResource(R.drawable.level4);
		} else if (Level_Select.level == 5) {
			main_layout.setBackgroundResource(R.drawable.level5);
		}

		tv_timer = (TextView) findViewById(R.id.textView_timer);
		textView_achievements = (TextView) findViewById(R.id.textView_achievements);

		// Bar
		p_bar = (ProgressBar) findViewById(R.id.progressBar1);
		// The bar is a flat green rectangle clipped from the left, so the progress value sets how
		// much of its width shows. It starts full and hidden until MyCount2 starts ticking.
		float[] roundedCorners1 = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		ShapeDrawable pgDrawable1 = new ShapeDrawable(new RoundRectShape(
				roundedCorners1, null, null));
		String MyColor1 = "#68cc3f";
		pgDrawable1.getPaint().setColor(Color.parseColor(MyColor1));
		ClipDrawable progress1 = new ClipDrawable(pgDrawable1, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		p_bar.setProgressDrawable(progress1);
		p_bar.setBackgroundColor(Color.parseColor("#ebebeb"));
		int percentage1 = 100;
		p_bar.setProgress(percentage1);
		p_bar.setVisibility(View.GONE);
		// Bar

		im_play_pause = (ImageView) findViewById(R.id.imageView1);
		// Pausing cancels every timer, records in Main_Screen.progress_flag whether the multiplier
		// bar was running, and opens Score_Stats with the current stats. Resuming builds new
		// timers from counter_value and count_down_bonous.
		im_play_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (play_pause == false) {
					im_play_pause.setImageResource(R.drawable.play_btn_game);
					play_pause = true;
					if (mc1 != null) {
						mc1.cancel();
					}
					if (mc != null) {
						mc.cancel();
					}
					if (my_image.mc2 != null) {
						my_image.mc2.cancel();
					}
					Log.d("Progress_bar", p_bar.getVisibility() + "  ");
					if (p_bar.getVisibility() == View.VISIBLE) {
						Main_Screen.progress_flag = true;
					}
					if (my_count2 != null) {
						my_count2.cancel();
					}

					highest_score = preferences.getInt("highest_score", 0);
					Intent i = new Intent(activity_main, Score_Stats.class);
					i.putExtra("Score", score);
					i.putExtra("Burst", no_of_burst_bubbles);
					// multiplier_level - 2 is the value reported as the multiplier, both here and in
					// Game_Over.
					i.putExtra("Multiplier", multiplier_level - 2);
					i.putExtra("timer", tv_timer.getText().toString());
					i.putExtra("high_score", highest_score);
					activity_main.startActivity(i);

					return;
				} else {
					play_pause = false;
					im_play_pause.setImageResource(R.drawable.pause_btn);
					// A new timer is built because a CountDownTimer only restarts from its full
					// length; building MyCount1 from counter_value continues the level with the
					// seconds left.
					mc = new MyCount(Math.round(bubble_speed), 200);
					mc.start();

					Log.d("counter_value", counter_value + "");
					mc1 = new MyCount1(counter_value * 1000, 1000);
					mc1.start();
					Log.d("Log1", "button click " + Main_Screen.progress_flag);
					if (p_bar.getVisibility() == View.VISIBLE) {
						// The bar timer restarts with the seconds the bar still had, for example 6
						// seconds as MyCount2(6000, 1000).
						int bonus_seconds = my_image.count_down_bonous;
						my_count2 = new MyCount2(bonus_seconds * 1000, 1000);
						my_count2.start();
					}
				}
			}
		});

		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView_Level_No);
		textView_defuse = (TextView) findViewById(R.id.textView_defuse);
		tv3.setText(Level_Select.level + "");

		tv1.setTypeface(tf);
		tv2.setTypeface(tf_bold);
		textView_defuse.setTypeface(tf_bold);
		textView_defuse.setText(Splash.defuse_count + "");

		// The Facebook session is set up only when some network is connected. A saved session is
		// restored if possible, otherwise a new one is made; one with a cached token
		// (CREATED_TOKEN_LOADED) is opened for reading without asking the user.
		boolean connection = isNetworkAvailable(main.this);
		if (connection == true) {
			Session session;

			session = Session.getActiveSession();
			if (session == null) {
				if (savedInstanceState != null) {
					session = Session.restoreSession(this, null,
							statusCallback, savedInstanceState);
				}
				if (session == null) {
					session = new Session(this);
				}
				Session.setActiveSession(session);
				if (session.getState().equals(
						SessionState.CREATED_TOKEN_LOADED)) {
					session.openForRead(new Session.OpenRequest(this)
							.setCallback(statusCallback));
				}
			}
			session = Session.getActiveSession();
			// For a session already opened or closed, the callback is removed and the session
			// reopened with the login screen allowed. Its state changes then reach updateView
			// through statusCallback.
			if (session.isOpened() || session.isClosed()) {
				if (statusCallback != null) {
					session.removeCallback(statusCallback);
				}
				Session.openActiveSession(main.this, true, statusCallback);
			} else {
				Log.d("no session", "not connected with facebook");
			}
		}	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are paired with onStart and onStop so that time spent on this
		// screen is recorded.
		EasyTracker.getInstance().activityStart(main.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(main.this);
	}

	/**
	 * Converts dp to pixels. For example, 220 on a screen of density 1.5 gives 330.0.
	 */
	public float DP_to_PX(int dp) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
		Log.d("converted px", px + "");
		return px;
	}

	/**
	 * The tuning values are re-read on every resume so that values changed on other screens apply
	 * at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Log1", "onresume");
		Log.d("Log1", Splash.store_flag + "");
		Log.d("Log1", "outside" + Main_Screen.progress_flag);
		burst_points = preferences.getInt("burst_points", 200);
		multiplier_time = preferences.getInt("multiplier_time", 15);
		multiplier_freq = preferences.getInt("multiplier_freq", 120);
		// When Splash.store_flag is set, the game ends here instead of resuming. Otherwise the
		// timers restart only if the game is not paused, and the bar timer only if progress_flag
		// says the bar was running.
		if (play_pause == false && Splash.store_flag == false) {
			im_play_pause.setImageResource(R.drawable.pause_btn);
			mc = new MyCount(Math.round(bubble_speed), 200);
			mc.start();

			Log.d("counter_value", counter_value + "");
			mc1 = new MyCount1(counter_value * 1000, 1000);
			mc1.start();

			Log.d("Log1", "inside" + Main_Screen.progress_flag);
			if (Main_Screen.progress_flag == true) {
				int bonus_seconds = my_image.count_down_bonous;
				my_count2 = new MyCount2(bonus_seconds * 1000, 1000);
				my_count2.start();
			}
		} else if (Splash.store_flag == true) {
			Game_Over(activity_main);
		}
	}

	/**
	 * All timers stop whenever the screen leaves the foreground. Unless the game is over, it is
	 * marked paused, so the player has to tap play to continue.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Log1", "onpause");
		if (mc1 != null) {
			mc1.cancel();
		}
		if (mc != null) {
			mc.cancel();
		}
		if (my_image.mc2 != null) {
			my_image.mc2.cancel();
		}
		if (my_count2 != null) {
			my_count2.cancel();
		}
		if (Main_Screen.game_over_flag == false) {
			play_pause = true;
			im_play_pause.setImageResource(R.drawable.play_btn_game);
		}
	}

	/**
	 * Releases the wake lock taken in onCreate and clears play_pause, so a paused state in the
	 * static field does not carry over to the next instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		wl.release();
		play_pause = false;
		Log.d("Log", "ondestroy");
		if (mc != null) {
			mc.cancel();
		}
		if (mc1 != null) {
			mc1.cancel();
		}
		if (my_image.mc2 != null) {
			my_image.mc2.cancel();
		}
		if (p_bar.getVisibility() == View.VISIBLE) {
			Main_Screen.progress_flag = true;
		}
		if (my_count2 != null) {
			my_count2.cancel();
		}
	}

	// Game clock: ticks every second and moves to the next level when the countdown ends
	private class MyCount1 extends CountDownTimer {

		public MyCount1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * After counter_value seconds the clock advances once more, counter_value goes back to 30,
		 * and either level 5 is extended or the game moves to the next level.
		 */
		@Override
		public void onFinish() {
			counter_value = 30;
			second = second + 1;
			// The clock rolls over: 00 : 00 : 59 becomes 00 : 01 : 00, and 59 minutes becomes the
			// next hour.
			if (second == 60) {
				second = 0;
				min = min + 1;
			}
			if (min == 60) {
				min = 0;
				hour = hour + 1;
			}
			String s;
			// Each part is padded to two digits: hour 0, minute 5, second 7 gives "00 : 05 : 07".
			// Game_Over stores times in this same format and splits them on " : ".
			if (hour < 10) {
				s = "0" + hour + " : ";
			} else {
				s = hour + " : ";
			}
			if (min < 10) {
				s = s + "0" + min + " : ";
			} else {
				s = s + min + " : ";
			}
			if (second < 10) {
				s = s + "0" + second;
			} else {
				s = s + second;
			}
			tv_timer.setText(s);
			// Level 5 is the last level: it runs in 60-second blocks until the game ends, and the
			// level never rises past 5.
			if (Level_Select.level == 5) {
				counter_value = 60;
				mc1 = new MyCount1(60 * 1000, 1000);
				mc1.start();

			} else {
				if (Level_Select.level == 4) {
					Log.d("alex_check", no_of_bubbles + "");
					Log.d("alex_check", no_of_burst_bubbles + "");
					// At the end of level 4, if every bubble counted in no_of_bubbles was burst,
					// Pro Popper is awarded once. The stored pro_proper flag blocks repeats, and
					// the award adds id 14, queues a flash and saves two extra defuses.
					if (no_of_bubbles == no_of_burst_bubbles) {
						boolean pro_proper = preferences.getBoolean("pro_proper",false);
						if (pro_proper == false) {
							if (achieved_achievement.equalsIgnoreCase("")) {
								achieved_achievement = "14";
							} else {
								achieved_achievement = achieved_achievement+ "," + "14";
							}
							show_flash_msg = true;
							flash_message = "Pro Popper achieved.";
							Splash.defuse_count = Splash.defuse_count+2;
							SharedPreferences.Editor editor_pro = preferences.edit();
							editor_pro.putBoolean("pro_proper", true);
							editor_pro.putInt("defuse_count", Splash.defuse_count);
							editor_pro.commit();
						}
					}
					no_of_bubbles = 0;
				}
				// The bubble view is replaced with a fresh MyImageView, so the new level starts
				// with none of the old view's state.
				Level_Select.level = Level_Select.level + 1;
				tv3.setText(Level_Select.level + "");
				ll.removeView(my_image);
				my_image.destroyDrawingCache();
				my_image = null;
				my_image = new MyImageView(activity_main);
				ll.addView(my_image);

				// Each level gets its background and a shorter update period; bubble_speed is read
				// when mc is next created.
				if (Level_Select.level == 2) {
					main_layout.setBackgroundResource(R.drawable.level2);
					bubble_speed = 667.0;
				} else if (Level_Select.level == 3) {
					main_layout.setBackgroundResource(R.drawable.level3);
					bubble_speed = 1000L / 2;
				} else if (Level_Select.level == 4) {
					main_layout.setBackgroundResource(R.drawable.level4);
					bubble_speed = 1000L * 2 / 5;
				} else if (Level_Select.level == 5) {
					main_layout.setBackgroundResource(R.drawable.level5);
					bubble_speed = 1000L / 3;
				}

				// While the game runs, the timers are rebuilt so the new speed applies at once,
				// and mc1 gets the 30 seconds set at the start of this method. While paused, the
				// resume paths rebuild them later.
				if (play_pause == false) {

					if (mc != null) {
						mc.cancel();
					}

					if (mc1 != null) {
						mc1.cancel();
					}
					// my_image is already the new view here, so this cancels that view's mc2, not
					// the old one's.
					if (my_image.mc2 != null) {
						my_image.mc2.cancel();
					}
					if (p_bar.getVisibility() == View.VISIBLE) {
						Main_Screen.progress_flag = true;
					}

					if (my_count2 != null) {
						my_count2.cancel();
					}
					updateHandler.sendEmptyMessage(0);
					mc = new MyCount(Math.round(bubble_speed), 200);
					mc.start();

					Log.d("counter_value", counter_value + "");
					mc1 = new MyCount1(counter_value * 1000, 1000);
					mc1.start();
					rand_bonous = new Random();
					if (my_count_bonus == null) {
						bonous_time = rand_bonous.nextInt(multiplier_freq);
						Log.d("Bonus no", bonous_time + "");
						my_count_bonus = new MyCount_Bouns(bonous_time * 1000,
								1000);
						my_count_bonus.start();
					}
					if (Main_Screen.progress_flag == true) {
						int bonus_seconds = my_image.count_down_bonous;
						my_count2 = new MyCount2(bonus_seconds * 1000, 1000);
						my_count2.start();
					}
				}

			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Lowering counter_value every tick keeps the remaining level time ready for the next
			// restart.
			counter_value = counter_value - 1;
			second = second + 1;
			if (second == 60) {
				second = 0;
				min = min + 1;
			}
			if (min == 60) {
				min = 0;
				hour = hour + 1;
			}
			String s;
			if (hour < 10) {
				s = "0" + hour + " : ";
			} else {
				s = hour + " : ";
			}
			if (min < 10) {
				s = s + "0" + min + " : ";
			} else {
				s = s + min + " : ";
			}
			if (second < 10) {
				s = s + "0" + second;
			} else {
				s = s + second;
			}
			tv_timer.setText(s);
		}
	}

	// Redraws the bubbles once per period given by bubble_speed
	private class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			updateHandler.sendEmptyMessage(0);
			mc = new MyCount(Math.round(bubble_speed), 200);
			mc.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Runs the score-multiplier bar for count_down_bonous seconds, lowering that count once per
	 * tick.
	 */
	public class MyCount2 extends CountDownTimer {
		public MyCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Log.d("Alex", "mycount2");
			Log.d("progress", "prog4");
			Main_Screen.progress_flag = false;
			score_multiplier = 1;

			// With the count reset to multiplier_time - 1 below, the bar shows full at 100.
			// multiplier_time must not be 1, because the divisor would be zero.
			int percentage1 = (my_image.count_down_bonous) * 100
					/ (multiplier_time - 1);
			p_bar.setProgress(percentage1);

			// The count is refilled so the next MyCount2 runs the full length again; clearing
			// progress_flag keeps the resume paths from restarting the bar.
			my_image.count_down_bonous = multiplier_time - 1;
			p_bar.setVisibility(View.GONE);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("progress", "prog5");
			Main_Screen.progress_flag = true;
			p_bar.setVisibility(View.VISIBLE);
			// Example: multiplier_time 15 and 7 seconds left give 7 * 100 / 14 = 50 percent.
			int percentage1 = (my_image.count_down_bonous) * 100
					/ (multiplier_time - 1);
			p_bar.setProgress(percentage1);
			my_image.count_down_bonous--;
		}
	}

	/**
	 * Blinks flash_message in place of the timer and score for 4 seconds, ticking once a second.
	 */
	public class MyCount_Achievement extends CountDownTimer {

		public MyCount_Achievement(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the normal labels and clears both flags, which lets updateHandler start the
			// next flash.
			textView_achievements.setVisibility(View.GONE);
			tv_timer.setVisibility(View.VISIBLE);
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			show_flash_msg = false;
			flash_showing = 0;
			achievement_tick = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			achievement_tick++;
			Log.d("abc", achievement_tick + "");
			// Odd ticks show the text and even ticks blank it, so the message flashes on and off.
			if (achievement_tick % 2 != 0) {
				textView_achievements.setText(flash_message);
			} else {
				textView_achievements.setText("");
			}
		}
	}

	/**
	 * Schedules bonus windows. When the delay ends, bonous_drawavble is true for 2 seconds, and
	 * then the next delay is drawn.
	 */
	public class MyCount_Bouns extends CountDownTimer {

		public MyCount_Bouns(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			bonous_drawavble = true;
			// Counts bonus windows; Game_Over and the exit dialog reset it to 1.
			bonus_count = bonus_count + 1;
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bonous_drawavble = false;
					// The next delay is random in [multiplier_time, multiplier_freq) seconds: with
					// 15 and 120, nextInt(105) gives 0 to 104, plus 15 is 15 to 119 seconds.
					// multiplier_freq must exceed multiplier_time, or nextInt gets a bound of zero
					// or less.
					bonous_time = rand_bonous
							.nextInt(multiplier_freq - multiplier_time)
							+ multiplier_time;
					Log.d("Bonus no", bonous_time + "");
					my_count_bonus = new MyCount_Bouns(bonous_time * 1000, 1000);
					my_count_bonus.start();
				}
			}, 2000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Stops the game timers if the game is running
	 */
	public void Pause_Game() {

		Log.d("Log2", "on pause");
		if (play_pause == false) {
			if (mc1 != null) {
				mc1.cancel();
			}
			if (mc != null) {
				mc.cancel();
			}
			if (my_image.mc2 != null) {
				my_image.mc2.cancel();
			}

			Log.d("Progress_bar", p_bar.getVisibility() + "  ");
			// Recording that the bar was visible lets Resume_Game restart MyCount2 with the
			// seconds it had left.
			if (p_bar.getVisibility() == View.VISIBLE) {
				Main_Screen.progress_flag = true;
			}

			if (my_count2 != null) {
				my_count2.cancel();
			}
		}
	}

	/**
	 * Restarts the game timers if the game is not paused
	 */
	public void Resume_Game() {
		if (play_pause == false) {

			// Resume_Game rebuilds the timers from the saved counters in the same way as the play
			// button and onResume.
			im_play_pause.setImageResource(R.drawable.pause_btn);
			mc = new MyCount(Math.round(bubble_speed), 200);
			mc.start();

			Log.d("counter_value", counter_value + "");
			mc1 = new MyCount1(counter_value * 1000, 1000);
			mc1.start();

			if (Main_Screen.progress_flag == true) {
				int bonus_seconds = my_image.count_down_bonous;
				my_count2 = new MyCount2(bonus_seconds * 1000, 1000);
				my_count2.start();
			}
		}
	}

	/**
	 * The back key stops the timers and shows a confirm dialog that cannot be dismissed without a
	 * choice. Yes ends the game without saving stats; No restarts the timers if the game was
	 * running. Every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK)

		{
			if (play_pause == false) {
				if (mc1 != null) {
					mc1.cancel();
				}
				if (mc != null) {
					mc.cancel();
				}
				if (my_image.mc2 != null) {
					my_image.mc2.cancel();
				}
				Log.d("Progress_bar", p_bar.getVisibility() + "  ");
				if (p_bar.getVisibility() == View.VISIBLE) {
					Main_Screen.progress_flag = true;
				}
				if (my_count2 != null) {
					my_count2.cancel();
				}
			}
			// Reuses the use_bubble dialog layout, replacing its title and question text with exit
			// wording.
			dialog3 = new Dialog(activity_main, R.style.ThemeDialogCustom);
			dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog3.setContentView(R.layout.use_bubble);
			dialog3.setCancelable(false);
			dialog3.show();
			TextView tv_bubble = (TextView) dialog3
					.findViewById(R.id.textView_use_bubble);
			tv_bubble.setText("EXIT");

			final TextView tv_want_bubble = (TextView) dialog3
					.findViewById(R.id.textView_want_use_bubble);
			tv_want_bubble.setText("Are you sure you want to exit game?");
			tv_bubble.setTypeface(tf_bold);
			tv_want_bubble.setTypeface(tf);
			Button b_yes = (Button) dialog3.findViewById(R.id.button_yes);
			Button b_no = (Button) dialog3.findViewById(R.id.button_no);
			b_yes.setTypeface(tf_bold);
			b_no.setTypeface(tf_bold);

			b_yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog3.dismiss();
					Main_Screen.is_ad_show = true;

					if (mc != null) {
						mc.cancel();
					}
					if (mc1 != null) {
						mc1.cancel();
					}
					if (my_image.mc2 != null) {
						my_image.mc2.cancel();
					}
					if (my_count2 != null) {
						my_count2.cancel();
					}
					// These are the same level-1 values Game_Over sets, so the next game starts
					// from scratch. This path skips the stats that Game_Over saves.
					bubble_speed = 1000L;
					counter_value = 30;
					Level_Select.level = 1;
					bubble_size = 0;
					buzzed_size = 0;
					second = 0;
					main.score_multiplier = 1;
					multiplier_level = 1;
					bonus_count = 1;
					min = 0;
					hour = 0;
					score = 0;
					no_of_burst_bubbles = 0;

					no_of_bubbles = 0;
					play_pause = false;
					green_check = false;
					red_check = false;
					
					// This screen is finished before Main_Screen is opened, so back from
					// Main_Screen does not return to the ended game.
					activity_main.finish();
					Intent i = new Intent(activity_main, Main_Screen.class);
					activity_main.startActivity(i);
				}
			});

			b_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog3.dismiss();

					if (play_pause == false) {

						mc = new MyCount(Math.round(bubble_speed), 200);
						mc.start();
						Log.d("counter_value", counter_value + "");
						mc1 = new MyCount1(counter_value * 1000, 1000);
						mc1.start();
						if (Main_Screen.progress_flag == true) {
							int bonus_seconds = my_image.count_down_bonous;
							my_count2 = new MyCount2(bonus_seconds * 1000, 1000);
							my_count2.start();
						}
					}
				}
			});
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	public void highscore_dialog(Context context) {
	}
	
	public void Game_Over(final Context context) {

		// Clearing store_flag stops onResume from calling Game_Over again, and game_over_flag
		// stops onPause from marking the game paused.
		Splash.store_flag = false;
		textView_defuse.setVisibility(View.GONE);
		play_pause = false;
		Main_Screen.game_defulse_flag = 0;
		Main_Screen.game_over_flag = true;
		if (mc != null) {
			mc.cancel();
		}
		if (mc1 != null) {
			mc1.cancel();
		}
		if (my_image.mc2 != null) {
			my_image.mc2.cancel();
		}
		if (my_count2 != null) {
			my_count2.cancel();
		}
		// The bonus timer is stopped only here and is set to null further down, so the next game's
		// onCreate starts a new one.
		if (my_count_bonus != null) {
			my_count_bonus.cancel();
		}

		// The results are copied first because the statics are reset below, before the delayed
		// Runnable reads them.
		int temp_score = score;
		int temp_burst = no_of_burst_bubbles;
		int temp_multiplier = multiplier_level - 2;

		// max_burst and highest_score keep the largest value seen; an equal result writes nothing.
		max_burst = preferences.getInt("max_burst", 0);
		if (no_of_burst_bubbles > max_burst) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("max_burst", no_of_burst_bubbles);
			editor.commit();
		}

		// The default is -1, so a first value of 0 or more is stored. With multiplier_level still
		// at 1, multiplier_level - 2 gives -1 and nothing is stored.
		max_multiplier = preferences.getInt("max_multiplier", -1);
		if (temp_multiplier > max_multiplier) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("max_multiplier", temp_multiplier);
			editor.commit();
		}

		// highest_score ends up as the larger of the stored best and this score and is passed to
		// the results screen.
		highest_score = preferences.getInt("highest_score", 0);
		if (score > highest_score) {

			highest_score = score;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("highest_score", score);
			editor.commit();

		}

		String s;
		if (hour < 10) {
			s = "0" + hour + " : ";
		} else {
			s = hour + " : ";
		}
		if (min < 10) {
			s = s + "0" + min + " : ";
		} else {
			s = s + min + " : ";
		}
		if (second < 10) {
			s = s + "0" + second;
		} else {
			s = s + second;
		}

		// Game length in seconds: 00 : 07 : 30 gives 450. More than 300 or more than 600 seconds
		// sets the 5-minute or 10-minute flag, once.
		int temp_time = hour*3600 + min*60 + second ;
		final String timer = s;

		boolean total_time_5 = preferences.getBoolean("total_time_5", false);
		boolean total_time_10 = preferences.getBoolean("total_time_10", false);
		boolean overall_time = preferences.getBoolean("overall_time", false);
		
		no_of_burst_with_inapp = preferences.getInt("no_of_burst_with_inapp",0);
		total_bubbles = preferences.getInt("total_bubbles", 0);
		if (total_time_5 == false && temp_time > 300) {

			SharedPreferences.Editor editor_total_time_5 = preferences.edit();
			editor_total_time_5.putBoolean("total_time_5", true);
			editor_total_time_5.commit();
		}
		if (total_time_10 == false && temp_time > 600) {

			SharedPreferences.Editor editor_total_time_10 = preferences.edit();
			editor_total_time_10.putBoolean("total_time_10", true);
			editor_total_time_10.commit();
		}
		
		// The longest game is stored as a formatted string and parsed back: "00 : 12 : 05" gives
		// 725. It is replaced only while overall_time is still false.
		max_time = preferences.getString("max_time", "00 : 00 : 00");
		String[] max_time_parts=max_time.split(" : ");
		int max_time_int = Integer.parseInt(max_time_parts[0])*3600 + Integer.parseInt(max_time_parts[1])*60+Integer.parseInt(max_time_parts[2]);
		if(overall_time == false && temp_time > max_time_int){
			SharedPreferences.Editor editor_max_time = preferences.edit();
			editor_max_time.putString("max_time",s);
			editor_max_time.commit();
		}
		
		// Total play time piles up across games. A stored "00 : 59 : 00" (3540) plus 450 gives
		// 3990, which is over 3600 and sets overall_time; it is written back as 1 h, 390 % 60 s...
		// that is, 3990 / 3600 = 1, (3990 % 3600) / 60 = 6, 3990 % 60 = 30, giving "01 : 06 : 30".
		total_time = preferences.getString("total_time", "00 : 00 : 00");
		String[] b=total_time.split(" : ");
		int total_time_int = temp_time + Integer.parseInt(b[0])*3600 + Integer.parseInt(b[1])*60+Integer.parseInt(b[2]);
		if(overall_time == false && total_time_int > 3600){
			SharedPreferences.Editor editor_overall_time = preferences.edit();
			editor_overall_time.putBoolean("overall_time", true);
			editor_overall_time.commit();
		}
		int temp_hour = total_time_int/3600;
		int temp_min = (total_time_int%3600)/60;
		int temp_sec = (total_time_int%3600)%60;
		
		String s_total_time;
		if (temp_hour < 10) {
			s_total_time = "0" + temp_hour + " : ";
		} else {
			s_total_time = temp_hour + " : ";
		}
		if (temp_min < 10) {
			s_total_time = s_total_time + "0" + temp_min + " : ";
		} else {
			s_total_time = s_total_time + temp_min + " : ";
		}
		if (temp_sec < 10) {
			s_total_time= s_total_time + "0" + temp_sec;
		} else {
			s_total_time = s_total_time + temp_sec;
		}
		
		SharedPreferences.Editor editor_total_time = preferences.edit();
		editor_total_time.putString("total_time", s_total_time);
		editor_total_time.commit();
		
		// Counts games played. Both total_burst and total_bubbles grow by this game's burst count.
		total_game = preferences.getInt("total_game", 0);
		SharedPreferences.Editor editor_total_game = preferences.edit();
		editor_total_game.putInt("total_game", total_game+1);
		editor_total_game.commit();
		
		total_burst = preferences.getInt("total_burst", 0);
		SharedPreferences.Editor editor_total_burst = preferences.edit();
		editor_total_burst.putInt("total_burst", total_burst+no_of_burst_bubbles);
		editor_total_burst.putInt("total_bubbles", total_bubbles+no_of_burst_bubbles);
		editor_total_burst.commit();

		// Resets the shared statics to level-1 values so the next game starts fresh.
		Level_Select.level = 1;
		score_multiplier = 1;
		multiplier_level = 1;
		bonus_count = 1;
		bubble_size = 0;
		buzzed_size = 0;
		bubble_speed = 1000L;
		counter_value = 30;
		second = 0;
		min = 0;
		hour = 0;
		no_of_burst_bubbles = 0;
		no_of_bubbles = 0;
		play_pause = false;
		green_check = false;
		red_check = false;

		// The bubble view is hidden and the game-over and blast images shown. Disabling the play
		// button stops a pause during the one-second delay.
		my_image.setVisibility(View.GONE);
		im1.setVisibility(View.VISIBLE);
		im2.setVisibility(View.VISIBLE);
		im_play_pause.setEnabled(false);
		p_bar.setVisibility(View.GONE);
		my_count_bonus = null;
		// After one second this screen finishes and HighSocre_Achievements opens with the saved
		// results. score is cleared only then, so the label keeps the final score until the
		// switch.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				activity_main.finish();
				Intent i = new Intent(context, HighSocre_Achievements.class);
				i.putExtra("Score", temp_score);
				i.putExtra("Burst", temp_burst);
				i.putExtra("Multiplier", temp_multiplier);
				i.putExtra("timer", timer);
				i.putExtra("high_score", highest_score);
				context.startActivity(i);
				score = 0;
			}
		}, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the active Facebook session so a login started from this
        // screen can complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Session session = Session.getActiveSession();
		// Saving the session lets onCreate restore it with Session.restoreSession after the
		// activity is recreated.
		Session.saveSession(session, outState);
	}
	
	  /**
	   * Returns true as soon as any network reports CONNECTED, and false if there is no
	   * ConnectivityManager or none is connected.
	   */
	  public static boolean isNetworkAvailable(Context mContext) {
	        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (connectivity == null) {
	            return false;
	        } else {

	            NetworkInfo[] info = connectivity.getAllNetworkInfo();
	            if (info != null) {
	                for (int i = 0; i < info.length; i++) {
	                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
	                        return true;
	                    }
	                }
	            }
	        }
	        return false;
	    }
	
        private void updateView() {	
            Session session = Session.getActiveSession();
            // Only an open session posts; other state changes do nothing.
            if (session.isOpened()) {
            	High_Score_post(session);       
            }
    }
      
      
	  /**
	   * Returns false at the first element of subset missing from superset; an empty subset
	   * returns true.
	   */
	  private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		        for (String string : subset) {
		            if (!superset.contains(string)) {
		                return false;
		            }
		        }
		        return true;
	    }
	  
	  // Posts the stored highest score to Facebook, then loads the leaderboard
	  public void High_Score_post(final Session session)
	  {
		  // Posts the best score stored in preferences, not the score of the current game, as
		  // "score" to me/scores.
		  Bundle postParams = new Bundle();
		  int high_score = preferences.getInt("highest_score", 0);
		  postParams.putInt("score", high_score);
		  try {
			  Request.Callback callback = 	new Request.Callback() {
	     		   public void onCompleted(Response response) {
	                   Log.d("Response",""+response);
	                   // A failed post has no graph object; the board is still fetched.
	                   JSONObject graphResponse = response.getGraphObject() == null ? null : response
	                                              .getGraphObject()
	                                              .getInnerJSONObject();
	                   Log.d("Graph Response",""+graphResponse);
	                   
	                   // The user lookup runs after every post, successful or not, so the cached
	                   // board still refreshes when the post fails.
	                   getUserData(session);
	                   
	               }
	            }; 
	            
	            Request request = new Request(session, "me/scores", postParams, 
	                                                HttpMethod.POST,callback);
	        RequestAsyncTask task = new RequestAsyncTask(request);
	        // The request runs on a background task and its callback comes later, so this method
	        // returns before the post finishes. Any exception while building the request is
	        // ignored.
	        task.execute();
		  }catch (Exception e) {
		}
		 
	  }
	  
	  
	  private void getUserData(Session session) {
			 Log.d("uid","get User data called");
		       try {
			        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
		                @Override
			            public void onCompleted(final GraphUser user, Response response) {
			                // Results are used only when a user came back and the session that
			                // asked is still the active one, so a reply for a replaced session is
			                // dropped.
			                if (user != null && session == Session.getActiveSession()) {
			                	Log.d("uid","uid "+user.getId());		
			                	GetLeaderBoardData(user.getId());
			                }
			                response.getError();
			            }
			        });
			        request.executeAsync();
		        }catch (Exception e) {
			        }
		       
		   }
		  
	// Loads the app's score list and stores the player's entry and the top three in preferences
  private void GetLeaderBoardData(final String id){
	  Session session = Session.getActiveSession();
	  if(session!=null)
	  {
      // The permissions are only logged; the request below is sent whatever they contain.
      List<String> permissions = session.getPermissions();
      Log.d("Permissions",""+permissions);
	  try
	  {
          Request.Callback callback = 	new Request.Callback() {
     		   public void onCompleted(Response response) {
                 Log.d("Response",""+response);
                 // A failed request has no graph object, and the stored board stays as it was.
                 if (response.getGraphObject() == null) return;
                 JSONObject graphResponse = response
                                            .getGraphObject()
                                            .getInnerJSONObject();
                 Log.d("Graph Response",""+graphResponse);
                 // The object is wrapped in brackets and parsed as a one-element array; element 0
                 // is the same object, and its "data" array holds one entry per player.
                 String recd_response="["+graphResponse+"]";
                 
                 String comma_seperated_score = "";
                 String comma_seperated_id = "";
                 String comma_seperated_name = "";
                 String comma_seperated_image = "";
                 try { 
                	 JSONArray json_data = new JSONArray(recd_response);
                	 JSONObject json_obj = json_data.getJSONObject(0);                 
                     json_data = json_obj.getJSONArray("data");
                     // The lists are cleared first, so after a successful parse they hold only
                     // this response, and index i is the same player in all four.
                     user_id.clear();
                     user_name.clear();
                     user_score.clear();
                     user_image.clear();
                     for(int i=0;i < json_data.length();i++)
                     {
                    	 JSONObject json_obj1 = json_data.getJSONObject(i);
                    	 user_score.add(json_obj1.getInt("score"));
                    	 user_id.add(json_obj1.getJSONObject("user").getString("id"));
                         user_name.add(json_obj1.getJSONObject("user").getString("name"));
                         // The picture URL for each player is built from their id.
                         user_image.add("http://graph.facebook.com/"+user_id.get(i)+"/picture?type=small");
                         // The current player's position and score in the list are stored when the
                         // id matches, ignoring letter case. No match leaves the earlier stored
                         // values in place.
                         if(user_id.get(i).equalsIgnoreCase(id))
                         {
                        	 pref_user_no = i;
                             pref_user_highscore = user_score.get(i);
                             
                             SharedPreferences.Editor editor = preferences.edit();
                    		 editor.putInt("pref_user_no",i);
                    		 editor.putInt("pref_user_highscore", pref_user_highscore);
                    		 editor.putString("pref_user_id", user_id.get(i));
                    		 editor.putString("pref_user_image", user_image.get(i));
                    		 editor.commit();
                         }
                     	
                         // The first entry starts each string and later ones are added after a
                         // comma: scores 900 and 450 give "900,450". With no entries all four
                         // strings are saved empty.
                         if(i==0)
                         {
                        	 comma_seperated_score =user_score.get(0).toString();
                        	 comma_seperated_id = user_id.get(0);
                        	 comma_seperated_name = user_name.get(0);
                        	 comma_seperated_image = user_image.get(0);
                         }                 	                    	
                         else
                         {
                        	 comma_seperated_score += ","+user_score.get(i).toString();
                        	 comma_seperated_id += ","+user_id.get(i);
                        	 comma_seperated_name += ","+user_name.get(i);
                        	 comma_seperated_image += ","+user_image.get(i);
                         }
                     }
                     SharedPreferences.Editor editor = preferences.edit();
                	 editor.putString("comma_seperated_score", comma_seperated_score);
                	 editor.putString("comma_seperated_id", comma_seperated_id);
                	 editor.putString("comma_seperated_name", comma_seperated_name);
                	 editor.putString("comma_seperated_image", comma_seperated_image);
                	 editor.commit();

                     // The top slots are filled in response order from index 0. With two entries
                     // or one, only those slots are written and older values in the higher slots
                     // remain; with none, no slot is written.
                     if (user_id.size() > 2 ) {
                     	SharedPreferences.Editor editor_top_score = preferences.edit();
                    	editor_top_score.putInt("pref_highscore1", user_score.get(0));
                    	editor_top_score.putInt("pref_highscore2", user_score.get(1));
                    	editor_top_score.putInt("pref_highscore3", user_score.get(2));
                    	
                    	editor_top_score.putString("pref_user_id1", user_id.get(0));
                    	editor_top_score.putString("pref_user_id2", user_id.get(1));
                    	editor_top_score.putString("pref_user_id3", user_id.get(2));
                    	
                    	editor_top_score.putString("pref_user_image1", user_image.get(0));
                    	editor_top_score.putString("pref_user_image2", user_image.get(1));
                    	editor_top_score.putString("pref_user_image3", user_image.get(2));
                    	
                    	
                    	editor_top_score.putString("pref_user_name1", user_name.get(0));
                    	editor_top_score.putString("pref_user_name2", user_name.get(1));
                    	editor_top_score.putString("pref_user_name3", user_name.get(2));
                    	editor_top_score.commit();
                     }
                     else if(user_id.size()==2)
                     {
                    	SharedPreferences.Editor editor_top_score = preferences.edit();
                      	 editor_top_score.putInt("pref_highscore1", user_score.get(0));
   		                 editor_top_score.putInt("pref_highscore2", user_score.get(1));
   		                 
   		              editor_top_score.putString("pref_user_id1", user_id.get(0));
                   	  editor_top_score.putString("pref_user_id2", user_id.get(1));
                   	
   		              editor_top_score.putString("pref_user_image1", user_image.get(0));
   		              editor_top_score.putString("pref_user_image2", user_image.get(1));
                    	
                   	
                   	  editor_top_score.putString("pref_user_name1", user_name.get(0));
                   	  editor_top_score.putString("pref_user_name2", user_name.get(1));
                     	
   		              editor_top_score.commit();
                     }
                     else if(user_id.size()==1)
                     {
                     	SharedPreferences.Editor editor_top_score = preferences.edit();
   		                editor_top_score.putInt("pref_highscore1", user_score.get(0));
   		                
   		             editor_top_score.putString("pref_user_id1", user_id.get(0));
                   	 editor_top_score.putString("pref_user_image1", user_image.get(0));
                   	 editor_top_score.putString("pref_user_name1", user_name.get(0));
                    	
   		                editor_top_score.commit();
                     	
                     }
                 }
                 catch(JSONException ex){
                	 ex.printStackTrace();
                 }                
               }
           }; 
           
           // Reads the app's score list with GET; the callback above parses it and saves the
           // results.
           Request request = new Request(session, "YOUR_FACEBOOK_APP_ID/scores", null, 
                                               HttpMethod.GET,callback);
       RequestAsyncTask task = new RequestAsyncTask(request);
       task.execute();
	  }catch (Exception e) {
	}
	  }

	}

}
