/*
 * Drives the pronunciation screen for the "Animals" topic and checks how a spoken answer is
 * judged. Before the activity is built, the test loads its data, gives every media player a short
 * fake duration, grants microphone permission and registers a package whose service answers the
 * recognition-service intent. It then walks the word list with Previous and Next. The say helper
 * feeds recognizer results the way a device would. A wrong answer must leave the score alone; a
 * right one must add 6 points, show the reward panel and record the word in the progress database.
 */
package com.ixtebex.englishkid.funnyui

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class SpeakNewFormTest {
    /**
     * Clicks Speak, lets the main looper run, then delivers the given alternatives, in order, to
     * the newest shadow recognizer as its recognition results. The second idle lets the result
     * handler's UI and score updates finish before the caller asserts.
     */
    private fun say(activity: SpeakNewForm, vararg heard: String) {
        activity.findViewById<View>(R.id.btnSpeak).performClick()
        // Runs the work the click posted, so listening has started before any result arrives.
        shadowOf(Looper.getMainLooper()).idle()
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*heard)) }
        // Makes the shadow call the activity's recognition listener with this bundle, as onResults
        // would on a device.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theSpokenWordIsComparedWithTheShownOne() {
        TestData.install()
        // Each player reports a 100 ms duration and no preparation delay, so clips finish quickly
        // without real audio files.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val app = RuntimeEnvironment.getApplication()
        // Without this grant, the screen's microphone permission check fails and no recognizer is
        // started.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A speech recognition service, as the device has one.
        val service = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        // Registers a package service that handles the recognition-service intent, so a query for
        // available recognizers finds one.
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))

        // TopicActionsForm, menu "14".
        val intent = Intent(app, SpeakNewForm::class.java).putExtra("Topic", "Animals")
        val activity = Robolectric.buildActivity(SpeakNewForm::class.java, intent).setup().get()
        val textWord = activity.findViewById<TextView>(R.id.textWord)
        // Previous at the first word wraps to the last one; Next comes back.
        val first = textWord.text.toString()
        activity.findViewById<View>(R.id.btnPrevious).performClick()
        assertNotEquals(first, textWord.text.toString())
        activity.findViewById<View>(R.id.btnNext).performClick()
        val word = textWord.text.toString()
        assertEquals(first, word)
        val info = activity.findViewById<TextView>(R.id.textInfo)
        // The score before any answer is the baseline for both checks below.
        val score = UserPrefs.getScore(app)

        // Neither alternative is the shown word, so no points are expected.
        say(activity, "banana", "bandana")
        assertEquals("Wrong\nTry again", info.text.toString())
        assertEquals(score, UserPrefs.getScore(app))

        // Here the match is only the second alternative, written in upper case with a trailing
        // period; the screen is still expected to accept it.
        say(activity, "something", word.uppercase() + ".")
        assertEquals("Good Job\nCorrect", info.text.toString())
        assertEquals(score + 6, UserPrefs.getScore(app))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relReward).visibility)
        // The word is stored under the lower-case topic "animals" and menu "14", and appears there
        // exactly once.
        assertEquals(listOf(word), AppUtils.getProgressDatabase()!!.getWords("animals", "14"))
    }
}
