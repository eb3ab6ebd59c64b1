/*
 * Checks that choosing a language in LanguageDialog closes it and saves the language's code in
 * UserPrefs, and that a second choice replaces the first.
 */
package app.lesson.model

import ads.rate.UserPrefs
import android.app.Activity
import android.widget.Button
import android.widget.ListView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageDialogTest {
    @Before
    fun setUp() = TestData.install()

    private fun pick(activity: Activity, name: String) {
        val dialog = LanguageDialog(activity)
        dialog.show()
        val list = dialog.findViewById<ListView>(R.id.lstList)
        // Finds the row by the start of the language's shown name, so the test does not rely on
        // the list's order; first throws if no name matches.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Language).langName.startsWith(name) }
        list.adapter.getView(position, null, list).findViewById<Button>(R.id.btnLanguage).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theChosenLanguageIsSavedAndReadBackAfterASecondChange() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Before any choice the saved language reads as en.
        assertEquals("en", UserPrefs.getLanguage(activity))
        pick(activity, "French")
        assertEquals("fr", UserPrefs.getLanguage(activity))
        pick(activity, "Spanish")
        assertEquals("es", UserPrefs.getLanguage(activity))
    }
}
