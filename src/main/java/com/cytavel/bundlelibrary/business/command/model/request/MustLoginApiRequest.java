/*
 * Base for requests that are not sent directly but wrapped in an ApiRequestTask, which is built
 * from the context, the path field, this request, the ubt action description and the callback.
 * Subclasses pick the Result type and pass their action and url up. execute always passes
 * checkLogin as true, while executeWithOptions lets the caller choose it. The response class is
 * fixed to DefaultRequest for every subclass.
 */
package com.cytavel.bundlelibrary.business.command.model.request;

import android.content.Context;
import android.text.TextUtils;

import com.cytavel.bundlelibrary.business.command.ApiCallback;
import com.cytavel.bundlelibrary.business.command.ApiRequestTask;
import com.cytavel.net.request.BaseRequest;
import com.cytavel.net.request.DefaultRequest;
import com.cytavel.net.contract.Task;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public abstract class MustLoginApiRequest<Result> extends BaseRequest<Result> {

    /**
     * Marked with JsonIgnore, so Jackson leaves it out of the request's JSON; it only reaches the
     * task as its ubt action description.
     */
    @JsonIgnore
    private String ubtActionDesc;

    public MustLoginApiRequest(String action, String url) {
        super(action, url);
    }

    @Override
    public Class<DefaultRequest> getResponseClass() {
        return DefaultRequest.class;
    }

    @JsonIgnore
    public Task execute(Context context, ApiCallback<Result> apiCallback) {
        return executeWithOptions(context, true, apiCallback);
    }

    @JsonIgnore
    public Task executeWithOptions(Context context, boolean checkLogin, ApiCallback<Result> callback) {
        // With logging on, an empty or null path fails with NullPointerException before any task
        // is built; with logging off, the path is passed on unchecked.
        if (isEnableLog()) {
            if (TextUtils.isEmpty(this.path)) {
                throw new NullPointerException(getAction() + "'s hasForce is true, then apiUrl must be not null!");
            }
        }
        ApiRequestTask<Result> task = new ApiRequestTask<>(context, path, this, ubtActionDesc, checkLogin, callback);
        task.setRequest(this);
        return task;
    }
}
