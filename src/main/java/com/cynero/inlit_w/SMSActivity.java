/*
 * Lets the user pick a flash speed and a flash length from an expandable list and turn flashing on
 * or off. An SMS receiver is registered for the activity's whole life. onCreate builds the two
 * list groups from resources and the current selections, reads every bulb's swId and the first
 * bulb's data, and registers the receiver. onDestroy unregisters the receiver and removes
 * updateTask from the handler. The listeners, the receiver and updateTask are all built with this
 * activity and share its fields.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SMS flash page: while it lives, an incoming SMS makes the bulbs flash with the chosen speed
 * and length, when flashing is switched on.
 */
public class SMSActivity extends Activity {

    /**
     * Values of the choices. Group 0 (speed): the flash cycle in ms, half of it being the toggle
     * period. Group 1 (length): extra ticks added to the countdown.
     */
    int[][] itemValues = new int[][] {
            {100, 200, 400},
            {10, 20, 40}};
    /** Selected choice of each group */
    int[] selectedItems = new int[2];

    ClickableExpandableAdapter listAdapter = null;
    /**
     * Starts false, so the switch is drawn with icon_off when the page is created.
     */
    boolean enabled = false;

    Handler handler = null;
    SmsUpdateTask updateTask = new SmsUpdateTask(this);

    /** The bulbs' swIds, in list order */
    String[] bulbIps = null;
    /** The first bulb's state: flashing starts from it and returns to it */
    long baseData = 0;
    /**
     * Working copy of baseData; onCreate sets both to the same value.
     */
    long data = 0;

    int period = 0;
    int remaining = 0;

    private List bulbs = null;
    private SmsReceiver receiver = new SmsReceiver(this);

    private View.OnClickListener clickListener = new SmsClickListener(this);
    private ExpandableListView.OnGroupClickListener groupClickListener = new SmsGroupClickListener(this);
    private ExpandableListView.OnChildClickListener childClickListener = new SmsChildClickListener(this);

    /**
     * One group row map with its choices as child row maps; the selected choice is marked and
     * copied to the group's tv2.
     */
    private Map<String, Object> buildGroup(String title, String[] labels, int selected) {
        // Each child row carries its own layout id and parallel arrays of view ids and keys,
        // matched by index: key tv1 goes to R.id.tv1 and iv1 to R.id.iv1.
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < labels.length; i++) {
            Map<String, Object> child = new HashMap<String, Object>();
            child.put("child_layout_resource_id", R.layout.sms_child_item);
            child.put("child_item_map_id", new int[] {R.id.tv1, R.id.iv1});
            child.put("child_item_map_key", new String[] {"tv1", "iv1"});
            child.put("tv1", labels[i]);
            child.put("iv1", i == selected ? R.drawable.music_list_sel : R.drawable.music_list_unsel);
            children.add(child);
        }

        Map<String, Object> group = new HashMap<String, Object>();
        group.put("group_layout_resource_id", R.layout.sms_group_item);
        group.put("group_item_map_id", new int[] {R.id.tv1, R.id.tv2, R.id.ib1});
        group.put("group_item_map_key", new String[] {"tv1", "tv2", "ib1"});
        group.put("tv1", title);
        // selected must lie in 0..labels.length-1, or this throws ArrayIndexOutOfBoundsException.
        // With selectedItems starting at 0, the first label is shown.
        group.put("tv2", labels[selected]);
        group.put("ib1", R.drawable.icon_dn);
        // The children list travels inside the group map under group_data_object.
        group.put("group_data_object", children);
        return group;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        Log.d("SMSActivity", "onCreate >>>>>");

        ImageButton btn = (ImageButton) findViewById(R.id.ib_menu);
        btn.setOnClickListener(clickListener);
        btn = (ImageButton) findViewById(R.id.ib_onoff);
        btn.setImageResource(enabled ? R.drawable.icon_on : R.drawable.icon_off);
        btn.setOnClickListener(clickListener);

        List groups = new ArrayList();
        // Groups are added in a fixed order: index 0 is speed and index 1 is length, matching the
        // rows of itemValues and the slots of selectedItems.
        groups.add(buildGroup(getResources().getString(R.string.sms_group_speed),
                getResources().getStringArray(R.array.sms_speed_labels), selectedItems[0]));
        groups.add(buildGroup(getResources().getString(R.string.sms_group_length),
                getResources().getStringArray(R.array.sms_length_labels), selectedItems[1]));

        listAdapter = new ClickableExpandableAdapter(this, groups);
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.elv_sms_list);
        listView.setAdapter(listAdapter);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);

        handler = new Handler();

        bulbs = getIntent().getParcelableArrayListExtra("PARCEL_BULB");
        // With no extra or an empty list, bulbIps stays null and baseData and data stay 0.
        if (bulbs == null) {
            Log.d("SMSActivity", "m_BBulb == null, abort!");
        } else if (!bulbs.isEmpty()) {
            // Only the first bulb's data is taken, even when several bulbs are listed.
            baseData = data = ((Bulb) bulbs.get(0)).data;

            bulbIps = new String[bulbs.size()];
            int i = 0;
            for (Object obj : bulbs) {
                bulbIps[i++] = new String(((Bulb) obj).swId);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Registered in onCreate rather than onResume, so broadcasts are received while the page
        // sits in the background too, until onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        Log.d("SMSActivity", "onDestroy >>>>>");
        unregisterReceiver(receiver);
        // Drops any pending updateTask so it cannot run after the activity is gone.
        handler.removeCallbacks(updateTask);
        super.onDestroy();
    }
}
