/*
 * Picker for building a new group. It copies BulbDao's bulb list into its own devices list and
 * marks every row unselected with an "iv1" image. A SimpleAdapter list shows hwid, swid, BRIGHT
 * and that image for each row. Row taps go to GroupNewItemClickListener and both buttons to
 * GroupNewConfirmListener, each given this activity. selected starts empty. The database is opened
 * at the end of onCreate and closed in onDestroy.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/******************************************************************
* Purpose=New Group, Select Devices
******************************************************************/
public class GroupNewActivity extends Activity 
{
    List selected = null;
	List devices = null;
	SimpleAdapter adapter = null;
	
	private ListView listView = null;
	
	// User onClick
    private AdapterView.OnItemClickListener itemClickListener = new GroupNewItemClickListener(this);
	private View.OnClickListener clickListener = new GroupNewConfirmListener(this);
   
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_new_group); 
      Log.d("GroupDevActivity", "onCreate >>>");
      
      setResult(RESULT_CANCELED);
      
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

      // Starts empty on every create; it is kept apart from devices.
      selected = new ArrayList();
      
      // addAll copies references, so the "iv1" put below changes the very maps returned by
      // getBulbList(false).
      devices = new ArrayList();
      devices.addAll(BulbDao.getBulbList(false));  
      
      for (Object item : devices)
      {
    	  Map device = (Map)item;
    	  device.put("iv1", R.drawable.music_list_unsel);
      }

      Log.d("GroupDevActivity", devices.toString());
      
      // Keys and views pair by position: hwid to tv1, swid to tv2, BRIGHT to tv3 and iv1 to the
      // image.
      adapter = new SimpleAdapter(this, 
				   					  devices, R.layout.check_list_item, 
				   					  new String[]{"hwid", "swid", "BRIGHT", "iv1"}, 
				   					  new int[]{R.id.tv1, R.id.tv2, R.id.tv3, R.id.iv1});

      // Add adapter to listview.
      listView = (ListView)(findViewById(R.id.lv_groupdev_list));
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(itemClickListener);
      
      BulbDao.open(this);
   }
   
   @Override
   protected void onDestroy() 
   {
   	   super.onDestroy();
       BulbDao.close();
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
