/*
 * Drives the word list screen under Robolectric with Spanish as the chosen language. It checks the
 * full list and its first row, filters by search text, and plays one row's sound. It then opens
 * and closes that row's picture dialog, follows its dictionary icon to the article screen, and
 * clears the search. TestData.install runs before the test and supplies the data the screens read.
 */
package com.ixtebex.englishkid.funnyui

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class WordListActivityTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun allWordsAreSearchableWithTheirTopicPictureAndArticle() {
        // The language is set before the activity is built, and the third column is expected in
        // that language ("rojo" for "red").
        UserPrefs.setLanguage(RuntimeEnvironment.getApplication(), "es")
        val activity = Robolectric.buildActivity(WordListActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lstList)
        val all = list.adapter.count
        assertTrue(all > 100)
        val first = list.adapter.getView(0, null, list)
        // In the unfiltered list, "red" from Colors comes first, and its phonic view holds the
        // Spanish translation rather than a pronunciation.
        assertEquals(listOf("red", "Colors", "rojo"), listOf(R.id.word, R.id.topic, R.id.phonic).map { first.findViewById<TextView>(it).text.toString() })

        val search = activity.findViewById<EditText>(R.id.txtSearch)
        // "qqq" matches nothing, so the adapter count drops to 0. "SODA" in capitals still finds
        // "soda", which shows that the search ignores case.
        search.setText("qqq")
        assertEquals(0, list.adapter.count)
        search.setText("SODA")
        val row = list.adapter.getView(0, null, list)
        assertEquals(listOf("soda", "Drinks", "refresco"), listOf(R.id.word, R.id.topic, R.id.phonic).map { row.findViewById<TextView>(it).text.toString() })

        var sounds = 0
        // Each data source the shadowed MediaPlayer is given bumps the counter once and reports a
        // 100 ms clip with no preparation delay, so one tap must start exactly one sound.
        ShadowMediaPlayer.setMediaInfoProvider { sounds++; ShadowMediaPlayer.MediaInfo(100, 0) }
        row.findViewById<View>(R.id.imgListen).performClick()
        assertEquals(1, sounds)
        row.findViewById<View>(R.id.imgImage).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.dialogButtonOK).performClick()
        assertFalse(dialog.isShowing)

        // The dictionary icon must start FableDetailForm with "soda" as file id and title and
        // library id 4. The same intent then builds the article screen, so the test checks the
        // extras it actually reads.
        row.findViewById<View>(R.id.imgDictionary).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FableDetailForm::class.java.name, intent.component!!.className)
        assertEquals("soda", intent.getStringExtra("fileID"))
        assertEquals(4, intent.getIntExtra("library_id", 0))
        assertEquals("soda", intent.getStringExtra("title"))
        val article = Robolectric.buildActivity(FableDetailForm::class.java, intent).setup().get()
        assertEquals("Soda is a sweet drink with bubbles in it. Too much soda is not good for your teeth.",
            article.findViewById<TextView>(R.id.txtContent).text.toString().trim())

        // Clearing must restore the full count taken before any search.
        activity.findViewById<View>(R.id.clearbutton).performClick()
        assertEquals(all, list.adapter.count)
    }
}
