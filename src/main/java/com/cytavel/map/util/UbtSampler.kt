package com.cytavel.map.util

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.BaseUbtEvent
import com.cytavel.hiubt.event.UbtEvent
import java.util.Random

/**
 * description : 带采样功能
 */
object UbtSampler {
    /**
     * 上报UBT
     *
     * @param hit    命中率
     * @param total 基数
     */
    fun reportSampled(event: UbtEvent, hit: Int = 1, total: Int = 100) {
        // When hit exceeds total the event is never reported. Without this return, the random
        // check would pass every time.
        if (hit > total) {
            return
        }
        try {
            // nextInt throws when its bound is not positive, so a total that is not positive ends
            // in the catch below and nothing is reported.
            if (Random().nextInt(total) < hit) {
                HiUbtManager.getInstance().trackEvent(event)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报UBT
     *
     * @param hit    命中率
     * @param total 基数
     */
    fun reportSampled(event: BaseUbtEvent, hit: Int = 1, total: Int = 100) {
        // When hit exceeds total the event is never reported; otherwise this behaves the same as
        // the UbtEvent overload.
        if (hit > total) {
            return
        }
        try {
            if (Random().nextInt(total) < hit) {
                HiUbtManager.getInstance().trackEvent(event)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
