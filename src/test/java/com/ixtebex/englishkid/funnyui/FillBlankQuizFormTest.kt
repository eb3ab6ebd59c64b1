/*
 * Plays the whole fill-in-the-blank quiz for library 4 and then resets it. Answers are found by
 * their label rather than by button position, so the order of the options does not matter. After
 * each step the score and the saved question index are read back from UserPrefs, which is the
 * state the screen keeps between questions and clears on reset.
 */
package com.ixtebex.englishkid.funnyui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FillBlankQuizFormTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The four answer button ids that button() searches.
     */
    private val answers = listOf(R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4)

    @Before
    fun setUp() = TestData.install()

    /**
     * Throws NoSuchElementException if no answer button shows this text.
     */
    private fun button(activity: FillBlankQuizForm, text: String) = answers.map { activity.findViewById<Button>(it) }.first { it.text == text }

    @Test
    fun everyQuestionIsAskedThenResetStartsOver() {
        val activity = Robolectric.buildActivity(FillBlankQuizForm::class.java, Intent(app, FillBlankQuizForm::class.java)
            .putExtra("title", "QUIZ: AROUND THE WORLD").putExtra("library_id", 4)).setup().get()
        val question = activity.findViewById<TextView>(R.id.txtQuestion)
        assertEquals("The capital of France is ...", question.text.toString())

        val wrong = button(activity, "Rome")
        wrong.performClick()
        // A wrong answer turns its button red (0xFFE0433D) and adds nothing to the score.
        assertEquals(0xFFE0433D.toInt(), (wrong.background as ColorDrawable).color)
        assertEquals(0, UserPrefs.getScore(app))

        // Each pair is a right answer and the question index expected after Next. After the last
        // question the index stays at 2 while the text changes to the end message.
        for ((right, next) in listOf("Paris" to 1, "Japanese" to 2, "Egypt" to 2)) {
            button(activity, right).performClick()
            // A right answer is written into the blank in the question text.
            assertTrue(question.text.contains(right))
            // Idling 3 s runs the delayed work posted after a right answer before Next is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            activity.findViewById<Button>(R.id.btnNext).performClick()
            assertEquals(next, UserPrefs.getCountryQuiz(app))
        }
        assertEquals(3, UserPrefs.getScore(app))
        assertTrue(question.text.startsWith("GOOD JOB!"))

        activity.findViewById<Button>(R.id.btnReset).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("The capital of France is ...", question.text.toString())
        assertEquals(0, UserPrefs.getCountryQuiz(app))
        assertEquals(View.VISIBLE, button(activity, "Paris").visibility)
    }
}
