/*
 * On any broadcast it receives, lazily creates a CustomPhoneStateListener and subscribes it to
 * call-state changes through TelephonyManager, leaving the call handling to that listener.
 */
package se.galvolin.rumble.GLES2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class IncommingCallReceiver extends BroadcastReceiver {

	private static final String TAG = "IncommingCallReceiver";

	private TelephonyManager telephony = null;
	private CustomPhoneStateListener customPhoneListener = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive");
        
		// Both null checks make the subscription happen at most once per receiver instance; later
		// broadcasts to the same instance only log.
		if ( customPhoneListener == null)
			customPhoneListener = new CustomPhoneStateListener();
         
        if ( telephony == null) {
        	telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        	telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        
        Log.v(TAG, "Receiving phonecall");
        
	}
	
}
