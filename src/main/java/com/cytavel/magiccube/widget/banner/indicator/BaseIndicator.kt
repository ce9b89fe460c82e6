package com.cytavel.magiccube.widget.banner.indicator

/** The indicator types of the card's banner are the served youth banner's. */
typealias BaseIndicator = com.youth.banner.indicator.BaseIndicator

typealias RectangleIndicator = com.youth.banner.indicator.RectangleIndicator
