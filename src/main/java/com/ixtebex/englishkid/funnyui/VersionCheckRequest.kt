package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * The home screen's check for a newer app version: the server answers [{"ver": "<version>"}].
 */
class VersionCheckRequest(listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(0, AppUtils.serverUrl("https://server.example/ek/get_version.php"), listener, errorListener) {
    override fun getHeaders(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["User-Agent"] = "Mozilla/5.0"
        return params
    }
}
