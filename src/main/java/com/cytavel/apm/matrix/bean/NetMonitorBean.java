/*
 * Describes one monitored network request: its URL, status codes, outcome state, error details and
 * per-phase times. Values are gathered on the nested Builder, which is obtained through newBuilder
 * because its constructor is private. build copies every builder field into a fresh bean. The
 * bean's fields stay public and mutable after that, and toString renders them as key-colon-value
 * pairs inside braces.
 */
package com.cytavel.apm.matrix.bean;

public class NetMonitorBean {
    /**
     * Values meant for the state field; state is a free string, so nothing here restricts it to
     * these four.
     */
    public static final String STATE_SUCCESS = "success";
    public static final String STATE_HTTP_FAILURE = "httpFailure";
    public static final String STATE_NETWORK_FAILURE = "networkFailure";
    public static final String STATE_BUSINESS_FAILURE = "businessFailure";
    /**
     * A shared -1 marker for an unknown HTTP status or business code.
     */
    public static final int HTTP_STATUS_UNKNOW = -1;
    public static final int BUSINESS_CODE_UNKNOW = -1;

    /**
     * Fluent collector for bean values; each method stores one field and returns this, so calls
     * can be chained before build.
     */
    public static final class Builder {
        private Builder() {
        }

        /**
         * url, action and tlsVersion get initial values here, while the other strings begin null
         * and the numbers zero; any field never set reaches the built bean with that default.
         */
        public String url = "";
        public int httpResponseCode;
        public String errorMessage;
        public String errorCode;
        public int responseCode;
        public String action = "";
        public String state;


        /**
         * Times are stored as given, with no unit conversion or range check.
         */
        public long responseTime;
        public long networkDNSTime;
        public long networkWRRTime;
        public long networkResponseTime;
        public long networkRequestTime;
        public long networkSSLTime;
        public long networkCNNTime;

        public String signature;

        public String tlsVersion = "";

        public String isLaunchStage;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        /**
         * Unlike its siblings this one carries a set prefix, but it still returns the builder for
         * chaining.
         */
        public Builder setTlsVersion(String val) {
            tlsVersion = val;
            return this;
        }

        public Builder httpResponseCode(int val) {
            httpResponseCode = val;
            return this;
        }

        public Builder responseCode(int val) {
            responseCode = val;
            return this;
        }

        public Builder responseTime(long val) {
            responseTime = val;
            return this;
        }

        public Builder networkRequestTime(long val) {
            networkRequestTime = val;
            return this;
        }

        public Builder networkDNSTime(long val) {
            networkDNSTime = val;
            return this;
        }

        public Builder networkWRRTime(long val) {
            networkWRRTime = val;
            return this;
        }

        public Builder networkResponseTime(long val) {
            networkResponseTime = val;
            return this;
        }

        public Builder networkSSLTime(long val) {
            networkSSLTime = val;
            return this;
        }

        public Builder networkCNNTime(long val) {
            networkCNNTime = val;
            return this;
        }

        public Builder action(String val) {
            action = val;
            return this;
        }

        public Builder state(String val) {
            state = val;
            return this;
        }

        public Builder errorMessage(String val) {
            errorMessage = val;
            return this;
        }

        public Builder errorCode(String val) {
            errorCode = val;
            return this;
        }

        public Builder signature(String val) {
            signature = val;
            return this;
        }


        /**
         * The parameter is a String, not a boolean, and is kept verbatim in isLaunchStage.
         */
        public Builder launchStage(String isLaunchStage) {
            this.isLaunchStage = isLaunchStage;
            return this;
        }

        /**
         * Each call makes a new bean, so one builder can produce several beans. Later changes to
         * the builder's fields don't reach beans already built, because primitives are copied and
         * strings are immutable.
         */
        public NetMonitorBean build() {
            NetMonitorBean monitor = new NetMonitorBean();
            monitor.url = url;
            monitor.responseTime = responseTime;
            monitor.networkDNSTime = networkDNSTime;
            monitor.networkWRRTime = networkWRRTime;
            monitor.networkResponseTime = networkResponseTime;
            monitor.networkRequestTime = networkRequestTime;
            monitor.networkSSLTime = networkSSLTime;
            monitor.networkCNNTime = networkCNNTime;

            monitor.responseCode = responseCode;
            monitor.action = action;
            monitor.state = state;
            monitor.httpResponseCode = httpResponseCode;
            monitor.errorMessage = errorMessage;
            monitor.errorCode = errorCode;
            monitor.signature = signature;
            monitor.tlsVersion = tlsVersion;
            monitor.isLaunchStage = isLaunchStage;
            return monitor;
        }
    }

    /**
     * Direct fields of the built bean; a bean created with new rather than through the builder
     * starts with every string null, url and action included.
     */
    public String url;
    public int httpResponseCode;
    public String errorMessage;
    public String errorCode;
    public int responseCode;
    public String action;
    public String state;

    public long responseTime;
    public long networkDNSTime;
    public long networkWRRTime;
    public long networkResponseTime;
    public long networkRequestTime;
    public long networkSSLTime;
    public long networkCNNTime;

    public String signature;

    public String tlsVersion;
    public String isLaunchStage;

    /**
     * Field order here differs from declaration order and no escaping is applied, so a value
     * containing commas or colons is printed as is.
     */
    @Override
    public String toString() {
        return "{ " +
                "url: " + url +
                ", httpResponseCode: " + httpResponseCode +
                ", responseCode: " + responseCode +
                ", responseTime: " + responseTime +

                ", networkDNSTime: " + networkDNSTime +
                ", networkWRRTime: " + networkWRRTime +
                ", networkResponseTime: " + networkResponseTime +
                ", networkRequestTime: " + networkRequestTime +
                ", networkSSLTime: " + networkSSLTime +
                ", networkCNNTime: " + networkCNNTime +
                ", action: '" + action +
                ", state: " + state +
                ", signature: " + signature +
                ", errorMessage: " + errorMessage +
                ", errorCode: " + errorCode +
                ", tlsVersion: " + tlsVersion +
                ", isLaunchStage: " + isLaunchStage +
                " }";
    }
}
