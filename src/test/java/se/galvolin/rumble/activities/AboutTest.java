/*
 * Checks the about screen's text under different dictionary languages and device locales, then
 * that its Facebook action starts a view intent. Each read builds a fresh activity, and the device
 * locale is put back in a finally block so later tests never run under the Italian locale even if
 * an assertion fails.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;

public class AboutTest extends ScreenTestBase {

    private String aboutText() {
        // A new activity is built on each call, so the text reflects the language and locale set
        // just before it.
        return visibleText(Robolectric.buildActivity(AboutActivity.class).setup().get());
    }

    @Test
    public void theItalianNoticeShowsForTheItalianDictionaryOrAnItalianDevice() {
        logIn("about");
        String notice = context.getString(se.galvolin.rumble.R.string.label_italian_dictionary);
        Locale device = Locale.getDefault();
        try {
            RumbleDataSource.getInstance().setCurrentLanguage(context, 0);
            String english = aboutText();
            assertTrue(english.contains(context.getString(se.galvolin.rumble.R.string.label_about)));
            assertFalse(english.contains(notice));

            // Language index 9 must bring the notice up while the device locale is unchanged.
            RumbleDataSource.getInstance().setCurrentLanguage(context, 9);
            assertTrue(aboutText().contains(notice));

            RumbleDataSource.getInstance().setCurrentLanguage(context, 0);
            // Back on language 0, the notice must now come from the locale alone.
            Locale.setDefault(Locale.ITALY);
            assertTrue(aboutText().contains(notice));
        } finally {
            Locale.setDefault(device);
        }

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.sendToFacebook(null);
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
    }
}
