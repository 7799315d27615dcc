/*
 * Starts a device search. It registers its SearchDevUpdateReceiver for local "ACTION_UPDATE_DEV"
 * broadcasts, then starts BulbIntentService. The service gets an inner intent with that same
 * action under "EXTRA_ORIGIN_INTENT". The receiver stays registered until onDestroy, and the
 * result stays cancelled unless something else sets it.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;

/******************************************************************
* Purpose=Search for Bulbs
******************************************************************/
public class BulbSearchActivityNoList extends Activity 
{
	// All internal local data
	List<Bulb> devices = null;
	
	// All broadcast receivers
	private BroadcastReceiver receiver = new SearchDevUpdateReceiver(this);
	
   /// Functions
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_search_bulb_no_list);
      Log.w("SearchDevActivity", "onCreate >>>");
      
      setResult(RESULT_CANCELED);
      
      // Receive BroadCasts
      IntentFilter filter = new IntentFilter();
      filter.addAction("ACTION_UPDATE_DEV");
      // Registering before startService means no update broadcast sent soon after the service
      // starts can be missed.
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
      
      // Call Bulb Service Software
      Intent nwIntent = new Intent();
      nwIntent.setAction("ACTION_UPDATE_DEV");
      Intent actIntent = new Intent(this, BulbIntentService.class);
      // The service gets the request as a nested intent rather than as its own action; this one
      // carries only the action string.
      actIntent.putExtra("EXTRA_ORIGIN_INTENT", nwIntent);
      startService(actIntent);
   }
   
   @Override
   protected void onDestroy() 
   {
   	  super.onDestroy();
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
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
