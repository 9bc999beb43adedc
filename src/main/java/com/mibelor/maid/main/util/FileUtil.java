package com.mibelor.maid.main.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FileUtil {

    /** URL-encodes a query value (UTF-8, spaces as %20); null gives "". */
    public static String encodeParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
