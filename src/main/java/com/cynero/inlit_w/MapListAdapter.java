/*
 * Binds a list of HashMaps to rows of one layout. Each target view id is paired with a key, and
 * getView decides how to bind each view by its tag string: ImageView, TextView or ImageButton.
 * Views are looked up once per inflated row and cached in a MapListViewHolder on the row's tag.
 */
package com.cynero.inlit_w;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 把 Map 列表数据绑定到布局部件的适配器，部件按 tag 区分类型。【布局int】【tag】
 * */
public class MapListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Kept by reference, not copied, so the caller's list edits show after notifyDataSetChanged.
     */
    private List items;
    private LayoutInflater inflater;
    private int layoutId;
    private int[] toIds;
    private Object[] fromKeys;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private MapListViewHolder holder;

    public MapListAdapter(Context context, List items, int layoutId, Object[] keys, int[] ids) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keys and ids are copied, so the caller may change its arrays afterwards. fromKeys[i]
        // binds to toIds[i].
        fromKeys = new Object[keys.length];
        toIds = new int[ids.length];
        System.arraycopy(keys, 0, fromKeys, 0, keys.length);
        System.arraycopy(ids, 0, toIds, 0, ids.length);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return ((items == null) ? 0 : items.size());
    }

    @Override
    public Object getItem(int position) {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row runs findViewById; recycled rows reuse the cached views.
            convertView = inflater.inflate(layoutId, null);
            holder = new MapListViewHolder(this);
            holder.views = new View[toIds.length];
            for (int i = 0; i < holder.views.length; i++)
                holder.views[i] = convertView.findViewById(toIds[i]);
            convertView.setTag(holder);
        } else
            holder = (MapListViewHolder) convertView.getTag();

        // Each item must be a HashMap; a null item returns the row without binding anything.
        HashMap<String, Object> itemMap = (HashMap<String, Object>) items.get(position);
        if (itemMap == null)
            return convertView;

        for (int i = 0; i < holder.views.length; i++) {
            // A view's tag decides its binding, so a view whose tag matches none of the three
            // strings is left as it is.
            if ("ImageView".equals(holder.views[i].getTag())) {
                ImageView iv = (ImageView) holder.views[i];
                // An ImageView keeps its current image when the item lacks the key, while the
                // TextView branch below needs its key present.
                if (itemMap.containsKey(fromKeys[i]))
                    iv.setImageDrawable(iv.getResources().getDrawable((Integer) itemMap.get(fromKeys[i])));
            }
            if ("TextView".equals(holder.views[i].getTag()))
                ((TextView) holder.views[i]).setText(itemMap.get(fromKeys[i]).toString());
            if ("ImageButton".equals(holder.views[i].getTag())) {
                ImageButton ib = (ImageButton) holder.views[i];
                // For an ImageButton, fromKeys[i] is an Object[] of settings rather than a key.
                // Bit 2 runs after bit 4, so its fixed image wins. For example, flags 9 set the
                // background colour (a Long value) and the click listener.
                Object[] itemData = (Object[]) fromKeys[i];
                // 0：标志位 2：背景色键 3：图片键 4：图片资源 5：点击监听器
                if (((Integer) itemData[0] & 8) == 8)
                    ib.setBackgroundColor(((Long) itemMap.get(itemData[2].toString())).intValue());
                // Flags 13 (8+4+1) set the background, then the image under key itemData[3] if
                // present, then the click listener.
                if (((Integer) itemData[0] & 4) == 4 && itemMap.get(itemData[3].toString()) != null)
                    ib.setImageResource((Integer) itemMap.get(itemData[3].toString()));
                if (((Integer) itemData[0] & 2) == 2)
                    ib.setImageResource((Integer) itemData[4]);
                if (((Integer) itemData[0] & 1) == 1)
                    ib.setOnClickListener((View.OnClickListener) itemData[5]);
            }
        }
        return convertView;
    }
}
