/*
 * Reply to an avatar change, with error left null unless a value is given.
 */
package com.ixtebex.englishkid.funnyui.apidataclass

data class ChangeAvatarResponse(
    val userID: Int,
    val error: String? = null
)
