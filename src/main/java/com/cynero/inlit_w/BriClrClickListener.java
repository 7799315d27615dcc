/*
 * Handles clicks on the brightness/colour picker screen: the menu button goes back, and the colour
 * switch flips the two mode bits (32-33) of the activity's shared baseData. The new mode takes
 * effect when BriClrUpdater next runs.
 */
package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;

class BriClrClickListener implements View.OnClickListener
{
    final BriClrPickActivity activity;

    BriClrClickListener(final BriClrPickActivity hostActivity)
    {
        activity = hostActivity;
    }

    @Override
    public void onClick(View v)
    {
        Log.d("BriClrPickActivity", "onClick >>>>>");
        switch(v.getId())
        {
            case R.id.ib_menu:
            {
                activity.onBackPressed();
                break;
            }
            case R.id.color_switch:
            {
                // Without a bulb the mode stays as it was and no rebuild is requested.
                if(activity.bulb == null)
                {
                    Log.w("BriClrPickActivity", "m_BBulb == null, abort proceding!");
                    break;
                }
                // When both mode bits are clear, for example baseData 0x00FF000000, bit 32 is set,
                // giving 0x01FF000000. Any other value of the two bits, including 2 or 3, is
                // cleared back to 0.
                if((activity.baseData & 0x300000000L) == 0L)
                {
                    activity.baseData &= ~0x300000000L; //delete such bits
                    activity.baseData |= 0x100000000L; //respecify
                }
                else
                {
                    activity.baseData &= ~0x300000000L; //delete such bits
                    activity.baseData |= 0L; //respecify
                }
                // Syncing positions keeps BriClrUpdater from seeing a hue change, and rebuildPending
                // makes its next tick rebuild the data for the new mode.
                System.arraycopy(activity.currentPos, 0, activity.lastPos, 0, 2);
                activity.rebuildPending = true;
                Log.d("BriClrPickActivity", String.format("m_lCurData = %x", activity.baseData));
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
