/*
 * Reacts to telephony call-state changes: each of the three known states is logged, and only the
 * ringing state also reports an incoming call to Rumble by passing true to setIncomingCall.
 */
package se.galvolin.rumble.GLES2;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import se.galvolin.rumble.Rumble;

public class CustomPhoneStateListener extends PhoneStateListener {

	private static final String TAG = "CustomPhoneStateListener";
    

    @Override
    public void onCallStateChanged(int state, String incomingNumber){
        
    	// Any other state value matches no case and is ignored; idle and off-hook never pass false
    	// back to Rumble.
    	switch(state){
        case TelephonyManager.CALL_STATE_IDLE:{
        	Log.d(TAG, "IDLE");
        	break;
        }
        case TelephonyManager.CALL_STATE_OFFHOOK:{
        	Log.d(TAG, "OFFHOOK");
        	break;
        }
        case TelephonyManager.CALL_STATE_RINGING:{
        	// An incoming call is ringing
         	Rumble.setIncomingCall( true );
        	Log.d(TAG, "RINGING");
        	break;
        }
        }
    }
}
