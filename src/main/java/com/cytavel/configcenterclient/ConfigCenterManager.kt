/*
 * Holds the configuration-center client state for one Android context: a DbConfigRepository opened
 * at construction, a per-module cache of PreferenceReader accessors over it, a registry of
 * condition matchers by key, and per-module update listeners. The companion keeps a single
 * instance, which initialize(context) creates and requireInstance returns. After that,
 * init(ConfigCenterConfig) must be called to register matchers and start updating the client's
 * modules. Until init runs, buildUpdater yields null, so isModuleUpdated returns false,
 * refreshModule does nothing and new listeners get onFailure at once. notifyModuleListeners fires
 * and drops each listener registered for a module.
 */
package com.cytavel.configcenterclient

import android.content.Context
import com.cytavel.configcenterclient.abtest.ABValueConditionMatcher
import com.cytavel.configcenterclient.abtest.AbTweakProvider
import com.cytavel.configcenterclient.abtest.AbTweaksImpl
import com.cytavel.configcenterclient.abtest.ConditionMatcher
import com.cytavel.configcenterclient.abtest.PercentConditionMatcher
import com.cytavel.configcenterclient.abtest.multiplevalue.MultipleAbValueMatcher
import com.cytavel.configcenterclient.repository.db.DbConfigRepository
import com.cytavel.configcenterclient.repository.db.ModuleConfigAccessor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class ConfigCenterManager(
        private val context: Context
) {


    /**
     * Lazy so that getModuleConfig runs after construction; property initializers and the init
     * block run in textual order, so an eager call here would run before repository and
     * moduleConfigs are set.
     */
    internal val abTest by lazy { AbTweaksImpl(context, "abTest", getModuleConfig("abTest")) }

    internal val grayRelease by lazy {
        AbTweakProvider(context, "grayRelease", getModuleConfig("grayRelease"))
    }

    val initLogPrefix = "ConfigCenterManager init,"

    /**
     * Keyed by ConditionMatcher.key; filled by init and read by findMatcher, which returns null
     * for an unknown name.
     */
    private val matchers: ConcurrentMap<String, ConditionMatcher> = ConcurrentHashMap()

    /**
     * Listeners per module code; removal and notification iterate over a copy of each list.
     */
    private val moduleListeners: ConcurrentMap<String, MutableList<UpdateListener>> = ConcurrentHashMap()

    init {

        initRepository()

    }

    /**
     * Assigned by initRepository from the init block above, so it is set before any public method
     * can run.
     */
    internal lateinit var repository: DbConfigRepository

    private val moduleConfigs = mutableMapOf<String, PreferenceReader>()

    private lateinit var configuration: ConfigCenterConfig

    fun init(configuration: ConfigCenterConfig) {

        this.configuration = configuration
        Logger.enabled = configuration.enabled

        val percentMatcher = PercentConditionMatcher()
        val abValueMatcher = ABValueConditionMatcher()
        val multipleAbValueMatcher = MultipleAbValueMatcher()

        this.matchers[percentMatcher.key] = percentMatcher
        this.matchers[abValueMatcher.key] = abValueMatcher
        this.matchers[multipleAbValueMatcher.key] = multipleAbValueMatcher

        // Registered after the built-ins, so a supplied matcher with an equal key replaces the
        // built-in one.
        configuration.conditionMatchers.forEach {
            this.matchers.put(it.key, it)
        }

        // configuration was assigned just above, so buildUpdater does not take its null branch
        // here.
        val updater = buildUpdater()!!
        updater.updateModules(configuration.clientInfo.modules)

    }

    /**
     * Returns null while init has not yet assigned configuration; otherwise asks
     * ConfigCenterUpdater.getOrCreate with the configuration and repository.
     */
    private fun buildUpdater(): ConfigCenterUpdater? {

        val configuration = if (::configuration.isInitialized)
            configuration
        else
            null

        return configuration?.let { ConfigCenterUpdater.getOrCreate(it, repository) }

    }

    fun findMatcher(name: String): ConditionMatcher? {

        return this.matchers[name]
    }

    private fun initRepository() {
        this.repository = DbConfigRepository(context)
        this.repository.initDatabase()
    }

    /**
     * Returns the cached reader for moduleCode, creating a ModuleConfigAccessor over the
     * repository when none is cached yet.
     */
    fun getModuleConfig(moduleCode: String): PreferenceReader {

        var moduleConfig = moduleConfigs[moduleCode]

        if (moduleConfig == null) {

            synchronized(moduleConfigs) {

                moduleConfig = ModuleConfigAccessor(moduleCode, this.repository)

                moduleConfigs[moduleCode] = moduleConfig!!
            }
        }

        return moduleConfig!!
    }


    /**
     * False before init and for any state other than UPDATE_SUCCESS.
     */
    fun isModuleUpdated(moduleCode: String): Boolean {
        val updater = buildUpdater()
        return updater?.run { getModuleState(moduleCode) == ConfigUpdater.ModuleUpdateState.UPDATE_SUCCESS }
                ?: false
    }

    /**
     * The listener stays registered even when it is answered at once below, so a later
     * notifyModuleListeners for the module calls it again.
     */
    fun addModuleListener(moduleCode: String, moduleConfigListener: UpdateListener) {


        var listeners = moduleListeners[moduleCode]

        if (listeners == null) {

            synchronized(moduleListeners) {
                listeners = mutableListOf()
                moduleListeners[moduleCode] = listeners!!
            }

        }

        listeners!!.add(moduleConfigListener)

        // Replays a finished state to the new listener: success or failure is reported at once,
        // any other state waits for notifyModuleListeners, and with no updater (init not yet
        // called) it gets onFailure.
        val updater = buildUpdater()
        if (updater != null) {
            val moduleState = updater.getModuleState(moduleCode)
            if (moduleState == ConfigUpdater.ModuleUpdateState.UPDATE_SUCCESS) {
                moduleConfigListener.onSuccess()
            } else if (moduleState == ConfigUpdater.ModuleUpdateState.UPDATE_FAILED) {
                moduleConfigListener.onFailure()
            }
        } else {
            moduleConfigListener.onFailure()
        }
    }

    fun removeModuleListener(moduleCode: String, moduleConfigListener: UpdateListener) {

        val listeners = moduleListeners[moduleCode]

        // Iterates a copy so removing from the live list does not disturb iteration; every entry
        // equal to the listener is removed.
        listeners?.toList()?.forEach { listener ->

            if (listener == moduleConfigListener) {

                listeners.remove(listener)
            }

        }
    }


    /**
     * Notifies every listener of the module once and unregisters it.
     * */
    fun notifyModuleListeners(moduleCode: String, success: Boolean) {

        val listeners = moduleListeners[moduleCode]

        // Works on a copy, so listeners added during a callback wait for the next notification;
        // each one is removed before its callback runs.
        listeners?.toList()?.forEach { listener ->

            listeners.remove(listener)

            if (success) {
                listener.onSuccess()
            } else {
                listener.onFailure()
            }
        }
    }

    fun refreshModule(moduleCode: String) {

        val updater = buildUpdater()

        // Does nothing before init, when buildUpdater returns null.
        updater?.updateModules(arrayOf(moduleCode))
    }

    fun clearDatabase() {
        // Only the database is emptied; readers cached in moduleConfigs stay in place.
        this.repository.configCenterDatabase.clearAllTables()
    }

    fun getConfiguration(): ClientInfo {
        // Throws if init has not assigned configuration, since it is lateinit.
        return configuration.clientInfo
    }

    companion object {

        const val TAG = "ConfigCenterManager"

        private var instance: ConfigCenterManager? = null

        /**
         * Backs setDebug and isDebug; true until setDebug(false) is called.
         */
        private var initialized = true

        @JvmStatic
        fun setDebug(debug: Boolean) {

            this.initialized = debug
        }

        @JvmStatic
        fun isDebug(): Boolean {
            return this.initialized
        }

        @JvmStatic
        fun requireInstance(): ConfigCenterManager {

            // Thrown when initialize(context) has not created the instance, or after reset.
            if (instance == null) {
                throw RuntimeException("调用getInstance()方法之前必须调用init 方法初始化ConfigCenterManager")
            }

            return instance!!
        }


        @JvmStatic
        fun initialize(context: Context) {

            // Creates the instance when none exists; later calls keep the existing one.
            if (instance == null) {
                synchronized(ConfigCenterManager::class.java) {
                    instance = ConfigCenterManager(context)
                }
            }
        }

        /**
         * The static way to the instance (ConfigCenterManager.abTest.getModuleConfig(...)).
         */
        @JvmStatic
        val abTest: ConfigCenterManager
            get() = requireInstance()

        /**
         * True once the instance exists and init(ConfigCenterConfig) has set up the fetch.
         */
        @JvmStatic
        fun isReady(): Boolean = instance?.buildUpdater() != null

        /**
         * Drops the instance so requireInstance throws until initialize runs again.
         */
        fun reset() {
            instance = null
        }

        @Deprecated(message = "这个方法过时了，业务线不要自己去初始化;")
        @JvmStatic
        fun initialize(context: Context, config: ConfigCenterConfig) {
        }

        val fallback: JsonParser = GsonJsonParser()

        @JvmStatic
        fun buildUrl(proTag: String, envTag: String): String {

            // Equal tags give the base gateway host; otherwise envTag prefixes the host, e.g.
            // proTag "prod" with envTag "test" gives a host starting with "test-".
            return if (proTag.equals(envTag)) {
                "https://mobileconfig-gateway.configcenter.example/api"
            } else {
                "https://${envTag}-mobileconfig-gateway.configcenter.example/api"
            }
        }
    }


}
