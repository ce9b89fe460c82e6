/*
 * Gets BaseViewModel instances from a ViewModelProvider scoped to the activity or fragment that
 * owns a view, or directly from a given fragment or activity. The field-based methods use the
 * field's generic type as the view-model class. When a view's context is neither kind of owner,
 * the view-based methods return an instance held by no store instead of failing.
 */
package com.cytavel.ads.base.viewmodel.factory

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.cytavel.ads.base.viewmodel.BaseViewModel
import java.lang.reflect.Field

object ViewModelFactory {

    fun createViewModel(view: View, field: Field): BaseViewModel {
        // no ViewModelStoreOwner behind the view: fall back to a detached instance
        val viewModelStoreOwner = when (val context = view.context) {
            is FragmentActivity -> context
            is Fragment -> context
            else -> null
        } ?: return object : BaseViewModel() {}
        return resolveViewModel(field, owner = viewModelStoreOwner)
    }

    /**
     * vm.newInstance needs a no-argument constructor, and since that instance is held by no
     * ViewModelStore, each such call gives a new one.
     */
    fun <T : BaseViewModel> obtainViewModel(view: View, vm: Class<T>): T {
        val owner = when (val context = view.context) {
            is FragmentActivity -> context
            is Fragment -> context
            else -> null
        } ?: return vm.newInstance()
        return ViewModelProvider(owner).get(vm)
    }

    fun createFragmentViewModel(fragment: Fragment, field: Field): BaseViewModel =
        resolveViewModel(field, fragment)

    fun createActivityViewModel(activity: FragmentActivity, field: Field): BaseViewModel =
        resolveViewModel(field, activity)

    /**
     * ViewModelProvider.get returns the instance already stored in owner for this class if there
     * is one, so calls with the same owner share one view model.
     */
    private fun resolveViewModel(field: Field, owner: ViewModelStoreOwner): BaseViewModel {
        val viewModelClass = field.genericType as Class<BaseViewModel>
        return ViewModelProvider(owner).get(viewModelClass)
    }
}
