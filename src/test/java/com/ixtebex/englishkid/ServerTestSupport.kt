package com.ixtebex.englishkid

import ads.rate.AppUtils
import android.os.Looper
import com.ixtebex.englishkid.server.AppServer
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Starts the replacement of the app's server and points the app at it. */
fun startServer(): AppServer {
    val server = AppServer().start()
    AppUtils.serverAddress = server.address()
    return server
}

fun AppServer.finish() {
    try {
        stop()
    } catch (e: IllegalStateException) {
    }
    AppUtils.serverAddress = ""
    AppUtils.setBusy(false)
}

/** Posts a form to an endpoint of the server, as another device of the app would. */
fun AppServer.post(endpoint: String, form: String): String {
    val connection = URL(address() + "/ek/" + endpoint).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.outputStream.use { it.write(form.toByteArray()) }
    return connection.inputStream.use { String(it.readBytes()) }
}

/** Runs the main looper until the condition holds: server answers arrive on other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the server")
        Thread.sleep(20)
    }
}

/**
 * FileProvider keeps the roots of its authority in a static cache, made with the files dir of the
 * first test that shared: each Robolectric test has another one, so a share test forgets them before
 * and after.
 */
fun forgetFileProviderRoots() {
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}
