package com.mibelor.maid.main;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the update server's XML reply. The fields are the texts of the root's child elements,
 * by tag name: versionCode, versionName, url, md5, size, content, showDialog, targetUpdate,
 * targetId, updateFlag, activityUrl. A reply that is not well-formed XML gives null.
 */
public class ResponseParser {
    private static ResponseParser instance;

    public static synchronized ResponseParser getInstance() {
        if (instance == null) {
            instance = new ResponseParser();
        }
        return instance;
    }

    public ServerResponse parse(InputStream in) {
        Map<String, String> values = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            String tag = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (type == XmlPullParser.TEXT && tag != null) {
                    values.put(tag, parser.getText().trim());
                } else if (type == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("ResponseParser", "bad update reply: " + e.getMessage());
            return null;
        }
        ServerResponse response = new ServerResponse();
        response.setVersionCode(values.get("versionCode"));
        response.setVersionName(values.get("versionName"));
        response.setUrl(values.get("url"));
        response.setMd5(values.get("md5"));
        response.setSize(values.get("size"));
        response.setContent(values.get("content"));
        response.setShowDialog(values.get("showDialog"));
        response.setTargetUpdate(toInt(values.get("targetUpdate")));
        response.setTargetId(toInt(values.get("targetId")));
        response.setUpdateFlag(values.get("updateFlag"));
        response.setActivityUrl(values.get("activityUrl"));
        return response;
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
