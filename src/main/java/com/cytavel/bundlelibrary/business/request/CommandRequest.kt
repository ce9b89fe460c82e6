/*
 * Works like CallbackRequest for requests that need a logged-in user, and adds a not-logged-in
 * path: notLoginCallback first, then the presenter, then ContextCommandCallback's login
 * navigation. Errors, completion and results keep the same handler-first order. The returned
 * RequestCommand carries no EasyCallback, so the executor runs the start handler itself.
 */
package com.cytavel.bundlelibrary.business.request

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.cytavel.bundlelibrary.business.command.model.request.MustLoginApiRequest
import com.cytavel.bundlelibrary.business.presenter.base.LoginRedirectPresenter
import org.codehaus.jackson.annotate.JsonIgnore

abstract class CommandRequest<Result>(action: String,apiUrl: String): MustLoginApiRequest<Result>(action, apiUrl) {
    @JsonIgnore
    var callback = EasyCallback<Result>()

    fun createTask(context: Context, presenter: LoginRedirectPresenter?): RequestCommand {
        // This local shadows the field, which is why the handlers below reach the EasyCallback
        // through this@CommandRequest.
        val callback = object: ContextCommandCallback<Result>(context){
            override fun execute() {
                // A set notLoginCallback replaces both the presenter and the default login
                // navigation.
                this@CommandRequest.callback.notLoginCallback?.run {
                    invoke()
                } ?: presenter?.run {
                    execute()
                } ?: super.execute()
            }

            override fun onError(code: Int, message: String?) {
                (this@CommandRequest.callback.errorCallback?.run{
                    invoke(code,message)
                } ?: presenter?.run {
                    onError(code, message)
                } ?: super.onError(code, message))
            }

            override fun complete() {
                (this@CommandRequest.callback.finishCallback?.run{
                    invoke()
                } ?: presenter?.run {
                    complete()
                } ?: super.complete() )
            }

            override fun onResult(result: Result) {
                if (this@CommandRequest.callback.checkData){
                    this@CommandRequest.callback.checkedCallback?.run{
                        // Non-null is asserted only when checkData is on.
                        invoke(result!!)
                    }
                }else {
                    this@CommandRequest.callback.uncheckedCallback?.invoke(result)
                }
            }

            // True once the presenter's, the bound or the activity's lifecycle is destroyed
            override fun isReady(): Boolean {
                // With no presenter, bound lifecycle or FragmentActivity context, the comparison
                // is null against DESTROYED, so this returns false.
                return (presenter?.run{ lifecycleOwner.lifecycle } ?: this@CommandRequest.callback.lifecycle ?: (context as? FragmentActivity)?.run{ lifecycle })?.currentState == Lifecycle.State.DESTROYED
            }
        }
        // The same checkData flag goes to executeWithOptions and also chooses the handler in
        // onResult.
        val task = executeWithOptions(context, this@CommandRequest.callback.checkData, callback)
        return RequestCommand(task)
    }
}
