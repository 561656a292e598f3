/*
 * Activity for a two-digit number learner (0 to 99): the user picks the tens and unit digits on
 * two scrolling lists, and the number is shown as up to three picture slots plus matching
 * Latin-letter text, with a recorded sound for each number. The digits live in CurrentTenNumber
 * and CurrentUnitNumber, and every change goes through onValueChanged, which redraws, animates
 * changed slots and may play the sound. Learn mode plays sounds as the picture changes; exercise
 * mode plays a shuffled target number and scores whether the lists were set to it. onCreate
 * disables the controls and starts LoadData, whose onPostExecute re-enables them once the
 * SoundPool is filled. Display toggles are stored in SharedPreferences and restored in onStart.
 */
package com.midara.arkami;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.midara.myarabicnumbers.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Static fields outlive a single instance of this activity within the process, which is why
 * numbers is built only when still null.
 */
public class MainActivity extends ActionBarActivity {

    SoundPool sp=null;
    /**
     * SoundPool sample ids indexed [ten][unit]; for example 47 is numbersSound[4][7], loaded from
     * the raw resource named "s47".
     */
    static int[][] numbersSound=new int[10][10];
    /**
     * All 100 (ten, unit) pairs with x as the tens digit and y as the unit digit, in ascending
     * order until setMode shuffles them for an exercise round.
     */
    static ArrayList<Point> numbers=null;
    /**
     * Index of the current exercise target in numbers: -1 until setMode enters exercise mode and
     * sets it to 0, and wrapped from 99 back to 0 by onNextClick.
     */
    static int currentNumbersIndex=-1;
    static int trueSound;
    static int falseSound;
    /** volume on stream **/
    static int VOLUME = 7;

    static int test=0;
    static int test2=0;

    /**
     * Holds LEARN_MODE or EXERCISE_MODE; setMode ignores any other value.
     */
    int currentMode=0;
    final int LEARN_MODE=0;
    final int EXERCISE_MODE=1;
    /**
     * Only gates the automatic learn-mode playback in onValueChanged; the speaker button and
     * exercise sounds play whatever its value.
     */
    int soundStatus=1;
    final int SOUND_ON=1;
    final int SOUND_OFF=0;

    final byte occidentNumbers=0;
    final byte arabicNumbers=1;
    /**
     * Chooses which adapter type constants both digit lists use; changed only through
     * setNumbersMode so the two adapters stay in step.
     */
    byte CurrentNumbersMode=occidentNumbers;

    static int test3=-100;

    /**
     * Set in onCreate and used as the context of the popup menu.
     */
    static MainActivity mainActivity=null;

    static TextView tvCurrentMode;
	TextView tv;
	ImageView imageTextRight;
	ImageView imageTextMiddle;
	ImageView imageTextLeft;
	
	/**
	 * Each picture slot keeps the drawable id shown now (current) and the one before it (last),
	 * with -1 meaning hidden; animateText and ArabicTextChanged compare each pair to find what
	 * changed.
	 */
	int lastImageTextRight;
	int currentImageTextRight;
	int lastImageTextMiddle;
	int currentImageTextMiddle;
	int lastImageTextLeft;
	int currentImageTextLeft;

    SharedPreferences prefs=null;

	RelativeLayout rlMain=null;
    RelativeLayout rlbuttonsLearn=null;
    RelativeLayout rlbuttonsExercise=null;
    RelativeLayout aboutLayout=null;
	RelativeLayout rlArabicText=null;
	RelativeLayout rlLatinText=null;

    ListView lv_ten;
    ListView lv_unit;

	static TextView tvLatinR;
	static TextView tvLatinM;
	static TextView tvLatinL;

	/**
	 * The two digits of the shown number, each 0 to 9, so the number is
	 * CurrentTenNumber*10+CurrentUnitNumber.
	 */
	int CurrentUnitNumber=0;
	int CurrentTenNumber=0;

    /**
     * Exercise counters, reset by setMode and wrapped by onCorrectClick when either reaches 100.
     */
    int scoreTrue=0;
    int scoreFalse=0;

    static TextView tvScoreTrue;
    static TextView tvScoreFalse;

    ImageView imageScoreTrue;
    ImageView imageScoreFalse;

	/**
	 * Labels "0" to "9"; both adapters are built from list_ten, so a list position equals the
	 * digit it shows.
	 */
	String[] list_ten={"0","1","2","3","4","5","6","7","8","9"};
	String[] list_unit={"0","1","2","3","4","5","6","7","8","9"};

	myListAdapter ad_ten;
	myListAdapter ad_unit;

    static ImageView menuButton=null;
    static PopupMenu menu=null;

    static ImageView imageTrueFalse=null;

    static ImageView bquestion=null;
    static ImageView rquestion=null;

    static Dialog help1=null;
    Button help1Ok=null;

    static Dialog help2=null;
    Button help2Ok=null;

    static Dialog license=null;
    Button acceptlicense=null;
    Button declinelicense=null;

    CheckBox help1Check=null;

    Animation animQuestion;

    TextView tvAboutClose;
    ProgressBar prAboutProgress;
    TextView tvAboutLoading;

    /**
     * Kept in fields so each scroll listener can be detached and reattached around its own
     * programmatic scroll.
     */
    AbsListView.OnScrollListener lvTenScrollListener;
    AbsListView.OnScrollListener lvUnitScrollListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView; Android throws if content
        // was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
        // Volume keys then adjust the music stream, the same stream the SoundPool plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mainActivity=this;
        prefs = getPreferences(MODE_PRIVATE);
		rlMain=(RelativeLayout)findViewById(R.id.rlmain);
        rlbuttonsLearn=(RelativeLayout)findViewById(R.id.rlbuttonsLearn);
        rlbuttonsExercise=(RelativeLayout)findViewById(R.id.rlbuttonsExercise);
        rlArabicText=(RelativeLayout)findViewById(R.id.rllv);
        rlLatinText=(RelativeLayout)findViewById(R.id.rlnl);
        aboutLayout=(RelativeLayout)findViewById(R.id.about);

		tv = (TextView) findViewById(R.id.tvv);

        lv_ten=(ListView)findViewById(R.id.lvten);
		lv_unit=(ListView)findViewById(R.id.lvunit);


        tvLatinL=(TextView)findViewById(R.id.tvLatinL);
        tvLatinM=(TextView)findViewById(R.id.tvLatinM);
        tvLatinR=(TextView)findViewById(R.id.tvLatinR);

        tvScoreTrue=(TextView)findViewById(R.id.tvscoretrue);
        tvScoreFalse=(TextView)findViewById(R.id.tvscorefalse);

        tvCurrentMode=(TextView)findViewById(R.id.tvCrrentMode);

        menuButton=(ImageView)findViewById(R.id.menubutton);

        bquestion=(ImageView)findViewById(R.id.bquestion);
        rquestion=(ImageView)findViewById(R.id.rquestion);

		imageTrueFalse=(ImageView)findViewById(R.id.icontruefalse);

		imageScoreTrue=(ImageView)findViewById(R.id.smalltruesign);
		imageScoreFalse=(ImageView)findViewById(R.id.smallfalsesign);


        ad_ten = new myListAdapter(this, list_ten,myListAdapter.FOR_TEN);
        ad_unit = new myListAdapter(this, list_ten,myListAdapter.FOR_UNIT);

        imageTextRight=(ImageView)findViewById(R.id.numberrighttext);
		imageTextMiddle=(ImageView)findViewById(R.id.numbermiddletext);
		imageTextLeft=(ImageView)findViewById(R.id.numberlefttext);

		// Matches the initial display of 0, where only the middle slot holds v00, so the first
		// change is compared against that state.
		this.lastImageTextRight=-1;
		this.currentImageTextRight=-1;
		this.lastImageTextMiddle=R.drawable.v00;
		this.currentImageTextMiddle=R.drawable.v00;
		this.lastImageTextLeft=-1;
		this.currentImageTextLeft=-1;

        tvCurrentMode.setBackgroundColor(Color.argb(255, 0, 166, 31));
		tvLatinL.setBackgroundColor(Color.argb(255,0,86,222));
		tvLatinM.setBackgroundColor(Color.argb(255, 0, 128, 0));
		tvLatinR.setBackgroundColor(Color.argb(255, 227, 0, 0));

        tvAboutClose=(TextView)findViewById(R.id.aboutClose);
        tvAboutLoading=(TextView)findViewById(R.id.aboutloading);
        prAboutProgress=(ProgressBar)findViewById(R.id.aboutprogress);

        // Direct children of these layouts stay disabled until LoadData has built the SoundPool;
        // sp is null until then and a play call would throw NullPointerException.
        setChildEnabled(rlMain,false);
        setChildEnabled(rlbuttonsLearn,false);

        // Not cancelable, so only its two buttons close it: accepting stores showLicense=false and
        // opens the hint dialog, declining finishes the activity.
        license=new Dialog(this);
        license.setContentView(R.layout.license);
        license.setCancelable(false);
        license.setTitle("License");

        acceptlicense=license.findViewById(R.id.acceptlicense);
        declinelicense=license.findViewById(R.id.declinelicense);

        acceptlicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSharedPreferences("showLicense",false);
                license.dismiss();
                help1.show();
            }
        });

        declinelicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        help1=new Dialog(this);
        help1.setContentView(R.layout.help1);
        help1.setCancelable(true);
        help1.setTitle("Hint");

        // If ticked when OK is pressed, showHelp1 is stored as false and LoadData no longer shows
        // the hint on later launches.
        help1Check=help1.findViewById(R.id.cbhelp1);

        help1Ok=help1.findViewById(R.id.okhelp1);
        help1Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(help1Check.isChecked()) setSharedPreferences("showHelp1", false);
                help1.dismiss();
            }
        });

        help2=new Dialog(this);
        help2.setContentView(R.layout.help2);
        help2.setCancelable(true);
        help2.setTitle("Help");

        help2Ok=help2.findViewById(R.id.okhelp2);
        help2Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help2.dismiss();
            }
        });

        // 100 points, x=ten and y=unit, from (0,0) to (9,9).
        if(numbers==null) {
            numbers = new ArrayList<Point>();
            for (int i = 0; i < 10; i++)
                for (int j = 0; j < 10; j++) numbers.add(new Point(i, j));
        }

        // Shared by both question images: the listener makes them visible when it starts and hides
        // them when it ends, so they appear only while it runs.
        animQuestion= AnimationUtils.loadAnimation(this, R.anim.scalequestion);
        animQuestion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bquestion.setVisibility(View.VISIBLE);
                rquestion.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bquestion.setVisibility(View.INVISIBLE);
                rquestion.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        lv_ten.setAdapter(ad_ten);
        lv_unit.setAdapter(ad_unit);

        // 10 listview
        ViewTreeObserver to = lv_ten.getViewTreeObserver();
        // A pre-draw callback fires after layout, when the rows have measured sizes; it removes
        // itself so the list is resized only once.
        to.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        adjustToContent(lv_ten);
                        lv_ten.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
        // unit listview
        to = lv_unit.getViewTreeObserver();
        to.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        adjustToContent(lv_unit);
                        lv_unit.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });


        /* When scrolling stops, snap the list to the most visible item and take it as the selected value */

        lvTenScrollListener=new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==SCROLL_STATE_IDLE){
                    int c=lv_ten.getChildCount();

                    int posToFix=0;

                    if(c==1) posToFix=lv_ten.getPositionForView(lv_ten.getChildAt(0));

                    if(c==2){
                        View v1=lv_ten.getChildAt(0);
                        View v2=lv_ten.getChildAt(1);
                        int a=v1.getHeight()-Math.abs(v1.getTop());
                        int b=v2.getHeight()-Math.abs(v2.getTop());
                        if(a>b) posToFix=lv_ten.getPositionForView(v1);
                        else posToFix=lv_ten.getPositionForView(v2);
                    }

                    if(c>2) posToFix=lv_ten.getPositionForView(lv_ten.getChildAt(1));

                    // The snapped position becomes the tens digit directly, because row positions
                    // 0 to 9 hold digits 0 to 9.
                    CurrentTenNumber=posToFix;
                    lv_ten.setOnScrollListener(null);
                    lv_ten.smoothScrollToPositionFromTop(posToFix, 0);
                    lv_ten.setOnScrollListener(lvTenScrollListener);
                    onValueChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        lv_ten.setOnScrollListener(lvTenScrollListener);

        // Same snapping rule as the tens list, writing the unit digit.
        lvUnitScrollListener=new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==SCROLL_STATE_IDLE){
                    int c=lv_unit.getChildCount();

                    int posToFix=0;

                    if(c==1) posToFix=lv_unit.getPositionForView(lv_unit.getChildAt(0));

                    if(c==2){
                        View v1=lv_unit.getChildAt(0);
                        View v2=lv_unit.getChildAt(1);
                        int a=v1.getHeight()-Math.abs(v1.getTop());
                        int b=v2.getHeight()-Math.abs(v2.getTop());
                        if(a>b) posToFix=lv_unit.getPositionForView(v1);
                        else posToFix=lv_unit.getPositionForView(v2);
                    }

                    if(c>2) posToFix=lv_unit.getPositionForView(lv_unit.getChildAt(1));

                    CurrentUnitNumber=posToFix;
                    lv_unit.setOnScrollListener(null);
                    lv_unit.smoothScrollToPositionFromTop(posToFix, 0);
                    lv_unit.setOnScrollListener(lvUnitScrollListener);
                    onValueChanged();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };

        lv_unit.setOnScrollListener(lvUnitScrollListener);



        // Adding options menu
        menu=new PopupMenu(mainActivity,menuButton);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.main, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Passes null because onModeClick ignores its view argument.
                if (item.getItemId()==R.id.mode) onModeClick(null);

                if (item.getItemId()==R.id.sound){
                    if(soundStatus==SOUND_ON) {
                        soundStatus = SOUND_OFF;
                        menu.getMenu().findItem(R.id.sound).setTitle("Turn ON pronunciation sound");
                        setSharedPreferences("soundOn",false);
                    }
                    else {
                        soundStatus=SOUND_ON;
                        menu.getMenu().findItem(R.id.sound).setTitle("Turn OFF pronunciation sound");
                        setSharedPreferences("soundOn",true);
                    }
                }

                if (item.getItemId()==R.id.arabictext){
                    if(rlArabicText.getVisibility()==View.VISIBLE){
                        rlArabicText.setVisibility(View.INVISIBLE);
                        menu.getMenu().findItem(R.id.arabictext).setTitle("SHOW Arabic text");
                        setSharedPreferences("arabicTextShown",false);
                    }else{
                        rlArabicText.setVisibility(View.VISIBLE);
                        menu.getMenu().findItem(R.id.arabictext).setTitle("HIDE Arabic text");
                        setSharedPreferences("arabicTextShown",true);
                    }
                }

                if (item.getItemId()==R.id.latintext){
                    if(rlLatinText.getVisibility()==View.VISIBLE){
                        rlLatinText.setVisibility(View.INVISIBLE);
                        menu.getMenu().findItem(R.id.latintext).setTitle("SHOW Latin text");
                        setSharedPreferences("latinTextShown", false);
                    }else{
                        rlLatinText.setVisibility(View.VISIBLE);
                        menu.getMenu().findItem(R.id.latintext).setTitle("HIDE Latin text");
                        setSharedPreferences("latinTextShown",true);
                    }
                }

                // occidentalSymbols true means occidental digits in both lists; setNumbersMode
                // switches the adapters.
                if (item.getItemId()==R.id.symbols){
                    if(CurrentNumbersMode==arabicNumbers){
                        setNumbersMode(occidentNumbers);
                        setSharedPreferences("occidentalSymbols",true);
                    }
                    else{
                        setNumbersMode(arabicNumbers);
                        setSharedPreferences("occidentalSymbols",false);
                    }
                }

                // Shows the about layout over the screen and disables the three button groups;
                // onClickAboutClose undoes both.
                if(item.getItemId()==R.id.information){
                    setChildEnabled(rlMain,false);
                    setChildEnabled(rlbuttonsLearn,false);
                    setChildEnabled(rlbuttonsExercise,false);
                    aboutLayout.setVisibility(View.VISIBLE);
                }

                if(item.getItemId()==R.id.help){
                    help2.show();
                }
                return false;
            }
        });

        // All listeners
        tvCurrentMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModeClick(null);
            }
        });

        tvAboutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAboutClose(null);
            }
        });

        // sp is an instance field initialised to null, so a fresh instance always starts loading
        // here.
        if(sp==null) new LoadData().execute();

	}

    /**
     * Restores the saved toggles. Every key defaults to true, so a fresh install shows both texts,
     * plays sound and uses occidental digits.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!prefs.getBoolean("soundOn",true)) {
            soundStatus=SOUND_OFF;
            menu.getMenu().findItem(R.id.sound).setTitle("Turn ON pronunciation sound");
        }
        if(!prefs.getBoolean("arabicTextShown",true)){
            rlArabicText.setVisibility(View.INVISIBLE);
            menu.getMenu().findItem(R.id.arabictext).setTitle("SHOW Arabic text");
        }
        if(!prefs.getBoolean("latinTextShown",true)){
            rlLatinText.setVisibility(View.INVISIBLE);
            menu.getMenu().findItem(R.id.latintext).setTitle("SHOW Latin text");
        }
        if(!prefs.getBoolean("occidentalSymbols",true)) {
            setNumbersMode(arabicNumbers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws pictures and text for the stored digits and moves both lists to them, so the
        // screen matches the state after the activity returns to the foreground.
        if(list_ten!=null && list_unit!=null) {
            setArabicTextNumber(CurrentTenNumber, CurrentUnitNumber);
            setLatinTextNumber(CurrentTenNumber, CurrentUnitNumber);
            lv_ten.setSelection(CurrentTenNumber);
            lv_unit.setSelection(CurrentUnitNumber);
        }
    }

    /**
     * commit() writes synchronously; every caller here runs on the UI thread from a click
     * listener.
     */
    private void setSharedPreferences(String key, boolean value){
        SharedPreferences.Editor ed=prefs.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    /**
     * Order matters: setArabicTextNumber updates the current/last ids before animateText and
     * ArabicTextChanged compare them. The sound plays only in learn mode with sound on and when
     * some slot changed: tens 2 to 3 with unit 5 swaps the left id r20 for r30 and plays, while a
     * scroll that snaps back to the same digits changes nothing and stays silent.
     */
    private void onValueChanged(){
        setArabicTextNumber(CurrentTenNumber, CurrentUnitNumber);
        setLatinTextNumber(CurrentTenNumber, CurrentUnitNumber);
        animateText();
        if(soundStatus==SOUND_ON && currentMode==LEARN_MODE && ArabicTextChanged()) sp.play(numbersSound[CurrentTenNumber][CurrentUnitNumber], VOLUME, VOLUME, 1, 0, 1.0f);
    }

    /**
     * Hides all three slots, then shows and records only those the number needs. Digits outside 0
     * to 9 are ignored. 0 uses middle v00; 1 to 9 the right slot "b0"+unit; 10, 11 and 12 have
     * fixed images; other numbers use the general rules. For 47: right b07, middle voua, left r40.
     * For 13: right b03, left r10, no middle. For 30: left r30 only.
     */
    private void setArabicTextNumber(int ten, int unit){
		if (unit<0 || unit>9 || ten<0 || ten>9) return;
		
		imageTextRight.setVisibility(View.INVISIBLE);
        imageTextMiddle.setVisibility(View.INVISIBLE);
		imageTextLeft.setVisibility(View.INVISIBLE);
		
		// Preset because the general branch below only makes the middle slot visible and never
		// sets its image.
		imageTextMiddle.setImageResource(R.drawable.voua);
		
		if(unit==0 && ten==0){
			imageTextMiddle.setVisibility(View.VISIBLE);
			imageTextMiddle.setImageResource(R.drawable.v00);
			// Each special case records its ids itself and returns early, skipping the general
			// rules.
			lastImageTextMiddle=currentImageTextMiddle;
			currentImageTextMiddle=R.drawable.v00;
			setCurrentLastText();
			return;
		}
		
		if(ten==0  && unit>=1 && unit<=9){
			imageTextRight.setVisibility(View.VISIBLE);
			imageTextRight.setImageResource(getResources().getIdentifier("b0"+unit, "drawable", getPackageName()));
			lastImageTextRight=currentImageTextRight;
			currentImageTextRight=getResources().getIdentifier("b0"+unit, "drawable", getPackageName());
			setCurrentLastText();
			return;
		}

		if(ten==1 && unit==0){
			imageTextLeft.setVisibility(View.VISIBLE);
			imageTextLeft.setImageResource(R.drawable.r10a);
			lastImageTextLeft=currentImageTextLeft;
			currentImageTextLeft=R.drawable.r10a;
			setCurrentLastText();
			return;
		}
			
		if(ten==1 && unit==1){
			imageTextRight.setVisibility(View.VISIBLE);
			imageTextLeft.setVisibility(View.VISIBLE);
			imageTextRight.setImageResource(R.drawable.b01a);
			imageTextLeft.setImageResource(R.drawable.r10);
			lastImageTextRight=currentImageTextRight;
			currentImageTextRight=R.drawable.b01a;
			lastImageTextLeft=currentImageTextLeft;
			currentImageTextLeft=R.drawable.r10;
			setCurrentLastText();
			return;
		}
		
		if(ten==1  && unit==2){
			imageTextRight.setVisibility(View.VISIBLE);
			imageTextLeft.setVisibility(View.VISIBLE);
			imageTextRight.setImageResource(R.drawable.b02a);
			imageTextLeft.setImageResource(R.drawable.r10);
			lastImageTextRight=currentImageTextRight;
			currentImageTextRight=R.drawable.b02a;
			lastImageTextLeft=currentImageTextLeft;
			currentImageTextLeft=R.drawable.r10;
			setCurrentLastText();
			return;
		}
		
		// General rules for every number 13 and up: a unit slot when unit is 1 to 9, the middle
		// joiner when there are both tens (2 or more) and a unit, and a left slot named
		// "r"+ten+"0".
		if(unit>=1) {
			imageTextRight.setVisibility(View.VISIBLE);
			imageTextRight.setImageResource(getResources().getIdentifier("b0"+unit, "drawable", getPackageName()));
			lastImageTextRight=currentImageTextRight;
			currentImageTextRight=getResources().getIdentifier("b0"+unit, "drawable", getPackageName());
		}
		
		if(ten>=2 && unit!=0){
			imageTextMiddle.setVisibility(View.VISIBLE);
			lastImageTextMiddle=currentImageTextMiddle;
			currentImageTextMiddle=R.drawable.voua;
		}
		
		if(ten>=1) {
			imageTextLeft.setVisibility(View.VISIBLE);
			imageTextLeft.setImageResource(getResources().getIdentifier("r"+ten+"0", "drawable", getPackageName()));
			lastImageTextLeft=currentImageTextLeft;
			currentImageTextLeft=getResources().getIdentifier("r"+ten+"0", "drawable", getPackageName());
		}
    	setCurrentLastText();
    }
	
    /**
     * For each slot left hidden, the previous id moves to last and current becomes -1. Going from
     * 47 to 40 leaves the right slot hidden, so lastRight=b07 and currentRight=-1, while the left
     * stays r40 and is not animated. A slot hidden twice in a row ends with both ids -1 and counts
     * as unchanged.
     */
    private void setCurrentLastText(){
    	if(imageTextRight.getVisibility()==View.INVISIBLE){
    		lastImageTextRight=currentImageTextRight;
    		currentImageTextRight=-1;
    	}
    	
    	if(imageTextMiddle.getVisibility()==View.INVISIBLE){
    		lastImageTextMiddle=currentImageTextMiddle;
    		currentImageTextMiddle=-1;
    	}
    	
    	if(imageTextLeft.getVisibility()==View.INVISIBLE){
    		lastImageTextLeft=currentImageTextLeft;
    		currentImageTextLeft=-1;
    	}
    }
    
    /**
     * Mirrors setArabicTextNumber with string resources, ignoring digits outside 0 to 9. 0 shows
     * A0 in the middle; 10 shows B10 on the right; 11 to 19 show A10 on the right and "B"+unit on
     * the left. Other numbers use "A"+ten*10 on the right, "A"+unit on the left and " Wa " between
     * them when both are present. For 47: A40, " Wa ", A7.
     */
    private void setLatinTextNumber(int ten, int unit){
		if (unit<0 || unit>9 || ten<0 || ten>9) return;
		
		tvLatinL.setVisibility(View.INVISIBLE);
		tvLatinM.setVisibility(View.INVISIBLE);
		tvLatinR.setVisibility(View.INVISIBLE);
		
		if(ten==0 && unit==0){
			tvLatinM.setText(getResources().getString(R.string.A0));
			tvLatinM.setVisibility(View.VISIBLE);
			return;
		}
		
		if (ten==1) {
			if(unit==0) {
				tvLatinR.setText(getResources().getString(R.string.B10));
				tvLatinR.setVisibility(View.VISIBLE);
			}
			else{
				tvLatinR.setText(getResources().getString(R.string.A10));
				tvLatinL.setText(getResources().getString(getResources().getIdentifier("B"+unit, "string", getPackageName())));
				tvLatinR.setVisibility(View.VISIBLE);
                tvLatinL.setVisibility(View.VISIBLE);
			}
		}else {
			if(ten>1) {
                tvLatinR.setText(getResources().getString(getResources().getIdentifier("A"+ten*10, "string", getPackageName())));
                tvLatinR.setVisibility(View.VISIBLE);
            }

            if(unit>0) {
                tvLatinL.setText(getResources().getString(getResources().getIdentifier("A"+unit, "string", getPackageName())));
                tvLatinL.setVisibility(View.VISIBLE);
            }

            if(ten>1 && unit>0)  {
                tvLatinM.setText(" Wa ");
                tvLatinM.setVisibility(View.VISIBLE);
            }
        }
	}
	
    /**
     * Loads the samples off the UI thread, then on the UI thread hides the about layout that
     * served as a loading screen, re-enables the main controls, swaps the loading indicator for
     * the close button, shows the first-run dialogs and requests an ad.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(sp==null) loadSounds();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            aboutLayout.setVisibility(View.INVISIBLE);
            setChildEnabled(rlMain,true);
            setChildEnabled(rlbuttonsLearn,true);

            tvAboutClose.setVisibility(View.VISIBLE);
            tvAboutLoading.setVisibility(View.GONE);
            prAboutProgress.setVisibility(View.GONE);

            // The license takes priority; when it is showing, the hint is opened later by its
            // accept button rather than here.
            if(prefs.getBoolean("showLicense",true)){
               license.show();
            }else if(prefs.getBoolean("showHelp1",true)){
               help1.show();
            }

            AdView adView=(AdView)findViewById(R.id.pub);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

	/**
	 * Sizes the list to one row: height of the first row's second child, width plus 12 pixels. It
	 * expects the row root to be a RelativeLayout with at least two children, otherwise the cast
	 * or getHeight call fails.
	 */
	private void adjustToContent(ListView list) {
	    if(list.getChildCount()!=0){
			View v=list.getChildAt(0);
	        View v2=((RelativeLayout) v).getChildAt(1);
	        ViewGroup.LayoutParams params=list.getLayoutParams();
	        params.height=v2.getHeight();
	        params.width=v2.getWidth()+12;
	        list.setLayoutParams(params);
	    }
	}
	
	/**
	 * Animates only slots that are visible and whose id changed, staggered 200 ms apart: right
	 * first, then middle, then left. Each Latin view shares its slot's animation: tvLatinL with
	 * the right picture, tvLatinM with the middle, tvLatinR with the left. From 0 to 47 all three
	 * start at 0, 200 and 400 ms; from 46 to 47 only the right animates, at 0.
	 */
	private void animateText(){
		Animation animation1=AnimationUtils.loadAnimation(this, R.anim.scaletext);
		Animation animation2=AnimationUtils.loadAnimation(this, R.anim.scaletext);
		Animation animation3=AnimationUtils.loadAnimation(this, R.anim.scaletext);
		long delta=200;
		long startTime=0;
		
		if(imageTextRight.getVisibility()==View.VISIBLE && currentImageTextRight!=lastImageTextRight) {
			imageTextRight.startAnimation(animation1);
			tvLatinL.startAnimation(animation1);
			startTime+=delta;
		}
		
		if(imageTextMiddle.getVisibility()==View.VISIBLE && currentImageTextMiddle!=lastImageTextMiddle){
			animation2.setStartOffset(startTime);
			imageTextMiddle.startAnimation(animation2);
			tvLatinM.startAnimation(animation2);
			startTime+=delta;
		}
		
		if(imageTextLeft.getVisibility()==View.VISIBLE && currentImageTextLeft!=lastImageTextLeft){
			animation3.setStartOffset(startTime);
			imageTextLeft.startAnimation(animation3);
			tvLatinR.startAnimation(animation3);
		}
	}

    /**
     * Does nothing when the mode is already current; otherwise sets both adapters' type and calls
     * notifyDataSetChanged so the visible rows redraw.
     */
    private void setNumbersMode(byte mode){
        if(mode==CurrentNumbersMode) return;

        if(mode==arabicNumbers){
            CurrentNumbersMode=arabicNumbers;
            ad_unit.type=myListAdapter.FOR_UNIT_ARAB;
            ad_ten.type=myListAdapter.FOR_TEN_ARAB;
            ad_unit.notifyDataSetChanged();
            ad_ten.notifyDataSetChanged();
        }

        if(mode==occidentNumbers) {
            CurrentNumbersMode=occidentNumbers;
            ad_unit.type=myListAdapter.FOR_UNIT;
            ad_ten.type=myListAdapter.FOR_TEN;
            ad_unit.notifyDataSetChanged();
            ad_ten.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the LoadData background thread. The pool mixes at most 10 streams and gets 100
     * number samples, "s00" to "s99", plus the right and wrong sounds; load returns an id at once.
     */
    private void loadSounds(){
        sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		for(int i=0;i<=9;i++) for(int j=0;j<=9;j++)	
        numbersSound[i][j]=sp.load(this, getResources().getIdentifier("s"+i+j, "raw", getPackageName()),1);
        trueSound=sp.load(this,R.raw.soundtrue,1);
        falseSound=sp.load(this,R.raw.soundfalse,1);
	}

	/**
	 * Enables or disables only the direct children, not deeper descendants.
	 */
	public static void setChildEnabled(RelativeLayout rl, boolean b){
		 for (int i = 0; i < rl.getChildCount(); i++) {
	            View child = rl.getChildAt(i);
	            child.setEnabled(b);
	     }
	}

    /**
     * Values outside 0 to 99 are ignored; 58 splits into ten 5 and unit 8. The display updates
     * before setSelection moves the lists.
     */
    private void viewNumber( int number){
        if (number<0 || number>99) return;
        int Ten=number / 10;
        int Unit=number % 10;
        CurrentTenNumber=Ten;
        CurrentUnitNumber=Unit;
        onValueChanged();
        lv_unit.setSelection(Unit);
        lv_ten.setSelection(Ten);
    }

	void Mouchard(String s){
		tv.setText(tv.getText()+s);
	}

    /**
     * Wraps from 99 to 0.
     */
    public void onUpClick(View v) {
        int p=(CurrentTenNumber*10)+CurrentUnitNumber+1;
        if(p==100) p=0;
        viewNumber(p);
    }

    /**
     * Wraps from 0 to 99: p becomes 100 and the pre-decrement passes 99.
     */
    public void onDownClick(View v) {
        int p=(CurrentTenNumber*10)+CurrentUnitNumber;
        if(p==0) p=100;
        viewNumber(--p);
    }

    /**
     * Plays even when soundStatus is SOUND_OFF.
     */
    public void onSpeakerClick(View v) {
        sp.play(numbersSound[CurrentTenNumber][CurrentUnitNumber], VOLUME, VOLUME, 1, 0, 1.0f);
    }

    public void onMenuButtonClick(View v) {
        menu.show();
    }

    public void onModeClick(View v) {
        if(currentMode==LEARN_MODE) setMode(EXERCISE_MODE);
        else setMode(LEARN_MODE);
    }

    /**
     * Compares the lists with the target at currentNumbersIndex, so setMode must have set that
     * index to 0 or more. Exercise buttons stay disabled during the one-second feedback. When
     * either counter reaches 100 both restart: the hundredth correct answer leaves 1 right and 0
     * wrong.
     */
    public void onCorrectClick(View v) {
        Point p=numbers.get(currentNumbersIndex);
        boolean answer;
        setChildEnabled(rlbuttonsExercise,false);
        if(CurrentTenNumber==p.x && CurrentUnitNumber==p.y) {
			answer=true;
			imageTrueFalse.setImageResource(R.drawable.truesign); 
			sp.play(trueSound, VOLUME, VOLUME, 1, 0, 1.0f);
            scoreTrue++;
            if(scoreTrue>=100) {
                scoreTrue=1;
                scoreFalse=0;
            }
		}else{
			answer=false;
			imageTrueFalse.setImageResource(R.drawable.falsesign);
			sp.play(falseSound, VOLUME, VOLUME, 1, 0, 1.0f);
            scoreFalse++;
            if(scoreFalse>=100) {
                scoreFalse=1;
                scoreTrue=0;
            }
		}

        tvScoreTrue.setText(""+scoreTrue);
        tvScoreFalse.setText(""+scoreFalse);
        imageTrueFalse.setVisibility(View.VISIBLE);
        Animation anim= AnimationUtils.loadAnimation(this, R.anim.scaletext);
        imageTrueFalse.startAnimation(anim);
        // Hide the result sign after one second, then go on to the next number if the answer was right
        new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                imageTrueFalse.setVisibility(View.INVISIBLE);
                setChildEnabled(rlbuttonsExercise, true);
                if(answer) onNextClick(null);
            }
        }.start();
    }

    public void onSpeckerInterrogationClick(View v) {
        askForCurrentNumberToFind();
    }

    /**
     * Advances to the next shuffled target, wrapping after 100 so the same order repeats, then
     * resets the lists to 0 and plays the new target.
     */
    public void onNextClick(View v) {
        currentNumbersIndex++;
        if(currentNumbersIndex>=100) currentNumbersIndex=0;
        viewNumber(0);
        askForCurrentNumberToFind();
    }


    /**
     * Plays the target's sound and runs the question animation on both images, which makes them
     * visible only while it lasts.
     */
    private void askForCurrentNumberToFind(){
        Point p=numbers.get(currentNumbersIndex);
		sp.play(numbersSound[p.x][p.y], VOLUME, VOLUME, 1, 0, 1.0f);
        bquestion.startAnimation(animQuestion);
        rquestion.startAnimation(animQuestion);
    }

    private void onClickAboutClose(View v) {
        aboutLayout.setVisibility(View.INVISIBLE);
        setChildEnabled(rlMain,true);
        setChildEnabled(rlbuttonsLearn, true);
        setChildEnabled(rlbuttonsExercise, true);
    }

    /**
     * True when at least one of the three slots has a different id from before.
     */
    private boolean ArabicTextChanged(){
        boolean right=currentImageTextRight==lastImageTextRight;
        boolean middle=currentImageTextMiddle==lastImageTextMiddle;
        boolean left=currentImageTextLeft==lastImageTextLeft;
        return (!(right&middle&left));
    }

    /**
     * Learn mode hides the scores and shows the learn buttons. Exercise mode zeroes the scores,
     * reshuffles numbers, restarts at index 0, resets the display to 0 (silently, since
     * onValueChanged plays only in learn mode) and plays the first target.
     */
    public void setMode(int mode){
        if(mode!=LEARN_MODE && mode!=EXERCISE_MODE) return;
        currentMode=mode;
        switch(mode){
        case LEARN_MODE:{
            tvScoreTrue.setVisibility(View.INVISIBLE);
            tvScoreFalse.setVisibility(View.INVISIBLE);

            imageScoreTrue.setVisibility(View.INVISIBLE);
            imageScoreFalse.setVisibility(View.INVISIBLE);


            tvCurrentMode.setText(" Learn ");
            tvCurrentMode.setBackgroundColor(Color.argb(255, 0, 166, 31));
            rlbuttonsExercise.setVisibility(View.GONE);
            rlbuttonsLearn.setVisibility(View.VISIBLE);
            menu.getMenu().findItem(R.id.mode).setTitle("Exercise mode");
            menu.getMenu().findItem(R.id.sound).setEnabled(true);
            break;
        }
        case EXERCISE_MODE:{
            tvScoreTrue.setText("0");
            tvScoreFalse.setText("0");

            tvScoreTrue.setVisibility(View.VISIBLE);
            tvScoreFalse.setVisibility(View.VISIBLE);

            imageScoreTrue.setVisibility(View.VISIBLE);
            imageScoreFalse.setVisibility(View.VISIBLE);

            scoreTrue=0;
            scoreFalse=0;

            tvCurrentMode.setText(" Exercise ");
            tvCurrentMode.setBackgroundColor(Color.RED);
            rlbuttonsLearn.setVisibility(View.GONE);
            rlbuttonsExercise.setVisibility(View.VISIBLE);
            menu.getMenu().findItem(R.id.mode).setTitle("Learn mode");
            // Disabled because soundStatus only affects learn-mode playback.
            menu.getMenu().findItem(R.id.sound).setEnabled(false);
            Collections.shuffle(numbers);
            currentNumbersIndex=0;
            viewNumber(0);
            askForCurrentNumberToFind();
            break;
        }
        }
    }
}
