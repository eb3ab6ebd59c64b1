/*
 * Walks through the expression cards of course 1 and checks the text on each card, when the Ready
 * button shows, and where Skip leads. click presses a button, lets the main looper run for one
 * second and returns the card text, so each step can be asserted in one line. Moving the index
 * past either end wraps around. Ready is invisible on the first card and visible on the last. Skip
 * starts the expression builder with the same course id and title.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.View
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
class ReviewExpressionsFormTest {
    @Before
    fun setUp() = TestData.install()

    /**
     * Clicks, idles one second for the card change to run, then reads the shown text.
     */
    private fun click(activity: ReviewExpressionsForm, id: Int): String {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity.findViewById<TextView>(R.id.textWord).text.toString()
    }

    @Test
    fun cardsWrapAroundAndSkipOpensTheBuilder() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ReviewExpressionsForm::class.java)
            .putExtra("course_id", 1).putExtra("course_title", "What's your name?")
        val activity = Robolectric.buildActivity(ReviewExpressionsForm::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val word = activity.findViewById<TextView>(R.id.textWord)
        val ready = activity.findViewById<View>(R.id.btnReady)
        assertEquals("What is your name?", word.text.toString())
        // Ready stays hidden until the last card is reached.
        assertEquals(View.INVISIBLE, ready.visibility)

        // Previous on the first card wraps to the last one, where Ready shows; "^" breaks the line.
        assertEquals("Nice to meet you.", click(activity, R.id.btnPrev))
        assertEquals(View.VISIBLE, ready.visibility)
        assertEquals("My name is\nDaniel.", click(activity, R.id.btnPrev))
        assertEquals("Nice to meet you.", click(activity, R.id.btnNext))
        // Next from the last card wraps forward to the first.
        assertEquals("What is your name?", click(activity, R.id.btnNext))

        activity.findViewById<View>(R.id.btnSkip).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ExpressionBuilderForm::class.java.name, started.component!!.className)
        // The builder receives the same course id and title this form was opened with.
        assertEquals(1, started.getIntExtra("course_id", 0))
        assertEquals("What's your name?", started.getStringExtra("course_title"))
    }
}
