/*
 * One process-wide registry: getInstance and peekInstance return the same object, created when the
 * class loads. withListener and getListeners are synchronized on it. getListeners hands out a
 * copy, so a caller walking that copy is not affected by later registrations.
 */
package com.cytavel.push.listeners;

import com.cytavel.push.channel.ChannelGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the channel groups registered before the push client starts; PushRegister creates a
 * notification channel for every channel of every group. A group registered again under the same
 * name replaces the earlier one.
 */
public class PushListenerRegistry {
    private static final PushListenerRegistry INSTANCE = new PushListenerRegistry();

    private final List<ChannelGroup> listeners = new ArrayList<>();

    public static PushListenerRegistry getInstance() {
        return INSTANCE;
    }

    public static PushListenerRegistry peekInstance() {
        return INSTANCE;
    }

    public synchronized PushListenerRegistry withListener(ChannelGroup group) {
        for (int i = 0; i < listeners.size(); i++) {
            String name = listeners.get(i).getName();
            // Matching is by name. A stored group with a null name never matches, and a new group
            // with a null name never matches either, so it is always appended. A replaced group
            // keeps the old one's place in the list.
            if (name != null && name.equals(group.getName())) {
                listeners.set(i, group);
                return this;
            }
        }
        listeners.add(group);
        return this;
    }

    public synchronized List<ChannelGroup> getListeners() {
        return new ArrayList<>(listeners);
    }
}
