/*
 * Keeps the music screen's seek bar and the service in step. While the user drags, the seeking
 * flag stops service position reports from moving the cursor, and the time label follows the
 * cursor.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

class MusicSeekBarListener implements SeekBarListener {

    final MusicActivity activity;
    
    MusicSeekBarListener(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onTrackingStarted(SeekBarView seekBar) {
        Log.d("MusicActivity", "onStartTrackingTouch");
        activity.seeking = true;
    }

    @Override
    public void onTrackingStopped(SeekBarView seekBar) {
        Log.d("MusicActivity", "onStopTrackingTouch");
        activity.seeking = false;
        
        // notify the service that we should change the playback position 
        Intent intent = new Intent(activity, MusicIntentService.class);
                // The cursor is cast to int and sent as the new position only when dragging ends,
                // not on each move.
                intent.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_SEEK").putExtra("EXTRA_SEEK_TO", (int)activity.seekBar.getCursor()));
        activity.startService(intent);
    }

    @Override
    public void onValueChanged(SeekBarView seekBar) {
        Log.d("MusicActivity", "onTrackingChanged");
        
        // The label may be missing, so its text is set only when the view is found.
        TextView posView = (TextView) activity.findViewById(R.id.tv_play_cur_pos);
        if (posView != null)
            posView.setText(MusicIntentService.formatTime((int)seekBar.getCursor()));
    }

}
