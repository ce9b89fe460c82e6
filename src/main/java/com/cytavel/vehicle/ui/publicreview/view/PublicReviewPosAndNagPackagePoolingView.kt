/*
 * Shows a review question with two answer buttons and sends the picked answer. bind keeps the
 * parent view and the entity, then shows either the two buttons (when selectIndex is -1) or the
 * answer already chosen. It also copies each choice's index into answerIndex. A tap looks up its
 * index there and passes it to submitAnswer. submitAnswer posts the answer through
 * ReviewRepository on the parent's coroutine scope; on success it switches to the answered state
 * and calls the parent's afterAnswerCallback.
 */
package com.cytavel.vehicle.ui.publicreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.publicreview.ReviewListener
import com.cytavel.vehicle.ui.publicreview.ReviewRepository
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PublicReviewPosAndNagPackagePoolingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), ReviewListener {

    /**
     * Each access calls findViewById again, so these resolve only after the inflate in init has
     * run.
     */
    private val tvQuestion: TextView get() = findViewById(R.id.tvQuestion)
    private val tvYes: TextView get() = findViewById(R.id.tvYes)
    private val tvNot: TextView get() = findViewById(R.id.tvNot)
    private val tvResult: TextView get() = findViewById(R.id.tvResult)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_public_review_pos_and_nag_package_pooling, this)

        // The lambda reads answerIndex only at tap time, after the property initializers further
        // down have run. A tap before bind, or after a bind with no choices, finds no index and
        // returns.
        tvYes?.setOnClickListener {
            val index = answerIndex.getOrNull(0) ?: return@setOnClickListener
            submitAnswer(index)
        }

        tvNot?.setOnClickListener {
            val index = answerIndex.getOrNull(1) ?: return@setOnClickListener
            submitAnswer(index)
        }
    }


    /**
     * Entity from the latest bind. submitAnswer reads it once when launched and again after the
     * response.
     */
    private var reviewInfo: ReviewInfoEntity? = null

    private var parentView: PublicReviewView? = null

    /**
     * Holds each choice's own index field in list order, not its position. With choices indexed 3
     * and 7, Yes submits 3 and Not submits 7.
     */
    private val answerIndex = ArrayList<Int>()

    fun bind(parent: PublicReviewView, reviewInfo: ReviewInfoEntity?) {
        this.parentView = parent
        this.reviewInfo = reviewInfo
        reviewInfo?.let { reviewInfo ->
            if (reviewInfo.selectIndex == -1) {
                // 没做过选择
                tvQuestion?.text = reviewInfo.desc
                tvYes?.visibility = View.VISIBLE
                tvNot?.visibility = View.VISIBLE
                tvResult?.visibility = View.GONE
                // This is cleared before the null check on chooses, so a question without choices
                // leaves both buttons with no index.
                answerIndex.clear()
                reviewInfo.chooses?.let { chooses ->
                    chooses.forEach {
                        answerIndex.add(it.index)
                    }
                    chooses.getOrNull(0)?.let {
                        tvYes?.text = it.desc
                    }
                    chooses.getOrNull(1)?.let {
                        tvNot?.text = it.desc
                    }
                }
            } else {
                // 做过了
                tvQuestion?.text = reviewInfo.desc
                tvYes?.visibility = View.GONE
                tvNot?.visibility = View.GONE
                tvResult?.visibility = View.VISIBLE
                // Shows the last choice whose index equals selectIndex. If none matches, tvResult
                // keeps its earlier text.
                reviewInfo.chooses?.let { chooses ->
                    chooses.lastOrNull { it.index == reviewInfo.selectIndex }?.let {
                        tvResult?.text = "已选 「${it.desc}」"
                    }
                }
            }
        }
    }

    private fun submitAnswer(answerIndex: Int) {
        // Nothing is sent if no parent is bound or the parent has no coroutine scope.
        // Dispatchers.Main keeps the view changes after the response on the main thread.
        parentView?.coroutine?.launch(Dispatchers.Main) {
            // Snapshot taken at launch. The request fields and the qid passed to the callback come
            // from it.
            val reviewInfo = reviewInfo ?: return@launch
            val response = ReviewRepository.optReviewInfo(
                bizType = reviewInfo.bizType,
                orderGuid = reviewInfo.orderGuid,
                userType = reviewInfo.userType,
                qid = reviewInfo.qid,
                selectIndex = answerIndex,
                problemStyle = reviewInfo.style,
                positionCode = reviewInfo.positionCode,
                journeyLineId = reviewInfo.journeyLineId,
                paxOrderIdList = reviewInfo.paxOrderIdList,
                source = reviewInfo.source,
                hitchRate = reviewInfo.hitchRate,
                packageId = reviewInfo.packageId
            )
            // On a failed response nothing changes, so both buttons stay visible and can be tapped
            // again.
            if (response.isSuccess()) {
                tvYes?.visibility = View.GONE
                tvNot?.visibility = View.GONE
                tvResult?.visibility = View.VISIBLE
                // Reads the field again instead of the snapshot, so the text comes from whatever
                // bind supplied most recently.
                this@PublicReviewPosAndNagPackagePoolingView.reviewInfo?.chooses?.let { chooses ->
                    chooses.lastOrNull { it.index == answerIndex }?.let {
                        tvResult?.text = "已选 「${it.desc}」"
                    }
                }
                // Gives the parent the submitted choice index and the question id.
                parentView?.afterAnswerCallback?.invoke(answerIndex, reviewInfo.qid)
            }
        }
    }

    fun onDetach() {

    }

    override fun onConfirm() {
        // Confirming hides the whole card.
        visibility = View.GONE
    }

    /**
     * Cancelling leaves the card as it is.
     */
    override fun onCancel() {}
}
