/*
 * Lists the bulbs found by a discovery request and lets the user pick some of them. onCreate
 * registers SearchResultReceiver for local ACTION_UPDATE_DEV broadcasts, then asks
 * BulbIntentService for the same action. The receiver fills bulbs and the matching items rows that
 * the adapter shows. Item taps toggle each row's check icon, and SearchClickListener returns the
 * checked bulbs. The receiver is unregistered in onDestroy.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchBulbActivity extends Activity
{
    /**
     * bulbs and items are index-parallel: row i of items describes bulb i. SearchClickListener
     * relies on this when it prunes both lists together.
     */
    List bulbs = null;
    List items = null;
    SimpleAdapter adapter = null;
    private ListView listView = null;
    private BroadcastReceiver resultReceiver = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private View.OnClickListener clickListener = null;

    /**
     * The listeners only store this activity, so they can be built before any view exists.
     */
    public SearchBulbActivity()
    {
        super();
        resultReceiver = new SearchResultReceiver(this);
        itemClickListener = new SearchItemClickListener(this);
        clickListener = new SearchClickListener(this);
    }

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bulb);
        Log.w("SearchDevActivity", "onCreate >>>");

        // The result defaults to cancelled, so leaving any way other than the OK button returns
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        //Set button listeners
        ImageButton button = (ImageButton)findViewById(R.id.ib_searchdev_cancel);
        if(button != null)
            button.setOnClickListener(clickListener);
        button = (ImageButton)findViewById(R.id.ib_searchdev_ok);
        if(button != null)
            button.setOnClickListener(clickListener);

        items = new ArrayList();
        // The two arrays pair each map key with a view: hwid to tv1, swid to tv2, the BRIGHT text
        // to tv3, and the iv1 drawable id to the image.
        adapter = new SimpleAdapter(this, items, R.layout.check_list_item,
                new String[]{"hwid", "swid", "BRIGHT", "iv1"},
                new int[]{ R.id.tv1, R.id.tv2, R.id.tv3, R.id.iv1 });
        //set up the list view
        listView = (ListView)findViewById(R.id.lv_searchdev_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        //hide the ok button and display progress bar
        findViewById(R.id.ib_searchdev_ok).setVisibility(View.GONE);
        findViewById(R.id.pb_searchdev_pb).setVisibility(View.VISIBLE);
        //register broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_DEV");

        // The receiver is registered before the request is sent, so an early reply is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, intentFilter);

        //build the request intent
        Intent cmdIntent = new Intent();
        cmdIntent.setAction("ACTION_UPDATE_DEV");
        //send this request intent to service
        Intent sendIntent = new Intent(this, BulbIntentService.class);
        sendIntent.putExtra("EXTRA_ORIGIN_INTENT", cmdIntent);
        this.startService(sendIntent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
