package com.cynero.inlit_w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import bulbstandin.BulbStandIn;

/** Groups made from chosen bulbs or a search, renamed, deleted, and picked to control. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest
{
	/** Clicks the rows of list whose "hwid" is one of the stand-in's MACs. */
	static void pickBulbs(ListView list, List rows, BulbStandIn b)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			String hwid = (String) ((Map) rows.get(i)).get("hwid");
			if (hwid.equalsIgnoreCase(b.mac(0)) || hwid.equalsIgnoreCase(b.mac(1)))
				list.performItemClick(null, i, i);
		}
	}

	/** The last group's members, in MAC order. */
	static String lastMembers(GroupsActivity groups)
	{
		String[] macs = ((String) ((Map) groups.groups.get(groups.groups.size() - 1)).get("hwid")).split(",");
		java.util.Arrays.sort(macs);
		return String.join(",", macs);
	}

	@Test
	public void groups() throws Exception
	{
		BulbStandIn b = Host.bulbs();
		Host.wifi("HomeRouter");
		// The bulbs as discovery stored them: power off, white 0x7f.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		BulbDao.open(main);
		for (int i = 0; i < 2; i++)
		{
			Bulb stored = BulbDao.getBulbByHwid(b.mac(i));
			if (stored == null)
				BulbDao.insert(new Bulb(-1, b.mac(i), b.address(i), "Lamp", 0x7F000000L));
			else
			{
				stored.swId = b.address(i);
				stored.data = 0x7F000000L;
				BulbDao.update(stored);
			}
		}
		BulbDao.getBulbList(true);
		BulbDao.close();

		// Dropping the discovery intent leaves the tab's start next for Host.next.
		shadowOf(main).getNextStartedActivityForResult();	// the discovery screen, not run here
		main.findViewById(R.id.ib_cfg0).performClick();
		mc.pause();
		Activity tabs = Host.next(main, TabBulbActivity.class);
		GroupsActivity groups = Host.tab(GroupsActivity.class, tabs);
		// before counts the groups already stored, so later indexes are relative to it.
		int before = groups.groups.size();

		// New group from two chosen bulbs.
		groups.findViewById(R.id.ib_bulb_add).performClick();
		GroupNewActivity chooser = Host.next(groups, GroupNewActivity.class);
		pickBulbs((ListView) chooser.findViewById(R.id.lv_groupdev_list), chooser.devices, b);
		chooser.findViewById(R.id.tb_confirm).performClick();
		Host.finishTo(chooser, groups);
		assertEquals(before + 1, groups.groups.size());
		Map made = (Map) groups.groups.get(before);
		// lastMembers sorts the MACs, so the check holds whatever order the group stores them in.
		assertEquals(b.mac(0) + "," + b.mac(1), lastMembers(groups));
		// "cnt" comes back as the string "2", not a number.
		assertEquals("2", made.get("cnt"));
		int chosenPos = groups.groups.size() - 1;
		// Confirmed with nothing picked: no group.
		groups.findViewById(R.id.ib_bulb_add).performClick();
		chooser = Host.next(groups, GroupNewActivity.class);
		chooser.findViewById(R.id.tb_confirm).performClick();
		Host.finishTo(chooser, groups);
		// Confirming with nothing picked leaves the count unchanged.
		assertEquals(before + 1, groups.groups.size());

		// Rename it: long press shows the row's buttons, ib2 opens the rename screen.
		GridView grid = (GridView) groups.findViewById(R.id.gv_bulbs);
		// The row view is built fresh at chosenPos, and the long press and the ib2 click both go
		// to it.
		android.view.View row = groups.adapter.getView(chosenPos, null, grid);
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, chosenPos, chosenPos);
		row.findViewById(R.id.ib2).performClick();
		BulbRenameActivity rename = Host.next(groups, BulbRenameActivity.class);
		((EditText) rename.findViewById(R.id.et_newname)).setText("Hall");
		rename.findViewById(R.id.tb_confirm).performClick();
		Host.finishTo(rename, groups);
		// The new name is checked in GroupDatabase by the group's pkid, then in the grid text.
		assertEquals("Hall", GroupDatabase.findGroup(made.get("pkid").toString()).name);
		assertTrue(Host.text(grid).contains("Hall"));

		// New group from a search (discovery on the stand-in).
		groups.findViewById(R.id.ib_bulb_search).performClick();
		SearchBulbActivity search = Host.next(groups, SearchBulbActivity.class);
		Host.runServices();
		pickBulbs((ListView) search.findViewById(R.id.lv_searchdev_list), search.items, b);
		search.findViewById(R.id.ib_searchdev_ok).performClick();
		Host.finishTo(search, groups);
		assertEquals(before + 2, groups.groups.size());
		Map found = (Map) groups.groups.get(before + 1);
		assertEquals(b.mac(0) + "," + b.mac(1), lastMembers(groups));

		// Delete the searched group: long press, ib1.
		row = groups.adapter.getView(before + 1, null, grid);
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, before + 1, before + 1);
		row.findViewById(R.id.ib1).performClick();
		// Only the searched group is gone, both from the list and from GroupDatabase.
		assertEquals(before + 1, groups.groups.size());
		assertNull(GroupDatabase.findGroup(found.get("pkid").toString()));

		// Pick "Hall": MainActivity controls both bulbs.
		grid.performItemClick(null, chosenPos, chosenPos);
		assertTrue(groups.isFinishing());
		tabs.finishFromChild(groups);	// Android's part: a child's finish() finishes its parent
		Host.finishTo(tabs, main);
		mc.resume();
		// Main now holds both of the group's bulbs.
		assertEquals(2, main.bulbs.size());
		// The bulbs were stored with power off, so this click switches them on.
		main.findViewById(R.id.ib_power).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Host.runServices();
		Host.await(() -> b.state(0) == main.stateBits && b.state(1) == main.stateBits);
		assertEquals(main.stateBits, b.state(0));
		assertEquals(main.stateBits, b.state(1));
		assertEquals(1L << 40, b.state(1) & (1L << 40));	// power on
		// Switching power on leaves white at the stored 0x7F in bits 24-31.
		assertEquals(0x7F, (b.state(1) >> 24) & 0xFF);
	}
}
