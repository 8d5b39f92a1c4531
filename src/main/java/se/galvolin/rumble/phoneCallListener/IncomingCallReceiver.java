/*
 * Registers the call-state listener with the telephony service when the first broadcast reaches
 * this receiver instance, and keeps that one listener for the instance.
 */
package se.galvolin.rumble.phoneCallListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver {

	private TelephonyManager telephony = null;
	private CustomPhoneStateListener customPhoneListener = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (customPhoneListener == null)
			customPhoneListener = new CustomPhoneStateListener(); 
		// The null check stops later broadcasts to the same instance from registering the listener
		// again.
		if (telephony == null){
			telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE); 
		}
	}

}
