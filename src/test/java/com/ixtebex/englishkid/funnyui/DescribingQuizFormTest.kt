/*
 * Robolectric tests for DescribingQuizForm. The user picks one of four answer buttons and presses
 * Check. A wrong pick shows nothing and starts nothing. A right pick shows the congratulation
 * panel and disables the answers, and a second Check starts the next screen. That screen depends
 * on the level and the "next_form" extra. A course with no quiz starts PictureMemoryForm as soon
 * as it opens.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.Button
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DescribingQuizFormTest {
    @Before
    fun setUp() = TestData.install()

    /**
     * The quiz id is always 1 and the title "Lesson". next_form defaults to 1.
     */
    private fun start(level: Int, courseId: Int, nextForm: Int = 1): DescribingQuizForm {
        val intent = Intent(RuntimeEnvironment.getApplication(), DescribingQuizForm::class.java).putExtra("level", level)
            .putExtra("course_id", courseId).putExtra("course_title", "Lesson").putExtra("quiz_id", 1).putExtra("next_form", nextForm)
        return Robolectric.buildActivity(DescribingQuizForm::class.java, intent).setup().get()
    }

    private fun answers(a: DescribingQuizForm) =
        listOf(R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4).map { a.findViewById<Button>(it) }

    @Test
    fun theDescribingSentenceIsCheckedThenTheCourseGoesOn() {
        val a = start(1, 1)
        val check = a.findViewById<Button>(R.id.btnCheck)
        // Any answer other than "The apple is red." counts as wrong.
        answers(a).first { it.text != "The apple is red." }.performClick()
        check.performClick()
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relCongrat).visibility)
        assertNull(shadowOf(a).nextStartedActivity)

        answers(a).first { it.text == "The apple is red." }.performClick()
        check.performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.relCongrat).visibility)
        // After a right answer, all four buttons are disabled. Check then works as "go on" rather
        // than checking again.
        assertTrue(answers(a).none { it.isEnabled })
        check.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(PictureMemoryForm::class.java.name, next.component!!.className)
        // The next screen gets 6 words and is told it was called from a course.
        assertEquals(6, next.getIntExtra("words_count", 0))
        assertTrue(next.getBooleanExtra("called_from_course", false))
    }

    @Test
    fun theNextStepDependsOnLevelAndNextForm() {
        // Level 2 with next_form 1 leads to WordGameForm, and level 1 with next_form 2 leads to
        // PuzzleGameForm. The first Check checks the answer and the second one moves on.
        for ((level, nextForm, target) in listOf(Triple(2, 1, WordGameForm::class.java), Triple(1, 2, PuzzleGameForm::class.java))) {
            val a = start(level, 1, nextForm)
            answers(a).first { it.text == "The apple is red." }.performClick()
            a.findViewById<Button>(R.id.btnCheck).performClick()
            a.findViewById<Button>(R.id.btnCheck).performClick()
            assertEquals(target.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aLessonWithoutAQuizGoesStraightOn() {
        // Course 2 has no quiz, so creating the activity starts PictureMemoryForm at once. The
        // null afterwards shows it was the only start.
        val a = start(1, 2)
        assertEquals(PictureMemoryForm::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
