package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.ixtebex.englishkid.App

/** Tells the app's server that the user has finished a task (the userID of an increase-task request). */
object Tracker {
    @JvmStatic
    fun track(userId: Int) {
        val request = object : StringRequest(Request.Method.POST, AppUtils.serverUrl("https://server.example/ek/increase_task.php"), {}, {}) {
            override fun getParams(): Map<String, String> = mapOf("userID" to userId.toString())
        }
        App.getInstance()?.addToRequestQueue(request, "tasks")
    }
}
