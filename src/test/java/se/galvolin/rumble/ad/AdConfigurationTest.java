/*
 * Checks that the server's ad configuration string survives a write and a read by a new instance.
 * It is parsed as space-separated key=value fields, with placements as comma-separated name:id
 * pairs, and a placement not listed reads as null.
 */
package se.galvolin.rumble.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigurationTest {

    @Test
    public void serverParameterIsStoredAndReadBackByField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String data = "start=1 placements=mainview:11,gamesummary:22 vungleAppId=v9 chartboostAppId=c7 chartboostAppSig=s5";
        new AdConfiguration().writeConfiguration(data, activity);

        // A fresh instance does the reading, so the values must come from what writeConfiguration
        // stored via the activity, not from the writer object.
        AdConfiguration config = new AdConfiguration();
        config.readConfiguration(activity);
        assertEquals("1", config.getVal(AdConfiguration.Fields.Start));
        assertEquals("v9", config.getVal(AdConfiguration.Fields.VungleAppId));
        assertEquals("s5", config.getVal(AdConfiguration.Fields.ChartBoostAppSig));
        assertEquals("22", config.getPlacementId(AdConfiguration.Placements.GameSummary));
        assertNull(config.getPlacementId(AdConfiguration.Placements.Premium));
    }
}
