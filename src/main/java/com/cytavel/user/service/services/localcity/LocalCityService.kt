/*
 * Reads, saves and updates the local city, which is held as LocalCityInfo and scoped by a Context.
 * Saving also accepts an optional Bundle of extras, which defaults to null.
 */
package com.cytavel.user.service.services.localcity

import android.content.Context
import android.os.Bundle
import com.cytavel.user.service.services.localcity.model.LocalCityInfo

interface LocalCityService {

    /**
     * 获取本地城市实体
     * @see LocalCityInfo
     */
    fun getLocalCity(context: Context): com.cytavel.user.service.services.localcity.model.LocalCityInfo

    /**
     * 保存本地城市实体
     * @see LocalCityInfo
     */
    fun saveLocalCity(context: Context, info: com.cytavel.user.service.services.localcity.model.LocalCityInfo, extraInfo: Bundle? = null)

    /**
     * Takes an untyped map here instead of a LocalCityInfo.
     */
    fun updateLocalCity(context: Context, param: Map<*, *>)
}
