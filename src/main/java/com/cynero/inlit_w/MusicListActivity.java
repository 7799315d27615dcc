/*
 * Screen that lists every audio file in external media storage so tracks can be picked for a
 * playlist. loadTracks queries the media store once in onCreate and turns each row into a map that
 * the adapter shows in check_list_item rows. Each map also carries the file path under the DATA
 * key that the playback service reads. The screen returns RESULT_CANCELED unless its listeners set
 * another result.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicListActivity extends Activity 
{
	/** Playlist tracks */
	List tracks;
	/** Track list */
	private ListView listView;
	/** Adapter */
	SimpleAdapter adapter;
	/** Track item click listener */
	private AdapterView.OnItemClickListener itemClickListener = new MusicItemClickListener(this);
	/** Confirm and cancel button listener */
	private View.OnClickListener buttonClickListener = new MusicListClickListener(this);
	
	/** 
	 * Load tracks 
	 */
	private List loadTracks()
	{
		// A null projection asks for every column; only title, artist, duration and data are read.
		String[] projection = null;
		
		final List list = new ArrayList();
		
		ContentResolver resolver = this.getContentResolver();  
		Cursor csr = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		// A null cursor gives an empty list, and so an empty screen.
		if (csr == null)
			return list;
		
		while(csr.moveToNext())
		{
			Map track = new HashMap(); 
			int ss;
			int mm;
			int hh;
			
			track.put("title", csr.getString(csr.getColumnIndex(MediaStore.Audio.Media.TITLE)));
			track.put("artist", csr.getString(csr.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
			
			// Duration is in milliseconds, truncated to seconds; e.g. 3725000 gives 3725 s, then
			// 62 minutes and 5 seconds, then 1 hour and 2 minutes, stored as "01:02:05".
			ss = csr.getInt(csr.getColumnIndex(MediaStore.Audio.Media.DURATION)) / 1000;
			mm = ss / 60;
			
			ss %= 60;
			
			if (mm >= 60)
			{
				hh = mm / 60;
				mm %= 60;
			}
			else
			{
				hh = 0;
			}
			
			track.put("duration", String.format("%02d:%02d:%02d", hh, mm, ss));
			track.put("iv1", R.drawable.music_list_unsel);
			/** Store file path also */
			track.put(MediaStore.Audio.Media.DATA, csr.getString(csr.getColumnIndex(MediaStore.Audio.Media.DATA)));
			list.add(track);
		}
		
		csr.close();
		
		return list;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musiclist);
        
        Log.w("MusicListActivity", "onCreate >>>");
        
        setResult(RESULT_CANCELED);
        
        findViewById(R.id.tb_cancel).setOnClickListener(buttonClickListener);
        findViewById(R.id.tb_confirm).setOnClickListener(buttonClickListener);
        
        // tracks is assigned inside the call, so the field and the adapter share one list.
        adapter = new SimpleAdapter(this, 
        		tracks = loadTracks(), 
        		R.layout.check_list_item, 
        		new String[]{ "title", "artist", "duration", "iv1" }, 
        		new int[]{  R.id.tv1, R.id.tv2, R.id.tv3, R.id.iv1 });
        
        listView = (ListView)findViewById(R.id.lv_musiclist_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    }
}
