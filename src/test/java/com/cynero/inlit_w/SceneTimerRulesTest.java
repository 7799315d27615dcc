/*
 * Exercises SceneStore directly: add, list, find, delete, and what it does while closed. It also
 * feeds TimerActivity's local receiver raw read replies to check how alarm slots are filled.
 * Finally it walks the scene editor and sleep screen with no bulbs at all. Scene rows are untyped
 * Maps keyed DATABASE_TAG_*, and find() picks one by name. Each test that stores a scene deletes
 * it again and closes the store.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The rules scenes and the timer rest on: SceneStore, TimerReceiver, and the harmless mistakes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTimerRulesTest
{
	/**
	 * Linear scan that returns the first row whose DATABASE_TAG_NAME equals name, or null; each
	 * row is cast to Map unchecked.
	 */
	static Map find(List scenes, String name)
	{
		for (Object row : scenes)
			if (name.equals(((Map) row).get("DATABASE_TAG_NAME")))
				return (Map) row;
		return null;
	}

	@Test
	public void sceneStore()
	{
		Application app = RuntimeEnvironment.getApplication();
		SceneStore.open(app);
		// Both are added with id -1; their PKIDs come from the store and are read back through the
		// listed rows.
		SceneStore.addScene(new Scene(-1, "Dusk", 0x9302000000FFL));
		SceneStore.addScene(new Scene(-1, "Dawn", 0x930280000000L));
		List scenes = SceneStore.getScenes();
		Map dusk = find(scenes, "Dusk"), dawn = find(scenes, "Dawn");
		assertEquals(0x9302000000FFL, dusk.get("DATABASE_TAG_DATA"));
		// A stored scene is listed with the scene_custom cover.
		assertEquals(R.drawable.scene_custom, dusk.get("DATABASE_TAG_COVR"));
		// findScene takes the PKID as a string.
		assertEquals("Dawn", SceneStore.findScene(dawn.get("DATABASE_TAG_PKID").toString()).name);

		SceneStore.deleteScene(SceneStore.findScene(dusk.get("DATABASE_TAG_PKID").toString()));
		// getScenes hands back the same list object, updated in place, so the earlier scenes
		// reference already lacks Dusk.
		assertSame(scenes, SceneStore.getScenes());
		assertNull(find(scenes, "Dusk"));
		assertNotNull(find(scenes, "Dawn"));

		// Closed, the store neither adds nor finds, and keeps the last rows.
		SceneStore.close();
		SceneStore.addScene(new Scene(-1, "Noon", 1));
		assertNull(SceneStore.findScene(dawn.get("DATABASE_TAG_PKID").toString()));
		assertNotNull(find(SceneStore.getScenes(), "Dawn"));
		SceneStore.open(app);
		// After reopening, Noon is absent: nothing was written while closed.
		assertNull(find(SceneStore.getScenes(), "Noon"));
		// Dawn is removed so the store ends without the rows this test made.
		SceneStore.deleteScene(SceneStore.findScene(dawn.get("DATABASE_TAG_PKID").toString()));
		SceneStore.close();
	}

	/**
	 * Calls the activity's localReceiver directly with an ACTION_READ_DATA intent carrying the
	 * words under EXTRA_DATA_TIMER.
	 */
	static void reply(TimerActivity timer, long... words)
	{
		timer.localReceiver.onReceive(timer, new Intent("ACTION_READ_DATA").putExtra("EXTRA_DATA_TIMER", words));
	}

	@Test
	public void timerReplies()
	{
		// One bulb, with data 0x8100FF000000L.
		TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, ScenesTest.withBulbs(0x8100FF000000L, 1)).create().get();
		long alarm = 0x153010151126L;	// 10:30:15, BCD
		// A header marking slots 1 and 2 with one entry only: dropped.
		reply(timer, (4L << 56) | 0b0110, alarm);
		assertEquals(0, timer.alarmItems.size());
		// With two entries they go to slots 1 and 2; an on alarm in slot 3, then the colours.
		reply(timer, (4L << 56) | 0b0110, alarm, alarm);
		// 0b1000 marks slot 3 alone, in a type-5 reply.
		reply(timer, (5L << 56) | 0b1000, alarm);
		// 0xF marks slots 0 to 3, and the four words after the header are their colours in order:
		// zero for slots 0–2, and 0x00FF00 with bit 32 set for slot 3.
		reply(timer, (6L << 56) | 0xF, 0, 0, 0, (1L << 32) | 0x00FF00);
		// Each row is rendered as TYPE.ID TIME COLOUR, in list order.
		String rows = "";
		for (Object row : timer.alarmItems)
			rows += ((Map) row).get("TYPE") + "." + ((Map) row).get("ID") + " " + ((Map) row).get("TIME") + " " + Long.toHexString((Long) ((Map) row).get("COLOUR")) + "; ";
		// Slots 1 and 2, given zero colour words, read ff000000, while slot 3's 0x00FF00 reads
		// ff00ff00, so each stored colour carries an FF top byte.
		assertEquals("4.1 10:30:15 ff000000; 4.2 10:30:15 ff000000; 5.3 10:30:15 ff00ff00; ", rows);
	}

	@Test
	public void harmlessMistakes()
	{
		Application app = RuntimeEnvironment.getApplication();
		Host host = new Host();
		// No bulbs: the scene editor sends nothing and a tap on a scene or a sleep time sends nothing.
		ScenesActivity scenes = host.start(ScenesActivity.class, new Intent());
		scenes.findViewById(R.id.ib_add).performClick();
		// host.drive() returns the activity that ib_add opened, here the scene editor.
		CustomClrActivity custom = (CustomClrActivity) host.drive();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// An empty name becomes title_untitled.
		((EditText) custom.findViewById(R.id.et_newname)).setText("");
		custom.findViewById(R.id.tb_confirm).performClick();
		host.drive();
		// The new scene is appended, so it is the last row.
		int last = scenes.sceneItems.size() - 1;
		Map row = (Map) scenes.sceneItems.get(last);
		assertEquals(app.getString(R.string.title_untitled), row.get("DATABASE_TAG_NAME"));
		// A tap on that row and then a sleep button are the sends that must not happen; the single
		// null check below covers both.
		scenes.listView.performItemClick(null, last, last);
		SleepActivity sleep = host.start(SleepActivity.class, new Intent());
		sleep.findViewById(R.id.bt_sleep1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		SceneStore.open(app);
		// The untitled scene is removed so the store ends as it began.
		SceneStore.deleteScene(SceneStore.findScene(row.get("DATABASE_TAG_PKID").toString()));
		SceneStore.close();
	}
}
