/*
 * Hosts two tabs, bulbs and groups, each running its own activity. Both tab intents carry the
 * PARCEL_BULB list this activity received, so a missing extra reaches both tabs as missing.
 */
package com.cynero.inlit_w;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

/******************************************************************
 * Purpose=Bulb list screen: a tab of bulbs and a tab of groups.
 * The tabs set this activity's result through getParent(), and a pick finishes it.
 ******************************************************************/
public class TabBulbActivity extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_bulb);
		Log.d("TabBulbActivity", "onCreate >>>>>");

		TabHost tabHost = getTabHost();
		// The first tab added is the one TabHost shows when the screen opens.
		tabHost.addTab(tabHost.newTabSpec("bulbs")
				.setIndicator(getResources().getString(R.string.tab_bulbs))
				.setContent(new Intent(this, BulbsActivity.class).putParcelableArrayListExtra("PARCEL_BULB", getIntent().getParcelableArrayListExtra("PARCEL_BULB"))));
		tabHost.addTab(tabHost.newTabSpec("groups")
				.setIndicator(getResources().getString(R.string.tab_groups))
				.setContent(new Intent(this, GroupsActivity.class).putParcelableArrayListExtra("PARCEL_BULB", getIntent().getParcelableArrayListExtra("PARCEL_BULB"))));
	}
}
