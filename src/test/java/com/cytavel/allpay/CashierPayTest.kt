package com.cytavel.allpay

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.allpay.init.AllPayConfig
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.model.entity.AllPayCoreModel
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayModel
import com.cytavel.allpay.view.PayChannelAdapter
import com.cytavel.allpay.view.PayChannelView
import com.cytavel.allpay.view.PayMaxHeightRecyclerView
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.NetworkingFacade
import com.cytavel.networking.http.core.ServiceFactory
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CashierPayTest {

    private val server = MockWebServer()
    private val results = mutableListOf<String>()

    @Before
    fun setUp() {
        server.start()
        val gateway = server.url("/gateway").toString()
        ServiceFactory.init(RuntimeEnvironment.getApplication(), NetworkConfig().apply {
            baseUrl = gateway
            platformId = "P-7"
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }, "pro")
        AllPay.initialize(RuntimeEnvironment.getApplication(), AllPayConfig().apply {
            retrofit = NetworkingFacade.create(object : BaseUrlSelector() {
                override fun url() = gateway
                override fun onTestFailed() {}
            })
        })
    }

    @After
    fun tearDown() {
        server.shutdown()
        AllPayConfigManager.config = null
    }

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun cashierOffersTheOrdersChannelsAndReportsTheUnpaidAnswer() {
        server.enqueue(MockResponse().setBody(
            """{"code":0,"msg":"ok","data":{"channelList":[
               {"channelCode":"001","payChannel":"Alipay","isCheck":true},
               {"channelCode":"002","payChannel":"WeChat"}]}}"""))
        server.enqueue(MockResponse().setBody("""{"code":5001,"msg":"order not paid"}"""))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        AllPay.startAllPayCashier(activity, AllPayCoreModel(
            businessType = "EV_RIDE", businessScene = "RIDE", payMoney = "12.50",
            orderInfoBean = listOf(OrderInfoBean().apply { orderId = "o-1"; guid = "g-1" })
        ), object : PaymentCallback {
            override fun onSuccess() {
                results.add("paid")
            }

            override fun onFailure(errorCode: Int, errorMsg: String?) {
                results.add("failure:$errorCode")
            }
        })
        // The loading dialog comes first; the cashier is the dialog with the pay button.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.pay_btn) != null }
        val cashier = ShadowDialog.getLatestDialog()
        assertNotNull(cashier.findViewById<View>(R.id.pay_btn))
        assertEquals("com.alphapay.getPayChannel", JSONObject(server.takeRequest().body.readUtf8()).getString("action"))

        cashier.findViewById<View>(R.id.pay_btn).performClick()
        idleUntil { results.isNotEmpty() }

        assertEquals(listOf("failure:5001"), results)
        val pay = JSONObject(server.takeRequest().body.readUtf8())
        assertEquals("com.alphapay.paymentOrder.pay", pay.getString("action"))
        assertEquals("001", pay.getString("channel"))
    }

    @Test
    fun channelsWithoutAnIconAreListed() {
        server.enqueue(MockResponse().setBody(
            """{"code":0,"msg":"ok","data":{"channelList":[
               {"channelCode":"001","payChannel":"Alipay","isCheck":true},
               {"channelCode":"002","payChannel":"WeChat","icon":null}]}}"""))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        AllPay.startAllPayCashier(activity, AllPayCoreModel(
            businessType = "EV_RIDE", businessScene = "RIDE", payMoney = "12.50",
            orderInfoBean = listOf(OrderInfoBean().apply { orderId = "o-1"; guid = "g-1" })
        ), object : PaymentCallback {
            override fun onSuccess() {}
            override fun onFailure(errorCode: Int, errorMsg: String?) {}
        })
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.pay_btn) != null }
        // Lays the channel list out, so that each row is bound.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.mRv)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)

        assertEquals(2, list.childCount)
    }

    @Test
    fun aListCapSetAfterLayoutShortensTheList() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = PayMaxHeightRecyclerView(activity)
        activity.setContentView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(300, list.height)

        list.maxHeight = 100
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(list.height <= 100)
    }

    @Test
    fun aCardPickedWhileNoShownChannelIsCheckedBecomesTheChannel() {
        val channels = MockResponse().setBody(
            """{"code":0,"msg":"ok","data":{"channelList":[
               {"channelCode":"001","payChannel":"Alipay","checkFold":true},
               {"channelCode":"009","payChannel":"Cards","hasSubChannel":"Y","subChannelList":[
                 {"channelCode":"009-1","payChannel":"Card 1"},{"channelCode":"009-2","payChannel":"Card 2"}]}]}}""")
        server.enqueue(channels)
        server.enqueue(channels)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = PayChannelView(activity)
        val payModel = PayModel().apply { amount = "12.50"; businessType = "EV_RIDE"; orders = listOf(OrderInfoBean()) }
        view.loadPayChannels(payModel)
        idleUntil { server.requestCount == 1 && view.getCurrentChannel() != null }
        // The reload keeps Alipay checked, now folded under "more": no shown channel is checked.
        view.loadPayChannels(payModel)
        idleUntil { view.showChannelList.size == 1 }

        val adapter = view.findViewById<RecyclerView>(R.id.channelListView).adapter as PayChannelAdapter
        adapter.payTypeSelectListener!!.invoke(adapter.data[0].subChannelList!![1], 0)

        assertEquals("009-2", view.getCurrentChannel()?.payType?.channelCode)
    }
}
