/*
 * Checks that the photo colour picker sends each bulb the colour under its label. pick() feeds a
 * two-coloured PNG back through the gallery result and draws the screen. drag() moves labels 1 and
 * 2 and runs the queued services. Each bulb's word is then checked through MainControlTest.state.
 * One PhotoActivity serves both rounds, so the second pick replaces the first picture, and each
 * round picks before it drags.
 */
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
		ArrayList<Bulb> bulbs = Host.found();
		// Two bulbs must be found, since the flags and the drags index bulbs 0 and 1.
		assertEquals(2, bulbs.size());
		// Each colour goes out under the found bulb's control and mode bytes.
		long[] flags = { bulbs.get(0).data & 0xFFFF00000000L, bulbs.get(1).data & 0xFFFF00000000L };
		// The found bulbs go in under PARCEL_BULB, the key the other tests also use for bulb
		// lists.
		PhotoActivity photo = new Host().start(PhotoActivity.class, new Intent().putParcelableArrayListExtra("PARCEL_BULB", bulbs));

		// A wide picture, red on the left half and blue on the right, fills the view's width.
		pick(photo, halves(200, 100, Color.RED, Color.BLUE));
		// Read after pick, which has drawn the screen, so these are the laid-out sizes.
		int width = photo.picker.getWidth(), height = photo.picker.getHeight();
		// A quarter and three quarters of the width are the middles of the red and blue halves: in
		// a 400-pixel view, label 1 goes to 100 and label 2 to 300, both at mid-height.
		drag(photo, width / 4f, width * 3 / 4f, height / 2f);
		// Red is 0xFF0000 in the low three bytes, ORed under bulb 0's kept upper bytes; the
		// expected word is passed in and must come back unchanged.
		assertEquals(flags[0] | 0xFF0000L, MainControlTest.state(0, flags[0] | 0xFF0000L));
		assertEquals(flags[1] | 0xFFL, MainControlTest.state(1, flags[1] | 0xFFL));

		// A tall picture, yellow on the left half and magenta on the right, is drawn centred and
		// narrower than the view: each label goes onto its half.
		pick(photo, halves(40, 90, Color.YELLOW, Color.MAGENTA));
		// photo.photo's width is taken as the drawn picture's width; a quarter of it either side
		// of the view's centre is the middle of each colour half.
		float quarter = photo.photo.getWidth() / 4f;
		// For a picture drawn 200 wide in a 400-wide view, the labels land at 150 and 250.
		drag(photo, width / 2f - quarter, width / 2f + quarter, height / 2f);
		assertEquals(flags[0] | 0xFFFF00L, MainControlTest.state(0, flags[0] | 0xFFFF00L));
		assertEquals(flags[1] | 0xFF00FFL, MainControlTest.state(1, flags[1] | 0xFF00FFL));
	}

	/**
	 * drawColor fills the whole bitmap with left, then the clip limits the second fill to columns
	 * from width/2 on: for width 200, columns 0–99 are left and 100–199 right, and an odd width
	 * gives the middle column to right.
	 */
	static Bitmap halves(int width, int height, int left, int right)
	{
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(left);
		canvas.clipRect(width / 2, 0, width, height);
		canvas.drawColor(right);
		return picture;
	}

	/** The gallery hands back the picture; the view is drawn and the picture fitted to it. */
	static void pick(PhotoActivity photo, Bitmap picture) throws Exception
	{
		// The picture is written to the activity's cache directory so it can be handed back as a
		// file URI in the result below.
		File file = new File(photo.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		photo.findViewById(R.id.ib_add).performClick();
		// ib_add must have started an activity for result; taking it from the shadow's queue also
		// gives the intent to answer.
		ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The result is delivered against the intent that was started, with RESULT_OK and the file
		// URI as its data.
		shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		draw(photo);
		// Half a second of main-looper time lets work posted while the picture loads run before
		// sizes are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Labels 1 and 2 are dragged to x1 and x2 at height y; the colours under them are sent. */
	static void drag(PhotoActivity photo, float x1, float x2, float y)
	{
		float[] to = { x1, x2 };
		for (int i = 0; i < 2; i++)
		{
			// Each label is pressed where it currently is, so the touch lands on that label.
			float[] at = photo.picker.getLabelPosition(i);
			touch(photo, MotionEvent.ACTION_DOWN, at[0], at[1]);
			touch(photo, MotionEvent.ACTION_MOVE, to[i], y);
			touch(photo, MotionEvent.ACTION_UP, to[i], y);
		}
		// Idle time and runServices after both drags let the colour sends reach the bulbs before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.runServices();
	}

	static void draw(Activity activity)
	{
		android.view.View root = activity.getWindow().getDecorView();
		// Drawing the decor view into an offscreen bitmap runs the views' draw code; createBitmap
		// throws if the window has zero width or height.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void touch(PhotoActivity photo, int action, float x, float y)
	{
		// Down time and event time are both now and metaState is 0, giving a single-pointer event
		// at x, y.
		photo.picker.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}
}
