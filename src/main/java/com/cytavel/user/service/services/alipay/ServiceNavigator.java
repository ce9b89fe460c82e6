/*
 * Single access point that hands out this service's Transactor instances, its AuthRequestHandler
 * and provider marker, and a Fragment subclass, letting callers obtain them through this interface
 * rather than through concrete implementations.
 */
package com.cytavel.user.service.services.alipay;

import androidx.fragment.app.Fragment;

import com.cytavel.transactorlibrary.modulebridge.transactor.Transactor;
import com.cytavel.user.service.services.alipay.provider.AuthProviderMarker;
import com.cytavel.user.service.services.alipay.request.AuthRequestHandler;

public interface ServiceNavigator {

    Transactor getTransactorB();

    Transactor getTransactorC();

    Transactor getTransactorD();

    Transactor getTransactorE();

    AuthRequestHandler getAuthRequestHandler();

    AuthProviderMarker getAuthProvider();

    Class<? extends Fragment> getFragmentClass();
}
