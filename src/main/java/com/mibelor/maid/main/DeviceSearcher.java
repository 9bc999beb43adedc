package com.mibelor.maid.main;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Old-phone side of the data-move discovery; DeviceSearchThread answers on the new phone.
 * Three rounds, each: two search packets [36,16,int32LE round,1] to UDP 50000 (the Wi-Fi subnet's
 * broadcast address, or this device when Wi-Fi gives no address), then one second of replies
 * [36,17, field 32 "vendor model=pkg=pkg...|port+port2", field 33 vendor] (field = type byte,
 * int32LE length, UTF-8), each confirmed with [36,18,int32LE length, the replier's IP as seen
 * here]. The phones found are reported once, by IP, unless the search was stopped.
 */
public abstract class DeviceSearcher extends Thread {
    private static final String TAG = "DeviceSearcher";
    private static final int PORT = 50000;
    private static final int ROUNDS = 3;
    private static final int ROUND_MILLIS = 1000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private volatile boolean running = true;
    private volatile DatagramSocket socket;
    private final Context context;

    public DeviceSearcher(String name, Context context) {
        super(name);
        this.context = context;
    }

    public abstract void onSearchStarted();

    public abstract void onDevicesFound(Set<DeviceItem> devices);

    public void stopSearch() {
        running = false;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public void run() {
        Set<DeviceItem> devices = new LinkedHashSet<DeviceItem>();
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            if (!running) {
                return;
            }
            onSearchStarted();
            for (int round = 1; round <= ROUNDS && running; round++) {
                sendSearch(round);
                receiveReplies(devices);
            }
        } catch (IOException e) {
            Log.d(TAG, "search failed " + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        if (running) {
            onDevicesFound(devices);
        }
    }

    private void sendSearch(int round) throws IOException {
        byte[] data = new byte[]{36, 16, (byte) round, (byte) (round >> 8), (byte) (round >> 16), (byte) (round >> 24), 1};
        DhcpInfo dhcp = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            send(data, InetAddress.getByName("127.0.0.1"));
            return;
        }
        int b = dhcp.ipAddress & dhcp.netmask | ~dhcp.netmask;
        send(data, InetAddress.getByAddress(new byte[]{(byte) b, (byte) (b >> 8), (byte) (b >> 16), (byte) (b >> 24)}));
    }

    // the answering side reads the search packets in pairs
    private void send(byte[] data, InetAddress target) throws IOException {
        socket.send(new DatagramPacket(data, data.length, target, PORT));
        socket.send(new DatagramPacket(data, data.length, target, PORT));
    }

    private void receiveReplies(Set<DeviceItem> devices) throws IOException {
        byte[] buffer = new byte[10240];
        long deadline = System.currentTimeMillis() + ROUND_MILLIS;
        while (running) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return;
            }
            socket.setSoTimeout((int) left);
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                return;
            }
            DeviceItem item = parseReply(packet);
            if (item == null) {
                continue;
            }
            confirm(packet);
            if (!devices.contains(item)) {
                devices.add(item);
                Log.d(TAG, "found " + item);
            }
        }
    }

    private void confirm(DatagramPacket reply) throws IOException {
        byte[] ip = reply.getAddress().getHostAddress().getBytes(UTF8);
        byte[] data = new byte[6 + ip.length];
        data[0] = 36;
        data[1] = 18;
        writeInt(data, 2, ip.length);
        System.arraycopy(ip, 0, data, 6, ip.length);
        socket.send(new DatagramPacket(data, data.length, reply.getSocketAddress()));
    }

    private DeviceItem parseReply(DatagramPacket packet) {
        byte[] data = packet.getData();
        int offset = packet.getOffset();
        int end = offset + packet.getLength();
        if (packet.getLength() < 2 || data[offset] != 36 || data[offset + 1] != 17) {
            return null;
        }
        offset += 2;
        String model = null;
        while (offset + 5 <= end) {
            int type = data[offset];
            int length = readInt(data, offset + 1);
            offset += 5;
            if (length < 0 || offset + length > end) {
                return null;
            }
            String value = new String(data, offset, length, UTF8);
            offset += length;
            // field 33, the vendor, is already part of the name
            if (type == 32) {
                model = value;
            }
        }
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        DeviceItem item = new DeviceItem();
        item.ip = packet.getAddress().getHostAddress();
        String head = model;
        int bar = model.lastIndexOf('|');
        if (bar >= 0) {
            head = model.substring(0, bar);
            String[] ports = model.substring(bar + 1).split("\\+");
            item.port = parsePort(ports[0]);
            item.port2 = ports.length > 1 ? parsePort(ports[1]) : 0;
        }
        int eq = head.indexOf('=');
        item.name = eq < 0 ? head : head.substring(0, eq);
        item.pkg = eq < 0 ? "" : head.substring(eq);
        return item;
    }

    private static int parsePort(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 255) | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16
                | (data[offset + 3] & 255) << 24;
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    /**
     * A phone that answered: its address, the ports of its file server (port) and message server
     * (port2, 0 for an old version), its user apps ("=pkg=pkg...") and its name.
     */
    public static class DeviceItem {
        String ip;
        int port;
        int port2;
        String pkg;
        String name;
        private boolean checked;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public int getPort2() {
            return port2;
        }

        public String getPkg() {
            return pkg;
        }

        public String getName() {
            return name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DeviceItem && TextUtils.equals(ip, ((DeviceItem) o).ip);
        }

        @Override
        public int hashCode() {
            return ip == null ? 0 : ip.hashCode();
        }

        @Override
        public String toString() {
            return name + " " + ip + ":" + port + "+" + port2;
        }
    }
}
