/*
 * Declares one hook that takes a template object, a container view and an action view, and returns
 * a View.
 */
package com.cytavel.ads.base.view.banner

import android.view.View

interface IOnTemplateModifier {
    fun modifyTemplate(template: Any,container: View ,action: View): View
}
