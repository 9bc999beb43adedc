// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): one content channel. channel_type is
// the bit index of the channel in the bit masks the app stores (adChannelTab.bdChannelTypes).
package com.galtenor.kxqp.ads;

import android.content.Context;

public class Channel {
    public int channel_type;
    public String channel_name = "";
    public String url;

    public Channel(int type, Context context) {
        this.channel_type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }
        Channel other = (Channel) o;
        return channel_type == other.channel_type
                && (channel_name == null ? other.channel_name == null : channel_name.equals(other.channel_name));
    }

    @Override
    public int hashCode() {
        return 31 * channel_type + (channel_name == null ? 0 : channel_name.hashCode());
    }
}
