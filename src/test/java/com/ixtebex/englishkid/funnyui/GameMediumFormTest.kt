/*
 * Tests the medium picture game in two modes. In topic mode (a "Topic" extra), a right pick scores
 * 3, records the word under level "6", and the end dialog opens the hard level. In course mode
 * ("level", "called_from_course", "course_id", "course_title"), a result panel appears after the
 * last word. Three right picks in course 1 pass, save preschool scene 1, and Next opens the match
 * game. Two right picks in course 2 fail, leave the vocab course scene at 0, and Next only hides
 * the panel. TestData.settle() runs after each test.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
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
class GameMediumFormTest {
    @Before
    fun setUp() = TestData.install()

    @After
    fun tearDown() = TestData.settle()

    /**
     * setClass lets each test build its intent without a context and only add extras.
     */
    private fun start(intent: Intent): GameMediumForm =
        Robolectric.buildActivity(GameMediumForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), GameMediumForm::class.java)).setup().get()

    /**
     * The four picture buttons. Their tags mark the answer, "1" for right and "0" for wrong.
     */
    private fun pictures(a: GameMediumForm) =
        listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4).map { a.findViewById<ImageButton>(it) }

    /** Picks the right picture and waits for the next round, which comes 1.5 s later. */
    private fun pickRight(a: GameMediumForm) {
        pictures(a).first { it.tag == "1" }.performClick()
        a.findViewById<Button>(R.id.btnCheck).performClick()
        Thread.sleep(1700)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rightPictureRecordsTheWordAndTheEndOffersTheHardLevel() {
        val a = start(Intent().putExtra("Topic", "Animals"))
        val score = UserPrefs.getScore(a)
        pictures(a).first { it.tag == "0" }.performClick()
        a.findViewById<Button>(R.id.btnCheck).performClick()
        assertEquals(score, UserPrefs.getScore(a))

        pickRight(a)
        assertEquals(score + 3, UserPrefs.getScore(a))
        // Learned words are stored under the lowercased topic and level key "6".
        val learned = AppUtils.getProgressDatabase()!!.getWords("animals", "6")
        assertEquals(1, learned.size)
        assertTrue(learned[0] in AppUtils.getTopicWords(a, "Animals").map { it.word })

        // One word was answered, so each remaining round is left to time out with a 91 s idle
        // before the end dialog.
        repeat(AppUtils.getWordCount(a, "Animals") - 1) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91)) }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnYES).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(GameHardForm::class.java.name, next.component!!.className)
        assertEquals("Animals", next.getStringExtra("Topic"))
    }

    @Test
    fun courseWithThreeRightPassesAndOpensTheMatchGame() {
        val a = start(Intent().putExtra("level", 1).putExtra("called_from_course", true).putExtra("course_id", 1).putExtra("course_title", "Colors"))
        repeat(3) { pickRight(a) }
        // The course words not picked right are left to time out with 121 s idles. That ends the
        // course after 3 right answers out of all its words.
        repeat(AppUtils.getCourseWords(a, 1).size - 3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)) }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.relCourseResult).visibility)
        // Passing course 1 is checked through the preschool scene value, which is then 1.
        assertEquals(1, UserPrefs.getPreschoolScene(a))
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MatchGameNewForm::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("level", 0))
        // The match game is started at level 1 with 6 words.
        assertEquals(6, next.getIntExtra("words_count", 0))
    }

    @Test
    fun courseWithTwoRightFailsAndReplays() {
        val a = start(Intent().putExtra("level", 2).putExtra("called_from_course", true).putExtra("course_id", 2).putExtra("course_title", "Fruits"))
        repeat(2) { pickRight(a) }
        repeat(AppUtils.getCourseWords(a, 2).size - 2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)) }
        assertEquals("FAIL", a.findViewById<TextView>(R.id.textLargeMsg).text.toString())
        // Failing course 2 is checked through the vocab course scene, which stays 0.
        assertEquals(0, UserPrefs.getVocabCourseScene(a))
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        // After a fail, Next starts no activity and hides the result panel so the course can be
        // replayed.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.relCourseResult).visibility)
    }
}
