/*
 * Draws one area from an AoiInfo as a map polygon and lists the area's recommended points as
 * HLRecommendSpotInfo, by storey index or by storey name. The constructor takes colours from the
 * style provider when one is given and picks the first storey. It then parses the shape text into
 * coordinates and adds a hidden polygon to the map. Visibility, hit testing and removal all act on
 * that polygon and do nothing or return false once it is null. copy parses the same inputs again
 * and adds a second polygon.
 */
package com.cytavel.recommend.component

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.cytavel.map.model.aoi.AoiInfo
import com.cytavel.recommend.model.RecommendLatLng

class RecommendAreaOverlay(
    private val map: AMap,
    private val styleProvider: HLRecommendSpotOptions?,
    val spotInfo: AoiInfo?
) {

    private var visible: Boolean = false
    private var fillColor: Int = 0x5969BDFF
    /**
     * 0xE54B9EFF is beyond Int range and is read as a Long, so toInt() keeps its low 32 bits;
     * 0x5969BDFF fits without conversion.
     */
    private var strokeColor: Int = 0xE54B9EFF.toInt()
    private var strokeWidth: Int = 0x1
    /**
     * Stays empty unless the area lists storeys, in which case init sets it to the first one.
     */
    var storeyName: String? = ""
    //区域奇偶排列多边形
    private var polygon: Polygon? = null

    init {
        try {
            if (styleProvider != null) {
                styleProvider.getAreaStyle()?.let { style ->
                    fillColor = style.fillColor
                    strokeColor = style.strokeColor
                    strokeWidth = style.strokeWidth
                }
            }
            if (spotInfo?.storeys?.isNotEmpty() == true) {
                storeyName = spotInfo.storeys.first()
            }
            run parse@{
                //将区域奇偶排列转换成list
                val spotShape = spotInfo?.shape ?: return@parse
                // Takes the text after the last "(" up to the first ")". For "P((1 2,3 4))" this
                // gives "1 2,3 4".
                val beginIndex = spotShape.lastIndexOf("(") + 1
                val endIndex = spotShape.indexOf(")")
                // When there is no ")", endIndex is -1 and beginIndex >= endIndex holds. No
                // polygon is made, and every polygon method falls back to its default.
                if (beginIndex >= spotShape.length || endIndex > spotShape.length || beginIndex >= endIndex) {
                    //poligonString的形状不满足 (double double,double double...)的要求，不生产区域对象
                    return@parse
                }

                val polygonStr = spotShape.substring(beginIndex, endIndex)
                // Points are split on "," and each point must be exactly "lng lat". For example, "
                // 3 4" after a comma with a space splits into three parts and is skipped.
                val points = polygonStr.split(",")
                val latLngList = mutableListOf<LatLng>()
                points.forEach { point ->
                    val lnglat = point.split(" ")
                    if (lnglat.size != 2) return@forEach
                    // Longitude comes first in the text and is swapped into LatLng(lat, lng). A
                    // non-numeric part throws here, the catch below handles it, and no polygon is
                    // added.
                    val lng = lnglat[0].toDouble()
                    val lat = lnglat[1].toDouble()
                    latLngList.add(LatLng(lat, lng))
                }
                if (polygon == null) {
                    // The polygon is added with visible false, so it stays hidden until
                    // setVisible(true) is called.
                    polygon = map.addPolygon(
                        PolygonOptions().addAll(latLngList).fillColor(fillColor)
                            .strokeColor(strokeColor)
                            .strokeWidth(strokeWidth.toFloat())
                            .visible(visible)
                    )
                } else {
                    polygon?.points = latLngList
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setVisible(isVisible: Boolean) {
        polygon?.isVisible = isVisible
    }

    fun isVisible(): Boolean = polygon?.isVisible ?: false

    fun removePolygon() {
        polygon?.remove()
        polygon = null
    }

    fun containsPoint(lng: LatLng): Boolean {
        return polygon?.contains(lng) ?: false
    }

    /**
     * Returns an empty list when spotInfo or storeyRecommendPoints is null or index is past the
     * end. A negative index throws, is caught, and also yields an empty list.
     */
    fun getSpotsByIndex(index: Int): List<HLRecommendSpotInfo> {
        val list = mutableListOf<HLRecommendSpotInfo>()
        try {
            spotInfo ?: return list
            val spotInfos = spotInfo.storeyRecommendPoints ?: return list
            if (index >= spotInfos.size) {
                return list
            }
            spotInfo.storeyRecommendPoints[index].recommendPoints.forEach {
                list.add(
                    HLRecommendSpotInfo(
                        it.id,
                        it.name,
                        RecommendLatLng(it.lat, it.lon),
                        it.distance.toInt(),

                        spotInfo.cityName,
                        spotInfo.cityCode,
                        spotInfo.countyAdCode,
                        countyName = spotInfo.countyAdName
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Collects points from every entry whose storey equals the argument, so repeated storey
     * entries are joined in order. A null argument matches only entries with a null storey.
     */
    fun getSpotsByStorey(storey: String?): List<HLRecommendSpotInfo> {
        val list = mutableListOf<HLRecommendSpotInfo>()
        try {
            spotInfo ?: return list
            val spotInfos = spotInfo.storeyRecommendPoints ?: return list
            for (pair in spotInfos) {
                if (storey != pair.storey) {
                    continue
                }
                pair.recommendPoints.forEach {
                    list.add(
                        HLRecommendSpotInfo(
                            it.id,
                            it.name,
                            RecommendLatLng(it.lat, it.lon),
                            it.distance.toInt(),

                            spotInfo.cityName,
                            spotInfo.cityCode,
                            spotInfo.countyAdCode,
                            countyName = spotInfo.countyAdName
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    fun acceptSpots(list: List<HLRecommendSpotInfo>) {

    }

    /**
     * The new overlay shares map, styleProvider and spotInfo with this one but owns its own
     * polygon. Removing one overlay's polygon leaves the other on the map.
     */
    fun copy(): RecommendAreaOverlay {
        return RecommendAreaOverlay(map, styleProvider, spotInfo)
    }


}
