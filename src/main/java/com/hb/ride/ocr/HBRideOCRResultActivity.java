/*
 * Shows a recognition result passed through intent extras and offers helpers that decode an image
 * file with subsampling. onCreate reads the text and the elapsed time and writes either both or a
 * fixed no-result message into one text view, and onClick closes the screen. The static loaders
 * first read only the image bounds, derive a whole-number sample size from the longer side, then
 * decode a second time.
 */
package com.hb.ride.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 结果显示
 */
public class HBRideOCRResultActivity extends Activity {
    public static final String KEY_RESULT_INFO = "EXTRA_KEY_RESULT_INFO";
    public static final String KEY_RESULT_IMAGE = "EXTRA_KEY_RESULT_IMAGE";
    public static final String KEY_RESULT_IMAGE_TRIM = "EXTRA_KEY_RESULT_IMAGE_TRIM";
    public static final String KEY_RESULT_TIME = "EXTRA_KEY_RESULT_TIME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hehe_ac_recog);

        Intent intent = getIntent();
        String result = intent.getStringExtra(KEY_RESULT_INFO);
        intent.getStringExtra(KEY_RESULT_IMAGE);
        intent.getStringExtra(KEY_RESULT_IMAGE_TRIM);
        // Defaults to 0 ms when the extra is absent.
        long time = intent.getLongExtra(KEY_RESULT_TIME, 0);

        TextView tvResult = (TextView)findViewById(R.id.res_tv);

        // A missing or empty result shows the fallback message, and the time is then not shown.
        if (null != result && result.length() > 0) {
            String resultTime = "识别耗时：" + time + "ms \n";
            String resultInfo = "识别内容: " + result;
            tvResult.setText(resultTime + resultInfo);
        } else {
            tvResult.setText("没有识别到任何内容");
        }
    }


    /**
     * Finishes the activity for any view passed in.
     */
    public void onClick(View view) {
        finish();
    }

    /**
     * 加载图片，默认缩放到宽720，长1280
     */
    public static Bitmap loadBitmap(String imagePath) {
        return loadScaledBitmap(imagePath, 720.0f, 1280f);
    }

    /**
     * 加载图片, 根据原图尺寸和缩放后最大尺寸，进行缩放后返回
     */
    public static Bitmap loadScaledBitmap(String imagePath, float maxWidth, float maxHeight) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            int originalWidth = opts.outWidth;
            int originalHeight = opts.outHeight;
            int be = 1;
            // Only the longer side is compared with its limit, so a square image keeps sample size
            // 1. Example: 4000x3000 with maxWidth 720 gives 4000 / 720 = 5.55, truncated to 5.
            if(originalWidth > originalHeight && originalWidth > maxWidth){
                be = (int) (originalWidth / maxWidth);
            }else if(originalWidth < originalHeight && originalHeight > maxHeight){
                be = (int) (originalHeight / maxHeight);
            }
            // Keeps the sample size at least 1.
            if (be <= 0) {
                be = 1;
            }
            Log.d("decodeFile", "originalWidth:" + originalWidth + ",originalHeight:" + originalHeight + ",be:" + be);

            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel instead of four.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inSampleSize = be;
            bitmap = BitmapFactory.decodeFile(imagePath, opts);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
