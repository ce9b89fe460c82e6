/*
 * Adapts a Fragment to HybridHost, so launches go through the Fragment and their results return to
 * it.
 */
package com.dalbelio.hybrid;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dalbelio.hybrid.host.HybridHost;

/**
 * HybridHost代理Fragment实现类
 */
public class HybridFragmentHost implements HybridHost {
    private Fragment fragment;

    public HybridFragmentHost(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // Fragment.getContext returns null while the fragment is not attached, so callers may
        // receive null here.
        return fragment.getContext();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        fragment.startActivity(intent);
    }

    @Override
    public Object getHostObject() {
        return fragment;
    }
}
