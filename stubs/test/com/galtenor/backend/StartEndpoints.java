/*
 * Replacement backend, start path: boundPkg.php (first-run device report). The body is the device-info JSON, Base64
 * then URL-encoded; the answer is encoded the same way: the recommended package this server holds, or "[]".
 */
package com.galtenor.backend;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StartEndpoints {
    /** The package offer boundPkg.php answers with (JSON with pkgname, vc, vn, fsize, download, amd5 ...), or null. */
    public static String multiOffer;
    /** The device-info JSON of the last report received. */
    public static String lastDeviceInfo;

    private StartEndpoints() {
    }

    static void register() {
        multiOffer = null;
        lastDeviceInfo = null;
        Backend.route("/boundPkg.php", new Backend.Endpoint() {
            @Override
            public Backend.Reply handle(Backend.Call call) throws Exception {
                String b64 = URLDecoder.decode(call.body, "UTF-8").replaceAll("\\s", "");
                lastDeviceInfo = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
                String answer = multiOffer == null ? "[]" : multiOffer;
                return Backend.Reply.text(URLEncoder.encode(
                        Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)), "UTF-8"));
            }
        });
    }
}
