/*
 * Declares the contract for querying, installing, deleting and observing offline web resource
 * packages keyed by business name, and for getting a ResourceInterceptor that serves a package's
 * files. Callers read versions and counts, install or remove packages through a Context, and
 * follow change and install-status events through androidx Observer callbacks.
 */
package com.cytavel.hb.web.offline

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.offline.entity.HbBizVersion

/**
 * Loaders come in two styles: getLoader for a single business, or getLoaderFor and getBizLoaders
 * when several business names coexist. Status can be read once through getInstallStatus or
 * followed through the lifecycle-bound or forever observers, and removeObserver is the only method
 * shown for detaching one.
 */
interface BizManager {

    /**
     * 业务是否无需更新
     */
    fun isReady(): Boolean

    /**
     * 获取业务数量
     */
    fun getBizCount(): Int

    /**
     * 获取已经安装的业务数量
     */
    fun getInstalledCount(): Int

    /**
     * 获取业务信息
     * @return Key:业务名称
     *         Value:Triple<最新版本(包括未安装的)， 已安装版本，部署版本>
     */
    fun getBizInfoMap(): HashMap<String, Triple<String, String, String>>?

    /**
     * 刷新业务列表
     *
     */
    fun refresh()

    /**
     * 获取指定业务的最后安装的版本
     */
    fun getCurrentVersion(bizName: String): String?

    /**
     * 获取[bizName]可用的加载器
     */
    fun getLoaderFor(bizName: String): ResourceInterceptor?

    /**
     * 获取当前的加载器
     * 适用于一个SDK对应一个加载器
     *
     * 注意业务方种有多个BizName时，则不能使用此方法，而应该使用[getLoaderFor]模式
     *
     * @return 支持离线包返回对应的加载器，否则返回null
     */
    fun getLoader(): ResourceInterceptor?

    /**
     * 获取所有可用的业务加载器
     * 适用于有多个BizName的业务方
     *
     * @return 如果离线包不可用返回为空
     */
    fun getBizLoaders(): Map<String, UniqueBizLoader>

    /**
     * 重新安装离线包
     *
     * @param bizName 指定版本的业务，即是强制更新[bizName]业务
     */
    fun install(context: Context, force: Boolean, bizName: HbBizVersion)

    /**
     * 获取当前业务的版本号
     */
    fun getDeployVersion(bizName: String): String?

    /**
     * 删除指定业务离线包
     * @param name 业务名称
     * @param version 业务版本，传空则代表删除所有对应[name]的版本
     */
    fun deleteBiz(name: String, version: String? = null)

    /**
     * 获取指定业务的安装状态
     */
    fun getInstallStatus(name: String): HbBizInstallStatus

    /**
     * 在[owner]生命周期内监听变化
     */
    fun observe(owner: LifecycleOwner, observer: Observer<String>)

    /**
     * 语言切换或者插件安装完成，会触发改事件通知
     */
    fun observeForever(observer: Observer<String>)

    /**
     * 取消监听
     */
    fun removeObserver(observer: Observer<String>)

    /**
     * 监听指定业务状态化
     */
    fun observeStatus(name: String, owner: LifecycleOwner, observer: Observer<HbBizInstallStatus>)

    /**
     * 监听指定业务状态化
     */
    fun observeStatusForever(name: String, observer: Observer<HbBizInstallStatus>)

    /**
     * 清理所有信息上下文
     */
    fun clearAll()
}
