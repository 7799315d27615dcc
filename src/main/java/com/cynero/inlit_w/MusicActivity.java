/*
 * Screen that controls music playback for a set of bulbs by sending commands to MusicIntentService
 * and reading its replies. Each command is an Intent whose action names the operation, wrapped in
 * the EXTRA_ORIGIN_INTENT extra of a startService call. Replies come back as local broadcasts that
 * serviceReceiver gets only between onResume and onPause, the same window in which
 * progressRunnable is posted on the UI handler. onCreate sends the bulb addresses taken from the
 * launching intent, and onActivityResult forwards a picked playlist to the service.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MusicActivity extends Activity
{
	/** Target bulbs */
	List bulbs = null;
	/**
	 * Filled in onCreate with one swId per received bulb, in list order, and sent to the service
	 * as ACTION_UPDATE_BULB.
	 */
	private String[] bulbAddresses = null;
	/** The list is still to be asked for */
	boolean listRequestPending = true;
	/** Player state */
	int playState = MusicIntentService.STATE_STOPPED;
	int lastPlayState = MusicIntentService.STATE_STOPPED;
	/** UI thread handler */
	Handler handler = null;
	/** Playlist */
	List<Map<String, Object>> playlist = null;

	/** Visualizer */
	public static HistVisualizerView visualizer = null;
	
	/** Play mode */
	int playMode = MusicIntentService.MODE_LIST_CYC;
	
	/** Seek bar */
	SeekBarView seekBar;
	
	/** Control buttons */
	private ImageButton listButton = null;
	private ImageButton randomButton = null;
	private ImageButton modeButton = null;
	private ImageButton playButton = null;
	private ImageButton prevButton = null;
	private ImageButton nextButton = null;
	/** Shown and reported track index */
	int shownTrack = -1;
	int reportedTrack = -1;
	boolean seeking = false;
	/** List and play info request runnable */
	Runnable progressRunnable = new MusicInfoRequestTask(this);
	/** Info and request receiver */
	private BroadcastReceiver serviceReceiver = new MusicServiceReceiver(this);
	/** Phone status receiver */
	private BroadcastReceiver phoneStateReceiver = new MusicPhoneStateReceiver(this);
	/** Control button click listener */
	private View.OnClickListener buttonClickListener = new MusicClickListener(this);
	/** Seek bar listener */
	private SeekBarListener seekBarListener = new MusicSeekBarListener(this);
	
	/** 
	 * Update playlist 
	 * @param newPlaylist	new playlist
	 * @return	updated playlist
	 */
	List updatePlaylist(List newPlaylist)
	{
		// Created on the first call, so onCreate's updatePlaylist(null) leaves an empty list
		// rather than null.
		if (playlist == null)
			playlist = new ArrayList();
		
		// The same list object is refilled rather than replaced, so anything holding the reference
		// sees the new tracks; a null argument keeps the current contents.
		if (newPlaylist != null)
		{
			playlist.clear();
			playlist.addAll(newPlaylist);
		}
		
		return playlist;
	}
	
	/**
	 * Update play/pause button
	 * @param state		player state
	 */
	void updatePlayButton(int state)
	{
		// Reads the playState field: the pause image shows only in STATE_PLAYING, and the play
		// image shows in every other state.
		if (playState == MusicIntentService.STATE_PLAYING)
		{
			playButton.setImageResource(R.drawable.music_pause);
		}
		else
		{
			playButton.setImageResource(R.drawable.music_play);
		}
	}
	
	/**
	 * Update play mode button
	 * @param mode	play mode
	 */
	final void updateModeButton(int mode)
	{
		// A mode other than the three known ones leaves the current image unchanged.
		switch(mode)
		{
		case MusicIntentService.MODE_LIST_CYC:
			modeButton.setImageResource(R.drawable.music_seq);
			break;
		case MusicIntentService.MODE_LIST_RPT:
			modeButton.setImageResource(R.drawable.music_rpt);
			break;
		case MusicIntentService.MODE_TRACK_RPT:
			modeButton.setImageResource(R.drawable.music_sgl);
			break;
		default:
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
		case 0:
			// Request 0 returns a playlist; it replaces the local copy and is then forwarded to
			// the service as ACTION_UPDATE_LIST, which keeps the current track if its file path is
			// still in the list.
			if (resultCode == RESULT_OK && data.hasExtra("PLAYLIST"))
			{
				updatePlaylist((List)data.getSerializableExtra("PLAYLIST"));
				startService(new Intent(this, MusicIntentService.class)
								.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_UPDATE_LIST")
										.putExtra("EXTRA_LIST", (Serializable)playlist)));
			}
			break;
		case 1:
			// Request 1 returns bulbs; the held list is refilled in place, and a missing or empty
			// result keeps the current bulbs.
			if (resultCode == RESULT_OK)
			{				
				if (data != null && data.hasExtra("PARCEL_BULB"))
				{
					List tempBulbs = data.getParcelableArrayListExtra("PARCEL_BULB");
				
					if (tempBulbs != null && !tempBulbs.isEmpty())
					{
						bulbs.clear();
						bulbs.addAll(tempBulbs);
					}
				}
			}
		default:
			break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        
        // Until something sets another result, finishing this screen returns RESULT_CANCELED to
        // the caller.
        setResult(RESULT_CANCELED);
        
        /* Initialize variables */
        handler = new Handler();
        
        /* Components in caption bar */
        findViewById(R.id.ib_menu).setOnClickListener(buttonClickListener);
        findViewById(R.id.ib_cfg).setOnClickListener(buttonClickListener);
        
        visualizer = (HistVisualizerView)findViewById(R.id.hvv_hist);
        
        /* Control buttons */
        listButton = (ImageButton)findViewById(R.id.ib_list);
        listButton.setOnClickListener(buttonClickListener);
        randomButton = (ImageButton)findViewById(R.id.ib_rdm);
        randomButton.setOnClickListener(buttonClickListener);
        modeButton = (ImageButton)findViewById(R.id.ib_mode);
        modeButton.setOnClickListener(buttonClickListener);
        playButton = (ImageButton)findViewById(R.id.ib_play);
        playButton.setOnClickListener(buttonClickListener);
        prevButton = (ImageButton)findViewById(R.id.ib_prev);
        prevButton.setOnClickListener(buttonClickListener);
        nextButton = (ImageButton)findViewById(R.id.ib_next);
        nextButton.setOnClickListener(buttonClickListener);
        /* Seekbar */
        seekBar = (SeekBarView)findViewById(R.id.sbv_play_seekbar);
        // Setup and the listener are applied only when the layout contains the seek bar view.
        if (seekBar != null)
        {
        	seekBar.setup(	
        		R.drawable.music_seekbar_thumb, 
        		1000, 
        		0, 
        		1.0F, 
        		getResources().getDimension(R.dimen.activity_horizontal_margin), 
        		getResources().getDimension(R.dimen.activity_horizontal_margin));
        	seekBar.setSeekBarChangeListener(seekBarListener);
        }
        /* Create the empty playlist */
        updatePlaylist(null);
        
        // Registered here with the highest filter priority; onDestroy unregisters it only when not
        // playing.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneStateReceiver, filter);
        
        bulbs = getIntent().getParcelableArrayListExtra("PARCEL_BULB");
        
        // Only a non-empty bulb list is sent; otherwise the service keeps whatever addresses it
        // last received.
        if (bulbs != null && !bulbs.isEmpty())
        {
        	bulbAddresses = new String[bulbs.size()];
        	
        	int i = 0;
        	for(Iterator itor = bulbs.iterator(); itor.hasNext();)
        	{
        		// Addresses are filled in iterator order, so bulbAddresses[i] belongs to the i-th
        		// bulb.
        		bulbAddresses[i++] = new String(((Bulb)itor.next()).swId);
        	}
        	
        	startService(new Intent(this, MusicIntentService.class)
        		.putExtra("EXTRA_ORIGIN_INTENT", new Intent().setAction("ACTION_UPDATE_BULB")
        			.putExtra("EXTRA_ADDR", bulbAddresses)));
        }
        else
        {
        	Log.d("MusicActivity", "m_BBulb == null, abort!");
        }
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Clears the static reference so it no longer points at this destroyed screen's view.
    	visualizer = null;
    	
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);	
    	
    	// While music is playing, the phone-state receiver stays registered after the screen is
    	// destroyed.
    	if (playState != MusicIntentService.STATE_PLAYING)
    	{
    		unregisterReceiver(phoneStateReceiver);
    	}
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	// Polling and the local receiver stop together, so no service replies are handled while
    	// the screen is paused.
    	if (handler != null)
    		handler.removeCallbacks(progressRunnable);
    	
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// Marks the list as still to be asked for on each resume, since replies sent while paused
    	// were not received.
    	listRequestPending = true;
    	
    	IntentFilter filter = new IntentFilter();
    	// The filter accepts the two reply actions the service broadcasts for info and list
    	// requests.
    	filter.addAction("ACTION_REQUEST_INFO");
    	filter.addAction("ACTION_REQUEST_LIST");
    	LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver, filter);
    	
    	// Posting starts the request task on the UI thread right away; onPause removes it again.
    	if (handler != null)
    		handler.post(progressRunnable);
    }
}
