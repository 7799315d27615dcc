/*
 * Lays out draggable thumb views on concentric circular tracks around the view's centre, and draws
 * a grey sweep-gradient arc for the last thumb labelled with a percentage. setupThumbs creates the
 * thumbs and must run before any touch. The first onDraw reads the view size, rescales track sizes
 * against the sibling iv_panel and places the thumbs. On ACTION_DOWN a thumb is picked by its
 * distance from the centre, and later moves become angles, which updateThumbs turns into
 * positions. Angles run clockwise on screen: 0 at the left, 90 at the top, 180 at the right.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BriClrPickerView extends RelativeLayout
{
    private Context context = null;
    private RelativeLayout.LayoutParams[] thumbParams = null;
    private TextView[] thumbViews = null;

    private float[] trackRanges = null;
    private float[] trackRadii = null;

    private Matrix matrix = null;
    private Paint paint = null;
    private RectF arcBounds = null;
    private ColorFilter colorFilter = null;

    /**
     * Both stay -1 until the first onDraw, which captures the size once, so later size changes are
     * not picked up.
     */
    private float viewWidth = -1, viewHeight = -1;
    /**
     * Set to 531 divided by the sibling panel's width; track sizes are divided by it.
     */
    private float scale;

    private float[] thumbX = null;
    private float[] thumbY = null;
    private float[] thumbAngles = null;
    private int activeThumb = -1;

    static float savedAngle = 0;

    /**
     * Static, so all instances share it; onDraw recomputes it before drawing each arc.
     */
    static float sweepAngle = 0;

    public BriClrPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BriClrPickerView(Context context)
    {
        super(context);

        init(context);
    }

    private void init(Context context)
    {

        this.context = context;

        matrix = new Matrix();

        // Multiplying by white and adding black leaves colours unchanged.
        colorFilter = new LightingColorFilter(Color.WHITE, Color.BLACK);

        paint = new Paint();
        paint.setAntiAlias(true); // set anti alias so it smooths
        paint.setStyle(Paint.Style.STROKE); // Set the paint to stroke mode
        paint.setStrokeWidth(15); // set the width

        paint.setColorFilter(colorFilter);

        arcBounds = new RectF();

        viewWidth = -1;
        viewHeight = -1;
    }

    /**
     * Has no null or bounds check, so call it only after setupThumbs with an index below the thumb
     * count.
     */
    public float getAngle(int index)
    {
        return thumbAngles[index];
    }

    public void updateThumbs()
    {
        if (null != this.thumbViews)
        {
            int index, end;

            for (index = 0, end = this.thumbViews.length; index < end; index++)
            {
                // Only the last thumb has a dead zone: [270,315) snaps to 315 and (225,270] to
                // 225. So 250 becomes 225 and 290 becomes 315.
                if (index == (this.thumbViews.length - 1))
                {
                    if (thumbAngles[index] >= 270 && thumbAngles[index] < 315)
                    {
                        thumbAngles[index] = 315;
                    }
                    else if (thumbAngles[index] > 225 && thumbAngles[index] <= 270)
                    {
                        thumbAngles[index] = 225;
                    }
                }

                this.placeThumb(index, thumbAngles[index]);

                if (null != thumbViews[index])
                {
                    // Centres the thumb view on its point. Before layout the view's size is 0, so
                    // its corner is placed there instead.
                    thumbParams[index].leftMargin = (int) (thumbX[index] - thumbViews[index].getWidth() / 2);
                    thumbParams[index].topMargin = (int) (thumbY[index] - thumbViews[index].getHeight() / 2);

                    thumbViews[index].setLayoutParams(thumbParams[index]);
                }
            }
        }

        this.invalidate();
    }

    /**
     * Ignored before setupThumbs. The thumb moves only when updateThumbs next runs.
     */
    public void setAngle(int which, float value)
    {
        if (null != this.thumbAngles)
        {
            this.thumbAngles[which] = value;
        }
    }

    /**
     * trackRanges holds (min, max] distance pairs, so the thumb count is trackRanges.length / 2.
     * trackRadii holds one radius per thumb. Both arrays are kept and divided in place on first
     * draw, so pass arrays not shared elsewhere.
     */
    public void setupThumbs(int[] resIds, float[] trackRanges, float[] trackRadii)
    {

        int index, end;
        thumbViews = new TextView[resIds.length];
        thumbParams = new RelativeLayout.LayoutParams[resIds.length];

        for (index = 0, end = resIds.length; index < end; index++)
        {
            // A -1 id leaves that slot's view null, while its angle and position are still
            // tracked.
            if (resIds[index] == -1)
                continue;
            thumbParams[index] = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            thumbParams[index].leftMargin = -100;
            thumbParams[index].topMargin = -100;

            thumbViews[index] = new TextView(this.context);
            thumbViews[index].setBackgroundResource(resIds[index]);
            thumbViews[index].setGravity(Gravity.CENTER_HORIZONTAL);
            thumbViews[index].setTextColor(Color.WHITE);
            thumbViews[index].setTypeface(Typeface.DEFAULT_BOLD);
            thumbViews[index].setLayoutParams(thumbParams[index]);

            this.addView(thumbViews[index]);
        }

        this.trackRanges = trackRanges;
        this.trackRadii = trackRadii;

        // The thumb count comes from trackRanges, not resIds.
        this.thumbX = new float[this.trackRanges.length / 2];
        this.thumbY = new float[this.trackRanges.length / 2];
        this.thumbAngles = new float[this.trackRanges.length / 2];

        if (null != this.thumbAngles)
        {
            for (index = 0, end = this.thumbAngles.length; index < end; index++)
            {
                this.setAngle(index, 315);
            }
        }
    }

    /**
     * Splits the angle into a 90-degree quadrant and its remainder, picks that quadrant's unit
     * vector, and scales it by the thumb's track radius from the view centre. Angle 45 is quadrant
     * 0, remainder 45, giving (-0.707, -0.707), up and to the left. Angle 180 gives (1, 0), to the
     * right. Negative angles and angles of 360 or more fall to the default branch.
     */
    public void placeThumb(int index, float angle)
    {
        int quadrant = (int) (angle / 90);
        float rad = (float) (((angle - quadrant * 90) * Math.PI) / 180);
        switch (quadrant)
        {
        default:
            thumbX[index] = -(float) Math.cos(rad);
            thumbY[index] = -(float) Math.sin(rad);
            break;

        case 1:
            thumbX[index] = (float) Math.sin(rad);
            thumbY[index] = -(float) Math.cos(rad);
            break;

        case 2:
            thumbX[index] = (float) Math.cos(rad);
            thumbY[index] = (float) Math.sin(rad);
            break;

        case 3:
            thumbX[index] = -(float) Math.sin(rad);
            thumbY[index] = (float) Math.cos(rad);
            break;
        }

        thumbX[index] = viewWidth / 2 + thumbX[index] * this.trackRadii[index];
        thumbY[index] = viewHeight / 2 + thumbY[index] * this.trackRadii[index];
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (this.viewWidth == -1 && this.viewHeight == -1)
        {
            View panel;

            this.viewWidth = this.getWidth();
            this.viewHeight = this.getHeight();

            panel = ((View) this.getParent()).findViewById(R.id.iv_panel);
            // A 1062-pixel panel gives scale 0.5, so radius 238 becomes 476 pixels and the range
            // bound 531 becomes 1062.
            this.scale = (float) 531 / panel.getWidth();

            if (null != trackRanges)
            {
                for (int idx = 0; idx < this.trackRanges.length; idx++)
                    this.trackRanges[idx] /= this.scale;
            }

            if (null != this.trackRadii)
            {
                for (int idx = 0; idx < this.trackRadii.length; idx++)
                    this.trackRadii[idx] /= this.scale;
            }

            // Grey stops come every eighth of a turn, counted from the 3 o'clock position where a
            // SweepGradient starts.
            paint.setShader(new SweepGradient(viewWidth / 2, viewHeight / 2, new int[] { Color.argb(255, 223, 223, 223), Color.argb(255, 255, 255, 255),
                    Color.argb(255, 31, 31, 31), Color.argb(255, 63, 63, 63), Color.argb(255, 95, 95, 95), Color.argb(255, 127, 127, 127),
                    Color.argb(255, 159, 159, 159), Color.argb(255, 191, 191, 191), Color.argb(255, 223, 223, 223) }, new float[] { 0.0f, 0.125f, 0.25f,
                    0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.0f }));

            if (null != trackRadii)
            {
                arcBounds.set(viewWidth / 2 - trackRadii[trackRadii.length - 1], viewHeight / 2 - trackRadii[trackRadii.length - 1],
                        viewWidth / 2 + trackRadii[trackRadii.length - 1], viewHeight / 2 + trackRadii[trackRadii.length - 1]);
            }

            this.updateThumbs();
        }

        if (null != this.thumbAngles)
        {
            sweepAngle = this.thumbAngles[this.thumbAngles.length - 1];

            // Turns the last thumb's angle into a sweep from the arc's start at canvas angle 135,
            // the lower-left point that matches thumb angle 315. Angles 315..360 map to 0..45 and
            // 0..315 to 45..360. Thumb 90 sweeps 135 degrees and shows 50%; thumb 225 sweeps 270
            // and shows 100%.
            sweepAngle = (sweepAngle >= 0 && sweepAngle < 315) ? (sweepAngle + 45) : ((sweepAngle >= 315 && sweepAngle <= 360) ? (sweepAngle - 315) : sweepAngle);

            canvas.drawArc(arcBounds, 135, sweepAngle, false, paint);

            thumbViews[thumbViews.length - 1].setText(String.format("%d%%", (int) (sweepAngle * 100 / 270)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While a thumb is held, any event other than a move releases it, including up and cancel.
        if ((this.activeThumb != -1) && (event.getAction() != MotionEvent.ACTION_MOVE))
        {
            this.activeThumb = -1;
        }
        else
        {
            float ox;
            float oy;
            float distance;

            ox = event.getX() - this.viewWidth / 2;
            oy = event.getY() - this.viewHeight / 2;
            distance = (float) Math.sqrt((Math.abs(ox) * Math.abs(ox) + Math.abs(oy) * Math.abs(oy)));

            if (this.activeThumb == -1 && event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Ranges are tested in thumb order and the first that holds the distance wins. A
                // down outside every range leaves no thumb active, so the moves that follow are
                // ignored.
                for (int index = 0; index < this.thumbAngles.length; index++)
                {
                    Log.d("TunerView",
                            String.format("Dstance:%f, TrackRange[%f,%f]", distance, this.trackRanges[index * 2], this.trackRanges[index * 2 + 1]));
                    if (distance > this.trackRanges[index * 2] && distance <= this.trackRanges[index * 2 + 1])
                    {
                        this.activeThumb = index;

                        break;
                    }
                }
            }

            if (this.activeThumb >= 0 && this.activeThumb < this.thumbAngles.length)
            {
                // Each branch takes atan from the nearer axis in its screen quadrant and adds that
                // quadrant's base, matching placeThumb: lower right 180..270, lower left 270..360,
                // upper left 0..90, upper right 90..180. A touch straight right of centre gives
                // 180.
                if (ox >= 0 && oy >= 0) {
                    this.thumbAngles[this.activeThumb] = (float) ((float) Math.atan(Math.abs(oy / ox)) * 180 / Math.PI + 0 + 180);
                } else if (ox < 0 && oy >= 0) {
                    this.thumbAngles[this.activeThumb] = (float) ((float) Math.atan(Math.abs(ox / oy)) * 180 / Math.PI + 90 + 180);
                } else if (ox < 0 && oy < 0) {
                    this.thumbAngles[this.activeThumb] = (float) ((float) Math.atan(Math.abs(oy / ox)) * 180 / Math.PI + 180 - 180);
                } else {
                    this.thumbAngles[this.activeThumb] = (float) ((float) Math.atan(Math.abs(ox / oy)) * 180 / Math.PI + 270 - 180);
                }

                this.setAngle(this.activeThumb, this.thumbAngles[this.activeThumb]);
                this.updateThumbs();
            }
        }

        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
