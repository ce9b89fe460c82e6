/*
 * Card that puts each agent's view into one container given at construction, appending the views
 * in the card's sorted order during ON_CREATE.
 */
package com.cytavel.platform.butcherknife.card;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.cytavel.platform.butcherknife.agent.CellAgent;
import com.cytavel.platform.butcherknife.framework.WhiteBoard;

public class ScrollerLinearCard extends BaseCard {

    private ViewGroup container;

    public ScrollerLinearCard(Fragment fragment, WhiteBoard registry, LifecycleOwner owner, ViewGroup container) {
        super(fragment, registry, owner);
        this.container = container;
    }

    @Override
    public View createCellView(CellAgent agent) {
        // The view is added before the agent's bindView runs, and addView rejects a null child, so
        // agents used with this card must return a view.
        View view = agent.createView(container);
        container.addView(view);
        return view;
    }
}
