/*
 * Finds the installed version of the device maker's own app store: the lower-cased
 * Build.MANUFACTURER picks a store package and PackageManager supplies its versionName.
 */
package com.cytavel.ads.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale

object MarketDetector {
    /**
     * The default locale decides the lowercasing that the branches in getMarketVersion are matched
     * against.
     */
    fun getLowerCaseManufacturer() = Build.MANUFACTURER.lowercase(Locale.getDefault())

    private const val xiaomiMarketPkg = "com.xiaomi.market"
    private const val huaweiMarketPkg = "com.huawei.appmarket"
    private const val heytapMarketPkg = "com.heytap.market"
    private const val vivoMarketPkg   = "com.vivo.appstore"
    private const val meizuMarketPkg  = "com.meizu.mstore"
    private const val huaweiMarketPkgAlt = "com.huawei.appmarket"   // 荣耀使用与华为相同的商店包名

    /**
     * Redmi shares the Xiaomi store and Realme the OPPO store; unlisted makers, and stores that
     * are not installed, give null.
     */
    fun getMarketVersion(context: Context): String? =
        when (getLowerCaseManufacturer()) {
            "huawei" -> getVersionName(context, huaweiMarketPkg)
            "xiaomi" -> getVersionName(context, xiaomiMarketPkg)
            "oppo"   -> getVersionName(context, heytapMarketPkg)
            "vivo"   -> getVersionName(context, vivoMarketPkg)
            "meizu"  -> getVersionName(context, meizuMarketPkg)
            "redmi"  -> getVersionName(context, xiaomiMarketPkg)
            "honor"  -> getVersionName(context, huaweiMarketPkgAlt)
            "realme" -> getVersionName(context, heytapMarketPkg)
            else     -> null                       // 其他品牌不查询商店版本
        }

    /**
     * Only a missing package is caught; an installed store can still yield null when its
     * versionName is unset.
     */
    private fun getVersionName(context: Context, pkg: String): String? = try {
        context.packageManager.getPackageInfo(pkg, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {    // 该应用没装
        null
    }
}
