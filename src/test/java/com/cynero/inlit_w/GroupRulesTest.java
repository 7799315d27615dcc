/*
 * Covers the rules under groups and the colour screens: GroupDatabase's store and its closed
 * state, the colour screens starting a write only after a change, and screens and group rows that
 * get nothing or an unmarked row. sent(ms) runs the main looper and drains every service started
 * meanwhile, so each call sees only what the previous one did not. withBulb() builds the one-bulb
 * intent the colour screens open with.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules under groups and the colour screens: GroupDatabase, send-only-on-change, no bulbs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupRulesTest
{
	@Test
	public void groupDatabase()
	{
		GroupDatabase.open(app());
		// Rows are counted first because earlier tests may leave groups behind, and the new row is
		// expected at index count, that is, appended last.
		int count = GroupDatabase.getGroups().size();
		GroupDatabase.insert(new Group(-1, "A1,B2", "Den", 2, 40));
		List rows = GroupDatabase.getGroups();
		assertEquals(count + 1, rows.size());
		Map row = (Map) rows.get(count);
		// The map keys hwid, name, cnt and data hold what Group calls hwIds, name, count and
		// brightness.
		assertEquals("A1,B2 Den 2 40", row.get("hwid") + " " + row.get("name") + " " + row.get("cnt") + " " + row.get("data"));
		// findGroup takes the pkid as a string.
		String id = row.get("pkid").toString();

		Group group = GroupDatabase.findGroup(id);
		assertEquals("A1,B2 Den 2 40", group.hwIds + " " + group.name + " " + group.count + " " + group.brightness);
		group.hwIds = "C3";
		group.name = "Hall";
		group.count = 1;
		group.brightness = 90;
		GroupDatabase.update(group);
		group = GroupDatabase.findGroup(id);
		assertEquals("C3 Hall 1 90", group.hwIds + " " + group.name + " " + group.count + " " + group.brightness);
		assertNull(GroupDatabase.findGroup("-1"));

		GroupDatabase.delete(group);
		assertNull(GroupDatabase.findGroup(id));
		assertEquals(count, GroupDatabase.getGroups().size());

		// Closed: nothing is stored or found.
		GroupDatabase.close();
		// An insert while closed is dropped, which the count after reopening confirms.
		GroupDatabase.insert(group);
		assertNull(GroupDatabase.findGroup(id));
		GroupDatabase.open(app());
		assertEquals(count, GroupDatabase.getGroups().size());
	}

	/** Runs the handler for ms and returns the services started meanwhile (not run). */
	static List<Intent> sent(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		List<Intent> started = new ArrayList<Intent>();
		Intent service;
		// The loop drains the queue completely, so no started service is left over for the next
		// call.
		while ((service = shadowOf(app()).getNextStartedService()) != null)
			started.add(service);
		return started;
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static Intent withBulb()
	{
		ArrayList<Bulb> bulbs = new ArrayList<Bulb>();
		// Power off with white 0x7F in bits 24-31, sent to 127.0.0.2.
		bulbs.add(new Bulb(-1, "AC:CF:23:00:00:01", "127.0.0.2", "Lamp", 0x7F000000L));
		return new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs);
	}

	@Test
	public void colourUpdatersSendOnlyOnChange()
	{
		Class[] screens = { BriClrPickActivity.class, BriClrBarActivity.class, CustomClrActivity.class };
		// Each screen is paired with a control that changes its state: the switch for the wheel
		// and the bar, the red button for the custom screen.
		int[] change = { R.id.color_switch, R.id.color_switch, R.id.ib_red };
		for (int i = 0; i < screens.length; i++)
		{
			Activity screen = Host.build(screens[i], withBulb(), null);
			// The first 400 ms carry the state as opened, so that send is discarded here.
			sent(400);	// the first tick sends the state as opened
			// 2000 ms with no change must start nothing, and the screen's name labels the failure.
			assertEquals(screens[i].getSimpleName(), 0, sent(2000).size());
			screen.findViewById(change[i]).performClick();
			List<Intent> once = sent(2000);
			assertEquals(screens[i].getSimpleName(), 1, once.size());
			// The started service carries the actual write as a nested intent under
			// EXTRA_ORIGIN_INTENT.
			Intent word = once.get(0).getParcelableExtra("EXTRA_ORIGIN_INTENT");
			assertEquals("ACTION_WRITE_DATA", word.getAction());
			assertArrayEquals(new String[] { "127.0.0.2" }, word.getStringArrayExtra("EXTRA_DEVICE_IP_ADDR"));
		}

		// From the music screen the wheel's word goes to the music service; from the timer, nowhere.
		Host.build(BriClrPickActivity.class, withBulb().putExtra("EXTRA_DATA_MUSIC_COLOUR", true), null);
		List<Intent> music = sent(400);
		// With the music flag the first service goes to MusicIntentService, not to the usual write
		// service.
		assertEquals(MusicIntentService.class.getName(), music.get(0).getComponent().getClassName());
		Activity timer = Host.build(BriClrPickActivity.class, withBulb().putExtra("EXTRA_DATA_TIMER_COLOUR", true), null);
		timer.findViewById(R.id.color_switch).performClick();
		// With the timer flag, not even a switch click starts a service within 1000 ms.
		assertEquals(0, sent(1000).size());
	}

	@Test
	public void harmlessMistakes()
	{
		// No bulbs: the colour screens open, ignore the switch, send nothing and cancel on back.
		for (Class cls : new Class[] { BriClrPickActivity.class, BriClrBarActivity.class })
		{
			// An empty intent carries no PARCEL_BULB, so the screen has no bulbs.
			Activity screen = Host.build(cls, new Intent(), null);
			screen.findViewById(R.id.color_switch).performClick();
			assertEquals(0, sent(1000).size());
			screen.findViewById(R.id.ib_menu).performClick();
			// Back with no bulbs gives RESULT_CANCELED, where ColourTest's back() gets RESULT_OK.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		}

		// Groups: delete and rename act only on a row marked by a long press; a second long press
		// on the same row unmarks it. An empty new name falls back to "Untitled".
		GroupDatabase.open(app());
		GroupDatabase.insert(new Group(-1, "A1", "Den", 1, 40));
		Activity tabs = Host.build(TabBulbActivity.class, new Intent(), null);
		GroupsActivity groups = Host.tab(GroupsActivity.class, tabs);
		int last = groups.groups.size() - 1;
		GridView grid = (GridView) groups.findViewById(R.id.gv_bulbs);
		View row = groups.adapter.getView(last, null, grid);
		// Before any long press, the delete and rename buttons on the row do nothing.
		row.findViewById(R.id.ib1).performClick();
		row.findViewById(R.id.ib2).performClick();
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, last, last);
		// The second long press on the same row unmarks it, so the ib1 click below still deletes
		// nothing.
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, last, last);
		row.findViewById(R.id.ib1).performClick();
		assertEquals(last + 1, groups.groups.size());
		// No rename screen was started by the early ib2 click.
		assertNull(shadowOf(groups).getNextStartedActivityForResult());

		grid.getOnItemLongClickListener().onItemLongClick(grid, row, last, last);
		row.findViewById(R.id.ib2).performClick();
		BulbRenameActivity rename = Host.next(groups, BulbRenameActivity.class);
		// Confirming with the name field untouched stores "Untitled".
		rename.findViewById(R.id.tb_confirm).performClick();
		Host.finishTo(rename, groups);
		assertEquals("Untitled", ((Map) groups.groups.get(last)).get("name"));

		// A group whose bulbs are all gone: the main screen shows none, and its config button
		// still opens the bulb list.
		GroupDatabase.open(app());
		GroupDatabase.insert(new Group(-1, "A2", "Gone", 1, 40));
		List all = GroupDatabase.getGroups();
		// The newest row is last, so its pkid belongs to the "Gone" group just inserted.
		int id = (Integer) ((Map) all.get(all.size() - 1)).get("pkid");
		MainActivity main = MainControlTest.chosen(new Intent().putExtra("PARCEL_GROUP", new Group(id, "A2", "Gone", 1, 40)));
		// No stored bulb has the hwid "A2", so main selects no bulb.
		assertNull(main.selectedBulb);
		main.findViewById(R.id.ib_cfg0).performClick();
		assertEquals(TabBulbActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
