/*
 * Mutable holder for the log strategy that StrategyRepository loads from cache or builds as a
 * default. copy gives the duplicate its own logType list.
 */
package com.cytavel.hb.logoracle.strategy

class StrategyModel {
    var logExpirationTime: Long? = null
    var activeReport: Int = 0
    var logType: ArrayList<Int>? = null

    fun copy(): StrategyModel {
        val model = StrategyModel()
        model.logExpirationTime = this.logExpirationTime
        model.activeReport = this.activeReport
        model.logType = this.logType?.let { ArrayList(it) }
        return model
    }
}
