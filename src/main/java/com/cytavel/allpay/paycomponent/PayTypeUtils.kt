/*
 * Builds the checkout's payment-method lists from the backend channel data and answers later
 * questions about which method is selected. The path runs from setupPayTypes, which reads the
 * default-channel setting and fixes display names, to classifyPayTypes. That method picks one
 * channel to check, either the previously chosen one, the configured default, or the first usable
 * one. It then splits every channel into a shown list and a folded list supplied by the caller.
 * The selection lives on the shared PayTypeBean objects themselves, so the find and uncheck
 * helpers read and clear the same flags later.
 */
package com.cytavel.allpay.paycomponent

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.adapter.HelloPayTypeAdapter
import com.cytavel.allpay.paycomponent.model.api.StandardCashierRequest
import com.cytavel.allpay.paycomponent.model.entity.HuaBeiInfoBean
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import com.cytavel.allpay.utils.EmptyUtils
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.allpay.utils.NumberUtils
import com.cytavel.allpay.utils.WxMiniProgramPrefs
import org.json.JSONObject
import java.math.BigDecimal

/**
 * 支付方式工具类
 */
object PayTypeUtils {

    /**
     * 参数校验：页面已结束或参数为空时返回 true
     */
    @JvmStatic
    fun isParamsInvalid(
        context: Activity,
        businessType: String,
        businessScene: String,
        payMoney: String,
        payList: List<OrderInfoBean>
    ): Boolean {
        // A page that is finishing or already destroyed counts as invalid in the same way as a
        // missing field, so callers can stop before doing any UI work.
        return context.isFinishing || context.isDestroyed
                || businessType.isEmpty() || businessScene.isEmpty()
                || payMoney.isEmpty()
                || payList.isEmpty()
    }

    /**
     * 请求参数校验
     */
    @JvmStatic
    fun isRequestInvalid(context: Activity, request: StandardCashierRequest): Boolean {
        // Same checks as isParamsInvalid, read from a request object, except that a null payList
        // is also treated as invalid.
        return (context.isFinishing || context.isDestroyed)
                || request.businessType.isEmpty()
                || request.businessScene.isEmpty()
                || request.payMoney.isEmpty()
                || request.payList.isNullOrEmpty()
    }

    /**
     * 设置所有支付账户（核心入口）
     * <p>
     * 1. 解析默认支付渠道设置
     * 2. 如果 channelList 为空，使用默认支付方式（支付宝、微信）
     * 3. 否则调用 classifyPayTypes 进行分类
     *
     * @param context         Context（用于 resolveChannelNames）
     * @param data            后端返回的收银台数据
     * @param showPayType     输出：展示在列表中的支付方式
     * @param foldPayTypeList 输出：折叠到"更多"中的支付方式
     * @param payMoney        支付金额
     * @param scan            为 true 时所有渠道都展示，不折叠
     * @param bean            之前选中的支付方式（用于回填默认选中）
     */
    @JvmStatic
    fun setupPayTypes(
        context: Context,
        data: PayTypeData,
        showPayType: MutableList<PayTypeBean>,
        foldPayTypeList: MutableList<PayTypeBean>,
        payMoney: String,
        scan: Boolean = false,
        bean: PayTypeBean? = null
    ) {
        // 0. 解析 extraInfos 中的默认支付渠道设置
        val (defaultChannel, defaultScheme) = parseDefaultChannel(data.extraInfos)

        // 1. 检查 channelList 是否可用
        val channelList = data.channelList
        // In this branch the parsed default channel and scheme are never used. The output lists
        // are cleared and refilled with the fixed two-entry set.
        if (channelList.isNullOrEmpty()) {
            // 空渠道：使用默认配置
            initDefaultPayTypes(showPayType, foldPayTypeList)
            // Only the empty-channel path clears the output lists. The classify path below appends
            // to them, so callers must pass empty lists.
            return
        }

        // 2. 补充渠道展示名称
        resolveChannelNames(context, channelList)

        // 3. 调用 classifyPayTypes 进行分类
        classifyPayTypes(
            payTypeList = channelList,
            showPayTypeList = showPayType,
            foldPayTypeList = foldPayTypeList,
            payMoney = payMoney,
            defaultChannel = defaultChannel,
            defaultScheme = defaultScheme,
            initScanPayCheck = data.defaultAutoPaySwitch,
            scan = scan,
            bean = bean
        )
    }

    /**
     * 解析 extraInfos 中的默认支付渠道设置
     *
     * @return Pair<默认渠道码, 默认花呗期数>
     */
    @JvmStatic
    fun parseDefaultChannel(extraInfos: Map<String, String>?): Pair<String, String> {
        // Both values start as empty strings, so a missing or malformed setting returns ("", "").
        // selectChannelByCode then ignores the blank code and falls through to automatic
        // selection.
        var defaultChannel = ""
        var defaultScheme = ""
        val defaultChannelSetting = extraInfos?.get("defaultChannelSetting")
        if (!defaultChannelSetting.isNullOrEmpty()) {
            try {
                // The JSONObject constructor throws on text that is not a JSON object, which is
                // caught below. optString returns "" for an absent key, so
                // '{"defaultChannel":"A"}' yields ("A", "").
                val json = JSONObject(defaultChannelSetting)
                defaultChannel = json.optString("defaultChannel")
                defaultScheme = json.optString("defaultScheme")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return Pair(defaultChannel, defaultScheme)
    }

    /**
     * 对支付渠道列表进行分类排序 — 核心业务逻辑
     *
     * @param payTypeList          待处理的渠道列表
     * @param showPayTypeList      输出：展示在列表中的支付方式
     * @param foldPayTypeList      输出：折叠到"更多"中的支付方式
     * @param payMoney             支付金额
     * @param defaultChannel       默认渠道码（来自 extraInfos.defaultChannelSetting）
     * @param defaultScheme        默认花呗期数
     * @param initScanPayCheck     各渠道的开关状态（defaultAutoPaySwitch）
     * @param scan                 为 true 时所有渠道都展示，不折叠
     * @param bean                 上一次选中的支付方式（用于回填）
     */
    @JvmStatic
    fun classifyPayTypes(
        payTypeList: List<PayTypeBean>,
        showPayTypeList: MutableList<PayTypeBean>,
        foldPayTypeList: MutableList<PayTypeBean>,
        payMoney: String,
        defaultChannel: String = "",
        defaultScheme: String = "",
        initScanPayCheck: Boolean = false,
        scan: Boolean = false,
        bean: PayTypeBean? = null
    ) {
        // The copy is shallow, so the beans stay the caller's objects. Every isCheck, fqInfos or
        // position change made below is visible through payTypeList as well.
        val list = mutableListOf<PayTypeBean>()
        list.addAll(payTypeList)
        if (EmptyUtils.isEmptyList(list)) return

        // This matches the channel by code only, so a previous choice is restored even if its
        // flags were reset. In this scenario the fold flag of the restored channel does not force
        // the lists open; only scan does.
        val isExistOfHisPayType = list.find { it.channelCode == bean?.channelCode }
        if (isExistOfHisPayType != null) {
            // 场景1：上一次选中了某渠道 → 优先使用该渠道
            checkDefaultBean(isExistOfHisPayType, payMoney, list)
            assignPayTypeGroups(list, showPayTypeList, foldPayTypeList, initScanPayCheck, scan)
        } else {
            // The second value says whether the chosen channel would be folded. When it is true,
            // every channel goes to the shown list, so the checked entry is never hidden. Example:
            // the default code matches index 2, which has checkFold true. The call returns (true,
            // true), and assignPayTypeGroups puts all channels in showPayTypeList.
            val (isExistOfDefaultPayType, subChannelCountIsNotifyCut) =
                selectChannelByCode(defaultChannel, list, defaultScheme, payMoney)
            if (isExistOfDefaultPayType) {
                // 场景2：命中默认渠道码
                assignPayTypeGroups(
                    list, showPayTypeList, foldPayTypeList,
                    initScanPayCheck, subChannelCountIsNotifyCut || scan
                )
            } else {
                // 场景3：无默认渠道 → 自动选择第一个可用的
                val selectedDefaultIsNeedToFold = selectDefaultChannel(list, payMoney)
                // selectDefaultChannel always has a non-empty list here, because the empty case
                // returned above. Its return value decides folding in the same way as the
                // default-code path.
                assignPayTypeGroups(list, showPayTypeList, foldPayTypeList, initScanPayCheck, selectedDefaultIsNeedToFold || scan)
            }
        }
    }

    /**
     * 回填上一次选中的渠道；若它是余额且余额不足，则改选列表第一个渠道（第一个是余额时选第二个）
     */
    @JvmStatic
    private fun checkDefaultBean(
        bean: PayTypeBean,
        payMoney: String,
        list: List<PayTypeBean>
    ) {
        // If the previous choice is a balance that no longer covers payMoney, the first entry is
        // checked instead. When that first entry is itself the balance, the second is checked. A
        // one-entry list in that state ends with nothing checked.
        if (bean.isBalanceChannel() && !bean.isBalanceEnough(payMoney)) {
            if (!list[0].isBalanceChannel()) {
                list[0].isCheck = true
            } else if (list.size > 1) {
                list[1].isCheck = true
            }
        } else {
            bean.isCheck = true
        }
    }

    /**
     * 根据渠道码定位并选中特定渠道
     *
     * @param channelCode    目标渠道码
     * @param list           渠道列表
     * @param fqNum          花呗期数
     * @param payMoney       支付金额
     * @return Pair<是否找到了目标渠道, 是否需要展开折叠区域>
     */
    @JvmStatic
    private fun selectChannelByCode(
        channelCode: String?,
        list: List<PayTypeBean>,
        fqNum: String?,
        payMoney: String,
    ): Pair<Boolean, Boolean> {
        var isExistOfDefaultPayType = false
        var subChannelCountIsNotifyCut = false

        // A null, empty or blank code matches nothing, so the method returns (false, false).
        if (!channelCode.isNullOrBlank()) {
            val currentDefaultChannelIndex = list.indexOfFirst { it.channelCode == channelCode }
            if (currentDefaultChannelIndex >= 0) {
                isExistOfDefaultPayType = true
                val defaultPayType = list[currentDefaultChannelIndex]
                // For a balance channel the choice is handed to selectDefaultChannel, which
                // applies the balance-sufficiency rules starting from the first list entry. Its
                // fold result is reported back.
                if (defaultPayType.isBalanceChannel()) {
                    // 余额支付：检查余额是否充足
                    subChannelCountIsNotifyCut = selectDefaultChannel(list, payMoney)
                } else {
                    defaultPayType.isCheck = true
                    subChannelCountIsNotifyCut = defaultPayType.checkFold
                    // The scheme is matched against each fqInfos entry's fqNum, and only the first
                    // match is marked. A scheme with no match leaves all installments unselected.
                    if (!fqNum.isNullOrBlank()) {
                        defaultPayType.fqInfos?.find { it.fqNum == fqNum }?.selected = true
                    }
                }
            }
        }

        return Pair(isExistOfDefaultPayType, subChannelCountIsNotifyCut)
    }

    /**
     * 默认渠道选择逻辑（无指定默认渠道或默认渠道不可用）
     *
     * 1. 如果首选是余额 → 检查余额是否充足
     * 2. 如果不充足 → 使用第二个渠道
     * 3. 如果是银行卡列表类型则默认选中第一张卡
     * 4. 花呗：如果 fqInfos 非空，默认选中第一期
     *
     * @param list      渠道列表
     * @param payMoney  支付金额
     * @return 是否需要将选中的渠道展开到折叠区域
     */
    @JvmStatic
    private fun selectDefaultChannel(
        list: List<PayTypeBean>,
        payMoney: String
    ): Boolean {
        // The first entry is read without a size check. Callers guarantee a non-empty list.
        if (list[0].isBalanceChannel()) {
            if (list[0].isBalanceEnough(payMoney)) {
                // 余额充足 → 选中余额
                list[0].isCheck = true
                return list[0].checkFold
            } else {
                // 余额不足 → 选第二个渠道
                if (list.size >= 2) {
                    list[1].isCheck = true
                    // 银行卡默认选中第一张
                    if (!list[1].subChannelList.isNullOrEmpty()) {
                        list[1].isSubChannelShow = true
                        list[1].isCheck = false
                        list[1].subChannelList?.get(0)?.isCheck = true
                    }
                    // 花呗默认选中第一期
                    if (!list[1].fqInfos.isNullOrEmpty()) {
                        list[1].fqInfos?.get(0)?.selected = true
                    }
                    return list[1].checkFold
                }
            }
        } else {
            // 首选不是余额 → 直接选中
            list[0].isCheck = true
            if (!list[0].subChannelList.isNullOrEmpty()) {
                list[0].isSubChannelShow = true
                list[0].isCheck = false
                list[0].subChannelList?.get(0)?.isCheck = true
            }
            // 花呗默认选中第一期
            if (!list[0].fqInfos.isNullOrEmpty()) {
                list[0].fqInfos?.get(0)?.selected = true
            }
            return list[0].checkFold
        }
        // Reached only when the first entry is an insufficient balance and there is no second
        // entry. Nothing is checked and no unfolding is requested.
        return false
    }

    /**
     * 将分类好的渠道列表分配到"展示"和"折叠"两个组
     */
    @JvmStatic
    private fun assignPayTypeGroups(
        list: List<PayTypeBean>,
        showPayTypeList: MutableList<PayTypeBean>,
        foldPayTypeList: MutableList<PayTypeBean>,
        initScanPayCheck: Boolean = false,
        scan: Boolean = false,
    ) {
        // position records the index in the full combined list, not within the shown or folded
        // group. Every bean receives the same switchStates value.
        list.forEachIndexed { index, payTypeBean ->
            payTypeBean.position = index
            payTypeBean.switchStates = initScanPayCheck
            // When scan is true, folding is ignored entirely. Otherwise each bean lands in exactly
            // one of the two lists according to its checkFold flag.
            if (scan) {
                showPayTypeList.add(payTypeBean)
            } else {
                val foldTypeBean = if (payTypeBean.checkFold) payTypeBean else null
                if (foldTypeBean != null) {
                    foldPayTypeList.add(payTypeBean)
                }
                if (foldTypeBean == null) {
                    showPayTypeList.add(payTypeBean)
                }
            }
        }
    }

    /**
     * 检查余额是否充足
     *
     * @param payMoney 支付金额
     * @param balance  当前余额
     * @return 余额是否 ≥ 支付金额
     */
    @JvmStatic
    fun isBalanceEnough(payMoney: String, balance: String): Boolean {
        // A payMoney that NumberUtils rejects gives false without any parse attempt. A non-numeric
        // balance throws inside the try and also gives false.
        if (!NumberUtils.isNumeric(payMoney)) {
            return false
        }
        return try {
            val payBigDecimal = BigDecimal(payMoney)
            val balanceBigDecimal = BigDecimal(balance)
            // BigDecimal comparison ignores scale, so payMoney "12.50" against balance "12.5" is
            // equal and counts as enough.
            balanceBigDecimal >= payBigDecimal
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 初始化默认支付方式列表
     * <p>
     * 当后端未返回支付渠道列表时，默认展示支付宝和微信
     *
     * @param showPayTypeList 输出：展示列表
     * @param foldPayTypeList 输出：折叠列表
     */
    @JvmStatic
    fun initDefaultPayTypes(
        showPayTypeList: MutableList<PayTypeBean>,
        foldPayTypeList: MutableList<PayTypeBean>,
    ) {
        // Both lists are emptied first, so repeated calls do not duplicate the fallback entries.
        showPayTypeList.clear()
        foldPayTypeList.clear()

        // 支付宝
        val aliPayBean = PayTypeBean()
        // Only the first fallback entry is checked and shown. The second is unchecked and folded,
        // with positions 0 and 1 matching what assignPayTypeGroups would give.
        aliPayBean.isCheck = true
        aliPayBean.channelCode = PayTypeEnum.ALI_PAY.channelCode
        aliPayBean.checkFold = false
        aliPayBean.payChannel = PayTypeEnum.ALI_PAY.payTypeName
        aliPayBean.position = 0
        aliPayBean.icon = "https://cdn.pay.example/channel_001.png"
        showPayTypeList.add(aliPayBean)

        // 微信
        val weChatBean = PayTypeBean()
        weChatBean.channelCode = PayTypeEnum.WECHAT_PAY.channelCode
        weChatBean.checkFold = true
        weChatBean.payChannel = PayTypeEnum.WECHAT_PAY.payTypeName
        weChatBean.position = 1
        weChatBean.icon = "https://cdn.pay.example/channel_002.png"
        foldPayTypeList.add(weChatBean)
    }

    /**
     * 构建默认支付渠道设置 Map（用于 extraInfos）
     *
     * <p>
     * 从 defaultChannelSetting JSON 中取出 defaultChannel 和 defaultScheme，
     * 重新序列化后放入 "defaultChannelSetting" 键下。
     *
     * @param defaultChannelSetting  defaultChannelSetting JSON 字符串
     * @return extraInfos Map
     */
    @JvmStatic
    fun buildDefaultChannelSetting(
        defaultChannelSetting: String,
    ): Map<String, String> {
        // Invalid JSON throws here and is not caught, unlike parseDefaultChannel. Missing keys
        // become "", and the output can be read back by parseDefaultChannel.
        val data = JSONObject(defaultChannelSetting)
        val map = HashMap<String, String>()
        val channelSetting = HashMap<String, String>()
        channelSetting["defaultChannel"] = data.optString("defaultChannel")
        channelSetting["defaultScheme"] = data.optString("defaultScheme")

        map["defaultChannelSetting"] = JsonUtils.toJson(channelSetting)
        return map
    }

    /**
     * 在前后两个分组列表中查找当前选中的支付方式
     *
     * <p>
     * 同时检查展示列表和折叠列表，以及嵌套的 subChannelList（银行卡子列表）。
     * 命中项带有非空 subChannelList 时，返回其中选中的子项。
     *
     * @param showPayTypeList 展示列表
     * @param foldPayTypeList 折叠列表
     * @return 选中的支付方式（含嵌套子项），或 null
     */
    @JvmStatic
    fun findCheckedPayType(
        showPayTypeList: List<PayTypeBean>,
        foldPayTypeList: List<PayTypeBean>,
    ): PayTypeBean? {
        // The shown list is searched before the folded one, and a parent counts as a hit when it
        // or any of its sub-channels is checked. The first hit wins.
        var defaultPayType = showPayTypeList.find { it.isCheck || it.subChannelList?.any { subChannel -> subChannel.isCheck } == true }
        if (defaultPayType == null) {
            defaultPayType = foldPayTypeList.find { it.isCheck || it.subChannelList?.any {  subChannel -> subChannel.isCheck } == true }
        }

        // For a hit with sub-channels, the result is the checked sub-channel rather than the
        // parent. If only the parent is checked, this find returns null.
        if (!defaultPayType?.subChannelList.isNullOrEmpty()) {
            defaultPayType = defaultPayType?.subChannelList?.find { it.isCheck }
        }
        return defaultPayType
    }

    /**
     * 在花呗信息列表中查找已选中的期数
     *
     * @param fqInfos 花呗信息列表
     * @return 选中的花呗期数，或 null
     */
    @JvmStatic
    fun findSelectedFqInfo(fqInfos: List<HuaBeiInfoBean>?): HuaBeiInfoBean? {
        // Returns the first installment whose selected flag equals true. A null or empty list
        // gives null.
        if (fqInfos.isNullOrEmpty()) return null
        return fqInfos.find {
            val selected = it.selected
            selected == true }
    }

    /**
     * 查找列表中被选中的支付方式的下标位置
     *
     * <p>
     * 同时检查主项和 subChannelList 子项。
     *
     * @param list 渠道列表
     * @return 选中项的下标，未找到返回 -1
     */
    @JvmStatic
    fun findCheckedIndex(list: List<PayTypeBean>): Int {
        // A checked sub-channel reports its parent's index, so the result always indexes the
        // top-level list.
        for ((index, item) in list.withIndex()) {
            if (item.isCheck) return index
            val checkedSubItem = item.subChannelList?.find { it.isCheck }
            if (checkedSubItem != null) return index
        }
        return -1
    }

    /**
     * -1 is the not-found value returned by findCheckedIndex.
     */
    @JvmStatic
    fun isValidIndex(checkedIndex: Int): Boolean {
        return checkedIndex != -1
    }

    /**
     * 取消所有渠道的选中状态
     *
     * @param mAdapter      RecyclerView adapter
     * @param payTypeList   渠道列表
     */
    @JvmStatic
    fun uncheckAll(
        mAdapter: HelloPayTypeAdapter,
        payTypeList: List<PayTypeBean>?,
    ) {
        // Nothing changes while the adapter holds no data. Only top-level isCheck flags are
        // cleared; sub-channel and installment flags stay as they are.
        if (mAdapter.data.size > 0 && payTypeList != null) {
            for (bean in payTypeList) {
                if (bean.isCheck) {
                    bean.isCheck = false
                }
            }
        }
    }

    /**
     * 如果渠道码命中配置的渠道列表，延迟 2 秒后执行重载回调
     *
     * <p>
     * 从 AllPayConfigManager 获取渠道配置 JSON，解析后判断是否包含该渠道码。
     *
     * @param channelCode   当前选中的渠道码
     * @param onReload      重载操作回调
     */
    @JvmStatic
    fun reloadOnChannelChanged(
        channelCode: String,
        onReload: () -> Unit,
    ) {
        // The configured value is parsed as a JSON array of channel-code strings. A null at any
        // step of the config chain, or an empty value, skips the reload.
        val value = AllPayConfigManager.config?.runtime?.channelConfigProvider?.channelName
        if (!value.isNullOrEmpty()) {
            val fromJsonList = JsonUtils.fromJsonList(value, String::class.java)
            if (fromJsonList != null && fromJsonList.contains(channelCode)) {
                // The callback is posted to the main looper, so it runs on the UI thread 2000 ms
                // later even when called from another thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    onReload.invoke() }, 2000)
            }
        }
    }

    /**
     * 对 userName 非空的渠道重新获取展示用的渠道名称
     *
     * @param context       上下文
     * @param payTypeList   渠道列表
     */
    private fun resolveChannelNames(
        context: Context,
        payTypeList: List<PayTypeBean>?,
    ) {
        val config = AllPayConfigManager.config
        // Names are left untouched when there is no config or when loggingEnabled is true.
        if (config == null || config.loggingEnabled) return

        payTypeList?.forEach { t ->
            if (!t.userName.isNullOrEmpty()) {
                // Only channels with a non-empty userName get payChannel replaced. This runs
                // before classification, so the grouped beans already carry the resolved names.
                t.payChannel = WxMiniProgramPrefs.getDisplayName(context, t.channelCode)
            }
        }
    }
}
