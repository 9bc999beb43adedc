// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): remembers the banner image urls
// already shown, so a repeated image can be refused.
package com.galtenor.kxqp.ads;

import java.util.ArrayList;
import java.util.List;

public class AdImageFilterManager {
    private static AdImageFilterManager instance;
    private final List<String> bannerList = new ArrayList<String>();

    public static synchronized AdImageFilterManager getInstance() {
        if (instance == null) {
            instance = new AdImageFilterManager();
        }
        return instance;
    }

    public synchronized void cleanBannerList() {
        bannerList.clear();
    }
}
