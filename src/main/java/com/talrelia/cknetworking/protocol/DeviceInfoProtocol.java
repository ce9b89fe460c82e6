/*
 * Builds a device-and-location request. Each encode() call first refreshes its fields from the
 * ConnectionInfo singleton and the device brand, normalizes them to fixed widths, and then appends
 * them after the ServerResponse encoding. The layout after the parent bytes is user id (32 bytes),
 * sequence number (4), carrier code (2), brand code (2), an 11-byte and a 10-byte coordinate, a
 * 4-byte city code and a 6-byte area code.
 */
package com.talrelia.cknetworking.protocol;

import android.os.Build;

import com.talrelia.cknetworking.model.ConnectionInfo;
import com.talrelia.cknetworking.util.BrandCode;
import com.talrelia.cknetworking.util.ByteConverter;

import java.io.ByteArrayOutputStream;

/**
 * 携带设备信息的服务请求协议
 */
public class DeviceInfoProtocol extends ServerResponse {

    public static final int ID_LENGTH = 32;
    public static final int CARRIER_CODE_LENGTH = 2;
    public static final int BRAND_CODE_LENGTH = 2;
    public static final int LATITUDE_LENGTH = 11;
    public static final int LONGITUDE_LENGTH = 10;
    public static final int FIELD_FOUR_LENGTH = 4;
    public static final int FIELD_SIX_LENGTH = 6;

    protected String userId;
    protected String carrierCode;
    protected String brandCode;
    protected String latitude;
    protected String longitude;

    protected String fieldFour;   // 城市编码
    protected String fieldSix;    // 区域编码

    @Override
    public byte[] encode() {
        // 从 ConnectionInfo 取值
        userId = ConnectionInfo.getInstance().getUserId();
        carrierCode = toCarrierCode(ConnectionInfo.getInstance().getOperator());
        brandCode = BrandCode.toCode(Build.BRAND);
        // Coordinates become fixed-width strings through formatCoordinate, which pads or cuts them
        // to the width passed here: 11 for the first and 10 for the second.
        latitude = formatCoordinate(ConnectionInfo.getInstance().getLongitude(), LATITUDE_LENGTH);
        longitude = formatCoordinate(ConnectionInfo.getInstance().getLatitude(), LONGITUDE_LENGTH);
        // City and area codes are zero-padded on the left to 4 and 6 characters; a null code from
        // ConnectionInfo makes padLeft throw NullPointerException.
        fieldFour = padLeft(ConnectionInfo.getInstance().getCitycode(), FIELD_FOUR_LENGTH);
        fieldSix = padLeft(ConnectionInfo.getInstance().getAdcode(), FIELD_SIX_LENGTH);

        byte[] superBuffer = super.encode();
        int bufLen = superBuffer.length
                + ID_LENGTH + 4
                + CARRIER_CODE_LENGTH + BRAND_CODE_LENGTH + LATITUDE_LENGTH + LONGITUDE_LENGTH;
        ByteArrayOutputStream output = new ByteArrayOutputStream(bufLen);
        // 父类协议
        output.write(superBuffer, 0, superBuffer.length);
        // 用户ID
        output.write(userId.getBytes(), 0, ID_LENGTH);
        // 序列号
        output.write(ByteConverter.intToBytes(super.sequenceNumber), 0, 4);
        // 运营商编码
        output.write(carrierCode.getBytes(), 0, CARRIER_CODE_LENGTH);
        // 品牌编码
        output.write(brandCode.getBytes(), 0, BRAND_CODE_LENGTH);
        // 纬度
        output.write(latitude.getBytes(), 0, LATITUDE_LENGTH);
        // 经度
        output.write(longitude.getBytes(), 0, LONGITUDE_LENGTH);
        // 城市编码
        output.write(fieldFour.getBytes(), 0, FIELD_FOUR_LENGTH);
        // 区域编码
        output.write(fieldSix.getBytes(), 0, FIELD_SIX_LENGTH);
        return output.toByteArray();
    }

    /**
     * Matches the operator name exactly and with case; any other value, including null, yields
     * "00".
     */
    private static String toCarrierCode(String operator) {
        if ("CMCC".equals(operator)) {
            return "01";
        } else if ("CUCC".equals(operator)) {
            return "02";
        } else if ("CTCC".equals(operator)) {
            return "03";
        } else {
            return "00";
        }
    }

    /**
     * Turns a double into exactly fixedlength characters. Non-negative values get a leading "+",
     * and then the text is cut or right-padded with '0'. Example: 39.9 with width 11 becomes
     * "+39.9" and then "+39.9000000"; 116.397128 with width 10 becomes "+116.397128" and is cut to
     * "+116.39712".
     */
    private static String formatCoordinate(double d, int fixedlength) {
        String doubleString = Double.toString(d);
        if (d >= 0) {
            doubleString = "+" + doubleString;
        }
        if (doubleString.length() == fixedlength) {
            return doubleString;
        } else if (doubleString.length() > fixedlength) {
            return doubleString.substring(0, fixedlength);
        } else {
            StringBuilder builder = new StringBuilder(doubleString);
            for (int i = 0; i < fixedlength - doubleString.length(); i++) {
                builder.append("0");
            }
            return builder.toString();
        }
    }

    /**
     * Prepends '0' until the string reaches length, e.g. "10" with length 4 becomes "0010". A
     * longer string is returned unchanged and is then cut by the fixed-length write.
     */
    private static String padLeft(String str, int length) {
        if (str.length() == length) {
            return str;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length - str.length(); i++) builder.append("0");
        return builder.append(str).toString();
    }

    @Override
    public String commandCode() {
        return "0006";
    }
}
