/*
 * Reads the device's current cell list from TelephonyManager and turns each recognised cell into
 * an HLCellInfo holding its technology, cell id, area code, signal strength in dBm, serving-cell
 * flag and observation time. Each technology branch reads its own id and area fields, and a cell
 * that reports either one as unavailable is dropped. Without fine location permission the method
 * returns null instead of a list, so callers can tell a refusal from a scan that found nothing
 * usable.
 */
package com.cytavel.map.collection

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager

import androidx.core.app.ActivityCompat

class CellInfoCollector {

    @SuppressLint("MissingPermission")
    fun collectCells(context: Context): MutableList<HLCellInfo>? {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val allCellList = mutableListOf<HLCellInfo>()
        // The check comes before allCellInfo, which needs this permission; that is why the
        // missing-permission lint warning is silenced on the method.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val cellInfoList = tm.allCellInfo
        @Suppress("DEPRECATION")
        for (parseCell in cellInfoList) {
            // Wall time is sampled for each cell and paired with the elapsed realtime read on the
            // next line. Example: a cell stamped 2,500,000,000 ns before now gives 2,500,000,000 /
            // 1000 / 1000 = 2500 ms, so cellTime is currentTime minus 2500.
            val currentTime = System.currentTimeMillis()
            // convert the cell's elapsed-realtime timestamp (ns) to wall-clock millis
            val cellTime = currentTime - (SystemClock.elapsedRealtimeNanos() - parseCell.timeStamp) / 1000 / 1000
            if (parseCell is CellInfoCdma) {
                val singleCell = parseCell.cellIdentity
                // Int.MAX_VALUE is the platform's unavailable marker. Ids are widened to Long
                // because HLCellInfo stores cid as Long, so NR's long nci fits alongside them.
                // CDMA puts its network id in the lac slot.
                if (singleCell.basestationId.toLong() != Int.MAX_VALUE.toLong() && singleCell.networkId != Int.MAX_VALUE) {
                    allCellList.add(
                        HLCellInfo(
                            CellType.CellInfoCdma, singleCell.basestationId.toLong(),
                            singleCell.networkId,
                            parseCell.cellSignalStrength.dbm,
                            parseCell.isRegistered,
                            cellTime
                        )
                    )
                }
            } else if (parseCell is CellInfoLte) {
                val singleCell: CellIdentityLte = parseCell.cellIdentity
                // For LTE the tracking area code fills the lac slot.
                if (singleCell.ci.toLong() != Int.MAX_VALUE.toLong() && singleCell.tac != Int.MAX_VALUE) {
                    allCellList.add(
                        HLCellInfo(
                            CellType.CellInfoLte,
                            singleCell.ci.toLong(),
                            singleCell.tac,
                            parseCell.cellSignalStrength.dbm,
                            parseCell.isRegistered,
                            cellTime
                        )
                    )
                }
            } else if (parseCell is CellInfoGsm) {
                val singleCell = parseCell.cellIdentity
                if (singleCell.cid.toLong() != Int.MAX_VALUE.toLong() && singleCell.lac != Int.MAX_VALUE) {
                    allCellList.add(
                        HLCellInfo(
                            CellType.CellInfoGsm,
                            singleCell.cid.toLong(),
                            singleCell.lac,
                            parseCell.cellSignalStrength.dbm,
                            parseCell.isRegistered,
                            cellTime
                        )
                    )
                }
            } else if (parseCell is CellInfoWcdma) {
                val singleCell = parseCell.cellIdentity
                if (singleCell.cid.toLong() != Int.MAX_VALUE.toLong() && singleCell.lac != Int.MAX_VALUE) {
                    allCellList.add(
                        HLCellInfo(
                            CellType.CellInfoWcdma, singleCell.cid.toLong(), singleCell.lac,
                            parseCell.cellSignalStrength.dbm, parseCell.isRegistered, cellTime
                        )
                    )
                }
            } else if (parseCell is CellInfoTdscdma) {
                val singleCell = parseCell.cellIdentity
                // Below API 28 a TD-SCDMA cell is skipped without reading its cid or lac.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (singleCell.cid.toLong() != Int.MAX_VALUE.toLong() && singleCell.lac != Int.MAX_VALUE) {
                        allCellList.add(
                            HLCellInfo(
                                CellType.CellInfoTdscdma, singleCell.cid.toLong(), singleCell.lac,
                                parseCell.cellSignalStrength.dbm, parseCell.isRegistered, cellTime
                            )
                        )
                    }
                }
            } else if (parseCell is CellInfoNr) {
                // cellIdentity is typed as the general CellIdentity here, so the cast is needed to
                // reach nci and tac.
                val singleCell = parseCell.cellIdentity as CellIdentityNr
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // NR marks an unknown nci with Long.MAX_VALUE, not the Int marker the other
                    // branches test.
                    if (singleCell.nci != Long.MAX_VALUE && singleCell.tac != Int.MAX_VALUE) {
                        allCellList.add(
                            HLCellInfo(
                                CellType.CellInfoNr, singleCell.nci, singleCell.tac,
                                parseCell.cellSignalStrength.dbm, parseCell.isRegistered, cellTime
                            )
                        )
                    }
                }
            }
        }
        // Cells of any other technology fall through every branch and are left out.
        return allCellList
    }
}
