/*
 * Runs device setup and data exchange on a background worker thread. Each request carries an
 * origin intent whose action selects one of four jobs: joining a device to a router, finding
 * devices again, writing a packet to devices, or reading values back. The configuration path
 * depends on a model number taken from the current Wi-Fi SSID. Model 0 posts an HTTP form over TCP
 * port 80, while models 1 and 2 broadcast a UDP command on port 988. Discovery broadcasts a probe
 * on port 988 and turns the replies into hwid/swid maps, and each swid is then sent an encoded
 * packet over TCP port 8080. The socket arrays, the datagram socket and the aborted flag are
 * static and shared across requests; onStartCommand sets the flag to stop loops early, and results
 * go out as local broadcasts.
 */
package com.cynero.inlit_w;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An IntentService, so onHandleIntent handles queued requests one at a time on a single worker
 * thread.
 */
public class BulbIntentService extends IntentService {
	private static final String TAG = "BolbIntentService";

	private static final String[] demoMacAddrs = new String[]{"DEMO_MAC_ADDR_","DEMO_MAC_ADDR0","DEMO_MAC_ADDR1","DEMO_MAC_ADDR2","DEMO_MAC_ADDR3","DEMO_MAC_ADDR4"};
	/**
	 * Only index 0 is read in this class: the access-point address, read once at class load from
	 * the system property bulb.ap.address with a built-in default. It serves as the HTTP Host, the
	 * TCP target and the value compared with the gateway.
	 */
	private static final String[] demoIpAddrs = new String[]{System.getProperty("bulb.ap.address", "192.168.16.254"),"DEMO_IP_ADDR0","DEMO_IP_ADDR1","DEMO_IP_ADDR2","DEMO_IP_ADDR3","DEMO_IP_ADDR4"};
	/**
	 * These three arrays run in parallel: slot i holds a socket and its buffered streams, and
	 * closeSocket clears all three together. Being static, open sockets outlive one request and
	 * can be reused by the next.
	 */
	private static Socket sockets[] = null;
	private static BufferedInputStream inputStreams[] = null;
	private static BufferedOutputStream outputStreams[] = null;
	/**
	 * Opened lazily by openDatagramSocket and set back to null by closeDatagramSocket; each
	 * discovery or station configuration opens and closes its own.
	 */
	private static DatagramSocket datagramSocket = null;
	
	/**
	 * Written on the main thread by onStartCommand and read by loops on the worker thread;
	 * onHandleIntent clears it as each request starts.
	 */
	private static boolean aborted = false;

	/**
	 * Saved configurations and connection info report an SSID wrapped in double quotes, so "Home"
	 * is matched as "\"Home\""; plainFormat covers the unquoted form.
	 */
	private final String quotedSsidFormat = "\"%s\"";
	private final String plainFormat = "%s";
	/**
	 * Element 0 is the HTTP header template, with Host and Content-Length placeholders; element 1
	 * is the form body, filled with the encoded SSID and password.
	 */
	private final String[] routerCommands = new String[]{
			"POST /goform/ser2netconfigAT HTTP/1.1\r\nHost: %s\r\nConnection: keep-alive\r\nAuthorization: Basic YWRtaW46YWRtaW4=\r\nContent-Length: %d\r\n\r\n",
			"netmode=2&wifi_conf=%s,auto,%s&RstaChe=1&Get_MAC=?&net_commit=1&out_trans=0"};

	/**
	 * For SSID Home and password pw this yields {(AP2STA)(Home)(pw)}; the values go in as given,
	 * without encoding.
	 */
	private final String ap2staCommandFormat ="{(AP2STA)(%s)(%s)}";
	private final String whoCommand = "{(WHO)}";

	/**
	 * Sends the router credentials to the access point in one HTTP request and returns the first
	 * field after the Get_MAC marker in the reply. It returns null if either credential is null,
	 * there is no reply, or the marker is missing.
	 */
	private String configureRouter(String routerSsid, String routerPswd) {
		String hwid = null, httpPacket = null;

		if (routerSsid != null && routerPswd != null) {

			// Uri.encode percent-encodes spaces and commas, so a comma in the SSID cannot split
			// the comma-separated wifi_conf value.
			String body = String.format(routerCommands[1], Uri.encode(routerSsid), Uri.encode(routerPswd));
			// Content-Length uses the character count, which matches the byte count because the
			// encoded body is all ASCII.
			String header = String.format(routerCommands[0], demoIpAddrs[0], body.length());
			StringBuilder builder = new StringBuilder();

			builder.append(header);
			builder.append(body);

			httpPacket = builder.toString();

			byte[] data = httpPacket.getBytes();

			// Slot 0 must exist before connectSocket, which does nothing when the arrays are
			// missing or too short.
			ensureSockets(1);

			connectSocket(0, demoIpAddrs[0], 80);

			writeSocket(0, data, data.length);

			// Returns at most 512 bytes and stops at end of stream or after the 2-second read
			// timeout; it returns null if the connect failed and no stream was set.
			byte[] reply = readSocket(0);

			closeSocket(0);

			if (reply != null) {
				String message = new String(reply);
				// Example: for a reply containing "Get_MAC=? AB12, ok\r\n", the text after the
				// marker splits on spaces, commas, CR and LF into AB12 and ok, so the hwid is
				// AB12.
				int macIndex = message.indexOf("Get_MAC=? ");
				if (macIndex != -1) {
					String afterMac = message.substring(macIndex + "Get_MAC=? ".length());
					String[] macFields = afterMac.split("[ ,\r\n]+");
					if (macFields.length > 0) {
						hwid = macFields[0];
					}
				}
			}
		}

		return hwid;
	}

	/**
	 * Broadcasts a probe and gathers maps until receiving times out. With a null hwid it collects
	 * every valid reply; with an hwid it returns as soon as that device answers and ignores the
	 * others.
	 */
	private List discoverAdm(String hwid) {
		List list = new ArrayList();

		openDatagramSocket();

		String handshake = "HLK";
		sendDatagram(handshake.getBytes(), handshake.length(), getBroadcastAddress(), 988);

		try {
			// Exits only through a break on a matching hwid or through the IOException thrown when
			// 2 seconds pass with no datagram.
			while (true) {
				byte[] datagrampackage = receiveDatagram();
				// receiveDatagram returns the whole 256-byte buffer, so the string also carries
				// the unused zero characters after the reply text.
				String message = new String(datagrampackage, 0, datagrampackage.length);
				// return value unused; the matching below is case-sensitive
				message.toUpperCase(Locale.getDefault());
				// Example: "ADM(a)(b)(h1,h2)(s1)" splits into ADM, a, b, h1,h2 and s1, so items[3]
				// holds the hwids and items[4] the swids.
				String[] items = message.split("[()]+");
				for (int i = 0; i < items.length; i++) {
					Log.d(TAG, items[i] + ":" + items[i].length());
				}

				if (items.length > 4 && items[0].equals("ADM")) {
					String[] hwids = items[3].split(",+");
					String[] swids = items[4].split(",+");
					Map map = new HashMap();
					// Only a field made entirely of commas splits into zero parts; an empty field
					// still gives one empty string.
					if (hwids.length > 0) {
						map.put("hwid", hwids[0]);
						if (swids.length > 0) {
							map.put("swid", swids[0]);
						} else {
							// A reply with no swid is kept only when the phone's gateway is the
							// access-point address, which then stands in as the swid.
							if (demoIpAddrs[0].equals(getGatewayAddress().getHostAddress())) {
								map.put("swid", demoIpAddrs[0]);
							} else {
								continue;
							}
						}

						// With no target hwid, every reply is kept and listening continues; with a
						// target, a match ends the loop and other devices are skipped.
						if (hwid == null) {
							list.add(map);
							continue;
						} else if (hwids[0].equals(hwid)) {
							list.add(map);
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Closing here makes the next discovery open a fresh socket.
		closeDatagramSocket();

		return list;
	}

	/**
	 * Grows the socket arrays to hold at least num slots but never shrinks them. Growing closes
	 * every open socket first and then reallocates through the recursive call.
	 */
	private void ensureSockets(int num){
		if(sockets == null){
			sockets = new Socket[num];
			inputStreams = new BufferedInputStream[num];
			outputStreams = new BufferedOutputStream[num];
		} else if(sockets.length < num) {
			closeAllSockets();
			ensureSockets(num);
		}
	}

	/**
	 * Reuses an open socket in the slot only if its remote address text and port match; otherwise
	 * it closes the slot and connects again. A host given as a name never equals the numeric
	 * address text, so it is reconnected on every call.
	 */
	private void connectSocket(int index, String host, int port) {

		if(sockets != null){
			if(sockets.length > index){

				if(sockets[index] != null){
					if( sockets[index].getInetAddress() == null
							|| sockets[index].getInetAddress().getHostAddress() == null
							|| !host.equalsIgnoreCase(sockets[index].getInetAddress().getHostAddress())
							|| sockets[index].getPort() != port){
						closeSocket(index);
					}
				}

				if(sockets[index] == null){
					try {
						sockets[index] = new Socket();
						// The 2-second read timeout limits how long readSocket blocks. Linger
						// makes close wait up to 2 seconds for unsent data, and the connect itself
						// may take up to 3 seconds.
						sockets[index].setSoTimeout(2000);
						sockets[index].setSoLinger(true, 2);
						sockets[index].connect(new InetSocketAddress(host, port), 3000);

						// If the connect throws, the unconnected socket stays in the slot with no
						// streams. The next call then sees a null remote address, closes it and
						// tries again.
						if (sockets[index].isConnected()){
							inputStreams[index] = new BufferedInputStream(sockets[index].getInputStream());
							outputStreams[index] = new BufferedOutputStream(sockets[index].getOutputStream());
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Writes through the buffered stream and flushes so the bytes leave before the following read.
	 * Nothing happens if the slot has no stream.
	 */
	private void writeSocket(int index, byte[] data, int length) {
		if(outputStreams != null)
			if(outputStreams.length > index){
				if(outputStreams[index] != null) {
					Log.d(TAG, "Write Socket Output Stream");
					try {
						outputStreams[index].write(data, 0, length);
						outputStreams[index].flush();
					} catch (SocketException e){
						// Clearing the slot on a socket error forces connectSocket to reconnect on
						// the next attempt.
						closeSocket(index);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}

	/**
	 * Does nothing unless openDatagramSocket has succeeded; send errors are only logged.
	 */
	private void sendDatagram(byte[] datagrampack, int length, InetAddress address, int port) {

		if(datagramSocket != null){

			Log.d(TAG, "Send datagram package through port:" + port);
			try {
				datagramSocket.send(new DatagramPacket(datagrampack, length, address, port));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the first device that answers a WHO probe and records its hwid, then broadcasts the
	 * AP2STA command with the credentials. The command is sent even when no device answered, in
	 * which case null is returned.
	 */
	private String configureStation(String routerSsid, String routerPswd) {
		String hwid = null;

		if (routerSsid != null && routerPswd != null) {
			List mapList = discoverAdm2(null);
			Iterator it = mapList.iterator();
			if (it.hasNext()) {
				Map map0 = (Map) it.next();
				hwid = map0.get("hwid").toString();
			}

			String payload = String.format(ap2staCommandFormat, routerSsid, routerPswd);

			byte[] payloadbyte = payload.getBytes();

			// The password is masked in the log line.
			Log.d(TAG, String.format(ap2staCommandFormat, routerSsid, "***"));

			openDatagramSocket();

			sendDatagram(payloadbyte, payloadbyte.length, getBroadcastAddress(), 988);

			// drain replies until the receive times out
			try {
				// Replies are read and thrown away until 2 seconds pass with none, so this step
				// always lasts at least 2 seconds.
				while (true) {
					receiveDatagram();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			closeDatagramSocket();
		}
		return hwid;
	}

	/**
	 * Works like discoverAdm but with the WHO probe and another reply layout. Example:
	 * "{(X)(ADM_2)(y)(h1)(s1)}" splits into {, X, ADM_2, y, h1, s1 and }, giving the tag at index
	 * 2, the hwid at 4 and the swid at 5.
	 */
	private List discoverAdm2(String hwid) {
		List list = new ArrayList();

		openDatagramSocket();

		// Using the character count as the length works because the command is ASCII.
		sendDatagram(whoCommand.getBytes(), whoCommand.length(), getBroadcastAddress(), 988);

		try {
			while (true) {
				byte[] datagrampackage = receiveDatagram();
				String message = new String(datagrampackage, 0, datagrampackage.length);
				// return value unused; the matching below is case-sensitive
				message.toUpperCase(Locale.getDefault());
				String[] items = message.split("[()]+");
				Log.d(TAG, message+":"+message.length());
				for (int i = 0; i < items.length; i++) {
					Log.d(TAG, items[i] + ":" + items[i].length());
				}

				if (items.length > 5 && items[2].equals("ADM_2")) {
					String[] hwids = items[4].split(",+");
					String[] swids = items[5].split(",+");
					Map map = new HashMap();
					if (hwids.length > 0) {
						map.put("hwid", hwids[0]);
						if (swids.length > 0) {
							map.put("swid", swids[0]);
						} else {
							// Unlike discoverAdm, there is no gateway fallback here; a reply
							// without a swid is dropped.
							continue;
						}

						Log.d(TAG, "map:"+map.toString());

						if (hwid == null) {
							list.add(map);
							continue;
						} else if (hwids[0].equals(hwid)) {
							list.add(map);
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		closeDatagramSocket();

		return list;
	}

	/**
	 * Needs sockets to be non-null; its only caller, ensureSockets, checks that first.
	 */
	private void closeAllSockets() {
		for (int i = 0; i < sockets.length; i++) {
			closeSocket(i);
		}

		sockets = null;
		inputStreams = null;
		outputStreams = null;
	}

	/**
	 * Fills one 512-byte buffer and returns a copy trimmed to the bytes received. An empty array
	 * means nothing arrived before the timeout or end of stream; null means the slot had no
	 * stream.
	 */
	private byte[] readSocket(int index) {
		byte[] data = null;

		byte[] datapack = new byte[512];
		int datasum = 0;

		if(inputStreams != null)
			if(inputStreams.length > index){
				if(inputStreams[index] != null) {
					Log.d(TAG, "Read Socket Input Stream");

					try {

						do {
							// Each read fills only the space still free. The loop stops when the
							// buffer is full, when read returns -1 or 0, or when the timeout
							// throws, and the bytes already read are kept.
							int len = inputStreams[index].read(datapack, datasum, datapack.length - datasum);
							if (len > 0) {
								datasum = datasum + len;
							}
							else {
								break;
							}
						} while(datasum < datapack.length);

					} catch (IOException e) {
						e.printStackTrace();
					}

					data = Arrays.copyOf(datapack, datasum);
				}
			}

		return data;
	}

	/**
	 * Binds to any free local port, allows broadcast, and sets the 2-second timeout that ends
	 * every receive loop.
	 */
	private void openDatagramSocket() {
		if(datagramSocket == null){
			try {
				Log.d(TAG, "Open datagram socket with port:");
				datagramSocket = new DatagramSocket();
				datagramSocket.setBroadcast(true);
				datagramSocket.setSoTimeout(2000);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shuts down both directions, then closes the streams and the socket. The finally block
	 * empties the slot even if a close throws, so the next connectSocket always starts a new
	 * connection.
	 */
	private void closeSocket(int index) {
		if (sockets != null) {
			if (sockets.length > index) {
				if (sockets[index] != null) {
					try {
						Log.d(TAG, "Close Socket Input Output Stream");
						if(!sockets[index].isInputShutdown())
							sockets[index].shutdownInput();
						if(!sockets[index].isOutputShutdown())
							sockets[index].shutdownOutput();

						if(inputStreams[index] != null)
							inputStreams[index].close();
						if(outputStreams[index] != null)
							outputStreams[index].close();

						Log.d(TAG, "Close Socket");
						if(!sockets[index].isClosed())
							sockets[index].close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						inputStreams[index] = null;
						outputStreams[index] = null;
						sockets[index] = null;
					}
				}
			}
		}
	}

	/**
	 * Blocks for up to 2 seconds. On silence the timeout exception propagates, which is how
	 * callers leave their loops; a null return means no socket was open.
	 */
	private byte[] receiveDatagram() throws IOException {
		byte[] datagrampackage = null;

		if (datagramSocket != null) {
			byte[] buf = new byte[256];
			DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
			datagramSocket.receive(datagramPacket);
			datagrampackage = datagramPacket.getData();
		}

		return datagrampackage;
	}

	private void closeDatagramSocket() {
		if (datagramSocket != null) {
			Log.d(TAG, "close datagram socket");
			datagramSocket.close();
			datagramSocket = null;
		}
	}

	/**
	 * DhcpInfo holds addresses with the first octet in the lowest byte, so byte k is taken from
	 * bits k*8 up. With a 24-bit netmask, the network part of the IP is kept and the last octet
	 * becomes 255. Returns null when there is no DHCP info.
	 */
	private InetAddress getBroadcastAddress() {
		InetAddress broadcastAddress = null;
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpinfo = manager.getDhcpInfo();
		if (dhcpinfo != null) {
			int broadcast = (dhcpinfo.ipAddress & dhcpinfo.netmask) | ~dhcpinfo.netmask;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++)
				quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

			try {
				broadcastAddress = InetAddress.getByAddress(quads);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Could not get dhcp info");
		}

		return broadcastAddress;
	}

	/**
	 * Uses the same byte-order conversion as getBroadcastAddress, applied to the DHCP gateway.
	 */
	private InetAddress getGatewayAddress() {
		InetAddress gatewayAddress = null;
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpinfo = manager.getDhcpInfo();
		if (dhcpinfo != null) {
			int gateway = dhcpinfo.gateway;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++)
				quads[k] = (byte) ((gateway >> k * 8) & 0xFF);

			try {
				gatewayAddress = InetAddress.getByAddress(quads);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Could not get dhcp info");
		}

		return gatewayAddress;
	}

	/**
	 * Compares the SSID in uppercase against three model names. Each later check overrides an
	 * earlier one, so an SSID containing several names gets the highest number; -1 means none
	 * matched.
	 */
	public int detectModel(){
		int model = -1;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info.getSSID();

		//check models
		String deviceModel0 = "InLit_WT100".toUpperCase();
		String deviceModel1 = "InLit_W101".toUpperCase();
		String deviceModel2 = "InLit_W3200".toUpperCase();

		if(ssid.toUpperCase().contains(deviceModel0)){
			model = 0;
		}

		if(ssid.toUpperCase().contains(deviceModel1)){
			model = 1;
		}

		if(ssid.toUpperCase().contains(deviceModel2)){
			model = 2;
		}

		return model;
	}

	/**
	 * The name passed to the superclass names the worker thread.
	 */
	public BulbIntentService() {
		super("BolbIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The real request sits in the EXTRA_ORIGIN_INTENT extra; without it, the intent is ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Intent originIntent = intent.getParcelableExtra("EXTRA_ORIGIN_INTENT");
		if (originIntent != null) {
			// An abort affects only work that is already running; the flag is cleared here before
			// each request begins.
			aborted = false;

			if ("ACTION_CONFIG_DEV".equals(originIntent.getAction())) {
				LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
				List bulbList = new ArrayList();
				List mapList = new ArrayList();

				// The model is read from the network the phone is on before the switch to the
				// router below.
				int deviceModel = detectModel();

				//Configure device access to the router if needed
				String hwid=null;
				switch (deviceModel){
					case 0:
						hwid = configureRouter(originIntent.getStringExtra("EXTRA_ROUTER_SSID"), originIntent.getStringExtra("EXTRA_ROUTER_PSWD"));
						break;
					case 1:
					case 2:
						hwid = configureStation(originIntent.getStringExtra("EXTRA_ROUTER_SSID"), originIntent.getStringExtra("EXTRA_ROUTER_PSWD"));
						break;
					default:
						hwid = null;
				}

				//wait until the wifi network is the same as the router ssid
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				// Only saved networks are searched. If the router SSID is not among them,
				// discovery is skipped and an empty list is broadcast.
				List configuredList = wifi.getConfiguredNetworks();

				WifiConfiguration wificonf = null;
				if(configuredList!=null){
					Iterator it = configuredList.iterator();
					while(it.hasNext()) {
						if (aborted) {
							Log.i(TAG, "Opt Aborted");
							break;
						}

						WifiConfiguration wifiConfiguration = (WifiConfiguration) it.next();
						if (wifiConfiguration.SSID.equals(String.format(quotedSsidFormat, originIntent.getStringExtra("EXTRA_ROUTER_SSID")))) {
							wificonf = wifiConfiguration;
							break;
						}
					}
				}
				if(wificonf != null){
					// Passing true disables the other saved networks. The loop then polls every
					// 500 ms until Wi-Fi is connected to the router SSID, with no limit other than
					// abort.
					if(wifi.enableNetwork(wificonf.networkId, true)){
						boolean ifUp=false;
						while(!ifUp){
							if (aborted) {
								Log.i(TAG, "Opt Aborted");
								break;
							}

							NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							WifiInfo wifiinfo = wifi.getConnectionInfo();
							if(wifiinfo != null && networkInfo != null){
								if(networkInfo.isConnected()){
									if(String.format(quotedSsidFormat, originIntent.getStringExtra("EXTRA_ROUTER_SSID")).equals(wifiinfo.getSSID())
											|| String.format(plainFormat, originIntent.getStringExtra("EXTRA_ROUTER_SSID")).equals(wifiinfo.getSSID())){
										break;
									}
								}
							}
							SystemClock.sleep(1000 / 2);
						}
					}

					// Discovery runs only if configuration returned an hwid, which happens only
					// for models 0, 1 and 2, so foundMaps below is never null.
					if(hwid != null){
						//route ip is 192.168.16.254
						//Discover ADM(s)

						int attempts = 5;

						// Five discovery rounds, each taking at least 2 seconds. Results are
						// merged through Map equality, so the same hwid and swid pair is kept
						// once.
						while (attempts-- > 0){
							if (aborted) {
								Log.i(TAG, "Opt Aborted");
								break;
							}

							List foundMaps=null;
							switch (deviceModel){
								case 0:
									foundMaps = discoverAdm(hwid);
									break;
								case 1:
								case 2:
									foundMaps = discoverAdm2(hwid);
									break;
								default:
									break;
							}
							Iterator it = foundMaps.iterator();
							while (it.hasNext()) {
								if (aborted) {
									Log.i(TAG, "Opt Aborted");
									break;
								}

								Map map = (Map) it.next();
								if (!mapList.contains(map)) {
									mapList.add(map);
								}
							}
						}

						//Traverse all ADM(s)
						byte[] packet = Bulb.encodePacket(8796093022208L);
						Iterator it = mapList.iterator();
						while (it.hasNext()) {
							if (aborted) {
								Log.i(TAG, "Opt Aborted");
								break;
							}
							Map map = (Map) it.next();
							// The swid from discovery becomes the TCP host contacted on port 8080.
							Bulb bulb = new Bulb(-1, map.get("hwid").toString(), map.get("swid").toString(), "", 159433480994815L);
							if (bulb.swId != null) {
								int attempts_read = 3;
								// Up to three connect, write and read attempts, stopping at the
								// first non-empty reply. The bulb is added to the list whether or
								// not a reply was decoded.
								while (attempts_read-- > 0) {
									if (aborted) {
										Log.i(TAG, "Opt Aborted");
										break;
									}

									ensureSockets(1);

									connectSocket(0, bulb.swId, 8080);
									writeSocket(0, packet, packet.length);
									byte[] reply = readSocket(0);

									if (reply != null && reply.length > 0) {
										bulb.data = Bulb.decodeData(reply);
										break;
									}

								}
							}

							bulbList.add(bulb);
						}

					}
				}

				//Configuration finished
				if (!aborted) {
					// An aborted run sends no broadcast, so a listener gets no result for it.
					lbc.sendBroadcast(new Intent().setAction("ACTION_CONFIG_DEV").putParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR", (ArrayList) bulbList));
				}
			}
			else if ("ACTION_UPDATE_DEV".equals(originIntent.getAction())) {
				LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
				List bulbList = new ArrayList();
				List mapList = new ArrayList();
				List list = new ArrayList();

				// Three discovery rounds; an unknown model (-1) runs both probe types in each
				// round.
				int attempts = 3;

				int deviceModel = detectModel();

				while(attempts-- > 0){
					if (aborted) {
						Log.i(TAG, "Opt Aborted");
						break;
					}

					list.clear();

					switch (deviceModel){
						case 0:
							list.addAll(discoverAdm(null));
							break;
						case 1:
						case 2:
							list.addAll(discoverAdm2(null));
							break;
						default:
							list.addAll(discoverAdm(null));
							list.addAll(discoverAdm2(null));
					}



					if (list != null) {
						Iterator it = list.iterator();
						while (it.hasNext()) {
							if (aborted) {
								Log.i(TAG, "Opt Aborted");
								break;
							}

							Map map = (Map) it.next();
							if (!mapList.contains(map)) {
								mapList.add(map);
							}
						}
					}
				}

				byte[] packet = Bulb.encodePacket(8796093022208L);
				Iterator it = mapList.iterator();
				while (it.hasNext()) {
					Map map = (Map) it.next();
					Bulb bulb = new Bulb(-1, map.get("hwid").toString(), map.get("swid").toString(), "", 159437775962111L);
					if(bulb.swId != null){
						int attempts_read = 3;
						// Abort is checked only in this inner condition, so after an abort the
						// remaining bulbs are still added to the list without being contacted.
						while (attempts_read-- > 0 && !aborted) {
							ensureSockets(1);
							connectSocket(0, bulb.swId, 8080);
							writeSocket(0, packet, packet.length);
							byte[] reply = readSocket(0);
							if (reply != null && reply.length > 0) {
								bulb.data = Bulb.decodeData(reply);
								break;
							}
						}
					}
					bulbList.add(bulb);
				}

				if (!aborted) {
					lbc.sendBroadcast(new Intent().setAction("ACTION_UPDATE_DEV").putParcelableArrayListExtra("EXTRA_DEVICE_HW_ADDR", (ArrayList) bulbList));
				}
			}
			else if ("ACTION_WRITE_DATA".equals(originIntent.getAction())) {
				// EXTRA_DATA_TYPEOF names another extra that holds the long value; if that extra
				// is missing, 0 is encoded.
				String typeOf = originIntent.getStringExtra("EXTRA_DATA_TYPEOF");
				if(typeOf != null){
					byte[] packet = Bulb.encodePacket(originIntent.getLongExtra(typeOf, 0L));
					String[] swId = originIntent.getStringArrayExtra("EXTRA_DEVICE_IP_ADDR");
					if(swId != null){

						// Each address gets the socket slot with the same index. Slots stay open
						// after the request and are reused when the next request targets the same
						// address and port.
						ensureSockets(swId.length);

						// Write only: no reply is read and nothing is broadcast.
						for(int i = 0;i<swId.length;i++){

							connectSocket(i, swId[i], 8080);
							writeSocket(i, packet, packet.length);
						}
					}
				}
			}
			else if ("ACTION_READ_DATA".equals(originIntent.getAction())) {
				String typeOf = originIntent.getStringExtra("EXTRA_DATA_TYPEOF");
				if(typeOf != null){
					long dataParcel = originIntent.getLongExtra(typeOf, 0L);
					byte[] packet = Bulb.encodePacket(dataParcel);
					String[] swId = originIntent.getStringArrayExtra("EXTRA_DEVICE_IP_ADDR");
					if(swId != null){

						ensureSockets(swId.length);

						for(int i = 0;i< swId.length;i++){
							if (aborted) {
								Log.i(TAG, "Opt Aborted");
								break;
							}

							int attempts_read = 3;
							while (attempts_read-- > 0) {
								if (aborted) {
									Log.i(TAG, "Opt Aborted");
									break;
								}

								connectSocket(i, swId[i], 8080);
								writeSocket(i, packet, packet.length);
								byte[] reply = readSocket(i);

								if (reply != null && reply.length > 0) {
									// The reply is cut into 8-byte chunks and any leftover bytes
									// are dropped, so a 20-byte reply yields two values.
									long[] data = new long[reply.length/8];
									for(int j=0;j<data.length;j++){
										data[j]=Bulb.decodeData(Arrays.copyOfRange(reply, j*8, (j+1)*8-1));
										// Bits 40 to 47 of the requested value, moved up by 16 to
										// bits 56 to 63, are ORed into every decoded value.
										data[j]|=(dataParcel& 0x0000ff0000000000L)<<16;
									}
									// Sends one broadcast per device, holding the value array
									// under the key named by typeOf.
									if (!aborted)
										LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction("ACTION_READ_DATA").putExtra("EXTRA_DATA_TYPEOF", typeOf).putExtra(typeOf, data));

									break;
								}
							}
						}
					}
				}
			}
			else {
				if (originIntent.getAction() == null)
					Log.w(TAG, "intent has no action");
			}
		}
	}

	/**
	 * Runs on the main thread before the intent joins the queue, so an abort takes effect while
	 * the worker is busy. The abort intent is still queued afterwards; when its turn comes,
	 * onHandleIntent clears the flag and matches no action.
	 */
	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		super.onStartCommand(intent, flag, startId);
		if("ACTION_ABORT_OPT".equals(((Intent)intent.getParcelableExtra("EXTRA_ORIGIN_INTENT")).getAction())){
			aborted = true;
		}
		return START_NOT_STICKY;
	}
}
