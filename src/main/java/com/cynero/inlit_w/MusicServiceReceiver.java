package com.cynero.inlit_w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Applies replies from MusicIntentService to the music screen, by action: list and mode, or state,
 * track, duration and position.
 */
class MusicServiceReceiver extends BroadcastReceiver {

    final MusicActivity activity;
    
    MusicServiceReceiver(MusicActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (action.equals("ACTION_REQUEST_LIST")) {
            
            // indicates that we receive the track list updated by service
            if (intent.hasExtra("EXTRA_LIST")) {
                // The old entries are dropped before the new list is added, so none are
                // duplicated.
                activity.playlist.clear();
                activity.updatePlaylist((List<Map<String, Object>>)intent.getSerializableExtra("EXTRA_LIST"));
            }
            
            // indicates that we get the play mode from service
            if (intent.hasExtra("EXTRA_MODE")) {
                activity.playMode = intent.getIntExtra("EXTRA_MODE", activity.playMode);
                activity.updateModeButton(activity.playMode);
            }
            
            // From now on MusicInfoRequestTask asks for info instead of the list.
            activity.listRequestPending = false;
            
            // post task to the handler
            if (activity.handler != null)
                activity.handler.post(activity.progressRunnable);
        }
        
        else if (action.equals("ACTION_REQUEST_INFO")) {
            
            // indicates that we get the play status from service
            if (intent.hasExtra("EXTRA_STATE")) {
                activity.playState = intent.getIntExtra("EXTRA_STATE", activity.playState);
                Log.d("MusicActivity","m_iState=" + activity.playState);
                activity.updatePlayButton(activity.playState);
                
                // issue a new task to poll time duration along with the playing audio file 
                if (activity.playState == MusicIntentService.STATE_PLAYING
                        && activity.handler != null)
                    activity.handler.postDelayed(activity.progressRunnable, 1000);
            }
            
            // indicates that we get the track index from service
            if (intent.hasExtra("EXTRA_TRACK")) {
                activity.reportedTrack = intent.getExtras().getInt("EXTRA_TRACK", activity.reportedTrack);
                
                // shownTrack is the index last shown; nothing is redrawn unless the service
                // reports a different one.
                if (activity.playlist != null && activity.shownTrack != activity.reportedTrack) {
                    if (!activity.playlist.isEmpty()) {
                        // clear the indicator of the old track
                        if (activity.shownTrack < activity.playlist.size() && activity.shownTrack >= 0) {
                            activity.playlist.get(activity.shownTrack).put("iv2", null);
                        }
                        
                        // display file title
                        if (activity.reportedTrack < activity.playlist.size() && activity.reportedTrack >= 0) {
                            Map<String, Object> details = activity.playlist.get(activity.reportedTrack);
        
                            TextView infoView = (TextView) activity.findViewById(R.id.tv_song_info);
                            
                            String path = details.get("_data").toString();
                            // The name is the text after the last '/'; a path with no '/' is shown
                            // whole, since lastIndexOf gives -1.
                            String name = path.substring((path.lastIndexOf('/') + 1));
                            
                            // displays song name on screen
                            infoView.setText(name);
                        }
                        
                        // update the track position
                        activity.shownTrack = activity.reportedTrack;
                    }
                }
            }
            
            // indicates that we get duration of this song
            if (intent.hasExtra("EXTRA_DURATION")) {
                TextView durView = (TextView) activity.findViewById(R.id.tv_play_duration);
                if (durView != null)
                    durView.setText(MusicIntentService.formatTime(intent.getExtras().getInt("EXTRA_DURATION", 0)));
                
                if (activity.seekBar != null) 
                    activity.seekBar.setRange(intent.getExtras().getInt("EXTRA_DURATION", 0), 0);
            }
            
            // indicates the current pointer position of this song 
            if (intent.hasExtra("EXTRA_POSITION")) {
                // we neglect this message because user is seeking (dragging)
                if (activity.seeking)
                    return;
                
                TextView posView = (TextView) activity.findViewById(R.id.tv_play_cur_pos);
                if (posView != null)
                    posView.setText(MusicIntentService.formatTime(intent.getExtras().getInt("EXTRA_POSITION", 0)));
                
                if (activity.seekBar != null)
                    activity.seekBar.setCursor(intent.getExtras().getInt("EXTRA_POSITION", 0));
            }
        }
    }

}
