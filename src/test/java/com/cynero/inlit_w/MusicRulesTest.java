/*
 * Exercises MusicIntentService's rules directly: commands go in as intents run through
 * Host.runService, and the test reads the service's static player state, track index and the info
 * it broadcasts. Robolectric's media player knows three 1 s tracks and one path that fails to
 * load, and treats a call its state forbids as an error. Further tests feed
 * VisualizerCaptureListener FFT frames and read the bulb writes it starts, and open the music
 * screens with no bulbs.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicRulesTest
{
	/**
	 * The last ACTION_REQUEST_INFO broadcast, set by the receiver registered in setUp when the
	 * main looper runs; runService idles that looper, so it is current after send.
	 */
	Intent info;

	@Before
	public void setUp()
	{
		MusicTest.fresh();
		// A call the player's state does not allow puts it in its error state, as on a phone.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// Each track lasts 1000 ms, which ends() waits out.
		for (String track : new String[] {"/a", "/b", "/c"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Setting this path as the data source throws, the case of a missing file.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/gone"), new IOException("no such file"));
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver()
		{
			@Override public void onReceive(Context context, Intent intent)
			{
				info = intent;
			}
		}, new IntentFilter("ACTION_REQUEST_INFO"));
	}

	/**
	 * extras come as key, value pairs: Integer values go in as int extras, anything else as
	 * Serializable; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static void send(String action, Object... extras)
	{
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2)
		{
			if (extras[i + 1] instanceof Integer)
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
		}
		// The command rides in EXTRA_ORIGIN_INTENT of an intent addressed to the service.
		Host.runService(new Intent(RuntimeEnvironment.getApplication(), MusicIntentService.class).putExtra("EXTRA_ORIGIN_INTENT", intent));
	}

	/**
	 * Rows shaped like the media store's, keyed by the DATA column that holds the path to play.
	 */
	static ArrayList<Map<String, Object>> list(String... paths)
	{
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String path : paths)
		{
			HashMap<String, Object> track = new HashMap<String, Object>();
			track.put(MediaStore.Audio.Media.DATA, path);
			list.add(track);
		}
		return list;
	}

	/** Asserts the player's state and track. */
	static void is(int state, int track)
	{
		assertEquals("state", state, MusicIntentService.playerState);
		assertEquals("track", track, MusicIntentService.trackIndex);
	}

	@Test
	public void playerStates()
	{
		send("ACTION_UPDATE_LIST", "EXTRA_LIST", list("/a", "/b", "/c"));
		// Pause with nothing playing leaves the player idle.
		send("ACTION_PAUSE");
		is(MusicIntentService.STATE_IDLE, 0);
		send("ACTION_STOP");
		is(MusicIntentService.STATE_STOPPED, 0);
		// Seek while stopped: prepared again, at the new place.
		send("ACTION_SEEK", "EXTRA_SEEK_TO", 300);
		is(MusicIntentService.STATE_PREPARED, 0);
		send("ACTION_REQUEST_INFO");
		assertEquals(300, info.getIntExtra("EXTRA_POSITION", -1));
		// A command without an action is ignored.
		send(null);
		send("ACTION_PLAY");
		is(MusicIntentService.STATE_PLAYING, 0);
		// Previous from the first track wraps to the last, index 2; next from there wraps back to
		// 0.
		send("ACTION_PREV");
		is(MusicIntentService.STATE_PLAYING, 2);
		send("ACTION_NEXT");
		is(MusicIntentService.STATE_PLAYING, 0);
		send("ACTION_PAUSE");
		is(MusicIntentService.STATE_PAUSED, 0);
		// Next while paused moves to track 1 but leaves it unprepared, so the duration reads 0
		// until a seek prepares it.
		send("ACTION_NEXT");
		is(MusicIntentService.STATE_IDLE, 1);
		send("ACTION_REQUEST_INFO");
		assertEquals(0, info.getIntExtra("EXTRA_DURATION", -1));
		send("ACTION_SEEK", "EXTRA_SEEK_TO", 400);
		is(MusicIntentService.STATE_PREPARED, 1);
		send("ACTION_REQUEST_INFO");
		assertEquals(1000, info.getIntExtra("EXTRA_DURATION", -1));
		assertEquals(400, info.getIntExtra("EXTRA_POSITION", -1));
		// A track whose file is gone leaves the player idle.
		send("ACTION_UPDATE_LIST", "EXTRA_LIST", list("/gone"));
		send("ACTION_PLAY");
		is(MusicIntentService.STATE_IDLE, 0);
		// An empty list: previous stays on the first place and play finds nothing.
		send("ACTION_UPDATE_LIST", "EXTRA_LIST", list());
		send("ACTION_PREV");
		send("ACTION_PLAY");
		is(MusicIntentService.STATE_IDLE, 0);
	}

	/** A track of 1 s ends. */
	static void ends()
	{
		// 1000 ms matches each track's length, so one call carries a playing track to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void modesAtTrackEnd()
	{
		// Sequence: on to the next track; after the last, done.
		send("ACTION_UPDATE_LIST", "EXTRA_LIST", list("/a", "/b", "/c"), "EXTRA_MODE", MusicIntentService.MODE_LIST_CYC);
		send("ACTION_PLAY");
		ends();
		is(MusicIntentService.STATE_PLAYING, 1);
		// EXTRA_TRACK alone switches the playing track without a new list.
		send("ACTION_UPDATE_LIST", "EXTRA_TRACK", 2);
		is(MusicIntentService.STATE_PLAYING, 2);
		ends();
		is(MusicIntentService.STATE_COMPLETED, 2);
		// List repeat: after the last, the first.
		send("ACTION_UPDATE_LIST", "EXTRA_MODE", MusicIntentService.MODE_LIST_RPT);
		send("ACTION_PLAY");
		ends();
		is(MusicIntentService.STATE_PLAYING, 0);
		// Single repeat: the same track again.
		send("ACTION_UPDATE_LIST", "EXTRA_MODE", MusicIntentService.MODE_TRACK_RPT);
		ends();
		is(MusicIntentService.STATE_PLAYING, 0);
		send("ACTION_REQUEST_INFO");
		// A position under 1000 shows the track started over instead of staying at its end.
		assertTrue(info.getIntExtra("EXTRA_POSITION", -1) < 1000);
	}

	@Test
	public void listUpdates()
	{
		send("ACTION_UPDATE_LIST", "EXTRA_LIST", list("/a", "/b", "/c"));
		send("ACTION_NEXT");
		// Next, then play: track 1, /b, is playing.
		send("ACTION_PLAY");
		is(MusicIntentService.STATE_PLAYING, 1);
		// Shuffled: the playing track is found again and goes on.
		send("ACTION_UPDATE_LIST", "EXTRA_LIST", list("/c", "/a", "/b"));
		// /b now sits at index 2.
		is(MusicIntentService.STATE_PLAYING, 2);
		// The playing track left the list: back to the first, stopped.
		send("ACTION_UPDATE_LIST", "EXTRA_LIST", list("/a", "/c"));
		is(MusicIntentService.STATE_IDLE, 0);
	}

	/** What the listener sends for an FFT whose only sound (magnitude 100) is in band; 0 when nothing. */
	static long sent(VisualizerCaptureListener listener, int band)
	{
		// 128 bytes form four bands of 32; every even byte, the real part of each pair, gets 100
		// and the odd bytes stay 0, so each pair's magnitude is 100 and band 1 fills bytes 32, 34
		// … 62.
		byte[] fft = new byte[128];
		for (int i = band * 32; i < band * 32 + 32; i += 2)
			fft[i] = 100;
		listener.onFftDataCapture(null, fft, 44100);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// No service started means nothing was sent for this frame.
		if (service == null)
			return 0;
		Intent write = service.getParcelableExtra("EXTRA_ORIGIN_INTENT");
		assertEquals("ACTION_WRITE_DATA", write.getAction());
		assertEquals("127.0.0.2", write.getStringArrayExtra("EXTRA_DEVICE_IP_ADDR")[0]);
		// EXTRA_DATA_TYPEOF names the extra that holds the value.
		return write.getLongExtra(write.getStringExtra("EXTRA_DATA_TYPEOF"), 0);
	}

	@Test
	public void spectrumColours()
	{
		VisualizerCaptureListener listener = new VisualizerCaptureListener(Robolectric.buildIntentService(MusicIntentService.class).create().get());
		// The listener reads these statics on each frame, so setting them here decides what goes
		// out.
		MusicIntentService.bulbAddresses = new String[] {"127.0.0.2"};
		MusicIntentService.playerState = MusicIntentService.STATE_PLAYING;
		// The bulb's colour: red brightest, then green (0x80), blue, white. Band 0 drives the two
		// brightest, scaled by their share: red 100, green 50.
		MusicIntentService.bulbData = 0x00FF8040L;
		// The sent value keeps bulbData's order in its low four bytes, white, red, green, blue,
		// with 0x91 above them: here red 0x64 = 100 and green 0x32 = 50.
		assertEquals(0x910000643200L, sent(listener, 0));
		// Band 3 drives none of the colours: all four bytes are 0.
		assertEquals(0x910000000000L, sent(listener, 3));
		// Band 1 drives the third brightest (blue, 0x40): 64*100/255 = 25.
		assertEquals(0x910000000019L, sent(listener, 1));
		// White brightest, the rest even: white takes band 0, red the next place.
		MusicIntentService.bulbData = 0xFF000000L;
		// White's byte reads 0x64 = 100; red, second with a value of 0, scales to 0.
		assertEquals(0x910064000000L, sent(listener, 0));
		// Nothing goes out while the player is not playing, or without bulbs.
		MusicIntentService.playerState = MusicIntentService.STATE_PAUSED;
		assertEquals(0, sent(listener, 0));
		MusicIntentService.playerState = MusicIntentService.STATE_PLAYING;
		MusicIntentService.bulbAddresses = null;
		assertEquals(0, sent(listener, 0));
	}

	/** A media store that answers no cursor, as when storage is unavailable. */
	public static class NoTracks extends MusicTest.Tracks
	{
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
	}

	@Test
	public void screensWithoutBulbs()
	{
		Host host = new Host();
		host.start(MusicActivity.class, new Intent());
		// Without bulbs the music screen starts only ACTION_REQUEST_LIST services, and none of
		// them is run here.
		for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			assertEquals("ACTION_REQUEST_LIST", ((Intent) service.getParcelableExtra("EXTRA_ORIGIN_INTENT")).getAction());
		// No tracks from the media store: the track list opens empty.
		Robolectric.setupContentProvider(NoTracks.class, "media");
		MusicListActivity tracks = host.start(MusicListActivity.class, new Intent());
		assertEquals(0, ((ListView) tracks.findViewById(R.id.lv_musiclist_list)).getCount());
		host.start(PhotoActivity.class, new Intent());
		host.start(VoiceActivity.class, new Intent());
		// One second lets each screen's posted work run and log.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		for (String tag : new String[] {"MusicActivity", "PhotoActivity", "VoiceActivity"})
		{
			boolean logged = false;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
				logged |= "m_BBulb == null, abort!".equals(item.msg);
			assertTrue(tag, logged);
		}
	}
}
