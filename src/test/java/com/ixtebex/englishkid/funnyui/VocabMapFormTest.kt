/*
 * Checks how the course map is drawn and unlocked from progress saved in UserPrefs. Each level has
 * its own title, explainer text and lesson list. A locked lesson only shows a toast naming the
 * current lesson. An open lesson starts ReviewWordsForm with its level, id and title. The texts
 * follow the language setting.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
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
class VocabMapFormTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    /**
     * The "level" extra selects the course; 0 is the preschool list and 1 the easy course.
     */
    private fun open(level: Int): VocabMapForm =
        Robolectric.buildActivity(VocabMapForm::class.java, Intent(app, VocabMapForm::class.java).putExtra("level", level)).setup().get()

    @Test
    fun lessonsUnlockByTheSavedCourseProgress() {
        val form = open(0)
        assertEquals("Vocab - Preschool", form.findViewById<TextView>(R.id.form_title).text.toString())
        assertEquals("Hello!!\nLet's learn the first lesson, \"Colors (1)\".", form.findViewById<TextView>(R.id.txtExplain).text.toString())
        val list = form.findViewById<ListView>(R.id.lstList)
        val row = list.adapter.getView(0, null, list)
        assertEquals("Animals (1)", row.findViewById<TextView>(R.id.leftText).text.toString())

        // With no progress saved, the right cell of row 0 is locked: it shows a toast and starts
        // nothing.
        row.findViewById<TextView>(R.id.rightText).performClick()
        assertEquals("Your current lesson: 'Animals (1)'.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)

        row.findViewById<TextView>(R.id.leftText).performClick()
        val started = shadowOf(form).nextStartedActivity
        assertEquals(ReviewWordsForm::class.java.name, started.component!!.className)
        assertEquals(0, started.getIntExtra("level", -1))
        // course_id counts from 1, and lesson "Animals (1)" carries id 1.
        assertEquals(1, started.getIntExtra("course_id", 0))
        assertEquals("Animals (1)", started.getStringExtra("course_title"))

        // The easy course keeps its own progress: lesson 1 done there opens lesson 2 from the explainer.
        UserPrefs.setPreschool(app, 1)
        val easy = open(1)
        assertEquals("You're doing well.\nYour current lesson: \"Fruits (1)\".", easy.findViewById<TextView>(R.id.txtExplain).text.toString())
        easy.findViewById<Button>(R.id.btnExplainerContinue).performClick()
        val next = shadowOf(easy).nextStartedActivity
        assertEquals(2, next.getIntExtra("course_id", 0))
        assertEquals(1, next.getIntExtra("level", -1))

        // Switching the language to "es" changes both the title and the lesson subtitles of a
        // newly opened map.
        UserPrefs.setLanguage(app, "es")
        val spanish = open(0)
        assertEquals("Vocabulario - Preescolar", spanish.findViewById<TextView>(R.id.form_title).text.toString())
        val list2 = spanish.findViewById<ListView>(R.id.lstList)
        assertEquals("Animales (1)", list2.adapter.getView(0, null, list2).findViewById<TextView>(R.id.leftSubtitle).text.toString())
    }
}
