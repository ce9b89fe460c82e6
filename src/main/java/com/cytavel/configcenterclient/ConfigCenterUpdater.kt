/*
 * Fetches configuration modules from the config center and tracks an update state for each module
 * code. updateModules marks the requested modules UPDATING and builds a request from cached module
 * versions and cached gray results. sendRequest posts that request asynchronously, and the
 * callback saves each returned module through saveModule and moves states to UPDATE_SUCCESS,
 * UN_UPDATED or UPDATE_FAILED. Every state change goes through setState or setStates, which write
 * moduleStates and notify listeners only for success and failure. getOrCreate builds one shared
 * instance.
 */
package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.core.ModuleItem
import com.cytavel.configcenterclient.repository.ConfigRepository
import com.cytavel.configcenterclient.repository.db.DbConfigRepository
import com.cytavel.networking.http.core.HiResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the configuration and repository passed to the first getOrCreate call; later calls never
 * replace them.
 */
internal class ConfigCenterUpdater private constructor(val configuration: ConfigCenterConfig, val repository: DbConfigRepository) : ConfigUpdater {

    /**
     * Written from request and repository callbacks that can run on other threads, hence the
     * concurrent map; a code absent here reads as UN_UPDATED in getModuleState.
     */
    private val moduleStates: ConcurrentMap<String, ConfigUpdater.ModuleUpdateState> =
        ConcurrentHashMap()

    companion object {
        @Volatile
        private var instance: ConfigCenterUpdater? = null

        fun getOrCreate(
            configuration: ConfigCenterConfig,
            repository: DbConfigRepository
        ): ConfigCenterUpdater {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside synchronized stops two threads from each creating one.
            // Arguments to later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: ConfigCenterUpdater(configuration, repository).also {
                    instance = it
                }
            }
        }
    }

    override fun updateModules(moduleCodeArray: Array<String>) {
        // States are set before any I/O, so getModuleState reports UPDATING while the request is
        // in flight; UPDATING notifies no listener.
        setStates(moduleCodeArray, ConfigUpdater.ModuleUpdateState.UPDATING)

        //这里获取缓存
        val dbModules = repository.getModules()
        val localModules: MutableList<ConfigUpdater.BaseModuleInfo> = mutableListOf()
        // Keyed by moduleCode; if the cache holds two entries with the same code, the later one
        // wins.
        val localModuleCaches = dbModules.associateBy { it.moduleCode }

        val clientInfo = configuration.clientInfo
        val defaultAppVersion = clientInfo.appVersion
        //读取缓存的灰度计算结果
        val cacheResult = repository.getCalculatedResultsByModules(moduleCodeArray.asList())

        // Turns cached gray results into GrayModel lists per module and drops bucket 0. Example:
        // cached home entries k1 → 3 and k2 → 0 give home → [GrayModel("k1", 3)].
        val result: MutableMap<String, MutableList<ConfigUpdater.GrayModel>> =
            cacheResult.mapValuesTo(mutableMapOf()) { outerEntry ->
                outerEntry.value.mapNotNull { innerEntry ->
                    val bucket = innerEntry.value.toInt()
                    if (bucket != 0) {
                        ConfigUpdater.GrayModel(keyCode = innerEntry.key, grayVersion = bucket)
                    } else {
                        null
                    }
                }.toMutableList()
            }

        moduleCodeArray.forEach { moduleCode ->
            val localModuleCache = localModuleCaches[moduleCode]

            // A module with no cache entry is sent with the client's current app version and data
            // version 0, and with an empty gray list when no cached result exists.
            val appVersion = localModuleCache?.appVersion ?: defaultAppVersion
            val dataVersion = localModuleCache?.dataVersion ?: 0
            //构造灰度参数的结构
            val grayList = result[moduleCode] ?: mutableListOf()
            localModules.add(
                ConfigUpdater.BaseModuleInfo(
                moduleCode = moduleCode,
                oldAppVersion = appVersion, dataVersion = dataVersion,
                grayList = grayList
            )
            )
        }

        // Arguments are positional, so their order must match the RequestModel constructor.
        val model = ConfigUpdater.RequestModel(
            clientInfo.appCode,
            clientInfo.platformCode,
            clientInfo.appVersion,
            clientInfo._uuid,
            localModules,
            clientInfo.cityCode,
            clientInfo.ssid,
            clientInfo.userGuid
        )
        sendRequest(configuration.configCenterUrl, model, object : ConfigUpdater.ConfigUpdateCallback {
            override fun onSuccess(moduleItems: Map<String, ModuleItem>) {
                val module: Map<String, ModuleItem?> = moduleItems
                // Collects every requested code; codes the response does not contain stay in the
                // set and are treated as updated below.
                val set: MutableSet<String> = mutableSetOf()
                model.modules.forEach {
                    set.add(it.moduleCode)
                }
                module.forEach { (moduleCode, item) ->
                    if (item == null) return@forEach
                    // Saving runs in a coroutine, so this module's final state is set later, after
                    // onSuccess has returned.
                    saveModule(moduleCode, item, clientInfo,
                        object : ConfigRepository.UpdateListener {
                            override fun onSuccess() {
                                Logger.debug(tag = "ConfigCenterManager", msg = "${moduleCode} 成功获取最新配置数据，=》仓库同步成功")
                                setState(item.moduleCode, ConfigUpdater.ModuleUpdateState.UPDATE_SUCCESS)
                            }

                            override fun onFailure() {
                                setState(item.moduleCode, ConfigUpdater.ModuleUpdateState.UN_UPDATED)
                                Logger.error(tag = "ConfigCenterManager", msg = "$moduleCode")
                            }
                        })
                }
                //剩下的则说明是服务端没有数据的，发请求得到的回调没有处理的集合，移除即可。
                module.forEach { (moduleCode, _) ->
                    set.remove(moduleCode)
                }
                // Example: request [a, b] and response {a: item} mark b UPDATE_SUCCESS at once,
                // while a waits for its save. An empty response marks every requested module
                // successful.
                set.forEach {
                    setState(it, ConfigUpdater.ModuleUpdateState.UPDATE_SUCCESS)
                }

            }

            override fun onError(e: Throwable) {
                Logger.debug(tag = "ConfigCenterManager", msg = "")
                e.printStackTrace()
                // A transport, HTTP or server-code failure marks the whole batch UPDATE_FAILED,
                // and listeners get false for each module.
                setStates(moduleCodeArray, ConfigUpdater.ModuleUpdateState.UPDATE_FAILED)
            }
        })
    }
    fun getModuleState(moduleCode: String): ConfigUpdater.ModuleUpdateState {
        return moduleStates[moduleCode] ?: ConfigUpdater.ModuleUpdateState.UN_UPDATED
    }


    //调用这个方法刷新配置中心的数据。

    fun refreshModule(moduleCode: String) {
        // Runs the same batch flow for a single module.
        updateModules(arrayOf(moduleCode))
    }

    private fun saveModule(
        moduleCode: String,
        item: ModuleItem,
        clientInfo: ClientInfo,
        listener: ConfigRepository.UpdateListener
    ) {
        //拿到项目里的单例对象
        CoroutineScopeHolder.scope.launch {
            // The map key overrides the item's own moduleCode, and the stored appVersion becomes
            // the running client version, so the next updateModules sends that version for this
            // module.
            item.moduleCode = moduleCode
            item.appVersion = clientInfo.appVersion
            repository.updateModule(item, listener)

        }
    }

    private fun setStates(
        moduleCodes: Array<String>,
        state: ConfigUpdater.ModuleUpdateState
    ) {
        for (moduleCode in moduleCodes) {
            moduleStates[moduleCode] = state
            notifyCacheState(moduleCode, state)
        }
    }

    private fun setState(moduleCode: String, state: ConfigUpdater.ModuleUpdateState) {
        moduleStates[moduleCode] = state
        notifyCacheState(moduleCode, state)
    }

    /**
     * 将更新结果通知给相应的监听者
     */
    private fun notifyCacheState(moduleCode: String, state: ConfigUpdater.ModuleUpdateState) {
        // Only the two final outcomes notify: success passes true and failure passes false.
        // UPDATING and UN_UPDATED are recorded without notifying.
        when (state) {
            ConfigUpdater.ModuleUpdateState.UPDATE_SUCCESS -> ConfigCenterManager.requireInstance()
                .notifyModuleListeners(moduleCode, true)
            ConfigUpdater.ModuleUpdateState.UPDATE_FAILED -> ConfigCenterManager.requireInstance()
                .notifyModuleListeners(moduleCode, false)
            else -> {
                // IGNORE
            }
        }
    }

    /**
     * 发请求的地方
     */
    private fun sendRequest(
        url: String, model: ConfigUpdater.RequestModel,
        callback: ConfigUpdater.ConfigUpdateCallback
    ) {

        // The call is only queued here; enqueue returns at once and the result arrives later
        // through the Callback.
        GlobalScope.launch(Dispatchers.IO) {
            configuration.retrofit.create(ConfigService::class.java)
                .fetchModules(configuration.configCenterUrl, model).enqueue(object : Callback<HiResponse<Map<String, ModuleItem>>> {
                    override fun onFailure(call: Call<HiResponse<Map<String, ModuleItem>>>, t: Throwable) {
                        Logger.warn(msg = "${t.localizedMessage}")
                        callback.onError(t)
                    }

                    override fun onResponse(
                        call: Call<HiResponse<Map<String, ModuleItem>>>,
                        response: Response<HiResponse<Map<String, ModuleItem>>>
                    ) {
                        // A non-2xx response goes to onError with its code and message. A 2xx
                        // response with no body also goes to onError. Body code 0 goes to
                        // onSuccess with data, or with an empty map when data is null. Any other
                        // code goes to onError.
                        if (response.isSuccessful) {
                            //请求成功之后
                            val body = response.body()
                            if (body == null) {
                                callback.onError(IllegalStateException(""))
                            } else {
                                if (body.code == 0) {
                                    callback.onSuccess(body.data ?: emptyMap())
                                } else {
                                    callback.onError(IllegalStateException("更新失败,服务端返回的结果为 $body"))
                                }
                            }
                        } else {
                            Logger.warn(msg = "${response.message()}")
                            callback.onError(IllegalStateException("${response.code()} ${response.message()}"))
                        }
                    }

                })
            // Runs right after queuing, before any response arrives.
            Logger.debug(msg = "${url}${model}")
        }

    }

}
