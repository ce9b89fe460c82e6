/*
 * A yes/no review widget that shows one of two layouts: a question with two choices before the
 * user answers, or the chosen option afterwards. bindData stores the parent view and the review
 * entity, applies ecotaxi styling and picks the layout by selectIndex. Tapping a choice calls
 * submitAnswer, which sends the choice's index through ReviewRepository on the parent's coroutine
 * scope. On success it shows the feedback row, fills the after layout and calls the parent's
 * afterAnswerCallback. bindData must run before any tap, because taps read answerIndex and
 * reviewInfo.
 */
package com.cytavel.vehicle.ui.publicreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.publicreview.ReviewListener
import com.cytavel.vehicle.ui.publicreview.ReviewRepository
import com.cytavel.vehicle.ui.publicreview.model.entity.ChooseInfo
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import com.cytavel.vehicle.ui.shadowview.ShadowLinearLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 公共评价组件 正负向类型
 */
class PublicReviewPosAndNagView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ReviewListener {

    /**
     * Supplies the coroutine scope and afterAnswerCallback; while it is null, submitAnswer
     * launches nothing.
     */
    private var parentView: PublicReviewView? = null
    private var reviewInfo: ReviewInfoEntity? = null // 评价数据

    /**
     * Both layouts are inflated once and reused, so each bind removes the current child and adds
     * one of these again.
     */
    private var beforeView: View? = null
    private var afterView: View? = null
    /**
     * Positions follow the order of chooses: if the choices carry indexes 3 and 7, answerIndex is
     * [3, 7] and tapping the second option submits 7.
     */
    private val answerIndex = mutableListOf<Int>()  // 保存选项的index，用于提交评价

    init {
        // 评价前页面
        beforeView = LayoutInflater.from(context).inflate(R.layout.view_public_review_pos_and_nag_view_before, null)
        // 评价后页面
        afterView = LayoutInflater.from(context).inflate(R.layout.view_public_review_pos_and_nag_view_after, null)
        // Listeners are attached once in init; since the layouts are never re-inflated, later
        // binds reuse them.
        bindClickListeners()
    }

    /**
     * 绑定点击事件
     */
    private fun bindClickListeners() {
        val llSelectYes = beforeView?.findViewById<View>(R.id.llSelectYes)
        llSelectYes?.setOnClickListener { onSelectYes(it) }

        val llSelectNot = beforeView?.findViewById<View>(R.id.llSelectNot)
        llSelectNot?.setOnClickListener { onSelectNot(it) }
    }

    /**
     * 点击第一个Item
     */
    private fun onSelectYes(view: View) {
        // Sends the first choice's stored index, not the position 0 itself.
        submitAnswer(answerIndex[0])
    }

    /**
     * 点击第二个Item
     */
    private fun onSelectNot(view: View) {
        // Sends the second choice's stored index.
        submitAnswer(answerIndex[1])
    }

    /**
     * data 数据内容
     */
    fun bindData(parentView: PublicReviewView, data: ReviewInfoEntity?, bizType: String) {
        this.parentView = parentView
        this.reviewInfo = data
        data?.let {
            // ecotaxi 样式调整
            if (bizType == "ecotaxi") {
                // For ecotaxi the card background and option shadows are removed and the question
                // is enlarged. Nothing here restores them, so they stay in place for later binds
                // on the same instance.
                beforeView?.findViewById<RelativeLayout>(R.id.rlViewPublicReviewPosAndNagViewBefore)?.background = null
                beforeView?.findViewById<ShadowLinearLayout>(R.id.llSelectYes)?.setShadowElevation(0)
                beforeView?.findViewById<ShadowLinearLayout>(R.id.llSelectNot)?.setShadowElevation(0)
                beforeView?.findViewById<TextView>(R.id.tvQuestion)?.textSize = 18f
                afterView?.findViewById<RelativeLayout>(R.id.rlViewPublicReviewPosAndNagViewAfter)?.background = null
            }

            // A selectIndex of -1 marks the question as unanswered, so the choice layout is shown.
            if (it.selectIndex == -1) {
                this.removeAllViews()
                this.addView(beforeView)
                // Shows both options and hides feedback again, undoing what a previous successful
                // submit did to the reused layout.
                beforeView?.findViewById<View>(R.id.llSelectYes)?.visibility = View.VISIBLE
                beforeView?.findViewById<View>(R.id.llSelectNot)?.visibility = View.VISIBLE
                beforeView?.findViewById<View>(R.id.llFeedback)?.visibility = View.GONE
                beforeView?.findViewById<TextView>(R.id.tvQuestion)?.text = it.desc
                it.chooses?.let { chooses ->
                    answerIndex.clear()
                    for (choose in chooses) {
                        // answerIndex is rebuilt on each unanswered bind, so positions 0 and 1
                        // always hold the current binding's indexes.
                        answerIndex.add(choose.index)
                    }

                    // Only the first two choices fill the yes and not slots. Any further choices
                    // are added to answerIndex but never shown.
                    val chooseInfo1 = chooses[0]
                    val chooseInfo2 = chooses.get(1)

                    val request1 = Glide.with(context).load(chooseInfo1.icon)
                    request1.into(beforeView?.findViewById<ImageView>(R.id.ivIconYes))

                    val request2 = Glide.with(context).load(chooseInfo2.icon)
                    request2.into(beforeView?.findViewById<ImageView>(R.id.ivIconNot))

                    beforeView?.findViewById<TextView>(R.id.tvTextYes)?.text = chooseInfo1.desc
                    beforeView?.findViewById<TextView>(R.id.tvTextNot)?.text = chooseInfo2.desc
                }
            } else {
                this.removeAllViews()
                this.addView(afterView)
                afterView?.findViewById<TextView>(R.id.tvQuestion)?.text = it.desc
                it.chooses?.let { chooses ->
                    var targetChoose: ChooseInfo? = null
                    // When several choices share an index, the last match wins. With no match, the
                    // icon and text of the after layout stay as they were.
                    for (choose in chooses) {
                        if (choose.index == it.selectIndex) {
                            targetChoose = choose
                        }
                    }

                    targetChoose?.let {
                        val request = Glide.with(context).load(it.icon)
                        request.into(afterView?.findViewById<ImageView>(R.id.ivIconSelect))

                        afterView?.findViewById<TextView>(R.id.tvTextSelect)?.text = it.desc
                    }
                }
            }
        }
    }

    /**
     * 提交当前评价
     */
    private fun submitAnswer(selectIndex: Int) {
        // Runs on the main dispatcher so the view updates after the repository call happen on the
        // UI thread.
        parentView?.coroutine?.launch(Dispatchers.Main) {
            // Reads reviewInfo when the coroutine runs, so a rebind before that point changes
            // which entity is submitted.
            val data = reviewInfo ?: return@launch
            val apiResult = ReviewRepository.optReviewInfo(data.bizType, data.orderGuid, data.userType, data.qid, selectIndex, data.style, data.positionCode, source = data.source, hitchRate = data.hitchRate, packageId = data.packageId)
            if (apiResult.isSuccess) {
                // INVISIBLE keeps the options' space, so the before layout keeps its height while
                // the feedback row appears. The after layout is filled here, but it is only
                // displayed once onCancel swaps it in.
                beforeView?.findViewById<View>(R.id.llSelectYes)?.visibility = View.INVISIBLE
                beforeView?.findViewById<View>(R.id.llSelectNot)?.visibility = View.INVISIBLE
                beforeView?.findViewById<View>(R.id.llFeedback)?.visibility = View.VISIBLE
                afterView?.findViewById<TextView>(R.id.tvQuestion)?.text = data.desc
                reviewInfo?.let {
                    it.chooses?.let { chooses ->
                        var targetChoose: ChooseInfo? = null
                        for (choose in chooses) {
                            if (choose.index == selectIndex) {
                                targetChoose = choose
                            }
                        }

                        targetChoose?.let {
                            val request = Glide.with(context).load(it.icon)
                            request.into(afterView?.findViewById<ImageView>(R.id.ivIconSelect))

                            afterView?.findViewById<TextView>(R.id.tvTextSelect)?.text = it.desc
                        }
                    }
                }
                // Runs only on success, passing the submitted index and question id. A failed call
                // changes nothing, so both options stay tappable.
                parentView?.afterAnswerCallback?.invoke(selectIndex, data.qid)
            }
        }
    }

    /**
     * 隐藏组件
     */
    override fun onConfirm() {
        // Hides the whole widget; onCancel instead keeps it visible and switches to the answered
        // layout.
        this.visibility = View.GONE
    }

    /**
     * 切换到评价后页面
     */
    override fun onCancel() {
        this.removeAllViews()
        this.addView(afterView)
    }

    fun reset() {
    }
}
