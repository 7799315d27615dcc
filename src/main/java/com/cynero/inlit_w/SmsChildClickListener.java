/*
 * Makes a child row the only choice within its group of the SMS settings list. The clicked child
 * gets the selected icon and every other child in that group gets the unselected one. The group's
 * tv2 then shows the chosen child's tv1, and selectedItems records the child index that
 * SmsReceiver reads.
 */
package com.cynero.inlit_w;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.List;
import java.util.Map;

class SmsChildClickListener implements ExpandableListView.OnChildClickListener {
    final SMSActivity activity;
    SmsChildClickListener(SMSActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onChildClick(ExpandableListView parent, View view,
            int groupPosition, int childPosition, long id) {
        Map<String, Object> map =
                (Map<String, Object>) activity.listAdapter.getChild(groupPosition, childPosition);

        Map<String, Object> groupMap =
                (Map<String, Object>) activity.listAdapter.getGroup(groupPosition);
        List<Map<String, Object>> group =
                (List<Map<String, Object>>) (groupMap.get("group_data_object"));

        // group_data_object must hold the same child maps the adapter returns, since children are
        // matched by map equality.
        for (Map<String, Object> m : group) {
            if (map.equals(m)) {
                m.put("iv1", R.drawable.music_list_sel);
                /*组名也需要进行同步*/
                ((Map<String, Object>) activity.listAdapter.getGroup(groupPosition)).put("tv2", m.get("tv1"));
            } else {
                m.put("iv1", R.drawable.music_list_unsel);
            }
        }

        // For example, choosing the third child of group 0 stores 2, which SmsReceiver uses to
        // index itemValues[0].
        activity.selectedItems[groupPosition] = childPosition;
        activity.listAdapter.notifyDataSetChanged();

        // Returning false reports the click as not consumed by this listener.
        return false;
    }
}
