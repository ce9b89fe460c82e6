/*
 * Describes the pet business's HTTPS gateway and registers each instance with EnvironmentFactory.
 * The same environment-to-host table is written three times: in the Endpoint getters, in getApiUrl
 * and in createConfig. getServerUrl reuses getApiUrl. dev and devTest map to the newdev host, uat
 * and vuat map to the uat host, and pro plus any unknown name map to the unprefixed production
 * host. A change to one host has to be repeated in all three places.
 */
package com.cytavel.gateway.enviroment.pet;

import com.cytavel.android.component.network.environment.config.ServerConfig;
import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

/**
 * HTTPS-only environment for "com.cytavel.pet", laid out the same way as MomentsEnvironment: no
 * TCP host, port -1 and empty key material.
 */
public class PetEnvironment extends BaseEnvironment {


    public PetEnvironment(String environment) {
        super("com.cytavel.pet", environment, new H5Environment(environment));
        // Registering after super means the factory gets an instance whose base state was already
        // passed the package name and environment.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint() {
        // This matches the host that getApiUrl and createConfig return for both "dev" and
        // "devTest".
        return Endpoint.create("https://newdev-petapi.appgateway.example/api", "", -1, "https://dev-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint() {
        return Endpoint.create("https://fat-petapi.appgateway.example/api", "", -1, "https://fat-ubt.appgateway.example/yukon_logging");

    }

    @Override
    protected Endpoint getUatEndpoint() {
        return Endpoint.create("https://uat-petapi.appgateway.example/api", "", -1, "https://uat-ubt.appgateway.example/yukon_logging");

    }

    @Override
    protected Endpoint getVuatEndpoint() {
        // The vuat Endpoint uses the uat API host, as getApiUrl does.
        return Endpoint.create("https://uat-petapi.appgateway.example/api", "", -1, "https://uat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint() {
        return Endpoint.create("https://pre-petapi.appgateway.example/api", "", -1, "https://pre-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint() {
        // The production API host is the unprefixed petapi host, and the logging URL is the
        // unprefixed ubt host.
        return Endpoint.create("https://petapi.appgateway.example/api", "", -1, "https://ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected String getServerUrl() {
        // Delegates to the environment switch so that server and API URLs always match.
        return getApiUrl();
    }

    @Override
    protected String getBizType() {
        // The business type is taken from BizTypeEnum.PET, so it changes with the enum and not
        // with this class.
        return BizTypeEnum.PET.getBizType();
    }

    @Override
    public String getAppKey() {
        // Key and public/private key getters are public, but getAppSecret is protected, so only
        // subclasses and the package can call it.
        return "";
    }

    @Override
    protected String getAppSecret() {
        return "";
    }

    @Override
    public String getPublicKey() {
        return "";
    }

    @Override
    public String getPrivateKey() {
        return "";
    }

    @Override
    public String getApiUrl() {
        // Unknown names fall through to production together with "pro". A null environment throws
        // NullPointerException.
        switch (environment) {
            case "dev":
            // Example: environment "devTest" falls through to the "dev" return and yields the
            // newdev-petapi URL.
            case "devTest":
                return "https://newdev-petapi.appgateway.example/api";
            case "fat":
                return "https://fat-petapi.appgateway.example/api";
            case "uat":
            case "vuat":
                return "https://uat-petapi.appgateway.example/api";
            case "pre":
                return "https://pre-petapi.appgateway.example/api";
            case "pro":
            // Grouping "pro" with default means an unknown name such as "staging" resolves to
            // production.
            default:
                return "https://petapi.appgateway.example/api";
        }
    }

    @Override
    protected ServerConfig createConfig() {
        // The host comes only from the switch below, so the config never holds the host of a
        // different environment than getApiUrl reports.
        ServerConfig endpoint = new ServerConfig(packageName, environment);
        // "vuat" shares the uat config host, matching getApiUrl.
        switch (environment) {
            case "dev":
            case "devTest":
                endpoint.setHost("https://newdev-petapi.appgateway.example/api");
                break;
            case "fat":
                endpoint.setHost("https://fat-petapi.appgateway.example/api");
                break;
            case "uat":
            case "vuat":
                endpoint.setHost("https://uat-petapi.appgateway.example/api");
                break;
            case "pre":
                endpoint.setHost("https://pre-petapi.appgateway.example/api");
                break;
            case "pro":
            default:
                endpoint.setHost("https://petapi.appgateway.example/api");
                // This final break has no effect now, but it keeps a case added below from falling
                // through into the production host.
                break;
        }
        // A null environment throws NullPointerException at the switch, before this return is
        // reached.
        return endpoint;
    }
}
