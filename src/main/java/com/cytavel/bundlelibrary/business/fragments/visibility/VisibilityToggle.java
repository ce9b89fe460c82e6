package com.cytavel.bundlelibrary.business.fragments.visibility;

/**
 * A级View(MapView,topView,mainTopView等)的显示/隐藏
 *
 */
public interface VisibilityToggle {

    /**
     * 显示/隐藏A级View(MapView,topView等)
     * @param visible
     */
    void setOptionAVisible(boolean visible);

    /**
     * 显示/隐藏MainTopView
     */
    void setOptionBVisible(boolean visible);

    /**
     * 页面隐藏状态变化
     */
    void onHiddenChanged(boolean hidden);

    /**
     * 页面对用户可见性变化
     */
    void onUserVisibleHintChanged(boolean isVisibleToUser);

}
