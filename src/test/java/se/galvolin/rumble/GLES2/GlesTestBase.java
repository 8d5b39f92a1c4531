package se.galvolin.rumble.GLES2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.galvolin.rumble.api.ApiTestBase;

/** The GLES2 board: a device with GLES 2, and a finger on the board's 480x800 camera. */
public abstract class GlesTestBase extends ApiTestBase {

    @Before
    public void gles2Device() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /** Touches down on the first tile (index row*4+col), moves over the others and lifts on the last. */
    protected static void trace(GameActivityGles2 screen, int... tiles) {
        View view = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= tiles.length; i++) {
            int tile = tiles[Math.min(i, tiles.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == tiles.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Tile centres: 126 px frames overlapping by 10, from (5, 200).
            float x = (68 + 116 * (tile % 4)) * view.getWidth() / 480f;
            float y = (263 + 116 * (tile / 4)) * view.getHeight() / 800f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    /** The texts the board shows. */
    protected static List<String> texts(GameActivityGles2 screen) {
        List<String> out = new ArrayList<String>();
        Entity scene = screen.getEngine().getScene();
        for (int i = 0; i < scene.getChildCount(); i++)
            if (scene.getChildByIndex(i) instanceof Text && scene.getChildByIndex(i).isVisible())
                out.add(((Text) scene.getChildByIndex(i)).getText().toString());
        return out;
    }

    /** The board screen that {@code from} starts, created and resumed. */
    protected static ActivityController<GameActivityGles2> opened(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(GameActivityGles2.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Waits out the loading countdown until the round's clock runs. */
    protected static void waitForClock(GameActivityGles2 screen) {
        waitFor(() -> texts(screen).contains("1:59"));
    }

    /** Whether the server has the user's achievement of that name. */
    protected static boolean achieved(long userId, String name) {
        JsonObject req = new JsonObject();
        req.addProperty("userId", userId);
        for (JsonElement a : server.call("achievement/listAchievements", req).getAsJsonArray("achievement"))
            if (a.getAsJsonObject().get("name").getAsString().equals(name))
                return a.getAsJsonObject().getAsJsonObject("userAchievement").get("completed").getAsBoolean();
        return false;
    }

    /** Moves the round's clock (a java.util.Timer counting seconds) to the given seconds left. */
    protected static void setClock(GameActivityGles2 screen, int secondsLeft) throws Exception {
        field("timeInSeconds").setInt(screen, secondsLeft);
    }

    protected static Field field(String name) throws Exception {
        Field f = GameActivityGles2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
