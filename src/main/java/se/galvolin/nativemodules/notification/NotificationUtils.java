/*
 * Looks up resources in the app's own package by name and turns names passed in intent extras into
 * drawable ids, bitmaps and sound URIs for the notification builders and channel setup.
 */
package se.galvolin.nativemodules.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class NotificationUtils {
    public static int getResourceIdentifier(Context context, String resourceType, String resource) {
        // Returns 0 when no resource of that type and name exists.
        return context.getResources().getIdentifier(resource, resourceType, context.getPackageName());
    }

    public static Bitmap getBitmap(Context context, String resource) {
        return BitmapFactory.decodeResource(context.getResources(), getResourceIdentifier(context, "drawable", resource));
    }

    public static Uri getSound(Context context, String soundResource) {
        // A null or empty name gives null, which callers treat as a request for the default sound.
        if (!stringExists(soundResource))
            return null;

        return Uri.parse("android.resource://" + context.getPackageName() + "/" + getResourceIdentifier(context, "raw", soundResource));
    }

    public static boolean stringExists(String string) {
        // A whitespace-only string counts as existing.
        return string != null && !string.equals("");
    }
}
