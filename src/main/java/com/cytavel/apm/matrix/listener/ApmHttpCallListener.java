/*
 * Turns the outcome of each network call into a NetMonitorBean and hands it to
 * APMEventRecorder.saveHBNet. onResponse records answered calls as "success" or "businessFailure",
 * depending on the business error code. onException records "httpFailure" when a response exists
 * and "networkFailure" when it does not. Both paths attach phase timings that ProbeEventListener
 * collected for the same request, found through the request's Retrofit Invocation tag.
 * parseProbeEvent turns those raw timestamps into clamped durations on the builder.
 */
package com.cytavel.apm.matrix.listener;

import android.text.TextUtils;
import android.util.Log;

import com.cytavel.apm.matrix.bean.NetMonitorBean;
import com.cytavel.apm.matrix.bean.ProbeEventEntity;
import com.cytavel.apm.matrix.record.APMEventRecorder;
import com.cytavel.networking.http.core.NetworkCallback;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmHttpCallListener extends NetworkCallback {

    public static ApmHttpCallListener create() {
        return new ApmHttpCallListener();
    }

    private ApmHttpCallListener() {}

    @Override
    public void onResponse(Response response, String action, String errCode, String errMsg, long monitorId) {
        // A null or non-numeric errCode makes parseInt throw, the catch leaves 0, and the call is
        // then reported as "success"; for example, "1001" yields 1001 and "businessFailure".
        int errCodeInt = 0;
        try {
            errCodeInt = Integer.parseInt(errCode);
        } catch (Throwable throwable) {
            // ignore
        }
        String signature = response.request().headers().get("signature");
        String isLaunchStage = response.request().headers().get("isLaunchStage");
        // Missing or empty headers fall back to "unknown" and "0", so these two bean fields are
        // not null or empty.
        if (TextUtils.isEmpty(signature)) {
            signature = "unknown";
        }
        if (TextUtils.isEmpty(isLaunchStage)) {
            isLaunchStage = "0";
        }

        // In this path monitorId is stored as the response time, while onException receives an
        // explicit responseTime.
        NetMonitorBean.Builder builder = NetMonitorBean.Builder.newBuilder()
                .url(response.request().url().toString())
                .action(action)
                .signature(signature)
                .httpResponseCode(response.code())
                .responseCode(errCodeInt)
                .responseTime(monitorId)
                .launchStage(isLaunchStage)
                .state(errCodeInt == 0 ? "success" : "businessFailure");
        // Timings are added only while ProbeEventListener still holds an entry for this request;
        // otherwise the bean is built without them.
        parseProbeEvent(builder, ProbeEventListener.getEventEntity(response.request()));

        APMEventRecorder.getInstance().saveHBNet(builder.build());
    }

    @Override
    public void onException(
            Request request, Response response, String url, String action, long responseTime, Throwable throwable) {
        String signature = request.headers().get("signature");
        if (TextUtils.isEmpty(signature)) {
            signature = "unknown";
        }
        // Without a response the failure happened before any HTTP reply, so the state becomes
        // "networkFailure" and both codes stay -1.
        String state = "httpFailure";
        int responseCode = -1;
        if (response == null) {
            state = "networkFailure";
        } else {
            try {
                // peekBody reads a copy of the body without consuming it; the business code comes
                // from its JSON "code" field, and an unreadable body, non-JSON text or a missing
                // "code" key leaves -1.
                String bodyText = response.peekBody(Long.MAX_VALUE).string();
                JSONObject jsonObject = new JSONObject(bodyText);
                responseCode = jsonObject.getInt("code");
            } catch (IOException e) {
                responseCode = -1;
                e.printStackTrace();
            } catch (JSONException e) {
                responseCode = -1;
                e.printStackTrace();
            }
        }

        int httpResponseCode = -1;
        if (response != null) {
            httpResponseCode = response.code();
        }

        NetMonitorBean.Builder builder = NetMonitorBean.Builder.newBuilder()
                .url(url)
                .httpResponseCode(httpResponseCode)
                .responseCode(responseCode)
                .state(state)
                .action(action)
                .responseTime(responseTime)
                .signature(signature)
                .errorMessage(Log.getStackTraceString(throwable))
                .errorCode(throwable == null ? "" : throwable.getClass().getName());

        parseProbeEvent(builder, ProbeEventListener.getEventEntity(request));

        APMEventRecorder.getInstance().saveHBNet(builder.build());
    }

    private static void parseProbeEvent(NetMonitorBean.Builder builder, ProbeEventEntity entity) {
        if (entity == null) {
            return;
        }
        // Each duration is the difference of two timestamps, clamped to 0 when negative, as
        // happens when a phase's later stamp was never recorded; for example, dnsStart 1000 and
        // dnsEnd 1030 give 30.
        long dnsDur = entity.getDnsEnd() - entity.getDnsStart();
        dnsDur = dnsDur < 0 ? 0 : dnsDur;
        // When the request-body end time reads 0 the write-to-response gap is 0; otherwise it runs
        // from the last request byte to the first response header.
        long wrrDur = entity.getRequestBodyEnd() == 0
                ? 0 : entity.getResponseHeadersStart() - entity.getRequestBodyEnd();
        wrrDur = wrrDur < 0 ? 0 : wrrDur;
        long resDur = entity.getResponseBodyEnd() - entity.getResponseHeadersStart();
        resDur = resDur < 0 ? 0 : resDur;
        // reqDur spans call start to DNS start, and cntDur spans connect start to TLS start rather
        // than to connect end.
        long reqDur = entity.getDnsStart() - entity.getCallStart();
        reqDur = reqDur < 0 ? 0 : reqDur;
        long cntDur = entity.getSecureConnectStart() - entity.getConnectStart();
        cntDur = cntDur < 0 ? 0 : cntDur;
        long sslDur = entity.getSecureConnectEnd() - entity.getSecureConnectStart();
        sslDur = sslDur < 0 ? 0 : sslDur;

        // The TLS version is set only when a handshake reported one.
        if (!TextUtils.isEmpty(entity.getTlsVersion())) {
            builder.setTlsVersion(entity.getTlsVersion());
        }

        builder.networkDNSTime(dnsDur);
        builder.networkWRRTime(wrrDur);
        builder.networkResponseTime(resDur);
        builder.networkRequestTime(reqDur);
        builder.networkCNNTime(cntDur);
        builder.networkSSLTime(sslDur);
    }
}
