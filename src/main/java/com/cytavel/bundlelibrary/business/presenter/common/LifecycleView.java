package com.cytavel.bundlelibrary.business.presenter.common;

import androidx.lifecycle.LifecycleOwner;

/**
 * A screen whose lifecycle its presenter binds work to.
 */
public interface LifecycleView extends LifecycleOwner {
}
