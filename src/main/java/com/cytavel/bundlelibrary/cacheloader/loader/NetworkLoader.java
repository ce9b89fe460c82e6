/*
 * Runs a cache query as a network request made with the user's credentials, and turns the response
 * into item and result callbacks. The setters only store mode, cursor, page size and the items
 * callback. buildRequest copies these values and the user's token into the request model and posts
 * it under key, so the setters must be called before the request is built. onResponse parses the
 * response data into the model's result class and reports the item list before the whole result.
 */
package com.cytavel.bundlelibrary.cacheloader.loader;

import android.content.Context;

import com.talrelia.cknetworking.client.NetworkClient;
import com.talrelia.cknetworking.client.ResponseCallback;
import com.cytavel.bundlelibrary.business.command.base.AbstractUserCommand;
import com.cytavel.bundlelibrary.business.command.model.entity.UserInfo;
import com.cytavel.bundlelibrary.cacheloader.CacheItem;
import com.cytavel.bundlelibrary.cacheloader.ResultCallback;
import com.cytavel.bundlelibrary.cacheloader.model.api.CacheLoaderApi;
import com.cytavel.bundlelibrary.cacheloader.model.entity.LoaderResult;
import com.cytavel.net.request.DefaultRequest;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * loader的具体实现，基于网络层的请求
 *
 * @param <Data> 结果的数据
 * @param <Result> 总的结果
 */
public class NetworkLoader<Data extends CacheItem, Result extends LoaderResult<Data>> extends
    AbstractUserCommand<DefaultRequest> implements
    Loader<Data> {

    /**
     * 分页
     */
    private int pageSize;

    /**
     * 时间戳
     */
    private long cursor;

    /**
     * 模式
     */
    private int mode;

    /**
     * 数据回调
     */
    private ItemsCallback<Data> callback;

    /**
     * 请求的Model
     */
    private CacheLoaderApi requestModel;

    /**
     * 结果回调
     */
    private ResultCallback<Data, Result> resultLoader;

    /**
     * 请求的key
     */
    protected String key;

    /**
     * 网络请求
     * @param context 上下文
     * @param key key
     * @param requestModel 请求的model
     * @param resultLoader 结果回调
     */
    public NetworkLoader(Context context, String key,
        CacheLoaderApi requestModel, ResultCallback<Data, Result> resultLoader) {
        // resultLoader is handed to the parent command and also kept for reporting results.
        super(context, resultLoader);
        this.requestModel = requestModel;
        this.resultLoader = resultLoader;
        this.key = key;
    }

    @Override
    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public <T extends Data> void setCallback(ItemsCallback<T> callback) {
        // The double cast drops the subtype parameter, so a callback for any Data subtype fits the
        // single field.
        this.callback = (ItemsCallback<Data>) (ItemsCallback) callback;
    }

    @Override
    protected void buildRequest(UserInfo userInfo, ResponseCallback<DefaultRequest> callback) {
        requestModel.setDirection(mode);
        requestModel.setLimit(pageSize);
        requestModel.setReferenceTime(cursor);
        requestModel.setToken(userInfo.getToken());

        NetworkClient.getApiClient().post(key, requestModel, callback);
    }

    @Override
    protected void onResponse(DefaultRequest response) {
        // A null items callback, or one that reports ready, drops the response, and the result
        // callback is not called either.
        if (callback != null && !callback.isReady()) {
            LoaderResult result = null;
            // Only map-shaped data is parsed: it is serialised back to JSON text and read into
            // requestModel's result class. Any other shape leaves result null.
            if (response.getData() instanceof Map) {
                result = (LoaderResult) JsonUtils.fromJson(new JSONObject((Map) response.getData()).toString(),
                    requestModel.getResultClass());
            }
            if (result != null && result.getResult() != null) {
                //先把数据告诉数据回调
                this.callback.onItemsLoaded(result.getResult());
                //再把结果告诉结果回调
                ((ResultCallback) resultLoader).onResult(result);
            } else {
                // A failed parse, or a result with no list, reports null to both callbacks.
                this.callback.onItemsLoaded(null);
                this.resultLoader.onResult(null);
            }
        }
    }

}
