/*
 * Tests the list screen that serves both moral stories and fables. They check the row count for
 * each library, the highlight on the last visited row, the extras a title tap sends to the detail
 * screen, and when the download button asks for confirmation. The list contents come from
 * TestData.install(). The saved last-visited id and the files under the app's external files dir
 * are the state the adapter reads.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.ListView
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
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FablesFormTest {
    @Before
    fun setUp() = TestData.install()

    private fun start(libraryId: Int, title: String) = Robolectric.buildActivity(FablesForm::class.java,
        Intent(RuntimeEnvironment.getApplication(), FablesForm::class.java).putExtra("title", title).putExtra("library_id", libraryId)).setup().get()

    @Test
    fun moralStoriesMarkTheLastVisitedAndOpenTheDetail() {
        // Saved before the screen starts, so the adapter can mark the matching row when it builds
        // its views.
        UserPrefs.setLastVisitedMoralStory(RuntimeEnvironment.getApplication(), "2")
        val activity = start(7, "Moral Stories")
        val list = activity.findViewById<ListView>(R.id.lstList)
        assertEquals(3, list.adapter.count)
        val colors = (0..2).map { ((list.adapter.getView(it, null, list).findViewById<android.view.View>(R.id.relTitle).background) as ColorDrawable).color }
        // Only row 1 (id "2", since tapping row 2 sends "3") gets the 0xFF13639E background. The
        // other rows stay at color 0.
        assertEquals(listOf(0, 0xFF13639E.toInt(), 0), colors)

        // getView builds a new row, so this tap goes through the listener the adapter attaches to
        // the title view.
        list.adapter.getView(2, null, list).findViewById<android.view.View>(R.id.txtTitle).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FableDetailForm::class.java.name, intent.component!!.className)
        assertEquals("3", intent.getStringExtra("fileID"))
        // For list rows "imageName" is the fixed "moral_stories", not the file id that the detail
        // test passes.
        assertEquals("moral_stories", intent.getStringExtra("imageName"))
        assertEquals(7, intent.getIntExtra("library_id", 0))
        assertEquals("The Ant and the Grasshopper", intent.getStringExtra("title"))
    }

    @Test
    fun downloadAsksAgainOnlyForAStoredAudio() {
        val activity = start(1, "FABLES")
        val list = activity.findViewById<ListView>(R.id.lstList)
        assertEquals(2, list.adapter.count)
        list.adapter.getView(0, null, list).findViewById<android.view.View>(R.id.btnDownload).performClick()
        // With no stored audio, tapping download shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())

        // Writing this file makes row 1's audio count as stored. Its download button then shows a
        // dialog that asks again.
        val audio = File(activity.getExternalFilesDir(null), "fables/hare_tortoise.mp3")
        audio.parentFile!!.mkdirs()
        audio.writeText("mp3")
        list.adapter.getView(1, null, list).findViewById<android.view.View>(R.id.btnDownload).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
