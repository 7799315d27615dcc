/*
 * Rename dialog that shows the rename layout and reports a cancelled result by default. Both
 * buttons go to a RenameClickListener, which decides the result. The lifecycle overrides add
 * nothing beyond the superclass.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/******************************************************************
 * Purpose=Rename an item
 ******************************************************************/
public class BulbRenameActivity extends Activity 
{
	// User actions
    private View.OnClickListener clickListener = new RenameClickListener(this);
   
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_rename);
      Log.w("BulbRenameActivity", "onCreate >>>");
      
      // This stays in force unless a listener sets another result, so dismissing the screen
      // reports no rename.
      setResult(RESULT_CANCELED);
      
      // Each button lookup is null-checked, so a layout without one of them still loads.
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
