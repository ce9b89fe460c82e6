/*
 * Builds the info-window view that AMap shows for a marker whose object is a MopedMapMarkBean. A
 * customInfoWindow of type 4 inflates a local layout through HBMarkerInfoWindowViewFactory. Any
 * other customInfoWindow type turns the bean's byte list into a bitmap inside a
 * CustomTouchPointImageView that has a clickable rectangle. With no customInfoWindow, the bean's
 * text is styled into a single info-window view that is inflated once and reused. Clicks on the
 * two custom paths report the bean to the OnCustomInfoWindowClickListener.
 */
package com.cytavel.fmap.amap.api.mark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.cytavel.fmap.amap.united.CustomTouchPointImageView;
import com.cytavel.fmap.hb_fmap_amap.R;
import com.cytavel.fmap.protocol.HBFMapActionListener;
import com.cytavel.fmap.protocol.HBMarkerInfoWindowViewFactory;
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean;
import com.cytavel.fmap.protocol.map.common.MopedMapTextCommonStyle;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapIConBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapLocalLayoutBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapRectangleBean;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.util.ByteArrayBuilder;

public class MopedMapInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private final Context context;
    /**
     * Part of the one inflated view shared by every text-path marker. Max lines, background and
     * text size are only overwritten when the bean supplies them, so earlier values can carry over
     * to the next marker.
     */
    private final TextView tvInfo;
    private final View infoWindow;
    /**
     * Called from the click handlers of both custom paths without a null check, so it must be
     * supplied when custom windows are used.
     */
    private final OnCustomInfoWindowClickListener onInfoWindowClickListener;

    public MopedMapInfoWindowAdapter(Context context, OnCustomInfoWindowClickListener l) {

        this.context = context;
        this.onInfoWindowClickListener = l;
        infoWindow = LayoutInflater.from(context)
                .inflate(R.layout.moped_map_common_info_window, null);

        tvInfo = infoWindow.findViewById(R.id.tv_show_info);
    }

    /**
     * When the marker's object is not a MopedMapMarkBean, the shared infoWindow is returned
     * unchanged.
     */
    @Override
    public View getInfoWindow(Marker marker) {

        Object object = marker.getObject();
        if (object != null && object instanceof MopedMapMarkBean) {

            // Position in the bold-bounds list, used only by the bold loop below.
            int index = 0;
            final MopedMapMarkBean markBean = (MopedMapMarkBean) object;
            MopedMapIConBean customInfoWindow = markBean.customInfoWindow;
            if (customInfoWindow != null) {

                // type 4: the info window is built from a local layout
                if (markBean.customInfoWindow.type == 4) {

                    MopedMapLocalLayoutBean localLayout = customInfoWindow.localLayout;
                    if (localLayout != null) {

                        String resId = localLayout.resId;
                        Map<String, Object> paramsJson = localLayout.paramsJson;
                        // Before the listener runs, the action callback stores the factory's data
                        // bundle on the bean, so the listener can read which action fired from
                        // markBean.dataBundle.
                        return HBMarkerInfoWindowViewFactory.getInfoWindowView(context, resId, paramsJson, new HBFMapActionListener() {
                            @Override
                            public void onActionCallback(Map<String, ?> dataBundle) {
                                markBean.dataBundle = dataBundle;
                                onInfoWindowClickListener.onClick(markBean);
                            }
                        });
                    } else {
                        // A type-4 window without a localLayout returns null, so no custom view is
                        // supplied.
                        return null;
                    }
                } else {
                    // Each Integer is appended as a single byte: ByteArrayBuilder.append(int)
                    // keeps only the low 8 bits, so 300 would be stored as 44.
                    ByteArrayBuilder o = new ByteArrayBuilder();
                    for (Integer inty : customInfoWindow.imageByteList) {
                        o.append(inty.intValue());
                    }
                    byte[] imgbytes = o.toByteArray();
                    // decodeByteArray returns null when the bytes are not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);

                    // With no click area set, the bitmap window shows with an empty click area.
                    MopedMapRectangleBean customInfoWindowClickArea = markBean.customInfoWindowClickArea != null ? markBean.customInfoWindowClickArea : new MopedMapRectangleBean();
                    View customMarkerView = new CustomTouchPointImageView(
                            context,
                            bitmap,
                            customInfoWindowClickArea.startX,
                            customInfoWindowClickArea.startY,
                            customInfoWindowClickArea.endX,
                            customInfoWindowClickArea.endY);
                    ((CustomTouchPointImageView) customMarkerView).setAreaOnClickListener(new CustomTouchPointImageView.OnAreaClickListener() {
                        @Override
                        public void onClick(View view) {
                            onInfoWindowClickListener.onClick(markBean);
                        }
                    });
                    // WRAP_CONTENT lets the view take the size of its content.
                    customMarkerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    return customMarkerView;
                }

            } else {

                // Text path: null or empty text returns null, so no custom window is supplied.
                String strInfo = markBean.text;
                if (!TextUtils.isEmpty(strInfo)) {
                    int newMaxLine = markBean.maxTextLine;
                    // A value of 0 or below leaves whatever max-lines setting the shared view
                    // already had.
                    if (newMaxLine > 0) {
                        tvInfo.setMaxLines(newMaxLine);
                    }
                    if (!TextUtils.isEmpty(markBean.infoWindowBgIcon)) {
                        // infoWindowBgIcon is read as a file path and decoded into the window
                        // background.
                        Bitmap bitmap = BitmapFactory.decodeFile(markBean.infoWindowBgIcon);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                        infoWindow.setBackground(bitmapDrawable);
                    }

                    MopedMapTextCommonStyle textCommonStyle = markBean.textStyle;
                    // With no style, the MopedMapTextCommonStyle defaults supply bounds, colors,
                    // bold pairs and size.
                    if (textCommonStyle == null) {
                        textCommonStyle = new MopedMapTextCommonStyle();
                    }
                    List<String> bounds = textCommonStyle.getColorTextBounds();
                    List<String> colors = textCommonStyle.getColorLists();
                    SpannableString spannableString = new SpannableString(markBean.text);
                    // colors and bounds are parallel lists, and each bound is a substring colored
                    // only at its first occurrence. For text "Price 5 yuan", bound "5" and color
                    // "#FF0000", indexOf gives 6 and the span covers 6 to 7. If the list sizes
                    // differ, all coloring is skipped, and Color.parseColor throws on a string it
                    // cannot parse.
                    if (colors.size() == bounds.size()) {
                        for (int i = 0, j = colors.size(); i < j; i++) {
                            String bound = bounds.get(i);
                            String color = colors.get(i);
                            int commitSta = strInfo.indexOf(bound);
                            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color));
                            if (commitSta >= 0) {
                                spannableString.setSpan(span, commitSta, commitSta + bound.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    List<Integer> boldBounds = textCommonStyle.getBoldBounds();
                    // boldBounds holds start/end pairs, so [0,4,6,8] bolds 0 to 4 and 6 to 8. An
                    // odd count skips all bolding, and a pair outside the text length makes
                    // setSpan throw.
                    if (boldBounds.size() % 2 == 0) {
                        while (index < boldBounds.size()) {
                            int start = boldBounds.get(index);
                            int end = boldBounds.get(index + 1);
                            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                            spannableString.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            index += 2;
                        }
                    }
                    int newTextSize = textCommonStyle.getTextSize();
                    // The size is applied in dip, so it scales with screen density.
                    tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
                    tvInfo.setText(spannableString);
                } else {
                    return null;
                }
            }
        }
        return infoWindow;

    }

    /**
     * Returning null here means AMap uses only the view from getInfoWindow.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    public interface OnCustomInfoWindowClickListener {
        void onClick(MopedMapMarkBean markBean);
    }
}
