/*
 * Each test isolates one rule with only the screens it needs. ResultParser joins recognised words,
 * and BulbSearchActivityNoList reports discovered bulbs. BulbNewActivity hands router details to
 * the bulb, and BulbIntentService answers a colour read with one broadcast. setUp prepares the
 * bulbs and then the network before every test.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.speech.ResultParser;

/** Rules under bulb setup and the voice command: speech result parsing, BulbIntentService's discovery, setup and read replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceRulesTest
{
	@Before
	public void setUp()
	{
		Host.bulbs();
		// The phone joins InLit_W101_07, which the tests treat as a W101's own network.
		Host.wifi("InLit_W101_07");
	}

	@Test
	public void resultParserTakesFirstCandidateOfEachWord()
	{
		// Only the first cw candidate of each ws entry counts: 开 over 看, then 灯.
		assertEquals("开灯", ResultParser.parseWords("{\"ws\":[{\"cw\":[{\"w\":\"开\"},{\"w\":\"看\"}]},{\"cw\":[{\"w\":\"灯\"}]}]}"));
		// A broken entry ends the parse; what was gathered before it is kept.
		assertEquals("a", ResultParser.parseWords("{\"ws\":[{\"cw\":[{\"w\":\"a\"}]},{\"cw\":[]},{\"cw\":[{\"w\":\"b\"}]}]}"));
		// Text that is not JSON gives the empty string.
		assertEquals("", ResultParser.parseWords("no json"));
	}

	@Test
	public void whoRepliesGiveMacAndAddressOncePerBulb()
	{
		// On a W101's network only "{(WHO)}" is asked, three times; each bulb is reported once.
		Host host = new Host();
		// Started with no intent; host.drive() is relied on to run the search until it sets its
		// result.
		Activity search = host.start(BulbSearchActivityNoList.class, null);
		host.drive();
		// Found bulbs come back as Bulb parcelables under EXTRA_DEVICE_HW_ADDR, with hwId the mac
		// and swId the address, in index order.
		ArrayList<Bulb> found = shadowOf(search).getResultIntent().getParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR");
		assertEquals(2, found.size());
		for (int i = 0; i < 2; i++)
		{
			assertEquals(Host.bulbs().mac(i), found.get(i).hwId);
			assertEquals(Host.bulbs().address(i), found.get(i).swId);
		}
	}

	@Test
	public void stationModelGetsRouterByAp2sta()
	{
		Host host = new Host();
		Activity screen = host.start(BulbNewActivity.class, null);
		((EditText) screen.findViewById(R.id.et_ssid)).setText("StationRouter");
		((EditText) screen.findViewById(R.id.et_pswd)).setText("pw101");
		screen.findViewById(R.id.tb_confirm).performClick();
		// The phone is moved onto StationRouter before drive, as it would be once the bulb has the
		// setting.
		Host.rejoin("StationRouter");
		host.drive();
		assertEquals("StationRouter", Host.bulbs().routerSsid());
		assertEquals("pw101", Host.bulbs().routerPassword());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result carries RESULT_OK and the action ACTION_CONFIG_DEV.
		assertEquals("ACTION_CONFIG_DEV", shadowOf(screen).getResultIntent().getAction());
		// The bulb that answered "{(WHO)}" first is the one set up, and is reported.
		ArrayList<Bulb> found = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR");
		assertEquals(1, found.size());
		assertEquals(Host.bulbs().mac(0), found.get(0).hwId);
	}

	@Test
	public void readReplyGivesOneWordPerPacketTaggedWithControl()
	{
		final List<long[]> replies = new ArrayList<long[]>();
		Context app = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Each broadcast's array is read from the extra named by its own
				// EXTRA_DATA_TYPEOF.
				replies.add(intent.getLongArrayExtra(intent.getStringExtra("EXTRA_DATA_TYPEOF")));
			}
		}, new IntentFilter("ACTION_READ_DATA"));

		// Colour read (control 6): five packets; 127.0.0.9 has no bulb and gives no reply.
		Intent read = new Intent("ACTION_READ_DATA").putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_TIMER")
				.putExtra("EXTRA_DATA_TIMER", 6L << 40).putExtra("EXTRA_DEVICE_IP_ADDR", new String[] { "127.0.0.9", Host.bulbs().address(0) });
		// Host.runService runs BulbIntentService on the wrapper, with the read carried as
		// EXTRA_ORIGIN_INTENT.
		Host.runService(new Intent(app, BulbIntentService.class).putExtra("EXTRA_ORIGIN_INTENT", read));

		long[] expected = new long[5];
		// In the header, 0xF marks the four colour slots and 6L << 56 puts control 6 in the top
		// byte.
		expected[0] = 0xF | 6L << 56;
		for (int id = 0; id < 4; id++)
		{
			long colour = Host.bulbs().colour(0, 5, id);
			// The ternary binds loosest, so a non-negative colour becomes 1L << 32 | colour and a
			// negative one 0, then each word gets the control byte: colour 0x00FF00 gives
			// 0x060000010000FF00.
			expected[id + 1] = (colour < 0 ? 0 : 1L << 32 | colour) | 6L << 56;
		}
		// Exactly one reply arrives, because the address with no bulb sends nothing.
		assertEquals(1, replies.size());
		assertArrayEquals(expected, replies.get(0));
	}
}
