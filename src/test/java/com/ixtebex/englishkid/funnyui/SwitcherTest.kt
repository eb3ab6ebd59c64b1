/*
 * Checks that Switcher finishes itself right away and starts either the intro or the home screen,
 * depending on the boolean "show_intro" in the "MyApp" preferences. With nothing stored, the intro
 * opens; once the flag is set to true, the home screen opens. launch returns the class name of the
 * activity started.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwitcherTest {
    private fun launch(): String {
        val switcher = Robolectric.buildActivity(Switcher::class.java).setup().get()
        assertTrue(switcher.isFinishing)
        return shadowOf(switcher).nextStartedActivity.component!!.className
    }

    @Test
    fun theFirstRunOpensTheIntroAndARunAfterTheIntroOpensTheHomeScreen() {
        assertEquals(IntroForm::class.java.name, launch())
        // commit writes synchronously, so the next launch reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyApp", Context.MODE_PRIVATE)
            .edit().putBoolean("show_intro", true).commit()
        assertEquals(StartScreenForm::class.java.name, launch())
    }
}
