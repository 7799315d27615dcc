/*
 * Hosts draggable marker labels inside a RelativeLayout and tracks each one by its centre point.
 * addLabels creates the TextViews with margins of -100 so they sit off screen. The first onDraw
 * reads the view size and stacks them near the top-left corner, and onTouchEvent picks the label
 * under an ACTION_DOWN and follows the finger with it. Positions live in centerX and centerY;
 * updateLabelPositions turns them into layout margins, and getLabelPosition hands a centre back to
 * callers. addLabels must run before the first draw for the labels to be placed there.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

// 可拖动标签的取色视图
public class ImgClrPickerView extends RelativeLayout
{
	private Context context = null;							// Activity窗体的context

	private RelativeLayout.LayoutParams []labelParams = null;			// 容纳标签控件
	private TextView []labels = null;			// 标签控件
	private float viewWidth = -1;				// 控件宽度
	private float viewHeight = -1;				// 控件高度
	private float []centerX = null;			// 每个label的中心位置
	private float []centerY = null;			// 每个label的中心位置
	/**
	 * Index of the label being dragged, or -1; set by a press inside a label and cleared by the
	 * next event that is not ACTION_MOVE.
	 */
	private int selectedIndex = -1;

	public ImgClrPickerView(Context context) 
	{
		super(context);
		setContext(context);
	}

	public ImgClrPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setContext(context);
	}

	private void setContext(Context context)
	{
		this.context = context;

		viewWidth = -1;
		viewHeight = -1;
	}

	public void updateLabelPositions()
	{
		if (labels != null)
		{
			for (int i = 0; i < labels.length; i++)
			{
				if (labels[i] != null) 
				{
					// The margin is the centre minus half the size; a 40x20 label centred at (100,
					// 60) gets margins 80 and 50.
					labelParams[i].leftMargin = (int) (centerX[i] - labels[i].getWidth() / 2);
					labelParams[i].topMargin = (int) (centerY[i] - labels[i].getHeight() / 2);
					labels[i].setLayoutParams(labelParams[i]);
				}
			}
		}

		invalidate();										// 使得当前以及所有child view需要在下一次draw的时候重新布局
	}
	
	/**
	 * Clamping uses the size of the label at selectedIndex, so this expects a drag to be active;
	 * with view width 300 and label width 40, fx is kept within 20..280.
	 */
	public void moveLabel(int labelIndex, float fx, float fy)
	{
		if (fx < labels[selectedIndex].getWidth() / 2) 			// 如果已经拖动到边界外，一定要拖回来
			fx = labels[selectedIndex].getWidth() / 2;
		if (fy < labels[selectedIndex].getHeight() / 2)
			fy = labels[selectedIndex].getHeight() / 2;
		if (fx > viewWidth - labels[selectedIndex].getWidth() / 2)
			fx = viewWidth - labels[selectedIndex].getWidth() / 2;
		if (fy > viewHeight - labels[selectedIndex].getHeight() / 2)
			fy = viewHeight - labels[selectedIndex].getHeight() / 2;
		
		if (centerX != null)
			centerX[labelIndex] = fx;
		if (centerY != null)
			centerY[labelIndex] = fy;
	}
	
	public void addLabels(int[] labelIds)
	{
		centerX = new float[labelIds.length];
		centerY = new float[labelIds.length];
		labels = new TextView[labelIds.length];
		labelParams = new RelativeLayout.LayoutParams[labelIds.length];

		for (int i = 0; i < labelIds.length; i++)
		{
			labelParams[i] = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelParams[i].leftMargin = -100;
			labelParams[i].topMargin = -100;			// 先把控件移出View
			
			labels[i] = new TextView(context);
			labels[i].setBackgroundResource(labelIds[i]);
			labels[i].setGravity(Gravity.CENTER);
			labels[i].setTextColor(android.graphics.Color.WHITE);
			labels[i].setTypeface(Typeface.DEFAULT_BOLD);				// 设置文本字体
			labels[i].setLayoutParams(labelParams[i]);					// 设置TextView显示位置
			
			addView(labels[i]);
		}
	}

	public float[] getLabelPosition(int labelIndex)
	{
		// Returns a new array {x, y} holding the label's centre.
		return new float[] {centerX[labelIndex], centerY[labelIndex]};
	}

	// 因为view是创建在layout里面的，所以view的真实大小信息只有在onDraw之前才能正确获取，所以
	//  确定标签布局的代码放到onDraw里面
	@Override
	protected void onDraw(Canvas c)
	{
		super.onDraw(c);

		if (viewWidth == -1 && viewHeight == -1)			// 控件尺寸的信息只有在onDraw之前才能正确获取
		{
			// 做一些初始化的工作
			viewWidth = getWidth();
			viewHeight = getHeight();
			
			if (labels != null)
			{
				// 先确定各个label显示的位置
				for (int i = 0; i < labels.length; i++)
				{
					if (labels[i] != null)
					{
						centerX[i] = labels[i].getWidth() / 2;
						// Each later label sits 5 px lower than the one before; label 2's centre y
						// is half its height plus 10.
						centerY[i] = labels[i].getHeight() / 2 + i * 5;
					}
				}
			}
			
			updateLabelPositions();						// 生成各个label的位置和尺寸信息
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Ending the drag consumes the event without moving the label, so the release point is not
		// applied.
		if (selectedIndex != -1 && event.getAction() != MotionEvent.ACTION_MOVE) 
		{
			selectedIndex = -1;
			 
			return true;
		} 
        
		float fx = event.getX(); 
		float fy = event.getY(); 
        
		if (selectedIndex == -1 && event.getAction() == MotionEvent.ACTION_DOWN && labels != null) 
		{  
			for (int i = 0; i < labels.length; i++)
			{ 
				// The hit test uses the current margins and size with strict bounds; when labels
				// overlap, the lowest index wins.
				if (fx > labelParams[i].leftMargin && 
					fx < labelParams[i].leftMargin + labels[i].getWidth() && 
	                fy > labelParams[i].topMargin && 
	                fy < labelParams[i].topMargin + labels[i].getHeight()) 
				{  
					selectedIndex = i;  
					break;  
	            }
	        }
	    }
		
		// The pressing ACTION_DOWN also reaches here, so a grabbed label jumps to put its centre
		// under the finger.
		if (selectedIndex >= 0 && selectedIndex < labels.length) 
		{  
			moveLabel(selectedIndex, fx, fy);			// 激活标签移动到新的位置
			updateLabelPositions();
		}

		return true;
	}
}
