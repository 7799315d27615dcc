package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import bulbstandin.BulbStandIn;

/** The bulb list tab (BulbsActivity in TabBulbActivity): rename, delete, search again, pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BulbListTest
{
	/** Stores the stand-in's bulbs afresh as "Lamp", then main's list button opens the bulb list. */
	static BulbsActivity openList(ActivityController<MainActivity> mc)
	{
		BulbStandIn b = Host.bulbs();
		Host.wifi("HomeRouter");
		MainActivity main = mc.setup().get();
		BulbDao.open(main);
		for (int i = 0; i < 2; i++)
		{
			// Every row with this MAC is deleted, not just the first, so rows left by earlier
			// tests cannot sit beside the single fresh "Lamp" insert.
			for (Bulb old; (old = BulbDao.getBulbByHwid(b.mac(i))) != null; )
				BulbDao.delete(old);
			// 0x7F000000 is power off with white 0x7F in bits 24-31, as GroupsTest also stores it.
			BulbDao.insert(new Bulb(-1, b.mac(i), b.address(i), "Lamp", 0x7F000000L));
		}
		BulbDao.getBulbList(true);
		BulbDao.close();
		// Taking the discovery intent off the queue here leaves the tab's start as the next
		// started activity for Host.next to find.
		shadowOf(main).getNextStartedActivityForResult();	// the discovery screen, not run here
		main.findViewById(R.id.ib_cfg0).performClick();
		// Pausing main before the tab opens makes the later mc.resume() a real resume.
		mc.pause();
		return Host.tab(BulbsActivity.class, Host.next(main, TabBulbActivity.class));
	}

	static int position(BulbsActivity list, String mac)
	{
		// The match ignores case, and the result is -1 when no row carries the MAC.
		for (int i = 0; i < list.bulbs.size(); i++)
			if (mac.equalsIgnoreCase((String) ((Map) list.bulbs.get(i)).get("hwid")))
				return i;
		return -1;
	}

	/** Long press on the bulb's row, then a click on the row button id (ib1 delete, ib2 rename). */
	static void rowButton(BulbsActivity list, String mac, int id)
	{
		GridView grid = (GridView) list.findViewById(R.id.gv_bulbs);
		int p = position(list, mac);
		// The row is built fresh from the adapter at that position, and the long press and the
		// button click both go to this same view.
		View row = list.adapter.getView(p, null, grid);
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, p, p);
		row.findViewById(id).performClick();
	}

	/** Renames the bulb through BulbRenameActivity; returns its stored title. */
	static String rename(BulbsActivity list, String mac, String name)
	{
		rowButton(list, mac, R.id.ib2);
		BulbRenameActivity rename = Host.next(list, BulbRenameActivity.class);
		((EditText) rename.findViewById(R.id.et_newname)).setText(name);
		rename.findViewById(R.id.tb_confirm).performClick();
		Host.finishTo(rename, list);
		BulbDao.open(list);
		// The title is read back from BulbDao rather than from the grid, so it shows what the
		// rename actually stored.
		String title = BulbDao.getBulbByHwid(mac).title;
		BulbDao.close();
		return title;
	}

	@Test
	public void bulbList() throws Exception
	{
		String mac0 = Host.bulbs().mac(0), mac1 = Host.bulbs().mac(1), attic = "AC:CF:23:00:00:0A";
		// Stored on an earlier day, before the stand-in's bulbs, and unplugged now.
		BulbDao.open(RuntimeEnvironment.getApplication());
		BulbDao.insert(new Bulb(-1, attic, "127.0.0.10", "Attic", 0));
		BulbDao.close();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class);
		BulbsActivity list = openList(mc);
		View grid = list.findViewById(R.id.gv_bulbs);

		// Search again: discovery on the stand-in leaves the bulbs that are online.
		list.findViewById(R.id.ib_bulb_search).performClick();
		BulbSearchActivityNoList search = Host.next(list, BulbSearchActivityNoList.class);
		Host.runServices();
		Host.finishTo(search, list);
		String shown = Host.text(grid);
		// The grid text is passed as the message, so a failure shows what was actually listed.
		assertTrue(shown, shown.contains(mac0) && shown.contains(mac1) && !shown.contains("Attic"));

		assertEquals("Desk", rename(list, mac1, "Desk"));
		assertTrue(Host.text(grid).contains("Desk"));

		// Delete removes the long-pressed bulb; the offline one stays stored.
		rowButton(list, mac0, R.id.ib1);
		BulbDao.open(list);
		assertNull(BulbDao.getBulbByHwid(mac0));
		assertEquals("Attic", BulbDao.getBulbByHwid(attic).title);
		BulbDao.close();
		assertFalse(Host.text(grid).contains(mac0));

		// Pick the remaining bulb: back on the main screen it is the bulb under control.
		int p = position(list, mac1);
		((GridView) grid).performItemClick(null, p, p);
		// Clicking a row finishes the list and hands the chosen bulb up to the tab activity.
		assertTrue(list.isFinishing());
		Activity tabs = list.getParent();
		tabs.finishFromChild(list);	// Android's part: a child's finish() finishes its parent
		Host.finishTo(tabs, mc.get());
		mc.resume();
		// One bulb came back, and tv2/tv3 show "Desk" and mac1, so main received the renamed
		// stored bulb, not the one seeded as "Lamp".
		assertEquals("Selected 1 bulbs", ShadowToast.getTextOfLatestToast());
		assertEquals("Desk", ((TextView) mc.get().findViewById(R.id.tv2)).getText().toString());
		assertEquals(mac1, ((TextView) mc.get().findViewById(R.id.tv3)).getText().toString());
		assertEquals(Host.bulbs().address(1), mc.get().bulbIps.get(0));
	}
}
