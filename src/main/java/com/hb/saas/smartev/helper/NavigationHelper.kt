/*
 * Opens a route to a coordinate in an installed map app. navigate asks the package manager which
 * activities handle a geo view intent, keeps those whose package name contains one of several
 * map-related words, and shows a toast if none remain. Each kept app gets an intent built from its
 * package name: either an app-specific route URI locked to that package, or a plain geo intent for
 * packages no branch recognises. The first intent becomes the chooser's target, and the rest are
 * offered as extra initial entries.
 */
package com.hb.saas.smartev.helper

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.Toast

object NavigationHelper {

    fun navigate(context: Context, lat: Double, lng: Double, locationName: String) {
        val navigationApps = queryNavigationApps(context)
        
        if (navigationApps.isEmpty()) {
            Toast.makeText(context, "未找到可用的导航应用", Toast.LENGTH_SHORT).show()
            return
        }
        launchForInfos(context, navigationApps, lat, lng, locationName)
    }

    private fun queryNavigationApps(context: Context): List<android.content.pm.ResolveInfo> {
        // Only the geo scheme matters for matching activities; the real destination is added
        // later, per app, in buildNavigationIntent.
        val uri = Uri.parse("geo:0,0?q=0,0()")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // MATCH_ALL returns matching activities beyond the default handlers, so several map apps
        // can be listed at once.
        val resolveInfos = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
        return resolveInfos.filter { info ->
            val pkg = info.activityInfo.packageName
            isNavigationPackage(pkg)
        }
    }

    private fun isNavigationPackage(packageName: String): Boolean {
        // Case-sensitive substring test: a package passes if its name contains any one of these
        // words anywhere.
        return packageName.contains("map") ||
                packageName.contains("navigation") ||
                packageName.contains("baidu") ||
                packageName.contains("amap") ||
                packageName.contains("google") ||
                packageName.contains("tencent")
    }

    private fun launchForInfos(context: Context, resolveInfos: List<android.content.pm.ResolveInfo>, lat: Double, lng: Double, locationName: String) {
        val initialIntents = resolveInfos.map { resolveInfo ->
            val pkg = resolveInfo.activityInfo.packageName
            buildNavigationIntent(context, pkg, lat, lng, locationName)
        }
        
        if (initialIntents.isEmpty()) {
            val geoIntent = buildGeoIntent(lat, lng, locationName)
            context.startActivity(geoIntent)
            return
        }
        
        // The chooser wraps the first app's intent, and the remaining intents go in as extra
        // entries, so each listed app opens with its own URI.
        val baseIntent = initialIntents.first()
        val extraIntents = initialIntents.drop(1).toTypedArray()
        
        val chooser = Intent.createChooser(baseIntent, "选择导航应用")
        chooser.putExtra(Intent.EXTRA_TITLE, "选择导航应用")
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents)
        // Assigning flags replaces any flags already set; NEW_TASK lets startActivity run when the
        // context is not an Activity.
        chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(chooser)
    }

    private fun buildNavigationIntent(context: Context, packageName: String, lat: Double, lng: Double, locationName: String): Intent {
        val uri = when {
            // Branches are tested in order, so a package name containing several of these words
            // takes the first matching branch; autonavi is checked before baidu, tencent and
            // google.
            packageName.contains("autonavi") -> {
                Uri.parse("androidamap://route/plan/?&slat=&slon=&sname=我的位置&dlat=$lat&dlon=$lng&dname=${Uri.encode(locationName)}&dev=0&t=2&m=0")
            }
            packageName.contains("baidu") -> {
                Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:$locationName|latlng:$lat,$lng&mode=walking")
            }
            packageName.contains("tencent") -> {
                Uri.parse("qqmap://map/routeplan?type=walk&from=我的位置&fromcoord=&to=$locationName&tocoord=$lat,$lng&policy=0")
            }
            packageName.contains("google") -> {
                Uri.parse("google.navigation:q=$lat,$lng&mode=w")
            }
            else -> {
                // Returns early, so the geo intent for an unrecognised package gets no setPackage
                // and is not tied to that app.
                return buildGeoIntent(lat, lng, locationName)
            }
        }
        
        // setPackage pins the app-specific URI to the app it was built for.
        return Intent(Intent.ACTION_VIEW, uri).setPackage(packageName)
    }

    private fun buildGeoIntent(lat: Double, lng: Double, locationName: String): Intent {
        // The coordinates appear twice: in the path and in the q query, where the name in
        // parentheses serves as the label.
        val uri = Uri.parse("geo:$lat,$lng?q=$lat,$lng($locationName)")
        return Intent(Intent.ACTION_VIEW, uri)
    }
}
