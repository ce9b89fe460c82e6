/*
 * Marker interface that adds no members to PlatformAdapter.
 */
package com.cytavel.ads.platforms.thirdparty3

import com.cytavel.ads.platforms.PlatformAdapter

interface CreativePlatform : PlatformAdapter
