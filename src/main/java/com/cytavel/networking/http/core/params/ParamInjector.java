/*
 * Fills params objects with common request values. The version string is computed once from the
 * Context when the injector is built, while system code, token, ticket, client id and sys tag are
 * read from HttpClientManager's config on every call, so config changes are picked up by later
 * injections. Action comes from the @ActionValue annotation on the object's runtime class.
 */
package com.cytavel.networking.http.core.params;

import android.content.Context;

import com.cytavel.networking.utils.VersionUtils;
import com.cytavel.networking.http.core.ActionValue;
import com.cytavel.networking.http.core.ExtendedParams;
import com.cytavel.networking.http.core.HttpClientManager;
import com.cytavel.networking.http.core.RequestParams;

class ParamInjector {

  private final String version;

  public ParamInjector(Context context) {
    this.version = VersionUtils.getSplitBarVersionName(context);
  }

  /**
   * Casts to all seven holder interfaces, so the params object must implement every one or a
   * ClassCastException is thrown part way, leaving earlier fields already set.
   */
  public void injectAll(ExtendedParams params) {
    injectVersion((VersionHolder) params);
    injectSystemCode((SystemCodeHolder) params);
    injectAction((ActionHolder) params);
    injectToken((TokenHolder) params);
    injectTicket((TicketHolder) params);
    injectClientId((ClientIdHolder) params);
    injectSysTag((SysTagHolder) params);
  }

  /**
   * Sets five fields and skips token and client id, which RequestParams does not hold.
   */
  public void injectParams(RequestParams params) {
    injectVersion((VersionHolder) params);
    injectSystemCode((SystemCodeHolder) params);
    injectAction((ActionHolder) params);
    injectTicket((TicketHolder) params);
    injectSysTag((SysTagHolder) params);
  }

  /**
   * Checks each interface first, so any object works and only the fields it can hold are set.
   */
  public void injectObject(Object target) {
    if (target instanceof SystemCodeHolder) {
      ((SystemCodeHolder) target).setSystemCode((HttpClientManager.INSTANCE.getConfig().getPlatformId()));
    }
    if (target instanceof VersionHolder) {
      ((VersionHolder) target).setVersion(version);
    }
    if (target instanceof ActionHolder) {
      injectAction((ActionHolder) target);
    }
    if (target instanceof TokenHolder) {
      injectToken((TokenHolder) target);
    }
    if (target instanceof TicketHolder) {
      injectTicket((TicketHolder) target);
    }
    if (target instanceof ClientIdHolder) {
      injectClientId((ClientIdHolder) target);
    }
    if (target instanceof SysTagHolder) {
      injectSysTag((SysTagHolder) target);
    }
  }

  public void injectVersion(VersionHolder holder) {
    holder.setVersion(version);
  }

  public void injectAction(ActionHolder holder) {
    Class<?> cls = holder.getClass();
    // ActionValue is not @Inherited, so a class extending an annotated class gets no annotation
    // here and its action stays as it was.
    ActionValue annotation = cls.getAnnotation(ActionValue.class);
    if (annotation != null) {
      holder.setAction(annotation.value());
    }
  }

  public void injectToken(TokenHolder holder) {
    holder.setToken(HttpClientManager.INSTANCE.getConfig().getInfoProvider().getChannel());
  }

  public void injectTicket(TicketHolder holder) {
    holder.setTicket(HttpClientManager.INSTANCE.getConfig().getInfoProvider().getVersion());
  }

  public void injectClientId(ClientIdHolder holder) {
    holder.setClientId(HttpClientManager.INSTANCE.getConfig().getInfoProvider().getName());
  }

  public void injectSystemCode(SystemCodeHolder holder) {
    holder.setSystemCode((HttpClientManager.INSTANCE.getConfig().getPlatformId()));
  }

  public void injectSysTag(SysTagHolder holder) {
    holder.set__sysTag(HttpClientManager.INSTANCE.getConfig().getServiceName());
  }
}
