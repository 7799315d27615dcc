/*
 * Asks how to reach the router. The yes, no and skip buttons all go to one
 * RouterChoiceClickListener, which decides the result. Until it does, the result is cancelled.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/******************************************************************
 * Purpose=Choose how to connect to the router
 ******************************************************************/
public class ConnRouterActivity extends Activity 
{
	// User actions
    private View.OnClickListener clickListener = new RouterChoiceClickListener(this);
   
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_conn_router);
      Log.w("ConnRouterActivity", "onCreate >>>");
      
      setResult(RESULT_CANCELED);
      
      // None of these lookups is null-checked, so the layout must contain all three buttons or
      // onCreate throws.
      Button btn = (Button)findViewById(R.id.tb_yes);
      btn.setOnClickListener(clickListener);
      btn = (Button)findViewById(R.id.tb_no);
      btn.setOnClickListener(clickListener);
      btn = (Button)findViewById(R.id.tb_skip);
      btn.setOnClickListener(clickListener);
      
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
