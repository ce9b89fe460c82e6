/*
 * Loads a list of resource requests by creating a handler for each request's type string and
 * running every handler as a coroutine in a shared JobScope, then reduces them to one outcome.
 * dispatch reports that outcome through a ResultCallback, and dispatchSuspend returns it as a
 * LoadStatus. Both go through loadItems, which groups jobs by tag to decide which ones are
 * awaited.
 */
package com.cytavel.ads.loader

import android.content.Context
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.bundlelibrary.c.JobScope
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class
DefaultDispatcher(context: Context): Dispatcher {
    // Held weakly so the dispatcher does not keep the Context alive; both entry points check
    // whether it has been cleared.
    private val contextRef = WeakReference(context)

    private fun getContext() = contextRef.get()

    private val client:JobScope by lazy {
        JobScope()
    }

    // Maps a request's type string to the handler class created for it; image and gif share
    // ImageLoader, and unmapped types are skipped.
    private val handlerMap:ConcurrentHashMap<String, Class<out ResourceHandler>> by lazy {
        val map = ConcurrentHashMap<String, Class<out ResourceHandler>>()
        map["image"] = ImageLoader::class.java
        map["gif"] = ImageLoader::class.java
        map["lottie"] = LottieLoader::class.java
        map["dsl"] = DslResourceLoader::class.java
        map
    }

    override fun dispatch(param: ResourceList, callback: ResultCallback) {
        val context = getContext()
        // A cleared context is reported at once with code -1, on the caller's thread, and no
        // coroutine is started.
        if (context == null) {
            callback.onError(-1, "context is null")
            return
        }

        // Loading runs on Dispatchers.IO and the callback is delivered on Dispatchers.Main, in both the success and
        // the failure path.
        client.launch(Dispatchers.IO) {
            try {
                val response = loadItems(context, param)
                withContext(Dispatchers.Main) {
                    // If the context was cleared during loading, the callback is skipped; the
                    // failure path below does no such check.
                    if (getContext() == null) {
                        return@withContext
                    }
                    try {
                        AdDebugger()

                        if (response.isSuccess()) {
                            callback.onResult(LoadStatus.success())
                        } else {
                            callback.onError(response.code, response.msg)
                        }
                    } catch (e1:Throwable) {
                        e1.printStackTrace()
                    }
                }
            } catch (e:Throwable) {
                withContext(Dispatchers.Main) {
                    try {
                        AdDebugger()
                        callback.onError(-1, "出错 " + e)
                    } catch (e1:Throwable) {
                        e1.printStackTrace()
                    }
                }
            }
        }
    }

    override suspend fun dispatchSuspend(resources: ResourceList): LoadStatus {
        val context = getContext()
        return if (context == null) {
            LoadStatus(-1, "context is null")
        } else {
            try {
                // Runs in the caller's coroutine context with no switch to Main.
                val response = loadItems(context, resources)
                LoadStatus(response.code, response.msg)
            } catch (e: Throwable) {
                LoadStatus(-1, "出错 $e")
            }
        }
    }

    private suspend fun loadItems(context: Context, resources: ResourceList) : Response<Any> {
        val blockJobs = ArrayList<Deferred<Response<Any>>>()
        val interruptJobs = ArrayList<Deferred<Response<Any>>>()
        val defaultJobs = ArrayList<Deferred<Response<Any>>>()
        resources.resources.forEach { resourceRequest ->
            val loadMode = resourceRequest.tag
            val clz = handlerMap[resourceRequest.type]
            val job = if (clz != null) {
                try {
                    // A new handler is built for each request through its no-argument constructor;
                    // if that throws, the request is dropped instead of failing the load.
                    val instance = clz.newInstance()
                    // All jobs start here before anything is awaited, so requests of every mode
                    // run concurrently.
                    client.async {
                        instance.handle(context, resourceRequest)
                    }
                } catch (e:Throwable) {
                    null
                }
            } else {
                null
            }
            if (job!= null) {
                // A tag other than interrupt or block, including default, goes to the default
                // group.
                when (loadMode) {
                    LoadMode.INTERRUPT_MODE -> interruptJobs.add(job)
                    LoadMode.BLOCK_MODE -> blockJobs.add(job)
                    else -> defaultJobs.add(job)
                }
            }
        }

        // default jobs finish in the background without being awaited
        if (defaultJobs.isNotEmpty()) {
            client.launch(Dispatchers.IO) {
                try {
                    awaitAll(*defaultJobs.toTypedArray())
                } catch (e:Throwable) {
                }
            }
        }

        // the first failed interrupt job ends loading with its result
        if (interruptJobs.isNotEmpty()) {
            val responseList = try {
                awaitAll(*interruptJobs.toTypedArray())
            } catch (e: Throwable) {
                val response = Response.ResponseFactory.error(-1, "try catch exception: $e")
                listOf(response)
            }
            // The first failure in request order wins: for results success, error A, error B,
            // error A is returned. If a job threw, awaitAll rethrows and the list holds one -1
            // error instead.
            val errorResponse = responseList.firstOrNull {
                !it.isSuccess()
            }
            if (errorResponse != null) {
                return errorResponse
            }
        }

        // Reached only when no interrupt job failed; block results and exceptions are ignored, so
        // they delay the return but never change it.
        if (blockJobs.isNotEmpty()) {
            try {
                awaitAll(*blockJobs.toTypedArray())
            } catch (e: Throwable) {
            }
        }
        return Response.ResponseFactory.empty()
    }
}
