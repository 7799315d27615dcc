/*
 * Follows a new bulb from MainActivity to the router. Discovery on the bulb's network leads to
 * ConnRouterActivity, and RouterListActivity then lists a Wi-Fi scan. The chosen SSID prefills
 * BulbNewActivity, and confirming sends the router details to the bulb. Each host.drive() returns
 * the screen now in front, which is checked by type before use. The end checks the bulb's router
 * setting, MainActivity's preferences and bulb list, and the toast.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** A WT100 bulb on its own access point is put on the router chosen from a Wi-Fi scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupTest
{
	/**
	 * SSID picked from the scan, expected on the bulb and in the preferences.
	 */
	static final String ROUTER = "SetupRouter";

	@Before
	public void setUp()
	{
		Host.bulbs();
		// The phone starts on the WT100's own network, which leads discovery to offer the router
		// choice.
		Host.wifi("InLit_WT100_01");
	}

	@Test
	public void newBulbOnRouter() throws Exception
	{
		Host host = new Host();
		MainActivity main = host.start(MainActivity.class, null);

		// Discovery on the bulb's access point offers the router choice.
		Activity screen = host.drive();
		assertTrue(screen instanceof ConnRouterActivity);
		screen.findViewById(R.id.tb_yes).performClick();

		// Router list: a scan after the search button, then the tapped SSID goes back.
		screen = host.drive();
		assertTrue(screen instanceof RouterListActivity);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Results are set before ib_search so the scan it starts returns them; Neighbour is row 0
		// and ROUTER row 1.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Neighbour", "00:11:22:33:44:55", "", -60, 2412),
				ShadowScanResult.newInstance(ROUTER, "00:11:22:33:44:66", "", -50, 2437)));
		screen.findViewById(R.id.ib_search).performClick();
		Host.runServices();
		// pb1 hidden again shows the scan has finished.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.pb1).getVisibility());
		ListView routers = (ListView) screen.findViewById(R.id.lv_routers);
		assertEquals(2, routers.getAdapter().getCount());
		routers.performItemClick(routers.getAdapter().getView(1, null, routers), 1, 1);

		// SSID prefilled from the router list; password typed and remembered.
		screen = host.drive();
		assertTrue(screen instanceof BulbNewActivity);
		assertEquals(ROUTER, ((EditText) screen.findViewById(R.id.et_ssid)).getText().toString());
		((EditText) screen.findViewById(R.id.et_pswd)).setText("sécret&5");
		screen.findViewById(R.id.tb_confirm).performClick();

		// Android's part: once the bulb has the router setting, the phone is back on the router.
		Host.rejoin(ROUTER);
		screen = host.drive();
		// Setup ends back on the same MainActivity instance.
		assertEquals(main, screen);
		assertEquals(ROUTER, Host.bulbs().routerSsid());
		assertEquals("sécret&5", Host.bulbs().routerPassword());
		SharedPreferences prefs = main.getSharedPreferences("com.cynero.inlit-w.Prefs", Context.MODE_PRIVATE);
		assertEquals(ROUTER, prefs.getString("PREF_ENTRY_PREF_SSID", null));
		assertEquals("sécret&5", prefs.getString("PREF_ENTRY_PREF_PASS", null));
		assertEquals(0, prefs.getInt("PREF_ENTRY_CONN_OPT", -1));
		// Only the bulb named in the setup reply (Get_MAC) is reported, at its discovered address.
		assertEquals(1, main.bulbs.size());
		assertEquals(Host.bulbs().mac(0), main.selectedBulb.hwId);
		assertEquals(Host.bulbs().address(0), main.selectedBulb.swId);
		// bulbIps holds the same address as the bulb's swId.
		assertEquals(Host.bulbs().address(0), main.bulbIps.get(0));
		assertEquals(main.getString(R.string.msg_cfg_bulb1), ShadowToast.getTextOfLatestToast());
	}
}
