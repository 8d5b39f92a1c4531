package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvolin.rumble.ScreenTestBase;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.User;

/**
 * Shared by the game list, new game, preview and chat tests: a user logged in as the login screen
 * does, with the server's settings read as the splash reads them; other players on the server; and
 * the screens closed after each test (their refresh timers run on real time).
 */
public abstract class GameScreenTestBase extends ScreenTestBase {
    private static int names;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    private final List<String> changedSettings = new ArrayList<String>();

    protected long me;
    protected String myName;

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy();
        if (!changedSettings.isEmpty()) {
            for (String name : changedSettings)
                server.setSetting(name, null);
            readSettings();
        }
    }

    /** Changes a server setting and reads the settings again, as the splash does. */
    protected void setting(String name, JsonElement value) {
        server.setSetting(name, value);
        changedSettings.add(name);
        readSettings();
    }

    protected void setting(String name, int value) {
        setting(name, new JsonPrimitive(value));
    }

    private void readSettings() {
        final boolean[] done = { false };
        RumbleDataSource.getInstance().initRumble(context, r -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Registers me on the server and logs in as LoginActivity does. */
    protected void logIn() {
        User user = logIn("me");
        me = user.getUserId();
        myName = user.getUsername();
    }

    /** A game the other player invited me to and I accepted; round 1 is to be played. */
    protected long runningGame(long other) {
        long id = server.createGame(other, me, 0);
        server.acceptGame(me, id);
        return id;
    }

    /** A game I won 90 - 60 against the other player. */
    protected long finishedGame(long other) {
        long id = runningGame(other);
        for (int round = 0; round < 3; round++) {
            server.playRound(me, id, "", 30);
            server.playRound(other, id, "", 20);
        }
        return id;
    }

    /** The user my latest open request went to. */
    protected long invited() {
        return serverList(0).get(0).getAsJsonObject().getAsJsonObject("player2User").get("userId").getAsLong();
    }

    protected void sendChat(long from, long gameId, String text) {
        JsonObject game = new JsonObject();
        game.addProperty("id", gameId);
        game.addProperty("chatMessage", text);
        JsonObject req = new JsonObject();
        req.addProperty("userId", from);
        req.add("game", game);
        server.call("game/rumble/sendChatMessage", req);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The screen that {@code from} starts next, opened. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** The row (child of the list) that shows this text, or null. */
    protected static View rowView(Activity screen, int listId, String name) {
        ViewGroup list = (ViewGroup) screen.findViewById(listId);
        if (list instanceof ListView)
            shadowOf((ListView) list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).contains(name))
                return list.getChildAt(i);
        return null;
    }

    protected static String row(Activity screen, int listId, String name) {
        View row = rowView(screen, listId, name);
        return row == null ? "" : text(row);
    }

    /** The user comes back to a screen that another one covered. */
    protected void comeBack(Activity screen) {
        for (ActivityController<?> c : opened)
            if (c.get() == screen)
                c.pause().resume();
    }

    /** My games on the server in one list: 0 my requests, 1 invites to me, 2 running, 3 finished. */
    protected JsonArray serverList(int which) {
        JsonObject req = new JsonObject();
        req.addProperty("userId", me);
        return server.call("game/rumble/refreshCache", req).getAsJsonArray("cacheableGameList").get(which)
                .getAsJsonObject().getAsJsonArray("games");
    }

    /** Waits for a shown dialog whose title or message contains the text. */
    protected static AlertDialog dialog(String text) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && (String.valueOf(shadowOf(d).getTitle()) + shadowOf(d).getMessage()).contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

}
