/*
 * Checks the phrase list of one speaking topic with the app language set to Turkish. Rows come in
 * two kinds: a label row, whose phrase panel is hidden, and a phrase row, which shows the English
 * text and its translation. Tapping a phrase puts up an overlay that reads "Loading..." and then
 * "Playing...", and hides it when playback ends. If the stream fails, the overlay shows the error
 * code and stays until it is tapped. start sets the media timing before the activity is built, so
 * every player the screen creates uses that timing. idle moves the looper's clock forward to
 * release those events.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeakingPhrasesFormTest {
    @Before
    fun setUp() {
        TestData.install()
        UserPrefs.setLanguage(RuntimeEnvironment.getApplication(), "tr")
    }

    /**
     * The provider must be installed before the build, because a player reads its media info when
     * it is created.
     */
    private fun start(media: ShadowMediaPlayer.MediaInfo): SpeakingPhrasesForm {
        ShadowMediaPlayer.setMediaInfoProvider { media }
        val intent = Intent(RuntimeEnvironment.getApplication(), SpeakingPhrasesForm::class.java)
            .putExtra("topic_id", "greetings").putExtra("title", "Greetings")
        return Robolectric.buildActivity(SpeakingPhrasesForm::class.java, intent).setup().get()
    }

    private fun row(activity: SpeakingPhrasesForm, position: Int): View {
        val list = activity.findViewById<ListView>(R.id.lstList)
        // With a null convertView the adapter inflates a new row, so any position can be checked
        // without the list being laid out.
        return list.adapter.getView(position, null, list)
    }

    /**
     * Moves the main looper's virtual clock ahead by ms, running everything scheduled inside that
     * window.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun phrasesShowTheirTranslationAndATapPlaysOne() {
        // Each clip takes 100 ms to prepare and then plays for 500 ms.
        val activity = start(ShadowMediaPlayer.MediaInfo(500, 100))
        val label = row(activity, 0)
        assertEquals("Saying hello", label.findViewById<TextView>(R.id.txtLabel).text.toString())
        assertEquals(View.INVISIBLE, label.findViewById<View>(R.id.relPhrase).visibility)
        val phrase = row(activity, 1)
        assertEquals("Hello!", phrase.findViewById<TextView>(R.id.txtPhrase).text.toString())
        assertEquals("Merhaba!", phrase.findViewById<TextView>(R.id.txtPhraseTranslation).text.toString())

        val overlay = activity.findViewById<View>(R.id.relLoading)
        val state = activity.findViewById<TextView>(R.id.txtLoading)
        phrase.findViewById<View>(R.id.relPhrase).performClick()
        assertEquals("Loading...", state.text.toString())
        assertEquals(View.VISIBLE, overlay.visibility)
        // A second phrase is tapped while the first is still loading. After 150 ms its 100 ms
        // preparation is over, so the overlay must read "Playing...".
        row(activity, 2).findViewById<View>(R.id.relPhrase).performClick()
        idle(150)
        assertEquals("Playing...", state.text.toString())
        // 1000 ms more is well past the 500 ms clip, so the overlay must be hidden by then.
        idle(1000)
        assertEquals(View.INVISIBLE, overlay.visibility)
    }

    @Test
    fun aFailedStreamShowsItsErrorUntilTapped() {
        // The error fires 100 ms into playback with what = 1 and extra = 0. The overlay shows the
        // what value as "Code 1".
        val activity = start(ShadowMediaPlayer.MediaInfo(500, 100).apply { scheduleErrorAtOffset(100, 1, 0) })
        row(activity, 1).findViewById<View>(R.id.relPhrase).performClick()
        // 400 ms covers the 100 ms preparation plus the 100 ms offset of the error.
        idle(400)
        val overlay = activity.findViewById<View>(R.id.relLoading)
        assertEquals("Error (Code 1)", activity.findViewById<TextView>(R.id.txtLoading).text.toString())
        assertEquals(View.VISIBLE, overlay.visibility)
        // The error does not clear by itself; only a tap on the overlay hides it.
        overlay.performClick()
        assertEquals(View.INVISIBLE, overlay.visibility)
    }
}
