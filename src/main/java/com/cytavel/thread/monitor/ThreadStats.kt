/*
 * Mutable snapshot of thread and pool counts; -1 means the field was never set.
 */
package com.cytavel.thread.monitor

/**
 * 线程监控相关数据模型
 */
class ThreadStats {
    var threadCount: Int = -1
    var poolCore: Int = -1
    var poolThread: Int = -1
    var poolActive: Int = -1
    var delaySeconds: Int = -1

    /**
     * 线程进行中的监控信息
     */
    override fun toString(): String {
        // `delaySeconds` is not included in this string.
        return "threadCount: $threadCount --- poolCore:$poolCore --- poolThread: $poolThread --- poolActive: $poolActive"
    }
}
