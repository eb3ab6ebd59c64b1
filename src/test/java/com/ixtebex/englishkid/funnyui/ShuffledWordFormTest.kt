/*
 * Tests the shuffled-word game, in which tapping two letter tiles swaps them until the row spells
 * the word. Tests recover the dealt word by matching sorted letters against the candidate list,
 * and solve then makes the swaps a user would. The three tests cover topic mode with points and a
 * saved word, course mode leading on to the match game after five words, and word-adventure mode
 * leading on to the adventure review.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShuffledWordFormTest {
    @Before
    fun setUp() = TestData.install()

    private fun start(intent: Intent): ShuffledWordForm =
        Robolectric.buildActivity(ShuffledWordForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), ShuffledWordForm::class.java)).setup().get()

    /**
     * Every child of the word row is a letter tile; the cast fails if any other view is there.
     */
    private fun tiles(a: ShuffledWordForm): List<TextView> {
        val row = a.findViewById<LinearLayout>(R.id.relWord1)
        return (0 until row.childCount).map { row.getChildAt(it) as TextView }
    }

    /** The word of the tiles among the candidates: the one with the same letters. */
    private fun wordOnTiles(a: ShuffledWordForm, candidates: List<String>): String {
        // Sorting the upper-cased letters ignores the shuffle: tiles E,A,R,B sort to A,B,E,R and
        // match "BEAR". The first candidate that matches wins.
        val letters = tiles(a).joinToString("") { it.text }.uppercase().toList().sorted()
        return candidates.first { it.uppercase().toList().sorted() == letters }.uppercase()
    }

    /** Swaps tiles as a user would until they spell the word. */
    private fun solve(a: ShuffledWordForm, word: String) {
        val t = tiles(a)
        // Works left to right. Each position is filled with the right letter from a later tile, so
        // positions already fixed are never touched again.
        for (i in word.indices) {
            if (t[i].text.toString() == word[i].toString()) continue
            // The letter must exist further along, or first throws; that always holds when the
            // tiles spell word.
            val j = (i + 1 until t.size).first { t[it].text.toString() == word[i].toString() }
            t[i].performClick()
            t[j].performClick()
        }
    }

    @Test
    fun rebuildingTheWordGivesFivePointsAndRecordsIt() {
        // French UI, so the hint under the tiles is the French text.
        UserPrefs.setLanguage(RuntimeEnvironment.getApplication(), "fr")
        val a = start(Intent().putExtra("Topic", "Animals"))
        assertEquals("Touche 2 lettres pour les échanger", a.findViewById<TextView>(R.id.txtInfo1).text.toString())
        val animals = AppUtils.getTopicWords(a, "Animals").map { it.word }
        val word = wordOnTiles(a, animals)
        val score = UserPrefs.getScore(a)
        val t = tiles(a)
        val letters = t.map { it.text.toString() }
        // Picks a tile k whose letter differs from tile 0 and whose swap with tile 0 does not
        // spell the word. Swapping twice then changes the board and puts it back unsolved, which
        // shows that swaps which do not finish the word give no points.
        val k = (1 until t.size).first { k ->
            letters[k] != letters[0] && letters.indices.joinToString("") { letters[if (it == 0) k else if (it == k) 0 else it] } != word
        }
        t[0].performClick(); t[k].performClick()
        t[0].performClick(); t[k].performClick()
        assertEquals(score, UserPrefs.getScore(a))

        solve(a, word)
        assertEquals("COMPLETED", a.findViewById<TextView>(R.id.correctText).text.toString())
        // Finishing the word adds 5 points.
        assertEquals(score + 5, UserPrefs.getScore(a))
        // The solved word is saved in lower case under the animals topic.
        assertEquals(listOf(word.lowercase()), AppUtils.getProgressDatabase()!!.getWords("animals", "16"))
        a.findViewById<Button>(R.id.nextWord).performClick()
        val next = wordOnTiles(a, animals)
        // Next deals a different word.
        assertTrue(next != word)
    }

    @Test
    fun courseGoesOnToTheMatchGameAfterFiveWords() {
        val a = start(Intent().putExtra("called_from_course", true).putExtra("course_id", 1).putExtra("course_title", "Colors").putExtra("level", 2))
        val colors = AppUtils.getCourseWords(a, 1).map { it.word }
        repeat(5) {
            solve(a, wordOnTiles(a, colors))
            a.findViewById<Button>(R.id.nextWord).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Five solved words set the vocabulary course scene to 4.
        assertEquals(4, UserPrefs.getVocabCourseScene(a))
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MatchGameNewForm::class.java.name, next.component!!.className)
        // The match game is started with 6 words in course mode for the same course.
        assertEquals(6, next.getIntExtra("words_count", 0))
        assertEquals(1, next.getIntExtra("course_id", 0))
        assertTrue(next.getBooleanExtra("called_from_course", false))
    }

    @Test
    fun wordAdventureSavesTheStepAndGoesOnToTheReview() {
        // Word-adventure extras give the word, its definition, audio, image and translation
        // directly instead of a topic.
        val a = start(Intent().putExtra("from_wadv", 1).putExtra("wadv_adventure_id", 3).putExtra("wadv_word", "zebra")
            .putExtra("wadv_definition", "an animal").putExtra("wadv_audio", "zebra").putExtra("wadv_image", "zebra").putExtra("wadv_translation", "cebra"))
        solve(a, "ZEBRA")
        // Solving stores the adventure id 3 as the word-adventure progress.
        assertEquals("3", AppUtils.getProgressDatabase()!!.getUserVarValue(ads.rate.UserVar.WORD_ADVENTURE_PROGRESS))
        a.findViewById<Button>(R.id.nextWord).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WADVReviewForm::class.java.name, next.component!!.className)
        // The review is given the same word and translation.
        assertEquals("zebra", next.getStringExtra("wadv_word"))
        assertEquals("cebra", next.getStringExtra("wadv_translation"))
    }
}
