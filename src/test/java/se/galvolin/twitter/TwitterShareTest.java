/*
 * Tests TwitterShareActivity's static entry points from a Unity host: a plain activity stands in
 * as UnityPlayer.currentActivity and lastMessage is cleared before each test. shareAndAnswer runs
 * one full round: share starts TwitterShareActivity, that screen starts a tweet intent for a
 * result, Robolectric delivers a result code, and the screen must finish. The first test registers
 * a composer activity so a Twitter app appears installed, then checks the tweet's text, link and
 * image and the "True" or "False" reply sent to Unity. The second, with no composer registered,
 * checks that nothing starts and no reply is sent.
 */
package se.galvolin.twitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Unity calls the statics with its activity set; the reply goes back through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {
    private Activity unity;

    @Before
    public void unityHost() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        // lastMessage is static, so it is reset here to keep each test's assertions on it
        // independent of earlier tests.
        UnityPlayer.lastMessage = null;
    }

    /** Shares through TwitterShareActivity and has the Twitter app answer; returns the tweet intent. */
    private Intent shareAndAnswer(String text, String image, String url, int resultCode) {
        TwitterShareActivity.share(text, image, url, "ShareButton", "OnShared");
        // getNextStartedActivity removes the start it returns, so each share is checked against
        // its own intent.
        Intent start = shadowOf(unity).getNextStartedActivity();
        assertEquals(TwitterShareActivity.class.getName(), start.getComponent().getClassName());
        // Built from the captured intent, so the screen sees whatever share put into it.
        TwitterShareActivity screen = Robolectric.buildActivity(TwitterShareActivity.class, start).setup().get();
        ShadowActivity.IntentForResult tweet = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TwitterShareActivity.TWITTER_REQUEST_CODE, tweet.requestCode);
        // The result code picks the last field of the Unity reply: RESULT_OK gives "True",
        // RESULT_CANCELED gives "False".
        shadowOf(screen).receiveResult(tweet.intent, resultCode, null);
        assertTrue(screen.isFinishing());
        return tweet.intent;
    }

    @Test
    public void shareGoesToTheTwitterAppAndTheResultBackToUnity() throws Exception {
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        // The composer gets an ACTION_SEND filter for text/plain with the default category, so a
        // query for a text share resolves to it.
        shadowOf(unity.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(unity.getPackageManager()).addIntentFilterForActivity(composer, filter);
        assertTrue(TwitterShareActivity.isTwitterAvailable());

        Intent tweet = shareAndAnswer("I scored 120", "", "http://rumble.test/g/1", Activity.RESULT_OK);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals(composer, tweet.getComponent());
        // Without an image, the text and the link are joined with one space.
        assertEquals("I scored 120 http://rumble.test/g/1", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[] {"ShareButton", "OnShared", "True"}, UnityPlayer.lastMessage);

        // With an image the tweet has 117 characters for text and link; a link that does not fit is left out.
        String text = "x".repeat(100);
        // The 100 characters of text plus the 22-character link make at least 122, more than 117,
        // so only the text remains.
        tweet = shareAndAnswer(text, "file:///sdcard/board.png", "http://rumble.test/g/1", Activity.RESULT_CANCELED);
        assertEquals(text, tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("file:///sdcard/board.png", tweet.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertArrayEquals(new String[] {"ShareButton", "OnShared", "False"}, UnityPlayer.lastMessage);
    }

    @Test
    public void withoutATwitterAppNothingStarts() {
        // No composer is registered in this test, so no Twitter app is found.
        assertFalse(TwitterShareActivity.isTwitterAvailable());
        TwitterShareActivity.share("I scored 120", "", "", "ShareButton", "OnShared");
        assertNull(shadowOf(unity).getNextStartedActivity());
        assertNull(UnityPlayer.lastMessage);
    }
}
