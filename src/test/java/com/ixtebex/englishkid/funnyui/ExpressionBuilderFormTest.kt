/*
 * Robolectric tests for ExpressionBuilderForm on course 2, "Greetings". Word tiles are moved from
 * the source row to the target row with the BuilderTiles helpers. Either of the two sentences in
 * answers may come first, so answerFor chooses the one whose words match the tiles shown. The
 * tests check right and wrong orders, moving tiles back, Clear, the score, coins and gift, and how
 * the saved expression course changes.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import com.ixtebex.englishkid.funnyui.BuilderTiles.build
import com.ixtebex.englishkid.funnyui.BuilderTiles.idle
import com.ixtebex.englishkid.funnyui.BuilderTiles.tap
import com.ixtebex.englishkid.funnyui.BuilderTiles.words
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExpressionBuilderFormTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The two expected sentences as tile words, punctuation included.
     */
    private val answers = listOf(listOf("Hello,", "how", "are", "you?"), listOf("I", "am", "fine,", "thank", "you."))

    @Before
    fun setUp() {
        TestData.install()
        BuilderTiles.allowSounds()
    }

    private fun start(): ExpressionBuilderForm {
        val intent = Intent(app, ExpressionBuilderForm::class.java)
            .putExtra("course_id", 2).putExtra("course_title", "Greetings")
        // Idling once after setup lets the first sentence's tiles appear.
        return Robolectric.buildActivity(ExpressionBuilderForm::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Solves both sentences in turn. The second Next shows the course result.
     */
    private fun solveAll(activity: ExpressionBuilderForm) {
        val source = activity.findViewById<ViewGroup>(R.id.flowSource)
        repeat(2) {
            build(source, BuilderTiles.answerFor(source, answers))
            activity.findViewById<View>(R.id.btn_next).performClick()
            idle()
        }
    }

    @Test
    fun orderingTilesScoresAndFinishingGivesAGift() {
        val activity = start()
        val source = activity.findViewById<ViewGroup>(R.id.flowSource)
        val target = activity.findViewById<ViewGroup>(R.id.flowTarget)
        val info = activity.findViewById<TextView>(R.id.text_info)
        val answer = BuilderTiles.answerFor(source, answers)

        // Building the tiles in reversed order gives WRONG. Next does not move on then, so the
        // tiles stay in the target.
        build(source, answer.reversed())
        assertEquals("WRONG", info.text.toString())
        activity.findViewById<View>(R.id.btn_next).performClick()
        idle()
        assertEquals(answer.reversed(), words(target))
        // Tapping a tile in the target sends it back to the source row.
        tap(target, answer.last())
        idle()
        assertEquals(listOf(answer.last()), words(source))
        activity.findViewById<View>(R.id.btn_clear).performClick()
        assertEquals(emptyList<String>(), words(target))
        assertEquals(answer.sorted(), words(source).sorted())

        // After Clear, the right order gives CORRECT and sets both the score and the coins to 3.
        build(source, answer)
        assertEquals("CORRECT", info.text.toString())
        assertEquals(3, UserPrefs.getScore(app))
        assertEquals(3, AppUtils.getCoins())

        activity.findViewById<View>(R.id.btn_next).performClick()
        idle()
        build(source, BuilderTiles.answerFor(source, answers))
        activity.findViewById<View>(R.id.btn_next).performClick()
        // Finishing the last sentence shows AWESOME, gives one gift and raises the saved course to
        // 2.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relCourseResult).visibility)
        assertEquals("AWESOME", activity.findViewById<TextView>(R.id.textLargeMsg).text.toString())
        assertEquals(1, UserPrefs.getGifts(app))
        assertEquals(2, UserPrefs.getExpressionCourse(app))
    }

    @Test
    fun replayingAnEarlierLessonKeepsTheCourseProgress() {
        // Saved progress of 5 is already past course 2, so replaying course 2 must leave it at 5.
        UserPrefs.setExpressionCourse(app, 5)
        val activity = start()
        solveAll(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relCourseResult).visibility)
        assertEquals(5, UserPrefs.getExpressionCourse(app))
    }
}
