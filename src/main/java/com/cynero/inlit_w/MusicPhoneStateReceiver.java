/*
 * Pauses music while a phone call is ringing or active, and resumes it afterwards if it had been
 * playing. The play state at the start of a call is kept in the activity's lastPlayState, so
 * resuming on idle depends on that saved value rather than on the current state.
 */
package com.cynero.inlit_w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

class MusicPhoneStateReceiver extends BroadcastReceiver {

    final MusicActivity activity;
    
    MusicPhoneStateReceiver(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // One service intent is built up front and then filled in by whichever call state needs to
        // send a command.
        Intent serviceIntent = new Intent(activity, MusicIntentService.class); 
        
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            Log.i("MusicActivity", "TelephonyManager.ACTION_PHONE_STATE_CHANGED");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The call state is read from TelephonyManager, not from the broadcast's extras.
            switch (telephonyManager.getCallState()) {

            case TelephonyManager.CALL_STATE_IDLE:
                Log.i("MusicActivity", "m_BRReceiverPhoneStateChanged:onReceive:TelephonyManager.CALL_STATE_IDLE");
                // Idle resumes only from the saved state, not the current one, which is paused by
                // then. The saved state is then cleared, so a later call starts afresh.
                if (activity.lastPlayState == MusicIntentService.STATE_PLAYING) {
                    serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_PLAY"));
                    activity.startService(serviceIntent);
                }
                activity.lastPlayState = MusicIntentService.STATE_STOPPED;
                break;
                
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i("MusicActivity", "m_BRReceiverPhoneStateChanged:onReceive:TelephonyManager.CALL_STATE_RINGING");
                // The state is saved before pausing, so it reflects playback just before the call
                // rang.
                activity.lastPlayState = activity.playState;
                serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_PAUSE"));
                activity.startService(serviceIntent);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i("MusicActivity", "m_BRReceiverPhoneStateChanged:onReceive:TelephonyManager.CALL_STATE_OFFHOOK");
                // An answered call keeps the state saved at ringing, which the pause has replaced.
                if (activity.playState == MusicIntentService.STATE_PLAYING)
                    activity.lastPlayState = activity.playState;
                serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_PAUSE"));
                activity.startService(serviceIntent);
                break;

            default:
                break;
            }
        }
    }
    
}
