/*
 * Receives MediaPlayer prepared notifications for a music service, keeping the service reference
 * passed in at construction.
 */
package com.cynero.inlit_w;

import android.media.MediaPlayer;

class MusicPreparedListener implements MediaPlayer.OnPreparedListener {

    final MusicIntentService service;
    
    MusicPreparedListener(MusicIntentService service) {
        this.service = service;
    }
    
    @Override
    public void onPrepared(MediaPlayer player) {
    }

}
