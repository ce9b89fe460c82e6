/*
 * Contract for a unit placed in a card: the card sets its index and key, drives its lifecycle
 * calls, asks it for a view and then binds that view.
 */
package com.cytavel.platform.butcherknife.agent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface CellAgent<V extends View> {

    void setIndex(String index);

    void setKey(String key);

     void onCreate();

     void onStart();

     void onResume();

    /**
     * May return null; BaseCard passes the result to bindView unchanged.
     */
    V createView(ViewGroup container);

    String getIndex();

    String getUniqueId();

     void onPause();

     void onStop();
     void onRelease();

     void onDestroy();

     boolean isDestroyed();

     Context getContext();

     void bindView(V convertView, ViewGroup parent);
}
