package com.mibelor.maid.main.model;

import com.mibelor.maid.main.CellInfo;

/**
 * Told when a cell of a folder's inner grid is tapped.
 */
public interface GridCallback {
    void onCellClick(CellInfo cell, int position);
}
