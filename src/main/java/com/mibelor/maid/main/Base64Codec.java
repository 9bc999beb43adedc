package com.mibelor.maid.main;

import android.util.Base64;

// Base64 text form of AesCrypto's cipher bytes.
public class Base64Codec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
