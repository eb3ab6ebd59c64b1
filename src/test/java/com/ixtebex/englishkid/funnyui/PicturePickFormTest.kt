/*
 * Checks the picture-pick quiz, where the prompt names a word and the player taps one of nine
 * pictures whose tag is the word. A right pick scores 2 and records the word in the progress
 * database. In a course, every course word is asked once: three right picks end in WELL-DONE, save
 * the scene and lead to GameMediumForm, while no right pick ends in FAIL and restarts the course.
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PicturePickFormTest {
    @Before
    fun setUp() = TestData.install()

    private fun start(intent: Intent): PicturePickForm =
        Robolectric.buildActivity(PicturePickForm::class.java, intent.setClass(RuntimeEnvironment.getApplication(), PicturePickForm::class.java)).setup().get()

    /**
     * The nine picture buttons, searched in this order when picking.
     */
    private val ids = listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5, R.id.imgPic6, R.id.imgPic7, R.id.imgPic8, R.id.imgPic9)

    /** The word asked for: Which of these is "word"? */
    private fun asked(a: PicturePickForm) = a.findViewById<TextView>(R.id.txtWord).text.toString().substringAfter('"').substringBefore('"')

    /** Picks the named picture (or another one), then goes on with Next. */
    private fun pick(a: PicturePickForm, right: Boolean) {
        val word = asked(a)
        // With right true it takes the picture whose tag equals the word; with right false it
        // takes the first picture whose tag differs.
        ids.map { a.findViewById<ImageButton>(it) }.first { (it.tag == word) == right }.performClick()
        a.findViewById<Button>(R.id.nextWord).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun namedPictureGivesTwoPointsAndRecordsTheWord() {
        val a = start(Intent().putExtra("Topic", "Animals"))
        val score = UserPrefs.getScore(a)
        // A wrong pick first, to show it leaves the score unchanged.
        pick(a, false)
        assertEquals(score, UserPrefs.getScore(a))
        val word = asked(a)
        pick(a, true)
        assertEquals(score + 2, UserPrefs.getScore(a))
        // Only the right pick's word is recorded under these keys; the wrong pick adds nothing.
        assertEquals(listOf(word), AppUtils.getProgressDatabase()!!.getWords("animals", "13"))
    }

    @Test
    fun courseWithThreeRightGoesOnToTheListeningGame() {
        val a = start(Intent().putExtra("called_from_course", true).putExtra("course_id", 1).putExtra("course_title", "Colors").putExtra("level", 2))
        // Three right picks and then wrong picks until all course words are asked, so the number
        // of rounds comes from getCourseWords.
        repeat(3) { pick(a, true) }
        repeat(AppUtils.getCourseWords(a, 1).size - 3) { pick(a, false) }
        assertEquals("WELL-DONE", a.findViewById<TextView>(R.id.textLargeMsg).text.toString())
        // The vocabulary course scene is saved as 1 before Course Next is clicked.
        assertEquals(1, UserPrefs.getVocabCourseScene(a))
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(GameMediumForm::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("level", 0))
        assertEquals(1, next.getIntExtra("course_id", 0))
    }

    @Test
    fun aFailedCourseStartsAgainWithItsPronunciationButton() {
        val a = start(Intent().putExtra("called_from_course", true).putExtra("course_id", 1).putExtra("course_title", "Colors").putExtra("level", 2))
        // Every word is picked wrong, so the course ends in FAIL.
        repeat(AppUtils.getCourseWords(a, 1).size) { pick(a, false) }
        assertEquals("FAIL", a.findViewById<TextView>(R.id.textLargeMsg).text.toString())
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
        // After a failure, Course Next restarts the course and the pronunciation button is shown
        // again.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnPronounce).visibility)
    }
}
