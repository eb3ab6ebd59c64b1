/*
 * Tests the avatar step of the intro, started with the language "fr". Both Continue and Skip store
 * show_intro as true in the "MyApp" preferences and open the home screen. click() checks both and
 * returns the intent. Continue passes the language and the picked avatar on. Skip passes no
 * language.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.GridView
import com.ixtebex.englishkid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntroAvatarFormTest {
    private fun open(): IntroAvatarForm {
        val intent = Intent(RuntimeEnvironment.getApplication(), IntroAvatarForm::class.java).putExtra("langid_intro", "fr")
        return Robolectric.buildActivity(IntroAvatarForm::class.java, intent).setup().get()
    }

    /**
     * Taps the view, checks the stored flag and the started screen, and returns the home intent
     * for more checks.
     */
    private fun IntroAvatarForm.click(id: Int): Intent {
        findViewById<View>(id).performClick()
        assertEquals(true, getSharedPreferences("MyApp", Context.MODE_PRIVATE).getBoolean("show_intro", false))
        val home = shadowOf(this).nextStartedActivity
        assertEquals(StartScreenForm::class.java.name, home.component!!.className)
        return home
    }

    @Test
    fun continueOpensTheHomeScreenWithTheLanguageAndThePickedAvatar() {
        val form = open()
        val grid = form.findViewById<GridView>(R.id.gridView)
        // Tapping the image in grid position 2 picks "owl", the avatar sent on with Continue.
        grid.adapter.getView(2, null, grid).findViewById<View>(R.id.image).performClick()
        val home = form.click(R.id.btnContinue)
        assertEquals("fr", home.getStringExtra("langid_intro"))
        assertEquals("owl", home.getStringExtra("avatar_intro"))
    }

    @Test
    fun skipGoesHomeWithoutTheIntroChoices() {
        val home = open().click(R.id.btnSkip)
        assertFalse(home.hasExtra("langid_intro"))
    }
}
