/*
 * A single query that takes a Context and returns whether the setting is on.
 */
package com.cytavel.user.service.services.account.usersetting

import android.content.Context

/**
 * The user's settings service, looked up through the router; the ads SDK reads whether the user
 * allows personalised ad recommendations.
 */
interface IUserSettingService {
    fun getAdPersonalizedRecommend(context: Context): Boolean
}
