/*
 * Tests FunController's topic grid in its two modes, picked by the bookmarked extra: all topics of
 * group 0 with search, progress bars and links to a topic's actions and to more lessons, and only
 * the bookmarked topics, sorted by title and subtitled in the chosen language. Each test starts
 * from the shipped data.db that TestData.install copies in.
 */
package com.ixtebex.englishkid

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import com.ixtebex.englishkid.funnyui.CuteLessonsForm
import com.ixtebex.englishkid.funnyui.TopicActionsForm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FunControllerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    /**
     * setup runs the activity to its resumed state, so the grid is filled before the test reads
     * it.
     */
    private fun open(bookmarked: Boolean): FunController =
        Robolectric.buildActivity(FunController::class.java, Intent(app, FunController::class.java).putExtra("bookmarked", bookmarked)).setup().get()

    @Test
    fun topicGridSearchesShowsProgressAndOpensATopic() {
        // One word saved for the animals topic before the screen opens; the Animals row's bar is
        // then expected at 1.
        AppUtils.getProgressDatabase()!!.insertWord(VocabCard(app, "zebra", "", "zebra", "zebra"), "animals", "5")
        val form = open(false)
        val grid = form.findViewById<GridView>(R.id.gridView)
        val all = VocabularyCategory.values().count { it.group == 0 }
        assertEquals(all, grid.adapter.count)
        assertEquals("Topics", form.findViewById<TextView>(R.id.textTopics).text.toString())

        form.findViewById<ImageButton>(R.id.btnSearch).performClick()
        val search = form.findViewById<EditText>(R.id.textSearch)
        assertEquals(View.VISIBLE, search.visibility)
        // The query is upper case yet finds Animals and Sea Animals, so the filter matches within
        // names regardless of case.
        search.setText("ANIMAL")
        assertEquals(listOf("Animals", "Sea Animals"), (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as ads.rate.TopicEntry).topicName })
        val row = grid.adapter.getView(0, null, grid)
        val bar = row.findViewById<ProgressBar>(R.id.progressBar)
        // The bar's maximum is the topic's word count times 12, e.g. 10 words give 120.
        assertEquals(AppUtils.getWordCount(app, "animals") * 12, bar.max)
        assertEquals(1, bar.progress)

        grid.performItemClick(row, 0, 0)
        val started = shadowOf(form).nextStartedActivity
        assertEquals(TopicActionsForm::class.java.name, started.component!!.className)
        assertEquals("Animals", started.getStringExtra("Topic"))

        // A second tap on the search button clears the text, and an empty search shows all topics.
        form.findViewById<ImageButton>(R.id.btnSearch).performClick()
        assertEquals(all, grid.adapter.count)

        form.findViewById<View>(R.id.relMoreLessons).performClick()
        assertEquals(CuteLessonsForm::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }

    @Test
    fun bookmarkedGridShowsOnlyTheBookmarkedTopicsByTitle() {
        val db = AppUtils.getProgressDatabase()!!
        // Weather is saved first, yet the grid lists Animals first: the bookmarked list is sorted
        // by topic name, not by saving order.
        db.setBookmark("Weather", true)
        db.setBookmark("Animals", true)
        val grid = open(true).findViewById<GridView>(R.id.gridView)
        assertEquals(listOf("Animals", "Weather"), (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as ads.rate.TopicEntry).topicName })

        // The screen is opened again after the language changes, so it reads es when it builds its
        // rows.
        ads.rate.UserPrefs.setLanguage(app, "es")
        val spanish = open(true).findViewById<GridView>(R.id.gridView)
        assertEquals("Los animales", spanish.adapter.getView(0, null, spanish).findViewById<TextView>(R.id.textSub).text.toString())
    }
}
