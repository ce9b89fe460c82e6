/*
 * Holds global settings as one mutable object: two string tags, an InfoProvider, a session id and
 * two boolean switches. Most setters return the same instance so calls can be chained, and each
 * getter returns exactly what was last stored, with no checks of its own.
 */
package com.cytavel.apm.matrix.bean;

import com.cytavel.apm.matrix.provide.InfoProvider;

public class APMGlobalInfoConfig {

    private String ssid;
    private String envTag;
    private InfoProvider infoProvider;
    private String sessionId = "";
    /**
     * needAgreePolicy starts true and allDataSendRelease starts false until a setter changes them.
     */
    private boolean needAgreePolicy = true;
    private boolean allDataSendRelease = false;

    public APMGlobalInfoConfig setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public APMGlobalInfoConfig setEnvTag(String envTag) {
        this.envTag = envTag;
        return this;
    }

    public boolean getAllDataSendRelease() {
        return allDataSendRelease;
    }

    /**
     * Unlike the other setters this returns void, so it ends a chain of calls rather than
     * continuing one.
     */
    public void setAllDataSendRelease(boolean allDataSendRelease) {
        this.allDataSendRelease = allDataSendRelease;
    }

    public String getEnvTag() {
        return envTag;
    }

    public String getSsid() {
        return ssid;
    }

    public InfoProvider getInfoProvider() {
        return infoProvider;
    }

    public APMGlobalInfoConfig setInfoProvider(InfoProvider infoProvider) {
        this.infoProvider = infoProvider;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public APMGlobalInfoConfig setSessionId(String providedSessionId){
        this.sessionId = providedSessionId;
        return this;
    }

    public boolean getNeedAgreePolicy() {
        return needAgreePolicy;
    }

    public APMGlobalInfoConfig setNeedAgreePolicy(boolean needAgreePolicy) {
        this.needAgreePolicy = needAgreePolicy;
        return this;
    }
}
