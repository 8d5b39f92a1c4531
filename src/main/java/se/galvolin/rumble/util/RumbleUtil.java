package se.galvolin.rumble.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Small helpers shared by the screens.
 */
public class RumbleUtil {

    /**
     * Shows a dialog with an OK button; title and message may be null.
     */
    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
