/*
 * Lazily builds and caches a single identifier: the user id joined to the creation time, a random
 * UUID when the user id is empty, or the current time plus "_E" if the lookup throws.
 */
package com.cytavel.mapbundle

import android.text.TextUtils
import com.cytavel.dbbundle.repository.RepositoryHolder
import java.util.UUID

object DeviceIdProvider {

    private var cachedId: String? = null
    private var cachedIdTime: Long = 0
    fun getId(): String? {
        if (cachedId == null) {
            generateId()
        }
        return cachedId
    }

    /**
     * Calling this directly replaces the cached value with a fresh one.
     */
    fun generateId() {
        try {
            cachedIdTime = System.currentTimeMillis();
            val rawId = RepositoryHolder.getInstance().userRepository.userId
            // For example, user id "42" at time 1000 gives "42_1000".
            cachedId = if (!TextUtils.isEmpty(rawId)) {
                "${rawId}_${cachedIdTime}"
            } else {
                UUID.randomUUID().toString()
            }
        } catch (ex: Exception) {
            cachedId = "${System.currentTimeMillis().toString()}_E"
            ex.printStackTrace()
        }
    }
}
