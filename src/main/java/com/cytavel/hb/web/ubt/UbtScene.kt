package com.cytavel.hb.web.ubt

/**
 * Realm 场景埋点
 */
enum class UbtScene {

     /**
     * Realm Hybrid View
     */
    RealmHybridViewStateRequest,

    /**
     * Realm Hybrid View
     */
    RealmHybridViewStateCreated,

    /**
     * Realm Hybrid View
     */
    RealmHybridViewStateCreateFailed,

    /**
     * Realm Hybrid View
     */
    RealmHybridViewStateRelease,

     /**
     * H5包是否满足自动下发
     */
    RealmHybridViewAutoLowMap,

    /*----------------------------------------------容器------------------------------------------*/

    /**
     * Realm Container
     */
    RealmContainerLoadUrl,

    /**
     * Realm Container
     */
    RealmContainerPageStart,

    /**
     * Realm Container
     */
    RealmContainerPageFinish,

    /*----------------------------------------------离线------------------------------------------*/

    /**
     * Realm 离线更新列表请求触发
     */
    RealmOfflineListRequestStart,

    /**
     * Realm 离线更新列表请求成功
     */
    RealmOfflineListRequestSuccess,

    /**
     * Realm 离线更新列表请求失败
     */
    RealmOfflineListRequestFailed,

    /**
     * Realm 离线更新包下载开始
     */
    RealmOfflinePkgDownloadStart,

    /**
     * Realm 离线更新包下载成功
     */
    RealmOfflinePkgDownloadSuccess,

    /**
     * Realm 离线更新包下载失败
     */
    RealmOfflinePkgDownloadFailed,

    /*---------------------是否阻断---------------------*/

    /**
     * 服务端拒绝本次更新
     */
    RealmOfflineRefusePatch,

    /**
     * Realm 离线更新包匹配上报
     */
    RealmOfflinePkgMatchSuccess,

    /**
     * Realm 离线更新包匹配上报
     */
    RealmOfflinePkgMatchFailed,

    /**
     * Realm 离线更新包匹配上报
     */
    RealmOfflinePkgMatchInfo,

    /**
     * Realm 离线包强制删除上报
     */
    RealmOfflinePkgForceDelete,

    /**
     * Realm 用户退出容器页上报
     */
    RealmContainerUserUnLoadExit,

    /**
     * Realm 容器性能上报
     */
    RealmContainerPerformanceTiming,

    /**
     * Realm 容器状态上报
     */
    RealmContainerReady,

    /**
     * Realm 进入容器页
     */
    RealmContainerConstrainDialog,

    /**
     * Realm 进入容器页
     */
    RealmContainerConstrainConfirm,
    /**
     * Entries are reported by their name, so renaming one changes the "scene" value sent with
     * every report. RealmPerformance and the unlabelled entries are sent the same way as the
     * documented ones.
     */
    RealmPerformance
}
