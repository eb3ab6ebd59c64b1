/*
 * Tests the word review screen of a course lesson. open builds the form as the vocabulary map
 * would and then idles the main looper for two seconds. The first test browses the words, spells
 * one and presses the step buttons. Which step button starts an activity depends on the scene
 * stored in UserPrefs, so the tests set that scene before clicking. The speech test registers a
 * recognition service and grants the microphone, then feeds results to the latest shadow
 * SpeechRecognizer.
 */
package com.ixtebex.englishkid.funnyui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReviewWordsFormTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    /**
     * Runs main-looper tasks posted up to two seconds ahead, long enough for word changes and the
     * spelling sequence in these tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** As VocabMapForm starts a lesson. */
    private fun open(level: Int, courseId: Int): ReviewWordsForm {
        val intent = Intent(app, ReviewWordsForm::class.java).putExtra("level", level)
            .putExtra("course_id", courseId).putExtra("course_title", "Lesson $courseId")
        // The form is idled right after setup so its first word is already shown.
        return Robolectric.buildActivity(ReviewWordsForm::class.java, intent).setup().get().also { idle() }
    }

    private fun word(form: ReviewWordsForm) = form.findViewById<TextView>(R.id.textWord).text.toString()

    @Test
    fun lessonBrowsesSpellsAndStartsTheSavedStep() {
        val form = open(2, 1)
        assertEquals("red", word(form))
        // The first word, "red", is shown with three children in its row, one for each letter.
        assertEquals(3, form.findViewById<LinearLayout>(R.id.relWord1).childCount)
        form.findViewById<ImageButton>(R.id.btnNext).performClick(); idle()
        assertEquals("blue", word(form))
        form.findViewById<ImageButton>(R.id.btnPrev).performClick(); idle()
        form.findViewById<ImageButton>(R.id.btnPrev).performClick(); idle()
        assertEquals("white", word(form)) // back from the first word wraps to the last

        form.findViewById<Button>(R.id.btnSpell).performClick()
        // Spell is turned off while the letters are being spelled out.
        assertEquals(false, form.findViewById<Button>(R.id.btnSpell).isEnabled)
        idle()
        assertEquals(true, form.findViewById<Button>(R.id.btnSpell).isEnabled) // all letters spelled

        // With saved scene 3, Step 1 starts nothing, while Ready opens the step for that scene,
        // the shuffled-word game in course mode.
        UserPrefs.setVocabCourseScene(app, 3)
        form.findViewById<Button>(R.id.btnStep1).performClick()
        assertNull(shadowOf(form).nextStartedActivity)
        form.findViewById<Button>(R.id.btnReady).performClick()
        val step = shadowOf(form).nextStartedActivity
        assertEquals(ShuffledWordForm::class.java.name, step.component!!.className)
        assertEquals(1, step.getIntExtra("course_id", 0))
        assertEquals(true, step.getBooleanExtra("called_from_course", false))

        form.findViewById<ImageButton>(R.id.btnShare).performClick()
        // Share opens a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(form).nextStartedActivity.action)
    }

    @Test
    fun speakCheckTellsAWrongWordFromTheRightOne() {
        val service = ComponentName("com.example.voice", "com.example.voice.Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        // A service that answers the RecognitionService interface, plus the RECORD_AUDIO
        // permission, lets the form create a SpeechRecognizer.
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val form = open(2, 1)
        val info = form.findViewById<TextView>(R.id.textInfo)
        // "bread" contains "red" and is still rejected. "Red!" is accepted even though its case
        // and trailing mark differ from the word.
        for ((heard, shown) in listOf("bread" to "Try again", "Red!" to "Correct")) {
            form.findViewById<ImageButton>(R.id.btnSpeak).performClick()
            idle()
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(heard)) })
            assertEquals(shown, info.text.toString())
        }
    }

    @Test
    fun preschoolStepButtonsOpenTheirOwnScene() {
        UserPrefs.setPreschoolersScene(app, 1)
        val form = open(0, 1)
        // Level 0 uses the preschool steps: at scene 1, Step 8 starts nothing and Step 6 opens the
        // picture memory game; at scene 2, Step 8 opens the puzzle.
        form.findViewById<Button>(R.id.btnStep8).performClick()
        assertNull(shadowOf(form).nextStartedActivity)
        form.findViewById<Button>(R.id.btnStep6).performClick()
        assertEquals(PictureMemoryForm::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        UserPrefs.setPreschoolersScene(app, 2)
        form.findViewById<Button>(R.id.btnStep8).performClick()
        assertEquals(PuzzleGameForm::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }
}
