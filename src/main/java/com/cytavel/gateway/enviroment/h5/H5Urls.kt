/*
 * Holds fixed H5 page addresses. The taxi and hitch pages each come in one variant per
 * environment, and TaxiH5Env chooses between them.
 */
package com.cytavel.gateway.enviroment.h5

object H5Urls {
    /**
     * The environment variants add a dev, fat, uat or pre segment after the app directory, while
     * the base entry has no such segment.
     */
    val taxiBaseUrl = "https://m.ridehub.example/AppTaxiH5/"
    val taxiDevUrl = "https://m.ridehub.example/AppTaxiH5/dev/"
    val taxiFatUrl = "https://m.ridehub.example/AppTaxiH5/fat/"
    val taxiUatUrl = "https://m.ridehub.example/AppTaxiH5/uat/"
    val taxiPreUrl = "https://m.ridehub.example/AppTaxiH5/pre/"

    const val ebikeH5Url = "https://m.ridehub.example/ebike-h5/"

    /**
     * The part after # is a client-side route, so the environment variants change only the path
     * before it.
     */
    val hitchUrl = "https://m.ridehub.example/AppHitchMainH5/latest/index.html#/xinyongchengche"
    val hitchDevUrl = "https://m.ridehub.example/AppHitchMainH5/dev/latest/index.html#/xinyongchengche"
    val hitchFatUrl = "https://m.ridehub.example/AppHitchMainH5/fat/latest/index.html#/xinyongchengche"
    val hitchUatUrl = "https://m.ridehub.example/AppHitchMainH5/uat/latest/index.html#/xinyongchengche"
    val hitchPreUrl = "https://m.ridehub.example/AppHitchMainH5/pre/latest/index.html#/xinyongchengche"

    val ebikeArticleUrl =
        "https://m.ridehub.example/ebike-h5/latest/article.html?guid=56122eda1f5e40cc961c6e2a6f1d2793"
}
