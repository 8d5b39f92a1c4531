/*
 * Gates Vungle video interstitials behind limits taken from the mediation server parameter:
 * minimum total and per-session request counts, a minimum delay in minutes between granted ads,
 * and a daily view cap. requestInterstitialAd updates the counters and grants the ad only if every
 * limit passes and Vungle reports a video ready. showInterstitial then plays it muted. The session
 * count and last grant time are static, so they are shared by all instances in the process. The
 * total request count, today's views and the day they belong to persist in a private file through
 * getVals and incVal.
 */
package se.galvolin.rumble.ad;

import android.app.Activity;
import android.content.Context;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.sdk.VunglePub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class VungleInterstitial implements CustomEventInterstitial {
  private static int sNumReqSession = 0;
  private static long sLastTime;
  private static final String DATA = "VungleInterstitial_Data";

  public VungleInterstitial ( ) {}

  @Override
  public void requestInterstitialAd( final CustomEventInterstitialListener listener, final Activity activity,
          String label, String serverParameter, MediationAdRequest request, Object customEventExtra ) {
      try {
          // The session count goes up before the checks, so sessionRequestsBeforeView is compared
          // against a count that includes this request.
          ++sNumReqSession;
          // The total also goes up before any check. With totalRequestsBeforeView=3, requests 1
          // and 2 fail, and the third passes because 3 > 3 is false.
          int totalNumReq = incVal(Values.TotalNumReq, activity);
          int numViewsToday = getVal(Values.NumViewsToday, activity);
          long curTime = new Date().getTime();

          String str = Util.getVal("totalRequestsBeforeView", serverParameter);
          if( !Util.nullOrEmpty(str) && Integer.parseInt(str) > totalNumReq){
              listener.onFailedToReceiveAd();
              return;
          }

          str = Util.getVal("sessionRequestsBeforeView", serverParameter);
          if( !Util.nullOrEmpty(str) && Integer.parseInt(str) > sNumReqSession) {
              listener.onFailedToReceiveAd();
              return;
          }
          str = Util.getVal("minDelay", serverParameter);
          // minDelay is in minutes, so 5 becomes 300000 ms. sLastTime starts at 0, so the first
          // request in a process always passes this check.
          if (!Util.nullOrEmpty(str) && (Integer.parseInt(str) * 60 * 1000) > curTime - sLastTime) {
              listener.onFailedToReceiveAd();
              return;
          }

          str = Util.getVal("maxViewsDay", serverParameter);
          // Rejects once today's count has reached the limit.
          if (!Util.nullOrEmpty(str) && Integer.parseInt(str) <= numViewsToday) {
              listener.onFailedToReceiveAd();
              return;
          }

          if( !VunglePub.isVideoAvailable() ){
              listener.onFailedToReceiveAd();
              return;
          }

          // The delay clock and today's count advance when the ad is granted, not when
          // showInterstitial plays it.
          sLastTime = curTime;
          incVal(Values.NumViewsToday, activity);

          listener.onReceivedAd();
      } catch (Exception e) {
          e.printStackTrace();
          listener.onFailedToReceiveAd();
      }
  }

  private int incVal( Values val, Context c) throws IOException {
      int [] vals = getVals(c);
      ++vals[val.ordinal()];
      // Writing today's day marks the stored counts as current, so getVals keeps NumViewsToday
      // until the day changes.
      vals[ Values.DayOfYear.ordinal()] = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

      // The whole file is rewritten in Values order, so reordering Values misreads saved files.
      BufferedOutputStream bos = new BufferedOutputStream(c.openFileOutput(DATA, Context.MODE_PRIVATE));

      for( int i = 0; i < vals.length; ++i ) {
          Util.writeInt(bos, vals[i]);
      }

      bos.close();

      return vals[val.ordinal()];
  }

  private int getVal( Values val, Context c) throws IOException {
      int[] vals = getVals(c);
      return vals[val.ordinal()];
  }

  private int[] getVals( Context c ) throws IOException {
      int[] out = new int[ Values.values().length];

      for( int i = 0; i < out.length; ++i ) {
          out[i] = Values.values()[i].getDefault();
      }

      // With no file yet, every slot keeps its default: zero counts and today's day.
      try {
          final BufferedInputStream bis = new BufferedInputStream(c.openFileInput(DATA));
          try {
              for( int i = 0;i < out.length; ++i){
                  // If the file is short or cannot be read partway through, the remaining slots
                  // keep their defaults.
                  out[i] = Util.readInt(bis);
              }
          } catch ( Exception e ) {}
          // Stored data from another day: today's view count starts over
          if( Values.DayOfYear.getDefault() != out[ Values.DayOfYear.ordinal()] ){
              out[Values.NumViewsToday.ordinal()] = Values.NumViewsToday.getDefault();
          }
          bis.close();
      } catch (FileNotFoundException e) {
      }

      return out;
  }

  @Override
  public void showInterstitial() {
      try {
          if (VunglePub.isVideoAvailable()) {
              // The ad plays with sound off. Nothing happens if Vungle has no video ready by then.
              VunglePub.setSoundEnabled(false);
              VunglePub.displayAdvert();
          }
      } catch (Exception e) {
      }
  }

  @Override
  public void destroy() {}

  enum Values {
      NumViewsToday( 0 ),
      TotalNumReq( 0 ),
      /**
       * The default is today's day of year, so a missing file counts as today's data, and
       * comparing this default with the stored day detects a new day.
       */
      DayOfYear( 0 ){
          @Override
          public int getDefault() {
              return Calendar.getInstance().get( Calendar.DAY_OF_YEAR );
          }
      };

      private final int mDefault;
      Values( final int def ){
          mDefault = def;
      }

      public int getDefault() {
          return mDefault;
      }
  };
}
