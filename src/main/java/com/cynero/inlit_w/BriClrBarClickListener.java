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
                BriClrBarActivity briClrBarActivity;
                // Toggle the colour mode byte (bits 32..39) between 0 and 1
                if ((this.activity.baseData & 0xFF00000000L) == 0) {
                    briClrBarActivity = this.activity;
                    // -1095216660481L is ~0xFF00000000, so bits 32..39 are cleared before being
                    // set. 4294967296L is 1 << 32, which makes that byte 1.
                    briClrBarActivity.baseData &= -1095216660481L;
                    briClrBarActivity = this.activity;
                    briClrBarActivity.baseData |= 4294967296L;
                } else {
                    briClrBarActivity = this.activity;
                    briClrBarActivity.baseData &= -1095216660481L;
                    briClrBarActivity = this.activity;
                    // ORing 0 leaves the byte cleared at 0.
                    briClrBarActivity.baseData |= 0;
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
