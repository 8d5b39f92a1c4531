/*
 * Inflates the splash layout in a plain activity from the real resources and checks its first
 * text. It also checks that the notification icon's id matches a fixed value and is the same in
 * this package's R class and the app's R class.
 */
package se.galvolin.rumble.resources;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashLayoutTest {

    @Test
    public void splashInflatesFromTheRealResources() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View splash = LayoutInflater.from(activity).inflate(se.galvolin.rumble.R.layout.splash, null);
        assertEquals("Rumble", ((TextView) ((android.view.ViewGroup) splash).getChildAt(0)).getText().toString());
        assertEquals(2130837655, R.drawable.notification_icon);
        assertEquals(R.drawable.notification_icon, se.galvolin.rumble.R.drawable.notification_icon);
    }
}
