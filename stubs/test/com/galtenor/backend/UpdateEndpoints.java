/*
 * Replacement backend, self-update and downloads: chkversion.php (the app update check: it offers the version this
 * server holds when that is newer than the vc the app sends, as <infopack><upl .../></infopack>), chksdkupdate.php
 * (the component updates it holds that are newer than the compver sent, as <info .../> entries), statistics.php (the
 * download reports, kept) and /files/<name> (the files it offers, answering a Range request with the rest of the file).
 * Game updates may be offered as bsdiff patches (BSDIFF40) made by bsdiff().
 */
package com.galtenor.backend;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

public final class UpdateEndpoints {
    /** The app version this server holds (0: none) and how the app is to offer it ("2" optional, "3" forced). */
    public static int versionCode;
    public static String versionName;
    public static String showDialog;
    public static String content;
    private static String apkName;
    /** The files it serves, by name. */
    public static final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Component updates it holds: {type, flag, file name, version}. */
    public static final List<String[]> components = Collections.synchronizedList(new ArrayList<String[]>());
    /** The download reports received: "action data-json". */
    public static final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());
    /** The Range headers of the file requests received ("" when none). */
    public static final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** While set, a file answer waits until the latch opens (a slow network). */
    public static volatile CountDownLatch gate;

    private UpdateEndpoints() {
    }

    /** Holds a new app version, its apk served as /files/<name>; returns the file's URL. */
    public static String holdVersion(int code, String name, String show, String text, byte[] apk) {
        versionCode = code;
        versionName = name;
        showDialog = show;
        content = text;
        apkName = "dualaid_" + name + ".apk";
        return holdFile(apkName, apk);
    }

    /** Holds a file to serve; returns its URL. */
    public static String holdFile(String name, final byte[] data) {
        files.put(name, data);
        Backend.route("/files/" + name, new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                return serveFile(call, data);
            }
        });
        return "http://cdn.example/files/" + name;
    }

    /** Holds a component update: type ("zip", "main", "_jar", ...), flag ("1" forced), file, version. */
    public static String holdComponent(String type, String flag, String name, int version, byte[] data) {
        components.add(new String[] {type, flag, name, String.valueOf(version)});
        return holdFile(name, data);
    }

    /** A bsdiff patch (BSDIFF40) turning old into changed: one control step, the byte differences, no extra. */
    public static byte[] bsdiff(byte[] old, byte[] changed) throws Exception {
        byte[] diff = new byte[changed.length];
        for (int i = 0; i < changed.length; i++) {
            diff[i] = (byte) (changed[i] - (i < old.length ? old[i] : 0));
        }
        byte[] ctrl = new byte[24];
        number(ctrl, 0, changed.length);
        byte[] ctrlBlock = bzip2(ctrl);
        byte[] diffBlock = bzip2(diff);
        byte[] extraBlock = bzip2(new byte[0]);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        byte[] header = new byte[32];
        System.arraycopy("BSDIFF40".getBytes("US-ASCII"), 0, header, 0, 8);
        number(header, 8, ctrlBlock.length);
        number(header, 16, diffBlock.length);
        number(header, 24, changed.length);
        patch.write(header);
        patch.write(ctrlBlock);
        patch.write(diffBlock);
        patch.write(extraBlock);
        return patch.toByteArray();
    }

    private static void number(byte[] buf, int offset, long value) {
        for (int i = 0; i < 8; i++) {
            buf[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    private static byte[] bzip2(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BZip2CompressorOutputStream bz = new BZip2CompressorOutputStream(out);
        bz.write(data);
        bz.close();
        return out.toByteArray();
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static void register() {
        versionCode = 0;
        versionName = null;
        showDialog = null;
        content = null;
        apkName = null;
        gate = null;
        files.clear();
        components.clear();
        statistics.clear();
        ranges.clear();
        Backend.route("/chkversion.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><infopack>");
                byte[] apk = apkName == null ? null : files.get(apkName);
                if (apk != null && versionCode > toInt(call.param("vc"))) {
                    xml.append("<upl pkg=\"").append(escape(call.param("pkg"))).append("\" vc=\"").append(versionCode)
                            .append("\" vn=\"").append(escape(versionName))
                            .append("\" url=\"http://cdn.example/files/").append(apkName)
                            .append("\" md5=\"").append(md5(apk)).append("\" sz=\"").append(apk.length)
                            .append("\" showDialog=\"").append(escape(showDialog))
                            .append("\" content=\"").append(escape(content)).append("\" />");
                }
                return Backend.Reply.text(xml.append("</infopack>").toString());
            }
        });
        Backend.route("/chksdkupdate.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><update>");
                int compver = toInt(call.param("compver"));
                synchronized (components) {
                    for (String[] c : components) {
                        byte[] data = files.get(c[2]);
                        if (Integer.parseInt(c[3]) > compver) {
                            xml.append("<info tp=\"").append(c[0]).append("\" flag=\"").append(c[1])
                                    .append("\" source=\"http://cdn.example/files/").append(c[2])
                                    .append("\" vcode=\"").append(c[3]).append("\" vsize=\"").append(data.length)
                                    .append("\" vmd5=\"").append(md5(data)).append("\" />");
                        }
                    }
                }
                return Backend.Reply.text(xml.append("</update>").toString());
            }
        });
        Backend.route("/statistics.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                String data = call.param("data") == null ? "" : call.param("data").replaceAll("\\s", "");
                statistics.add(call.param("action") + " " + new String(Base64.getDecoder().decode(data), "UTF-8"));
                return Backend.Reply.text("1");
            }
        });
    }

    private static Backend.Reply serveFile(Backend.Call call, byte[] data) throws Exception {
        String range = call.headers.get("range");
        ranges.add(range == null ? "" : range);
        CountDownLatch wait = gate;
        if (wait != null) {
            wait.await();
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (from >= data.length && from > 0) {
            Backend.Reply reply = Backend.Reply.status(416);
            reply.headers.put("Content-Range", "bytes */" + data.length);
            return reply;
        }
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write(data, from, data.length - from);
        Backend.Reply reply = new Backend.Reply(from > 0 ? 206 : 200, "application/octet-stream", rest.toByteArray());
        if (from > 0) {
            reply.headers.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
