/*
 * Flips a group's arrow icon in its ib1 entry between down and up each time the group header is
 * tapped, leaving any other value alone. Returning false lets the list expand or collapse the
 * group itself.
 */
package com.cynero.inlit_w;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.Map;

class SmsGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final SMSActivity activity;
    SmsGroupClickListener(SMSActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view,
            int groupPosition, long id) {
        Map<String, Object> map =
                (Map<String, Object>) activity.listAdapter.getGroup(groupPosition);

        if (map.get("ib1").equals(R.drawable.icon_dn)) {
            map.put("ib1", R.drawable.icon_up);
        } else if (map.get("ib1").equals(R.drawable.icon_up)) {
            map.put("ib1", R.drawable.icon_dn);
        }

        return false;
    }
}
