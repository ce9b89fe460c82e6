/*
 * Agent base for cells that have no view: createView always returns null and bindView does
 * nothing, and both are final, so subclasses cannot add a view.
 */
package com.cytavel.platform.butcherknife.agent;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cytavel.platform.butcherknife.framework.WhiteBoardOwner;

public abstract class EmptyViewAgent extends BaseAgent {


    public EmptyViewAgent(Fragment fragment, WhiteBoardOwner host) {
        super(fragment, host);
    }

    @Override
    public final View createView(ViewGroup container) {
        return null;
    }


    @Override
    public final void bindView(View convertView, ViewGroup parent) {

    }
}
