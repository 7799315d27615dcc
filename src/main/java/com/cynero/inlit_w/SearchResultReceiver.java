/*
 * Takes the discovered bulbs from an ACTION_UPDATE_DEV broadcast and stores them in the activity.
 * It rebuilds one unselected row per bulb, then shows the OK button and hides the progress bar.
 */
package com.cynero.inlit_w;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SearchResultReceiver extends BroadcastReceiver
{
    final SearchBulbActivity owner;

    SearchResultReceiver(final SearchBulbActivity hostActivity)
    {
        super();
        owner = hostActivity;
    }

    @Override
    public void onReceive(final android.content.Context context, final Intent intent)
    {
        if(intent.getAction() == null)
            Log.w("SearchDevActivity", "intent has no action, return now!");
        else if(intent.getAction().equals("ACTION_UPDATE_DEV"))
        {
            // Each broadcast replaces the previous bulbs, and items is cleared below, so rows stay
            // index-aligned with the new list.
            owner.bulbs = intent.getParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR");
            owner.findViewById(R.id.ib_searchdev_ok).setVisibility(View.VISIBLE);
            owner.findViewById(R.id.pb_searchdev_pb).setVisibility(View.GONE);

            owner.items.clear();
            Iterator bulbIt = owner.bulbs.iterator();
            while(bulbIt.hasNext())
            {
                Map curItem = new HashMap();
                Bulb curBulb = (Bulb)bulbIt.next();
                curItem.put("iv1", R.drawable.music_list_unsel);
                curItem.put("hwid", curBulb.hwId);
                curItem.put("swid", curBulb.swId);
                // The brightness value is shown with a percent sign, so 50 is displayed as "50%".
                curItem.put("BRIGHT", String.format("%d%%", curBulb.getBrightness(0)));
                owner.items.add(curItem);
            }
            Log.d("SearchDevActivity", owner.items.toString());
            owner.adapter.notifyDataSetChanged();
        }
    }
}
