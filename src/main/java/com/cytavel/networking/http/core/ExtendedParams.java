package com.cytavel.networking.http.core;

import com.cytavel.networking.http.core.params.ActionHolder;
import com.cytavel.networking.http.core.params.ClientIdHolder;
import com.cytavel.networking.http.core.params.SysTagHolder;
import com.cytavel.networking.http.core.params.SystemCodeHolder;
import com.cytavel.networking.http.core.params.TicketHolder;
import com.cytavel.networking.http.core.params.TokenHolder;
import com.cytavel.networking.http.core.params.VersionHolder;

/**
 * A parameter object that takes every injected field (NetworkInitializer.inject).
 */
public interface ExtendedParams extends ActionHolder, VersionHolder, SystemCodeHolder, TokenHolder,
    TicketHolder, ClientIdHolder, SysTagHolder {
}
