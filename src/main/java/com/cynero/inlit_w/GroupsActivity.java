/*
 * Grid of bulb groups kept in GroupDatabase. onCreate opens the database for the activity's whole
 * life and loads the groups into a MapListAdapter. onActivityResult either builds one new group
 * from bulbs returned by a search or configure screen, or renames the group at a returned
 * position. Each change is written with GroupDatabase.insert or update, then getGroups is called
 * and the grid told to refresh. The tap, long-press and button handlers are separate classes, each
 * given this activity.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.List;
import java.util.Map;

/******************************************************************
 * Purpose=Groups of Devices, Based on MAP
 ******************************************************************/
public class GroupsActivity extends Activity 
{ 
	// All internal local data
	List groups = null;
	MapListAdapter adapter = null;
	GridView gridView = null;
    View selectedView = null;
	 /**
	  * -1 means no group is selected.
	  */
	 int selectedPosition = -1;
 
	// All user inputs
	 private AdapterView.OnItemClickListener itemClickListener = new GroupsItemClickListener(this);
	 private AdapterView.OnItemLongClickListener itemLongClickListener = new GroupsItemLongClickListener(this);
	 private View.OnClickListener clickListener = new GroupsClickListener(this);
	 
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


		// New Device Sensed
		if (requestCode==0 && resultCode==RESULT_OK)
		{
			// This branch handles only request code 0 with RESULT_OK and a data intent; the bulbs
			// come under "PARCEL_BULB".
			if (data != null)
			{
				Log.d("GroupsActivity", data.getAction()); 
				if ("ACTION_CONFIG_DEV".equals(data.getAction()) ||  
					"ACTION_UPDATE_DEV".equals(data.getAction()))
				{ 
					// Bulb(s) newly found
					List<Bulb> newBulbs = data.getParcelableArrayListExtra("PARCEL_BULB");
					if (newBulbs != null && !newBulbs.isEmpty())
					{
						// All returned bulbs go into one group. It gets id -1, empty hwIds and the
						// untitled name. Its count is the list size, and its last value is the
						// first bulb's getBrightness(0).
						Group group = new Group(-1, "", getResources().getString(R.string.title_untitled), newBulbs.size(), newBulbs.get(0).getBrightness(0));
		 	        			
						for (Bulb bulb : newBulbs)
						{
		 	        		// hwIds starts empty, so the first id gets no leading comma. Bulbs A,
		 	        		// B and C give "A,B,C".
		 	        		if (group.hwIds.equalsIgnoreCase(""))
		 	        			group.hwIds = bulb.hwId;
		 	        		else 
		 	        			group.hwIds = String.format("%s,%s", group.hwIds, bulb.hwId);
		 	        	}
		 	        	Log.d("GroupsActivity", group.toString());
		 	        	
		 	        	GroupDatabase.insert(group);
		 	        	GroupDatabase.getGroups();
		 	        	adapter.notifyDataSetChanged();
		 	         
		 	        	// Scroll to the location where the new group is added
		 	        	gridView.postDelayed(new GroupsScrollToEndRunnable(this), 100);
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
					// The position indexes the groups list loaded in onCreate, and that row's
					// "pkid" finds the stored group.
					Group group = GroupDatabase.findGroup(((Map)groups.get(pos)).get("pkid").toString());
					String name = data.getStringExtra("EXTRA_ITEM_NAME");
					// A missing or empty name falls back to the untitled string.
					if (name != null && !"".equals(name))
						group.name = name;
					else
		        		group.name = getResources().getString(R.string.title_untitled);
		        	GroupDatabase.update(group);  
					
					GroupDatabase.getGroups();
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups);

		Log.d("GroupsActivity", "onCreate >>>>>");
		// The result is set on the hosting parent, so getParent() must be non-null.
		getParent().setResult(RESULT_CANCELED);

		// You have to setup menu button
		ImageButton btn = (ImageButton)findViewById(R.id.ib_menu);
		// Each button is null-checked, so a layout without one still loads.
		if (btn != null) btn.setOnClickListener(clickListener);
		btn = (ImageButton)findViewById(R.id.ib_bulb_add);
		if (btn != null) btn.setOnClickListener(clickListener);
		btn = (ImageButton)findViewById(R.id.ib_bulb_search);
		if (btn != null) btn.setOnClickListener(clickListener);

		// The database stays open until onDestroy, so both onActivityResult branches rely on it
		// without opening it again.
		GroupDatabase.open(this);
		groups = GroupDatabase.getGroups(); 
		// "data", "name" and "cnt" fill tv1, tv2 and tv3. The nested arrays line up with ib1 and
		// ib2, each with the shared button listener.
		adapter = new MapListAdapter(this, groups, R.layout.bulb_list_item,
				new Object[]{"data", "name", "cnt",
				 new Object[]{
				 1, 0, 0, 0, 0,
				 clickListener
				 },
				 new Object[]{
				 1, 0, 0, 0, 0, 
				 clickListener}},
				 new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.ib1, R.id.ib2});     

		gridView = (GridView)findViewById(R.id.gv_bulbs);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);

	}
 
	@Override
	protected void onDestroy() 
	{
		Log.d("GroupsActivity", "onCreate >>>>>");
		super.onDestroy();
		// Closed only after the superclass teardown, matching the open in onCreate.
		GroupDatabase.close();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		Log.d("GroupsActivity", "onPause >>>>>");
	}
	@Override
	protected void onResume() 
	{
		super.onResume(); 
		Log.d("GroupsActivity", "onResume >>>>>");
	}
}
