/*
 * Callback whose single method, onLoadArear, hands the loaded ComponentData to the implementer.
 */
package com.cytavel.allpay.paycomponent.callback;

import com.cytavel.allpay.paycomponent.model.entity.ComponentData;

/**
 * @desc 地区码加载callback
 */
public interface AreaLoadCallback {

    void onLoadArear(ComponentData componentData);
}
