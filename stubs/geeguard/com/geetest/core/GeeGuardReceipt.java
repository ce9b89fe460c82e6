package com.geetest.core;

/** Stand-in for the GeeGuard SDK's receipt (see GeeGuard): the token the risk service gave, and its raw answer. */
public final class GeeGuardReceipt {
    private final String respondedGeeToken;
    private final String originalResponse;

    public GeeGuardReceipt(String respondedGeeToken, String originalResponse) {
        this.respondedGeeToken = respondedGeeToken;
        this.originalResponse = originalResponse;
    }

    public String getRespondedGeeToken() {
        return respondedGeeToken;
    }

    public String getOriginalResponse() {
        return originalResponse;
    }
}
