// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): callback with every event ignored
// unless overridden (used for content "CPU" ads).
package com.galtenor.kxqp.ads;

public class AdCallBackImp extends AdCallBack {
}
