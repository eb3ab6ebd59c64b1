/*
 * Plays a whole round of the matching game for eight Animals words. A wrong pair shows WRONG, and
 * each right pair shows MATCHED and marks its cards as favorites. Finishing shows COMPLETED, adds
 * 6 to the score and opens a dialog with a rate button, and Continue hides the overlay and
 * restores the prompt. The main looper is advanced by hand, so delayed steps run only at the
 * idleFor calls.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import ads.rate.VocabCard
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class WordMatchingFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun matchingAllWordsWithTheirPicturesScoresAndAsksForAReview() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WordMatchingForm::class.java)
            .putExtra("Topic", "Animals").putExtra("words_count", 8)
        val a = Robolectric.buildActivity(WordMatchingForm::class.java, intent).setup().get()
        val grid = a.findViewById<GridView>(R.id.gridView)
        val info = a.findViewById<TextView>(R.id.txtInfo)
        val looper = shadowOf(Looper.getMainLooper())
        // A tap builds a fresh row view for the position and passes the position as the item id
        // too.
        fun tap(pos: Int) = grid.performItemClick(grid.adapter.getView(pos, null, grid), pos, pos.toLong())
        val score = UserPrefs.getScore(a)
        val cards = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as VocabCard }
        // Grouping card positions by word gives one group per word, each expected to hold that
        // word's two positions. With 8 words, this gives 8 groups such as [0, 5] and [1, 9].
        val pairs = cards.indices.groupBy { cards[it].word }.values.toList()
        assertEquals(8, pairs.size)

        // The first cards of two different groups never share a word, so this pair must be WRONG.
        // The one-second idle runs what the form posted after the miss, before real pairs are
        // tapped.
        tap(pairs[0][0])
        tap(pairs[1][0])
        assertEquals("WRONG", info.text.toString())
        looper.idleFor(Duration.ofSeconds(1))

        for (pair in pairs) {
            tap(pair[0])
            tap(pair[1])
            assertEquals("MATCHED", info.text.toString())
        }
        assertEquals(cards.size, cards.count { it.isFavorite })
        // The four-second idle lets the delayed completion step run. The score read before play
        // must then be exactly 6 higher.
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals("COMPLETED", a.findViewById<TextView>(R.id.correctText).text.toString())
        assertEquals(score + 6, UserPrefs.getScore(a))
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnRate))

        // After Continue, one second of idling must hide the overlay and put back the starting
        // prompt.
        a.findViewById<View>(R.id.btnContinue).performClick()
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relOverlay).visibility)
        assertEquals("Tap to match", info.text.toString())
    }
}
