package se.galvolin.rumble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvolin.rumble.activities.SplashActivity;

/**
 * The start: `mvn -q test -Dtest=RunApp`. Starts the server stand-in, launches the launcher screen
 * as the device would, and follows the screens it starts, printing each one's name and visible
 * text, until a screen waits for the user.
 */
public class RunApp extends ScreenTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            Activity from = screen;
            if (!waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000))
                break;
            print(from);
            Intent intent = shadowOf(from).getNextStartedActivity();
            Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(next, intent).setup().get();
        }
        print(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("== dialog ==\n" + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        System.out.println("== waiting for the user on " + screen.getClass().getSimpleName() + " ==");
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + visibleText(screen));
    }
}
