/*
 * Converts the cache's two-section map to and from a JSON string: a dataMap object of experiment
 * objects keyed as in the map, and a configVersionMap object of string values. fromJson rebuilds
 * each Experiment field by field, setting only the fields present in the JSON so absent ones keep
 * the Experiment defaults, and toJson writes the same field names back. Both methods swallow
 * failures, fromJson returning null and toJson an empty string, and ExperimentCache treats either
 * as no stored data.
 */
package com.cytavel.abtest.core.cache

import com.cytavel.abtest.core.bean.Experiment
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 *@Description : cache json 解析
 */
internal object ExperimentJsonCodec {
  @JvmStatic
  fun fromJson(data: String): ConcurrentHashMap<String, Any>? {
    // An empty file, as created by ExperimentCache.checkEnv, ends here.
    if (data.isEmpty()) {
      return null
    }
    return try {
      val jsonObject = JSONObject(data)
      // A missing section is read as an empty object, so a file holding only one section still
      // loads.
      val dataMapObject =
          jsonObject.optJSONObject(ExperimentCache.DATA_MAP_KEY) ?: JSONObject()
      val configVersionMapObject =
          jsonObject.optJSONObject(ExperimentCache.CONFIG_VERSION_MAP_KEY) ?: JSONObject()
      val dataMap = ConcurrentHashMap<String, Experiment>()
      val dataMapIterator = dataMapObject.keys()
      while (dataMapIterator.hasNext()) {
        val key = dataMapIterator.next()
        // One fresh Experiment per key; each has() check below leaves the default value in place
        // when that field was not written.
        val experiment = Experiment();
        // getJSONObject throws if an entry is not an object, which aborts the whole parse and
        // returns null rather than skipping that entry.
        val itemObj = dataMapObject.getJSONObject(key)

        if (itemObj.has("experimentId")) {
          experiment.experimentId = itemObj.getString("experimentId")
        }
        if (itemObj.has("experimentName")) {
          experiment.experimentName = itemObj.getString("experimentName")
        }

        if (itemObj.has("versionName")) {
          experiment.versionName = itemObj.getString("versionName")
        }

        if (itemObj.has("versionId")) {
          experiment.versionId = itemObj.getString("versionId")
        }

        // getLong and getInt accept numbers or numeric strings and throw on anything else, which
        // again fails the whole load.
        if (itemObj.has("timeout")) {
          experiment.timeout = itemObj.getLong("timeout")
        }

        if (itemObj.has("timeToLive")) {
          experiment.timeToLive = itemObj.getLong("timeToLive")
        }

        if (itemObj.has("resultType")) {
          experiment.resultType = itemObj.getString("resultType")
        }

        if (itemObj.has("configVersion")) {
          experiment.configVersion = itemObj.getString("configVersion")
        }

        if (itemObj.has("localCacheTime")) {
          experiment.localCacheTime = itemObj.getLong("localCacheTime")
        }

        if (itemObj.has("endTime")) {
          experiment.endTime = itemObj.getLong("endTime")
        }

        if (itemObj.has("experimentStatus")) {
          experiment.experimentStatus = itemObj.getInt("experimentStatus")
        }

        if (itemObj.has("stageId")) {
          experiment.stageId = itemObj.getInt("stageId")
        }

        if (itemObj.has("splitKey")) {
          experiment.splitKey = itemObj.getString("splitKey")
        }

        // Argument values are read with getString, so numbers or booleans stored here come back in
        // string form.
        if (itemObj.has("versionArgs")) {
          val versionArgObj = itemObj.getJSONObject("versionArgs")
          // LinkedHashMap keeps the key order that the JSON iterator yields.
          val versionArgMap = LinkedHashMap<String, String>()
          val versionArgIterator = versionArgObj.keys()
          while (versionArgIterator.hasNext()) {
            val argKey = versionArgIterator.next()
            versionArgMap[argKey] = versionArgObj.getString(argKey)
          }
          experiment.versionArgs = versionArgMap
        }

        if (itemObj.has("cacheExpireTime")) {
          experiment.cacheExpireTime = itemObj.getString("cacheExpireTime")
        }
        if (itemObj.has("ubtResultType")) {
          experiment.ubtResultType = itemObj.getString("ubtResultType")
        }
        if (itemObj.has("endAppVersion")) {
          experiment.endAppVersion = itemObj.getString("endAppVersion")
        }
        if (itemObj.has("splitKeyType")) {
          experiment.splitKeyType = itemObj.getString("splitKeyType")
        }
        if (itemObj.has("isMetrics")) {
          experiment.isMetrics = itemObj.getBoolean("isMetrics")
        }
        if (itemObj.has("isSync")) {
          experiment.isSync = itemObj.getBoolean("isSync")
        }
        if (itemObj.has("localExperimentResultType")) {
          experiment.localExperimentResultType = itemObj.getInt("localExperimentResultType")
        }
        // Stored under the JSON key, which toJson took from the map key that updateExperiments
        // sets to experimentId.
        dataMap[key] = experiment
      }
      val configVersionMap = ConcurrentHashMap<String, String>()
      val configVersionIterator = configVersionMapObject.keys()
      while (configVersionIterator.hasNext()) {
        val key = configVersionIterator.next()
        // optString converts the stored value to a string and does not throw.
        configVersionMap[key] = configVersionMapObject.optString(key)
      }
      // Both sections empty counts as no data, so ExperimentCache keeps its current maps instead
      // of replacing them with empty ones.
      if (dataMap.isEmpty() && configVersionMap.isEmpty()) {
        return null;
      }
      val map = ConcurrentHashMap<String, Any>()
      map[ExperimentCache.DATA_MAP_KEY] = dataMap
      map[ExperimentCache.CONFIG_VERSION_MAP_KEY] = configVersionMap
      map
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }
  }

  @JvmStatic
  fun toJson(map: ConcurrentHashMap<String, Any>): String {
    if (map.isEmpty()) {
      // Both mutators in ExperimentCache fill the two keys before writing, so an empty map arrives
      // here only from another caller.
      return ""
    }
    try {
      val jsonObject = JSONObject()
      // The as? casts yield null for a missing or differently typed section, which the emptiness
      // checks below then skip.
      val dataMap = map[ExperimentCache.DATA_MAP_KEY] as? ConcurrentHashMap<String, Experiment>
      val configVersionMap = map[ExperimentCache.CONFIG_VERSION_MAP_KEY] as? ConcurrentHashMap<String, String>
      // Empty sections are left out entirely; fromJson reads a missing section as empty, so a
      // reload gives the same result.
      if (!dataMap.isNullOrEmpty()) {
        val dataMapObj = JSONObject()
        for ((key, experiment) in dataMap) {
          val itemObj = JSONObject()

          // org.json's put removes the key when the value is null, so even fields written without
          // a null check drop out when null and fromJson's has() check keeps the default.
          itemObj.put("experimentId", experiment.experimentId)

          if (experiment.experimentName != null) {
            itemObj.put("experimentName", experiment.experimentName)
          }

          if (experiment.versionName != null) {
            itemObj.put("versionName", experiment.versionName)
          }

          itemObj.put("versionId", experiment.versionId)
          // Numbers are stored as JSON numbers and read back with getLong or getInt, so the values
          // survive a round trip unchanged.
          itemObj.put("timeout", experiment.timeout)
          itemObj.put("timeToLive", experiment.timeToLive)

          if (experiment.resultType != null) {
            itemObj.put("resultType", experiment.resultType)
          }

          itemObj.put("configVersion", experiment.configVersion)

          itemObj.put("localCacheTime", experiment.localCacheTime)

          itemObj.put("endTime", experiment.endTime)

          itemObj.put("experimentStatus", experiment.experimentStatus)

          itemObj.put("stageId", experiment.stageId)

          itemObj.put("splitKey", experiment.splitKey)

          val versionArgs = experiment.versionArgs
          if (versionArgs != null) {
            val versionArgsObj = JSONObject()
            for ((k, v) in versionArgs) {
              versionArgsObj.put(k, v)
            }
            itemObj.put("versionArgs", versionArgsObj)
          }

          if (experiment.cacheExpireTime != null) {
            itemObj.put("cacheExpireTime", experiment.cacheExpireTime)
          }

          if (experiment.ubtResultType != null) {
            itemObj.put("ubtResultType", experiment.ubtResultType)
          }

          if (experiment.endAppVersion != null) {
            itemObj.put("endAppVersion", experiment.endAppVersion)
          }

          if (experiment.splitKeyType != null) {
            itemObj.put("splitKeyType", experiment.splitKeyType)
          }

          itemObj.put("isMetrics", experiment.isMetrics)
          itemObj.put("isSync", experiment.isSync)
          itemObj.put("localExperimentResultType", experiment.localExperimentResultType)
          // Keyed by the map key rather than experimentId, matching how fromJson rebuilds the map.
          dataMapObj.put(key, itemObj)
        }
        jsonObject.put(ExperimentCache.DATA_MAP_KEY, dataMapObj)
      }
      if (!configVersionMap.isNullOrEmpty()) {
        val configVersionMapObj = JSONObject()
        for ((k, v) in configVersionMap) {
          configVersionMapObj.put(k, v)
        }
        jsonObject.put(ExperimentCache.CONFIG_VERSION_MAP_KEY, configVersionMapObj)
      }
      return jsonObject.toString()
    } catch (e: Exception) {
      // The empty string is still written by writeToFile, so the next fromJson returns null and
      // the cache starts empty.
      return ""
    }
  }
}
