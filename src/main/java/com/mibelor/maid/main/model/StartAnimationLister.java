package com.mibelor.maid.main.model;

/**
 * Told when the launch ripple has started growing and when it has shrunk away.
 */
public interface StartAnimationLister {
    void onAnimationStart();

    void onAnimationEnd();
}
