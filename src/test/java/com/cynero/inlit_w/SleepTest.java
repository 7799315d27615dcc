/*
 * Starts SleepActivity with two bulbs, taps bt_sleep5 and waits until both bulbs hold that sleep
 * value.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import bulbstandin.BulbStandIn;

/** Tapping a sleep time sends the bulbs the sleep command for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SleepTest
{
	@Before
	public void setUp()
	{
		Host.wifi("HomeRouter");
	}

	@Test
	public void sleep()
	{
		BulbStandIn b = Host.bulbs();
		SleepActivity sleep = new Host().start(SleepActivity.class, ScenesTest.withBulbs(0x8100FF000000L, 2));
		// The button's text is trimmed before it is compared with its label.
		assertEquals("50 min", Host.text(sleep.findViewById(R.id.bt_sleep5)).trim());
		sleep.findViewById(R.id.bt_sleep5).performClick();
		Host.runServices();
		// The button labelled 50 min gives each bulb the value 5; await covers the sends, which
		// run only after runServices.
		Host.await(() -> b.sleep(0) == 5 && b.sleep(1) == 5);
		assertEquals(5, b.sleep(0));
		assertEquals(5, b.sleep(1));
	}
}
