/*
 * Runs a five-page tutorial in a swipeable pager with a circle page indicator. All pages are
 * inflated up front into the views array, which the inner adapter hands to the pager by position.
 * The next button on each of the first four pages jumps to the following page, and the done button
 * on the last page finishes the activity. Back presses are swallowed, and when the intent carried
 * reg set to true, the done button opens the game list before finishing.
 */
package se.galvolin.rumble.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import se.galvolin.rumble.R;
import se.galvolin.rumble.util.CirclePageIndicator;

public class TutorialActivity extends RumbleBaseActivity {

    private ViewPager awesomePager;
    private CustomPagerAdapter awesomeAdapter;
    private Button doneButton = null;
    private Button nextButton0 = null;
    private Button nextButton1 = null;
    private Button nextButton2 = null;
    private Button nextButton3 = null;
    /**
     * Activity reference for building the intent inside the click listener, where this would refer
     * to the listener.
     */
    private Context tutorialActivityContext;
    /**
     * Read from the boolean extra "reg", default false; decides whether finishing also starts
     * GameListActivity.
     */
    private boolean cameFromRegistration = false;
    /**
     * Must match the number of pages inflated in onCreate, since it sizes views and is the
     * adapter's page count.
     */
    private static int NUM_VIEWS = 5;
    
    private View[] views;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        
        tutorialActivityContext = TutorialActivity.this;
        cameFromRegistration = getIntent().getBooleanExtra("reg", false);
        
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        views = new View[NUM_VIEWS];
        // Inflated with no parent; the adapter attaches each page to the pager when that page is
        // instantiated.
        views[0] = inflater.inflate(R.layout.tutorial1, null);
        views[1] = inflater.inflate(R.layout.tutorial2, null);
        views[2] = inflater.inflate(R.layout.tutorial3, null);
        views[3] = inflater.inflate(R.layout.tutorial4, null);
        views[4] = inflater.inflate(R.layout.tutorial5, null);

        awesomeAdapter = new CustomPagerAdapter();
        awesomePager = findViewById(R.id.awesomepager);
        awesomePager.setAdapter(awesomeAdapter);
        
        awesomePager.setDrawingCacheEnabled(true);
        awesomePager.setDrawingCacheQuality(ViewPager.DRAWING_CACHE_QUALITY_HIGH);

        // Pages are outside the activity layout until the pager attaches them, so fonts are
        // applied to each page's own root separately.
        for(View view : views){
        	//Setting the typeface for all the UI components.
        	RelativeLayout rootFrameLayout = view.findViewById(R.id.rootFrameLayout);
        	changeFonts(rootFrameLayout);
        }

        CirclePageIndicator titleIndicator = findViewById(R.id.titles);
        titleIndicator.setViewPager(awesomePager);
        
        // The pages share the nextButton id, so each button is looked up within its own page.
        nextButton0 = views[0].findViewById(R.id.nextButton);
        nextButton1 = views[1].findViewById(R.id.nextButton);
        nextButton2 = views[2].findViewById(R.id.nextButton);
        nextButton3 = views[3].findViewById(R.id.nextButton);
        doneButton = views[4].findViewById(R.id.doneButton);
        
        nextButton0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awesomePager.setCurrentItem(1);
			}
		});

        nextButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awesomePager.setCurrentItem(2);
			}
		});

        nextButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awesomePager.setCurrentItem(3);
			}
		});

        nextButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awesomePager.setCurrentItem(4);
			}
		});
        
        doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tutorial always finishes here; only after registration is the game list
				// started first.
				if(cameFromRegistration){
					Intent gameListIntent = new Intent(tutorialActivityContext, GameListActivity.class);
		            startActivity(gameListIntent);
				}
				finish();
			}
        });
	}
    
    @Override
    public void onBackPressed() {
    	//Overrides the back button functionality in order to keep the tutorial screen active.
    }
    
    private class CustomPagerAdapter extends PagerAdapter {
        
        @Override
        public int getCount() {
            return NUM_VIEWS;
        }
 
        /**
         * Attaches the prebuilt page for this position and returns that same view as the page key,
         * which isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
        	((ViewPager) collection).addView(views[position], 0);
        	return views[position];
        }
 
        /**
         * Detaches the page view. The view stays in views and is added again if the pager needs
         * that page later.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
 
        @Override
        public void startUpdate(View collection) {
            
        }
 
        @Override
        public void finishUpdate(View collection) {
 
        }
 
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
 
            
        }
 
        /**
         * No state is saved, so the pager restores nothing when recreated, and restoreState is
         * empty to match.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
 
    }
}
