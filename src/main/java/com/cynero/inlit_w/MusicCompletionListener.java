/*
 * Decides what happens when a track finishes, going by the static play mode on MusicIntentService.
 * List-cycle advances until the last track and then stops, list-repeat always advances, and
 * track-repeat seeks back to the start. The listener only reads and writes MusicIntentService's
 * static state (playlist, trackIndex, playerState, visualizer) and calls the service's playNext
 * and seekTo.
 */
package com.cynero.inlit_w;

import android.media.MediaPlayer;
import android.util.Log;

class MusicCompletionListener implements
        MediaPlayer.OnCompletionListener {
    final MusicIntentService service;

    MusicCompletionListener(MusicIntentService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Log.d("MusicIntentService", "onCompletion >>>>>");

        switch (MusicIntentService.playMode) {
            case MusicIntentService.MODE_LIST_CYC:
                // A next track exists while trackIndex + 1 is below the playlist size: with 3
                // tracks, index 1 calls playNext, but index 2 ends playback.
                if (MusicIntentService.playlist.size() > (MusicIntentService.trackIndex + 1)) {
                    service.playNext();

                    // If playNext left the player idle, a seek to 0 follows; MusicSeekListener
                    // resumes play after a seek only in STATE_PLAYING.
                    if (MusicIntentService.playerState == MusicIntentService.STATE_IDLE) {
                        service.seekTo(0);
                    }
                } else {
                    // At the end of the list, the visualizer is switched off if one exists, and
                    // the state is marked completed.
                    if (MusicIntentService.visualizer != null) {
                        MusicIntentService.visualizer.setEnabled(false);
                    }
                    MusicIntentService.playerState = MusicIntentService.STATE_COMPLETED;
                }
                break;

            case MusicIntentService.MODE_LIST_RPT:
                service.playNext();

                if (MusicIntentService.playerState == MusicIntentService.STATE_IDLE) {
                    service.seekTo(0);
                }
                break;

            case MusicIntentService.MODE_TRACK_RPT:
                service.seekTo(0);
                break;

            // Any other mode leaves the player as it finished.
            default:
                break;
        }
    }
}
