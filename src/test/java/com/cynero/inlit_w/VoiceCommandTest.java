/*
 * The test drives ib_voice against the SpeechRecognizer stub. A long press starts listening, a
 * press stops it, and the latest toast shows each stage and then the recognized words.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Long press on the voice button listens, a press stops, what was said is shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceCommandTest
{
	@Test
	public void saidWordsAreShown()
	{
		// The stub splits this text on spaces into two results. The expected toast 开灯 shows they
		// are joined without a separator.
		System.setProperty("speech.text", "开 灯");
		try
		{
			MainActivity main = new Host().start(MainActivity.class, null);
			View voice = main.findViewById(R.id.ib_voice);

			voice.performLongClick();
			assertEquals(main.getString(R.string.msg_voice_listen), ShadowToast.getTextOfLatestToast());
			voice.performClick();
			assertEquals(main.getString(R.string.msg_voice_process), ShadowToast.getTextOfLatestToast());
			// The stub posts its results to the main looper, so the toast changes only after
			// idling.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("开灯", ShadowToast.getTextOfLatestToast());

			// A press while not listening does nothing.
			voice.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("开灯", ShadowToast.getTextOfLatestToast());
		} finally
		{
			// The property is cleared so that later recognizers report no speech instead of these
			// words.
			System.clearProperty("speech.text");
		}
	}
}
