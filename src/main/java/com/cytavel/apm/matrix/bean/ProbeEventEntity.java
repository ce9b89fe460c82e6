/*
 * Stores the timestamps of one HTTP call's phases: call start, DNS, connect, TLS handshake,
 * request and response headers and bodies, and connection release. It also keeps failure markers
 * and the TLS version. Each setter writes one field and returns this, so a caller can fill the
 * entity step by step in one chained expression. Nothing is derived or checked here: getters
 * return raw stored values, and toString prints every field as key-colon-value pairs inside
 * braces.
 */
package com.cytavel.apm.matrix.bean;

public class ProbeEventEntity {
    /**
     * Phase timestamps are primitive longs, so a phase never recorded reads as 0 rather than null.
     * A span a caller computes, such as dnsEnd minus dnsStart, is only meaningful when both were
     * set: 1250 − 1200 gives 50, but 1250 − 0 gives 1250.
     */
    private long callStart;
    private long callEnd;
    private long dnsStart;
    private long dnsEnd;
    private long connectStart;

    private long connectEnd;
    /**
     * connectFailed and invalidTime are single longs with no paired start value, stored exactly as
     * set.
     */
    private long connectFailed;
    private long invalidTime;
    private long secureConnectStart;
    private long secureConnectEnd;
    private long connectAcquired;
    private long requestHeadersStart;
    private long requestHeadersEnd;
    private long requestBodyStart;
    private long requestBodyEnd;

    private long responseHeadersStart;
    private long responseHeadersEnd;
    private long responseBodyStart;
    private long responseBodyEnd;
    private long connectionReleased;
    private long callFailed;
    /**
     * tlsVersion is the only text field; it has no initializer, so getTlsVersion returns null
     * until it is set.
     */
    private String tlsVersion;
    private boolean isFailed;

    /**
     * Key names for each phase and for the TLS version; no method in this class refers to them,
     * and their text differs from the field names, for example key_dns_start versus dnsStart.
     */
    public final static String KEY_CALL_START = "key_call_start";
    public final static String KEY_CALL_END = "key_call_end";
    public final static String KEY_DNS_START = "key_dns_start";
    public final static String KEY_DNS_END = "key_dns_end";
    public final static String KEY_CONNECT_START = "key_connect_start";
    public final static String KEY_CONNECT_ACQUIRED = "key_connect_acquired";
    public final static String KEY_CONNECT_END = "key_connect_end";
    public final static String KEY_CONNECT_FAILED = "key_connect_failed";
    public final static String KEY_SECURE_CONNECT_START = "key_secure_connect_start";
    public final static String KEY_SECURE_CONNECT_END = "key_secure_connect_end";
    public final static String KEY_REQUEST_HEADERS_START = "key_request_headers_start";
    public final static String KEY_REQUEST_HEADERS_END = "key_request_headers_end";
    public final static String KEY_RESPONSE_HEADERS_START = "key_response_headers_start";
    public final static String KEY_RESPONSE_HEADERS_END = "key_response_headers_end";
    public final static String KEY_REQUEST_BODY_START = "key_request_body_start";
    public final static String KEY_REQUEST_BODY_END = "key_request_body_end";
    public final static String KEY_RESPONSE_BODY_START = "key_response_body_start";
    public final static String KEY_RESPONSE_BODY_END = "key_response_body_end";
    public final static String KEY_CONNECT_TSL = "key_connect_tls_version";

    public final static String KEY_CONNECTION_RELEASED = "";
    public final static String KEY_INVALID_TIME = "key_invalid_time";

    /**
     * No field in this class stores a duration, so these two keys have no member of their own to
     * pair with.
     */
    public final static String KEY_CONNECT_DURATION = "key_connect_duration";
    public final static String KEY_DNS_DURATION = "key_dns_duration";

    /**
     * The setters below perform no validation, so negative or out-of-order times are kept exactly
     * as supplied.
     */
    public long getCallStart() {
        return callStart;
    }

    public ProbeEventEntity setCallStart(long callStart) {
        this.callStart = callStart;
        return this;
    }

    public long getCallEnd() {
        return callEnd;
    }

    /**
     * callEnd and callFailed are independent fields, and the class does not require one to be set
     * before the other.
     */
    public ProbeEventEntity setCallEnd(long callEnd) {
        this.callEnd = callEnd;
        return this;
    }

    public long getDnsStart() {
        return dnsStart;
    }

    public ProbeEventEntity setDnsStart(long dnsStart) {
        this.dnsStart = dnsStart;
        return this;
    }

    public long getDnsEnd() {
        return dnsEnd;
    }

    public ProbeEventEntity setDnsEnd(long dnsEnd) {
        this.dnsEnd = dnsEnd;
        return this;
    }

    public long getConnectStart() {
        return connectStart;
    }

    public ProbeEventEntity setConnectStart(long connectStart) {
        this.connectStart = connectStart;
        return this;
    }

    public long getConnectEnd() {
        return connectEnd;
    }

    public ProbeEventEntity setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
        return this;
    }

    public long getConnectFailed() {
        return connectFailed;
    }

    public ProbeEventEntity setConnectFailed(long connectFailed) {
        this.connectFailed = connectFailed;
        return this;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public ProbeEventEntity setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
        return this;
    }

    public long getSecureConnectStart() {
        return secureConnectStart;
    }

    /**
     * The secure-connect times stay 0 for a call that never sets them, so these fields alone don't
     * tell a call without a handshake apart from one whose handshake was never recorded.
     */
    public ProbeEventEntity setSecureConnectStart(long secureConnectStart) {
        this.secureConnectStart = secureConnectStart;
        return this;
    }

    public long getSecureConnectEnd() {
        return secureConnectEnd;
    }

    public ProbeEventEntity setSecureConnectEnd(long secureConnectEnd) {
        this.secureConnectEnd = secureConnectEnd;
        return this;
    }

    public String getTlsVersion() {
        return tlsVersion;
    }

    /**
     * Accepts null, which toString then prints as the text null.
     */
    public ProbeEventEntity setTlsVersion(String tlsVersion) {
        this.tlsVersion = tlsVersion;
        return this;
    }

    public long getRequestHeadersStart() {
        return requestHeadersStart;
    }

    public ProbeEventEntity setRequestHeadersStart(long requestHeadersStart) {
        this.requestHeadersStart = requestHeadersStart;
        return this;
    }

    public long getRequestHeadersEnd() {
        return requestHeadersEnd;
    }

    public ProbeEventEntity setRequestHeadersEnd(long requestHeadersEnd) {
        this.requestHeadersEnd = requestHeadersEnd;
        return this;
    }

    public long getResponseHeadersStart() {
        return responseHeadersStart;
    }

    public ProbeEventEntity setResponseHeadersStart(long responseHeadersStart) {
        this.responseHeadersStart = responseHeadersStart;
        return this;
    }

    public long getResponseHeadersEnd() {
        return responseHeadersEnd;
    }

    public ProbeEventEntity setResponseHeadersEnd(long responseHeadersEnd) {
        this.responseHeadersEnd = responseHeadersEnd;
        return this;
    }

    public long getConnectAcquired() {
        return connectAcquired;
    }

    public ProbeEventEntity setConnectAcquired(long connectAcquired) {
        this.connectAcquired = connectAcquired;
        return this;
    }

    public long getRequestBodyStart() {
        return requestBodyStart;
    }

    public ProbeEventEntity setRequestBodyStart(long requestBodyStart) {
        this.requestBodyStart = requestBodyStart;
        return this;
    }

    public long getRequestBodyEnd() {
        return requestBodyEnd;
    }

    public ProbeEventEntity setRequestBodyEnd(long requestBodyEnd) {
        this.requestBodyEnd = requestBodyEnd;
        return this;
    }

    /**
     * Body timestamps are kept apart from header timestamps, so a response's header phase and body
     * phase can be read separately.
     */
    public long getResponseBodyStart() {
        return responseBodyStart;
    }

    public ProbeEventEntity setResponseBodyStart(long responseBodyStart) {
        this.responseBodyStart = responseBodyStart;
        return this;
    }

    public long getResponseBodyEnd() {
        return responseBodyEnd;
    }

    public ProbeEventEntity setResponseBodyEnd(long responseBodyEnd) {
        this.responseBodyEnd = responseBodyEnd;
        return this;
    }

    public long getConnectionReleased() {
        return connectionReleased;
    }

    /**
     * connectionReleased has no matching start value; it is stored and printed like the others.
     */
    public ProbeEventEntity setConnectionReleased(long connectionReleased) {
        this.connectionReleased = connectionReleased;
        return this;
    }

    public boolean isFailed() {
        return isFailed;
    }

    /**
     * Sets only the boolean; callFailed keeps whatever timestamp it had, so marking a call failed
     * and recording when it failed take two separate calls.
     */
    public ProbeEventEntity setFailed(boolean failed) {
        isFailed = failed;
        return this;
    }

    public long getCallFailed() {
        return callFailed;
    }

    /**
     * Records the failure time without touching isFailed.
     */
    public ProbeEventEntity setCallFailed(long callFailed) {
        this.callFailed = callFailed;
        return this;
    }

    /**
     * Fields appear in a fixed order close to the phase sequence, with invalidTime, callFailed,
     * isFailed and tlsVersion at the end; values are concatenated without quoting, so the output
     * is readable but not strict JSON.
     */
    @Override
    public String toString() {
        return "{" +
                "callStart: " + callStart +
                ", callEnd: " + callEnd +
                ", dnsStart: " + dnsStart +
                ", dnsEnd: " + dnsEnd +
                ", connectStart: " + connectStart +
                ", connectEnd: " + connectEnd +
                ", connectFailed: " + connectFailed +
                ", secureConnectStart: " + secureConnectStart +
                ", secureConnectEnd: " + secureConnectEnd +
                ", connectAcquired: " + connectAcquired +
                ", requestHeadersStart: " + requestHeadersStart +
                ", requestHeadersEnd: " + requestHeadersEnd +
                ", requestBodyStart: " + requestBodyStart +
                ", requestBodyEnd: " + requestBodyEnd +
                ", responseHeadersStart: " + responseHeadersStart +
                ", responseHeadersEnd: " + responseHeadersEnd +
                ", responseBodyStart: " + responseBodyStart +
                ", responseBodyEnd: " + responseBodyEnd +
                ", connectionReleased: " + connectionReleased +
                ", invalidTime: " + invalidTime +
                ", callFailed: " + callFailed +
                ", isFailed: " + isFailed +
                ", tlsVersion: " + tlsVersion +
                "}";
    }


}
