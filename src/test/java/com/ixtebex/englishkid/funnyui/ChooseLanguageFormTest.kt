/*
 * Robolectric tests for ChooseLanguageForm. They check that the list holds 31 languages, that
 * Continue starts IntroAvatarForm with the chosen language id, and that Skip goes to
 * StartScreenForm. They also check the "show_intro" flag in the "MyApp" shared preferences after
 * each path.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ListView
import app.lesson.model.Language
import com.ixtebex.englishkid.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseLanguageFormTest {
    /**
     * Lazy, so the activity is built on first use in each test; JUnit makes a new test instance
     * per test.
     */
    private val form by lazy { Robolectric.buildActivity(ChooseLanguageForm::class.java).setup().get() }
    private val list get() = form.findViewById<ListView>(R.id.lstList)

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the activity started by
     * this click.
     */
    private fun continueWith(): String? {
        form.findViewById<View>(R.id.btnContinue).performClick()
        val next = shadowOf(form).nextStartedActivity
        assertEquals(IntroAvatarForm::class.java.name, next.component!!.className)
        return next.getStringExtra("langid_intro")
    }

    @Test
    fun thePickedLanguageOfTheThirtyOneGoesToTheAvatarScreen() {
        assertEquals(31, list.adapter.count)
        assertEquals("en", continueWith())
        // Looks French up by langId instead of assuming its row position.
        val french = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Language).langId == "fr" }
        list.adapter.getView(french, null, list).findViewById<Button>(R.id.btnLanguage).performClick()
        assertEquals("fr", continueWith())
        // The default passed is false, so this holds whether the flag was written as false or not
        // written at all.
        assertEquals(false, form.getSharedPreferences("MyApp", Context.MODE_PRIVATE).getBoolean("show_intro", false))
    }

    @Test
    fun skipStoresTheIntroAndGoesHome() {
        form.findViewById<View>(R.id.btnSkip).performClick()
        assertEquals(StartScreenForm::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        assertEquals(true, form.getSharedPreferences("MyApp", Context.MODE_PRIVATE).getBoolean("show_intro", false))
    }
}
