/*
 * Wraps one AMap marker with position data, a title, a tag, a group name and an icon for each of
 * three states. After setMap stores the map, addToMap() calls remove(). On the first call remove()
 * creates the marker from the subclass's createOptions(), hides it, and posts an entry animation
 * 500 ms later. Every call then reapplies the current state's icon. removeElements() calls
 * isRemovable(), which removes the marker and cancels any pending animation.
 */
package com.cytavel.mapbundle.cover.marker;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.cytavel.mapbundle.cover.data.CoverType;
import com.cytavel.mapbundle.cover.data.PositionData;
import com.cytavel.mapbundle.cover.easing.EarlyRiseInterpolator;
import com.cytavel.mapbundle.cover.easing.ElasticHalfInterpolator;
import com.cytavel.mapbundle.cover.easing.ElasticOutInterpolator;

public abstract class BaseMarkerOverlay implements MarkerStateful {

    //Marker对象
    protected Marker marker;

    protected PositionData[] positions;

    //用户可自定义tag
    protected Object tag;

    protected String title;

    //Marker图层组名
    protected String name = "Marker";

    protected AMap map;

    /**
     * Each icon may be a String path, an Integer resource id or a View; any other type, or null,
     * leaves the marker's icon unchanged.
     */
    private Object normalIcon;
    private Object secondaryIcon;
    private Object highlightIcon;
    /**
     * Holds the last state set or applied; remove() reapplies it on every draw.
     */
    protected int state = STATE_NORMAL;

    /**
     * new Handler() binds to the current thread's Looper, so the overlay must be built on a thread
     * that has one, such as the main thread.
     */
    private Handler handler = new Handler();

    public void addToMap(AMap map) {
        this.map = map;
    }

    protected abstract MarkerOptions createOptions();

    /**
     * Draws rather than removes: the marker is created only when none exists, while the stored
     * state's icon is applied on every call, so calling it again refreshes the icon. Throws if no
     * map was stored.
     */
    public void remove() {
        if (marker == null) {
            if (map == null) {
                throw new RuntimeException("call draw before you need to call init");
            }

            MarkerOptions markerOptions = createOptions();
            marker = map.addMarker(markerOptions);

            scheduleFadeIn();
        }

        applyState(state);
    }

    protected void scheduleFadeIn() {
        // The marker starts invisible, and the alpha animation later raises it to 1.
        marker.setAlpha(0);

        // isRemovable clears any pending fade-in, so a later redraw posts a fresh one here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the marker field when the runnable runs, not when it is posted.
                playEntryAnimation(marker);
            }
        }, 500);
    }

    /**
     * 入场动画
     */
    private void playEntryAnimation(final Marker marker) {
        if (marker == null) {
            return;
        }

        // Skips the animation when no position data was set, even though the marker exists.
        LatLng latLng = getPosition();
        if (latLng == null) {
            return;
        }

        AnimationSet animationSet = new AnimationSet(false);

        //透明动画
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new EarlyRiseInterpolator());
        animationSet.addAnimation(alphaAnimation);

        //平移动画
        Projection projection = map.getProjection();
        // The start point lies 50 screen pixels above the marker, converted back to a LatLng, so
        // the marker drops into place. For example, a marker at screen point (200, 400) starts
        // from the map point under (200, 350).
        Point point = projection.toScreenLocation(marker.getPosition());
        LatLng startLatLng = projection.fromScreenLocation(new Point(point.x, point.y - 50));

        TranslateAnimation translateAnimation = new TranslateAnimation(startLatLng);
        translateAnimation.setInterpolator(new ElasticHalfInterpolator());
        translateAnimation.setDuration(300);
        animationSet.addAnimation(translateAnimation);

        //缩放动画
        Animation scaleAnimation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setInterpolator(new ElasticOutInterpolator(0.3f));
        animationSet.addAnimation(scaleAnimation);

        //播放动画
        marker.setAnimation(animationSet);
        marker.startAnimation();
    }

    @Override
    public boolean isRemovable() {
        if (marker != null) {

            marker.hideInfoWindow();
            marker.remove();
            marker = null;

            // Passing null drops every pending callback on this handler, including a fade-in that
            // has not run yet.
            handler.removeCallbacksAndMessages(null);

            return true;
        }
        return false;
    }

    /**
     * Only the first entry is used, so at least one entry is expected; returns null when no
     * positions were set.
     */
    public LatLng getPosition() {
        if (positions == null) {
            return null;
        }
        return new LatLng(positions[0].lat, positions[0].lng);
    }

    @Override
    public void setPositions(PositionData[] positions) {
        this.positions = positions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * These marker helpers do nothing until the marker has been drawn.
     */
    public void setIcon(BitmapDescriptor bitmapDescriptor) {
        if (marker != null) {
            marker.setIcon(bitmapDescriptor);
        }
    }

    public void bringToTop() {
        if (marker != null) {
            marker.setToTop();
        }
    }

    public void setAnchor(float u, float v) {
        if (marker != null) {
            marker.setAnchor(u, v);
        }
    }

    public void showInfoWindow() {
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    public void setSnippetAndShow(String snippet) {
        if (marker != null) {
            marker.setSnippet(snippet);
            marker.showInfoWindow();
        }
    }

    public void hideInfoWindow() {
        if (marker != null) {
            marker.hideInfoWindow();
        }
    }

    public boolean isInfoWindowShown() {
        if (marker != null) {
            return marker.isInfoWindowShown();
        }
        return false;
    }

    @Override
    public void setGroup(String name) {
        this.name = name;
    }

    @Override
    public String getGroup() {
        return name;
    }

    @Override
    public void applyHighlightIcon() {
        if (highlightIcon instanceof String) {
            setIcon(BitmapDescriptorFactory.fromPath((String) highlightIcon));
        } else if (highlightIcon instanceof Integer) {
            setIcon(BitmapDescriptorFactory.fromResource((Integer) highlightIcon));
        } else if (highlightIcon instanceof View) {
            setIcon(BitmapDescriptorFactory.fromView(detachFromParent((View) highlightIcon)));
        }
        // The state is set even when no icon matched, so the next draw still treats the marker as
        // highlighted.
        state = STATE_HIGHLIGHT;
    }

    @Override
    public void applyNormalIcon() {
        if (normalIcon instanceof String) {
            setIcon(BitmapDescriptorFactory.fromPath((String) normalIcon));
        } else if (normalIcon instanceof Integer) {
            setIcon(BitmapDescriptorFactory.fromResource((Integer) normalIcon));
        } else if (normalIcon instanceof View) {
            setIcon(BitmapDescriptorFactory.fromView(detachFromParent((View) normalIcon)));
        }
        state = STATE_NORMAL;
    }

    @Override
    public void setIcons(Object icon1, Object icon2, Object icon3) {
        normalIcon = icon1;
        secondaryIcon = icon2;
        highlightIcon = icon3;
    }

    @Override
    public void setState(int s) {
        state = s;
    }

    @Override
    public void applyState(int s) {
        state = s;
        if (s == STATE_NORMAL) {
            applyNormalIcon();
        } else if (s == STATE_SECONDARY) {
            if (secondaryIcon instanceof String) {
                setIcon(BitmapDescriptorFactory.fromPath((String) secondaryIcon));
            } else if (secondaryIcon instanceof Integer) {
                setIcon(BitmapDescriptorFactory.fromResource((Integer) secondaryIcon));
            } else if (secondaryIcon instanceof View) {
                setIcon(BitmapDescriptorFactory.fromView(detachFromParent((View) secondaryIcon)));
            }
        } else if (s == STATE_HIGHLIGHT) {
            applyHighlightIcon();
        }
    }

    /**
     * Detaches the view from any ViewGroup parent before it is turned into an icon; a view without
     * such a parent is returned unchanged.
     */
    private View detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void show() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setMap(AMap aMap) {
        addToMap(aMap);
    }

    /** Draws the cover on the map set with setMap. */
    @Override
    public void addToMap() {
        remove();
    }

    @Override
    public void removeElements() {
        isRemovable();
    }

    @Override
    public Object getCoverType() {
        return CoverType.newMarker();
    }
}
