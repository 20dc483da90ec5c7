/*
 * Shows the results of a finished or paused round (score, bubbles burst, time and multiplier
 * badge, all passed in as intent extras) and lets the player share them. The shared flag
 * main.play_pause picks the button set, and on game over the screen fetches an interstitial ad and
 * receives its RequestListener callbacks. Fb_Share and Twit_Share post achievements and stats to
 * the game server on a background thread, keep the returned status in fb_msg and signal mHandler.
 * The Facebook chain runs: login, status callback, score post, user lookup, server update, then
 * the feed story.
 */
package prinevik.bubblemaniac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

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

public class Score_Stats extends Activity implements RequestListener
{
	/**
	 * Default shared preferences, holding the saved stats, achievement flags, defuse_count,
	 * remove_ads and the Facebook user id and picture URL written after login.
	 */
	public SharedPreferences preferences;
	public String max_time;
	public int total_game;
	public String total_time;
	public int total_burst;
	Button button_score_stat,button_score_achievements,button_score_store,button_play_Again_S,button_main_menu_S,button_resume_game;
	TextView txt_score_lbl,txt_score,txt_burst_label,txt_burst_bubbles,txt_highest_multiplier,textView_timer_S,textView_highscore_s,textView_highscore_label;
	/**
	 * Round results copied from the launching intent's extras in onCreate; Score and Burst also go
	 * into the Facebook and Twitter share texts.
	 */
	int Score,Burst,multiplier;
	ImageView iv_multiplier,imageView_twitter,imageView_fb;
	String timer;
	Typeface tf,tf_bold;
	int high_score;
	/**
	 * Rebuilt on the background thread of each share as ascending achievement numbers joined by
	 * commas, such as "2,8,9".
	 */
	String comma_seperated_achivements;
	@SuppressWarnings("unused")
	private Tracker tracker;

	/***************************** Facebook ********************************/
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * The one permission publishStory needs before it may post to the feed; if the session lacks
	 * it, the story is replaced by a permission request.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	int counter=0;
	/**
	 * Attached whenever a session is opened here, so that every session state change reaches
	 * updateView while post_flag is set.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private enum PendingAction 
	{
	    NONE,
	    POST_PHOTO,
	    POST_STATUS_UPDATE
	}
	private PendingAction pendingAction = PendingAction.NONE;	
	/**
	 * Set when publishStory has to ask for publish permission instead of posting.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Dialog choices for both share buttons; the checked index becomes flag, so 0 sends
	 * achievements only, 1 stats only and 2 both.
	 */
	public String[] items = new String[]{"Share Achievements", "Share Stats", "Both"};
	/**
	 * Status string returned by the server insert; it is sent as the id in SendPhototoServer and
	 * ends the score link in both shares.
	 */
	String fb_msg="";
	/**
	 * Stats reloaded from preferences on each share, only when flag is 1 or 2.
	 */
	public int max_burst=0,max_multiplier=0,highest_score=0;
	/**
	 * Achievement flags reloaded from preferences on each share thread before the achievement list
	 * is built.
	 */
	public boolean beginer_bubble_manic=false,bubble_manic=false,the_collector=false,bonous_manic=false,
	alergic_manic=false,quater_million_club=false,half_million_club=false,go_green_club=false,red_fear=false,
	total_time_5=false,total_time_10=false,overall_time=false,fb_maniac=false,twitter_maniac=false,popup=false,pro_proper=false;
	/**
	 * Index chosen in the share dialog, read by the background thread to pick which fields carry
	 * values.
	 */
	int flag=0;
	/**
	 * Progress dialog shown while the server insert runs; mHandler dismisses it when the thread
	 * reports success.
	 */
	ProgressDialog PD=null;
	public boolean remove_ad=false,fb_share=true;
	/**
	 * Lets SessionStatusCallback post only after a share button was pressed; onCreate clears it so
	 * the silent session reopen there posts nothing.
	 */
	boolean post_flag=true;
	ArrayList<String> user_name=new ArrayList<String>();
	ArrayList<String> user_id=new ArrayList<String>();
	ArrayList<Integer> user_score=new ArrayList<Integer>();
	ArrayList<String> user_image=new ArrayList<String>();
	int user_no=0,user_high_Score=0;
    /*************************** Facebook ********************************/
	
    private int[] drawable_xx = new int[] {
    		R.drawable.bubble_2x,
    		R.drawable.bubble_3x,
    		R.drawable.bubble_4x, 
    		R.drawable.bubble_5x, 
    		R.drawable.bubble_6x, 
    		R.drawable.bubble_7x, 
    		R.drawable.bubble_8x, 
    		R.drawable.bubble_9x, 
    		R.drawable.bubble_10x,
    		R.drawable.bubble_11x,
    		R.drawable.bubble_12x,
    		R.drawable.bubble_13x,
    		R.drawable.bubble_14x,
    		R.drawable.bubble_15x,
    		R.drawable.bubble_16x,
    		R.drawable.bubble_17x,
    		R.drawable.bubble_18x,
    		R.drawable.bubble_19x,
    		R.drawable.bubble_20x,
    		};



	/**
	 * Reads the round results, picks the pause or game-over button set, shows the values and, when
	 * online, restores or creates the active Facebook session. Every extra is read without a null
	 * check, so the launching Intent must carry a Bundle with all five keys.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_stats);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Loads the stored defuse count into the shared static, defaulting to 2, so the Facebook
		// reward in publishStory adds to the saved value.
		Splash.defuse_count=preferences.getInt("defuse_count", 2);
		EasyTracker.getInstance().setContext(getApplicationContext());
		tracker=EasyTracker.getTracker();
		tracker.trackEvent("Highscore_Stat Page", "Score_Screen","",0L);		
		Score=getIntent().getExtras().getInt("Score");
		Burst=getIntent().getExtras().getInt("Burst");
		multiplier=getIntent().getExtras().getInt("Multiplier");
		timer=getIntent().getExtras().getString("timer");
		high_score=getIntent().getExtras().getInt("high_score");
		tf=Typeface.createFromAsset(getAssets(), "comic.TTF");
		tf_bold=Typeface.createFromAsset(getAssets(), "comicbd.TTF");
		txt_score_lbl=(TextView)findViewById(R.id.textView_score_label);
		txt_score=(TextView)findViewById(R.id.textView_score_s);
		txt_burst_label=(TextView)findViewById(R.id.textView_burst_label);
		txt_burst_bubbles=(TextView)findViewById(R.id.textView_burst_s);
		txt_highest_multiplier=(TextView)findViewById(R.id.textView_multiplier);
		textView_timer_S=(TextView)findViewById(R.id.textView_timer_S);
		button_score_stat=(Button)findViewById(R.id.button_score_stat);
		button_score_achievements=(Button)findViewById(R.id.button_score_achievements);
		button_score_store=(Button)findViewById(R.id.button_score_store);
		imageView_fb=(ImageView)findViewById(R.id.imageView_fb);
		imageView_twitter=(ImageView)findViewById(R.id.imageView_twitter);
		button_play_Again_S=(Button)findViewById(R.id.button_play_Again_S);
		button_main_menu_S=(Button)findViewById(R.id.button_main_menu_S);
		button_resume_game=(Button)findViewById(R.id.button_resume_game);
		// A paused round shows resume, achievements and store; a finished round shows stats, share
		// icons, play again and main menu, and also sets Main_Screen.game_over_flag to match.
		if(main.play_pause)
		{
			Main_Screen.game_over_flag=false;
			button_score_stat.setVisibility(View.GONE);
			button_score_achievements.setVisibility(View.VISIBLE);
			button_score_store.setVisibility(View.VISIBLE);
			imageView_fb.setVisibility(View.GONE);
			imageView_twitter.setVisibility(View.GONE);
			button_play_Again_S.setVisibility(View.GONE);
			button_main_menu_S.setVisibility(View.GONE);
			button_resume_game.setVisibility(View.VISIBLE);
			button_score_achievements.setTypeface(tf_bold);
			button_score_store.setTypeface(tf_bold);
			button_resume_game.setTypeface(tf_bold);
		}
		else
		{
			Main_Screen.game_over_flag=true;
			button_score_stat.setVisibility(View.VISIBLE);
			button_score_achievements.setVisibility(View.GONE);
			button_score_store.setVisibility(View.GONE);
			imageView_fb.setVisibility(View.VISIBLE);
			imageView_twitter.setVisibility(View.VISIBLE);
			button_play_Again_S.setVisibility(View.VISIBLE);
			button_main_menu_S.setVisibility(View.VISIBLE);
			button_resume_game.setVisibility(View.GONE);
			button_score_stat.setTypeface(tf_bold);
			button_play_Again_S.setTypeface(tf_bold);
			button_main_menu_S.setTypeface(tf_bold);
			// The stored remove_ads setting is read only on the game-over screen, where this screen
			// listens to the interstitial's fetch unless ads are removed.
			remove_ad=preferences.getBoolean("remove_ads", false);
			if(!remove_ad && Splash.fetchAvailableDisplayInterstitial!=null)
			{
				Splash.fetchAvailableDisplayInterstitial.setListener(this);
				Splash.fetchAvailableDisplayInterstitial.fetch();
			}
		}

		txt_score_lbl.setTypeface(tf);
		txt_score.setTypeface(tf_bold);
		txt_burst_label.setTypeface(tf);
		txt_burst_bubbles.setTypeface(tf_bold);
		txt_highest_multiplier.setTypeface(tf);
		textView_timer_S.setTypeface(tf);

		txt_score.setText(""+Score);
		txt_burst_bubbles.setText(""+Burst);
		textView_timer_S.setText(timer);		
		iv_multiplier=(ImageView)findViewById(R.id.imageView_multiplier);
		// drawable_xx starts at the 2x badge, so multiplier 0 shows bubble_2x and 3 shows
		// bubble_5x; values must stay below 19, the array length. A negative multiplier loads the
		// first image but hides it.
		if(multiplier>=0)
		{
			iv_multiplier.setImageResource(drawable_xx[multiplier]);
		}
		else
		{
			iv_multiplier.setImageResource(drawable_xx[0]);
			iv_multiplier.setVisibility(View.INVISIBLE);
		}
		
		if(isNetworkAvailable(Score_Stats.this))
		{
			// Cleared before the session work below, so any status callback raised by restoring or
			// opening the session does not start a score post.
			post_flag=false;
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

			Session session = Session.getActiveSession();
			if (session == null) 
			{
				if (savedInstanceState != null) 
				{
					// Restores a session saved by onSaveInstanceState before falling back to a new
					// one.
					session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
				}
				if (session == null) 
				{
					session = new Session(this);
				}
				Session.setActiveSession(session);
				// Opens for reading only when a cached token was loaded, so no login screen
				// appears without a share.
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
				{
					session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
				}
			}	
		}
	}


	/**
	 * Closes this screen, resets Main_Screen.progress_flag and starts a new round in main.
	 */
	public void Play_Again(View v)
	{
		finish();
		Main_Screen.progress_flag=false;
		Intent i=new Intent(this,main.class);
		startActivity(i);
	}

	/**
	 * Clears the shared pause flag and closes this screen without starting any activity.
	 */
	public void Resume_Game(View v)
	{
		main.play_pause=false;
		finish();
	}
	
	/**
	 * Starts the analytics activity tracking, paired with activityStop in onStop.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();		
		EasyTracker.getInstance().activityStart(this);
	}

	/**
	 * Called by the ad SDK for the interstitial fetched in onCreate; this one and the three below
	 * only log, and all but this one also show a short toast.
	 */
	@Override
	public void MMAdOverlayLaunched(MMAd mmAd) 
	{
		Log.i("MillennialMediaSDK", "Millennial Media Ad (" + mmAd.getApid() + ") Overlay Launched");
	}


	@Override
	public void MMAdRequestIsCaching(MMAd mmAd) 
	{
		Log.i("MillennialMediaSDK", "Millennial Media Ad (" + mmAd.getApid() + ") caching started");

		// Toast alerting the user that the ad starts caching.
		Toast toast = Toast.makeText(this, "Caching started.", Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void requestCompleted(MMAd mmAd)
	{
		Log.i("MillennialMediaSDK", "Millennial Media Ad (" + mmAd.getApid() + ") caching completed successfully.");

		// Toast alerting the user that the ad has finished caching.
		Toast toast = Toast.makeText(this, "Finished caching.", Toast.LENGTH_SHORT);
		toast.show();

	}

	/**
	 * Logs and toasts the error code and message of the failed ad fetch.
	 */
	@Override
	public void requestFailed(MMAd mmAd, MMException exception) 
	{
		// The request failed.
		Log.i("MillennialMediaSDK", String.format("Millennial Media Ad (" + mmAd.getApid() + ") fetch request failed with error: %d %s.", exception.getCode(), exception.getMessage()));

		// Toast notifying the user that the ad request failed.
		Toast toast = Toast.makeText(this, String.format("Fetch request failed with error: %d %s.", exception.getCode(), exception.getMessage()), Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();		
		EasyTracker.getInstance().activityStop(this);
	}

	public void Main_Menu(View v)
	{
		finish();
		Intent i=new Intent(this,Main_Screen.class);
		startActivity(i);
	}

	/**
	 * Key code 4 is the Back key: a paused round just clears main.play_pause and closes, while a
	 * finished round opens Main_Screen; both return true so the default Back handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==4)
		{
			finish();
			if(!main.play_pause)
			{
				Intent i=new Intent(this,Main_Screen.class);
				startActivity(i);
			}
			else
			{
				main.play_pause=false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks which data to share, then, off the main thread, posts achievements and optional stats
	 * to the server and sends message 0 to mHandler, which starts the Facebook login. Without a
	 * network connection only a toast is shown.
	 */
	public void Fb_Share(View v)
	{
		if(isNetworkAvailable(Score_Stats.this))
		{
			// Allows the session status callback to post once login succeeds.
			post_flag=true;
			new AlertDialog.Builder(this)
			.setSingleChoiceItems(items, 0, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 	
				{
					dialog.dismiss();
					// The dialog preselects item 0, so the checked position is 0, 1 or 2.
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					flag=selectedPosition;
					PD = ProgressDialog.show(Score_Stats.this,"","Loading.....");
					// The HTTP post and preference reads run on a plain thread; results come back
					// to the UI only through mHandler.
					new Thread(new Runnable()
					{@Override
						public void run()
						{
							try
							{
								DefaultHttpClient client = new DefaultHttpClient();
								HttpPost post = new HttpPost("http://api.example/bubblemaniac/index.php/main/insert");								
								List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();

								beginer_bubble_manic=preferences.getBoolean("beginer_bubble_manic", false);
								bubble_manic=preferences.getBoolean("bubble_manic", false);
								the_collector=preferences.getBoolean("the_collector", false);
								bonous_manic=preferences.getBoolean("bonous_manic", false);
								alergic_manic=preferences.getBoolean("alergic_manic", false);
								quater_million_club=preferences.getBoolean("quater_million_club", false);
								half_million_club=preferences.getBoolean("half_million_club", false);
								fb_maniac=preferences.getBoolean("fb_maniac", false);
								twitter_maniac=preferences.getBoolean("twitter_maniac", false);
								popup=preferences.getBoolean("popup", false);
								total_time_5=preferences.getBoolean("total_time_5", false);
								total_time_10=preferences.getBoolean("total_time_10", false);
								overall_time=preferences.getBoolean("overall_time", false);
								pro_proper=preferences.getBoolean("pro_proper", false);

								// Each unlocked achievement appends its number in order. Example:
								// only bubble_manic and popup set gives ",2,8,9", trimmed below to
								// "2,8,9"; with beginer_bubble_manic set the string starts with
								// "1" and nothing is trimmed.
								comma_seperated_achivements="";
								if(beginer_bubble_manic)
								{
									comma_seperated_achivements="1";
								}	
								if(bubble_manic)
								{
									comma_seperated_achivements=comma_seperated_achivements+",2";
								}	
								if(the_collector)
								{
									comma_seperated_achivements=comma_seperated_achivements+",3";
								}		
								if(bonous_manic)
								{
									comma_seperated_achivements=comma_seperated_achivements+",4";
								}
								if(alergic_manic)
								{
									comma_seperated_achivements=comma_seperated_achivements+",5";
								}
								if(quater_million_club)
								{
									comma_seperated_achivements=comma_seperated_achivements+",6";
								}
								if(half_million_club)
								{
									comma_seperated_achivements=comma_seperated_achivements+",7";
								}
								if(popup)
								{
									comma_seperated_achivements=comma_seperated_achivements+",8";
								}		
								// On this Facebook path 9 is appended whatever fb_maniac holds.
								comma_seperated_achivements=comma_seperated_achivements+",9";

								if(twitter_maniac)
								{
									comma_seperated_achivements=comma_seperated_achivements+",10";
								}				
								if(total_time_5)
								{
									comma_seperated_achivements=comma_seperated_achivements+",11";
								}
								if(total_time_10)
								{
									comma_seperated_achivements=comma_seperated_achivements+",12";
								}		
								if(overall_time)
								{
									comma_seperated_achivements=comma_seperated_achivements+",13";
								}
								if(pro_proper)
								{
									comma_seperated_achivements=comma_seperated_achivements+",14";
								}		

								// drop the leading separator when the first achievement is locked
								if(comma_seperated_achivements.startsWith(",")){
									comma_seperated_achivements = comma_seperated_achivements.substring(1);
								}
								nvps.add(new BasicNameValuePair("req", comma_seperated_achivements));
								nvps.add(new BasicNameValuePair("flag", String.valueOf(flag)));
								// Flags 1 and 2 send the stored stats; flag 0 sends the same keys
								// with empty values, so the form always has the same fields.
								if(flag==1 || flag ==2)
								{
									max_time=preferences.getString("max_time", "00 : 00 : 00");
									highest_score=preferences.getInt("highest_score", 0);
									max_burst=preferences.getInt("max_burst", 0);
									// A default of -1 marks no multiplier yet and is sent as an
									// empty value below.
									max_multiplier=preferences.getInt("max_multiplier", -1);
									total_time=preferences.getString("total_time", "00 : 00 : 00");
									total_game=preferences.getInt("total_game",0 );
									total_burst=preferences.getInt("total_burst", 0);
									nvps.add(new BasicNameValuePair("hight_score", String.valueOf(highest_score)));									
									nvps.add(new BasicNameValuePair("max_time", max_time));
									nvps.add(new BasicNameValuePair("max_burst", String.valueOf(max_burst)));
									if(max_multiplier>=0)
									{
										nvps.add(new BasicNameValuePair("max_multiplier", String.valueOf(max_multiplier)));	
									}
									else
									{
										nvps.add(new BasicNameValuePair("max_multiplier", ""));
									}									
									nvps.add(new BasicNameValuePair("total_game", String.valueOf(total_game)));
									nvps.add(new BasicNameValuePair("total_time", total_time));
									nvps.add(new BasicNameValuePair("total_burst", String.valueOf(total_burst)));
								}
								else
								{
									nvps.add(new BasicNameValuePair("hight_score", ""));									
									nvps.add(new BasicNameValuePair("max_time", ""));
									nvps.add(new BasicNameValuePair("max_burst", ""));
									nvps.add(new BasicNameValuePair("max_multiplier", ""));	
									nvps.add(new BasicNameValuePair("total_game", ""));
									nvps.add(new BasicNameValuePair("total_time", ""));
									nvps.add(new BasicNameValuePair("total_burst", ""));
								}

								UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps, "UTF-8");
								post.setEntity(p_entity);

								HttpResponse response = client.execute(post);
								HttpEntity responseEntity = response.getEntity();

								String s = EntityUtils.toString(responseEntity);
								Log.d("Login response", s);
								// The response must be JSON with a "status" field; a parse error
								// or missing field lands in the catch, so no message is sent and
								// no share follows.
								JSONObject resp = new JSONObject(s);
								String status = resp.getString("status");
								fb_msg=status;									
								// Message 0 tells mHandler to take the Facebook path.
								mHandler.sendEmptyMessage(0);									
							}
							catch(Exception e)
							{
								System.out.print(e.toString()); 
							}
						}
					}).start();									
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			})
			.show();

		}
		else
		{
			Toast.makeText(Score_Stats.this, "No Network Connection",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same flow as Fb_Share, but the list always holds 10 while 9 depends on fb_maniac, the
	 * missing multiplier defaults to 0 and is sent as a number, and mHandler gets message 1 to
	 * open the Twitter screen.
	 */
	public void Twit_Share(View v)
	{
		if(isNetworkAvailable(Score_Stats.this))
		{
			post_flag=true;
			new AlertDialog.Builder(this)
			.setSingleChoiceItems(items, 0, null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 	
				{
					dialog.dismiss();
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					flag=selectedPosition;
					PD = ProgressDialog.show(Score_Stats.this,"","Loading.....");
					new Thread(new Runnable()
					{@Override
						public void run()
						{
							try
							{
								DefaultHttpClient client = new DefaultHttpClient();
								HttpPost post = new HttpPost("http://api.example/bubblemaniac/index.php/main/insert");								
								List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();

								beginer_bubble_manic=preferences.getBoolean("beginer_bubble_manic", false);
								bubble_manic=preferences.getBoolean("bubble_manic", false);
								the_collector=preferences.getBoolean("the_collector", false);
								bonous_manic=preferences.getBoolean("bonous_manic", false);
								alergic_manic=preferences.getBoolean("alergic_manic", false);
								quater_million_club=preferences.getBoolean("quater_million_club", false);
								half_million_club=preferences.getBoolean("half_million_club", false);
								fb_maniac=preferences.getBoolean("fb_maniac", false);
								twitter_maniac=preferences.getBoolean("twitter_maniac", false);
								popup=preferences.getBoolean("popup", false);
								total_time_5=preferences.getBoolean("total_time_5", false);
								total_time_10=preferences.getBoolean("total_time_10", false);
								overall_time=preferences.getBoolean("overall_time", false);
								pro_proper=preferences.getBoolean("pro_proper", false);

								comma_seperated_achivements="";
								if(beginer_bubble_manic)
								{
									comma_seperated_achivements="1";
								}	
								if(bubble_manic)
								{
									comma_seperated_achivements=comma_seperated_achivements+",2";
								}	
								if(the_collector)
								{
									comma_seperated_achivements=comma_seperated_achivements+",3";
								}		
								if(bonous_manic)
								{
									comma_seperated_achivements=comma_seperated_achivements+",4";
								}
								if(alergic_manic)
								{
									comma_seperated_achivements=comma_seperated_achivements+",5";
								}
								if(quater_million_club)
								{
									comma_seperated_achivements=comma_seperated_achivements+",6";
								}
								if(half_million_club)
								{
									comma_seperated_achivements=comma_seperated_achivements+",7";
								}
								if(popup)
								{
									comma_seperated_achivements=comma_seperated_achivements+",8";
								}		
								if(fb_maniac)
								{
									comma_seperated_achivements=comma_seperated_achivements+",9";
								}
								// On this Twitter path 10 is appended whatever twitter_maniac
								// holds.
								comma_seperated_achivements=comma_seperated_achivements+",10";

								if(total_time_5)
								{
									comma_seperated_achivements=comma_seperated_achivements+",11";
								}
								if(total_time_10)
								{
									comma_seperated_achivements=comma_seperated_achivements+",12";
								}		
								if(overall_time)
								{
									comma_seperated_achivements=comma_seperated_achivements+",13";
								}
								if(pro_proper)
								{
									comma_seperated_achivements=comma_seperated_achivements+",14";
								}		

								// drop the leading separator when the first achievement is locked
								if(comma_seperated_achivements.startsWith(",")){
									comma_seperated_achivements = comma_seperated_achivements.substring(1);
								}
								nvps.add(new BasicNameValuePair("req", comma_seperated_achivements));
								nvps.add(new BasicNameValuePair("flag", String.valueOf(flag)));
								if(flag==1 || flag ==2)
								{
									max_time=preferences.getString("max_time", "00 : 00 : 00");
									highest_score=preferences.getInt("highest_score", 0);
									max_burst=preferences.getInt("max_burst", 0);
									max_multiplier=preferences.getInt("max_multiplier", 0);
									total_time=preferences.getString("total_time", "00 : 00 : 00");
									total_game=preferences.getInt("total_game",0 );
									total_burst=preferences.getInt("total_burst", 0);
									nvps.add(new BasicNameValuePair("hight_score", String.valueOf(highest_score)));									
									nvps.add(new BasicNameValuePair("max_time", max_time));
									nvps.add(new BasicNameValuePair("max_burst", String.valueOf(max_burst)));
									nvps.add(new BasicNameValuePair("max_multiplier", String.valueOf(max_multiplier)));									
									nvps.add(new BasicNameValuePair("total_game", String.valueOf(total_game)));
									nvps.add(new BasicNameValuePair("total_time", total_time));
									nvps.add(new BasicNameValuePair("total_burst", String.valueOf(total_burst)));
								}
								else
								{
									nvps.add(new BasicNameValuePair("hight_score", ""));									
									nvps.add(new BasicNameValuePair("max_time", ""));
									nvps.add(new BasicNameValuePair("max_burst", ""));
									nvps.add(new BasicNameValuePair("max_multiplier", ""));	
									nvps.add(new BasicNameValuePair("total_game", ""));
									nvps.add(new BasicNameValuePair("total_time", ""));
									nvps.add(new BasicNameValuePair("total_burst", ""));
								}

								UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps, "UTF-8");
								post.setEntity(p_entity);

								HttpResponse response = client.execute(post);
								HttpEntity responseEntity = response.getEntity();

								String s = EntityUtils.toString(responseEntity);
								Log.d("Login response", s);
								JSONObject resp = new JSONObject(s);
								String status = resp.getString("status");
								fb_msg=status;									
								// Any nonzero message takes the Twitter path in mHandler.
								mHandler.sendEmptyMessage(1);									
							}
							catch(Exception e)
							{
								System.out.print(e.toString()); 
							}
						}
					}).start();									
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			})
			.show();

		}
		else
		{
			Toast.makeText(Score_Stats.this, "No Network Connection",Toast.LENGTH_LONG).show();
		}
	}
	
	public void Stats(View v)
	{
		Intent i=new Intent(this,Stats.class);
		startActivity(i);
	}
	/**
	 * Opens the achievements screen with resume_flag set to true.
	 */
	public void Achievements(View v)
	{
		Intent i=new Intent(this,AchievementActivity.class);
		i.putExtra("resume_flag", true);
		startActivity(i);
	}
	public void Store(View v)
	{
		Intent i=new Intent(this,InappWaterBubbles.class);
		startActivity(i);
	}

	/***** Facebook **************************************************************************/
	public Handler mHandler=new Handler()
	{
		// Runs on the thread that built the activity, so dialogs and activities can be started
		// here after the background post.
		public void handleMessage(Message msg)
		{
			// PD was shown before the thread started, so it exists whenever a message arrives.
			PD.dismiss();
			if(msg.what==0)
			{
				//Facebook Share
				onClickLogin();
			}
			else
			{
				//Twitter Share
				Splash.twit_msg="I played #BubbleManiac and got "+Score+" points & burst "+Burst+" bubbles. Can you beat my score? http://api.example/bubblemaniac/score/"+fb_msg ;
				startActivity(new Intent(Score_Stats.this, Connecttwitter.class));
			}
		}
	};

	/**
	 * Returns true when every string of subset occurs in superset, so an empty subset always
	 * passes. Example: ["publish_actions"] against ["basic_info"] returns false.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) 
	{
		for (String string : subset) 
		{
			if (!superset.contains(string)) 
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * True as soon as any network reports CONNECTED; false when the service or its list is
	 * missing.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) 
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) 
			{
				for (int i = 0; i < info.length; i++) 
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Posts the score story to the user's feed when the session already holds publish_actions;
	 * otherwise it only requests that permission and posts nothing on this call. With no active
	 * session it does nothing.
	 */
	private void publishStory() 
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			List<String> permissions = session.getPermissions();
			Log.d("Permissions", "" + permissions); 
			// session.getPermissions() feeds the subset check; the request below reports back
			// through the session, not through this method.
			if (!isSubsetOf(PERMISSIONS, permissions))
			{
				pendingPublishReauthorization = true;
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				permissions = session.getPermissions();
				Log.d("Permissions after", "" + permissions );
				
			}  
			else 
			{
				Bundle postParams = new Bundle();
				postParams.putString("name", "Have you played Bubble Maniac?");
				postParams.putString("caption", "An Addictive Tap and Play game.");
				postParams.putString("description", "I played Bubble Maniac and got "+Score+" points & burst "+Burst+" bubbles. "
						+ "Can you beat my score?");
				// The link to the score page uses fb_msg, the id the server insert returned.
				postParams.putString("link", "http://api.example/bubblemaniac/score/"+fb_msg);
				postParams.putString("picture", "http://cdn.example/appicons/Bubble_maniac_icon_512.png");

				Request.Callback callback = new Request.Callback() 
				{
					public void onCompleted(Response response) 
					{
						// This runs when the feed post request completes. A failed post earns
						// nothing; fb_maniac is checked first, so the 2 extra defuses are granted
						// only once.
						if (response.getError() != null) return;
						fb_maniac=preferences.getBoolean("fb_maniac", false);
						if(!fb_maniac)
						{
							Splash.defuse_count+=2;
							SharedPreferences.Editor edit=preferences.edit();
							edit.putBoolean("fb_maniac", true);
							edit.putInt("defuse_count", Splash.defuse_count);
							edit.commit();
						}
						Toast.makeText(Score_Stats.this, "Message posted to your facebook wall!!", Toast.LENGTH_SHORT).show();
						Log.d("msg posted", "fb complete yupieee");
					}
				};

				// A Graph POST to me/feed, run on an AsyncTask so the callback comes after the
				// call returns.
				Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}

	public void Fb_LeaderBoard(View v)
	{
		Intent i=new Intent(this,Fb_LeaderBoard.class);
		startActivity(i);
	}	
	
	/**
	 * Posts the high_score extra to me/scores and, in the callback, always moves on to
	 * getUserData, whether or not the post returned a graph object.
	 */
	public void High_Score_post(final Session session)
	{
		Bundle postParams = new Bundle();
		postParams.putInt("score", high_score);

		Request.Callback callback = new Request.Callback() 
		{
			public void onCompleted(Response response) 
			{	
				Log.d("Response", ""+response);
				// A failed post has no graph object; the user data is still looked up.
				JSONObject graphResponse = response.getGraphObject() == null ? null : response
						.getGraphObject()
						.getInnerJSONObject();
				Log.d("Graph Response", ""+graphResponse);
				getUserData(session);
			}
		};

		Request request = new Request(session,"me/scores", postParams, HttpMethod.POST, callback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	/**
	 * Fetches the logged-in user, saves the id and picture URL to preferences and hands id and
	 * name to SendPhototoServer. Nothing further runs if no user comes back or the active session
	 * has changed meanwhile.
	 */
	private void getUserData(final Session session)
	{	 
		Log.d("uid","get User data called");
		Request request = Request.newMeRequest(session,new Request.GraphUserCallback()
		{
			@Override
			public void onCompleted(GraphUser user, Response response) {	            
				if (user != null && session == Session.getActiveSession()) 
				{
					Log.d("uid","uid "+user.getId());
					SharedPreferences.Editor edit=preferences.edit();
					edit.putString("pref_user_id", user.getId());
					edit.putString("pref_user_image", "http://graph.facebook.com/"+user.getId()+"/picture?type=small");
					edit.commit();
					SendPhototoServer(user.getId(),user.getName());		                          

				}

				response.getError();
			}
		});
		request.executeAsync();
	}

	/**
	 * Sends the server insert id with the user's Facebook id and name, then starts publishStory. A
	 * failed request is only logged, so the feed story is still attempted.
	 */
	public void SendPhototoServer(final String id, final String name)
	{
		new AsyncTask<Void, Void, Void>()
		{
			protected void onPreExecute()
			{
				Log.d("Login response 11", "onPreExecute()");
			}

			@Override
			protected Void doInBackground(Void... arg0) 
			{ 
				try
				{
					DefaultHttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost("http://api.example/bubblemaniac/index.php/main/update");
					List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
					// The "id" field is the insert status, linking this update to the record
					// Fb_Share created.
					nvps.add(new BasicNameValuePair("id", fb_msg));
					nvps.add(new BasicNameValuePair("photo", id));
					nvps.add(new BasicNameValuePair("name", name));
					UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps, "UTF-8");
					post.setEntity(p_entity);

					HttpResponse response = client.execute(post);
					HttpEntity responseEntity = response.getEntity();

					String s = EntityUtils.toString(responseEntity);
					Log.d("Login response 11", s);				


				}

				catch(Exception e)
				{
					Log.d("Login response 11", "in catch");
				}
				return null;

			}

			protected void onPostExecute(Void res)
			{
				// onPostExecute runs on the UI thread, where publishStory builds the feed request.
				publishStory();
				Log.d("Login response 11", "onPostExecute()");
			}

		}.execute();
	}

	/**
	 * Request code 0 with result 0 is logged as the ad overlay closing; every result is then
	 * forwarded to the active session so a login or permission screen can finish opening it. This
	 * relies on an active session being set.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{			
		case 0:
		{
			if (resultCode == 0)
			{
				Log.i("MillennialMediaSDK", "Millennial Ad Overlay Closed");
			}
		}
		break;			
		}
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Saves the active session so onCreate can restore it with Session.restoreSession.
		Session.saveSession(session, outState);
	}

	/**
	 * Receives every state change of sessions opened here; it acts only while post_flag is true.
	 */
	private class SessionStatusCallback implements Session.StatusCallback 
	{
		@Override
		public void call(Session session, SessionState state, Exception exception) 
		{	      
			Log.d("status callback called","status");            
			if(post_flag)
				updateView();
		}
	}

	/**
	 * Starts the score post chain only once the session is open, skipping earlier states such as
	 * opening.
	 */
	private void updateView()
	{
		Session session = Session.getActiveSession();
		if (session.isOpened()) 
		{
			High_Score_post(session);
		}
	}

	/**
	 * Reuses the active session when it is neither opened nor closed; otherwise it opens a new
	 * active session with the login UI allowed. The callback is removed first so it is not
	 * attached twice.
	 */
	private void onClickLogin() 
	{  
		fb_share=true;
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) 
		{
			if (statusCallback != null) 
			{
				session.removeCallback(statusCallback);
			}
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));	            
		}
		else 
		{
			if (statusCallback != null) 
			{
				session.removeCallback(statusCallback);
			}
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Closes the active session and clears its saved token, unless it is already closed.
	 */
	private void onClickLogout() 
	{
		Session session = Session.getActiveSession();
		if (!session.isClosed()) 
		{
			session.closeAndClearTokenInformation();
		}
	}
	/***** Facebook *****************************************************************/

}
