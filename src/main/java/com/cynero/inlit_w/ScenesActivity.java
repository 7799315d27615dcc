/*
 * Lists lighting scenes, the four presets first and then the ones kept in SceneStore. It stores a
 * new scene when CustomClrActivity returns one. sceneItems is the single list the adapter shows:
 * reloadScenes clears and refills it, and notifyDataSetChanged must follow so the list redraws.
 * SceneStore is opened only around each read or write, in onCreate and onActivityResult.
 * selectedView and selectedPosition are left for the listeners, which are built with this
 * activity.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/******************************************************************
 * Purpose=Lighting scenes: the preset ones, then the stored ones
 ******************************************************************/
public class ScenesActivity extends Activity 
{
	/**
	 * Data words of the preset scenes, in CustomClrActivity's colourData layout (flg 0x93, mode 0x02,
	 * then whi, red, gre, blu). Their names are R.array.scene_preset_names, in the same order.
	 */
	static final long[] presetScenes = new long[]{
		0x00009302FF000000L,		// warm white
		0x0000930200FF0000L,		// red
		0x000093020000FF00L,		// green
		0x00009302000000FFL			// blue
	};
	/**
	 * One cover per preset, indexed like presetScenes. Both arrays and R.array.scene_preset_names
	 * must be at least as long as presetScenes, since reloadScenes indexes all three by preset
	 * position.
	 */
	private static final int[] presetCovers = new int[]{
		R.drawable.scene_preset_white,
		R.drawable.scene_preset_red,
		R.drawable.scene_preset_green,
		R.drawable.scene_preset_blue
	};
	
	// All internal local data
	List bulbs = null;
	/**
	 * The first bulb, or null when none arrived. deviceIp holds every bulb's swId in list order.
	 */
	Bulb bulb = null;
	String[] deviceIp = null;
	
	List sceneItems = null;
	MapListAdapter adapter = null;
	ListView listView = null;
	View selectedView = null;
	/**
	 * Starts at -1, meaning no row.
	 */
	int selectedPosition = -1;
	
	// All "onClick" listener
	private AdapterView.OnItemClickListener itemClickListener = new ScenesItemClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ScenesItemLongClickListener(this);
	private View.OnClickListener clickListener = new ScenesClickListener(this);
	
	// Functions
	// Sets the visibility of the child views with the given ids.
	final void setChildVisibility(View parent, int[] ids, int visibility)
	{
		// A null parent or id array does nothing, and an id with no matching view under parent is
		// skipped.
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
	
	/**
	 * Refills the given list in place, so the adapter keeps showing it: the preset scenes first,
	 * then the stored ones. SceneStore must be open.
	 */
	final List reloadScenes(List items)
	{
		String[] names = getResources().getStringArray(R.array.scene_preset_names);
		
		items.clear();
		for (int i=0; i<presetScenes.length; i++)
		{
			Map map = new HashMap();
			// Preset rows use the same keys as the adapter's bindings, so they are drawn like
			// stored rows; each gets -1 as its DATABASE_TAG_PKID.
			map.put("DATABASE_TAG_PKID", -1);
			map.put("DATABASE_TAG_NAME", names[i]);
			map.put("DATABASE_TAG_DATA", presetScenes[i]);
			map.put("DATABASE_TAG_COVR", presetCovers[i]);
			items.add(map);
		}
		
		// A null from SceneStore leaves only the presets. With four presets and three stored
		// scenes the list has seven rows, with the presets at positions 0..3.
		List stored = SceneStore.getScenes();
		if (stored != null)
			items.addAll(stored);
		
		return items;
	}
	
	/**
	 * Request 0 is CustomClrActivity's OK: the new scene is stored and shown at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode==0 && resultCode==RESULT_OK)
		{
			if (data != null)
			{
				// A missing extra gives scene data 0.
				long sceneData = data.getLongExtra("EXTRA_ITEM_DATA", 0);
				String sName = data.getStringExtra("EXTRA_ITEM_NAME");
				// A missing or empty name falls back to the untitled title.
				if (sName == null || "".equals(sName))
					sName = getResources().getString(R.string.title_untitled);
				
				SceneStore.open(this);
				// Written before the reload, so getScenes already returns the new scene; the store
				// is closed right after.
				SceneStore.addScene(new Scene(-1, sName, sceneData));
				sceneItems = reloadScenes(sceneItems);
				SceneStore.close();
				// The list was refilled in place, so the adapter must be told to redraw it.
				adapter.notifyDataSetChanged();
				
				// Scroll to the location where new scene is added
				listView.postDelayed(new ScenesScrollToEndRunnable(this), 100);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenes);
		
		Log.d("ScenesActivity", "onCreate >>>>>");
		
		ImageButton btn = (ImageButton)findViewById(R.id.ib_menu);
		btn.setOnClickListener(clickListener);
		btn = (ImageButton)findViewById(R.id.ib_add);
		btn.setOnClickListener(clickListener);
		
		// Bulb list
		bulbs = this.getIntent().getParcelableArrayListExtra("PARCEL_BULB");
		
		// Missing bulbs only log: the scenes are still listed, but bulb and deviceIp stay null.
		if (bulbs == null || bulbs.isEmpty())
		{
			Log.d("ScenesActivity", "m_BBulb == null, abort!");
		}
		else
		{
			bulb = (Bulb)bulbs.get(0);
			
			deviceIp = new String[bulbs.size()];
			for (int i=0; i<bulbs.size(); i++)
			{
				deviceIp[i] = new String(((Bulb)bulbs.get(i)).swId);
			}
		}
		
		// The store is open only for the reload: open, read, close.
		SceneStore.open(this);
		sceneItems = reloadScenes(new ArrayList());
		SceneStore.close();
		
		// tv2 holds the data word that CustomSceneView paints; ib1 deletes the selected scene.
		adapter = new MapListAdapter(this, sceneItems, R.layout.scene_list_item,
						new Object[]{"DATABASE_TAG_DATA", "DATABASE_TAG_NAME", "DATABASE_TAG_COVR",
									new Object[]{
									1, 0, 0, 0, 0,
									clickListener
									}
						},
						new int[]{R.id.tv2, R.id.tv1, R.id.iv1, R.id.ib1});
		
		listView = (ListView)findViewById(R.id.lv_scenes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
	}
	
	@Override
	protected void onDestroy() 
	{
		Log.d("ScenesActivity", "onDestroy >>>>>");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		Log.d("ScenesActivity", "onPause >>>>>");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		Log.d("ScenesActivity", "onResume >>>>>");
	}
}
