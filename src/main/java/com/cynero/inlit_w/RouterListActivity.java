/*
 * Shows the SSIDs found by a Wi-Fi scan in a list. While the screen is in front, scanTask is
 * posted and a RouterScanReceiver listens for scan-results broadcasts; onPause removes both again.
 * getRouters turns WifiManager's current scan results into the row maps the adapter displays.
 * routers is the list the adapter was built on.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/******************************************************************
 * Purpose=List the routers of a Wi-Fi scan and return the SSID tapped
 ******************************************************************/
public class RouterListActivity extends Activity {
    /**
     * Passed to the adapter in onCreate; starts empty.
     */
    List routers = null;
    MapListAdapter adapter = null;
    Handler handler = null;

    private View.OnClickListener clickListener = new RouterListClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new RouterItemClickListener(this);
    private BroadcastReceiver receiver = new RouterScanReceiver(this);
    private Runnable scanTask = new RouterScanTask(this);

    /**
     * One map per scan result, with the SSID under "tv1".
     */
    List getRouters() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        List list = new ArrayList();
        // Each result becomes one row. Nothing here removes duplicates, so an SSID reported by
        // several results gives several rows.
        for (ScanResult result : wifiManager.getScanResults()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tv1", result.SSID);
            list.add(map);
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_list);
        Log.d("RouterListActivity", "onCreate >>>>>");

        // RESULT_CANCELED is the default, and it is what the caller gets when the page is left
        // without another result being set.
        setResult(RESULT_CANCELED);

        ImageButton btn = (ImageButton) findViewById(R.id.ib_menu);
        btn.setOnClickListener(clickListener);
        btn = (ImageButton) findViewById(R.id.ib_search);
        btn.setOnClickListener(clickListener);

        handler = new Handler();
        routers = new ArrayList();
        // Row key tv1 is shown in view R.id.tv1 of each router_list_item row.
        adapter = new MapListAdapter(this, routers, R.layout.router_list_item,
                new Object[]{"tv1"}, new int[]{R.id.tv1});
        ListView listView = (ListView) findViewById(R.id.lv_routers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on every pause, so the two calls always come
        // in pairs.
        registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        handler.post(scanTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        handler.removeCallbacks(scanTask);
    }
}
