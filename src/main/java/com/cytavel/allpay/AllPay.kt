/*
 * AllPay is a static entry point that turns caller parameters into payment, freeze, sign and
 * balance requests and hands them to other components. Cashier-style payments build a
 * StandardCashierRequest on the main thread and give it, with the caller's callback, to
 * StandardCashier. Sign-based and UI-less payments fill an AggregateData and launch PayLauncher
 * with a wrapper that forwards results to the caller's listener. Contract operations configure a
 * new SignController and then call its action. The shared state is AllPayConfigManager.config, set
 * by initialize; location codes, the string callback and the balance registrar are read from it at
 * each call, so they come out null or absent until initialize has run.
 */
package com.cytavel.allpay

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cytavel.allpay.freeze.FreezeController
import com.cytavel.allpay.freeze.FreezeModel
import com.cytavel.allpay.init.AllPayConfig
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.init.PayCallback
import com.cytavel.allpay.paycomponent.StandardCashier
import com.cytavel.allpay.paycomponent.callback.PayCallbackAdapter
import com.cytavel.allpay.paycomponent.callback.PaymentCallback
import com.cytavel.allpay.paycomponent.callback.ResultListener
import com.cytavel.allpay.paycomponent.model.api.StandardCashierRequest
import com.cytavel.allpay.paycomponent.model.entity.AggregateData
import com.cytavel.allpay.paycomponent.model.entity.AllPayCoreModel
import com.cytavel.allpay.paycomponent.model.entity.DisplayModeEnum
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayWithSignModel
import com.cytavel.allpay.paycomponent.model.entity.PayWithSignModelV2
import com.cytavel.allpay.paycomponent.model.entity.PayWithoutUIModel
import com.cytavel.allpay.paycomponent.tracking.CashierTracker
import com.cytavel.allpay.sign.SignCallback
import com.cytavel.allpay.sign.SignController
import com.cytavel.allpay.sign.model.entity.CreateOrderOfZhiMaPayAfterUseBean
import com.cytavel.allpay.sign.model.entity.SignContractBean
import com.cytavel.allpay.sign.model.entity.UnSignContractBean
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.allpay.utils.PayRecommendPrefs
import kotlin.jvm.JvmStatic

object AllPay {

	/**
	 * 初始化SDK配置
	 *
	 * @param context       上下文
	 * @param helloAllPayConfig   配置包
	 */
	@JvmStatic
	fun initialize(context: Context, helloAllPayConfig: AllPayConfig) {
		// Replaces the whole config, so a second call overwrites the first. Because the other
		// methods read config at call time, later calls see the new value.
		AllPayConfigManager.config = helloAllPayConfig
	}


	/**
	 * [支付方法1] 使用多个订单进行支付（总金额为订单之和）
	 *
	 * @param context           上下文
	 * @param businessType      业务类型
	 * @param businessScene     业务场景类型
	 * @param payMoney          支付总金额，此金额单位为元
	 * @param payList           待支付订单列表
	 * @param adCode            高德地图，行政区划代码
	 * @param cityCode          高德地图，城市码
	 * @param listener          支付结果封装监听
	 *
	 */
	@Deprecated("即将不再支持本方法，请使用createAllPay方法")
	@JvmStatic
	fun payWithOrders(context: Activity, businessType: String, businessScene: String, payMoney: String, payList: List<OrderInfoBean>,
							 adCode: String? =  AllPayConfigManager.config?.locationProvider?.getAdName(),
							 cityCode: String? =  AllPayConfigManager.config?.locationProvider?.getCity(),
							 listener: PaymentCallback) {
		// Kotlin evaluates the adCode and cityCode defaults on each call, so they follow the
		// current config and are null when no config or locationProvider is set. needSpecialPay is
		// left at payWithOrderList's default of false.
		payWithOrderList(context, businessType, businessScene, payMoney, payList, adCode = adCode, cityCode =  cityCode, listener = listener)
	}


	/**
	 * [支付方法2] 使用多个订单类型提交待支付订单，由收银台完成支付行为
	 *
	 * @param context           上下文对象
	 * @param businessType      业务类型
	 * @param businessScene     业务场景称
	 * @param payMoney          支付总金额（此金额单位为元）
	 * @param payList           待支付单据列表
	 * @param needSpecialPay    是否需要享受优惠权益
	 * @param adCode            当前行政区域代码，可通过高德地图获取
	 * @param cityCode          城市码
	 *
	 * */
	@Deprecated("即将不再支持本方法，请使用createAllPay方法")
	@JvmStatic
	fun payWithOrderList(context: Activity, businessType: String, businessScene: String, payMoney: String, payList: List<OrderInfoBean>,
								needSpecialPay: Boolean? = false,
								adCode: String? =  AllPayConfigManager.config?.locationProvider?.getAdName(),
								cityCode: String? =  AllPayConfigManager.config?.locationProvider?.getCity(),
								listener: PaymentCallback) {
		// Goes straight to the same cashier path that payWithOrder uses.
		startCashierRequest(context, businessType, businessScene, payMoney, payList, needSpecialPay, adCode, cityCode, listener)
	}


	/**
	 * [支付方法3] 使用单个订单进行支付
	 *
	 * @param context           上下文
	 * @param businessType      业务类型
	 * @param businessScene     业务场景类型
	 * @param payMoney          支付总金额，此金额单位为元
	 * @param orderInfoBean     待支付订单
	 * @param adCode            高德地图，行政区划代码
	 * @param cityCode          高德地图，城市码
	 * @param listener          支付结果封装监听
	 *
	 * */
	@Deprecated("即将不再支持本方法，请使用createAllPay方法")
	@JvmStatic
	fun payWithOrder(context: Activity, businessType: String, businessScene: String, payMoney: String, orderInfoBean: OrderInfoBean,
							needSpecialPay: Boolean? = false,
							adCode: String? =  AllPayConfigManager.config?.locationProvider?.getAdName(),
							cityCode: String? =   AllPayConfigManager.config?.locationProvider?.getCity(),
							listener: PaymentCallback) {
		// Wraps the single order in a one-element list so it shares the multi-order cashier path.
		val payList = arrayListOf<OrderInfoBean>()
		payList.add(orderInfoBean)
		startCashierRequest(context, businessType, businessScene, payMoney, payList, needSpecialPay, adCode, cityCode, listener)
	}


	/**
	 * [支付方法4] 通过免密协议支付
	 *
	 * @param context           业务流程带进来的context
	 * @param businessType      业务场景
	 * @param signChannel       签约渠道，目前仅支持 alipay
	 * @param creditModel       场景值
	 * @param payMoney          支付总金额（此金额单位为元）
	 * @param payList           待支付单据列表
	 * @param listener          支付结果封装监听
	 *
	 */
	@Deprecated("过时")
	@JvmStatic
	fun payWithAlipaySign(context: Activity, businessType: String, signChannel:String, creditModel: String, payMoney: String, payList: List<OrderInfoBean>, listener: PaymentCallback) {
		// The channel check is an exact, case-sensitive string match. Any other channel reports
		// code 5000 and returns before anything is built or launched.
		if (signChannel != "alipay") {
			listener.onFailure(5000, "暂不支持该签约渠道")
			return
		}
		val aggregateData = AggregateData().apply {
			this.businessType = businessType
			this.signChannel = signChannel
			this.creditModel = creditModel
			this.actionOrigin = "StandardCashier"
			this.amount = payMoney.toDouble()
			// The channel is hard-coded here and does not depend on any argument.
			this.channel = "102"
			this.ordersData = payList
			this.isPayAndGranted = true
			this.adCode =  AllPayConfigManager.config?.locationProvider?.getAdName()
			this.cityCode =  AllPayConfigManager.config?.locationProvider?.getCity()
		}
		PayLauncher(context).apply {
			this.aggregateData = aggregateData
			this.cashierCallback = (object : PaymentCallback{
				override fun onFailure(code: Int, message: String?) {
					// With -1999 the caller's listener gets neither onFailure nor onSuccess for
					// that result. A null or blank message is simply dropped.
					if (code != -1999) {
						listener.onFailure(code, message)
					} else {
						// -1999 时不回调失败，非空消息交给配置中的回调处理
						message?.takeIf { it.isNotBlank() }?.let {
							 AllPayConfigManager.config?.stringCallback?.onResult(it)
						}
					}
				}

				override fun onSuccess() {
					listener.onSuccess()
				}

			})
		}.pay()
	}


	/**
	 * [支付方法5] 支付宝免密协议支付
	 *
	 * @param context           业务流程带进来的 context
	 * @param payWithSignModel  包含实体对象
	 * @param listener          支付结果监听
	 *
	 */
	@Deprecated("使用 payWithSign 传入PayWithSignModelV2")
	@JvmStatic
	fun payWithSign(context: Activity, payWithSignModel: PayWithSignModel, listener: PaymentCallback) {
		// The guard and the AggregateData fields match payWithAlipaySign, except that the values
		// come from the model. Unlike that method, every failure code, including -1999, is passed
		// to the listener unchanged.
		if (payWithSignModel.signChannel != "alipay") {
			listener.onFailure(5000, "暂不支持该签约渠道")
			return
		}
		val aggregateData = AggregateData().apply {
			businessType = payWithSignModel.businessType
			signChannel = payWithSignModel.signChannel
			creditModel = payWithSignModel.creditModel
			amount = payWithSignModel.payMoney.toDouble()
			channel = "102"
			ordersData = payWithSignModel.payList
			isPayAndGranted = true
			actionOrigin = payWithSignModel.actionOrigin
			adCode =  AllPayConfigManager.config?.locationProvider?.getAdName()
			cityCode =  AllPayConfigManager.config?.locationProvider?.getCity()
		}
		PayLauncher(context).apply {
			this.aggregateData = aggregateData
			this.cashierCallback = (object : PaymentCallback{
				override fun onFailure(code: Int, message: String?) {
					listener.onFailure(code, message)
				}

				override fun onSuccess() {
					listener.onSuccess()
				}

			})
		}.pay()
	}

	/**
	 * [支付方法6] 进行预授权冻结
	 */
	@Deprecated("即将不再支持本方法，请使用authFreeze方法")
	@JvmStatic
	fun preAuthFreeze(
		context: Activity, freezeModel: FreezeModel,
		listener: PaymentCallback? = null
	) {
		// The tracking call runs as soon as the freeze request has been issued, whatever the
		// freeze result turns out to be.
		FreezeController(freezeModel, listener).requestFreeze(context)
		CashierTracker.trackHybridPayFunc("Native", null, null, "preAuthFreeze", null)

	}

	/**
	 * 统一支付入口
	 *@param context  上下文对象
	 *@param allPayCoreModel 前置核心参数
	 *@param callback 回调监听
	 */
	@JvmStatic
	fun createAllPay(context: Activity,allPayCoreModel: AllPayCoreModel,callback: PayCallbackAdapter) {
		// The adapter is passed where a PaymentCallback is expected, so cashier results reach it
		// through that interface.
		startAllPayCashier(context,allPayCoreModel,callback)
	}

	/**
	 * 在主线程打开标准收银台
	 */
	@JvmStatic
	fun startAllPayCashier(context: Activity, allPayCoreModel: AllPayCoreModel, listener: PaymentCallback) {
		// If the caller is on a background thread, the block is posted to the UI thread and this
		// method returns before the cashier starts.
		runOnMainThread(context) {
			// The default-channel setting travels to the cashier as a JSON string, or as an empty
			// string when the model has none.
			val defaultChannelSetting = if (allPayCoreModel.defaultChannelSetting != null){
				JsonUtils.toJson(allPayCoreModel.defaultChannelSetting)
			}else ""
			// The model's displayMode is used only when no default channel is named and a mode is
			// given. For example, a defaultChannel of "X" forces NORMAL even if displayMode is
			// set.
			val displayMode = if (allPayCoreModel.defaultChannelSetting?.defaultChannel.isNullOrBlank()&&allPayCoreModel.displayMode!=null){
				allPayCoreModel.displayMode
			}else{
				DisplayModeEnum.NORMAL
			}
			// A stored preference other than -1 overwrites recommendAgreement on the caller's own
			// model object, so the caller sees the change. With -1 the model's value is kept.
			val recommendAgreement = PayRecommendPrefs.getPayRecommend(context)
			if (recommendAgreement != -1) {
				allPayCoreModel.recommendAgreement = recommendAgreement
			}
			StandardCashier(context, StandardCashierRequest().apply {
				this.businessType = allPayCoreModel.businessType
				this.businessScene = allPayCoreModel.businessScene
				this.payMoney = allPayCoreModel.payMoney
				// toMutableList gives the request its own list, so later changes to the model's
				// collection do not reach the request.
				this.payList = allPayCoreModel.orderInfoBean.toMutableList()
				this.needSpecialPay = allPayCoreModel.needSpecialPay
				this.adCode = allPayCoreModel.adCode
				this.cityCode = allPayCoreModel.cityCode
				this.paramsExt = allPayCoreModel.extras
				this.defaultChannelSetting = defaultChannelSetting
				this.title = allPayCoreModel.title
				this.subTitle = allPayCoreModel.subTitle
				this.frontPageId = allPayCoreModel.frontPageId
				this.displayMode = displayMode
				// A recommendAgreement that is still null after the preference step is sent as 0.
				this.recommendAgreement = allPayCoreModel.recommendAgreement ?: 0
			}).setCallback(listener).startCashier()
		}
	}

	/**
	 * 支付宝免密协议支付（PayWithSignModelV2）
	 */
	@JvmStatic
	fun payWithSignV2(
		context: Activity,
		payWithSignModel: PayWithSignModelV2,
		listener: PaymentCallback
	) {
		if (payWithSignModel.signChannel != "alipay") {
			listener.onFailure(5000, "暂不支持该签约渠道")
			return
		}
		val aggregateData = AggregateData().apply {
			businessType = payWithSignModel.businessType
			signChannel = payWithSignModel.signChannel
			creditModel = payWithSignModel.creditModel
			// A null amount becomes 0.0, while a non-numeric string still throws
			// NumberFormatException.
			amount = payWithSignModel.amount?.toDouble() ?: 0.0
			channel = "102"
			ordersData = payWithSignModel.orders
			isPayAndGranted = true
			actionOrigin = payWithSignModel.actionOrigin
			adCode =  AllPayConfigManager.config?.locationProvider?.getAdName()
			cityCode =  AllPayConfigManager.config?.locationProvider?.getCity()
		}
		PayLauncher(context).apply {
			this.aggregateData = aggregateData
			this.cashierCallback = (object : PaymentCallback {
				override fun onFailure(code: Int, message: String?) {
					listener.onFailure(code, message)
				}

				override fun onSuccess() {
					listener.onSuccess()
				}

			})
		}.pay()
	}

	/**
	 * 查询余额
	 */
	@JvmStatic
	fun queryBalance(listener: ResultListener) {
		// Without a registrar the listener gets -1006. The safe call that follows then does
		// nothing, so only that one callback is made.
		if (AllPayConfigManager.config?.payCallbackRegistrar == null) {
			listener.onFailed(-1006, "余额查询失败")
		}
		 // The balance arrives only when the registrar invokes the registered PayCallback. Nothing
		 // here waits for it or imposes a timeout.
		 AllPayConfigManager.config?.payCallbackRegistrar?.registerCallback(object : PayCallback {
			override fun onSuccess(balance: String) {
				listener.onSuccess(balance)
			}

			override fun onError(code: Int, msg: String) {
				listener.onFailed(code,msg)
			}
		})
	}
	/**
	 * 签约
	 *@param signContractBean 签约参数信息
	 */
	@JvmStatic
	fun signContract(context:Activity,signContractBean: SignContractBean,onSignResultListener: SignCallback) {
		// Each call uses a new SignController, so no contract or callback carries over between
		// calls. The bean and the callback are set before sign() runs.
		SignController(context).run {
			setSignContract(signContractBean)
			setCallback(onSignResultListener)
			sign()
		}
	}
	/**
	 *
	  * 免密签约取消
	 *@param unSignContractBean 免密签约信息
	 */
	@JvmStatic
    fun unsignContract(context:Activity,unSignContractBean: UnSignContractBean,onSignResultListener: SignCallback) {
		// Follows the same pattern as signing, but with the unsign bean and action.
		SignController(context).run {
			setUnSignContract(unSignContractBean)
			setCallback(onSignResultListener)
			this.unsignContract()
		}
	}
	/**
	 * 芝麻后付签约
	 *@param createOrderOfZmPau 签约信息参数
	 */
	@JvmStatic
    fun signZhiMaAfterUse(context: Activity, createOrderOfZmPau: CreateOrderOfZhiMaPayAfterUseBean,onSignResultListener: SignCallback) {
		SignController(context).run {
			setZhiMaOrder(createOrderOfZmPau)
			setCallback(onSignResultListener)
			this.freezeZhiMaPayAfterUse()
		}
	}

	/**
	 * 冻结(安心享)
	 */
	@JvmStatic
    fun freezeWithSign(context: Activity,freezeModel:FreezeModel,listener: SignCallback){
		// Unlike the other sign operations, the freeze model is passed as an argument to the
		// action instead of through a setter.
		SignController(context).run {
			setCallback(listener)
			freeze(freezeModel)
		}

	}
	/**
	 * 免密查询免密余额
	 *@param actionOrigin 免密查询
	 */
	@JvmStatic
	fun signByAction(context: Activity,actionOrigin:String,onSignResultListener: SignCallback){
		// Only the callback is configured; the action origin goes directly to the balance query.
		SignController(context).run {
			setCallback(onSignResultListener)
			querySignBalance(actionOrigin)
		}

	}

	/**
	 * 免UI 不经过收银台
	 *@param payWithoutUIModel 实体参数
	 */
	@SuppressWarnings("unused")
	@JvmStatic
    fun payWithoutUI(
		context: Activity,
		payWithoutUIModel: PayWithoutUIModel, listener: PaymentCallback
	) {
		val aggregateData = AggregateData().apply {
			businessType = payWithoutUIModel.businessType
			businessLineCode = payWithoutUIModel.businessLineCode
			try {
				// A non-numeric amount is silently ignored here. amount keeps AggregateData's
				// initial value and the payment still proceeds.
				amount = payWithoutUIModel.amount.toDouble()
			} catch (e: Exception) {
			}
			ordersData = payWithoutUIModel.orders
			channel = payWithoutUIModel.channel
			actionOrigin = "WithoutUICashier"
			isPayAndGranted = payWithoutUIModel.payAndGranted
			fqNum = payWithoutUIModel.fqNum
			fqSellerPercent = payWithoutUIModel.fqSellerPercent
			payProjectGuid = payWithoutUIModel.payProjectGuid
			// frontPageId is given the same payProjectGuid value as payProjectGuid.
			frontPageId = payWithoutUIModel.payProjectGuid
			// A missing creditModel falls back to "normal", the value the cashier path always
			// sends.
			creditModel = payWithoutUIModel.creditModel ?: "normal"
			signChannel = payWithoutUIModel.signChannel
			marketId = payWithoutUIModel.marketingActivityId
			// hasBundleSaleInfo is always "N" on this path.
			hasBundleSaleInfo = "N"
			extension = payWithoutUIModel.extension
		}
		// The same channel value is written both here as channelCode and into
		// aggregateData.channel.
		val payTypeBean = PayTypeBean().apply {
			path = payWithoutUIModel.path
			userName = payWithoutUIModel.userName
			channelCode = payWithoutUIModel.channel
		}
		 // On this path missing location values become empty strings, not null as in the
		 // sign-based methods.
		 aggregateData.adCode =  AllPayConfigManager.config?.locationProvider?.getAdName().orEmpty()
		aggregateData.cityCode =  AllPayConfigManager.config?.locationProvider?.getCity().orEmpty()
		// Only this path also hands PayLauncher a payTypeBean next to the aggregate data.
		PayLauncher(context).apply {
			this.payTypeBean = payTypeBean
			this.aggregateData = aggregateData
			this.cashierCallback = (object : PaymentCallback{
				override fun onFailure(code: Int, message: String?) {
					listener.onFailure(code, message)
				}

				override fun onSuccess() {
					listener.onSuccess()
				}
			})
		}.pay()
	}

	/**
	 * Shared by the deprecated order-list methods. creditModel is fixed to "normal", and no
	 * display mode, titles, extras or default channel are sent.
	 */
	private fun startCashierRequest(activity: Activity, businessType: String, businessScene: String, totalAmount: String, payList: List<OrderInfoBean>,
							needSpecialPay: Boolean?, adCode: String?, cityCode: String?, listener: PaymentCallback) {
		runOnMainThread(activity) {
			StandardCashier(activity, StandardCashierRequest().apply {
				this.businessType = businessType
				this.businessScene = businessScene
				this.payMoney = totalAmount
				this.payList = payList.toMutableList()
				this.needSpecialPay = needSpecialPay
				this.adCode = adCode
				this.cityCode = cityCode
				this.creditModel = "normal"
			}).setCallback(listener).startCashier()
		}
	}

	private fun runOnMainThread(activity: Activity, block: () -> Unit) {
		// Compares the main looper's thread with the current one. On the main thread the block
		// runs synchronously before this method returns; otherwise it is queued on the activity's
		// UI thread.
		if (Looper.getMainLooper().thread == Thread.currentThread()) {
			block()
		} else {
			activity.runOnUiThread {
				block()
			}
		}
	}
}
