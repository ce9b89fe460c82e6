package com.cytavel.bundlelibrary.util;

import androidx.fragment.app.Fragment;

/**
 * Callback interface for Fragment operations.
 */
public interface FragmentCallback {
    /**
     * Called with the fragment.
     * @param fragment The fragment instance
     */
    void onFragmentReady(Fragment fragment);
}
