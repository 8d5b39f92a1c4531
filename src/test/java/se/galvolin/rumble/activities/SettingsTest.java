/*
 * Drives the settings screen end to end against the test server. A logged-in user reaches it from
 * the game list, switches sound off and on, follows the premium offer and each sub-screen, runs
 * the tutorial and closes the screen. Sound is checked through the shadow of the sound manager's
 * static pool. The tutorial is checked through the server's achievement list, so both the stored
 * setting and its effect are seen.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ToggleButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

import se.galvolin.rumble.R;
import se.galvolin.rumble.Rumble;
import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.SoundManager;
import se.galvolin.rumble.util.Storage;

public class SettingsTest extends ScreenTestBase {

    @Test
    public void settingsMenuReachesEachSettingAndTheTutorialUnlocksItsAchievement() {
        User me = logIn("set");
        // The game list sets up sounds, the licence state and the achievements, then opens settings.
        GameListActivity gameList = Robolectric.buildActivity(GameListActivity.class).setup().get();
        // Waiting until achievements have loaded keeps the later NOOB check from racing the game
        // list's own setup.
        waitFor(() -> RumbleDataSource.getInstance().getAchievements().size() > 0);
        gameList.startSettingsIntent(null);
        SettingsActivity settings = next(gameList, SettingsActivity.class);
        assertTrue(visibleText(settings).contains("Currently logged in as " + me.getUsername()));

        // Sound off: stored, and the sound manager stays silent.
        assertTrue(((ToggleButton) settings.findViewById(R.id.audioToggleButton)).isChecked());
        tap(settings, R.id.audioToggleButton);
        assertFalse(Storage.getInstance().isAudioEnabled(context));
        SoundManager.getInstance().playSound(R.raw.click1);
        // The shadow remembers every resource played on this pool, so the same object checks the
        // silent call here and the audible call after sound is turned back on.
        ShadowSoundPool pool = shadowOf(soundPool());
        assertFalse(pool.wasResourcePlayed(R.raw.click1));
        tap(settings, R.id.audioToggleButton);
        assertTrue(Storage.getInstance().isAudioEnabled(context));
        SoundManager.getInstance().playSound(R.raw.click1);
        assertTrue(pool.wasResourcePlayed(R.raw.click1));

        // The free edition offers premium: the store page opens.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.buyPremiumButton).getVisibility());
        tap(settings, R.id.buyPremiumButton);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Rumble.getPremiumURL(), store.getDataString());

        tap(settings, R.id.account_settings_button);
        next(settings, AccountSettingsActivity.class);
        tap(settings, R.id.push_settings_button);
        next(settings, NotificationSettingsActivity.class);
        tap(settings, R.id.aboutButton);
        next(settings, AboutActivity.class);
        tap(settings, R.id.startTutorialButton);
        next(settings, TutorialActivity.class);
        // The tutorial marks the NOOB achievement on the server, and polling allows for that
        // update arriving asynchronously.
        waitFor(() -> noobCompleted(me.getUserId()));

        tap(settings, R.id.settingsDoneButton);
        assertTrue(settings.isFinishing());
    }

    /**
     * Reads SoundManager's private soundPool field by reflection; get(null) works only because the
     * field is static. Any reflection failure is rethrown unchecked so the test fails at once.
     */
    private static SoundPool soundPool() {
        try {
            java.lang.reflect.Field f = SoundManager.class.getDeclaredField("soundPool");
            f.setAccessible(true);
            return (SoundPool) f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the server for this user's achievements and returns the completed flag of the one named
     * NOOB. It returns false when no entry has that name, and an entry lacking userAchievement
     * would throw.
     */
    private static boolean noobCompleted(long userId) {
        JsonObject req = new JsonObject();
        req.addProperty("userId", userId);
        for (JsonElement a : server.call("achievement/listAchievements", req).getAsJsonArray("achievement")) {
            JsonObject o = a.getAsJsonObject();
            if (o.get("name").getAsString().equals("NOOB"))
                return o.getAsJsonObject("userAchievement").get("completed").getAsBoolean();
        }
        return false;
    }
}
