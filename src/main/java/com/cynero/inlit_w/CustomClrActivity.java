/*
 * Colour editor for the bulbs passed in under "PARCEL_BULB". Four preset buttons and four sliders,
 * for white, red, green and blue, feed listener objects each given this activity. The swId of each
 * bulb is copied into bulbIps in list order. A ColorPeriodicSender runnable is posted on a Handler
 * made in onCreate and removed in onPause. It is posted only while a non-empty bulb list is
 * present.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

/******************************************************************
 * Purpose=Provide custom color setting for each Bulb
 ******************************************************************/
public class CustomClrActivity extends Activity 
{
	private List bulbs = null;
	private Bulb bulb = null;
	
	String[] bulbIps = null;
	
	// Table Layout
	private int[] buttonIds = null;
	private int[] colors = null;
	
	int[] values = null;
	private int[] seekBarIds = null;
	private int[] textIds = null;
	TextView[] textViews = null;
	SeekBarView[] seekBars = null;

	long lastSentData = 0;
	long colourData = 0x0000930200000000L;
	
	Handler handler = null;
	private Runnable updateRunnable =new ColorPeriodicSender(this);
    
    private SeekBarListener seekBarListener = new ColorSeekBarListener(this);
    
	// "OK/Cancel" onClick listener.
	private View.OnClickListener clickListener = new ColorClickListener(this);

	// Functions
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_scene);
		Log.w("CustomClrActivity", "onCreate >>>");

		setResult(RESULT_CANCELED);

		Button button = (Button)findViewById(R.id.tb_cancel);
		if (button != null)
		{
			button.setOnClickListener(clickListener);
		}
		button = (Button)findViewById(R.id.tb_confirm);
		if (button != null)  
		{   
			button.setOnClickListener(clickListener);
		}

		// Other Button for color load
		buttonIds = new int[]{R.id.ib_white, R.id.ib_red, R.id.ib_green, R.id.ib_blue};
		// Colours in buttonIds order.
		colors = new int[]{Color.WHITE, Color.RED, Color.GREEN, Color.BLUE};
		// Index i links buttonIds to colors, so each preset button is painted with its own colour;
		// both arrays must keep the same order and length.
		for (int i=0; i<buttonIds.length; i++)
		{
			ImageButton btn = (ImageButton)findViewById(buttonIds[i]);
			if (btn != null)
			{
				btn.setBackgroundColor(colors[i]);
				btn.setOnClickListener(clickListener);
			}
		}
		
		// Seekbar  
		values = new int[]{0, 0, 0, 0};
		// values, textIds and seekBarIds share the index order white, red, green, blue, and each
		// label starts from its entry in values, here "0".
		textIds = new int[]{R.id.tv_white, R.id.tv_red, R.id.tv_green, R.id.tv_blue};
		seekBarIds = new int[]{R.id.sbv_white, R.id.sbv_red, R.id.sbv_green, R.id.sbv_blue};

		textViews = new TextView[seekBarIds.length];
		for (int i=0; i<textIds.length; i++)
		{
			textViews[i] = (TextView)findViewById(textIds[i]);
			if (textViews[i] != null)
				textViews[i].setText(String.format("%d", values[i]));
		}
		
		seekBars = new SeekBarView[seekBarIds.length];
		for (int i=0; i<seekBarIds.length; i++)
		{
			seekBars[i] = (SeekBarView)findViewById(seekBarIds[i]);
			if (seekBars[i] != null)
			{
				// Every slider gets the same setup arguments and starts at cursor 0, matching the
				// zeros in values.
				seekBars[i].setup(R.drawable.music_seekbar_thumb, 255, 0, 1.0f, 
							  getResources().getDimension(R.dimen.activity_horizontal_margin), 
							  getResources().getDimension(R.dimen.activity_horizontal_margin));
				seekBars[i].setCursor(0);
				seekBars[i].setSeekBarChangeListener(seekBarListener);
			}
		}

		// The handler is made before the bulb check, so onPause can remove callbacks even when the
		// list is missing.
		handler = new Handler();
		
		// Bulb list
		bulbs = this.getIntent().getParcelableArrayListExtra("PARCEL_BULB");
		
		// Returning here leaves bulbIps null, and onResume then only logs without posting
		// updateRunnable.
		if (bulbs == null)
		{
			Log.d("CustomClrActivity", "m_BBulb == null, abort!"); 
			return;
		}
		else if (bulbs.isEmpty() == false)
		{
			// An empty list skips this branch too, so bulbIps stays null, as it does for a missing
			// list.
			int i=0;
			// Get addresses
			bulbIps = new String[bulbs.size()];
			for (Object value : bulbs)
		    {
				// bulbIps follows the list order, one swId per bulb.
				bulbIps[i] = new String(((Bulb) value).swId);
		        i++; 
		    }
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
		// Removing the callback stops any pending run of updateRunnable while paused; onResume
		// posts it again.
		if (handler != null)
	    	handler.removeCallbacks(updateRunnable);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();  
		// The runnable is posted only for a non-empty list. A null or empty one is just logged.
		if (bulbs != null && !bulbs.isEmpty())
		{
			if (handler != null)
				handler.post(updateRunnable);
		}
		else
			Log.d("CustomClrActivity", "m_BBulb == null, abort!");
	}
}
