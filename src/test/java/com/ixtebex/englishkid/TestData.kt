package com.ixtebex.englishkid

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Puts the shipped files/data.db where the app opens it, as the home screen does on first start,
 * and lets Robolectric's MediaPlayer take any sound (it plays nothing).
 */
object TestData {
    private var threadsBefore = emptySet<Thread>()

    fun install() {
        threadsBefore = Thread.getAllStackTraces().keys
        val app = RuntimeEnvironment.getApplication()
        val target = app.getDatabasePath("data.db")
        target.parentFile!!.mkdirs()
        app.assets.open("files/data.db").use { input -> target.outputStream().use { input.copyTo(it) } }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        forgetFileProviderRoots()
    }

    /** Taps a view as a finger does: a touch sent through its window at the view's centre, so a view drawn over it takes the touch. */
    fun touch(view: View) {
        val at = IntArray(2)
        view.getLocationInWindow(at)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lets the threads that the test's screens started (a game's pause before its next round or sound) end, and runs
     * on the main thread what they post, until none is left, so that none of the test's work runs in a later test.
     */
    fun settle() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val running = Thread.getAllStackTraces().filter { (thread, stack) ->
                thread !in threadsBefore && thread != Thread.currentThread() &&
                    (stack.any { it.className.startsWith("com.ixtebex.englishkid") } || (stack.isEmpty() && !thread.isDaemon))
            }.keys
            if (running.isEmpty()) return
            running.forEach { it.join() }
        }
    }
}
