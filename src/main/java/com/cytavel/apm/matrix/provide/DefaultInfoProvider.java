/*
 * Fallback InfoProvider that returns fixed placeholders for every field: empty strings,
 * zero-filled area codes, zero coordinates and a fixed channel value, so callers never get null.
 */
package com.cytavel.apm.matrix.provide;

public class DefaultInfoProvider implements InfoProvider {
    @Override
    public String appKey() {
        // HLogRecorder.assertStringNotNull reports empty values like this one as "unknown" when it
        // builds the log header.
        return "";
    }

    @Override
    public String userId() {
        return "";
    }

    @Override
    public String userNewId() {
        return "";
    }

    @Override
    public String fingerprint() {
        return "";
    }

    @Override
    public String adCode() {
        return "000000";                        //必传参数无法获取的情况下传六个0
    }

    @Override
    public String cityCode() {
        return "0000";                          //必传参数无法获取的情况下传四个0
    }

    @Override
    public String cityName() {
        return "";                              //必传参数无法获取的情况下传空字符串
    }

    @Override
    public double latitude() {
        // String.valueOf turns this 0 into "0.0" in the log header.
        return 0;
    }

    @Override
    public double longtitude() {
        return 0;
    }

    @Override
    public String channelId() {
        return "unknow";                              //必传参数无法获取的情况下传unknow
    }

    @Override
    public String buildCode() {
        return "";                              //必传参数无法获取的情况下传空
    }
}
