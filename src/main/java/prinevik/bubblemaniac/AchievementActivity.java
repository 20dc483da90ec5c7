/*
 * Shows the player's fourteen achievements as a locked or unlocked list read from default
 * SharedPreferences, and lets the player share progress to Facebook or Twitter. Either share
 * button first posts the unlocked achievement ids to the score server on a background thread. The
 * returned status string lands in fb_msg, and mHandler, on the UI thread, either starts the
 * Facebook login or opens the Twitter screen with a prepared message. The Facebook path runs
 * through SessionStatusCallback, updateView and getUserData, which send the user's id and name to
 * the server, and ends in publishStory, which posts to the feed and records the fb_maniac unlock.
 * post_flag lets only a share press, not session restoring in onCreate, start that chain;
 * unlock_count, fb_msg and the preference fields are shared across these threads and callbacks.
 */
package prinevik.bubblemaniac;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import prinevik.Twitter.Connecttwitter;

public class AchievementActivity extends Activity {
	/**
	 * Unlocked achievement ids built by the share threads, for example "1,2,9"; rebuilt from
	 * scratch on each share.
	 */
	String comma_seperated_achivements;

	/**
	 * Achievement titles. This list, achievement_desc, achievement_lock_unlock and
	 * water_Buuble_points are parallel by index, so a row's position picks one entry from each;
	 * all four must keep the same length (14) and order.
	 */
	ArrayList<String> achievement_list = new ArrayList<String>();
	ArrayList<String> achievement_desc = new ArrayList<String>();
	ArrayList<Boolean> achievement_lock_unlock = new ArrayList<Boolean>();

	/**
	 * Unlock flags mirrored from default SharedPreferences under keys equal to the field names;
	 * onCreate and each share thread re-read them.
	 */
	public boolean beginer_bubble_manic = false;
	public boolean bubble_manic = false;
	public boolean the_collector = false;
	public boolean bonous_manic = false;
	public boolean alergic_manic = false;
	public boolean quater_million_club = false;
	public boolean half_million_club = false;
	public boolean go_green_club = false;
	public boolean red_fear = false;
	public boolean total_time_5 = false;
	public boolean total_time_10 = false;
	public boolean overall_time = false;
	public boolean fb_maniac = false;
	public boolean twitter_maniac = false;
	public boolean popup = false;
	public boolean pro_proper = false;
	public int total_burst;
	public int total_game;
	public String total_time;
	public String max_time;
	public SharedPreferences preferences;

	TextView txt_achievement_label;
	ImageView iv_fb,iv_twit;
	ListView lst_Achievement;
	ListAdapter lst_Adapter;
	Typeface tf,tf_bold;
	private Tracker tracker;

	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final String URL_PREFIX_FRIENDS 
	= "https://graph.facebook.com/me/friends?access_token=";

	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private enum PendingAction {
		NONE,
		POST_PHOTO,
		POST_STATUS_UPDATE
	}
	/**
	 * One callback instance is shared by session restore, login and reopen, so onClickLogin can
	 * remove it by identity before re-adding it.
	 */
	private Session.StatusCallback statusCallback = 
			new SessionStatusCallback();

	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Set when publishStory has to ask for publish_actions before it can post.
	 */
	private boolean pendingPublishReauthorization = false;
	ProgressDialog PD = null;
	int a = 0;
	/**
	 * Sent as the server's flag field. Only values 1 or 2 make the share threads attach the stored
	 * score statistics; otherwise those fields go as empty strings.
	 */
	int flag=0;
	/**
	 * Holds the status string from the insert response. It is then reused as the id for the update
	 * POST and as the last path segment of the shared score link.
	 */
	String fb_msg="";
	public int max_burst = 0;
	public int max_multiplier = 0;
	public int highest_score = 0;
	/**
	 * Number of unlocked achievements counted in onCreate. The share paths add one more when the
	 * share they perform will unlock its own achievement.
	 */
	int unlock_count=0;
	/**
	 * Text for each row's water label, indexed by list position.
	 */
	public String[] water_Buuble_points = {"1","2","1","1","2","2","3","2","2","2","1","2","3","2"};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievements);
		// Both typefaces must exist before the adapter renders rows, since getView applies them to
		// every row.
		tf = Typeface.createFromAsset(getAssets(), "comic.TTF");
		tf_bold = Typeface.createFromAsset(getAssets(), "comicbd.TTF");
		// Reading the extra throws when the intent carries no extras; the exception is swallowed,
		// so resume_flag keeps its default of false.
		try{
			resume_flag = getIntent().getExtras().getBoolean("resume_flag");
		}catch (Exception e) {
		}
		iv_fb = (ImageView) findViewById(R.id.imageView4);
		iv_twit = (ImageView) findViewById(R.id.imageView5);
		// With resume_flag set, the share icons are hidden and only the list remains.
		if(resume_flag){
			iv_fb.setVisibility(View.INVISIBLE);
			iv_twit.setVisibility(View.INVISIBLE);
		}
		else{
			iv_fb.setVisibility(View.VISIBLE);
			iv_twit.setVisibility(View.VISIBLE);
		}
		
		EasyTracker.getInstance().setContext(getApplicationContext());

		tracker = EasyTracker.getTracker();
		tracker.trackEvent(
				"Achievement_Page",  // Category
				"Achievement_Screen",      // Action
				"",                // Label
				0L);  
		
		// Each flag defaults to false, so with no stored preferences every row shows locked.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		beginer_bubble_manic = preferences.getBoolean("beginer_bubble_manic", false);
		bubble_manic = preferences.getBoolean("bubble_manic", false);
		the_collector = preferences.getBoolean("the_collector", false);
		bonous_manic = preferences.getBoolean("bonous_manic", false);
		alergic_manic = preferences.getBoolean("alergic_manic", false);
		quater_million_club = preferences.getBoolean("quater_million_club", false);
		half_million_club = preferences.getBoolean("half_million_club", false);
		fb_maniac = preferences.getBoolean("fb_maniac", false);
		twitter_maniac = preferences.getBoolean("twitter_maniac", false);
		popup = preferences.getBoolean("popup", false);
		total_time_5 = preferences.getBoolean("total_time_5", false);
		total_time_10 = preferences.getBoolean("total_time_10", false);
		overall_time = preferences.getBoolean("overall_time", false);
		pro_proper = preferences.getBoolean("pro_proper", false);
		

		txt_achievement_label = (TextView) findViewById(R.id.txt_achievement_label);
		lst_Achievement = (ListView) findViewById(R.id.lst_Achievement);
		txt_achievement_label
		.setTypeface(tf_bold);
		
		// Clearing first keeps the three lists from growing past 14 entries if they already hold
		// rows.
		achievement_list.clear();
		achievement_desc.clear();
		achievement_lock_unlock.clear();
		achievement_list.add("Beginner Bubble Maniac");
		achievement_list.add("Bubble Maniac");
		achievement_list.add("The Collector");
		achievement_list.add("Bonous Maniac");
		achievement_list.add("Alergic to bonous");
		achievement_list.add("Quater million club");
		achievement_list.add("Half million club");
		achievement_list.add("The Popper");
		achievement_list.add("Facbook Maniac");
		achievement_list.add("Twitter Maniac");
		achievement_list.add("Total Time : > 5 min");
		achievement_list.add("Total Time : > 10 min");
		achievement_list.add("Bubble Edict");
		achievement_list.add("Pro Popper");

		achievement_desc.add("Reach 3rd Stage");
		achievement_desc.add("Reach 5th Stage");
		achievement_desc.add("Score more than 100000");
		achievement_desc.add("Above 10x multiplier");
		achievement_desc.add("Reach 5th stage without bonous");
		achievement_desc.add("Score more than 250000");
		achievement_desc.add("Score more than 500000");
		achievement_desc.add("Score 15000 without any multiplier");
		achievement_desc.add("Facebook Share");
		achievement_desc.add("Twitter Share");
		achievement_desc.add("Total time : > 5 min");
		achievement_desc.add("Total time : >10 min");
		achievement_desc.add("Overall time : > 30 min");
		achievement_desc.add("Burst all bubble upto 5th stage");
		
		// Lock flags are appended in list order, not preference-read order: popup comes before
		// fb_maniac and twitter_maniac to match "The Popper" at index 7. Each set flag also bumps
		// unlock_count, so three unlocked flags give unlock_count 3.
		if(beginer_bubble_manic){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(bubble_manic){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(the_collector){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(bonous_manic){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(alergic_manic){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(quater_million_club){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(half_million_club){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(popup){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(fb_maniac){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(twitter_maniac){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(total_time_5){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(total_time_10){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(overall_time){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		if(pro_proper){
			unlock_count++;
			achievement_lock_unlock.add(true);
		}
		else
			achievement_lock_unlock.add(false);
		// The adapter is built only after all three lists are filled, because getView indexes into
		// each of them by position.
		lst_Adapter = new ListAdapter(AchievementActivity.this,
				achievement_list);
		lst_Achievement.setAdapter(lst_Adapter);

		// post_flag is cleared before touching the session so that state callbacks from restoring
		// or opening a cached token do not start the posting chain; only a share press sets it
		// back.
		if(isNetworkAvailable(AchievementActivity.this)){
			post_flag = false;
			Session session = Session.getActiveSession();
			if (session == null) {
				// A session saved by onSaveInstanceState is restored first, otherwise a new one is
				// created; if a cached token was loaded, it is opened for read right away.
				if (savedInstanceState != null) {
					session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
				}
				if (session == null) {
					session = new Session(this);
				}
				Session.setActiveSession(session);
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
					session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
				}
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics activity tracking is started here and stopped in onStop as a pair.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	/**
	 * Default false applies when the launching intent has no resume_flag extra.
	 */
	boolean resume_flag = false;
	boolean post_flag = true;
	/**
	 * Click handler for the Facebook icon. With a network, it shows a progress dialog and sends
	 * the achievement list on a plain thread, because network calls may not run on the UI thread;
	 * the server's reply reaches mHandler with what 0.
	 */
	public void Fb_Share(View v){
		if(isNetworkAvailable(AchievementActivity.this)){
			post_flag = true;
			flag = 0;
			PD = ProgressDialog.show(this, "", "Loading.....");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DefaultHttpClient hc = new DefaultHttpClient();
						HttpPost po = new HttpPost("http://bubble-scores.example/bubblemaniac/index.php/main/insert");
						List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
						// Flags are re-read here rather than reused from onCreate, since an
						// earlier share may have unlocked one after the screen opened.
						beginer_bubble_manic = preferences.getBoolean("beginer_bubble_manic", false);
						bubble_manic = preferences.getBoolean("bubble_manic", false);
						the_collector = preferences.getBoolean("the_collector", false);
						bonous_manic = preferences.getBoolean("bonous_manic", false);
						alergic_manic = preferences.getBoolean("alergic_manic", false);
						quater_million_club = preferences.getBoolean("quater_million_club", false);
						half_million_club = preferences.getBoolean("half_million_club", false);
						fb_maniac = preferences.getBoolean("fb_maniac", false);
						twitter_maniac = preferences.getBoolean("twitter_maniac", false);
						popup = preferences.getBoolean("popup", false);
						total_time_5 = preferences.getBoolean("total_time_5", false);
						total_time_10 = preferences.getBoolean("total_time_10", false);
						overall_time = preferences.getBoolean("overall_time", false);
						pro_proper = preferences.getBoolean("pro_proper", false);
						// Builds ids 1 to 14 in list order, always adding id 9 (Facebook share)
						// because this share is about to unlock it. For example, if only
						// bubble_manic and overall_time are unlocked, this builds ",2,9,13", which
						// the trim below turns into "2,9,13".
						comma_seperated_achivements = "";
						if(beginer_bubble_manic){
							comma_seperated_achivements = "1";
						}
						if(bubble_manic){
							comma_seperated_achivements += ",2";
						}
						if(the_collector){
							comma_seperated_achivements += ",3";
						}
						if(bonous_manic){
							comma_seperated_achivements += ",4";
						}
						if(alergic_manic){
							comma_seperated_achivements += ",5";
						}
						if(quater_million_club){
							comma_seperated_achivements += ",6";
						}
						if(half_million_club){
							comma_seperated_achivements += ",7";
						}
						if(popup){
							comma_seperated_achivements += ",8";
						}
						comma_seperated_achivements += ",9";
						if(twitter_maniac){
							comma_seperated_achivements += ",10";
						}
						if(total_time_5){
							comma_seperated_achivements += ",11";
						}
						if(total_time_10){
							comma_seperated_achivements += ",12";
						}
						if(overall_time){
							comma_seperated_achivements += ",13";
						}
						if(pro_proper){
							comma_seperated_achivements += ",14";
						}
						// drop the leading separator when the first achievement is locked
						if(comma_seperated_achivements.startsWith(",")){
							comma_seperated_achivements = comma_seperated_achivements.substring(1);
						}
						nvps.add(new BasicNameValuePair("req", comma_seperated_achivements));
						nvps.add(new BasicNameValuePair("flag", String.valueOf(flag)));
						// Because Fb_Share resets flag to 0, this branch is skipped there and
						// empty statistics are sent; only flag 1 or 2 sends the stored values.
						if(flag==1 || flag==2){
							max_time = preferences.getString("max_time", "00 : 00 : 00");
							highest_score = preferences.getInt("highest_score",0 );
							max_burst = preferences.getInt("max_burst", 0);
							// A default of -1 marks a multiplier that was never stored; any
							// negative value is sent as an empty string rather than a number.
							max_multiplier = preferences.getInt("max_multiplier", -1);
							total_time = preferences.getString("total_time", "00 : 00 : 00");
							total_game = preferences.getInt("total_game", 0);
							total_burst = preferences.getInt("total_burst", 0);
							nvps.add(new BasicNameValuePair("hight_score", String.valueOf(highest_score)));
							nvps.add(new BasicNameValuePair("max_time", max_time));
							nvps.add(new BasicNameValuePair("max_burst", String.valueOf(max_burst)));
							if(max_multiplier>=0){
								nvps.add(new BasicNameValuePair("max_multiplier", String.valueOf(max_multiplier)));	
							}
							else{
								nvps.add(new BasicNameValuePair("max_multiplier", ""));
							}
							nvps.add(new BasicNameValuePair("total_game", String.valueOf(total_game)));
							nvps.add(new BasicNameValuePair("total_time", total_time));
							nvps.add(new BasicNameValuePair("total_burst", String.valueOf(total_burst)));
						}
						else{
							nvps.add(new BasicNameValuePair("hight_score", ""));
							nvps.add(new BasicNameValuePair("max_time", ""));
							nvps.add(new BasicNameValuePair("max_burst", ""));
							nvps.add(new BasicNameValuePair("max_multiplier", ""));
							nvps.add(new BasicNameValuePair("total_game", ""));
							nvps.add(new BasicNameValuePair("total_time", ""));
							nvps.add(new BasicNameValuePair("total_burst", ""));
						}


						// Fields are form URL-encoded as UTF-8 in the order they were added.
						UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps,"UTF-8");   
						po.setEntity(p_entity);

						HttpResponse httpResponse = hc.execute(po);
						HttpEntity entity = httpResponse.getEntity();
						String js = EntityUtils.toString(entity);

						Log.d("Login response",js);

						// The reply must be JSON with a status field; a parse failure, a missing
						// field or a network error lands in the catch, and mHandler gets no
						// message.
						JSONObject object = new JSONObject(js);
						fb_msg = object.getString("status");
						mHandler.sendEmptyMessage(0);

					} catch (Exception e) {
						System.out.print(e.toString());
					}
				}}).start();
		}else{
			Toast.makeText(AchievementActivity.this, "No Network Connection", Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Only logs the given response.
	 */
	public void parseLoginData(String jsonLoginResponce) {
		Log.d("response", "" + jsonLoginResponce);
		
	}


	/**
	 * Click handler for the Twitter icon. It sends the same request as Fb_Share, but forces id 10
	 * (Twitter share) instead of 9, adds id 9 only when fb_maniac is set, and reports to mHandler
	 * with what 1. flag is not reset here and keeps its current value.
	 */
	public void Twit_Share(View v){
		if(isNetworkAvailable(AchievementActivity.this)){
			post_flag = true;
			PD = ProgressDialog.show(this, "", "Loading.....");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DefaultHttpClient hc = new DefaultHttpClient();
						HttpPost po = new HttpPost("http://bubble-scores.example/bubblemaniac/index.php/main/insert");
						List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
						beginer_bubble_manic = preferences.getBoolean("beginer_bubble_manic", false);
						bubble_manic = preferences.getBoolean("bubble_manic", false);
						the_collector = preferences.getBoolean("the_collector", false);
						bonous_manic = preferences.getBoolean("bonous_manic", false);
						alergic_manic = preferences.getBoolean("alergic_manic", false);
						quater_million_club = preferences.getBoolean("quater_million_club", false);
						half_million_club = preferences.getBoolean("half_million_club", false);
						fb_maniac = preferences.getBoolean("fb_maniac", false);
						twitter_maniac = preferences.getBoolean("twitter_maniac", false);
						popup = preferences.getBoolean("popup", false);
						total_time_5 = preferences.getBoolean("total_time_5", false);
						total_time_10 = preferences.getBoolean("total_time_10", false);
						overall_time = preferences.getBoolean("overall_time", false);
						pro_proper = preferences.getBoolean("pro_proper", false);
						
						comma_seperated_achivements = "";
						if(beginer_bubble_manic){
							comma_seperated_achivements = "1";
						}
						if(bubble_manic){
							comma_seperated_achivements += ",2";
						}
						if(the_collector){
							comma_seperated_achivements += ",3";
						}
						if(bonous_manic){
							comma_seperated_achivements += ",4";
						}
						if(alergic_manic){
							comma_seperated_achivements += ",5";
						}
						if(quater_million_club){
							comma_seperated_achivements += ",6";
						}
						if(half_million_club){
							comma_seperated_achivements += ",7";
						}
						if(popup){
							comma_seperated_achivements += ",8";
						}
						if(fb_maniac){
							comma_seperated_achivements += ",9";
						}
						comma_seperated_achivements += ",10";
						if(total_time_5){
							comma_seperated_achivements += ",11";
						}
						if(total_time_10){
							comma_seperated_achivements += ",12";
						}
						if(overall_time){
							comma_seperated_achivements += ",13";
						}
						if(pro_proper){
							comma_seperated_achivements += ",14";
						}
						// drop the leading separator when the first achievement is locked
						if(comma_seperated_achivements.startsWith(",")){
							comma_seperated_achivements = comma_seperated_achivements.substring(1);
						}
						nvps.add(new BasicNameValuePair("req", comma_seperated_achivements));
						nvps.add(new BasicNameValuePair("flag", String.valueOf(flag)));
						if(flag==1 || flag==2){
							max_time = preferences.getString("max_time", "00 : 00 : 00");
							highest_score = preferences.getInt("highest_score",0 );
							max_burst = preferences.getInt("max_burst", 0);
							// Unlike the Facebook path, a missing multiplier defaults to 0 and is
							// always sent as a number.
							max_multiplier = preferences.getInt("max_multiplier", 0);
							total_time = preferences.getString("total_time", "00 : 00 : 00");
							total_game = preferences.getInt("total_game", 0);
							total_burst = preferences.getInt("total_burst", 0);
							nvps.add(new BasicNameValuePair("hight_score", String.valueOf(highest_score)));
							nvps.add(new BasicNameValuePair("max_time", max_time));
							nvps.add(new BasicNameValuePair("max_burst", String.valueOf(max_burst)));
							nvps.add(new BasicNameValuePair("max_multiplier", String.valueOf(max_multiplier)));
							nvps.add(new BasicNameValuePair("total_game", String.valueOf(total_game)));
							nvps.add(new BasicNameValuePair("total_time", total_time));
							nvps.add(new BasicNameValuePair("total_burst", String.valueOf(total_burst)));
						}
						else{
							nvps.add(new BasicNameValuePair("hight_score", ""));
							nvps.add(new BasicNameValuePair("max_time", ""));
							nvps.add(new BasicNameValuePair("max_burst", ""));
							nvps.add(new BasicNameValuePair("max_multiplier", ""));
							nvps.add(new BasicNameValuePair("total_game", ""));
							nvps.add(new BasicNameValuePair("total_time", ""));
							nvps.add(new BasicNameValuePair("total_burst", ""));
						}


						UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps,"UTF-8");   
						po.setEntity(p_entity);

						HttpResponse httpResponse = hc.execute(po);
						HttpEntity entity = httpResponse.getEntity();
						String js = EntityUtils.toString(entity);

						Log.d("Login response",js);

						JSONObject object = new JSONObject(js);
						fb_msg = object.getString("status");
						mHandler.sendEmptyMessage(1);

					} catch (Exception e) {
						System.out.print(e.toString());
					}
				}}).start();
		}else{
			Toast.makeText(AchievementActivity.this, "No Network Connection", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may dismiss the
	 * dialog and start activities; the worker threads only post message codes. PD has been shown
	 * by the share press that produced the message.
	 */
	public Handler mHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			PD.dismiss();
			if (msg.what == 0) {
				onClickLogin();
			}
			else {
				// Counts the Twitter achievement ahead of time while it is still locked, so the
				// message reports the total after this share; for example, 4 unlocked plus Twitter
				// gives 5.
				if(!twitter_maniac){
					unlock_count++;
				}
				// The message is handed over through the static Splash.twit_msg and links to the
				// score page whose id is fb_msg.
				Splash.twit_msg="I have played #BubbleManiac and unlocked "+unlock_count+" achivements. Can you beat that? http://bubble-scores.example/bubblemaniac/score/"+fb_msg;
				
				startActivity(new Intent(AchievementActivity.this,Connecttwitter.class));
			}
		}
	};
	/**
	 * True when every element of subset is in superset; an empty subset yields true. publishStory
	 * uses it to check that the session already holds publish_actions.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Returns true as soon as any network is in the CONNECTED state; a missing ConnectivityManager
	 * or a null network list yields false.
	 */
	public static boolean isNetworkAvailable(Context ctx) 
	{

		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) 
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) 
				for (int i = 0; i < info.length; i++) 
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
		}
		return false;
	}
	/**
	 * Renders one achievement row per title. Although it stores names, getView reads the
	 * activity's parallel lists directly by position.
	 */
	public class ListAdapter extends ArrayAdapter<String> {
		private final Activity context;
		private final ArrayList<String> names;

		public ListAdapter(Activity context, ArrayList<String> client_names) {
			super(context, R.layout.achievement_list,
					client_names);

			this.context = context;
			names = client_names;
		}

		class ViewHolder
		{
			public TextView tv_achievement_name;
			public TextView tv_achievement_desc;
			public ImageView im_achievement;
			public TextView textView_water;
		}

		/**
		 * Reuses recycled rows through a ViewHolder kept in the view's tag, so findViewById runs
		 * only when a row is first inflated. Every field is then set for the new position, because
		 * a recycled row still shows the previous row's data.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View rowView = convertView;
			ViewHolder viewHolder = null;

			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.achievement_list, null);

				// configure view holder
				viewHolder = new ViewHolder();
				viewHolder.tv_achievement_name = 
						(TextView) rowView.findViewById(R.id.textView_achieve_name);
				viewHolder.tv_achievement_desc = 
						(TextView) rowView.findViewById(R.id.textView_achieve_desc);
				viewHolder.textView_water = (TextView) rowView.findViewById(R.id.textView_water);
				viewHolder.im_achievement = (ImageView) rowView.findViewById(R.id.imageView1);
				
				rowView.setTag(viewHolder);
			}
			// fill data
			viewHolder = (ViewHolder) rowView.getTag();
			viewHolder.tv_achievement_name.setText(achievement_list.get(position));
			viewHolder.tv_achievement_name.setTypeface(tf_bold);
			viewHolder.tv_achievement_desc.setText(achievement_desc.get(position));
			viewHolder.tv_achievement_desc.setTypeface(tf);
			viewHolder.textView_water.setText(water_Buuble_points[position]);
			viewHolder.textView_water.setTypeface(tf_bold);
			// Both branches set the icon, so a recycled row never keeps a stale lock state.
			if(achievement_lock_unlock.get(position)){
				viewHolder.im_achievement.setImageResource(R.drawable.achievement_unlocked_icon);
			}else
			{
				viewHolder.im_achievement.setImageResource(R.drawable.achievement_locked_icon);
			}
			return rowView;
		}

	}
	/**
	 * Forwards login and permission results to the active session, which completes the open and
	 * fires statusCallback. It relies on a session having been made active, as onCreate or
	 * Session.openActiveSession does.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the session so onCreate can restore it from savedInstanceState after the activity
		// is recreated.
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Fires on every session state change; post_flag limits the posting chain to changes that
	 * follow a share press.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("status callback called", "status");

			if(post_flag){
				updateView();
			}
		}
	}


	/**
	 * Does nothing until the session is open; later state changes call it again.
	 */
	private void updateView() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			getUserData(session);
		}
	}

	/**
	 * Fetches the logged-in user, then in order sends the user's id and name to the server under
	 * the fb_msg id, saves the id and picture URL to preferences, and publishes the feed story.
	 */
	private void getUserData(final Session session) {
		Log.d("uid", "get User data called");
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
			@Override
			public void onCompleted(final GraphUser user, Response response) {
				// The session check drops replies that belong to a session that was replaced while
				// the request ran.
				if (user != null && session == Session.getActiveSession()) {
					Log.d("uid", "uid " +user.getId());
					new AsyncTask<Void, Void,Void>(){
						@Override
						protected void onPreExecute() 
						{
							Log.d("Login response 11", "onPreExecute()");
						}
						@Override
						protected Void doInBackground(Void... params) 
						{
							try 
							{

								// Runs on the AsyncTask's background thread. A failure is only
								// logged, and onPostExecute still stores the user and publishes.
								DefaultHttpClient hc = new DefaultHttpClient();
								HttpPost po = new HttpPost("http://bubble-scores.example/bubblemaniac/index.php/main/update");
								List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
								nvps.add(new BasicNameValuePair("id", fb_msg));
								nvps.add(new BasicNameValuePair("photo", user.getId()));
								nvps.add(new BasicNameValuePair("name", user.getName()));

								UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps,"UTF-8");   
								po.setEntity(p_entity);

								HttpResponse httpResponse = hc.execute(po);
								HttpEntity entity = httpResponse.getEntity();
								String js = EntityUtils.toString(entity);
								Log.d("Login response 11",js);

							} catch (Exception e) 
							{
								Log.d("Login response 11", "in catch");
							}
							return null;
						}
						@Override
						protected void onPostExecute(Void res) 
						{
							Log.d("Login response 11", "onPostExecute()");
							// onPostExecute runs on the UI thread, so the preference write and
							// publishStory happen there once the server call has finished or
							// failed.
							SharedPreferences.Editor edit = preferences.edit();
							edit.putString("pref_user_id", user.getId());
							edit.putString("pref_user_image", "http://graph.facebook.com/"+user.getId()+"/picture?type=small");
							edit.commit();
							publishStory();
						}}.execute();
				}
				response.getError();
			}
		});
		request.executeAsync();
	}

	/**
	 * A session that is neither opened nor closed, such as a freshly created one, is opened for
	 * read in place. Otherwise Session.openActiveSession opens a new active session and may show
	 * the login UI. The callback is removed first so that it is attached only through the open
	 * call.
	 */
	private void onClickLogin() {
		Session session = Session.getActiveSession();

		if (!session.isOpened() && !session.isClosed()) {
			if(statusCallback !=null)
				session.removeCallback(statusCallback);
			session.openForRead(new Session.OpenRequest(this)
			.setCallback(statusCallback));
		}else {
			if(statusCallback !=null)
				session.removeCallback(statusCallback);
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Closing also clears the cached token, so the next onCreate finds no token to open.
	 */
	private void onClickLogout() {
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}


	/**
	 * Posts the share story to the user's feed once publish_actions is granted.
	 */
	private void publishStory() {
		Session session = Session.getActiveSession();

		if (session != null){

			// Check for publish permissions    
			List<String> permissions = session.getPermissions();
			Log.d("Permissions", ""+permissions);
			// Without publish_actions, it asks for the permission and returns. The state change
			// after the grant reaches SessionStatusCallback, and with post_flag still true the
			// chain through getUserData runs again and gets back here with the permission.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session
						.NewPermissionsRequest(AchievementActivity.this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				permissions = session.getPermissions();
				Log.d("Permissions after", ""+permissions);
				return;
			}
			// Counts the Facebook achievement ahead of the post while it is still locked, so the
			// description reports the total after this share.
			if(!fb_maniac)
				unlock_count++;
			Bundle postParams = new Bundle();
			postParams.putString("name", "Have you played Bubble Maniac?");
			postParams.putString("caption", "An Addictive Tap and Play game.");
			postParams.putString("description", "I have played Bubble Maniac and unlocked "+unlock_count+" achivements. Can you beat that?");
			postParams.putString("link", "http://bubble-scores.example/bubblemaniac/score/"+fb_msg);
			postParams.putString("picture", "http://app-icons.example/appicons/Bubble_maniac_icon_512.png");

			// Runs when the feed post finishes. The first successful Facebook share sets
			// fb_maniac, adds 2 to Splash.defuse_count and saves both; later successful shares
			// only show the toast.
			Request.Callback callback= new Request.Callback() {
				public void onCompleted(Response response) {
					// A failed post earns nothing and shows no success message.
					if (response.getError() != null) return;
					// Re-read from preferences so that a share already rewarded on an earlier post
					// does not add the 2 again.
					fb_maniac = preferences.getBoolean("fb_maniac", false);
					if(!fb_maniac){
						Splash.defuse_count = Splash.defuse_count+2;
						SharedPreferences.Editor edit = preferences.edit();
						edit.putBoolean("fb_maniac", true);
						edit.putInt("defuse_count", Splash.defuse_count);
						edit.commit();	
					}
					
					
					Log.d("msg posted", "fb complete yupieee");
					Toast.makeText(AchievementActivity.this, "Message posted to your facebook wall!!", Toast.LENGTH_SHORT).show();
				}
			};

			// The POST to me/feed runs through RequestAsyncTask, off the UI thread.
			Request request = new Request(session, "me/feed", postParams, 
					HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}

	}

}
