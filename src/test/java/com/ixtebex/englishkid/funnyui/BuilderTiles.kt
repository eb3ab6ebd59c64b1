package com.ixtebex.englishkid.funnyui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** The word tiles of the expression and sentence builders, tapped as a user would. */
object BuilderTiles {
    /** Lets MediaPlayer.create load the app's raw sounds, as it does on a device. */
    fun allowSounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun visible(row: ViewGroup) =
        (0 until row.childCount).map { row.getChildAt(it) as TextView }.filter { it.visibility == View.VISIBLE }

    fun words(row: ViewGroup) = visible(row).map { it.text.trim().toString() }

    fun tap(row: ViewGroup, word: String) = visible(row).first { it.text.trim() == word }.performClick()

    fun build(row: ViewGroup, answer: List<String>) = answer.forEach { tap(row, it) }

    /** The one answer whose words are the tiles now in the row. */
    fun answerFor(row: ViewGroup, answers: List<List<String>>) = answers.first { it.sorted() == words(row).sorted() }
}
