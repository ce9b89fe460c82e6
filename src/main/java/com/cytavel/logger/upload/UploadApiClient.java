/*
 * Lazily creates one shared client that holds a Retrofit instance whose base URL depends on an
 * environment name, and builds service interfaces from it. setEnvironment rebuilds Retrofit on
 * every call, while createService builds it on first use with the current environment if it has
 * not been built yet.
 */
package com.cytavel.logger.upload;

import android.text.TextUtils;

import com.cytavel.networking.http.core.BaseUrlSelector;
import com.cytavel.networking.http.core.NetworkingFacade;

import retrofit2.Retrofit;

public class UploadApiClient {

    /**
     * volatile makes the double-checked locking below work, so another thread cannot see a partly
     * built instance.
     */
    private volatile static UploadApiClient instance;

    Retrofit retrofit;


    private String environment = "";

    private UploadApiClient() {
    }

    public static UploadApiClient getInstance() {
        if (instance == null) {
            synchronized (UploadApiClient.class) {
                if (instance == null) {
                    instance = new UploadApiClient();
                }
            }
        }
        return instance;
    }

    public void setEnvironment(String env) {
        // A null or empty name keeps the previous environment, but Retrofit is still rebuilt.
        if (!TextUtils.isEmpty(env)) {
            environment = env;
        }
        buildRetrofit();
    }

    public void buildRetrofit() {
        String baseUrl;
        // Any name not listed, including the initial empty string, gets the same URL as pro.
        switch (environment) {
            case "pro":
                baseUrl = "https://mobileconfig-gateway.example/api";
                break;

            case "dev":
                baseUrl = "https://dev-mobileconfig-gateway.example/api";
                break;

            case "fat":
                baseUrl = "https://fat-mobileconfig-gateway.example/api";
                break;

            case "uat":
                baseUrl = "https://uat-mobileconfig-gateway.example/api";
                break;
                default:
                    baseUrl = "https://mobileconfig-gateway.example/api";

        }

        // The selector returns the chosen base URL, disables encryption through its crypto config
        // and does nothing when a test fails.
        retrofit = NetworkingFacade.create(new BaseUrlSelector() {

            @Override
            public String url() {
                return baseUrl;
            }

            @Override
            public CryptoConfig customCryptoConfig() {
                CryptoConfig config = new CryptoConfig();
                config.setEnable(false);
                return config;
            }

            @Override
            public void onTestFailed() {

            }
        });
    }


    public <T> T createService(Class<T> client) {

        // Services created earlier keep the old Retrofit; only those created after a rebuild use
        // the new URL.
        if (retrofit == null) {
            buildRetrofit();
        }
        return retrofit.create(client);
    }
}
