/*
 * Gives the test package a signing certificate, then calls IdCardSdk.init with a key that has no
 * licence. The call must return 303.
 */
package com.pelrofen.vpusixcard.sdk.auth

import android.app.Application
import android.content.pm.Signature
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** ID-card OCR starts behind its licence check: a key that is neither a local key nor an online "newAuth" key is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdCardSdkTest {

    @Test
    fun initRefusesAKeyWithoutLicence() {
        val app = RuntimeEnvironment.getApplication()
        // An installed app is signed: give the test package a signing certificate.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("0123456789abcdef"))
        assertEquals(303, IdCardSdk().init(app, "unlicensedKey", "user"))
    }
}
