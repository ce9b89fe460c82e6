/*
 * A profile that holds only a nickname, which is null by default.
 */
package com.cytavel.user.service.services.profile.model

class Profile(var nickName:String? = null)
