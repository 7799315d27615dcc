/*
 * Handles the search screen's buttons. Cancel asks BulbIntentService to abort and returns
 * RESULT_CANCELED. OK removes the unchecked rows from the activity's items and bulbs lists
 * together and returns the remaining bulbs as a parcelable list.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class SearchClickListener implements View.OnClickListener
{
    final SearchBulbActivity owner;

    SearchClickListener(final SearchBulbActivity hostActivity)
    {
        owner = hostActivity;
    }

    @Override
    public void onClick(View v)
    {
        Log.i("SearchDevActivity", "onClick >>>>>");
        switch(v.getId())
        {
            case R.id.ib_searchdev_cancel:
            {
                Intent cmdIntent = new Intent();
                cmdIntent.setAction("ACTION_ABORT_OPT");
                //create service intent
                Intent sendIntent = new Intent(owner, BulbIntentService.class);
                sendIntent.putExtra("EXTRA_ORIGIN_INTENT", cmdIntent);

                owner.startService(sendIntent);
                owner.setResult(Activity.RESULT_CANCELED);
                owner.finish();
                break;
            }
            case R.id.ib_searchdev_ok:
            {
                // Before any result has arrived, bulbs is null and OK does nothing.
                if(owner.bulbs != null)
                {
                    //keep only the checked items and their bulbs
                    Iterator itemIt = owner.items.iterator();
                    Iterator bulbIt = owner.bulbs.iterator();
                    // The two iterators advance in step so the lists stay aligned. For rows [sel,
                    // unsel, sel], the second row and the second bulb are removed, leaving two of
                    // each.
                    while(itemIt.hasNext() && bulbIt.hasNext())
                    {
                        Map curItem = (Map)itemIt.next();
                        bulbIt.next();
                        if(!curItem.get("iv1").equals(R.drawable.music_list_sel))
                        {
                            itemIt.remove();
                            bulbIt.remove();
                        }
                    }
                    // The pruned list itself is returned, so the activity's bulbs list is changed
                    // in place.
                    owner.setResult(Activity.RESULT_OK, new Intent()
                            .setAction("ACTION_UPDATE_DEV")
                            .putParcelableArrayListExtra("PARCEL_BULB", (ArrayList)owner.bulbs));
                    owner.finish();
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
