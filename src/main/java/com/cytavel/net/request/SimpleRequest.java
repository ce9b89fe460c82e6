/*
 * A BaseRequest with an Object payload, built only from an action and a path passed to the
 * superclass.
 */
package com.cytavel.net.request;

import android.content.Context;

import com.cytavel.net.contract.DataCallback;
import com.cytavel.net.contract.Task;

import org.codehaus.jackson.annotate.JsonIgnore;

public class SimpleRequest extends BaseRequest<Object> {

    public SimpleRequest(String action, String path) {
        super(action,path);

    }

    @Override
    @JsonIgnore
    public Task createTask(Context context, DataCallback<Object> dataCallback) {
        // Calls the three-argument createTask overload with false as the middle flag, and
        // @JsonIgnore marks the method for Jackson to ignore.
        return createTask(context,false,dataCallback);
    }

    @Override
    public Class<Object> getDataType() {
        // Reports no payload type and returns null.
        return null;
    }
}
