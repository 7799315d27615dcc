/*
 * Turns taps on the music screen's buttons into commands for MusicIntentService. Each command is
 * wrapped as an inner intent under EXTRA_ORIGIN_INTENT and delivered with startService. Shuffle
 * and mode changes first update the activity's own playlist and playMode, then send the new value.
 * Play also posts the activity's progress task, so the position display starts updating.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

class MusicClickListener implements View.OnClickListener {
    
    final MusicActivity activity;
    
    MusicClickListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ib_menu:
            activity.finish();
            break;
        
        case R.id.ib_cfg:
            // Opens the colour picker flagged for music colours, with the bulb list, using request
            // code 1.
            activity.startActivityForResult(new Intent(activity, BriClrPickActivity.class)
                .putExtra("EXTRA_DATA_MUSIC_COLOUR", true)
                .putParcelableArrayListExtra("PARCEL_BULB", (ArrayList<Bulb>) activity.bulbs), 1);
            break;

        case R.id.ib_rdm:
            // randomise the sequence of playlist, then update the service
            Collections.shuffle(activity.playlist);

            // send a message to the service by the update commands
            Intent intent = new Intent(activity, MusicIntentService.class);
            // The shuffled list is sent whole, so the service's order matches the one shown; the
            // cast needs the list object to be serializable.
            intent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_UPDATE_LIST").putExtra("EXTRA_LIST", (Serializable)activity.playlist));
            activity.startService(intent);
            break;

        case R.id.ib_list:
            // start track list view after its icon pressed
            Log.d("MusicActivity", "onClick of ib_list");
            activity.startActivityForResult(
                new Intent(activity, MusicListActivity.class), 0);
            break;

        case R.id.ib_mode:
            Log.d("MusicActivity", "onClick of ib_mode, m_iMode:" + activity.playMode);

            // Modes run from MODE_LIST_CYC up to MODE_TRACK_RPT, and stepping past the last one
            // wraps to the first. The button is redrawn before the service is told.
            activity.playMode++;
            // if mode is too large, back to the first mode
            if (activity.playMode > MusicIntentService.MODE_TRACK_RPT)
                activity.playMode = MusicIntentService.MODE_LIST_CYC;
            activity.updateModeButton(activity.playMode);

            // ipc with MusicIntentService
            intent = new Intent(activity, MusicIntentService.class);
            // The mode travels on ACTION_UPDATE_LIST as EXTRA_MODE, the same action the shuffle
            // uses with EXTRA_LIST.
            intent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_UPDATE_LIST").putExtra("EXTRA_MODE", activity.playMode));
            activity.startService(intent);
            break;

        case R.id.ib_play:
            Log.d("MusicActivity", "onClick of ib_play,m_iState:" + activity.playState);
            intent = new Intent(activity, MusicIntentService.class);

            // Only STATE_PLAYING sends pause; every other state sends play, so the button acts as
            // a toggle.
            switch (activity.playState) {
                // in case of playing
                case MusicIntentService.STATE_PLAYING: {
                    intent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_PAUSE"));
                    break;
                }

                // in case of pause
                default: {
                    intent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_PLAY"));
                    break;
                }
            }
            activity.startService(intent);
            
            // issue a new task to poll time duration along with the playing audio file
            if (activity.handler != null)
                activity.handler.post(activity.progressRunnable);
            break;

        case R.id.ib_prev:
            Log.d("MusicActivity", "onClick of ib_prev");
            intent = new Intent(activity, MusicIntentService.class);
            intent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_PREV"));
            activity.startService(intent);
            break;

        case R.id.ib_next:
            Log.d("MusicActivity", "onClick of ib_next");
            intent = new Intent(activity, MusicIntentService.class);
            intent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_NEXT"));
            activity.startService(intent);
            break;

        default:
            break;
        }
    }

}
