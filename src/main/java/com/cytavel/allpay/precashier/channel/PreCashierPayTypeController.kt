/*
 * Shows a bottom dialog that lists payment channels and reports the channel the user picks through
 * a callback. show() splits the request's channel list into visible and folded lists and records
 * the checked index. It then builds a HelloPayTypeAdapter over the visible list inside a reused
 * PreCashierView, and creates and shows a reused BottomDialog. Row clicks, the adapter's selection
 * hooks and the "more" row all work on the shared lists and selectedIndex. Any selection invokes
 * the callback, sends a tracking event and dismisses the dialog.
 */
package com.cytavel.allpay.precashier.channel

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.allpay.R
import com.cytavel.allpay.paycomponent.adapter.HelloPayTypeAdapter
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.paycomponent.view.BottomDialog
import com.cytavel.allpay.precashier.entity.PreCashierDialogRequest
import com.cytavel.allpay.precashier.tracking.PreCashierTracker
import com.cytavel.allpay.precashier.view.PreCashierView
import java.lang.ref.WeakReference

class PreCashierPayTypeController {

    private var activityRef: WeakReference<Activity>? = null
    private var dialog: BottomDialog? = null
    private var cashierView: PreCashierView? = null
    private var channelCallback: ((PayTypeBean?) -> Unit)? = null
    private var request: PreCashierDialogRequest? = null
    private val visibleChannels = mutableListOf<PayTypeBean>()
    private val hiddenChannels = mutableListOf<PayTypeBean>()
    /**
     * Index of the checked row, where -1 means none; handleItemClick's range check skips
     * unchecking when it is out of range.
     */
    private var selectedIndex = -1

    fun show(activity: Activity, request: PreCashierDialogRequest, callback: ((PayTypeBean?) -> Unit)) {
        // When the request is not available, no dialog is shown and the callback gets the current
        // selected channel at once.
        if (!request.isAvailable()) {
            callback(request.selectedChannel)
            return
        }
        channelCallback = callback
        // Both lists are fields reused across show() calls, so they are cleared to drop channels
        // from an earlier request.
        visibleChannels.clear()
        hiddenChannels.clear()
        this.request = request

        // These non-null assertions, and the one on selectedChannel below, throw
        // NullPointerException if an available request lacks payChannelData, channelList or
        // selectedChannel.
        val payChannelData = request.payChannelData!!
        val channelList = payChannelData.channelList!!
        val cashierSnapshot = request.preCashierRequest
        // A null or empty amount becomes "0": null gives "" from orEmpty(), and ifEmpty turns ""
        // into "0".
        val payAmount = cashierSnapshot?.amount.orEmpty().ifEmpty { "0" }
        PreCashierChannelUtils.splitChannelLists(
            context = activity,
            selectedChannel = request.selectedChannel!!,
            channelList = channelList,
            showList = visibleChannels,
            foldList = hiddenChannels,
            payMoney = payAmount
        )
        selectedIndex = PreCashierChannelUtils.indexOfCheckedChannel(channelList)
        setupCashierView(activity, payAmount, payChannelData)
        createDialog(activity)
        showDialog()
    }

    private fun createDialog(activity: Activity) {
        if (dialog == null) {
            dialog = BottomDialog(activity, R.style.payDialog)
        }
    }

    private fun setupCashierView(activity: Activity, payAmount: String, payChannelData: PayTypeData) {
        // The view is created once and kept, but every show() gives it a new adapter and new
        // listeners.
        if (cashierView == null) {
            cashierView = PreCashierView(activity)
        }
        val view = cashierView ?: return
        val adapter = HelloPayTypeAdapter(payAmount, visibleChannels, 2)
        adapter.setOnItemClickListener { clickedAdapter, itemView, position ->
            handleItemClick(adapter, payAmount, clickedAdapter, itemView, position)
        }
        adapter.onItemSelected = { position ->
            notifyChannelSelected(adapter.getItem(position))
        }
        // Unlike onItemSelected, this hook marks the item checked before notifying.
        adapter.onHuabeiSelected = { position ->
            val item = adapter.getItem(position)
            item?.isCheck = true
            notifyChannelSelected(item)
        }
        view.setListAdapter(adapter)
        // The "more" row appears only when splitting folded at least one channel.
        if (hiddenChannels.isNotEmpty()) {
            val activityPop = payChannelData.hasActivityPop
            val title = payChannelData.moreChannelTip.orEmpty()
            val desc = payChannelData.foldPromptTag.orEmpty()
            view.addMoreChannelView(activityPop, title, desc)
            view.onMorePayChannelViewClickListener = {
                appendHiddenChannels(adapter)
            }
        }
        view.onCancelListener = {
            dismissDialog()
        }
        view.attachAdapter(selectedIndex)
    }

    private fun handleItemClick(
        adapter: HelloPayTypeAdapter,
        payAmount: String,
        clickedAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // A click on a balance channel whose balance is not enough for payAmount is ignored.
        val item = adapter.getItem(position) ?: return
        if (item.isBalanceChannel()) {
            if (!item.isBalanceEnough(payAmount)) {
                return
            }
        }
        // A channel with sub channels only expands or collapses them while none is checked
        val subChannelList = item.subChannelList
        if (!subChannelList.isNullOrEmpty()) {
            val isSubChannelChecked = subChannelList.any { it.isCheck }
            if (!isSubChannelChecked) {
                adapter.data[position].apply {
                    isSubChannelShow = !isSubChannelShow
                }
                adapter.notifyItemChanged(position)
            }
            // The click also returns when a sub channel is already checked, so the parent row
            // never notifies on its own.
            return
        }
        // Rows with fqInfos are not selected by a plain click and are left to the adapter's
        // selection hooks.
        if (!item.fqInfos.isNullOrEmpty()) {
            return
        }
        // Example: with selectedIndex 1, a click on row 3 checks row 3, unchecks row 1 along with
        // its sub channels and fqInfos, and sets selectedIndex to 3. A click on the already
        // selected row only notifies again.
        if (selectedIndex != position) {
            item.isCheck = true
            if (selectedIndex in 0..adapter.data.size - 1) {
                adapter.getItem(selectedIndex)?.let {
                    it.isCheck = false
                    uncheckSubChannels(it)
                }
            }
            selectedIndex = position
        }
        notifyChannelSelected(item)
    }

    private fun uncheckSubChannels(payType: PayTypeBean) {
        if (!payType.subChannelList.isNullOrEmpty()) {
            payType.subChannelList?.forEach {
                it.isCheck = false
            }
        }
        if (!payType.fqInfos.isNullOrEmpty()) {
            payType.fqInfos?.forEach {
                it.selected = false
            }
        }
    }

    /**
     * Each folded channel is inserted at its own position field, and every insert shifts the rows
     * after it.
     */
    private fun appendHiddenChannels(adapter: HelloPayTypeAdapter) {
        hiddenChannels.forEach { channel ->
            adapter.addData(channel.position, channel)
        }
    }

    /**
     * A null channel skips the callback and tracking, but the dialog is still dismissed.
     */
    private fun notifyChannelSelected(payType: PayTypeBean?) {
        if (payType != null) {
            channelCallback?.invoke(payType)
            PreCashierTracker.trackSwitchClick()
        }
        dismissDialog()
    }

    private fun showDialog() {
        val activity = activityRef?.get()
        // Does nothing if the held activity is being destroyed or finishing.
        if (activity != null && (activity.isDestroyed || activity.isFinishing)) {
            return
        }
        if (dialog?.isShowing == true) {
            return
        }
        val contentView = cashierView ?: return
        // The page view is tracked only if setContentView and show return without throwing. Any
        // exception is printed and swallowed.
        try {
            dialog?.setContentView(contentView)
            dialog?.show()
            PreCashierTracker.trackPageView(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissDialog() {
        val activity = activityRef?.get()
        if (activity != null && (activity.isDestroyed || activity.isFinishing)) {
            return
        }
        // The page-out event is sent only when the dialog is actually showing, so it pairs with
        // the page view from showDialog.
        if (dialog?.isShowing == true) {
            try {
                PreCashierTracker.trackPageView(false)
                dialog?.dismiss()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
