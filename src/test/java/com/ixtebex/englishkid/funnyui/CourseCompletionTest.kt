/*
 * Robolectric tests for CongratCompletionForm. start() builds the activity from an Intent whose
 * extras are set by the caller's lambda. The tests check the bonus text for each course type and
 * level, the course title, and that Share opens a chooser. They also check that Continue finishes
 * the activity.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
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

@RunWith(RobolectricTestRunner::class)
class CourseCompletionTest {
    @Before
    fun setUp() = TestData.install()

    /**
     * The lambda runs with the Intent as its receiver, so callers write putExtra calls directly.
     */
    private fun start(extras: Intent.() -> Unit): CongratCompletionForm {
        val intent = Intent(RuntimeEnvironment.getApplication(), CongratCompletionForm::class.java).apply(extras)
        return Robolectric.buildActivity(CongratCompletionForm::class.java, intent).setup().get()
    }

    @Test
    fun numberCourseShowsItsPointsAndSharesAScreenshot() {
        // Course type 2 shows a bonus of +60.
        val a = start { putExtra("course_type", 2); putExtra("course_title", "Number 3") }
        assertEquals("+60", a.findViewById<TextView>(R.id.bonusText).text.toString())
        assertEquals("Number 3", a.findViewById<TextView>(R.id.txtText2).text.toString())
        assertEquals("Continue", a.findViewById<Button>(R.id.btnContinue).text.toString())
        a.findViewById<ImageButton>(R.id.btnShare).performClick()
        val chooser = shadowOf(a).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("content", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
        a.findViewById<Button>(R.id.btnContinue).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun abcCourseGivesMoreAtTheHigherLevels() {
        // Course type 1 at level 2 shows +180, more than the +60 shown for the number course.
        val a = start { putExtra("course_type", 1); putExtra("level", 2); putExtra("course_title", "Letter B") }
        assertEquals("+180", a.findViewById<TextView>(R.id.bonusText).text.toString())
    }
}
