/*
 * Runs one screen of a bubble-popping game as a custom View with five bubble slots and a movable
 * multiplier badge; each slot has a position in mx/my, an image index in d_image and a Drawable.
 * Each call to update() advances step, checks achievements and respawns one slot. onDraw reveals
 * the slots as step grows, and onTouchEvent bursts tapped bubbles for points or, on the bomb
 * image, opens the revive dialog or ends the game. Game state lives mostly in static fields of
 * main, Main_Screen, Splash and Level_Select, which these methods read and change directly, and
 * earned rewards are saved through main.preferences. MyCount2 drains the bonus-multiplier bar, and
 * MyCount_Revive gives the player five seconds to spend a defuse.
 */
package prinevik.bubblemaniac;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

@SuppressLint("DrawAllocation")
public class MyImageView extends View {
	/**
	 * Left edges of the five bubble slots. The same value is used for the drawable bounds and for
	 * the tap hit test, so the two always agree.
	 */
	private int[] mx;
	/**
	 * Top edges of the five slots, paired index by index with mx.
	 */
	private int[] my;
	/**
	 * Per-slot index into drawable_list_full and drawable_list_buzzed. The value 12 marks the
	 * bomb, which the touch handler and onDraw treat differently from every other index.
	 */
	private int[] d_image;
	/**
	 * Coordinates of the latest ACTION_DOWN. They are kept in fields and then compared against
	 * every slot and the badge rectangle.
	 */
	private float mLastTouchX;
	private float mLastTouchY;
	private float mPosX;
	private float mPosY;

	
	AnimateDrawable mDrawable;
	Context context;
	int displayWidth;
	int displayheight;
	Animation animationEnlarge;

	private ScaleGestureDetector mScaleDetector;
	private static final int INVALID_POINTER_ID = -1;
	private int mActivePointerId = INVALID_POINTER_ID;
	/**
	 * Zoom that onDraw applies to the whole canvas. It starts at 1, so nothing is scaled until
	 * ScaleListener changes it.
	 */
	private float mScaleFactor = 1.f;
	/**
	 * Unburst images. Entry k here and entry k in drawable_list_buzzed show the same bubble before
	 * and after a tap, so the two arrays must keep the same length and order.
	 */
	private int[] drawable_list_full;
	private int[] drawable_list_buzzed;
	/**
	 * Number of image choices, 13, so nextInt(bubble_size) yields 0 to 12 and every spawn can roll
	 * the bomb at index 12.
	 */
	private int bubble_size;
	Random rand_width;
	Random rand_height;
	Random rand_image;
	int rand_no;

	/**
	 * Minimum gap in pixels, checked separately on each axis, between the top-left corners of
	 * slots. update() also uses it as the smallest y a respawned bubble may take.
	 */
	private int bubble_min_diff;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;

	/**
	 * Top-left corner of the multiplier badge. It is set in the constructor and moved by the
	 * delayed runnable that update() posts.
	 */
	private int bonous_x;
	private int bonous_y;
	private int bomb_defuse_x;
	private int bomb_defuse_y;
	/**
	 * Drawables for slots 0 to 4. Each is swapped for its burst image when tapped and replaced
	 * with a fresh unburst image when update() respawns the slot.
	 */
	private Drawable mImage;
	private Drawable mImage1;
	private Drawable mImage2;
	private Drawable mImage3;
	private Drawable mImage4;
	private Drawable mBonous;
	/**
	 * Per-slot "already tapped" flags, set after any hit so that a second tap on the same bubble
	 * scores nothing. update() clears the flag of the slot it respawns.
	 */
	private boolean bubble1 = false;
	private boolean bubble2 = false;
	private boolean bubble3 = false;
	private boolean bubble4 = false;
	private boolean bubble5 = false;
	/**
	 * True once the badge has been taken. It blocks further badge taps until a 5-second runnable
	 * posted by update() clears it.
	 */
	private boolean bubble_bonous = false;

	ProgressBar progressBar_revive;

	/**
	 * Grows by 5 on every update(). onDraw compares it with 5, 10, 15, 20 and 25, and update()
	 * uses it to choose which slot to respawn.
	 */
	int step = 0;
	/**
	 * Multiplier badges in ascending order, from 2x to 20x. Both the constructor and update()
	 * index this array with main.multiplier_level - 1.
	 */
	private int[] drawable_xx = { R.drawable.bubble_2x, R.drawable.bubble_3x,
			R.drawable.bubble_4x, R.drawable.bubble_5x, R.drawable.bubble_6x,
			R.drawable.bubble_7x, R.drawable.bubble_8x, R.drawable.bubble_9x,
			R.drawable.bubble_10x, R.drawable.bubble_11x,
			R.drawable.bubble_12x, R.drawable.bubble_13x,
			R.drawable.bubble_14x, R.drawable.bubble_15x,
			R.drawable.bubble_16x, R.drawable.bubble_17x,
			R.drawable.bubble_18x, R.drawable.bubble_19x,
			R.drawable.bubble_20x };

	private boolean bubble_bomb_defuse = false;
	/**
	 * Seconds left on the bonus bar, shared by every instance because it is static. It starts at
	 * main.multiplier_time - 1, MyCount2 lowers it on each tick, and both a new bonus tap and
	 * onFinish reset it.
	 */
	public static int count_down_bonous = main.multiplier_time -1 ;
	/**
	 * The running bonus countdown. A new bonus tap cancels it before starting another, so only one
	 * countdown drives main.p_bar at a time.
	 */
	public static MyCount2 mc2;
	/**
	 * Pinch listener that multiplies the gesture's scale step into mScaleFactor and redraws. The
	 * clamp keeps the product within 0.1 to 10; for example 8 × 1.5 = 12 is stored as 10.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
			invalidate();
			return true;
		}
	}

	/**
	 * Chains to the three-argument constructor first, which sets bubble_min_diff to 25 and builds
	 * cb; the rest of this body then overwrites bubble_min_diff to suit the screen. Only this
	 * constructor fills the slot arrays, images and badge that update(), onDraw and onTouchEvent
	 * index.
	 */
	public MyImageView(Context context) {
		this(context, null, 0);
		this.context = context;
		WindowManager mWinMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		displayWidth = mWinMgr.getDefaultDisplay().getWidth();
		displayheight = mWinMgr.getDefaultDisplay().getHeight();
		animationEnlarge = AnimationUtils.loadAnimation(context,
				R.anim.enlarge);
		Log.d("will change",
				animationEnlarge.willChangeTransformationMatrix() + "");

		// Five slots. Every later loop, hit test and respawn branch assumes exactly this count.
		mx = new int[5];
		my = new int[5];
		d_image = new int[5];
		drawable_list_full = new int[13];
		drawable_list_buzzed = new int[13];
		bubble_size = 13;

		drawable_list_full[0] = R.drawable.b_01;
		drawable_list_full[1] = R.drawable.b_02;
		drawable_list_full[2] = R.drawable.b_03;
		drawable_list_full[3] = R.drawable.b_04;
		drawable_list_full[4] = R.drawable.b_05;
		drawable_list_full[5] = R.drawable.b_06;
		drawable_list_full[6] = R.drawable.b_07;
		drawable_list_full[7] = R.drawable.b_08;
		drawable_list_full[8] = R.drawable.b_09;
		drawable_list_full[9] = R.drawable.b_010;
		drawable_list_full[10] = R.drawable.b_011;
		drawable_list_full[11] = R.drawable.b_012;
		// The bomb sits last, at index 12, and its burst counterpart is the explosion image that
		// the bomb branch of onTouchEvent also loads by name.
		drawable_list_full[12] = R.drawable.bomb;

		drawable_list_buzzed[0] = R.drawable.b_1;
		drawable_list_buzzed[1] = R.drawable.b_2;
		drawable_list_buzzed[2] = R.drawable.b_3;
		drawable_list_buzzed[3] = R.drawable.b_4;
		drawable_list_buzzed[4] = R.drawable.b_5;
		drawable_list_buzzed[5] = R.drawable.b_6;
		drawable_list_buzzed[6] = R.drawable.b_7;
		drawable_list_buzzed[7] = R.drawable.b_8;
		drawable_list_buzzed[8] = R.drawable.b_9;
		drawable_list_buzzed[9] = R.drawable.b_10;
		drawable_list_buzzed[10] = R.drawable.b_11;
		drawable_list_buzzed[11] = R.drawable.b_12;
		drawable_list_buzzed[12] = R.drawable.bomb_dhamaka_big;

		Log.d("width",
				displayWidth + " :  " + displayheight);

		// Three separate generators, one for x, one for y and one for image choice, all seeded
		// independently by the default Random constructor.
		rand_width = new Random();
		rand_height = new Random();
		rand_image = new Random();

		// Narrows the area used for random top-left corners. For example, a 480 × 800 screen takes
		// the middle branch, so x ranges over 0..399, y over 30..499 at start-up, and
		// bubble_min_diff becomes 25.
		if (displayWidth <= 320) {
			displayWidth -= 80;
			displayheight -= 200;
			// Small enough that the other four bubbles' gaps (4 x 21 px) never fill the 110 px
			// that update() places in on a 240 x 320 screen.
			bubble_min_diff = 10;
		} else if (displayWidth > 320 && displayWidth <= 480) {
			displayWidth -= 80;
			displayheight -= 300;
			bubble_min_diff = 25;
		} else {
			displayWidth -= 80;
			displayheight -= 400;
			bubble_min_diff = 30;
		}

		// Initial placement. Every y is drawn from 30 up to displayheight - 1; with displayheight
		// 500, nextInt(470) + 30 gives 30..499.
		for (int i = 0; i < 5; i++) {
			if (i != 0) {
				mx[i] = rand_width.nextInt(displayWidth);
				my[i] = rand_height.nextInt(displayheight - 30) + 30;
				d_image[i] = rand_image.nextInt(bubble_size);
				// At start-up a bubble is kept more than bubble_min_diff px only from the previous
				// one, not from all the others. Image indexes may repeat here.
				while (Math.abs(mx[i] - mx[i - 1]) <= bubble_min_diff) {
					mx[i] = rand_width.nextInt(displayWidth);
				}
				while (Math.abs(my[i] - my[i - 1]) <= bubble_min_diff) {
					my[i] = rand_height.nextInt(displayheight - 30) + 30;
				}
				d_image[i] = rand_image.nextInt(bubble_size);
			} else {
				mx[i] = rand_width.nextInt(displayWidth);
				my[i] = rand_height.nextInt(displayheight - 30) + 30;
				d_image[i] = rand_image.nextInt(bubble_size);
			}
			Log.d("ALEX", "d_image : " + d_image[i]);
		}
		// The badge gets its own random spot, with no spacing check against the five bubbles.
		bonous_x = rand_width.nextInt(displayWidth);
		bonous_y = rand_height.nextInt(displayheight - 30) + 30;

		bomb_defuse_x = rand_width.nextInt(displayWidth);
		bomb_defuse_y = rand_height.nextInt(displayheight - 30) + 30;

		// Each bubble keeps its image's intrinsic size with its top-left corner at (mx, my). The
		// hit tests in onTouchEvent rebuild this same rectangle from the intrinsic size.
		mImage = getResources().getDrawable(drawable_list_full[d_image[0]]);
		mImage.setBounds(mx[0], my[0], mx[0] + mImage.getIntrinsicWidth(),
				my[0] + mImage.getIntrinsicHeight());
		Log.d("Width", mImage.getIntrinsicWidth() + "   :   "
				+ mImage.getIntrinsicHeight());
		mImage1 = getResources().getDrawable(drawable_list_full[d_image[1]]);
		mImage1.setBounds(mx[1], my[1], mx[1] + mImage1.getIntrinsicWidth(),
				my[1] + mImage1.getIntrinsicHeight());

		mImage2 = getResources().getDrawable(drawable_list_full[d_image[2]]);
		mImage2.setBounds(mx[2], my[2], mx[2] + mImage2.getIntrinsicWidth(),
				my[2] + mImage2.getIntrinsicHeight());

		mImage3 = getResources().getDrawable(drawable_list_full[d_image[3]]);
		mImage3.setBounds(mx[3], my[3], mx[3] + mImage3.getIntrinsicWidth(),
				my[3] + mImage3.getIntrinsicHeight());

		mImage4 = getResources().getDrawable(drawable_list_full[d_image[4]]);
		mImage4.setBounds(mx[4], my[4], mx[4] + mImage4.getIntrinsicWidth(),
				my[4] + mImage4.getIntrinsicHeight());

		// Unlike update(), this index is not clamped, so main.multiplier_level must be between 1
		// and 19 when the view is built.
		mBonous = getResources().getDrawable(drawable_xx[main.multiplier_level - 1]);
		mBonous.setBounds(bonous_x, bonous_y, bonous_x
				+ mBonous.getIntrinsicWidth(), bonous_y
				+ mBonous.getIntrinsicHeight());

		// Starts with every slot and the badge tappable.
		bubble1 = false;
		bubble2 = false;
		bubble3 = false;
		bubble4 = false;
		bubble5 = false;
		bubble_bonous = false;

	}

	/**
	 * Constructor used for layout inflation. It goes through the three-argument constructor only,
	 * so it leaves the slot arrays and images unset.
	 */
	public MyImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only ACTION_DOWN does game work, and only while main.play_pause is false. Each slot is
	 * hit-tested on its own with strict inequalities, so a tap exactly on an edge pixel misses,
	 * and a tap where bubbles overlap bursts every slot it lands in. Returning true on every event
	 * keeps the view receiving the rest of the gesture.
	 */
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			if (main.play_pause == false) {

				final float x = ev.getX();
				final float y = ev.getY();

				mLastTouchX = x;
				mLastTouchY = y;
				mActivePointerId = ev.getPointerId(0);

				Log.d("xxxx", mLastTouchX + " : " + mLastTouchY);

				rand_no = rand_image.nextInt(6);

				// Slot 0 hit test against the current image's intrinsic size. After a burst, the
				// size is that of the burst image.
				if (mLastTouchX > mx[0]
						&& mLastTouchX < mx[0] + mImage.getIntrinsicWidth()
						&& mLastTouchY > my[0]
						&& mLastTouchY < my[0] + mImage.getIntrinsicHeight()) {
					Log.d("inside", "inside");

					if (bubble1 == false) {

						// Any index other than the bomb scores. Index 3 is the only one that
						// leaves main.green_check alone, and index 4 also sets main.red_check. The
						// score rises by burst_points × score_multiplier; for example 10 × 3 would
						// add 30.
						if (d_image[0] != 12) {
							if (d_image[0] != 3) {
								main.green_check = true;
							}
							if (d_image[0] == 4) {
								main.red_check = true;
							}
							main.no_of_burst_bubbles++;
							main.buzzed_size++;
							main.score += (main.burst_points * main.score_multiplier);
							if (Main_Screen.sound) {
								main.mp1.start();
							}
							// Swaps in the burst image at the same corner, so the next onDraw
							// shows the popped bubble in place.
							mImage = getResources().getDrawable(
									drawable_list_buzzed[d_image[0]]);
							mImage.setBounds(mx[0], my[0],
									mx[0] + mImage.getIntrinsicWidth(), my[0]
											+ mImage.getIntrinsicHeight());
						} else {
							// Records where the bomb went off in main before the sound and the
							// delayed revive-or-game-over decision.
							main.game_over_x = mx[0];
							main.game_over_y = my[0];

							Log.d("d_image", d_image[0] + "");

							if (Main_Screen.sound) {
								main.mp_bomb.start();
							}
							mImage = getResources().getDrawable(
									R.drawable.bomb_dhamaka_big);
							mImage.setBounds(mx[0], my[0],
									mx[0] + mImage.getIntrinsicWidth(), my[0]
											+ mImage.getIntrinsicHeight());
							// Runs 500 ms later, after the invalidate() below has queued a redraw
							// with the explosion image. The fifth handler always increments
							// game_defulse_flag. For example, with defuse_count 2 the first two
							// bombs offer a revive and the third (defuses_left = -1)
							// ends the game.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Main_Screen.game_defulse_flag++;
									int defuses_left = Splash.defuse_count
											- Main_Screen.game_defulse_flag;
									if (defuses_left >= 0) {
										Continue_Dialog();

									} else {
										new main().Game_Over(main.activity_main);
									}
								}
							}, 500);
						}
					}
					// Set for bombs as well as bubbles, so a second tap on an exploded bomb does
					// not post another handler.
					bubble1 = true;
				}
				// Slots 1 to 4 repeat slot 0's logic with their own image field and flag. A change
				// to one copy has to be made to all five.
				if (mLastTouchX > mx[1]
						&& mLastTouchX < mx[1] + mImage1.getIntrinsicWidth()
						&& mLastTouchY > my[1]
						&& mLastTouchY < my[1] + mImage1.getIntrinsicHeight()) {
					if (bubble2 == false) {

						if (d_image[1] != 12) {
							if (d_image[1] != 3) {
								main.green_check = true;
							}
							if (d_image[1] == 4) {
								main.red_check = true;
							}
							main.no_of_burst_bubbles++;
							main.buzzed_size++;
							main.score += (main.burst_points * main.score_multiplier);
							if (Main_Screen.sound) {
								main.mp1.start();
							}
							mImage1 = getResources().getDrawable(
									drawable_list_buzzed[d_image[1]]);
							mImage1.setBounds(mx[1], my[1],
									mx[1] + mImage1.getIntrinsicWidth(), my[1]
											+ mImage1.getIntrinsicHeight());
						} else {
							Log.d("d_image", d_image[1] + "");

							main.game_over_x = mx[1];
							main.game_over_y = my[1];

							if (Main_Screen.sound) {
								main.mp_bomb.start();
							}
							mImage1 = getResources().getDrawable(
									R.drawable.bomb_dhamaka_big);
							mImage1.setBounds(mx[1], my[1],
									mx[1] + mImage1.getIntrinsicWidth(), my[1]
											+ mImage1.getIntrinsicHeight());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Main_Screen.game_defulse_flag++;
									int defuses_left = Splash.defuse_count
											- Main_Screen.game_defulse_flag;
									if (defuses_left >= 0) {
										Continue_Dialog();

									} else {
										new main().Game_Over(main.activity_main);
									}
								}
							}, 500);

						}
					}
					bubble2 = true;
				}

				if (mLastTouchX > mx[2]
						&& mLastTouchX < mx[2] + mImage2.getIntrinsicWidth()
						&& mLastTouchY > my[2]
						&& mLastTouchY < my[2] + mImage2.getIntrinsicHeight()) {
					if (bubble3 == false) {

						if (d_image[2] != 12) {
							if (d_image[2] != 3) {
								main.green_check = true;
							}
							if (d_image[2] == 4) {
								main.red_check = true;
							}
							main.no_of_burst_bubbles++;
							main.buzzed_size++;
							main.score += (main.burst_points * main.score_multiplier);
							if (Main_Screen.sound) {
								main.mp1.start();
							}
							mImage2 = getResources().getDrawable(
									drawable_list_buzzed[d_image[2]]);
							mImage2.setBounds(mx[2], my[2],
									mx[2] + mImage2.getIntrinsicWidth(), my[2]
											+ mImage2.getIntrinsicHeight());
						} else {
							main.game_over_x = mx[2];
							main.game_over_y = my[2];

							Log.d("d_image", d_image[2] + "");

							if (Main_Screen.sound) {
								main.mp_bomb.start();
							}
							mImage2 = getResources().getDrawable(
									R.drawable.bomb_dhamaka_big);
							mImage2.setBounds(mx[2], my[2],
									mx[2] + mImage2.getIntrinsicWidth(), my[2]
											+ mImage2.getIntrinsicHeight());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Main_Screen.game_defulse_flag++;
									int defuses_left = Splash.defuse_count
											- Main_Screen.game_defulse_flag;
									if (defuses_left >= 0) {
										Continue_Dialog();

									} else {
										new main().Game_Over(main.activity_main);
									}
								}
							}, 500);

						}
					}
					bubble3 = true;
				}

				if (mLastTouchX > mx[3]
						&& mLastTouchX < mx[3] + mImage3.getIntrinsicWidth()
						&& mLastTouchY > my[3]
						&& mLastTouchY < my[3] + mImage3.getIntrinsicHeight()) {
					if (bubble4 == false) {

						if (d_image[3] != 12) {
							if (d_image[3] != 3) {
								main.green_check = true;
							}
							if (d_image[3] == 4) {
								main.red_check = true;
							}
							main.no_of_burst_bubbles++;
							main.buzzed_size++;
							main.score += (main.burst_points * main.score_multiplier);
							if (Main_Screen.sound) {
								main.mp1.start();
							}
							mImage3 = getResources().getDrawable(
									drawable_list_buzzed[d_image[3]]);
							mImage3.setBounds(mx[3], my[3],
									mx[3] + mImage3.getIntrinsicWidth(), my[3]
											+ mImage3.getIntrinsicHeight());
						} else {
							main.game_over_x = mx[3];
							main.game_over_y = my[3];

							Log.d("d_image", d_image[3] + "");

							if (Main_Screen.sound) {
								main.mp_bomb.start();
							}
							mImage3 = getResources().getDrawable(
									R.drawable.bomb_dhamaka_big);
							mImage3.setBounds(mx[3], my[3],
									mx[3] + mImage3.getIntrinsicWidth(), my[3]
											+ mImage3.getIntrinsicHeight());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Main_Screen.game_defulse_flag++;
									int defuses_left = Splash.defuse_count
											- Main_Screen.game_defulse_flag;
									if (defuses_left >= 0) {
										Continue_Dialog();

									} else {
										new main().Game_Over(main.activity_main);
									}
								}
							}, 500);
						}
					}
					bubble4 = true;
				}

				if (mLastTouchX > mx[4]
						&& mLastTouchX < mx[4] + mImage4.getIntrinsicWidth()
						&& mLastTouchY > my[4]
						&& mLastTouchY < my[4] + mImage4.getIntrinsicHeight()) {
					if (bubble5 == false) {
						if (d_image[4] != 12) {
							if (d_image[4] != 3) {
								main.green_check = true;
							}
							if (d_image[4] == 4) {
								main.red_check = true;
							}
							main.no_of_burst_bubbles++;
							main.buzzed_size++;
							main.score += (main.burst_points * main.score_multiplier);
							if (Main_Screen.sound) {
								main.mp1.start();
							}
							mImage4 = getResources().getDrawable(
									drawable_list_buzzed[d_image[4]]);
							mImage4.setBounds(mx[4], my[4],
									mx[4] + mImage4.getIntrinsicWidth(), my[4]
											+ mImage4.getIntrinsicHeight());
						} else {
							main.game_over_x = mx[4];
							main.game_over_y = my[4];

							Log.d("d_image", d_image[4] + "");

							if (Main_Screen.sound) {
								main.mp_bomb.start();
							}
							mImage4 = getResources().getDrawable(
									R.drawable.bomb_dhamaka_big);
							mImage4.setBounds(mx[4], my[4],
									mx[4] + mImage4.getIntrinsicWidth(), my[4]
											+ mImage4.getIntrinsicHeight());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Main_Screen.game_defulse_flag++;
									int defuses_left = Splash.defuse_count
											- Main_Screen.game_defulse_flag;
									if (defuses_left >= 0) {
										Continue_Dialog();

									} else {
										new main().Game_Over(main.activity_main);
									}
								}
							}, 500);

						}
					}
					bubble5 = true;
				}

				// The badge can be taken only while main.bonous_drawavble is true, which is the
				// same flag onDraw uses to show it, and only if bubble_bonous is still false.
				if (mLastTouchX > bonous_x
						&& mLastTouchX < bonous_x + mBonous.getIntrinsicWidth()
						&& mLastTouchY > bonous_y
						&& mLastTouchY < bonous_y + mBonous.getIntrinsicHeight()
						&& !bubble_bonous && main.bonous_drawavble) {

					Log.d("progress", "prog1");
					bubble_bonous = true;
					// Records that a bonus was taken. CheckAchievements withholds the level-5
					// award 5 while this is true.
					main.five_stage_without_bonous = true;
					if (main.mp_bonous != null) {
						if (Main_Screen.sound) {
							main.mp_bonous.start();
						}
					}

					// Replaces the badge with a splash image at the same corner. The next
					// repositioning runnable from update() restores a multiplier badge.
					mBonous = getResources().getDrawable(R.drawable.x_splash);
					mBonous.setBounds(bonous_x, bonous_y, bonous_x
							+ mBonous.getIntrinsicWidth(), bonous_y
							+ mBonous.getIntrinsicHeight());
					// Caps main.multiplier_level at 20, so score_multiplier never exceeds 20.
					if (main.multiplier_level <= 19) {
						main.multiplier_level++;
					}
					// Once the level passes 10, main.above_10x stays set, which later lets
					// CheckAchievements grant award 4.
					if (main.multiplier_level > 10) {
						main.above_10x = true;
					}
					// The multiplier used for scoring is the level itself; for example, taking the
					// badge at level 3 makes each burst worth 4 × burst_points.
					main.score_multiplier = main.multiplier_level;
					count_down_bonous = main.multiplier_time-1 ;
					// Restarts the bar full, then replaces any running countdown with a fresh one
					// of main.multiplier_time seconds that ticks every second.
					main.p_bar.setProgress(100);
					if (mc2 != null) {
						mc2.cancel();
					}
					mc2 = new MyCount2(main.multiplier_time*1000, 1000);
					mc2.start();
				}
				// Queues a redraw so burst or exploded images appear even when no slot changed
				// state.
				invalidate();
				Log.d("on touch", "on down");
			}
				break;

			}

			// Up and cancel only forget the pointer. Nothing is scored on release.
			case MotionEvent.ACTION_UP: {
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				mActivePointerId = INVALID_POINTER_ID;
				break;
			}
		}
		return true;
	}

	/**
	 * Draws every slot that step has reached, plus the badge while it is enabled, under a canvas
	 * scaled by mScaleFactor. save() and restore() keep that scale from leaking into later drawing
	 * on the same canvas.
	 */
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		Log.d("DEBUG", "X: " + mPosX + " Y: " + mPosY);

		canvas.scale(mScaleFactor, mScaleFactor);

		// step grows by 5 each update(), so bubbles appear one at a time and all five are visible
		// from step = 25.
		if (step >= 5) {
			// main.no_of_bubbles rises on every frame for each visible non-bomb slot while
			// Level_Select.level is 3 or less. With step at 25 and no bomb showing, one onDraw
			// adds 5.
			if (d_image[0] != 12 && Level_Select.level <= 3) {
				main.no_of_bubbles++;
			}
			mImage.draw(canvas);
			Log.d("alex", "loggg");
		}
		if (step >= 10) {
			if (d_image[1] != 12 && Level_Select.level <= 3) {
				main.no_of_bubbles++;
			}
			mImage1.draw(canvas);

		}
		if (step >= 15) {
			if (d_image[2] != 12 && Level_Select.level <= 3) {
				main.no_of_bubbles++;
			}
			mImage2.draw(canvas);
		}
		if (step >= 20) {
			if (d_image[3] != 12 && Level_Select.level <= 3) {
				main.no_of_bubbles++;
			}
			mImage3.draw(canvas);
		}
		if (step >= 25) {
			if (d_image[4] != 12 && Level_Select.level <= 3) {
				main.no_of_bubbles++;
			}
			mImage4.draw(canvas);
		}

		if (main.bonous_drawavble) {
			mBonous.draw(canvas);
		}

		canvas.restore();
	}

	/**
	 * The revive dialog while it is showing, otherwise null. MyCount_Revive's onFinish ends the
	 * game only when this is non-null, and the revive tap nulls it.
	 */
	Dialog dialog3 = null;

	/**
	 * Pauses the game, starts a 5-second revive countdown that ticks every second, and shows a
	 * dialog that Back cannot dismiss. The player either taps the revive text to spend defuses and
	 * resume, or lets the timer run out, in which case onFinish ends the game.
	 */
	public void Continue_Dialog() {
		new main().Pause_Game();

		mRevive = new MyCount_Revive(5000, 1000);
		mRevive.start();
		// The tick counter that MyCount_Revive turns into a percentage. Starting at 4, successive
		// ticks show 75, 50, 25 and 0 percent.
		mRevive_count = 4;

		dialog3 = new Dialog(main.activity_main, R.style.ThemeDialogCustom);

		// This should remove dialog title bar.
		dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Include the reviving dialog layout
		dialog3.setContentView(R.layout.reviving_dialog);
		dialog3.setCancelable(false);

		// Show the dialog on screen.
		dialog3.show();

		TextView textView_revive_text = (TextView) dialog3
				.findViewById(R.id.textView_revive_text);
		textView_revive_text.setTypeface(main.tf_bold);

		TextView txt_revive_label = (TextView) dialog3
				.findViewById(R.id.txt_revive_label);
		txt_revive_label.setTypeface(main.tf);

		progressBar_revive = (ProgressBar) dialog3
				.findViewById(R.id.progressBar_revive);

		LinearLayout layout = (LinearLayout) dialog3
				.findViewById(R.id.ll_Revive);

		// Dismisses the dialog and cancels the timer before anything else, so a timer that would
		// finish afterwards finds dialog3 null and does not also end the game.
		textView_revive_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog3.dismiss();
				dialog3 = null;

				mRevive.cancel();

				// The stored count is reduced by game_defulse_flag, then saved so it survives
				// restarts. The flag starts over, so each bomb costs one water bubble.
				int defuses_left = Splash.defuse_count - Main_Screen.game_defulse_flag;
				if (defuses_left >= 0) {
					Splash.defuse_count = Splash.defuse_count
							- Main_Screen.game_defulse_flag;
					Main_Screen.game_defulse_flag = 0;
					SharedPreferences.Editor edit = main.preferences.edit();
					edit.putInt("defuse_count", Splash.defuse_count);
					edit.commit();
					// The game resumes only after the reduced count is committed. If the player
					// owes more defuses than they hold, the game ends instead.
					new main().Resume_Game();
				} else {
					new main().Game_Over(main.activity_main);
				}

			}
		});

		// Square-cornered green fill wrapped in a ClipDrawable that clips from the left, so the
		// bar's progress sets how much of the width is filled. The bar behind it is light grey.
		float[] roundedCorners1 = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		ShapeDrawable pgDrawable1 = new ShapeDrawable(new RoundRectShape(
				roundedCorners1, null, null));

		String MyColor1 = "#68cc3f";
		pgDrawable1.getPaint().setColor(Color.parseColor(MyColor1));

		ClipDrawable progress1 = new ClipDrawable(pgDrawable1,
				Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		progressBar_revive.setProgressDrawable(progress1);
		progressBar_revive.setBackgroundColor(Color.parseColor("#ebebeb"));
		int percentage1 = 100;
		// Starts full. MyCount_Revive lowers it on each tick.
		progressBar_revive.setProgress(percentage1);

		TextView txt_available = (TextView) dialog3
				.findViewById(R.id.txt_available);
		TextView txt_will_use = (TextView) dialog3
				.findViewById(R.id.txt_will_use);
		txt_available.setTypeface(main.tf);
		txt_will_use.setTypeface(main.tf);

		// Shows the stored defuse count and how many this revive will spend, which is the number
		// of bombs hit since the last revive.
		txt_available.setText(Splash.defuse_count + "");
		txt_will_use.setText(Main_Screen.game_defulse_flag + "");

	}

	/**
	 * The latest revive countdown, which the revive tap cancels.
	 */
	public static MyCount_Revive mRevive;
	int mRevive_count = 4;

	/**
	 * Advances step by 5, counts the call in main.bubble_size, runs the achievement checks, and
	 * then respawns exactly one slot. While the badge is enabled, it also posts two delayed
	 * runnables: one re-arms the badge after 5 s and one moves it after 2 s.
	 */
	public void update() {
		step = step + 5;
		int i = rand_height.nextInt(15) + 65;
		Log.d("random no", i + "");
		main.bubble_size++;

		CheckAchievements();

		// Each call respawns exactly one slot in rotation. step = 5 picks slot 0, 10 slot 1, 15
		// slot 2, 20 slot 3, 25 slot 4 and 30 slot 0 again, so every bubble lasts five calls.
		if (((step - 5) % 25 == 0)) {
			// A respawned y is drawn from bubble_min_diff up to displayheight - 1, rather than
			// from 30 as in the constructor.
			mx[0] = rand_width.nextInt(displayWidth);
			my[0] = rand_height.nextInt(displayheight - bubble_min_diff)
					+ bubble_min_diff;
			d_image[0] = rand_image.nextInt(bubble_size);
			Log.d("ALEX", "mx[0] : " + mx[0]);
			Log.d("ALEX", "my[0] : " + my[0]);
			// The x and y retries run independently until the new corner is more than
			// bubble_min_diff from all four other slots on each axis.
			while (Math.abs(mx[0] - mx[4]) <= bubble_min_diff
					|| Math.abs(mx[0] - mx[3]) <= bubble_min_diff
					|| Math.abs(mx[0] - mx[2]) <= bubble_min_diff
					|| Math.abs(mx[0] - mx[1]) <= bubble_min_diff) {
				mx[0] = rand_width.nextInt(displayWidth);
				Log.d("ALEX", "while mx[4] : " + mx[4]);
			}
			while (Math.abs(my[0] - my[4]) <= bubble_min_diff
					|| Math.abs(my[0] - my[3]) <= bubble_min_diff
					|| Math.abs(my[0] - my[2]) <= bubble_min_diff
					|| Math.abs(my[0] - my[1]) <= bubble_min_diff) {
				my[0] = rand_height.nextInt(displayheight - bubble_min_diff)
						+ bubble_min_diff;
				Log.d("ALEX", "while my[4] : " + my[4]);
			}
			// 13 choices and only 4 other slots mean this loop always finds a free index. Once all
			// five slots have been respawned, by step 25, the five indexes are pairwise distinct:
			// each later respawn avoids the current four. So at most one bomb is on screen from
			// then on.
			while (d_image[1] == d_image[0] || d_image[2] == d_image[0]
					|| d_image[3] == d_image[0] || d_image[4] == d_image[0]) {
				d_image[0] = rand_image.nextInt(bubble_size);
			}
			mImage = getResources().getDrawable(drawable_list_full[d_image[0]]);
			mImage.setBounds(mx[0], my[0], mx[0] + mImage.getIntrinsicWidth(),
					my[0] + mImage.getIntrinsicHeight());
			// Makes the fresh bubble tappable again.
			bubble1 = false;

		} else if (((step - 10) % 25 == 0)) {
			mx[1] = rand_width.nextInt(displayWidth);
			my[1] = rand_height.nextInt(displayheight - bubble_min_diff)
					+ bubble_min_diff;
			d_image[1] = rand_image.nextInt(bubble_size);
			Log.d("ALEX", "mx[1] : " + mx[1]);
			Log.d("ALEX", "my[1] : " + my[1]);
			while (Math.abs(mx[1] - mx[4]) <= bubble_min_diff
					|| Math.abs(mx[1] - mx[3]) <= bubble_min_diff
					|| Math.abs(mx[1] - mx[2]) <= bubble_min_diff
					|| Math.abs(mx[1] - mx[0]) <= bubble_min_diff) {
				mx[1] = rand_width.nextInt(displayWidth);
				Log.d("ALEX", "while mx[4] : " + mx[4]);
			}
			while (Math.abs(my[1] - my[4]) <= bubble_min_diff
					|| Math.abs(my[1] - my[3]) <= bubble_min_diff
					|| Math.abs(my[1] - my[2]) <= bubble_min_diff
					|| Math.abs(my[1] - my[0]) <= bubble_min_diff) {
				my[1] = rand_height.nextInt(displayheight - bubble_min_diff)
						+ bubble_min_diff;
				Log.d("ALEX", "while my[4] : " + my[4]);
			}
			while (d_image[0] == d_image[1] || d_image[2] == d_image[1]
					|| d_image[3] == d_image[1] || d_image[4] == d_image[1]) {
				d_image[1] = rand_image.nextInt(bubble_size);
			}
			mImage1 = getResources()
					.getDrawable(drawable_list_full[d_image[1]]);
			mImage1.setBounds(mx[1], my[1], mx[1] + mImage1.getIntrinsicWidth(),
					my[1] + mImage1.getIntrinsicHeight());
			bubble2 = false;
		} else if (((step - 15) % 25 == 0)) {
			mx[2] = rand_width.nextInt(displayWidth);
			my[2] = rand_height.nextInt(displayheight - bubble_min_diff)
					+ bubble_min_diff;
			d_image[2] = rand_image.nextInt(bubble_size);
			Log.d("ALEX", "mx[2] : " + mx[2]);
			Log.d("ALEX", "my[2] : " + my[2]);
			while (Math.abs(mx[2] - mx[4]) <= bubble_min_diff
					|| Math.abs(mx[2] - mx[3]) <= bubble_min_diff
					|| Math.abs(mx[2] - mx[1]) <= bubble_min_diff
					|| Math.abs(mx[2] - mx[0]) <= bubble_min_diff) {
				mx[2] = rand_width.nextInt(displayWidth);
				Log.d("ALEX", "while mx[4] : " + mx[4]);
			}
			while (Math.abs(my[2] - my[4]) <= bubble_min_diff
					|| Math.abs(my[2] - my[3]) <= bubble_min_diff
					|| Math.abs(my[2] - my[1]) <= bubble_min_diff
					|| Math.abs(my[2] - my[0]) <= bubble_min_diff) {
				my[2] = rand_height.nextInt(displayheight - bubble_min_diff)
						+ bubble_min_diff;
				Log.d("ALEX", "while my[4] : " + my[4]);
			}
			while (d_image[0] == d_image[2] || d_image[1] == d_image[2]
					|| d_image[3] == d_image[2] || d_image[4] == d_image[2]) {
				d_image[2] = rand_image.nextInt(bubble_size);
			}
			mImage2 = getResources()
					.getDrawable(drawable_list_full[d_image[2]]);
			mImage2.setBounds(mx[2], my[2], mx[2] + mImage2.getIntrinsicWidth(),
					my[2] + mImage2.getIntrinsicHeight());
			bubble3 = false;
		} else if (((step - 20) % 25 == 0)) {
			mx[3] = rand_width.nextInt(displayWidth);
			my[3] = rand_height.nextInt(displayheight - bubble_min_diff)
					+ bubble_min_diff;
			d_image[3] = rand_image.nextInt(bubble_size);
			Log.d("ALEX", "mx[3] : " + mx[3]);
			Log.d("ALEX", "my[3] : " + my[3]);
			while (Math.abs(mx[3] - mx[4]) <= bubble_min_diff
					|| Math.abs(mx[3] - mx[2]) <= bubble_min_diff
					|| Math.abs(mx[3] - mx[1]) <= bubble_min_diff
					|| Math.abs(mx[3] - mx[0]) <= bubble_min_diff) {
				mx[3] = rand_width.nextInt(displayWidth);
				Log.d("ALEX", "while mx[4] : " + mx[4]);
			}
			while (Math.abs(my[3] - my[4]) <= bubble_min_diff
					|| Math.abs(my[3] - my[2]) <= bubble_min_diff
					|| Math.abs(my[3] - my[1]) <= bubble_min_diff
					|| Math.abs(my[3] - my[0]) <= bubble_min_diff) {
				my[3] = rand_height.nextInt(displayheight - bubble_min_diff)
						+ bubble_min_diff;
				Log.d("ALEX", "while my[4] : " + my[4]);
			}
			while (d_image[0] == d_image[3] || d_image[1] == d_image[3]
					|| d_image[2] == d_image[3] || d_image[4] == d_image[3]) {
				d_image[3] = rand_image.nextInt(bubble_size);
			}
			mImage3 = getResources()
					.getDrawable(drawable_list_full[d_image[3]]);
			mImage3.setBounds(mx[3], my[3], mx[3] + mImage3.getIntrinsicWidth(),
					my[3] + mImage3.getIntrinsicHeight());
			bubble4 = false;
		} else if (((step - 25) % 25 == 0)) {
			mx[4] = rand_width.nextInt(displayWidth);
			my[4] = rand_height.nextInt(displayheight - bubble_min_diff)
					+ bubble_min_diff;
			d_image[4] = rand_image.nextInt(bubble_size);
			Log.d("ALEX", "mx[4] : " + mx[4]);
			Log.d("ALEX", "my[4] : " + my[4]);
			while (Math.abs(mx[4] - mx[3]) <= bubble_min_diff
					|| Math.abs(mx[4] - mx[2]) <= bubble_min_diff
					|| Math.abs(mx[4] - mx[1]) <= bubble_min_diff
					|| Math.abs(mx[4] - mx[0]) <= bubble_min_diff) {
				mx[4] = rand_width.nextInt(displayWidth);
				Log.d("ALEX", "while mx[4] : " + mx[4]);
			}
			while (Math.abs(my[4] - my[3]) <= bubble_min_diff
					|| Math.abs(my[4] - my[2]) <= bubble_min_diff
					|| Math.abs(my[4] - my[1]) <= bubble_min_diff
					|| Math.abs(my[4] - my[0]) <= bubble_min_diff) {
				my[4] = rand_height.nextInt(displayheight - bubble_min_diff)
						+ bubble_min_diff;
				Log.d("ALEX", "while my[4] : " + my[4]);
			}
			while (d_image[0] == d_image[4] || d_image[1] == d_image[4]
					|| d_image[2] == d_image[4] || d_image[3] == d_image[4]) {
				d_image[4] = rand_image.nextInt(bubble_size);
			}
			mImage4 = getResources()
					.getDrawable(drawable_list_full[d_image[4]]);
			mImage4.setBounds(mx[4], my[4], mx[4] + mImage4.getIntrinsicWidth(),
					my[4] + mImage4.getIntrinsicHeight());
			bubble5 = false;
		}

		Log.d("Alex_123", "Bonous Drawable");
		if (main.bonous_drawavble) {
			// Clears bubble_bonous 5 s later, so a badge taken now can be taken again after that.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bubble_bonous = false;
				}
			}, 5000);
			// Moves the badge 2 s later and loads the badge for the current multiplier_level,
			// which replaces the splash image shown after a tap. No invalidate() is called here,
			// so the move shows on the next redraw.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bonous_x = rand_width.nextInt(displayWidth);
					bonous_y = rand_height.nextInt(displayheight - 30)
							+ 30;

					// drawable_xx has 19 entries (2x to 20x). Index multiplier_level - 1 therefore
					// shows the next multiplier, for example multiplier_level = 1 shows 2x, and a
					// level above 18 is clamped to the last entry.
					if (main.multiplier_level <= 18) {
						mBonous = getResources().getDrawable(
								drawable_xx[main.multiplier_level - 1]);
					} else {
						mBonous = getResources().getDrawable(
								drawable_xx[18]);
					}
					mBonous.setBounds(bonous_x, bonous_y, bonous_x
							+ mBonous.getIntrinsicWidth(), bonous_y
							+ mBonous.getIntrinsicHeight());
				}
			}, 2000);
		}
	}

	/**
	 * Reloads every achievement flag from preferences, then checks each unearned award in turn. A
	 * met award appends its id to the comma-separated main.achieved_achievement (for example ""
	 * becomes "1", then "1,2"), adds its defuse reward, sets the flash message, and commits both
	 * the flag and the new count. Because the flag is saved at once, each award is granted at most
	 * once, and when several are met in one call the last one's message is kept.
	 */
	public void CheckAchievements() {
		beginer_bubble_manic = main.preferences.getBoolean(
				"beginer_bubble_manic", false);
		bubble_manic = main.preferences.getBoolean("bubble_manic", false);
		the_collector = main.preferences.getBoolean("the_collector", false);
		bonous_manic = main.preferences.getBoolean("bonous_manic", false);
		alergic_manic = main.preferences.getBoolean("alergic_manic", false);
		quater_million_club = main.preferences.getBoolean(
				"quater_million_club", false);
		half_million_club = main.preferences.getBoolean("half_million_club",
				false);
		go_green_club = main.preferences.getBoolean("go_green_club", false);
		red_fear = main.preferences.getBoolean("red_fear", false);
		popup = main.preferences.getBoolean("popup", false);

		boolean total_time_5 = main.preferences.getBoolean("total_time_5", false);
		boolean total_time_10 = main.preferences.getBoolean("total_time_10", false);
		boolean overall_time = main.preferences.getBoolean("overall_time", false);

		// Awards 1 and 2 depend on Level_Select.level, 3 and 1 or 5 and 2 defuses. Awards 3, 6 and
		// 7 are score thresholds of 100000, 250000 and 500000, worth 1, 2 and 3 defuses.
		if (!beginer_bubble_manic && Level_Select.level >= 3) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "1";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "1";
			}
			Splash.defuse_count++;
			main.show_flash_msg = true;
			main.flash_message = "Beginer Bubble manic achieved.";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("beginer_bubble_manic", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();

		}

		if (!bubble_manic && Level_Select.level >= 5) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "2";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "2";
			}
			Splash.defuse_count = Splash.defuse_count + 2;
			main.show_flash_msg = true;
			main.flash_message = "Bubble Maniac achieved.";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("bubble_manic", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();
		}

		if (!the_collector && main.score >= 100000) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "3";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "3";
			}
			Splash.defuse_count++;
			main.show_flash_msg = true;
			main.flash_message = "The Collector achieved.";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("the_collector", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();
		}

		if (!bonous_manic && main.above_10x) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "4";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "4";
			}
			Splash.defuse_count++;
			main.show_flash_msg = true;
			main.flash_message = "Bonous Maniac achieved.";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("bonous_manic", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();
		}

		// Level 5 reached without ever taking the badge. main.five_stage_without_bonous is set by
		// the first badge tap.
		if (!alergic_manic && Level_Select.level == 5
				&& !main.five_stage_without_bonous) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "5";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "5";
			}
			Splash.defuse_count = Splash.defuse_count + 2;
			main.show_flash_msg = true;
			main.flash_message = "Alergic Maniac achieved";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("alergic_manic", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();
		}

		if (!quater_million_club && main.score >= 250000) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "6";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "6";
			}
			Splash.defuse_count = Splash.defuse_count + 2;
			main.show_flash_msg = true;
			main.flash_message = "Quater million club achieved";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("quater_million_club", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();
		}

		if (!half_million_club && main.score >= 500000) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "7";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "7";
			}
			Splash.defuse_count = Splash.defuse_count + 3;
			main.show_flash_msg = true;
			main.flash_message = "half million club achieved";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("half_million_club", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();
		}

		// Requires at least 15000 points while the multiplier level is still 1, which means no
		// badge has raised it yet.
		if (!popup && main.score >= 15000 && main.multiplier_level == 1) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "8";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "8";
			}
			Splash.defuse_count = Splash.defuse_count + 2;
			main.show_flash_msg = true;
			main.flash_message = "The popper achieved.";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("popup", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();
		}

		// Current session length in seconds. For example, 0 h 5 min 1 s gives 301, which passes
		// the 300-second test for award 11; above 600 seconds earns award 12.
		int curr_time = main.hour * 3600 + main.min * 60 + main.second;
		if (!total_time_5 && curr_time > 300) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "11";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "11";
			}
			Splash.defuse_count = Splash.defuse_count + 1;
			main.show_flash_msg = true;
			main.flash_message = "Total time > 5 min.";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("total_time_5", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();
		}

		if (!total_time_10 && curr_time > 600) {
			if (main.achieved_achievement.equalsIgnoreCase("")) {
				main.achieved_achievement = "12";
			} else {
				main.achieved_achievement = main.achieved_achievement + ","
						+ "12";
			}
			Splash.defuse_count = Splash.defuse_count + 2;
			main.show_flash_msg = true;
			main.flash_message = "Total time > 10 min.";
			SharedPreferences.Editor edit = main.preferences.edit();
			edit.putBoolean("total_time_10", true);
			edit.putInt("defuse_count", Splash.defuse_count);
			edit.commit();

		}

		// The stored total is read as "HH : MM : SS" and split on " : ", and the default "00 : 00
		// : 00" adds nothing. A stored 00 : 20 : 00 (1200 s) plus a session of 601 s gives 1801,
		// above 1800, which grants award 13 and 3 defuses.
		if (!overall_time) {
			String total_time = main.preferences.getString("total_time",
					"00 : 00 : 00");

			curr_time = main.hour * 3600 + main.min * 60 + main.second;
			String[] b = total_time.split(" : ");

			int total = (Integer.parseInt(b[0]) * 3600) + curr_time
					+ (Integer.parseInt(b[1]) * 60) + Integer.parseInt(b[2]);
			if (total > 1800) {
				if (main.achieved_achievement.equalsIgnoreCase("")) {
					main.achieved_achievement = "13";
				} else {
					main.achieved_achievement = main.achieved_achievement + ","
							+ "13";
				}
				Splash.defuse_count = Splash.defuse_count + 3;
				main.show_flash_msg = true;
				main.flash_message = "Overall time > 30 min.";
				SharedPreferences.Editor edit = main.preferences.edit();
				edit.putBoolean("overall_time", true);
				edit.putInt("defuse_count", Splash.defuse_count);
				edit.commit();
			}
		}
	}

	/**
	 * Bonus-multiplier countdown. It ticks once a second for multiplier_time seconds, then resets
	 * score_multiplier to 1 and hides the bar.
	 */
	public class MyCount2 extends CountDownTimer {
		public MyCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Log.d("progress", "prog3");

			// Only the multiplier returns to 1. main.multiplier_level is left as it was, so the
			// next badge tap raises the level from where it stood.
			main.score_multiplier = 1;
			Main_Screen.progress_flag = false;
			
			// Uses integer division. With main.multiplier_time 10, count_down_bonous starts at 9,
			// so ticks show 100, 88, 77 and so on.
			int percentage1 = count_down_bonous * 100 / (main.multiplier_time - 1);
			main.p_bar.setProgress(percentage1);
			count_down_bonous = main.multiplier_time - 1;
			main.p_bar.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("progress", "prog2");

			Main_Screen.progress_flag = false;
			main.p_bar.setVisibility(View.VISIBLE);
			
			int percentage1 = count_down_bonous * 100 / (main.multiplier_time - 1);
			main.p_bar.setProgress(percentage1);
			// Lowered after the bar is drawn, so each tick shows the value from before the
			// decrement.
			count_down_bonous--;
		}
	}

	/**
	 * Common setup reached by every constructor. It sets a default gap of 25 px, clears
	 * dialog_bubble, and builds cb. cb redraws the view when a drawable asks to be invalidated or
	 * unscheduled, and it reposts any scheduled runnable after a fixed 1000 ms, ignoring the
	 * requested time.
	 */
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		bubble_min_diff = 25;
		dialog_bubble = null;
		cb = new Drawable.Callback() {
			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
				Log.d("aaa", "unscheduleDrawable");
				invalidate();
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				Log.d("aaa", "scheduleDrawable");
				postDelayed(what, 1000);
			}

			@Override
			public void invalidateDrawable(Drawable who) {
				Log.d("aaa", "invalidateDrawable");
				invalidate();
			}
		};
	}

	Dialog dialog_bubble = null;
	Drawable.Callback cb;
	/**
	 * Cached copies of the saved achievement flags, overwritten from preferences at the start of
	 * every CheckAchievements call.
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
	public boolean popup = false;
	/**
	 * Five-second revive countdown started by Continue_Dialog.
	 */
	public class MyCount_Revive extends CountDownTimer {
		public MyCount_Revive(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// dialog3 is still non-null only when the player never tapped revive, so only that
			// case ends the game.
			if (dialog3 != null) {
				dialog3.dismiss();
				new main().Game_Over(main.activity_main);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

			mRevive_count--;
			// Maps the remaining tick count out of 4 onto the bar; for example, a count of 2 gives
			// 50 percent.
			int percentage1 = mRevive_count * 100 / 4;
			progressBar_revive.setProgress(percentage1);

		}
	}
}
