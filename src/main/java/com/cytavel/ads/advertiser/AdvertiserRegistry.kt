/*
 * Picks a template builder by advertiser name. register stores a builder, and find returns it or
 * falls back to DEFAULT. DEFAULT builds a TemplateBean by turning the segment's JSON-serialisable
 * values into JSON and reading that JSON back.
 */
package com.cytavel.ads.advertiser

import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.provider.AdvertiserConfig
import com.cytavel.ads.util.JsonUtils

/**
 * The advertisers' template builders, by advertiser name. An advertiser without its own builder gets
 * [DEFAULT], which reads the segment's fields (image, video, title, desc, ext, …) into a TemplateBean.
 */
object AdvertiserRegistry {
    /**
     * A plain HashMap with no locking. Registering the same name again replaces the earlier
     * builder.
     */
    private val configs = HashMap<String, AdvertiserConfig>()

    val DEFAULT = object : AdvertiserConfig {
        override fun createTemplate(slotId: String?, model: Model?): TemplateBean {
            // A null model yields an empty TemplateBean rather than null.
            if (model == null) return TemplateBean()
            // Only the data fields: what the resource loaders put beside them (drawables, animations) is no JSON.
            val data = model.filterValues { JsonUtils.toJsonSafe(it) != null }
            // If the JSON cannot be read back as a TemplateBean, a bean holding only the segment
            // is returned, so the result is never null.
            return JsonUtils.fromJsonSafe(JsonUtils.toJson(data), TemplateBean::class.java)
                ?.apply { segment = model } ?: TemplateBean(segment = model)
        }
    }

    fun register(advertiser: String, config: AdvertiserConfig) {
        configs[advertiser] = config
    }

    /**
     * A null name, or a name never registered, gives DEFAULT.
     */
    fun find(advertiser: String?): AdvertiserConfig = advertiser?.let { configs[it] } ?: DEFAULT
}
