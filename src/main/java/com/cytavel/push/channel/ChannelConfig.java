/*
 * A mutable holder with public fields, plus a builder that fills one instance. channelId and
 * channelName only forward to setId and setName.
 */
package com.cytavel.push.channel;

/**
 * One notification channel: id, user-visible name and an optional sound uri.
 */
public class ChannelConfig {
    public String id;
    public String name;
    /**
     * Null when setSound was never called.
     */
    public String sound;

    public static class ChannelConfigBuilder {
        /**
         * build returns this same object rather than a copy, so a setter called after build
         * changes the config already handed out.
         */
        private final ChannelConfig config = new ChannelConfig();

        public ChannelConfigBuilder setId(String id) {
            config.id = id;
            return this;
        }

        public ChannelConfigBuilder channelId(String id) {
            return setId(id);
        }

        public ChannelConfigBuilder setName(String name) {
            config.name = name;
            return this;
        }

        public ChannelConfigBuilder channelName(String name) {
            return setName(name);
        }

        public ChannelConfigBuilder setSound(String sound) {
            config.sound = sound;
            return this;
        }

        public ChannelConfig build() {
            return config;
        }
    }
}
