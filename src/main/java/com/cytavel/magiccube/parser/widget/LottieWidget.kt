/*
 * Renders a Lottie animation whose source, playback range, speed, repeat mode and scaling come
 * from a LottieViewModel resolved through a ModelBinder. applyLayoutAndStyle reads each value from
 * the template and uses styleCache to push range and speed to the view only when they change. It
 * starts an asynchronous composition load when the source differs from the last one that loaded.
 * One lazily created LottieListener is rebound on every apply and turns animation start and end
 * into the model's actions, while setProgressRange lets other code replay a clamped segment of the
 * loaded animation.
 */
package com.cytavel.magiccube.parser.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LottieViewModel
import com.cytavel.magiccube.util.AspectRatioHelper
import com.cytavel.magiccube.util.LottieLoader
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.widget.SafeLottieAnimationView
import java.lang.ref.WeakReference

class LottieWidget(context: Context) : BaseWidgetView<SafeLottieAnimationView>(context) {

    /**
     * Created once per widget and rebound with the current model and template on each apply, so
     * its callbacks use the most recent binding.
     */
    private val listenerLazy by lazy {
        LottieListener()
    }

    override fun createView(): SafeLottieAnimationView {
        return applyProgress()
    }

    /**
     * Starts with infinite repeat; applyLayoutAndStyle later replaces the repeat count based on
     * the model's repeat value.
     */
    protected fun applyProgress(): SafeLottieAnimationView {
        val progress = SafeLottieAnimationView(context)
        progress.repeatCount = ValueAnimator.INFINITE
        return progress
    }

    override fun applyLayoutAndStyle(viewModel: BaseViewModel, template: ModelBinder) {
        super.applyLayoutAndStyle(viewModel, template)

        val lottieViewModel = viewModel as? LottieViewModel ?: return

        val src = template.getValue(lottieViewModel.src).string
        // A missing or blank source hides the view but keeps its space (INVISIBLE, not GONE), and
        // skips all remaining styling, including any load.
        if (src.isNullOrBlank()) {
            view.visibility = View.INVISIBLE
            return
        } else {
            view.visibility = View.VISIBLE
        }

        //process initProgress
        val minProgressPropertyState = styleCache.update(
            "initMinProgress",
            template.getValue(lottieViewModel.initMinProgress)
        )
        // Min and max are tracked separately in styleCache, so a change to either one resends both
        // bounds; a missing min falls back to 0.0 and a missing max to 1.0.
        val shouldUpdateMinProgress = minProgressPropertyState.isChanged
        val minProgress = minProgressPropertyState.float ?: 0.0f

        val maxProgressPropertyState = styleCache.update(
            "initMaxProgress",
            template.getValue(lottieViewModel.initMaxProgress)
        )
        val shouldUpdateMaxProgress = maxProgressPropertyState.isChanged
        val maxProgress = maxProgressPropertyState.float ?: 1.0f

        if (shouldUpdateMinProgress || shouldUpdateMaxProgress) {
            view.setMinAndMaxProgress(minProgress, maxProgress)
        }

        // Speed is pushed only when it changed since the last apply; a cleared value resets the
        // view to normal speed 1.0.
        val animationSpeedPropertyState = styleCache.update(
            "lottieAnimationSpeed",
            template.getValue(lottieViewModel.animationSpeed)
        )
        if (animationSpeedPropertyState.isChanged) {
            view.setSpeed(animationSpeedPropertyState.float ?: 1.0f)
        }
        // A repeat value of exactly 1 plays the animation once (repeat count 0); any other value
        // makes it loop forever.
        if (lottieViewModel.repeat == 1) {
            view.setRepeatCount(0)
        } else {
            view.setRepeatCount(ValueAnimator.INFINITE)
        }

        // The listener is rebound before it is added, so its start and end callbacks read this
        // model's actions and template.
        listenerLazy.bind(this, lottieViewModel, template)
        view.addAnimatorListener(listenerLazy)

        val adjust = template.getValue(lottieViewModel.adjust).boolean ?: false
        // When adjust is on, the view adjusts its bounds and uses FIT_XY, but the fit block below
        // runs afterwards and sets the scale type again.
        if (adjust) {
            view.setAdjustViewBounds(true)
            view.scaleType = ImageView.ScaleType.FIT_XY
        } else {
            //宽高比检查
            AspectRatioHelper.applyAspectRatio(getEngine()?.node, src, lottieViewModel.layout)
        }

        // lastSrc is recorded only after a composition arrives, so an unchanged source is not
        // reloaded, while a load that yields null is tried again on the next apply.
        if (src.isNotBlank() && lastSrc != src) {
            if (adjust) {
                LottieLoader.loadAsync(context, src) { lottieComposition ->
                    if (lottieComposition == null) {
                        return@loadAsync
                    }
                    lastSrc = src
                    view.setComposition(lottieComposition)
                    view.playAnimation()
                    // Only the adjust path calls onAttach once playback has started.
                    onAttach()
                }
            } else {
                LottieLoader.loadAsync(context, src) { lottieComposition ->
                    if (lottieComposition == null) {
                        return@loadAsync
                    }
                    lastSrc = src
                    view.setComposition(lottieComposition)
                    view.playAnimation()
                }
            }
        }

        // Runs after the adjust branch, so it decides the final scale type: fill maps to FIT_XY,
        // cover to CENTER_CROP, contain to CENTER_INSIDE, and a blank or unknown value to
        // FIT_CENTER.
        val fit = template.getValue(lottieViewModel.fit).string
        if (fit.isNullOrBlank()) {
            view.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            when (fit) {
                "fill" -> {
                    view.scaleType = ImageView.ScaleType.FIT_XY
                }
                "cover" -> {
                    view.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                "contain" -> {
                    view.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
                else -> {
                    view.scaleType = ImageView.ScaleType.FIT_CENTER
                }
            }
        }
    }

    /**
     * Each bound is clamped to the range 0 to 1 on its own, then playback restarts; for example
     * -0.2 and 1.5 become 0 and 1, which is the full animation.
     */
    fun setProgressRange(minProgress: Float, maxProgress: Float) {
        runSafely {
            val min: Float
            val max: Float
            if (minProgress < 0F) {
                min = 0F
            } else if (minProgress > 1F) {
                min = 1F
            } else {
                min = minProgress
            }
            if (maxProgress < 0F) {
                max = 0F
            } else if (maxProgress > 1F) {
                max = 1F
            } else {
                max = maxProgress
            }
            view.setMinAndMaxProgress(min, max)
            view.playAnimation()
        }
    }

    /**
     * Source of the composition last set on the view; it stays null until the first load succeeds.
     */
    private var lastSrc: String? = null

    /**
     * Holds the widget and template through weak references so a running animation does not keep
     * them alive, while the view model is held strongly. The start and end callbacks return
     * silently if bind was never called or a reference has been collected.
     */
    class LottieListener : Animator.AnimatorListener {
        private var widgetRef: WeakReference<LottieWidget>? = null
        private var viewModel: LottieViewModel? = null
        private var templateRef: WeakReference<ModelBinder>? = null
        fun bind(lottieWidget: LottieWidget, vm: LottieViewModel, template: ModelBinder) {
            this.widgetRef = WeakReference(lottieWidget)
            this.viewModel = vm
            this.templateRef = WeakReference(template)
        }

        override fun onAnimationStart(animation: Animator) {
            val widget = widgetRef?.get() ?: return
            val template = templateRef?.get() ?: return
            val model = viewModel ?: return
            widget.runAction(model.onLottieAnimationStart, template)
        }

        override fun onAnimationEnd(animation: Animator) {
            val widget = widgetRef?.get() ?: return
            val template = templateRef?.get() ?: return
            val model = viewModel ?: return
            widget.runAction(model.onLottieAnimationEnd, template)
        }

        override fun onAnimationCancel(animation: Animator) {
            val widget = widgetRef?.get() ?: return
            val template = templateRef?.get() ?: return
            val model = viewModel ?: return
        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }
}
