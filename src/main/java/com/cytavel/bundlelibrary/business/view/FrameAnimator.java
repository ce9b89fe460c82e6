/*
 * Runs an animation-list resource on an ImageView in two stages. start hands the resource to a
 * background thread that collects each item's raw image bytes and duration, then posts the list
 * back to the main looper. From there showFrame works on the main thread: it shows one frame,
 * posts a timer for its duration and decodes the following frame, moving on once both the timer
 * and the decode are done. The volatile cancelled flag, set by cancel and cleared by start, halts
 * this chain and holds back onStart and onEnd.
 */
package com.cytavel.bundlelibrary.business.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParserException;

import com.cytavel.publicbundle.logger.AppLogger;

/**
 * Plays the frames of an animation-list resource, decoding only the current and next frame
 * and recycling the previous one.
 */
public class FrameAnimator {

    private static final String TAG = "MyAnimationDrawable";

    private volatile boolean cancelled = false;

    /**
     * A null ImageView does nothing. onStart runs on the main thread after loading, just before
     * the first frame, unless cancel was called in the meantime.
     */
    public void start(int xml, final ImageView imageView, final Runnable onStart, final Runnable onEnd) {
        if (imageView == null) {
            return;
        }

        cancelled = false;
        loadFrames(xml, imageView.getContext(), new FramesCallback() {
            @Override
            public void onFramesLoaded(List<Frame> frames) {
                if (onStart != null && !cancelled) {
                    onStart.run();
                }
                scheduleFrames(imageView.getContext(), frames, imageView, onEnd);
            }
        });

    }

    private void loadFrames(int xml, Context context, final FramesCallback callback) {

        parseFrames(xml, context, callback);
    }

    /**
     * The reads run off the main thread. After the loop, including when an IOException or
     * XmlPullParserException ends it early, the frames gathered so far are handed to the callback
     * through a Handler on the context's main looper.
     */
    private void parseFrames(final int xmlId, final Context context, final FramesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Frame> frames = new ArrayList<>();
                XmlResourceParser xrp = context.getResources().getXml(xmlId);
                int event;
                try {
                    event = xrp.getEventType();
                    while (event != XmlResourceParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlResourceParser.START_DOCUMENT:
                                break;
                            case XmlResourceParser.START_TAG:
                                // Get the name of the tag
                                if (xrp.getName().equals("item")) {
                                    byte[] imgByte = null;
                                    // Items without a duration attribute last 1000 ms.
                                    int duration = 1000;
                                    for (int i = 0; i < xrp.getAttributeCount(); i++) {
                                        // Get the name of the attribute
                                        if (xrp.getAttributeName(i).equals("drawable")) {
                                            try {
                                                // The attribute value's first character is dropped
                                                // and the rest is parsed as a resource id whose raw
                                                // bytes are read in full. Any failure leaves data
                                                // null; the item is still added but shows no image.
                                                int resId = Integer.parseInt(xrp.getAttributeValue(i).substring(1));
                                                InputStream ins = null;
                                                ins = context.getResources().openRawResource(resId);
                                                imgByte = IOUtils.toByteArray(ins);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (xrp.getAttributeName(i).equals("duration")) {
                                            duration = xrp.getAttributeIntValue(i, 1000);
                                        }
                                    }
                                    Frame frame = new Frame();
                                    frame.data = imgByte;
                                    frame.duration = duration;
                                    frames.add(frame);
                                }
                                break;
                        }
                        event = xrp.next();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    AppLogger.error(TAG, e);
                }

                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFramesLoaded(frames);
                        }
                    }
                });
            }
        }).start();

    }

    private void scheduleFrames(final Context context, final List<Frame> frames, final ImageView imageView,
            final Runnable onEnd) {
        showFrame(context, frames, imageView, onEnd, 0);
    }

    private void showFrame(final Context context, final List<Frame> frames, final ImageView imageView,
            final Runnable onEnd, final int index) {
        if (cancelled) {
            return;
        }

        // An empty list shows nothing and onEnd never runs.
        if (frames == null || frames.size() == 0) {
            return;
        }
        final Frame frame = frames.get(index);

        // Frame 0 is decoded here; later frames were decoded ahead by the previous call. Null data
        // leaves the frame without a drawable.
        if (index == 0) {
            frame.drawable = frame.data == null ? null : new BitmapDrawable(imageView.getContext().getResources(),
                    BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length));
        } else {
            // For later frames the previous bitmap is recycled and its drawable and loaded flag
            // are cleared, so only the shown frame and the one decoded ahead hold bitmaps.
            Frame ctrlFrame = frames.get(index - 1);
            if (ctrlFrame != null) {
                if (ctrlFrame.drawable != null && ((BitmapDrawable) ctrlFrame.drawable).getBitmap() != null) {
                    ((BitmapDrawable) ctrlFrame.drawable).getBitmap().recycle();
                }
                ctrlFrame.drawable = null;
                ctrlFrame.loaded = false;
            }
        }

        imageView.setImageDrawable(frame.drawable);
        Handler handler = new Handler(context.getMainLooper());
        // Advances only while the view still shows this frame's drawable, so replacing the image
        // elsewhere ends the chain. loaded acts as a handshake with the decode below: whichever of
        // the timer and the decode finishes second shows the next frame.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageView.getDrawable() == frame.drawable) {
                    if (index + 1 < frames.size()) {
                        Frame nextFrame = frames.get(index + 1);
                        if (nextFrame.loaded) {
                            showFrame(context, frames, imageView, onEnd, index + 1);
                        } else {
                            nextFrame.loaded = true;
                        }
                    } else if (onEnd != null && !cancelled) {
                        onEnd.run();
                    }
                }
            }
        }, frame.duration);

        // The decode runs synchronously here, before the timer can fire, so it normally sets
        // loaded first. Example with frames A at 100 ms and B at 200 ms: B is decoded and marked
        // loaded, the timer at 100 ms shows B and recycles A, and 200 ms later onEnd runs because
        // no frame follows.
        if (index + 1 < frames.size()) {
            Frame nextFrame = frames.get(index + 1);
            nextFrame.drawable = nextFrame.data == null ? null : new BitmapDrawable(imageView.getContext().getResources(),
                    BitmapFactory.decodeByteArray(nextFrame.data, 0, nextFrame.data.length));
            if (nextFrame.loaded) {
                showFrame(context, frames, imageView, onEnd, index + 1);
            } else {
                nextFrame.loaded = true;
            }
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public static class Frame {

        /**
         * Raw image bytes, or null if they could not be read; turned into a drawable only while
         * the frame is current or next.
         */
        byte[] data;
        int duration;
        Drawable drawable;
        boolean loaded = false;
    }

    public interface FramesCallback {

        void onFramesLoaded(List<Frame> frames);
    }
}
