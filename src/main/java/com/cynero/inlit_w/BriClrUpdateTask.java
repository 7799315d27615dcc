/*
 * Runs every 200 ms on the activity's handler. Each run reads the two picker angles as a hue and a
 * brightness, folds them into the 64-bit bulb word baseData, and sends that word to
 * BulbIntentService whenever it differs from the last word sent. With mode byte 0, the word
 * carries only a white level in bits 31..24. With mode byte 1, it holds an RGB colour taken from
 * the hue stop the hue falls in and scaled by brightness. The task shares currentPos, lastPos,
 * hsv, baseData and lastSentData with the activity, and it reposts itself at the end of every run,
 * so one post starts a loop with no end condition.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import java.util.Arrays;

class BriClrUpdateTask implements Runnable {
    /**
     * Interval between runs; the constructor fixes it at 200 ms.
     */
    private int delayMillis;
    final BriClrBarActivity activity;
    BriClrUpdateTask(BriClrBarActivity activity) {
        this.activity = activity;
        this.delayMillis = 200;
    }

    @Override
    public void run() {
        // The brightness angle in currentPos[1] is later divided by 270, so an angle of 270 gives
        // full brightness and 135 gives half.
        activity.currentPos[0] = activity.sliderAngleToHue(activity.picker.getAngle(0));
        activity.currentPos[1] = activity.wrapSliderAngle(activity.picker.getAngle(1));

        // rebuildPending is set by onResume, the colour switch or a hue change on an earlier tick,
        // so the word is rebuilt once more on the following tick.
        if (activity.rebuildPending) {
            activity.rebuildPending = false;

            // Mode byte (bits 39..32) of 0 means white: the low 32 bits are cleared and only the
            // white byte is written, so an angle of 135 gives 255*135/270 = 127 in bits 31..24
            // while red, green and blue stay 0.
            if ((activity.baseData & 0xff00000000L) == 0L) {
                activity.baseData &= ~0xffffffffL;
                activity.baseData |= ((long) (255.0f * activity.wrapSliderAngle(activity.picker.getAngle(1)) / 270.0f)) << 24;
                // In white mode the colour switch shows plain white.
                activity.findViewById(R.id.color_switch).setBackgroundColor(Color.WHITE);
            } else if ((activity.baseData & 0xff00000000L) == 0x100000000L) {
                /*彩色*/
                for (int i = 0; i < activity.hueStops.length; i++) {
                    // Uses the first hue stop at or above the current hue and loads its colour
                    // into hsv; a hue above every stop leaves hsv holding whatever it held before.
                    if (activity.currentPos[0] <= activity.hueStops[i]) {
                        Color.colorToHSV((int)activity.colourValues[i], activity.hsv);
                        break;
                    }
                }

                // Saturation is forced to full and value comes from brightness, so an angle of 270
                // gives value 1.0 and 135 gives 0.5.
                activity.hsv[1] = 1.0f;
                activity.hsv[2] = activity.currentPos[1] / 270.0f;

                activity.baseData &= ~0xffffffffL;
                // Alpha 0 keeps the white byte zero, so in colour mode only bits 23..0 carry the
                // scaled RGB.
                activity.baseData |= ((long) Color.HSVToColor(0, activity.hsv)) & 0xffffffffL;

                /*因为前面调了亮度，但是下面的ImageButton不需要调用亮度，所以这里再置回去*/
                activity.hsv[2] = 1.0f;
                activity.findViewById(R.id.color_switch).setBackgroundColor(Color.HSVToColor(255, activity.hsv));
            }
        }

        /*Update bri and clr of current object*/
        if (!Arrays.equals(activity.lastPos, activity.currentPos)) {

            // Only a change in either slider since the previous tick rebuilds the word here.
            Log.d("BriClrBarActivity",
                    String.format("clr[Degree]:%f, bri[Degree]:%f", activity.currentPos[0], activity.currentPos[1]));

            /*Clear mode bits and switch to colour mode*/
            if (activity.lastPos[0] != activity.currentPos[0]) {
            // Any hue change forces mode 1 (colour) and sets rebuildPending for one more rebuild on the
            // next tick.
            activity.baseData &= ~((long) 0xff << 32);
            activity.baseData |= ((long) 0x1 << 32);
                activity.rebuildPending = true;
            }

            // Bit 41 is set on every slider change, and no step in this task clears it, so every
            // later word keeps it.
            activity.baseData |= ((long) 0x1 << 41);

            // lastPos takes the new positions before the colour is built, so the next tick skips
            // this block unless a slider moves again.
            System.arraycopy(activity.currentPos, 0, activity.lastPos, 0, 2);

            /*Set the colour and brightness*/
            for (int i = 0; i < activity.hueStops.length; i++) {
                if (activity.currentPos[0] <= activity.hueStops[i]) {
                    Color.colorToHSV((int)activity.colourValues[i], activity.hsv);
                    break;
                }
            }

            activity.hsv[1] = 1.0f;
            activity.hsv[2] = activity.currentPos[1] / 270.0f;

            activity.baseData &= ~0xffffffffL;
            // The low word is rebuilt for whichever mode is now stored: mode 0 gets only the white
            // byte and mode 1 the brightness-scaled RGB. With any other mode byte, the low 32 bits
            // stay zero after the clear above.
            if ((activity.baseData & 0xff00000000L) == 0L)
            {
                // For example, hsv[2] = 0.5 gives 127 in bits 31..24.
                activity.baseData |= (((long)(255.0f * activity.hsv[2])) << 24)
                        & 0xffffffffL;
            } else if ((activity.baseData & 0xff00000000L) == 0x100000000L) {
                activity.baseData |= ((long) Color.HSVToColor(0, activity.hsv))
                        & 0xffffffffL;
            }
        }

        // A word equal to lastSentData is not sent again, so an unchanged picker makes no service
        // call.
        if (activity.lastSentData != activity.baseData) {
            /*1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111,1111*/
            /*in which,
            *flg in [47,40]
            *mode in [39,32]
            *whi in [31,24]
            *red in [23,16]
            *gre in [15,8]
            *blu in [7,0]
            */
            activity.baseData |= (0x1L << 44);

            // lastSentData is stored after bit 44 is set, so later ticks compare against the word
            // as it was sent.
            activity.lastSentData = activity.baseData;
            Log.d("BriClrBarActivity",
                    String.format("Flg:%x; Mod:%x; Whi:%x; Red:%x; Gre:%x; Blu:%x",
                            activity.baseData & (0xffL << 40),
                            activity.baseData & (0xffL << 32),
                            activity.baseData & (0xffL << 24),
                            activity.baseData & (0xffL << 16),
                            activity.baseData & (0xffL << 8),
                            activity.baseData & 0xffL));

            // The write request goes inside an outer intent under EXTRA_ORIGIN_INTENT and is
            // addressed to every id in bulbIds at once.
            Intent intent = new Intent();
            intent.setAction("ACTION_WRITE_DATA");
            intent.putExtra("EXTRA_DEVICE_IP_ADDR", activity.bulbIds);
            intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
            intent.putExtra("EXTRA_DATA_CLR_B", activity.baseData);

            Intent serviceIntent = new Intent(activity, BulbIntentService.class);
            serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", intent);
            activity.startService(serviceIntent);
        }

        // Reposted on every run, whether or not anything was sent.
        activity.handler.postDelayed(this, delayMillis);
    }
}
