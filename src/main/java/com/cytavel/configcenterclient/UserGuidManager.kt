/*
 * Holds a volatile provider for the user GUID; getUserGuid casts its result to String?, returning
 * null without a provider.
 */
package com.cytavel.configcenterclient

object UserGuidManager {

    @Volatile
    var userGuidProvider: UserGuidProvider? = null


    fun getUserGuid(): String? {

       return userGuidProvider?.provideGuid() as String?
    }

    fun setNonNullUserGuidProvider(userGuidProvider: UserGuidProvider) {

        this.userGuidProvider = userGuidProvider
    }


    interface UserGuidProvider {

        fun provideGuid(): Any?
    }
}
