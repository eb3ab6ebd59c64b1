/*
 * Robolectric test for CuteLessonsForm. It seeds Spanish as the language and one learned breakfast
 * word, then checks the 16 list rows. A row shows its title, its subtitle in the chosen language
 * and a progress bar, and a click opens the row's screen. Rows are read through adapter.getView
 * and clicked with performItemClick by position.
 */
package com.ixtebex.englishkid.funnyui

import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.VocabCard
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
class CuteLessonsFormTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    @Test
    fun lessonsShowSubtitlesAndProgressAndOpenTheirScreens() {
        // With Spanish chosen, the subtitle must be the category's Spanish name.
        UserPrefs.setLanguage(app, "es")
        // One stored word for "healthybreakfast" with "6" is expected to show as progress 1.
        AppUtils.getProgressDatabase()!!.insertWord(VocabCard(app, "egg", "", "egg", "egg"), "healthybreakfast", "6")
        val form = Robolectric.buildActivity(CuteLessonsForm::class.java).setup().get()
        val list = form.findViewById<ListView>(R.id.lstList)
        assertEquals(16, list.adapter.count)

        // Position 14 holds lesson 1, so list positions do not follow lesson numbers.
        val breakfast = list.adapter.getView(14, null, list) // lesson 1
        assertEquals("Healthy Breakfast", breakfast.findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals(ads.rate.VocabularyCategory.HealthyBreakfast.spanishName, breakfast.findViewById<TextView>(R.id.txtSubtitle).text.toString())
        val bar = breakfast.findViewById<ProgressBar>(R.id.progressBar)
        // The bar's maximum is the topic's word count times 12.
        assertEquals(AppUtils.getWordCount(app, "healthybreakfast") * 12, bar.max)
        assertEquals(1, bar.progress)
        // The row at position 0 hides its progress bar.
        assertEquals(View.INVISIBLE, list.adapter.getView(0, null, list).findViewById<View>(R.id.progressBar).visibility)

        // Maps list positions to the screens they must open. Each nextStartedActivity call removes
        // the intent it reads, so every click is checked on its own.
        val opens = mapOf(14 to TopicActionsForm::class.java, 5 to MatrixGameForm::class.java, 4 to PluralNounsForm::class.java, 3 to CompoundWordForm::class.java)
        for ((position, screen) in opens) {
            list.performItemClick(null, position, 0)
            assertEquals(screen.name, shadowOf(form).nextStartedActivity.component!!.className)
        }
        // The breakfast row passes its topic as the "Topic" extra, written "HealthyBreakfast".
        list.performItemClick(null, 14, 0)
        assertEquals("HealthyBreakfast", shadowOf(form).nextStartedActivity.getStringExtra("Topic"))
    }
}
