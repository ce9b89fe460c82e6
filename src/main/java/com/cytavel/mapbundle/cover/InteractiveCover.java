/*
 * Adds editing and a point-change callback to the basic Cover contract.
 */
package com.cytavel.mapbundle.cover;

public interface InteractiveCover extends Cover {

    /**
     * 启动编辑
     */
    void startEdit();

    /**
     * 设置监听
     */
    void setPointsListener(PointsListener pointsListener);
}
