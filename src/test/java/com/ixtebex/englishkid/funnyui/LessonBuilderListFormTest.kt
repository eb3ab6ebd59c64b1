/*
 * Robolectric tests for the lesson list screen. A ViewFlipper shows a welcome page on first use,
 * and pressing start flips to the list and records LESSON_BUILDER_WELCOME_PAGE in the progress
 * database. LESSON_BUILDER_ID in that database decides which rows open SentenceBuilderForm, with
 * the row's course id and title as extras. Locked rows and the "Coming soon" row start nothing.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserVar
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonBuilderListFormTest {
    @Before
    fun setUp() = TestData.install()

    private fun start() = Robolectric.buildActivity(LessonBuilderListForm::class.java, Intent()).setup()

    private fun tapLesson(activity: LessonBuilderListForm, position: Int) {
        val list = activity.findViewById<ListView>(R.id.lstList)
        // Item clicks are sent with a freshly built row view, and the position doubles as the id.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    }

    @Test
    fun welcomeOnFirstUseThenOnlyUnlockedLessonsOpen() {
        val activity = start().get()
        val flipper = activity.findViewById<ViewFlipper>(R.id.viewFlipper)
        // Child 0 is the welcome page and child 1 the lesson list.
        assertEquals(0, flipper.displayedChild)
        activity.findViewById<View>(R.id.btnStart).performClick()
        assertEquals(1, flipper.displayedChild)
        assertEquals("1", AppUtils.getProgressDatabase()!!.getUserVarValue(UserVar.LESSON_BUILDER_WELCOME_PAGE))
        // A second activity opens straight on the list because the welcome flag is stored.
        assertEquals(1, start().get().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)

        val list = activity.findViewById<ListView>(R.id.lstList)
        // With no finished lesson the list shows three rows.
        assertEquals(3, list.adapter.count)
        tapLesson(activity, 1)
        // Row 1 is still locked, so nothing is started.
        assertNull(shadowOf(activity).nextStartedActivity)
        tapLesson(activity, 0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SentenceBuilderForm::class.java.name, started.component!!.className)
        // Row 0 opens course 1, so the course id is the position plus one.
        assertEquals(1, started.getIntExtra("course_id", 0))
        assertEquals("At the park", started.getStringExtra("course_title"))
    }

    @Test
    fun finishingALessonUnlocksTheNextAndTheLastAddsComingSoonOnce() {
        // Marking lesson 1 as finished before starting unlocks row 1, which opens course 2.
        AppUtils.getProgressDatabase()!!.upsertUserVar(UserVar.LESSON_BUILDER_ID, "1")
        val controller = start()
        tapLesson(controller.get(), 1)
        assertEquals(2, shadowOf(controller.get()).nextStartedActivity.getIntExtra("course_id", 0))

        AppUtils.getProgressDatabase()!!.upsertUserVar(UserVar.LESSON_BUILDER_ID, "3")
        // Two pause/resume cycles check that the "Coming soon" row is added once, not on every
        // resume: three lessons plus one row make four.
        controller.pause().resume().pause().resume()
        val list = controller.get().findViewById<ListView>(R.id.lstList)
        assertEquals(4, list.adapter.count)
        assertEquals("Coming soon", list.adapter.getView(3, null, list).findViewById<TextView>(R.id.txtTitle).text.toString())
        tapLesson(controller.get(), 3)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }
}
