package com.cynero.inlit_w;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the launcher activity with two stand-in bulbs on loopback, plays
 * Android's part until a screen waits for the user, prints what it shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Host.bulbs();
		Host.wifi(System.getProperty("wifi.ssid", "HomeRouter"));
		Host host = new Host();
		host.start(MainActivity.class, null);
		Activity screen = host.drive();
		// A TabBulbActivity is not printed itself: Host.tab gives its BulbsActivity tab instead,
		// and that tab is what is printed and saved.
		if (screen instanceof TabBulbActivity)
			screen = Host.tab(BulbsActivity.class, screen);
		System.out.println("=== " + screen.getClass().getSimpleName() + " shows:");
		System.out.print(Host.text(screen.getWindow().getDecorView()));
		Host.save(screen, "target/screen.png");
		System.out.println("=== saved as target/screen.png");
		for (String line : Host.bulbs().log())
			System.out.println("bulb stand-in: " + line);
	}
}
