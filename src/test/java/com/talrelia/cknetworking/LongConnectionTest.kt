package com.talrelia.cknetworking

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.cytavel.b.network.NetworkingHelper
import com.cytavel.net.data.InitData
import com.cytavel.net.data.NetData
import com.cytavel.net.data.TcpInfo
import com.talrelia.cknetworking.client.NetworkClient
import com.talrelia.cknetworking.heartbeat.HeartbeatAdapter
import com.talrelia.cknetworking.heartbeat.HeartbeatManager
import com.talrelia.cknetworking.heartbeat.state.HeartbeatState
import com.talrelia.cknetworking.protocol.BaseProtocol
import com.talrelia.cknetworking.protocol.ProtocolFactory
import com.talrelia.cknetworking.request.channel.ChannelController
import com.talrelia.cknetworking.request.channel.SocketMessageListener
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPowerManager

/**
 * The long connection against a server on 127.0.0.1: the client registers its uid, sends a
 * heartbeat once registered, relays a pushed message as a broadcast and acknowledges it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LongConnectionTest {

    private val server = ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))
    private val app = RuntimeEnvironment.getApplication()
    private val uid = "u".repeat(32)

    @After
    fun tearDown() {
        NetworkClient.getInstance().disconnect(app)
        server.close()
    }

    private fun readFrame(input: DataInputStream): String {
        val length = ByteArray(8).also { input.readFully(it) }
        var size = 0L
        for (i in 7 downTo 0) size = (size shl 8) or (length[i].toLong() and 0xff)
        return String(ByteArray(size.toInt()).also { input.readFully(it) }, Charsets.ISO_8859_1)
    }

    private fun writeFrame(socket: Socket, body: ByteArray) {
        val length = ByteArray(8) { i -> (body.size.toLong() ushr (8 * i)).toByte() }
        socket.getOutputStream().apply { write(length); write(body); flush() }
    }

    /** reads frames until one with the command code arrives */
    private fun awaitCommand(input: DataInputStream, command: String): String {
        while (true) {
            val frame = readFrame(input)
            if (frame.substring(2, 6) == command) return frame
        }
    }

    @Test
    fun registersHeartbeatsAndRelaysPushedMessage() {
        NetworkingHelper.init(app, InitData().apply {
            systemCode = "01"; versionCode = 7; channel = "test"; isRelease = false
        })
        val netData = NetData().setGuid(uid).setToken("t".repeat(32)).setKey("k").setClientId("c".repeat(20))
        val tcpInfo = TcpInfo().setTcpServer("127.0.0.1").setTcpPort(server.localPort)
        server.soTimeout = 10_000
        NetworkingHelper.startSocket(app, false, netData, tcpInfo)

        val socket = server.accept().apply { soTimeout = 30_000 } // the heartbeat comes every 10 s
        val input = DataInputStream(socket.getInputStream())
        // register: "00" + "0005" + uid + sequence, answered with the same uid packet
        val register = awaitCommand(input, "0005")
        assertEquals(uid, register.substring(6, 38))
        writeFrame(socket, ("00" + "0005" + uid).toByteArray() + ByteArray(4))
        awaitCommand(input, "0000")
        assertTrue(NetworkClient.getInstance().isConnected("127.0.0.1", server.localPort))

        // pushed message: version, command, two flags, code, id, timestamp, sequence, text
        val push = ("00" + "0003" + "1" + "0" + "N001" + uid).toByteArray() +
                ByteArray(8) + byteArrayOf(9, 0, 0, 0) + "order paid".toByteArray()
        writeFrame(socket, push)
        val ack = awaitCommand(input, "0004")
        assertEquals("N001" + uid, ack.substring(6, 42))

        val deadline = System.currentTimeMillis() + 5_000
        var intent: android.content.Intent? = null
        while (intent == null && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            intent = shadowOf(app as Application).broadcastIntents.firstOrNull {
                it.action == "com.talrelia.cksocketkit.socketmanager.action_tcp_notify"
            }
            if (intent == null) Thread.sleep(50)
        }
        assertEquals("order paid", intent!!.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyBody"))
        assertEquals("N001", intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyCode"))
        socket.close()
    }

    @Test
    fun heartbeatThatCannotBeSentLetsTheWakeLockGo() {
        val channel = object : ChannelController {
            override fun enqueue(protobuf: BaseProtocol) {}
            override fun removeData(protobuf: BaseProtocol) = false
            override fun sendData(data: BaseProtocol): Boolean = throw IOException("broken pipe")
            override fun addDataListener(dataType: String, listener: SocketMessageListener) {}
            override fun removeDataListener(listener: SocketMessageListener) {}
            override fun removeListeners(dataType: String) {}
        }
        val adapter = object : HeartbeatAdapter {
            override fun intervalFor(state: HeartbeatState) = 10L
            override fun heartbeatData(): BaseProtocol = ProtocolFactory.createHeartbeat()
        }
        val lost = CountDownLatch(1)
        HeartbeatManager(app, channel, adapter).apply { setListener { lost.countDown() } }.start()

        assertTrue(lost.await(5, TimeUnit.SECONDS))
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }
}
