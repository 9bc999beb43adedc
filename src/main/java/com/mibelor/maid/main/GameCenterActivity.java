package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.GameInfo;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.model.ResourceUtil;

import java.util.List;

/**
 * Game centre: the recommended apps of this device (RecommAdapter) that can be cloned. A tap
 * hands the app to the home screen the way the add-app picker does (the "<pkg>.action.dlist"
 * broadcast with type maxRetry, user 0 and pkg) and closes the page. Opened from the home screen
 * (extra "from").
 */
public class GameCenterActivity extends Activity {
    private RecommAdapter recommAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_game_center"));
        View back = findViewById(ResourceUtil.getId(this, "game_center_back"));
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        final LinearLayout list = (LinearLayout) findViewById(ResourceUtil.getId(this, "game_center_list"));
        if (list == null) {
            return;
        }
        recommAdapter = new RecommAdapter();
        recommAdapter.init(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GameInfo> games = recommAdapter.getGames(Integer.MAX_VALUE, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && games != null) {
                            showGames(list, games);
                        }
                    }
                });
            }
        }).start();
    }

    private void showGames(LinearLayout list, List<GameInfo> games) {
        int padding = ResourceUtil.dpToPx(this, 12f);
        for (final GameInfo game : games) {
            TextView row = new TextView(this);
            row.setText(game.getName());
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addGame(game);
                }
            });
            list.addView(row);
        }
    }

    private void addGame(GameInfo game) {
        if (ClickGuard.isBlocked(this)) {
            return;
        }
        Intent intent = new Intent(getPackageName() + VersionManager.dlistAction);
        intent.setPackage(getPackageName());
        intent.putExtra("type", VersionManager.maxRetry);
        intent.putExtra("user", 0);
        intent.putExtra("pkg", game.packageName);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recommAdapter != null) {
            recommAdapter.release(this);
        }
    }
}
