/*
 * Package-private subclass of the router library's root URI handler; both constructors pass their
 * arguments straight to the superclass.
 */
package com.cytavel.router.config;

import android.content.Context;

public class ContextRequest extends com.sankuai.waimai.router.common.DefaultRootUriHandler {

    ContextRequest(Context context){
        super(context);
    }

    ContextRequest(Context context, String path, String methodName){
        super(context, path, methodName);
    }

}
