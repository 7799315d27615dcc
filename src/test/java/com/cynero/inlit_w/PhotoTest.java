package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest
{
	@Test
	public void labelsPickColours() throws Exception
	{
		Host.wifi("HomeRouter");
		ArrayList<Bulb> bulbs = new ArrayList<Bulb>();
		for (int i = 0; i < 2; i++)
			bulbs.add(new Bulb(-1, Host.bulbs().mac(i), Host.bulbs().address(i), "Lamp", 0x9100FFFFFFFFL));
		PhotoActivity photo = new Host().start(PhotoActivity.class, new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs));

		// The gallery hands back a picture, red on the left half and blue on the right.
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.RED);
		canvas.clipRect(100, 0, 200, 100);
		canvas.drawColor(Color.BLUE);
		File file = new File(photo.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		photo.findViewById(R.id.ib_add).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		draw(photo);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// Each label is dragged onto its half of the picture.
		int width = photo.picker.getWidth(), height = photo.picker.getHeight();
		for (int i = 0; i < 2; i++)
		{
			float[] at = photo.picker.getLabelPosition(i);
			touch(photo, MotionEvent.ACTION_DOWN, at[0], at[1]);
			touch(photo, MotionEvent.ACTION_MOVE, width * (1 + 2 * i) / 4f, height / 2f);
			touch(photo, MotionEvent.ACTION_UP, width * (1 + 2 * i) / 4f, height / 2f);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.runServices();
		assertEquals(0x910000FF0000L, MainControlTest.state(0, 0x910000FF0000L));
		assertEquals(0x9100000000FFL, MainControlTest.state(1, 0x9100000000FFL));
	}

	static void draw(Activity activity)
	{
		android.view.View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void touch(PhotoActivity photo, int action, float x, float y)
	{
		photo.picker.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}
}
