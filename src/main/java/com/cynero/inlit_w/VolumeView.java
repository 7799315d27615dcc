/*
 * Draws a volume gauge: a bulb image child plus an arc stroked over up to 270 degrees from 135
 * degrees, filled in proportion to the number shown in the text child tv1. setGeometry stores
 * design-size measures and marks the layout stale. The next onDraw scales those measures against
 * the image's drawn width, centres the arc rectangle in the view and requests another draw. Later
 * draws paint the arc.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 声音显示控件
 * 
 */
public class VolumeView extends RelativeLayout {

	private TextView valueText;
	private TextView hintText;
	private ImageView bulbImage = null; /* 用于检索相对屏幕图片尺寸 */
	/**
	 * -1 in both sizes marks the arc geometry as not yet computed; setGeometry resets them to
	 * force recomputation.
	 */
	private float viewWidth = -1;
	private float viewHeight = -1;

	private float originX;
	private float originY;
	private float boundsWidth;
	private float boundsHeight;
	private float inset;
	private float strokeWidth;
	
	private Paint arcPaint;
	private RectF arcRect;
	
	private float imageWidth;
	private float imageHeight;
	
	private float scale;
	private float boundsWidthScaled;
	private float boundsHeightScaled;
	private float insetScaled;
	private float strokeScaled;
	
	public VolumeView(Context context) {
		super(context);
	}

	public VolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Log.d("VolumeView", "Bulb");
		bulbImage = new ImageView(context);
		bulbImage.setImageResource(R.drawable.bulb_ruler);
		addView(bulbImage);
		
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setDither(true);
		arcPaint.setStrokeJoin(Paint.Join.ROUND);
		arcPaint.setStrokeCap(Paint.Cap.SQUARE);
		arcPaint.setColor(Color.argb(187, 0x11, 0x55, 0xaa));
		arcPaint.setStyle(Paint.Style.STROKE);
		
		arcRect = new RectF();
		
		setGeometry(20, 20, 200, 200, 26, 8);
	}
	
	/**
	 * 设置坐标用函数
	 * 
	 * @param originX：表示参考宽度（用于计算缩放比例）
	 * @param originY：表示坐标Y
	 * @param boundsWidth：表示宽度
	 * @param boundsHeight：表示高度
	 * @param inset：表示内缩距离
	 * @param strokeWidth：表示进度条线宽
	 */
	public void setGeometry(float originX, float originY, float boundsWidth, float boundsHeight, float inset, float strokeWidth) {
		this.originX = originX;
		this.originY = originY;
		this.boundsWidth = boundsWidth;
		this.boundsHeight = boundsHeight;
		this.inset = inset;
		this.strokeWidth = strokeWidth;
		
		// 下次绘制时重新计算以下参数
		viewWidth = -1;
		viewHeight = -1;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 获取屏幕横纵坐标
		Log.d("VolumeView", "onDraw");
		if (viewWidth == -1 && viewHeight == -1) {
			valueText = (TextView) findViewById(R.id.tv1);
			hintText = (TextView) findViewById(R.id.tv3);
			 
			viewWidth = getWidth();
			viewHeight = getHeight();
			imageWidth = bulbImage.getWidth();
			imageHeight = bulbImage.getHeight();
			
			// originX is the reference image width. With originX 20 and an image 40 wide, scale is
			// 0.5 and every measure doubles: bounds 200 become 400, inset 26 becomes 52 and stroke
			// 8 becomes 16.
			scale = originX / imageWidth;
			boundsWidthScaled = boundsWidth / scale;
			boundsHeightScaled = boundsHeight / scale;
			insetScaled = inset / scale;
			strokeScaled = strokeWidth / scale;
			
			// 设置进度条线宽及区域
			arcPaint.setStrokeWidth(strokeScaled);
			// The rectangle is centred: for a view 500 wide, left is (500 - 400 + 52) / 2 = 76 and
			// right is 76 + 348 = 424.
			arcRect.left = ((viewWidth - boundsWidthScaled + insetScaled) / 2);
			arcRect.top = ((viewHeight - boundsHeightScaled + insetScaled) / 2);
			arcRect.right = (arcRect.left + (boundsWidthScaled - insetScaled));
			arcRect.bottom = (arcRect.top + (boundsHeightScaled - insetScaled));
			
			// This pass only measures, so another draw is requested to paint the arc.
			invalidate();
		}
		else if (valueText != null) {

			int vol = 100;

			try {
				vol = Integer.parseInt(valueText.getText().toString());
			} catch (NumberFormatException e) {
				Log.e("VolumeView", "NumberFormatException: " + valueText.getText().toString());
				Log.i("VolumeView", "uses default value: vol = " + vol);
			}

			// The sweep uses integer arithmetic: vol 50 sweeps 135 degrees, vol 33 sweeps 89, and
			// unparsable text falls back to 100, a full 270.
			canvas.drawArc(arcRect, 135, 270 * vol / 100, false, arcPaint);
		} 
	}

}
