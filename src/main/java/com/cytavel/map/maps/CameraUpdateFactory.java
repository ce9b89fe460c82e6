package com.cytavel.map.maps;

import com.cytavel.map.maps.model.CameraPosition;
import com.cytavel.map.maps.model.LatLng;
import com.cytavel.map.maps.model.LatLngBounds;

/**
 * Makes camera changes for {@link HLMap}.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, HLMap.Projection projection) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, HLMap.Projection projection) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, HLMap.Projection projection) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, HLMap.Projection projection) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, HLMap.Projection projection) {
                return new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /**
     * Centres the bounds in the view less the paddings (px), at the largest zoom that shows all of
     * them.
     */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft,
                                                   final int paddingRight, final int paddingTop,
                                                   final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, HLMap.Projection projection) {
                double width = Math.max(1, projection.getWidth() - paddingLeft - paddingRight);
                double height = Math.max(1, projection.getHeight() - paddingTop - paddingBottom);
                double x1 = HLMap.Projection.worldX(bounds.southwest.longitude);
                double x2 = HLMap.Projection.worldX(bounds.northeast.longitude);
                double y1 = HLMap.Projection.worldY(bounds.northeast.latitude);
                double y2 = HLMap.Projection.worldY(bounds.southwest.latitude);
                double spanX = Math.max(x2 - x1, 1e-12);
                double spanY = Math.max(y2 - y1, 1e-12);
                // world coordinates are in units of one 256 px tile at zoom 0
                double zoomX = Math.log(width / (spanX * HLMap.Projection.TILE_SIZE)) / Math.log(2);
                double zoomY = Math.log(height / (spanY * HLMap.Projection.TILE_SIZE)) / Math.log(2);
                float zoom = (float) Math.min(zoomX, zoomY);
                // centre of the padded rectangle, shifted back to the view centre
                double scale = HLMap.Projection.TILE_SIZE * Math.pow(2, zoom);
                double centerX = (x1 + x2) / 2 - ((paddingLeft - paddingRight) / 2.0) / scale;
                double centerY = (y1 + y2) / 2 - ((paddingTop - paddingBottom) / 2.0) / scale;
                LatLng target = new LatLng(HLMap.Projection.latitude(centerY), HLMap.Projection.longitude(centerX));
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }
}
