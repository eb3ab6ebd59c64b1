package com.ixtebex.englishkid

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Puts the shipped files/data.db where the app opens it, as the home screen does on first start,
 * and lets Robolectric's MediaPlayer take any sound (it plays nothing).
 */
object TestData {
    fun install() {
        val app = RuntimeEnvironment.getApplication()
        val target = app.getDatabasePath("data.db")
        target.parentFile!!.mkdirs()
        app.assets.open("files/data.db").use { input -> target.outputStream().use { input.copyTo(it) } }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        forgetFileProviderRoots()
    }
}
