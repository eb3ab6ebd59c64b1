/*
 * Robolectric test for ExpressionMapForm. With expression course progress set to 2, it checks the
 * 19 rows and the tick on each of the first three. It then checks that tapping a row opens
 * ReviewExpressionsForm with that row's course id and title.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.content.Intent
import android.view.View
import android.widget.ListView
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

@RunWith(RobolectricTestRunner::class)
class ExpressionMapFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun lessonsShowTicksAndOpenTheirReview() {
        // Progress 2 should tick rows 0 and 1 and leave row 2 unticked.
        UserPrefs.setExpressionCourse(RuntimeEnvironment.getApplication(), 2)
        val activity = Robolectric.buildActivity(ExpressionMapForm::class.java, Intent()).setup().get()
        val list = activity.findViewById<ListView>(R.id.lstList)
        assertEquals(19, list.adapter.count)
        val ticks = (0..2).map { list.adapter.getView(it, null, list).findViewById<View>(R.id.imgTick).visibility }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), ticks)

        // Row position 1 belongs to course 2, "Greetings". The click goes to the row's content
        // view, not through the list's item click.
        list.adapter.getView(1, null, list).findViewById<View>(R.id.relRowContent).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ReviewExpressionsForm::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("course_id", 0))
        assertEquals("Greetings", started.getStringExtra("course_title"))
    }
}
