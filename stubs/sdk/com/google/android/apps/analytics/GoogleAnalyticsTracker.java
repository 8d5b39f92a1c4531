// Stand-in for Google Analytics v1 (counts only, no network), written from this app's callers.
package com.google.android.apps.analytics;

/**
 * The shared tracker. It sends nothing; it counts the page views it is given and keeps the last.
 */
public class GoogleAnalyticsTracker {
    private static GoogleAnalyticsTracker instance;

    private int pageViews;
    private String lastPage;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public synchronized void trackPageView(String page) {
        pageViews++;
        lastPage = page;
    }

    public synchronized int getPageViewCount() {
        return pageViews;
    }

    public synchronized String getLastPage() {
        return lastPage;
    }
}
