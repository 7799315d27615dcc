package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu screen. It holds the bulb list it was started with and hands it back as its result when the
 * user presses back.
 */
public class MenuActivity extends Activity 
{	
	/** Blue-bulb list reference */
	List bulbs = null;		
	/** Menu list */
	private ListView listView;
	/** Data adapter */
	private SimpleAdapter adapter;
	/** Menu item click listener */
	private AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(this);

	/** 
	 * Load menu items 
	 */
	private List loadMenuItems()
	{
		/** Menu list display items */
		final List list = new ArrayList();
		/** Menu item text */
		final String[] menuTexts = getResources().getStringArray(R.array.menu_item_text_array);
		/** Menu item info */
		final String[] menuInfos = getResources().getStringArray(R.array.menu_item_info_array);
		/** Image rs array */
		final int[] iconIds = new int[]{ R.drawable.color,
											R.drawable.music,
											R.drawable.remote,
											R.drawable.scenes,
											R.drawable.timer,
											R.drawable.sleep,
											R.drawable.icon_menu_voice,
											R.drawable.ceiling,
											R.drawable.about,
											R.drawable.sms };
		/** Map used to contain one item's data */
		Map map;
		
		// The count comes from the text array. The info array and iconIds are read at the same
		// index, so each needs at least as many entries. With ten icons, there can be at most
		// ten menu items.
		for(int i=0; i<menuTexts.length; i++)
		{
			map = new HashMap();
			map.put("tv1", menuTexts[i]);
			map.put("tv2", menuInfos[i]);
			// SimpleAdapter binds null as empty text, so the third text view in every row stays
			// blank.
			map.put("tv3", null);
			map.put("iv1", iconIds[i]);
			list.add(map);
		}
		
		return list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
			case 0:
				// Only an OK result that carries data replaces the held bulbs. Any other result
				// keeps the current list.
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{
						bulbs = data.getParcelableArrayListExtra("PARCEL_BULB");
					}
				}
				else
				{
					Log.d("MenuActivity", "Update Bulb data ??");
				}
				break;	
			default:
		}
	}
	
	@Override
	public void onBackPressed()
	{		
		// With no bulb list held, the caller gets CANCELED. setResult has to run before finish to
		// be delivered.
		if (bulbs == null)
		{
			setResult(RESULT_CANCELED);
		}else
		{
			setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("PARCEL_BULB", (ArrayList<Bulb>) bulbs));
		}
		finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        
        // This is null if the starting intent carried no "PARCEL_BULB" extra.
        bulbs = getIntent().getParcelableArrayListExtra("PARCEL_BULB");
        
        adapter = new SimpleAdapter(this, 
        		loadMenuItems(), 
        		R.layout.menu_list_item, 
        		new String[]{ "tv1", "tv2", "tv3", "iv1" }, 
        		new int[]{  R.id.tv1, R.id.tv2, R.id.tv3, R.id.iv1 });
        
        listView = (ListView)findViewById(R.id.lv_menu);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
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
