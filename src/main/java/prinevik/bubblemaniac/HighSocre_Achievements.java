/*
 * Shows the end-of-game screen, which has a small leaderboard and a list of achievements. onCreate
 * reads a stored top three and the player's best score from default shared preferences, and
 * reorders them in memory so the player's entry sits in the right slot. It lists unlocked
 * achievements from a comma-separated id string held by main and picks the first locked
 * achievement as the next goal. When a network and an active Facebook session exist, the session
 * callback posts the score, then fetches the user id and the app's score list, and setHighscore
 * redraws the rows. Next and the back key each finish this screen and start another.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighSocre_Achievements extends Activity {
	/**
	 * Score, Burst, multiplier, timer and high_score come from the launching intent's extras, and
	 * Next passes them on unchanged.
	 */
	int Score, Burst, multiplier;
	String timer;
	/**
	 * high_score is the intent value that is posted and shown when no rank is stored;
	 * highest_score is the stored best, used to re-rank the top three and shown in the fourth row.
	 */
	int high_score, highest_score;
	/**
	 * Index into achievement_list of the first locked achievement in list order; 14 means all 14
	 * are unlocked.
	 */
	int next_achievement_id = 0;

	TextView textView_first_name, textView_first_hs, textView_second_name,
			textView_second_hs, textView_third_name, textView_third_hs,
			textView_forth_name, textView_forth_hs, textView_next_achieve_name,
			textView_next_achieve_desc;
	TextView text_highScores, text_achieved_Achievement, text_next_Achievement,
			text_no_Achievement;

	public SharedPreferences preferences;
	/**
	 * Stored top-three scores with matching ids, names and image URLs for slots 1 to 3, plus the
	 * player's own id, image and best; onCreate reorders them, and this class only reads their
	 * keys.
	 */
	public int pref_highscore1,pref_highscore2,
	pref_highscore3,pref_user_highscore; 
	public String pref_user_id,pref_user_image;
	public String pref_user_name1,pref_user_id1,pref_user_image1;
	public String pref_user_name2,pref_user_id2,pref_user_image2;
	public String pref_user_name3,pref_user_id3,pref_user_image3;

	/**
	 * -1 when no rank is stored, 0 to 2 for the player's slot in the top three, and above 2 when
	 * outside it; onCreate and setHighscore branch on it.
	 */
	public int pref_user_no;
	ImageView im_first_hs, im_second_hs, im_third_hs, im_forth_hs;

	// values for the achived achievemnts
	public boolean beginer_bubble_manic = false, bubble_manic = false,
			the_collector = false, bonous_manic = false,
			alergic_manic = false, quater_million_club = false,
			half_million_club = false, red_fear = false,
			total_time_5 = false, total_time_10 = false,
			overall_time = false, fb_maniac = false, twitter_maniac = false,
			popup = false, pro_proper = false;

	ImageView imageView_next_achievement;

	/**
	 * Entries of main.achieved_achievement split on commas; each must parse as a 1-based
	 * achievement number from 1 to 14.
	 */
	String[] achieved_achievements_array;
	ListView listView_achieved_achievements;
	ListAdapter adapter;

	Typeface tf, tf_bold;

	LinearLayout ll_first_second, ll_third_forth;

	public String[] water_Buuble_points={"1","2","1","1","2","2","3","2","2","2","1","2","3","2"};
	
	
	/**
	 * Names and descriptions share an index from 0 to 13, in the same order as the
	 * next-achievement checks in onCreate.
	 */
	ArrayList<String> achievement_list = new ArrayList<String>();
	ArrayList<String> achievement_desc = new ArrayList<String>();
	/**
	 * Set to the current instance in onCreate.
	 */
	public static Activity activity_1;
	ProgressDialog progressDialog_1;

	// facebook vars
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends?access_token=";

	/**
	 * onCreate invokes this callback to start the post-and-fetch chain.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	private PendingAction pendingAction = PendingAction.NONE;
	private boolean pendingPublishReauthorization = false;

	ImageLoader obj_imageLoader;

	/**
	 * Parallel lists refilled on each leaderboard fetch, where entry i of each describes the same
	 * player; setHighscore reads only the size of user_image.
	 */
	ArrayList<String> user_name = new ArrayList<String>();
	ArrayList<String> user_id = new ArrayList<String>();
	ArrayList<Integer> user_score = new ArrayList<Integer>();
	ArrayList<String> user_image = new ArrayList<String>();

	/**
	 * Index and score of the signed-in user within the fetched list; they keep their previous
	 * values when the id is absent.
	 */
	int user_no = 0;
	int user_high_Score = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscore_achievements);
		activity_1 = this;
		obj_imageLoader = new ImageLoader(this);

		tf = Typeface.createFromAsset(this.getAssets(), "comic.TTF");
		tf_bold = Typeface.createFromAsset(this.getAssets(), "comicbd.TTF");
		

		// get local stored data
	         preferences=PreferenceManager.getDefaultSharedPreferences(this);
			 // Missing keys read as 0 for scores, -1 for pref_user_no and empty strings for ids,
			 // names and images.
			 pref_highscore1=preferences.getInt("pref_highscore1",0);
			 pref_highscore2=preferences.getInt("pref_highscore2",0);
			 pref_highscore3=preferences.getInt("pref_highscore3",0);
			
			 pref_user_no=preferences.getInt("pref_user_no",-1);
			 pref_user_highscore=preferences.getInt("pref_user_highscore",0);
			
			 pref_user_id=preferences.getString("pref_user_id","");
			 pref_user_image=preferences.getString("pref_user_image","");
			
			 pref_user_id1=preferences.getString("pref_user_id1","");
			 pref_user_id2=preferences.getString("pref_user_id2","");
			 pref_user_id3=preferences.getString("pref_user_id3","");
			
			 
			 pref_user_name1=preferences.getString("pref_user_name1","");
			 pref_user_name2=preferences.getString("pref_user_name2","");
			 pref_user_name3=preferences.getString("pref_user_name3","");
			
			 pref_user_image1=preferences.getString("pref_user_image1","");
			 pref_user_image2=preferences.getString("pref_user_image2","");
			 pref_user_image3=preferences.getString("pref_user_image3","");
			 
			 highest_score=preferences.getInt("highest_score", 0);
			
		
		//sort the pref vlaues.
		 if(pref_user_no<=2 && pref_user_no!=-1)
		 {
		
		 // With the player already in slot 3, a higher best moves them up, and the shift drops
		 // their old slot-3 entry. Example: with 900/700/500 and a best of 800, the first test
		 // fails and the second passes, so slot 2 becomes 800, slot 3 becomes 700 and pref_user_no
		 // becomes 1.
		 if(pref_user_no==2)
		 {
		 if(highest_score>pref_highscore1)
		 {
		 pref_user_no=0;
		
		 pref_highscore3=pref_highscore2;
		 pref_highscore2=pref_highscore1;
		 pref_highscore1=highest_score;
		
		 pref_user_id3=pref_user_id2;
		 pref_user_id2=pref_user_id1;
		 pref_user_id1=pref_user_id;
		
		 pref_user_name3=pref_user_name2;
		 pref_user_name2=pref_user_name1;
		 pref_user_name1="You";
		
		 pref_user_image3=pref_user_image2;
		 pref_user_image2=pref_user_image1;
		 pref_user_image1=pref_user_image;
		
		 }
		 else if(highest_score>pref_highscore2)
		 {
		 pref_user_no=1;
		
		 pref_highscore3=pref_highscore2;
		 pref_highscore2=highest_score;
		
		 pref_user_id3=pref_user_id2;
		 pref_user_id2=pref_user_id;
		
		 pref_user_name3=pref_user_name2;
		 pref_user_name2="You";
		
		 pref_user_image3=pref_user_image2;
		 pref_user_image2=pref_user_image;
		 }
		
		 }
		 else if(pref_user_no==1)
		 {
		 // With the player in slot 2 and overtaking slot 1, the old leader moves down over the
		 // player's previous slot-2 entry, so slot 3 is untouched.
		 if(highest_score>pref_highscore1)
		 {
		 pref_user_no=0;
		
		 pref_highscore2=pref_highscore1;
		 pref_highscore1=highest_score;
		
		 pref_user_id2=pref_user_id1;
		 pref_user_id1=pref_user_id;
		
		 pref_user_name2=pref_user_name1;
		 pref_user_name1="You";
		
		 pref_user_image2=pref_user_image1;
		 pref_user_image1=pref_user_image;
		
		 }
		
		 }
		 }
		 else
		 {
		 // Reached for no stored rank (-1) or a rank above 2; the best goes into the first slot it
		 // beats and the lower slots shift down. With all scores 0 and a best of 0, nothing
		 // matches and pref_user_no keeps its value, so -1 still leads to the single-row view
		 // below.
		 if(highest_score>pref_highscore1)
		 {
		 pref_user_no=0;
		
		 pref_highscore3=pref_highscore2;
		 pref_highscore2=pref_highscore1;
		 pref_highscore1=highest_score;
		
		 pref_user_id3=pref_user_id2;
		 pref_user_id2=pref_user_id1;
		 pref_user_id1=pref_user_id;
		
		 pref_user_name3=pref_user_name2;
		 pref_user_name2=pref_user_name1;
		 pref_user_name1="You";
		
		 pref_user_image3=pref_user_image2;
		 pref_user_image2=pref_user_image1;
		 pref_user_image1=pref_user_image;
		
		 }
		 else if(highest_score>pref_highscore2)
		 {
		 pref_user_no=1;
		
		 pref_highscore3=pref_highscore2;
		 pref_highscore2=highest_score;
		
		 pref_user_id3=pref_user_id2;
		 pref_user_id2=pref_user_id;
		
		 pref_user_name3=pref_user_name2;
		 pref_user_name2="You";
		
		 pref_user_image3=pref_user_image2;
		 pref_user_image2=pref_user_image;
		
		 }
		 else if(highest_score>pref_highscore3)
		 {
		 pref_user_no=2;
		
		 pref_highscore3=highest_score;
		
		 pref_user_id3=pref_user_id;
		
		 pref_user_name3="You";
		 pref_user_image3=pref_user_image;
		
		 }
		 }
		text_highScores = (TextView) findViewById(R.id.text_highScores);
		text_achieved_Achievement = (TextView) findViewById(R.id.text_achieved_Achievement);
		text_next_Achievement = (TextView) findViewById(R.id.text_next_Achievement);
		text_no_Achievement = (TextView) findViewById(R.id.text_no_Achievement);
		textView_next_achieve_name = (TextView) findViewById(R.id.textView_next_achieve_name);
		textView_next_achieve_desc = (TextView) findViewById(R.id.textView_next_achieve_desc);
		imageView_next_achievement = (ImageView) findViewById(R.id.imageView_next_achievement);

		text_highScores.setTypeface(tf_bold);
		text_achieved_Achievement.setTypeface(tf_bold);
		text_next_Achievement.setTypeface(tf_bold);
		text_no_Achievement.setTypeface(tf_bold);
		textView_next_achieve_name.setTypeface(tf_bold);
		textView_next_achieve_desc.setTypeface(tf_bold);

		im_first_hs = (ImageView) findViewById(R.id.im_first_hs);
		im_second_hs = (ImageView) findViewById(R.id.im_second_hs);
		im_third_hs = (ImageView) findViewById(R.id.im_third_hs);
		im_forth_hs = (ImageView) findViewById(R.id.im_forth_hs);

		textView_first_name = (TextView) findViewById(R.id.textView_first_name);
		textView_first_hs = (TextView) findViewById(R.id.textView_first_hs);
		textView_second_name = (TextView) findViewById(R.id.textView_second_name);
		textView_second_hs = (TextView) findViewById(R.id.textView_second_hs);
		textView_third_name = (TextView) findViewById(R.id.textView_third_name);
		textView_third_hs = (TextView) findViewById(R.id.textView_third_hs);
		textView_forth_name = (TextView) findViewById(R.id.textView_forth_name);
		textView_forth_hs = (TextView) findViewById(R.id.textView_forth_hs);

		textView_first_name.setTypeface(tf);
		textView_first_hs.setTypeface(tf_bold);
		textView_second_name.setTypeface(tf);
		textView_second_hs.setTypeface(tf_bold);
		textView_third_name.setTypeface(tf);
		textView_third_hs.setTypeface(tf_bold);
		textView_forth_name.setTypeface(tf);
		textView_forth_hs.setTypeface(tf_bold);

		ll_first_second = (LinearLayout) findViewById(R.id.ll_first_second);
		ll_third_forth = (LinearLayout) findViewById(R.id.ll_third_forth);

		// Both rows start hidden; the -1 branch or setHighscore decides what to show.
		ll_first_second.setVisibility(View.GONE);
		ll_third_forth.setVisibility(View.GONE);

		// getExtras() must not be null, so the launching intent has to carry these extras.
		Score = getIntent().getExtras().getInt("Score");
		Burst = getIntent().getExtras().getInt("Burst");
		multiplier = getIntent().getExtras().getInt("Multiplier");
		timer = getIntent().getExtras().getString("timer");
		high_score = getIntent().getExtras().getInt("high_score");

		// Cleared before filling so the 14 entries always sit at indices 0 to 13.
		achievement_list.clear();
		achievement_desc.clear();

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

		// Each flag reads false when its key is absent.
		beginer_bubble_manic = preferences.getBoolean(
				"beginer_bubble_manic", false);
		bubble_manic = preferences.getBoolean(
				"bubble_manic", false);
		the_collector = preferences.getBoolean(
				"the_collector", false);
		bonous_manic = preferences.getBoolean(
				"bonous_manic", false);
		alergic_manic = preferences.getBoolean(
				"alergic_manic", false);
		quater_million_club = preferences.getBoolean(
				"quater_million_club", false);
		half_million_club = preferences.getBoolean(
				"half_million_club", false);
		popup = preferences.getBoolean(
				"popup", false);
		fb_maniac = preferences.getBoolean(
				"fb_maniac", false);
		twitter_maniac = preferences.getBoolean(
				"twitter_maniac", false);
		total_time_5 = preferences.getBoolean(
				"total_time_5", false);
		total_time_10 = preferences.getBoolean(
				"total_time_10", false);
		overall_time = preferences.getBoolean(
				"overall_time", false);
		pro_proper = preferences.getBoolean(
				"pro_proper", false);
		
		// Picks the first locked flag in list order, so an earlier locked achievement wins even
		// when later ones are already set.
		if (!beginer_bubble_manic)
			next_achievement_id = 0;
		else if (!bubble_manic)
			next_achievement_id = 1;
		else if (!the_collector)
			next_achievement_id = 2;
		else if (!bonous_manic)
			next_achievement_id = 3;
		else if (!alergic_manic)
			next_achievement_id = 4;
		else if (!quater_million_club)
			next_achievement_id = 5;
		else if (!half_million_club)
			next_achievement_id = 6;
		else if (!popup)
			next_achievement_id = 7;
		else if (!fb_maniac)
			next_achievement_id = 8;
		else if (!twitter_maniac)
			next_achievement_id = 9;
		else if (!total_time_5)
			next_achievement_id = 10;
		else if (!total_time_10)
			next_achievement_id = 11;
		else if (!overall_time)
			next_achievement_id = 12;
		else if (!pro_proper)
			next_achievement_id = 13;
		else
			next_achievement_id = 14;

		listView_achieved_achievements = (ListView) findViewById(R.id.listView_achieved_achievements);

		// main.achieved_achievement holds 1-based ids joined by commas; an empty string shows the
		// no-achievement text instead of the list.
		if (!main.achieved_achievement.equalsIgnoreCase("")) {
			text_achieved_Achievement.setVisibility(View.VISIBLE);
			listView_achieved_achievements.setVisibility(View.VISIBLE);
			// Example: "1,3" gives two rows, Beginner Bubble Maniac and The Collector.
			achieved_achievements_array = main.achieved_achievement.split(",");
			adapter = new ListAdapter(this, achieved_achievements_array);
			listView_achieved_achievements.setAdapter(adapter);

			text_no_Achievement.setVisibility(View.GONE);
		} else {
			// hide the achievements stuff
			text_achieved_Achievement.setVisibility(View.GONE);
			listView_achieved_achievements.setVisibility(View.GONE);
			text_no_Achievement.setVisibility(View.VISIBLE);

			textView_next_achieve_name.setText(achievement_list.get(0));
			textView_next_achieve_desc.setText(achievement_desc.get(0));

		}

		// show next achievement
		if (next_achievement_id != 14) {
			textView_next_achieve_name
					.setText(achievement_list.get(next_achievement_id));
			textView_next_achieve_desc
					.setText(achievement_desc.get(next_achievement_id));
		} else {
			text_next_Achievement.setVisibility(View.GONE);
			textView_next_achieve_name.setVisibility(View.GONE);
			textView_next_achieve_desc.setVisibility(View.GONE);
			imageView_next_achievement.setVisibility(View.GONE);
		}

		// Without a stored rank, only the first row is shown, holding the intent's high_score
		// under "You".
		if (pref_user_no == -1) {
			ll_third_forth.setVisibility(View.GONE);
			ll_first_second.setVisibility(View.VISIBLE);

			textView_first_hs.setText("" + high_score);
			textView_first_name.setText("You");

			textView_second_hs.setVisibility(View.GONE);
			textView_second_name.setVisibility(View.GONE);
			im_second_hs.setVisibility(View.GONE);

		} else {
			setHighscore();
		}
		// With a network and an open active session, the callback posts the score and redraws
		// the board from the fetched list.
		Session session = Session.getActiveSession();
		if (isNetworkAvailable(this) && session != null) {
			// The callback is called directly, and it ignores the state it is given; updateView
			// posts only if the session is open.
			statusCallback.call(session, session.getState(), null);
		}
	}

	/**
	 * Finishes this screen and opens Score_Stats with the same five extras it was started with.
	 */
	public void Next(View v) {
		finish();
		Intent i = new Intent(this, Score_Stats.class);
		i.putExtra("Score", Score);
		i.putExtra("Burst", Burst);
		i.putExtra("Multiplier", multiplier);
		i.putExtra("timer", timer);
		i.putExtra("high_score", high_score);
		startActivity(i);
	}

	// adapter for the list of achieved achievements
	public class ListAdapter extends ArrayAdapter<String> {
		private final Activity context;

		/**
		 * The rows are the raw id strings, and getView maps each one to a name and a description.
		 */
		public ListAdapter(Activity context, String[] cli_names) {
			super(context, R.layout.achievement_list, cli_names);
			this.context = context;
		}

		/**
		 * A recycled row is reused along with its ViewHolder from the tag; only a null row is
		 * inflated.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			View rowView = view;
			if (rowView == null) {

				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.achievement_list, null);
				final ViewHolder viewHolder = new ViewHolder();

				viewHolder.tv_achievement_name = (TextView) rowView
						.findViewById(R.id.textView_achieve_name);
				viewHolder.tv_achievement_desc = (TextView) rowView
						.findViewById(R.id.textView_achieve_desc);
				viewHolder.textView_water=(TextView) rowView.findViewById(R.id.textView_water);
				viewHolder.im_achievement = (ImageView) rowView
						.findViewById(R.id.imageView1);
				rowView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) rowView.getTag();

			// The stored id is 1-based, so id 1 maps to index 0; ids must stay within 1 to 14 to
			// index the list.
			holder.tv_achievement_name.setText(achievement_list
					.get(Integer.parseInt(achieved_achievements_array[position]) - 1));
			holder.tv_achievement_name.setTypeface(tf_bold);
			holder.tv_achievement_desc
					.setText(
							achievement_desc.get(Integer
									.parseInt(achieved_achievements_array[position]) - 1));
			holder.tv_achievement_desc.setTypeface(tf);
			// The water counter in the row layout is hidden for every unlocked entry.
			holder.textView_water.setVisibility(View.GONE);
			holder.im_achievement
					.setImageResource(R.drawable.achievement_unlocked_icon);

			return rowView;
		}

		class ViewHolder {
			public TextView tv_achievement_name, tv_achievement_desc,textView_water;
			public ImageView im_achievement;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes login results to the active session, which must exist when a result arrives.
		Session.getActiveSession()
				.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stores the active session's state in the bundle so the session can be restored with the
		// activity.
		Session.saveSession(session, outState);

	}

	/**
	 * Returns true as soon as any network reports CONNECTED; returns false when the service or its
	 * list is null, or when no network is connected.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx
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

	private void updateView() {
		Session session = Session.getActiveSession();
		// Re-reads the active session and posts only when it is open; the session must not be null
		// here.
		if (session.isOpened()) {
			High_Score_post(session);
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// The state and exception are ignored, so every call goes through updateView.
			Log.d("status callback called", "status");
			updateView();
		}
	}

	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		// Returns true when every element of subset is in superset, using contains; an empty
		// subset gives true.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts high_score to the user's scores. Completion starts getUserData, which leads to
	 * GetLeaderBoardData and finally setHighscore, so the board is redrawn only after the post has
	 * returned. Exceptions thrown while building or starting the request are dropped.
	 */
	public void High_Score_post(final Session session) {
		Bundle postParams = new Bundle();
		// The intent's high_score is posted, not the stored highest_score.
		postParams.putInt("score", high_score);

		try {
			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					Log.d("Response", "" + response);
					// A failed post has no graph object; the board is still fetched.
					JSONObject graphResponse = response.getGraphObject() == null ? null
							: response.getGraphObject().getInnerJSONObject();
					Log.d("Graph Response", "" + graphResponse);

					// Runs whether or not the post succeeded.
					getUserData(session);
				}
			};

			final Request request = new Request(session, "me/scores",
					postParams, HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();

		} catch (Exception e) {
		}

	}

	/**
	 * Requests the current user and passes the id on. It is skipped when no user comes back or
	 * when the active session has changed since the request. Exceptions while building or starting
	 * the request are dropped.
	 */
	private void getUserData(final Session session) {
		Log.d("uid", "get User data called");
		try {
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						public void onCompleted(GraphUser user, Response r) {
							if (user != null) {
								if (session == Session.getActiveSession()) {
									Log.d("uid", "uid " + user.getId());
									GetLeaderBoardData(user.getId());
								}
							}

							r.getError();
						}
					});
			request.executeAsync();
		} catch (Exception e1) {

		}
	}

	private void GetLeaderBoardData(final String id) {

		// Does nothing without an active session.
		final Session session_1 = Session.getActiveSession();
		if (session_1 != null) {
			List<String> permissions = session_1.getPermissions();
			Log.d("Permissions", "" + permissions);
			try {
				Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						Log.d("Response", "" + response);
						// A failed request has no graph object, and the board stays as it was.
						if (response.getGraphObject() == null) return;
						JSONObject graphResponse = response.getGraphObject()
								.getInnerJSONObject();
						Log.d("Graph Response", "" + graphResponse);

						JSONArray json_data;
						try {
							// Wrapping the object text in brackets and taking index 0 yields the
							// same object, whose data array holds the score entries.
							JSONArray json_data_ = new JSONArray("["
									+ graphResponse + "]");

							JSONObject json_array = json_data_
									.getJSONObject(0);
							json_data = json_array.getJSONArray("data");

							// Cleared first so a repeated fetch replaces the entries rather than
							// appending to them.
							user_id.clear();
							user_name.clear();
							user_score.clear();
							user_image.clear();

							// Each entry needs score, user.id and user.name. A missing key throws
							// JSONException, which leaves the lists partly filled and skips
							// setHighscore.
							for (int i = 0; i < json_data.length(); i++) {
								JSONObject json_obj1 = json_data
										.getJSONObject(i);

								user_score.add(json_obj1.getInt("score"));
								user_id.add(json_obj1.getJSONObject("user")
										.getString("id"));
								user_name.add(json_obj1.getJSONObject("user")
										.getString("name"));
								// The picture URL is built from the id just added, so it matches
								// user_id entry i.
								user_image
										.add("http://graph.facebook.com/"
												+ user_id.get(i)
												+ "/picture?type=small");

								// Case-insensitive match on the id from getUserData; if more than
								// one entry matches, the last one wins.
								if (user_id.get(i).equalsIgnoreCase(id)) {
									user_no = i;
									user_high_Score = user_score.get(i);
								}
							}
							setHighscore();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				};

				// GET on the scores edge under the path prefix in the string, with no parameters.
				Request request = new Request(session_1, "YOUR_FACEBOOK_APP_ID"
						+ "/scores", null, HttpMethod.GET, callback);

				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Undoes a GONE visibility set by an earlier setHighscore call.
	 */
	private static void showRow(View... views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes both row containers visible, then fills rows from the pref_ fields. Above 2, the user
	 * is outside the top three and appears as a fourth row with highest_score. Otherwise the
	 * fourth row is hidden and "You" takes row pref_user_no. A row hidden by an earlier call, made
	 * before the board was fetched, is shown again when a later call fills it.
	 */
	public void setHighscore() {

		ll_first_second.setVisibility(View.VISIBLE);
		ll_third_forth.setVisibility(View.VISIBLE);

		// The fourth row shows the player's stored best and own image below the three stored
		// leaders.
		if (pref_user_no > 2) {
			im_first_hs.setTag(pref_user_image1);
			obj_imageLoader.DisplayImage(pref_user_image1,
					HighSocre_Achievements.this, im_first_hs);
			textView_first_hs.setText("" + pref_highscore1);
			textView_first_name.setText(pref_user_name1);

			im_second_hs.setTag(pref_user_image2);
			obj_imageLoader.DisplayImage(pref_user_image2,
					HighSocre_Achievements.this, im_second_hs);
			textView_second_hs.setText("" + pref_highscore2);
			textView_second_name.setText(pref_user_name2);

			im_third_hs.setTag(pref_user_image3);
			obj_imageLoader.DisplayImage(pref_user_image3,
					HighSocre_Achievements.this, im_third_hs);

			textView_third_hs.setText("" + pref_highscore3);
			textView_third_name.setText(pref_user_name3);

			im_forth_hs.setTag(pref_user_image);
			obj_imageLoader.DisplayImage(pref_user_image,
					HighSocre_Achievements.this, im_forth_hs);

			textView_forth_hs.setText("" + highest_score);
			textView_forth_name.setText("You");
		} else {
			// -1 matches none of the branches below, so only the fourth row is hidden and rows one
			// to three keep their earlier content.
			im_forth_hs.setVisibility(View.GONE);
			textView_forth_hs.setVisibility(View.GONE);
			textView_forth_name.setVisibility(View.GONE);

			if (pref_user_no == 0) {
				im_first_hs.setTag(pref_user_image1);
				obj_imageLoader.DisplayImage(pref_user_image1,
						HighSocre_Achievements.this, im_first_hs);
				textView_first_hs.setText("" + pref_highscore1);
				textView_first_name.setText("You");

				// The row count comes from the fetched list. Before any fetch user_image is empty,
				// so a leader sees only their own row; after a fetch of three entries, rows two
				// and three both appear.
				if (user_image.size() > 1) {
					showRow(im_second_hs, textView_second_hs, textView_second_name);
					im_second_hs.setTag(pref_user_image2);
					obj_imageLoader.DisplayImage(pref_user_image2,
							HighSocre_Achievements.this, im_second_hs);
					textView_second_hs.setText("" + pref_highscore2);
					textView_second_name.setText(pref_user_name2);
				} else {
					im_second_hs.setVisibility(View.GONE);
					textView_second_hs.setVisibility(View.GONE);
					textView_second_name.setVisibility(View.GONE);
				}

				if (user_image.size() > 2) {
					showRow(im_third_hs, textView_third_hs, textView_third_name);
					im_third_hs.setTag(pref_user_image3);
					obj_imageLoader.DisplayImage(pref_user_image3,
							HighSocre_Achievements.this, im_third_hs);
					textView_third_hs.setText("" + pref_highscore3);
					textView_third_name.setText(pref_user_name3);
				} else {
					im_third_hs.setVisibility(View.GONE);
					textView_third_hs.setVisibility(View.GONE);
					textView_third_name.setVisibility(View.GONE);
				}

			} else if (pref_user_no == 1) {
				im_first_hs.setTag(pref_user_image1);
				obj_imageLoader.DisplayImage(pref_user_image1,
						HighSocre_Achievements.this, im_first_hs);
				textView_first_hs.setText("" + pref_highscore1);
				textView_first_name.setText(pref_user_name1);

				im_second_hs.setTag(pref_user_image2);
				obj_imageLoader.DisplayImage(pref_user_image2,
						HighSocre_Achievements.this, im_second_hs);
				textView_second_hs.setText("" + pref_highscore2);
				textView_second_name.setText("You");

				// The third row needs at least two fetched entries, one fewer than in the rank-0
				// branch.
				if (user_image.size() >= 2) {
					showRow(im_third_hs, textView_third_hs, textView_third_name);
					im_third_hs.setTag(pref_user_image3);
					obj_imageLoader.DisplayImage(pref_user_image3,
							HighSocre_Achievements.this, im_third_hs);
					textView_third_hs.setText("" + pref_highscore3);
					textView_third_name.setText(pref_user_name3);
				} else {
					im_third_hs.setVisibility(View.GONE);
					textView_third_hs.setVisibility(View.GONE);
					textView_third_name.setVisibility(View.GONE);
				}
			} else if (pref_user_no == 2) {
				// Rank 2 shows all three rows without checking the fetched list.
				im_first_hs.setTag(pref_user_image1);
				obj_imageLoader.DisplayImage(pref_user_image1,
						HighSocre_Achievements.this, im_first_hs);
				textView_first_hs.setText("" + pref_highscore1);
				textView_first_name.setText(pref_user_name1);

				im_second_hs.setTag(pref_user_image2);
				obj_imageLoader.DisplayImage(pref_user_image2,
						HighSocre_Achievements.this, im_second_hs);
				textView_second_hs.setText("" + pref_highscore2);
				textView_second_name.setText(pref_user_name2);

				im_third_hs.setTag(pref_user_image3);
				obj_imageLoader.DisplayImage(pref_user_image3,
						HighSocre_Achievements.this, im_third_hs);
				textView_third_hs.setText("" + pref_highscore3);
				textView_third_name.setText("You");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen, opens Main_Screen and returns true so the key is consumed;
		// other keys go to the default handler.
		boolean handled=false;
	     if(keyCode==KeyEvent.KEYCODE_BACK)
	     {
	    	 finish();
	    		Intent i=new Intent(HighSocre_Achievements.this, Main_Screen.class);
	    		startActivity(i);
	    		  handled=true;
	     }
	     else
	     {
	     handled = super.onKeyDown(keyCode, event); 
	     }
	     return handled;
	
	}
}
