/*
 * Pairs a name with a list. The list reference is stored and returned as given, so the caller's
 * later changes to that list show through here.
 */
package com.cytavel.push.channel;

import java.util.ArrayList;

/**
 * The notification channels of one vendor or purpose, registered under a group name.
 */
public class ChannelGroup {
    private final String name;
    private final ArrayList<ChannelConfig> channels;

    public ChannelGroup(String name, ArrayList<ChannelConfig> channels) {
        this.name = name;
        this.channels = channels;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ChannelConfig> getChannels() {
        return channels;
    }
}
