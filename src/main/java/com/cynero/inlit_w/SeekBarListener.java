/*
 * Callbacks that a SeekBarView's listener gets when tracking starts or stops and when its value
 * changes.
 */
package com.cynero.inlit_w;

public interface SeekBarListener {
    void onTrackingStarted(SeekBarView seekBarView);

    void onTrackingStopped(SeekBarView seekBarView);

    void onValueChanged(SeekBarView seekBarView);
}
