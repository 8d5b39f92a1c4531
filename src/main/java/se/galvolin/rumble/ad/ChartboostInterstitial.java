/*
 * Serves Chartboost interstitials through mediation using the shared Chartboost instance. A
 * request succeeds only when an interstitial is already cached. A miss, or a show, starts caching
 * the next one.
 */
package se.galvolin.rumble.ad;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.Timer;
import java.util.TimerTask;

public class ChartboostInterstitial implements CustomEventInterstitial {
	Chartboost mCb = null;
	/**
	 * The delay is in milliseconds, as Timer.schedule reads it.
	 */
	private final int RESPONSE_DELAY = 20;
	
	public ChartboostInterstitial(){}

	@Override
	public void requestInterstitialAd( final 
	CustomEventInterstitialListener listener, 
	Activity activity, String label,
			String serverParameter, 
			MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		try{
			mCb = Chartboost.sharedChartboost();
			if( mCb.hasCachedInterstitial() ){
				// Success is reported from the timer's own thread 20 ms later, not inside this
				// call. Cancelling the timer after its single run lets that thread end.
				final Timer t = new Timer();
				t.schedule( new TimerTask(){
					@Override
					public void run() {
						try{
							listener.onReceivedAd();
							t.cancel();
						}catch( Exception e){
							t.cancel();
						}

					}}, RESPONSE_DELAY);
			}else{
				mCb.cacheInterstitial();//cache interstitial for next ad
				listener.onFailedToReceiveAd();
			}
		}catch( Exception e){
			listener.onFailedToReceiveAd();
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void showInterstitial() {
		try{
			// Nothing is shown if no request has run, or if the cache has emptied since the
			// request succeeded.
			if( mCb == null || !mCb.hasCachedInterstitial()){
				return;
			}
			mCb.showInterstitial();
			mCb.cacheInterstitial(); //cache interstitial for next ad
		}
		catch( Exception e){}
	}
}
