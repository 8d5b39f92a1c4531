package se.galvolin.rumble.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Before;

import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.model.RumbleResult;
import se.galvolin.rumble.model.User;
import se.galvolin.rumble.util.Random;

/**
 * Shared by the data-layer tests: the data source started as the splash screen starts it, and a wait for callDone that idles the main
 * looper while the request dispatcher works in the background.
 */
public abstract class ApiTestBase extends ScreenTestBase implements IRumbleDelegate {
    protected RumbleDataSource rds;
    private final List<RumbleResult> results = new ArrayList<RumbleResult>();

    @Before
    public void startApp() throws Exception {
        rds = RumbleDataSource.getInstance();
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


    /** Registers a new user through the data source (as RegisterActivity does) and stays logged in. */
    protected User register(String name, String password) throws InterruptedException {
        rds.registerUser(name, Random.getInstance().encode(password), name + "@mail.test", context, this);
        return (User) ok("registerUser");
    }
}
