/*
 * Describes the moments business's HTTPS gateway and registers each instance with
 * EnvironmentFactory. The environment name is mapped to a host in three places: the
 * per-environment Endpoint getters, the switch in getApiUrl, and the switch in createConfig.
 * getServerUrl returns getApiUrl. Because of this, all three places must be edited together to
 * keep the hosts in step. Dev-side names share the newdev host, and vuat shares the uat host.
 */
package com.cytavel.gateway.enviroment.moments;

import com.cytavel.android.component.network.environment.config.ServerConfig;
import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

/**
 * HTTPS-only environment for "com.cytavel.moments": every endpoint passes an empty TCP host and
 * port -1, and signing keys are all empty strings.
 */
public class MomentsEnvironment extends BaseEnvironment
{
    public MomentsEnvironment(String environment)
    {
        super("com.cytavel.moments", environment, new H5Environment(environment));
        // super must run first under Java rules, so the factory only ever sees an instance whose
        // base fields were passed their values.
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint()
    {
        // Only the "dev" and "devTest" names reach the newdev host in the switches below; this
        // Endpoint carries the same host.
        return Endpoint.create("https://newdev-mapi.appgateway.example/api", "", -1, "https://dev-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint()
    {
        return Endpoint.create("https://fat-mapi.appgateway.example/api", "", -1, "https://fat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getUatEndpoint()
    {
        return Endpoint.create("https://uat-mapi.appgateway.example/api", "", -1, "https://uat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getVuatEndpoint()
    {
        // The vuat Endpoint uses the uat API host, as getApiUrl and createConfig do.
        return Endpoint.create("https://uat-mapi.appgateway.example/api", "", -1, "https://uat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint()
    {
        return Endpoint.create("https://pre-mapi.appgateway.example/api", "", -1, "https://pre-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint()
    {
        // The production API and logging hosts are the unprefixed forms of the other environments'
        // hosts.
        return Endpoint.create("https://mapi.appgateway.example/api", "", -1, "https://ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected String getServerUrl() {
        // The server URL follows the environment switch in getApiUrl, not the per-environment Endpoint
        // values.
        return getApiUrl();
    }

    @Override
    protected String getBizType()
    {
        return BizTypeEnum.MOMENTS.getBizType();
    }

    /**
     * getAppKey, getPublicKey and getPrivateKey are public while getAppSecret stays protected, so
     * code outside the class hierarchy can read three of the four empty values.
     */
    @Override
    public String getAppKey()
    {
        return "";
    }

    @Override
    protected String getAppSecret()
    {
        return "";
    }

    @Override
    public String getPublicKey()
    {
        return "";
    }

    @Override
    public String getPrivateKey()
    {
        return "";
    }


    @Override
    public String getApiUrl() {
        // Any unlisted environment, including "pro", falls back to the production host. A null environment
        // throws NullPointerException when the switch runs.
        switch (environment) {
            // devTest has no host of its own; for example, environment "devTest" returns the
            // newdev URL, the same as "dev".
            case "dev":
            case "devTest":
                return "https://newdev-mapi.appgateway.example/api";
            case "fat":
                return "https://fat-mapi.appgateway.example/api";
            case "uat":
            case "vuat":
                return "https://uat-mapi.appgateway.example/api";
            case "pre":
                return "https://pre-mapi.appgateway.example/api";
            case "pro":
                return "https://mapi.appgateway.example/api";
            default:
                return "https://mapi.appgateway.example/api";
        }
    }

    @Override
    protected ServerConfig createConfig() {
        // The config is built from the inherited packageName and environment fields, and its host
        // is set only after construction, by the switch below.
        ServerConfig endpoint = new ServerConfig(packageName, environment);
        // Vuat shares the uat host here, matching getApiUrl, which maps vuat to uat.
        switch (environment) {
            case "dev":
            case "devTest":
                endpoint.setHost("https://newdev-mapi.appgateway.example/api");
                break;
            case "fat":
                endpoint.setHost("https://fat-mapi.appgateway.example/api");
                break;
            case "uat":
            case "vuat":
                endpoint.setHost("https://uat-mapi.appgateway.example/api");
                break;
            case "pre":
                endpoint.setHost("https://pre-mapi.appgateway.example/api");
                break;
            // "pro" and any unrecognised name share this branch; as the last branch it needs no
            // break.
            case "pro":
            default:
                endpoint.setHost("https://mapi.appgateway.example/api");

        }
        // Exactly one host is set before returning; a null environment throws NullPointerException
        // at the switch, so no config is returned.
        return endpoint;
    }

}
