package com.cytavel.bundlelibrary.business.request

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.base.BasePresenter
import com.cytavel.bundlelibrary.business.presenter.base.LoginRedirectPresenter

/**
 * Runs the builder block against a fresh EasyCallback, then creates the task; presenter is
 * optional and only a fallback.
 */
fun <REQUEST:CommandRequest<RESULT>,RESULT> execute(context: Context, request: REQUEST, presenter: LoginRedirectPresenter? = null,  init: RequestBuilder<REQUEST,RESULT>.()->Unit): RequestCommand {
    val callback = EasyCallback<RESULT>()
    // Assigned before init, so the builder and createTask share the same handler instance.
    request.callback = callback
    init(RequestBuilder(request,callback))
    val requestCommand = request.createTask(context,presenter)
    // Runs right away unless the builder turned autoExecute off
    if (callback.autoExecute){
        callback.startCallback?.run {
            invoke()
        }
        requestCommand.execute()
    }
    return requestCommand
}

/**
 * Same flow as the CommandRequest overload, but with no not-logged-in chain and a BasePresenter
 * fallback.
 */
fun <REQUEST:CallbackRequest<RESULT>,RESULT> execute(context: Context, request: REQUEST, presenter: BasePresenter? = null,  init: RequestBuilder<REQUEST,RESULT>.()->Unit): RequestCommand {
    val callback = EasyCallback<RESULT>()
    request.callback = callback
    init(RequestBuilder(request,callback))
    val requestCommand = request.build(context,presenter)
    // Runs right away unless the builder turned autoExecute off; the command holds the callback
    // and runs its start handler itself.
    if (callback.autoExecute){
        requestCommand.execute()
    }
    return requestCommand
}
