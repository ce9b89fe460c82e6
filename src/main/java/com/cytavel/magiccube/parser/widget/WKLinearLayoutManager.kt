package com.cytavel.magiccube.parser.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The layout manager of a card's list: a row or a column of its items. */
class WKLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
