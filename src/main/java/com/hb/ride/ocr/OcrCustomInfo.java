/*
 * Mutable holder for the host's request: call source, content and city code.
 */
package com.hb.ride.ocr;

public class OcrCustomInfo {
    public HBRideOCRSdk.OCRCallSource source;
    public String content;
    public String cityCode;
}
