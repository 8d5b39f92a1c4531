/*
 * Checks that a round survives the loss of its process. A first GameActivityGles2 saves its state
 * and is destroyed. The data source singleton is then cleared and the restore flag set, as they
 * would be in a fresh process, and a second instance is built from the saved bundle. It must get
 * the user back, let the best word be played, and send the score to the server.
 */
package se.galvolin.rumble.GLES2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.galvolin.rumble.activities.PostRoundActivity;
import se.galvolin.rumble.activities.RumbleBaseActivity;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Board;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.Move;

public class RestoreTest extends GlesTestBase {

    @Test
    public void roundIsPlayedAndSentAfterTheProcessWasRecreated() throws Exception {
        long me = register(uniqueName("re"), "pw").getUserId();
        // The other user invites this one, who accepts, so this user plays as player2, and the
        // checks below read the player2 fields.
        long id = server.createGame(server.addUser(uniqueName("f"), "pw"), me, 0);
        server.acceptGame(me, id);
        refreshLists();
        Game game = rds.listActiveGames(this).get(0);
        Intent intent = new Intent(context, GameActivityGles2.class).putExtra("game", game);
        ActivityController<GameActivityGles2> first = Robolectric.buildActivity(GameActivityGles2.class, intent).setup();
        Bundle saved = new Bundle();
        // Pause, then stop, then save state is the order the framework follows before a process
        // can go.
        first.pause().stop().saveInstanceState(saved);
        first.destroy(); // (only to stop its clock)

        // The process goes, and with it the data source and the restore flag's value.
        Field single = RumbleDataSource.class.getDeclaredField("mRumbleDataSource");
        single.setAccessible(true);
        // A null static field makes getInstance build a new data source, as in a new process.
        single.set(null, null);
        RumbleBaseActivity.inNeedOfRestore = true;
        try {
            ActivityController<GameActivityGles2> controller = Robolectric.buildActivity(GameActivityGles2.class, intent).setup(saved);
            GameActivityGles2 screen = controller.get();
            // The rebuilt data source has this user again, so the login came back through the
            // restore.
            assertEquals(me, RumbleDataSource.getInstance().readUser().getUserId());
            waitForClock(screen);
            Board board = game.getRounds().get(0).getBoard(context);
            List<Move> moves = new ArrayList<Move>(board.getSortedMoves());
            Move best = moves.get(moves.size() - 1);
            trace(screen, best.getSequence());
            // With 1 second left the round ends almost at once.
            setClock(screen, 1);
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            PostRoundActivity post = Robolectric.buildActivity(PostRoundActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            assertTrue(visibleText(post).contains(best.getWord()));
            settle();
            JsonObject round = server.getGame(id).getAsJsonArray("rounds").get(0).getAsJsonObject();
            // The server marks player2 done and holds the best word's score.
            assertTrue(round.get("player2Done").getAsBoolean());
            assertEquals(best.getScore(), round.get("player2Score").getAsInt());
        } finally {
            // The test's shared data source is put back so that later tests find it.
            single.set(null, rds);
        }
    }
}
