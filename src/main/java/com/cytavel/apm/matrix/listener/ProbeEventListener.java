/*
 * Records per-call timestamps for each OkHttp event phase into a shared static map, so that
 * ApmHttpCallListener can later turn them into durations. callStart creates a ProbeEventEntity
 * keyed by the hashCode of the request's Retrofit Invocation tag. Every later event looks the
 * entry up by the same key and stamps the current time, so calls without that tag are not tracked.
 * callEnd and callFailed set an invalid time ten seconds ahead. A Handler on a background thread
 * sweeps the map every minute and removes entries whose invalid time has passed; removeCall can
 * also drop an entry directly.
 */
package com.cytavel.apm.matrix.listener;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cytavel.apm.matrix.bean.ProbeEventEntity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;

public class ProbeEventListener extends EventListener {

    private static final String TAG = "apmhttpdev";

    // periodic cleanup of expired call entries
    private static final int MSG_DO_CLEAN = 9527;
    /**
     * Interval between sweeps of callMap, in milliseconds.
     */
    private static final long DURATION_TO_CLEAN = 60000L;
    /**
     * How long an ended or failed call's entry stays readable before a sweep may remove it.
     */
    private static final long DURATION_TO_INVALID = 10000L;
    /**
     * Shared by all listener instances and the static lookups; a concurrent map, since OkHttp
     * threads write to it while the cleaner thread iterates and removes.
     */
    private static ConcurrentHashMap<Integer, ProbeEventEntity> callMap = new ConcurrentHashMap<>();
    private static HandlerThread handlerThread;
    private static Handler cleaner;

    /**
     * Formats each entry as "call, key: K, value: V" on its own line inside braces, using the
     * entity's toString for V.
     */
    private static String printMap(ConcurrentHashMap<Integer, ?> map) {
        StringBuilder sb = new StringBuilder("{\n");
        for (Map.Entry<Integer, ?> entry : map.entrySet()) {
            sb.append("call, key: ");
            sb.append(entry.getKey());
            sb.append(", value: ");
            sb.append(entry.getValue());
            sb.append("\n");
        }
        sb.append("\n}");
        return sb.toString();
    }

    public static ProbeEventListener create() {
        return new ProbeEventListener();
    }

    private ProbeEventListener() {
        // Each construction starts a new cleaner thread and replaces the static handlerThread and
        // cleaner references.
        handlerThread = new HandlerThread("apm-network-monitor-cleaner-thread");
        handlerThread.start();
        cleaner = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DO_CLEAN) {
                    List<Integer> list = new ArrayList<>();
                    long curTime = System.currentTimeMillis();
                    // collect invalid items
                    for (Map.Entry<Integer, ProbeEventEntity> entry : callMap.entrySet()) {
                        // Only entries with a positive invalid time that has passed are collected,
                        // so calls that have not ended stay; for example, a call ending at t=0
                        // gets invalid time 10000 and is dropped by the first sweep after that, at
                        // most about 70000 ms later.
                        if (entry.getValue().getInvalidTime() > 0
                                && entry.getValue().getInvalidTime() <= curTime) {
                            list.add(entry.getKey());
                        }
                    }
                    // remove all invalid items
                    for (Integer integer : list) {
                        callMap.remove(integer);
                    }
                    // drop pending clean messages
                    removeMessages(MSG_DO_CLEAN);
                    // start next clean message
                    sendEmptyMessageDelayed(MSG_DO_CLEAN, DURATION_TO_CLEAN);
                }
            }
        };
        // Clearing first leaves a single pending sweep, which then reschedules itself after each
        // run.
        cleaner.removeMessages(MSG_DO_CLEAN);
        cleaner.sendEmptyMessageDelayed(MSG_DO_CLEAN, DURATION_TO_CLEAN);
    }

    /**
     * Plain map lookup that returns null when no entry exists for the key.
     */
    public static ProbeEventEntity getEventEntity(Integer callId) {
        return callMap.get(callId);
    }

    public static ProbeEventEntity getEventEntity(Call call) {
        if (call == null) {
            return null;
        }
        return getEventEntity(call.request());
    }

    public static ProbeEventEntity getEventEntity(Request request) {
        if (request == null) {
            return null;
        }
        // Requests without a Retrofit Invocation tag have no entry, so null is returned for them.
        Invocation tagBean = request.tag(Invocation.class);
        if (tagBean == null) {
            return null;
        }
        // The int hash is boxed and resolves to the Integer overload, the same key callStart uses.
        return getEventEntity(tagBean.hashCode());
    }

    public static void removeCall(Call call) {
        if (call == null) {
            return;
        }
        // Uses the same Invocation-hash key as callStart; a call without the tag leaves the map
        // untouched.
        Invocation tagBean = call.request().tag(Invocation.class);
        if (tagBean == null) {
            return;
        }
        if (callMap.containsKey(tagBean.hashCode())) {
            callMap.remove(tagBean.hashCode());
        }
    }

    /**
     * Invoked as soon as a call is enqueued or executed by this client.
     */
    @Override
    public void callStart(Call call) {
        // Starts a fresh entry; a second start with the same key replaces the earlier entry and
        // its timestamps.
        Invocation tagBean = call.request().tag(Invocation.class);
        if (tagBean == null) {
            return;
        }
        ProbeEventEntity entity = new ProbeEventEntity();
        entity.setCallStart(System.currentTimeMillis());
        callMap.put(tagBean.hashCode(), entity);
    }

    /**
     * Invoked immediately before a DNS lookup is attempted. This is invoked after the call is
     * enqueued or executed by this client, but before the default DNS implementation or an
     * installed DNS implementation has been consulted.
     */
    @Override
    public void dnsStart(Call call, String domain) {
        // Like every event handler below, this does nothing when callStart did not register the
        // call.
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setDnsStart(System.currentTimeMillis());
        }
    }

    /**
     * Invoked immediately after the DNS finished to parse a host name.
     */
    @Override
    public void dnsEnd(Call call, String domain, List<InetAddress> inetAddressList) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setDnsEnd(System.currentTimeMillis());
        }
    }

    /**
     * Invoked just prior to initiating a socket connection to {@code inetSocketAddress} with {@code
     * proxy}.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setConnectStart(System.currentTimeMillis());
        }
    }

    /**
     * Invoked immediately before a TLS connection attempt.
     */
    @Override
    public void secureConnectStart(Call call) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setSecureConnectStart(System.currentTimeMillis());
        }
    }

    /**
     * Invoked immediately after a TLS connection was attempted.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setSecureConnectEnd(System.currentTimeMillis());
            if (handshake != null && handshake.tlsVersion() != null) {
                // javaName yields a protocol name such as "TLSv1.3", which ApmHttpCallListener
                // copies into the bean when it is not empty.
                dnsEntity.setTlsVersion(handshake.tlsVersion().javaName());
            }
        }
    }

    /**
     * Invoked immediately after a socket connection was attempted.
     *
     * <p>If the {@code call} uses HTTP/2 (or a later equivalent) protocol, multiple calls may
     * share the same connection. However this method will still be invoked for each of these
     * calls, even though they will not result in connections created and/or acquired.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
            Protocol protocol) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setConnectEnd(System.currentTimeMillis());
        }
    }

    /**
     * Invoked if an attempt to initiate a socket connection failed.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
            Protocol protocol, IOException ioe) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            // Only the failure time is recorded; the entry stays until callEnd or callFailed sets
            // its invalid time.
            dnsEntity.setConnectFailed(System.currentTimeMillis());
        }
    }

    /**
     * Invoked immediately after a HTTP connection was acquired.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setConnectAcquired(System.currentTimeMillis());
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setConnectionReleased(System.currentTimeMillis());
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setRequestHeadersStart(System.currentTimeMillis());
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setRequestHeadersEnd(System.currentTimeMillis());
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setRequestBodyStart(System.currentTimeMillis());
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            // This stamp starts the write-to-response gap in ApmHttpCallListener; if it is never
            // set and reads 0, that gap is reported as 0.
            dnsEntity.setRequestBodyEnd(System.currentTimeMillis());
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            // This stamp ends the write-to-response gap and starts the response duration.
            dnsEntity.setResponseHeadersStart(System.currentTimeMillis());
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setResponseHeadersEnd(System.currentTimeMillis());
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setResponseBodyStart(System.currentTimeMillis());
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            // End point of the response duration, which is measured from responseHeadersStart.
            dnsEntity.setResponseBodyEnd(System.currentTimeMillis());
        }
    }

    @Override
    public void callEnd(Call call) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setCallEnd(System.currentTimeMillis());
            // The entry stays readable for ten seconds after the call ends, giving
            // ApmHttpCallListener time to read it before a sweep removes it.
            dnsEntity.setInvalidTime(System.currentTimeMillis() + DURATION_TO_INVALID);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        ProbeEventEntity dnsEntity = getEventEntity(call);
        if (dnsEntity != null) {
            dnsEntity.setCallFailed(System.currentTimeMillis());
            // Failed calls expire the same way, so their entries are swept as well.
            dnsEntity.setInvalidTime(System.currentTimeMillis() + DURATION_TO_INVALID);
        }
    }

}
