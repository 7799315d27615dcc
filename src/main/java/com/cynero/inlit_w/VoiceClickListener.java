/*
 * Handles the voice screen's buttons. The mic button toggles the shared static recorder between
 * recording and stopped and swaps the record icon. The menu button goes back.
 */
package com.cynero.inlit_w;

import android.media.AudioRecord;
import android.util.Log;
import android.view.View;

class VoiceClickListener implements View.OnClickListener
{
    final VoiceActivity activity;

    VoiceClickListener(final VoiceActivity hostActivity)
    {
        activity = hostActivity;
    }

    @Override
    public void onClick(View v)
    {
        Log.i("VoiceActivity", "onClick >>>>>");
        switch(v.getId())
        {
            case R.id.ib_mic_record:
            {
                // Checking the current state makes one button serve as both start and stop.
                if(VoiceActivity.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                {
                    VoiceActivity.recorder.stop();
                    activity.micButton.setImageResource(R.drawable.record_off);
                }
                else
                {
                    activity.micButton.setImageResource(R.drawable.record_on);
                    VoiceActivity.recorder.startRecording();
                    // Recording starts before the thread does, so the runnable begins with the
                    // recorder already recording. Each start launches a new thread.
                    new Thread(activity.updateRunnable).start();
                }
                break;
            }
            case R.id.ib_menu:
            {
                activity.onBackPressed();
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
