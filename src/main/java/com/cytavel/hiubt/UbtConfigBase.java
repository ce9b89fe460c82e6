/*
 * Abstract base that HiUbtManager.init takes to build the tracker; it declares protected fields
 * for the context, app id, flags, providers and properties. Every getter here returns null or
 * false without reading those fields. A subclass therefore supplies real values by overriding the
 * getters.
 */
package com.cytavel.hiubt;

import android.content.Context;

/**
 * ubt配置抽象类
 */
public abstract class UbtConfigBase {

    protected Context context;

    protected String appId;

    protected boolean enabled;

    protected BasicInfoProvider basicInfoProvider;

    protected UBTExtraGlobalProperties extraGlobalProperties;

    protected ExtraPropertiesProvider propertiesProvider;

    public String getAppId() {
        return null;
    }

    public boolean isEnabled() {
        return false;
    }


    public boolean isTestMode()
    {
        return false;
    }

    public boolean isUploadEnabled()
    {
        return false;
    }

    public UBTExtraGlobalProperties getExtraGlobalProperties() {
        return null;
    }

    public ExtraPropertiesProvider getPropertiesProvider() {
        return null;
    }

    public BasicInfoProvider getBasicInfoProvider() {
        return null;
    }

    public Context getContext() {
        return null;
    }

}
