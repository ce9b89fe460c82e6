/*
 * Implements the hybrid UI API over an in-memory map of containers. Containers found through the
 * router are registered lazily on the first lookup, and lookups then filter by each container's
 * canHandle check. State reports go to the UBT recorder, if present, as a scene picked from the
 * state, and then to an optional listener.
 */
package com.cytavel.hb.web.hybridui

import android.content.Context
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.hybridui.core.EventModel
import com.cytavel.hb.web.hybridui.core.HybridContainer
import com.cytavel.hb.web.hybridui.core.HybridStateListener
import com.cytavel.hb.web.hybridui.core.HybridUiState
import com.cytavel.hb.web.hybridui.core.HybridViewBridge
import com.cytavel.hb.web.hybridui.core.HybridViewBridgeImpl
import com.cytavel.hb.web.ubt.UbtScene
import com.sankuai.waimai.router.Router
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class HybridUiModule : HybridUiApi {
    /**
     * Keyed by each container's containerId; registering a second container with an existing key
     * throws instead of replacing it.
     */
    private val factories: HashMap<String, HybridContainer> = hashMapOf()
    /**
     * Starts true and is flipped on the first load, so router discovery runs at most once per
     * instance, even if it fails.
     */
    private val factoriesLoaded = AtomicBoolean(true)
    private var stateListener: HybridStateListener? = null

    @Suppress("UNCHECKED_CAST")
    private fun loadFactories() {
        if (factoriesLoaded.compareAndSet(true, false)) {
            try {
                val factories = Router.getAllServices(HybridContainer::class.java)
                factories?.forEach {
                    registerViewClientFactory(it)
                }
            } catch (error: Exception) {
                // A discovery error or duplicate registration is only printed; containers
                // registered before it stay in the map.
                error.printStackTrace()
            }
        }
    }

    override fun registerViewClientFactory(factory: HybridContainer) {
        val type = factory.containerId
        if (this.factories.containsKey(type)) {
            throw IllegalStateException(
                "HybridUiModule registerViewClientFactory error, $type is exist ! " +
                        "can not register ${factory.javaClass.name}"
            )
        }
        factories[type] = factory
    }

    override fun findViewClientFactory(
        context: Context,
        viewType: String,
        containerId: String,
    ): HybridContainer? {
        loadFactories()
        // The viewType must equal a registered containerId; even then the factory is returned only
        // if canHandle accepts this context and container id.
        var factory = factories[viewType] ?: return null
        return if (factory.canHandle(context, containerId)) {
            factory
        } else {
            null
        }
    }

    fun setStateListener(listener: HybridStateListener?) {
        this.stateListener = listener
    }

    override fun findViewTypes(context: Context, containerId: String): MutableList<String> {
        loadFactories()
        val viewKeys = mutableListOf<String>()
        // The result is empty if no container accepts, and its order follows HashMap iteration.
        factories.forEach {
            if (it.value.canHandle(context, containerId)) {
                viewKeys.add(it.key)
            }
        }
        return viewKeys
    }

    override fun getNativeViewController(): HybridViewBridge? {
        return HybridViewBridgeImpl
    }

    override fun reportViewState(
        traceId: String,
        containerId: String?,
        state: HybridUiState,
        model: EventModel,
    ) {
        HbWebFacade.getUbtRecorder()?.run {
            // Created and CreateRepeat share one scene; any state not listed falls through to the
            // create-failed scene.
            val scene = when (state) {
                HybridUiState.Request -> {
                    UbtScene.RealmHybridViewStateRequest
                }

                HybridUiState.Created, HybridUiState.CreateRepeat -> {
                    UbtScene.RealmHybridViewStateCreated
                }

                HybridUiState.Release -> {
                    UbtScene.RealmHybridViewStateRelease
                }

                else -> {
                    UbtScene.RealmHybridViewStateCreateFailed
                }

            }
            reportWithTraceId(traceId, scene, model.toMap(), containerId)
        }

        // Listener exceptions are printed and swallowed, after the UBT report has already gone
        // out.
        try {
            stateListener?.onStateChanged(state, model)
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    override fun releaseContainer(containerId: String) {
        factories.forEach {
            it.value.setContainerId(containerId)
        }
    }

}
