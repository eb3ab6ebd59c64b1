/*
 * Robolectric tests for the halves game. It has five left buttons showing the first half of a word
 * and five right buttons with the remainders, each tagged with a VocabCard. The matchAll helper
 * joins every left button to the right button with the same card word, checks "CORRECT!" and the
 * hidden left button, closes the picture and idles. In free play a full round gives 3 score, 3
 * daily score and 3 coins, shows the word list and a rate prompt, and Next deals again. In course
 * mode Next records scene 7 and btnCourseNext opens PuzzleGameForm with the course extras passed
 * on.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper
import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.VocabCard
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MatchTheHalvesFormTest {
    private val app = RuntimeEnvironment.getApplication()
    private val lefts = listOf(R.id.cmdLeft1, R.id.cmdLeft2, R.id.cmdLeft3, R.id.cmdLeft4, R.id.cmdLeft5)
    private val rights = listOf(R.id.cmdRight1, R.id.cmdRight2, R.id.cmdRight3, R.id.cmdRight4, R.id.cmdRight5)

    @Before
    fun setUp() {
        TestData.install()
        // Gives every media data source a default MediaInfo, so the shadowed MediaPlayer can
        // prepare whatever sounds the form plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /**
     * The word comes from the button's tag, not its text, so it is the full word even on the half
     * buttons.
     */
    private fun word(activity: MatchTheHalvesForm, id: Int) = (activity.findViewById<View>(id).tag as VocabCard).word

    /** Joins all five pairs: a left half, then the right half of the same word, then the picture is closed. */
    private fun matchAll(activity: MatchTheHalvesForm) {
        for (left in lefts) {
            // There must be exactly one right button per left word; first throws if none matches.
            val right = rights.first { word(activity, it) == word(activity, left) }
            activity.findViewById<View>(left).performClick()
            activity.findViewById<View>(right).performClick()
            assertEquals("CORRECT!", activity.findViewById<TextView>(R.id.txtInfo).text.toString())
            assertEquals(View.INVISIBLE, activity.findViewById<View>(left).visibility)
            activity.findViewById<View>(R.id.btnCloseVocabImage).performClick()
            // Five seconds of looper time let the delayed steps after a match finish before the
            // next pair.
            idle()
        }
    }

    @Test
    fun aRoundOfFivePairsGivesThreePointsAndThreeCoins() {
        // As TopicActionsForm starts menu "12".
        val activity = Robolectric.buildActivity(MatchTheHalvesForm::class.java,
            Intent(app, MatchTheHalvesForm::class.java).putExtra("Topic", "Animals")).setup().get()
        val first = activity.findViewById<Button>(R.id.cmdLeft1)
        // A left button shows the first length/2 characters, so a five-letter word like "horse"
        // shows "ho".
        assertEquals(word(activity, R.id.cmdLeft1).substring(0, word(activity, R.id.cmdLeft1).length / 2), first.text.toString())

        // A left half with the right half of another word is wrong and costs nothing.
        val all = AppUtils.getTopicWords(app, "Animals").map { it.word.lowercase() }
        // Picks a right half that forms no topic word with the first left half, so the pairing is
        // wrong even if halves of different words could combine.
        val wrong = rights.first { (first.text.toString() + activity.findViewById<Button>(it).text).lowercase() !in all }
        first.performClick()
        activity.findViewById<View>(wrong).performClick()
        assertEquals("WRONG!", activity.findViewById<TextView>(R.id.txtInfo).text.toString())
        // A wrong pick leaves the left button visible.
        assertEquals(View.VISIBLE, first.visibility)

        // The words are captured in left-button order before matching, since the result text lists
        // them in that order, one per line.
        val words = lefts.map { word(activity, it) }
        matchAll(activity)
        // Score, daily score and coins are checked as absolute totals of 3 each.
        assertEquals(3, UserPrefs.getScore(app))
        assertEquals(3, UserPrefs.getDailyScore(app))
        assertEquals(3, AppUtils.getCoins())
        assertEquals(words.joinToString("\n"), activity.findViewById<TextView>(R.id.txtResult).text.toString())
        // Child 1 of the flipper is the result page.
        assertEquals(1, activity.findViewById<ViewFlipper>(R.id.viewflipper).displayedChild)
        // The review can't be had here, so the app's own rate prompt shows.
        assertNotNull(ShadowDialog.getLatestDialog()?.findViewById(R.id.btnRate))

        // Next deals a new round.
        activity.findViewById<View>(R.id.cmdNext).performClick()
        // Next returns to child 0 and shows the left buttons again.
        assertEquals(0, activity.findViewById<ViewFlipper>(R.id.viewflipper).displayedChild)
        assertEquals(View.VISIBLE, first.visibility)
    }

    @Test
    fun courseModeGoesOnToThePuzzle() {
        // As ReviewWordsForm starts step 7 of a vocabulary course lesson.
        val intent = Intent(app, MatchTheHalvesForm::class.java).putExtra("level", 2).putExtra("called_from_course", true)
            .putExtra("course_id", 1).putExtra("course_title", "Lesson 1")
        val activity = Robolectric.buildActivity(MatchTheHalvesForm::class.java, intent).setup().get()
        matchAll(activity)
        activity.findViewById<View>(R.id.cmdNext).performClick()
        idle()
        // Finishing this step records the vocabulary course scene as 7.
        assertEquals(7, UserPrefs.getVocabCourseScene(app))
        // Course mode shows no rate dialog; the course result panel appears instead.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relCourseResult).visibility)

        activity.findViewById<View>(R.id.btnCourseNext).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PuzzleGameForm::class.java.name, next.component!!.className)
        // Level, course flag, course id and title all reach the puzzle unchanged.
        assertEquals(2, next.getIntExtra("level", 0))
        assertEquals(true, next.getBooleanExtra("called_from_course", false))
        assertEquals(1, next.getIntExtra("course_id", 0))
        assertEquals("Lesson 1", next.getStringExtra("course_title"))
    }
}
