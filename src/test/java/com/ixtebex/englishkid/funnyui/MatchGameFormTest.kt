/*
 * Plays one Fruits round of the picture matching game. The game has six tiles whose tags are
 * VocabCards, two per word. A wrong pair shows "WRONG!", and each matched pair shows "COMPLETED"
 * and marks both cards as favorites. After the delayed tasks run, the test checks the score, the
 * result overlay and the rate dialog's store link. Finally it checks that nextWord deals a fresh
 * round.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import ads.rate.VocabCard
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MatchGameFormTest {
    @Before
    fun setUp() = TestData.install()

    private fun tiles(a: MatchGameForm) =
        listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5, R.id.imgPic6).map { a.findViewById<ImageButton>(it) }

    @Test
    fun matchingThreePairsScoresAndPlayAgainDealsANewRound() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MatchGameForm::class.java).putExtra("Topic", "Fruits")
        val a = Robolectric.buildActivity(MatchGameForm::class.java, intent).setup().get()
        val info = a.findViewById<TextView>(R.id.txtInfo1)
        val score = UserPrefs.getScore(a)
        // Grouping tiles by card word gives the pairs, and the test relies on exactly two tiles
        // per word.
        val pairs = tiles(a).groupBy { (it.tag as VocabCard).word }.values.toList()
        assertEquals(3, pairs.size)

        // First tiles from two different groups always hold different words, so this pair must be
        // wrong.
        pairs[0][0].performClick()
        pairs[1][0].performClick()
        assertEquals("WRONG!", info.text.toString())

        for (pair in pairs) {
            pair[0].performClick()
            pair[1].performClick()
            assertEquals("COMPLETED", info.text.toString())
            assertTrue(pair.all { (it.tag as VocabCard).isFavorite })
        }
        // Runs the delayed main-looper tasks queued after the last match, up to four seconds
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // The round adds three points to the score read before it began.
        assertEquals(score + 3, UserPrefs.getScore(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.relOverlay).visibility)
        // Rate now opens this app's store page.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnRate).performClick()
        // The started intent points at the store details page for the app's package.
        assertEquals("market://details?id=com.ixtebex.englishkid", shadowOf(a).nextStartedActivity.dataString)

        a.findViewById<View>(R.id.nextWord).performClick()
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relOverlay).visibility)
        // The new round's cards start with no favorites.
        assertFalse(tiles(a).any { (it.tag as VocabCard).isFavorite })
        assertEquals("Tap to hear", info.text.toString())
    }
}
