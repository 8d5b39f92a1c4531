/*
 * Shows an ad screen with a countdown that the user must wait out before leaving. onCreate builds
 * the layout, applies a shared asset font, loads a banner ad and starts a one-second Timer. That
 * timer's task decrements mTime on the timer thread and posts message 1 to mHandlerTime, which
 * updates the button on the UI thread. The "no thanks" button and the back key both check mTime
 * and finish only once it reaches zero. The upgrade button opens the premium page in an external
 * viewer.
 */
package se.galvolin.rumble.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.ad.AdConfiguration;

public class AdvertisingCompactActivity extends Activity{

	/**
	 * Static, so the font is loaded from assets once and reused by every instance of this
	 * activity.
	 */
	private static Typeface mTf = null;

    private AdView mAd;
    private Handler mHandlerTime = null;
    private Context mContext;
    
    // Seconds before the ad can be dismissed
    private int mTime =5;
    private Button mNoThanksButton;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
			        
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.advertising_compact);
        
        mContext = this;
        
        RelativeLayout rootRelativeLayout = findViewById(R.id.cadvert_rootRelativeLayout);
            	
        // Starting from the root layout's parent makes the root itself one of the visited
        // children, so its whole tree gets the font.
        changeFonts((ViewGroup)rootRelativeLayout.getParent());

        
        mNoThanksButton = findViewById(R.id.cadvert_noThanksButton);
		// Until the countdown ends, the button label is the number of seconds left, starting at
		// "5" and shown at half opacity.
		mNoThanksButton.setText(String.valueOf(mTime));

		   Animation aa = AnimationUtils.loadAnimation(this, R.anim.opacity_animation_half);
		   mNoThanksButton.startAnimation(aa);
	
		mNoThanksButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clicks during the countdown are ignored; the screen closes only once the timer
				// has brought mTime to zero or below.
				if (mTime <= 0)
					finish();
				
			}
		});
		
		Button upgradeButton = findViewById(R.id.cadvert_upgradeButton);
		
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent("android.intent.action.VIEW");
				
				// Uses an ACTION_VIEW intent so the system picks the app that opens the premium
				// URL.
				intent.setData(Uri.parse(Rumble.getPremiumURL()));
				
				startActivity(intent);
			}
		});
		

        AdConfiguration ac = new AdConfiguration();

        ac.readConfiguration(this);

        // Create the adView
        String bannerId = ac.getPlacementId(AdConfiguration.Placements.Premium);

        // The banner's ad unit id comes from the Premium placement in the configuration read just
        // above.
        mAd = new AdView(this, AdSize.BANNER, bannerId);

        ViewGroup layout = findViewById(R.id.cadvert_adholder);

        // Add the adView to it
        layout.addView(mAd);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom of its holder.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mAd.setLayoutParams(lp);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest();
        mAd.loadAd(adRequest);

        mHandlerTime = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:

                        // With mTime starting at 5 and one tick per second, this branch first runs
                        // about five seconds after onCreate, when the label switches to the
                        // localized "no thanks" text at full opacity.
                        if (mTime <= 0)
                        {
                        	mNoThanksButton.setText(mContext.getResources().getString(R.string.no_thanks));
                        	mNoThanksButton.setEnabled(true);
                         	
                        	mNoThanksButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.opacity_animation_full));
                        }

                        else
                        {
                        	
                     	// Otherwise the label shows the new count, e.g. 4 after the first tick,
                     	// and the half-opacity animation restarts.
                     	mNoThanksButton.setText(Integer.toString(mTime));
                     	
                    	Animation aa = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.opacity_animation_half);
                 	   mNoThanksButton.startAnimation(aa);
                     	
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        final Timer t = new Timer();
        // Runs first after one second and then every second. mTime is changed here on the timer
        // thread, so all view updates go through the handler.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
            	
            	mTime--;
                
                mHandlerTime.sendEmptyMessage(1);	
                
                
                // The timer and its thread are cancelled only after the zero tick has been posted,
                // so the final handler pass sees mTime <= 0.
                if (mTime <= 0) {
                    t.cancel();
                }
            	
            }
        }, 1000, 1000);
        
    }
	
	
	@Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    
	@Override
	public void onBackPressed() {
			
		// Swallows the back key during the countdown so the ad cannot be skipped that way.
		if (mTime <= 0)
				finish();
		
	}
	
	protected void changeFonts(ViewGroup root) {

		if (mTf == null)
			mTf = Typeface.createFromAsset(this.getAssets(), "fonts/edgothic.ttf");
		
	// Walks the tree depth-first. Button and EditText extend TextView, so the first branch matches
	// them, and only ViewGroups that are not TextViews are descended into.
	for(int i = 0; i < root.getChildCount(); i++) {

	View v = root.getChildAt(i);

	if(v instanceof TextView) {

		((TextView)v).setTypeface(mTf);

	} else if(v instanceof Button) {

		((Button)v).setTypeface(mTf);

	} else if(v instanceof EditText) {

		((EditText)v).setTypeface(mTf);

	}

	else if(v instanceof ViewGroup) {

		changeFonts((ViewGroup)v);

	}

	}
	}
}
