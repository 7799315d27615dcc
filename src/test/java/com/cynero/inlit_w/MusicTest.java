package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest
{
	/** The phone's MediaStore with three tracks. */
	public static class Tracks extends ContentProvider
	{
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores its arguments and always returns the same three rows; durations 61000, 1000 and
		 * 3725000 ms read as 01:01, 00:01 and 01:02:05.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA});
			cursor.addRow(new Object[] {"One", "A", 61000, "/sdcard/one.mp3"});
			cursor.addRow(new Object[] {"Two", "B", 1000, "/sdcard/two.mp3"});
			cursor.addRow(new Object[] {"Three", "C", 3725000, "/sdcard/three.mp3"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A new process: the player's statics as Android would find them. */
	static void fresh()
	{
		// A visualizer left by an earlier test is released through the service's own
		// ACTION_RELEASE before the statics are cleared.
		if (MusicIntentService.visualizer != null)
			Host.runService(new Intent(RuntimeEnvironment.getApplication(), MusicIntentService.class)
					.putExtra("EXTRA_ORIGIN_INTENT", new Intent("ACTION_RELEASE")));
		// Each test starts with no list, track 0, list-cycle mode and no bulbs.
		MusicIntentService.playlist = null;
		MusicIntentService.trackIndex = 0;
		MusicIntentService.playMode = MusicIntentService.MODE_LIST_CYC;
		MusicIntentService.bulbAddresses = null;
	}

	@Before
	public void setUp()
	{
		fresh();
		Host.wifi("HomeRouter");
		Robolectric.setupContentProvider(Tracks.class, "media");
		// Durations match the store's, keyed by the same DATA paths, so the player and the list
		// agree.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/one.mp3"), new ShadowMediaPlayer.MediaInfo(61000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/two.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/three.mp3"), new ShadowMediaPlayer.MediaInfo(3725000, 0));
	}

	@Test
	public void music() throws Exception
	{
		ArrayList<Bulb> bulbs = new ArrayList<Bulb>();
		// Both bulbs carry 0xFFFFFFFF in their low four bytes: white, red, green and blue all at
		// 0xFF.
		bulbs.add(new Bulb(-1, Host.bulbs().mac(0), Host.bulbs().address(0), "Lamp", 0x9100FFFFFFFFL));
		bulbs.add(new Bulb(-1, Host.bulbs().mac(1), Host.bulbs().address(1), "Lamp", 0x9100FFFFFFFFL));
		Host host = new Host();
		MusicActivity music = host.start(MusicActivity.class, new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs));
		host.drive();
		music.findViewById(R.id.ib_list).performClick();
		MusicListActivity list = (MusicListActivity) host.drive();
		ListView rows = (ListView) list.findViewById(R.id.lv_musiclist_list);
		// Rows 0 and 2 pick one.mp3 and three.mp3; confirm makes them the playlist.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 2, 2);
		list.findViewById(R.id.tb_confirm).performClick();
		host.drive();
		music.findViewById(R.id.ib_play).performClick();
		host.drive();
		assertEquals("one.mp3", ((TextView) music.findViewById(R.id.tv_song_info)).getText().toString());
		assertEquals(R.drawable.music_pause, shown(music, R.id.ib_play));

		// The visualizer's FFT: band 0 at magnitude 100, the rest silent.
		shadowOf(MusicIntentService.visualizer).setSource(new ShadowVisualizer.VisualizerSource()
		{
			@Override public int getFft(byte[] fft)
			{
				// Fills the first quarter, band 0 of four, at magnitude 100; the rest stays 0.
				for (int i = 0; i < fft.length / 4; i += 2)
					fft[i] = 100;
				return 0;
			}
		});
		HistVisualizerView view = MusicActivity.visualizer;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		shadowOf(MusicIntentService.visualizer).triggerDataCapture();
		view.draw(new Canvas(bitmap));
		// The view is read as 64 units: the middle of unit 0, in band 0's loud part, and the
		// middle of unit 40, in the silent part, must differ in colour.
		int unit = view.getWidth() / 64;
		assertNotEquals(bitmap.getPixel(unit * 40 + unit / 2, view.getHeight() / 2), bitmap.getPixel(unit / 2, view.getHeight() / 2));
		Host.runServices();
		// All four colours tie at 0xFF, so by the tie rule white and red take band 0 at full
		// share, 0x64 = 100 each, and green and blue stay 0.
		assertEquals(0x910064640000L, MainControlTest.state(0, 0x910064640000L));
		assertEquals(0x910064640000L, MainControlTest.state(1, 0x910064640000L));

		music.findViewById(R.id.ib_next).performClick();
		// Next moves to three.mp3, the other picked track; a second lets the screen refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		host.drive();
		assertEquals("three.mp3", ((TextView) music.findViewById(R.id.tv_song_info)).getText().toString());

		// Seek to the middle of the bar: the player goes on from 00:31:02 of 01:02:05.
		SeekBarView bar = music.seekBar;
		// Half of 3725000 ms is 1862500 ms, 31:02.5; after a second's play the label still starts
		// 00:31:0.
		float middle = bar.getWidth() / 2f;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, middle, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		host.drive();
		assertTrue(Host.text(music.getWindow().getDecorView()).contains("00:31:0"));
		assertEquals(MusicIntentService.STATE_PLAYING, MusicIntentService.playerState);

		music.findViewById(R.id.ib_prev).performClick();
		// Previous returns to one.mp3; the mode button moves list cycle on to list repeat.
		music.findViewById(R.id.ib_mode).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		host.drive();
		assertEquals("one.mp3", ((TextView) music.findViewById(R.id.tv_song_info)).getText().toString());
		assertEquals(R.drawable.music_rpt, shown(music, R.id.ib_mode));
		assertEquals(MusicIntentService.MODE_LIST_RPT, MusicIntentService.playMode);

		// A call rings and is answered: playback pauses; it ends: playback goes on.
		TelephonyManager phone = (TelephonyManager) music.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook pause the player; idle resumes it.
		for (int call : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE})
		{
			shadowOf(phone).setCallState(call);
			music.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			host.drive();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));	// the screen's next look at the player
			host.drive();
			assertEquals(call == TelephonyManager.CALL_STATE_IDLE ? MusicIntentService.STATE_PLAYING : MusicIntentService.STATE_PAUSED, MusicIntentService.playerState);
		}
	}

	static int shown(Activity activity, int id)
	{
		// The resource the button's drawable was created from, which tells which icon is shown.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
