/*
 * Posts a BaseRequest to apiPath and turns the response's data field into the caller's type. Map
 * and List data are converted through JSON into request.getDataType(). String, Boolean, Integer
 * and Double are passed as they are. Any case that yields no value is reported through
 * DataCallback.onError.
 */
package com.cytavel.b.network.command;

import android.content.Context;
import android.text.TextUtils;

import com.talrelia.cknetworking.client.NetworkClient;
import com.talrelia.cknetworking.client.ResponseCallback;
import com.talrelia.cknetworking.util.JsonUtils;
import com.cytavel.net.contract.DataCallback;
import com.cytavel.net.request.BaseRequest;
import com.cytavel.net.request.DefaultRequest;
import com.cytavel.core.util.ClientInfoUtils;
import com.cytavel.dbbundle.repository.RepositoryHolder;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DataApiCommand<Data> extends AbstractApiCommand<DefaultRequest> {


  private BaseRequest request;
  private String apiPath;
  private DataCallback<Data> dataCallback;

  public DataApiCommand(Context context, BaseRequest request, String apiPath,
      boolean validateResponse, DataCallback<Data> callback) {
    super(context, validateResponse, callback);
    this.request = request;
    this.apiPath = apiPath;
    this.dataCallback = callback;
  }

  @Override
  protected void onSuccess(DefaultRequest response) {
    // A null or ready callback means the response is dropped.
    if (dataCallback == null || dataCallback.isReady()) {
      return;
    }

    Object o = response.getData();
    // Missing data is a null result when validation is off, and error -1 when it is on.
    if (o == null) {
      if(!validateResponse) {
        dataCallback.onResult(null);
      } else {
        dataCallback.onError(-1, "");
      }
      return ;
    }

    Object t = null;
    if (o instanceof Map) {
      try {
        // Map data is serialized and parsed back as the request's data type; a parse exception
        // leaves t null, which becomes -99.
        t = JsonUtils.fromJson(JsonUtils.toJson(o), request.getDataType());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (o instanceof String || o instanceof Boolean || o instanceof Integer
        || o instanceof Double) {
      // These types are used without conversion; other types such as Long leave t null and end as
      // -99.
      t = o;
    } else if (o instanceof List) {
      try {
        // A List is serialized, run through JSONArray and serialized again before it is parsed as
        // the data type.
        t = JsonUtils.fromJson(new JSONArray(JsonUtils.toJson(o)).toString(),
            request.getDataType());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (t == null) {
      dataCallback.onError(-99, "");
    } else {
      dataCallback.onResult((Data) t);
    }

  }

  @Override
  protected void execute(ResponseCallback callback) {
    // Client info is set again on every execute.
    request.setClientInfo(ClientInfoUtils.getClientInfo(context));
    // The stored channel replaces the request's channel only when the request has a token and the
    // stored channel is non-empty.
    if(!TextUtils.isEmpty(request.getToken())) {
      String channel =  RepositoryHolder.getInstance().getUserRepository().getChannel();
      if(!TextUtils.isEmpty(channel)) {
        request.setChannel(channel);
      }
    }

    NetworkClient.getApiClient().post(apiPath, request, callback);
  }
}
