/*
 * Opens MenuActivity with one bulb and clicks every row, checking its label, the screen it starts
 * and that the bulb list goes along. It then runs the colour wheel for real on a parcelled copy of
 * the request and follows its result back through the menu, the way Android carries intents
 * between activities.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Map;

/** The menu opens each feature screen with the bulbs and takes back their new state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest
{
	@Test
	public void menu()
	{
		Host.bulbs();
		Host.wifi("HomeRouter");
		ArrayList<Bulb> bulbs = new ArrayList<Bulb>();
		bulbs.add(new Bulb(-1, Host.bulbs().mac(0), Host.bulbs().address(0), "Lamp", 0x7F000000L));
		Host host = new Host();
		MenuActivity menu = host.start(MenuActivity.class, new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs));
		ListView list = (ListView) menu.findViewById(R.id.lv_menu);

		// Label and started screen for each row, in the adapter's order; the adapter must have
		// exactly this many rows.
		Object[][] rows = { { "Colour wheel", BriClrPickActivity.class }, { "Music", MusicActivity.class },
				{ "Photo", PhotoActivity.class }, { "Scenes", ScenesActivity.class }, { "Timer", TimerActivity.class },
				{ "Sleep", SleepActivity.class }, { "Voice", VoiceActivity.class },
				{ "Ceiling light bar", BriClrBarActivity.class }, { "About", AboutActivity.class },
				{ "SMS flash", SMSActivity.class } };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++)
		{
			assertEquals(rows[i][0], ((Map) list.getAdapter().getItem(i)).get("tv1"));
			// Each click queues one for-result request, taken off at once so the next row's
			// request is the one read next.
			list.performItemClick(null, i, i);
			ShadowActivity.IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
			assertEquals(((Class) rows[i][1]).getName(), next.intent.getComponent().getClassName());
			ArrayList<Bulb> given = next.intent.getParcelableArrayListExtra("PARCEL_BULB");
			assertEquals(Host.bulbs().mac(0), given.get(0).hwId);
		}

		// The colour wheel's back hands the bulbs with their new state to the menu, the menu's
		// back hands them on. Intents cross between activities as parcels (Android's part).
		list.performItemClick(null, 0, 0);
		Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;
		// Built from a parcelled copy, so the wheel sees only what survives a parcel, as on a
		// phone.
		Activity wheel = Host.build(BriClrPickActivity.class, parcelled(request), null);
		wheel.findViewById(R.id.ib_menu).performClick();
		Intent result = parcelled(shadowOf(wheel).getResultIntent());
		long changed = ((Bulb) result.getParcelableArrayListExtra("PARCEL_BULB").get(0)).data;
		// The menu button must hand back data changed from what was given.
		assertNotEquals(0x7F000000L, changed);
		// The menu gets the wheel's result under its original request intent.
		shadowOf(menu).receiveResult(request, shadowOf(wheel).getResultCode(), result);
		menu.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		ArrayList<Bulb> back = shadowOf(menu).getResultIntent().getParcelableArrayListExtra("PARCEL_BULB");
		assertEquals(changed, back.get(0).data);
	}

	static Intent parcelled(Intent intent)
	{
		// setDataPosition(0) rewinds to read back what was just written; the copy's extras get a
		// loader that can find Bulb, so its parcelables can be read.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		copy.setExtrasClassLoader(Bulb.class.getClassLoader());
		return copy;
	}
}
