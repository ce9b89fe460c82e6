/*
 * Gives the Purr user API its HTTPS gateway settings and registers each instance with
 * EnvironmentFactory. Only two API hosts are used. The uat host serves dev, devTest, fat, uat and
 * vuat, while pre, pro and any unknown name get the production host. Each Endpoint's logging URL
 * still follows its own environment. getServerUrl returns getApiUrl, and createConfig repeats the
 * same split, so all three host sources need to change together.
 */
package com.cytavel.gateway.enviroment.pet;

import com.cytavel.android.component.network.environment.config.ServerConfig;
import com.cytavel.gateway.core.env.BaseEnvironment;
import com.cytavel.gateway.core.env.Endpoint;
import com.cytavel.gateway.core.env.EnvironmentFactory;
import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;

public class PurrUserEnvironment extends BaseEnvironment
{


    public PurrUserEnvironment(String environment)
    {
        // The package name and BizTypeEnum.PURR are the same as in PurrEnvironment; only the
        // userapi hosts set this class apart.
        super("com.hello.purr",environment,new H5Environment(environment));
        EnvironmentFactory.getInstance().register(this);
    }

    @Override
    protected Endpoint getDevEndpoint()
    {
        // Dev uses the uat user API host, while its logging URL points at dev.
        return Endpoint.create( "https://uat-userapi-sg.appgateway.example/api", "",-1,"https://dev-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getFatEndpoint()
    {
        return Endpoint.create( "https://uat-userapi-sg.appgateway.example/api", "",-1,"https://fat-ubt.appgateway.example/yukon_logging");

    }

    @Override
    protected Endpoint getUatEndpoint()
    {
        return Endpoint.create( "https://uat-userapi-sg.appgateway.example/api", "",-1,"https://uat-ubt.appgateway.example/yukon_logging");

    }

    @Override
    protected Endpoint getVuatEndpoint()
    {
        return Endpoint.create( "https://uat-userapi-sg.appgateway.example/api", "",-1,"https://uat-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getPreEndpoint()
    {
        // pre reaches the production user API host but keeps the pre logging URL.
        return Endpoint.create( "https://userapi-sg.appgateway.example/api", "",-1,"https://pre-ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected Endpoint getProEndpoint()
    {
        return Endpoint.create( "https://userapi-sg.appgateway.example/api", "",-1,"https://ubt.appgateway.example/yukon_logging");
    }

    @Override
    protected String getServerUrl() {
        // The server URL follows getApiUrl's switch rather than the Endpoint getters.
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
        // For example, "vuat" returns the uat-userapi-sg URL, and "staging" falls to the
        // production URL. A null environment throws NullPointerException.
        switch (environment) {
            case "dev":
            case "devTest":
            case "fat":
            case "uat":
            case "vuat":
                return "https://uat-userapi-sg.appgateway.example/api";
            case "pre":
            case "pro":
            default:
                return "https://userapi-sg.appgateway.example/api";
        }
    }

    @Override
    protected ServerConfig createConfig() {
        // The config is built from the inherited packageName and environment fields, before any
        // host is chosen.
        ServerConfig endpoint = new ServerConfig(packageName, environment);
        // Vuat shares the uat host, matching getApiUrl.
        switch (environment) {
            case "dev":
            case "devTest":
                endpoint.setHost("https://uat-userapi-sg.appgateway.example/api");
                break;
            case "fat":
                endpoint.setHost("https://uat-userapi-sg.appgateway.example/api");
                break;
            case "uat":
            case "vuat":
                endpoint.setHost("https://uat-userapi-sg.appgateway.example/api");
                break;
            case "pre":
                endpoint.setHost("https://userapi-sg.appgateway.example/api");
                break;
            case "pro":
            default:
                // As the last branch, it needs no break; "pro" and unrecognised names end here.
                endpoint.setHost("https://userapi-sg.appgateway.example/api");
        }
        // Each non-null environment returns a config holding exactly one of the two user API
        // hosts.
        return endpoint;
    }

}
