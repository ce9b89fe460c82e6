/*
 * Carries a new top margin for the map view as a serializable event, tagged with an action string
 * and an intent key; create builds one holding the given margin.
 */
package com.cytavel.bundlelibrary.business.fragments.business.event;

import java.io.Serializable;

/**
 * 地图View高度变化事件
 */
public class MapMarginChangEvent implements Serializable {

    public static final String ACTION                     = "MAP_TOP_VIEW_HEIGHT_CHANGE";
    public static final String INTENT_MARGIN_HEIGHT_KEY   = "INTENT_MARGIN_HEIGHT_KEY";

    public int marginTop ;


    public static MapMarginChangEvent  create(int marginTop){
        MapMarginChangEvent  mapMarginChangEvent  = new  MapMarginChangEvent();
        mapMarginChangEvent.marginTop = marginTop;
        return mapMarginChangEvent;
    }

}
