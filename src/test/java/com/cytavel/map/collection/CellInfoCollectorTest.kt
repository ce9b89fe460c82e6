package com.cytavel.map.collection

import android.Manifest
import android.os.SystemClock
import android.telephony.CellIdentityTdscdma
import android.telephony.CellInfo
import android.telephony.CellInfoTdscdma
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CellIdentityNrBuilder
import org.robolectric.shadows.CellInfoNrBuilder

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CellInfoCollectorTest {

    @Test
    fun eachCellKeepsItsRadioTechnology() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val tdscdma = CellInfoTdscdma(CellInfo.CONNECTION_NONE, true, SystemClock.elapsedRealtimeNanos(),
            CellIdentityTdscdma("460", "00", 4096, 12345, 1, 10054, null, null, emptyList(), null), CellSignalStrengthTdscdma())
        val nr = CellInfoNrBuilder.newBuilder()
            .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNci(67890L).setTac(4096).build()).build()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setAllCellInfo(listOf(tdscdma, nr))

        val cells = CellInfoCollector().collectCells(app)!!

        assertEquals(listOf(CellType.CellInfoTdscdma, CellType.CellInfoNr), cells.map { it.cellType })
    }
}
