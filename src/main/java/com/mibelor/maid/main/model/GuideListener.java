package com.mibelor.maid.main.model;

/**
 * Told when the app grid has laid out its first items, the moment the first-use guide can point
 * at them.
 */
public interface GuideListener {
    void onGuide();
}
