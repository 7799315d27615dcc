/*
 * Checks the rules underneath the screens: Bulb's packet and BCD coding, BulbDao's store, update
 * and delete and its closed state, the toasts main shows for one or many returned bulbs, and
 * main's state sync. sent() takes one started BulbIntentService and unwraps the state word from
 * its EXTRA_ORIGIN_INTENT. tick() advances the main looper by 100 ms, so each sent() after a tick
 * shows whether that stretch of time started a write.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The rules that launch, main control, save and the bulb list rest on: Bulb's coding, BulbDao, the result toasts, MainStateSyncTask, harmless mistakes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BulbRulesTest
{
	@Test
	public void packetDataAndBcdCoding()
	{
		byte[] packet = Bulb.encodePacket(0x1234FE0180402010L);	// bits above 47 are dropped
		// The six low bytes go out least significant first between 's' and 'e', so ...2010 gives
		// 0x10 then 0x20, and 0x12 and 0x34 above bit 47 never appear.
		assertArrayEquals(new byte[] {'s', 0x10, 0x20, 0x40, (byte) 0x80, 0x01, (byte) 0xFE, 'e'}, packet);
		// decodeData skips the leading byte and reads the rest least significant first, so the
		// seven bytes give back the 48-bit word.
		assertEquals(0xFE0180402010L, Bulb.decodeData(Arrays.copyOf(packet, 7)));
		assertEquals(0x65FE0180402010L, Bulb.decodeData(packet));	// the trailing 'e' lands in bits 48-55
		assertEquals(0, Bulb.encodeBcd(0));
		// Each decimal digit becomes one nibble, so 235959 reads as hex 0x235959.
		assertEquals(0x235959, Bulb.encodeBcd(235959));
		assertEquals(0, Bulb.decodeBcd(0));
		assertEquals(235959, Bulb.decodeBcd(0x235959));
		Bulb bulb = new Bulb(-1, "", "", "", 0xFE01FE402010L);
		// Both calls see the byte 0xFE: index 0 scales it to a percent, 254 * 100 / 255 = 99.6,
		// truncated to 99, and index 1 returns it raw.
		assertEquals(99, bulb.getBrightness(0));			// 254 / 255, truncated
		assertEquals(0xFE, bulb.getBrightness(1));
		// getColour keeps the low 32 bits of the data word.
		assertEquals(0xFE402010L, bulb.getColour());
	}

	@Test
	public void bulbDao()
	{
		String mac = "11:22:33:44:55:66";
		// Closing first shows that a lookup on a closed DAO returns null rather than failing.
		BulbDao.close();
		assertNull(BulbDao.getBulbByHwid(Host.bulbs().mac(0)));	// closed: nothing
		BulbDao.open(RuntimeEnvironment.getApplication());
		// Rows from earlier runs are cleared so that getBulbByHwid finds only the fresh insert.
		for (Bulb old; (old = BulbDao.getBulbByHwid(mac)) != null; )
			BulbDao.delete(old);
		BulbDao.insert(new Bulb(-1, mac, "10.0.0.1", "One", 0xFE000000L));
		Bulb one = BulbDao.getBulbByHwid(mac);
		assertEquals("10.0.0.1 One " + 0xFE000000L, one.swId + " " + one.title + " " + one.data);
		Map row = null;
		// The whole list is scanned and the last row with the MAC is kept, so other stored bulbs
		// don't matter.
		for (Object o : BulbDao.getBulbList(true))
			row = mac.equals(((Map) o).get("hwid")) ? (Map) o : row;
		assertEquals(one.pkId, row.get("pkid"));
		// The list row gives brightness as a percent: 0xFE in the stored data becomes 99, as in
		// packetDataAndBcdCoding.
		assertEquals(99, row.get("BRIGHT"));
		assertEquals("One", row.get("title"));
		one.title = "Two";
		one.data = 1;
		BulbDao.update(one);
		assertEquals("Two", BulbDao.getBulbByHwid(mac).title);
		assertEquals(1, BulbDao.getBulbByHwid(mac).data);
		BulbDao.delete(one);
		assertNull(BulbDao.getBulbByHwid(mac));
		for (Object o : BulbDao.getBulbList(true))
			assertTrue(!mac.equals(((Map) o).get("hwid")));
		BulbDao.close();
	}

	@Test
	public void resultToastsHighlightTheCount()
	{
		Host.wifi("HomeRouter");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		shadowOf(main).getNextStartedActivityForResult();	// the discovery screen, not run here
		main.findViewById(R.id.ib_cfg0).performClick();
		Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
		// A single Bulb coming back from the bulb list gives "Selected", while an ArrayList from
		// the menu gives "Updated" with its size, here 12.
		shadowOf(main).receiveResult(list, android.app.Activity.RESULT_OK,
				new Intent().putExtra("PARCEL_BULB", new Bulb(-1, "m", "127.0.0.9", "Lamp", 0)));
		assertEquals("Selected 1 bulbs", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.ib_menu).performClick();
		Intent menu = shadowOf(main).getNextStartedActivityForResult().intent;
		ArrayList<Bulb> bulbs = new ArrayList<Bulb>();
		for (int i = 0; i < 12; i++)
			bulbs.add(new Bulb(-1, "m" + i, "127.0.0.9", "Lamp", 0));
		shadowOf(main).receiveResult(menu, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs));
		assertEquals("Updated 12 bulbs", ShadowToast.getTextOfLatestToast());
	}

	/** The state word of the next BulbIntentService write started, or null when none was started. */
	static Long sent()
	{
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return service == null ? null : ((Intent) service.getParcelableExtra("EXTRA_ORIGIN_INTENT")).getLongExtra("EXTRA_DATA_CLR_B", -1);
	}

	static void tick()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void stateIsSentOnlyOnChange()
	{
		Host.wifi("HomeRouter");
		MainActivity main = MainControlTest.chosen(new Intent().putExtra("PARCEL_BULB", new Bulb(-1, "m", "127.0.0.9", "Lamp", 0x40000000L)));
		shadowOf(Looper.getMainLooper()).idle();			// the sync task posted on resume
		// 0x92 in bits 40-47 sets bits 47, 44 and 41 and leaves power bit 40 clear, and the bulb's
		// white 0x40 stays in bits 24-31.
		assertEquals(Long.valueOf(0x920040000000L), sent());	// on resume: bits 47, 44, 41, off, white 0x40
		tick();
		assertNull(sent());									// nothing changed
		main.findViewById(R.id.ib_power).performClick();
		tick();
		// 0x83 is bits 47, 41 and 40: power is now on, and bit 44 is off because only power
		// changed.
		assertEquals(Long.valueOf(0x830040000000L), sent());	// power changed: bit 44 cleared
		// Only the white byte is changed, from 0x40 to 0xC0, written straight into stateBits
		// without going through the UI.
		main.stateBits = main.stateBits & ~0xFF000000L | 0xC0000000L;
		tick();
		// 0x93 is bits 47, 44, 41 and 40: power stays on, and bit 44 is set again for a change
		// that is not power.
		assertEquals(Long.valueOf(0x9300C0000000L), sent());	// something else changed: bit 44 set
		tick();
		assertNull(sent());
	}

	@Test
	public void harmlessMistakes()
	{
		Host.wifi("HomeRouter");
		// No bulb selected: onResume stops before the state sync starts.
		Robolectric.buildActivity(MainActivity.class).setup();
		// 300 ms covers several 100 ms ticks, so a sync that had started would have written by
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(sent());
		// An empty new name: the bulb gets the untitled title.
		BulbsActivity list = BulbListTest.openList(Robolectric.buildActivity(MainActivity.class));
		// BulbListTest.rename reads the stored title back, so this checks the database, not only
		// the screen.
		assertEquals("Untitled", BulbListTest.rename(list, Host.bulbs().mac(1), ""));
	}
}
