/*
 * Declares a store of named counters and string sets, grouped as banner, Rs, channel, icon,
 * splash, pos, Bd, Wdj and other. Keyed getters take a default alongside the key, and setters take
 * the values to write. Clear methods reset a group given a Context, and isForceUp, needUpload and
 * markUploaded expose flag state. As an interface it fixes only signatures; storage, defaults and
 * the meaning of keys and slots belong to the implementing class.
 */
package com.mibelor.maid.main;

import android.content.Context;

import java.util.Set;

public interface SettingStore {
    /**
     * Both take no arguments and return string sets, unlike the index-taking splash code getters
     * further down.
     */
    Set<String> getPrivateKeys();

    Set<String> getUninstallKeys();

    int getTryLuckyGetCount();

    int getTryLuckyClickCount();

    int getOutTryLuckyClickCount();

    int getTryLuckyShowCount();

    /**
     * Only the Bd banner getters and the Legacy banner getters are deprecated; the Bd icon and Bd
     * Rs counters are not.
     */
    @Deprecated
    int getBdBannerGetSuccessCount();

    int getBdRsGetSuccessCount();

    int getBdIconGetSuccessCount();

    int getBdTryLuckyGetSuccessCount();

    int getDoubleAppCount();

    int getMultiSpaceCount();

    /**
     * Default comes first and key second here, while getBannerGetCountBySplashPos takes the key first; both are int,
     * so swapping them compiles.
     */
    int getBannerGetCount(int defaultValue, int key);

    /**
     * Key first, then default; the reverse of getBannerGetCount.
     */
    int getBannerGetCountBySplashPos(int key, int defaultValue, int extra);

    int getOtherBannerShowCount(String key);

    long getLastTimeToServer();

    /**
     * Entry counters come as set/get pairs by source: main, shortcut and icon, each a single int.
     */
    void setEnterByMainCount(int value);

    /**
     * Banner setters take four ints, while Rs, channel, pos and icon-click setters take three; the
     * parameter names give no order, so the implementation decides which int is a slot and which a
     * value.
     */
    void setBannerGetCount(int first, int second, int third, int fourth);

    /**
     * Takes a Context, as do initAndUpdateMultiSpace, setFilter and markUploaded.
     */
    void init(Context context);

    void setFilter(Context context, boolean flag);

    void setOtherIconGetCount(String key, int value);

    void setIconStatusCount(String key, int first, int second);

    void setForceUp(boolean enabled);

    int getBannerShowCount(int defaultValue, int key);

    int getBannerShowCountBySplashPos(int key, int defaultValue, int extra);

    int getOtherClickCount(String key);

    int getIconStatusCount(String key, int defaultValue);

    void setSplashShowStatusCount(String key, int first, int second);

    void setEnterByShortcutCount(int value);

    void setBannerShowCount(int first, int second, int third, int fourth);

    /**
     * Each clear method takes a Context and resets one group: get, show, click, get-success,
     * enter, or Wdj packages with icon statistics.
     */
    void clearGetStatistics(Context context);

    void setOtherBannerShowCount(String key, int value);

    void setSplashClickStatusCount(String key, int first, int second);

    void setEnterByIconCount(int value);

    /**
     * Same default-first order as getBannerGetCount.
     */
    int getBannerClickCount(int defaltVale, int key);

    int getBannerClickCountBySplashPos(int key, int second, int third);

    int getOtherIconGetCount(String key);

    void setBannerClickCount(int first, int second, int third, int fourth);

    void clearShowStatistics(Context context);

    /**
     * Reads the flag written by setForceUp.
     */
    boolean isForceUp();

    /**
     * Takes no argument, while markUploaded needs a Context.
     */
    boolean needUpload();

    int getEnterByMainCount();

    @Deprecated
    int getLegacyBannerGetCount(int defaultValue);

    int getBannerGetSuccessCount(int defaltVale, int key);

    int getBannerGetSuccessCountBySplashPos(int key, int second, int third);

    int getOtherIconShowCount(String key);

    void setBannerGetSuccessCount(int first, int second, int third, int fourth);

    void clearClickStatistics(Context context);

    void setOtherClickCount(String key, int value);

    int getEnterByShortcutCount();

    @Deprecated
    int getLegacyBannerShowCount(int defaltValue);

    int getRsClickCount(int defaltValue, int key);

    /**
     * Rs setters take three ints, one fewer than the banner setters.
     */
    void setRsShowCount(int first, int second, int third);

    void clearWdjPkgsAndIconStatistics(Context context);

    void setOtherIconShowCount(String key, int value);

    int getEnterByIconCount();

    @Deprecated
    int getLegacyBannerClickCount(int defaltValue);

    /**
     * Every Rs BySplashPos getter takes two ints with the default first, the same order as its
     * plain counterpart, while the banner BySplashPos getters take the key first plus a third int.
     */
    int getRsClickCountBySplashPos(int defaltValue, int key);

    /**
     * String-keyed splash and icon-status getters put the key before the default, the reverse of
     * the int-keyed getters.
     */
    int getSplashShowStatusCount(String key, int defaltValue);

    void setRsClickCount(int first, int second, int third);

    void clearEnterStatistics(Context context);

    int getBdRsGetCount();

    int getRsGetCount(int defaltValue, int key);

    int getSplashClickStatusCount(String key, int defaltValue);

    void setBdIconGetCount(int value);

    void setRsGetCount(int first, int second, int third);

    void clearGetSuccessStatistics(Context context);

    int getBdRsShowCount();

    int getRsGetCountBySplashPos(int defaltValue, int key);

    void setBdIconShowCount(int value);

    void setPosCount(int first, int second, int third);

    void initAndUpdateMultiSpace(Context context);

    int getBdRsClickCount();

    int getRsShowCount(int defaltValue, int key);

    void setBdIconClickCount(int value);

    void setChannelClickCount(int first, int second, int third);

    void markUploaded(Context context);

    @Deprecated
    int getBdBannerGetCount();

    int getRsShowCountBySplashPos(int defaltValue, int key);

    void setOtherIconShowTotal(int value);

    void setChannelShowCount(int first, int second, int third);

    @Deprecated
    int getBdBannerShowCount();

    int getRsGetSuccessCount(int defaltValue, int key);

    void setTryLuckyClickCount(int value);

    void setChannelGetCount(int first, int second, int third);

    int getOtherBannerShowTotal();

    int getRsGetSuccessCountBySplashPos(int defaltValue, int key);

    void setOutTryLuckyClickCount(int value);

    void setChannelGetSuccessCount(int first, int second, int third);

    int getBan1ShowCount();

    int getPosCount(int defaltValue, int key);

    void setTryLuckyShowCount(int value);

    void setIconClickCount(int first, int second, int third);

    int getBan2ShowCount();

    @Deprecated
    int getLegacyBannerGetSuccessCount(int defaltValue);

    int getChannelClickCount(int defaltValue, int key);

    @Deprecated
    int getBdBannerClickCount();

    int getChannelShowCount(int defaltValue, int key);

    void setBdIconGetSuccessCount(int value);

    int getOtherClickTotal();

    int getChannelGetCount(int defaltValue, int key);

    void setDoubleAppCount(int value);

    int getBdIconGetCount();

    int getChannelGetSuccessCount(int defaltValue, int key);

    void setMultiSpaceCount(int value);

    int getBdIconShowCount();

    /**
     * Takes only a default, yet setIconGetCount takes a value then a key; getIconShowCount is
     * likewise default-only while setIconShowCount takes two ints.
     */
    int getIconGetCount(int defaltValue);

    int getIconClickCount(int defaltValue, int key);

    int getBdIconClickCount();

    int getIconShowCount(int defaltValue);

    void setIconGetCount(int value, int key);

    int getOtherIconShowTotal();

    /**
     * Takes an index; getOtherIconGetGids has no index and getSplashClickStatusCodes does.
     */
    Set<String> getSplashShowStatusCodes(int index);

    void setIconShowCount(int first, int second);

    Set<String> getOtherIconGetGids();

    Set<String> getSplashClickStatusCodes(int index);

    int getWdjBannerGetCount();

    int getWdjBannerClickCount();

    int getWdjBannerShowCount();

    Set<String> getWdjPkgs();

    Set<String> getOtherBannerShowBids();

    /**
     * Paired with setAddTotal; setClickCount and the Cpu icon setters below likewise pair with
     * getters of the same name.
     */
    int getAddTotal();

    void setAddTotal(int total);

    int getClickCount();

    void setClickCount(int count);

    /**
     * Takes no value and has no getter of the same name in this interface.
     */
    void addStartCount();

    int getCpuIconShowCount();

    void setCpuIconShowCount(int count);

    int getCpuIconShowTotal();

    void setCpuIconShowTotal(int total);

    int getCpuIconClickCount();

    void setCpuIconClickCount(int count);
}
