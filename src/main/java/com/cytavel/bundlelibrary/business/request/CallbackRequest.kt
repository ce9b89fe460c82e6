/*
 * Turns a request into a runnable RequestCommand whose callback sends each outcome to the caller's
 * EasyCallback handler first, then to the presenter, then to ContextCallback's default handling.
 * The callback field must be filled before build, and checkData decides both how the task is
 * created and which result handler runs.
 */
package com.cytavel.bundlelibrary.business.request

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.cytavel.bundlelibrary.business.presenter.base.BasePresenter
import com.cytavel.net.request.BaseRequest
import org.codehaus.jackson.annotate.JsonIgnore

abstract class CallbackRequest<Result>(action: String,apiUrl: String): BaseRequest<Result>(action, apiUrl) {
    @JsonIgnore
    var callback = EasyCallback<Result>()

    fun build( context: Context, presenter: BasePresenter?): RequestCommand {
        val task = createTask(context, callback.checkData,
                object: ContextCallback<Result>(context){
                    override fun onError(code: Int, message: String?) {
                        (callback.errorCallback?.run{
                            invoke(code,message)
                        } ?: presenter?.run {
                            onError(code, message)
                        } ?: super.onError(code, message))
                    }

                    override fun complete() {
                        (callback.finishCallback?.run{
                            invoke()
                        } ?: presenter?.run {
                            complete()
                        } ?: super.complete() )
                    }

                    override fun onResult(result: Result) {
                        // Checked results are asserted non-null; unchecked ones are passed on as
                        // they are.
                        if (callback.checkData){
                            callback.checkedCallback?.run{
                                invoke(result!!)
                            }
                        }else {
                            callback.uncheckedCallback?.invoke(result)
                        }
                    }

                    // True once the presenter's, the bound or the activity's lifecycle is destroyed
                    override fun isReady(): Boolean {
                        // With no presenter, bound lifecycle or FragmentActivity context, null is
                        // compared with DESTROYED, so this returns false.
                        return (presenter?.run{ lifecycleOwner.lifecycle } ?: callback.lifecycle ?: (context as? FragmentActivity)?.run{ lifecycle })?.currentState == Lifecycle.State.DESTROYED
                    }
                }
        )
        // Passing the callback lets RequestCommand.execute run the start handler.
        return RequestCommand(task,callback)
    }
}
