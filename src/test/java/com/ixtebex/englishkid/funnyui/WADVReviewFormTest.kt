/*
 * Opens a word card review by the route the app uses: progress "1" makes the first step of the
 * adventure path a review. The test clicks that step in WADVStartForm and builds WADVReviewForm
 * from the Intent the click started. It then checks that the card texts and the button label
 * follow the language set in UserPrefs, and that Continue closes the screen.
 */
package com.ixtebex.englishkid.funnyui

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.UserVar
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

@RunWith(RobolectricTestRunner::class)
class WADVReviewFormTest {
    @Test
    fun showsTheWordCardInTheUserLanguageAndContinueCloses() {
        TestData.install()
        val app = RuntimeEnvironment.getApplication()
        UserPrefs.setLanguage(app, "fr")
        AppUtils.getProgressDatabase()!!.upsertUserVar(UserVar.WORD_ADVENTURE_PROGRESS, "1")
        // A won step of the adventure path reopens as its review.
        val start = Robolectric.buildActivity(WADVStartForm::class.java).setup().get()
        val list = start.findViewById<ListView>(R.id.lstList)
        list.adapter.getView(0, null, list).findViewById<Button>(R.id.btnWord).performClick()
        // The review gets the Intent exactly as WADVStartForm sent it, extras included.
        val activity = Robolectric.buildActivity(WADVReviewForm::class.java, shadowOf(start).nextStartedActivity).setup().get()

        assertEquals("cat", activity.findViewById<TextView>(R.id.txtWord).text.toString())
        // With the language set to "fr", the translation and the button label are in French while
        // the word itself stays English.
        assertEquals("chat", activity.findViewById<TextView>(R.id.txtTranslation).text.toString())
        assertEquals("A small animal with soft fur that says meow.", activity.findViewById<TextView>(R.id.txtDefinition).text.toString())
        val next = activity.findViewById<Button>(R.id.btnContinue)
        assertEquals("Continuer", next.text.toString())

        next.performClick()
        assertTrue(activity.isFinishing)
    }
}
