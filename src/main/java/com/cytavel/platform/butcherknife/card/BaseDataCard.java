/*
 * Card for agents used only for logic: createCellView returns null, so each agent's bindView
 * receives a null view during ON_CREATE.
 */
package com.cytavel.platform.butcherknife.card;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.cytavel.platform.butcherknife.agent.CellAgent;
import com.cytavel.platform.butcherknife.framework.WhiteBoard;

public abstract class BaseDataCard extends BaseCard{
    public BaseDataCard(Fragment fragment, WhiteBoard registry, LifecycleOwner owner) {
        super(fragment, registry, owner);
    }


    /**
     * 不需要View ，agent当做工具类用
     */
    @Override
    public View createCellView(CellAgent agent) {
        return null;
    }
}
