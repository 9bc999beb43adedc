/*
 * Replacement backend, clone core: the server config that lists the 64-bit helper APKs
 * (config.example/serverConfig.php, a form POST; the answer is the config JSON with "pkg64List" entries
 * md5, pkg, size, down_url, ver, is_force) and the download of those APKs (cdn.example/pkg64/<pkg>.apk).
 */
package com.galtenor.backend;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CloneEndpoints {
    /** The 64-bit APKs this server offers: package -> {version, bytes}. */
    public static final Map<String, Object[]> helpers = new LinkedHashMap<String, Object[]>();

    private CloneEndpoints() {
    }

    /** Puts an APK on offer; 2 as force marks a compulsory update. */
    public static synchronized void offer(final String pkg, int version, int force, byte[] apk) {
        helpers.put(pkg, new Object[]{version, force, apk});
        Backend.route("cdn.example/pkg64/" + pkg + ".apk", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) {
                synchronized (CloneEndpoints.class) {
                    Object[] helper = helpers.get(pkg);
                    return helper == null ? Backend.Reply.status(404) : Backend.Reply.bytes((byte[]) helper[2]);
                }
            }
        });
    }

    static void register() {
        helpers.clear();
        Backend.route("config.example/serverConfig.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                StringBuilder list = new StringBuilder();
                synchronized (CloneEndpoints.class) {
                    for (Map.Entry<String, Object[]> e : helpers.entrySet()) {
                        byte[] apk = (byte[]) e.getValue()[2];
                        String md5 = String.format("%032x",
                                new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
                        list.append(list.length() == 0 ? "" : ",").append("{\"md5\":\"").append(md5)
                                .append("\",\"pkg\":\"").append(e.getKey()).append("\",\"size\":\"").append(apk.length)
                                .append("\",\"down_url\":\"http://cdn.example/pkg64/").append(e.getKey())
                                .append(".apk\",\"ver\":\"").append(e.getValue()[0])
                                .append("\",\"is_force\":\"").append(e.getValue()[1]).append("\"}");
                    }
                }
                return Backend.Reply.json("{\"pkg64List\":[" + list + "]}");
            }
        });
    }
}
