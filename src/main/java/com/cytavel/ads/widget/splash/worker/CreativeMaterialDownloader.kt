/*
 * Gathers the material URLs of a creative, drops any whose derived file name already exists in the
 * target directory, and downloads the rest one by one. Control runs from downloadCreativeMaterials
 * to collectMaterialUrls, then to downloadMaterialList.
 */
package com.cytavel.ads.widget.splash.worker

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.download.DownloadManager
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.util.AdUrlCollector
import java.io.File

@Deprecated("废弃")
class CreativeMaterialDownloader {

    /**
     * 下载服务器返回的素材
     */
    suspend fun downloadCreativeMaterials(
        adCreativeBean: HBAdCreativeBean,
        downloadPath: String = AdConstants.dcimPath
    ) {
        //1.收集素材列表
        val materialList = collectMaterialUrls(adCreativeBean, downloadPath)
        // The list is empty when no URLs were extracted or every file is already on disk. In that
        // case the call only logs.
        if (materialList.isEmpty()) {
            AdLog.log("暂无需要下载的素材")
            return
        }
        //2.批量下载素材
        downloadMaterialList(materialList, downloadPath)
    }

    @Deprecated("废弃")
    private suspend fun downloadMaterialList(
        materialList: List<String>,
        downloadPath: String = AdConstants.dcimPath
    ) {
        val startTime = System.currentTimeMillis()
        // 顺序下载素材
        var successCount = 0
        // Each suspend download finishes before the next starts. A false result does not stop the
        // loop.
        for (url in materialList) {
            // This is the same getUrlKey call, with the same flag, that collectMaterialUrls uses.
            // As a result, the name saved here is the name checked there.
            val fileName = AdUrlCollector.getUrlKey(url, true)
            val success = DownloadManager.downloadAndLog(url, fileName, downloadPath)
            if (success) successCount++
        }
    }

    @Deprecated("废弃")
    private fun collectMaterialUrls(
        adCreativeBean: HBAdCreativeBean,
        downloadPath: String = AdConstants.dcimPath
    ): List<String> {
        val materialList = mutableListOf<String>()

        // 提取创意信息中的所有素材URL
        val urls = AdUrlCollector.extractUrls(adCreativeBean)
        // A null or empty extraction adds nothing, and the method then returns an empty list.
        if (!urls.isNullOrEmpty()) {
            materialList.addAll(urls)
        }

        // 如果没有下载路径，直接返回所有素材
        if (downloadPath.isNullOrEmpty()) return materialList

        // 过滤掉已存在的素材
        val fileDir = File(downloadPath)
        // File.list() returns null when the path is not a readable directory. All collected URLs
        // are then kept.
        val existingFiles = fileDir.list() ?: return materialList

        // A URL counts as present by file name alone.
        return materialList.filter { url ->
            AdUrlCollector.getUrlKey(url, true) !in existingFiles
        }
    }
}
