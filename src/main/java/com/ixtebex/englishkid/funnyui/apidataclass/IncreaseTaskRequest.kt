/*
 * Request that identifies a user by numeric ID and carries nothing else.
 */
package com.ixtebex.englishkid.funnyui.apidataclass

data class IncreaseTaskRequest(
    val userID: Int
)
