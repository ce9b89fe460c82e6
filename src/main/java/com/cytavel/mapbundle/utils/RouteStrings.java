/*
 * Chinese text fragments for building route descriptions: distance units, step navigation labels,
 * transit and walking words, and place labels such as origin and destination. They are plain
 * constants with no formatting logic, so callers join them with numbers and names themselves.
 */
package com.cytavel.mapbundle.utils;

/**
 * 路线字符
 */
public class RouteStrings {
    // 单位
    public static final String KILOMETER = "公里";
    public static final String METER = "米";
    public static final String GO_TO = "去往";
    public static final String STATION = "车站";
    public static final String ORIGIN = "出发地";
    public static final String ABOUT = "大约";
    public static final String GET_ON = "上车";
    public static final String GET_OFF = "下车";
    public static final String INTERSECTION = "交叉路口";
    public static final String CATEGORY = "类别";
    public static final String ADDRESS = "地址";
    public static final String PREVIOUS_STEP = "上一步";
    //Next Step
    public static final String NEXT_STEP = "下一步";
    public static final String BUS = "公交";
    public static final String RIDE = "乘车";
    //Arrive At
    public static final String ARRIVE = "到达";

    public static final String WALK = "步行";
    public static final String DESTINATION = "目的地";
    public static final String DIRECTION = "方向";
    /**
     * Begins with a newline, so appending it starts a new line in multi-line text.
     */
    public static final String ROAD = "\n道路";
    public static final String STOP = "站";
}
