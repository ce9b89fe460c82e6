package com.cytavel.magiccube.widget.banner

/** The card's banner is the served youth banner (ViewPager2 pages, looping, auto-play, indicator). */
typealias Banner<T, BA> = com.youth.banner.Banner<T, BA>
