/*
 * Shows a single rating question, switching between two layouts. The "before" layout has a seek
 * bar with choice labels, and the "after" layout shows the chosen answer. bindReview picks a
 * layout from the entity's selectIndex and fills it. Releasing the seek bar snaps it to a step of
 * 10, highlights the matching label and enables submit. Submitting sends the step through
 * ReviewRepository on the parent's coroutine scope; on success it swaps the before layout to its
 * feedback panel, fills the after layout and calls the parent's afterAnswerCallback. bindReview
 * must run first, because parentView and reviewInfo start null and submitAnswer does nothing
 * without them.
 */
package com.cytavel.vehicle.ui.publicreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.publicreview.ReviewListener
import com.cytavel.vehicle.ui.publicreview.ReviewRepository
import com.cytavel.vehicle.ui.publicreview.model.entity.ChooseInfo
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PublicReviewNPSView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defstyleAttr: Int = 0
) : LinearLayout(context, attrs, defstyleAttr), ReviewListener {


    /**
     * Only the size of this list is read later: setSelectIndex styles that many label children.
     */
    private var chooseIndexes = arrayListOf<Int>()

    private var parentView: PublicReviewView? = null
    private var reviewInfo: ReviewInfoEntity? = null
    /**
     * Set on the first release at a nonzero step and never cleared here, so it only stops the
     * submit button from being enabled twice; later releases still change the selection.
     */
    private var submitted = false
    /**
     * Stays -1 until the seek bar is first released; after that it holds progress / 10.
     */
    private var selectedIndex = -1

    private var beforeView: View? = null
    private var afterView: View? = null

    init {
        // Both layouts are inflated with no parent so bindReview and onCancel can swap them in and
        // out with removeAllViews and addView.
        beforeView = LayoutInflater.from(context).inflate(R.layout.view_public_review_nps_view_before, null);
        afterView = LayoutInflater.from(context).inflate(R.layout.view_public_review_nps_view_after, null);
        setupListeners()
    }

    private fun setupListeners() {
        beforeView?.findViewById<View>(R.id.tvSubmit)?.setOnClickListener {
            onSubmitClick(it)
        }

        beforeView?.findViewById<SeekBar>(R.id.seekBar)?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {

                    // snap the progress to the nearest multiple of 10
                    val mod = progress % 10
                    // Example: progress 47 gives mod 7, proc 40, then 50; progress 45 gives mod 5
                    // and stays at 40.
                    var proc = progress - mod
                    if (mod > 5) {
                        proc += 10
                    }
                    progress = proc
                    // The bar is redrawn at the snapped value before the label highlight is set,
                    // e.g. 50 selects the sixth label.
                    setSelectIndex(proc)
                    // A release at 0 still highlights the first label, but it does not enable
                    // submit.
                    if (proc == 0 || submitted) {
                        return
                    } else {
                        submitted = true
                        beforeView?.findViewById<TextView>(R.id.tvSubmit)?.let {
                            it.isEnabled = true
                            it.setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.color_088fea
                                )
                            )
                        }
                        // This lookup searches this view's children, so it finds the icon only
                        // while beforeView is attached.
                        this@PublicReviewNPSView.findViewById<AppCompatImageView>(R.id.ivSubmit)?.let {
                            it.setImageResource(R.drawable.ic_arrow_blue)
                        }
                    }
                }
            }
        })
    }

    private fun onSubmitClick(view: View) {
        // Sends the seek bar step (progress / 10), which submitAnswer then matches against each
        // choice's index.
        submitAnswer(selectedIndex)
    }

    fun bindReview(parent: PublicReviewView, reviewInfoEntity: ReviewInfoEntity) {
        parentView = parent
        reviewInfo = reviewInfoEntity
        // A selectIndex of -1 marks the question as unanswered; any other value shows the answered
        // layout.
        if (reviewInfoEntity.selectIndex == -1) {
            removeAllViews()
            addView(beforeView)
            beforeView?.findViewById<View>(R.id.rlSelect)?.visibility = VISIBLE
            beforeView?.findViewById<View>(R.id.llFeedback)?.visibility = GONE
            reviewInfo?.apply {
                beforeView?.findViewById<TextView>(R.id.tvQuestion)?.text = desc
                chooses?.let { list ->
                    chooseIndexes.clear()
                    list.forEach {
                        // chooseIndexes is refilled on every bind that shows the before layout,
                        // so it holds one entry per choice. setSelectIndex
                        // then walks that many children of llSelectItem.
                        chooseIndexes.add(it.index)
                    }
                    setChooseTextInfo(list)
                }
            }
        } else {
            removeAllViews()
            addView(afterView)
            reviewInfo?.apply {
                afterView?.findViewById<TextView>(R.id.tvQuestion)?.text = desc
                // If several choices share the index, the last one wins; if none match, tvResult
                // keeps its earlier text.
                var matchChoose: ChooseInfo? = null
                chooses?.forEach {
                    if (selectIndex == it.index) {
                        matchChoose = it
                    }
                }
                matchChoose?.apply {
                    afterView?.findViewById<TextView>(R.id.tvResult)?.text = desc
                }
            }
        }
    }

    private fun setChooseTextInfo(chooses: List<ChooseInfo>) {
        beforeView?.findViewById<LinearLayout>(R.id.llSelectItem)?.let {
            // Expects llSelectItem to have at least chooses.size FrameLayout children, each with a
            // TextView as its first child; otherwise the casts throw.
            repeat(chooses.size) { index ->
                (it.getChildAt(index) as FrameLayout).let { container ->
                    (container.getChildAt(0) as TextView).let { text ->
                        text.text = chooses[index].desc
                    }
                }
            }
        }
    }

    private fun setSelectIndex(proc: Int = 0) {
        // Integer division: proc 0 to 100 maps to steps 0 to 10.
        selectedIndex = proc / 10
        beforeView?.findViewById<LinearLayout>(R.id.llSelectItem)?.let {
            // Only the label at position selectedIndex gets the selected background and white
            // text; if the step is past the last label, none is highlighted.
            repeat(chooseIndexes.size) { index ->
                (it.getChildAt(index) as FrameLayout).apply {
                    (getChildAt(0) as TextView).let { text ->
                        if (index == selectedIndex) {
                            text.setBackgroundResource(R.drawable.bg_nps_item_sel)
                            text.setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.hmui_config_color_white
                                )
                            )
                        } else {
                            text.setTextColor(
                                ContextCompat.getColor(
                                    context, R.color.ph_text_color_242729
                                )
                            )
                            text.background = null
                        }
                    }
                }
            }
        }
    }

    private fun submitAnswer(index: Int) {
        // Runs on the main dispatcher, so the view changes after the request happen on the UI
        // thread; if parentView or its coroutine is null, nothing is sent.
        parentView?.coroutine?.launch(Dispatchers.Main) {
            reviewInfo?.apply {
                val response = ReviewRepository.optReviewInfo(
                    this.bizType,
                    orderGuid,
                    userType,
                    qid,
                    index,
                    style,
                    positionCode,
                    source = this.source,
                    hitchRate = this.hitchRate,
                    packageId = this.packageId
                )
                // On failure nothing changes, so the user can submit again.
                if (response.isSuccess()) {
                    // INVISIBLE, unlike GONE, keeps the space of the selection area while the
                    // feedback panel shows.
                    beforeView?.findViewById<View>(R.id.rlSelect)?.visibility = INVISIBLE
                    beforeView?.findViewById<View>(R.id.llFeedback)?.visibility = VISIBLE
                    // The after layout is filled here even though it is not attached; it appears
                    // only after onCancel or a later bindReview.
                    afterView?.findViewById<TextView>(R.id.tvQuestion)?.text = desc
                    reviewInfo?.apply {
                        var matchChoose: ChooseInfo? = null
                        chooses?.forEach {
                            if (it.index == index) {
                                matchChoose = it
                            }
                        }
                        matchChoose?.apply {
                            afterView?.findViewById<TextView>(R.id.tvResult)?.text = desc
                        }
                    }
                    // Passes the same step index that was sent, together with the question id.
                    parentView?.afterAnswerCallback?.invoke(index, qid)
                }
            }
        }
    }

    override fun onConfirm() {
        // Hides the whole widget rather than swapping layouts.
        this@PublicReviewNPSView.visibility = GONE
    }

    override fun onCancel() {
        removeAllViews()
        // Replaces whatever is shown with the after layout.
        addView(afterView)
    }

    /**
     * Clears nothing: selection, submitted flag and bound data stay as they were.
     */
    fun reset() {

    }
}
