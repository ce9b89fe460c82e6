/*
 * Picks and syncs the selected payment channel for the pre-cashier. It also builds the
 * channel-list request and falls back to a fixed two-channel list when no channel data is
 * available. selectDefaultChannel marks the check flags and positions on a fetched channel list,
 * in place. splitChannelLists first copies the chosen channel's selection onto the full list
 * through syncChannelCheckState, then sorts channels into shown and folded lists.
 * indexOfCheckedChannel reads the same check flags to find the selected top-level row.
 */
package com.cytavel.allpay.precashier.channel

import android.app.Activity
import android.text.TextUtils
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.model.api.NewPayTypeListRequest
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.precashier.entity.PreCashierChannelDataResult
import com.cytavel.allpay.precashier.entity.PreCashierRequest
import com.cytavel.allpay.utils.AlipayInstallChecker
import com.cytavel.allpay.utils.WxMiniProgramPrefs

internal object PreCashierChannelUtils {

    /**
     * Mutates the beans in payTypeData and returns them wrapped with the chosen channel. For
     * example, with [balance (insufficient), WeChat, Alipay], the balance channel is unchecked,
     * WeChat is selected at position 1, and Alipay is left as it was.
     */
    @JvmStatic
    fun selectDefaultChannel(payMoney: String?, payTypeData: PayTypeData): PreCashierChannelDataResult? {
        val channelList = payTypeData.channelList
        if (channelList == null || channelList.isEmpty()) {
            return null
        } else {
            var defaultSelectChannel: PayTypeBean? = null
            // Positions run 0..n-1 in list order, so later code can restore the server order.
            var index = 0
            //初始化默认次序，与列表中的顺序相同
            channelList.forEach { it.position = index++ }
            //余额渠道余额足够时选中，不足时跳过；其他渠道选中第一个
            for (item in channelList) {
                if (item.isBalanceChannel()) {
                    // A null amount is compared as "0".
                    if (item.isBalanceEnough(payMoney ?: "0")) {
                        item.isCheck = true
                        defaultSelectChannel = item
                        break
                    }
                    // An insufficient balance channel is explicitly unchecked and never becomes
                    // the default.
                    item.isCheck = false
                    continue
                }
                // The first non-balance channel always wins, whichever of the three check styles
                // below applies to it.
                defaultSelectChannel = item
                //花呗，选中第一个分期
                val fqList = item.fqInfos
                if (!fqList.isNullOrEmpty()) {
                    item.isCheck = true
                    fqList[0].selected = true
                } else {
                    //第三方子渠道，选中里面的第一个
                    val subChannelList = item.subChannelList
                    // With sub-channels, only the first sub-channel is checked; the parent's
                    // isCheck is not set here.
                    if (subChannelList != null && subChannelList.isNotEmpty()) {
                        subChannelList[0].isCheck = true
                    } else {
                        item.isCheck = true
                    }
                }
                break
            }
            if (defaultSelectChannel != null) {
                val result = PreCashierChannelDataResult()
                result.selectedChannel = defaultSelectChannel
                result.payChannelData = payTypeData
                return result
            }
        }
        // Reached when every channel is a balance channel without enough funds.
        return null
    }

    /**
     * 静默前置拉起时，服务端获取不到渠道数据，返回默认的支付宝、微信渠道
     *
     * @return PreCashierChannelDataResult?
     */
    @JvmStatic
    fun createDefaultChannels(): PreCashierChannelDataResult? {
        //没有渠道信息的话，走默认的渠道
        val payChannelList = mutableListOf<PayTypeBean>()
        // The fallback is fixed: Alipay is checked, unfolded, at position 0.
        val aliPayChannel = PayTypeBean().apply {
            isCheck = true
            channelCode = PayTypeEnum.ALI_PAY.channelCode
            checkFold = false
            payChannel = PayTypeEnum.ALI_PAY.payTypeName
            position = 0
            icon = "https://resource.cdn.example/channel_001.png"
        }
        payChannelList.add(aliPayChannel)
        // WeChat is unchecked and folded at position 1, so it starts in the fold list.
        val wxPayChannel = PayTypeBean().apply {
            channelCode = PayTypeEnum.WECHAT_PAY.channelCode
            checkFold = true
            payChannel = PayTypeEnum.WECHAT_PAY.payTypeName
            position = 1
            icon = "https://resource.cdn.example/channel_002.png"
        }
        payChannelList.add(wxPayChannel)
        return PreCashierChannelDataResult().apply {
            selectedChannel = aliPayChannel
            payChannelData = PayTypeData().apply {
                channelList = payChannelList
                clientStyle = "https://admaster-public.cdn.example/temp/style/e96e7859c1d2405bb98a1525fc384178.json?supportVersion=6.15.0&md5=89eca939a299f45c08bf9bb397365c48"
            }
        }
    }

    /**
     * @param context 当前页面上下文
     * @param request 前置收银台请求参数
     */
    fun buildChannelListRequest(
        context: Activity,
        request: PreCashierRequest
    ): NewPayTypeListRequest {
        // Copies the caller's fields and adds device and location context to them.
        return NewPayTypeListRequest().apply {
            businessType = request.businessType
            scene = request.scene
            clientStyleType = request.clientStyleType
            payProjectGuid = request.payProjectGuid
            orders = request.orders
            // orderId is taken from the first order only; with no orders it is left unset.
            if (!request.orders.isNullOrEmpty()) {
                orderId = request.orders!![0].orderId
            }
            // Both location fields stay null when there is no config or no location provider.
            adCode = AllPayConfigManager.config?.locationProvider?.getAdName()
            cityCode = AllPayConfigManager.config?.locationProvider?.getCity()
            currentSdkVersion = "1.18.0"
            actionOrigin = "PreCashier"
            amount = request.amount
            // "1" or "0" depending on whether Alipay is installed on the device.
            alipayInstallFlag = if (AlipayInstallChecker.isAlipayInstalled(context)) "1" else "0"
        }
    }


    /**
     * 支持拆分多个list,按指定的规则
     */
    fun splitChannelLists(
        context: Activity,
        selectedChannel: PayTypeBean,
        channelList: List<PayTypeBean>,
        showList: MutableList<PayTypeBean>,
        foldList: MutableList<PayTypeBean>,
        payMoney: String
    ) {
        val config = AllPayConfigManager.config
        // Only an explicit false renames channels; a null config skips this step.
        if (config?.loggingEnabled == false) {
            channelList.forEach { bean ->
                if (bean.userName.isNullOrEmpty().not()) {
                    bean.payChannel = WxMiniProgramPrefs.getDisplayName(context, bean.channelCode)
                }
            }
        }
        // Runs before the loop so that the check flags below reflect selectedChannel.
        syncChannelCheckState(selectedChannel, channelList)
        for (payTypeBean in channelList) {
            //余额不足时取消选中
            if (payTypeBean.isBalanceChannel() && payTypeBean.isCheck) {
                // A checked balance channel that cannot cover payMoney loses its check before the
                // fold decision.
                if (!payTypeBean.isBalanceEnough(payMoney)) {
                    payTypeBean.isCheck = false
                }
            }
            // A channel that is folded and checked skips the sub-list test and goes straight to
            // the merge.
            if (!payTypeBean.checkFold || !payTypeBean.isCheck) {
                //看子列表有没有被选中
                var selectedItem: PayTypeBean? = null
                val sharkList = payTypeBean.subChannelList
                if (sharkList != null) {
                    for (shark in sharkList) {
                        if (shark.isCheck || shark.selected) {
                            selectedItem = shark
                            break
                        }
                    }
                }
                // No selected sub-channel: the channel goes to foldList if checkFold is set,
                // otherwise to showList.
                if (selectedItem == null) {
                    if (payTypeBean.checkFold) {
                        foldList.add(payTypeBean)
                    } else {
                        showList.add(payTypeBean)
                    }
                    continue
                }
            }
            //合并
            foldList.clear()
            showList.clear()
            showList.addAll(channelList)
            return
        }
    }

    /**
     * 获取选中支付方式在总的 channelList 中的位置（包含折叠内）
     */
    fun indexOfCheckedChannel(channelList: List<PayTypeBean>): Int {
        // Returns the top-level index whose bean, or one of whose sub-channels, has isCheck set,
        // or -1. For [A, B with a checked sub], the result is 1. The selected flags on
        // sub-channels and instalments are not consulted.
        var i = 0
        for (bean in channelList) {
            if (bean.isCheck) {
                return i
            }
            val subList = bean.subChannelList
            if (subList != null) {
                for (sub in subList) {
                    if (sub.isCheck) {
                        return i
                    }
                }
            }
            i++
        }
        return -1
    }

    /**
     * 同步一级渠道与子渠道、分期选项的选中状态
     */
    private fun syncChannelCheckState(
        mRealPaySelectChannel: PayTypeBean,
        allPayChannelList: List<PayTypeBean>
    ) {
        val selectChannelCode = mRealPaySelectChannel.channelCode
        // Without a channel code nothing is synced, and all flags stay as they are.
        if (TextUtils.isEmpty(selectChannelCode)) return

        // Every root with the same code as the selection is treated as selected; all other roots
        // are fully cleared.
        allPayChannelList.forEach { rootChannel ->

            if (selectChannelCode == rootChannel.channelCode) {

                val subChannelList = rootChannel.subChannelList
                val mSubChannelList = mRealPaySelectChannel.subChannelList
                // The sub-channel path applies only when both the root and the selection have
                // sub-channels; otherwise the root itself is checked.
                if (!subChannelList.isNullOrEmpty() && !mSubChannelList.isNullOrEmpty()) {
                    val mSelectSubChannel = mSubChannelList.firstOrNull {
                        it.isCheck || it.selected
                    }
                    var flag = false
                    val mSelectSubChannelCode = mSelectSubChannel?.channelCode
                    // If the selection has no selected sub with a code, the root's sub flags are
                    // left untouched and flag stays false.
                    if (!TextUtils.isEmpty(mSelectSubChannelCode)) {
                        subChannelList.forEach {
                            if (it.channelCode == mSelectSubChannelCode) {
                                it.isCheck = true
                                flag = true
                            } else {
                                it.isCheck = false
                            }
                        }
                    }
                    // The root is unchecked because the selection lives in its sub-channel;
                    // sub-channels are shown only when a matching code was found.
                    rootChannel.isCheck = false
                    rootChannel.isSubChannelShow = flag
                } else {
                    rootChannel.isCheck = true
                    val huabeiInfos = rootChannel.fqInfos
                    val mHuabeiInfos = mRealPaySelectChannel.fqInfos
                    if (huabeiInfos.isNullOrEmpty() || mHuabeiInfos.isNullOrEmpty()) {
                        // Without instalment lists on both sides, the check stays and the code
                        // moves on to the next root.
                        return@forEach
                    }
                    val mSelectItem = mHuabeiInfos.firstOrNull { it.selected == true }
                    val mSelectNum = mSelectItem?.fqNum
                    // The instalment with the same fqNum as the selection's selected one becomes
                    // the only selected instalment; a blank fqNum leaves the instalments
                    // unchanged.
                    if (!TextUtils.isEmpty(mSelectNum)) {
                        huabeiInfos.forEach {
                            it.selected = it.fqNum == mSelectNum
                        }
                    }
                }
            } else {
                // Non-matching roots lose every check, both their sub-channel checks and their
                // instalment selections.
                rootChannel.isCheck = false
                val subChannelList = rootChannel.subChannelList
                val huabeiInfos = rootChannel.fqInfos
                subChannelList?.forEach { it.isCheck = false }
                huabeiInfos?.forEach { it.selected = false }
            }
        }
    }
}
