/*
 * Drives an expandable list entirely from Maps: each group is a Map in the given list, and its
 * children are Maps held in the group's group_data_object list. Group and child views are inflated
 * from the layout id stored in their own Map. Each view id in the map-id array is then filled with
 * the Map value under the key at the same index. Positions serve as ids, and the ids are declared
 * unstable.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 
 * 由 Map 描述的 ExpandableListAdapter。
 * 
 * Data:
 * 1，Group: "group_layout_resource_id", "group_item_map_id", "group_item_map_key",
 *    以及子项列表 "group_data_object"
 * 2，Child: "child_layout_resource_id", "child_item_map_id", "child_item_map_key"
 * 
 * item_map_id 中的 view 按 item_map_key 中对应的键取值：
 * TextView 设置文字，ImageView 设置图片资源。
 * 
 */
public class ClickableExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes the caller makes show after the adapter is notified.
     */
    private List groups;

    public ClickableExpandableAdapter(Context ctx, List groups) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Map<String, Object> group = (Map<String, Object>) getGroup(groupPosition);
        // A group with no group_data_object entry, or null there, has no children, and getChild
        // returns null.
        if (group.containsKey("group_data_object") && group.get("group_data_object") != null) {
            List<Object> dataList = (List<Object>) group.get("group_data_object");
            return dataList.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so they repeat across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ExpandableViewHolder vh;
        Map<String, Object> childInfo = (Map<String, Object>) getChild(groupPosition, childPosition);
        if (convertView == null) {
            // The layout comes from the child's own Map, so children may use different layouts; a
            // recycled view keeps the holder it was tagged with.
            convertView = this.inflater.inflate((Integer) childInfo.get("child_layout_resource_id"), null);
            vh = new ExpandableViewHolder(this);
        } else {
            vh = (ExpandableViewHolder) convertView.getTag();
        }

        int[] ids = (int[]) childInfo.get("child_item_map_id");
        String[] keys = (String[]) childInfo.get("child_item_map_key");
        // The holder's array is rebuilt on every bind. ids[i] pairs with keys[i], so keys needs at
        // least ids.length entries.
        vh.views = new View[ids.length];
        for (int i = 0; i < vh.views.length; i++) {
            vh.views[i] = convertView.findViewById(ids[i]);
            // TextView includes subclasses such as Button, which get text; an ImageView gets the
            // Integer as a drawable resource id; other view types are found but left unchanged.
            if (vh.views[i] instanceof TextView)
                ((TextView) vh.views[i]).setText((String) childInfo.get(keys[i]));
            else if (vh.views[i] instanceof ImageView)
                ((ImageView) vh.views[i]).setImageResource((Integer) childInfo.get(keys[i]));
        }

        // Tagging the view lets the next call with this convertView reuse the holder.
        convertView.setTag(vh);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Map<String, Object> group = (Map<String, Object>) getGroup(groupPosition);
        // Mirrors getChild: a missing or null list counts as 0 children.
        if (group.containsKey("group_data_object") && group.get("group_data_object") != null) {
            List<Object> dataList = (List<Object>) group.get("group_data_object");
            return dataList.size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Logs every lookup; getGroupView reads the list directly and skips this log.
        Log.d("ClickableExpandableListAdapter", "getGroup " + String.format("groupPosition:%d", groupPosition));
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpandableViewHolder vh;
        Map<String, Object> groupInfo = (Map<String, Object>) groups.get(groupPosition);
        if (convertView == null) {
            // If it's the first time, you must inflate your views from xml.
            convertView = this.inflater.inflate((Integer) groupInfo.get("group_layout_resource_id"), null);
            vh = new ExpandableViewHolder(this);
        } else {
            // else, we can use holder cache.
            vh = (ExpandableViewHolder) convertView.getTag();
        }

        // Same binding rule as for children, driven by the group_item_map_id and
        // group_item_map_key arrays.
        int[] ids = (int[]) groupInfo.get("group_item_map_id");
        String[] keys = (String[]) groupInfo.get("group_item_map_key");
        vh.views = new View[ids.length];
        for (int i = 0; i < vh.views.length; i++) {
            vh.views[i] = convertView.findViewById(ids[i]);
            if (vh.views[i] instanceof TextView)
                ((TextView) vh.views[i]).setText((String) groupInfo.get(keys[i]));
            else if (vh.views[i] instanceof ImageView)
                ((ImageView) vh.views[i]).setImageResource((Integer) groupInfo.get(keys[i]));
        }

        convertView.setTag(vh);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids are positions, which change when items are inserted or removed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child clicks reach the list's child click listener.
        return true;
    }
}
