/*
 * Opens the library screen and clicks one view inside each listed tile. For each click it checks
 * the activity started and the library_id extra, reading 0 where the extra is absent.
 */
package com.ixtebex.englishkid.funnyui

import android.widget.ListView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun eachTileOpensItsScreenWithItsExtras() {
        val activity = Robolectric.buildActivity(LibraryForm::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lstList)
        // Four rows of two tiles each, eight tiles in all.
        assertEquals(4, list.adapter.count)
        // rows (7,1), (2,3), (4,5), (6,8); tile 4 is the plain quiz tile
        val expected = listOf(
            Triple(0, R.id.btnImageLeft, FablesForm::class.java), Triple(0, R.id.txtTitleRight, FablesForm::class.java),
            Triple(1, R.id.relRight, FablesForm::class.java), Triple(2, R.id.txtSimpleLeft, FillBlankQuizForm::class.java),
            Triple(2, R.id.btnImageRight, ListForm::class.java), Triple(3, R.id.relLeft, FindWordViaClueForm::class.java),
            Triple(3, R.id.btnImageRight, GrammarForm::class.java)
        )
        val libraryIds = mutableListOf<Int>()
        for ((row, view, screen) in expected) {
            // The clicked view may be a tile's image, title or whole side, and each leads to that
            // tile's screen.
            list.adapter.getView(row, null, list).findViewById<android.view.View>(view).performClick()
            // Each intent is taken off the queue right after its click, so every click is checked
            // on its own.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            libraryIds.add(intent.getIntExtra("library_id", 0))
        }
        // Tiles 7, 1, 3 and 4 carry their library id. The rest read 0, the default passed to
        // getIntExtra.
        assertEquals(listOf(7, 1, 3, 4, 0, 0, 0), libraryIds)
    }
}
