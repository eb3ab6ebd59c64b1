/*
 * Opens the maths menu and clicks each of its nine rows in order. For each row it checks which
 * activity starts and, where one is listed, the int extra passed with it.
 */
package com.ixtebex.englishkid.funnyui

import android.widget.ListView
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MathsFormTest {
    @Test
    fun eachRowOpensItsScreen() {
        // Test data is installed inside the test, before the activity is built.
        TestData.install()
        val form = Robolectric.buildActivity(MathsForm::class.java).setup().get()
        assertEquals("Maths", form.findViewById<TextView>(R.id.form_title).text.toString())
        val list = form.findViewById<ListView>(R.id.lstList)
        // The list order must match the row order, and a null extra means only the target screen
        // is checked.
        val expected = listOf(
            NumberMapForm::class.java to null,
            MathsCountingForm::class.java to ("level" to 1),
            MathsCountingForm::class.java to ("level" to 2),
            MathsCountingForm::class.java to ("level" to 3),
            MathsCalculatingForm::class.java to ("level" to 1),
            MultiplicationTablesForm::class.java to null,
            MultiplicationTestForm::class.java to ("max_value" to 5),
            MultiplicationTestForm::class.java to ("max_value" to 10),
            MultiplicationTestForm::class.java to ("max_value" to 20)
        )
        // The row count must equal the expected list, so any new menu row needs an entry here.
        assertEquals(expected.size, list.adapter.count)
        for ((position, target) in expected.withIndex()) {
            list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
            // Each intent is taken off the queue right after its click.
            val started = shadowOf(form).nextStartedActivity
            assertEquals(target.first.name, started.component!!.className)
            // The default of -1 sets a missing extra apart from every listed value, all of which
            // are at least 1.
            target.second?.let { (key, value) -> assertEquals(value, started.getIntExtra(key, -1)) }
        }
    }
}
