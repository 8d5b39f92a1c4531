/*
 * Keeps one process-wide flag that records whether a ringing call has been seen since the last
 * reset. Only the ringing state sets it, and only ResetCallState clears it.
 */
package se.galvolin.rumble.phoneCallListener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomPhoneStateListener extends PhoneStateListener {

	private static boolean isIncomingCallState = false;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		
		switch (state) {
		
		case TelephonyManager.CALL_STATE_RINGING: { //Incoming

			isIncomingCallState = true;	
			
		}
		break;
		}
		
		
	
	}
	
	static public boolean IsCallState(){
		
		return isIncomingCallState;
	}
	
	static public void ResetCallState(){
		
		isIncomingCallState = false;
	}
	
}
