package com.cynero.inlit_w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import bulbstandin.BulbStandIn;

/**
 * Plays Android's part for the start and the tests: starts the activities and services that the
 * app asks for, hands results back, and hosts a tab's activity.
 */
class Host
{
	/**
	 * Null until bulbs() first runs, and never replaced after that, so every later test talks to
	 * the same two bulbs and sees the state they were left in.
	 */
	static BulbStandIn bulbs = null;

	/** The bulb stand-in with two bulbs on loopback, once per JVM. */
	static BulbStandIn bulbs()
	{
		if (bulbs == null)
			bulbs = BulbStandIn.start(2);
		return bulbs;
	}

	/** The stand-in's bulbs as discovery hands them (the ACTION_UPDATE_DEV service run, as at a first launch), in its order. */
	static ArrayList<Bulb> found()
	{
		unstore();
		final ArrayList<Bulb> found = new ArrayList<Bulb>();
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				found.addAll(intent.<Bulb>getParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR"));
			}
		};
		Context app = RuntimeEnvironment.getApplication();
		// found is filled when the main looper delivers the local broadcast; runService idles that
		// looper before it returns, which is why unregistering right after it is enough.
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("ACTION_UPDATE_DEV"));
		runService(new Intent(app, BulbIntentService.class).putExtra("EXTRA_ORIGIN_INTENT", new Intent("ACTION_UPDATE_DEV")));
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		found.sort(Comparator.comparing((Bulb bulb) -> bulb.swId));
		return found;
	}

	/** The stand-in's bulbs are not stored yet, as at a first launch (the store outlives a test). */
	static void unstore()
	{
		BulbDao.open(RuntimeEnvironment.getApplication());
		// Each MAC is deleted repeatedly until the lookup returns null, so duplicate rows for the
		// same bulb left by earlier tests go too; open and close bracket the whole sweep.
		for (int i = 0; i < 2; i++)
			for (Bulb old; (old = BulbDao.getBulbByHwid(bulbs().mac(i))) != null; )
				BulbDao.delete(old);
		BulbDao.close();
	}

	/** Wi-Fi on this machine: the broadcast address is 127.0.0.1; ssid is the network the phone is on. */
	static void wifi(String ssid)
	{
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f;
		dhcp.netmask = 0xffffffff;
		dhcp.gateway = 0x0100007f;
		shadowOf(manager).setDhcpInfo(dhcp);
		// Only the SSID is set; LaunchTest's two launches differ by nothing else.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(manager).setConnectionInfo(info);
	}

	/**
	 * Android's part in a bulb setup: the phone knows the router, and is back on it once the bulb
	 * stand-in has the router setting (or after 20 s, so a setup that never reaches it fails).
	 */
	static void rejoin(final String router)
	{
		Context app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration known = new WifiConfiguration();
		// WifiConfiguration holds SSIDs in double quotes, so HomeRouter is stored as "HomeRouter"
		// with the quotes.
		known.SSID = "\"" + router + "\"";
		wifi.addNetwork(known);
		// Wi-Fi is reported as connected from the start, so only the SSID change made by the
		// thread below marks the phone being back on the router.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		final WifiInfo onRouter = ShadowWifiInfo.newInstance();
		shadowOf(onRouter).setSSID(router);
		Thread phone = new Thread(() -> {
			try
			{
				// 4000 polls 5 ms apart make the 20 s; when they run out the router is reported
				// anyway.
				for (int i = 0; i < 4000 && !router.equals(bulbs().routerSsid()); i++)
					Thread.sleep(5);
			} catch (InterruptedException e)
			{
				// An interrupt leaves the connection info as it was.
				return;
			}
			shadowOf(wifi).setConnectionInfo(onRouter);
		});
		// Daemon, so a thread still polling cannot keep the test JVM alive.
		phone.setDaemon(true);
		phone.start();
	}

	/** The bulb stand-in applies what it receives on its own threads: waits up to 5 s for done. */
	static void await(BooleanSupplier done)
	{
		// 250 tries 20 ms apart make the 5 s; on timeout or interrupt it returns quietly, so
		// callers must check the condition again themselves, as MainControlTest.state does.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			try
			{
				Thread.sleep(20);
			} catch (InterruptedException e)
			{
				return;
			}
	}

	/**
	 * Activities this host started, newest at the head; drive() never pops the bottom one.
	 */
	final Deque<Activity> stack = new ArrayDeque<Activity>();

	<T extends Activity> T start(Class<T> cls, Intent intent)
	{
		// start and next build without a parent; only tab passes one.
		T activity = build(cls, intent, null);
		stack.push(activity);
		return activity;
	}

	/**
	 * The parent is set before setup() runs the lifecycle, so the activity already has it in
	 * onCreate.
	 */
	static <T extends Activity> T build(Class<T> cls, Intent intent, Activity parent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		if (parent != null)
			shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}

	/** The activity that from asked for next (for a result), started as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		// Takes the oldest pending for-result request of from, checks that it names cls, and
		// builds it with that same intent; the result is put on no stack, so the caller hands
		// results back itself.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return build(cls, intent, null);
	}

	/** The tab activity's first tab, hosted with the tab activity as its parent. */
	static <T extends Activity> T tab(Class<T> cls, Activity tabs)
	{
		// The tab gets the tab activity's own intent, so it reads the same extras.
		return build(cls, tabs.getIntent(), tabs);
	}

	Activity top()
	{
		return stack.peek();
	}

	/** Runs what the app asked for until the top screen waits for the user. */
	Activity drive()
	{
		// Order matters: the looper is idled first so posted work can start services or screens;
		// services run before any new screen is built; a finished screen is popped only when one
		// remains beneath it.
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null)
			{
				runService(service);
				continue;
			}
			Activity top = stack.peek();
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null)
			{
				// Built with the request's own intent, which finishTo later passes back as the
				// request.
				stack.push(build(classOf(next.intent), next.intent, null));
				continue;
			}
			// A lone finishing activity is returned as it is, since nothing below it could take
			// its result.
			if (top.isFinishing() && stack.size() > 1)
			{
				stack.pop();
				finishTo(top, stack.peek());
				continue;
			}
			return top;
		}
	}

	/** Hands a finished activity's result back to the one that started it. */
	static void finishTo(Activity child, Activity parent)
	{
		// The child's intent stands for the original request, so the parent can match the request
		// code it used; result code and data come from the child's shadow, and the idle runs
		// whatever onActivityResult posted.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static void runService(Intent service)
	{
		Class<? extends IntentService> cls = Host.<IntentService>classOf(service);
		Intent origin = service.getParcelableExtra("EXTRA_ORIGIN_INTENT");
		// ACTION_ABORT_OPT goes through startCommand with flags 0 and start id 1, the
		// onStartCommand path; every other command is handed to handleIntent directly.
		if (origin != null && "ACTION_ABORT_OPT".equals(origin.getAction()))
			Robolectric.buildIntentService(cls, service).create().startCommand(0, 1);
		else
			Robolectric.buildIntentService(cls, service).create().handleIntent();
		// Idling afterwards delivers the local broadcasts and UI work the service posted before
		// the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs every service started so far. */
	static void runServices()
	{
		Intent service;
		// Idles first so services started from posted work are queued too; ones started while
		// others run are picked up by the same loop.
		shadowOf(Looper.getMainLooper()).idle();
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			runService(service);
	}

	@SuppressWarnings("unchecked")
	static <T> Class<T> classOf(Intent intent)
	{
		try
		{
			// Unchecked: T must match the named class; a name that does not load surfaces as
			// IllegalStateException.
			return (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The texts a screen shows, list rows included, one per line. */
	static String text(View view)
	{
		StringBuilder builder = new StringBuilder();
		text(view, builder);
		return builder.toString();
	}

	private static void text(View view, StringBuilder builder)
	{
		// A view that is INVISIBLE or GONE is skipped together with everything inside it.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty text views add no blank line; buttons are TextViews, so their labels count too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			builder.append(((TextView) view).getText()).append('\n');
		// Rows are built fresh from the adapter with no view to reuse, so rows off screen are read
		// too; the AdapterView's own children are not walked, which would repeat the rows.
		if (view instanceof AdapterView)
		{
			Adapter adapter = ((AdapterView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				text(adapter.getView(i, null, (ViewGroup) view), builder);
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text(((ViewGroup) view).getChildAt(i), builder);
		}
	}

	/** Saves what the activity shows as a PNG. */
	static void save(Activity activity, String path) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// A root not laid out yet, with width or height 0, falls back to 480 by 800.
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measured and laid out at exactly that size before drawing, so the tree draws at the size
		// of the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path))
		{
			// PNG is lossless, so the quality 100 has no effect; the try closes the stream.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
