package com.cytavel.magiccube.widget.banner.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * The page adapter of the card's banner on the served youth banner: pages are made by [onCreateItem] and bound by
 * [onBindItem] with their item of the (looping) data.
 */
abstract class BannerAdapter<T, VH : RecyclerView.ViewHolder>(data: List<T>) :
    com.youth.banner.adapter.BannerAdapter<T, VH>(data) {

    abstract fun onCreateItem(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindItem(holder: VH?, data: T?, position: Int, size: Int)

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): VH = onCreateItem(parent, viewType)

    override fun onBindView(holder: VH, data: T, position: Int, size: Int) = onBindItem(holder, data, position, size)

    /** The item shown at an adapter position (positions run past the data when the banner loops). */
    fun getItemData(position: Int): T = getRealData(position)

    fun setData(data: List<T>) = setDatas(data)
}
