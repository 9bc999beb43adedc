// Stand-in for the news SDK's analytics (load stages and stay time of news channels). Events are
// kept in memory in the order they were reported, as "stage:<stage>:<channel>" and
// "stay:<channel>:<seconds>".
package com.mibelor.maid.main;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LaunchHelper {
    public static final List<String> events = new ArrayList<String>();

    public static void init() {
    }

    /** stage 1: a channel page started loading, 2: it finished. */
    public static synchronized void reportLoadStage(Context context, int stage, int channel) {
        events.add("stage:" + stage + ":" + channel);
    }

    public static synchronized void reportStayTime(Context context, int channel, long seconds) {
        events.add("stay:" + channel + ":" + seconds);
    }
}
