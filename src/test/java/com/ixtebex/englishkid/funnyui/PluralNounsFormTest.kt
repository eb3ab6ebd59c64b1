/*
 * Checks the plural nouns list: three singular and plural pairs, where tapping a word plays its
 * sound. A shadow media info provider is installed first so that the form's player can be prepared
 * and started under Robolectric. The test then reads the private player field by reflection to
 * check its state.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.widget.Button
import android.widget.ListView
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PluralNounsFormTest {
    @Before
    fun setUp() {
        TestData.install()
        // Every data source gets media info with a 100 ms duration and no preparation delay, so
        // prepare and start work in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    @Test
    fun listsThePairsAndATapPlaysTheWord() {
        // CuteLessonsForm, lesson 12: no extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), PluralNounsForm::class.java)
        val activity = Robolectric.buildActivity(PluralNounsForm::class.java, intent).setup().get()
        // Runs work posted during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<ListView>(R.id.lstList)
        assertEquals(3, list.adapter.count)

        // Row 1 is the mouse and mice pair.
        val row = list.adapter.getView(1, null, list)
        val plural = row.findViewById<Button>(R.id.btnPlural)
        assertEquals("mouse", row.findViewById<Button>(R.id.btnSingular).text.toString())
        assertEquals("mice", plural.text.toString())

        plural.performClick()
        // player is private, so it is read by reflection; STARTED shows that the tap started
        // playback.
        val player = ReflectionHelpers.getField<MediaPlayer>(activity, "player")
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
    }
}
