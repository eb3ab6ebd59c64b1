/*
 * Pairs a user's numeric ID with the avatar value, held as a string.
 */
package com.ixtebex.englishkid.funnyui.apidataclass

data class UpdateAvatarRequest(
    val userID: Int,
    val userAvatar: String
)
