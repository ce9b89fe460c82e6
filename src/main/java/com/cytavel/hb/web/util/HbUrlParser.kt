/*
 * Maps offline-package urls to an (environment, file path) pair or to a relative path shaped
 * name/environment/latest/file. parseFilePath and buildHttpUrl both read the url's path segments,
 * turn a second segment of "latest" into "pro", and join every segment after the first "latest"
 * with the file separator. resolveUrl picks the http or local builder by the url prefix. Malformed
 * input gives null instead of an exception.
 */
package com.cytavel.hb.web.util

import android.net.Uri
import android.text.TextUtils
import java.io.File

/**
 * 解析工具
 */
object HbUrlParser {

    internal const val TAG = "HbUrlParser"
    /**
     * 生成资源包父文件夹路径:hb_offline/%s/latest 资源包中文件路径xx/xx/xx
     */
    fun parseFilePath(biz: String, url: String): Pair<String, String>? {
        try {
            val path = Uri.parse(url).pathSegments
            // Only urls whose first path segment equals biz are handled; any other url falls
            // through to null.
            if (path[0] == biz) {
                //生产环境特殊处理
                val productionType = if (path[1] == "latest") "pro" else path[1]
                // For /shop/latest/js/a.js with biz shop the segments are [shop, latest, js,
                // a.js], so the type is pro, index is 1 and resPath becomes /js/a.js. With no
                // latest segment indexOf gives -1 and the loop copies every segment from 0.
                val index = path.indexOf("latest")
                val resPath = StringBuilder()
                for (i in (index + 1) until path.size) {
                    resPath.append(File.separator).append(path[i])
                }
                // A url that ends at the latest segment leaves resPath empty and so returns null.
                return if (TextUtils.isEmpty(resPath)) {
                    null
                } else {
                    Pair(
                        productionType,
                        resPath.toString()
                    )
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     *  根据服务端原始url解析成相应环境的url
     */
    fun resolveUrl(biz: String, url: String): String? {
        if (!url.contains(biz)) {
            return null
        }
        val resourceUrl = if (url.startsWith("http")) {
            //1.bizName:线上包返回的url处理
            buildHttpUrl(biz, url)
        } else {
            //2.file:///android_asset/hb_offline/bizName/version/index.html
            buildLocalUrl(biz, url)
        }
        return resourceUrl
    }

    private fun buildHttpUrl(pkgName: String, url: String): String? {
        return try {
            val path = Uri.parse(url).pathSegments
            val productionType = if (path[1] == "latest") "pro" else path[1]
            val index = path.indexOf("latest")
            val resPath = StringBuilder()
            for (i in (index + 1) until path.size) {
                resPath.append(File.separator).append(path[i])
            }
            pkgName + "/" + productionType + "/latest" + resPath
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun buildLocalUrl(pkgName: String, url: String): String? {
        return try {
            var newPath = ""
            val path: List<String> =
                url.split(pkgName)[1].split("/").filter { it.isNotEmpty() }
            // The second segment after pkgName is the version and segments from the fourth on are
            // joined with slashes; x/shop/a/v1/b/css/s.css gives shop/v1/latest/css/s.css. Fewer
            // than two segments throws and returns null.
            var version = path[1]
            for (i in 3 until path.size) {
                if (i != 3) {
                    newPath = newPath.plus("/")
                }
                newPath = newPath.plus(path[i])
            }
            pkgName + "/" + version + "/latest/" + newPath
        } catch (e: Exception) {
            null
        }
    }
}
