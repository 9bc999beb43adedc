/*
 * Mutable holder pairing a package name with an integer uid; until set, the name is null and the
 * uid is 0, and toString prints both values.
 */
package com.mibelor.maid.main;

public class ActiveAppBean {
    private String pkgName;
    private int uid;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String toString() {
        return "ActiveAppBean{" +
                "pkgName='" + pkgName + '\'' +
                ", uid=" + uid +
                '}';
    }
}
