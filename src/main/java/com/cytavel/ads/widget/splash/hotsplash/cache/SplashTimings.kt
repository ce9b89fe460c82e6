/*
 * Records start and end timestamps for five stages and derives each stage's duration from them. An
 * unfinished stage is measured against SystemClock.elapsedRealtime, so timestamps need to come
 * from that clock for live durations to make sense. All five duration getters follow the same
 * three cases, and the results are recomputed on every read.
 */
package com.cytavel.ads.widget.splash.hotsplash.cache

import android.os.SystemClock

class SplashTimings {
    /**
     * Zero or a negative value means not recorded; the fields are public and not checked, so
     * callers set them in any order.
     */
    var stage1Start: Long = 0
    var stage1End: Long = 0
    var stage2Start: Long = 0
    var stage2End: Long = 0
    var stage3Start: Long = 0
    var stage3End: Long = 0
    var stage4Start: Long = 0
    var stage4End: Long = 0
    var stage5Start: Long = 0
    var stage5End: Long = 0

    val stage5Duration: Long
        get() = when {
            // Example: start 1000 with end 0 at clock 1500 gives 500, start 1000 with end 1800
            // gives 800, and start 0 gives 0 whatever the end is.
            stage5Start <= 0L -> 0L
            stage5End <= 0L -> SystemClock.elapsedRealtime() - stage5Start
            else -> stage5End - stage5Start
        }

    val stage2Duration: Long
        get() = when {
            stage2Start <= 0L -> 0L
            stage2End <= 0L -> SystemClock.elapsedRealtime() - stage2Start
            else -> stage2End - stage2Start
        }

    val stage1Duration: Long
        get() = when {
            stage1Start <= 0L -> 0L
            stage1End <= 0L -> SystemClock.elapsedRealtime() - stage1Start
            else -> stage1End - stage1Start
        }

    val stage3Duration: Long
        get() = when {
            stage3Start <= 0L -> 0L
            stage3End <= 0L -> SystemClock.elapsedRealtime() - stage3Start
            else -> stage3End - stage3Start
        }

    val stage4Duration: Long
        get() = when {
            stage4Start <= 0L -> 0L
            stage4End <= 0L -> SystemClock.elapsedRealtime() - stage4Start
            else -> stage4End - stage4Start
        }
}
