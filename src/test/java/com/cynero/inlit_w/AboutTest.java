/*
 * Drives the about screen through the Host helper: it reads the version line, clicks help, then
 * clicks the intro image through its four drawables and expects Host.drive to come back to the
 * same about activity.
 */
package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** About shows the manifest's version; help pages through the intro and comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutTest
{
	@Test
	public void versionAndIntroPages()
	{
		Host host = new Host();
		AboutActivity about = host.start(AboutActivity.class, null);
		assertEquals("Software version: 1.0", ((TextView) about.findViewById(R.id.tv_about_softver)).getText().toString());

		about.findViewById(R.id.ib_help).performClick();
		Activity intro = host.drive();
		assertTrue(intro instanceof IntroActivity);
		ImageView page = (ImageView) intro.findViewById(R.id.ib_intro);
		int[] pages = { R.drawable.intro1, R.drawable.intro2, R.drawable.intro3, R.drawable.intro4 };
		for (int i = 0; i < pages.length; i++)
		{
			// Each click moves one page on, so the fourth click ends the intro instead of showing
			// a fifth image.
			assertEquals(pages[i], shadowOf(page.getDrawable()).getCreatedFromResId());
			page.performClick();
		}
		// The same about instance must come back, not a new one.
		assertEquals(about, host.drive());
	}
}
