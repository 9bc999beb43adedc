package com.mibelor.maid.main;

import android.app.Activity;

/**
 * The game-box host of the shortcut grid. The grid only checks for it (instanceof) to choose the
 * add screen and its delete-mode behaviour; nothing starts it in this app.
 */
public class GameBoxActivity extends Activity {
}
