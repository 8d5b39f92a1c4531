// Stand-in for Unity's UnityPlayer (no Unity host), written from this app's callers.
package com.unity3d.player;

import android.app.Activity;

/**
 * The Unity host's hooks: the activity it runs in (null unless a test sets it) and the messages
 * sent back to its scripts. The last message is kept as {game object, method, argument}.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static String[] lastMessage;

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        lastMessage = new String[] {gameObject, method, argument};
    }
}
