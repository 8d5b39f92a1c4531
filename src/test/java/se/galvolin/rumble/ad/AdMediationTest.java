/*
 * Loads the custom ad events by class name, as mediation does, and records each listener call in a
 * shared list so tests consume them in order. One test sends the configuration event, then checks
 * that the Chartboost, Vungle and premium splash interstitials answer according to it and to their
 * own parameters. The others check which listener calls the AdMarvel and TapForTap banners produce
 * from their own callbacks. A fresh splash screen is built before each test to act as the
 * activity.
 */
package se.galvolin.rumble.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.admarvel.android.ads.AdMarvelView;
import com.chartboost.sdk.Chartboost;
import com.google.ads.AdSize;
import com.google.ads.InterstitialAd;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.sdk.VunglePub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.activities.AdvertisingCompactActivity;
import se.galvolin.rumble.activities.SplashActivity;

/**
 * AdMob mediation's part: it loads a custom event by its class name, hands it the server
 * parameter, and passes the event's listener calls on (an interstitial's success reaches the
 * screen's AdListener.onReceiveAd).
 */
public class AdMediationTest extends ScreenTestBase {
    /**
     * start names the networks, placements maps view names to ids, and the remaining fields are
     * the networks' keys.
     */
    private static final String CONFIG = "start=Chartboost,Vungle placements=mainview:m1,premiumview:p1 "
            + "vungleAppId=vung1 chartboostAppId=cb1 chartboostAppSig=sig1 tapForTapApiKey=tft1";

    /**
     * A copy-on-write list lets the polling test read while listener callbacks append.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    private SplashActivity splash;

    /**
     * Turns each listener call into a word in heard. A banner's success also names the view's
     * simple class, so the test can see which view was handed over.
     */
    private class Mediation implements CustomEventInterstitialListener, CustomEventBannerListener {
        public void onReceivedAd() { heard.add("received"); }
        public void onReceivedAd(View view) { heard.add("received " + view.getClass().getSimpleName()); }
        public void onFailedToReceiveAd() { heard.add("failed"); }
        public void onClick() { heard.add("click"); }
        public void onPresentScreen() { heard.add("present"); }
        public void onDismissScreen() { heard.add("dismiss"); }
    }

    private Object load(String className) throws Exception {
        return Class.forName("se.galvolin.rumble.ad." + className).getDeclaredConstructor().newInstance();
    }

    /**
     * Clears heard first so the next event read belongs to this request; the class name is also
     * passed as the event's label.
     */
    private CustomEventInterstitial request(String className, String serverParameter) throws Exception {
        heard.clear();
        CustomEventInterstitial event = (CustomEventInterstitial) load(className);
        event.requestInterstitialAd(new Mediation(), splash, className, serverParameter, new MediationAdRequest(), null);
        return event;
    }

    /**
     * Waits for the first recorded call and removes it, so successive calls return events in
     * arrival order.
     */
    private String next() {
        waitFor(() -> !heard.isEmpty());
        return heard.remove(0);
    }

    @Before
    public void openSplash() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void configurationStartsTheNetworksAndTheInterstitialsHonourThem() throws Exception {
        // Before the configuration arrives Chartboost has nothing cached: the request fails and caching starts.
        request("ChartboostInterstitial", "");
        assertEquals("failed", next());

        request("ConfigurationEvent", CONFIG);
        assertEquals("received", next());
        // After the splash's onReceiveAd, Chartboost must report a cached interstitial and Vungle
        // an available video.
        splash.onReceiveAd(new InterstitialAd(splash, "YOUR_AD_CONFIG_ID"));
        assertTrue(Chartboost.sharedChartboost().hasCachedInterstitial());
        assertTrue(VunglePub.isVideoAvailable());

        CustomEventInterstitial chartboost = request("ChartboostInterstitial", "");
        assertEquals("received", next());
        // Showing the cached ad does not stop the next Chartboost request from succeeding.
        chartboost.showInterstitial();
        request("ChartboostInterstitial", "");
        assertEquals("received", next());

        // Vungle's limits: 2 requests in all before a view, 5 minutes between views, at most 2 views a day.
        String limits = "totalRequestsBeforeView=2 minDelay=5 maxViewsDay=2";
        // With these limits the first request fails and the second reaches the request count and
        // is shown. The third falls inside the five-minute gap after that view and fails.
        request("VungleInterstitial", limits);
        assertEquals("failed", next());
        request("VungleInterstitial", limits).showInterstitial();
        assertEquals("received", next());
        request("VungleInterstitial", limits);
        assertEquals("failed", next());
        // Later requests carry other parameters. With only maxViewsDay=2 one succeeds and the next
        // fails, and sessionRequestsBeforeView=1000 fails too.
        request("VungleInterstitial", "maxViewsDay=2");
        assertEquals("received", next());
        request("VungleInterstitial", "maxViewsDay=2");
        assertEquals("failed", next());
        request("VungleInterstitial", "sessionRequestsBeforeView=1000");
        assertEquals("failed", next());

        // Showing the premium splash interstitial starts AdvertisingCompactActivity from the
        // splash.
        request("PremiumSplashInterstitial", "").showInterstitial();
        assertEquals("received", next());
        assertEquals(AdvertisingCompactActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannersHandTheirViewToMediationAndPassOnTheirEvents() throws Exception {
        AdMarvelBanner adMarvel = (AdMarvelBanner) load("AdMarvelBanner");
        adMarvel.requestBannerAd(new Mediation(), splash, "AdMarvelBanner", "partnerId=pa1 siteId=si1", AdSize.BANNER, new MediationAdRequest(), null);
        // AdMarvel's receive callback hands its AdMarvelView to mediation as the banner view.
        adMarvel.onReceiveAd(null);
        assertEquals("received AdMarvelView", next());
        // AdMarvel's own callbacks.
        adMarvel.onClickAd(null, "http://ads.test/");
        adMarvel.onClose();
        adMarvel.onFailedToReceiveAd(null, 0, null);
        // A click is reported as click then present, a close as dismiss, and a failure as failed.
        assertEquals("[click, present, dismiss, failed]", heard.toString());

        heard.clear();
        CustomEventBanner tapForTap = (CustomEventBanner) load("TapForTapBanner");
        tapForTap.requestBannerAd(new Mediation(), splash, "TapForTapBanner", "", AdSize.BANNER, new MediationAdRequest(), null);
        assertEquals("received AdView", next());
        ((TapForTapBanner) tapForTap).onTapAd();
        ((TapForTapBanner) tapForTap).onFailToReceiveAd("no fill");
        // A TapForTap tap is reported as click then present, and its failure as failed.
        assertEquals("[click, present, failed]", heard.toString());
    }

    @Test
    public void aBannerThatFailsToLoadIsReportedOnlyAsFailed() throws Exception {
        AdMarvelBanner adMarvel = (AdMarvelBanner) load("AdMarvelBanner");
        adMarvel.requestBannerAd(new Mediation(), splash, "AdMarvelBanner", "partnerId=pa1 siteId=si1", AdSize.BANNER, new MediationAdRequest(), null);
        // A failure before any ad arrives yields only failed, with no received event.
        adMarvel.onFailedToReceiveAd(null, 0, null);
        assertEquals("[failed]", heard.toString());
    }
}
