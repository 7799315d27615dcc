package com.cynero.inlit_w;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import java.util.Arrays;

/**
 * Runs every intervalMs (200 ms) on the handler. It turns picker positions into baseData and sends
 * it only when baseData differs from the last value sent.
 */
class BriClrUpdater implements Runnable
{
    final BriClrPickActivity activity;
    private int intervalMs;

    BriClrUpdater(final BriClrPickActivity newActivity)
    {
        activity = newActivity;
        intervalMs = 200;
    }

    @Override
    public void run()
    {
        activity.currentPos[0] = activity.sliderAngleToHue(activity.picker.getAngle(0));
        activity.currentPos[1] = activity.wrapSliderAngle(activity.picker.getAngle(1));
        // rebuildPending is a one-shot request, set by the colour switch or a hue change, to rebuild the
        // low 32 bits for the current mode.
        if(activity.rebuildPending) {
			activity.rebuildPending = false;
			// With bits 32-33 clear, only the top byte carries brightness. A slider angle of 270
			// gives 255<<24, and 135 gives 127<<24.
			if((activity.baseData & 0x300000000L) == 0L) {
				activity.baseData &= ~0xffffffffL; //clear the low 32 data bits
				activity.baseData |= ((long)(activity.wrapSliderAngle(activity.picker.getAngle(1)) * 255 / 270))<<24;
                activity.findViewById(R.id.color_switch).setBackgroundColor(Color.WHITE);
			}
			else{
                // In colour mode the value is the brightness angle over 270, and alpha 0 leaves
                // only RGB in the low 24 bits.
                activity.hsv[0] =   activity.currentPos[0];
                activity.hsv[2] =   activity.currentPos[1] / 270f;
                activity.baseData &= ~0xffffffffL;
                activity.baseData |= ((long)Color.HSVToColor(0, activity.hsv))&0xffffffffL;
                // hsv[2] is reset so the switch button shows the hue at full brightness.
                activity.hsv[2] = 1f;//back to full luminance
                activity.findViewById(R.id.color_switch).setBackgroundColor(Color.HSVToColor(0XFF, activity.hsv));
            }
        }
        if(!Arrays.equals(activity.lastPos, activity.currentPos))
        {
            Log.d("BriClrPickActivity", String.format("clr[Degree]:%f, bri[Degree]:%f", activity.currentPos[0], activity.currentPos[1]));
			// A hue change forces the mode byte (bits 32-39) to 1 and sets rebuildPending, so the next
			// tick redoes the colour block above.
			if(activity.lastPos[0] != activity.currentPos[0]){
				activity.baseData &= ~0xff00000000L; //delete such bits
				activity.baseData |= 0x100000000L; //respecify
                activity.rebuildPending = true;
			}
            activity.baseData |= 0x20000000000L;
            // lastPos is synced so the same move is not handled again on the next tick.
            System.arraycopy(activity.currentPos, 0, activity.lastPos, 0, 2);
            activity.hsv[0] =   activity.lastPos[0];
            activity.hsv[2] =   activity.currentPos[1] / 270f;
            activity.baseData &= ~0xffffffffL;
            // Mode 0 writes the brightness byte and mode 1 the colour; any other mode value leaves
            // the low 32 bits zero.
            if((activity.baseData & 0xff00000000L) == 0L)
                activity.baseData |= ((long)(activity.hsv[2] * 255)<<24)&0xffffffffL;
            else if((activity.baseData & 0xff00000000L) == 0x100000000L)
                activity.baseData |= ((long)Color.HSVToColor(0, activity.hsv))&0xffffffffL;
        }
        // Bit 44 is set before storing lastSentData, so it stays set in both and unchanged data is
        // never resent.
        if(activity.lastSentData != activity.baseData)
        {
            activity.baseData |= 0x100000000000L;
            activity.lastSentData = activity.baseData;
            Bulb.logData("BriClrPickActivity", activity.baseData);
            Intent cmdIntent = new Intent();
            // musicColour goes to MusicIntentService. When timerColour is set, nothing is sent.
            if(activity.musicColour)
            {
                cmdIntent.setAction("ACTION_UPDATE_BULB");
                cmdIntent.putExtra("EXTRA_ADDR", activity.bulbIds);
                cmdIntent.putExtra("EXTRA_DATA", activity.baseData);

                Intent sendIntent = new Intent(activity, MusicIntentService.class);
                sendIntent.putExtra("EXTRA_ORIGIN_INTENT", cmdIntent);
                activity.startService(sendIntent);
            }
            else if(!activity.timerColour)
            {
                cmdIntent.setAction("ACTION_WRITE_DATA");
                cmdIntent.putExtra("EXTRA_DEVICE_IP_ADDR", activity.bulbIds);
                cmdIntent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
                cmdIntent.putExtra("EXTRA_DATA_CLR_B", activity.baseData);

                Intent sendIntent = new Intent(activity, BulbIntentService.class);
                sendIntent.putExtra("EXTRA_ORIGIN_INTENT", cmdIntent);
                activity.startService(sendIntent);
            }
        }
        // The task reposts itself, so polling continues as long as this runnable stays on the
        // handler.
        activity.handler.postDelayed(this, intervalMs);
    }
}
