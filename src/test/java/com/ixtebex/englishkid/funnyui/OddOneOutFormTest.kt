/*
 * Checks one odd-one-out round and the start of the next. Of five word buttons, four belong to the
 * chosen topic and one does not. Tapping a topic word scores nothing, disables the odd button and
 * shows Next. Next hides itself and deals new words, where tapping the odd word scores 3.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import android.content.Intent
import android.view.View
import android.widget.Button
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OddOneOutFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun pickingTheWordOfAnotherTopicScoresAndNextDealsANewRound() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OddOneOutForm::class.java).putExtra("Topic", "Colors")
        val a = Robolectric.buildActivity(OddOneOutForm::class.java, intent).setup().get()
        // The topic's own words are the reference used to tell the four topic buttons from the odd
        // one.
        val colors = AppUtils.getTopicWords(a, "Colors").map { it.word }
        // A local function, so every call finds the buttons again and sees their current text
        // after a new deal.
        fun answers() = listOf(R.id.cmdVocab1, R.id.cmdVocab2, R.id.cmdVocab3, R.id.cmdVocab4, R.id.cmdVocab5).map { a.findViewById<Button>(it) }
        val score = UserPrefs.getScore(a)
        val next = a.findViewById<Button>(R.id.cmdNext)

        // partition splits the buttons into those whose text is a Colors word and the rest; the
        // odd list holds the one button outside the topic.
        val (colorWords, odd) = answers().partition { it.text.toString() in colors }
        assertEquals(4, colorWords.size)
        colorWords[0].performClick()
        assertEquals(score, UserPrefs.getScore(a))
        // After a wrong pick the odd button is disabled, so the round cannot be scored any more.
        assertFalse(odd[0].isEnabled)
        assertEquals(View.VISIBLE, next.visibility)

        next.performClick()
        assertEquals(View.INVISIBLE, next.visibility)
        val round2 = answers()
        round2.first { it.text.toString() !in colors }.performClick()
        // Three points for the odd word, counted from the baseline taken before any tap.
        assertEquals(score + 3, UserPrefs.getScore(a))
        assertNotEquals("", round2[0].text.toString())
    }
}
