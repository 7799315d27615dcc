/*
 * Checks SMSActivity's flashing. With flashing on and Fast speed and Long length chosen, an SMS
 * broadcast makes bulb 2 get alternating states. A second SMS during a flash keeps it going, and
 * with flashing off an SMS starts no service. sms() sends the broadcast and lets 20 s of looper
 * time pass, more than the 7.1 s a flash takes. states() reads bulb 2's state lines from the log,
 * starting at a given index.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bulbstandin.BulbStandIn;

/** An incoming SMS makes the bulbs flash as the chosen speed and length say. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsTest
{
	static void sms()
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	/** The states bulb 2 received from line from on. */
	static List<Long> states(BulbStandIn b, int from)
	{
		List<Long> states = new ArrayList<Long>();
		List<String> log = b.log();	// one copy: the stand-in logs on its own threads
		// Only lines from index from on count; the regex keeps the hex digits after " state 0x".
		for (String line : log.subList(from, log.size()))
			if (line.startsWith("bulb 2 ") && line.contains(" state 0x"))
				states.add(Long.parseLong(line.replaceAll(".* state 0x(\\w+) .*", "$1"), 16));
		return states;
	}

	@Before
	public void setUp()
	{
		Host.wifi("HomeRouter");
	}

	@Test
	public void flash()
	{
		final BulbStandIn b = Host.bulbs();
		ArrayList<Bulb> bulbs = Host.found();
		// The low six bytes of the first bulb's data.
		final long base = bulbs.get(0).data & 0xFFFFFFFFFFFFL;	// the state bulb 1 reported
		SMSActivity screen = new Host().start(SMSActivity.class, new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs));
		screen.findViewById(R.id.ib_onoff).performClick();
		// Flat rows: speed group 0 and its 3 choices, then the length group.
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.elv_sms_list);
		// Positions are flat: 0 opens the speed group and 1 picks its first choice, then 4 opens
		// the length group after three speed rows, and 7 picks its third choice.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);		// speed: Fast, a 100 ms cycle (50 ms a state)
		list.performItemClick(null, 4, 4);
		list.performItemClick(null, 7, 7);		// length: Long, 40 more ticks
		assertTrue(Host.text(list).contains("Long"));

		// The log size before the SMS, so states() reads only this flash.
		final int from = b.log().size();
		sms();
		Host.runServices();
		// remaining = 100 + 40, sent at 140 .. 0 and -1: 142 states, power off and on in turn,
		// ending on the first state.
		Host.await(() -> states(b, from).size() >= 142);
		List<Long> got = states(b, from);
		assertEquals(142, got.size());
		for (int i = 0; i < got.size(); i++)
			assertEquals("state " + i, Long.toHexString((base | 1L << 44) ^ (i % 2 == 0 ? 1L << 40 : 0)), Long.toHexString(got.get(i)));
		// The bulb's final state matches that last unflipped word.
		assertEquals(base | 1L << 44, b.state(1));

		// A second SMS 1 s into a flash starts its 7.1 s again: it still flashes 5 s later.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		// 142 states at 50 ms each is 7.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
		// Started services were drained just before, so any service found after this second is a
		// new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);

		// Switched off: an SMS sends nothing.
		screen.findViewById(R.id.ib_onoff).performClick();
		// Flashing was switched off, so this broadcast must leave the started-service queue empty.
		sms();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
