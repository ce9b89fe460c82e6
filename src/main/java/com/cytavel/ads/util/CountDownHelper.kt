package com.cytavel.ads.util

import android.os.CountDownTimer

/**
 * 5 秒倒计时辅助类
 *
 * 职责：
 * - 管理一个静态、全局唯一的倒计时任务
 * - 支持回调与取消
 * - 取消时返回上次剩余毫秒数
 */
class CountDownHelper private constructor(
    millisInFuture: Long,
    countDownInterval: Long
) {
    private var timer: CountDownTask = CountDownTask(millisInFuture, countDownInterval)
    /**
     * UI 层注册的监听者，负责响应倒计时回调
     *
     * 生命周期：
     *  - 在 [start] 设置，在 [stop] 清空
     */
    private var listener: TickListener? = null   // UI 层监听者

    /**
     * 获取当前持有的倒计时任务实例
     */
    fun getTimer(): CountDownTask {
        return this.timer
    }

    /**
     * 替换当前持有的倒计时任务实例
     */
    fun setTimer(timer: CountDownTask) {
        this.timer = timer
    }

    /**
     * 创建一个新的倒计时任务实例并持有
     *
     * @param millisInFuture 倒计时总时长（毫秒）
     * @param countDownInterval 倒计时回调间隔（毫秒）
     * @return 刚创建的 [CountDownTask] 实例，便于调用方链式调用
     */
    fun createTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ): CountDownTask {
        this.timer = CountDownTask(millisInFuture, countDownInterval)
        return this.timer
    }

    /**
     * 使用默认参数创建倒计时任务实例并持有
     *
     * @return 新建的 [CountDownTask] 实例
     */
    fun createDefaultTimer(): CountDownTask {
        this.timer = CountDownTask(DEFAULT_MILLIS_IN_FUTURE, DEFAULT_COUNT_DOWN_INTERVAL)
        return this.timer
    }

    /**
     * 注册倒计时监听者，接收倒计时过程中的进度与完成回调
     *
     * @param listener 供外部实现的回调接口；传 null 时取消监听
     */
    fun setListener(listener: TickListener?) {
        this.listener = listener
    }

    /**
     * 倒计时接口
     */
    interface TickListener {

        /**
         * 每次倒计时回调，传入剩余时间（毫秒）
         *
         * @param millisUntilFinished 距离倒计时结束还剩的毫秒数
         */
        fun onTick(millisUntilFinished: Long)
        /**
         * 倒计时结束时的收尾回调
         */
        fun onFinished()
    }

    /**
     * 内部使用的倒计时任务实现：
     * - 继承系统 [CountDownTimer]
     * - 自己维护运行状态 [finished]
     * - `onTick` 中同时通知 UI 与记录最后一次剩余时间
     */
    inner class CountDownTask(
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * 上次回调中剩余毫秒数
         */
        private var lastTickMillis: Long = 0L
        /**
         * 倒计时是否已结束或被取消
         */
        var finished: Boolean = true
            /**
             * 仅当状态变化时更新，避免无意义赋值
             */
            set(value) {
                if (field != value) field = value
            }

        /**
         * 系统回调：每次滴答时触发，负责更新剩余时间并将事件抛给 UI。
         *
         * @param millisUntilFinished 距离倒计时结束还剩的毫秒数
         */
        override fun onTick(millisUntilFinished: Long) {
            lastTickMillis = millisUntilFinished
            finished = false
            listener?.onTick(millisUntilFinished)
        }

        /**
         * 倒计时自然结束时调用，确保 UI 有机会进行收尾。
         */
        override fun onFinish() {
            finished = true
            listener?.onFinished()
        }

        /**
         * 启动倒计时（仅在未运行时）。
         */
        fun startTimer() {
            // finished is cleared as soon as the timer starts, so a second call before the first
            // tick does not start it again.
            if (finished) {
                finished = false
                start()      // 启动
            }
        }

        /**
         * 取消倒计时，并返回最后一次滴答记录的剩余时间。
         *
         * @return 当前倒计时剩余毫秒数
         */
        fun cancelAndGetMillisLeft(): Long {
            if (!finished) {
                finished = true
                cancel()               // 中止
            }
            // Reports the value from the last tick, not the exact time left: 0 if no tick has
            // happened, or a stale value after the timer finished on its own.
            return lastTickMillis      // 返回最后一次剩余毫秒
        }

    }

    companion object {
        /**
         * 默认倒计时总时长（毫秒）。
         */
        private const val DEFAULT_MILLIS_IN_FUTURE = 5000L
        /**
         * 默认滴答间隔（毫秒）。
         */
        private const val DEFAULT_COUNT_DOWN_INTERVAL = 1L

        /**
         * 全局唯一实例，供整个 App 共享。
         */
        private var instance: CountDownHelper? = null

        /**
         * 是否正在倒计时（已启动且可能仍在工作）
         */
        private var running: Boolean = false

        /**
         * 判断当前是否正在调度倒计时
         *
         * @return true 表示已启动且尚未停止
         */
        fun isRunning(): Boolean {
            return running
        }

        /**
         * 懒加载创建实例，保证全局唯一。
         *
         * @param millis 倒计时时长（毫秒）
         * @param interval 滴答间隔（毫秒）
         */
        fun getOrCreate(millis: Long, interval: Long): CountDownHelper {
            if (instance == null) {
                instance = CountDownHelper(millis, interval)
            }
            return instance!!
        }


        private fun getDefault(): CountDownHelper =
            getOrCreate(DEFAULT_MILLIS_IN_FUTURE, DEFAULT_COUNT_DOWN_INTERVAL)


        /**
         * 外部统一入口：确保单例存在并绑定监听者，根据参数启动或重建倒计时 Timer。
         *
         * @param millisInFuture 倒计时总时长（毫秒）
         * @param countDownInterval 回调间隔（毫秒）
         * @param listener 外部注册的倒计时监听者
         */
        fun start(millisInFuture: Long, countDownInterval: Long, listener: TickListener?) {
            val helper = getDefault()
            // A timer still counting keeps going: the new duration and listener are ignored.
            if (helper.getTimer().finished) {
                // 首次或已结束时创建 / 重建 Timer
                if (millisInFuture.toFloat() > 0.005f) {
                    helper.createTimer(millisInFuture, countDownInterval).startTimer()
                } else if (millisInFuture == 0L) {
                    helper.createDefaultTimer().startTimer()
                } else {
                    helper.getTimer().startTimer()
                }

                running = true
                // The listener is set only after startTimer. Since ticks arrive through a Handler
                // and not synchronously, the first tick still reaches it.
                helper.setListener(listener)
            }
        }

        /**
         * 主动停止当前倒计时，返回剩余毫秒数。
         *
         * @return 当前倒计时剩余毫秒数
         */
        fun stop(): Long {
            val helper = getDefault()
            helper.setListener(null)
            running = false
            return helper.getTimer().cancelAndGetMillisLeft()   // 返回剩余时长
        }

        /** 停止倒计时并清空单例。 */
        fun reset() {
            // A later call recreates the helper with default timings.
            stop()
            instance = null
        }
    }
}
