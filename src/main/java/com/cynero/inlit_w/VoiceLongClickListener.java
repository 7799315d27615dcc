/*
 * Starts voice recognition on a long press of the voice button, after resetting the state and the
 * recognised text and applying the speech settings.
 */
package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;

class VoiceLongClickListener implements View.OnLongClickListener {

    final MainActivity activity;
    
    VoiceLongClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onLongClick(View view) {
        
        // reset the voice recognition state
        activity.voiceState = 0;
        activity.recognizedText = "";
        
        if (activity.voiceState == 0) {
            activity.toast.setText(activity.getResources().getString(R.string.msg_voice_listen));
            activity.toast.show();
            
            activity.applySpeechConfig();
            
            // A return of 0 counts as started and moves the state to 1, which the tap handler
            // later stops.
            if (activity.recognizer.startListening(activity.speechCallback) == 0) {
                activity.voiceState = 1;
                Log.d("MainActivity", "VoiceReg: Standby==>Listening");
            }
        }
        
        return false;
    }

}
