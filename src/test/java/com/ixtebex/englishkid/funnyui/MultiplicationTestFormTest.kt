/*
 * Drives the multiplication quiz through its on-screen number pad. expected() works out the answer
 * from the three number buttons, where the missing one shows "?", and type() presses pad keys
 * digit by digit. Each right submit adds 2 to score and coins, flips Submit to CONTINUE, and the
 * next click deals a new question. A wrong answer turns the answer text to the error colour and
 * leaves score and button unchanged.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MultiplicationTestFormTest {
    @Before
    fun setUp() = TestData.install()

    /**
     * Passes max_value as an extra to launch the form; the tests use 5 and 10.
     */
    private fun start(maxValue: Int): MultiplicationTestForm {
        val intent = Intent(RuntimeEnvironment.getApplication(), MultiplicationTestForm::class.java)
            .putExtra("max_value", maxValue)
        return Robolectric.buildActivity(MultiplicationTestForm::class.java, intent).setup().get()
    }

    /**
     * when("?") compares "?" with each button text: if the first factor is hidden it returns
     * product / second, if the second is hidden product / first, otherwise the product. Example:
     * "?", "4", "12" gives 12 / 4 = 3.
     */
    private fun expected(a: MultiplicationTestForm): String {
        val n = listOf(R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3).map { a.findViewById<Button>(it).text.toString() }
        return when ("?") {
            n[0] -> (n[2].toInt() / n[1].toInt()).toString()
            n[1] -> (n[2].toInt() / n[0].toInt()).toString()
            else -> (n[0].toInt() * n[1].toInt()).toString()
        }
    }

    private fun type(a: MultiplicationTestForm, digits: String) {
        val pad = a.findViewById<FlowLayout>(R.id.flowNumbers)
        for (d in digits) {
            (0 until pad.childCount).map { pad.getChildAt(it) as Button }.first { it.text == d.toString() }.performClick()
        }
    }

    @Test
    fun rightAnswersAddTwoEachAndTheLatestScoreIsReadBack() {
        val a = start(5)
        assertEquals("Multiplication Test", a.findViewById<TextView>(R.id.form_title).text.toString())
        val submit = a.findViewById<Button>(R.id.btnSubmit)
        // Score and coins are checked against absolute values, so after round r both must equal 2
        // × r. For example, round 3 expects 6.
        for (round in 1..3) {
            type(a, expected(a))
            submit.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("CONTINUE", submit.text.toString())
            assertEquals((2 * round).toString(), a.findViewById<TextView>(R.id.score).text.toString())
            assertEquals(2 * round, UserPrefs.getScore(a))
            assertEquals(2 * round, AppUtils.getCoins())
            // The second click on the same button moves to the next question and restores the
            // SUBMIT label.
            submit.performClick()
            assertEquals("SUBMIT", submit.text.toString())
        }
        // the review flow can't be had here, so the app's own rate dialog shows
        assertNotNull(ShadowDialog.getLatestDialog()?.findViewById(R.id.btnRate))
    }

    @Test
    fun aWrongAnswerIsMarkedAndScoresNothing() {
        val a = start(10)
        // expected + 1 can never equal the right answer, so this is always wrong.
        val wrong = (expected(a).toInt() + 1).toString()
        type(a, wrong)
        a.findViewById<Button>(R.id.btnSubmit).performClick()
        val answer = a.findViewById<TextView>(R.id.txtAnswer)
        assertEquals(Color.parseColor("#D60F0F"), answer.currentTextColor)
        // A wrong answer does not switch the button to CONTINUE.
        assertEquals("SUBMIT", a.findViewById<Button>(R.id.btnSubmit).text.toString())
        assertEquals(0, UserPrefs.getScore(a))
    }
}
