/*
 * Picks colour and brightness for the bulbs passed under "PARCEL_BULB" with a BriClrPickerView,
 * keeping any hue from the dial rather than snapping to fixed colours. onResume maps the first
 * bulb's data onto the hue and brightness thumbs, records lastPos, currentPos and baseData, and
 * posts the updater. commitColour reads the thumbs back into new low 32 bits and copies them to
 * every bulb. Two intent flags change the exit path: the timer flag returns a "COLOUR" value
 * instead of the bulbs, and either flag stops onPause from committing.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BriClrPickActivity extends Activity
{
    private static final String TAG = BriClrPickActivity.class.getSimpleName();

    /**
     * Set from EXTRA_DATA_MUSIC_COLOUR. In this class it only blocks the commit in onPause.
     */
    boolean musicColour = false;
    /**
     * Set from EXTRA_DATA_TIMER_COLOUR. When true, back returns baseData and onPause skips
     * committing.
     */
    boolean timerColour = false;
    private List<Parcelable> bulbs = null;
    Bulb bulb = null;
    String[] bulbIds = null;

    float[] hsv = null;

    long lastSentData = 0;
    long baseData = 0;

    BriClrPickerView picker = null;
    Handler handler = null;

    float[] lastPos = { -1, -1 };
    float[] currentPos = { -1, -1 };
    private float lastAngle = 0;

    boolean rebuildPending = false;
    private Runnable updateRunnable = new BriClrUpdater(this);
    private View.OnClickListener clickListener = new BriClrClickListener(this);

    /**
     * Turns a brightness thumb angle into 0..270 of travel. Thumb 315 is the low end (clamped to
     * 2.7), thumb 0 gives 45 and thumb 225 gives 270; the view snaps the last thumb out of
     * 225..315.
     */
    final float wrapSliderAngle(float angle)
    {
        angle = (angle >= 0 && angle <= 315) ? (angle + 45) : ((angle >= 315 && angle <= 360) ? (angle - 315) : angle);

        angle = (angle > 270 && angle <= 325) ? 270 : angle;

        angle = (angle > 325 && angle <= 360) ? 2.7f : angle;

        return angle;
    }

    /**
     * Self-inverse mapping x -> (450 - x) mod 360 for 0..360, identical to hueToSliderAngle: 0 ->
     * 90, 90 -> 0.
     */
    final float sliderAngleToHue(float angle)
    {
        angle = 360 - angle;

        angle = (angle >= 0 && angle < 270) ? (angle + 90) : (angle - 270);

        return angle;
    }

    private float hueToSliderAngle(float angle)
    {
        angle = 360 - angle;

        angle = (angle >= 0 && angle < 270) ? (angle + 90) : (angle - 270);

        return angle;
    }

    private void commitColour()
    {
        if (null != bulb)
        {
            // The hue thumb at angle 0, left of centre, gives hue 90; at 90, the top, it gives hue
            // 0.
            this.currentPos[0] = this.sliderAngleToHue(this.picker.getAngle(0));
            this.currentPos[1] = this.wrapSliderAngle(this.picker.getAngle(1));

            hsv[0] = this.currentPos[0];
            hsv[1] = 1f;
            hsv[2] = 1f;

            bulb.data = baseData & 0xFFFFFFFF_00000000L;
            // Saturation and value stay at 1. Brightness travels as the alpha byte in bits 24..31,
            // scaled from 0..270 to 0..255, so 270 gives 255.
            bulb.data |= ((long) Color.HSVToColor((int) (this.currentPos[1] * 255 / 270), hsv)) & 0x00000000_FFFFFFFFL;

            Log.d(TAG, String.format("m_BBulb.mData = %x", this.bulb.data));

            if (null != this.bulbs)
            {
                for (Iterator<Parcelable> iterator = this.bulbs.iterator(); iterator.hasNext();)
                {
                    Bulb next = (Bulb) iterator.next();
                    next.data = bulb.data;
                }
            }
        }
    }

    /**
     * Converts a brightness angle back to a thumb angle, floored at 2.7. Brightness 0.5 is 135,
     * giving thumb 90; full brightness 270 gives thumb 225.
     */
    private float unwrapSliderAngle(float angle)
    {
        angle = (angle < 2.7f) ? 2.7f : angle;

        angle = (angle >= 0 && angle <= 45) ? (angle + 315) : (angle - 45);

        return angle;
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed >>>>>");

        if (this.timerColour)
        {
            // baseData is set in onResume and commitColour never writes it; the bulbs are not
            // committed on this path.
            this.setResult(RESULT_OK, new Intent().putExtra("COLOUR", baseData));
        }
        else
        {
            this.commitColour();
            
            if (null == this.bulbs)
            {
                Log.w(TAG, "m_BBulb == null, abort update procedure!");

                this.setResult(RESULT_CANCELED);
            }
            else
            {
                // Sends the list even when it is empty; only a missing extra reports canceled.
                this.setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("PARCEL_BULB", (ArrayList<Parcelable>) this.bulbs));
            }
        }

        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_briclrpick);

        ImageButton button = (ImageButton) this.findViewById(R.id.ib_menu);
        button.setOnClickListener(this.clickListener);
        button = (ImageButton) this.findViewById(R.id.color_switch);
        button.setOnClickListener(this.clickListener);

        this.picker = (BriClrPickerView) this.findViewById(R.id.tuner_color);
        // Touch bands are (80, 228] for hue and (228, 531] for brightness, with radii 180 and 238.
        // They are measured against a 531-wide panel and rescaled by the view on its first draw.
        this.picker.setupThumbs(new int[] { R.drawable.color_cursor, R.drawable.bright_tip }, new float[] { 60 + 20, 228, 228, 480 + 51 }, new float[] { 180,
                238 });
        this.hsv = new float[3];

        this.handler = new Handler();

        this.bulbs = this.getIntent().getParcelableArrayListExtra("PARCEL_BULB");
        this.musicColour = this.getIntent().getBooleanExtra("EXTRA_DATA_MUSIC_COLOUR", false);
        this.timerColour = this.getIntent().getBooleanExtra("EXTRA_DATA_TIMER_COLOUR", false);

        if (null == bulbs || bulbs.isEmpty())
        {
            Log.d(TAG, "m_BBulb == null, abort!");
        }
        else
        {
            this.bulb = (Bulb) bulbs.get(0);

            this.bulbIds = new String[bulbs.size()];
            int idx = 0;
            for (Iterator<Parcelable> iterator = bulbs.iterator(); iterator.hasNext();)
            {
                this.bulbIds[idx++] = new String(((Bulb) iterator.next()).swId);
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

        Log.d(TAG, "onPause >>>>>");

        if (null != handler)
            handler.removeCallbacks(updateRunnable);

        // In music or timer mode, bulb data is left unchanged on pause.
        if (!(this.musicColour || this.timerColour))
            commitColour();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d(TAG, "onResume >>>>>");

        if (null == bulbs || bulbs.isEmpty())
        {
            Log.d(TAG, "m_BBulb == null, abort!");
            return;
        }

        Color.colorToHSV((int) this.bulb.getColour(), this.hsv);

        // Converts the stored hue to a thumb angle, for example hue 0 to 90. Saturation is
        // discarded.
        this.hsv[0] = this.hueToSliderAngle(this.hsv[0]);
        this.hsv[1] = 1f;
        this.hsv[2] = ((float) this.bulb.getBrightness(0)) / 100;

        this.picker.setAngle(0, this.hsv[0]);
        this.picker.setAngle(1, this.unwrapSliderAngle(this.hsv[2] * 270));

        // Read back through the same mappings so lastPos equals what commitColour would compute
        // before any touch.
        this.lastPos[0] = this.currentPos[0] = this.sliderAngleToHue(this.picker.getAngle(0));
        this.lastPos[1] = this.currentPos[1] = this.wrapSliderAngle(this.picker.getAngle(1));

        Log.d(TAG, String.format("clr:%f, bri:%f", this.currentPos[0], this.currentPos[1]));

        // Bit 47, the top bit of the byte encodePacket labels control, is set in both copies.
        this.lastSentData = this.baseData = this.bulb.data | 0x00008000_00000000L;

        this.rebuildPending = true;

        this.handler.post(this.updateRunnable);
    }
}
