/*
 * Keeps an experiment map and a per-experiment config version map in memory and mirrors both to
 * one JSON file in the app's files directory. Construction reads the app version, deletes the file
 * when the stored environment differs from the one passed in, then loads whatever the file holds.
 * Each mutator edits the live maps in place and then rewrites the whole file through
 * ExperimentJsonCodec, writing a temporary file and renaming it over the data file. The mutators,
 * the config version getter and the file access are @Synchronized on the instance, while
 * getExperiments hands out the live concurrent map.
 */
package com.cytavel.abtest.core.cache

import android.content.Context
import com.cytavel.abtest.core.bean.Experiment
import com.cytavel.abtest.core.util.AbUtils
import com.cytavel.abtest.core.util.VersionComparator
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 *@Description : 实验缓存
 */
class ExperimentCache(private val context: Context, private val env: String) {
  /**
   * Keyed by experimentId when filled by updateExperiments; after a load the keys are those stored
   * in the file.
   */
  private var experiments: ConcurrentHashMap<String, Experiment> = ConcurrentHashMap()
  /**
   * Kept in step with experiments: each mutator adds or drops the matching experimentId here too.
   */
  private var configVersions: ConcurrentHashMap<String, String> = ConcurrentHashMap()
  /**
   * Envelope passed to writeToFile; it holds references to the two live maps, not copies.
   */
  private val cacheData: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

  private var appVersion = ""

  /**
   * Order matters: checkEnv must delete a file written under another environment before
   * loadFromFile reads it.
   */
  init {
    appVersion = AbUtils.getVersionName(context)
    checkEnv()
    loadFromFile()
  }

  /**
   * Reports only that the file exists, not that it holds experiments; checkEnv creates an empty
   * file during construction.
   */
  fun hasCache(): Boolean {
    return getDataFile().exists()
  }

  private fun getTempFile(): File {
    return File(context.filesDir, DATA_FILE_NAME + ".tmp")
  }

  private fun getDataFile(): File {
    return File(context.filesDir, DATA_FILE_NAME)
  }

  fun getExperiments(): Map<String, Experiment> {
    return experiments
  }

  @Synchronized
  fun getConfigVersions(): Map<String, String> {
    // A non-empty map is returned as the live map rather than a copy; only an empty one is rebuilt
    // from experiments.
    if (configVersions.isNotEmpty()) {
      return configVersions
    }
    // The status list is empty, so the contains check below is false for every entry and each
    // cached experiment contributes its configVersion.
    val localExperimentStatusList = intArrayOf()
    if (experiments.isNotEmpty()) {
      try {
        val iterator = experiments.iterator()
        while (iterator.hasNext()) {
          val entry = iterator.next()
          if (!localExperimentStatusList.contains(entry.value.experimentStatus)) {
            configVersions[entry.value.experimentId] = entry.value.configVersion
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    return configVersions
  }

  @Synchronized
  fun updateExperiments(list: ArrayList<Experiment>) {
    try {
      val currentTime = System.currentTimeMillis()
      // Incoming experiments overwrite cached ones with the same experimentId; cached experiments
      // absent from the list are kept.
      for (experiment in list) {
        experiment.localCacheTime = currentTime
        experiment.fixCacheExpireTime()
        experiments[experiment.experimentId] = experiment
      }
      // This pass covers every cached experiment, not just the new ones, refreshing configVersions
      // and pruning by endAppVersion.
      val iterator = experiments.iterator()
      while (iterator.hasNext()) {
        val value = iterator.next().value
        // With no end version, the experiment is never dropped by app version.
        if (value.endAppVersion.isNullOrBlank()) {
          configVersions[value.experimentId] = value.configVersion
          continue
        }
        // A positive comparison of the running app version against endAppVersion drops the
        // experiment from both maps.
        if (VersionComparator.compareVersions(appVersion, value.endAppVersion) > 0) {
          iterator.remove()
          configVersions.remove(value.experimentId)
        } else {
          configVersions[value.experimentId] = value.configVersion
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Persisting runs even if the loop above threw, so the file reflects whatever state the maps
    // reached.
    cacheData.clear()
    cacheData[DATA_MAP_KEY] = experiments
    cacheData[CONFIG_VERSION_MAP_KEY] = configVersions
    writeToFile(cacheData)
  }

  @Synchronized
  private fun writeToFile(map: ConcurrentHashMap<String, Any>): Boolean {
    // Writes a .tmp file first, then deletes the data file and renames the temp file in its place;
    // any exception returns false.
    return try {
      val newDataFile = getTempFile()
      if (newDataFile.exists()) {
        newDataFile.delete()
      }
      val json = ExperimentJsonCodec.toJson(map)
      val fos = FileOutputStream(newDataFile)
      fos.write(json.toByteArray())
      fos.close()
      val dataFile = getDataFile()
      if (dataFile.exists()) {
        dataFile.delete()
      }
      newDataFile.renameTo(dataFile)
      true
    } catch (e: Exception) {
      false
    }
  }

  @Synchronized
  private fun checkEnv() {
    val dataFile = getDataFile()
    // A cache file written for another environment is deleted and the new environment recorded, so
    // its experiments are never loaded.
    val currentEnv = context.getSharedPreferences("cytaVelAbtestSP", Context.MODE_PRIVATE)
        .getString("env", "")
    if (currentEnv != env) {
      //文件存在,先删除
      if (dataFile.exists()) {
        dataFile.delete()
      }

      with(context.getSharedPreferences("cytaVelAbtestSP", Context.MODE_PRIVATE).edit()) {
        putString("env", env)
        apply()
      }
    }
    //文件不存在，新建
    if (!dataFile.exists()) {
      dataFile.createNewFile()
    }
  }

  @Synchronized
  private fun loadFromFile() {
    try {
      val dataFile = getDataFile()
      if (!dataFile.exists()) {
        return
      }
      // readFile returns null on an I/O failure, which skips the load.
      val data = readFile(dataFile)
      data?.let {
        // fromJson yields null for empty or unparsable content or when both sections are empty,
        // leaving the current maps in place.
        val map = ExperimentJsonCodec.fromJson(it)
        if (map != null) {
          // The codec builds both sections as ConcurrentHashMaps, so these unchecked casts hold
          // for its output.
          experiments = map[DATA_MAP_KEY] as ConcurrentHashMap<String, Experiment>
          configVersions = map[CONFIG_VERSION_MAP_KEY] as ConcurrentHashMap<String, String>
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun readFile(file: File): String? {
    if (!file.isFile) {
      return ""
    }
    return try {
      val fis = FileInputStream(file)
      // Sizes the buffer from available() and reads once; the bytes are decoded as UTF-8, matching
      // toByteArray in writeToFile.
      val buffer = ByteArray(fis.available())
      fis.read(buffer)
      fis.close()
      String(buffer)
    } catch (e: FileNotFoundException) {
      null
    } catch (e: IOException) {
      null
    }
  }

  @Synchronized
  fun removeBySplitKeyType(splitKeyType: String) {
    try {
      val iterator = experiments.iterator()
      while (iterator.hasNext()) {
        val value = iterator.next().value
        // Experiments without a splitKeyType are never removed, whatever the argument.
        if (value.splitKeyType.isNullOrEmpty()) {
          continue
        }
        if (value.splitKeyType == splitKeyType) {
          configVersions.remove(value.experimentId)
          iterator.remove()
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Rewrites the file with the remaining experiments, as updateExperiments does.
    cacheData.clear()
    cacheData[DATA_MAP_KEY] = experiments
    cacheData[CONFIG_VERSION_MAP_KEY] = configVersions
    writeToFile(cacheData)
  }

  companion object {
    const val DATA_FILE_NAME = "com.cytavel.abtest.new.data"
    const val DATA_MAP_KEY = "dataMap"
    const val CONFIG_VERSION_MAP_KEY = "configVersionMap"
  }
}
