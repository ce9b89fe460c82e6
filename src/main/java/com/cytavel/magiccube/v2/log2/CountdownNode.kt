/*
 * Drives a countdown node from a CountdownTimer. The timer is started on start (and stop) and
 * cancelled on attach and detach. Each tick and the finish write the remaining time, named by the
 * counting unit, into the node's bound data. Each tick and the finish also go through
 * notifyFinished, which hands the node to a CountdownCallback. The remaining time is always
 * deadline minus the current clock plus clockOffset, clamped at zero. The running flag stops
 * start() from restarting a live timer unless the style has changed.
 */
package com.cytavel.magiccube.v2.log2

import android.app.Activity
import android.os.Build
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.timer.CountdownTimer
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.click.VisibilityListener
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath

/**
 * Node created for the "counting" type; it listens to its own timer, so the timer reports back
 * into onRemainingTime and onFinish.
 */
class CountdownNode(viewModel: BaseViewModel, type: String) :
        VNode(viewModel, type), CountdownTimer.TimerListener {


    private val timer = CountdownTimer()

    /**
     * True only between a successful timer.start and the next cancel(); start() uses it to avoid
     * restarting a live countdown.
     */
    private var running = false


    /**
     * Falls back to "time" when the style has no counting type, so ticks are always stored under
     * some name.
     */
    private fun getCountingUnit(viewModel: LayoutViewModel): String {
        return findStyle(viewModel.countingType).string ?: "time"
    }

    /**
     * Runs after the base attach has refreshed children and the view; it resets running to false,
     * so the next start() always starts a fresh timer.
     */
    override fun onAttached() {
        super.onAttached()
        cancel()
    }

    override fun onDetached() {
        super.onDetached()
        cancel()
    }

    override fun onStop() {
        super.onStop()
        start()

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
    }

    /**
     * Stops the timer and clears running; every path that must halt ticking goes through here.
     */
    private fun cancel() {
        timer.cancel()
        running = false
    }

    /**
     * Quietly does nothing when the model is not a LayoutViewModel.
     */
    private fun start() {
        val viewModel = viewModel as? LayoutViewModel ?: return
        val clockOffset = findStyle(viewModel.clockOffset).long ?: 0L
        val deadline = findStyle(viewModel.deadline).long ?: 0L
        val interval = findStyle(viewModel.interval).long ?: 1000L
        val stopTime = findStyle(viewModel.stop).long ?: 0L
        val unit = getCountingUnit(viewModel)
        // Example: deadline = now + 5000 and clockOffset = 200 give 5200 ms left; a deadline
        // already past gives a negative value.
        val dismissInterval = deadline - System.currentTimeMillis() + clockOffset

        // Negative results clamp to 0, so an expired deadline is treated as zero time left.
        val diff = if (dismissInterval > 0) dismissInterval else 0
        // A changed style forces a restart even while running, so new deadline or interval values
        // take effect.
        if (style.isChanged() || !running) {
            cancel()
            // A non-positive stop value means the countdown runs down to 0.
            val finalInterval = if (stopTime > 0) stopTime else 0
            // The tick interval is never below 1000 ms; an interval of 500 becomes 1000.
            val displayInterval = if (interval > 1000) interval else 1000
            // Example: with 1500 ms left and stop = 2000, the timer never starts and the view is
            // hidden at once; with 0 left and stop 0 it is also hidden.
            if (diff <= finalInterval) {
                (view as? VisibilityListener)?.onHidden()
                return
            }
            timer.start(diff, displayInterval, finalInterval, this)
            running = true
        }
    }


    override fun onStart() {
        super.onStart()
        start()
    }

    /**
     * Recomputes the remaining time from the clock on each update and pushes it to the data
     * without touching the timer.
     */
    override fun onUpdate() {
        super.onUpdate()
        val viewModel = viewModel as? LayoutViewModel ?: return
        val clockOffset = findStyle(viewModel.clockOffset).long ?: 0L
        val deadline = findStyle(viewModel.deadline).long ?: 0L
        val unit = getCountingUnit(viewModel)
        val dismissInterval = deadline - System.currentTimeMillis() + clockOffset
        val diff = if (dismissInterval > 0) dismissInterval else 0
        notifyTick(unit, diff)
    }

    /**
     * Writes a final 0 and passes true, so notifyFinished also makes the view visible.
     */
    override fun onFinish() {
        val viewModel = viewModel as? LayoutViewModel ?: return
        val unit = getCountingUnit(viewModel)
        notifyTick(unit, 0)
        notifyFinished(true)
    }

    /**
     * Called per tick; passes false, so the callback is dispatched but visibility is left alone.
     */
    override fun onRemainingTime(remaining: Long) {
        val viewModel = viewModel as? LayoutViewModel ?: return
        notifyTick(getCountingUnit(viewModel), remaining)
        notifyFinished(false)

    }

    /**
     * Prefers the indexed path when one is bound and otherwise writes into the bound expression
     * context; with neither bound, the tick is dropped.
     */
    private fun notifyTick(name: String, remaining: Long) {
        val listener = dataListener
        if (listener != null) {
            listener.putTime(name, remaining)
        } else {
            dataCallback?.putTime(name, remaining)
        }
    }


    /**
     * 通知
     */
    private fun notifyFinished(request: Boolean) {
        // The underlying Android view and its context decide whether the timer should keep
        // running.
        val eContainer = view?.view
        val context = eContainer?.context
        if (eContainer == null) {
            // 阻止已经被移除的控件，广播.
            cancel()
        }
        // A finishing or destroyed Activity cancels the timer so no further ticks are produced.
        if (context is Activity) {
            if (context.isFinishing) {
                // 阻止在关闭的Activity，广播.
                cancel()
            }
            // Activity.isDestroyed exists only from API 17, hence the version guard.
            if (Build.VERSION.SDK_INT >= 17 && context.isDestroyed) {
                // 阻止在关闭的Activity，广播.
                cancel()
            }
        }
        // The dispatch and the visibility change run inside runSafely.
        runSafely {
            callback?.dispatch(this, dataCallback!!, dataListener)
            if (request) {
                (view as? VisibilityListener)?.onVisible()
            }
        }
    }

    /**
     * Set from outside; while it is null, ticks still update the data but nothing is dispatched.
     */
    private var callback: CountdownCallback? = null

    fun setCallback(callback: CountdownCallback) {
        this.callback = callback
    }

    /**
     * Receives the countdown node together with its bound data and nullable path.
     */
    interface CountdownCallback {
        fun dispatch(countdownNode: VNode, data: ExpressionContext, path: IndexedPath?)
    }

}
