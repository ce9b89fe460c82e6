/*
 * Lets map tests send LOCATION gateway calls to a MockWebServer. pointAt initialises UBT and
 * ServiceFactory with signing off and records the server's base address in host. It then replaces
 * the LOCATION entry in GatewayManager's environment map with a local environment built from that
 * host.
 */
package com.cytavel.map

import android.content.Context
import com.cytavel.gateway.GatewayManager
import com.cytavel.gateway.core.env.Endpoint
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.gateway.enviroment.location.LocationEnvironment
import com.cytavel.hiubt.UbtTestSetup
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.ServiceFactory
import okhttp3.mockwebserver.MockWebServer

/** Points the map services' LOCATION gateway ("pro" stage) at a local server, as the network set-up of the app would. */
object LocalLocationGateway {

    /** Its endpoint is chosen while LocationEnvironment is constructed, so the host is read from [host]. */
    private class LocalLocationEnvironment : LocationEnvironment("pro") {
        override fun getProEndpoint(): Endpoint = Endpoint.create(host, "", -1, "")
    }

    private var host = ""

    fun pointAt(context: Context, server: MockWebServer) {
        UbtTestSetup.ensureInit(context)
        ServiceFactory.init(context, NetworkConfig().apply { signEnabled = false }, "pro")
        // This has to be set before LocalLocationEnvironment is created on the next line; the trim
        // drops the trailing slash that server.url("/") ends with.
        host = server.url("/").toString().trimEnd('/')
        GatewayManager.getInstance().environments[BizTypeEnum.LOCATION.bizType] = LocalLocationEnvironment()
    }
}
