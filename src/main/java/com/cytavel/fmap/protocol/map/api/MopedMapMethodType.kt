/*
 * Lists the named operations of the map protocol, and each constant carries in value the lowercase
 * string that identifies it. The constants are grouped into map, marker, polygon, polyline,
 * circle, routing, heatmap and location operations. Several values are not the lowercased constant
 * name, so code that turns a received string into a constant has to compare against value rather
 * than name().
 */
package com.cytavel.fmap.protocol.map.api

/**
 * value is a var on enum singletons, so assigning it changes the string for every user of that
 * constant in the process.
 */
enum class MopedMapMethodType(var value: String) {

    //地图操作
    FK_MAP_CLEAR_ALL("fk_map_clear_all"),//清楚所有内容
    FK_MAP_MOVE_TO_CURR_POINT("fk_map_move_to_curr_point"),//将地图中心移动到当前位置
    FK_MAP_MOVE_TO_POINT("fk_map_move_to_point"),//将地图中心移动到指定位置
    FK_MAP_UPDATE("fk_map_update"),//地图更新经纬度和缩放级别
    FK_MAP_GET_MY_LOCATION("fk_map_get_my_location"),//获取当前定位
    FK_MAP_GET_CENTER_COORDINATE("fk_map_get_center_coordinate"),//获取地图中心位置坐标
    FK_MAP_GET_CURR_LEVEL("fk_map_get_curr_level"),//获取当前地图缩放级别
    FK_MAP_GET_POINT_DISTANCE("fk_map_get_point_distance"),//计算两个坐标点之间的距离
    FK_MAP_ZOOM_BY_POINTS("fk_map_zoom_by_points"),//调整地图可视区域，使可视区域经纬度范围可以显示所有点
    FK_MAP_ZOOM_BY_POINTS_ANIM("fk_map_zoom_by_points_anim"),//调整地图可视区域，使可视区域经纬度范围可以显示所有点(带动画)
    FK_MAP_SCALE_PRE_PIXEL("fk_map_scale_pre_pixel"),//显示比例为一像素时，当前可视区域表示真实距离
    FK_MAP_VISIBLE_REGION("fk_map_visible_region"),//获取当前可视区域
    FK_MAP_SET_POINT_TO_CENTER("fk_map_set_point_to_center"),//将一屏幕坐标设置为地图中心点
    FK_MAP_ZOOM_IN("fk_map_zoom_in"),//放大地图
    FK_MAP_ZOOM_OUT("fk_map_zoom_out"),//缩小地图
    FK_MAP_SET_USER_LOCATION_ICON("fk_map_set_user_location_icon"),//设置当前定位图标
    /**
     * Like FK_MAP_STOP_LOCATION below, its IMapOptApi counterpart takes only a callback, with no
     * Context, HBMap or method string.
     */
    FK_MAP_START_LOCATION("fk_map_start_location"),
    FK_MAP_STOP_LOCATION("fk_map_stop_location"),
    FK_MAP_SET_STATUS("fk_map_set_status"),
    
    //标记
    FK_MARKER_DRAW("fk_marker_draw"),//绘制标记
    /**
     * The value ends in by_tag while the constant ends in BY_ID; the matching IMarkerOptApi method
     * is updateMarkerByTag, which takes a single marker bean.
     */
    FK_MARKER_UPDATE_BY_ID("fk_update_marker_by_tag"),//更新标记
    FK_MARKER_SELECT_BY_ID("fk_marker_select_by_id"),//选中标记
    FK_MARKER_UN_SELECT("fk_marker_un_select"),//取消选中的标记
    FK_MARKER_UN_SELECT_BY_ID("fk_marker_un_select_by_id"),//取消某个标记
    FK_MARKER_CLEAR_ALL("fk_marker_clear_all"),//清楚所有标记
    FK_MARKER_CLEAR_BY_TAG("fk_marker_clear_by_tag"),//清楚某一分组标记
    FK_MARKER_CLEAR_BY_ID("fk_marker_clear_by_id"),//清楚某个标记
    FK_MARKER_KEEP_BY_TAG("fk_marker_keep_by_tag"),//保留某一分组标记，清除其他标记
    FK_MARKER_HAS_SHOW("fk_marker_has_show"),//判断某个标记点是否在显示区域
    FK_MARKER_GET_BY_ID("fk_marker_get_by_id"),//根据id查询标记信息


    //多边形
    FK_POLYGON_DRAW("fk_polygon_draw"),//绘制多边形
    FK_POLYGON_CLEAR_ALL("fk_polygon_clear_all"),//清楚所有多边形
    FK_POLYGON_CLEAR_BY_ID("fk_polygon_clear_by_id"),//删除某个多边形
    FK_POLYGON_CLEAR_BY_TAG("fk_polygon_clear_by_tag"),//删除某个分组多边形
    FK_POLYGON_KEEP_BY_TAG("fk_polygon_keep_by_tag"),//保留某一分组多边形，清除其他多边形
    FK_POLYGON_GET_BY_ID("fk_polygon_get_by_id"),//获取多边形对象
    FK_POLYGON_IS_INCLUDE("fk_polygon_is_include"),//判断一个点是否在多边形内

    //折线
    FK_POLYLINE_DRAW("fk_polyline_draw"),//绘制折线
    FK_POLYLINE_CLEAR_BY_TAG("fk_polyline_clear_by_tag"),//按分组移除折线
    FK_POLYLINE_CLEAR_BY_ID("fk_polyline_clear_by_id"),//按id移除折线
    FK_POLYLINE_GET_BY_ID("fk_polyline_get_by_id"),//通过id获取线

    //圆
    FK_CIRCLE_DRAW("fk_circle_draw"),//绘制圆
    FK_CIRCLE_CLEAR_BY_TAG("fk_circle_clear_by_tag"),//按分组移除圆
    FK_CIRCLE_GET_BY_ID("fk_circle_get_by_id"),//按id获取圆

    //导航
    FK_NAVIGATOR("fk_navigator"),//检索poi为终点进行导航
    /**
     * Its value is fk_router_path, and FK_ROUTER_CALCULATE and FK_ROUTER_CLEAR build on that same
     * prefix.
     */
    FK_ROUTER_LINE("fk_router_path"),//根据起终点经纬度展示驾车模块
    FK_ROUTER_CALCULATE("fk_router_path_calculate"),//根据起终点经纬度计算驾车路径
    FK_ROUTER_CLEAR("fk_router_path_clear_by_id"),//按id清除路径规划

    //热力图
    FK_CLEAR_HEAT_MAP("fk_clear_heatmap"), //关闭热力图
    FK_DRAW_HEAT_MAP("fk_draw_heatmap"),    //显示热力图

    //定位信息
    FK_REGEO_LOCATION_INFO("fk_regeo_location_info"),
    /**
     * The last constant has no semicolon after it, so adding a property or function to this enum
     * would need one here.
     */
    FK_LOCATION_TYPE_INFO("fk_location_type_info")

}
