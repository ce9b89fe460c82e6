/*
 * Resolves a business-type key to its gateway base URL or its tag by reading two private maps
 * keyed by BizTypeEnum.bizType. The JvmName makes the top-level functions appear to Java as static
 * methods of BizUrls. A key missing from a map yields an empty string, not null, so callers must
 * check for an empty result.
 */
@file:JvmName("BizUrls")

package com.cytavel.gateway.enviroment

private const val platformUrl = "https://api.ridehub.example/api"
private const val marketingUrl = "https://marketingapi.ridehub.example/api"
private const val busUrl = "https://busgogw.ridehub.example/api"
private const val momentsUrl = "https://mapi.ridehub.example/api"
private const val evehicleUrl = "https://rapi.ridehub.example/api"
/**
 * Unlike the other bases, this one ends in /auth rather than /api.
 */
private const val authUrl = "https://api.ridehub.example/auth"
private const val switchPowerUrl = "https://switchpowerapi.ridehub.example/api"
private const val bikeUrl = "https://bike.ridehub.example/api"
private const val taxiUrl = "https://taxiapi.ridehub.example/api"
private const val ecoTaxiUrl = "https://ecotaxiapi.ridehub.example/api"
private const val robotaxiUrl = "https://robotaxi.ridehub.example/api"
private const val hitchRegisterUrl = "https://hitchregistergw.ridehub.example/api"
/**
 * This has the same host and path as taxiUrl, so getBizUrl returns an identical base for HITCH and
 * TAXI.
 */
private const val hitchUrl = "https://taxiapi.ridehub.example/api"
private const val ebikeUrl = "https://ebike.ridehub.example/api"
private const val financeUrl = "https://gwfinance.ridehub.example/api"
private const val financeApiUrl = "https://api-gwfinance.ridehub.example/api"
private const val tradeUrl = "https://trade.ridehub.example/api"
private const val locationUrl = "https://location-based-services.ridehub.example/api"
private const val lifeUrl = "https://local-life.ridehub.example/api"
/**
 * This base is on the switch power host but ends in /switchpower/async instead of /api.
 */
private const val switchPowerAsyncUrl = "https://switchpowerapi.ridehub.example/switchpower/async"
private const val galileoUrl = "https://abapi.ridehub.example/api"

/**
 * Only six types have a tag, and none of them has a URL entry, so the two maps cover separate
 * types. PET, PURR, PURRPF and STATION appear in neither map. Each tag equals its bizType except
 * for RENTCAR: getBizTag("rentCar") gives "rent", while getBizTag("rentcar") or getBizTag("taxi")
 * gives an empty string.
 */
private val bizTagMap: MutableMap<String, String> = mutableMapOf(
    BizTypeEnum.TRAIN.bizType to "train",
    BizTypeEnum.SLIDECAPTCHA.bizType to "slidecaptcha",
    BizTypeEnum.USERPLATFORM.bizType to "ferryman",
    BizTypeEnum.RISKCONTROL.bizType to "rcp",
    BizTypeEnum.HOTEL.bizType to "hotel",
    BizTypeEnum.RENTCAR.bizType to "rent"
)

/**
 * 业务类型与网关地址对照表
 */
private val bizUrlMap: MutableMap<String, String> = mutableMapOf(
    BizTypeEnum.PLATFORM.bizType to platformUrl,
    BizTypeEnum.MARKETING.bizType to marketingUrl,
    BizTypeEnum.BUS.bizType to busUrl,
    BizTypeEnum.MOMENTS.bizType to momentsUrl,
    BizTypeEnum.EVEHICLE.bizType to evehicleUrl,
    BizTypeEnum.AUTH.bizType to authUrl,
    BizTypeEnum.SWITCHPOWER.bizType to switchPowerUrl,
    BizTypeEnum.BIKE.bizType to bikeUrl,
    BizTypeEnum.TAXI.bizType to taxiUrl,
    BizTypeEnum.ECOTAXI.bizType to ecoTaxiUrl,
    BizTypeEnum.ROBOTAXI.bizType to robotaxiUrl,
    BizTypeEnum.HICTHREGISTERGW.bizType to hitchRegisterUrl,
    BizTypeEnum.HITCH.bizType to hitchUrl,
    BizTypeEnum.EBIKE.bizType to ebikeUrl,
    BizTypeEnum.FINANCE.bizType to financeUrl,
    BizTypeEnum.FINANCE_API.bizType to financeApiUrl,
    BizTypeEnum.TRADE.bizType to tradeUrl,
    BizTypeEnum.LOCATION.bizType to locationUrl,
    BizTypeEnum.LIFE.bizType to lifeUrl,
    BizTypeEnum.SWITCHPOWERASYNC.bizType to switchPowerAsyncUrl,
    BizTypeEnum.GALILEO.bizType to galileoUrl,
)

/**
 * 获取业务对应的 tag
 */
fun getBizTag(bizType: String) = bizTagMap[bizType] ?: ""

/**
 * 获取业务类型对应的网关 url
 */
fun getBizUrl(bizType: String) = bizUrlMap[bizType] ?: ""
