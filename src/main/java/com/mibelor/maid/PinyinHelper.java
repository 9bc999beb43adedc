package com.mibelor.maid;

import android.icu.text.Transliterator;

// Latin spelling (pinyin for Chinese characters) of app names, used for their sort letter.
public class PinyinHelper {

    private static PinyinHelper instance;

    private Transliterator transliterator;

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    private PinyinHelper() {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Exception e) {
            transliterator = null;
        }
    }

    // The name with Chinese characters spelt out; never null, and "#" for an empty name so that
    // callers may take its first letter.
    public String toPinyin(String text) {
        if (text == null || text.trim().length() == 0) {
            return "#";
        }
        String result = text.trim();
        if (transliterator != null) {
            synchronized (this) {
                result = transliterator.transliterate(result);
            }
        }
        return result.length() == 0 ? "#" : result;
    }

    public String getPinyin(String text) {
        return toPinyin(text);
    }
}
