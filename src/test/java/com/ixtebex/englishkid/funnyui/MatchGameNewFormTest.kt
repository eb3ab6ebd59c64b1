/*
 * Robolectric tests for the grid matching game, started with words_count 6, which deals 12 cards.
 * The play helper first taps two different words and then every pair, and the tests check the
 * score, the 90-second timer and where a course lesson goes next. finishCourse runs a whole course
 * round and returns the intent that btnCourseNext starts. Course 1 leads to DescribingQuizForm and
 * course 2 to PictureMemoryForm.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import ads.rate.VocabCard
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.GridView
import android.widget.ProgressBar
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MatchGameNewFormTest {
    @Before
    fun setUp() = TestData.install()

    private fun start(intent: Intent): MatchGameNewForm =
        Robolectric.buildActivity(MatchGameNewForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), MatchGameNewForm::class.java)).setup().get()

    private fun tap(grid: GridView, position: Int) {
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
    }

    /** Taps two different cards, then every pair of the board. */
    private fun play(a: MatchGameNewForm) {
        val grid = a.findViewById<GridView>(R.id.gridView)
        // Card words in grid order, read from the adapter's VocabCard items.
        val words = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as VocabCard).word }
        tap(grid, 0)
        // The first card whose word differs from card 0. With six words dealt twice there is
        // always one.
        tap(grid, words.indexOfFirst { it != words[0] })
        assertEquals("WRONG", a.findViewById<TextView>(R.id.txtInfo).text.toString())
        for (word in words.distinct()) {
            // indexOf and lastIndexOf pick the two cards of a word. For example, with words [cat,
            // dog, cat, …] the taps go to 0 and 2.
            tap(grid, words.indexOf(word))
            tap(grid, words.lastIndexOf(word))
        }
        // Four seconds of looper time let the delayed end-of-round tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    }

    @Test
    fun matchingEveryPairGivesFourPoints() {
        val a = start(Intent().putExtra("Topic", "Animals").putExtra("words_count", 6))
        // Twelve cards: 6 words × 2.
        assertEquals(12, a.findViewById<GridView>(R.id.gridView).adapter.count)
        val score = UserPrefs.getScore(a)
        play(a)
        assertEquals("COMPLETED", a.findViewById<TextView>(R.id.correctText).text.toString())
        assertEquals(score + 4, UserPrefs.getScore(a))
    }

    @Test
    fun timeRunsOutAfterNinetySeconds() {
        val a = start(Intent().putExtra("Topic", "Animals").putExtra("words_count", 6))
        val score = UserPrefs.getScore(a)
        // The bar's max is 90000, which matches ninety seconds in milliseconds.
        assertEquals(90000, a.findViewById<ProgressBar>(R.id.progressBar).max)
        // Idling 91 seconds runs the timer one second past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91))
        assertEquals("TIME OVER", a.findViewById<TextView>(R.id.correctText).text.toString())
        // Running out of time leaves the score unchanged.
        assertEquals(score, UserPrefs.getScore(a))
    }

    private fun finishCourse(courseId: Int): Intent {
        val a = start(Intent().putExtra("level", 1).putExtra("called_from_course", true).putExtra("course_id", courseId)
            .putExtra("course_title", "Lesson").putExtra("words_count", 6))
        play(a)
        a.findViewById<Button>(R.id.btnContinue).performClick()
        // Continuing after the round sets the preschool scene to 2.
        assertEquals(2, UserPrefs.getPreschoolScene(a))
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun courseGoesOnToTheDescribingQuizWhereTheLessonHasOne() {
        val next = finishCourse(1)
        assertEquals(DescribingQuizForm::class.java.name, next.component!!.className)
        // For course 1 the quiz gets quiz_id 1 and next_form 1.
        assertEquals(1, next.getIntExtra("quiz_id", 0))
        assertEquals(1, next.getIntExtra("next_form", 0))
    }

    @Test
    fun courseGoesOnToThePictureMemoryOtherwise() {
        val next = finishCourse(2)
        assertEquals(PictureMemoryForm::class.java.name, next.component!!.className)
        // The word count is passed on unchanged as 6.
        assertEquals(6, next.getIntExtra("words_count", 0))
    }
}
