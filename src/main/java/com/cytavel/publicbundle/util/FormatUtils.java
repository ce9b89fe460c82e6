/*
 * Small formatting helpers: loading a bundled font asset, masking an 11-character phone number,
 * and checking whether an ID-card string has one of the accepted digit patterns.
 */
package com.cytavel.publicbundle.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

public class FormatUtils {

    /**
     * 得到中等字体 fonts/TSTARPRO-Medium.otf
     */
    public static Typeface getMediumTypeface(Context context) {
        try {
            // Returns null when the asset is missing or unreadable, so callers must handle a null
            // typeface.
            return Typeface.createFromAsset(context.getAssets(), "fonts/TSTARPRO-Medium.otf");
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * 如果手机号不为空，则给手机号打上马赛克
     */
    public static String maskPhone(String phone){
        if(TextUtils.isEmpty(phone)){
            return phone;
        }
        if(phone.length()!=11){
            return phone;
        }
        // Keeps the first three and last four characters, e.g. "13812345678" becomes
        // "138****5678"; other lengths come back unchanged.
        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    /**
     * 判断身份证号是否正确
     * @param cardId 身份证号字符串
     */
    public static boolean isValidIdCard(String cardId){

        // Only the shape is checked: 15 digits, 18 digits, or 17 digits followed by x or X, with
        // no checksum; a null cardId throws.
        if(cardId.matches("[0-9]{17}x")||cardId.matches("[0-9]{15}")||cardId.matches("[0-9]{17}X")||cardId.matches("[0-9]{18}")){
            return  true;
        }else {
            return false;
        }
    }
}
