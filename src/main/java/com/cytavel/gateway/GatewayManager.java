/*
 * Builds and caches one environment object per business type and decides which base address a type
 * resolves to. init stores the phase string, then calls createEnvironment for every BizTypeEnum
 * value, each environment constructed with that phase and put into a shared HashMap keyed by the
 * type string. Later lookups go through getEnvironment, which tries the cache, then
 * EnvironmentFactory, then createEnvironment. resolveUrl either reads the base URL from that
 * environment or hands the type to GatewayRouter. Because the phase is passed at construction, it
 * has to be set before environments are built.
 */
package com.cytavel.gateway;

import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.BaseH5Environment;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.BizUrls;
import com.cytavel.gateway.enviroment.bike.BikeEnvironment;
import com.cytavel.gateway.enviroment.bus.BusEnvironment;
import com.cytavel.gateway.enviroment.changebattery.ChangeBatteryEnvironment;
import com.cytavel.gateway.enviroment.ebike.EbikeEnvironment;
import com.cytavel.gateway.enviroment.ecotaxi.EcotaxiEnvironment;
import com.cytavel.gateway.enviroment.evehicle.EvehicleEnvironment;
import com.cytavel.gateway.enviroment.finance.FinanceApiEnvironment;
import com.cytavel.gateway.enviroment.finance.FinanceEnvironment;
import com.cytavel.gateway.enviroment.galileo.GalileoEnvironment;
import com.cytavel.gateway.enviroment.h5.TaxiEnvironment;
import com.cytavel.gateway.enviroment.hitch.HitchEnvironment;
import com.cytavel.gateway.enviroment.hitchregistergw.HitchRegisterGwEnvironment;
import com.cytavel.gateway.enviroment.life.LifeEnvironment;
import com.cytavel.gateway.enviroment.location.LocationEnvironment;
import com.cytavel.gateway.enviroment.marketing.MarketingEnvironment;
import com.cytavel.gateway.enviroment.moments.MomentsEnvironment;
import com.cytavel.gateway.enviroment.pet.PetEnvironment;
import com.cytavel.gateway.enviroment.pet.PurrEnvironment;
import com.cytavel.gateway.enviroment.pet.PurrUserEnvironment;
import com.cytavel.gateway.enviroment.platform.PlatformEnvironment;
import com.cytavel.gateway.enviroment.rentcar.RentCarEnvironment;
import com.cytavel.gateway.enviroment.robotaxi.RobotaxiEnv;
import com.cytavel.gateway.enviroment.station.StationEnvironment;
import com.cytavel.gateway.enviroment.switchpowerasync.SwitchPowerAsyncEnvironment;
import com.cytavel.gateway.enviroment.trade.TradeEnvironment;

import java.util.HashMap;

/**
 * 网关管理类
 *
 */
public class GatewayManager {

    /**
     * Keyed by the exact string used when an entry was stored, so lookups are case-sensitive even
     * though createEnvironment matches types ignoring case.
     */
    private HashMap<String, BaseEnvironment> environments = new HashMap<>();

    /**
     * 当前环境
     */
    private String currentEnvironment = "pro";

    /**
     * Private so the holder below creates the only instance.
     */
    private GatewayManager() {
    }

    /**
     * The holder class is initialized on the first call, which builds the instance lazily; the
     * JVM's class initialization guarantees a single one.
     */
    public static GatewayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final GatewayManager INSTANCE = new GatewayManager();
    }


    /**
     * 配置初始化，TAG_PHASE为当前环境
     */
    public void init(String TAG_PHASE) {

        // Set first because every environment created in the loop receives this phase in its
        // constructor; calling init again replaces the map entries for known types with ones built
        // on the new phase.
        setCurrentEnvironment(TAG_PHASE);
        // 为每个业务类型创建环境
        BizTypeEnum[] btes = BizTypeEnum.values();
        for (BizTypeEnum bte : btes) {
            // For an enum value no branch matches, the returned fallback is discarded and no map
            // entry is made.
            createEnvironment(bte.getBizType());
        }
    }

    /**
     * Returns the map itself, not a copy, so changes made by callers affect later lookups.
     */
    public HashMap<String, BaseEnvironment> getEnvironments() {
        return environments;
    }

    /**
     * 解析地址
     *
     */
    public String resolveUrl(String bizType) {
        // An empty tag sends the type to its environment's base URL; any other tag lets
        // GatewayRouter choose the address. getEnvironment may build and cache an environment as a
        // side effect.
        if (BizUrls.getBizTag(bizType).isEmpty()) {
            return getEnvironment(bizType).getBaseUrl();
        } else {
            return GatewayRouter.getInstance().route(bizType);
        }
    }


    /**
     * Example: init stored an entry under the enum's own spelling, so a call with differently
     * cased text misses the cache, then either caches the factory's result or builds and caches a
     * second instance under the new spelling.
     */
    public BaseEnvironment getEnvironment(String bizType) {
        // First source is the cache, so a type created by init or an earlier call returns the same
        // object each time.
        if (environments.get(bizType) != null) {
            return environments.get(bizType);
        } else {
            // Second source is the factory; a non-null result is cached under this key, so later
            // calls return it directly without asking the factory again.
            BaseEnvironment environment = EnvironmentFactory.getInstance().getEnvironment(bizType);
            if (environment == null) {
                // Last resort: createEnvironment caches known types itself, so no put is needed
                // here; unknown types get a new uncached PlatformEnvironment on every call.
                environment = createEnvironment(bizType);
            } else {
                environments.put(bizType, environment);
            }
            return environment;
        }

    }


    public BaseH5Environment getConfig(String bizType) {
        // Casts the environment's config to BaseH5Environment; a config of any other type throws
        // ClassCastException.
        return (BaseH5Environment) getEnvironment(bizType).getConfig();
    }

    /**
     * 创建当前类型的环境配置
     */
    private BaseEnvironment createEnvironment(String bizType) {
        // Each branch compares ignoring case, builds the matching environment with the current
        // phase, stores it under the caller's spelling and returns it, replacing any earlier
        // instance under that key. Matching is on the whole string, so branch order only matters
        // if two enum values share a type string.
        if (BizTypeEnum.GALILEO.getBizType().equalsIgnoreCase(bizType)) {
            GalileoEnvironment env = new GalileoEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.SWITCHPOWERASYNC.getBizType().equalsIgnoreCase(bizType)) {
            SwitchPowerAsyncEnvironment env = new SwitchPowerAsyncEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.PLATFORM.getBizType().equalsIgnoreCase(bizType)) {
            PlatformEnvironment env = new PlatformEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.MARKETING.getBizType().equalsIgnoreCase(bizType)) {
            MarketingEnvironment env = new MarketingEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.BUS.getBizType().equalsIgnoreCase(bizType)) {

            BusEnvironment env = new BusEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.MOMENTS.getBizType().equalsIgnoreCase(bizType)) {
            MomentsEnvironment env = new MomentsEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.PET.getBizType().equalsIgnoreCase(bizType)) {
            PetEnvironment env = new PetEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.PURR.getBizType().equalsIgnoreCase(bizType)) {
            PurrEnvironment env = new PurrEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.PURRPF.getBizType().equalsIgnoreCase(bizType)) {
            PurrUserEnvironment env = new PurrUserEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.EVEHICLE.getBizType().equalsIgnoreCase(bizType)) {
            EvehicleEnvironment env = new EvehicleEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.SWITCHPOWER.getBizType().equalsIgnoreCase(bizType)) {
            ChangeBatteryEnvironment env = new ChangeBatteryEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.BIKE.getBizType().equalsIgnoreCase(bizType)) {

            BikeEnvironment env = new BikeEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.TAXI.getBizType().equalsIgnoreCase(bizType)) {

            TaxiEnvironment env = new TaxiEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.ECOTAXI.getBizType().equalsIgnoreCase(bizType)) {

            EcotaxiEnvironment env = new EcotaxiEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.ROBOTAXI.getBizType().equalsIgnoreCase(bizType)) {

            RobotaxiEnv env = new RobotaxiEnv(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.STATION.getBizType().equalsIgnoreCase(bizType)) {

            StationEnvironment env = new StationEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.HICTHREGISTERGW.getBizType().equalsIgnoreCase(bizType)) {

            HitchRegisterGwEnvironment env = new HitchRegisterGwEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.HITCH.getBizType().equalsIgnoreCase(bizType)) {

            HitchEnvironment env = new HitchEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.EBIKE.getBizType().equalsIgnoreCase(bizType)) {

            EbikeEnvironment env = new EbikeEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.FINANCE.getBizType().equalsIgnoreCase(bizType)) {

            FinanceEnvironment env = new FinanceEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.FINANCE_API.getBizType().equalsIgnoreCase(bizType)) {

            FinanceApiEnvironment env = new FinanceApiEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.TRADE.getBizType().equalsIgnoreCase(bizType)) {

            TradeEnvironment env = new TradeEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.LOCATION.getBizType().equalsIgnoreCase(bizType)) {
            LocationEnvironment env = new LocationEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.LIFE.getBizType().equalsIgnoreCase(bizType)) {

            LifeEnvironment env = new LifeEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else if (BizTypeEnum.RENTCAR.getBizType().equalsIgnoreCase(bizType)) {

            RentCarEnvironment env = new RentCarEnvironment(currentEnvironment);
            environments.put(bizType, env);
            return env;
        } else {
            // Fallback for unmatched types: built with the current phase but not put in the map,
            // so each call returns a different object.
            return new PlatformEnvironment(currentEnvironment);
        }
    }


    /**
     * 设置环境
     */
    public void setCurrentEnvironment(String currentEnvironment) {
        // Affects only environments created afterwards; ones already in the map are not rebuilt
        // until init or createEnvironment replaces them.
        this.currentEnvironment = currentEnvironment;
    }


    /**
     * 获取当前环境
     */
    public String getCurrentEnvironment() {
        // Returns the value from the last setCurrentEnvironment or init call, or the field's
        // initial value if neither has run.
        return currentEnvironment;
    }

}
