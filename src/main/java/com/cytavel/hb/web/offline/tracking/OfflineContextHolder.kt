/*
 * Holds an Android Context together with the OfflineConfig it goes with.
 */
package com.cytavel.hb.web.offline.tracking

import android.content.Context
import com.cytavel.hb.web.offline.OfflineConfig

class OfflineContextHolder(val context: Context, val config: OfflineConfig)
