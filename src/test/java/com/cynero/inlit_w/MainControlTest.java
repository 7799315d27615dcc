package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Main control and save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainControlTest
{
	/**
	 * Bit 40 of a bulb's data: set in the state written while the bulb is on, cleared when the
	 * power button turns it off.
	 */
	static final long ON = 1L << 40;

	@Before
	public void setUp()
	{
		Host.bulbs();
		Host.wifi("HomeRouter");
	}

	/** The main screen after the bulb list it opened (request 1) handed back choice, resumed as Android does. */
	static MainActivity chosen(Intent choice)
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Drops the first request so that the next one read is the list the button opens.
		shadowOf(main).getNextStartedActivityForResult();						// the bulb search, not run here
		main.findViewById(R.id.ib_cfg0).performClick();						// opens the bulb list
		ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TabBulbActivity.class.getName(), list.intent.getComponent().getClassName());
		// Pause, result, resume is the order Android uses when a started activity returns.
		controller.pause();
		shadowOf(main).receiveResult(list.intent, Activity.RESULT_OK, choice);
		controller.resume();
		return main;
	}

	/** The stand-in's bulb state once it equals expected (its socket thread applies writes a moment later). */
	static long state(int bulb, long expected)
	{
		// await may give up after 5 s; the reread then returns the actual state, so assertEquals
		// shows what the bulb holds.
		Host.await(() -> Host.bulbs().state(bulb) == expected);
		return Host.bulbs().state(bulb);
	}

	@Test
	public void powerButtonSwitchesTheBulb() throws Exception
	{
		String mac = Host.bulbs().mac(0);
		MainActivity main = chosen(new Intent().putExtra("PARCEL_BULB", new Bulb(-1, mac, "127.0.0.2", "Lamp", ON | 0x80000000L)));
		// Brightness 0x80 of 255 shows as 50, as 0x40 shows as 25 elsewhere.
		assertEquals("50", ((TextView) main.findViewById(R.id.tv1)).getText().toString());
		assertEquals("Lamp", ((TextView) main.findViewById(R.id.tv2)).getText().toString());
		assertEquals(mac, ((TextView) main.findViewById(R.id.tv3)).getText().toString());
		Host.runServices();							// the state MainStateSyncTask sent on resume
		// write bit 47, bit 41, power on, white mode, brightness 0x80
		assertEquals(0x830080000000L, state(0, 0x830080000000L));
		main.findViewById(R.id.ib_power).performClick();
		// Lets the screen's next timed tick send the new state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));	// its next tick
		Host.runServices();
		// Only bit 40 changed, 0x83... to 0x82...: the bulb is off.
		assertEquals(0x820080000000L, state(0, 0x820080000000L));
	}

	@Test
	public void saveStoresBulbsAndGroupThenOpensList()
	{
		String mac = "AC:CF:23:00:00:09";
		Context app = RuntimeEnvironment.getApplication();
		BulbDao.open(app);
		Bulb old = BulbDao.getBulbByHwid(mac);
		if (old != null)
			BulbDao.delete(old);
		BulbDao.insert(new Bulb(-1, mac, "127.0.0.9", "Desk", 0x40000000L));		// off, brightness 0x40 = 25 %
		GroupDatabase.open(app);
		GroupDatabase.insert(new Group(-1, mac, "Room", 1, 0));
		List groups = GroupDatabase.getGroups();
		// The last row's pkid is taken as the id of the group just inserted.
		int id = (Integer) ((Map) groups.get(groups.size() - 1)).get("pkid");

		MainActivity main = chosen(new Intent().putExtra("PARCEL_GROUP", new Group(id, mac, "Room", 1, 0)));
		main.findViewById(R.id.ib_power).performClick();
		main.findViewById(R.id.ib_cfg0).performClick();

		assertEquals(TabBulbActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		BulbDao.open(app);
		// The power click set bit 40 in the stored data and kept brightness 0x40.
		assertEquals(ON | 0x40000000L, BulbDao.getBulbByHwid(mac).data);
		BulbDao.close();
		GroupDatabase.open(app);
		// 0x40 of 255 as a percentage: 64 × 100 / 255 = 25.
		assertEquals(25, GroupDatabase.findGroup(Integer.toString(id)).brightness);
		GroupDatabase.close();
	}
}
