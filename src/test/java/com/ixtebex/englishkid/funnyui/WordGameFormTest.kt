/*
 * Tests the spelling game. Letter tiles in two rows are tapped into answer slots, and each slot
 * keeps its correct letter in a private field of its tag. wordOfSlots reads that letter by
 * reflection to learn the target word, and spell taps the matching tiles. The tests cover three
 * modes: a free topic, a course played to its end, and a word adventure step. They check score,
 * stored words, course counters and the screen that comes next.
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WordGameFormTest {
    @Before
    fun setUp() = TestData.install()

    private fun start(intent: Intent): WordGameForm =
        Robolectric.buildActivity(WordGameForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), WordGameForm::class.java)).setup().get()

    private fun children(a: WordGameForm, id: Int): List<TextView> {
        val row = a.findViewById<LinearLayout>(id)
        return (0 until row.childCount).map { row.getChildAt(it) as TextView }
    }

    /**
     * The tiles of both rows, in order: first row, then second.
     */
    private fun tiles(a: WordGameForm) = children(a, R.id.charsContainer1) + children(a, R.id.charsContainer2)

    /** The word the answer slots wait for (each slot knows its letter). */
    private fun wordOfSlots(a: WordGameForm) = children(a, R.id.relAnswer).joinToString("") { slot ->
        slot.tag.javaClass.getDeclaredField("correctLetter").apply { isAccessible = true }.get(slot.tag) as String
    }

    /** Taps the tiles that spell the word, leftmost empty slot first. */
    private fun spell(a: WordGameForm, word: String) {
        // Tiles carry uppercase letters, so the word is uppercased before matching.
        for (letter in word.uppercase()) tiles(a).first { it.text.toString() == letter.toString() }.performClick()
    }

    @Test
    fun spellingThePicturedWordGivesFivePointsAndRecordsIt() {
        val a = start(Intent().putExtra("Topic", "Animals"))
        val word = wordOfSlots(a)
        assertTrue(word.lowercase() in AppUtils.getTopicWords(a, "Animals").map { it.word })
        val score = UserPrefs.getScore(a)
        // The first tile tapped does not carry the word's first letter, so the filled slots spell
        // a wrong word.
        val first = tiles(a).first { it.text.toString() != word[0].uppercase() }
        (listOf(first) + (tiles(a) - first).take(word.length - 1)).forEach { it.performClick() }
        // A wrong spelling leaves the score unchanged.
        assertEquals(score, UserPrefs.getScore(a))
        // Tapping every slot empties it again before the right spelling.
        children(a, R.id.relAnswer).forEach { it.performClick() }

        spell(a, word)
        assertEquals(score + 5, UserPrefs.getScore(a))
        // Help after the word is solved costs no points.
        a.findViewById<android.view.View>(R.id.btnHelp).performClick()
        assertEquals(score + 5, UserPrefs.getScore(a))
        // The solved word is stored under "animals" and key "9".
        assertEquals(listOf(word.lowercase()), AppUtils.getProgressDatabase()!!.getWords("animals", "9"))
        a.findViewById<Button>(R.id.nextWord).performClick()
        // Two seconds on the looper let the next word load after Next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(wordOfSlots(a) != word)
    }

    @Test
    fun finishedCourseGoesOnToTheShuffledWord() {
        val a = start(Intent().putExtra("level", 2).putExtra("called_from_course", true).putExtra("course_id", 1).putExtra("course_title", "Colors"))
        // In course mode the words come in course order, one per round.
        for (card in AppUtils.getCourseWords(a, 1)) {
            assertEquals(card.word.lowercase(), wordOfSlots(a).lowercase())
            spell(a, card.word)
            a.findViewById<Button>(R.id.nextWord).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        // The course ends at scene 3 and the word game counter is set to -1.
        assertEquals(3, UserPrefs.getVocabCourseScene(a))
        assertEquals(-1, UserPrefs.getWordGame(a))
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ShuffledWordForm::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("course_id", 0))
    }

    @Test
    fun wordAdventureSavesTheStepAndGoesOnToTheReview() {
        // The adventure extras supply the word and its card data directly, in place of a topic.
        val a = start(Intent().putExtra("from_wadv", 1).putExtra("wadv_adventure_id", 2).putExtra("wadv_word", "horse")
            .putExtra("wadv_definition", "an animal").putExtra("wadv_audio", "horse").putExtra("wadv_image", "horse").putExtra("wadv_translation", "caballo"))
        spell(a, "horse")
        // Solving saves the step's adventure id, "2", as the path progress.
        assertEquals("2", AppUtils.getProgressDatabase()!!.getUserVarValue(ads.rate.UserVar.WORD_ADVENTURE_PROGRESS))
        a.findViewById<Button>(R.id.nextWord).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WADVReviewForm::class.java.name, next.component!!.className)
        assertEquals("horse", next.getStringExtra("wadv_word"))
    }
}
