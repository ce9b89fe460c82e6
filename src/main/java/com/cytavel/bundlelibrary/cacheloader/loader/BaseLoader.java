/*
 * Adapts list and status callbacks to a presenter plus one abstract handleItems step. Refresh
 * results are passed with overwrite true and load-more results with false. Errors, completion,
 * readiness and execute all go to the presenter. onResult does nothing here, so subclasses work
 * only from handleItems.
 */
package com.cytavel.bundlelibrary.cacheloader.loader;

import com.cytavel.bundlelibrary.business.presenter.base.LoginRedirectPresenter;
import com.cytavel.bundlelibrary.cacheloader.CacheItem;
import com.cytavel.bundlelibrary.cacheloader.ResultCallback;
import com.cytavel.bundlelibrary.cacheloader.model.entity.LoaderResult;

import java.util.List;
import java.util.Objects;

/**
 * 基础的数据加载器，实现了基本的接口
 *
 * @param <Data> 具体单条信息
 * @param <Result> 具体返回的Entity类型
 */
public abstract class BaseLoader<Data extends CacheItem, Result
    extends LoaderResult<Data>> implements ResultCallback<Data,
    Result> {

    protected LoginRedirectPresenter presenter;

    public BaseLoader(LoginRedirectPresenter presenter) {
        // A null presenter throws NullPointerException with the message presenter, since every
        // delegating method dereferences it.
        Objects.requireNonNull(presenter, "presenter");
        this.presenter = presenter;
    }

    @Override
    public void onRefreshItems(List<Data> items) {
        handleItems(items, true);
    }

    /**
     * 具体数据的处理
     *
     * @param items 具体数据
     * @param overwrite 是否覆盖
     */
    public abstract void handleItems(List<Data> items, boolean overwrite);

    @Override
    public void onMoreItems(List<Data> items) {
        handleItems(items, false);
    }

    /**
     * 把网络请求的返回结果({@link LoaderResult})提交，具体的数据需要自行处理
     * {@link #handleItems(List, boolean)}
     *
     * @param result 网络请求的返回结果
     */
    @Override
    public void onResult(Result result) {
    }

    @Override
    public void onError(int errorCode, String message) {
        presenter.onError(errorCode, message);
    }

    @Override
    public void complete() {
        presenter.complete();
    }

    @Override
    public boolean isReady() {
        return presenter.isReady();
    }

    @Override
    public void execute() {
        presenter.execute();
    }
}
