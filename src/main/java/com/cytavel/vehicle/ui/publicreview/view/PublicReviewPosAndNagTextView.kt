/*
 * Shows a review question with Yes and Not buttons and records the chosen answer. bind keeps the
 * parent view and the entity and fills in the question text. It then either labels the two buttons
 * from the choices (when selectIndex is -1) or shows the answer already chosen, storing each
 * choice's index field in answerIndex. A tap submits the first or second stored index through
 * submitAnswer. submitAnswer sends it via ReviewRepository on the parent's coroutine scope; on
 * success it shows the answered state and notifies the parent's afterAnswerCallback.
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

class PublicReviewPosAndNagTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), ReviewListener {

    /**
     * Looked up on every access, so these are usable only after the inflate in init.
     */
    private val tvQuestion: TextView get() = findViewById(R.id.tvQuestion)
    private val tvYes: TextView get() = findViewById(R.id.tvYes)
    private val tvNot: TextView get() = findViewById(R.id.tvNot)
    private val tvResult: TextView get() = findViewById(R.id.tvResult)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_public_review_pos_and_nag_text, this)

        // The lambda reads answerIndex at tap time, after the property initializers below have
        // run. A tap needs an earlier bind that stored two indices.
        tvYes.setOnClickListener {
            submitAnswer(answerIndex[0])
        }

        tvNot.setOnClickListener {
            submitAnswer(answerIndex[1])
        }
    }

    private var reviewInfo: ReviewInfoEntity? = null

    private var parentView: PublicReviewView? = null

    /**
     * Stores each choice's index field in list order. With choices indexed 3 and 7, the buttons
     * submit 3 and 7.
     */
    private val answerIndex = ArrayList<Int>()

    fun bind(parent: PublicReviewView, reviewInfo: ReviewInfoEntity?) {
        this.parentView = parent
        this.reviewInfo = reviewInfo
        reviewInfo?.let { reviewInfo ->
            if (reviewInfo.selectIndex == -1) {
                // 没做过选择
                tvQuestion.text = reviewInfo.desc
                tvYes.visibility = View.VISIBLE
                tvNot.visibility = View.VISIBLE
                tvResult.visibility = View.GONE
                // Cleared only when chooses is present, so a null chooses keeps the indices from
                // an earlier bind.
                reviewInfo.chooses?.let { chooses ->
                    answerIndex.clear()
                    chooses.forEach {
                        answerIndex.add(it.index)
                    }
                    // The first two choices become the Yes and Not labels, so this state expects
                    // chooses to hold at least two entries.
                    val yes = chooses[0]
                    val not = chooses[1]
                    tvYes.text = yes.desc
                    tvNot.text = not.desc
                }
            } else {
                // 做过了
                tvQuestion.text = reviewInfo.desc
                tvYes.visibility = View.GONE
                tvNot.visibility = View.GONE
                tvResult.visibility = View.VISIBLE
                // Picks the last choice whose index equals selectIndex. With no match, tvResult
                // keeps its previous text.
                reviewInfo.chooses?.let { chooses ->
                    chooses.lastOrNull { it.index == reviewInfo.selectIndex }?.let {
                        tvResult.text = "已选 「${it.desc}」"
                    }
                }
            }
        }
    }

    private fun submitAnswer(answerIndex: Int) {
        // Skipped when no parent is bound or the parent has no coroutine scope. Dispatchers.Main
        // keeps the view updates after the response on the main thread.
        parentView?.coroutine?.launch(Dispatchers.Main) {
            // The entity captured at launch supplies the request fields and the qid for the
            // callback.
            val reviewInfo = reviewInfo ?: return@launch
            val response = ReviewRepository.optReviewInfo(
                bizType = reviewInfo.bizType,
                orderGuid = reviewInfo.orderGuid,
                userType = reviewInfo.userType,
                qid = reviewInfo.qid,
                selectIndex = answerIndex,
                problemStyle = reviewInfo.style,
                positionCode = reviewInfo.positionCode,
                source = reviewInfo.source,
                hitchRate = reviewInfo.hitchRate,
                packageId = reviewInfo.packageId
            )

            // A failed response leaves both buttons shown, so the user can answer again.
            if (response.isSuccess()) {
                tvYes.visibility = View.GONE
                tvNot.visibility = View.GONE
                tvResult.visibility = View.VISIBLE
                // Uses the current field, which a bind during the request may have replaced, to
                // find the chosen text.
                this@PublicReviewPosAndNagTextView.reviewInfo?.chooses?.let { chooses ->
                    chooses.lastOrNull { it.index == answerIndex }?.let {
                        tvResult.text = "已选 「${it.desc}」"
                    }
                }
                // Reports the submitted choice index and the question id to the parent.
                parentView?.afterAnswerCallback?.invoke(answerIndex, reviewInfo.qid)
            }
        }
    }

    fun onDetach() {

    }

    override fun onConfirm() {
        // Confirming hides the whole card; cancelling changes nothing.
        visibility = View.GONE
    }

    override fun onCancel() {}
}
