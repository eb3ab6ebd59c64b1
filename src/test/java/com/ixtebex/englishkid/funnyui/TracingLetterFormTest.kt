/*
 * Walks the letter-tracing screen. It starts at "A a" with a score of "0"; Next moves to "B b".
 * Listen and Clear do not change the letter. Two presses of Previous from B reach Z, and Next from
 * Z comes back to A, so the alphabet wraps in both directions.
 */
package com.ixtebex.englishkid.funnyui

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TracingLetterFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun nextPreviousAndListenWalkTheAlphabet() {
        val form = Robolectric.buildActivity(TracingLetterForm::class.java).setup().get()
        val letterView = form.findViewById<TracingLetterForm.LetterView>(R.id.letterView)
        assertEquals("A a", letterView.letter)
        assertEquals("0", form.findViewById<TextView>(R.id.score).text.toString())

        form.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("B b", letterView.letter)
        form.findViewById<View>(R.id.btnListen).performClick()
        form.findViewById<View>(R.id.btnClearTrace).performClick()
        // Runs the work Listen and Clear posted, so it finishes before the letter changes again.
        shadowOf(Looper.getMainLooper()).idle()

        // Previous from A wraps round to Z.
        form.findViewById<View>(R.id.btnPrev).performClick()
        // The first Previous went from B to A; this second one wraps.
        form.findViewById<View>(R.id.btnPrev).performClick()
        assertEquals("Z z", letterView.letter)
        form.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("A a", letterView.letter)
    }
}
