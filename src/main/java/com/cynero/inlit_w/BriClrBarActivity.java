/*
 * Sets colour and brightness for the bulbs passed under "PARCEL_BULB", using a BriClrPickerView
 * with a hue thumb (index 0) and a brightness thumb (index 1). onResume turns the first bulb's
 * data into thumb angles, seeds lastPos, currentPos and baseData, and posts the update task.
 * onPause and onBackPressed call commitColour, which reads the thumbs back, rebuilds the low 32
 * bits of the data and copies the result into every bulb. Hue here snaps to one of three fixed
 * colours.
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

public class BriClrBarActivity extends Activity
{
    private static final String TAG = BriClrBarActivity.class.getSimpleName();

    private List<Parcelable> bulbs = null;
    /**
     * First bulb of the list and the one commitColour builds data for. It stays null when the list
     * is null or empty, and then commitColour does nothing.
     */
    Bulb bulb = null;
    String[] bulbIds = null;

    float[] hsv = null;

    long lastSentData = 0;
    long baseData = 0;

    BriClrPickerView picker = null;
    Handler handler = null;

    /**
     * Checked in order by commitColour. The first bound at or above the hue picks the colourValues
     * entry at the same index.
     */
    static final int[] hueStops = { 0x78, 0xF0, 0x168 };
    static final long[] colourValues = { 0xFF00, 0xFF0000, 0xFFFF00 };

    float[] lastPos = { -1, -1 };
    float[] currentPos = { -1, -1 };
    private float lastAngle = 0;

    boolean rebuildPending = false;
    private Runnable updateRunnable = new BriClrUpdateTask(this);
    private View.OnClickListener clickListener = new BriClrBarClickListener(this);

    /**
     * Maps a brightness thumb angle onto 0..270 of travel: 0..315 shifts up by 45 and 315..360
     * down by 315, then 270..325 clamps to 270 and 325..360 to 2.7. Thumb 90 gives 135, thumb 225
     * gives 270, and thumb 315 gives 360, which clamps to 2.7.
     */
    final float wrapSliderAngle(float angle)
    {
        angle = (angle >= 0 && angle <= 315) ? (angle + 45) : ((angle >= 315 && angle <= 360) ? (angle - 315) : angle);

        angle = (angle > 270 && angle <= 325) ? 270 : angle;

        angle = (angle > 325 && angle <= 360) ? 2.7f : angle;

        return angle;
    }

    /**
     * Inverse of wrapSliderAngle with a floor of 2.7. For example, 50% brightness is 135, which
     * becomes thumb 90.
     */
    private float unwrapSliderAngle(float angle)
    {
        angle = (angle < 2.7f) ? 2.7f : angle;

        angle = (angle >= 0 && angle <= 45) ? (angle + 315) : (angle - 45);

        return angle;
    }

    /**
     * Same mapping as hueToSliderAngle, x -> (450 - x) mod 360 for 0..360. It is its own inverse:
     * 0 -> 90, 90 -> 0, 180 -> 270.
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
            this.currentPos[0] = this.sliderAngleToHue(this.picker.getAngle(0));
            this.currentPos[1] = this.wrapSliderAngle(this.picker.getAngle(1));

            for (int h = 0; h < hueStops.length; h++)
            {
                // With hue 200, the first stop at or above it is 240, so colourValues[1] supplies
                // the hue.
                if (currentPos[0] <= hueStops[h])
                {
                    Color.colorToHSV((int) colourValues[h], hsv);

                    break;
                }
            }

            hsv[1] = 1f;
            hsv[2] = 1f;

            bulb.data = baseData & 0xFFFFFFFF_00000000L;
            // The brightness angle, scaled from 0..270 to 0..255, goes in as alpha and so fills
            // bits 24..31, the byte Bulb reads as brightness. An angle of 135 gives 127.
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

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "onBackPressed >>>>>");

        this.commitColour();

        if (null == this.bulbs)
        {
            Log.w(TAG, "m_BBulb == null, abort update procedure!");

            this.setResult(RESULT_CANCELED);
        }
        else
        {
            // With an empty list, bulb is null and nothing is committed, but the empty list is
            // still returned with RESULT_OK.
            this.setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("PARCEL_BULB", (ArrayList<Parcelable>) this.bulbs));
        }

        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_briclrbar);

        Log.d(TAG, "onCreate >>>>> ");

        ImageButton button = (ImageButton) this.findViewById(R.id.ib_menu);
        button.setOnClickListener(this.clickListener);
        button = (ImageButton) this.findViewById(R.id.color_switch);
        button.setOnClickListener(this.clickListener);

        this.picker = (BriClrPickerView) this.findViewById(R.id.tuner_color);
        // Thumb 0 takes touches at distances (80, 228] and sits on radius 180; thumb 1 takes (228,
        // 531] on radius 238. All are in units of a 531-wide panel, which the view rescales on its
        // first draw.
        this.picker.setupThumbs(new int[] { R.drawable.color_cursor, R.drawable.bright_tip }, new float[] { 60 + 20, 228, 228, 480 + 51 },
                new float[] { 180, 238 });
        this.hsv = new float[3];

        this.handler = new Handler();

        this.bulbs = this.getIntent().getParcelableArrayListExtra("PARCEL_BULB");

        if (null == bulbs)
        {
            Log.d(TAG, "m_BBulb == null, abort!");
        }
        else if (!bulbs.isEmpty())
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

        // Commits on every pause, not only on back.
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

        // Only the hue survives from the colour word. Brightness comes from the brightness byte as
        // 0..100, so 100% becomes 270 and then thumb 225.
        Color.colorToHSV((int) this.bulb.getColour(), this.hsv);

        this.hsv[0] = this.hueToSliderAngle(this.hsv[0]);
        this.hsv[1] = 1f;
        this.hsv[2] = ((float) this.bulb.getBrightness(0)) / 100;

        this.picker.setAngle(0, this.hsv[0]);
        this.picker.setAngle(1, this.unwrapSliderAngle(this.hsv[2] * 270));

        // Read back through the same mappings commitColour uses, so lastPos matches what a
        // commit without touching would produce.
        this.lastPos[0] = this.currentPos[0] = this.sliderAngleToHue(this.picker.getAngle(0));
        this.lastPos[1] = this.currentPos[1] = this.wrapSliderAngle(this.picker.getAngle(1));

        Log.d(TAG, String.format("clr:%f, bri:%f", this.currentPos[0], this.currentPos[1]));

        // Sets bit 47, the top bit of the byte encodePacket labels control, in both values.
        this.lastSentData = this.baseData = this.bulb.data | 0x00008000_00000000L;

        this.rebuildPending = true;

        this.handler.post(this.updateRunnable);
    }

}
