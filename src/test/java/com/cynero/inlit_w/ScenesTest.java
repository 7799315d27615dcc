/*
 * Drives a whole scene round. The editor's red and blue sliders change both bulbs live, and
 * confirming stores the scene and appends it to ScenesActivity's list. A tap then applies a preset
 * or the stored scene. A long press followed by ib1 deletes a stored scene but leaves a preset
 * alone. Bulb states are awaited after Host.runServices, since the sends run there; the helpers
 * build bulb intents, slider drags and fresh row views.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import bulbstandin.BulbStandIn;

/** Scenes made with live sliders, stored, listed, applied and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScenesTest
{
	/** Both stand-in bulbs, with data, under PARCEL_BULB. */
	static Intent withBulbs(long data, int count)
	{
		// Bulb i gets mac i and address i from Host.bulbs(), id -1, the name Lamp and the same
		// data word.
		BulbStandIn b = Host.bulbs();
		ArrayList<Bulb> bulbs = new ArrayList<Bulb>();
		for (int i = 0; i < count; i++)
			bulbs.add(new Bulb(-1, b.mac(i), b.address(i), "Lamp", data));
		return new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs);
	}

	static void drag(View view, float x)
	{
		// The drag presses at x = 1 near the left edge, moves to x and lifts there, at mid-height
		// with times 10 ms apart; x equal to the view's width drags to the far end.
		float y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	static View row(ScenesActivity scenes, int position)
	{
		// A new row view is built from the adapter with no convert view; the checks below read ib1
		// on this built view.
		return scenes.adapter.getView(position, null, scenes.listView);
	}

	@Before
	public void setUp()
	{
		// The phone is on HomeRouter before each test.
		Host.wifi("HomeRouter");
	}

	@Test
	public void scenes()
	{
		final BulbStandIn b = Host.bulbs();
		Host host = new Host();
		ScenesActivity scenes = host.start(ScenesActivity.class, withBulbs(0x8100FF000000L, 2));
		// Rows already listed, presets and any stored scenes; the new scene is expected at this
		// index.
		int before = scenes.sceneItems.size();

		// ib_add opens CustomClrActivity; red dragged to the end and blue to the middle reach the bulbs live.
		scenes.findViewById(R.id.ib_add).performClick();
		CustomClrActivity custom = (CustomClrActivity) host.drive();
		View red = custom.findViewById(R.id.sbv_red), blue = custom.findViewById(R.id.sbv_blue);
		// The editor must be laid out, or the drags would have no width to move across.
		assertTrue(red.getWidth() > 0);
		drag(red, red.getWidth());
		drag(blue, blue.getWidth() / 2f);
		// 250 ms of looper time lets the slider changes post their sends, which runServices then
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Host.runServices();
		// The word both bulbs must hold after the drags; tv_blue shows 128 for blue at half width.
		final long made = 0x930200FF0080L;
		Host.await(() -> b.state(0) == made && b.state(1) == made);
		assertEquals(Long.toHexString(made), Long.toHexString(b.state(0)));
		assertEquals(Long.toHexString(made), Long.toHexString(b.state(1)));
		assertEquals("128", ((TextView) custom.findViewById(R.id.tv_blue)).getText().toString());

		// OK with a name: stored and listed last.
		((EditText) custom.findViewById(R.id.et_newname)).setText("Reading");
		custom.findViewById(R.id.tb_confirm).performClick();
		host.drive();
		assertEquals(before + 1, scenes.sceneItems.size());
		int last = before;
		Map stored = (Map) scenes.sceneItems.get(last);
		assertEquals("Reading", stored.get("DATABASE_TAG_NAME"));
		assertEquals(made, stored.get("DATABASE_TAG_DATA"));
		// The store is reopened to confirm the row was persisted, not only listed, then closed
		// again.
		SceneStore.open(scenes);
		Scene kept = SceneStore.findScene(stored.get("DATABASE_TAG_PKID").toString());
		SceneStore.close();
		assertEquals(made, kept.data);
		assertTrue(Host.text(scenes.listView).contains("Reading"));

		// A tap on a preset sends the preset's word, a tap on the stored scene its own.
		scenes.listView.performItemClick(row(scenes, 1), 1, 1);
		Host.runServices();
		Host.await(() -> b.state(0) == ScenesActivity.presetScenes[1] && b.state(1) == ScenesActivity.presetScenes[1]);
		assertEquals(ScenesActivity.presetScenes[1], b.state(0));
		assertEquals(ScenesActivity.presetScenes[1], b.state(1));
		scenes.listView.performItemClick(row(scenes, last), last, last);
		Host.runServices();
		Host.await(() -> b.state(0) == made && b.state(1) == made);
		assertEquals(made, b.state(0));
		assertEquals(made, b.state(1));

		// A preset cannot be selected (its ib1 stays hidden) nor deleted.
		ListView list = scenes.listView;
		View preset = row(scenes, 0);
		// The long-click listener is called directly, with the built row at position 0.
		list.getOnItemLongClickListener().onItemLongClick(list, preset, 0, 0);
		assertEquals(View.INVISIBLE, preset.findViewById(R.id.ib1).getVisibility());
		preset.findViewById(R.id.ib1).performClick();
		// The count is unchanged, so ib1 on a preset deletes nothing.
		assertEquals(before + 1, scenes.sceneItems.size());

		// A stored one: a long press shows ib1, a click deletes it from the store and the list.
		View own = row(scenes, last);
		list.getOnItemLongClickListener().onItemLongClick(list, own, last, last);
		assertEquals(View.VISIBLE, own.findViewById(R.id.ib1).getVisibility());
		own.findViewById(R.id.ib1).performClick();
		// Deletion removes the row from sceneItems, and findScene below shows it is gone from the
		// store too.
		assertEquals(before, scenes.sceneItems.size());
		SceneStore.open(scenes);
		assertNull(SceneStore.findScene(stored.get("DATABASE_TAG_PKID").toString()));
		SceneStore.close();
		assertFalse(Host.text(scenes.listView).contains("Reading"));
	}
}
