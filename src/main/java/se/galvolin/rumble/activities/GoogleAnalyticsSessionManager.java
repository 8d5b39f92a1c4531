package se.galvolin.rumble.activities;

import android.app.Application;

/**
 * Counts the app's live activities, one per onCreate/onDestroy pair. The analytics session lasts
 * while the count is above 0. Page views go to GoogleAnalyticsTracker.getInstance() directly.
 */
public class GoogleAnalyticsSessionManager {

    private static GoogleAnalyticsSessionManager instance;

    private int activityCount = 0;

    public static synchronized GoogleAnalyticsSessionManager getInstance(Application application) {
        if (instance == null) {
            instance = new GoogleAnalyticsSessionManager();
        }
        return instance;
    }

    public synchronized void incrementActivityCount() {
        activityCount++;
    }

    public synchronized void decrementActivityCount() {
        activityCount--;
    }
}
