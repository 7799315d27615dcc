/*
 * Opens one child screen per menu row and passes the bulb list along. The row position indexes
 * activityClasses directly, so the row order must match that array's order.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final MenuActivity menu;
    
    /**
     * Ten screens in row order; a position past the last entry would throw
     * ArrayIndexOutOfBoundsException.
     */
    Class [] activityClasses = new Class[] {
            BriClrPickActivity.class,
            MusicActivity.class,
            PhotoActivity.class,
            ScenesActivity.class,
            TimerActivity.class,
            SleepActivity.class,
            VoiceActivity.class,
            BriClrBarActivity.class,
            AboutActivity.class,
            SMSActivity.class};
    
    MenuItemClickListener(MenuActivity menu) {
        this.menu = menu;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Every row uses request code 0.
        if (activityClasses[position] != null) {
            // pass bulb list to the child activity
            menu.startActivityForResult(
                new Intent(menu, activityClasses[position]).putParcelableArrayListExtra("PARCEL_BULB", (ArrayList<Bulb>) menu.bulbs),
                    0);
        }
    }
    
}
