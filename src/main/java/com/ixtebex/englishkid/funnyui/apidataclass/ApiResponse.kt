/*
 * Holds the list of task records that one response carries.
 */
package com.ixtebex.englishkid.funnyui.apidataclass

data class ApiResponse(
    val tasks: List<TaskObj>
)
