/*
 * The test clears bulb 0's alarms and adds three through the wheels. It then switches one alarm on
 * and colours it, retimes one and deletes one. Finally a fresh TimerActivity must read back
 * exactly that state. The helpers act on the activity's fields and views directly, with no real
 * touches except in drag. send follows each step whose commands must reach the bulb, so
 * pendingCommands is empty before anything is read back.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import bulbstandin.BulbStandIn;
import kankan.wheel.widget.WheelView;

/** Alarms added, retimed, switched, coloured and deleted are read back from the bulb. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerTest
{
	/** Lets TimerSendRunnable tick until its queue is sent, then runs the services (reads wait 2 s each). */
	static void send(TimerActivity timer)
	{
		// The idle span is fixed from the queue length at call time: three pending commands give
		// 300 × (3 + 1) = 1200 ms. Commands queued during the idle are not counted, so the check
		// below fails if the queue keeps growing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300L * (timer.pendingCommands.size() + 1)));
		Host.runServices();
		assertTrue(timer.pendingCommands.isEmpty());
	}

	/**
	 * The row is built anew with no recycled view, and the long-click listener is called directly
	 * with the position as id. The returned row is where that listener's effects, such as a
	 * visible ib1, are looked for.
	 */
	static View select(TimerActivity timer, int position)
	{
		ListView list = (ListView) timer.findViewById(R.id.lv_timer);
		View row = timer.adapter.getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		return row;
	}

	/**
	 * The wheels are set without animation, so the items change at once. Nothing here waits for
	 * the bulb; callers run send to deliver what was queued.
	 */
	static void add(TimerActivity timer, int h, int m, int s)
	{
		timer.hourWheel.setCurrentItem(h, false);
		timer.minuteWheel.setCurrentItem(m, false);
		timer.secondWheel.setCurrentItem(s, false);
		timer.findViewById(R.id.ib_add).performClick();
	}

	/** A drag of the wheel by items rows upward. */
	static void drag(WheelView wheel, int items)
	{
		// A row is taken as a third of the wheel's height, plus one pixel. For a 300-pixel wheel
		// and 3 items, the drag goes from y 150 to 150 − 300 − 1 = −151.
		float y = wheel.getHeight() / 2f, to = y - items * wheel.getHeight() / 3f - 1;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, to, 0));
	}

	/**
	 * For example, "4.0 10:30:15" is an off alarm in slot 0.
	 */
	static String row(Map map)
	{
		return map.get("TYPE") + "." + map.get("ID") + " " + map.get("TIME");
	}

	@Before
	public void setUp()
	{
		// This is the same SSID that Start falls back to when wifi.ssid is unset.
		Host.wifi("HomeRouter");
	}

	@Test
	public void timer()
	{
		BulbStandIn b = Host.bulbs();
		Host host = new Host();
		// One bulb in colour mode (mode 1, red): BriClrPickActivity starts from its colour.
		TimerActivity timer = host.start(TimerActivity.class, ScenesTest.withBulbs(0x8101FFFF0000L, 1));
		send(timer);
		// Alarms left on the bulb by an earlier run are deleted first (long press, ib1).
		while (!timer.alarmItems.isEmpty())
			select(timer, 0).findViewById(R.id.ib1).performClick();

		add(timer, 7, 30, 15);		// off 0
		add(timer, 8, 0, 0);		// off 1
		add(timer, 9, 0, 0);		// off 2
		assertEquals(3, timer.alarmItems.size());

		// Switch the 8:00 alarm on (ib5), then colour it through BriClrPickActivity in timer mode.
		View on = select(timer, 1);
		on.findViewById(R.id.ib5).performClick();
		on.findViewById(R.id.ib4).performClick();
		BriClrPickActivity pick = (BriClrPickActivity) host.drive();
		assertTrue(pick.timerColour);
		pick.findViewById(R.id.ib_menu).performClick();
		// The extra is masked to its low 32 bits, so a missing extra (−1) would read as
		// 0xFFFFFFFF. The check further down expects this value with alpha 0xFF added.
		long colour = shadowOf(pick).getResultIntent().getLongExtra("COLOUR", -1) & 0xFFFFFFFFL;
		assertSame(timer, host.drive());

		// Retime the 7:30:15 alarm: a drag on the hour wheel by three rows.
		select(timer, 0);
		// Selecting a row loads its time into the wheels: hour 7 from 7:30:15.
		assertEquals(7, timer.hourWheel.getCurrentItem());
		// Three rows up moves hour 7 to 10. The TIME in alarmItems changes at once, before any
		// send.
		drag(timer.hourWheel, 3);
		assertEquals("10:30:15", ((Map) timer.alarmItems.get(0)).get("TIME"));

		// Delete the 9:00 alarm (ib1 shown by the long press).
		View gone = select(timer, 2);
		assertEquals(View.VISIBLE, gone.findViewById(R.id.ib1).getVisibility());
		gone.findViewById(R.id.ib1).performClick();
		send(timer);
		Host.await(() -> b.alarm(0, 4, 2) == -1);
		assertEquals(-1, b.alarm(0, 4, 2));

		// The screen opened again reads the bulb's alarms back in that state.
		TimerActivity again = host.start(TimerActivity.class, ScenesTest.withBulbs(0x8101FFFF0000L, 1));
		send(again);
		assertEquals(2, again.alarmItems.size());
		Map off = (Map) again.alarmItems.get(0), lit = (Map) again.alarmItems.get(1);
		assertEquals("4.0 10:30:15", row(off));
		// The 8:00 alarm, added as off 1 and then switched on, now reads back as on slot 0.
		assertEquals("5.0 08:00:00", row(lit));
		assertEquals(R.drawable.icon_on, lit.get("FGIMAGE"));
		// The off alarm was never coloured, so it reads back as bare alpha 0xFF000000.
		assertEquals(Long.toHexString(colour | 0xFF000000L), Long.toHexString((Long) lit.get("COLOUR")));
		assertEquals(0xFF000000L, off.get("COLOUR"));
		// Both words carry this month, counted from 1 (byte 1, BCD).
		long month = Bulb.encodeBcd(Calendar.getInstance().get(Calendar.MONTH) + 1);
		assertEquals(month, ((Long) off.get("ALARM") >> 8) & 0xFF);
		assertEquals(month, ((Long) lit.get("ALARM") >> 8) & 0xFF);
		String shown = Host.text(again.findViewById(R.id.lv_timer));
		assertTrue(shown, shown.contains("10:30:15") && shown.contains("08:00:00") && !shown.contains("09:00:00"));
	}
}
