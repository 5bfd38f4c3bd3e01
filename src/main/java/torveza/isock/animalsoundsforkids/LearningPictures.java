/*
 * Runs a full-screen, landscape picture book of 35 animals. Its layout is built in a 960×640
 * design space, and every position and size is multiplied by the m_fFrameX/m_fFrameY factors.
 * onCreate sizes the root layout, reads preferences, loads strings and the speech engine, then
 * posts initUsingThread, which builds the ViewPager, the labels, the navigation icons, their click
 * handlers and the ads. Page 0 is a thumbnail grid that plays a sound when tapped. Page n shows
 * animal n-1 as the background, and it also speaks the animal's name and plays its sound. The back
 * and exit paths show a loaded interstitial first and leave from its close callback; otherwise
 * they leave at once.
 */
package torveza.isock.animalsoundsforkids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class LearningPictures extends Activity {
	RelativeLayout activ_layout, ads_layout;
	ImageView iv_back,iv_exit;
	ImageView iv_prev;
	ImageView iv_next;
	ImageView iv_alphalist;
	private GestureDetector gestureDetector;
	final int IMG_BACK = 0;
	final int IMG_EXIT = 1;
	final int  IMG_PREV = 2;
	final int IMG_NEXT = 3;
	final int IMG_ALPHALIST = 4;
	/**
	 * Design-space rectangles for the back, exit, prev, next and keypad icons, indexed by the
	 * IMG_* constants. E.g. exit at left 888 on a 1920-pixel-wide screen (factor 2) gets a left
	 * margin of 1776.
	 */
	Rect[] image_coordinates = {new Rect(10,5,72,69),new Rect(888,5,950,69),new Rect(10,300,74,364),new Rect(888,300,950,364),new Rect(832,5,885,69)};
	TextToSpeech mtts;
	AdView adView;
	/**
	 * Drawables for the same five icons, in the same order as image_coordinates and the IMG_*
	 * constants.
	 */
	int[] img_drawable_ids={R.drawable.back,R.drawable.exit,R.drawable.prev,R.drawable.next,R.drawable.keypad};
	/**
	 * Holds 35 entries, parallel by index with mAnimals_sound_ids, mAnimals_names_dimensions,
	 * animals_grid_letters_dimensions and the two name string arrays. Pager page p (1..35) uses
	 * index p-1.
	 */
	int[] mAnimals_img_ids = {R.drawable.baboon,R.drawable.bear,R.drawable.buffalo,R.drawable.camel,R.drawable.cat,R.drawable.cheetah,R.drawable.chimpanzee,R.drawable.chipmunk,R.drawable.cow,R.drawable.deer,R.drawable.dinosaur,R.drawable.dog,R.drawable.donkey,R.drawable.elephant,R.drawable.fox,R.drawable.gorilla,R.drawable.horse,
			R.drawable.hyena,R.drawable.jackal,R.drawable.lemur,R.drawable.leopard,R.drawable.lion,R.drawable.meerkat,R.drawable.monkey,R.drawable.panda,R.drawable.pig,R.drawable.polarbear,R.drawable.puma,R.drawable.rabbit,R.drawable.rat,R.drawable.rhinoceros,R.drawable.squirrel,R.drawable.tiger,R.drawable.wolf,R.drawable.zebra};
	int[] mAnimals_sound_ids = {R.raw.baboon,R.raw.bear,R.raw.buffalo,R.raw.camel,R.raw.cat,R.raw.cheetah,R.raw.chimpanzee,R.raw.chipmunk,R.raw.cow,R.raw.deer,R.raw.dinosaur,R.raw.dog,R.raw.donkey,R.raw.elephant,R.raw.fox,R.raw.gorilla,R.raw.horse,R.raw.hyena,R.raw.jackal,R.raw.lemur,R.raw.leopard,R.raw.lion,R.raw.meerkat,R.raw.monkey,R.raw.panda,R.raw.pig,R.raw.polarbear,R.raw.puma,R.raw.rabbit,R.raw.rat,R.raw.rhinoceros,R.raw.squirrel,R.raw.tiger,R.raw.wolf,R.raw.zebra};

	String[] mAnimals_names;
	String[] mAnimals_names_default;
	/**
	 * Label box for each animal in design space. Its width and height size the main name label,
	 * and its bottom edge is where the default-language label starts. E.g. entry 0
	 * (400,30,800,120) gives a 400×90 box.
	 */
	Rect[] mAnimals_names_dimensions =  {new Rect(400,30,800,120),new Rect(125,85,500,175),new Rect(30,350,500,450),new Rect(130,250,600,340),new Rect(130,80,400,180),new Rect(300,30,900,120),new Rect(30,80,600,170),new Rect(400,30,800,120),new Rect(50,80,500,170),new Rect(50,110,500,200),new Rect(300,50,800,140),new Rect(30,80,400,180),new Rect(400,30,845,120),new Rect(80,250,550,360),new Rect(400,60,850,150),new Rect(50,90,500,180),new Rect(110,85,815,175),new Rect(125,250,600,350),new Rect(80,250,500,340),new Rect(600,250,950,340),new Rect(230,30,775,120),new Rect(550,120,800,210),new Rect(55,105,500,195),new Rect(50,90,500,200),new Rect(50,80,400,180),new Rect(300,80,600,180),new Rect(450,90,900,190),new Rect(90,80,450,180),new Rect(450,90,950,190),new Rect(100,70,400,170),new Rect(180,40,600,140),new Rect(70,70,500,170),new Rect(400,50,800,150),new Rect(200,30,600,130),new Rect(450,30,900,130)};
	/**
	 * Screen width and height in pixels, filled by setLayout.
	 */
	int sw=0,sh=0;
	Typeface custom_font = null;
	/**
	 * Screen size divided by the 960×640 design size, set in setLayout. Every call to Scale
	 * depends on them.
	 */
	float m_fFrameX = 0.0f,m_fFrameY = 0.0f;
    
    Animation zoomout,zoomin;
    
    Bitmap scaledbmp;
    /**
     * Becomes true only at the end of initUsingThread. onResume checks it before touching the
     * banner or the speech engine.
     */
    Boolean initialized = false;
    
    InterstitialAd mInterstitialAd;
    TextView tv_image_name,textView,tv_anim_default,textViewDefault;
    TextViewAnim tv_anim;
	int current_zoom = 0;
    String selected_lang = "en";
    /**
     * Runs on the main thread through the Handler posted in onCreate. The order matters.
     * selected_lang must be read before createSlideView, which decides from it whether
     * textViewDefault exists. The pager is added before drawLayout, so the icons added later sit
     * above it. setActionHandler needs the views made by drawLayout.
     */
    Runnable initUsingThread = new Runnable() {
	    public void run() {
	    	selected_lang = getSelectedLanguage();
	    	createSlideView();
	    	drawLayout();
	    	setActionHandler();
	    	initAds();
	    	initialized = true;
	    }
	};
	
	/**
	 * Records which button showed the interstitial, so onAdClosed knows whether to go to
	 * HomeActivity or simply finish.
	 */
	final int UA_BACK = 1, UA_CLOSE = 2;
	int user_activity = UA_BACK;
	final int enable_admob = 1;
	final String MYPREFERENCES = "AnimalSounds",DEFAULT_LAUNCH = "DEFAULT_LAUNCH";
	final String BK_MUSIC_STATUS = "BK_MUSIC_STATUS";
	MediaPlayer mp;
	Boolean bk_music_status = false;
	final String LANG_OPTION = "LANG_OPTION";
	
	 /**
	  * Letter modes read by writeText. loadPreferences overwrites the CURSIVE_CAPS start value.
	  */
	 final int NORMAL_CAPS = 0;
	 final int NORMAL_SMALL = 1;
	 final int CURSIVE_CAPS = 2;
	 final int CURSIVE_SMALL = 3;
	 final int LETTER_MODE_NONE = 4;
	 int letter_mode = CURSIVE_CAPS;
	 
	 /**
	  * Holds 0 for the grid page and 1..35 for an animal page. Array lookups subtract 1.
	  */
	 int current_img_pos = 0;
	 
	 /**
	  * Set to 0 when a drag starts and to 1 once the label has been refreshed. It lets the idle
	  * state redraw the label when a drag ends on the same page without a new selection.
	  */
	 int text_update_flag = 0;
	 int playSoundStatus = 0;
	 int playSoundLocation = 0;
	 Animation animFadeOut,animFadein;
	 String default_alphabets_mode;
	 
	 /**
	  * requestWindowFeature must come before setContentView, which happens inside setLayout.
	  * setLayout must also run before init and the posted setup, because they all scale by its
	  * factors.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    
		    setLayout();
		    loadPreferences();
		    init();
		    Handler myHandler = new Handler();
			// The 10 ms post lets onCreate return before the heavier view, bitmap and ad setup
			// runs.
			myHandler.postDelayed(initUsingThread, 10);
	    }
	 
	 /**
	  * Returns the saved language code, or "en" when none is stored. Any value other than "en"
	  * adds the second, default-name label.
	  */
	 private String getSelectedLanguage(){
			SharedPreferences mainPref =  getSharedPreferences(MYPREFERENCES,Context.MODE_APPEND);
			return mainPref.getString(LANG_OPTION, "en");
		}
	 
	 /**
	  * Places the banner in a band starting at design y 540 and 100 design pixels tall, the bottom
	  * of the 640 frame. E.g. with sh 1280 (factor 2) it sits at 1080 and is 200 pixels high. Uses
	  * sw, m_fFrameY and activ_layout, so setLayout must already have run.
	  */
	 private void initAds(){
		 adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getResources().getString(R.string.learning_pictures_ad_unit));
			
			ads_layout = new RelativeLayout(this);
			RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(sw,Scale(100,m_fFrameY));
			lpv.leftMargin = 0;
			lpv.topMargin = Scale(540,m_fFrameY);
			ads_layout.setLayoutParams(lpv);
			ads_layout.setGravity(Gravity.BOTTOM);
			activ_layout.addView(ads_layout, lpv);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			ads_layout.addView(adView, params);
		    
		    // The banner request is tagged for child-directed treatment.
		    AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("980BA1EB7CF0C45BE49F7DDEF7CAB8B2").build();
		    adView.loadAd(adRequest);
		    
		    mInterstitialAd = new InterstitialAd(this);
	        mInterstitialAd.setAdUnitId(getResources().getString(R.string.animals_interstitials));
	        // Navigation after an interstitial happens here, not in the click handler that showed
	        // the ad.
	        mInterstitialAd.setAdListener(new AdListener() {
	            public void onAdClosed() {
	                // Perform action when the Ad is closed.
	            	if(user_activity == UA_BACK){
	            		stopAllMusic();
	            		Intent homeIntent = new Intent(LearningPictures.this,HomeActivity.class);
	            		homeIntent.putExtra("DEFAULT_TAB", 0);
	            		 startActivity(homeIntent);
	                     overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	            		 finish();
	            	}
	            	else{
	            		stopAllMusic();
	            		finish();
	            	}
	            }
	        });
	        requestNewInterstitial();
	 }
	 /**
	  * Loads an interstitial into mInterstitialAd. Callers check isLoaded() before show(), so they
	  * fall back to leaving directly while it has not loaded.
	  */
	 private void requestNewInterstitial() {
	        AdRequest adRequest = new AdRequest.Builder()
	                .addTestDevice("980BA1EB7CF0C45BE49F7DDEF7CAB8B2")
	                .build();

	        mInterstitialAd.loadAd(adRequest);
	    }
	 
	 /**
	  * Speaks the default-language name at index id directly, with no -1 page offset.
	  */
	 private void onClickDefaultPictureName(int id){
		 playText(mAnimals_names_default[id]);
	 }
	 
	 /**
	  * Silent while the engine is shut down (mtts null). Any current utterance is stopped first,
	  * and QUEUE_FLUSH replaces anything queued. A null text only stops speech.
	  */
	 void playText(String text){
	    	if(mtts!=null){
	    		if(mtts.isSpeaking()){
	    			mtts.stop();
	    		}
	    		if(text!=null){
	        		mtts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	        	}
	    	}
	   }
	 
	 /**
	  * Releases the sound player and stops speaking, but keeps the speech engine alive.
	  */
	 void stopSpeech(){
		 if(mp!=null){
	    		mp.release();
	    		mp = null;
	     }
		 if(mtts !=null && mtts.isSpeaking()){
			 mtts.stop();
		 }
	 }
	 
	 /**
	  * Also shuts down the engine; it runs before every exit from the screen and in onStop.
	  */
	 void stopAllMusic(){
		 stopSpeech();
		 shutdownSpeech();
	 }
	 
	 /**
	  * Shutting the engine down and dropping the reference makes restoreTTS build a new one on the
	  * next onResume.
	  */
	 void shutdownSpeech(){
		 if(mtts !=null){
			 if(mtts.isSpeaking()){
				 mtts.stop();
			 }
			 mtts.shutdown();
			 mtts = null;
		 }
	 }
	  
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	 }
	 
	 /**
	  * Must run after drawLayout, since it attaches to the icon views that method creates.
	  */
	 private void setActionHandler(){
		 
		 iv_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When an ad is shown, leaving is deferred to onAdClosed. user_activity is set
					// right after show(), before the user can close the ad.
					if(mInterstitialAd.isLoaded()){
						mInterstitialAd.show();
						user_activity = UA_BACK;
					}
					else{
					    stopAllMusic();
	            		Intent homeIntent = new Intent(LearningPictures.this,HomeActivity.class);
	            		homeIntent.putExtra("DEFAULT_TAB", 0);
	                    startActivity(homeIntent);
	                    overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	                    finish();
					}
				}
			});
		 iv_exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mInterstitialAd.isLoaded()){
						mInterstitialAd.show();
						user_activity = UA_CLOSE;
					}
					else{
						stopAllMusic();
						finish();
					}
				}
			});
		 
		 iv_prev.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HandlePrevClick();
				}
			});
		 
			iv_next.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HandleNextClick();
					}
			});
			
			iv_alphalist.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns the pager to the thumbnail grid on page 0.
					viewPager.setCurrentItem(0);
				}
			});
	}
	 
	 private void init(){
		 
		 // String arrays indexed like mAnimals_img_ids. Both are read at index current_img_pos-1.
		 mAnimals_names = getResources().getStringArray(R.array.animals);
		 mAnimals_names_default = getResources().getStringArray(R.array.animals_default);
		 
		 animFadein = AnimationUtils.loadAnimation(this,
	                R.anim.text_fade_in);
		 animFadeOut = AnimationUtils.loadAnimation(this,
	                R.anim.fade_out);
		 
		 // The engine initialises asynchronously. The null check covers shutdownSpeech clearing
		 // mtts before onInit arrives, and English is set only when init did not report ERROR.
		 mtts = new TextToSpeech(getApplicationContext(),new TextToSpeech.OnInitListener() {
			      @Override
			      public void onInit(int status) {
			        if(mtts != null){
			        	if(status != TextToSpeech.ERROR)
			    	      mtts.setLanguage(Locale.ENGLISH);
			        }
			      }
			   });
		 
		 // Font used by the CURSIVE_* letter modes in writeText.
		 custom_font = Typeface.createFromAsset(getAssets(),"fonts/dancing.otf");
		 
		 shake_anim = AnimationUtils.loadAnimation(this,
	                R.anim.shake_anim);
		 
	 }
	 
	 ImageView animals[];
	 Animation shake_anim;
	 
	 /**
	  * Each icon's bitmap is first resized to its design size, then scaled by the frame factors,
	  * so it matches its scaled view size. E.g. back (10,5,72,69) is 62×64 and becomes 124×128 at
	  * factors 2,2.
	  */
	 private void drawLayout(){
		 
		 clearOldImages();
		 
		 for(int i=0; i<image_coordinates.length; i++){
			 	ImageView iv = new ImageView(this);
			 	iv.setImageDrawable(getScaledDrawable(this, m_fFrameX, m_fFrameY,img_drawable_ids[i],image_coordinates[i].width(),image_coordinates[i].height()));
		    	RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(Scale(image_coordinates[i].width(),m_fFrameX),Scale(image_coordinates[i].height(),m_fFrameY));
		    	lpv.leftMargin = Scale(image_coordinates[i].left,m_fFrameX);
		    	lpv.topMargin = Scale(image_coordinates[i].top,m_fFrameY);
		    	switch(i){
		    	case IMG_BACK:
		      	    	iv_back = iv;
		    			break;
		    	case IMG_EXIT:
		    			iv_exit = iv;
		    			break;
		    	case IMG_PREV:
		    			iv_prev = iv;
		    			break;
		    	case IMG_NEXT:
		    			iv_next = iv;
		    			break;
		    	case IMG_ALPHALIST:
		    			iv_alphalist = iv;
		    			// The keypad icon stays hidden until setPictureName shows an animal page.
		    			iv_alphalist.setVisibility(View.INVISIBLE);
		    			break;
		    	}
		    	activ_layout.addView(iv,lpv);
		 }
		 
	 }
	 
	 /**
	  * Detaches the drawables of any earlier icons from their views before new icons are built. On
	  * the first call every field is null and nothing happens.
	  */
	 private void clearOldImages(){
		 
		 Drawable dwr=null;
		 if(iv_back!=null)
			 dwr = iv_back.getDrawable();
		    if(dwr!=null)
		 	   dwr.setCallback(null);
		    
		    if(iv_exit!=null)
		 		   dwr = iv_exit.getDrawable();
		 	    if(dwr!=null)
		 	 	   dwr.setCallback(null);
		    
		 	    if(iv_prev!=null)
			 		   dwr = iv_prev.getDrawable();
			 	    if(dwr!=null)
			 	 	   dwr.setCallback(null);
			 	    
			 	   if(iv_next!=null)
		 		   dwr = iv_next.getDrawable();
		 	    if(dwr!=null)
		 	 	   dwr.setCallback(null);
		 	    if(iv_alphalist!=null)
			 		   dwr = iv_alphalist.getDrawable();
			 	    if(dwr!=null)
			 	 	   dwr.setCallback(null);
	 }
	 
	 /**
	  * E.g. a 1280×720 screen gives m_fFrameX 1280/960 = 1.333 and m_fFrameY 720/640 = 1.125. The
	  * root RelativeLayout fills the screen and becomes the content view that every later view is
	  * added to.
	  */
	 private void setLayout(){
		    DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        sw = dm.widthPixels;
	        sh = dm.heightPixels;
	        
	        m_fFrameX = sw / 960.0f;
	        m_fFrameY = sh / 640.0f;
	        
	        activ_layout = new RelativeLayout(this);
		    RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(sw,sh);
		    lpv.leftMargin = 0;
		    lpv.topMargin = 0;
	        activ_layout.setLayoutParams(lpv);
	        setContentView(activ_layout);
	        activ_layout.setBackgroundColor(Color.WHITE);
	 }
	 
	 /**
	  * Scales by the two factors with filtering. When a new bitmap is produced the input is
	  * recycled, so callers must not use the input afterwards.
	  */
	 public Bitmap getScaledBitmap(Context context,float scalex,float scaley,Bitmap bitmap)
	    {
	    	Matrix matrix = new Matrix();
	    	
	    	matrix.postScale(scalex, scaley);

	    	matrix.postRotate(0.0f);
	    	Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	    	if(bitmap!=scaled){
	    		bitmap.recycle();
	    	}
	    	return scaled;
	    }
	 
	 /**
	  * Resizes in two stages: first to width×height in design pixels, then by scalex/scaley. E.g.
	  * 110×88 at factors 2,2 ends up 220×176. Intermediate bitmaps are recycled once a newer one
	  * exists.
	  */
	 public Drawable getScaledDrawable(Context context,float scalex,float scaley,int res_id,int width,int height){
	    	Bitmap bmp = BitmapFactory.decodeResource(getResources(), res_id);
	    	Bitmap resized = Bitmap.createScaledBitmap(bmp, width, height, true);
	    	if(bmp!=resized)
		    	bmp.recycle();
	    	
	    	Bitmap scaledbmp = getScaledBitmap(context,scalex,scaley,resized);
	    	if(resized!=scaledbmp)
	    		resized.recycle();
	    	
	    	return new BitmapDrawable(context.getResources(), scaledbmp);
	    }
	 
	 // Scales a design-size value and rounds it to the nearest pixel
	 public int Scale(int v,float scale){
		 float scaled = v*scale;
		 // Fractional part of the scaled value, used to round half up.
		 float f2 = scaled - ((int)scaled);
 		int result = 0;
 		// E.g. 100×1.125 = 112.5 has fraction 0.5 and gives 113, while 70×1.333 = 93.33 gives 93.
 		if(f2 >= 0.5){
 			result = (int)scaled + 1;
 		}
 		else{
 			result = (int)scaled;
 		}
 		return result;
	 }
	 
	 /**
	  * Same flow as the back icon: show a loaded interstitial and leave in onAdClosed, otherwise
	  * stop all sound and go home now.
	  */
	 @Override
	    public void onBackPressed() {
	        // handle back pressed
			
			if(mInterstitialAd.isLoaded()){
				mInterstitialAd.show();
				user_activity = UA_BACK;
			}
			else{
				stopAllMusic();
				Intent homeIntent = new Intent(LearningPictures.this,HomeActivity.class);
				homeIntent.putExtra("DEFAULT_TAB", 0);
				 startActivity(homeIntent);
	            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	            finish();
			}
			
   }
	 
	 @Override
	    protected void onPause() {
	        // adView is null until initAds has run from the posted setup.
	        if (adView != null) {
	            adView.pause();
	        }
	        super.onPause();
	        // The speech engine is shut down on every pause; onResume rebuilds it once
	        // setup has finished.
	        shutdownSpeech();
	    }
	 /**
	  * Same steps as stopSpeech: releases the player and stops speech while keeping the engine.
	  */
	 private void stopAllMusicTemp(){
	    	if(mp!=null){
	    		mp.release();
	    		mp=null;
	    	}
	    	if(mtts !=null && mtts.isSpeaking()){
				 mtts.stop();
			}
	    }
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Before initUsingThread has run, the banner and the engine built in init() are left
	        // as they are.
	        if(initialized){
	        	if (adView != null) {
	            adView.resume();
	        	}
	        	restoreTTS();
	        }
	    }
	 
	 /**
	  * Builds a new engine only when shutdownSpeech has cleared mtts. Its onInit sets English
	  * unless init reported ERROR.
	  */
	 private void restoreTTS(){
		 if(mtts == null){
		 mtts = new TextToSpeech(getApplicationContext(),
			      new TextToSpeech.OnInitListener() {
			      @Override
			      public void onInit(int status) {
					  if(mtts != null && status != TextToSpeech.ERROR){
							 mtts.setLanguage(Locale.ENGLISH);
				      }				
			      }
			   });
		 }
	 }
	 @Override
	    protected void onStop() {
	        super.onStop();
	        // Releases the sound player and shuts the speech engine down; onResume rebuilds the
	        // engine.
	        stopAllMusic();
	    }
	 
	 private void cleanResources(){
		 
	 }
	 
	 @Override
	    protected void onDestroy() {
	        if (adView != null) {
	            adView.destroy();
	        }
	        super.onDestroy();
	        cleanResources();
	    }
	 
	 /**
	  * default_alphabets_mode is assigned "0" here, so the switch always picks NORMAL_CAPS. Only
	  * bk_music_status is actually read from the preferences.
	  */
	 private void loadPreferences() {
			SharedPreferences pref = getSharedPreferences(MYPREFERENCES,
					Context.MODE_APPEND);
			default_alphabets_mode = "0";
			switch(default_alphabets_mode){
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
	 
	 /**
	  * Applies the current letter mode's case and typeface. text must be non-null in the four case
	  * modes. LETTER_MODE_NONE leaves converted null, and that is what gets set.
	  */
	 void writeText(TextView tv,String text){
				String converted = null;
				switch (letter_mode) {
				case NORMAL_CAPS:
					tv.setTypeface(Typeface.DEFAULT);
					converted = text.toUpperCase();
					break;
				case NORMAL_SMALL:
					tv.setTypeface(Typeface.DEFAULT);
					converted = text.toLowerCase();
					break;
				case CURSIVE_CAPS:
					tv.setTypeface(custom_font);
					converted = text.toUpperCase();
					break;
				case CURSIVE_SMALL:
					tv.setTypeface(custom_font);
					converted = text.toLowerCase();
					break;
				case LETTER_MODE_NONE:
					break;
		   }
				tv.setText(converted);
	}
	 
	 Animation zoomin_only;
	 
	 void stopPlayText(){
	    	if(mtts != null && mtts.isSpeaking()){
	    		mtts.stop();
	    	}
	  }
	 
	 /**
	  * A zero id plays nothing. The previous player is released first.
	  * MediaPlayer.create returns null when it fails, hence the check.
	  */
	 void playSound(int sound_id){
		 if(sound_id!=0){
			 if(mp!=null){
		    		mp.release();
		    		mp = null;
			 }
	    	 // sound_id is a raw resource id from mAnimals_sound_ids.
	    	 mp = MediaPlayer.create (getApplicationContext(),sound_id );
	    	 if(mp!=null)
	    		 mp.start(); 
	     }
		    
	 }
	 ViewPager viewPager;
	 /**
	  * Builds the full-screen pager, its change listener and the name labels, then draws page 0
	  * through setPictureName. The thumbnail grid therefore exists before any animal page can be
	  * shown.
	  */
	 void createSlideView(){
		 
		 viewPager = new ViewPager(this);
		    RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(sw,sh);
	    	lpv.leftMargin = 0;
	    	lpv.topMargin = 0;
	    	viewPager.setLayoutParams(lpv);
	    	
		 viewPager.setAdapter(new CustomPagerAdapter(this,sw,sh,m_fFrameX,m_fFrameY));
		 viewPager.setPageTransformer(true,new ZoomOutPageTransformer());
		 viewPager.addOnPageChangeListener(
			        new ViewPager.OnPageChangeListener() {
			        // This method will be invoked when a new page becomes selected.
			            @Override
			            public void onPageSelected(int position) {
			            	// A new selection updates the position and redraws everything for that
			            	// page, including speech and sound.
			            	current_img_pos = position;
			            	setPictureName();
			            	if(text_update_flag == 0){
				            	text_update_flag = 1;
				            }
			            }
			            // This method will be invoked when the current page is scrolled
			            @Override
			            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			            }

			            @Override
			            public void onPageScrollStateChanged(int state) {
			            	// A drag fades the name out and marks the label as stale. The idle
			            	// branch redraws only if no onPageSelected came in between, i.e. the
			            	// pager settled back on the same page.
			            	if(state == ViewPager.SCROLL_STATE_DRAGGING){ 
			            		textView.startAnimation(animFadeOut);
			            		text_update_flag = 0;
			            	}
			            	else if(state == ViewPager.SCROLL_STATE_IDLE){
			            		if(text_update_flag == 0){
			            			setPictureName();
			            			text_update_flag = 1;
			            		}
			            	}
			        }
			            
		 }); 	
		    activ_layout.addView(viewPager,lpv);
		    
		    textView =new TextView(this);
			    // Starts as a 1×1 box at the origin. setPictureName gives it the real box of each
			    // animal.
			    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Scale(1,m_fFrameX),Scale(1,m_fFrameY));
			    layoutParams.leftMargin = Scale(0,m_fFrameX);
				layoutParams.topMargin = Scale(0,m_fFrameY);
			    textView.setLayoutParams(layoutParams);
			    // Text size 70 design pixels scaled by the width factor, e.g. 140 px at factor 2.
			    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Scale(70,m_fFrameX));
			    textView.setGravity(Gravity.LEFT);
			    textView.setVisibility(View.VISIBLE);
			    textView.bringToFront();
			    textView.setTypeface(null, Typeface.BOLD);
			    textView.setTextColor(Color.RED);
			    // The click handler reads current_img_pos, so this id does not choose which name
			    // is spoken.
			    textView.setId(current_img_pos);
			    textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						playTextFromID(view.getId());
					}
				});
			    activ_layout.addView(textView,layoutParams);
		
			    // The second label exists only for a language other than "en", and shows the
			    // default-language name under the main one.
			    if(!selected_lang.equals("en")){
				    textViewDefault =new TextView(this);
				    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(Scale(1,m_fFrameX),Scale(1,m_fFrameY));
				    layoutParams1.leftMargin = Scale(0,m_fFrameX);
					layoutParams1.topMargin = Scale(0,m_fFrameY);
				    textViewDefault.setLayoutParams(layoutParams1);
				    textViewDefault.setTextSize(TypedValue.COMPLEX_UNIT_PX, Scale(30,m_fFrameX));
				    textViewDefault.setGravity(Gravity.LEFT);
				    textViewDefault.setVisibility(View.VISIBLE);
				    textViewDefault.bringToFront();
				    textViewDefault.setTypeface(null, Typeface.BOLD);
				    textViewDefault.setTextColor(Color.RED);
				    textViewDefault.setId(current_img_pos);
				    textViewDefault.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							playDefaultTextFromID(view.getId());
						}
					});
				    activ_layout.addView(textViewDefault,layoutParams1);
			    }
		 
		    setPictureName();
	 }
	 
	 /**
	  * Uses current_img_pos-1. setPictureName hides this label on page 0, where that index would
	  * be -1.
	  */
	 private void playDefaultTextFromID(int id){
		 String name = mAnimals_names_default[current_img_pos-1];
		 playText(name);
	 }
	 
	 /**
	  * Page 0 shows the grid and the header and hides the labels and the keypad. Page n hides the
	  * grid and uses index n-1 for the background, the label box, the names and the sound. E.g.
	  * page 1 uses index 0 and places the label at (400,30), sized 400×90 design pixels.
	  */
	 private void setPictureName(){
		writeHeaderText();
		if(textViewDefault!=null)
			textViewDefault.setVisibility(current_img_pos == 0 ? View.INVISIBLE : View.VISIBLE);
			if(current_img_pos == 0){
				 activ_layout.setBackgroundColor(Color.WHITE);
				 textView.clearAnimation();
				 textView.setVisibility(View.INVISIBLE);
				 drawAlphabetGrid();
				 if(iv_alphalist!=null)
					 iv_alphalist.setVisibility(View.INVISIBLE);
				 // tv_image_name is non-null here, since writeHeaderText creates it at the start
				 // of this method.
				 tv_image_name.setVisibility(View.VISIBLE);
			}
			else{
				// iv_alphalist is null on the first call from createSlideView, because drawLayout
				// runs after it.
				if(iv_alphalist!=null){
					 iv_alphalist.setVisibility(View.VISIBLE);
					 textView.setVisibility(View.VISIBLE);
					 tv_image_name.setVisibility(View.INVISIBLE);
				 }
				activ_layout.setBackgroundResource(mAnimals_img_ids[current_img_pos-1]);
				clearAlphabetGrid();
				Rect r = mAnimals_names_dimensions[current_img_pos-1];
				String name = mAnimals_names[current_img_pos-1];
				String default_name = mAnimals_names_default[current_img_pos-1];
				int sound_id = mAnimals_sound_ids[current_img_pos-1];
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Scale(r.width(),m_fFrameX),Scale(r.height(),m_fFrameY));
			    layoutParams.leftMargin = Scale(r.left,m_fFrameX);
				layoutParams.topMargin = Scale(r.top,m_fFrameY);
				textView.setLayoutParams(layoutParams);
				
				if(!selected_lang.equals("en")){
					// A strip 45 design pixels tall, starting at the main box's bottom edge. E.g.
					// index 0 puts it at design y 120.
					RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(Scale(r.width(),m_fFrameX),Scale(45,m_fFrameY));
				    layoutParams1.leftMargin = Scale(r.left,m_fFrameX);
					layoutParams1.topMargin = Scale(r.bottom,m_fFrameY);
					textViewDefault.setLayoutParams(layoutParams1);
					String d_name = "("+default_name+")";
					textViewDefault.setText(d_name);
					textViewDefault.startAnimation(animFadein);
				}
				
				
				textView.setText(name);
				 textView.startAnimation(animFadein);
				// Speech and the animal sound start together, one on the speech engine and one on
				// the MediaPlayer.
				playText(name);
				playSound(sound_id);
			}
	 }
	 
	 private void playTextFromID(int id){
			// Reads the current page, not the id, so it speaks whichever animal is showing.
			String name = mAnimals_names[current_img_pos-1];
			playText(name);
		}
	 
	 /**
	  * On page 0 it only hides prev. Otherwise it steps back one page, and onPageSelected does the
	  * redraw.
	  */
	 private void HandlePrevClick(){
			int curr_item = viewPager.getCurrentItem();
			if(curr_item==0){
				iv_prev.setVisibility(View.INVISIBLE);
			}
			else{
				curr_item = curr_item - 1;
				iv_next.setVisibility(View.VISIBLE);
				iv_prev.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(curr_item);
			}
		}
		
		private void HandleNextClick(){
			int curr_item = viewPager.getCurrentItem();
			// Page 35 (mAnimals_img_ids.length) is the last animal page, index 34. There next is
			// hidden instead of advancing.
			if(curr_item == mAnimals_img_ids.length){
				iv_next.setVisibility(View.INVISIBLE);
			}
			else{
				curr_item = curr_item +1;
				iv_prev.setVisibility(View.VISIBLE);
				iv_next.setVisibility(View.VISIBLE);
				viewPager.setCurrentItem(curr_item);
			}
		}
		
		/**
		 * goto_page is the thumbnail whose zoom the animation listener clears, and prev_id is the
		 * last tapped thumbnail.
		 */
		int goto_page = 0;
		int prev_id = 0 ;
		/**
		 * Builds the 35 thumbnails once, at their grid cells, with each view id equal to its
		 * animal index. Later calls only make them visible again. E.g. cell 0 (100,80,210,168) is
		 * 110×88 design pixels.
		 */
		void drawAlphabetGrid() {

			if (animals == null) {
				animals = new ImageView[35];
				for (int i = 0; i < mAnimals_img_ids.length;i++){
					animals[i]= new ImageView(this);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							Scale(animals_grid_letters_dimensions[i].width(), m_fFrameX),
							Scale(animals_grid_letters_dimensions[i].height(), m_fFrameY));
					layoutParams.leftMargin = Scale(animals_grid_letters_dimensions[i].left, m_fFrameX);
					layoutParams.topMargin = Scale(animals_grid_letters_dimensions[i].top,
							m_fFrameY);
					animals[i].setLayoutParams(layoutParams);
					animals[i].setImageDrawable(getScaledDrawable(this, m_fFrameX, m_fFrameY,
							mAnimals_img_ids[i],
							animals_grid_letters_dimensions[i].width(),
							animals_grid_letters_dimensions[i].height()));
					animals[i].setId(i);
					
					animals[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onClickAlphabet(view.getId());
						}
					});
					
					activ_layout.addView(animals[i], layoutParams);
				}
			}

			for (int i = 0; i < mAnimals_img_ids.length;i++)
				animals[i].setVisibility(View.VISIBLE);
		}
		
		/**
		 * Stops the zoom on the previous thumbnail, then zooms the tapped one and plays its sound
		 * without speaking. The animation is loaded once. goto_page is set before the animation
		 * starts so the end listener clears the right view.
		 */
		private void onClickAlphabet(final int id){
			
			animals[prev_id].clearAnimation();
			
			if(zoomin_only == null){
				zoomin_only = AnimationUtils.loadAnimation(this,
		                R.anim.zoomin);
					zoomin_only.setAnimationListener(new Animation.AnimationListener() {
			            @Override
			            public void onAnimationStart(Animation animation) {
			            }
			 
			            @Override
			            public void onAnimationRepeat(Animation animation) {
			            }
			 
			            @Override
			            public void onAnimationEnd(Animation animation) {
			            	animals[goto_page].clearAnimation();
			            }
			        });
				
			}
			
			goto_page = id;
			
			animals[id].startAnimation(zoomin_only);
			playSound(mAnimals_sound_ids[id]);
			prev_id = id;
			
		}
		
		/**
		 * Needs animals to be built. The first setPictureName call, on page 0, builds the grid
		 * before any animal page can call this.
		 */
		void clearAlphabetGrid() {

			for (int i = 0; i < mAnimals_img_ids.length; i++)
				animals[i].setVisibility(View.INVISIBLE);
			animals[prev_id].clearAnimation();
		}
		
		/**
		 * A grid of 5 rows × 7 columns, with rows 93 design pixels apart, starting at y 80. The
		 * fifth column is 80 wide and the others 110.
		 */
		Rect[] animals_grid_letters_dimensions = { new Rect(100, 80, 210, 168),new Rect(215, 80, 325, 168), new Rect(330, 80, 440, 168),new Rect(445,80,555,168), new Rect(560,80,640,168),new Rect(645,80,755,168),
        new Rect(760,80,870,168), new Rect(100, 173, 210, 261),new Rect(215, 173, 325, 261), new Rect(330, 173, 440, 261),new Rect(445,173,555,261), new Rect(560,173,640,261),new Rect(645,173,755,261),
		new Rect(760,173,870,261), new Rect(100, 266, 210, 354),new Rect(215, 266, 325, 354), new Rect(330, 266, 440, 354),new Rect(445,266,555,354), new Rect(560,266,640,354),new Rect(645,266,755,354),
		new Rect(760,266,870,354), new Rect(100, 359, 210, 447),new Rect(215, 359, 325, 447), new Rect(330, 359, 440, 447),new Rect(445,359,555,447), new Rect(560,359,640,447),new Rect(645,359,755,447),
		new Rect(760,359,870,447), new Rect(100, 452, 210, 540),new Rect(215, 452, 325, 540), new Rect(330, 452, 440, 540),new Rect(445,452,555,540), new Rect(560,452,640,540),new Rect(645,452,755,540),
		new Rect(760,452,870,540)};
		
		/**
		 * Creates and adds the magenta prompt header only on the first call; later calls leave it
		 * unchanged. setPictureName toggles its visibility.
		 */
		void writeHeaderText(){
			 Rect tv_image_name_dim = new Rect(100,10,700,80);
			 if(tv_image_name == null){
				tv_image_name = new TextView(this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						Scale(tv_image_name_dim.width(), m_fFrameX), 
						Scale(tv_image_name_dim.height(), m_fFrameY));
				
				params.leftMargin = Scale(tv_image_name_dim.left, m_fFrameX);
				params.topMargin = Scale(tv_image_name_dim.top, m_fFrameY);
				tv_image_name.setGravity(Gravity.CENTER);
				tv_image_name.setTextColor(Color.MAGENTA);
				tv_image_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,Scale(40,m_fFrameX));
				
				tv_image_name.setText("Click on Animal picture");
				tv_image_name.setLayoutParams(params);
				tv_image_name.setTypeface(null, Typeface.BOLD);
				
				activ_layout.addView(tv_image_name,params);
				
		    }
			
		}
	 
}
