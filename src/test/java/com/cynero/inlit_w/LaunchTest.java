package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: launch, discovery on the bulb stand-in, then the bulb list (station) or the router choice (bulb's AP). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest
{
	@Test
	public void launchDiscoversBulbs() throws Exception
	{
		String mac0 = Host.bulbs().mac(0), mac1 = Host.bulbs().mac(1);
		Host.wifi("HomeRouter");
		Host host = new Host();
		host.start(MainActivity.class, null);
		Activity tabs = host.drive();
		assertTrue(tabs.toString(), tabs instanceof TabBulbActivity);
		String shown = Host.text(Host.tab(BulbsActivity.class, tabs).getWindow().getDecorView());
		assertTrue(shown, shown.contains(mac0) && shown.contains(mac1) && shown.contains("Untitled"));
		BulbDao.open(tabs);
		assertEquals("127.0.0.3", BulbDao.getBulbByHwid(mac1).swId);
		assertEquals(mac0, BulbDao.getBulbByHwid(mac0).hwId);
		BulbDao.close();
		SharedPreferences prefs = tabs.getSharedPreferences("com.cynero.inlit-w.Prefs", Context.MODE_PRIVATE);
		assertEquals(tabs.getPackageManager().getPackageInfo(tabs.getPackageName(), 0).versionCode, prefs.getInt("PREF_ENTRY_VER_NUM", -1));
		assertTrue(prefs.getBoolean("PREF_ENTRY_JUST_INSTALL", false));

		// On a bulb's own access point the same discovery leads to the connect-to-router choice.
		Host.wifi("InLit_WT100_01");
		host = new Host();
		host.start(MainActivity.class, null);
		assertTrue(host.drive() instanceof ConnRouterActivity);
		assertFalse(prefs.getBoolean("PREF_ENTRY_JUST_INSTALL", true));
	}
}
