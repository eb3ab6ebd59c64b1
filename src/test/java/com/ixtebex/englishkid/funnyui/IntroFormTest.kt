/*
 * Tests the first intro screen. Continue opens the language choice without marking the intro as
 * shown. Skip stores show_intro as true and opens the home screen as a new task.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.view.View
import com.ixtebex.englishkid.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroFormTest {
    @Test
    fun continueOpensTheLanguageChoiceAndSkipStoresTheIntroAndGoesHome() {
        val intro = Robolectric.buildActivity(IntroForm::class.java).setup().get()
        val prefs = intro.getSharedPreferences("MyApp", Context.MODE_PRIVATE)
        intro.findViewById<View>(R.id.btnContinue).performClick()
        assertEquals(ChooseLanguageForm::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        // The default is false, so this shows only that true was not stored by Continue.
        assertEquals(false, prefs.getBoolean("show_intro", false))

        intro.findViewById<View>(R.id.btnSkip).performClick()
        val home = shadowOf(intro).nextStartedActivity
        assertEquals(StartScreenForm::class.java.name, home.component!!.className)
        // The flags must equal exactly these two, so the home screen starts in a new task that
        // clears the one holding the intro.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertEquals(true, prefs.getBoolean("show_intro", false))
    }
}
