package com.cytavel.ads.base.view.slidead

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Layout manager of [AdsRecyclerView]'s horizontal creative list.
 */
internal class HBLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
