/*
 * Describes one dated task; only Status is a var, so it can change after the task is created.
 */
package com.ixtebex.englishkid.funnyui.apidataclass

data class TaskObj (
    val TaskID: Int,
    val Title: String,
    val Subtitle: String?,
    val Action: String?,
    val Rewards: String?,
    var Status: Int,
    val TaskDate: String
)
