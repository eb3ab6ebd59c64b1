/*
 * Runs one "Colors" vocabulary quiz from a picked answer to the end of the topic. The word asked
 * is read from the form's private questions list at its questionIndex. A wrong pick changes
 * nothing. A right pick adds to the score, shows the overlay and records the word in the progress
 * database. After that, each remaining word is timed out by advancing the looper until a toast
 * says all quizzes are done.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.VocabCard
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VocabQuizFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun pickingTheWordOfThePictureScoresAndStoresItUntilTheWordsRunOut() {
        val intent = Intent(RuntimeEnvironment.getApplication(), VocabQuizForm::class.java).putExtra("Topic", "Colors")
        val a = Robolectric.buildActivity(VocabQuizForm::class.java, intent).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Reads a private field by reflection, since the current question is not exposed
        // otherwise.
        fun field(name: String) = VocabQuizForm::class.java.getDeclaredField(name).apply { isAccessible = true }.get(a)
        // The current word is the card at questionIndex, so it changes as the quiz moves on.
        @Suppress("UNCHECKED_CAST")
        fun word() = (field("questions") as ArrayList<VocabCard>)[field("questionIndex") as Int].word
        val answers = listOf(R.id.cmdVocab1, R.id.cmdVocab2, R.id.cmdVocab3, R.id.cmdVocab4).map { a.findViewById<Button>(it) }
        val score = UserPrefs.getScore(a)
        val word = word()

        answers.first { it.text.toString() != word }.performClick()
        assertEquals(score, UserPrefs.getScore(a))
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relOverlay).visibility)

        answers.first { it.text.toString() == word }.performClick()
        // A right pick adds 2 to the score.
        assertEquals(score + 2, UserPrefs.getScore(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.relOverlay).visibility)
        assertEquals(word, a.findViewById<TextView>(R.id.txtCorrectWord).text.toString())
        // The word is stored under the key pair "colors" and "10".
        assertEquals(listOf(word), AppUtils.getProgressDatabase()!!.getWords("colors", "10"))

        a.findViewById<Button>(R.id.nextWord).performClick()
        // The overlay hides one second after Next, once the next question is loaded.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relOverlay).visibility)
        assertNotEquals(word, word())

        // One word is done; each of the others runs out its 121-second timer before the final
        // toast.
        repeat(AppUtils.getWordCount(a, "Colors") - 1) { looper.idleFor(Duration.ofSeconds(121)) }
        assertEquals("You've finished all quizzes.", ShadowToast.getTextOfLatestToast())
    }
}
