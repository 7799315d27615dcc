/*
 * Draws a row of values from 0 to 255 as vertical bars, using two batched Canvas.drawLines calls.
 * setHistogram turns the values into line endpoints in topLines and bottomLines, and onDraw paints
 * them. Bright bars rise from a baseline at two thirds of the height, and dim mirrored bars fall
 * below it, scaled into the bottom third. The view size is read on the first draw that has data,
 * which then reruns setHistogram, so endpoints computed before that use the -1 placeholders and
 * are replaced.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

// 用于显示一组直方图数据
public class HistVisualizerView extends RelativeLayout
{
	/**
	 * -1 means the size has not been read yet; onDraw tests both fields against it.
	 */
	private float viewWidth = -1;
	private float viewHeight = -1;
	private int []histogramBytes = null;
	// 支持使用Canvas类的drawLines方法指定批量绘制线段，该数组用于保存批量绘线的数据
	private float []topLines = null;
	private float []bottomLines = null;		// 同topLines
	private Paint linePaint = null;
	/**
	 * Used as the stroke width, so each vertical line is drawn as a bar this wide, centred on its
	 * x.
	 */
	private float barWidth;
	private static final int brightColor = Color.argb(0xe5, 0xff, 0xff, 0xff);
	private static final int dimColor = Color.argb(0x88, 0xff, 0xff, 0xff);
	
	public HistVisualizerView(Context context) 
	{
		this(context, null);
	}

	public HistVisualizerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		Log.d("HistVisualizerView", "HistVisualizerView");
		
		// 准备用于绘制频率图的画笔
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);			// 绘制空心图
		linePaint.setStrokeJoin(Paint.Join.ROUND);		// 线的链接处用圆弧连接
		linePaint.setStrokeCap(Paint.Cap.SQUARE);			// 线以方形边框结束
		linePaint.setColor(brightColor);				// 画笔的颜色
	}

	public void setHistogram(int []bytes)
	{
		// 计算每个表格的矩形的边界
		histogramBytes = bytes;
		
		if (histogramBytes == null)
		{
			Log.w("HistVisualizerView", "m_bBytes == null, abort!");
			
			return;
		}

		// Example: width 512 and 256 values give unit 2 and barWidth 1, so bar centres fall at
		// 0.5, 2.5, 4.5 and so on.
		float unit = viewWidth / histogramBytes.length;			// 每个柱宽加上间隙
		barWidth = unit - 1;			// 每个柱宽可能是float型数字，留出1像素长度的空隙
		linePaint.setStrokeWidth(barWidth);				// 每个表格的宽度
		
		topLines = new float[4 * histogramBytes.length];		// 线段绘制在canvas坐标系中
		for (int i = 0; i < histogramBytes.length; i++)			// 遍历m_bBytes，根据每个数据计算表格的顶点
		{
			topLines[i * 4 + 0] = i * unit + barWidth / 2;			// 线段起点的x坐标
			topLines[i * 4 + 1] = viewHeight * 0.6666667f;			// y坐标
			topLines[i * 4 + 2] = i * unit + barWidth / 2;			// 线段终点的x坐标
			// With height 300 the baseline is at y 200; value 255 ends at -1, and value 51 ends at
			// 200*0.8-1 = 159.
			topLines[i * 4 + 3] = viewHeight * 0.6666667f * (1.f - histogramBytes[i] / 255.f) - 1;			// y 坐标
		}

		bottomLines = new float[4 * histogramBytes.length];	// 线段绘制在canvas坐标系中
		for (int i = 0; i < histogramBytes.length; i++)
		{
			bottomLines[i * 4 + 0] = i * unit + barWidth / 2;				// 线段起点的x坐标
			bottomLines[i * 4 + 1] = viewHeight * 0.6666667f + 1;				// y 坐标
			bottomLines[i * 4 + 2] = i * unit + barWidth / 2;				// 线段终点的x坐标
			// Mirrored bars start one pixel below the baseline; with height 300, value 255 ends at
			// 200+100+1 = 301.
			bottomLines[i * 4 + 3] = viewHeight * 0.6666667f + viewHeight * 0.3333333f * (histogramBytes[i] / 255.f) + 1;				// y 坐标
		}
		
		// 每次获得一组新的可视化数据之后需要刷新可视化view自身的显示，这将导致下面的`onDraw`回调被执行
		invalidate();
	}

	@Override
	protected void onDraw(Canvas c)
	{
		super.onDraw(c);
		
		if (histogramBytes == null)
		{
			Log.w("HistVisualizerView", "m_bBytes == null, abort!");
			
			return;
		}
		
		// The size is captured only on the first draw that has data, and the bars are computed
		// again from it. Later resizes are not picked up.
		if (viewWidth == -1 && viewHeight == -1)		// View真实尺寸信息只有在onDraw之前才能正确获取
		{
			// 做一些初始化的工作
			viewWidth = getWidth();
			viewHeight = getHeight();
			setHistogram(histogramBytes);
		}

		linePaint.setColor(brightColor);
		c.drawLines(topLines, linePaint);
		linePaint.setColor(dimColor);
		c.drawLines(bottomLines, linePaint);
	}
}
