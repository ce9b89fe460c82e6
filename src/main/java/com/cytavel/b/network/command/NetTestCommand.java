/*
 * Network check run on the shared pool: when the device has a usable network, it attaches the
 * listener to the context. A static flag skips a run while another run is in progress.
 */
package com.cytavel.b.network.command;

import android.content.Context;
import android.text.TextUtils;

import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.util.NetworkUtil;
import com.cytavel.net.contract.ContextTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetTestCommand extends MainCommand implements ContextTask {

  private static final String TAG = "TestNetCommandImpl";
  /**
   * Static, so the flag is shared by every instance, not kept per command.
   */
  private static volatile boolean running = false;
  private ContextCallback listener;

  public NetTestCommand(Context context, ContextCallback listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  public void run() {
    if (running) {
      return;
    }
    running = true;
    Logger.info(TAG, "test net command run");
    if (NetworkUtil.isNetworkAvailable(context)) {
      if (listener != null) {
        listener.attach(context);

      }
    }
    running = false;
  }

  /**
   * Resolves the host by DNS; any exception or an empty address gives false.
   */
  private boolean isResolvable(String host) {
    String ip;
    try {
      ip = InetAddress.getByName(host).getHostAddress();
    } catch (UnknownHostException uhe) {
      Logger.exception(TAG, "test net UnknownHostException", uhe);
      return false;
    } catch (Exception ex) {
      Logger.exception(TAG, "test net Exception", ex);
      return false;
    }
    return !TextUtils.isEmpty(ip);
  }
}
