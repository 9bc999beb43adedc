/*
 * Cached record of one game entry, with a sort letter for alphabetic grouping and a serializer to
 * one XML element. The constructor copies its arguments and derives sortLetters from the first
 * letter of the name's pinyin. toXml writes every field except sortLetters as attributes of a
 * self-closing glist tag.
 */
package com.mibelor.maid.main;

import com.mibelor.maid.PinyinHelper;

public class CachedAppInfo {
    public String sortLetters;
    public String gameLib;
    public String gameName;
    public int verCode;
    public String verName;
    public String icon;
    public int flags;

    public CachedAppInfo(String _gameLib, String _gameName, int _verCode, String _verName, String _icon, int _flags) {
        gameLib = _gameLib;
        gameName = _gameName;
        verCode = _verCode;
        verName = _verName;
        icon = _icon;
        flags = _flags;

        // Example: pinyin beginning with "w" gives "W", and pinyin beginning with a digit or
        // symbol gives "#". If toPinyin returns an empty string, substring(0, 1) throws
        // StringIndexOutOfBoundsException.
        String pinyin = PinyinHelper.getInstance().toPinyin(_gameName);
        String sortString = pinyin.substring(0, 1).toUpperCase();
        if (sortString.matches("[A-Z]")) {
            setSortLetters(sortString.toUpperCase());
        } else {
            setSortLetters("#");
        }
    }

    public static StringBuffer toXml(CachedAppInfo appinfo) {
        StringBuffer xml = new StringBuffer();
        xml.append("<glist glib=\"" + appinfo.gameLib + "\" ");
        xml.append("gver=\"" + appinfo.verCode + "\" ");
        xml.append("gvname=\"" + appinfo.verName + "\" ");
        String newGameName = appinfo.gameName;
        // '&' is escaped only when the name holds no "&amp;" yet. "A&B" becomes "A&amp;B", and a
        // name that is already escaped is not escaped twice. This runs before the quote and
        // bracket replacements so the '&' they insert is not escaped again. Only gameName is
        // escaped; the other attributes go in as they are.
        if (!newGameName.contains("&amp;")) {
            // '&' need replace with '&amp;' in xml
            newGameName = newGameName.replaceAll("&", "&amp;");
        }
        newGameName = newGameName.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append("gname=\"" + newGameName + "\" ");
        xml.append("ppath=\"" + appinfo.icon + "\" ");
        xml.append("flag=\"" + appinfo.flags + "\" ");
        xml.append("/>");
        return xml;
    }

    /**
     * @return the sortLetters
     */
    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * @param paramString the sortLetters to set
     */
    public void setSortLetters(String paramString) {
        this.sortLetters = paramString;
    }

    @Override
    public String toString() {
        return "CachedAppInfo{" +
                "gameLib='" + gameLib + '\'' +
                ", gameName='" + gameName + '\'' +
                ", verCode=" + verCode +
                ", verName='" + verName + '\'' +
                ", icon='" + icon + '\'' +
                ", flags=" + flags +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }


}
