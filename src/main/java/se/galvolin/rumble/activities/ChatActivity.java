/*
 * Shows the chat for one game and keeps it in step with the server. Messages live in static
 * fields, so the list survives when the activity is recreated for the same game and is reset for a
 * different one. onResume merges new incoming messages and starts a Timer that posts message 1 to
 * handlerEvent, which asks RumbleDataSource to readGame. callDone then replaces the game with the
 * returned data and merges again. Sent messages are appended locally at once and also passed to
 * RumbleDataSource, and onPause stops the timer.
 */
package se.galvolin.rumble.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import se.galvolin.rumble.R;
import se.galvolin.rumble.adapters.ChatAdapter;
import se.galvolin.rumble.api.IRumbleDelegate;
import se.galvolin.rumble.api.RumbleDataSource;
import se.galvolin.rumble.model.ChatConversation;
import se.galvolin.rumble.model.ChatMessage;
import se.galvolin.rumble.model.Game;
import se.galvolin.rumble.model.RumbleResult;

public class ChatActivity extends RumbleBaseActivity implements IRumbleDelegate
{

    static final private String TAG = "ChatActivity";
    /**
     * Static and replaced in callDone by each successful readGame result, so it holds the most
     * recently read copy of the game.
     */
    public static Game game = null;

    /**
     * True from onResume until onDestroy; onPause does not clear it.
     */
    public static boolean chatIsShowing = false;
    public static List<ChatMessage> chatMessages;
    private List<ChatMessage> incomingMessages = null;
    /**
     * Counts the messages from the game's conversation already merged into chatMessages;
     * updateChatMessages starts from this position so no conversation message is added twice.
     */
    private static int incomingMessagesIndex = 0;
    /**
     * Id of the game whose messages chatMessages holds. It is set only when that game had a
     * conversation, so a game without one is reset on every onCreate.
     */
    private static long lastGameId = -1;
    private ChatAdapter adapter;
    private EditText chatEditText;
    private RelativeLayout rootRelativeLayout;

    private Timer uiRefreshTimer;
    private Handler handlerEvent;
    private int chatRefreshTime = 30 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat);

        // The launching intent must carry the Game as a serializable "game" extra; without extras
        // this line throws.
        game = (Game) this.getIntent().getExtras().getSerializable("game");

        // Clear list of chat messages if it's for a new game
        if (chatMessages == null || (game.getId() != lastGameId))
        {
            // When the same game is reopened and lastGameId matches, this block is skipped and the
            // earlier messages and merge position are kept.
            chatMessages = new LinkedList<ChatMessage>();
            incomingMessagesIndex = 0;

            // Fetch any incoming messages
            if (game.getChatConversation() != null)
            {
                incomingMessages = game.getChatConversation().getMessages();
                for (ChatMessage m : incomingMessages)
                    chatMessages.add(m);
                // For example, a conversation with 3 messages leaves the index at 3, so the next
                // merge starts with the fourth message.
                incomingMessagesIndex = incomingMessages.size();

                // Mark conversation as read
                RumbleDataSource.getInstance().markChatRead(game.getGameId(), this);

                lastGameId = game.getId();
            }
        }

        TextView userName = findViewById(R.id.userName);
        userName.setText(game.getOpponentName());

        chatEditText = findViewById(R.id.chatEditText);

        adapter = new ChatAdapter( this);

        ListView lv = findViewById(R.id.chat_list);

        lv.setAdapter(adapter);

        rootRelativeLayout = findViewById(R.id.chat_rootRelativeLayout);
    	
		changeFonts((ViewGroup)rootRelativeLayout.getParent());
			    
        TextView.OnEditorActionListener mListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 0 (IME_NULL) comes from the Enter key. Sending only on ACTION_DOWN
                // keeps the key's up event from sending a second time, and returning true consumes
                // the action.
                if (actionId == 0)
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        sendChatMessage();
                return true;
            }

        };
        chatEditText.setOnEditorActionListener(mListener);

        handlerEvent = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, "update chat messages (read game)...");
                        if (game != null) {
                            Log.d(TAG, "read game with id " + game.getGameId());
                            RumbleDataSource.getInstance().readGame(ChatActivity.this, game.getGameId());
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        Button sendButton = findViewById(R.id.sendButton);

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendChatMessage();
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();

        stopGUIrefreshTimer();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        chatIsShowing = false;
    }

    public void startGUIrefreshTimer()
    {
        // Cancelling first keeps a single timer running when this is called again.
        stopGUIrefreshTimer();

        // The setting is in seconds, e.g. 30 gives 30000 ms for both the first delay and the
        // period. Timer rejects a non-positive period, so the setting must be at least 1.
        chatRefreshTime = RumbleDataSource.getInstance().getSettings().getChatRefreshTime() * 1000;

        uiRefreshTimer = new Timer();

        uiRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Runs on the timer thread, so the work is posted to handlerEvent and the readGame
                // request starts from the UI thread.
                handlerEvent.sendEmptyMessage(1);
            }
        }, chatRefreshTime, chatRefreshTime);

        Log.d(TAG, "chat refresh time " + chatRefreshTime);
    }

    public void stopGUIrefreshTimer()
    {
        if (uiRefreshTimer != null)
            uiRefreshTimer.cancel();
    }

    public void sendChatMessage()
    {
        ChatMessage message = new ChatMessage();
        message.setMessage(chatEditText.getText().toString());
        message.setSender(game.getMe().getUserId());
        message.setSenderUsername(game.getMe().getUsername());
        message.setTimeSent(new Date());

        RumbleDataSource.getInstance().sendChatMessage(message.getMessage(), game.getGameId(), this);

        // The message is shown right away. updateChatMessages skips conversation messages whose
        // sender is the current user, so the message is not added again when the server copy
        // arrives.
        chatMessages.add(message);

        adapter.updateList();
        adapter.notifyDataSetChanged();

        chatEditText.setText("");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard after sending.
        imm.hideSoftInputFromWindow(chatEditText.getWindowToken(), 0);
    }    
    
    

    @Override
    public void onResume()
    {
        Log.d(TAG, "onResume");

        super.onResume();

        updateChatMessages();

        startGUIrefreshTimer();

        chatIsShowing = true;
    }

    private void updateChatMessages()
    {
        Log.d(TAG, "updateChatMessages");

        if (game != null)
        {
            ChatConversation cc = game.getChatConversation();
            // Marks the chat read on every merge, including those that follow each timer refresh.
            RumbleDataSource.getInstance().markChatRead(game.getGameId(), this);
            if (cc != null)
            {
                incomingMessages = cc.getMessages();
                // Only entries from incomingMessagesIndex on are new. If the index is 3 and the
                // conversation now has 5 messages, entries 3 and 4 are added unless the current
                // user sent them, and the index becomes 5.
                for (int i = incomingMessagesIndex; i < incomingMessages.size(); i++)
                    if (incomingMessages.get(i).getSender() != game.getMe().getUserId())
                        chatMessages.add(incomingMessages.get(i));
                incomingMessagesIndex = incomingMessages.size();
            }
            adapter.updateList();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void callDone(RumbleResult result)
    {
        // Results of other calls, such as markChatRead, are ignored.
        if (result.getMethod().equals("sendChatMessage") || result.getMethod().equals("readGame"))
        {
            if (result.getException() != null)
            {
                System.out.println("error: " + result.getException().getMessage());
                Log.e(TAG, String.valueOf(result.getException().getMessage()));
            }
            else
            {
                // A readGame result carries the refreshed Game, which replaces the static game
                // before merging; a sendChatMessage result only triggers a merge of the current
                // game.
                if (result.getMethod().equals("readGame"))
                    game = (Game) result.getData();

                updateChatMessages();
            }
        }
    }

}
