/*
 * Base fragment for business pages that show an AMap map. It keeps the top bar, the result
 * listener and the map view that the host hands in, and passes title, image and result calls on to
 * them. On each dispatchStart it registers a local broadcast receiver for map top-margin changes.
 * When the presenter is a MapView it also gives it the map and the interactive and location flags,
 * calls onShow, and forwards any intent the listener builds from the presenter's top margin.
 * dispatchStop clears the map, unregisters the receiver and hides the presenter. The layout
 * helpers move the map below an overlay view once that view has been laid out.
 */
package com.cytavel.bundlelibrary.business.fragments.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.cytavel.bundlelibrary.business.fragments.BaseFragment;
import com.cytavel.bundlelibrary.business.fragments.business.event.MapMarginChangEvent;
import com.cytavel.bundlelibrary.business.fragments.business.mapcontrol.MapView;
import com.cytavel.bundlelibrary.business.view.TopBar;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.mapbundle.CameraUtils;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.transactorlibrary.modulebridge.transactor.RemoteTransactor;
import com.cytavel.transactorlibrary.modulebridge.transactor.Transactor;

/**
 * business 页面基类
 *
 */
public abstract class BaseBusinessFragment extends BaseFragment implements BusinessFragmentApi, RemoteTransactor {

    /**
     * Set by the host through setTopBar; the title and right-image setters do nothing while it is
     * null.
     */
    protected TopBar topBar;

    /**
     * 业务相关交互
     */
    protected FragmentResultListener resultListener;

    /**
     * Taken from the bound view in bindMapView; until then it is null, and registerMapReceiver
     * passes that null to the presenter's setMap.
     */
    protected AMap aMap;

    /**
     * Stored by setResultListener (the interface calls it startRootForResultMode) and not read in
     * this class.
     */
    protected boolean resultFlag;

    /**
     * The bound map view; both the margin receiver and the bindMapToView helpers change its layout
     * params.
     */
    private TextureMapView mapView;
    /**
     * Captured on the first global layout in the bindMapToView helpers and restored when they get
     * a null view; -1 equals MATCH_PARENT, so a restore before any capture makes the map fill its
     * parent in both directions.
     */
    private int mapWidth = -1;
    private int mapHeight = -1;


    /**
     * Set by setMapVisible; pushed to a MapView presenter at once and again on every start.
     */
    protected boolean interactive;
    /**
     * Applied to the presenter as location-enabled only on the next registerMapReceiver, not when
     * set.
     */
    protected boolean mapEnabled;

    @Override
    public void dispatchStart() {
        // The base lifecycle runs first, then the receiver and presenter are set up.
        super.dispatchStart();
        registerMapReceiver();
    }

    @Override
    public void dispatchStop() {
        super.dispatchStop();
        // Teardown follows the base stop, so clearMap and onHide run after the fragment has
        // stopped.
        unregisterMapReceiver();
    }

    @Override
    public void setTopBar(TopBar topBar) {
        this.topBar = topBar;
    }

    @Override
    public void setTitle(String title) {
        if (topBar != null) {
            topBar.setTitle(title);
        }
    }

    @Override
    public void setTitleImageRes(int titleImageId) {
        if (topBar != null){
            topBar.setTitleImage(titleImageId);
        }
    }

    @Override
    public void setRightImageVisible(boolean visible) {
        if (topBar != null) {
            // GONE rather than INVISIBLE, so a hidden image also gives up its space in the bar.
            topBar.setRightImgVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setRightOtherImageVisible(boolean visible){
        if (topBar != null) {
            topBar.setRightOtherImgVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setResultListener(FragmentResultListener listener, boolean flag) {
        // Replaces any earlier listener; passing null turns off all result forwarding.
        this.resultListener = listener;
        this.resultFlag = flag;
    }

    @Override
    public void onResultCodeChanged(int resultCode) {
        if (resultListener != null) {
            resultListener.onCodeChanged(resultCode);
        }
    }

    @Override
    public void onActivityResultForward(int resultCode, Intent intent) {
        // The listener gets the raw result first, then the same code again through onCodeChanged,
        // always in that order.
        if (resultListener != null) {
            resultListener.onResult(resultCode, intent);
        }
        onResultCodeChanged(resultCode);
    }

    public boolean isLogin() {
        // Logged in means the stored token is non-empty; a null or empty token counts as logged
        // out.
        return ! TextUtils.isEmpty(RepositoryHolder.getInstance().getUserRepository().getToken());
    }

    @Override
    public void refreshMap() {
        // Delegates to onVisibilityChanged(true), which is empty here, so this does something only
        // in subclasses that override it.
        onVisibilityChanged(true);
    }

    @Override
    public void bindMapView(TextureMapView mapView) {
        this.mapView = mapView;
        // Assumes a non-null view; a null one throws here.
        aMap = mapView.getMap();
    }

    @Override
    public void setMapEnabled(boolean enable) {
        this.mapEnabled = enable;
    }

    @Override
    public void setMapVisible(boolean visible) {
        // The flag is stored even with no presenter, so the next registerMapReceiver can still
        // apply it.
        this.interactive = visible;
        if (presenter == null) {
            return;
        }
        if (presenter instanceof MapView) {
            ((MapView) presenter).setInteractive(interactive);
        }
    }

    public void registerMapReceiver() {
        // The action must match the one the sender broadcasts and the one checked in
        // mapMarginReceiver.
        IntentFilter intentFilter = new IntentFilter("MAP_TOP_VIEW_HEIGHT_CHANGE");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mapMarginReceiver, intentFilter);

        if (presenter == null) {
            return;
        }
        // The map is handed over first, then the flags, then onShow, so the presenter has its map
        // and settings before it is shown.
        if (presenter instanceof MapView) {
                ((MapView) presenter).setMap(aMap);
            ((MapView) presenter).setInteractive(interactive);
            ((MapView) presenter).setLocationEnabled(mapEnabled);
            ((MapView) presenter).onShow();
            int topMargin = ((MapView) presenter).getTopMargin();

            // The presenter's top margin is passed as the step; if there is no listener or it
            // returns null, nothing is forwarded.
            Intent intent = resultListener != null ? resultListener.buildResultIntent(topMargin) : null;
            if (intent != null) {
                ((MapView) presenter).onNewIntent(intent);
                // resultListener is non-null here, because a non-null intent can only come from
                // it.
                resultListener.onStepChanged(topMargin);
            }
        }
    }

    /**
     * One instance is kept in a field, so the unregister call removes the same receiver that was
     * registered.
     */
    private BroadcastReceiver mapMarginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("jdoe", "接受到广播" +  intent.getAction());

            if ("MAP_TOP_VIEW_HEIGHT_CHANGE".equals(intent.getAction())){
                // The sender must put a serialized MapMarginChangEvent under this key.
                MapMarginChangEvent event = (MapMarginChangEvent) intent
                        .getSerializableExtra("INTENT_MARGIN_HEIGHT_KEY");

                int topMargin = event.marginTop;

                if (mapView != null && mapView.getLayoutParams() != null) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mapView.getLayoutParams();
                    // Returning early skips a needless layout pass when the margin has not
                    // changed.
                    if (params.topMargin == topMargin) {
                        return;
                    }
                    params.topMargin = topMargin;
                    // Setting the changed params back is what triggers a new layout.
                    mapView.setLayoutParams(params);
                }
            }
        }
    };

    /**
     * With a null view, restores the saved size and a zero top margin; otherwise waits for the
     * view's next layout and sets the map's top margin to that view's height.
     */
    public void bindMapToView(final View overView) {
        try {
            if (mapView == null) {
                return;
            }
            if (overView == null) {
                // Assumes the map view is already attached and has layout params.
                ViewGroup.LayoutParams lp = mapView.getLayoutParams();
                lp.width = mapWidth;
                lp.height = mapHeight;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
                }
                mapView.setLayoutParams(lp);
                return;
            }
            // The overlay's height is only known after layout, so the change waits for a global
            // layout pass.
            overView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The current size is saved before any change, so a later call with null can
                    // restore it.
                    mapWidth = mapView.getWidth();
                    mapHeight = mapView.getHeight();
                    int topMargin = overView.getHeight();
                    ViewGroup.LayoutParams lp = mapView.getLayoutParams();
                    lp.width = mapWidth;
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) lp).topMargin = topMargin;
                    }
                    mapView.setLayoutParams(lp);
                    // Removing the listener makes the change one-shot; otherwise each layout would
                    // run it again and save the changed size.
                    overView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } catch (Exception e) {
            // Any exception is printed and ignored, and the map keeps its current layout.
            e.printStackTrace();
        }
    }

    /**
     * Works like bindMapToView, but the top margin comes from a child tagged bike_riding_llt when
     * one is found.
     */
    public void bindMapToViewWithBike(final View overView) {
        try {
            if (mapView == null) {
                return;
            }
            if (overView == null) {
                ViewGroup.LayoutParams lp = mapView.getLayoutParams();
                lp.width = mapWidth;
                lp.height = mapHeight;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
                }
                mapView.setLayoutParams(lp);
                return;
            }
            overView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mapWidth = mapView.getWidth();
                    mapHeight = mapView.getHeight();

                    ViewGroup contentView = (ViewGroup) overView;
                    ViewGroup viewGroup1 = (ViewGroup) contentView.getChildAt(0);

                    LinearLayout bikeRidingLayout = null;
                    if (viewGroup1 != null) {
                        // The search only checks the direct children of the overlay's first
                        // child's first child.
                        ViewGroup viewGroup2 = (ViewGroup) viewGroup1.getChildAt(0);
                        if (viewGroup2 != null) {
                            for (int i = 0; i < viewGroup2.getChildCount(); i++) {
                                View viewChild = viewGroup2.getChildAt(i);
                                String tag = (String) viewChild.getTag();
                                if (!TextUtils.isEmpty(tag) && tag.equals("bike_riding_llt")) {
                                    bikeRidingLayout = (LinearLayout) viewChild;
                                    break;
                                }
                            }
                        }
                    }

                    // For example, a bike layout 200 px tall inside a 600 px overlay gives a top
                    // margin of 200; with no such child it would be 600.
                    int topMargin = bikeRidingLayout == null ? overView.getHeight() : bikeRidingLayout.getHeight();
                    ViewGroup.LayoutParams lp = mapView.getLayoutParams();
                    lp.width = mapWidth;
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) lp).topMargin = topMargin;
                    }
                    mapView.setLayoutParams(lp);
                    overView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将地图缩放到可视的最佳区域
     * @param mapMarginTop View的高，
     * 如果需要刷新地图paddingTop值，使其在view以下的自适应比例尺缩放，需要计算出view的高度
     */
    private void zoomToVisibleArea(final int mapMarginTop){
        mapView.post(new Runnable() {
            @Override
            public void run() {
            int[] position = new int[2];
            mapView.getLocationOnScreen(position);
            int leftTopX = position[0];
            int leftTopY = position[1];
            LatLng topLeftPoint = aMap.getProjection().fromScreenLocation(new Point(leftTopX, leftTopY - mapMarginTop));
            LatLng topRightPoint = aMap.getProjection().fromScreenLocation(new Point(leftTopX + mapView.getWidth(), leftTopY - mapMarginTop));
            LatLng bottomLeftPoint = aMap.getProjection().fromScreenLocation(new Point(leftTopX, leftTopY + mapView.getHeight() - mapMarginTop));
            LatLng bottomRightPoint = aMap.getProjection().fromScreenLocation(new Point(leftTopX + mapView.getWidth(), leftTopY + mapView.getHeight() - mapMarginTop));
            if (getActivity() != null) {
                    LatLngBounds bounds = LatLngBounds.builder()
                            .include(topLeftPoint)
                            .include(topRightPoint)
                            .include(bottomLeftPoint)
                            .include(bottomRightPoint).build();

                CameraUtils.animateToBounds(aMap, bounds,120, 120, 90, 300);
                }

            }
        });

    }

    public void unregisterMapReceiver() {
        // clearMap also calls the presenter's onRefresh, so the refresh comes before onHide below.
        clearMap();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mapMarginReceiver);
        if (presenter == null) {
            return;
        }
        if (presenter instanceof MapView) {
            ((MapView) presenter).onHide();
        }
    }

    /**
     * Empty by default; refreshMap depends on subclasses overriding it.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Empty default hooks for subclasses.
     */
    @Override
    public void onPauseMap() { }

    @Override
    public void onStopMap() { }

    @Override
    public void clearMap() {
        if (aMap != null) {
            aMap.clear();
        }
        // instanceof is false for null, so no separate null check on the presenter is needed.
        if (presenter instanceof MapView) {
            ((MapView) presenter).onRefresh();
        }
    }

    protected void locateToCurrentPosition() {
        // Uses the last known location when there is one; otherwise it waits for the first fix.
        if (LocationManager.getInstance().getLastLocation() != null) {
            CameraUtils.animateToCoordinatesZoomed(LocationManager.getInstance().getLastLocation().getLatitude()
                    , LocationManager.getInstance().getLastLocation().getLongitude(), aMap);
        } else {
            LocationManager.getInstance().addMapLocationListener(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The listener removes itself on the first fix, so the camera moves only once.
                    LocationManager.getInstance().removeMapLocationListener(this);
                    CameraUtils.animateToCoordinatesZoomed(location.getLatitude()
                            , location.getLongitude(), aMap);
                }
            });
        }
    }

    /**
     * Default transactor hooks return null.
     */
    @Override
    public Bundle sendRequest(String tag, Bundle extra, Transactor.RequestCallback callback) {
        return null;
    }

    @Override
    public <T> T createProxy(Class<T> tClass, Bundle bundle) {
        return null;
    }

    /**
     * Empty default for subclasses to override.
     */
    @Override
    public void backToMap() {

    }
}
