/*
 * Covers the paid-upgrade and advert screens. The buy screen names the premium offer. The premium
 * interstitial is loaded as the ad network would load it, shows a banner, and cannot be closed
 * until its countdown ends. The game list gives its banner a 50 dp strip, and leaving a practice
 * result with no interstitial loaded records that in analytics.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.google.ads.AdView;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.ad.PremiumSplashInterstitial;
import se.galvolin.rumble.model.Move;
import se.galvolin.rumble.model.Round;

/** The free edition: the game list (which checks the licence) comes first in each test. */
public class PremiumAndAdsTest extends ScreenTestBase {

    /**
     * 50 dp converted to pixels and rounded; for example, density 1.5 gives 75.
     */
    private int bannerHeight() {
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }

    @Test
    public void buyPremiumScreenTellsWhatPremiumGives() {
        logIn("buy");
        BuyPremiumActivity buy = Robolectric.buildActivity(BuyPremiumActivity.class).setup().get();
        assertTrue(visibleText(buy).contains(context.getString(R.string.label_premium)));
    }

    @Test
    public void premiumInterstitialShowsABannerOffersTheUpgradeAndClosesAfterItsCountdown() {
        logIn("splash");
        GameListActivity gameList = Robolectric.buildActivity(GameListActivity.class).setup().get();
        // The ad network's part: it loads the custom event by name, then shows it.
        PremiumSplashInterstitial event = new PremiumSplashInterstitial();
        // An array, so the anonymous listener can set the flag; it is checked right after the
        // call, so the ad must be reported as received before the call returns.
        boolean[] received = { false };
        event.requestInterstitialAd(new CustomEventInterstitialListener() {
            public void onReceivedAd() {
                received[0] = true;
            }

            public void onFailedToReceiveAd() {
            }
        }, gameList, "premiumview", "", null, null);
        assertTrue(received[0]);
        event.showInterstitial();
        AdvertisingCompactActivity ad = next(gameList, AdvertisingCompactActivity.class);

        ViewGroup holder = (ViewGroup) ad.findViewById(R.id.cadvert_adholder);
        assertTrue(holder.getChildAt(0) instanceof AdView);
        // Runs the pending layout so the banner has a measured height.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bannerHeight(), holder.getChildAt(0).getHeight());
        Button noThanks = (Button) ad.findViewById(R.id.cadvert_noThanksButton);
        // The close button first shows the countdown, 5; while it counts, neither its click nor
        // the back key finishes the screen.
        assertEquals("5", noThanks.getText().toString());
        noThanks.performClick();
        ad.onBackPressed();
        assertFalse(ad.isFinishing());

        // Upgrade is allowed during the countdown and opens the premium address with ACTION_VIEW.
        tap(ad, R.id.cadvert_upgradeButton);
        Intent store = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Rumble.getPremiumURL(), store.getDataString());

        // Waits until the countdown has run out and the button reads no_thanks; only then does a
        // click finish the screen.
        waitFor(() -> context.getString(R.string.no_thanks).equals(noThanks.getText().toString()));
        noThanks.performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void gameListShowsABannerAndTheRoundResultLeavesWhenNoInterstitialIsReady() {
        logIn("ads");
        GameListActivity gameList = Robolectric.buildActivity(GameListActivity.class).setup().get();
        ViewGroup holder = (ViewGroup) gameList.findViewById(R.id.gamelist_adholder);
        assertTrue(holder.getChildAt(0) instanceof AdView);
        // The banner takes its 50 dp strip, and the list above it keeps the rest of the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bannerHeight(), holder.getChildAt(0).getHeight());
        // Child 1 of the root frame is the list; a positive height shows that the banner did not
        // take the whole screen.
        View list = ((ViewGroup) gameList.findViewById(R.id.rootFrameLayout)).getChildAt(1);
        assertTrue(list instanceof ScrollView && list.getHeight() > 0);

        // A practice round with seed 12345 and no moves, passed to the result screen as the
        // "round" extra.
        Round practice = new Round(0, 12345L, new ArrayList<Move>());
        practice.setRound(2);
        Intent intent = new Intent(context, PostRoundActivity.class).putExtra("practice", true).putExtra("round", practice);
        PostRoundActivity result = Robolectric.buildActivity(PostRoundActivity.class, intent).setup().get();
        // Leaves the result directly; with no interstitial ready, the screen still finishes and
        // logs the adNotReady page.
        result.leavePostGame(null);
        waitFor(result::isFinishing);
        assertEquals("/ad/gameSummary/interstitial/adNotReady", GoogleAnalyticsTracker.getInstance().getLastPage());
    }
}
