/*
 * Lists the business lines the gateway knows. Each one carries the string key that BizUrls uses to
 * look up its URL or tag, and lookups must match that string exactly, including case.
 */
package com.cytavel.gateway.enviroment

enum class BizTypeEnum(val bizType: String) {
    AUTH("auth"),
    PLATFORM("platform"),
    MARKETING("marketing"),
    BUS("bus"),
    MOMENTS("moments"),
    PET("pet"),
    PURR("purr"),
    PURRPF("purrpf"),
    EVEHICLE("evehicle"),
    SWITCHPOWER("switch"),
    BIKE("bike"),
    TAXI("taxi"),
    ECOTAXI("ecotaxi"),
    HICTHREGISTERGW("hitchregistergw"),
    HITCH("hitch"),
    EBIKE("ebike"),
    FINANCE("finance"),
    TRADE("trade"),
    TRAIN("train"),
    SLIDECAPTCHA("slidecaptcha"),
    /**
     * Here the key differs from the constant name, as it also does for RISKCONTROL, SWITCHPOWER
     * and FINANCE_API, so callers must pass bizType rather than name.
     */
    USERPLATFORM("ferryman"),
    RISKCONTROL("rcp"),
    LOCATION("location"),
    LIFE("life"),
    HOTEL("hotel"),
    STATION("station"),
    GALILEO("galileo"),
    SWITCHPOWERASYNC("switchpowerAsync"),
    RENTCAR("rentCar"),
    ROBOTAXI("robotaxi"),
    FINANCE_API("FinanceApiModule")
}
