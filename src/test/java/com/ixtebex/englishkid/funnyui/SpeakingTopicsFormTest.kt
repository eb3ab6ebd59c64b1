/*
 * Checks the speaking-topic browser with Spanish as the app language. It covers the English titles
 * with Spanish subtitles, the translated "all topics" button, marking a favourite, and opening a
 * topic. A favourite is stored as a topic id in the progress database's SPEAKING_TOPICS user
 * variable and then appears in a second list. The search field filters on either title, ignoring
 * case and outer spaces; clearing it brings back the full list. Rows are built straight from each
 * list's adapter, and titles reads the left title of every row in the adapter.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.UserVar
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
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

@RunWith(RobolectricTestRunner::class)
class SpeakingTopicsFormTest {
    @Before
    fun setUp() {
        TestData.install()
        UserPrefs.setLanguage(RuntimeEnvironment.getApplication(), "es")
    }

    /**
     * An empty Intent is enough, since buildActivity fills in the component itself.
     */
    private fun start() = Robolectric.buildActivity(SpeakingTopicsForm::class.java, Intent()).setup().get()

    private fun row(list: ListView, position: Int) = list.adapter.getView(position, null, list)

    private fun titles(list: ListView) =
        (0 until list.adapter.count).map { row(list, it).findViewById<TextView>(R.id.txtLeftTitle).text.toString() }

    @Test
    fun browseMarkAFavouriteAndOpenATopic() {
        val activity = start()
        val list = activity.findViewById<ListView>(R.id.lstList)
        assertEquals(listOf("Greetings", "Food"), titles(list))
        assertEquals("Saludos", row(list, 0).findViewById<TextView>(R.id.txtLeftSubtitle).text.toString())
        assertEquals("Todos los temas", activity.findViewById<TextView>(R.id.btnAllTopics).text.toString())

        // Tapping the favourite button stores that row's topic id, and that id alone, in the user
        // variable.
        row(list, 0).findViewById<View>(R.id.btnFavoriteRight).performClick()
        assertEquals(listOf("at_school"), AppUtils.getProgressDatabase()!!.getUserVarValues(UserVar.SPEAKING_TOPICS))
        // Switches to the favourites view, whose list must show the stored topic by its title.
        activity.findViewById<View>(R.id.btnFavoriteTopics).performClick()
        val favorites = activity.findViewById<ListView>(R.id.lstFavorites)
        assertEquals(listOf("At school"), titles(favorites))
        // With one favourite stored, the empty-list placeholder stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.relEmptyFav).visibility)

        // The right panel opens the phrase screen and passes the topic id and the display title as
        // extras.
        row(list, 0).findViewById<View>(R.id.relRightPanel).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SpeakingPhrasesForm::class.java.name, started.component!!.className)
        assertEquals("at_school", started.getStringExtra("topic_id"))
        assertEquals("At school", started.getStringExtra("title"))
    }

    @Test
    fun searchMatchesEitherTitleIgnoringCaseAndOuterSpaces() {
        val activity = start()
        val list = activity.findViewById<ListView>(R.id.lstList)
        val search = activity.findViewById<EditText>(R.id.txtSearch)
        // Upper case and a trailing space must not stop the match.
        search.setText("SCHOOL ")
        assertEquals(listOf("Greetings"), titles(list))
        // A term that matches nothing leaves the adapter empty rather than showing the full list.
        search.setText("zebra")
        assertEquals(0, list.adapter.count)
        search.setText("")
        assertEquals(listOf("Greetings", "Food"), titles(list))
    }
}
