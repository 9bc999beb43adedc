/*
 * Replacement backend, settings and tool screens: feedback.php keeps every feedback it is sent
 * (query parameters content, type, phoneNum, qqNum) and answers with how many it holds.
 */
package com.galtenor.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ScreensEndpoints {
    /** The feedbacks received, oldest first: each the parameters it was sent with. */
    public static final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private ScreensEndpoints() {
    }

    static void register() {
        feedbacks.clear();
        Backend.route("/feedback.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) {
                feedbacks.add(call.params);
                return Backend.Reply.json("{\"status\":1,\"count\":" + feedbacks.size() + "}");
            }
        });
    }
}
