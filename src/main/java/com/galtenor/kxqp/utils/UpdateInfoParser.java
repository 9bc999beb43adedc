/*
 * Parses an update-check XML stream into one AppInfo using a pull parser. An "infopack" start tag
 * creates the object, and each "upl" start tag copies eight attributes into it. Any exception
 * makes the result null.
 */
package com.galtenor.kxqp.utils;

import java.io.InputStream;

import com.mibelor.maid.main.CloseUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateInfoParser {
	private static UpdateInfoParser instance;
	
	private UpdateInfoParser() {
	}
	
	public static UpdateInfoParser getInstance() {
		if (instance == null) {
			instance = new UpdateInfoParser();
		}
		return instance;
	}
	
	/**
	 * 解析升级信息
	 * @param inputStream 指定输入流
	 * @return 升级的信息
	 */
	public AppInfo parseUpdateInfo(InputStream inputStream) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int type = parser.getEventType();
			AppInfo appInfo = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// A "upl" tag before any "infopack" tag leaves appInfo null, so the setter
					// call throws and the method returns null.
					if ("infopack".equals(name)) {
						appInfo = new AppInfo();
					} else if ("upl".equals(name)) {
						// Each attribute goes to the setter on its own line, for example "pkg" to
						// setAppName and "md5" to setDownloadUrl. Code that reads AppInfo must use
						// this same pairing.
						appInfo.setAppName(parser.getAttributeValue(null, "pkg"));
						appInfo.setPackageName(parser.getAttributeValue(null, "vc"));
						appInfo.setMd5(parser.getAttributeValue(null, "vn"));
						appInfo.setIconUrl(parser.getAttributeValue(null, "url"));
						appInfo.setDownloadUrl(parser.getAttributeValue(null, "md5"));
						appInfo.setSize(parser.getAttributeValue(null, "sz"));
						appInfo.setVersion(parser.getAttributeValue(null, "showDialog"));
						appInfo.setCategory(parser.getAttributeValue(null, "content"));
					}
				}
				type = parser.next();
			}
			// The stream is closed here on success and again by closeQuietly in finally, which
			// also covers the failure path.
			inputStream.close();
			return appInfo;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtil.closeQuietly(inputStream);
		}
		return null;
	}
}
