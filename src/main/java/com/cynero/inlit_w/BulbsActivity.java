/*
 * Shows known bulbs in a grid and folds the results of search, configure, rename and router
 * screens back into the BulbDao store. onCreate loads the list from BulbDao into a MapListAdapter.
 * onActivityResult then acts by request code: it merges found bulbs and keeps only those seen
 * online, applies a new title, or saves a changed SSID and starts BulbNewActivity with code 5. The
 * tap, long-press and button listeners are separate classes, each given this activity. Each
 * database use is bracketed by BulbDao.open and BulbDao.close.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/******************************************************************
 * Purpose=Bulb ListView Based on MAP  
 ******************************************************************/
public class BulbsActivity extends Activity 
{ 
	// All Preferences
	 private SharedPreferences prefs = null;
	
	// All internal local data
	List bulbs = null;
	MapListAdapter adapter = null;
	GridView gridView = null;
    View selectedView = null;
	 /**
	  * -1 means no grid item is selected.
	  */
	 int selectedPosition = -1;
	
	// All "onClick" listener
	 private AdapterView.OnItemClickListener itemClickListener = new BulbPickClickListener(this);
	 private AdapterView.OnItemLongClickListener itemLongClickListener = new BulbLongPressListener(this);
	 private View.OnClickListener clickListener = new BulbsButtonListener(this);
	 
	// Functions
	// Sets the visibility of the child views with the given ids.
	final void  setVisibilityForIds(View parent, int[] ids, int visibility)
	{
		// A null parent or id array does nothing, and ids not found under the parent are skipped.
		if (parent==null || ids==null) return;
		for (int i=0; i<ids.length; i++)
		{
			View child = parent.findViewById(ids[i]);

			if (child != null) 
			{
				child.setVisibility(visibility);
			} 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The database is opened once here and closed at the end of this method, so every branch
		// below reads and writes while it is open. A return added in between would leave it open.
		BulbDao.open(this); 
		
		// New Device Sensed
		if ((requestCode==5 || requestCode==0) && resultCode==RESULT_OK)
		{
			// Code 5 is the BulbNewActivity started further down, and code 0 shares this handling.
			// Both need RESULT_OK and a data intent.
			if (data != null)
			{
				Log.d("BulbsActivity", data.getAction()); 
				// A configure result gets an extra toast; after that, configure and update results
				// both go through the merge below.
				if ("ACTION_CONFIG_DEV".equals(data.getAction()))
					Toast.makeText(this,getResources().getString(R.string.msg_cfg_bulb1), Toast.LENGTH_LONG).show();
				if ("ACTION_CONFIG_DEV".equals(data.getAction()) ||  
					"ACTION_UPDATE_DEV".equals(data.getAction()))
				{ 
					// Bulb(s) newly found
					List<Bulb> sniffed = data.getParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR");
					if (sniffed != null)
					{
		 	        	// Show warning here for list of bulbs sniffed 
		 	        	String sMsg = String.format(getResources().getString(R.string.msg_new_bulb), sniffed.size());
		 	        	// The message resource marks the part to colour with '#' signs, so their
		 	        	// positions are taken before the signs are removed. For example, "Found
		 	        	// #3# bulbs" gives nBegin 6 and nEnd 8. After removal this becomes "Found
		 	        	// 3 bulbs", and the span 6 to 7 covers "3".
		 	        	int nBegin = sMsg.indexOf('#');
		 	        	int nEnd = sMsg.lastIndexOf('#');
		 	        	sMsg = sMsg.replace("#", "");
		 	        	Spannable txtMsg = new SpannableString(sMsg); 
		 	        	txtMsg.setSpan(new ForegroundColorSpan(Color.GREEN), nBegin, nEnd-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 	        	Toast.makeText(this, txtMsg, Toast.LENGTH_LONG).show();
		 	        	
		 	        	// Update List View
		 	        	for (Bulb foundBulb : sniffed)
		 	        	{
		 	        		// Clears bit 39 of each found bulb's data before it is logged,
		 	        		// compared and stored.
		 	        		foundBulb.data &= 0xFFFFFF7FFFFFFFFFL;
		 	        		Log.d("BulbsActivity", foundBulb.toString());
		 	        		// Lookup is by hardware id; an unknown bulb is inserted with the
		 	        		// untitled name, and SQLite gives it its id.
		 	        		Bulb currBulb = BulbDao.getBulbByHwid(foundBulb.hwId);
			 				// Use the Database to hardcoding the property of the Bulb 
			 				if (currBulb == null)
			 				{
			 					currBulb = new Bulb(-1, foundBulb.hwId, foundBulb.swId, getResources().getString(R.string.title_untitled), foundBulb.data);
			 					BulbDao.insert(currBulb);
			 				}
			 				else
			 				{
			 					// ID, Name, HW Address must remain same
			 					currBulb.swId = foundBulb.swId;
			 					currBulb.data = foundBulb.data;
			 					// A known bulb keeps its stored id, title and hwId and takes only
			 					// the new swId and data.
			 					BulbDao.update(currBulb); 
			 				}
		 	        	}
		 	        	
		 	        	// At present, all Bulbs which are online are left in List.
		 	        	bulbs = BulbDao.getBulbList(true); 
		 	        	// Every row is first marked offline, then marked online when its "hwid"
		 	        	// matches a found bulb's hwId, ignoring case. For example, with A, B and C
		 	        	// stored and only B found, the loop below leaves just B.
		 	        	for (Object obj : bulbs)
		 	        	{
		 	        		Map map = (Map)obj;
		 	        		map.put("online",false);
		 	        		for (Bulb foundBulb : sniffed)
				 	        {
		 	        			if (map.get("hwid").toString().equalsIgnoreCase(foundBulb.hwId))
		 	        			{
		 	        				map.put("online", true);
		 	        				break;
		 	        			}
				 	        }
		 	        	}
		 	        
		 	        	// Remove all offline ones
		 	        	Iterator iter = bulbs.iterator();
		 	        	// Removing through the iterator lets the list shrink while it is walked.
		 	        	while(iter.hasNext())
		 	        	{
		 	        		Map map = (Map)iter.next();
		 	        		if (map.get("online").equals(false))
		 	        			iter.remove();
		 	        	}
		 	        	
		 	        	// Show all sniffed results at end
		 	        	 adapter.notifyDataSetChanged();  
		 	         
		 	        	 // Scroll to the location where new bulb is added
		 	        	 gridView.postDelayed(new ScrollToEndRunnable(this), 100);
		 	        }
			    } 
	         }
		}
		
		// Back from rename dialog
		if (requestCode==1 && resultCode==RESULT_OK)
		{
			if (data != null)
			{
				// -1 means the dialog sent no position, and then nothing changes.
				int pos = data.getIntExtra("EXTRA_ITEM_POSITION", -1);
				
				if (pos >= 0)
				{
					// The position indexes BulbDao.getBulbList(false), the same call the grid's
					// list came from in onCreate. The row's hwid then loads the full Bulb.
					Map m = (Map)BulbDao.getBulbList(false).get(pos);
					Bulb bulb = BulbDao.getBulbByHwid((String)m.get("hwid"));
					
					String sName = data.getStringExtra("EXTRA_ITEM_NAME");
					// A missing or empty name falls back to the untitled string.
					if (sName != null && !"".equals(sName))
		        		bulb.title = sName;
		        	else
		        		bulb.title = getResources().getString(R.string.title_untitled);
					BulbDao.update(bulb);  
					
					((Map)BulbDao.getBulbList(false).get(pos)).put("title", bulb.title);
					// The new title was also put into the row map from getBulbList(false) before
					// the grid is told to refresh.
					adapter.notifyDataSetChanged(); 
				}
			}
		}
		
		// Back from user interface for Bulb Connection
		if (requestCode==4 && resultCode==RESULT_OK)
		{
			if (data != null)
			{				
				// This is the router screen's result: the stored SSID is compared with the one
				// returned in "EXTRA_DATA_SSID".
				prefs = getSharedPreferences("com.cynero.inlit-w.Prefs", MODE_PRIVATE);
		        String sPrevSSID = prefs.getString( "PREF_ENTRY_PREF_SSID", null );
				String sNwIntentSSID = data.getStringExtra("EXTRA_DATA_SSID");
				
				// If SSID is not same, create new one
				if (sPrevSSID==null || sNwIntentSSID==null || !sNwIntentSSID.equals(sPrevSSID))
				{
					// When either SSID is null or the two differ, the new SSID is saved and the
					// password set to null, so BulbNewActivity opens without a saved password. An
					// unchanged SSID keeps the old password. commit writes before returning.
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString( "PREF_ENTRY_PREF_SSID", sNwIntentSSID );
					ed.putString( "PREF_ENTRY_PREF_PASS", null );
					ed.commit();
				}
	        			
				// Now Push User for password
				Intent nwIntent = new Intent(this, BulbNewActivity.class);
				// Request code 5 brings this screen's result back into the found-bulb branch
				// above.
				startActivityForResult(nwIntent, 5);
			}
		}
    
		
		// Every path through this method reaches this close, which matches the open at its start.
		BulbDao.close(); 
	}
	
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_bulbs);
      
      Log.d("BulbsActivity", "onCreate >>>>>");
	  // The result is set on the hosting parent activity, so this activity must run embedded in
	  // one for getParent() to be non-null.
	  getParent().setResult(RESULT_CANCELED);
      
	  // MENU Button 
	  ImageButton btn = (ImageButton)findViewById(R.id.ib_menu);
     // These buttons have no null checks, so the layout must contain all three.
     btn.setOnClickListener(clickListener);
     btn = (ImageButton)findViewById(R.id.ib_bulb_search);
     btn.setOnClickListener(clickListener);
     btn = (ImageButton)findViewById(R.id.ib_bulb_add);
     btn.setOnClickListener(clickListener);
         
     BulbDao.open(this);
     bulbs = BulbDao.getBulbList(false); 
     // The first three keys fill tv1, tv2 and tv3 in order. The two nested arrays line up with ib1
     // and ib2, and each carries the shared button listener.
     adapter = new MapListAdapter(this, bulbs, R.layout.bulb_list_item,
    		 			new Object[]{"BRIGHT", "title", "hwid",
    				 				 new Object[]{
    		 			 			 1, 0, 0, 0, 0,
    		 			 			 clickListener
    		 			 			 },
    		 			 			 		 			 			 
    				 				new Object[]{
    				 			 	1, 0, 0, 0, 0,
				 			 	 	clickListener
				 			 			 }
    		 			 			 	 },
                    		new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.ib1, R.id.ib2});

     // Closed once the list is loaded; onActivityResult opens it again for its own work.
     BulbDao.close(); 
     
     
     gridView = (GridView)findViewById(R.id.gv_bulbs);
     gridView.setAdapter(adapter);
     // Tap and long press go to separate listener objects, both built with this activity.
     gridView.setOnItemClickListener(itemClickListener);
     gridView.setOnItemLongClickListener(itemLongClickListener);

   }
   
   @Override
   protected void onDestroy() 
   {
	   Log.d("BulbsActivity", "onDestroy >>>>>");
   	   super.onDestroy();
   }
   
   @Override
   protected void onPause() 
   {
      super.onPause();
      Log.d("BulbsActivity", "onPause >>>>>");
   }
   @Override
   protected void onResume() 
   {
      super.onResume();
      Log.d("BulbsActivity", "onResume >>>>>");
   }
}
