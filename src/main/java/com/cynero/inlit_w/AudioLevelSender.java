package com.cynero.inlit_w;

import android.content.Intent;
import android.media.AudioRecord;
import android.util.Log;

/**
 * Samples the microphone level while recording and sends it to the bulbs as colour data.
 */
class AudioLevelSender implements Runnable
{
    final VoiceActivity activity;

    AudioLevelSender(final VoiceActivity hostActivity)
    {
        activity = hostActivity;
    }

    @Override
    public void run()
    {
        short[] buffer = new short[VoiceActivity.bufferSize];
        // Loops until the recorder leaves the recording state; VoiceClickListener stopping the
        // recorder is what ends this thread.
        while(VoiceActivity.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
        {
            Log.d("VoiceActivity", "Recording ...");
            //Read the audio data from mic, store into buffer
            int bufferReadResult = VoiceActivity.recorder.read(buffer, 0, VoiceActivity.bufferSize);
            // read() returns zero or a negative error code when no samples arrive, and those
            // passes send nothing.
            if(bufferReadResult > 0)
            {
                //Take the level of the sample in the middle of the buffer
                int level = Math.abs(buffer[bufferReadResult / 2]);
                // & binds tighter than |, so the level fills only the low bits. For example, a
                // level of 300 (0x12C) gives 0x91000000012C.
                long data = 0x910000000000L | level & 0x00000000FFFFFFFFL;
                Intent cmdIntent = new Intent();
                cmdIntent.setAction("ACTION_WRITE_DATA");
                cmdIntent.putExtra("EXTRA_DEVICE_IP_ADDR", activity.bulbIps);
                cmdIntent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
                cmdIntent.putExtra("EXTRA_DATA_CLR_B", data);

                Intent sendIntent = new Intent(activity, BulbIntentService.class);
                sendIntent.putExtra("EXTRA_ORIGIN_INTENT", cmdIntent);
                activity.startService(sendIntent);
            }
        }
    }
}
