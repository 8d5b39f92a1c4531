package se.galvolin.rumble.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.server.RumbleServer;
import se.galvolin.rumble.util.Random;

/**
 * Shared by the data-layer tests: the server stand-in on 127.0.0.1 (one for the run), the data
 * source started as the splash screen starts it, and a wait for callDone that idles the main
 * looper while the request dispatcher works in the background.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase implements IRumbleDelegate {
    static RumbleServer server;
    private static int names;

    protected Context context;
    protected RumbleDataSource rds;
    private final List<RumbleResult> results = new ArrayList<RumbleResult>();

    @Before
    public void startApp() throws Exception {
        if (server == null)
            server = RumbleServer.start();
        System.setProperty("rumble.server", server.getUrl());
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, uniqueName("device"));
        rds = RumbleDataSource.getInstance();
        rds.logout(context);
        rds.initRumble(context, this);
        ok("readSettings");
    }

    @Override
    public void callDone(RumbleResult result) {
        results.add(result);
    }

    /** The next result of the named call, once it has reached callDone. */
    protected RumbleResult await(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Iterator<RumbleResult> it = results.iterator(); it.hasNext();) {
                RumbleResult r = it.next();
                if (r.getMethod().equals(method)) {
                    it.remove();
                    return r;
                }
            }
            Thread.sleep(5);
        }
        fail("no callDone for " + method);
        return null;
    }

    /** The data of the next successful result of the named call. */
    protected Object ok(String method) throws InterruptedException {
        RumbleResult r = await(method);
        assertNull(r.getException() == null ? null : r.getException().getMessage(), r.getException());
        return r.getData();
    }

    /** Refreshes the four game lists, as the game list screen does. */
    protected void refreshLists() throws InterruptedException {
        rds.forceUpdateData(this);
        ok("readGameLists");
    }

    protected static synchronized String uniqueName(String prefix) {
        return prefix + (++names) + "x" + Long.toString(System.nanoTime() % 100000);
    }

    /** Registers a new user through the data source (as RegisterActivity does) and stays logged in. */
    protected User register(String name, String password) throws InterruptedException {
        rds.registerUser(name, Random.getInstance().encode(password), name + "@mail.test", context, this);
        return (User) ok("registerUser");
    }
}
