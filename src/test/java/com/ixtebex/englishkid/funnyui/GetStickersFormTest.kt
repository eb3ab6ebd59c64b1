/*
 * Opens gift boxes on the sticker screen and counts the stickers recorded in the progress
 * database. A tap on a box spends one gift at once, and after idling the sticker and Continue
 * appear. More box taps are ignored until Continue is tapped. Once no gift is left, the gift count
 * and Continue stay hidden and taps on boxes give nothing.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GetStickersFormTest {
    /**
     * Read once when the test instance is built, and used for the UserPrefs reads and writes.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestData.install()
        // The raw sounds play as on a device.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // The home screen creates the sticker tables on start.
        AppUtils.getProgressDatabase()!!.createStickersTable()
        AppUtils.getProgressDatabase()!!.createStickersV2Table()
    }

    /**
     * Adds the counts from both sticker tables, so a sticker counts whichever table records it.
     */
    private fun stickersWon(): Int {
        val db = AppUtils.getProgressDatabase()!!
        return db.getStickerCounts().sumOf { it.count } + db.getStickerNames().sumOf { it.count }
    }

    /**
     * Idling 10 s runs the work posted after a box tap, such as showing the sticker and recording
     * it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    @Test
    fun eachGiftOpensOneBoxAndRecordsOneSticker() {
        UserPrefs.setGifts(app, 2)
        // Started as the home screen's gift button does: no extras.
        val activity = Robolectric.buildActivity(GetStickersForm::class.java, Intent(app, GetStickersForm::class.java)).setup().get()
        val gifts = activity.findViewById<TextView>(R.id.textGifts)
        val btnContinue = activity.findViewById<Button>(R.id.btnContinue)
        assertEquals("2", gifts.text.toString())

        activity.findViewById<View>(R.id.btnGiftBox2).performClick()
        // The gift is spent and the count text updated before any idling. The sticker is recorded
        // only after idle().
        assertEquals(1, UserPrefs.getGifts(app))
        assertEquals("1", gifts.text.toString())
        idle()
        assertEquals(1, stickersWon())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgSticker2).visibility)
        assertEquals(View.VISIBLE, btnContinue.visibility)

        // A second box before Continue opens nothing and costs nothing.
        activity.findViewById<View>(R.id.btnGiftBox1).performClick()
        idle()
        assertEquals(1, UserPrefs.getGifts(app))
        assertEquals(1, stickersWon())

        btnContinue.performClick()
        assertEquals(View.INVISIBLE, btnContinue.visibility)
        activity.findViewById<View>(R.id.btnGiftBox3).performClick()
        idle()
        // The last gift was spent on this box, so the count is 0 and the text view hides, while
        // the second sticker is recorded.
        assertEquals(0, UserPrefs.getGifts(app))
        assertEquals(2, stickersWon())
        assertEquals(View.INVISIBLE, gifts.visibility)
        // No gift left: Continue stays hidden and the boxes stay shut.
        assertEquals(View.INVISIBLE, btnContinue.visibility)
        activity.findViewById<View>(R.id.btnGiftBox1).performClick()
        idle()
        assertEquals(2, stickersWon())
        assertEquals(0, UserPrefs.getGifts(app))
    }
}
