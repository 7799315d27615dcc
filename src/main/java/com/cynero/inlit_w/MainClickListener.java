/*
 * Reacts to taps on the main screen's buttons by reading and writing MainActivity's fields
 * directly. Before it opens the menu or the bulb tab screen, it copies the power bit (bit 40) of
 * stateBits into the selected bulb. It then copies that bulb's whole data word onto every bulb in
 * the list. The settings path also saves each bulb and the group brightness. The voice button ends
 * listening, and the power button toggles bit 40 in stateBits along with its icon.
 */
package com.cynero.inlit_w;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

class MainClickListener implements View.OnClickListener {

    /**
     * The owning activity, whose fields this listener reads and changes; it is set once in the
     * constructor.
     */
    final MainActivity activity;
    
    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        
        Log.d("MainActivity", "onClick >>>>>");
        
        switch (view.getId()) {
        case R.id.ib_menu:
            if (activity.selectedBulb != null) {
                // Bit 40 is cleared first and then stateBits' bit 40 is ORed in, so the bulb's
                // power bit ends up equal to the activity's. For example, with bit 40 set in
                // stateBits, data 0x3200000000 becomes 0x13200000000.
                activity.selectedBulb.data &= ~(0x1L << 40);
                activity.selectedBulb.data |= activity.stateBits & (0x1L << 40);
                Log.d("MainActivity", String.format("Mod:%x; Whi:%x; Red:%x; Gre:%x; Blu:%x",
                    (activity.selectedBulb.data & (0xFFL << 32)) >> 32,
                    (activity.selectedBulb.data & (0xFFL << 24)) >> 24,
                    (activity.selectedBulb.data & (0xFFL << 16)) >> 16,
                    (activity.selectedBulb.data & (0xFFL << 8)) >> 8,
                    (activity.selectedBulb.data & (0xFFL << 0)) >> 0));

                if (activity.bulbs != null) {
                    // Every bulb in the list, including the selected one if it is there, gets the
                    // same data value, so the menu receives one uniform setting.
                    for (Bulb bulb : activity.bulbs) {
                        bulb.data = activity.selectedBulb.data;
                    }
                }
            }
            
            // The cast needs bulbs to be an ArrayList or null, and request code 2 marks the result
            // as coming from the menu.
            activity.startActivityForResult(
                new Intent(activity, MenuActivity.class)
                    .putParcelableArrayListExtra("PARCEL_BULB", (ArrayList<Bulb>) activity.bulbs), 2);
    
            // just for debugging
            Log.d("MainActivity", "Forwards Bulb list -->");
            Log.d("MainActivity", activity.bulbs == null ? "NULL" : activity.bulbs.toString());
            
            break;
    
        case R.id.ib_cfg0:
            if (activity.selectedBulb != null) {
                activity.selectedBulb.data &= ~(0x1L << 40);
                activity.selectedBulb.data |= activity.stateBits & (0x1L << 40);

                if (activity.bulbs != null) {
                    for (Bulb bulb : activity.bulbs) {
                        bulb.data = activity.selectedBulb.data;
                    }
                }
            }
            
            if (activity.bulbs != null) {
                // All bulbs are written between one open and one close of the DAO.
                BulbDao.open(activity);
                
                for (Bulb bulb : activity.bulbs) {
                    BulbDao.update(bulb);
                }
                
                BulbDao.close();
            }
            
            // The group is looked up by currentGroupId written as a decimal string; a negative id,
            // or no bulb shown, skips the group update.
            if (activity.bulbs != null && activity.currentGroupId >= 0 && activity.selectedBulb != null) {
                GroupDatabase.open(activity);
                Group group = GroupDatabase.findGroup(Integer.toString(activity.currentGroupId));
                // Brightness comes from the selected bulb's getBrightness(0), because every bulb
                // now carries the same data.
                group.brightness = activity.selectedBulb.getBrightness(0);
                GroupDatabase.update(group);
                GroupDatabase.close();
            }

            activity.startActivityForResult(
                new Intent(activity, TabBulbActivity.class), 1);
            
            break;

        case R.id.ib_voice:
            // A value of 1 or more means recognition is running, so this stops it and moves to 2
            // while the result is processed.
            if (activity.voiceState >= 1) {
                activity.recognizer.stopListening();
                activity.voiceState = 2;
                Log.d("MainActivity", "VoiceReg: Listening==>Analysing");
                activity.toast.setText(activity.getResources().getString(R.string.msg_voice_process));
                activity.toast.show();
            }
            
            break;
            
        case R.id.ib_power:
            // 8 * 5 is bit 40, the same power bit copied above. If it is clear, it is set and the
            // on icon is shown; otherwise it is cleared and the off icon is shown.
            if ((activity.stateBits & (0x1L << 8 * 5)) != (0x1L << 8 * 5)) {
                activity.powerButton.setImageResource(R.drawable.main_power_on);
                activity.stateBits |= (0x01l << (8*5));
            } else {
                activity.powerButton.setImageResource(R.drawable.main_power_off);
                activity.stateBits &= ~(0x01l << (8*5));
            }
            
            break;
        }
    }

}
