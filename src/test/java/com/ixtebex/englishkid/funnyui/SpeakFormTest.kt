/*
 * Tests the speaking exercise for a topic word. Pressing Speak starts the system speech recognizer
 * for a result. The test answers that request with a list of heard text, and the form compares it
 * with the shown word. A wrong answer shows the retry text. A right one shows the success text,
 * adds 6 points and saves the word under the fruits topic in the progress database. The second
 * test shows that the score text still loads when the microphone permission has not been granted.
 */
package com.ixtebex.englishkid.funnyui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SpeakFormTest {
    @Test
    fun theRecognizerResultIsCheckedAgainstTheWord() {
        TestData.install()
        // Every sound gets a 100 ms duration and no preparation delay, so the form can play audio
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Nothing in the app starts it; its host gives a topic as TopicActionsForm does.
        val intent = Intent(app, SpeakForm::class.java).putExtra("Topic", "Fruits")
        val activity = Robolectric.buildActivity(SpeakForm::class.java, intent).setup().get()
        val word = activity.findViewById<TextView>(R.id.textWord).text.toString()
        val info = activity.findViewById<TextView>(R.id.textInfo)
        val score = UserPrefs.getScore(app)

        fun say(heard: String) {
            activity.findViewById<View>(R.id.btnSpeak).performClick()
            // Speak must start an activity for a result with the speech recognition action; the
            // test reads that request back.
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.action)
            val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(heard))
            // Hands the heard text back to the form as a successful recognizer result.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        }

        say("carrot")
        assertEquals("WRONG!\nTRY AGAIN", info.text.toString())
        // Leading space, upper case and a trailing "!" around the shown word still count as
        // correct.
        say(" " + word.uppercase() + "!")
        assertEquals("AWESOME!\nYour pronunciation is correct.", info.text.toString())
        // A correct answer adds 6 points.
        assertEquals(score + 6, UserPrefs.getScore(app))
        assertEquals(listOf(word), AppUtils.getProgressDatabase()!!.getWords("fruits", "14"))
    }

    @Test
    fun withoutTheMicrophonePermissionTheScoreStillShows() {
        TestData.install()
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.setScore(app, 42)
        val intent = Intent(app, SpeakForm::class.java).putExtra("Topic", "Fruits")
        val activity = Robolectric.buildActivity(SpeakForm::class.java, intent).setup().get()
        // The score set before opening is shown even without the microphone permission.
        assertEquals("42", activity.findViewById<TextView>(R.id.score).text.toString())
    }
}
