/*
 * Shared base for recognizers. It parses recognition JSON into line texts and ten-digit numbers,
 * pre-checks a bitmap for a QR region that passes an image test, loads images, and shows optional
 * toasts. The recognition and release methods are empty, for subclasses to override. checkBitmap
 * records its failure reason in state, which callers read after a false result.
 */
package com.hb.ride.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.UbtEvent;
import com.cytavel.oho.jni.HbImageProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class RideOcrBase {
    /**
     * Holds -1 before any check; checkBitmap sets 1 when no QR region is found and 2 when the
     * region fails the image test.
     */
    protected int state = -1;
    private boolean toastEnabled = false;

    /**
     * Accepts two layouts: type 0 reads result.lines, and any other type reads lines at the top
     * level. Each entry's text is appended to text when that list is given. A parse error stops
     * the loop and returns the numbers found so far, as an unmodifiable list.
     */
    protected List<String> parseOcrLines(String result, int ocrType, List<String> text) {
        List<String> phones = new ArrayList<>();
        try {
            JSONObject resultObject = new JSONObject(result);
            if (ocrType == 0) {
                JSONObject body = resultObject.getJSONObject("result");
                JSONArray lines = body.getJSONArray("lines");
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject jsonObject = lines.getJSONObject(i);
                    String t = jsonObject.getString("text");
                    if (text != null) {
                        text.add(t);
                    }
                    List<String> p = findPhoneNumbers(t);
                    if (p != null && p.size() > 0) {
                        phones.addAll(p);
                    }
                }
            } else {
                JSONArray lines = resultObject.getJSONArray("lines");
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject jsonObject = lines.getJSONObject(i);
                    String t = jsonObject.getString("text");
                    if (text != null) {
                        text.add(t);
                    }
                    List<String> p = findPhoneNumbers(t);
                    if (p != null && p.size() > 0) {
                        phones.addAll(p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Collections.unmodifiableList(phones);
    }


    private List<String> findPhoneNumbers(String content) {
        // The lookarounds reject a digit on either side, so only runs of exactly ten digits match:
        // a12345678901 gives none, while "tel 0123456789." gives one. The method returns null, not
        // an empty list, when nothing matches.
        String regEx = "(?<![\\d])\\d{10}(?![\\d])";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(content);
        List<String> list = null;
        while (matcher.find()) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(matcher.group());
        }
        return list;
    }

    protected Boolean checkBitmap(Bitmap bitmap, int qrLevel) {
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        Mat qrMat = QrCropper.filterQrImage(mat);
        if (qrMat != null) {//检测到二维码
            // A level of -1 skips the image test and accepts any detected QR region.
            if (-1 == qrLevel) {
                return true;
            }
            // A false result from the processor accepts the image, while true marks it as blurred.
            boolean result = processImage(qrMat, qrLevel);
            if (!result) {
                return true;
            }
            state = 2;//模糊
            return false;
        }
        state = 1;//无二维码
        return false;
    }

    private boolean processImage(Mat mat, double s) {
        if (mat == null) {
            return true;
        }
        // The int level arrives widened to double and is sent along with the result in a tracking
        // event.
        boolean result = HbImageProcessor.processImages(mat, s);
        UbtEvent event = new UbtEvent("ocr_img_processor_result", "oho");
        event.putBusinessInfo("result", result + "");
        event.putBusinessInfo("thresholds", s + "");
        HiUbtManager.getInstance().trackEvent(event);
        return result;
    }

    public void recognize(Context context, Bitmap bitmap, PreCheckListener listener) {

    }

    public void recognizeFile(String filename, PreCheckListener listener) {

    }

    public void doRegOnLine(Bitmap bitmap, RecognizeCallback callback) {

    }

    protected Bitmap loadBitmap(String filePath) {
        File file = new File(filePath);
        // Returns null for a missing file, for an IO error, or for data the decoder cannot read.
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    protected void showMessage(Context context, String msg) {
        if (!toastEnabled) {
            return;
        }
        // Posted to the main looper so that callers on any thread can request a toast.
        new Handler(Looper.getMainLooper()).post(() -> {
            showToast(context, msg);
        });
    }

    private static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void release() {

    }

    public interface RecognizeCallback {
        void onResult(String result);

        void onError(String msg, int errorCode);
    }

    /**
     * Callbacks for a pre-check: completion with a no-QR flag, progress updates, skip taps, an
     * enabled switch and the overlay layout.
     */
    public interface PreCheckListener {
        void onComplete(String param, boolean noQrCode);

        void onSkip();

        void onProgress(String title, int visibility);

        boolean isEnabled();

        RelativeLayout getOverlayLayout();
    }

}
