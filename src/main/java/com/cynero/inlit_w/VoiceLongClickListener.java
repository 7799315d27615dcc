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
        activity.pendingCount = 0;
        activity.placeholder = "";
        
        if (activity.pendingCount == 0) {
            activity.toast.setText(activity.getResources().getString(R.string.msg_voice_listen));
            activity.toast.show();
            
            activity.applySpeechConfig();
            
            if (activity.recognizer.startListening(activity.speechCallback) == 0) {
                activity.pendingCount = 1;
                Log.d("MainActivity", "VoiceReg: Standby==>Listening");
            }
        }
        
        return false;
    }

}
