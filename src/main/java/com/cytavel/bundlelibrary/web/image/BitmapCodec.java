/*
 * Converts between Bitmap and base64 text. encodeToBase64 compresses to JPEG at quality 100 and
 * encodes the bytes with Base64.DEFAULT, and decodeFromBase64 decodes text with that same flag
 * back into bytes and then into a Bitmap. The hybrid service uses the encoder to send captured
 * photos to the page.
 */
package com.cytavel.bundlelibrary.web.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapCodec {

    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String encodeToBase64(Bitmap bitmap) {
        // A null bitmap or an IOException yields null; JPEG keeps no alpha channel, so
        // transparency is lost.
        String base64 = null;
        ByteArrayOutputStream baos = null;
        if(bitmap != null){
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return base64;
    }

    /**
     * 将Base64编码的字符串转换成图片
     */
    public static Bitmap decodeFromBase64(String base64Str) {
        byte[] decode = Base64.decode(base64Str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

}
