/*
 * Turns the extras of an alarm intent into a NotificationCompat.Builder that is either standard
 * (title, text, accent color, optional large icon) or uses custom RemoteViews layouts. Both public
 * builders start from getDefaultBuilder, which sets the channel, small icon, tap action and
 * auto-cancel. Before Android 8.0 it also sets the sound; from 8.0 the channel's sound applies
 * instead. Drawables and layouts are looked up by name in the app's own package, so those names
 * must exist there. Callers build and post the returned builder themselves.
 */
package se.galvolin.nativemodules.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotificationBuildHelper {
    /**
     * Names are resolved at runtime through getIdentifier, so a missing resource gives id 0 rather
     * than a compile error.
     */
    private static final String RESOURCE_ICON = "notification_icon";
    private static final String RESOURCE_CUSTOM_ICON = "notification_custom_icon";
    private static final String RESOURCE_CUSTOM_LAYOUT = "notification_custom_layout";
    private static final String RESOURCE_CUSTOM_LAYOUT_EXPANDED = "notification_custom_layout_expanded";

    public static NotificationCompat.Builder getStandardNotification(Context context, Intent intent, PendingIntent onTapPendingIntent) {
        // intentIconColor must be a string Color.parseColor accepts, such as "#FF8800"; an unknown
        // format makes it throw IllegalArgumentException and no notification is built.
        NotificationCompat.Builder builder = getDefaultBuilder(context, intent, onTapPendingIntent)
                .setContentTitle(intent.getStringExtra("intentExtraHeader"))
                .setContentText(intent.getStringExtra("intentExtraMessage"))
                .setColor(Color.parseColor(intent.getStringExtra("intentIconColor")));

        String largeIconResource = intent.getStringExtra("intentIconLarge");
        // The large icon is set only for a non-null, non-empty name; otherwise the notification
        // shows just the small icon.
        if (NotificationUtils.stringExists(largeIconResource)) {
            builder.setLargeIcon(NotificationUtils.getBitmap(context, largeIconResource));
        }

        return builder;
    }

    public static NotificationCompat.Builder getCustomNotification(Context context, Intent intent, PendingIntent onTapPendingIntent) {
        NotificationCompat.Builder builder = getDefaultBuilder(context, intent, onTapPendingIntent);

        // The collapsed view is always built, from notification_custom_layout with the
        // intentCustomBackground drawable behind it.
        RemoteViews customView = getRemoteView(context, intent, RESOURCE_CUSTOM_LAYOUT, intent.getStringExtra("intentCustomBackground"));
        builder.setCustomContentView(customView);

        String expandedLayout = intent.getStringExtra("intentCustomBackgroundExpanded");
        // With a null or empty expanded background, no big content view is set and the
        // notification has only the collapsed layout.
        if (NotificationUtils.stringExists(expandedLayout)) {
            RemoteViews customExpandedView = getRemoteView(context,
                                                           intent,
                                                           RESOURCE_CUSTOM_LAYOUT_EXPANDED,
                                                           intent.getStringExtra("intentCustomBackgroundExpanded"));
            builder.setCustomBigContentView(customExpandedView);
        }

        return builder;
    }

    private static NotificationCompat.Builder getDefaultBuilder(Context context, Intent intent, PendingIntent onTapPendingIntent) {
        // The channel id is the decimal string of the int channel ID, the same string used when
        // the channel was created. Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, intent.getStringExtra("intentExtraChannel"))
                .setSmallIcon(NotificationUtils.getResourceIdentifier(context, "drawable", RESOURCE_ICON))
                .setAutoCancel(true)
                .setContentIntent(onTapPendingIntent);

        // From API 26 a sound set on the builder is ignored in favour of the channel's sound, so
        // it is only set on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Sound resource that was passed (res/raw/)
            Uri sound = NotificationUtils.getSound(context, intent.getStringExtra("intentSoundResource"));
            if (sound != null) {
                builder.setSound(sound);
            } else {
                // Use default sound
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
        }

        return builder;
    }

    private static RemoteViews getRemoteView(Context context, Intent intent, String layoutResource, String backgroundImageResource){
        // The layout is resolved by name; both custom layouts are expected to contain views with
        // the ids header, message, image_background and image_app.
        RemoteViews customView = new RemoteViews(context.getPackageName(), context.getResources().getIdentifier(layoutResource, "layout", context.getPackageName()));
        customView.setTextViewText(R.id.header, intent.getStringExtra("intentExtraHeader"));
        // Both text colors go through Color.parseColor, so the header and message colors must be
        // valid color strings just like the icon color.
        customView.setTextColor(R.id.header, Color.parseColor(intent.getStringExtra("intentHeaderColor")));
        customView.setTextViewText(R.id.message, intent.getStringExtra("intentExtraMessage"));
        customView.setTextColor(R.id.message, Color.parseColor(intent.getStringExtra("intentMessageColor")));
        // Bitmaps are decoded from drawables by name; a name that resolves to nothing decodes to
        // null.
        customView.setImageViewBitmap(R.id.image_background, NotificationUtils.getBitmap(context, backgroundImageResource));
        customView.setImageViewBitmap(R.id.image_app, NotificationUtils.getBitmap(context, RESOURCE_CUSTOM_ICON));

        return customView;
    }
}
