/*
 * Describes a paged list request and builds the task that loads it from a local table cache and
 * from the network. Lombok generates getters and chaining setters for the paging fields, and
 * Jackson skips unknown properties when reading one. createLoader pairs a NetworkLoader that sends
 * this object to apiUrl with a CacheLoader built from the subclass's table and item classes. It
 * then hands both, with the refresh state and the callback, to a UserCacheLoadTask.
 */
package com.cytavel.bundlelibrary.cacheloader.model.api;

import android.content.Context;

import com.talrelia.cknetworking.api.BaseApiRequest;
import com.cytavel.bundlelibrary.cacheloader.CacheItem;
import com.cytavel.bundlelibrary.cacheloader.CacheLoader;
import com.cytavel.bundlelibrary.cacheloader.ResultCallback;
import com.cytavel.bundlelibrary.cacheloader.loader.NetworkLoader;
import com.cytavel.bundlelibrary.cacheloader.model.entity.LoaderResult;
import com.cytavel.bundlelibrary.cacheloader.command.UserCacheLoadTask;
import com.cytavel.dbbundle.model.BaseElectricRideModel;
import com.cytavel.net.contract.Task;
import com.cytavel.net.request.DefaultRequest;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
public abstract class CacheLoaderApi<Item extends CacheItem, Table extends BaseElectricRideModel, Result extends LoaderResult<Item>> extends BaseApiRequest<DefaultRequest> {

    private String token;
    private int limit;
    private int direction;
    private long referenceTime;
    /**
     * 是否加载更多（否则为刷新)
     */
    private boolean refreshOrLoadMore;
    /**
     * 最后一个Item的时间戳
     */
    private long lastItemTimestamp;
    /**
     * 最后的加载时间
     */
    private String lastLoaderTimeTag;
    /**
     * 业务代码
     */
    private String systemCode = "62";
    private String apiUrl;

    /**
     * action goes to BaseApiRequest; apiUrl is kept only for the NetworkLoader built in
     * createLoader.
     */
    public CacheLoaderApi(String action, String apiUrl) {
        super(action);
        this.apiUrl = apiUrl;
    }

    public Task createLoader(Context context, ResultCallback<Item, Result> callback) {
        NetworkLoader<Item, Result> networkLoader = new NetworkLoader<>(context, apiUrl, this, callback);
        CacheLoader<Item, Table> cacheLoadConfig = new CacheLoader<>(getTableClass(), getItemClass(), 10000L);
        // refreshOrLoadMore, lastItemTimestamp and lastLoaderTimeTag are passed as they are at
        // this moment, so set them before calling; later setter calls don't reach this task.
        return new UserCacheLoadTask<>(context, 20, refreshOrLoadMore, lastItemTimestamp, lastLoaderTimeTag, cacheLoadConfig, networkLoader, callback);
    }

    @Override
    public Class<DefaultRequest> getResponseClass() {
        return DefaultRequest.class;
    }

    public abstract Class<Table> getTableClass();

    public abstract Class<Item> getItemClass();

    public abstract Class<Result> getResultClass();

}
