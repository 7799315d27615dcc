/*
 * start binds the UDP socket, one TCP listener per bulb address and one HTTP listener, each served
 * by a daemon thread. Every accepted connection gets its own daemon thread. Per-bulb arrays and
 * router settings change only under this object's lock, so commands from several connections apply
 * one at a time. close sets closed and closes every kept socket, so blocked receive and accept
 * calls throw and their loops return. All state lives in this instance, so each start begins from
 * the constructor's defaults with no alarms.
 */
package bulbstandin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the Wi-Fi bulbs (and the WT100's access-point setup page), which these
 * machines lack. Not a real bulb: it speaks, on loopback, the protocol BulbIntentService speaks.
 * <ul>
 * <li>UDP 127.0.0.1:988: "HLK" gets one "ADM(0)(0)(MAC)(address)" reply per bulb, "{(WHO)}" one
 * "{(0)(ADM_2)(0)(MAC)(address)}" reply per bulb; "{(AP2STA)(ssid)(pswd)}" is kept as the router
 * setting.</li>
 * <li>TCP 8080 on each bulb's own address 127.0.0.2, 127.0.0.3, ...: 8-byte packets ('s', six data
 * bytes lowest first, 'e'): state read (control 0x08), state write (control bit 47), sleep (control
 * 0xA0, low byte 's'), timer reads (control 4, 5, 6) and timer writes (control 0x07, 0x09, 0x0A,
 * 0x0B with slot (type &lt;&lt; 4) | id in bits 32..39).</li>
 * <li>HTTP on System property "bulb.ap.address" (default 127.0.0.1) port 80: the WT100 router setup
 * POST, its form fields percent-decoded, answered with "Get_MAC=? " and the first bulb's MAC.</li>
 * </ul>
 * Every command applied prints one line and is kept in {@link #log()}. Bulbs are numbered from 0 in
 * this class's methods and from 1 in the printed lines.
 * <p>
 * Run: java bulbstandin.BulbStandIn [count] (default 2 bulbs; runs until killed).
 */
public class BulbStandIn {
    static final int UDP_PORT = 988;
    static final int BULB_PORT = 8080;
    static final int HTTP_PORT = 80;

    final int count;
    final long[] states;
    final int[] sleeps;
    /** Per bulb, slots 0..3 off alarms (type 4), 4..7 on alarms (type 5). */
    final long[][] alarms;
    final boolean[][] alarmUsed;
    final long[][] colours;
    final boolean[][] colourSet;
    String routerSsid;
    String routerPassword;

    private final List<String> log = new ArrayList<String>();
    private final List<java.io.Closeable> closeables = new ArrayList<java.io.Closeable>();
    private volatile boolean closed;

    BulbStandIn(int count) {
        this.count = count;
        states = new long[count];
        sleeps = new int[count];
        alarms = new long[count][8];
        alarmUsed = new boolean[count][8];
        colours = new long[count][8];
        colourSet = new boolean[count][8];
        for (int i = 0; i < count; i++) {
            states[i] = (0x91L << 40) | 0xFF000000L; // a written state's form: power on, white mode, full brightness
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int count = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        BulbStandIn standIn = start(count);
        System.out.println("bulb stand-in: " + count + " bulbs, UDP 127.0.0.1:" + UDP_PORT + ", HTTP "
                + System.getProperty("bulb.ap.address", "127.0.0.1") + ":" + HTTP_PORT);
        for (int i = 0; i < count; i++) {
            System.out.println("bulb " + (i + 1) + " " + standIn.mac(i) + " at " + standIn.address(i) + ":" + BULB_PORT
                    + String.format(" state 0x%012x", standIn.state(i)));
        }
        new CountDownLatch(1).await();
    }

    /** Starts count bulbs and their UDP, TCP and HTTP sides. */
    public static BulbStandIn start(int count) {
        BulbStandIn standIn = new BulbStandIn(count);
        try {
            DatagramSocket udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            udp.bind(new InetSocketAddress("127.0.0.1", UDP_PORT));
            standIn.closeables.add(udp);
            standIn.daemon(() -> standIn.serveUdp(udp));

            for (int i = 0; i < count; i++) {
                ServerSocket server = standIn.listen(standIn.address(i), BULB_PORT);
                final int bulb = i;
                standIn.daemon(() -> standIn.acceptBulb(server, bulb));
            }

            ServerSocket http = standIn.listen(System.getProperty("bulb.ap.address", "127.0.0.1"), HTTP_PORT);
            standIn.daemon(() -> standIn.acceptHttp(http));
        } catch (IOException e) {
            standIn.close();
            throw new UncheckedIOException(e);
        }
        return standIn;
    }

    /** Closes every socket; the threads end with them. */
    public void close() {
        closed = true;
        List<java.io.Closeable> all;
        synchronized (closeables) {
            all = new ArrayList<java.io.Closeable>(closeables);
            closeables.clear();
        }
        for (java.io.Closeable c : all) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The bulb's state word (48 bits as last written; power is bit 40). Bulbs count from 0. */
    public synchronized long state(int bulb) {
        return states[bulb];
    }

    /** The bulb's MAC: AC:CF:23:00:00:01 for bulb 0, ...:02 for bulb 1. */
    public String mac(int bulb) {
        // The MAC comes from the index alone, so bulb 255 gives AC:CF:23:00:01:00 on every run. A
        // real bulb reports its own hardware MAC.
        return String.format("AC:CF:23:00:%02X:%02X", ((bulb + 1) >> 8) & 0xFF, (bulb + 1) & 0xFF);
    }

    /** The bulb's address: 127.0.0.2 for bulb 0, 127.0.0.3 for bulb 1. */
    public String address(int bulb) {
        return "127.0.0." + (bulb + 2);
    }

    /** The sleep last chosen (1-based, as sent), 0 when none. */
    public synchronized int sleep(int bulb) {
        return sleeps[bulb];
    }

    /** The stored alarm word of slot id (0..3) of type 4 (off) or 5 (on), -1 when the slot is free. */
    public synchronized long alarm(int bulb, int type, int id) {
        int slot = (type - 4) * 4 + id;
        return alarmUsed[bulb][slot] ? alarms[bulb][slot] : -1;
    }

    /** The stored colour of slot id of type 4 or 5, -1 when none. */
    public synchronized long colour(int bulb, int type, int id) {
        int slot = (type - 4) * 4 + id;
        return colourSet[bulb][slot] ? colours[bulb][slot] : -1;
    }

    /** The router SSID last received (UDP AP2STA or HTTP setup), null when none. */
    public synchronized String routerSsid() {
        return routerSsid;
    }

    /** The router password last received, null when none. */
    public synchronized String routerPassword() {
        return routerPassword;
    }

    /** A copy of the lines printed so far. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    void print(String line) {
        synchronized (log) {
            log.add(line);
        }
        System.out.println(line);
    }

    void daemon(Runnable r) {
        Thread t = new Thread(r, "bulb-stand-in");
        t.setDaemon(true);
        t.start();
    }

    ServerSocket listen(String host, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        synchronized (closeables) {
            closeables.add(server);
        }
        return server;
    }

    void keep(Socket socket) throws IOException {
        synchronized (closeables) {
            if (closed) {
                socket.close();
            }
            closeables.add(socket);
        }
    }

    void forget(Socket socket) {
        synchronized (closeables) {
            closeables.remove(socket);
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- UDP discovery and AP2STA ----

    void serveUdp(DatagramSocket udp) {
        byte[] buf = new byte[512];
        while (!closed) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                String message = new String(in.getData(), 0, in.getLength(), StandardCharsets.ISO_8859_1).trim();
                if (message.equals("HLK")) {
                    print("discovery HLK from " + in.getSocketAddress());
                    for (int i = 0; i < count; i++) {
                        reply(udp, in, "ADM(0)(0)(" + mac(i) + ")(" + address(i) + ")");
                    }
                } else if (message.equals("{(WHO)}")) {
                    print("discovery WHO from " + in.getSocketAddress());
                    for (int i = 0; i < count; i++) {
                        reply(udp, in, "{(0)(ADM_2)(0)(" + mac(i) + ")(" + address(i) + ")}");
                    }
                } else if (message.startsWith("{(AP2STA)(")) {
                    String[] items = message.split("[()]+");
                    synchronized (this) {
                        routerSsid = items.length > 2 ? items[2] : "";
                        routerPassword = items.length > 3 && !items[3].equals("}") ? items[3] : "";
                    }
                    print("router ssid " + routerSsid + " password " + routerPassword + " (AP2STA)");
                } else {
                    print("udp unknown " + message);
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    void reply(DatagramSocket udp, DatagramPacket to, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.ISO_8859_1);
        udp.send(new DatagramPacket(data, data.length, to.getSocketAddress()));
    }

    // ---- TCP 8080 per bulb ----

    void acceptBulb(ServerSocket server, int bulb) {
        while (!closed) {
            try {
                Socket socket = server.accept();
                keep(socket);
                daemon(() -> serveBulb(socket, bulb));
            } catch (IOException e) {
                return;
            }
        }
    }

    void serveBulb(Socket socket, int bulb) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] packet = new byte[8];
            while (true) {
                in.readFully(packet);
                long word = 0;
                for (int i = 1; i <= 6; i++) {
                    word |= ((long) (packet[i] & 0xFF)) << (i - 1) * 8;
                }
                byte[] answer = apply(bulb, word);
                if (answer != null) {
                    out.write(answer);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            forget(socket);
        }
    }

    static byte[] encode(long word) {
        byte[] packet = new byte[8];
        packet[0] = 's';
        for (int i = 1; i <= 6; i++) {
            packet[i] = (byte) ((word >> (i - 1) * 8) & 0xFF);
        }
        packet[7] = 'e';
        return packet;
    }

    /** Applies one command word to a bulb; returns the answer to send, or null. */
    synchronized byte[] apply(int bulb, long word) {
        int control = (int) ((word >> 40) & 0xFF);
        String who = "bulb " + (bulb + 1) + " " + mac(bulb) + " ";
        if (control == 0x08) {
            print(who + String.format("read state 0x%012x", states[bulb]));
            return encode(states[bulb]);
        }
        if ((control & 0x80) != 0 && (control & 0x20) != 0 && (word & 0xFF) == 0x73) {
            sleeps[bulb] = (int) ((word >> 8) & 0xFF);
            print(who + "sleep " + sleeps[bulb]);
            return null;
        }
        if ((control & 0x80) != 0) {
            states[bulb] = word;
            print(who + String.format("state 0x%012x power %s mode 0x%02x white 0x%02x red 0x%02x green 0x%02x blue 0x%02x",
                    word, (word & (1L << 40)) != 0 ? "on" : "off", (word >> 32) & 0xFF, (word >> 24) & 0xFF,
                    (word >> 16) & 0xFF, (word >> 8) & 0xFF, word & 0xFF));
            return null;
        }
        if (control == 4 || control == 5) {
            int base = (control - 4) * 4;
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            long used = 0;
            for (int id = 0; id < 4; id++) {
                if (alarmUsed[bulb][base + id]) {
                    used |= 1L << id;
                }
            }
            answer.writeBytes(encode(used));
            StringBuilder line = new StringBuilder(who + "read alarms " + control + String.format(" slots 0x%x", used));
            for (int id = 0; id < 4; id++) {
                if (alarmUsed[bulb][base + id]) {
                    answer.writeBytes(encode(alarms[bulb][base + id]));
                    line.append(String.format(" %d:0x%012x", id, alarms[bulb][base + id]));
                }
            }
            print(line.toString());
            return answer.toByteArray();
        }
        if (control == 6) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            answer.writeBytes(encode(0xF));
            StringBuilder line = new StringBuilder(who + "read colours");
            for (int id = 0; id < 4; id++) {
                long c = colourSet[bulb][4 + id] ? (1L << 32) | colours[bulb][4 + id] : 0;
                answer.writeBytes(encode(c));
                line.append(String.format(" %d:0x%09x", id, c));
            }
            print(line.toString());
            return answer.toByteArray();
        }
        if (control == 0x07 || control == 0x09 || control == 0x0A || control == 0x0B) {
            int slotByte = (int) ((word >> 32) & 0xFF);
            int type = slotByte >> 4;
            int id = slotByte & 0x0F;
            if ((type == 4 || type == 5) && id < 4) {
                int slot = (type - 4) * 4 + id;
                String name = who + "alarm " + type + "." + id + " ";
                switch (control) {
                    case 0x07:
                        alarms[bulb][slot] = (alarms[bulb][slot] & ~0xFFFFFFFFL) | (word & 0xFFFFFFFFL);
                        alarmUsed[bulb][slot] = true;
                        print(name + String.format("0x%012x", alarms[bulb][slot]));
                        return null;
                    case 0x09:
                        alarms[bulb][slot] = (alarms[bulb][slot] & 0xFFFFFFFFL) | ((word & 0xFFFFL) << 32);
                        alarmUsed[bulb][slot] = true;
                        print(name + String.format("0x%012x", alarms[bulb][slot]));
                        return null;
                    case 0x0A:
                        colours[bulb][slot] = word & 0xFFFFFFFFL;
                        colourSet[bulb][slot] = true;
                        print(name + String.format("colour 0x%08x", colours[bulb][slot]));
                        return null;
                    default:
                        alarms[bulb][slot] = 0;
                        alarmUsed[bulb][slot] = false;
                        colours[bulb][slot] = 0;
                        colourSet[bulb][slot] = false;
                        print(name + "deleted");
                        return null;
                }
            }
        }
        print(who + String.format("unknown 0x%012x", word));
        return null;
    }

    // ---- HTTP: WT100 router setup ----

    void acceptHttp(ServerSocket server) {
        while (!closed) {
            try {
                Socket socket = server.accept();
                keep(socket);
                daemon(() -> serveHttp(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    void serveHttp(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String head = readHead(in);
            int length = 0;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring("content-length:".length()).trim());
                }
            }
            byte[] bodyBytes = new byte[length];
            new DataInputStream(in).readFully(bodyBytes);
            String body = new String(bodyBytes, StandardCharsets.ISO_8859_1);
            for (String field : body.split("&")) {
                if (field.startsWith("wifi_conf=")) {
                    String conf = URLDecoder.decode(field.substring("wifi_conf=".length()), StandardCharsets.UTF_8);
                    int auto = conf.indexOf(",auto,");
                    synchronized (this) {
                        routerSsid = auto >= 0 ? conf.substring(0, auto) : conf;
                        routerPassword = auto >= 0 ? conf.substring(auto + ",auto,".length()) : "";
                    }
                    print("router ssid " + routerSsid + " password " + routerPassword + " (http " + head.split("\r\n")[0] + ")");
                }
            }
            String page = "<html><body>Get_MAC=? " + mac(0) + " </body></html>";
            String response = "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + page.length()
                    + "\r\nConnection: close\r\n\r\n" + page;
            OutputStream out = socket.getOutputStream();
            out.write(response.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException e) {
            // connection closed
        } finally {
            forget(socket);
        }
    }

    static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }
}
