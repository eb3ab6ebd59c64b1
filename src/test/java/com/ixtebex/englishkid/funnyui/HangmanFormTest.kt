/*
 * Tests hangman on the Numbers topic. word() reads the current word through reflection, so the
 * tests tell right letter buttons from wrong ones whatever word is dealt. Solving the word scores
 * 5 points, records it under level "17", and shows the done mark. After ten misses the round ends,
 * and later letters are ignored. Each test gets a fresh activity from setUp().
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.VocabCard
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HangmanFormTest {
    private lateinit var a: HangmanForm

    @Before
    fun setUp() {
        TestData.install()
        val intent = Intent(RuntimeEnvironment.getApplication(), HangmanForm::class.java).putExtra("Topic", "Numbers")
        a = Robolectric.buildActivity(HangmanForm::class.java, intent).setup().get()
    }

    /** The hidden word, as the picture shows it to the player. */
    @Suppress("UNCHECKED_CAST")
    private fun word(): String {
        // Reads the private "words" list and "currentIndex" field by name, so renaming either
        // breaks these tests. The word is uppercased to compare with the letters on the buttons.
        fun field(name: String) = HangmanForm::class.java.getDeclaredField(name).apply { isAccessible = true }.get(a)
        return (field("words") as ArrayList<VocabCard>)[field("currentIndex") as Int].word.uppercase()
    }

    /**
     * The letter buttons are the children of the flow layout. A child that is not a Button would
     * make the cast fail.
     */
    private fun letters(): List<Button> = a.findViewById<FlowLayout>(R.id.flowButtons).let { f -> (0 until f.childCount).map { f.getChildAt(it) as Button } }

    @Test
    fun guessingEveryLetterSolvesTheWordAndNextDealsAnother() {
        val word = word()
        val score = UserPrefs.getScore(a)
        val answer = a.findViewById<TextView>(R.id.txtAnswer)
        letters().first { it.text[0] !in word }.performClick()
        // A miss leaves one "_" per letter, joined by spaces. For example, a three-letter word
        // shows "_ _ _".
        assertEquals(word.map { "_" }.joinToString(" "), answer.text.toString())

        // Taps each button whose letter is in the word. One tap fills every place where that
        // letter appears.
        letters().filter { it.text[0] in word }.forEach { it.performClick() }
        assertEquals(word.toList().joinToString(" "), answer.text.toString())
        assertEquals(score + 5, UserPrefs.getScore(a))
        assertEquals(listOf(word.lowercase()), AppUtils.getProgressDatabase()!!.getWords("numbers", "17"))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.imgDone).visibility)

        a.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.btnNext).visibility)
        // Next hides itself and deals a new word with every letter hidden again.
        assertTrue(answer.text.all { it == '_' || it == ' ' })
    }

    @Test
    fun tenMissesEndTheRound() {
        val word = word()
        letters().filter { it.text[0] !in word }.take(10).forEach { it.performClick() }
        // Ten wrong letters end the round, which shows the Next button.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnNext).visibility)
        val right = letters().first { it.text[0] in word }
        right.performClick()
        // After the round ends, a right letter stays enabled and is not added to the answer,
        // because the tap is ignored.
        assertTrue(right.isEnabled)
        assertFalse(a.findViewById<TextView>(R.id.txtAnswer).text.contains(right.text[0]))
    }
}
