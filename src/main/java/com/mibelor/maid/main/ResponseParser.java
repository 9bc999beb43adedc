package com.mibelor.maid.main;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Parses the update server's reply, the chkversion.php answer UpdateInfoParser also reads:
 * {@code <infopack><upl pkg vc vn url md5 sz showDialog content .../></infopack>}, the attributes
 * targetUpdate, targetId, updateFlag and activityUrl when given. With no upl element the fields
 * stay empty (no newer version); a reply that is not well-formed XML gives null.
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
        ServerResponse response = new ServerResponse();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "upl".equals(parser.getName())) {
                    response.setVersionCode(parser.getAttributeValue(null, "vc"));
                    response.setVersionName(parser.getAttributeValue(null, "vn"));
                    response.setUrl(parser.getAttributeValue(null, "url"));
                    response.setMd5(parser.getAttributeValue(null, "md5"));
                    response.setSize(parser.getAttributeValue(null, "sz"));
                    response.setContent(parser.getAttributeValue(null, "content"));
                    response.setShowDialog(parser.getAttributeValue(null, "showDialog"));
                    response.setTargetUpdate(toInt(parser.getAttributeValue(null, "targetUpdate")));
                    response.setTargetId(toInt(parser.getAttributeValue(null, "targetId")));
                    response.setUpdateFlag(parser.getAttributeValue(null, "updateFlag"));
                    response.setActivityUrl(parser.getAttributeValue(null, "activityUrl"));
                }
            }
        } catch (Exception e) {
            Log.e("ResponseParser", "bad update reply: " + e.getMessage());
            return null;
        }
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
