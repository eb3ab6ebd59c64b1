/*
 * Tests the sentence builder of course 1 by rebuilding its three sentences from the source tiles
 * with the BuilderTiles helpers. The form holds a ViewFlipper: page 0 is for building and page 1
 * shows the full text. Each correct sentence adds 3 points, and finishing the lesson adds 15 more.
 * Finishing also stores the course id under LESSON_BUILDER_ID in the progress database. A stored
 * value of 2 for this course makes the form open directly on the full text.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.UserVar
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import com.ixtebex.englishkid.funnyui.BuilderTiles.build
import com.ixtebex.englishkid.funnyui.BuilderTiles.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SentenceBuilderFormTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The sentences the form is expected to deal for course 1, in order.
     */
    private val sentences = listOf("I go to the park.", "I play with my dog.", "We run on the grass.")

    @Before
    fun setUp() {
        TestData.install()
        BuilderTiles.allowSounds()
    }

    private fun start() = Robolectric.buildActivity(
        SentenceBuilderForm::class.java,
        Intent(app, SentenceBuilderForm::class.java).putExtra("course_id", 1).putExtra("course_title", "At the park")
    ).setup().get().also { idle() }

    @Test
    fun rebuildingEverySentenceScoresAndShowsTheFullText() {
        val activity = start()
        val source = activity.findViewById<ViewGroup>(R.id.flowSource)
        val flipper = activity.findViewById<ViewFlipper>(R.id.viewFlipper)
        assertEquals(0, flipper.displayedChild)
        for ((i, sentence) in sentences.withIndex()) {
            // Split on spaces, so the period stays on the last word, e.g. "park.".
            val answer = sentence.split(" ")
            if (i == 0) {
                // The reversed order is wrong, so Next gives no points and Clear empties the
                // answer before the right build.
                build(source, answer.reversed())
                activity.findViewById<View>(R.id.btn_next).performClick()
                assertEquals(0, UserPrefs.getScore(app))
                activity.findViewById<View>(R.id.btn_clear).performClick()
                idle()
            }
            build(source, answer)
            // 3 points per sentence: 3, 6, 9.
            assertEquals(3 * (i + 1), UserPrefs.getScore(app))
            activity.findViewById<View>(R.id.btn_next).performClick()
            idle()
        }
        assertEquals(1, flipper.displayedChild)
        assertEquals(sentences.joinToString("\n"), activity.findViewById<TextView>(R.id.txtFullText).text.toString())
        // 9 for the sentences plus 15 for the lesson.
        assertEquals(9 + 15, UserPrefs.getScore(app))
        assertEquals("1", AppUtils.getProgressDatabase()!!.getUserVarValue(UserVar.LESSON_BUILDER_ID))
    }

    @Test
    fun aFinishedLessonOpensOnItsFullText() {
        // A stored value of 2, above this course id of 1, makes the form open on its full-text
        // page.
        AppUtils.getProgressDatabase()!!.upsertUserVar(UserVar.LESSON_BUILDER_ID, "2")
        val activity = start()
        assertEquals(1, activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        assertEquals(sentences.joinToString("\n"), activity.findViewById<TextView>(R.id.txtFullText).text.toString())
        activity.findViewById<View>(R.id.btnContinue).performClick()
        // Continue on the full-text page closes the form.
        assertTrue(activity.isFinishing)
    }
}
