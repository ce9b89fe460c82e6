/*
 * Gives the stray-pet service its HTTPS gateway settings under the package name "com.hello.purr"
 * and registers each instance with EnvironmentFactory. Only two API hosts are used. The uat host
 * serves dev, devTest, fat, uat and vuat, while pre, pro and any unknown name get the production
 * host. The logging URL in each Endpoint still follows its own environment. getServerUrl,
 * getApiUrl and createConfig agree on this two-host split, and the Endpoint getters must be kept
 * aligned with them by hand.
 */
package com.cytavel.gateway.enviroment.pet;

import com.cytavel.android.component.network.environment.config.ServerConfig;
import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class PurrEnvironment extends BaseEnvironment
{


    public PurrEnvironment(String environment)
    {
        // PurrUserEnvironment passes the same package name and business type; the two classes
        // differ only in their API hosts.
        super("com.hello.purr",environment,new H5Environment(environment));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint()
    {
        // Dev talks to the uat API host, while its logging URL stays on the dev host.
        return Endpoint.create( "https://uat-pet-stray-sg.appgateway.example/api", "",-1,"https://dev-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint()
    {
        return Endpoint.create( "https://uat-pet-stray-sg.appgateway.example/api", "",-1,"https://fat-ubt.appgateway.example/yukon_logging");

    }

    @Override
    protected Endpoint getUatEndpoint()
    {
        return Endpoint.create( "https://uat-pet-stray-sg.appgateway.example/api", "",-1,"https://uat-ubt.appgateway.example/yukon_logging");

    }

    @Override
    protected Endpoint getVuatEndpoint()
    {
        return Endpoint.create( "https://uat-pet-stray-sg.appgateway.example/api", "",-1,"https://uat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint()
    {
        // pre shares the production API host but has its own pre logging URL.
        return Endpoint.create( "https://pet-stray-sg.appgateway.example/api", "",-1,"https://pre-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint()
    {
        return Endpoint.create( "https://pet-stray-sg.appgateway.example/api", "",-1,"https://ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected String getServerUrl() {
        // The server URL follows getApiUrl's two-host switch, not the Endpoint getters.
        return getApiUrl();
    }

    @Override
    protected String getBizType()
    {
        return BizTypeEnum.PURR.getBizType();
    }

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
        // For example, "fat" returns the uat-pet-stray-sg URL, and "pre" returns the production
        // URL. A null environment throws NullPointerException.
        switch (environment) {
            case "dev":
            case "devTest":
            case "fat":
            case "uat":
            case "vuat":
                return "https://uat-pet-stray-sg.appgateway.example/api";
            case "pre":
            case "pro":
            default:
                return "https://pet-stray-sg.appgateway.example/api";
        }
    }

    @Override
    protected ServerConfig createConfig() {
        // The config is created from the inherited packageName and environment fields, and its
        // host is then set by the switch.
        ServerConfig endpoint = new ServerConfig(packageName, environment);
        // As in getApiUrl, vuat gets the uat host here.
        switch (environment) {
            case "dev":
            case "devTest":
                endpoint.setHost("https://uat-pet-stray-sg.appgateway.example/api");
                break;
            case "fat":
                endpoint.setHost("https://uat-pet-stray-sg.appgateway.example/api");
                break;
            case "uat":
            case "vuat":
                endpoint.setHost("https://uat-pet-stray-sg.appgateway.example/api");
                break;
            case "pre":
                endpoint.setHost("https://pet-stray-sg.appgateway.example/api");
                break;
            case "pro":
            default:
                // "pro" and unknown names share the last branch, so no break is needed.
                endpoint.setHost("https://pet-stray-sg.appgateway.example/api");
        }
        // Every non-null environment leaves the config with exactly one of the two hosts set.
        return endpoint;
    }

}
