/*
 * Watches the external images table of MediaStore and tells a listener about a newly added image
 * whose path contains "screenshot". Callers set the listener, then pair registerObserver with
 * unregisterObserver; the observer is built with a null Handler, so changes are not posted to any
 * thread's looper. Each change re-queries all images newest first, uses the row count to skip
 * changes that added nothing, and reports the newest row only if it was added within 1.5 seconds.
 */
package com.cytavel.bundlelibrary.web.image;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.MediaStore;

public class ScreenshotObserver extends ContentObserver {

    private Context context;
    /**
     * Image count seen at the previous change; 0 means nothing has been recorded yet.
     */
    private int lastCount;
    private ScreenshotListener listener;

    public interface ScreenshotListener {
        void onScreenshot(String filePath);
    }

    public ScreenshotObserver(Context context) {
        super(null);
        this.context = context;
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    public void registerObserver() {
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this);
    }

    public void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            String[] projection = {
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATA
            };
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");

            if (cursor == null) {
                return;
            }

            int count = cursor.getCount();
            // With lastCount 10, a count of 10 or 9 stores the count and stops because nothing was
            // added, while 11 goes on to the newest row; the very first change only records the
            // count and still inspects.
            if(lastCount == 0) {
                lastCount = count;
            } else if(lastCount >= count) {
                lastCount = count;
                return;
            }
            lastCount = count;

            if (cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                if (isRecent(dateAdded) && isScreenshotPath(filePath)) {
                    notifyListener(filePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isRecent(long dateAdded) {
        // DATE_ADDED is in seconds, so it is scaled to milliseconds: added at 1000 s with the
        // clock at 1001.2 s gives 1200 ms, which passes.
        return System.currentTimeMillis() - dateAdded * 1000L < 1500;
    }

    private boolean isScreenshotPath(String filePath) {
        // Matching ignores case, so a "Screenshots" folder qualifies; a null path throws here, and
        // onChange's catch swallows it.
        return filePath.toLowerCase().contains("screenshot");

    }

    private void notifyListener(String filePath) {
        if (listener != null) {
            listener.onScreenshot(filePath);
        }
    }
}
