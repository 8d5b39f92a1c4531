/*
 * Checks the chat screen against the test server: messages from another user appear and get marked
 * read, mine are stored with my id, and an empty field sends nothing. The chat refresh time is set
 * to 1, so new server messages show within the waits. The second test opens and destroys one
 * game's chat, then opens another for a game that carries no conversation, and still expects
 * incoming messages to appear.
 */
package se.galvolin.rumble.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.galvolin.rumble.R;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.Game;

public class ChatTest extends GameScreenTestBase {

    private JsonArray messages(long gameId) {
        return server.getGame(gameId).getAsJsonObject("chatConversation").getAsJsonArray("messages");
    }

    private boolean read(long gameId, int index) {
        JsonArray m = messages(gameId);
        // An index past the end reads as unread rather than throwing, so waits can poll before the
        // message exists.
        return m.size() > index && m.get(index).getAsJsonObject().get("read").getAsBoolean();
    }

    /** The game as the preview hands it to the chat. */
    private Game game(long gameId) {
        final Game[] game = new Game[1];
        // Reads the game through the data source, as the preview would, and waits until the
        // callback fills the holder.
        RumbleDataSource.getInstance().readGame(r -> game[0] = (Game) r.getData(), gameId);
        waitFor(() -> game[0] != null);
        return game[0];
    }

    @Test
    public void messagesGoBothWaysAreMarkedReadAndEmptyOnesAreNotSent() {
        setting("chatRefreshTime", 1);
        logIn();
        String ola = uniqueName("ola");
        long olaId = server.addUser(ola, "pw");
        long id = runningGame(olaId);
        sendChat(olaId, id, "hello");

        GameListActivity list = open(GameListActivity.class, null);
        waitFor(() -> rowView(list, R.id.MyTurnGames, ola) != null);
        rowView(list, R.id.MyTurnGames, ola).performClick();
        GamePreviewActivity preview = follow(list, GamePreviewActivity.class);
        tap(preview, R.id.chatButton);
        ChatActivity chat = follow(preview, ChatActivity.class);
        assertEquals(ola + "\n", text(chat, R.id.userName));
        assertEquals("hello\n", row(chat, R.id.chat_list, "hello"));
        // Opening the chat must mark the first message read on the server.
        waitFor(() -> read(id, 0));

        type(chat, R.id.chatEditText, "hi ola");
        tap(chat, R.id.sendButton);
        // The field must be empty right after the tap, before the server copy is checked.
        assertEquals("", text(chat, R.id.chatEditText));
        waitFor(() -> messages(id).size() == 2);
        JsonObject mine = messages(id).get(1).getAsJsonObject();
        assertEquals("hi ola", mine.get("message").getAsString());
        assertEquals(me, mine.get("sender").getAsLong());

        sendChat(olaId, id, "how are you");
        waitFor(() -> !row(chat, R.id.chat_list, "how are you").isEmpty());
        // Index 2 is the message that arrived while the chat was open.
        waitFor(() -> read(id, 2));

        tap(chat, R.id.sendButton);
        settle();
        // With the field empty the tap must add nothing: the count stays at the three messages
        // sent so far.
        assertEquals(3, messages(id).size());
    }

    @Test
    public void aNewGamesChatShowsItsFirstMessagesAfterAnotherGamesChat() {
        setting("chatRefreshTime", 1);
        logIn();
        long ola = server.addUser(uniqueName("ola"), "pw"), per = server.addUser(uniqueName("per"), "pw");
        long first = runningGame(ola), second = runningGame(per);
        sendChat(ola, first, "hello");
        sendChat(ola, first, "again");
        // The first game's chat goes through its full lifecycle, so the second chat opens after
        // another chat has existed.
        Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("game", game(first))).setup().pause().stop().destroy();

        // a game nobody has written in yet comes without a conversation
        Game quiet = game(second);
        quiet.setChatConversation(null);
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("game", quiet));
        sendChat(per, second, "first words");
        waitFor(() -> !row(chat, R.id.chat_list, "first words").isEmpty());
    }
}
