/*
 * Checks the clue game started with no extras. A right answer at the first try scores 3 points. A
 * right answer after a miss scores nothing. The index of the last solved clue is stored in the
 * progress database, so a new activity resumes at the clue after it.
 */
package com.ixtebex.englishkid.funnyui

import android.widget.Button
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.UserVar
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FindWordViaClueFormTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    private fun tap(activity: FindWordViaClueForm, text: String) =
        listOf(R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4)
            .map { activity.findViewById<Button>(it) }.first { it.text == text }.performClick()

    @Test
    fun threePointsOnlyAtTheFirstTryAndProgressIsKept() {
        val activity = Robolectric.buildActivity(FindWordViaClueForm::class.java).setup().get()
        assertEquals("Word Detective", activity.findViewById<TextView>(R.id.form_title).text.toString())
        val clue = activity.findViewById<TextView>(R.id.txtClue)
        assertEquals("I am yellow and monkeys love to eat me.", clue.text.toString())
        tap(activity, "banana")
        assertEquals(3, UserPrefs.getScore(app))
        // Progress holds the index of the last solved clue as a string, so it is "0" after the
        // first clue.
        assertEquals("0", AppUtils.getProgressDatabase()!!.getUserVarValue(UserVar.WORD_DETECTIVE_PROGRESS))

        activity.findViewById<Button>(R.id.btnContinue).performClick()
        assertEquals("I have a long neck and eat leaves from tall trees.", clue.text.toString())
        // "zebra" is a miss, so "giraffe" is right only at the second try and the score stays 3.
        tap(activity, "zebra")
        tap(activity, "giraffe")
        assertEquals(3, UserPrefs.getScore(app))

        // A fresh activity reads the saved progress and skips the two solved clues, opening at the
        // third.
        val again = Robolectric.buildActivity(FindWordViaClueForm::class.java).setup().get()
        assertEquals("I shine in the sky at night.", again.findViewById<TextView>(R.id.txtClue).text.toString())
    }
}
