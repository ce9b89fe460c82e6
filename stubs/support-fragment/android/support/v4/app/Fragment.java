// Stand-in for the old support library's Fragment (android.support.v4.app.Fragment): AndPermission
// 2.0.0-rc12 names it in overloads, so javac and kotlinc need the type to pick with(Context). Not used
// at run time.
package android.support.v4.app;

import android.content.Context;

public class Fragment {
    /**
     * Always null in this stub; the support Fragment returns its host's Context while attached.
     */
    public Context getContext() {
        return null;
    }
}
