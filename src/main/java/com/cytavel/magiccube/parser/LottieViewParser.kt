/*
 * Builds a LottieViewModel by binding this parser's cached properties, then reading five animation
 * fields straight from the JSON as strings.
 */
package com.cytavel.magiccube.parser

import com.cytavel.magiccube.model.PropertyScanner
import com.cytavel.magiccube.model.contractmodel.LottieViewModel

object LottieViewParser : PropertyParser<Any>() {
    init {
        PropertyScanner.registerParser(LottieViewModel::class, this)
    }

    override fun parse(json: com.alibaba.fastjson.JSONObject): Any {
        return parseLottie(json)
    }


    fun parseLottie(ele: com.alibaba.fastjson.JSONObject): LottieViewModel {
        val lottieViewModel = LottieViewModel()
        try {
            propertyCache[this]?.let { properties ->
                bindProperties(lottieViewModel, ele, properties)
            }
            // These reads run even when no property list is cached. fastjson's getString gives
            // null for a missing key and the value's text otherwise, so {"animationSpeed": 1.5}
            // sets "1.5".
            lottieViewModel.initMaxProgress = ele.getString("initMaxProgress")
            lottieViewModel.initMinProgress = ele.getString("initMinProgress")
            lottieViewModel.onLottieAnimationStart =
                ele.getString("onLottieAnimationStart")
            lottieViewModel.onLottieAnimationEnd =
                ele.getString("onLottieAnimationEnd")
            lottieViewModel.animationSpeed = ele.getString("animationSpeed")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lottieViewModel
    }
}
