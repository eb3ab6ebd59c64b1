/*
 * Plays the balloon word game, where letters of a topic word are hidden and balloons carry letters
 * to pop. The hidden letters and the word are read from the form's private fields by reflection.
 * Only balloons that are visible and still have an ObjectAnimator tag count as being in play.
 * playWord pops one wrong balloon and then the right letters. It checks the score, the stored
 * words and the replay. The second test uses up the five bubbles to end a round.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.VocabCard
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WordBalloonFormTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Popped balloons are excluded by the visibility and tag checks, so the count falls as
     * balloons are popped.
     */
    private fun balloons(activity: WordBalloonForm): List<Button> {
        val content = activity.findViewById<RelativeLayout>(R.id.relContent)
        return (0 until content.childCount).map { content.getChildAt(it) }
            .filter { it.tag is ObjectAnimator && it.visibility == View.VISIBLE }.map { it as Button }
    }

    /** Plays one word of the menu entry with poscount hidden letters, with one wrong balloon first. */
    private fun playWord(posCount: Int): String {
        // TopicActionsForm, menu "19" (poscount 1) or "20" (poscount 2).
        val intent = Intent(app, WordBalloonForm::class.java).putExtra("Topic", "Animals").putExtra("poscount", posCount)
        // Idling the looper lets the posted setup of word and balloons run before anything is
        // read.
        val activity = Robolectric.buildActivity(WordBalloonForm::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val hidden = ReflectionHelpers.getField<ArrayList<String>>(activity, "correctChars")
        val word = ReflectionHelpers.getField<ArrayList<VocabCard>>(activity, "questions")[0].word
        val shown = activity.findViewById<TextView>(R.id.txtWord).text.toString()
        // The number of blanks in the shown word equals poscount.
        assertEquals(posCount, shown.count { it == '_' })
        assertEquals(50, balloons(activity).size)

        val bubbles = activity.findViewById<Button>(R.id.txtBubbles)
        balloons(activity).first { it.text.toString() !in hidden }.performClick()
        // A wrong pop takes one bubble, from 5 down to 4.
        assertEquals("4", bubbles.text.toString())

        // One pop per distinct letter; the test expects this to fill every blank holding that
        // letter.
        for (letter in hidden.toSet()) balloons(activity).first { it.text.toString() == letter }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(word.uppercase(), activity.findViewById<TextView>(R.id.txtWord).text.toString())
        assertEquals("CORRECT", activity.findViewById<TextView>(R.id.correctText).text.toString())

        // Play on: the next word gets a new set of balloons.
        activity.findViewById<View>(R.id.imgReplay).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<TextView>(R.id.txtWord).text.contains("_"))
        return word
    }

    @Test
    fun popsTheHiddenLettersOfAWord() {
        TestData.install()
        // Gives every media source a 100 ms duration, so the sounds the game plays have media info
        // in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val score = UserPrefs.getScore(app)
        val one = playWord(1)
        // A word with one blank scores 3; the next, with two blanks, adds 5, giving 8 in all.
        assertEquals(score + 3, UserPrefs.getScore(app))
        val two = playWord(2)
        assertEquals(score + 8, UserPrefs.getScore(app))
        val db = AppUtils.getProgressDatabase()!!
        // Words are stored under the menu keys "19" and "20", one key for each poscount.
        assertEquals(listOf(one), db.getWords("animals", "19"))
        assertEquals(listOf(two), db.getWords("animals", "20"))
    }

    @Test
    fun theSixthWrongBalloonEndsTheRoundAndReplayStartsAgain() {
        TestData.install()
        val intent = Intent(app, WordBalloonForm::class.java).putExtra("Topic", "Animals").putExtra("poscount", 1)
        val activity = Robolectric.buildActivity(WordBalloonForm::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val hidden = ReflectionHelpers.getField<ArrayList<String>>(activity, "correctChars")
        val bubbles = activity.findViewById<Button>(R.id.txtBubbles)
        // Five wrong pops spend all five bubbles, yet the round goes on with all 50 balloons.
        repeat(5) { balloons(activity).first { it.text.toString() !in hidden }.performClick() }
        assertEquals("0", bubbles.text.toString())
        assertEquals(50, balloons(activity).size)

        // The sixth wrong pop ends the round: it shows "TRY AGAIN" and removes every balloon.
        balloons(activity).first { it.text.toString() !in hidden }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("TRY AGAIN", activity.findViewById<TextView>(R.id.correctText).text.toString())
        assertEquals(0, balloons(activity).size)

        activity.findViewById<View>(R.id.imgReplay).performClick()
        // Replay restores 5 bubbles, sets the shown score to 0 and brings back 50 balloons.
        assertEquals("5", bubbles.text.toString())
        assertEquals("0", activity.findViewById<TextView>(R.id.score).text.toString())
        assertEquals(50, balloons(activity).size)
    }
}
