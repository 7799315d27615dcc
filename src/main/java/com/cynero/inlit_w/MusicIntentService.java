/*
 * Background playback engine that drives one MediaPlayer, with an Equalizer and an FFT Visualizer
 * on its audio session, through a state machine mirroring MediaPlayer's own states. Commands
 * arrive as intents whose EXTRA_ORIGIN_INTENT carries the real action, and onHandleIntent runs
 * them one at a time on the IntentService worker thread. Player, effects, playlist, track index,
 * mode and state are static, so they outlive each service instance, which IntentService stops once
 * its queue is empty. Each transition method first runs the steps it depends on (setting a data
 * source, preparing) and then calls itself again; info and list requests are answered with local
 * broadcasts.
 */
package com.cynero.inlit_w;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MusicIntentService extends IntentService {

	/**
	 * Written only by ACTION_UPDATE_BULB, holding the addresses and data value of the last such
	 * command.
	 */
	static String[] bulbAddresses = null;
	static long bulbData = 0;
	
	/** States */
	public static final int STATE_IDLE 			= 0;
	/**
	 * Order matters: ACTION_REQUEST_INFO treats every value from STATE_PREPARED (3) upward as
	 * having a duration.
	 */
	public static final int STATE_INITIALIZED 	= 1;
	public static final int STATE_PREPARING 	= 2;
	public static final int STATE_PREPARED 		= 3;
	public static final int STATE_PLAYING 		= 4;	
	public static final int STATE_PAUSED 		= 5;
	public static final int STATE_STOPPED 		= 6;
	public static final int STATE_COMPLETED 	= 7;
	
	/** Modes */
	public static final int MODE_LIST_CYC 		= 0;
	public static final int MODE_LIST_RPT 		= 1;
	public static final int MODE_TRACK_RPT 		= 2;
	
	/** Media player */
	private static MediaPlayer mediaPlayer = null;
	/** Visualizer */
	static Visualizer visualizer = null;
	/** Equalizer */ 
	private static Equalizer equalizer = null;
	
	/** Player state */
	static int playerState = STATE_IDLE;
	/** Playlist */
	static List playlist = null;
	/** Track index */
	static int trackIndex = 0;	
	/** PlayMode */
	static int playMode = MODE_LIST_CYC;
	static long lastColourData = -1;
	
	/** Data receiver */
	private Visualizer.OnDataCaptureListener visualizerListener = new VisualizerCaptureListener(this);
	/** Prepared listener */
	private MediaPlayer.OnPreparedListener preparedListener = new MusicPreparedListener(this); 
	/** Seek completion listener */
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MusicSeekListener(this);
	/** Completion listener */
	private MediaPlayer.OnCompletionListener completionListener = new MusicCompletionListener(this); 
	
    /**
     * Calls the super IntentService(String) constructor with a name for the worker thread.
     */
    public MusicIntentService() 
    {
        super("MusicIntentService");
    }
    
    /**
     * Converts milliseconds to hh:mm:ss with truncation; e.g. 3725000 ms gives 3725 s, second 5
     * and minute 62, then hour 1 and minute 2, so "01:02:05". Hours are not capped, so 100 hours
     * prints three digits.
     */
    public static String formatTime(int time)
    {
    	int second, minute, hour;
    	
    	time /= 1000;
    	second = time % 60;
    	minute = time / 60;
    	if (minute >= 60)
    	{
    		hour = minute / 60;
    		minute = minute % 60;
    	}
    	else
    	{
    		hour = 0;
    	}
    	
    	return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Pauses before seeking, so a seek never starts playback; a prepared player is not started yet
     * and takes no pause. From IDLE, INITIALIZED or STOPPED it prepares first and retries only if
     * that reached PREPARED; otherwise nothing happens. PREPARING is ignored.
     */
    final void seekTo(int msec)
    {
		Log.d("MusicIntentService", "doSeek, state:" + playerState);
    	
    	switch(playerState)
		{
		case STATE_PREPARED:
		case STATE_PLAYING:
		case STATE_PAUSED:
		case STATE_COMPLETED:
			if (playerState != STATE_PREPARED)
				mediaPlayer.pause();
			mediaPlayer.seekTo(msec);
			break;
		case STATE_IDLE:
		case STATE_INITIALIZED:
		case STATE_STOPPED:
			prepare();
			if (playerState == STATE_PREPARED)
				seekTo(msec);
			break;
		default:
			break;
		}
    }
    
    private void reset()
    {
    	Log.d("MusicIntentService", "doReset, state:" + playerState);
    	
		// reset returns the player to idle from any state, so every other transition can rebuild
		// from here using the current trackIndex.
		mediaPlayer.reset();
		
		playerState = STATE_IDLE;
    }
    
    private void setDataSource()
    {
    	Log.d("MusicIntentService", "setData, state:" + playerState);
    	
		// Nothing happens when there is no list, the index is past its end, or the entry lacks a
		// DATA path; the state then stays IDLE and callers that check for INITIALIZED go no
		// further.
		if (playlist != null && trackIndex < playlist.size())
		{
			Map file = (Map)playlist.get(trackIndex);
			
			if (file.containsKey(MediaStore.Audio.Media.DATA))
			{
				try
				{
					mediaPlayer.setDataSource((String)file.get(MediaStore.Audio.Media.DATA));
					// Set only after setDataSource returns; any caught exception leaves
					// playerState unchanged.
					playerState = STATE_INITIALIZED;
				} 
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} 
				catch (SecurityException e)
				{
					e.printStackTrace();
				} 
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
    }
    
    private void prepare()
    {
    	Log.d("MusicIntentService", "doPrepare, state:" + playerState);
    	
    	switch(playerState)
		{
		// From IDLE the source is set first, then one recursive call prepares it.
		case STATE_IDLE:
			setDataSource();
			if (playerState == STATE_INITIALIZED)
				prepare();
			break;
		case STATE_INITIALIZED:
		case STATE_STOPPED:
			try 
			{
				// Synchronous prepare on the worker thread; on failure the state stays as it was,
				// and callers checking for PREPARED stop.
				mediaPlayer.prepare();
				playerState = STATE_PREPARED;
			} 
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
    }

    private void stop()
    {
    	Log.d("MusicIntentService", "doStop, state:" + playerState);
    	
    	// MediaPlayer accepts stop only once prepared, so INITIALIZED prepares first and IDLE
    	// loads the current track first; starting from IDLE this chains IDLE, INITIALIZED,
    	// PREPARED, STOPPED.
    	switch(playerState)
		{
		case STATE_PLAYING:
		case STATE_PAUSED:
		case STATE_PREPARED:
		case STATE_STOPPED:
		case STATE_COMPLETED:
			mediaPlayer.stop();
			playerState = STATE_STOPPED;
			if (visualizer != null)
				visualizer.setEnabled(false);
			break;
		case STATE_INITIALIZED:
			prepare();
			if (playerState == STATE_PREPARED)
				stop();
			break;
		case STATE_IDLE:
			setDataSource();
			if (playerState == STATE_INITIALIZED)
				stop();
			break;
		default:
		}
    }
    
    final void play()
    {
    	Log.d("MusicIntentService", "doPlay, state:" + playerState);
    	
		// From IDLE, play chains setDataSource, prepare and start through recursive calls, one
		// step each; if a step fails, the chain halts in that state and nothing is reported to the
		// caller.
		switch(playerState)
		{
		case STATE_PAUSED:
		case STATE_PREPARED:
		case STATE_COMPLETED:
		case STATE_PLAYING:
			// Capture is enabled right before start; pause and stop disable it again, so it runs
			// only while playing.
			if (visualizer != null)
				visualizer.setEnabled(true);
			mediaPlayer.start();
			playerState = STATE_PLAYING;
			break;
		case STATE_STOPPED:
		case STATE_INITIALIZED:
			prepare();
			if (playerState == STATE_PREPARED)
				play();
			break;
		case STATE_IDLE:
			setDataSource();
			if (playerState == STATE_INITIALIZED)
				play();
			break;
		default:
			break;
		}
    }
    
    private void pause()
    {
    	Log.d("MusicIntentService", "doPause, state:" + playerState);
    	
    	// Any state other than playing or paused is ignored, so pausing an idle or stopped player
    	// does nothing.
    	switch(playerState)
		{
		case STATE_PLAYING:
		case STATE_PAUSED:
			mediaPlayer.pause();
			playerState = STATE_PAUSED;
			if (visualizer != null)
			{
				visualizer.setEnabled(false);
			}
			break;
		default:
			break;
		}
    }
    
    private void playPrevious()
    {
    	Log.d("MusicIntentService", "doPrev, state:" + playerState);
    	
    	if (playlist != null)
    	{
			// Wraps to the last track; e.g. with 5 tracks, index 0 becomes -1 and then 4. With an
			// empty list, max(0, -1) keeps the index at 0.
			--trackIndex;
			
			if (trackIndex < 0)
			{
				trackIndex = Math.max(0, playlist.size() - 1);
			}
			
			// The player is reset and brought back to the same kind of state on the new track:
			// INITIALIZED reloads, PREPARED prepares, PLAYING plays and STOPPED loads then stops.
			// PAUSED and COMPLETED only reset to IDLE, so the next play starts the new track from
			// its beginning; IDLE needs nothing, since the new index is read on the next load.
			switch(playerState)
			{
			case STATE_INITIALIZED:
				reset();
				setDataSource();
				break;
			case STATE_PREPARED:
				reset();
				prepare();
				break;
			case STATE_PLAYING:
				reset();
				play();
				break;
			case STATE_PAUSED:
				reset();
				break;
			case STATE_STOPPED:
				reset();
				stop();
				break;
			case STATE_COMPLETED:
				reset();
				break;
			default:
				break;
			}
    	}
    }
    
    final void playNext()
    {
    	Log.d("MusicIntentService", "doNext, state:" + playerState);
    	
    	if (playlist != null)
    	{
			// Wraps to the first track; e.g. with 5 tracks, index 4 becomes 5 and then 0. The
			// state handling below is the same as in playPrevious.
			++trackIndex;
			
			if (trackIndex >= playlist.size())
			{
				trackIndex = 0;
			}
			
			switch(playerState)
			{
			case STATE_INITIALIZED:
				reset();
				setDataSource();
				break;
			case STATE_PREPARED:
				reset();
				prepare();
				break;
			case STATE_PLAYING:
				reset();
				play();
				break;
			case STATE_PAUSED:
				reset();
				break;
			case STATE_STOPPED:
				reset();
				stop();
				break;
			case STATE_COMPLETED:
				reset();
				break;
			default:
				break;
			}
    	}
    }
    
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		Log.d("MusicIntentService", "onCreate");
		
		// The player is static, so later service instances reuse it together with the listeners of
		// the instance that created it.
		if (mediaPlayer == null)
		{
			Log.d("MusicIntentService", "Create new MediaPlayer");
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			
			reset();
		}
		
		if (equalizer == null)
		{
			// Both effects attach to the player's audio session, and each is created only while
			// its static field is null.
			equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
			equalizer.setEnabled(true);
		}
		
		if (visualizer == null)
		{
			Log.d("MusicIntentService", "Create new Visualizer");
			
			visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
			// The smallest supported capture size is used; capture runs at half the maximum rate
			// and, by the false/true flags, delivers FFT data but not waveform data.
			visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
			visualizer.setDataCaptureListener(
					visualizerListener, 
				Visualizer.getMaxCaptureRate() / 2, 
				false, 
				true);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.d("MusicIntentService", "onDestroy");
	}

	/**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
    	/*
    	 * PLAY
    	 * STOP
    	 * PAUSE
    	 * PREV
    	 * NEXT
    	 * SEEK
    	 * REQUEST_INFO
    	 * REQUEST_LIST
    	 * UPDATE_LIST
    	 * UPDATE_BULB
    	 * RELEASE
    	 */
		Log.d("MusicIntentService", "onHandleIntent");
    	
    	// Intents without EXTRA_ORIGIN_INTENT are ignored; the wrapped intent's action picks the
    	// command, and an unknown action does nothing.
    	if (intent.hasExtra("EXTRA_ORIGIN_INTENT"))
    	{
    		Intent originIntent = intent.getParcelableExtra("EXTRA_ORIGIN_INTENT");
    		
    		if ("ACTION_PLAY".equals(originIntent.getAction()))
    		{
    			play();
    		}
    		else if ("ACTION_STOP".equals(originIntent.getAction()))
    		{
    			stop();
    		}
    		else if ("ACTION_PAUSE".equals(originIntent.getAction()))
    		{
    			pause();
    		}
    		else if ("ACTION_PREV".equals(originIntent.getAction()))
    		{
    			playPrevious();
    		}
    		else if ("ACTION_NEXT".equals(originIntent.getAction()))
    		{
    			playNext();
    		}
    		else if ("ACTION_SEEK".equals(originIntent.getAction()))
    		{
    			// A seek intent without EXTRA_SEEK_TO seeks to position 0.
    			seekTo(originIntent.getExtras().getInt("EXTRA_SEEK_TO", 0));
    		}
    		else if ("ACTION_REQUEST_INFO".equals(originIntent.getAction()))
    		{
    			Intent reply = new Intent().setAction("ACTION_REQUEST_INFO");
    			reply.putExtra("EXTRA_STATE", playerState);
    			reply.putExtra("EXTRA_TRACK", trackIndex);
    			
    			// Duration is sent for PREPARED and every later state, position for any state once
    			// a source is set; otherwise both are 0. The reply reuses the request's action,
    			// which MusicActivity's receiver filters on.
    			if (mediaPlayer != null && playerState >= STATE_PREPARED)
    			{
    				reply.putExtra("EXTRA_DURATION", mediaPlayer.getDuration());    				
    			}
    			else
    			{
    				reply.putExtra("EXTRA_DURATION", 0);
    			}
    			
    			/* If a data source has been set */
    			if (mediaPlayer != null && playerState != STATE_IDLE)
    			{
    				reply.putExtra("EXTRA_POSITION", mediaPlayer.getCurrentPosition());
    			}
    			else
    			{
    				reply.putExtra("EXTRA_POSITION", 0);
    			}
    			
    			LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    		}
    		else if ("ACTION_REQUEST_LIST".equals(originIntent.getAction()))
    		{
    			Intent reply = new Intent().setAction("ACTION_REQUEST_LIST");
    			reply.putExtra("EXTRA_LIST", (Serializable)playlist);
    			reply.putExtra("EXTRA_MODE", playMode);
    			LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    		}
    		else if ("ACTION_UPDATE_LIST".equals(originIntent.getAction()))
    		{
    			if (originIntent.hasExtra("EXTRA_LIST"))
    			{
    				// The path of the current track is remembered so the same file can be found
    				// again in the new list.
    				String currentPath = null;
    				
    				/** Search for current playing file path */
    				if (playlist != null && !playlist.isEmpty() && trackIndex < playlist.size())
    				{
    					Map track = (Map)playlist.get(trackIndex);
    					
    					if (track.containsKey(MediaStore.Audio.Media.DATA))
    					{
    						currentPath = (String)track.get(MediaStore.Audio.Media.DATA);
    					}
    				}
    				
    				playlist = (List)originIntent.getSerializableExtra("EXTRA_LIST");
    				
    				/** Find current playing file and point to last */
    	    		trackIndex = -1;
    	    		if (playlist != null && !playlist.isEmpty())
    	    		{
    	    			for(Iterator itor = playlist.iterator(); itor.hasNext();)
    	    			{
    	    				Map track = (Map)itor.next();
    	    				
    	    				if (track.containsKey(MediaStore.Audio.Media.DATA) 
    	    						&& track.get(MediaStore.Audio.Media.DATA).equals(currentPath))
    	    				{
    	    					// lastIndexOf compares maps by equals, so when several entries
    	    					// match, the last matching index is kept; e.g. with the current
    	    					// file at new positions 0 and 2, trackIndex ends at 2.
    	    					trackIndex = playlist.lastIndexOf(track);
    	    				}
    	    			}
    	    		}
    	    		/** Not playing */
    	    		if (trackIndex == -1)
    	    		{
    	    			// When the current file is not in the new list, the index moves to the
    	    			// first track and the player returns to IDLE without starting.
    	    			trackIndex = 0;
    	    			reset();
    	    		}
    			}
    			
    			if (originIntent.hasExtra("EXTRA_TRACK"))
    			{
    				// An explicit track overrides the search, and playback restarts from IDLE on
    				// that track.
    				trackIndex = originIntent.getIntExtra("EXTRA_TRACK", trackIndex);
    				reset();
    				play();
    			}
    			
    			if (originIntent.hasExtra("EXTRA_MODE"))
    			{
    				playMode = originIntent.getIntExtra("EXTRA_MODE", playMode);
    			}
    		}
    		else if ("ACTION_UPDATE_BULB".equals(originIntent.getAction()))
    		{
    			bulbAddresses = originIntent.getStringArrayExtra("EXTRA_ADDR");
    			bulbData = originIntent.getLongExtra("EXTRA_DATA", 0xFFFFFFFFL);
    		}
    		else if ("ACTION_RELEASE".equals(originIntent.getAction()))
    		{
    			// All three objects are released and nulled, so the next onCreate builds new ones.
    			visualizer.release();
    			visualizer = null;
    			
    			equalizer.release();
    			equalizer = null;
    			
    			mediaPlayer.release();
    			mediaPlayer = null;
    		}
    		else if (originIntent.getAction() == null)
    		{
    			Log.w("MusicIntentService", "intent has no action");
    		}
    	}	
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// super queues the intent for the worker thread; START_NOT_STICKY means a killed service
    	// is not restarted until the next startService.
    	super.onStartCommand(intent, flags, startId);
    	Log.d("MusicIntentService", "onStartCommand(intent=" + intent + "flags=" + flags + "startId="+startId);
    	
    	return Service.START_NOT_STICKY;
    }
}
