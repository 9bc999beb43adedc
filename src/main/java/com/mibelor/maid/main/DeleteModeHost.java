package com.mibelor.maid.main;

/**
 * Implemented by the activity that hosts the home grid: told when the grid enters or leaves its
 * delete (edit) mode.
 */
public interface DeleteModeHost {
    void setDeleteMode(boolean deleteMode);

    void setDeleteState(boolean deleteState);
}
