/*
 * Immutable tracker settings, made through the nested Builder: callers chain setters and then call
 * build, which copies every builder field into final fields. build requires a context and a
 * BasicInfoProvider. The appId, extra properties and properties provider may stay null, and
 * enabled defaults to false.
 */
package com.cytavel.hiubt;

import android.content.Context;

public class UbtConfig {

    private final Context context;

    private final String appId;

    private final boolean enabled;

    private final BasicInfoProvider basicInfoProvider;

    private final UBTExtraGlobalProperties extraProperties;

    private final ExtraPropertiesProvider propertiesProvider;

    /**
     * Copies the builder's fields once, so later builder changes do not affect this config. The
     * extraProperties map is shared by reference, not copied.
     */
    private UbtConfig(Builder builder) {
        this.context = builder.context;
        this.enabled = builder.enabled;
        this.appId = builder.appId;
        this.basicInfoProvider = builder.basicInfoProvider;
        this.extraProperties = builder.extraProperties;
        this.propertiesProvider = builder.propertiesProvider;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public UBTExtraGlobalProperties getExtraProperties() {
        return extraProperties;
    }

    public ExtraPropertiesProvider getPropertiesProvider() {
        return propertiesProvider;
    }

    public BasicInfoProvider getBasicInfoProvider() {
        return basicInfoProvider;
    }

    public Context getContext() {
        return context;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private Context context;

        private String appId;

        private boolean enabled;

        private BasicInfoProvider basicInfoProvider;

        private UBTExtraGlobalProperties extraProperties;

        private ExtraPropertiesProvider propertiesProvider;

        /**
         * Private, so builders come only from UbtConfig.builder().
         */
        private Builder() { }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setBasicInfoProvider(BasicInfoProvider basicInfoProvider) {
            this.basicInfoProvider = basicInfoProvider;
            return this;
        }

        public Builder setExtraProperties(UBTExtraGlobalProperties extraProperties) {
            this.extraProperties = extraProperties;
            return this;
        }

        public Builder setPropertiesProvider(ExtraPropertiesProvider propertiesProvider) {
            this.propertiesProvider = propertiesProvider;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public UbtConfig build() {
            // Throws RuntimeException with the given message rather than building a config that
            // lacks either value.
            checkNotNull(context, "context can't be null");
            checkNotNull(basicInfoProvider, " basicInfoProvider can't be null");
            return new UbtConfig(this);
        }

    }

    private static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new RuntimeException(message);
        }
    }

}
