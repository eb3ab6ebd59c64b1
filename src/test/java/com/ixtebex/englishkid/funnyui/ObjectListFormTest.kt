/*
 * Checks the topic word grid in two language settings. With Spanish set before launch, the title
 * and subtitles are translated and a cell's info button opens FableDetailForm for that word. With
 * no language set, the Colors grid hides the subtitle and shows no info button. Cells are built
 * straight from the grid adapter and clicked in place.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import ads.rate.UserPrefs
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
class ObjectListFormTest {
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    /**
     * The topic goes in the "Topic" extra.
     */
    private fun start(topic: String) = Robolectric.buildActivity(ObjectListForm::class.java,
        Intent(app, ObjectListForm::class.java).putExtra("Topic", topic)).setup().get()

    @Test
    fun theGridShowsTranslationsAndOpensTheArticle() {
        // The language must be stored before the activity is built, because setup reads it to
        // build the title and grid.
        UserPrefs.setLanguage(app, "es")
        val activity = start("Animals")
        assertEquals("LOS ANIMALES", activity.findViewById<TextView>(R.id.form_title).text.toString())
        assertEquals("Spanish", activity.findViewById<TextView>(R.id.txtLanguage).text.toString())
        val grid = activity.findViewById<GridView>(R.id.gridView)
        val cell = grid.adapter.getView(0, null, grid)
        assertEquals("zebra", cell.findViewById<TextView>(R.id.text).text.toString())
        val subtitle = cell.findViewById<TextView>(R.id.textSub)
        assertEquals(View.VISIBLE, subtitle.visibility)
        assertEquals("cebra", subtitle.text.toString())

        // The picture is tapped before the info button, as a player would, and only then is the
        // started intent read.
        cell.findViewById<View>(R.id.image).performClick()
        cell.findViewById<View>(R.id.btnShowInfo).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FableDetailForm::class.java.name, intent.component!!.className)
        assertEquals("zebra", intent.getStringExtra("fileID"))
        // The article goes through fileID, the word itself, and library_id 4.
        assertEquals(4, intent.getIntExtra("library_id", 0))
    }

    @Test
    fun englishHidesTheSubtitleAndOtherTopicsHaveNoArticle() {
        // No language is set here, unlike the test above.
        val grid = start("Colors").findViewById<GridView>(R.id.gridView)
        val cell = grid.adapter.getView(0, null, grid)
        assertEquals(View.GONE, cell.findViewById<View>(R.id.textSub).visibility)
        // The info button is INVISIBLE, not GONE, so it still takes its place in the cell.
        assertEquals(View.INVISIBLE, cell.findViewById<View>(R.id.btnShowInfo).visibility)
    }
}
