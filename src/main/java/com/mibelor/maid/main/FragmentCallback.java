package com.mibelor.maid.main;

/**
 * What the host activity (MainActivity) calls on its home fragment.
 */
public interface FragmentCallback {

    /** The home page was brought to front. */
    void onShow();

    /** The app lists are loaded; the recommendations and share aliases follow them. */
    void onInitDataFinished();

    /** The back key; true when the fragment used it. */
    boolean handleBackPress();
}
