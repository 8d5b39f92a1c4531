/*
 * Keeps the request codes of scheduled alarms as one comma-separated string in the app's default
 * SharedPreferences, so they can still be cancelled after a restart. Codes are appended by
 * addRequestCode and dropped by removeRequestCode, and the cancel paths parse each entry with
 * getIntValue. Writes use apply, which updates the in-memory value at once and saves to disk in
 * the background.
 */
package se.galvolin.nativemodules.notification;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestCodeHelper {
    private static final String LOG_TAG = "Unity";
    private static final String SHARED_PREFS_CSV = "NotificationRequestCodeCSV";

    /**
     * For example, adding "5" to "" gives "5", and adding "7" then gives "5,7"; a code already
     * present is appended again.
     */
    public static void addRequestCode(Context context, String requestCode) {
        Log.i(LOG_TAG, "Adding requestCode");
        String requestCodesCSV = getRequestCodes(context);
        if (!requestCodesCSV.equals("")) { // Append to existing RequestCodes
            requestCodesCSV = requestCodesCSV + "," + requestCode;
        } else { // This will be the first RequestCode added
            requestCodesCSV = requestCode;
        }
        setSharedPrefCodes(context, requestCodesCSV);
    }

    public static void removeRequestCode(Context context, String requestCodeToRemove) {
        List<String> requestCodeList = Arrays.asList(getRequestCodes(context).split(","));
        CopyOnWriteArrayList<String> requestCodesArrayList = new CopyOnWriteArrayList<>(requestCodeList);
        // Stepping i back after a removal rechecks the element that shifted into slot i, so every
        // copy goes. For example, removing "5" from "5,7,5" leaves "7".
        for (int i = 0; i < requestCodesArrayList.size(); i++) {
            String savedRequestCode = requestCodesArrayList.get(i);
            if (savedRequestCode.equals(requestCodeToRemove)) {
                requestCodesArrayList.remove(i);
                i--;
            }
        }
        // An emptied list joins to "", the same value getRequestCodes returns when nothing is
        // stored.
        String notificationRequestCodeCSV = TextUtils.join(",", requestCodesArrayList.toArray());
        removeSharedPrefCodes(context);
        // Both edits are applied in order, so the stored value ends up as the joined string.
        setSharedPrefCodes(context, notificationRequestCodeCSV);
        String newRequestCodes = getRequestCodes(context);
        Log.d(LOG_TAG, "New RequestCodes = " + newRequestCodes);

    }

    /**
     * Gets the notification RequestCodes from SharedPrefs
     */
    public static String getRequestCodes(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREFS_CSV, "");
    }

    /**
     * Sets and stores the notification RequestCodes in SharedPrefs
     */
    public static void setSharedPrefCodes(Context context, String requestCodesCSV) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHARED_PREFS_CSV, requestCodesCSV).apply();
    }

    /**
     * Removes the notification RequestCodes from SharedPrefs
     */
    public static void removeSharedPrefCodes(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(SHARED_PREFS_CSV).apply();
    }

    /**
     * A string that is empty or not numeric logs an error and gives 0. For example, "12" gives 12,
     * while "" and "x" both give 0.
     */
    public static int getIntValue(String requestCode) {
        int intValue = 0;
        try {
            intValue = Integer.valueOf(requestCode);
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Failed to convert time String to int.");
            e.printStackTrace();
        }
        return intValue;
    }
}
