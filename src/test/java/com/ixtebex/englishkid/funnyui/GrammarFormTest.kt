/*
 * Tests the grammar list and its detail screen. The English list has 4 rows. Row 2 is a header
 * that opens nothing. Row 1 opens lesson "1_1", whose title keeps its four leading spaces on the
 * detail screen. With Vietnamese set, the screen title is translated, rows show a subtitle, and a
 * lesson opens with the translated title and text.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GrammarFormTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    @Test
    fun aLessonOpensItsTextAndTheHeaderOpensNothing() {
        val activity = Robolectric.buildActivity(GrammarForm::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lstList)
        assertEquals(4, list.adapter.count)
        // performItemClick takes the row view, its position and its id. A header row starts no
        // activity.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        assertNull(shadowOf(activity).nextStartedActivity)

        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("1_1", intent.getStringExtra("grammar_id"))
        // The leading spaces in the title are passed on as they are and shown unchanged on the
        // detail screen.
        assertEquals("    Plural Nouns", intent.getStringExtra("grammar_title"))
        // The captured intent is used as is to build the detail activity.
        val detail = Robolectric.buildActivity(GrammarDetailForm::class.java, intent).setup().get()
        assertEquals("    Plural Nouns", detail.findViewById<TextView>(R.id.form_title).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.txtContent).text.contains("Add s to make more than one"))
    }

    @Test
    fun aTranslatedLanguageGetsSubtitlesAndItsOwnLessons() {
        // Set before the list is built, so the titles, subtitles and lesson content come out in
        // this language.
        UserPrefs.setLanguage(app, "vi")
        val activity = Robolectric.buildActivity(GrammarForm::class.java).setup().get()
        assertEquals("NGỮ PHÁP", activity.findViewById<TextView>(R.id.form_title).text.toString())
        val list = activity.findViewById<ListView>(R.id.lstList)
        val subtitle = list.adapter.getView(0, null, list).findViewById<TextView>(R.id.txtSubtitle)
        assertEquals(View.VISIBLE, subtitle.visibility)
        assertEquals("Danh từ", subtitle.text.toString())

        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val detail = Robolectric.buildActivity(GrammarDetailForm::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Danh từ", detail.findViewById<TextView>(R.id.form_title).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.txtContent).text.contains("Danh từ là tên"))
    }
}
