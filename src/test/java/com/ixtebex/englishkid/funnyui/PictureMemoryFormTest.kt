/*
 * Plays the picture memory board through its GridView adapter. Cards are tapped with
 * performItemClick, and the main looper clock is advanced so that mismatched cards turn back and
 * the win is processed. The tests cover a topic board, an unlimited board mixing topics, a
 * word-adventure board and course boards. Each checks the score, the saved progress or the next
 * activity. finishCourse plays a course board to the end and returns the intent started by Course
 * Next.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.UserVar
import ads.rate.VocabCard
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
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
class PictureMemoryFormTest {
    @Before
    fun setUp() = TestData.install()

    /**
     * setClass fills in the target on an intent that carries only extras.
     */
    private fun start(intent: Intent): PictureMemoryForm =
        Robolectric.buildActivity(PictureMemoryForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), PictureMemoryForm::class.java)).setup().get()

    private fun grid(a: PictureMemoryForm) = a.findViewById<GridView>(R.id.gridView)

    /**
     * Words come from the adapter items, not from views, so hidden cards can be read too.
     */
    private fun words(a: PictureMemoryForm) = (0 until grid(a).adapter.count).map { (grid(a).adapter.getItem(it) as VocabCard).word }

    private fun tap(a: PictureMemoryForm, position: Int) {
        val g = grid(a)
        // Builds the cell from the adapter and passes the same number as position and id.
        g.performItemClick(g.adapter.getView(position, null, g), position, position.toLong())
    }

    /** Opens two different cards (they turn back after a second), then every pair. */
    private fun play(a: PictureMemoryForm) {
        val words = words(a)
        tap(a, 0)
        // Picks the first card whose word differs from card 0, so the two cannot match.
        tap(a, words.indexOfFirst { it != words[0] })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Taps the first and last index of each word, so every word is expected on exactly two
        // cards.
        for (word in words.distinct()) {
            tap(a, words.indexOf(word))
            tap(a, words.lastIndexOf(word))
        }
        // Four seconds let the win be processed before the result text and score are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    }

    @Test
    fun winningTheTopicBoardGivesSixPoints() {
        val a = start(Intent().putExtra("Topic", "Animals").putExtra("words_count", 8))
        // words_count 8 deals 16 cards, two per word.
        assertEquals(16, grid(a).adapter.count)
        val score = UserPrefs.getScore(a)
        play(a)
        assertEquals("COMPLETED", a.findViewById<TextView>(R.id.correctText).text.toString())
        assertEquals(score + 6, UserPrefs.getScore(a))

        // Outside a course, Continue after a win deals a new board.
        val board = grid(a).adapter
        // Continue is driven through TestData.touch here, not performClick as in finishCourse.
        TestData.touch(a.findViewById(R.id.btnContinue))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A new adapter instance shows that a new board was dealt, not the old one reset.
        assertNotSame(board, grid(a).adapter)
        assertEquals(16, grid(a).adapter.count)
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relCourseResult).visibility)
    }

    @Test
    fun unlimitedMatchDealsPicturesOfSeveralTopics() {
        val a = start(Intent().putExtra("is_unlimited_match", true).putExtra("words_count", 6).putExtra("Topic", "-"))
        val words = words(a).distinct()
        assertEquals(6, words.size)
        // Maps each word to the first category whose word list contains it; more than one distinct
        // category shows the board mixes topics.
        val topics = words.map { w -> ads.rate.VocabularyCategory.values().first { c -> AppUtils.getTopicWords(a, c.name).any { it.word == w } } }
        assertTrue(topics.distinct().size > 1)
    }

    @Test
    fun wordAdventureWinRaisesTheAdventureProgress() {
        val a = start(Intent().putExtra("called_from_wadv", true).putExtra("level", 0).putExtra("Topic", "-").putExtra("words_count", 6)
            .putExtra("wadv_adventure_id", 4).putExtra("wadv_words", "cat,dog,cow"))
        // The board holds exactly the words from wadv_words; the list is sorted because the deal
        // order differs.
        assertEquals(listOf("cat", "cow", "dog"), words(a).distinct().sorted())
        play(a)
        // After the win, the progress variable holds the adventure id passed in, as text.
        assertEquals("4", AppUtils.getProgressDatabase()!!.getUserVarValue(UserVar.WORD_ADVENTURE_PROGRESS))
    }

    private fun finishCourse(level: Int, courseId: Int): Intent {
        val a = start(Intent().putExtra("level", level).putExtra("called_from_course", true).putExtra("course_id", courseId)
            .putExtra("course_title", "Lesson").putExtra("words_count", 6))
        play(a)
        a.findViewById<Button>(R.id.btnContinue).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Course Next exists only after Continue and two seconds of clock; its click starts the
        // next step.
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun courseWinSavesTheSceneAndOpensTheNextStep() {
        // Level 1 of course 1 saves preschool scene 3 and opens DescribingQuizForm with quiz_id 2.
        val quiz = finishCourse(1, 1)
        assertEquals(3, UserPrefs.getPreschoolScene(RuntimeEnvironment.getApplication()))
        assertEquals(DescribingQuizForm::class.java.name, quiz.component!!.className)
        assertEquals(2, quiz.getIntExtra("quiz_id", 0))
        assertEquals(PuzzleGameForm::class.java.name, finishCourse(1, 2).component!!.className)
        // Level 2 of course 2 saves vocabulary scene 6 and opens MatchTheHalvesForm, while level 1
        // of course 2 opens PuzzleGameForm.
        val halves = finishCourse(2, 2)
        assertEquals(6, UserPrefs.getVocabCourseScene(RuntimeEnvironment.getApplication()))
        assertEquals(MatchTheHalvesForm::class.java.name, halves.component!!.className)
    }
}
