package com.cytavel.ads.provider

/**
 * When no side prefix is given, the existing mode is kept, which is width by default.
 */
interface DimensionRatioSetter {
    /**
     * ratio = "W,16:9",represents the ratio of width / height
     * <br>ratio = "H,16:9",represents the ratio of height / width
     * <br>ratio = "4:3",it's fair to assume using "W" as default
     */
    fun setDimensionRatio(dimensionRatio: String?)

    fun setDimensionRatioSide(ratioSide: String?)

    fun setDimensionRatioValue(ratioValue: String?)
}
