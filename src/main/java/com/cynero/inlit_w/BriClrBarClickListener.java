package com.cynero.inlit_w;

import android.util.Log;
import android.view.View;

class BriClrBarClickListener implements View.OnClickListener {
    final BriClrBarActivity activity;

    BriClrBarClickListener(BriClrBarActivity briClrBarActivity) {
        this.activity = briClrBarActivity;
    }

    @Override
    public void onClick(View view) {
        Log.d("BriClrBarActivity", "onClick >>>>>");
        switch (view.getId()) {
            case R.id.ib_menu:
                this.activity.onBackPressed();
                return;
            case R.id.color_switch:
                if (this.activity.bulb == null) {
                    Log.w("BriClrBarActivity", "m_BBulb == null, abort proceding!");
                    return;
                }
                // Toggle the colour mode byte (bits 32..39) between 0 and 1: the byte is cleared,
                // then set to 1 or left at 0.
                if ((this.activity.baseData & 0xFF00000000L) == 0) {
                    this.activity.baseData &= ~0xFF00000000L;
                    this.activity.baseData |= 0x100000000L;
                } else {
                    this.activity.baseData &= ~0xFF00000000L;
                    this.activity.baseData |= 0;
                }
                // The two current position values are copied into lastPos before rebuildPending is
                // set.
                System.arraycopy(this.activity.currentPos, 0, this.activity.lastPos, 0, 2);
                this.activity.rebuildPending = true;
                Log.d("BriClrBarActivity", String.format("m_lCurData = %x", this.activity.baseData));
                return;
            default:
                return;
        }
    }
}
