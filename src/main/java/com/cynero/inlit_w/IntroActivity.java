/*
 * Shows the first of four intro images in an ImageView and hands its clicks to an
 * IntroClickListener built with this activity; index tracks which image of imageIds is shown.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class IntroActivity extends Activity
{
	int index = 0;
	int []imageIds = {R.drawable.intro1, R.drawable.intro2, R.drawable.intro3, R.drawable.intro4};
	ImageView imageView = null;
	
	private View.OnClickListener clickListener = new IntroClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		// Preset so that finishing without another setResult reports RESULT_CANCELED to the
		// caller.
		setResult(Activity.RESULT_CANCELED);

		imageView = (ImageView)findViewById(R.id.ib_intro);
		imageView.setImageResource(imageIds[index]);

		imageView.setOnClickListener(clickListener);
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
