/*
 * Runs a listening quiz. Each round picks one target animal and three other distinct animals,
 * shows them shuffled in a 2x2 grid, plays the target's sound and scores the child's tap.
 * Positions are given in a 960x640 design space, and Scale turns them into pixels using the
 * per-axis factors set in setLayout. onCreate prepares data and posts a 10 ms runnable that builds
 * the views and starts the first round. A round runs selectRandomImages, drawMainGrid, a
 * one-by-one reveal, the click, the exit animation, then startNextGame, which saves the result to
 * shared preferences and begins the next round.
 */
package torveza.isock.animalsoundsforkids;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Nearly all state lives in fields shared by the lifecycle methods, click listeners and posted
 * runnables. Each Handler here is created on the UI thread, so those runnables also run on that
 * thread, one at a time.
 */
public class PracticeFindPictures extends Activity {

	RelativeLayout activ_layout;
	
	TextView tv_image_name;
	TextView tv_number;
	TextView tv_pictureText;

	/**
	 * These indexes pick the entries of image_coordinates and img_drawable_ids, and drawLayout's
	 * switch uses them to choose iv_back, iv_exit or iv_replay, so the three must stay in the same
	 * order.
	 */
	final int IMG_BACK = 0;
	final int IMG_EXIT = 1;
	final int IMG_REPLAY = 2;

	final int MODE_SRC_OUT = 0;
	final int MODE_SRC_IN = 1;

	int last_click = -1;

	/**
	 * Top-bar button boxes in design units. For example, exit spans x 888 to 950; on a
	 * 1920-pixel-wide screen m_fFrameX is 2.0, so it is drawn at left margin 1776 and is 124
	 * pixels wide.
	 */
	Rect image_coordinates[] = {
			new Rect(10, 5, 10 + 62, 5 + 64),
			new Rect(888, 5, 888 + 62, 5 + 64),
			new Rect(642, 5, 642 + 182, 5 + 64) };

	int img_drawable_ids[] = { R.drawable.back, R.drawable.exit,R.drawable.playagain };

	/**
	 * Parallel to mAnimals_sound_ids and to the animals string array loaded into image_names: one
	 * index gives an animal's picture, sound and spoken name, so all three must list the 35
	 * animals in the same order.
	 */
	int img_ids_all[] = { R.drawable.baboon,
			R.drawable.bear, R.drawable.buffalo, R.drawable.camel, R.drawable.cat,
			R.drawable.cheetah,
			R.drawable.chimpanzee,
			R.drawable.chipmunk,
			R.drawable.cow, R.drawable.deer, R.drawable.dinosaur,
			R.drawable.dog, R.drawable.donkey,
			R.drawable.elephant, R.drawable.fox,
			R.drawable.gorilla,
			R.drawable.horse, R.drawable.hyena, R.drawable.jackal,
			R.drawable.lemur,
			R.drawable.leopard, R.drawable.lion,
			R.drawable.meerkat,
			R.drawable.monkey,
			R.drawable.panda, R.drawable.pig,
			R.drawable.polarbear,
			R.drawable.puma,
			R.drawable.rabbit, R.drawable.rat, R.drawable.rhinoceros,
			R.drawable.squirrel,
			R.drawable.tiger, R.drawable.wolf, R.drawable.zebra };

	/**
	 * Indexed by target_id together with img_ids_all, so the sound played always belongs to the
	 * target picture.
	 */
	int mAnimals_sound_ids[] = { R.raw.baboon,
			R.raw.bear, R.raw.buffalo, R.raw.camel, R.raw.cat,
			R.raw.cheetah,
			R.raw.chimpanzee,
			R.raw.chipmunk,
			R.raw.cow, R.raw.deer, R.raw.dinosaur,
			R.raw.dog, R.raw.donkey, R.raw.elephant, R.raw.fox,
			R.raw.gorilla,
			R.raw.horse, R.raw.hyena, R.raw.jackal, R.raw.lemur,
			R.raw.leopard, R.raw.lion, R.raw.meerkat,
			R.raw.monkey,
			R.raw.panda, R.raw.pig, R.raw.polarbear, R.raw.puma,
			R.raw.rabbit, R.raw.rat, R.raw.rhinoceros, R.raw.squirrel,
			R.raw.tiger, R.raw.wolf, R.raw.zebra };

	Bitmap scaledbmp;

	/**
	 * Cell boxes in design units, in the same order as shuffled_images_array and
	 * main_letter_views; a non-null value tells drawMainGrid that an earlier round's views must be
	 * removed first.
	 */
	Rect[] main_grid_dimensions = null;
	/**
	 * The grid area is 800x480 design units, starting at (50, 80).
	 */
	Rect grid_layout_dimensions = new Rect(50, 80, 850, 560);

	/**
	 * rows*cols sets how many pictures a round shows. selectRandomImages keeps drawing until it
	 * has that many distinct images, so the product must not exceed img_ids_all.length (35).
	 */
	int rows = 2;
	int cols = 2;

	/**
	 * An index into img_ids_all and mAnimals_sound_ids, not a resource id.
	 */
	int target_id = 0;

	int cell_size_width = 420;
	int cell_size_height = 240;

	/**
	 * Holds the target at slot 0 and the distractors after it, before shuffling; slots not yet
	 * filled hold 0.
	 */
	int[] selected_images_ids = null;
	int selected_images_array_size = 0;
	
	/**
	 * Shuffled copy of selected_images_ids; position i is the image shown in grid cell i, counted
	 * row by row.
	 */
	int[] shuffled_images_array = null;

	int[] unique_selected_ids = null;

	int colors[] = { Color.RED, Color.BLUE, Color.CYAN, Color.GREEN,
			Color.MAGENTA, Color.YELLOW };

	/**
	 * Offset of the grid's first cell from grid_layout_dimensions' top-left corner, set by
	 * getGridXY.
	 */
	int image_x_pos = 0, image_y_pos = 0;

	int sw = 0, sh = 0;

	/**
	 * Row of anim_sequence used for this round, 0 to 3, chosen in updateImages and reused by the
	 * exit animation.
	 */
	int current_anim = 0;

	/**
	 * Pixels per design unit on each axis, set once in setLayout.
	 */
	float m_fFrameX = 0, m_fFrameY = 0;

	RelativeLayout ads_layout;
	AdView adView;
	
	InterstitialAd mInterstitialAd;

	Typeface custom_font = null;

	/**
	 * Name of the shared preferences file that holds totals, the music flag and the per-day
	 * history.
	 */
	final String MYPREFERENCES = "AnimalSounds";

	final String PRACTICE_FIND_PICTURES_TOTAL = "PRACTICE_FIND_PICTURES_TOTAL";
	final String PRACTICE_FIND_PICTURES_WIN = "PRACTICE_FIND_PICTURES_WIN";
	final String PRACTICE_FIND_PICTURES_LOST = "PRACTICE_FIND_PICTURES_LOST";

	final String BK_MUSIC_STATUS = "BK_MUSIC_STATUS";
	Boolean bk_music_status = false;
	
	final int RESULT_SETTINGS = 1;

	/**
	 * While this is 1, taps on grid pictures are ignored. updateImages and handleImageClick set
	 * it, and it returns to 0 only when the reveal animation has shown the last view.
	 */
	int ignore_keys = 0;

	/**
	 * onResume runs right after onCreate, before the delayed init runnable; this flag keeps
	 * onResume from restarting a round until the views exist.
	 */
	Boolean initialized = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setLayout must run first, because it calls setContentView (which must come after
		// requestWindowFeature) and computes the scale factors every later step uses;
		// createGameDataList must run before any score is saved.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setLayout();
		loadPreferences();
		loadAnimations();
		createGameDataList();
		init();
		// The Handler is bound to the UI thread, so view building runs there about 10 ms after
		// onCreate returns.
		Handler myHandler = new Handler();
		myHandler.postDelayed(initUsingThread, 10);
	}
	
	/**
	 * Order matters: drawLayout creates the buttons that setActionHandler wires up, drawScoreCard
	 * creates the views updateScoreCard changes, initAnimateStars fills the star array
	 * animateStars uses, and the flag is set last so onResume only acts after everything exists.
	 */
	Runnable initUsingThread = new Runnable() {
		@Override
		public void run() {
			drawLayout();
			showHelpText();
			drawScoreCard();
			initAnimateStars();
			setActionHandler();
			writeHeaderText();
			startGame();
			initAds();
			initialized = true;
		}
	};

	/**
	 * Records which button opened the interstitial, so onAdClosed knows whether to go back to
	 * HomeActivity or just finish.
	 */
	final int UA_BACK = 1;
	final int UA_CLOSE = 2;

	int user_activity = UA_BACK;
	
	/**
	 * While this is 1, back and exit show a loaded interstitial first and leave the activity when
	 * it closes.
	 */
	final int enable_admob = 1;
	
	/**
	 * The banner goes in a full-width container 100 design units tall whose top sits at 540, so it
	 * fills the bottom of the design space. On a 720-pixel-high screen m_fFrameY is 1.125, giving
	 * a height of 113 (112.5 rounded up) and a top margin of 608.
	 */
	private void initAds() {
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.practice_find_pictures_ad_unit));

		ads_layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(sw, Scale(100, m_fFrameY));

		lpv.leftMargin = 0;
		lpv.topMargin = Scale(640 - 100, m_fFrameY);
		ads_layout.setLayoutParams(lpv);
		ads_layout.setGravity(Gravity.BOTTOM);

		activ_layout.addView(ads_layout, lpv);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ads_layout.addView(adView, params);

		  // The banner request is tagged as child-directed.
		  AdRequest adRequest = new AdRequest.Builder()
	        .tagForChildDirectedTreatment(true)
	        .build();
		  
		adView.loadAd(adRequest);
		
		// The interstitial's close listener handles navigation: it stops all audio, then goes to
		// HomeActivity's tab 2 for back or just finishes for exit.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.animals_interstitials));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				if (user_activity == UA_BACK) {
					stopAllMusic();
					Intent homeIntent = new Intent(PracticeFindPictures.this, HomeActivity.class);
					homeIntent.putExtra("DEFAULT_TAB", 2);
					startActivity(homeIntent);
					overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
					finish();
				} else {
					stopAllMusic();
					finish();
				}
			}
		});
		
		requestNewInterstitial();
	}
	
	/**
	 * The interstitial request is built with default settings; initAds calls this once.
	 */
	private void requestNewInterstitial() {
		
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Locks taps before the new grid is drawn; the reveal animation unlocks them.
	 */
	private void updateImages() {
		Random random = new Random();
		ignore_keys = 1;
		current_anim = random.nextInt(4);
		drawMainGrid();
		askQuestion();
	}

	/**
	 * 1 until the first question has been asked, so only the first round waits before playing its
	 * sound.
	 */
	int first_time = 1;
	
	private void askQuestion() {
		// The first question waits for the layout to settle before playing
		if(first_time == 1) {
			Handler myHandler = new Handler();
			myHandler.postDelayed(playFirstLetter, 1500);
			first_time = 0;
		} else {
			// Later rounds play the target sound as soon as the grid is built, while the reveal
			// animation runs.
			playAnimalSound(mAnimals_sound_ids[target_id]);
		}
	}
	
	/**
	 * Reads target_id when it runs, not when it was posted, so it plays whatever target is current
	 * 1500 ms later.
	 */
	Runnable playFirstLetter = new Runnable() {
		@Override
		public void run() {
			playAnimalSound(mAnimals_sound_ids[target_id]);
	    }
	};

	/**
	 * Replaces the grid views. For each cell, row by row, it creates an ImageView whose id is the
	 * picture's resource id; the click listener passes that id to handleImageClick to tell which
	 * animal was tapped, so two cells must never show the same image. The views start invisible,
	 * and slideInAnimation reveals them one at a time.
	 */
	private void drawMainGrid() {
		Random random = new Random();
		
		getGridXY();
		int xpos = image_x_pos + grid_layout_dimensions.left;
		int ypos = image_y_pos + grid_layout_dimensions.top;

		int image_count = 0;
		
		if (main_grid_dimensions != null) {
			for(int i = 0; i < main_letter_views.length; i++) {
				Drawable dwr = null;
				if(main_letter_views[i] != null)
					dwr = main_letter_views[i].getDrawable();
				// Clears the drawable's callback so the removed view is no longer referenced
				// through it.
				if(dwr != null)
					dwr.setCallback(null);
				activ_layout.removeView(main_letter_views[i]);
			}			
			
			main_grid_dimensions = null;
			main_letter_views = null;
		}
		
		main_grid_dimensions = new Rect[selected_images_array_size];
		main_letter_views = new ImageView[selected_images_array_size];

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Example with the default sizes: getGridXY gives offsets (-25, -5), so the first
				// cell is (25, 75, 445, 315) and the next one in the row starts at x 455.
				main_grid_dimensions[image_count] = new Rect(xpos, ypos,
						xpos + cell_size_width, ypos + cell_size_height);

				ImageView iv = new ImageView(this);
				// The view is 10 design units smaller than its cell and inset by 5, leaving a
				// 5-unit margin on every side; the first view gets margins (30, 80) and size
				// 410x230 before scaling.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Scale(cell_size_width - 10, m_fFrameX),
						Scale(cell_size_height - 10, m_fFrameY));

				params.leftMargin = Scale(xpos + 5, m_fFrameX);
				params.topMargin = Scale(ypos + 5, m_fFrameY);

				iv.setLayoutParams(params);
				
				int img_id = shuffled_images_array[image_count];
				
				// The view id is the image resource id, which findGridByID and the win check
				// compare against.
				iv.setId(img_id);
				// The bitmap is built at the full cell size, slightly larger than the view, and
				// the ImageView fits it inside its bounds.
				iv.setImageDrawable(getScaledDrawable(this,
						m_fFrameX, m_fFrameY, img_id,
						cell_size_width, cell_size_height));
				iv.setVisibility(View.INVISIBLE);
				main_letter_views[image_count] = iv;

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ignore_keys != 1)
							handleImageClick(v.getId(), v);
					}
				});

				activ_layout.addView(iv);

				xpos = xpos + cell_size_width + 10;

				image_count++;
			}

			// Moves to the start of the next row: one cell height plus the 10-unit gap.
			xpos = image_x_pos + grid_layout_dimensions.left;
			ypos = ypos + cell_size_height + 10;
		}

		slideInAnimation(current_anim,main_letter_views);
	}
	
	private void clearOldGridImageViews() {
		
	}
	int imageid_current_selection = 0;
	int imageid_last_selection = 0;
	Handler myHandler = new Handler();
	
	int image_mask_pending = 0;
	int settings_context = 0;
	int chart_context = 0;
	
	/**
	 * Locks taps, cancels a queued reveal step and speaks the tapped animal's name. A correct tap
	 * plays a chime and bursts stars from that cell; a wrong one plays a blip and shakes the view.
	 * Both paths store the result in current_game_status, which startNextGame later saves, and
	 * both go straight to the exit animation, so each round allows exactly one answer.
	 */
	private void handleImageClick(int id, View v) {
		ignore_keys = 1;
		
		animateHandler.removeCallbacks(animateSlideInViews);

		int grid_no = findGridByID(id);
		// Maps the image resource id back to the index into image_names; an id not in img_ids_all
		// gives 0.
		int animal_id = getIndexByImageID(id);
		playText(image_names[animal_id]);

		// Compares against the target's resource id, not its index.
		if (id == img_ids_all[target_id]) {
			playSound(R.raw.puzzle_right);
			animateStars(grid_no);
			current_game_status = 1;
			gameNextLevel();
		} else {
			playSound(R.raw.blip);
			v.startAnimation(animShake);
			current_game_status = 0;
			gameNextLevel();
		}
	}

	/**
	 * Linear search over the 35 images; returns 0 when nothing matches.
	 */
	private int getIndexByImageID(int id) {
		for(int i = 0; i < img_ids_all.length;i++) {
			if(id == img_ids_all[i])
				return i;
		}
		return 0;
	}

	/**
	 * Returns the grid cell showing the image, or -1 if no cell shows it.
	 */
	private int findGridByID(int id) {
		for (int i = 0; i < shuffled_images_array.length; i++) {
			if (shuffled_images_array[i] == id)
				return i;
		}
		return -1;
	}

	/**
	 * Centres the grid inside grid_layout_dimensions. With 2 rows of 240 and 2 columns of 420 plus
	 * 10-unit gaps, the grid is 850x490 against an 800x480 area, so the padding is -50 and -10 and
	 * the offsets are -25 and -5; the cells slightly overflow the area on every side.
	 */
	private void getGridXY() {
		int total_row_size = rows * cell_size_height + (rows - 1) * 10;
		int total_col_size = cols * cell_size_width + (cols - 1) * 10;

		int x_padding = grid_layout_dimensions.width() - total_col_size;
		int y_padding = grid_layout_dimensions.height() - total_row_size;

		image_x_pos = x_padding / 2;
		image_y_pos = y_padding / 2;
	}

	private void setActionHandler() {
		// Back and exit only show the interstitial here and record which button was pressed; the
		// real navigation happens in the ad's onAdClosed.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(enable_admob == 1) {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
						user_activity = UA_BACK;
					} else {
						stopAllMusic();
						Intent homeIntent = new Intent(PracticeFindPictures.this, HomeActivity.class);
						homeIntent.putExtra("DEFAULT_TAB", 2);
						startActivity(homeIntent);
						overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
						finish();
			        }
				} else {
					stopAllMusic();
					Intent homeIntent = new Intent(PracticeFindPictures.this, HomeActivity.class);
					homeIntent.putExtra("DEFAULT_TAB", 2);
					startActivity(homeIntent);
					overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
					finish();
				}
			}
		});
		
		iv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(enable_admob == 1) {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
						user_activity = UA_CLOSE;
					} else {
						stopAllMusic();
						finish();
			        }
				} else {
					stopAllMusic();
					finish();
				}
			}
		});

		iv_replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replays the current target's sound without changing the round.
				replayName();
			}
		});
	}
	
	private void replayName() {
		playAnimalSound(mAnimals_sound_ids[target_id]);
	}

	void startGame() {
		// Must run before updateImages, because drawMainGrid reads selected_images_array_size and
		// shuffled_images_array.
		selectRandomImages();
		updateImages();
	}

	private void init() {
		// Text-to-speech starts up asynchronously; English is set in onInit only when startup did
		// not report an error.
		mtts = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (mtts != null && status != TextToSpeech.ERROR) {
							mtts.setLanguage(Locale.ENGLISH);
						}
					}
				});
		
		// Names are indexed like img_ids_all; handleImageClick speaks image_names[index].
		image_names = this.getResources().getStringArray(R.array.animals);
		
		// Used by writeText in the cursive letter modes.
		custom_font = Typeface.createFromAsset(getAssets(), "fonts/dancing.otf");
	}

	/**
	 * Creates the three top-bar buttons from image_coordinates, scaling each bitmap and layout box
	 * by the same factors so the picture fills its view.
	 */
	private void drawLayout() {
		clearOldImages();
	
		for (int i = 0; i < image_coordinates.length; i++) {
			
			ImageView iv = new ImageView(this);
			
			iv.setImageDrawable( getScaledDrawable(this, m_fFrameX, m_fFrameY, 
				img_drawable_ids[i] , image_coordinates[i].width(), image_coordinates[i].height()) );
			
			RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(
					Scale(image_coordinates[i].width(), m_fFrameX),
					Scale(image_coordinates[i].height(), m_fFrameY));

			lpv.leftMargin = Scale(image_coordinates[i].left, m_fFrameX);
			lpv.topMargin = Scale(image_coordinates[i].top, m_fFrameY);
			switch (i) {
			case IMG_BACK:
				iv_back = iv;
				break;
			case IMG_EXIT:
				iv_exit = iv;
				break;
			case IMG_REPLAY:
				iv_replay = iv;
				break;
			}
			
			activ_layout.addView(iv, lpv);
		}
		
	}

	ImageView iv_back;
	ImageView iv_exit;
	ImageView iv_replay;
	ImageView[] main_letter_views;
	
	/**
	 * Detaches callbacks from the current button drawables, if any exist.
	 */
	private void clearOldImages() {
		Drawable dwr = null;
		if(iv_back != null)
			dwr = iv_back.getDrawable();
		if(dwr != null)
			dwr.setCallback(null);
		
		if(iv_exit != null)
			dwr = iv_exit.getDrawable();
		if(dwr != null)
			dwr.setCallback(null);
		
		if(iv_replay != null)
			dwr = iv_replay.getDrawable();
		if(dwr != null)
			dwr.setCallback(null);
	}	

	/**
	 * Example: a 1920x1080 display gives m_fFrameX 2.0 and m_fFrameY 1.6875; all later positions
	 * and sizes are multiplied by these.
	 */
	private void setLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sw = dm.widthPixels;
		sh = dm.heightPixels;

		// Layout coordinates are designed for a 960x640 screen
		m_fFrameX = sw / 960.0f;
		m_fFrameY = sh / 640.0f;

		activ_layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(sw,
				sh);
		lpv.leftMargin = 0;
		lpv.topMargin = 0;
		activ_layout.setLayoutParams(lpv);
		setContentView(activ_layout);
		activ_layout.setBackgroundColor(Color.WHITE);
	}

	TextToSpeech mtts;
	/**
	 * mp plays short effects and mpa plays animal sounds. Keeping them apart lets an effect start
	 * without cutting off the animal sound; each play call releases only the earlier player in its
	 * own slot.
	 */
	MediaPlayer mp;
	MediaPlayer mpa;

	/**
	 * The input bitmap is recycled whenever a new one is returned, so callers must not use
	 * it afterwards. It is kept when createBitmap hands back the same object.
	 */
	public Bitmap getScaledBitmap(Context context, float scalex, float scaley,
			 Bitmap bitmap) {
		
		Matrix matrix = new Matrix();
		// The matrix holds only the two scale factors; rotating by 0 leaves it unchanged.
		matrix.postScale(scalex, scaley);
		matrix.postRotate(0);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		if(bitmap != scaled) {
			bitmap.recycle();
		}
		return scaled;
	}
	
	/**
	 * Scales in two steps: first to the given design-unit size, then by the screen factors. A
	 * 62x64 button at factors 2.0 and 1.6875 ends up about 124x108 pixels.
	 */
	public Bitmap getScaledBitmapEx(Context context, float scalex, float scaley,
			int res_id, int width, int height) {
		
		Bitmap bmp = BitmapFactory.decodeResource(
		getResources(), res_id);
		Bitmap bmp1 = Bitmap.createScaledBitmap(bmp, width,
		height, true);
		// createScaledBitmap can return the source itself when the size already matches, so the
		// source is recycled only when a new bitmap was made.
		if(bmp != bmp1){
		bmp.recycle();
		}
		Bitmap scaledbmp = getScaledBitmap(context, scalex, scaley, bmp1);
		if(bmp1 != scaledbmp){
		bmp1.recycle();
		}
		return scaledbmp;
	}
	
	/**
	 * Same two-step scaling as getScaledBitmapEx, wrapped in a BitmapDrawable built with the
	 * context's resources so the pixels are not rescaled for screen density.
	 */
	public Drawable getScaledDrawable(Context context, float scalex, float scaley,
			int res_id, int width, int height) {
		
		Bitmap bmp = BitmapFactory.decodeResource(
				this.getResources(), res_id);
		
		Bitmap bmp1 = Bitmap.createScaledBitmap(bmp, width,
				height, true);
		if(bmp != bmp1) {
			bmp.recycle();
		}
		Bitmap scaledbmp = getScaledBitmap(context, scalex, scaley, bmp1);
		if(bmp1 != scaledbmp) {
			bmp1.recycle();
		}
		
		return new BitmapDrawable(context.getResources(), scaledbmp);
	}
	
	/**
	 * Decodes twice: the first pass, with inJustDecodeBounds, reads only the image size into
	 * options; the second decodes pixels at the chosen sample size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
	
	/**
	 * Doubles the sample size while the halved image, divided by it, is still larger than the
	 * request on both axes. Example: 2000x1000 with a 400x200 request gives halves 1000x500; 2
	 * passes, 4 passes (500>400, 250>200), 8 fails, so it returns 4, and the decoded 500x250 is
	 * still at least the requested size.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Rounds half up for non-negative results: 100 * 1.125 = 112.5 gives 113. For negative results
	 * the cast truncates toward zero, so -4.5 gives -4.
	 */
	public int Scale(int v, float scale) {
		int rs = 0;
		float s = v * scale;
		if (s - (int) s >= 0.5f)
			rs = (int) s + 1;
		else
			rs = (int) s;
		return rs;
	}

	@Override
	public void onBackPressed() {
		// Follows the same path as the back button.
		if(enable_admob == 1) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				user_activity = UA_BACK;
			} else {
				stopAllMusic();
				Intent homeIntent = new Intent(PracticeFindPictures.this, HomeActivity.class);
				homeIntent.putExtra("DEFAULT_TAB", 2);
				startActivity(homeIntent);
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
				finish();
	        }
		} else {
			stopAllMusic();
			Intent homeIntent = new Intent(PracticeFindPictures.this, HomeActivity.class);
			homeIntent.putExtra("DEFAULT_TAB", 2);
			startActivity(homeIntent);
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
			finish();
		}
	}

	/**
	 * stopAllMusicTemp keeps mtts, so speech is still available after a pause. onStop shuts it down,
	 * and restoreTTS recreates it on resume.
	 */
	@Override
	protected void onPause() {
		// The banner is paused before super.onPause, and audio is stopped afterwards.
		if(adView!=null){
			adView.pause();
		 }
		super.onPause();
		stopAllMusicTemp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume after the first removes the grid and starts a fresh round, so a round that
		// was in progress is dropped without being scored; restoreTTS brings back the speech
		// engine that onStop shut down.
		if(initialized) {
			if(adView!=null){
				adView.resume();
			}
			if(chart_context == 1) {
				chart_context = 0;
				updateScoreCard();
			} else if(settings_context == 1) {
				settings_context = 0;
			}
			cleanResources();
			startGame();
			restoreTTS();
		}
	}
	
	/**
	 * Creates the speech engine again only if stopAllMusic has dropped it.
	 */
	private void restoreTTS() {
		if(mtts == null) {
			mtts = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (mtts != null && status != TextToSpeech.ERROR) {
							mtts.setLanguage(Locale.ENGLISH);
						}
					}
				});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases both players and shuts down text-to-speech.
		stopAllMusic();
	}
	
	/**
	 * Removes the grid views but keeps the arrays, so drawMainGrid still sees main_grid_dimensions
	 * as set and removes them again, which is harmless.
	 */
	private void cleanResources() {
		if(main_letter_views != null) {
			for(int i = 0; i < main_letter_views.length;i++) {
				activ_layout.removeView(main_letter_views[i]);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before super.onDestroy, and the grid views are removed after it.
		if (adView != null) {
			adView.destroy();
			}
		super.onDestroy();
		cleanResources();
	}
	
	/**
	 * Picks the target index, then fills the other slots by drawing at random and retrying any
	 * image already chosen, including the target. For example, with target elephant in slot 0, a
	 * draw of elephant or of an earlier pick is thrown away until three new animals are found.
	 */
	void selectRandomImages() {
		Random random = new Random();

		if (selected_images_ids != null) {
			selected_images_ids = null;
		}

		selected_images_array_size = rows * cols;

		selected_images_ids = new int[selected_images_array_size];

		int image_id = 0;
		
		target_id = random.nextInt(img_ids_all.length);
		
		// The target image always fills the first slot; the rest are distinct random images
		selected_images_ids[0] = img_ids_all[target_id];
		// Slot 0 is already filled, so filling starts at slot 1.
		int c = 1;
		while (c < selected_images_array_size) {
			image_id = img_ids_all[random.nextInt(img_ids_all.length)];
			if (!isExistInArray(image_id)) {
				selected_images_ids[c] = image_id;
				c++;
			}
		}
		
		List<Integer> myArray = new ArrayList<Integer>();
		for (int i = 0; i < selected_images_array_size; i++) {
			myArray.add(selected_images_ids[i]);
		} 
		
		// Shuffling gives the target a random cell instead of always the first.
		Collections.shuffle(myArray);
		
		if(shuffled_images_array != null) {
			shuffled_images_array = null;
		}
		
		shuffled_images_array = new int[myArray.size()];
		for(int i = 0; i < myArray.size(); i++) {
			shuffled_images_array[i] = myArray.get(i);
		}
	}
	
	private boolean isPictureUnique(int target_id) {
		for (int i = 0; i < unique_selected_ids.length; i++) {
			if (target_id == unique_selected_ids[i])
				return false;
		}
		return true;
	}
	
	/**
	 * Scans the whole array, including unfilled slots that still hold 0.
	 */
	private boolean isExistInArray(int id) {
		for (int i = 0; i < selected_images_ids.length; i++) {
			if (selected_images_ids[i] == id)
				return true;
		}
		return false;
	}

	String default_alphabets_mode;
	String[] image_names;

	/**
	 * The letter mode is fixed to "0", so it always becomes NORMAL_CAPS; only the background-music
	 * flag is read from storage.
	 */
	private void loadPreferences() {
		SharedPreferences pref = getSharedPreferences(MYPREFERENCES,
				Context.MODE_APPEND);
		default_alphabets_mode = "0";
		switch (default_alphabets_mode) {
		case "0":
			letter_mode = NORMAL_CAPS;
			break;
		case "1":
			letter_mode = NORMAL_SMALL;
			break;
		case "2":
			letter_mode = CURSIVE_CAPS;
			break;
		case "3":
			letter_mode = CURSIVE_SMALL;
			break;
		}
		bk_music_status = pref.getBoolean(BK_MUSIC_STATUS, false);
	}

	final int NORMAL_CAPS = 0;
	final int NORMAL_SMALL = 1;
	final int CURSIVE_CAPS = 2;
	final int CURSIVE_SMALL = 3;
	final int LETTER_MODE_NONE = 4;

	/**
	 * Overwritten by loadPreferences in onCreate before any text is drawn.
	 */
	int letter_mode = CURSIVE_CAPS;

	/**
	 * Sets case and font together; LETTER_MODE_NONE, or any other value, leaves the TextView
	 * unchanged.
	 */
	void writeText(TextView tv, String str) {
		switch (letter_mode) {
		case NORMAL_CAPS:
			tv.setTypeface(Typeface.DEFAULT);
			tv.setText(str.toUpperCase());
			break;
		case NORMAL_SMALL:
			tv.setTypeface(Typeface.DEFAULT);
			tv.setText(str.toLowerCase());
			break;
		case CURSIVE_CAPS:
			tv.setTypeface(custom_font);
			tv.setText(str.toUpperCase());
			break;
		case CURSIVE_SMALL:
			tv.setTypeface(custom_font);
			tv.setText(str.toLowerCase());
			break;
		}
	}

	/**
	 * The views currently being animated, shared by the reveal and exit runnables;
	 * anim_current_index is the next view to animate.
	 */
	View[] fill_img_anim = null;
	
	int anim_current_index = 0;
	Boolean anim_inprogress = false;
	
	final int SLIDEIN_LEFT = 0;
	final int SLIDEIN_RIGHT = 1;
	final int SLIDEIN_TOP = 2;
	final int SLIDEIN_BOTTOM = 3;

	final int LEFTIN_ANIM = 0;
	final int RIGHTIN_ANIM = 1;
	final int TOPIN_ANIM = 2;
	final int BOTTOMIN_ANIM = 3;
	
	/**
	 * Each row is an order of the four direction constants LEFTIN_ANIM to BOTTOMIN_ANIM;
	 * current_anim picks the row, and anim_current_index picks the direction for each exit step.
	 */
	int anim_sequence[][] = { { 0, 1, 2, 3 }, { 1, 0, 3, 2 }, { 2, 3, 0, 1 },
			{ 3, 2, 1, 0 } };
	int selected_anim_sequence[] = null;
	Handler animateHandler;
	
	/**
	 * Resets the shared animation state and starts the reveal chain 10 ms later; each step shows
	 * the next view.
	 */
	void slideInAnimation(int mode,View[] fill_view) {
		
		fill_img_anim = fill_view;
		anim_current_index = 0;
		anim_inprogress = true;
		selected_anim_sequence = anim_sequence[mode];
		
		animateHandler = new Handler();
		animateHandler.postDelayed(animateSlideInViews, 10);
	}
	
	// Shows the views one after another, each scaling down from double size
	Runnable animateSlideInViews = new Runnable() {
		@Override
		public void run() {
			
			ScaleAnimation scaleAnim = new ScaleAnimation(2.0f, 1.0f, 2.0f,
					1f, // Start and end values for the Y axis scaling
					Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
					Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
			scaleAnim.setDuration(100);
			scaleAnim.setFillAfter(true);
			scaleAnim.setRepeatCount(0);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {

						anim_current_index++;

						// Each step waits for the previous 100 ms scale animation plus a 100 ms
						// gap, so four views finish about 10 + 4*100 + 3*100 = 710 ms after the
						// start, which is when taps are unlocked.
						if (anim_current_index < main_letter_views.length) {
							Handler myHandler = new Handler();
							myHandler.postDelayed(animateSlideInViews, 100);
						} else {
							fill_img_anim = null;
							ignore_keys = 0;
							anim_current_index = 0;
							anim_inprogress = false;
						}
					}
			});
			
			playSound(R.raw.woosh);
			// fill_img_anim is null once a chain has ended, so a step that runs late does nothing.
			if (fill_img_anim != null) {
				fill_img_anim[anim_current_index]
						.setVisibility(View.VISIBLE);
				fill_img_anim[anim_current_index].startAnimation(scaleAnim);
			}

		}
	};
	
	/**
	 * Starts the exit chain for the current grid 10 ms later, using the same direction row as the
	 * reveal.
	 */
	void slideOutAnimation(int mode,View[] fill_view) {
		fill_img_anim = fill_view;
		anim_current_index = 0;
		anim_inprogress = true;
		selected_anim_sequence = anim_sequence[mode];
		slideout_animation = new Handler();
		slideout_animation.postDelayed(animateSlideOutViews, 10);
	}
	
	Handler slideout_animation;
	
	Runnable animateSlideOutViews = new Runnable() {
		@Override
		public void run() {

			TranslateAnimation animMoveOut = null;
			// Chooses the move for this step from the direction row: left and right move
			// horizontally to -1000 or +1000 design units, top and bottom move vertically.
			switch(selected_anim_sequence[anim_current_index]) {
				case LEFTIN_ANIM:
					animMoveOut = new TranslateAnimation(
							fill_img_anim[anim_current_index].getLeft(), Scale(-1000, m_fFrameX),
							0, 0);
				break;
				case RIGHTIN_ANIM:
					animMoveOut = new TranslateAnimation(
							fill_img_anim[anim_current_index].getLeft(), Scale(1000, m_fFrameX),
							0, 0);
				break;
				case TOPIN_ANIM:
					animMoveOut = new TranslateAnimation(
							0, 0,
							fill_img_anim[anim_current_index].getTop(), Scale(-1000, m_fFrameY));
				break;
				case BOTTOMIN_ANIM:
					animMoveOut = new TranslateAnimation(
							0, 0,
							fill_img_anim[anim_current_index].getTop(), Scale(1000, m_fFrameY));
				break;
			}
			
			animMoveOut.setDuration(100);
			animMoveOut.setRepeatCount(0);
			
			animMoveOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {

						anim_current_index++;

						if (anim_current_index < fill_img_anim.length) {
							Handler myHandler = new Handler();
							myHandler.postDelayed(animateSlideOutViews, 100);
						} else {
							for (int i = 0; i < fill_img_anim.length; i++) {
								fill_img_anim[i].clearAnimation();
							}
							slideout_animation.removeCallbacks(animateSlideOutViews);
							fill_img_anim = null;
							anim_current_index = 0;
							anim_inprogress = false;
							Handler myHandler = new Handler();
							myHandler.postDelayed(startNextGame, 100);
						}
				}
			});
			
			playSound(R.raw.woosh);
			fill_img_anim[anim_current_index]
					.setVisibility(View.VISIBLE);
			// Every grid view starts the fade-in animation at the same time.
			for (int i = 0; i < fill_img_anim.length; i++) {
				fill_img_anim[i].startAnimation(animFadeIn);
			}

			// clearSlideAnim ends the exit phase 100 ms later and queues the next round.
			Handler myHandler = new Handler();
			myHandler.postDelayed(clearSlideAnim, 100);
		}
	
	};
	
	/**
	 * Resets the shared animation state, then starts the next round after another 100 ms, about
	 * 210 ms after slideOutAnimation was called.
	 */
	Runnable clearSlideAnim = new Runnable() {
		@Override
		public void run() {
			fill_img_anim = null;
			anim_current_index = 0;
			anim_inprogress = false;
			Handler myHandler = new Handler();
			myHandler.postDelayed(startNextGame, 100);
		}
	};


	/**
	 * 30 star views: 30 / 5 sizes gives 6 per size, one for each of the 6 star images.
	 */
	final int ANIMATE_STAR_COUNT = 30;
	final int MAX_TOTAL_GAME_STARS = 3;
	ImageView[] iv_animate_stars = new ImageView[ANIMATE_STAR_COUNT];

	int[] animate_star_sizes = { 12, 16, 18, 24, 28 };
	int[] animate_star_img_ids = { R.drawable.animate_star1, R.drawable.animate_star2,
			R.drawable.animate_star3, R.drawable.animate_star4, 
			R.drawable.animate_star5, R.drawable.animate_star6 };
	
	/**
	 * 1 for a correct answer and 0 for a wrong one; set by handleImageClick and read by
	 * saveGameScore and updateScoreCard.
	 */
	int current_game_status = 1;
	
	/**
	 * Removes the old grid, saves the result of the round just played (which also refreshes the
	 * score card), then starts a new round.
	 */
	Runnable startNextGame = new Runnable() {
		@Override
		public void run() {
			cleanResources();
			saveGameScore();
			startGame();
	    }
	};
	
	// Bursts the stars outward from the centre of the given grid cell
	private void animateStars(int grid_no) {
		Random random = new Random();

		// The start point is the cell centre in pixels. Cell (25, 75, 445, 315) has centre (235,
		// 195), which at factors 2.0 and 1.6875 becomes (470, 329).
		int fromX = Scale(main_grid_dimensions[grid_no].left
				+ (main_grid_dimensions[grid_no].width() / 2), m_fFrameX);
		int fromY = Scale(main_grid_dimensions[grid_no].top
				+ (main_grid_dimensions[grid_no].height() / 2), m_fFrameY);

		for (int i = 0; i < ANIMATE_STAR_COUNT; i++) {

			TranslateAnimation anim;

			// A coin flip sends each star either down and right or up and left, by 0 to 149 design
			// units on each axis.
			if (random.nextInt(2) == 1) {
				anim = new TranslateAnimation(fromX, fromX
						+ Scale(random.nextInt(150), m_fFrameX), fromY, fromY
						+ Scale(random.nextInt(150), m_fFrameY));
			} else {
				anim = new TranslateAnimation(fromX, fromX
						- Scale(random.nextInt(150), m_fFrameX), fromY, fromY
						- Scale(random.nextInt(150), m_fFrameY));
			}

			anim.setDuration(700L);
			anim.setFillAfter(false);
			anim.setRepeatCount(0);

			iv_animate_stars[i].setVisibility(View.VISIBLE);
			iv_animate_stars[i].bringToFront();
			iv_animate_stars[i].startAnimation(anim);
			iv_animate_stars[i].setVisibility(View.GONE);
		}
	}

	Runnable showCorrectWord = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	final int ROW_PADING = 10;
	final int COL_PADDING = 10;
	
	/**
	 * Reuses this round's current_anim so the exit follows the same direction row as the reveal.
	 */
	private void gameNextLevel() {
		slideOutAnimation(current_anim,main_letter_views);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from settings, the music flag is copied into this screen's preferences file
		// and then read back.
		switch (requestCode) {
		case RESULT_SETTINGS:
			settings_context = 0;
			saveUserSettings();
			loadPreferences();
			break;
		}
	}
	
	/**
	 * Save user settings.
	 */
	private void saveUserSettings() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String defaultAlphabetsModePrefKey = sharedPrefs.getString("defaultLaunchPrefKey", "NULL");
		String defaultContentModePrefKey = sharedPrefs.getString("defaultAlphabetsModePrefKey", "NULL");
		
		SharedPreferences preferences = getSharedPreferences(MYPREFERENCES, Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		
		// Only the music flag is copied from the default preferences into MYPREFERENCES.
		bk_music_status = sharedPrefs.getBoolean("bkMusicPrefKey", false);
		editor.putBoolean(BK_MUSIC_STATUS, bk_music_status);
		editor.commit();
		
	}
	
	AnimationDrawable happy_animation;
	AnimationDrawable sad_animation;
	ScaleAnimation scaleHappy;
	ScaleAnimation scaleStars;
	
	int current_wins = 0;
	int current_lost = 0;
	
	/**
	 * Score column at x 870 to 930 in design units: happy face at 150 to 210, win count at 210 to
	 * 255, sad face at 300 to 360, loss count at 360 to 405, chart icon at 450 to 500.
	 */
	Rect iv_happy_dim = new Rect(870, 150, 870 + 60, 150 + 60);
	
	Rect tv_wins_dim = new Rect(870, 210, 870 + 60, 210 + 45);
	
	Rect iv_sad_dim = new Rect(870, 300, 870 + 60, 300 + 60);
	
	ImageView iv_happy;
	ImageView iv_sad;
	ImageView iv_performance;
	
	TextView tv_lost;
	TextView tv_wins;
	
	Rect tv_lost_dim = new Rect(870, 360, 870 + 60, 360 + 45);
	
	Rect iv_perf_dim = new Rect(870, 450, 870 + 60, 450 + 50);
	
	int current_star = 0;
	
	final String PRACTICE_FIND_PICTURES_GAME_HISTORY = "PRACTICE_FIND_PICTURES_GAME_HISTORY";
	
	/**
	 * Builds the score column once; the null check on iv_happy keeps later calls from adding the
	 * views again. The face animations are one-shot, three frames ending on the first frame (600
	 * ms happy, 450 ms sad), and scaleHappy is a 1 s shrink from double size shared by both
	 * counters.
	 */
	private void drawScoreCard() {
		
		
		if(iv_happy == null) {
			iv_happy = new ImageView(this);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Scale(iv_happy_dim.width(), m_fFrameX), Scale(iv_happy_dim.height(), m_fFrameY));
			params.leftMargin = Scale(iv_happy_dim.left, m_fFrameX);
			params.topMargin = Scale(iv_happy_dim.top, m_fFrameY);
			iv_happy.setLayoutParams(params);
			iv_happy.setImageDrawable(getScaledDrawable(this,
					m_fFrameX, m_fFrameY, R.drawable.happy1,
					iv_happy_dim.width(), iv_happy_dim.height()));
			activ_layout.addView(iv_happy, params);
			
			iv_sad = new ImageView(this);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Scale(iv_sad_dim.width(), m_fFrameX), Scale(iv_sad_dim.height(), m_fFrameY));
			params1.leftMargin = Scale(iv_sad_dim.left, m_fFrameX);
			params1.topMargin = Scale(iv_sad_dim.top, m_fFrameY);
			iv_sad.setLayoutParams(params1);
			iv_sad.setImageDrawable(getScaledDrawable(this,
					m_fFrameX, m_fFrameY, R.drawable.sad1,
					iv_sad_dim.width(), iv_sad_dim.height()));
			activ_layout.addView(iv_sad, params1);
			
			iv_performance = new ImageView(this);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Scale(iv_perf_dim.width(), m_fFrameX), Scale(iv_perf_dim.height(), m_fFrameY));
			params2.leftMargin = Scale(iv_perf_dim.left, m_fFrameX);
			params2.topMargin = Scale(iv_perf_dim.top, m_fFrameY);
			iv_performance.setLayoutParams(params2);
			iv_performance.setImageDrawable(getScaledDrawable(this,
					m_fFrameX, m_fFrameY, R.drawable.line_chart,
					iv_perf_dim.width(), iv_perf_dim.height()));
			iv_performance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchPerformanceChart();
				}
			});
			activ_layout.addView(iv_performance, params2);
			
			Drawable happy_frame1 = getScaledDrawable(this,
					m_fFrameX, m_fFrameY, R.drawable.happy1,
					iv_happy_dim.width(), iv_happy_dim.height());
			
			Drawable happy_frame2 = getScaledDrawable(this,
					m_fFrameX, m_fFrameY, R.drawable.happy2,
					iv_happy_dim.width(), iv_happy_dim.height());
			
			Drawable sad_frame1 = getScaledDrawable(this,
					m_fFrameX, m_fFrameY, R.drawable.sad1,
					iv_sad_dim.width(), iv_sad_dim.height());
			
			Drawable sad_frame2 = getScaledDrawable(this,
					m_fFrameX, m_fFrameY, R.drawable.sad2,
					iv_sad_dim.width(), iv_sad_dim.height());
			
			
			happy_animation = new AnimationDrawable();
			happy_animation.setOneShot(true);
			happy_animation.addFrame(happy_frame1, 200);
			happy_animation.addFrame(happy_frame2, 200);
			happy_animation.addFrame(happy_frame1, 200);

			sad_animation = new AnimationDrawable();
			sad_animation.setOneShot(true);
			sad_animation.addFrame(sad_frame1, 150);
			sad_animation.addFrame(sad_frame2, 150);
			sad_animation.addFrame(sad_frame1, 150);
			
			scaleHappy = new ScaleAnimation(2.0f, 1.0f, 2.0f,
					1f, // Start and end values for the Y axis scaling
					Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
					Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
			
			scaleHappy.setDuration(1000);
			scaleHappy.setFillAfter(false);
			
			tv_wins = new TextView(this);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Scale(tv_wins_dim.width(),
					m_fFrameX), Scale(tv_wins_dim.height(), m_fFrameY));
			params3.leftMargin = Scale(tv_wins_dim.left, m_fFrameX);
			params3.topMargin = Scale(tv_wins_dim.top, m_fFrameY);
			tv_wins.setLayoutParams(params3);
			tv_wins.setText("0");
			// Text size is 30 design units scaled by the horizontal factor.
			tv_wins.setTextSize(TypedValue.COMPLEX_UNIT_PX, Scale(30, m_fFrameX));
			tv_wins.setGravity(Gravity.CENTER);
			tv_wins.setTextColor(Color.GREEN);
			tv_wins.setTypeface(null, Typeface.BOLD);

			activ_layout.addView(tv_wins);
			
			
			tv_lost = new TextView(this);
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(Scale(tv_lost_dim.width(),
					m_fFrameX), Scale(tv_lost_dim.height(), m_fFrameY));
			params4.leftMargin = Scale(tv_lost_dim.left, m_fFrameX);
			params4.topMargin = Scale(tv_lost_dim.top, m_fFrameY);
			tv_lost.setLayoutParams(params4);
			tv_lost.setTextSize(TypedValue.COMPLEX_UNIT_PX, Scale(30, m_fFrameX));
			tv_lost.setText("0");
			tv_lost.setGravity(Gravity.CENTER);
			tv_lost.setTextColor(Color.RED);
			tv_lost.setTypeface(null, Typeface.BOLD);
			activ_layout.addView(tv_lost);
			
		}
	}
	
	/**
	 * Plays the happy or sad face for the last result and bumps the matching counter. start() is
	 * posted so it runs after the drawable has been set on the view. The counters show this
	 * session's current_wins and current_lost, not the stored totals.
	 */
	void updateScoreCard() {
				if(current_game_status == 1) {
					iv_happy.setImageDrawable(happy_animation);
					iv_happy.post(new Runnable() {
							@Override
							public void run() {
								happy_animation.start();
						    }
					});
					
					tv_wins.setText(String.format("%d", current_wins));
					tv_wins.startAnimation(scaleHappy);
					
				} else {
					iv_sad.setImageDrawable(sad_animation);
					iv_sad.post(new Runnable() {
							@Override
							public void run() {
								sad_animation.start();
						    }
					});
					tv_lost.setText(String.format("%d", current_lost));
					tv_lost.startAnimation(scaleHappy);
				}
	}
	
	/**
	 * The chart opens only when stored history exists and is not the "NULL" default or empty;
	 * otherwise a dialog reports no data.
	 */
	private void launchPerformanceChart() {
		SharedPreferences pref = getSharedPreferences(MYPREFERENCES,
				Context.MODE_APPEND);
		String game_history = pref.getString(PRACTICE_FIND_PICTURES_GAME_HISTORY, "NULL");
		if(!"NULL".equals(game_history) && !"".equals(game_history)) {
			Intent chartIntent = new Intent(this, PerformanceChart.class);
			chartIntent.putExtra("CHART_MODE", 1);
			startActivity(chartIntent);
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_right_out);
		} else {
			new AlertDialog.Builder(this)
					.setTitle("Performance Chart").setMessage("No Data")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d,
										int which) {

								}
							}).show();
		}
	}
	
	/**
	 * Adds one to the stored total and to either wins or losses, plus the matching session
	 * counter, and records the result in today's history. For example, stored totals of 9 games
	 * and 5 wins become 10 and 6 after a win. The history is committed by saveGameData, while
	 * these counts are committed at the end.
	 */
	private void saveGameScore() {
		
		SharedPreferences pref = getSharedPreferences(MYPREFERENCES,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();

		int total_games = pref.getInt(PRACTICE_FIND_PICTURES_TOTAL, 0);
		total_games++;
		editor.putInt(PRACTICE_FIND_PICTURES_TOTAL, total_games);

		if (current_game_status == 1) {
			int total_wins = pref.getInt(PRACTICE_FIND_PICTURES_WIN, 0);
			total_wins++;
			current_wins++;
			editor.putInt(PRACTICE_FIND_PICTURES_WIN, total_wins);
			addToGameData(true);
		} else{
			int total_lost = pref.getInt(PRACTICE_FIND_PICTURES_LOST, 0);
			total_lost++;
			current_lost++;
			editor.putInt(PRACTICE_FIND_PICTURES_LOST, total_lost);
			addToGameData(false);
		}

		updateScoreCard();
		
		editor.commit();

	}
	
	/**
	 * Places every star at margin (0, 0) and hides it, so the translate start points in
	 * animateStars act as absolute pixel positions; row i uses size i and column j uses star image
	 * j.
	 */
	private void initAnimateStars() {
		int repeats = ANIMATE_STAR_COUNT / animate_star_sizes.length;
		int imagecount = 0;
		for (int i = 0; i < animate_star_sizes.length; i++) {
			for (int j = 0; j < repeats; j++) {
				
				iv_animate_stars[imagecount] = new ImageView(this);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Scale(animate_star_sizes[i], m_fFrameX),
						Scale(animate_star_sizes[i], m_fFrameY));
				params.leftMargin = 0;
				params.topMargin = 0;

				iv_animate_stars[imagecount].setVisibility(View.INVISIBLE);
				iv_animate_stars[imagecount].setLayoutParams(params);
				iv_animate_stars[imagecount].setImageDrawable(getScaledDrawable(
						this,
						m_fFrameX, 
						m_fFrameY, 
						animate_star_img_ids[j], 
						animate_star_sizes[i],
						animate_star_sizes[i]));
				activ_layout.addView(iv_animate_stars[imagecount]);
				imagecount++;
			}
		}
	}
	
	/**
	 * The year is a 4-wide string and the month comes from Calendar, so it is 0-based. A result
	 * joins today's record if it is the latest one; otherwise a new day record is appended. Either
	 * way, the whole history is rewritten.
	 */
	private void addToGameData(Boolean win) {
		Calendar c = Calendar.getInstance();
		String yr = String.format("%4s", c.get(Calendar.YEAR));
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);

		if (current_gameData.isDayEqual(yr, m, d)) {
			current_gameData.addGameData(win);
		} else {
			current_gameData = new gameData(yr, m, d);
			current_gameData.addGameData(win);
			gameList.add(current_gameData);
		}
		saveGameData();
	}

	/**
	 * Joins the records' strings with no separator, so createGameDataList can read them back only
	 * if each getString result ends with ';' and contains no other ';'.
	 */
	private void saveGameData() {
		String str = "";
		for (int i = 0; i < gameList.size(); i++) {
			str = str + gameList.get(i).getString();
		}

		SharedPreferences sharedPrefs = getSharedPreferences(MYPREFERENCES,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(PRACTICE_FIND_PICTURES_GAME_HISTORY, str);
		editor.commit();
	}
	
	private void loadAnimations() {
		animFadeIn = AnimationUtils.loadAnimation(this, R.anim.text_fade_in);
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animFadeIn_2500 = AnimationUtils.loadAnimation(this, R.anim.fade_in_2500);
		animShake = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
	}
	
	// The stored history is a sequence of ';'-terminated day records
	private void createGameDataList() {
		// The "NULL" default contains no ';', so a missing history yields no records and falls
		// through to creating today's record.
		SharedPreferences pref = getSharedPreferences(MYPREFERENCES,
				Context.MODE_APPEND);
		String game_history = pref.getString(PRACTICE_FIND_PICTURES_GAME_HISTORY, "NULL");
		if (game_history != null) {
			int beginIndex = 0;

			while (true) {
				int endIndex = game_history.indexOf(';', beginIndex);
				if (endIndex == -1) {
					break;
				}
				// Each piece keeps its ';' (endIndex + 1). For example, "A;B;" gives "A;" then
				// "B;", and any text after the last ';' is skipped.
				String subStr = game_history.substring(beginIndex, endIndex + 1);
				gameData newData = new gameData(subStr);
				gameList.add(newData);
				beginIndex = endIndex + 1;
			}

			// If the latest stored record is not today, a new empty record for today is appended
			// and becomes current.
			if ((current_gameData = getCurrentDateGame()) == null) {
				Calendar c = Calendar.getInstance();
				String yr = String.format("%4s", c.get(Calendar.YEAR));
				int m = c.get(Calendar.MONTH);
				int d = c.get(Calendar.DAY_OF_MONTH);
				gameData newData = new gameData(yr, m, d);
				gameList.add(newData);
				current_gameData = newData;
			}
		} else {
			Calendar c = Calendar.getInstance();
			String yr = String.format("%4s", c.get(Calendar.YEAR));
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DAY_OF_MONTH);
			gameData newData = new gameData(yr, m, d);
			gameList.add(newData);

		}
	}
		
	// Only the most recent record is checked against today's date
	private gameData getCurrentDateGame() {
		Calendar c = Calendar.getInstance();
		String yr = String.format("%4s", c.get(Calendar.YEAR));
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		// Every case that is not a match on the last record returns null.
		int i = gameList.size() - 1;
		if (i >= 0) {
			gameData lastData = gameList.get(i);
			if (lastData.isDayEqual(yr, m, d)) {
				return lastData;
			} else if (lastData.isDateBelowRange(yr, m, d)) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Day records in stored order; after createGameDataList the last one is current_gameData.
	 */
	ArrayList<gameData> gameList = new ArrayList<gameData>();
	ArrayList<gameData> gameRangeList = new ArrayList<gameData>();

	gameData current_gameData = null;
	
	Animation animShake;
	Animation animFadeIn;
	Animation animFadeOut;
	Animation animFadeIn_2500;
	
	void playText(String str) {
		// QUEUE_FLUSH replaces anything still queued; nothing is spoken while the engine is null.
		if (mtts != null) {
			if(mtts.isSpeaking()) {
				mtts.stop();
			}
			if(str != null) {
				mtts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
			}
		}		
	}
	
	/**
	 * Releases the effects player only; an animal sound in mpa keeps playing.
	 */
	void stopSpeech() {
		if(mp != null) {
			mp.release();
			mp = null;
		}
		if(mtts != null && mtts.isSpeaking()) {
			mtts.stop();
		}
	}
	
	private void stopAllMusicTemp() {
		// Leaves mpa and the speech engine alive, so sound and speech work again after resume
		// without restoreTTS.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		if (mtts != null) {
			if (mtts.isSpeaking()) {
				mtts.stop();
			}
		}			
	}
	
	/**
	 * Unlike stopAllMusicTemp, this also releases the animal sound and shuts down and drops mtts,
	 * so restoreTTS must run before speech is used again.
	 */
	private void stopAllMusic() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		if (mpa != null) {
			mpa.release();
			mpa = null;
		}
		if (mtts != null) {
			if (mtts.isSpeaking()) {
				mtts.stop();
			}
			mtts.shutdown();
			mtts = null;
		}			
	}
	
	void stopPlayText() {
		if(mtts != null && mtts.isSpeaking()) {
			mtts.stop();
		}
	}

	
	/**
	 * Each effect gets a new player after the previous effect player is released;
	 * MediaPlayer.create returns null when it fails, and that case is skipped.
	 */
	void playSound(int sound_id) {
		if(mp != null) {
			mp.release();
			mp = null;
		}
		mp = MediaPlayer.create(getApplicationContext(), sound_id);
		if(mp != null) 
			mp.start();
	}
	
	/**
	 * Same pattern as playSound but in the mpa slot, so effects and animal sounds do not stop each
	 * other.
	 */
	void playAnimalSound(int sound_id) {
		if(mpa != null) {
			mpa.release();
			mpa = null;
		}
		mpa = MediaPlayer.create(getApplicationContext(), sound_id);
		if(mpa != null) 
			mpa.start();
	}
	
	TextView tv_help_text;
	Rect tv_help_text_dimensions = new Rect(100, 20, 100 + 800, 20 + 60);
	
	String first_text = null;
	
	void showHelpText() {
		if(tv_help_text == null) {
		}
	}
	
	/**
	 * Created once, on the first call; the header box is 600x70 design units at (80, 10) with
	 * 40-unit text scaled by the horizontal factor.
	 */
	void writeHeaderText() {
		Rect tv_image_name_dim = new Rect(80, 10, 80 + 600, 10 + 70);
		if(tv_image_name == null) {
			tv_image_name = new TextView(this);
		
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					Scale(tv_image_name_dim.width(), m_fFrameX),
					Scale(tv_image_name_dim.height(), m_fFrameY));
			params.leftMargin = Scale(tv_image_name_dim.left, m_fFrameX);
			params.topMargin = Scale(tv_image_name_dim.top, m_fFrameY);
			tv_image_name.setGravity(Gravity.CENTER);
			tv_image_name.setTextColor(Color.MAGENTA);
			tv_image_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, Scale(40, m_fFrameX));
			tv_image_name.setText("Listen sound & select Animal");
			tv_image_name.setLayoutParams(params);
			tv_image_name.setTypeface(null, Typeface.BOLD);
			activ_layout.addView(tv_image_name, params);
		}
	}
}
