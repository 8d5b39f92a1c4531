// Stand-in for AndEngine's Debug (no engine jar here): logs to logcat.
package org.andengine.util.debug;

import android.util.Log;

public class Debug {

    public static void e(final Throwable pThrowable) {
        Log.e("AndEngine", String.valueOf(pThrowable.getMessage()), pThrowable);
    }
}
