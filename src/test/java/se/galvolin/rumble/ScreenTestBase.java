package se.galvolin.rumble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Random;
import se.galvolin.rumble.server.RumbleServer;

/**
 * Shared by the screen tests and the start: the server stand-in on 127.0.0.1 (one for the run), a
 * device id, and the steps a person takes: wait for a screen, type, tap, follow the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected static RumbleServer server;
    private static int devices;
    private static int names;

    protected Context context;

    @Before
    public void startServer() throws Exception {
        if (server == null)
            server = RumbleServer.start();
        System.setProperty("rumble.server", server.getUrl());
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + (++devices) + "x" + System.nanoTime());
        RumbleDataSource.getInstance().logout(context);
        // A result still on its way when the last test ended was lost with that test's main looper,
        // and would leave its call marked as running, as it never is in a new process.
        for (String call : new String[] { "callInProgress_readGameLists", "callInProgress_readExternalInvites" }) {
            Field inProgress = RumbleDataSource.class.getDeclaredField(call);
            inProgress.setAccessible(true);
            inProgress.setBoolean(RumbleDataSource.getInstance(), false);
        }
    }

    /** Idles the main looper while requests run in the background, until the condition holds. */
    protected static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return true;
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    protected static void waitFor(Callable<Boolean> condition) {
        if (!waitFor(condition, 20000))
            fail("timed out");
    }

    /** Lets queued requests finish and their results arrive. */
    protected static void settle() {
        waitFor(() -> false, 400);
    }

    /** The screen that {@code from} starts next, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The text a person sees on the screen, one view a line. */
    protected static String visibleText(Activity screen) {
        return text(screen.getWindow().getDecorView());
    }

    /** The visible text under a view, one view a line. */
    protected static String text(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            s.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                s.append(text(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }

    /** The visible view that shows this text, or null. */
    protected static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the control that shows this text (its nearest clickable holder), for controls with no id. */
    protected static void tapText(View root, String text) {
        View view = withText(root, text);
        if (view == null)
            fail("nothing shows " + text);
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
    }

    protected static void tapText(Activity screen, String text) {
        tapText(screen.getWindow().getDecorView(), text);
    }

    protected static void tapText(Activity screen, int textId) {
        tapText(screen, screen.getString(textId));
    }

    protected static synchronized String uniqueName(String prefix) {
        return prefix + (++names) + "x" + (System.nanoTime() % 100000);
    }

    /** Registers name on the server and logs it in as LoginActivity does (credentials stored, autologin on). */
    protected User registerAndLogIn(String name, String password) {
        server.addUser(name, Random.getInstance().encode(password));
        final RumbleResult[] done = new RumbleResult[1];
        RumbleDataSource.getInstance().login(name, Random.getInstance().encode(password), context, r -> done[0] = r);
        waitFor(() -> done[0] != null);
        assertEquals(null, done[0].getException());
        return RumbleDataSource.getInstance().readUser();
    }

    /** The alert dialog (not a progress dialog) on top of those showing, once one shows. */
    protected static android.app.AlertDialog shownDialog() {
        final android.app.AlertDialog[] top = new android.app.AlertDialog[1];
        waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d.isShowing() && d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog))
                    top[0] = (android.app.AlertDialog) d;
            return top[0] != null;
        });
        return top[0];
    }

    /** Taps a button of the dialog now showing and lets its action run. */
    protected static void answer(android.app.AlertDialog dialog, int whichButton) {
        dialog.getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new user on the server (the name gets a unique suffix) and logs in as LoginActivity does, with the settings read as the splash reads them. */
    protected User logIn(String name) {
        RumbleDataSource.getInstance().initRumble(context, null);
        return registerAndLogIn(name + System.nanoTime() % 1000000, "secret");
    }

    /** Plays a whole game on the server: player1 invites player2, who accepts; round i gives them scores1[i] and scores2[i]. */
    protected static long finishGame(long player1, long player2, int language, int[] scores1, int[] scores2) {
        long id = server.createGame(player1, player2, language);
        server.acceptGame(player2, id);
        for (int i = 0; i < scores1.length; i++) {
            server.playRound(player1, id, "205A", scores1[i]);
            server.playRound(player2, id, "205A", scores2[i]);
        }
        return id;
    }

    /** What the server holds on a user: the answer to "user/readUser" for that user. */
    protected static JsonObject serverUser(long userId) {
        JsonObject req = new JsonObject();
        req.addProperty("userId", userId);
        return server.call("user/readUser", req);
    }
}
