/*
 * Runs a store screen where a bubble balance held in the default SharedPreferences is spent on a
 * water-bubble counter and on three upgrade tracks of three tiers each: bubble points, how long
 * the multiplier lasts, and the multiplier frequency value. onCreate loads the stored tier flags
 * and values, paints the tier images and labels, and installs one click listener per store row.
 * onResume then reads the balance and Splash.defuse_count and recomputes the badges. Each purchase
 * commits the new value, its tier flag and the reduced balance in one edit, then updates the
 * matching fields and views so fields and stored keys stay in step. Notification_Set runs after
 * every change and puts a badge on each row whose unbought tier the balance can pay for.
 */
package prinevik.bubblemaniac;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Fields hold the loaded preference values so the anonymous listeners below can read and update
 * them long after onCreate returns.
 */
public class InappWaterBubbles extends Activity {
	public SharedPreferences preferences;
	/**
	 * total_bubbles is the spendable balance; it stays 0 until onResume reads the "total_bubbles"
	 * key, and each purchase lowers it and the stored key to the same number.
	 */
	int no_of_burst_with_inapp=0,total_burst=0,total_bubbles=0;
	TextView txt_achievement_label_S,txt_available_bubbles,textView_water_bubbles_txt,textView_water_bubbles_desc,textView_water_bubbles;
	Button button_getmore_bubbles;
	RelativeLayout rl_water_bubble;
	LinearLayout ll_multiplier_lastlonger,ll_multiplier_frequency,ll_points_powerup;
	Typeface tf,tf_bold;
	/**
	 * One field shared by every confirmation dialog; each Yes and No handler dismisses whichever
	 * dialog this field refers to at the moment it runs.
	 */
	Dialog dialog3=null;
	/**
	 * count goes from 0 to 1 the first time the water-bubble row is tapped with enough balance,
	 * before the user answers, so later taps buy at once even if that first dialog was answered
	 * No. burst_points, multiplier_time and multiplier_freq hold the current tier values that each
	 * Yes handler checks before upgrading.
	 */
	int count=0,burst_points,multiplier_time,multiplier_freq;
	/**
	 * Each flag mirrors the preference key of the same name and marks one bought tier; the row
	 * listeners offer tiers strictly in order 1, 2, 3 on each track.
	 */
	boolean point_powerup_1=false,point_powerup_2=false,point_powerup_3=false,multiplier_activited=false,multiplier_lastlonger_1=false,multiplier_lastlonger_2=false,multiplier_lastlonger_3=false;
	boolean multiplier_frequency_1=false,multiplier_frequency_2=false,multiplier_frequency_3=false;
	/**
	 * A bought tier's image gets the store_upgrd drawable with the same number as the tier.
	 */
	ImageView im_point_poweup_1,im_point_poweup_2,im_point_poweup_3,im_multiplier_lastlonger_1
	,im_multiplier_lastlonger_2,im_multiplier_lastlonger_3,im_multiplier_frequency_1,im_multiplier_frequency_2,im_multiplier_frequency_3;
	/**
	 * One badge per store row, set by Notification_Set and by the tier checks in onCreate and
	 * ActiveMultiplier.
	 */
	ImageView imageView_noti_powerup,imageView_noti_lastlonger,imageView_noti_frequency,imageView_noti_bubble;
	TextView tv_need_to_increase_freq,tv_need_to_lastlonger,tv_need_to_point_powerup;
	TextView textView_point_poweup,textView_lastlonger,textView_increase_freq;
	/**
	 * Builds the screen from stored state and wires the four store rows; the balance is not read
	 * here, so every badge check in this method sees total_bubbles as 0 until onResume calls
	 * Notification_Set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_lout);
		// Both typefaces are loaded once and reused for every label, button and dialog on this
		// screen.
		tf=Typeface.createFromAsset(getAssets(), "comic.TTF");
		tf_bold=Typeface.createFromAsset(getAssets(), "comicbd.TTF");
		// All store state lives in the default preferences, and every read and commit below goes
		// through this one object.
		preferences=PreferenceManager.getDefaultSharedPreferences(InappWaterBubbles.this);
		total_burst=preferences.getInt("total_burst", 0);
		// The defaults are the base tier when nothing was stored: 200 points, 15 for
		// multiplier_time and 120 for multiplier_freq. The Yes handlers compare against these
		// exact values, so the tracks step 200 to 300 to 400 to 500, 15 to 20 to 25 to 30, and 120
		// to 100 to 80 to 60.
		burst_points=preferences.getInt("burst_points", 200);
		multiplier_time=preferences.getInt("multiplier_time", 15);
		multiplier_freq=preferences.getInt("multiplier_freq", 120);
		point_powerup_1=preferences.getBoolean("point_powerup_1",false);
		point_powerup_2=preferences.getBoolean("point_powerup_2",false);
		point_powerup_3=preferences.getBoolean("point_powerup_3",false);
		multiplier_activited=preferences.getBoolean("multiplier_activited", false);
		multiplier_lastlonger_1=preferences.getBoolean("multiplier_lastlonger_1",false);
		multiplier_lastlonger_2=preferences.getBoolean("multiplier_lastlonger_2",false);
		multiplier_lastlonger_3=preferences.getBoolean("multiplier_lastlonger_3",false);
		multiplier_frequency_1=preferences.getBoolean("multiplier_frequency_1",false);
		multiplier_frequency_2=preferences.getBoolean("multiplier_frequency_2",false);
		multiplier_frequency_3=preferences.getBoolean("multiplier_frequency_3",false);
		// defuse_count is a static field on Splash, so its value is shared with any other code
		// that reads it; 2 is used when no count is stored yet.
		Splash.defuse_count=preferences.getInt("defuse_count", 2);
		txt_achievement_label_S=(TextView)findViewById(R.id.txt_achievement_label_S);
		txt_available_bubbles=(TextView)findViewById(R.id.txt_available_bubbles);
		textView_water_bubbles_txt=(TextView)findViewById(R.id.textView_water_bubbles_txt);
		textView_water_bubbles_desc=(TextView)findViewById(R.id.textView_water_bubbles_desc);
		textView_water_bubbles=(TextView)findViewById(R.id.textView_water_bubbles);
		tv_need_to_point_powerup=(TextView)findViewById(R.id.tv_need_to_point_powerup);
		tv_need_to_lastlonger=(TextView)findViewById(R.id.tv_need_to_lastlonger);
		tv_need_to_increase_freq=(TextView)findViewById(R.id.tv_need_to_increase_freq);
		textView_point_poweup=(TextView)findViewById(R.id.textView_point_poweup);
		textView_lastlonger=(TextView)findViewById(R.id.textView_lastlonger);
		textView_increase_freq=(TextView)findViewById(R.id.textView_increase_freq);
		tv_need_to_point_powerup.setTypeface(tf);
		tv_need_to_lastlonger.setTypeface(tf);
		tv_need_to_increase_freq.setTypeface(tf);
		textView_point_poweup.setTypeface(tf);
		textView_lastlonger.setTypeface(tf);
		textView_increase_freq.setTypeface(tf);
		imageView_noti_powerup=(ImageView)findViewById(R.id.imageView_noti_powerup);
		imageView_noti_lastlonger=(ImageView)findViewById(R.id.imageView_noti_lastlonger);
		imageView_noti_frequency=(ImageView)findViewById(R.id.imageView_noti_frequency);
		imageView_noti_bubble=(ImageView)findViewById(R.id.imageView_noti_bubble);

		im_point_poweup_1=(ImageView)findViewById(R.id.im_point_poweup_1);
		im_point_poweup_2=(ImageView)findViewById(R.id.im_point_poweup_2);
		im_point_poweup_3=(ImageView)findViewById(R.id.im_point_poweup_3);
		ll_points_powerup=(LinearLayout)findViewById(R.id.ll_points_powerup);

		ll_multiplier_lastlonger=(LinearLayout)findViewById(R.id.ll_multiplier_lastlonger);
		ll_multiplier_frequency=(LinearLayout)findViewById(R.id.ll_multiplier_frequency);

		im_multiplier_lastlonger_1=(ImageView)findViewById(R.id.im_multiplier_lastlonger_1);
		im_multiplier_lastlonger_2=(ImageView)findViewById(R.id.im_multiplier_lastlonger_2);
		im_multiplier_lastlonger_3=(ImageView)findViewById(R.id.im_multiplier_lastlonger_3);

		im_multiplier_frequency_1=(ImageView)findViewById(R.id.im_multiplier_frequency_1);
		im_multiplier_frequency_2=(ImageView)findViewById(R.id.im_multiplier_frequency_2);
		im_multiplier_frequency_3=(ImageView)findViewById(R.id.im_multiplier_frequency_3);
		
		// The three point-tier checks run in order, so the highest bought tier's text wins; with
		// tiers 1 and 2 bought the cost label ends as "650 Bubbles to upgrade".
		if(point_powerup_1){
			im_point_poweup_1.setBackgroundResource(R.drawable.store_upgrd1);
			tv_need_to_point_powerup.setText("400 Bubbles to upgrade");
			textView_point_poweup.setText("Increase Bubble Points to 400");
			// total_bubbles is still 0 here, so this branch hides the badge; Notification_Set in
			// onResume sets its final state.
			if(total_bubbles>=400){
				imageView_noti_powerup.setVisibility(View.VISIBLE);
			}else{
				imageView_noti_powerup.setVisibility(View.INVISIBLE);
			}
		}
		if(point_powerup_2){
			im_point_poweup_2.setBackgroundResource(R.drawable.store_upgrd2);
			tv_need_to_point_powerup.setText("650 Bubbles to upgrade");
			textView_point_poweup.setText("Increase Bubble Points to 500");
			if(total_bubbles>=650){
				imageView_noti_powerup.setVisibility(View.VISIBLE);
			}else{
				imageView_noti_powerup.setVisibility(View.INVISIBLE);
			}
		}
		if(point_powerup_3){
			im_point_poweup_3.setBackgroundResource(R.drawable.store_upgrd3);
			// A fully upgraded track shows no cost and never shows a badge from this check.
			tv_need_to_point_powerup.setText("Fully upgraded");
			textView_point_poweup.setText("Increase Bubble Points");
			imageView_noti_powerup.setVisibility(View.INVISIBLE);
		}
		
		// Tier images and labels for the two multiplier tracks are set the same way from their
		// flags.
		ActiveMultiplier();
		txt_achievement_label_S.setTypeface(tf_bold);
		txt_available_bubbles.setTypeface(tf_bold);
		textView_water_bubbles_txt.setTypeface(tf);
		textView_water_bubbles_desc.setTypeface(tf);
		textView_water_bubbles.setTypeface(tf_bold);

		// Shows 0 Bubbles until onResume fills in the stored balance.
		txt_available_bubbles.setText(total_bubbles+" Bubbles");
		textView_water_bubbles.setText(""+Splash.defuse_count);
		button_getmore_bubbles=(Button)findViewById(R.id.button_getmore_bubbles);
		button_getmore_bubbles.setTypeface(tf_bold);
		rl_water_bubble=(RelativeLayout)findViewById(R.id.rl_water_bubble);
		// Water-bubble row: each purchase costs 250 and adds one to Splash.defuse_count.
		rl_water_bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A balance of exactly 250 is enough; below it only a toast appears and nothing is
				// stored.
				if(total_bubbles>=250){
					// only the first purchase asks for confirmation
					if(count==0){
					count=1;
					dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
					dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
					dialog3.setContentView(R.layout.use_bubble);
					// Not cancelable, so the dialog closes only through Yes or No.
					dialog3.setCancelable(false);
					dialog3.show();
					TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
					TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
					tv_bubble.setTypeface(tf_bold);
					tv_want_bubble.setTypeface(tf);
					Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
					Button b_no=(Button)dialog3.findViewById(R.id.button_no);
					b_yes.setTypeface(tf_bold);
					b_no.setTypeface(tf_bold);
					b_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The count is raised in memory first, then the new count and the
							// balance minus 250 are committed together; reading both back leaves
							// the fields equal to what was stored. Example: balance 600 and count
							// 2 give stored values 350 and 3.
							Splash.defuse_count++;
							SharedPreferences.Editor edit2=preferences.edit();
							edit2.putInt("total_bubbles", total_bubbles-250);
							edit2.putInt("defuse_count", Splash.defuse_count);
							edit2.commit();
							total_bubbles=preferences.getInt("total_bubbles", 0);
							Splash.defuse_count=preferences.getInt("defuse_count", 0);
							txt_available_bubbles.setText(total_bubbles+" Bubbles");
							textView_water_bubbles.setText(""+Splash.defuse_count);
							// Badges are recomputed because the lower balance may no longer cover
							// the next tier of any row.
							Notification_Set();
							dialog3.dismiss();
						}
					});
					b_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// No only closes the dialog; count stays 1, so the next tap on this
							// row buys without asking.
							dialog3.dismiss();
						}
					});}
					else{
						// Repeat purchases skip the dialog and take the same steps at once: raise
						// the count, store the balance minus 250, read both back and recompute the
						// badges.
						Splash.defuse_count++;
						SharedPreferences.Editor edit2=preferences.edit();
						edit2.putInt("total_bubbles", total_bubbles-250);
						edit2.putInt("defuse_count", Splash.defuse_count);
						edit2.commit();
						total_bubbles=preferences.getInt("total_bubbles", 0);
						Splash.defuse_count=preferences.getInt("defuse_count", 0);
						txt_available_bubbles.setText(total_bubbles+" Bubbles");
						textView_water_bubbles.setText(""+Splash.defuse_count);
						Notification_Set();
					}
				}else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubbles", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Points row: the first tier not yet bought decides the cost and the dialog, with costs
		// 250, 400 and 650 for tiers 1 to 3.
		ll_points_powerup.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(point_powerup_1==false){
					if(total_bubbles>=250){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Yes acts only when burst_points still holds the previous tier's
								// value; otherwise the tap does nothing and the dialog stays open,
								// because dismiss is inside the check.
								if(burst_points==200){
									im_point_poweup_1.setBackgroundResource(R.drawable.store_upgrd1);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("burst_points", 300);
									edit2.putBoolean("point_powerup_1", true);
									// The stored balance is total_bubbles minus the cost, written
									// before the field itself is lowered, so both end on the same
									// number: 300 becomes 50.
									edit2.putInt("total_bubbles", total_bubbles-250);
									edit2.commit();
									burst_points=300;
									point_powerup_1=true;
									total_bubbles-=250;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									// Labels now describe the next tier and its cost, matching
									// what onCreate shows for this flag on a later launch.
									tv_need_to_point_powerup.setText("400 Bubbles to upgrade");
									textView_point_poweup.setText("Increase Bubble Points to 400");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble to powerup points", Toast.LENGTH_LONG).show();
				}		
			}
				else if(point_powerup_2==false){
					// Tier 2 needs 400 and raises points from 300 to 400.
					if(total_bubbles>=400){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same guard as tier 1, now against 300, so Yes cannot apply this
								// tier twice.
								if(burst_points==300){
									im_point_poweup_2.setBackgroundResource(R.drawable.store_upgrd2);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("burst_points", 400);
									edit2.putBoolean("point_powerup_2", true);
									edit2.putInt("total_bubbles", total_bubbles-400);
									edit2.commit();
									burst_points=400;
									point_powerup_2=true;
									total_bubbles-=400;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									tv_need_to_point_powerup.setText("650 Bubbles to upgrade");
									textView_point_poweup.setText("Increase Bubble Points to 500");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble to powerup points", Toast.LENGTH_LONG).show();
				}		
			}
				else if(point_powerup_3==false){
					// Tier 3 needs 650 and sets the final value of 500.
					if(total_bubbles>=650){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(burst_points==400){
									im_point_poweup_3.setBackgroundResource(R.drawable.store_upgrd3);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("burst_points", 500);
									edit2.putBoolean("point_powerup_3", true);
									edit2.putInt("total_bubbles", total_bubbles-650);
									edit2.commit();
									burst_points=500;
									point_powerup_3=true;
									total_bubbles-=650;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									// From here on every tap on this row ends in the "No more
									// upgration is available" toast.
									tv_need_to_point_powerup.setText("Fully upgraded");
									textView_point_poweup.setText("Increase Bubble Points");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble to powerup points", Toast.LENGTH_LONG).show();
				}		
			}
				else{
					// Reached only when all three point flags are true.
					Toast.makeText(InappWaterBubbles.this, "No more upgration is available", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Duration row: the same three-step pattern, with costs 250, 450 and 650 and
		// multiplier_time moving from 15 to 20, 25 and 30.
		ll_multiplier_lastlonger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(multiplier_lastlonger_1==false){
					if(total_bubbles>=250){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Guard on the current time value, as in the points row; a
								// mismatch leaves the dialog open.
								if(multiplier_time==15){
									im_multiplier_lastlonger_1.setBackgroundResource(R.drawable.store_upgrd1);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("multiplier_time", 20);
									edit2.putBoolean("multiplier_lastlonger_1", true);
									edit2.putInt("total_bubbles", total_bubbles-250);
									edit2.commit();
									multiplier_time=20;
									multiplier_lastlonger_1=true;
									total_bubbles-=250;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									tv_need_to_lastlonger.setText("450 Bubbles to upgrade");
									// The label names the value the next tier would set, so it
									// reads 25 while the stored value is 20.
									textView_lastlonger.setText("Make Multiplier Last Longer(25 sec)");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble.", Toast.LENGTH_LONG).show();
				}		
			}
				else if(multiplier_lastlonger_2==false){
					// Tier 2 needs 450 and moves multiplier_time from 20 to 25.
					if(total_bubbles>=450){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(multiplier_time==20){
									im_multiplier_lastlonger_2.setBackgroundResource(R.drawable.store_upgrd2);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("multiplier_time", 25);
									edit2.putBoolean("multiplier_lastlonger_2", true);
									edit2.putInt("total_bubbles", total_bubbles-450);
									edit2.commit();
									multiplier_time=25;
									multiplier_lastlonger_2=true;
									total_bubbles-=450;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									tv_need_to_lastlonger.setText("650 Bubbles to upgrade");
									textView_lastlonger.setText("Make Multiplier Last Longer(30 sec)");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble.", Toast.LENGTH_LONG).show();
				}		
			}
				else if(multiplier_lastlonger_3==false){
					// Tier 3 needs 650 and ends the track at 30.
					if(total_bubbles>=650){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(multiplier_time==25){
									im_multiplier_lastlonger_3.setBackgroundResource(R.drawable.store_upgrd3);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("multiplier_time", 30);
									edit2.putBoolean("multiplier_lastlonger_3", true);
									edit2.putInt("total_bubbles", total_bubbles-650);
									edit2.commit();
									multiplier_time=30;
									multiplier_lastlonger_3=true;
									total_bubbles-=650;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									tv_need_to_lastlonger.setText("Fully upgraded");
									textView_lastlonger.setText("Make Multiplier Last Longer");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble.", Toast.LENGTH_LONG).show();
				}		
			}
				else{
					Toast.makeText(InappWaterBubbles.this, "No more upgration is available", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Frequency row: costs 250, 450 and 650, with multiplier_freq stepping down from 120 to
		// 100, 80 and 60; unlike the other rows, its handlers change only the cost label.
		ll_multiplier_frequency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(multiplier_frequency_1==false){
					if(total_bubbles>=250){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Guard against 120, the default when no frequency tier was
								// stored.
								if(multiplier_freq==120){
									im_multiplier_frequency_1.setBackgroundResource(R.drawable.store_upgrd1);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("multiplier_freq", 100);
									edit2.putBoolean("multiplier_frequency_1", true);
									edit2.putInt("total_bubbles", total_bubbles-250);
									edit2.commit();
									multiplier_freq=100;
									multiplier_frequency_1=true;
									total_bubbles-=250;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									tv_need_to_increase_freq.setText("450 Bubbles to upgrade");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble.", Toast.LENGTH_LONG).show();
				}		
			}
				else if(multiplier_frequency_2==false){
					if(total_bubbles>=450){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tier 2 applies only while the stored value is still 100 from
								// tier 1.
								if(multiplier_freq==100){
									im_multiplier_frequency_2.setBackgroundResource(R.drawable.store_upgrd2);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("multiplier_freq", 80);
									edit2.putBoolean("multiplier_frequency_2", true);
									edit2.putInt("total_bubbles", total_bubbles-450);
									edit2.commit();
									multiplier_freq=80;
									multiplier_frequency_2=true;
									total_bubbles-=450;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									tv_need_to_increase_freq.setText("650 Bubbles to upgrade");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble.", Toast.LENGTH_LONG).show();
				}		
			}
				else if(multiplier_frequency_3==false){
					if(total_bubbles>=650){
						dialog3 = new Dialog(InappWaterBubbles.this,R.style.ThemeDialogCustom);
						dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE); 
						dialog3.setContentView(R.layout.use_bubble);
						dialog3.setCancelable(false);
						dialog3.show();
						TextView tv_bubble=(TextView)dialog3.findViewById(R.id.textView_use_bubble);
						TextView tv_want_bubble=(TextView)dialog3.findViewById(R.id.textView_want_use_bubble);
						tv_want_bubble.setText("Do you want to upgrade ?");
						tv_bubble.setTypeface(tf_bold);
						tv_want_bubble.setTypeface(tf);
						Button b_yes=(Button)dialog3.findViewById(R.id.button_yes);
						Button b_no=(Button)dialog3.findViewById(R.id.button_no);
						b_yes.setTypeface(tf_bold);
						b_no.setTypeface(tf_bold);
						b_yes.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Last tier sets 60 and marks the frequency track as full.
								if(multiplier_freq==80){
									im_multiplier_frequency_3.setBackgroundResource(R.drawable.store_upgrd3);
									SharedPreferences.Editor edit2=preferences.edit();
									edit2.putInt("multiplier_freq", 60);
									edit2.putBoolean("multiplier_frequency_3", true);
									edit2.putInt("total_bubbles", total_bubbles-650);
									edit2.commit();
									multiplier_freq=60;
									multiplier_frequency_3=true;
									total_bubbles-=650;
									txt_available_bubbles.setText(total_bubbles+" Bubbles");
									tv_need_to_increase_freq.setText("Fully upgraded");
									Notification_Set();
									dialog3.dismiss();
								}
							}
						});
						b_no.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog3.dismiss();
							}
						});
					}
				else{
					Toast.makeText(InappWaterBubbles.this, "You dont have enough bubble.", Toast.LENGTH_LONG).show();
				}		
			}
				else{
					Toast.makeText(InappWaterBubbles.this, "No more upgration is available", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Opens InappPurchaseStore; the View parameter fits the signature Android expects for a click
	 * handler named in a layout and is not read. When this screen returns, onResume reloads the
	 * balance.
	 */
	public void GetMoreBubbles(View v){
			Intent i=new Intent(InappWaterBubbles.this,InappPurchaseStore.class);
			startActivity(i);
	}
	/**
	 * Paints the tier images and cost labels of both multiplier tracks from the loaded flags.
	 * Checks run from tier 1 to 3 and later ones overwrite the text, so with tiers 1 and 2 of a
	 * track bought the label shows the 650 cost. The badge choices here use total_bubbles before
	 * onCreate has loaded it, and Notification_Set in onResume replaces them.
	 */
	public void ActiveMultiplier(){
		if(multiplier_lastlonger_1){
			im_multiplier_lastlonger_1.setBackgroundResource(R.drawable.store_upgrd1);
			tv_need_to_lastlonger.setText("450 Bubbles to upgrade");
			textView_lastlonger.setText("Make Multiplier Last Longer(25 sec)");
			if(total_bubbles>=450){
				imageView_noti_lastlonger.setVisibility(View.VISIBLE);
			}else{
				imageView_noti_lastlonger.setVisibility(View.INVISIBLE);
			}		}
		if(multiplier_lastlonger_2){
			im_multiplier_lastlonger_2.setBackgroundResource(R.drawable.store_upgrd2);
			tv_need_to_lastlonger.setText("650 Bubbles to upgrade");
			textView_lastlonger.setText("Make Multiplier Last Longer(30 sec)");
			if(total_bubbles>=650){
				imageView_noti_lastlonger.setVisibility(View.VISIBLE);
			}else{
				imageView_noti_lastlonger.setVisibility(View.INVISIBLE);
			}
		}
		// Tier 3 hides the badge whatever the balance.
		if(multiplier_lastlonger_3){
			im_multiplier_lastlonger_3.setBackgroundResource(R.drawable.store_upgrd3);
			tv_need_to_lastlonger.setText("Fully upgraded");
			textView_lastlonger.setText("Make Multiplier Last Longer");
			imageView_noti_lastlonger.setVisibility(View.INVISIBLE);
		}
		// Frequency checks set only the cost label; the description text stays as the layout
		// defines it.
		if(multiplier_frequency_1){
			im_multiplier_frequency_1.setBackgroundResource(R.drawable.store_upgrd1);
			tv_need_to_increase_freq.setText("450 Bubbles to upgrade");
			if(total_bubbles>=450){
				imageView_noti_frequency.setVisibility(View.VISIBLE);
			}else{
				imageView_noti_frequency.setVisibility(View.INVISIBLE);
			}
		}
		if(multiplier_frequency_2){
			im_multiplier_frequency_2.setBackgroundResource(R.drawable.store_upgrd2);
			tv_need_to_increase_freq.setText("650 Bubbles to upgrade");
			if(total_bubbles>=650){
				imageView_noti_frequency.setVisibility(View.VISIBLE);
			}else{
				imageView_noti_frequency.setVisibility(View.INVISIBLE);
			}
		}
		// Once tier 3 is bought the frequency badge is hidden here regardless of balance.
		if(multiplier_frequency_3){
			im_multiplier_frequency_3.setBackgroundResource(R.drawable.store_upgrd3);
			tv_need_to_increase_freq.setText("Fully upgraded");
			imageView_noti_frequency.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Runs after onCreate and again whenever the screen comes back to the front, such as after
	 * GetMoreBubbles, so the balance and water-bubble count are reread from preferences each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		total_bubbles=preferences.getInt("total_bubbles", 0);
		// Default 2 matches the one used in onCreate for a first run.
		Splash.defuse_count=preferences.getInt("defuse_count", 2);
		txt_available_bubbles.setText(total_bubbles+" Bubbles");
		textView_water_bubbles.setText(""+Splash.defuse_count);
		// Badges depend on the balance just loaded, so they are set only after the read.
		Notification_Set();
	}
	/**
	 * Sets all four badges from total_bubbles and the tier flags: the water-bubble badge at 250 or
	 * more, and each track's badge when any unbought tier's cost is met. Example with point tier 1
	 * bought and balance 300: the first clause fails, the second needs 400 and the third needs
	 * 650, so the badge is hidden.
	 */
	public void Notification_Set(){
		if(total_bubbles>=250){
			imageView_noti_bubble.setVisibility(View.VISIBLE);
		}else{
			imageView_noti_bubble.setVisibility(View.INVISIBLE);
		}
		// Each clause tests one tier on its own, not just the next one; with no point tier bought,
		// a balance of 250 already shows the badge through the first clause.
		if((point_powerup_1==false && total_bubbles>=250)||(point_powerup_2==false && total_bubbles>=400)||(point_powerup_3==false && total_bubbles>=650)){
			imageView_noti_powerup.setVisibility(View.VISIBLE);
		}else{
			imageView_noti_powerup.setVisibility(View.INVISIBLE);
		}
		// Same test for the duration track, with thresholds 250, 450 and 650.
		if((multiplier_lastlonger_1==false && total_bubbles>=250)||(multiplier_lastlonger_2==false && total_bubbles>=450)||(multiplier_lastlonger_3==false && total_bubbles>=650)){
			imageView_noti_lastlonger.setVisibility(View.VISIBLE);
		}else{
			imageView_noti_lastlonger.setVisibility(View.INVISIBLE);
		}
		// The frequency track uses the same thresholds as the duration track.
		if((multiplier_frequency_1==false && total_bubbles>=250)||(multiplier_frequency_2==false && total_bubbles>=450)||(multiplier_frequency_3==false && total_bubbles>=650)){
			imageView_noti_frequency.setVisibility(View.VISIBLE);
		}else{
			imageView_noti_frequency.setVisibility(View.INVISIBLE);
		}
	}
}
