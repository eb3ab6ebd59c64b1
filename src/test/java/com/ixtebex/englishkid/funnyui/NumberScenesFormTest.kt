/*
 * Walks a number lesson through its scenes on the ViewFlipper: review, bubble tapping, picking
 * boxes, a character grid, and counting pictures. Most steps post delayed work, so the test
 * advances the main looper clock by a fixed number of seconds after taps. Progress is saved only
 * after the last counting round, and completion starts CongratCompletionForm. The second test
 * shows that the character "0" has no counting scene: the lesson finishes after the grid.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.widget.ViewFlipper
import ads.rate.UserPrefs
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
class NumberScenesFormTest {
    private lateinit var form: NumberScenesForm

    @Before
    fun setUp() = TestData.install()

    /**
     * Advances the main looper clock so that delayed posts, such as a bubble appearing or an info
     * text changing, run.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun click(id: Int) = form.findViewById<View>(id).performClick()
    private fun text(id: Int) = form.findViewById<TextView>(id).text.toString()
    /**
     * The scene is the index of the flipper child on screen; the asserts compare raw indexes such
     * as 5, 1, 3 and 6.
     */
    private fun scene() = form.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild

    @Test
    fun numberLessonFromReviewToCountingAndCompletion() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NumberScenesForm::class.java)
            .putExtra("character", "2").putExtra("level", 3)
        form = Robolectric.buildActivity(NumberScenesForm::class.java, intent).setup().get()
        // Level 3 of "2" opens on flipper child 5, the review.
        assertEquals(5, scene())
        assertEquals("2", text(R.id.txtReviewText1))
        click(R.id.btnContinueReview)

        // Six bubbles, tapped one after another as each appears.
        val bubbles = listOf(R.id.btnChar1, R.id.btnChar2, R.id.btnChar3, R.id.btnChar4, R.id.btnChar5, R.id.btnChar6)
        repeat(6) {
            // A visible bubble with tag 0 is taken as not yet tapped, so the first one found is
            // the next to tap.
            val next = bubbles.map { form.findViewById<View>(it) }.first { it.visibility == View.VISIBLE && it.tag == 0 }
            next.performClick()
            // Two seconds let the next bubble appear before the next search.
            idle(2)
        }
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.btnContinue1).visibility)
        assertEquals(listOf("Continue", "Play again"), listOf(text(R.id.btnContinue1), text(R.id.btnPlayAgain1)))

        click(R.id.btnContinue1)
        assertEquals(1, scene())
        val boxes = listOf(R.id.btnScene2Box1, R.id.btnScene2Box2, R.id.btnScene2Box3, R.id.btnScene2Box4)
        val labels = listOf(R.id.text_box_1, R.id.text_box_2, R.id.text_box_3, R.id.text_box_4)
        // The boxes get their labels after a delay, so the clock is advanced before they are read.
        idle(2)
        // Taps a box whose label is not "2" to get the retry message first.
        click(boxes[labels.indexOfFirst { text(it) != "2" }])
        idle(3)
        assertEquals("WRONG - TRY AGAIN", text(R.id.text_info_2))
        repeat(6) {
            // Each right tap is followed by four seconds so the boxes are relabelled before the
            // next search for "2".
            click(boxes[labels.indexOfFirst { text(it) == "2" }])
            idle(4)
        }
        assertEquals("COMPLETED", text(R.id.text_info_2))

        click(R.id.btnContinue2)
        assertEquals(3, scene())
        val grid = form.findViewById<GridView>(R.id.gridScene4)
        val cells = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.text_char) }
        // The grid has 35 cells; a wrong cell is tapped before every "2" cell, and the grid still
        // completes.
        assertEquals(35, cells.size)
        cells.first { it.text.toString() != "2" }.performClick()
        cells.filter { it.text.toString() == "2" }.forEach { it.performClick() }
        assertEquals("COMPLETED", text(R.id.text_info_4))
        idle(4)

        click(R.id.btnContinue4)
        assertEquals(6, scene())
        val counting = form.findViewById<GridView>(R.id.gridViewCounting)
        // Seven rounds, each with exactly two pictures for the character "2"; progress stays 0
        // until round index 6 and only then becomes the level, 3.
        repeat(7) { round ->
            assertEquals(2, counting.adapter.count)
            counting.performItemClick(counting.adapter.getView(0, null, counting), 0, 0)
            // A picture already counted does not count again.
            counting.performItemClick(counting.adapter.getView(0, null, counting), 0, 0)
            assertEquals("1", text(R.id.btnCountNumber))
            counting.performItemClick(counting.adapter.getView(1, null, counting), 1, 1)
            assertEquals("2", text(R.id.btnCountNumber))
            assertEquals(if (round < 6) 0 else 3, UserPrefs.getNumberCourse(form))
            click(R.id.btnContinueCounting)
        }
        // 60 is the score for the whole lesson, checked absolutely.
        assertEquals(60, UserPrefs.getScore(form))
        val started = shadowOf(form).nextStartedActivity
        assertEquals(CongratCompletionForm::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("course_type", -1))
        assertEquals("2", started.getStringExtra("course_title"))
    }

    @Test
    fun zeroHasNothingToCountAndEndsAfterTheGrid() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NumberScenesForm::class.java)
            .putExtra("character", "0").putExtra("level", 1)
        form = Robolectric.buildActivity(NumberScenesForm::class.java, intent).setup().get()
        // For "0", Continue on the box scene is clicked straight after setup; the grid then
        // completes from its "0" cells alone.
        click(R.id.btnContinue2)
        val grid = form.findViewById<GridView>(R.id.gridScene4)
        (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.text_char) }
            .filter { it.text.toString() == "0" }.forEach { it.performClick() }
        idle(4)
        click(R.id.btnContinue4)
        // The saved progress equals the level passed, 1, and the completion screen follows without
        // any counting round.
        assertEquals(1, UserPrefs.getNumberCourse(form))
        assertEquals(CongratCompletionForm::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }
}
