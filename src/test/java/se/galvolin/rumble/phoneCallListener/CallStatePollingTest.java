package se.galvolin.rumble.phoneCallListener;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The Unity host's manifest registers IncomingCallReceiver for PHONE_STATE; the system delivers the
 * broadcast and the phone changes state; Unity polls IsCallState and resets it with ResetCallState.
 */
@RunWith(RobolectricTestRunner.class)
public class CallStatePollingTest {

    @Test
    public void anIncomingCallIsFlaggedUntilUnityResetsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        CustomPhoneStateListener.ResetCallState();

        Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        context.registerReceiver(new IncomingCallReceiver(), new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), Context.RECEIVER_EXPORTED);
        context.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(CustomPhoneStateListener.IsCallState());

        // Answering and hanging up leave the flag for Unity to see; only its reset clears it.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(CustomPhoneStateListener.IsCallState());
        CustomPhoneStateListener.ResetCallState();
        assertFalse(CustomPhoneStateListener.IsCallState());

        // A call the user places never rings.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(CustomPhoneStateListener.IsCallState());
    }
}
