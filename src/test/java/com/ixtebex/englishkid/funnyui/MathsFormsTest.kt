/*
 * Robolectric tests for the counting and calculating games. answer taps digit buttons on the
 * number pad, submits and idles two seconds. count reads how many pictures a FlowLayout holds,
 * which is the number the player has to work with. A right answer adds 2 points and shows
 * "CORRECT", and a wrong one shows "LOSS" with no points.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.apmem.tools.layouts.FlowLayout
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

/** The counting and calculating games, started as the maths menu starts them. */
@RunWith(RobolectricTestRunner::class)
class MathsFormsTest {
    @Before
    fun setUp() = TestData.install()

    /**
     * Each game is started with the level extra alone, as the maths menu sends it.
     */
    private fun <T : Activity> start(type: Class<T>, level: Int): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra("level", level)).setup().get()

    private fun answer(a: Activity, digits: String) {
        val pad = a.findViewById<FlowLayout>(R.id.flowNumbers)
        // Each character is matched to a pad button with that exact text. For "12" the taps go to
        // "1" then "2", and first throws if a digit has no button.
        for (d in digits) {
            (0 until pad.childCount).map { pad.getChildAt(it) as Button }.first { it.text == d.toString() }.performClick()
        }
        a.findViewById<Button>(R.id.btnSubmit).performClick()
        // Two seconds of looper time let the delayed result steps run before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun count(a: Activity, id: Int) = a.findViewById<FlowLayout>(id).childCount

    @Test
    fun countingRightGivesTwoAndReplayDealsANewRound() {
        val a = start(MathsCountingForm::class.java, 1)
        val shown = count(a, R.id.flowImages)
        // At level 1 between one and ten pictures are shown.
        assertTrue(shown in 1..10)
        answer(a, shown.toString())
        assertEquals("CORRECT", a.findViewById<TextView>(R.id.correctText).text.toString())
        assertEquals(2, UserPrefs.getScore(a))
        assertEquals("2", a.findViewById<TextView>(R.id.score).text.toString())
        a.findViewById<Button>(R.id.imgReplay).performClick()
        // Three seconds after replay the new round is dealt and the answer field is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("", a.findViewById<TextView>(R.id.txtAnswer).text.toString())
        answer(a, count(a, R.id.flowImages).toString())
        // A second right answer brings the total to 4.
        assertEquals(4, UserPrefs.getScore(a))
    }

    @Test
    fun countingWrongIsALossAndLevelThreeMixesTwentyPictures() {
        val a = start(MathsCountingForm::class.java, 3)
        // Level 3 always shows twenty pictures, mixed so that only some are counted.
        assertEquals(20, count(a, R.id.flowImages))
        assertTrue(a.findViewById<TextView>(R.id.textInfo).text.startsWith("Count the "))
        // The answer 0 is expected to be wrong for this round.
        answer(a, "0")
        assertEquals("LOSS", a.findViewById<TextView>(R.id.correctText).text.toString())
        assertEquals(0, UserPrefs.getScore(a))
    }

    @Test
    fun calculatingRightGivesTwo() {
        val a = start(MathsCalculatingForm::class.java, 1)
        val left = count(a, R.id.flowImages1)
        val right = count(a, R.id.flowImages2)
        val plus = a.findViewById<TextView>(R.id.textOperator).text.toString() == "+"
        // The expected answer follows the shown operator. For example, 3 and 2 with "-" give "1",
        // and with "+" they give "5".
        answer(a, (if (plus) left + right else left - right).toString())
        assertEquals(2, UserPrefs.getScore(a))
    }
}
