/*
 * Checks the translation quiz for Animals with Italian as the language. The question shows a word,
 * and all four answer buttons must carry Italian entries from the topic's word list. A wrong pick
 * leaves the score unchanged, while the right one adds 2, shows the overlay and records the word
 * in the progress database. Next, after one second of idling, hides the overlay and asks a
 * different word.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WordTranslationQuizFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun pickingTheTranslationInTheUsersLanguageScores() {
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.setLanguage(app, "it")
        val intent = Intent(app, WordTranslationQuizForm::class.java).putExtra("Topic", "Animals")
        val a = Robolectric.buildActivity(WordTranslationQuizForm::class.java, intent).setup().get()
        // Each topic word maps to its usage field, which the test treats as the translation in the
        // chosen language. Looking up the question word gives the right answer.
        val italian = AppUtils.getTopicWords(a, "Animals").associate { it.word to it.usage }
        val question = a.findViewById<TextView>(R.id.txtQuestionWord)
        val word = question.text.toString()
        val answers = listOf(R.id.cmdVocab1, R.id.cmdVocab2, R.id.cmdVocab3, R.id.cmdVocab4).map { a.findViewById<Button>(it) }
        assertEquals(4, answers.count { it.text.toString() in italian.values })
        val score = UserPrefs.getScore(a)

        // Any button whose text differs from the question word's translation counts as wrong, and
        // the score must not move.
        answers.first { it.text.toString() != italian[word] }.performClick()
        assertEquals(score, UserPrefs.getScore(a))

        answers.first { it.text.toString() == italian[word] }.performClick()
        assertEquals(score + 2, UserPrefs.getScore(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.relOverlay).visibility)
        // Queried with lower-case "animals" and "10", the progress database must hold only the
        // answered word, so one correct answer records one entry.
        assertEquals(listOf(word), AppUtils.getProgressDatabase()!!.getWords("animals", "10"))

        a.findViewById<Button>(R.id.nextWord).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relOverlay).visibility)
        assertNotEquals(word, question.text.toString())
    }
}
