/*
 * Tests ABCMapForm's lesson map, whose state comes from the ABC course saved in UserPrefs: the
 * explainer names the current lesson, letters past it are locked, and both the current letter's
 * button and the explainer's continue open ABCScenesForm with that letter and its level.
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ABCMapFormTest {
    @Before
    fun setUp() {
        TestData.install()
        // Course 2 makes C, level 3, the current lesson in every test unless one saves another
        // value.
        UserPrefs.setAbcCourse(RuntimeEnvironment.getApplication(), 2)
    }

    @Test
    fun lettersUnlockByProgressAndOpenTheLesson() {
        val form = Robolectric.buildActivity(ABCMapForm::class.java).setup().get()
        assertEquals("You're doing well\nYour current lesson \"C\".", form.findViewById<TextView>(R.id.txtExplain).text.toString())
        val list = form.findViewById<ListView>(R.id.lstList)
        val row = list.adapter.getView(1, null, list) // "Dd" (level 4) and "Cc" (level 3)

        // Dd lies past the current lesson: the tap only shows a toast naming C and starts nothing.
        row.findViewById<Button>(R.id.leftBtn).performClick()
        assertEquals("Your current lesson: 'C'", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)

        row.findViewById<Button>(R.id.rightBtn).performClick()
        val started = shadowOf(form).nextStartedActivity
        assertEquals(ABCScenesForm::class.java.name, started.component!!.className)
        assertEquals("C", started.getStringExtra("character"))
        assertEquals(3, started.getIntExtra("level", 0))

        // Continue goes to the same current lesson as the map, with the same extras.
        form.findViewById<Button>(R.id.btnExplainerContinue).performClick()
        val next = shadowOf(form).nextStartedActivity
        assertEquals("C", next.getStringExtra("character"))
        assertEquals(3, next.getIntExtra("level", 0))
    }

    @Test
    fun explainerSaysAllDoneAfterTheLastLetter() {
        // Course 26 is past Z, the last letter, so the explainer says all is done and continue
        // opens nothing.
        UserPrefs.setAbcCourse(RuntimeEnvironment.getApplication(), 26)
        val form = Robolectric.buildActivity(ABCMapForm::class.java).setup().get()
        assertEquals("Amazing\nYou have completed all lessons", form.findViewById<TextView>(R.id.txtExplain).text.toString())
        form.findViewById<Button>(R.id.btnExplainerContinue).performClick()
        assertNull(shadowOf(form).nextStartedActivity)
    }
}
