/*
 * Opens the multiplication tables screen and checks that tapping a number fills in its table from
 * 1 to 10. It reads one list row through the adapter, clicks that row's button, and then reads the
 * detail text from the activity.
 */
package com.ixtebex.englishkid.funnyui

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiplicationTablesFormTest {
    @Before
    fun setUp() = TestData.install()

    @Test
    fun aNumberShowsItsTableFromOneToTen() {
        val a = Robolectric.buildActivity(MultiplicationTablesForm::class.java).setup().get()
        assertEquals("Multiplication Tables", a.findViewById<TextView>(R.id.form_title).text.toString())
        val list = a.findViewById<ListView>(R.id.lstList)
        // The list has 20 rows.
        assertEquals(20, list.adapter.count)
        // Builds row 6 straight from the adapter; it is the seventh row, labelled "7".
        val row = list.adapter.getView(6, null, list)
        val seven = row.findViewById<Button>(R.id.btnNumber)
        assertEquals("7", seven.text.toString())
        seven.performClick()
        assertEquals("7", a.findViewById<TextView>(R.id.txtNumber).text.toString())
        // Whitespace is removed so that only the sequence of equations is compared, not how they
        // are laid out on lines.
        val table = a.findViewById<TextView>(R.id.txtDetail).text.toString().replace(Regex("\\s+"), "")
        assertTrue(table.startsWith("7x1=7"))
        assertTrue(table.endsWith("7x10=70"))
    }
}
