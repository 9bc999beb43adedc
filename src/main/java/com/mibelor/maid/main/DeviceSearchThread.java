/*
 * Answers LAN discovery over UDP port 50000. Each round reads two packets, and if both parse, it
 * sends the sender of the second one a reply that describes this device by model and vendor. It
 * then waits up to two seconds for a confirmation that carries this device's Wi-Fi IP, and only
 * then calls onDeviceFound. Whether both probes were bare 6-byte packets decides
 * VersionManager.forceUpdate2 and whether the second port is left out of the reply. stopSearch
 * ends the loop from another thread, and a failed bind is reported to the handler as message 122.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.mibelor.maid.VersionManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 在UDP端口上等待搜索包，并回应本设备的信息
 */
public abstract class DeviceSearchThread extends Thread {
  private final String logTag = "DeviceWaitingSearch";
  private static int port = 50000;
  private String deviceModel;
  private String vendor;
  private final Handler handler;
  private boolean running = true;
  private final String portPair;
  private DatagramSocket socket;
  private Context context;

  /**
   * The description is built as vendor prefix (added only if the model does not already contain
   * it), then model, abi appended directly, then "|port+port2". For example, vendor "V", model
   * "M1", abi "arm64" and ports 5555 and 5556 give "V M1arm64|5555+5556". A missing map key
   * appears as "null".
   */
  public DeviceSearchThread(Context context, String deviceModel, String vendor, String abi, Map<String, Integer> portInfo, Handler handler) {
    this.context = context;
    if (!deviceModel.contains(vendor)) {
      this.deviceModel = vendor + " " + deviceModel;
    } else {
      this.deviceModel = deviceModel;
    }

    this.deviceModel += abi;
    this.handler = handler;
    this.portPair = String.valueOf(portInfo.get("port")) + '+' + String.valueOf(portInfo.get("port2"));
    this.deviceModel += "|" + this.portPair;
    Log.d(logTag, "deviceModel = " + this.deviceModel);
    Log.d(logTag, "length = " + this.deviceModel.getBytes().length);
    this.vendor = vendor;
  }

  /**
   * 判断接收到的UDP包是不是正确的数据
   */
  private int parseAnswer(final DatagramPacket packet) {
    // A valid probe is byte 36, byte 16, then a little-endian 32-bit value from 1 to 3. A packet
    // of exactly 6 bytes gives 0, a longer valid packet gives 1 and clears forceUpdate2, and
    // anything else gives -1. For example, 36 16 03 00 00 00 gives 0.
    Log.d(logTag, "pack length = " + packet.getLength());
    byte[] data = packet.getData();
    int offset = packet.getOffset();
    Log.d(logTag, "data length = " + data.length + ", offset = " + offset);
    if (packet.getLength() < 6) {
      return -1;
    }
    if (data[offset++] != 36) {
      return -1;
    }
    if (data[offset++] != 16) {
      return -1;
    }
    int sendSep0 = (int) data[offset++] & 255;
    Log.d(logTag, "sendSep 0 = " + sendSep0);
    int sendSep = sendSep0 | (int) data[offset++] << 8;
    Log.d(logTag, "sendSep 1 = " + sendSep);
    int sendSep1 = sendSep | (int) data[offset++] << 16;
    Log.d(logTag, "sendSep 2 = " + sendSep1);
    sendSep = sendSep1 | (int) data[offset++] << 24;
    Log.d(logTag, "sendSep 3 = " + sendSep);
    Log.d(logTag, "sendSep 4 = " + (sendSep >= 1 && sendSep <= 3));
    Log.d(logTag, "offset = " + offset + ", pack length = " + packet.getLength());
    if (sendSep >= 1 && sendSep <= 3) {
      if (packet.getLength() == 6) {

        return 0;
      }
      VersionManager.forceUpdate2 = false;
      return 1;
    }
    return -1;
  }

  private String ipToString(int ip) {
    // WifiInfo stores the address with the first octet in the lowest byte, so 0x0100A8C0 becomes
    // 192.168.0.1.
    return String.format("%d.%d.%d.%d", ip & 255, ip >> 8 & 255, ip >> 16 & 255, ip >> 24 & 255);
  }

  /**
   * Each field is a tag byte, a 4-byte little-endian length and then the UTF-8 value, so "ab"
   * becomes [tag,2,0,0,0,'a','b']. A null value gives an empty array, which leaves the field out.
   */
  private byte[] encodeField(byte field, String value) {
    byte[] result = new byte[0];
    if (value != null) {
      byte[] valueBytes = value.getBytes(Charset.forName("UTF-8"));
      result = new byte[valueBytes.length + 5];
      result[0] = field;
      result[1] = (byte) valueBytes.length;
      result[2] = (byte) (valueBytes.length >> 8);
      result[3] = (byte) (valueBytes.length >> 16);
      result[4] = (byte) (valueBytes.length >> 24);
      System.arraycopy(valueBytes, 0, result, 5, valueBytes.length);
    }
    return result;
  }

  /**
   * 确认对方客户端是不是真是的，不是的话，不管
   */
  private boolean verifyReply(final DatagramPacket packet) {
    // A confirmation is byte 36, byte 18, then a little-endian size from 1 to 200. All bytes after
    // the header, not just size bytes, are read as UTF-8 and must equal this device's Wi-Fi IP.
    Log.d(logTag, "pack length = " + packet.getLength());
    if (packet.getLength() < 6) {
      return false;
    }
    int offset = packet.getOffset();
    byte[] data = packet.getData();
    if (data[offset++] != 36) {
      return false;
    }
    if (data[offset++] != 18) {
      return false;
    }
    int sep = ((int) data[offset++] & 255) | ((int) data[offset++] << 8);
    sep |= ((int) data[offset++] << 16);
    int size = sep | ((int) data[offset++] << 24);
    if (size >= 1 && size <= 200) {
      String str = new String(data, offset, packet.getLength() - offset, Charset.forName("UTF-8"));
      Log.d(logTag, "verifyCheckData ip from host=" + str);
      return str.equals(this.localIp());
    }
    return false;
  }

  /**
   * 向对方回应信息
   */
  private byte[] buildReply() {
    // The reply is byte 36, byte 17, field 32 holding the device description and field 33 holding
    // the vendor. It is assembled in a 10240-byte scratch buffer and then trimmed to the bytes
    // written.
    byte[] buffer = new byte[10240];
    buffer[0] = 36;
    int startIndex = 1;
    buffer[startIndex++] = 17;
    byte[] deviceValue = encodeField((byte) 32, this.deviceModel);
    System.arraycopy(deviceValue, 0, buffer, startIndex, deviceValue.length);
    startIndex += deviceValue.length;
    byte[] vendorValue = encodeField((byte) 33, this.vendor);
    System.arraycopy(vendorValue, 0, buffer, startIndex, vendorValue.length);
    startIndex += vendorValue.length;
    byte[] result = new byte[startIndex];
    System.arraycopy(buffer, 0, result, 0, startIndex);
    return result;
  }

  private String localIp() {
    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // When Wi-Fi is off, the result is "", so any confirmation that carries an address fails to
    // match.
    if (!wm.isWifiEnabled()) {
      return "";
    }
    WifiInfo wi = wm.getConnectionInfo();
    int ipAddrInt = wi.getIpAddress();
    String ipAddr = ipToString(ipAddrInt);
    Log.d(logTag, " current device IP=" + ipAddr);
    return ipToString(ipAddrInt);
  }

  public void stopSearch() {
    // Clearing the flag alone would not end a receive that is already blocked. Closing the socket
    // makes that receive throw, which ends run.
    running = false;
    if (handler != null) {
      this.handler.removeMessages(122);
    }
    if (socket != null) {
      socket.close();
    }
  }

  /**
   * Called on this thread with the address and port the confirmation came from.
   */
  public abstract void onDeviceFound(InetSocketAddress address);


  @Override
  public void run() {
    super.run();
    Log.d(logTag, "run ");
    this.socket = null;
    try {
      try {
        // Binding a fixed port fails, for example, when another instance already holds it. A
        // pending message 122 is removed before a new one is sent, so only one is queued.
        this.socket = new DatagramSocket(port);
        Log.d(logTag, "success port = " + port);
      } catch (Exception e) {
        e.printStackTrace();
        Log.d(logTag, "udp socket failed " + port + " " + e.getMessage());
        if (this.handler != null) {
          this.handler.removeMessages(122);
          this.handler.sendEmptyMessage(122);
        }
        return;
      }


      byte[] buffer = new byte[10240];
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      //一直监听，并处理
      while (this.running) {
        // Two probes are read in a row and the reply goes to the sender of the second. The round
        // is skipped unless both parse.
        this.socket.receive(packet);
        int result1 = this.parseAnswer(packet);
        this.socket.receive(packet);
        int result2 = this.parseAnswer(packet);
        Log.d(logTag, "result1 = " + result1 + ", result2 = " + result2);
        if (result1 != -1 && result2 != -1) {
          String fullModel = this.deviceModel;
          // When both probes are bare 6-byte packets, the text from the last "+" onward is cut
          // before the reply is built, so "…|5555+5556" is sent as "…|5555". The full description
          // is restored right after, so the next round starts from it again.
          if (result1 == 0 && result2 == 0) {
            Log.d(logTag, "deviceModel = " + this.deviceModel);
            if (this.deviceModel.contains("+")) {
              int idx = this.deviceModel.lastIndexOf("+");
              this.deviceModel = this.deviceModel.substring(0, idx);
            }
            Log.d(logTag, "deviceModel = " + this.deviceModel);
            VersionManager.forceUpdate2 = true;
          } else {
            VersionManager.forceUpdate2 = false;
          }
          byte[] reply = buildReply();
          this.deviceModel = fullModel;
          InetAddress remote = packet.getAddress();
          int remotePort = packet.getPort();
          DatagramPacket replyPacket = new DatagramPacket(reply, reply.length, remote, remotePort);
          Log.d(logTag, " send message to old device ip = " + remote + " : " + remotePort);
          this.socket.send(replyPacket);
          Log.d(logTag, "wait old device sure");
          // The 2-second timeout applies only to the confirmation wait. A timeout is ignored, and
          // the timeout is then reset to 0 so the next probe wait blocks again.
          this.socket.setSoTimeout(2000);
          try {
            this.socket.receive(packet);
            if (this.verifyReply(packet)) {
              Log.d(logTag, " sure success");
              InetSocketAddress ipPort = (InetSocketAddress) packet.getSocketAddress();
              this.onDeviceFound(ipPort);
            }
          } catch (SocketTimeoutException ignored) {
          }
          this.socket.setSoTimeout(0);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The socket is closed here whether the loop ended through stopSearch or through an I/O
      // error.
      if (this.socket != null) {
        this.socket.close();
      }
    }
  }
}
