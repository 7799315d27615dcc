/*
 * Shows six sleep-time buttons and a menu button, all sharing one SleepClickListener built with
 * this activity. onCreate loads the labels and collects the first bulb and every bulb's swId,
 * which the listener reads later.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.List;

/**
 * Sleep timer page: one button per sleep time. SleepClickListener sends the chosen time to the
 * bulbs.
 */
public class SleepActivity extends Activity {

    /** First bulb of the list, or null when no bulbs were handed in */
    Bulb bulb = null;
    /** The bulbs' swIds, in list order */
    String[] deviceIp = null;
    /** Sleep time labels; the buttons carry the same texts */
    String[] timerLabels = null;

    private List bulbs = null;
    private View.OnClickListener clickListener = new SleepClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        Log.d("SleepActivity", "onCreate >>>>>");

        // Loaded before any listener is attached, so timerLabels is already set when the first
        // click arrives.
        timerLabels = getResources().getStringArray(R.array.sleep_time_labels);

        ImageButton menuButton = (ImageButton) findViewById(R.id.ib_menu);
        menuButton.setOnClickListener(clickListener);

        int[] buttonIds = new int[] {R.id.bt_sleep1, R.id.bt_sleep2, R.id.bt_sleep3,
                R.id.bt_sleep4, R.id.bt_sleep5, R.id.bt_sleep6};
        // Every button shares clickListener, so each click reaches it with the pressed view.
        for (int i = 0; i < buttonIds.length; i++) {
            Button btn = (Button) findViewById(buttonIds[i]);
            btn.setOnClickListener(clickListener);
        }

        bulbs = getIntent().getParcelableArrayListExtra("PARCEL_BULB");
        // With no extra, or with an empty list, bulb and deviceIp stay null.
        if (bulbs == null) {
            Log.d("SleepActivity", "m_BBulb == null, abort!");
        } else if (!bulbs.isEmpty()) {
            bulb = (Bulb) bulbs.get(0);

            deviceIp = new String[bulbs.size()];
            int i = 0;
            for (Object obj : bulbs) {
                deviceIp[i++] = new String(((Bulb) obj).swId);
            }
        }
    }
}
