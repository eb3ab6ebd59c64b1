/*
 * Opens the article list, taps the second article and opens the detail screen with the intent it
 * started. It then resumes the list and checks that only that row is marked and that its file id
 * is stored as the last one visited.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.ListView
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
class ListFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun anArticleOpensTheDetailAndIsMarkedAfterwards() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(ListForm::class.java,
            Intent(app, ListForm::class.java).putExtra("title", "Reading & Listening")).setup()
        val list = controller.get().findViewById<ListView>(R.id.lstList)
        // The list for this title holds three articles.
        assertEquals(3, list.adapter.count)

        // Row 1 is the article with file id "elephant", sent with library_id 4.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(FableDetailForm::class.java.name, intent.component!!.className)
        assertEquals("elephant", intent.getStringExtra("fileID"))
        assertEquals(4, intent.getIntExtra("library_id", 0))
        // The detail screen is really started with the captured intent, so whatever it records is
        // in place when the list resumes.
        Robolectric.buildActivity(FableDetailForm::class.java, intent).setup()

        // Pausing and resuming lets the list refresh its marks. The same ListView reference then
        // reads the rows from its current adapter.
        controller.pause().resume()
        val colors = (0..2).map { (list.adapter.getView(it, null, list).findViewById<android.view.View>(R.id.relTitle).background as ColorDrawable).color }
        // A ColorDrawable color of 0 is fully transparent, so only the visited row 1 has a
        // background color.
        assertEquals(listOf(0, 0xFF13639E.toInt(), 0), colors)
        assertEquals("elephant", UserPrefs.getLastVisitedIdList(app))
    }
}
