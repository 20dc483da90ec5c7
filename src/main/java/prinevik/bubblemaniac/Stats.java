/*
 * Shows the player's stored single-game and lifetime statistics and lets them share their score
 * through Facebook or the Connecttwitter screen. Each share button checks connectivity first. It
 * then reads achievement flags and stats from the default SharedPreferences on a background
 * thread, POSTs them as a form to the game server, and keeps the "status" field of the JSON reply
 * in fb_msg. mHandler continues on the UI thread. Message 0 opens a Facebook session whose
 * callback fetches the user, reports them to the server and posts a feed story. Any other message
 * starts Connecttwitter with a prepared text.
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
import android.view.View;
import android.widget.ImageView;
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

/**
 * Activity behind the stats layout. Its public fields cache preference values that onCreate reads
 * and that each share thread reads again at send time.
 */
public class Stats extends Activity{
	
	/**
	 * Single-game records. max_multiplier is -1 when no multiplier has been stored, which hides
	 * its image and sends it as an empty value from Fb_Share.
	 */
	public int max_burst  =0;
	public int max_multiplier =0;
	public int highest_score =0;
	/**
	 * Lifetime totals, filled from preferences in onCreate and again by each share thread.
	 */
	public  int total_game ;
	public  int total_burst ;
	/**
	 * Both times are kept as preformatted strings (default "00 : 00 : 00"), shown and sent without
	 * parsing.
	 */
	public  String total_time ;
	public  String max_time;
	public  SharedPreferences preferences ;
	/**
	 * Multiplier images in rising order, 19 entries. The stored max_multiplier is used directly as
	 * the index, so it must lie in 0..18; for example, 3 selects bubble_5x.
	 */
	private int[] drawable_xx = {R.drawable.bubble_2x,R.drawable.bubble_3x,R.drawable.bubble_4x,R.drawable.bubble_5x,
								 R.drawable.bubble_6x,R.drawable.bubble_7x,R.drawable.bubble_8x,R.drawable.bubble_9x,
								 R.drawable.bubble_10x,R.drawable.bubble_11x,R.drawable.bubble_12x,R.drawable.bubble_13x,
								 R.drawable.bubble_14x,R.drawable.bubble_15x,R.drawable.bubble_16x,R.drawable.bubble_17x,
								 R.drawable.bubble_18x,R.drawable.bubble_19x,R.drawable.bubble_20x};
	TextView txt_Single_Game ;
	TextView txt_Life_Time ;
	TextView txt_high_score_label;
	TextView txt_high_score ;
	TextView txt_max_time_label ;
	TextView txt_max_time;
	TextView txt_max_burst_label ;
	TextView txt_max_burst ;
	TextView txt_max_multiplier_label ;
	ImageView img_max_multiplier ;
	
	TextView txt_total_game_label ;
	TextView txt_total_game ;
	TextView txt_total_time_label ;
	TextView txt_total_time ;
	TextView txt_total_burst_label ;
	TextView txt_total_burst ;
	int counter  =0;
	
	/**
	 * tf is used for the labels and tf_bold for the values and section headers.
	 */
	Typeface tf;
	Typeface tf_bold;
	
	 /**
	  * The one callback instance that onCreate and onClickLogin attach to the Facebook session.
	  * Every state change reaches SessionStatusCallback through it.
	  */
	 private Session.StatusCallback statusCallback = new SessionStatusCallback();
	 private enum PendingAction {
	        NONE,
	        POST_PHOTO,
	        POST_STATUS_UPDATE
	    }
	    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	     private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";
  
	
	private PendingAction pendingAction = PendingAction.NONE;
	
	/**
	 * The publish permission that publishStory requires before posting, checked with isSubsetOf
	 * against the session's granted permissions.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Set when publishStory has to request publish permission and returns without posting.
	 */
	private boolean pendingPublishReauthorization = false;
	
	/**
	 * Rebuilt by each share thread as achievement ids in ascending order, for example "2,3,9".
	 */
	String comma_seperated_achivements;
	/**
	 * Achievement flags. Both share threads refresh them from preferences just before encoding
	 * them.
	 */
	public boolean beginer_bubble_manic = false;
	public boolean  bubble_manic = false;
	public boolean  the_collector = false;
	public boolean  bonous_manic = false;
	public boolean  alergic_manic = false;
	public boolean  quater_million_club = false;
	public boolean  half_million_club = false;
	public boolean  go_green_club = false;
	public boolean  red_fear = false;
	public boolean  total_time_5 = false;
	public boolean  total_time_10 = false;
	public boolean  overall_time = false;
	public boolean  fb_maniac = false;
	public boolean  twitter_maniac = false;
	public boolean  popup = false;
	public boolean  pro_proper = false;
	
	/**
	 * Progress dialog shown by a share tap and dismissed by mHandler.
	 */
	ProgressDialog PD = null;
	
	/**
	 * Sent with each insert request. A value of 1 or 2 makes the share threads send the stored
	 * stats; any other value sends every stat field empty. Fb_Share resets it to 1, while
	 * Twit_Share sends its current value.
	 */
	int flag = 1;
	
	/**
	 * The "status" value from the insert reply. It becomes the tail of the score-page link in both
	 * share texts and the id sent in the update request.
	 */
	String fb_msg ="";
	
	/**
	 * Gates SessionStatusCallback. onCreate clears it so that restoring a cached session posts
	 * nothing. A share tap sets it, so only a share leads on to the update request and the feed
	 * post.
	 */
	boolean post_flag  = true;
	
	private Tracker tracker;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats);
        
        tf=Typeface.createFromAsset(getAssets(),"comic.TTF");
    	tf_bold=Typeface.createFromAsset(getAssets(),"comicbd.TTF");
    	
    	EasyTracker.getInstance().setContext(getApplicationContext());
    	tracker = EasyTracker.getTracker();
    	// Records one analytics event each time this screen is created.
    	tracker.trackEvent("State Page", "State_Screen", "", 0L);
       
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Defaults make a fresh install show zero values and a hidden multiplier image.
        max_time  = preferences.getString("max_time", "00 : 00 : 00");
        highest_score  = preferences.getInt("highest_score", 0);
        max_burst  = preferences.getInt("max_burst", 0);
    	max_multiplier = preferences.getInt("max_multiplier",-1);
    	
    	total_time  = preferences.getString("total_time", "00 : 00 : 00");
    	total_game = preferences.getInt("total_game", 0);
    	total_burst = preferences.getInt("total_burst", 0);
        
    	
    	txt_Single_Game =(TextView)findViewById(R.id.txt_Single_Game);
    	txt_Life_Time =(TextView)findViewById(R.id.txt_Life_Time);
    	txt_high_score_label = (TextView)findViewById(R.id.txt_high_score_label);
        txt_high_score =(TextView)findViewById(R.id.txt_high_score);
        txt_max_time_label =(TextView)findViewById(R.id.txt_max_time_label);
        txt_max_time =(TextView)findViewById(R.id.txt_max_time);
        txt_max_burst_label =(TextView)findViewById(R.id.txt_max_burst_label);
        txt_max_burst =(TextView)findViewById(R.id.txt_max_burst);
        txt_max_multiplier_label =(TextView)findViewById(R.id.txt_max_multiplier_label);
        
        
        txt_total_game_label =	(TextView)findViewById(R.id.txt_total_game_label);
        txt_total_game =(TextView)findViewById(R.id.txt_total_game);
        txt_total_time_label =(TextView)findViewById(R.id.txt_total_time_label);
        txt_total_time =(TextView)findViewById(R.id.txt_total_time);
        txt_total_burst_label =(TextView)findViewById(R.id.txt_total_burst_label);
        txt_total_burst =(TextView)findViewById(R.id.txt_total_burst);
        
        img_max_multiplier = (ImageView)findViewById(R.id.img_max_multiplier);
        
        // Values and headers use the bold face, labels the regular one.
        txt_Single_Game.setTypeface(tf_bold);
    	txt_Life_Time.setTypeface(tf_bold);
        txt_high_score.setTypeface(tf_bold);
        txt_max_time.setTypeface(tf_bold);
        txt_max_burst.setTypeface(tf_bold);
        txt_total_game.setTypeface(tf_bold);
        txt_total_time.setTypeface(tf_bold);
        txt_total_burst.setTypeface(tf_bold);
        txt_high_score_label.setTypeface(tf);
        txt_max_time_label.setTypeface(tf);
        txt_max_burst_label.setTypeface(tf);
        txt_max_multiplier_label.setTypeface(tf);
        txt_total_game_label.setTypeface(tf);
        txt_total_time_label.setTypeface(tf);
        txt_total_burst_label.setTypeface(tf);
        
        
        txt_max_time.setText(max_time);
        // The int is concatenated to a String so that setText(CharSequence) is used; setText(int)
        // would treat the number as a string resource id.
        txt_high_score.setText(""+highest_score);
        txt_max_burst.setText(""+max_burst);
        
        txt_total_time.setText(total_time);
        txt_total_game.setText(""+total_game);
        txt_total_burst.setText(""+total_burst);
        
        // A recorded multiplier picks its image by index; for example, a stored 0 shows
        // drawable_xx[0].
        if(max_multiplier >= 0 )
        {
        	img_max_multiplier.setImageResource(drawable_xx[max_multiplier]);
        }
        else{
        	// Nothing recorded: an image is still set, but INVISIBLE keeps its space in the layout
        	// without drawing it.
        	img_max_multiplier.setImageResource(drawable_xx[0]);
        	img_max_multiplier.setVisibility(View.INVISIBLE);
        }
        
        
        // Facebook session setup runs only with a network. post_flag is cleared first so that
        // callbacks fired while restoring or opening a cached session do not start the post chain.
        if(isNetworkAvailable(this)){
        post_flag = false;
        Session session = Session.getActiveSession();
        // An already active session is kept as it is.
        if (session == null) {
            if (savedInstanceState != null) {
                // Picks up the session stored by onSaveInstanceState when the activity is
                // recreated.
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            // Opens silently only when a cached token was loaded. Otherwise the session stays
            // unopened until a share tap reaches onClickLogin.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }
        }
    }

    
    @Override
	protected void onStart() {
		super.onStart(); 
    	// activityStart here and activityStop in onStop bracket the visible period for the
    	// analytics tracker.
    	EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Takes a View so it can serve as a click handler. Flow: dialog, background insert POST, then
	 * mHandler message 0, which starts Facebook login and the rest of the chain.
	 */
	public void Fb_Share(View v)
    {
		if(isNetworkAvailable(this))
		{
		
		
    	// Makes the insert request carry the stored stats.
    	flag = 1;
    	
		// Lets the session callbacks that follow login continue to updateView and publishStory.
		post_flag = true;
		
    	// Shown on the UI thread before the worker starts; mHandler dismisses it once the reply
    	// has been parsed.
    	PD = ProgressDialog.show(Stats.this, "", "Loading.....");
   	 // The HTTP call runs off the UI thread. The worker touches only preferences and fields, and
   	 // hands control back through mHandler.
   	 new Thread(new Runnable() {
     
			public void run() {
                try {
                	
                	DefaultHttpClient client = new DefaultHttpClient();
                	
                    HttpPost post = new HttpPost("http://game-server.example/bubblemaniac/index.php/main/insert");
                    List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                    
                	
                	// Each flag is read at share time, so achievements unlocked since this screen
                	// opened are included.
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
                	
                	// Each set flag appends a fixed id from 1 to 14 in ascending order. With
                	// bubble_manic and popup set, the string grows ",2" → ",2,8" → ",2,8,9".
                	comma_seperated_achivements="";
                	if(beginer_bubble_manic)
                	{
                		// Assigned rather than appended because the string is still empty at this
                		// point.
                		comma_seperated_achivements  = "1";
                	}
                	if(bubble_manic)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",2";
                	}
                	if(the_collector)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",3";
                	}
                	
                	if(bonous_manic)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",4";
                	}
                	
                	if(alergic_manic)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",5";
                	}
                	
                	if(quater_million_club)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",6";
                	}
                	if(half_million_club)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",7";
                	}
                	if(popup)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",8";
                	}
                	// Id 9 is appended unconditionally in a Facebook share, so the string is never
                	// empty. The fb_maniac preference itself is stored only after a successful
                	// feed post in publishStory.
                	comma_seperated_achivements  = comma_seperated_achivements+",9";
                	
                	if(twitter_maniac)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",10";
                	}
                	
                	if(total_time_5)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",11";
                	}
                	if(total_time_10)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",12";
                	}
                	if(overall_time)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",13";
                	}
                	if(pro_proper)
                	{
                		comma_seperated_achivements  = comma_seperated_achivements+",14";
                	}
                	
                	
                	
                	// drop the leading separator when the first achievement is locked
                	if(comma_seperated_achivements.startsWith(",")){
                		comma_seperated_achivements = comma_seperated_achivements.substring(1);
                	}
                	// After the leading comma is dropped, the example above is sent as "2,8,9".
                	nvps.add(new BasicNameValuePair("req", comma_seperated_achivements));
                	nvps.add(new BasicNameValuePair("flag", String.valueOf(flag)));
                   
                	
                	// flag is 1 here, so the stats are re-read and sent as they stand in
                	// preferences at send time.
                	if(flag ==1 || flag ==2 )
                	{
                		max_time  = preferences.getString("max_time", "00 : 00 : 00");
                		highest_score  = preferences.getInt("highest_score", 0);
                		max_burst  = preferences.getInt("max_burst", 0);
                		max_multiplier = preferences.getInt("max_multiplier",-1);
                		total_time  = preferences.getString("total_time", "00 : 00 : 00");
                		total_game = preferences.getInt("total_game", 0);
                		total_burst = preferences.getInt("total_burst", 0);
                    
                		// Form keys, including hight_score, go out exactly as spelled here.
                		nvps.add(new BasicNameValuePair("hight_score", String.valueOf(highest_score)));
                		nvps.add(new BasicNameValuePair("max_time", max_time));
                		nvps.add(new BasicNameValuePair("max_burst", String.valueOf(max_burst)));
                		
                		// A multiplier that was never recorded (-1) is sent as an empty value
                		// rather than a number.
                		if(max_multiplier >=0)
                		{
                			nvps.add(new BasicNameValuePair("max_multiplier", String.valueOf(max_multiplier)));
                		}
                		else
                			nvps.add(new BasicNameValuePair("max_multiplier", ""));
                		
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
                    
                	
                	UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps, "UTF-8");
                	post.setEntity(p_entity);
                 // Blocking call; it is acceptable only because this runs on the worker thread.
                 HttpResponse response = client.execute(post);
                 final HttpEntity responseEntity = response.getEntity();
                 
                 String res = EntityUtils.toString(responseEntity);  	
             	Log.d("Login response",""+res);
             	// The reply must be a JSON object with a "status" field. Otherwise the exception
             	// goes to the catch, no message is sent and login never starts.
             	JSONObject s = new JSONObject(res);
             	 fb_msg = s.getString("status");
             	 
             	// Sent only after fb_msg is set. what 0 routes mHandler to the Facebook login.
             	mHandler.sendEmptyMessage(0);
                }
                catch(Exception e) { System.out.print(e.toString()); }
            }
        }).start();
    
		}
		else
		{
			// Without a network nothing is sent and no dialog is shown.
			Toast.makeText(Stats.this,"No Network Connection",Toast.LENGTH_LONG).show();
		}
    }
	
	/**
	 * Created in a field initializer while the activity is constructed on the UI thread.
	 * handleMessage therefore runs there and may touch views and start activities.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first, for both outcomes.
			PD.dismiss();
			if(msg.what ==0){
			onClickLogin();
			}
			else{
				// Built from highest_score and fb_msg as the share thread left them, and stored in
				// Splash.twit_msg before Connecttwitter starts.
				Splash.twit_msg = "I have played #BubbleManiac and My highest score is "+highest_score+". Can you beat my highest score? http://game-server.example/bubblemaniac/score/"+fb_msg;
				startActivity(new Intent(Stats.this, Connecttwitter.class));
			}
	  };
	};
	
    
    
    /**
     * Only logs the given response.
     */
    public void parseLoginData(String response) {
		Log.d("response", ""+response);
		
	}
    
    
    
    
    
    
    
    /**
     * Same request as Fb_Share with these differences: it keeps the current flag, always includes
     * id 10, adds 9 only when fb_maniac is set, defaults max_multiplier to 0, and ends with
     * message 1 to reach the Twitter branch.
     */
    public void Twit_Share(View v)
    {
    	if(isNetworkAvailable(this))
    	{
    		// Set as in Fb_Share, which also lets any later session callback continue to the
    		// Facebook update and post.
    		post_flag = true;
    		
    		 PD = ProgressDialog.show(Stats.this, "", "Loading.....");
    	   	 new Thread(new Runnable() {
    	     
    				public void run() {
    	                try {
    	                	
    	                	DefaultHttpClient client = new DefaultHttpClient();
    	                	
    	                    HttpPost post = new HttpPost("http://game-server.example/bubblemaniac/index.php/main/insert");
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
    	                	
    	                	comma_seperated_achivements="";
    	                	if(beginer_bubble_manic)
    	                	{
    	                		comma_seperated_achivements  = "1";
    	                	}
    	                	if(bubble_manic)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",2";
    	                	}
    	                	if(the_collector)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",3";
    	                	}
    	                	
    	                	if(bonous_manic)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",4";
    	                	}
    	                	
    	                	if(alergic_manic)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",5";
    	                	}
    	                	
    	                	if(quater_million_club)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",6";
    	                	}
    	                	if(half_million_club)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",7";
    	                	}
    	                	if(popup)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",8";
    	                	}
    	                	
    	                	// Unlike Fb_Share, id 9 depends on the stored fb_maniac flag here.
    	                	if(fb_maniac)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",9";
    	                	}
    	                	// Id 10 is included in every Twitter share.
    	                	comma_seperated_achivements  = comma_seperated_achivements+",10";
    	                	if(total_time_5)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",11";
    	                	}
    	                	if(total_time_10)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",12";
    	                	}
    	                	if(overall_time)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",13";
    	                	}
    	                	if(pro_proper)
    	                	{
    	                		comma_seperated_achivements  = comma_seperated_achivements+",14";
    	                	}
    	                	
    	                	
    	                	
    	                	// drop the leading separator when the first achievement is locked
    	                	if(comma_seperated_achivements.startsWith(",")){
    	                		comma_seperated_achivements = comma_seperated_achivements.substring(1);
    	                	}
    	                	nvps.add(new BasicNameValuePair("req", comma_seperated_achivements));
    	                	nvps.add(new BasicNameValuePair("flag", String.valueOf(flag)));
    	                   
    	                	
    	                	if(flag ==1 || flag ==2 )
    	                	{
    	                		max_time  = preferences.getString("max_time", "00 : 00 : 00");
    	                		highest_score  = preferences.getInt("highest_score", 0);
    	                		max_burst  = preferences.getInt("max_burst", 0);
    	                		// Defaults to 0 here rather than -1, so a missing value is sent as
    	                		// "0" and there is no empty-value case.
    	                		max_multiplier = preferences.getInt("max_multiplier",0);
    	                		total_time  = preferences.getString("total_time", "00 : 00 : 00");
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
    	                    
    	                	
    	                	UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps, "UTF-8");
    	                	post.setEntity(p_entity);
    	                 HttpResponse response = client.execute(post);
    	                 final HttpEntity responseEntity = response.getEntity();
    	                 
    	                 String res = EntityUtils.toString(responseEntity);  	
    	             	Log.d("Login response",""+res);
    	             	JSONObject s = new JSONObject(res);
    	             	 fb_msg = s.getString("status");
    	             	 
    	             	// Any what other than 0 sends mHandler to the Twitter branch.
    	             	mHandler.sendEmptyMessage(1);
    	                }
    	                catch(Exception e) { System.out.print(e.toString()); }
    	            }
    	        }).start();
    	    
    		}
    		else
    		{
    			Toast.makeText(Stats.this,"No Network Connection",Toast.LENGTH_LONG).show();
    		}
    	
    	
    }
    
    
    
    /**
     * Returns true only when every element of subset is contained in superset, compared with
     * equals. An empty subset gives true.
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
     * Returns true as soon as any reported network is CONNECTED. Returns false when the service or
     * the array is null or when nothing is connected.
     */
    public static boolean isNetworkAvailable(Context c) {

		ConnectivityManager connectivity = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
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
    
    /**
     * Posts a score story to the user's feed once the active session holds publish permission.
     * Called at the end of getUserData, after the server update.
     */
    private void publishStory() {
        Session session = Session.getActiveSession();

        if (session != null){
        	List<String> permissions = session.getPermissions();
            Log.d("Permissions",""+permissions);
            // Check for publish permissions    
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                // Without permission it requests it and returns without posting. The story goes
                // out only on a later call, if the granted permission reaches statusCallback while
                // post_flag is true and the chain runs again through getUserData.
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
               // Re-read only for logging; the grant completes later through onActivityResult.
               permissions = session.getPermissions();
                Log.d("Permissions after",""+permissions);
                return;
            }

            Bundle postParams = new Bundle();
            postParams.putString("name", "Have you played Bubble Maniac?");
            postParams.putString("caption", "An Addictive Tap and Play game.");
            postParams.putString("description", "I have played Bubble Maniac and My highest score is "+highest_score+ ". Can you beat my highest score?");
            // The link carries fb_msg from the insert reply, so a share's insert must have run
            // first.
            postParams.putString("link", "http://game-server.example/bubblemaniac/score/"+fb_msg);
            postParams.putString("picture", "http://icons.example/appicons/Bubble_maniac_icon_512.png");

            Request.Callback callback= new Request.Callback() {
                public void onCompleted(Response response) {
                	// A failed post earns nothing and shows no success message.
                	if (response.getError() != null) return;
                	// The reward is granted once. The first successful post stores fb_maniac and
                	// adds 2 to Splash.defuse_count (for example 3 → 5), persisting both. Later
                	// posts only show the toast.
                	fb_maniac = preferences.getBoolean("fb_maniac", false);
                	
                	if(!fb_maniac)
                	{
                	Splash.defuse_count += 2;
                		
                	SharedPreferences.Editor edit = preferences.edit();
                	edit.putBoolean("fb_maniac", true);
                	edit.putInt("defuse_count", Splash.defuse_count);
                	edit.commit();
                	}
                	
                    Toast.makeText(Stats.this, 
                        "Message posted to your facebook wall!!", Toast.LENGTH_SHORT).show();
                      Log.d("msg posted","fb complete yupieee");
                }
            };


            // POST to the session user's feed with the fields above; callback handles the result.
            Request request = new Request(session, "me/feed", postParams, 
                    HttpMethod.POST, callback);

            // Runs the request as an AsyncTask instead of blocking the UI thread.
            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();

        }
    }
    
   
   	@Override
       public void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
          // Forwards results from the login and permission screens to the active session so it can
          // finish opening or granting.
          Session session =  Session.getActiveSession();
          session.onActivityResult(this, requestCode, resultCode, data);
           
           
       }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Stores the session in outState so that onCreate can restore it after recreation.
        Session.saveSession(session, outState);     
        
    }
    
	/**
	 * Logs every session state change, but continues to updateView only while post_flag is set.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	Log.d("status callback called","status");
        	if(post_flag)
            updateView();
        }
    }
    /**
     * Only an opened session goes on to getUserData. Other states, such as a failed or cancelled
     * login, end the chain without any message.
     */
    private void updateView() {
        Session session = Session.getActiveSession();
        if (session.isOpened()) {
            getUserData(session);
        }
       
    }
    /**
     * Fetches the logged-in user, reports them to the server under fb_msg, saves their id, then
     * calls publishStory.
     */
    private void getUserData(final Session session) {
    	Log.d("uid", "get User data called");
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

			@SuppressWarnings("unused")
			public void onCompleted(final GraphUser user, Response response) {

				// Ignores the result when the user request failed or the active session has been
				// replaced since the request was made.
				if ((user != null) && (session == Session.getActiveSession())) {
					Log.d("uid", "uid " + user.getId());

					// The update POST runs in doInBackground. onPostExecute saves preferences and
					// calls publishStory.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
							Log.d("Login response 11", "onPreExecute()");
						}

						@Override
						protected Void doInBackground(Void... params) {
							try {
								DefaultHttpClient client = new DefaultHttpClient();
								HttpPost post = new HttpPost("http://game-server.example/bubblemaniac/index.php/main/update");
								List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();

								// Pairs the server record id from fb_msg with the user's id (sent
								// under "photo") and their name.
								nvps.add(new BasicNameValuePair("id", fb_msg));
								nvps.add(new BasicNameValuePair("photo", user.getId()));
								nvps.add(new BasicNameValuePair("name", user.getName()));
								UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps, "UTF-8");
								post.setEntity(p_entity);
								HttpResponse response = client.execute(post);
								final HttpEntity responseEntity = response.getEntity();

								String res = EntityUtils.toString(responseEntity);
								Log.d("Login response 11", "" + res);

							} catch (Exception e) {
								// A failure is only logged. onPostExecute still runs, so the
								// preferences are saved and the feed post proceeds.
								Log.d("Login response 11", "in catch");
							}

							return null;
						}

						protected void onPostExecute(Void res) {
							Log.d("Login response 11", "onPostExecute()");
							SharedPreferences.Editor edit = preferences.edit();
							// Saves the user id and a profile picture address built from it.
							edit.putString("pref_user_id", user.getId());
							edit.putString("pref_user_image", "http://graph.facebook.com/" + user.getId() + "/picture?type=small");
							edit.commit();
							// Called last, after the user data is committed.
							publishStory();
						}

					}.execute();

				}
				response.getError();
			}

		});
		// Runs the user request in the background; its callback receives the result.
		request.executeAsync();
    }
    
    /**
     * Opens the session in a way that ends in statusCallback. A session neither opened nor closed
     * is opened for reading. Otherwise Session.openActiveSession is used with login UI allowed.
     */
    private void onClickLogin() {
        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
        	// The callback is removed before it is attached again through the open request, so
        	// each state change reaches it once.
        	if (statusCallback != null)
            session.removeCallback(statusCallback);
            session.openForRead(new Session.OpenRequest(this)
                    .setCallback(statusCallback));
        } else {
        	if (statusCallback != null)
            session.removeCallback(statusCallback);
            Session.openActiveSession(this, true, statusCallback);
        }
    }

    /**
     * Closes the session and clears its cached token, so a later onCreate finds no
     * CREATED_TOKEN_LOADED state to open silently.
     */
    private void onClickLogout() {
        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }
}
