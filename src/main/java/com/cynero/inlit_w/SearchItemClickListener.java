/*
 * Toggles a tapped search row between the selected and unselected check drawables and refreshes
 * the list. SearchClickListener tests this iv1 drawable id to decide which bulbs to keep.
 */
package com.cynero.inlit_w;

import android.view.View;

import java.util.Map;

class SearchItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
    final SearchBulbActivity owner;

    SearchItemClickListener(final SearchBulbActivity hostActivity)
    {
        owner = hostActivity;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
    {
        Map curItem = (Map)owner.items.get(position);
        if(curItem.get("iv1").equals(R.drawable.music_list_unsel))
            curItem.put("iv1", R.drawable.music_list_sel);
        else
            curItem.put("iv1", R.drawable.music_list_unsel);
        owner.adapter.notifyDataSetChanged();
    }
}
