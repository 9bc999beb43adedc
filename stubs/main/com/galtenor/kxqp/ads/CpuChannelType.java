// Stand-in for the ad mediation SDK (com.galtenor.kxqp.ads): channels chosen from a bit mask
// (bit i set = channel type i).
package com.galtenor.kxqp.ads;

import android.content.Context;

import java.util.ArrayList;

public class CpuChannelType {

    /** One channel for each set bit, lowest first; an empty list for 0. */
    public static ArrayList<Channel> getChannels(int mask, Context context) {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        for (int i = 0; i < 31; i++) {
            if ((mask & (1 << i)) != 0) {
                channels.add(new Channel(i, context));
            }
        }
        return channels;
    }

    /** The channel after lastType in the mask, wrapping to the first; null for an empty mask. */
    public static Channel getChannel(int mask, int lastType, Context context) {
        ArrayList<Channel> channels = getChannels(mask, context);
        if (channels.isEmpty()) {
            return null;
        }
        for (Channel channel : channels) {
            if (channel.channel_type > lastType) {
                return channel;
            }
        }
        return channels.get(0);
    }
}
