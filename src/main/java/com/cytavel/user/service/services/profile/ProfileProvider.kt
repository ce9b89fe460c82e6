/*
 * Supplies the Profile for a Context, and the result may be null.
 */
package com.cytavel.user.service.services.profile

import android.content.Context
import com.cytavel.user.service.services.profile.model.Profile

interface ProfileProvider {
    fun getProfile(context: Context): Profile?
}
