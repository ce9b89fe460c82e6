/*
 * Process-wide entry point that must be initialised once with a Context before any params object
 * is injected; later init calls are ignored, so the first Context decides the version used.
 */
package com.cytavel.networking.http.core.params;

import android.content.Context;

import com.cytavel.networking.http.core.ExtendedParams;
import com.cytavel.networking.http.core.RequestParams;

public class NetworkInitializer {

  private static boolean initialized;
  private static ParamInjector injector;

  /**
   * 使用库前必须初始化
   */
  public static void init(Context context) {
    if (initialized) {
      return;
    }
    initialized = true;
    injector = new ParamInjector(context);
  }

  /**
   * 对普通 Java Bin 对象 加入基本的参数进行注入
   */
  public static void inject(ExtendedParams params) {
    checkInitialized();
    injector.injectAll(params);
  }

  /**
   * 对请求参数对象只设置相关的必须参数
   */
  public static void inject(RequestParams params) {
    checkInitialized();
    injector.injectParams(params);
  }

  private static void checkInitialized() {
    if (!initialized) {
      // Reached, for example, when a RequestParams is constructed before init.
      throw new RuntimeException("必须在应用初始化时 调用  init方法");
    }
  }
}
