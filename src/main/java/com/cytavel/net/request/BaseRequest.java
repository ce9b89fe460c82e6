/*
 * Base for typed API requests. Subclasses fix the action and path and name the data class, callers
 * set token, channel and similar values through chained setters, and createTask wraps this request
 * in a DataApiCommand and starts it. The request registers itself as that command's listener.
 * Lombok equality includes these fields as well as the superclass's, and responses are always
 * parsed as DefaultRequest.
 */
package com.cytavel.net.request;

import android.content.Context;

import com.talrelia.cknetworking.api.BaseApiRequest;
import com.cytavel.b.network.command.DataApiCommand;
import com.cytavel.net.contract.ContextTask;
import com.cytavel.net.contract.DataCallback;
import com.cytavel.net.contract.Task;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Unknown JSON properties are ignored so extra server fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
public abstract class BaseRequest<Data> extends BaseApiRequest<DefaultRequest> implements ContextTask.ContextCallback {

    protected String path;

    /**
     * Lombok generates the getters; the fields are set only through the chained setters, so they
     * stay null until then.
     */
    @Getter
    private String token;

    /**
     * JsonIgnore keeps this flag out of Jackson serialization of the request.
     */
    @Getter
    @JsonIgnore
    private boolean enableLog;

    @Getter
    private String systemCode;

    @Getter
    private String channel;

    @Getter
    private String clientInfo;

    public BaseRequest<Data> setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    /**
     * Setters return this so request options can be chained.
     */
    public BaseRequest<Data> setToken(String token) {
        this.token = token;
        return this;
    }
    public BaseRequest<Data> setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public BaseRequest<Data> setSystemCode(String systemCode) {
        this.systemCode = systemCode;
        return this;
    }

    public BaseRequest<Data> setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * The action goes to the base request; the path is kept for the command built in createTask.
     */
    public BaseRequest(String action, String path) {
        super(action);
        this.path = path;
    }

    @JsonIgnore
    public Task createTask(Context context, DataCallback<Data> dataCallback) {
        // Defaults checkNetwork to true.
        return createTask(context, true, dataCallback);
    }

    @JsonIgnore
    public Task createTask(Context context, boolean checkNetwork, DataCallback<Data> dataCallback) {
        // The command is executed right away, so the returned task is already running.
        DataApiCommand<Data> dataDataApiCommand = new DataApiCommand<>(context, this, path, checkNetwork, dataCallback);
        // The listener is set before start, so it is in place for anything the command does once
        // started.
        dataDataApiCommand.setListener(this);
        dataDataApiCommand.start();
        return dataDataApiCommand;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    @Override
    public void attach(Context context) {

    }

    /**
     * Class the response data is decoded into; excluded from JSON.
     */
    @JsonIgnore
    public abstract Class<Data> getDataType();

    /**
     * Fixed for all subclasses; the type that differs per request comes from getDataType.
     */
    @Override
    public Class<DefaultRequest> getResponseClass() {
        return DefaultRequest.class;
    }
}
