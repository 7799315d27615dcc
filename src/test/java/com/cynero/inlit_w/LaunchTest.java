package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Launch, discovery on the bulb stand-in, then the bulb list (station) or the router choice (bulb's AP). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest
{
	@Test
	public void launchDiscoversBulbs() throws Exception
	{
		String mac0 = Host.bulbs().mac(0), mac1 = Host.bulbs().mac(1);
		Host.wifi("HomeRouter");
		Host.unstore();
		// Bulb 1 holds power on, white mode, brightness 0x40 (25 %), written as the app writes a state.
		Host.runService(new Intent(RuntimeEnvironment.getApplication(), BulbIntentService.class).putExtra("EXTRA_ORIGIN_INTENT",
				new Intent("ACTION_WRITE_DATA").putExtra("EXTRA_DEVICE_IP_ADDR", new String[] { Host.bulbs().address(0) })
						.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B").putExtra("EXTRA_DATA_CLR_B", 0x810040000000L)));
		MainControlTest.state(0, 0x810040000000L);
		Host host = new Host();
		host.start(MainActivity.class, null);
		Activity tabs = host.drive();
		assertTrue(tabs.toString(), tabs instanceof TabBulbActivity);
		// Built with the tab activity as its parent, the way the tab activity hosts it.
		BulbsActivity list = Host.tab(BulbsActivity.class, tabs);
		String shown = Host.text(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains(mac0) && shown.contains(mac1) && shown.contains("Untitled"));
		// Its tile shows the brightness that the bulb reported.
		int p = BulbListTest.position(list, mac0);
		View tile = list.adapter.getView(p, null, (ViewGroup) list.findViewById(R.id.gv_bulbs));
		assertEquals("25", ((TextView) tile.findViewById(R.id.tv1)).getText().toString());
		BulbDao.open(tabs);
		// The second bulb is stored with its loopback address as swId.
		assertEquals("127.0.0.3", BulbDao.getBulbByHwid(mac1).swId);
		assertEquals(mac0, BulbDao.getBulbByHwid(mac0).hwId);
		BulbDao.close();
		SharedPreferences prefs = tabs.getSharedPreferences("com.cynero.inlit-w.Prefs", Context.MODE_PRIVATE);
		// The stored number must equal the package's versionCode, and the just-install flag is set
		// on this first launch.
		assertEquals(tabs.getPackageManager().getPackageInfo(tabs.getPackageName(), 0).versionCode, prefs.getInt("PREF_ENTRY_VER_NUM", -1));
		assertTrue(prefs.getBoolean("PREF_ENTRY_JUST_INSTALL", false));

		// On a bulb's own access point the same discovery leads to the connect-to-router choice.
		Host.wifi("InLit_WT100_01");
		host = new Host();
		host.start(MainActivity.class, null);
		assertTrue(host.drive() instanceof ConnRouterActivity);
		// The same SharedPreferences object sees what the second launch wrote, so the flag now
		// reads false.
		assertFalse(prefs.getBoolean("PREF_ENTRY_JUST_INSTALL", true));
	}
}
