package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceLevelTest
{
	@After
	public void tearDown()
	{
		// The fake source is removed so later tests do not hear this steady level.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void levelGoesToBulbs() throws Exception
	{
		Host.wifi("HomeRouter");
		// The microphone hears a steady level of 300, one buffer every 20 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking)
			{
				// The samples are −300, yet the expected state holds 300 (0x12C) in its low bits,
				// so the level is taken as a magnitude.
				Arrays.fill(buffer, offset, offset + size, (short) -300);
				try
				{
					Thread.sleep(20);
				} catch (InterruptedException e)
				{
					// An interrupted read reports 0 samples instead of a full buffer.
					return 0;
				}
				return size;
			}
		});
		ArrayList<Bulb> bulbs = new ArrayList<Bulb>();
		for (int i = 0; i < 2; i++)
			bulbs.add(new Bulb(-1, Host.bulbs().mac(i), Host.bulbs().address(i), "Lamp", 0x9100FFFFFFFFL));
		VoiceActivity voice = new Host().start(VoiceActivity.class, new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs));

		voice.micButton.performClick();
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, VoiceActivity.recorder.getRecordingState());
		assertEquals(R.drawable.record_on, shadowOf(voice.micButton.getDrawable()).getCreatedFromResId());
		// At 20 ms per buffer, 100 ms of recording yields about five buffers.
		Thread.sleep(100);
		voice.micButton.performClick();
		assertEquals(R.drawable.record_off, shadowOf(voice.micButton.getDrawable()).getCreatedFromResId());
		Thread.sleep(100);
		Host.runServices();
		assertEquals(0x91000000012CL, MainControlTest.state(0, 0x91000000012CL));
		assertEquals(0x91000000012CL, MainControlTest.state(1, 0x91000000012CL));
	}
}
