package com.cynero.inlit_w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bulbstandin.BulbStandIn;

/**
 * The colour wheel and the ceiling light bar send hue and brightness live while
 * their thumbs are dragged, switch white/colour, and hand the bulbs back with the new state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColourTest
{
	BulbStandIn b = Host.bulbs();
	int bulb, mark;
	Activity screen;
	View picker;

	/** Opens cls for stand-in bulb i (power on, white 0x7f) and shows it at 480x800. */
	void open(Class<? extends Activity> cls, int i) throws Exception
	{
		Host.wifi("HomeRouter");
		bulb = i;
		ArrayList<Bulb> bulbs = new ArrayList<Bulb>();
		// Bit 40 is power on and 0x7F in bits 24-31 is white, so the bulb starts on in white.
		bulbs.add(new Bulb(-1, b.mac(i), b.address(i), "Lamp", (1L << 40) | 0x7F000000L));
		screen = Host.build(cls, new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs), null);
		Host.save(screen, "target/" + cls.getSimpleName() + ".png");
		picker = screen.findViewById(R.id.tuner_color);
		tick();
		// mark is set after the first tick, so the state sent on opening is left out of the first
		// check.
		mark = b.log().size();
	}

	/** Drags to (dx, dy) from the picker's centre, in the panel's 531 units: the ring decides the thumb. */
	void drag(float dx, float dy)
	{
		// The offsets are in panel units and become pixels by scale: a panel 1062 pixels wide
		// gives scale 2, so 300 units become 600 pixels.
		float cx = picker.getWidth() / 2, cy = picker.getHeight() / 2, scale = screen.findViewById(R.id.iv_panel).getWidth() / 531f;
		dx *= scale;
		dy *= scale;
		long t = SystemClock.uptimeMillis();
		// Down, move and up all land on one point, so the distance from the centre alone decides
		// which ring's thumb moves.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + dx, cy + dy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cx + dx, cy + dy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx + dx, cy + dy, 0));
	}

	void tick()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Host.runServices();
	}

	/** The bulb's last state line since the last check ends with expected. */
	void bulbShows(String expected) throws Exception
	{
		tick();
		String who = "bulb " + (bulb + 1) + " " + b.mac(bulb) + " state";
		Host.await(() -> last(who).endsWith(expected));
		assertTrue(last(who), last(who).endsWith(expected));
		mark = b.log().size();
	}

	String last(String who)
	{
		String found = "";
		List<String> log = b.log();	// one copy: the stand-in logs on its own threads
		// The last matching line wins, and "" is returned when none matches, which makes endsWith
		// fail.
		for (String line : log.subList(mark, log.size()))
			if (line.startsWith(who))
				found = line;
		return found;
	}

	/** Back: the bulbs come back with the new state. */
	long back()
	{
		screen.findViewById(R.id.ib_menu).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Bulb returned = (Bulb) shadowOf(screen).getResultIntent().getParcelableArrayListExtra("PARCEL_BULB").get(0);
		assertEquals(b.mac(bulb), returned.hwId);
		return returned.data;
	}

	@Test
	public void wheel() throws Exception
	{
		open(BriClrPickActivity.class, 0);
		drag(300, 0);		// brightness ring, to the right: 225 of 270
		// 225 of 270 scaled to a byte: 225 * 255 / 270 = 212.5, logged as 0xd4 = 212.
		bulbShows("power on mode 0x00 white 0xd4 red 0x00 green 0x00 blue 0x00");
		drag(0, 160);		// hue ring, to the bottom: hue 180, cyan
		bulbShows("power on mode 0x01 white 0x00 red 0x00 green 0xd5 blue 0xd5");
		screen.findViewById(R.id.color_switch).performClick();
		bulbShows("power on mode 0x00 white 0xd4 red 0x00 green 0x00 blue 0x00");
		// The mask keeps bit 40, bits 32-39 and the low 32 bits. The expected word is power on,
		// zero in 32-39, white 0xd4 in 24-31 and cyan 0x00FFFF at full scale in the low 24 bits.
		assertEquals(0x01_00_D400FFFFL, back() & 0x01_FF_FFFFFFFFL);
	}

	@Test
	public void bar() throws Exception
	{
		open(BriClrBarActivity.class, 1);
		drag(300, 0);
		bulbShows("power on mode 0x00 white 0xd4 red 0x00 green 0x00 blue 0x00");
		drag(160, 0);		// hue ring, to the right: the wheel's purple, the bar's yellow stop
		bulbShows("power on mode 0x01 white 0x00 red 0xd5 green 0xd5 blue 0x00");
		screen.findViewById(R.id.color_switch).performClick();
		bulbShows("power on mode 0x00 white 0xd4 red 0x00 green 0x00 blue 0x00");
		// The same drag on the bar ends as yellow, 0xFFFF00 in the low 24 bits.
		assertEquals(0x01_00_D4FFFF00L, back() & 0x01_FF_FFFFFFFFL);
	}
}
