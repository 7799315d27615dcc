/*
 * Shows a photo picked from the gallery with one label per bulb over it, and a matching row of
 * bulb buttons. onCreate reads the bulbs from the intent, sizes the per-bulb arrays and adds
 * labels and buttons. onActivityResult decodes a picked photo into photo and raises photoChanged
 * for updateRunnable. updateRunnable is posted in onResume and removed in onPause, so it can only
 * run while the screen is in front. When no bulbs arrive, the per-bulb arrays stay null and
 * onResume never posts the task.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/******************************************************************
 * Purpose=Each Bulb takes the colour under its own label on a photo
 ******************************************************************/
public class PhotoActivity extends Activity 
{
	// All internal local data
	List bulbs = null;
	/**
	 * swId of each bulb; index i matches bulbs, bulbButtons and the picker label at the same
	 * position.
	 */
	String[] bulbIps = null;
	ImageButton[] bulbButtons = null;
	
	ImageView photoView = null;
	ImgClrPickerView picker = null;
	Bitmap photo = null;
	boolean photoChanged = false;
	
	// Two floats (x, y) per bulb
	float[] points = null;
	/**
	 * Same layout as points. Both arrays are sized only in onCreate, so they stay null when no
	 * bulbs arrived.
	 */
	float[] lastPoints = null;
	
	Handler handler = null;
	
	// Label images, one per bulb, reused in turn when there are more bulbs than images
	private int[] labelIds = new int[]{R.drawable.photo_label_1, R.drawable.photo_label_2,
										R.drawable.photo_label_3, R.drawable.photo_label_4};
	
	/**
	 * Built with this activity; posted in onResume and removed in onPause.
	 */
	private Runnable updateRunnable = new PhotoUpdateTask(this);
	
	// All "onClick" listener
	private View.OnClickListener clickListener = new PhotoClickListener(this);
	
	// Functions
	/**
	 * Request 0 brings the picture picked in the gallery as a content URI.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other request code, or a cancelled pick, leaves the current photo untouched.
		if (requestCode==0 && resultCode==RESULT_OK)
		{
			if (data != null && data.getData() != null)
			{
				try
				{
					InputStream in = getContentResolver().openInputStream(data.getData());
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					
					// decodeStream gives null for data it cannot decode as an image; the old photo
					// and flag are kept then.
					if (bmp != null)
					{
						photo = bmp;
						// PhotoUpdateTask fits the new photo to the view once
						photoChanged = true;
					}
				}
				catch (IOException e)
				{
					Log.e("PhotoActivity", "Photo decode failed: " + e.getMessage());
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		
		Log.d("PhotoActivity", "onCreate >>>>>");
		
		ImageButton btn = (ImageButton)findViewById(R.id.ib_menu);
		btn.setOnClickListener(clickListener);
		btn = (ImageButton)findViewById(R.id.ib_add);
		btn.setOnClickListener(clickListener);
		
		photoView = (ImageView)findViewById(R.id.iv_photo);
		picker = (ImgClrPickerView)findViewById(R.id.icpv_photo);
		
		handler = new Handler();
		
		// Bulb list
		bulbs = this.getIntent().getParcelableArrayListExtra("PARCEL_BULB");
		
		if (bulbs == null || bulbs.isEmpty())
		{
			Log.d("PhotoActivity", "m_BBulb == null, abort!");
			// Returning here leaves bulbIps, bulbButtons, points and lastPoints null, and adds no
			// labels or buttons.
			return;
		}
		
		bulbIps = new String[bulbs.size()];
		bulbButtons = new ImageButton[bulbs.size()];
		points = new float[bulbs.size() * 2];
		lastPoints = new float[bulbs.size() * 2];
		
		// One label on the picker and one button in the row for each bulb
		int[] bulbLabelIds = new int[bulbs.size()];
		LinearLayout row = (LinearLayout)findViewById(R.id.ll_bulbs);
		for (int i=0; i<bulbs.size(); i++)
		{
			Bulb bulb = (Bulb)bulbs.get(i);
			bulbIps[i] = new String(bulb.swId);
			// Labels cycle through the four images. With six bulbs, bulbs 4 and 5 reuse images 0
			// and 1, since 4 % 4 = 0 and 5 % 4 = 1.
			bulbLabelIds[i] = labelIds[i % labelIds.length];
			
			bulbButtons[i] = new ImageButton(this);
			bulbButtons[i].setImageResource(bulbLabelIds[i]);
			row.addView(bulbButtons[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// The picker gets the same ids in bulb order, so label i on the photo and button i in the
		// row show one image.
		picker.addLabels(bulbLabelIds);
	}
	
	@Override
	protected void onDestroy() 
	{
		Log.d("PhotoActivity", "onDestroy >>>>>");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		Log.d("PhotoActivity", "onPause >>>>>");
		
		if (handler != null)
			handler.removeCallbacks(updateRunnable);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		Log.d("PhotoActivity", "onResume >>>>>");
		
		if (bulbs != null && !bulbs.isEmpty())
		{
			if (handler != null)
				handler.post(updateRunnable);
		}
		else
			Log.d("PhotoActivity", "m_BBulb == null, abort!");
	}
}
