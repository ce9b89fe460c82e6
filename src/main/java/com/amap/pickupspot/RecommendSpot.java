/*
 * Shows one recommended pickup spot on an AMap. It has a marker drawn from a RecommendSpotView
 * (dot plus title), expanding ripple circles that repeat without end, and a one-shot attach
 * circle. The constructor applies default styles, lets options replace them, and builds the view.
 * It then starts the ripples, adds the marker hidden and computes the marker's screen rectangle.
 * Circle radii are set in pixels and multiplied by getScalePerPixel on every frame, so their
 * on-screen size stays the same across zoom levels. Starting the attach animation ends the
 * ripples, and destroy removes every map object. Most methods catch Throwable instead of throwing.
 */
package com.amap.pickupspot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

import com.amap.api.col._3nslscp.oz;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.pickupspot.ui.RecommendSpotView;
import com.amap.pickupspot.ui.StrokeTextView;
import com.amap.pickupspot.util.DebugLog;
import com.amap.pickupspot.util.SpotUtils;
import com.autonavi.base.amap.mapcore.Rectangle;

import java.util.ArrayList;

public class RecommendSpot implements CameraChangeListener {
    private RecommendSpotInfo spotInfo;
    private LatLng location;

    private Marker marker;
    private BitmapDescriptor iconDescriptor;
    /**
     * Screen-pixel rectangle of the marker icon, refreshed by updateBounds. It stays null until
     * the first computation succeeds.
     */
    private Rectangle bounds;
    private Circle attachCircle;

    /**
     * Delay in ms between ripple starts, equal to rippleDuration / rippleCount. With the defaults
     * (2000 / 1) there is one ripple, and its delay is 0.
     */
    private int rippleDelayStep;
    private ArrayList<Animator> rippleAnimators;
    private ArrayList<Circle> rippleCircles;
    private ValueAnimator attachAnimator;
    private AnimatorSet rippleSet;

    /**
     * True draws the title to the right of the dot. False flips the view so the title sits to the
     * left.
     */
    private boolean highlighted;
    private boolean hasDotIcon;
    private boolean visible;

    private float anchorX;
    private float anchorY;
    private Point screenPoint;

    private int rippleCount;
    private int rippleDuration;

    private AMap map;
    /**
     * Breathe color as four 0-255 parts: alpha, red, green, blue. Index 0 is used only for the
     * static dot fill; ripple and attach circles use indices 1-3 with their own alpha.
     */
    private int[] breatheColorArgb;
    /**
     * Ripple alpha at the start of each cycle. It falls by up to 100 as the ripple grows.
     */
    private int rippleAlpha;
    private int textColor;
    private int textStrokeColor;
    private int textStrokeWidth;
    private float textSize;
    private int circleRadius;  // 圆点半径
    private int maxBreatheRadius; // max breathe radius
    private int maxAttachRadius; // max attach radius
    private int breatheCircleColor;
    private BitmapDescriptor dotIcon;

    private RecommendSpotView spotView = null;

    public RecommendSpot(Context context, AMap amap, RecommendSpotInfo spotInfo,
                         RecommendSpotOptions options) {
        try {
            this.map = amap;
            this.spotInfo = spotInfo;

            anchorX = 0;
            anchorY = 0;
            hasDotIcon = false;
            highlighted = true;
            rippleCircles = new ArrayList<Circle>();
            rippleCount = 1;
            rippleDuration = 2000;
            visible = true;
            breatheColorArgb = new int[]{100, 234, 32, 13};
            rippleAlpha = 150;
            breatheCircleColor = 0xff3d6eff;
            textColor = 0xffbb5c00;
            textStrokeColor = 0xffffffff;
            textStrokeWidth = 0;
            textSize = 12;
            circleRadius = 6;
            dotIcon = null;
            maxBreatheRadius = 20;
            maxAttachRadius = 40;

            // When options are given, every style field is replaced at once. Any option the caller
            // left untouched brings its own default value in place of the ones above.
            if (options != null) {
                textColor = options.getTextColor();
                textStrokeColor = options.getTextStrokeColor();
                textStrokeWidth = options.getTextStrokeWidth();
                breatheCircleColor = options.getBreatheCircleColor();
                textSize = options.getTextSize();
                circleRadius = options.getCircleRadius();
                breatheColorArgb = splitArgb(
                        breatheCircleColor);
                dotIcon = options.getDotIcon();
                maxAttachRadius = options.getMaxAttachCircleRadius();
                maxBreatheRadius = options.getMaxBreatheCircleRadius();
                // A dot icon is used only if its bitmap is still usable. Otherwise the spot falls
                // back to a filled circle of circleRadius.
                if (dotIcon != null && !dotIcon.getBitmap().isRecycled()) {
                    hasDotIcon = true;
                }
            }

            this.location = spotInfo.location;
            spotView = new RecommendSpotView(context);
            if (hasDotIcon) {
                spotView.getCircleImageView().setBitmap(dotIcon.getBitmap());
                // Draw mode 0 goes with the bitmap and mode 1 with the fill color and radius.
                spotView.getCircleImageView().setDrawMode(0);
            } else {
                spotView.getCircleImageView().setCircleFillColor(
                        Color.argb(breatheColorArgb[0], breatheColorArgb[1],
                                breatheColorArgb[2], breatheColorArgb[3]));
                spotView.getCircleImageView()
                        .setCircleRadius(circleRadius);
                spotView.getCircleImageView().setDrawMode(1);
            }
            // marker is still null here, so startRippleAnimation leaves the ripple circles'
            // visibility as it was when they were created.
            initRippleAnimation();
            startRippleAnimation();
            StrokeTextView textView = spotView.getStrokeTextView();
            textView.setText(spotInfo.title);
            textView.setMaxEms(6);
            textView.setTextColor(textColor);
            textView.setStrokeColor(textStrokeColor);
            textView.setStrokeWidth(textStrokeWidth);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            // A snapshot of the view at this moment. Later changes to spotView do not show until
            // refreshIcon builds a new descriptor.
            iconDescriptor = BitmapDescriptorFactory.fromView(spotView);

            // The marker is added hidden; it stays hidden until setVisible or setMarkerVisible is
            // called.
            marker = amap.addMarker(new MarkerOptions().position(location).icon(iconDescriptor)
                    .visible(false).zIndex(11));
            anchorX = spotView.getAnchorX();
            anchorY = spotView.getAnchorY();
            marker.setAnchor(anchorX, anchorY);
            // The rectangle depends on the current projection, so it goes stale when the camera
            // moves until a camera callback recomputes it.
            updateBounds();
        } catch (Throwable t) {
            oz.c(t, getClass().getSimpleName(), "RecommendSpot");
        }

    }

    /**
     * Projects the marker position to screen pixels and builds a rectangle the size of the icon.
     * Example: point (500, 800), offset 6, icon 120x40. Highlighted gives left 494, right 614, top
     * 780, bottom 820. Not highlighted gives left 500 - 114 = 386 and right 506.
     */
    public void updateBounds() {
        try {
            screenPoint = map.getProjection().toScreenLocation(marker.getPosition());
            int tmpOffset = hasDotIcon ? dotIcon.getWidth() / 2 : circleRadius;
            // 以定位点为垂直中心，左侧留出圆点半径，宽高取图标尺寸；未高亮时文字位于圆点左侧
            int left = screenPoint.x - tmpOffset;
            int right = left + iconDescriptor.getWidth();
            int top = screenPoint.y - iconDescriptor.getHeight() / 2;
            int bottom = top + iconDescriptor.getHeight();
            if (!highlighted) {
                left = screenPoint.x - (iconDescriptor.getWidth() - tmpOffset);
                right = screenPoint.x + tmpOffset;
            }
            // The same Rectangle object is changed in place, so a reference returned by getBounds
            // sees later updates.
            if (bounds == null) {
                bounds = new Rectangle();
            }
            {
                bounds.left = left;
                bounds.right = right;
                bounds.bottom = bottom;
                bounds.top = top;
            }
        } catch (Throwable t) {
            oz.c(t, getClass().getSimpleName(), "updateRectangle");
        }
    }

    /**
     * Rebuilds the icon only when the state actually changes. The bounds are not recomputed here.
     */
    public void setHighlighted(boolean hl) {
        if (highlighted != hl) {
            highlighted = hl;
            refreshIcon();
        }
    }

    /**
     * Flipping changes both the layout and the anchor, so the bitmap is rendered again and the
     * anchor is set again together.
     */
    private void refreshIcon() {
        try {
            if (spotView != null) {
                spotView.setFlipped(!highlighted);
                if (marker != null) {
                    iconDescriptor = BitmapDescriptorFactory.fromBitmap(SpotUtils.viewToBitmap(spotView));
                    marker.setIcon(iconDescriptor);
                    marker.setAnchor(spotView.getAnchorX(), spotView.getAnchorY());
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Computes the bounds on first use. It can still return null if that computation fails.
     */
    public Rectangle getBounds() {
        if (bounds == null) {
            updateBounds();
        }
        return bounds;
    }

    /**
     * 初始化动画初始化动画
     */
    private void initRippleAnimation() {
        try {
            // Integer division; rippleCount must not be 0.
            rippleDelayStep = rippleDuration / rippleCount;
            rippleAnimators = new ArrayList<Animator>();
            rippleSet = new AnimatorSet();
            rippleSet.setInterpolator(new LinearInterpolator());
            for (int i = 0; i < rippleCount; i++) {
                // circleRadius pixels times getScalePerPixel gives the radius in map distance at
                // the current zoom.
                CircleOptions options = new CircleOptions().center(location)
                        .fillColor(Color.argb(rippleAlpha, breatheColorArgb[1],
                                breatheColorArgb[2], breatheColorArgb[3]))
                        .radius(circleRadius * map.getScalePerPixel()).strokeColor(
                                Color.argb(0, breatheColorArgb[1], breatheColorArgb[2],
                                        breatheColorArgb[3])).strokeWidth(0);
                final Circle rippleCircle = map.addCircle(options);
                rippleCircles.add(rippleCircle);
                ValueAnimator animator = ValueAnimator.ofFloat(0, maxBreatheRadius);
                animator.setDuration(rippleDuration);
                animator.setStartDelay(rippleDelayStep * i);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        if (map == null) {
                            return;
                        }
                        float value = (Float) valueAnimator.getAnimatedValue();
                        float radius = value * map.getScalePerPixel();
                        if (rippleCircle != null) {
                            rippleCircle.setRadius(radius);
                            // Alpha falls in a straight line from rippleAlpha. With 150 and a
                            // maximum of 20, a value of 10 gives 150 - 50 = 100, and 20 gives 50.
                            int alpha = (int) (rippleAlpha - value * (100.0 / maxBreatheRadius));
                            rippleCircle.setFillColor(Color.argb(alpha, breatheColorArgb[1],
                                    breatheColorArgb[2], breatheColorArgb[3]));
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (map == null) {
                            return;
                        }
                        if (rippleCircle != null) {
                            rippleCircle.setFillColor(
                                    Color.argb(rippleAlpha, breatheColorArgb[1],
                                            breatheColorArgb[2], breatheColorArgb[3]));
                            rippleCircle.setRadius(circleRadius * map.getScalePerPixel());
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (map == null) {
                            return;
                        }
                        rippleCircle.setRadius(circleRadius * map.getScalePerPixel());
                    }

                });
                rippleAnimators.add(animator);
            }
            rippleSet.playTogether(rippleAnimators);
        } catch (Throwable t) {
            oz.c(t, getClass().getSimpleName(), "initAnimation");
        }
    }

    /**
     * 吸附动画
     */
    public void startAttachAnimation() {
        try {
            if (attachCircle == null) {
                if (DebugLog.enabled) {
                    DebugLog.log("RecommendSpot startAttachAnim");
                }
                attachCircle = map.addCircle(new CircleOptions().center(location)
                        .fillColor(Color.argb(200, breatheColorArgb[1], breatheColorArgb[2],
                                breatheColorArgb[3])).radius(circleRadius * map.getScalePerPixel())
                        .strokeColor(Color.argb(255, breatheColorArgb[1], breatheColorArgb[2],
                                breatheColorArgb[3])).strokeWidth(0).zIndex(12));
                attachAnimator = ValueAnimator.ofFloat(0.0f, maxAttachRadius);
                attachAnimator.setDuration(800);
                attachAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float radius = (Float) animation.getAnimatedValue();
                        float distance = radius * map.getScalePerPixel();
                        if (attachCircle != null) {
                            attachCircle.setRadius(distance);
                            int alpha = (int) (200 - radius * (200.0 / maxAttachRadius));
                            attachCircle.setFillColor(Color.argb(alpha, breatheColorArgb[1],
                                    breatheColorArgb[2], breatheColorArgb[3]));
                        }
                    }
                });
                attachAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        setAttachVisible(true);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        attachCircle.setFillColor(Color.argb(200, breatheColorArgb[1],
                                breatheColorArgb[2], breatheColorArgb[3]));
                        // Resets the fill to alpha 200 and hides the circle at radius 0 so the
                        // next run starts clean.
                        setAttachVisible(false);
                    }

                });
            }
            // Ripples are stopped and hidden while the attach animation plays.
            finishRippleAnimation();
            // Start is skipped only when the animator is both started and running, so calls made
            // during the 800 ms do not restart it.
            if (!attachAnimator.isStarted() || !attachAnimator.isRunning()) {
                attachAnimator.start();
            }
        } catch (Throwable t) {
            oz.c(t, getClass().getSimpleName(), "startAttachAnim");
        }

    }

    /**
     * 取消吸附动画。
     */
    public void cancelAttachAnimation() {
        setAttachVisible(false);
        if (attachAnimator != null) {
            attachAnimator.cancel();
        }
    }

    /**
     * 取消呼吸动画。
     */
    public void cancelRippleAnimation() {
        if (rippleSet != null) {
            rippleSet.cancel();
        }
    }

    /**
     * 开始呼吸动画。
     */
    public void startRippleAnimation() {
        try {
            cancelRippleAnimation();
            if (marker != null) {
                setRippleVisible(marker.isVisible());
            }
            if (rippleSet != null && !rippleSet.isRunning() && !rippleSet.isStarted()) {
                rippleSet.start();
            }
        } catch (Throwable t) {
            oz.c(t, getClass().getSimpleName(), "startRippleAnimation");
        }
    }

    /**
     * 停止呼吸动画
     */
    public void finishRippleAnimation() {
        cancelRippleAnimation();
        setRippleVisible(false);
        if (rippleSet != null) {
            rippleSet.end();
        }
    }

    private void setRippleVisible(boolean visible) {
        try {
            for (Circle circle : rippleCircles) {
                circle.setVisible(visible);
                if (!visible) {
                    circle.setRadius(0);
                }
            }
        } catch (Throwable t) {
            oz.c(t, getClass().getSimpleName(), "setRippleVisible");
        }
    }

    public void setAttachVisible(boolean visible) {
        if (attachCircle != null) {
            attachCircle.setVisible(visible);
            if (!visible) {
                attachCircle.setRadius(0);
            }
        }
    }

    private void removeRippleCircles() {
        try {
            for (Circle circle : rippleCircles) {
                circle.remove();
            }
        } catch (Throwable t) {
            oz.c(t, getClass().getSimpleName(), "removeCircleList");
        }
    }

    /**
     * Stores the flag even when there is no marker. Making the spot visible shows the circles
     * again but does not restart any animation.
     */
    public void setVisible(boolean visible) {
        if (DebugLog.enabled) {
            DebugLog.log("RecommendSpot setVisible " + String.valueOf(visible));
        }
        this.visible = visible;
        if (marker == null) {
            return;
        }
        marker.setVisible(visible);
        setAttachVisible(visible);
        setRippleVisible(visible);
    }

    /**
     * Changes only the marker; the visible field and the circles stay as they were.
     */
    public void setMarkerVisible(boolean visible) {
        if (marker == null) {
            return;
        }
        marker.setVisible(visible);
    }

    /**
     * Cancels the attach animation, removes the marker and finishes the ripples, removes the
     * circles, then drops the references. Afterwards methods that check for a null marker return
     * early.
     */
    public void destroy() {
        cancelAttachAnimation();
        removeFromMap();
        removeRippleCircles();
        if (attachCircle != null) {
            attachCircle.remove();
            attachCircle = null;
        }
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    @Override
    public void onCameraIdle() {
        updateRadius();
    }

    @Override
    public void onCameraChange() {
        updateRadius();
    }

    /**
     * Only logs when the ripples are not running. In every case it recomputes the bounds, because
     * the ripple radii already follow zoom in their own frame listeners.
     */
    private void updateRadius() {
        if (rippleSet == null || !rippleSet.isRunning()) {
            if (DebugLog.enabled) {
                DebugLog.log("RecommendSpot updateRadius");
            }
        }
        updateBounds();
    }

    /**
     * Removes the marker but keeps the reference. The circles are only hidden here; they are
     * removed in destroy.
     */
    public void removeFromMap() {
        if (marker != null) {
            marker.remove();
        }
        // 吸附和呼吸动画停止
        cancelAttachAnimation();
        finishRippleAnimation();
    }

    /**
     * A zoom above 0 centers the camera and zooms to that level. A zoom of 0 or below only
     * recenters at the current zoom.
     */
    public void moveCameraTo(float zoom) {
        CameraUpdate cameraUpdate;
        if (zoom > 0) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, zoom);
        } else {
            cameraUpdate = CameraUpdateFactory.changeLatLng(location);
        }
        map.animateCamera(cameraUpdate);
    }

    public LatLng getLocation() {
        return location;
    }

    public boolean isVisible() {
        return visible;
    }

    public double getDistance() {
        return spotInfo.distance;
    }

    public RecommendSpotInfo getSpotInfo() {

        return spotInfo;
    }

    /**
     * The alpha part uses >>> so the sign bit does not extend. For example, 0xff3d6eff splits into
     * 255, 61, 110, 255.
     */
    private static int[] splitArgb(int argb) {
        return new int[]{
                (argb & 0xff000000) >>> 24,
                (argb & 0x00ff0000) >> 16,
                (argb & 0x0000ff00) >> 8,
                (argb & 0x000000ff)
        };
    }

    /**
     * Returns false when there is no marker. A null id makes equals throw, which is caught, so
     * that also returns false.
     */
    public boolean matchesMarkerId(String id) {
        try {
            return id.equals(marker == null ? null : marker.getId());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

}
