/*
 * Joins the dispatcher and user-info callback contracts into one type, with a nested listener that
 * joins their nested counterparts.
 */
package com.cytavel.bundlelibrary.business.command.callback;

import com.cytavel.net.contract.Checkable;
import com.cytavel.net.contract.Dispatcher;

public interface CombinedUserCallback extends Dispatcher, UserInfoCallback {

    interface CombinedCallback extends Dispatcher.CompositeListener,
            Checkable, UserInfoCallback.ActionCallback {

    }
}
