package com.mibelor.maid.main;

import android.content.Context;

import java.util.Set;

/**
 * Interface with no default methods, so every implementation must supply every member, including
 * the deprecated ones.
 */
public interface SettingStore {
    Set<String> getPrivateKeys();

    Set<String> getUninstallKeys();

    int getCountC();

    int getCountD();

    int getCountE();

    int getCountF();

    /**
     * Deprecated but still abstract; dropping it breaks every implementation.
     */
    @Deprecated
    int getCountG();

    int getCountH();

    int getCountI();

    int getCountJ();

    int getCountK();

    int getCountL();

    /**
     * Default comes first and key second here, while getValueAB takes the key first; both are int,
     * so swapping them compiles.
     */
    int getValueA(int defaultValue, int key);

    /**
     * Key first, then default; the reverse of getValueA.
     */
    int getValueAB(int key, int defaultValue, int extra);

    int getStringA(String key);

    long getLongA();

    void setValueA(int value);

    void setValueAB(int first, int second, int third, int fourth);

    void init(Context context);

    void setFlagA(Context context, boolean flag);

    void setValueKeyA(String key, int value);

    void setValueKeyAB(String key, int first, int second);

    void setEnabledA(boolean enabled);

    int getValueB(int defaultValue, int key);

    int getValueBC(int key, int defaultValue, int extra);

    int getStringB(String key);

    int getValueKeyB(String key, int defaultValue);

    void setValueKeyBC(String key, int first, int second);

    void setValueB(int value);

    void setValueBC(int first, int second, int third, int fourth);

    void applyB(Context context);

    void setValueKeyC(String key, int value);

    void setValueKeyCD(String key, int first, int second);

    void setValueC(int value);

    /**
     * Same default-first order as getValueA.
     */
    int getValueC(int defaltVale, int key);

    /**
     * Key first, like the other three-argument getters.
     */
    int getValueCD(int key, int second, int third);

    int getStringC(String key);

    void setValueCD(int first, int second, int third, int fourth);

    void applyC(Context context);

    boolean isEnabledB();

    boolean isEnabledC();

    int getCountD2();

    @Deprecated
    int getValueD(int defaultValue);

    /**
     * Default first, key second; the three-argument form below takes the key first.
     */
    int getValueDE(int defaltVale, int key);

    int getValueDEF(int key, int second, int third);

    int getStringD(String key);

    void setValueDE(int first, int second, int third, int fourth);

    void applyD(Context context);

    void setValueKeyD(String key, int value);

    int getCountE2();

    @Deprecated
    int getValueE(int defaltValue);

    int getValueEF(int defaltValue, int key);

    void setValueEF(int first, int second, int third);

    void applyE(Context context);

    void setValueKeyE(String key, int value);

    int getCountF2();

    @Deprecated
    int getValueF(int defaltValue);

    int getValueFG(int defaltValue, int key);

    int getValueKeyF(String key, int defaltValue);

    void setValueFG(int first, int second, int third);

    void applyF(Context context);

    int getCountG2();

    int getValueGH(int defaltValue, int key);

    int getValueKeyG(String key, int defaltValue);

    void setValueG(int value);

    void setValueGH(int first, int second, int third);

    void applyG(Context context);

    int getCountH2();

    int getValueHI(int defaltValue, int key);

    void setValueH(int value);

    void setValueHI(int first, int second, int third);

    void applyH(Context context);

    int getCountI2();

    int getValueIJ(int defaltValue, int key);

    void setValueI(int value);

    void setValueIJ(int first, int second, int third);

    void applyI(Context context);

    @Deprecated
    int getCountJ2();

    int getValueJK(int defaltValue, int key);

    void setValueJ(int value);

    void setValueJK(int first, int second, int third);

    @Deprecated
    int getCountK2();

    int getValueKL(int defaltValue, int key);

    void setValueK(int value);

    void setValueKL(int first, int second, int third);

    int getCountL2();

    int getValueLM(int defaltValue, int key);

    void setValueL(int value);

    void setValueLM(int first, int second, int third);

    int getCountM();

    int getValueMN(int defaltValue, int key);

    void setValueM(int value);

    void setValueMN(int first, int second, int third);

    int getCountN();

    @Deprecated
    int getValueN(int defaltValue);

    int getValueNO(int defaltValue, int key);

    @Deprecated
    int getCountO();

    int getValueOP(int defaltValue, int key);

    void setValueO(int value);

    int getCountP();

    int getValuePQ(int defaltValue, int key);

    void setValueP(int value);

    int getCountQ();

    int getValueQR(int defaltValue, int key);

    void setValueQ(int value);

    int getCountR();

    int getValueR(int defaltValue);

    int getValueRS(int defaltValue, int key);

    int getCountS();

    int getValueS(int defaltValue);

    void setValueS(int value, int key);

    int getCountT();

    /**
     * Takes an index; getSetU has no index and getSetUForIndex does.
     */
    Set<String> getSetT(int index);

    void setValueT(int first, int second);

    Set<String> getSetU();

    Set<String> getSetUForIndex(int index);

    int getCountV();

    int getCountW();

    int getCountX();

    Set<String> getSetY();

    Set<String> getSetZ();

    int getAddTotal();

    void setAddTotal(int total);

    int getClickCount();

    void setClickCount(int count);

    void addStartCount();

    int getCpuIconShowCount();

    void setCpuIconShowCount(int count);

    int getCpuIconShowTotal();

    void setCpuIconShowTotal(int total);

    int getCpuIconClickCount();

    void setCpuIconClickCount(int count);
}
