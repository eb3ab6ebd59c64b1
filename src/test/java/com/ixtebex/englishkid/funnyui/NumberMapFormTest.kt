/*
 * Checks the numbers lesson map against stored progress. Setting number-course progress to 3
 * before launch decides which rows are unlocked. A row past the next lesson only shows a toast and
 * starts nothing. An open lesson starts NumberScenesForm with the lesson's character and level.
 */
package com.ixtebex.englishkid.funnyui

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NumberMapFormTest {
    @Test
    fun lessonsUnlockByProgressAndOpenTheLesson() {
        TestData.install()
        // Progress must be stored before the activity is built, because the list is built from it
        // on setup.
        UserPrefs.setNumberCourse(RuntimeEnvironment.getApplication(), 3)
        val form = Robolectric.buildActivity(NumberMapForm::class.java).setup().get()
        assertEquals("Numbers", form.findViewById<TextView>(R.id.form_title).text.toString())
        val list = form.findViewById<ListView>(R.id.lstList)

        // Lesson 6 ("5") is past the next lesson, lesson 4 ("3").
        list.adapter.getView(2, null, list).findViewById<Button>(R.id.rightBtn).performClick()
        assertEquals("Please choose lesson '3' to continue.", ShadowToast.getTextOfLatestToast())
        // A locked lesson starts no activity; the toast is its only effect.
        assertNull(shadowOf(form).nextStartedActivity)

        // Row 1's left button is the lesson labelled "3", the next lesson at this progress.
        val left = list.adapter.getView(1, null, list).findViewById<Button>(R.id.leftBtn)
        assertEquals("3", left.text.toString())
        left.performClick()
        val started = shadowOf(form).nextStartedActivity
        assertEquals(NumberScenesForm::class.java.name, started.component!!.className)
        assertEquals("3", started.getStringExtra("character"))
        // The level passed is the lesson number, 4, not the label 3.
        assertEquals(4, started.getIntExtra("level", 0))
    }
}
