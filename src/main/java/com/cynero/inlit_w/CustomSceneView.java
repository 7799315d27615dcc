/*
 * Draws two concentric discs on a RelativeLayout from a number held in its child tv2. On the first
 * draw it records its size and asks for another draw. After that it paints an outer disc in grey
 * at the level in bits 24–31. The inner disc takes red, green and blue from bits 16–23, 8–15 and
 * 0–7.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

/******************************************************************
 * Purpose=Customize for the color display button
 ******************************************************************/
public class CustomSceneView extends RelativeLayout 
{
	 private Context context = null;
	 /**
	  * The -1 pair marks the size as not yet read. Once set, these values are not taken from the
	  * view again.
	  */
	 private float width = -1, height = -1;
	 private Paint paint = null;
	
	 public CustomSceneView(Context context)
	 {
		 super(context);
		 init(context);
	 }
	 
	 public CustomSceneView(Context context, AttributeSet attrs)
	 {
		 super(context, attrs);
		 init(context);
	 }

	 private void init(Context context)
	 {
		 this.context = context;
		 paint = new Paint();
		 paint.setAntiAlias(true);
		 paint.setDither(true);
		 paint.setStrokeJoin(Paint.Join.ROUND);
		 paint.setStrokeCap(Paint.Cap.SQUARE);
	     paint.setStyle(Paint.Style.FILL);
	 }
	 
	/**
	    * Implement this to do your drawing.
	    *
	    * @param canvas the canvas on which the background will be drawn
	    */
	   @Override
	   protected void onDraw(Canvas canvas)
	   {
	      super.onDraw(canvas);
	      
	      // The first pass only stores the size and invalidates. Nothing is painted until the next
	      // pass.
	      if (width==-1 && height==-1)
	      {
	    	  width = this.getWidth();
	    	  height = this.getHeight();
	    	  invalidate();
	      }
	      else
	      {
	    	  // The tv2 text must parse as a decimal long, or this throws NumberFormatException.
	    	  // For example, 1090453504 is 0x40FF0000, which gives an outer grey of 64,64,64 and
	    	  // an inner colour of 255,0,0.
	    	  long mainColor = Long.parseLong(((TextView)findViewById(R.id.tv2)).getText().toString());
	    	  paint.setColor(Color.rgb((int)((0xFF000000L & mainColor)>>24), (int)((0xFF000000L & mainColor)>>24), (int)((0xFF000000L & mainColor)>>24)));
			  
	    	  canvas.drawCircle(width/2, height/2, width/2-5, paint);
			  paint.setColor(Color.rgb((int)((0xFF0000L & mainColor)>>16), (int)((0xFF00L & mainColor)>>8), (int)((0xFFL & mainColor)>>0)));
			  // The outer radius is half the width minus 5 and the inner one three quarters of
			  // that. A width of 200 gives 95 and 71.25.
			  canvas.drawCircle(width/2, height/2, (width/2-5)*3/4, paint);
	      }
	   }
}
