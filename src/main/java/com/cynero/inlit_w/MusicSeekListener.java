package com.cynero.inlit_w;

import android.media.MediaPlayer;

class MusicSeekListener implements MediaPlayer.OnSeekCompleteListener {
    final MusicIntentService service;

    MusicSeekListener(MusicIntentService service) {
        this.service = service;
    }

    /**
     * Playback resumes after a seek only in STATE_PLAYING; in any other state the player stays
     * where the seek left it.
     */
    @Override
    public void onSeekComplete(MediaPlayer player) {
        if (MusicIntentService.playerState == MusicIntentService.STATE_PLAYING) {
            service.play();
        }
    }
}
