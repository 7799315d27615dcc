/*
 * Runs the main bulb control screen and the chain of child screens around it. onCreate sets up the
 * speech SDK, recognizer, handler and lists, marks a changed app version in shared preferences and
 * launches the bulb search screen with request code 0. onActivityResult routes each returned
 * result by request code. It replaces bulbs, bulbIps and selectedBulb, writes changes through
 * BulbDao, and may start the next screen: router connection 3, router list 4, new bulb 5 or bulb
 * list 1. onResume derives stateBits from selectedBulb and refreshes the power icon and text views
 * before posting stateSyncTask, which onPause removes.
 */
package com.cynero.inlit_w;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity
{
	private SharedPreferences prefs = null;

	List<Bulb> bulbs = null;
	Bulb selectedBulb = null;						// 用户操作只对界面上显示的灯泡，而不是对已保存列表操作

	/**
	 * Holds the swId of each entry in bulbs, in the same order; every branch that rebuilds bulbs
	 * rebuilds this list with it.
	 */
	List bulbIps = null;

	/**
	 * Id of the group whose bulbs are loaded, or -1 after a single bulb is chosen.
	 */
	int currentGroupId = -1;
	
	long lastSentBits = 0;
	long stateBits = 0;								// 当前希望实现的状态
	/**
	 * Three-float scratch array (hue, saturation, value) reused by onResume and allocated in
	 * onCreate.
	 */
	private float []hsvBuffer = null;

	Handler handler = null;

	ImageButton powerButton = null;

	String recognizedText = "";

	int voiceState = 0;

	Toast toast = null;

	/* 语音识别对象 */
	SpeechRecognizer recognizer;

	/* 设置语音识别参数 */
	final void applySpeechConfig()
	{
		// With this value the else branch runs, setting language zh_cn and accent mandarin.
		final String language = "mandarin";		// 传入的语言

		// 设置识别为中文
		if ("en_us".equals(language))
		{
			// 设置语言
			recognizer.setParameter("language", language);
		} else
		{
			// 设置语言
			recognizer.setParameter("language", "zh_cn");
			// 设置语言区域
			recognizer.setParameter("accent", language);
		}

		recognizer.setParameter("vad_bos", "4000"); 			// 设置静音超时时间，即用户多长时间不说话则当做超时处理

		// vad_eos 1000 后端点, 最后的静音截止时长, 识别最多等待1秒后就返回最终结果
		recognizer.setParameter("vad_eos", "1000");

		// 听写结果参数以及音频存放路径
		recognizer.setParameter("asr_ptt", "0");
		recognizer.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
	}

	/**
	 * Request codes are 0 bulb search, 1 bulb or group choice, 2 updated bulb list, 3 router
	 * connection option, 4 router SSID and 5 new bulb setup. The DAO is opened before the switch
	 * and closed after it, and only codes 1 and 2 end with a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.d("MainActivity", "onActivityResult >>>>>");

		// Starts true; only the AP-mode branch below clears it, so an empty scan also opens the
		// bulb list.
		boolean doJumpToBulbList = true;
		BulbDao.open(this);

		switch (requestCode)
		{
		case 0:															// 发起的BulbSearchActivityNoList
			if (resultCode == Activity.RESULT_OK && data != null && ("ACTION_CONFIG_DEV".equals(data.getAction()) || "ACTION_UPDATE_DEV".equals(data.getAction())))
			{
				// 把发现的灯泡加入数据库，并更新已有灯泡的状态
				ArrayList<Bulb> bulbsNew = data.getParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR");

				if (bulbsNew == null || bulbsNew.isEmpty())
				{
					Log.d("MainActivity", "Bulb is not found, jump to bulb list!");

					doJumpToBulbList = true;
				}
				else
				{													// 只以更新的bulb作为当前控制对象
					// The scanned bulbs become the working set, and the first one is selected.
					bulbs.clear();
					bulbs.addAll(bulbsNew);

					selectedBulb = bulbs.get(0);

					bulbIps.clear();
					for (Bulb bl: bulbs)
						bulbIps.add(bl.swId);

					// 判断bulb是处于AP还是STA模式，如果是处于STA模式，则
					//  跳到bulb选择列表，否则跳到连接路由器界面
					WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();

					Log.d("MainActivity", "WIInfo.getSSID(): " + wifiInfo.getSSID());
					int indexAp = -1;
					// Each check overwrites the last, so the final match decides; an SSID of
					// inlit_w101_ab gives 1. Only indexAp >= 0 is used.
					indexAp = wifiInfo.getSSID().toUpperCase().contains("InLit_WT100".toUpperCase()) ? 0 : indexAp;
					indexAp = wifiInfo.getSSID().toUpperCase().contains("InLit_W101".toUpperCase()) ? 1 : indexAp;
					indexAp = wifiInfo.getSSID().toUpperCase().contains("InLit_W3200".toUpperCase()) ? 2 : indexAp;

					if (indexAp >= 0)
					{
						Log.d("MainActivity", "Bulb is in AP mode, connect to router!");

						doJumpToBulbList = false;

						boolean justInstalled = prefs.getBoolean("PREF_ENTRY_JUST_INSTALL", true);
						int connPref = prefs.getInt("PREF_ENTRY_CONN_OPT", 2);

						// Either a fresh install or option 2 opens the router screen. The install
						// flag is then cleared, so later runs depend on the option alone; other
						// options open nothing here.
						if (justInstalled || connPref == 2)
						{
							Intent intent = new Intent(this, ConnRouterActivity.class);
							startActivityForResult(intent, 3);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("PREF_ENTRY_JUST_INSTALL", false);
							editor.commit();
						}
					}
					else
					{
						Log.d("MainActivity", "Bulb is in STA mode, jump to bulb list!");

						doJumpToBulbList = true;
					}

					// 将查到的Bulb更新到数据库
					for (Iterator iter = bulbsNew.iterator(); iter.hasNext(); )
					{
						Bulb bulb = (Bulb)iter.next();
						// The bulbsNew entries are the same objects as in bulbs, so clearing bit
						// 39 here also changes the working set.
						bulb.data &= ~(0x1l << 39);

						Log.d("MainActivity", bulb.toString());

						// Bulbs are matched by hwId. Unknown ones are inserted with the default title,
						// and SQLite gives them their id.
						Bulb bulbOld = BulbDao.getBulbByHwid(bulb.hwId);

						if (bulbOld == null)
						{
							// 将新的Bulb信息添加到数据库，_id标为-1
							BulbDao.insert(new Bulb(-1, bulb.hwId, bulb.swId, this.getResources().getString(R.string.title_untitled), bulb.data));

						}
						else
						{
							// A known bulb keeps its row id and title; only swId and data are
							// overwritten.
							bulbOld.swId = bulb.swId;
							bulbOld.data = bulb.data;
							BulbDao.update(bulbOld);
						}
					}

					// 根据扫描结果标记数据库中灯泡的在线状态，没发现的灯泡标为false
					List bblArray = BulbDao.getBulbList(true);
					// Each stored row starts offline and is set online when its hwid matches a
					// scanned bulb, ignoring case.
					for (Iterator iter = bblArray.iterator(); iter.hasNext(); )
					{
						Map bblMap = (Map)iter.next();
						bblMap.put("online", false);

						for (Iterator iter1 = bulbsNew.iterator(); iter1.hasNext(); )
						{
							Bulb bulb = (Bulb)iter1.next();
							if (bblMap.get("hwid").toString().equalsIgnoreCase(bulb.hwId))
							{
								bblMap.put("online", true);

								break;
							}
						}
					}

					for (Iterator iter = bblArray.iterator(); iter.hasNext(); )
					{
						Map bblMap = (Map)iter.next();
						if (bblMap.get("online").equals(false))
						{
							iter.remove();				// 通过Iterator边遍历边移除
						}
					}
				}

				if (doJumpToBulbList)
				{
					// Passes the current working set; after an empty scan it is whatever bulbs
					// held before.
					Intent intent = new Intent(this, TabBulbActivity.class).putParcelableArrayListExtra("PARCEL_BULB", (ArrayList)bulbs);
					startActivityForResult(intent, 1);
				}
			}

			break;
		case 1:				// 灯泡选择页面返回的结果
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				if (data.hasExtra("PARCEL_BULB"))
				{
					Bulb bulb = data.getParcelableExtra("PARCEL_BULB");			// 选择的bulb转到selectedBulb

					if (bulb != null)
					{
						bulbs.clear();
						bulbs.add(bulb);

						selectedBulb = bulbs.get(0);

						bulbIps.clear();
						bulbIps.add(bulb.swId);

						currentGroupId = -1;
					}
				}
				
				// Checked after PARCEL_BULB, so a group in the same result replaces a single-bulb
				// choice.
				if (data.hasExtra("PARCEL_GROUP"))
				{
					Group group = data.getParcelableExtra("PARCEL_GROUP");			// 选择的组的第一个bulb转到selectedBulb
					if (group != null)
					{
						currentGroupId = group.id;
						bulbs.clear();

						bulbIps.clear();

						// The pattern treats a run of commas as one separator, so "A,,B" yields A
						// and B; hwids with no stored bulb are skipped.
						String[] groupHwids = group.hwIds.split(",+");			// 直接用String.split分解出各个mac
						BulbDao.open(this);
						for (int i = 0; i < groupHwids.length; i++)
						{
							Bulb bulb = BulbDao.getBulbByHwid(groupHwids[i]);
							if (bulb != null)
							{
								bulbs.add(bulb);

								bulbIps.add(bulb.swId);
							}
						}
						
						// Left null when none of the group's hwids is found in the database.
						selectedBulb = bulbs.isEmpty() ? null : bulbs.get(0);
						
						BulbDao.close();
					}
				}
			}

			break;
		case 2:
			if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("PARCEL_BULB"))
			{
				ArrayList bulbsNew = data.getParcelableArrayListExtra("PARCEL_BULB");
				if (bulbsNew != null && !bulbsNew.isEmpty())
				{
					bulbs.clear();
					bulbs.addAll(bulbsNew);
					
					selectedBulb = bulbs.get(0);
					
					bulbIps.clear();
					for (Iterator iter = bulbs.iterator(); iter.hasNext(); )
					{
						Bulb bulb = (Bulb)iter.next();
						bulbIps.add(bulb.swId);
					}

					// 将列表中灯泡的状态更新到数据库
					for (Iterator iterator = bulbs.iterator(); iterator.hasNext(); )
					{
						Bulb bulb = (Bulb)iterator.next();

						// Only bulbs already stored are updated, and only their data; unknown ones
						// are not inserted.
						Bulb bulbOld = BulbDao.getBulbByHwid(bulb.hwId);
						if (bulbOld != null)
						{
							bulbOld.data = bulb.data;

							BulbDao.update(bulbOld);
						}
					}
				}
			}

			break;
		case 3:
			// Defaults to 2 when no data comes back; the value is stored and read again by the
			// request 0 branch.
			int connWay = 2;
			if (data != null)
			{
				connWay = data.getIntExtra("PREF_ENTRY_CONN_OPT", 2);
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PREF_ENTRY_CONN_OPT", connWay);
			editor.commit();
			
			// Only option 0 goes on to the router list.
			if (connWay == 0)
			{
				Intent intent = new Intent(this, RouterListActivity.class);
				startActivityForResult(intent, 4);		// getExtra里面有需要的SSID值
			}
			
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				String preSSID = prefs.getString("PREF_ENTRY_PREF_SSID", null);

				String newSSID = data.getStringExtra("EXTRA_DATA_SSID");
				
				// A changed SSID, or a null on either side, stores the new SSID and clears the
				// saved password; the same SSID keeps both.
				if (preSSID == null || newSSID == null || !newSSID.equals(preSSID))
				{
					editor = prefs.edit();
					editor.putString("PREF_ENTRY_PREF_SSID", newSSID);
					editor.putString("PREF_ENTRY_PREF_PASS", null);
					editor.commit();
				}
				
				startActivityForResult(new Intent(this, BulbNewActivity.class), 5);
			}
			break;
		case 5:
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				if ("ACTION_CONFIG_DEV".equals(data.getAction()))
				{
					Toast.makeText(this, this.getResources().getString(R.string.msg_cfg_bulb1), Toast.LENGTH_LONG).show();
				}
				if ("ACTION_CONFIG_DEV".equals(data.getAction()) || "ACTION_UPDATE_DEV".equals(data.getAction()))
				{
					ArrayList<Bulb> bulbsNew = data.getParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR");
					
					// An empty result reopens the bulb list with the current working set.
					if (bulbsNew == null || bulbsNew.isEmpty())
					{
						Log.d("MainActivity", "Bulb is not found, jump to bulb list!");

						Intent intent = new Intent(MainActivity.this, TabBulbActivity.class).putParcelableArrayListExtra("PARCEL_BULB", (ArrayList)bulbs);
						startActivityForResult(intent, 1);
					}
					else
					{
						bulbs.clear();
						bulbs.addAll(bulbsNew);

						selectedBulb = bulbs.get(0);

						bulbIps.clear();
						for (Iterator iterator = bulbs.iterator(); iterator.hasNext(); )
						{
							Bulb bulb = (Bulb)iterator.next();
							bulbIps.add(bulb.swId);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		
		BulbDao.close();
		
		String curFullMsg = "";
		// Other codes end here without a toast.
		if (requestCode == 1)
		{
			curFullMsg = String.format(this.getResources().getString(R.string.msg_sel_bulb), bulbs.size());
		}
		else if (requestCode == 2)
		{
			curFullMsg = String.format(this.getResources().getString(R.string.msg_upd_bulb), bulbs.size());
		}
		else
		{
			return;
		}
		
		// 两个'#'之间的部分用绿色高亮显示
		int idx1, idx2;
		String curMsg = null;
		idx1 = curFullMsg.indexOf('#');
		idx2 = curFullMsg.lastIndexOf('#');
		curMsg = curFullMsg.replace("#", "");
		SpannableString ssMsg = new SpannableString(curMsg);
		// The span runs from the first '#' to one before the last, matching the text once both
		// marks are removed. For "Found #3# bulbs", idx1 is 6 and idx2 is 8, so the span covers
		// the 3 at [6, 7). The format strings need both marks for these indices.
		ssMsg.setSpan(new ForegroundColorSpan(Color.GREEN), idx1, idx2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Toast.makeText(this, ssMsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * These listener and task objects are built once per activity, with this activity passed in.
	 */
	private InitListener speechListener = new MainSpeechInitListener(this);

	RecognizerListener speechCallback = new MainRecognizerListener(this);

	private Runnable stateSyncTask = new MainStateSyncTask(this);

	private View.OnClickListener clickListener = new MainClickListener(this);

	private View.OnLongClickListener longClickListener = new VoiceLongClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 应用程序必须在使用SDK的任何功能之前，调用此方法进行初始化
		SpeechUtility.createUtility(this, "appid=YOUR_APPID");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Log.d("MainActivity", "onCreate >>>>>");

		powerButton = (ImageButton)findViewById(R.id.ib_power);
		if (powerButton != null)
		{
			powerButton.setImageResource(R.drawable.main_power_off); 		// 使用ImageButton可以显示自定义图片
			powerButton.setOnClickListener(clickListener);
		}
		
		findViewById(R.id.ib_menu).setOnClickListener(clickListener);
		findViewById(R.id.ib_cfg0).setOnClickListener(clickListener);
		ImageButton clickView = (ImageButton)findViewById(R.id.ib_voice);
		clickView.setOnClickListener(clickListener);
		clickView.setOnLongClickListener(longClickListener);
		
		findViewById(R.id.ib1).setVisibility(View.GONE);
		findViewById(R.id.ib2).setVisibility(View.GONE);

		// 初始化语音识别部分
		toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		recognizer = SpeechRecognizer.createRecognizer(this, speechListener);

		hsvBuffer = new float[3];

		// 初始化Handler
		handler = new Handler();
		bulbs = new ArrayList<Bulb>();						// 可能允许某个灯选择多次，所以用List，而不是用Set
		bulbIps = new ArrayList<String>();

		// 版本号变化时标记为刚安装
		prefs = this.getSharedPreferences("com.cynero.inlit-w.Prefs", Context.MODE_PRIVATE);

		PackageInfo pInfo = null;
		try
		{
			pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		int verNew = pInfo.versionCode;
		int verOld = prefs.getInt("PREF_ENTRY_VER_NUM", 0);

		// A versionCode that differs from the stored one stores the new code and sets
		// PREF_ENTRY_JUST_INSTALL, which the request 0 branch reads. This includes a first run,
		// where the default 0 is read.
		if (verOld != verNew)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PREF_ENTRY_VER_NUM", verNew);
			editor.putBoolean("PREF_ENTRY_JUST_INSTALL", true);
			editor.commit();
		}

		// 启动灯泡扫描页面
		startActivityForResult(new Intent(this, BulbSearchActivityNoList.class), 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	protected void onPause()
	{
		Log.d("MainActivity", "onPause >>>>>");
		super.onPause();

		if (handler != null)							// 切换到其他应用时，关闭状态恢复显示
		{
			handler.removeCallbacks(stateSyncTask);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.d("MainActivity", "onResume >>>>>");

		// Nothing is refreshed or posted until a result has chosen at least one bulb.
		if (bulbs == null || bulbs.isEmpty() || bulbIps == null || bulbIps.isEmpty() || selectedBulb == null)
		{
			Log.d("MainActivity", "no bulb selected, abort!");

			return;
		}

		// These bits are cleared on selectedBulb.data itself, so the shared bulb object changes
		// too, before stateBits is copied from it.
		selectedBulb.data &= ~(0x1L << 46);
		selectedBulb.data &= ~(0x1L << 45);
		selectedBulb.data &= ~(0x1L << 43);
		selectedBulb.data &= ~(0x1L << 39);

		Color.colorToHSV((int)selectedBulb.getColour(), hsvBuffer);
		// Hue comes from the bulb colour and saturation is forced to 1. Value is brightness
		// channel 1 over 255, held at 0.005 or more, so brightness 0 gives 0.005.
		hsvBuffer[1] = 1;
		hsvBuffer[2] = selectedBulb.getBrightness(1) / 255.f;
		if (hsvBuffer[2] < 0.005f)
			hsvBuffer[2] = 0.005f;

		// Bits 47 and 44 are set on the copy only.
		stateBits = selectedBulb.data | (0x1l << 47) | (0x1l << 44);
		// When bits 32 to 39 are 0, the low 32 bits are replaced by the brightness in bits 24 to
		// 31; brightness 200 gives 0xC8000000 there.
		if ((stateBits & (0xffl << 32)) == 0)
		{
			stateBits &= ~0xffffffffl;
			stateBits |= (((long)selectedBulb.getBrightness(1)) << 24);
		}
		else if ((stateBits & (0xffl << 32)) == 0x100000000l)
		{
			stateBits &= ~0xffffffffl;				// clear raw color part

			// When those bits equal 1, the low 32 bits take the HSV colour with alpha 0, masked to
			// 32 bits before the OR.
			stateBits |= (((long)Color.HSVToColor(0, hsvBuffer)) & 0xffffffffl);
		}

		Log.i("MainActivity", "on updating ui ...");

		// Bit 40 selects the power-on icon.
		if ((stateBits & (0x1l << 40)) == (0x1l << 40))
			powerButton.setImageResource(R.drawable.main_power_on);
		else
			powerButton.setImageResource(R.drawable.main_power_off);

		((TextView)findViewById(R.id.tv1)).setText(Integer.toString(selectedBulb.getBrightness(0)));
		((TextView)findViewById(R.id.tv2)).setText(selectedBulb.title);
		((TextView)findViewById(R.id.tv3)).setText(selectedBulb.hwId);
		
		// Posted once per resume; onPause removes any pending post.
		handler.post(stateSyncTask);
	}
}
