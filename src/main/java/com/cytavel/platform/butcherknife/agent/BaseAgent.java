/*
 * Base cell agent that keeps the fragment and the host card it belongs to, holds the index and key
 * the card gives it, and tracks whether onDestroy has run. The lifecycle callbacks do nothing
 * except onCreate and onDestroy, which clear and set the destroyed flag, so subclasses override
 * only the phases they need. Navigation and context calls go through the fragment, while register
 * and getRegistry go through the host.
 */
package com.cytavel.platform.butcherknife.agent;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cytavel.platform.butcherknife.framework.WhiteBoard;
import com.cytavel.platform.butcherknife.framework.WhiteBoardOwner;

public abstract class BaseAgent<V extends View> implements CellAgent<V> {

    protected WhiteBoardOwner host;
    protected Fragment fragment;

    public BaseAgent(Fragment fragment, WhiteBoardOwner host) {
        this.fragment = fragment;
        this.host = host;
    }

    /**
     * The card copies the configured index here before any lifecycle call; it stays empty for
     * cells built only from registered types.
     */
    public String index = "";
    public String key = "";

    private boolean destroyed = false;

    @Override
    public void onCreate() {
        destroyed = false;

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onDestroy() {
        destroyed = true;

    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public String getIndex() {
        return index;
    }

    @Override
    public void setIndex(String index) {
        this.index = index;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getUniqueId() {
        // Joins the instance's hashCode and the canonical class name with a dash, so two instances
        // of one class differ only by their hash part.
        return this.hashCode() + "-" + getClass().getCanonicalName();
    }

    public void register() {
        // Passes this agent to the host's bind, which does nothing when the host is a BaseCard.
        host.bind(this);
    }


    public WhiteBoard getRegistry() {
        return host.getBoard();
    }


    public Fragment getFragment() {
        return fragment;
    }

    public void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }


    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public Context getContext() {
        // Returns the fragment's context, which is null while the fragment is not attached.
        return fragment.getContext();
    }
}
