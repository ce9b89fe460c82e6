package com.cytavel.mapbundle.cover;

import com.amap.api.maps.AMap;
import com.cytavel.mapbundle.cover.data.PositionData;

/**
 * 用于添加到地图上的图层基类
 */
public interface Cover {

    /**
     * 设置覆盖物的tag属性
     */
    public void setTag(Object object);

    /**
     * 获取覆盖物的分组
     */
    public String getGroup();

    /**
     * 设置覆盖物的分组
     */
    public void setGroup(String group);

    /**
     * 绑定地图,在添加图层里面执行
     */
    public void setMap(AMap aMap);

    /**
     * 设置坐标点,可多个
     * @param positionInfos 坐标点信息
     */
    public void setPositions(PositionData[] positionInfos);

    /**
     * 移除绘制的Cover的元素
     */
    public void removeElements();

    /**
     * 根据标记添加到地图
     */
    public void addToMap();

    /**
     * 是否可以移除
     */
    public boolean isRemovable();

    /**
     * 获取绘制覆盖物的类型
     */
    public Object getCoverType();
}
