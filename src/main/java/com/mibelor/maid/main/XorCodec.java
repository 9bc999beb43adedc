/*
 * Converts strings to and from a Base64 form in which every byte has been XORed with each byte of
 * a key. The key is built from a comma-separated list of decimal codes, each reduced by an offset.
 * Because XOR is associative, the nested loops equal one XOR with the XOR of all key bytes; for
 * example, key bytes 0x12 and 0x34 turn each data byte b into b ^ 0x26. Failures are printed and
 * yield null.
 */
package com.mibelor.maid.main;

import android.util.Base64;

public class XorCodec {
	private static String getKey(){
        return decodeKey("", 1);
    }
	
	public static String encodeXor(String clientData) {
        String result = null;
        try{
            byte[] aWord = getKey().getBytes("utf-8");
            int aLen = aWord.length;
            byte[] origBytes = clientData.getBytes("utf-8");
            int dataLen = origBytes.length;
            byte aiChar;
            for (int x = 0; x < aLen; x++) {
                aiChar = aWord[x];
                for (int y = 0; y < dataLen; y++) {
                    origBytes[y] = (byte) (origBytes[y] ^ aiChar);
                }
            }
            // Base64.DEFAULT wraps long output with line breaks and ends with a newline.
            result = Base64.encodeToString(origBytes, Base64.DEFAULT);
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private static String decodeKey(String info, int offset) {
        StringBuffer result = new StringBuffer();
        // Each field must parse as an integer; for example, "66,67" with offset 1 gives "AB".
        String[] keyArray = info.split(",");
        for (int x = 0; x < keyArray.length; x++) {
            int temp = Integer.parseInt(keyArray[x]) - offset;
            result.append((char) temp);
        }
        return result.toString();
    }

	public static String decodeXor(String serverData, String dataType) {
        String result = null;
        try {
            byte[] aWord = getKey().getBytes("utf-8");
            int aLen = aWord.length;
            byte[] origBytes = Base64.decode(serverData, Base64.DEFAULT);
            int dataLen = origBytes.length;

            byte aiChar;
            for (int x = 0; x < aLen; x++) {
                aiChar = aWord[x];
                for (int y = 0; y < dataLen; y++) {
                    origBytes[y] = (byte) (origBytes[y] ^ aiChar);
                }
            }

            // Only "utf-8" and "base64" (ignoring case) are handled; any other dataType returns
            // null, and a null dataType throws and is caught.
            if (dataType.equalsIgnoreCase("utf-8")) {
                result = new String(origBytes, "utf-8");
            } else if (dataType.equalsIgnoreCase("base64")) {
                result = Base64.encodeToString(origBytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
