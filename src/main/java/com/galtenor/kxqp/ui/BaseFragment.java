/*
 * The fragment records GlobalConfig's display style when its view is created and compares it on
 * each onResume. When the style differs, it calls the onStateChanged hook once. onAttach must
 * store context first, because both style reads use it. The hidden flag written in
 * onSaveInstanceState is reapplied in onCreate with a hide or show transaction. A visible user
 * hint after view creation runs onResume again, so the style check also runs at that moment.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibelor.maid.main.GlobalConfig;

/**
 * Base fragment that calls onStateChanged when the display style from GlobalConfig differs
 * between onCreateView and a later onResume.
 */
public class BaseFragment extends Fragment {
    /**
     * Display style seen at the last check. onCreateView sets it and onResume updates it.
     */
    private int lastState;
    /**
     * Becomes true once onCreateView has run and is never reset here.
     */
    protected boolean visible;
    protected BaseFragment selfRef;
    /**
     * Id of the parent container, left at 0 when onCreateView receives no container.
     */
    protected int containerId;
    protected Context context;
    private void onInvisible(){

    }
    /**
     * isVisibleToUser's result is not used. The onResume call repeats the display-style
     * comparison.
     */
    private void dispatchVisible(){
        isVisibleToUser();
        onResume();
    }

    /**
     * True only after onCreateView and while the user-visible hint is set.
     */
    protected boolean isVisibleToUser(){
        return visible && getUserVisibleHint();
    }

    /**
     * Empty hook for subclasses, called from onResume when the display style has changed.
     */
    public void onStateChanged(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        selfRef = this;
        // A recreated fragment gets the hidden state it had when saved, so a hidden fragment does
        // not reappear after recreation.
        if (savedInstanceState != null){
            boolean restoreIsHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (restoreIsHidden){
                transaction.hide(this);
            }else{
                transaction.show(this);
            }
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container != null){
            containerId = container.getId();
        }
        // Baseline for the comparison in onResume.
        lastState = GlobalConfig.getDisplayStyle2(context);
        visible = true;
        isVisibleToUser();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        int currentState = GlobalConfig.getDisplayStyle2(context);
        // Example: style 0 at view creation and 1 now sets lastState to 1 and calls
        // onStateChanged; a later resume that still reads 1 calls nothing.
        if (currentState != lastState){
            lastState = currentState;
            onStateChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
        outState.putBoolean("STATE_SAVE_IS_ADD", isAdded());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A hint that arrives before onCreateView finds visible false and goes to the empty
        // onInvisible.
        if (isVisibleToUser && visible) {
            dispatchVisible();
        } else {
            onInvisible();
        }
    }

}
