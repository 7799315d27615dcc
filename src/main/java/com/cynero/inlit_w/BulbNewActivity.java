/*
 * Collects network credentials for configuring a new device. On each resume it prefills the SSID
 * and password fields from the shared preferences. Both buttons go to a NewDevClickListener. While
 * the activity exists, a ConfigResultReceiver listens for local "ACTION_CONFIG_DEV" broadcasts.
 * The result stays cancelled unless a listener sets another one.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/******************************************************************
 * Purpose=Handle New Device
 ******************************************************************/
public class BulbNewActivity extends Activity 
{
	// All saved preferences.
	SharedPreferences prefs = null;
	
	// BroadCast Receivers
	private BroadcastReceiver receiver = new ConfigResultReceiver(this);
	
	// User actions
    private View.OnClickListener clickListener = new NewDevClickListener(this);
   
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_new_bulb);
      Log.w("NewDevActivity", "onCreate >>>");
      
      // Cancelled is the default, so leaving with Back reports no change to the caller.
      setResult(RESULT_CANCELED);
      
      // BulbsActivity writes the SSID and clears the password in this same preference file just
      // before it starts this screen.
      prefs = getSharedPreferences("com.cynero.inlit-w.Prefs", MODE_PRIVATE);
      
      Button btn = (Button)findViewById(R.id.tb_cancel);
      if (btn != null)
      {
    	  btn.setOnClickListener(clickListener);
      }
      btn = (Button)findViewById(R.id.tb_confirm);
      if (btn != null)
      {
    	  btn.setOnClickListener(clickListener);
      }
      
      IntentFilter filter = new IntentFilter();
      filter.addAction("ACTION_CONFIG_DEV");
      // The receiver stays registered from create until onDestroy, so it also gets broadcasts sent
      // while the screen is paused.
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
      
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
      // The fields are refilled on every resume, not only on create. A missing key yields null, so
      // a password cleared by BulbsActivity leaves that field without a saved value.
      EditText edt = (EditText)findViewById(R.id.et_ssid);
      edt.setText(
         prefs.getString("PREF_ENTRY_PREF_SSID", null) 
      );
      
      edt = (EditText)findViewById(R.id.et_pswd);
      edt.setText(
         prefs.getString("PREF_ENTRY_PREF_PASS", null) 
      );
      
   }
   
}
