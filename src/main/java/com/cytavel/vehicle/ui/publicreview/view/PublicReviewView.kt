/*
 * Fetches a review question for an order through ReviewRepository and shows one of four child
 * review views, chosen by the style the answer carries. submitReview builds the request, copies
 * its own inputs back onto the returned entity and hands it to showStyleView. showStyleView
 * replaces all children with the matching view, stores the answer and state callbacks, and reports
 * through onShown. showDelayed and hideDelayed later act on the stored style and child view and
 * report the new state through the stored callback. The request scope is cancelled when the view
 * leaves the window.
 */
package com.cytavel.vehicle.ui.publicreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.publicreview.ReviewRepository
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewParamEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 公共评价view
 */
class PublicReviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    /**
     * The four style strings are compared with entity.style in showStyleView, and the VIEW_STATE
     * values are what the viewStateChange callbacks receive.
     */
    companion object {

        /**
         * 评价样式-点赞点踩样式
         */
        const val POS_AND_NAG_ICON = "posAndNagIcon"

        /**
         * 评价样式-点赞点踩样式
         */
        const val POS_AND_NAG_TEXT = "posAndNagText"

        /**
         * 评价样式-nps
         */
        const val NPS = "nps"

        /**
         * 评价样式-拼单池化
         */
        const val PACK_ORDER_YES_OR_NO = "packOrderYesOrNo"

        //点赞点踩评价风格一
        const val STYLE_CODE_1 = 1

        //点赞点踩评价风格二
        const val STYLE_CODE_2 = 2

        //点赞点踩评价风格三
        const val STYLE_CODE_3 = 3

        //欢生单点赞点踩评价风格四
        const val STYLE_CODE_4 = 4

        //欢生单点赞点踩评价风格五
        const val STYLE_CODE_5 = 5

        //欢生单点赞点踩评价风格六
        const val STYLE_CODE_6 = 6

        //欢生单点赞点踩评价风格七
        const val STYLE_CODE_7 = 7

        //点赞选项
        const val OPTION_CODE_1 = 1
        const val OPTION_CODE_2 = 2

        //点踩选项
        const val OPTION_CODE_3 = 3
        const val OPTION_CODE_4 = 4
        const val OPTION_CODE_5 = 5
        const val OPTION_CODE_6 = 6

        //评价View状态
        const val VIEW_STATE_SHOW = 0
        const val VIEW_STATE_DEFAULT = 1
        const val VIEW_STATE_HIDE = 2

        //评价菜单选择样式
        const val SELECT_MODE_SINGLE = 1
        const val SELECT_MODE_MULTI = 2

    }

    init {
        // The inflated content stays until a supported style arrives, because only those branches
        // call removeAllViews.
        LayoutInflater.from(context).inflate(R.layout.view_public_review, this)
    }

    /**
     * Holds POS_AND_NAG_ICON until showStyleView runs, so a delayed call made earlier finds no
     * child view and only fires the callback.
     */
    private var currentStyle = POS_AND_NAG_ICON

    /**
     * Each of these four references is set to a new instance whenever its style is shown and is
     * not cleared when another style replaces it; the delayed methods read one only when
     * currentStyle matches.
     */
    var publicReviewPosAndNagView: PublicReviewPosAndNagView? = null

    var publicReviewNPSView: PublicReviewNPSView? = null

    var publicReviewPosAndNagTextView: PublicReviewPosAndNagTextView? = null

    var publicReviewPosAndNagPackagePoolingView: PublicReviewPosAndNagPackagePoolingView? = null

    /**
     * submitReview goes through this with a safe call, so setting it to null turns submitReview
     * into a no-op.
     */
    var coroutine: JobScope? = JobScope()

    /**
     * Both are set in showStyleView before the style check, so they are replaced even for an
     * unknown style but keep their old values when the request fails.
     */
    var afterAnswerCallback: ((Int, String) -> Unit)? = null
    var viewStateChangeCallback: ((Int) -> Unit)? = null

    fun submitReview(
        bizType: String,
        orderGuid: String,
        positionCode: Int = 1,
        userType: Int = 1,
        journeyLineId: String = "",
        list: List<String>? = null,
        usedHelloNavigator: Boolean? = null,
        onShown: ((Boolean, Int, String) -> Unit)? = null,
        afterAnswer: ((Int, String) -> Unit)? = null,
        viewStateChange: ((Int) -> Unit)? = null,
        source: Int? = null,
        hitchRate: Int? = null,
        packageId: String? = null,//拼单单ID
        style: String? = null,
    ) {
        // Does nothing once coroutine is null. After onDetachedFromWindow cancels it, a later call
        // may also start no request, depending on how JobScope treats launch after cancel.
        // On the main thread: the answer is bound to this view and its children.
        coroutine?.launch(Dispatchers.Main) {
            var entity: ReviewInfoEntity? = null
            val param = ReviewParamEntity()
            param.bizType = bizType
            param.orderGuid = orderGuid
            param.userType = userType
            param.positionCode = positionCode
            param.journeyLineId = journeyLineId
            param.paxOrderIdList = list
            param.usedHelloNavigator = usedHelloNavigator
            param.source = source
            param.hitchRate = hitchRate
            param.packageId = packageId
            // On a failed result, entity stays null and the fallback branch below runs.
            val result = ReviewRepository.getReviewInfo(param)

            if (result.isSuccess) {
                entity = result.data
            }
            // The caller's inputs overwrite the matching fields of the server's entity, so the
            // child views see the same order data that was sent.
            entity?.let {
                it.bizType = bizType
                it.orderGuid = orderGuid
                it.positionCode = positionCode
                it.userType = userType
                it.journeyLineId = journeyLineId
                it.paxOrderIdList = list
                it.source = source
                it.hitchRate = hitchRate
                it.packageId = packageId
                // A non-null caller style wins over the server's. For example, passing "nps" shows
                // the NPS view whatever style was returned; with null, the returned style is kept.
                style?.let { _ ->
                    it.style = style
                }

                showStyleView(it, onShown, afterAnswer, viewStateChange, bizType)
            } ?: run {
                // This matches the unknown-style branch: onShown gets false, index -1 and an empty
                // qid, and the state becomes VIEW_STATE_SHOW.
                onShown?.invoke(false, -1, "")
                viewStateChange?.invoke(VIEW_STATE_SHOW)
            }

        }
    }

    /**
     * 展示不同样式评价视图
     */
    private fun showStyleView(
        entity: ReviewInfoEntity,
        onShown: ((Boolean, Int, String) -> Unit)? = null,
        afterAnswer: ((Int, String) -> Unit)? = null,
        viewStateChange: ((Int) -> Unit)? = null,
        from: String,
    ) {
        // Stored before the branch, so an unknown style also ends up here, and the delayed methods
        // then only invoke the callback.
        currentStyle = entity.style
        afterAnswerCallback = afterAnswer
        viewStateChangeCallback = viewStateChange
        when (entity.style) {
            POS_AND_NAG_ICON -> {
                // Clears the previous child and the inflated layout, so each call shows exactly
                // one freshly created review view.
                removeAllViews()
                publicReviewPosAndNagView = PublicReviewPosAndNagView(context)
                publicReviewPosAndNagView?.let {
                    addView(it)
                    // Only this style's view also receives the bizType as its source.
                    it.bindData(this, entity, from)
                }
                onShown?.invoke(true, entity.selectIndex, entity.qid)
            }
            POS_AND_NAG_TEXT -> {
                removeAllViews()
                publicReviewPosAndNagTextView = PublicReviewPosAndNagTextView(context)
                publicReviewPosAndNagTextView?.let {
                    addView(it)
                    it.bind(this, entity)
                }
                onShown?.invoke(true, entity.selectIndex, entity.qid)
            }
            PACK_ORDER_YES_OR_NO -> {
                removeAllViews()
                publicReviewPosAndNagPackagePoolingView = PublicReviewPosAndNagPackagePoolingView(context)
                publicReviewPosAndNagPackagePoolingView?.let {
                    addView(it)
                    it.bind(this, entity)
                }
                onShown?.invoke(true, entity.selectIndex, entity.qid)
            }
            NPS -> {
                //nps评分
                removeAllViews()
                publicReviewNPSView = PublicReviewNPSView(context)
                publicReviewNPSView?.let {
                    addView(it)
                    it.bindReview(this, entity)
                }
                onShown?.invoke(true, entity.selectIndex, entity.qid)
            }
            else -> {
                // Existing children are left in place here.
                onShown?.invoke(false, -1, "")
                viewStateChange?.invoke(VIEW_STATE_SHOW)
            }
        }
    }

    /**
     * 延迟2秒后更新评价视图状态
     */
    fun showDelayed() {
        // Runs 2000 ms later on the view's message queue, and each call posts its own action. Only
        // the icon and NPS styles get onConfirm; the text and package-pooling styles only trigger
        // the VIEW_STATE_SHOW callback.
        postDelayed({
            if (currentStyle == POS_AND_NAG_ICON) {
                publicReviewPosAndNagView?.onConfirm()
            } else if (currentStyle == NPS) {
                publicReviewNPSView?.onConfirm()
            }
            viewStateChangeCallback?.invoke(VIEW_STATE_SHOW)
        }, 2000)
    }

    /**
     * 延迟2秒后更新评价视图状态
     */
    fun hideDelayed() {
        // The mirror of showDelayed: after 2000 ms it calls onCancel for the icon or NPS style and
        // reports VIEW_STATE_HIDE.
        postDelayed({
            if (currentStyle == POS_AND_NAG_ICON) {
                publicReviewPosAndNagView?.onCancel()
            } else if (currentStyle == NPS) {
                publicReviewNPSView?.onCancel()
            }
            viewStateChangeCallback?.invoke(VIEW_STATE_HIDE)
        }, 2000)
    }

    fun reset() {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling stops a request still in flight, so showStyleView and the callbacks do not
        // run for a view that has left the window.
        coroutine?.cancel()
    }

}
