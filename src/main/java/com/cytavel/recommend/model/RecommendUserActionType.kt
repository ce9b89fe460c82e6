/*
 * Labels the action behind a position: default, current location, tapped POI, or manual drag.
 */
package com.cytavel.recommend.model

enum class RecommendUserActionType {
    /**
     * 默认
     */
    DEFAULT,

    /**
     * 当前位置
     */
    LOCATION,

    /**
     * 点击POI位置
     */
    SELECT_POI,

    /**
     * 手动拖拽
     */
    USER_DRAG,
}
