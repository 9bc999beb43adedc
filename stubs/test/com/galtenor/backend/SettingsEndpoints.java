/*
 * Replacement backend, the settings the app's periodic sync stores (folder.example, plain JSON): adswitch.php (the ad
 * slots' settings), channels.php ({"channels":[...]} the news channels), lazysign.php (the lazy sign-in switches),
 * applist.php and shareaddr.php (the app-list and share settings), customapk.php (the customized engine's address),
 * statinterval.php (the statistics interval) and dlist.php (the download list, glist entries).
 * Each answers what a test held here; nothing is held unless a test holds it.
 */
package com.galtenor.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsEndpoints {
    /** The settings each file answers, by file name ("adswitch", "lazysign", ...). */
    public static final Map<String, JSONObject> files = new LinkedHashMap<String, JSONObject>();
    /** The news channels: {category, id, plat, name, orderId, con, ch, link}. */
    public static final List<JSONObject> channels = new ArrayList<JSONObject>();
    /** The download list's entries, attribute by attribute. */
    public static final List<Map<String, String>> listed = new ArrayList<Map<String, String>>();

    private SettingsEndpoints() {
    }

    /** Holds one setting of a file. */
    public static synchronized void hold(String file, String key, Object value) throws Exception {
        if (!files.containsKey(file)) {
            files.put(file, new JSONObject());
        }
        files.get(file).put(key, value);
    }

    static void register() {
        files.clear();
        channels.clear();
        listed.clear();
        for (final String file : new String[] {"adswitch", "lazysign", "applist", "shareaddr", "customapk",
                "statinterval"}) {
            Backend.route("folder.example/" + file + ".php", new Backend.Endpoint() {
                @Override
                public Backend.Reply handle(Backend.Call call) throws Exception {
                    synchronized (SettingsEndpoints.class) {
                        JSONObject held = files.get(file);
                        return held == null ? Backend.Reply.status(404) : Backend.Reply.json(held.toString());
                    }
                }
            });
        }
        Backend.route("folder.example/channels.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                synchronized (SettingsEndpoints.class) {
                    return Backend.Reply.json(new JSONObject().put("channels", new JSONArray(channels)).toString());
                }
            }
        });
        Backend.route("folder.example/dlist.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><gamelist>");
                synchronized (SettingsEndpoints.class) {
                    for (Map<String, String> entry : listed) {
                        xml.append("<glist");
                        for (Map.Entry<String, String> a : entry.entrySet()) {
                            xml.append(' ').append(a.getKey()).append("=\"").append(a.getValue()).append('"');
                        }
                        xml.append(" />");
                    }
                }
                return Backend.Reply.text(xml.append("</gamelist>").toString());
            }
        });
    }
}
