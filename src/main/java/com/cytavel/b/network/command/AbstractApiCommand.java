/*
 * Base for API commands that run on the shared pool and report to a Dispatcher.CompositeListener.
 * run hands a ResponseCallback to the subclass's execute. A successful response goes to onSuccess.
 * Other outcomes become error codes that are posted to the main thread. A transport failure or
 * thrown exception also starts a NetTestCommand with the listener given to setListener.
 */
package com.cytavel.b.network.command;

import android.content.Context;
import android.text.TextUtils;

import com.talrelia.cknetworking.client.ResponseCallback;
import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.api.BaseApiResponse;
import com.cytavel.commonbundle.R;
import com.cytavel.net.contract.ContextTask;
import com.cytavel.net.contract.Dispatcher;
import com.cytavel.net.ResultUtils;

import java.util.Date;

public abstract class AbstractApiCommand<Response extends BaseApiResponse> extends MainCommand
    implements Dispatcher {

  private static final String TAG = "AbstractApiCommandImpl";
  /**
   * Passed to ResultUtils.isSuccess to decide which responses count as success; subclasses also
   * read it.
   */
  protected boolean validateResponse = true;
  private Dispatcher.CompositeListener callback;
  private String host;
  private String ip;
  private long startTime;
  private ContextTask.ContextCallback listener;

  public AbstractApiCommand(Context context, Dispatcher.CompositeListener callback) {
    super(context);
    this.callback = callback;
  }

  public AbstractApiCommand(Context context, boolean needValidateResponse,
      Dispatcher.CompositeListener callback) {
    super(context);
    this.validateResponse = needValidateResponse;
    this.callback = callback;
  }

  protected void notifyError(final int errCode, final String errMsg) {
    // Checked here and again inside the posted runnable, because the callback can become ready
    // before the main thread runs it; a ready callback gets no error.
    if (callback == null || callback.isReady()) {
      return;
    }
    postToMain(new Runnable() {
      @Override
      public void run() {
        if (callback == null || callback.isReady()) {
          return;
        }
        callback.onError(errCode, errMsg);
      }
    });
  }

  protected abstract void onSuccess(Response response);

  @Override
  public void run() {
    try {
      execute(new ResponseCallback<Response>() {
        @Override
        public void onResponse(final Response response) {
          if (ResultUtils.isSuccess(response, validateResponse)) {
            try {
              onSuccess(response);
            } catch (Exception e) {
              Logger.exception(TAG, "api command callback error!", e);
              // -999999 marks an exception thrown by the subclass's onSuccess.
              notifyError(-999999, "");
            }
          } else if (null != response) {
            // Subclasses can override shouldIgnore to drop errors for some responses, including a
            // null one.
            if (!shouldIgnore(response)) {
              notifyError(response.getCode(), response.getMsg());
            }
          } else {
            if (!shouldIgnore(null)) {
              // -10002 marks a null response.
              notifyError(-10002, "");
            }
          }
        }

        @Override
        public void onFailure(final int errCode, final String errMsg) {
          // The caller always gets -10001 and a localized message; the transport's own code and
          // message are only logged.
          notifyError(-10001, getString(R.string.network_error));
          Logger.error(TAG, "errCode: " + errCode + " msg: " + errMsg);

          checkNetwork();
        }

        @Override
        public void onComplete() {
          // complete is called directly on the thread that delivers onComplete, not posted to the
          // main thread.
          if (callback == null || callback.isReady()) {
            return;
          }
          callback.complete();
        }

      });
    } catch (Exception e) {
      // An exception from execute itself starts a network check and reports -999999.
      Logger.exception(TAG, "api command callback error!", e);
      checkNetwork();
      notifyError(-999999, "");
    }
  }

  private void checkNetwork() {
    // The listener is null unless setListener was called first; NetTestCommand then skips the
    // attach call.
    NetTestCommand command = new NetTestCommand(context, listener);
    command.start();
  }

  protected abstract void execute(ResponseCallback<Response> callback);

  public void setListener(ContextTask.ContextCallback listener) {
    this.listener = listener;
  }

  protected boolean shouldIgnore(Response response) {
    return false;
  }

  /**
   * Stores host and ip, then records the start time, but only when the host is non-empty.
   */
  protected void setAddress(String url, String ip) {
    this.host = url;
    this.ip = ip;
    recordStartTime();
  }

  private void recordStartTime() {
    if (!TextUtils.isEmpty(host)) {
      startTime = new Date().getTime();
    }
  }

  protected String[] getCacheKeys() {
    return null;
  }
}
