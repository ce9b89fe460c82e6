/*
 * A source of location updates, registered per lifecycle owner or forever, plus a LiveData of
 * touch events that the follow manager treats as a signal to stop following.
 */
package com.cytavel.recommend.follow.control

import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cytavel.recommend.model.LatLngCoordinate

interface MapLocationFollowObserver {

    val locationEvents: MutableLiveData<MotionEvent>

    fun observe(owner: LifecycleOwner, observer: Observer<LatLngCoordinate>)

    fun observeForever(observer: Observer<LatLngCoordinate>)

    fun removeObserver(observer: Observer<LatLngCoordinate>)

}
