/*
 * Text style from JSON whose getters fill gaps: size 13 when unset or non-positive, and empty
 * lists for absent bold ranges and colors.
 */
package com.cytavel.fmap.protocol.map.common;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MopedMapTextCommonStyle {
    //文字大小，默认13
    public int textSize;
    //加粗信息
    public List<Integer> boldBounds;
    //局部文本颜色
    public List<String> colorLists;
    //局部文本颜色对应的文本范围
    public List<String> colorTextBounds;

    public int getTextSize() {
        // An absent key leaves 0, so 0 or -2 give 13 while 16 is kept.
        if (textSize <= 0) {
            return 13;
        }
        return textSize;
    }

    public List<Integer> getBoldBounds() {
        // The empty list is fresh and not stored, so adding to it leaves the field null.
        if (boldBounds == null) {
            return new ArrayList<>();
        }
        return boldBounds;
    }

    public List<String> getColorLists() {
        if (colorLists == null) {
            return new ArrayList<>();
        }
        return colorLists;
    }

    public List<String> getColorTextBounds() {
        if (colorTextBounds == null) {
            return new ArrayList<>();
        }
        return colorTextBounds;
    }
}
