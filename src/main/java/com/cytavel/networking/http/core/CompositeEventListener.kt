/*
 * Fans out each OkHttp call event it overrides to an optional primary listener and then to every
 * listener registered through addListener, in registration order. Each override runs the same
 * three steps: the base EventListener method, then primaryListener if it is set, then a loop over
 * the copy-on-write list. Listeners can be added or removed from any thread while events are being
 * delivered. An exception thrown by one listener leaves the method at once, so the listeners after
 * it do not get that event.
 */
package com.cytavel.networking.http.core

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class CompositeEventListener : EventListener() {
    /**
     * Holds the registered listeners in insertion order with no duplicates by equals; each loop
     * walks a snapshot taken when the loop starts.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<EventListener>()
    /**
     * Notified before the list on every forwarded event and kept apart from it, so an instance set
     * here and also added with addListener receives each event twice.
     */
    var primaryListener: EventListener? = null

    fun addListener(eventListener: EventListener) {
        // The addIfAbsent call below does the deduplication on its own and atomically; this check
        // only returns early when the listener is already present.
        if (listeners.contains(eventListener)) {
            return
        }
        listeners.addIfAbsent(eventListener)
    }

    fun removeListener(eventListener: EventListener) {
        // Removes the first entry equal to the argument; an unknown listener leaves the list
        // unchanged.
        listeners.remove(eventListener)
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        // The base call comes first so every override keeps the same order: base, primary, then
        // the registered list.
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        if (primaryListener != null) {
            primaryListener!!.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        }
        // The list is copied on write, so adding or removing a listener while a call is
        // dispatching events on another thread does not disturb an iteration in progress.
        for (eventListener in listeners) {
            eventListener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        }
    }

    override fun responseHeadersStart(call: Call) {
        // Headers have started arriving, but no Response object exists yet; that comes with
        // responseHeadersEnd.
        super.responseHeadersStart(call)
        if (primaryListener != null) {
            primaryListener!!.responseHeadersStart(call)
        }
        for (eventListener in listeners) {
            eventListener.responseHeadersStart(call)
        }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        // Connection events carry the same Connection to the primary and to each listener, so a
        // listener can pair an acquire with its later release.
        super.connectionAcquired(call, connection)
        if (primaryListener != null) {
            primaryListener!!.connectionAcquired(call, connection)
        }
        for (eventListener in listeners) {
            eventListener.connectionAcquired(call, connection)
        }
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        if (primaryListener != null) {
            primaryListener!!.connectionReleased(call, connection)
        }
        for (eventListener in listeners) {
            eventListener.connectionReleased(call, connection)
        }
    }

    override fun callEnd(call: Call) {
        // Each listener sees the end of a call after the primary listener has already handled it.
        super.callEnd(call)
        if (primaryListener != null) {
            primaryListener!!.callEnd(call)
        }
        for (eventListener in listeners) {
            eventListener.callEnd(call)
        }
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        if (primaryListener != null) {
            primaryListener!!.requestHeadersStart(call)
        }
        for (eventListener in listeners) {
            eventListener.requestHeadersStart(call)
        }
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        // The byte count is forwarded unchanged to the primary and to every listener.
        super.requestBodyEnd(call, byteCount)
        if (primaryListener != null) {
            primaryListener!!.requestBodyEnd(call, byteCount)
        }
        for (eventListener in listeners) {
            eventListener.requestBodyEnd(call, byteCount)
        }
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        if (primaryListener != null) {
            primaryListener!!.requestBodyStart(call)
        }
        for (eventListener in listeners) {
            eventListener.requestBodyStart(call)
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // The same IOException instance reaches every listener; none of them can stop the others
        // from seeing it, except by throwing.
        super.callFailed(call, ioe)
        if (primaryListener != null) {
            primaryListener!!.callFailed(call, ioe)
        }
        for (eventListener in listeners) {
            eventListener.callFailed(call, ioe)
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        // The protocol may be null and is passed on as received, without a default.
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        if (primaryListener != null) {
            primaryListener!!.connectEnd(call, inetSocketAddress, proxy, protocol)
        }
        for (eventListener in listeners) {
            eventListener.connectEnd(call, inetSocketAddress, proxy, protocol)
        }
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        if (primaryListener != null) {
            primaryListener!!.responseBodyStart(call)
        }
        for (eventListener in listeners) {
            eventListener.responseBodyStart(call)
        }
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        if (primaryListener != null) {
            primaryListener!!.secureConnectStart(call)
        }
        for (eventListener in listeners) {
            eventListener.secureConnectStart(call)
        }
    }

    /**
     * The resolved address list is handed on exactly as received; no listener gets its own list.
     */
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        if (primaryListener != null) {
            primaryListener!!.dnsEnd(call, domainName, inetAddressList)
        }
        for (eventListener in listeners) {
            eventListener.dnsEnd(call, domainName, inetAddressList)
        }
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        if (primaryListener != null) {
            primaryListener!!.connectStart(call, inetSocketAddress, proxy)
        }
        for (eventListener in listeners) {
            eventListener.connectStart(call, inetSocketAddress, proxy)
        }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        if (primaryListener != null) {
            primaryListener!!.requestHeadersEnd(call, request)
        }
        for (eventListener in listeners) {
            eventListener.requestHeadersEnd(call, request)
        }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        if (primaryListener != null) {
            primaryListener!!.responseHeadersEnd(call, response)
        }
        for (eventListener in listeners) {
            eventListener.responseHeadersEnd(call, response)
        }
    }

    override fun callStart(call: Call) {
        // callStart reaches listeners in the same order as every other event, so a listener added
        // partway through a call can see later events without having seen this one.
        super.callStart(call)
        if (primaryListener != null) {
            primaryListener!!.callStart(call)
        }
        for (eventListener in listeners) {
            eventListener.callStart(call)
        }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        // As with requestBodyEnd, the byte count arrives untouched, so totals reported by
        // different listeners agree.
        super.responseBodyEnd(call, byteCount)
        if (primaryListener != null) {
            primaryListener!!.responseBodyEnd(call, byteCount)
        }
        for (eventListener in listeners) {
            eventListener.responseBodyEnd(call, byteCount)
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        if (primaryListener != null) {
            primaryListener!!.dnsStart(call, domainName)
        }
        for (eventListener in listeners) {
            eventListener.dnsStart(call, domainName)
        }
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        // The handshake is nullable and is forwarded as is; listeners must handle the null case
        // themselves.
        super.secureConnectEnd(call, handshake)
        if (primaryListener != null) {
            primaryListener!!.secureConnectEnd(call, handshake)
        }
        for (eventListener in listeners) {
            eventListener.secureConnectEnd(call, handshake)
        }
    }
}
