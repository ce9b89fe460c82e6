/*
 * Builds the view the map shows above a marker, choosing one of three forms from the
 * MopedMapMarkBean attached to the marker: a factory-built local layout, a decoded image with a
 * touchable rectangle, or styled text in one inflated view reused for every marker. A click in the
 * first two forms hands the bean to the listener given at construction. getInfoContents always
 * returns null, so getInfoWindow supplies the whole window. Text styling comes from
 * MopedMapTextCommonStyle: colors are matched by substring, bold by index pairs, and size is in
 * dip.
 */
package com.cytavel.fmap.amap.hlmap.api.mark;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytavel.fmap.amap.united.CustomTouchPointImageView;
import com.cytavel.fmap.hb_fmap_amap.R;
import com.cytavel.fmap.protocol.HBFMapActionListener;
import com.cytavel.fmap.protocol.HBMarkerInfoWindowViewFactory;
import com.cytavel.fmap.protocol.map.beans.marker.MopedMapMarkBean;
import com.cytavel.fmap.protocol.map.common.MopedMapTextCommonStyle;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapLocalLayoutBean;
import com.cytavel.fmap.protocol.map.common.bean.MopedMapRectangleBean;
import com.cytavel.map.maps.HLMap;
import com.cytavel.map.maps.model.Marker;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.util.ByteArrayBuilder;

/**
 * 自定义infowindow窗口
 */
public class HLFMapInfoWindowAdapter implements HLMap.InfoWindowAdapter {
    private final Context context;
    /**
     * Inflated once and shared by every text marker, so a setting one marker applies, such as max
     * lines or background, stays until a later marker overwrites it.
     */
    private final View infoWindow;
    private final TextView tvInfo;
    /**
     * Receives the bean of the marker whose custom window was clicked; text windows never call it.
     */
    private final OnCustomInfoWindowClickListener onInfoWindowClickListener;

    public interface OnCustomInfoWindowClickListener {
        void onClick(MopedMapMarkBean markInfoBean);
    }

    public HLFMapInfoWindowAdapter(Context context, OnCustomInfoWindowClickListener onInfoWindowClickListener) {
        this.context = context;
        this.onInfoWindowClickListener = onInfoWindowClickListener;

        infoWindow = LayoutInflater.from(context).inflate(R.layout.moped_map_common_info_window, null);
        tvInfo = infoWindow.findViewById(R.id.tv_show_info);
    }

    @Override
    public View getInfoWindow(Marker marker) {

        Object object = marker.getObject();
        // A marker with no bean gets the shared view as it is, showing whatever text it last held.
        if (object == null || !(object instanceof MopedMapMarkBean)) {
            return infoWindow;
        }
        MopedMapMarkBean markBean = (MopedMapMarkBean) object;

        // type 4: info window built from a local layout
        if(markBean.customInfoWindow != null && markBean.customInfoWindow.type == 4) {
            MopedMapLocalLayoutBean localLayoutBean = markBean.customInfoWindow.localLayout;
            if (localLayoutBean != null) {
                return HBMarkerInfoWindowViewFactory.getInfoWindowView(context, localLayoutBean.resId,
                        localLayoutBean.paramsJson, new HBFMapActionListener() {
                            @Override
                            public void onActionCallback(final Map<String, ?> dataBundle) {
                                // The factory's action data is stored on the bean before the
                                // listener runs, so the listener can read it from dataBundle.
                                markBean.dataBundle = dataBundle;
                                onInfoWindowClickListener.onClick(markBean);
                            }
                        });
            }
            // Type 4 without a local layout returns null rather than the shared text view.
            return null;
        } else if(markBean.customInfoWindow != null) {
            ByteArrayBuilder byteArrayOutputStream = new ByteArrayBuilder();
            // Each integer adds one byte, and the joined bytes are decoded as encoded image data;
            // BitmapFactory returns null if they are not a supported format.
            for(Integer integer : markBean.customInfoWindow.imageByteList) {
                byteArrayOutputStream.append(integer);
            }
            byte[] imageData = byteArrayOutputStream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData,0,imageData.length);
            // With no click area set, the image shows with an empty click area.
            MopedMapRectangleBean rectangleBean = markBean.customInfoWindowClickArea != null ? markBean.customInfoWindowClickArea : new MopedMapRectangleBean();
            // The rectangle's coordinates tell the view which area counts as a click; with the
            // default bean they are its field defaults.
            CustomTouchPointImageView imageView = new CustomTouchPointImageView(context, bitmap, rectangleBean.startX, rectangleBean.startY, rectangleBean.endX, rectangleBean.endY);
            imageView.setAreaOnClickListener(new CustomTouchPointImageView.OnAreaClickListener() {
                @Override
                public void onClick(View view) {
                    onInfoWindowClickListener.onClick(markBean);
                }
            });
            // Wrap-content lets the view size itself to the bitmap.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }
        String content = markBean.text;
        // A bean with no text produces no window at all.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        int maxTextLine = markBean.maxTextLine;

        // Zero or a negative value leaves the limit set by an earlier marker on the shared view.
        if (maxTextLine > 0) {
            tvInfo.setMaxLines(maxTextLine);
        }


        if(!TextUtils.isEmpty(markBean.infoWindowBgIcon)) {
            // The bean holds a file path, which is decoded from disk each time the window is
            // built.
            Bitmap b = BitmapFactory.decodeFile(markBean.infoWindowBgIcon);
            BitmapDrawable bd = new BitmapDrawable(b);
            infoWindow.setBackground(bd);
        }
        // A bean without a style falls back to a default style instance.
        MopedMapTextCommonStyle textStyle = markBean.textStyle != null ? markBean.textStyle : new MopedMapTextCommonStyle();

        List<String> boundList = textStyle.getColorTextBounds();
        List<String> colorLists = textStyle.getColorLists();

        SpannableString spannableString = new SpannableString(markBean.text);
        // Bounds and colors pair by index, and mismatched sizes skip all coloring; for text "Fee
        // 5" with bounds ["Fee","5"] and colors ["#FF0000","#00AA00"], indices 0–3 turn red and
        // 4–5 green.
        if (colorLists.size() == boundList.size()) {
            for (int i = 0; i < colorLists.size(); i++) {
                String range = boundList.get(i);
                String color = colorLists.get(i);
                // Only the first occurrence of each substring is colored; a substring that is
                // absent is skipped.
                int start = content.indexOf(range);
                if (start < 0) {
                    continue;
                }
                // Color.parseColor throws IllegalArgumentException for an unrecognized color
                // string.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, start + range.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        List<Integer> boldBounds = textStyle.getBoldBounds();
        // Entries are start,end index pairs: [0,3,5,8] bolds indices 0–3 and 5–8, while an odd
        // count skips bolding entirely.
        if (boldBounds.size() % 2 == 0) {
            for (int i = 0; i < boldBounds.size(); i += 2) {
                int start = boldBounds.get(i);
                int end = boldBounds.get(i + 1);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        int textSize = textStyle.getTextSize();
        // The style's size is read as dip, so it scales with screen density.
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        tvInfo.setText(spannableString);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
