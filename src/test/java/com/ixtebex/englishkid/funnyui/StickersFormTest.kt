/*
 * Checks the sticker album. It covers three grids holding 36, 45 and 18 items, the counts read
 * from two sticker tables, the set buttons that flip between the grids, and the detail panel. The
 * detail panel opens only for a sticker that has been collected. It also checks that winning a
 * sticker in the gift screen adds exactly one to the album. setUp loads the data, gives every
 * media player default media info and creates both sticker tables in the progress database before
 * each test. count reads one grid item's count, whichever of the two item types the adapter holds.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import android.widget.ViewFlipper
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
class StickersFormTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestData.install()
        // The raw sounds play as on a device.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Both tables must exist before the album reads from them, since the tests increment rows
        // in them.
        AppUtils.getProgressDatabase()!!.createStickersTable()
        AppUtils.getProgressDatabase()!!.createStickersV2Table()
    }

    private fun open(): StickersForm =
        Robolectric.buildActivity(StickersForm::class.java, Intent(app, StickersForm::class.java)).setup().get()

    private fun count(activity: StickersForm, grid: Int, position: Int): Int {
        val item = activity.findViewById<GridView>(grid).adapter.getItem(position)
        // The first grid's items are expected to be NumberItem and the other two grids' items
        // StickerItem. Any other type fails the cast.
        return if (item is StickersForm.NumberItem) item.count else (item as StickersForm.StickerItem).count
    }

    @Test
    fun albumShowsEachSetsCountsAndTheDetailOfSetOne() {
        val db = AppUtils.getProgressDatabase()!!
        // Sticker 7 is incremented twice, so position 6 of the first grid (positions count from 0)
        // must show 2.
        db.incrementSticker(7)
        db.incrementSticker(7)
        // These name-based increments are expected to land at position 2 of the second grid and
        // position 4 of the third grid.
        db.incrementStickerName(AppUtils.stickerName(3))
        db.incrementStickerName(AppUtils.stickerImageName(5))
        val activity = open()

        assertEquals(36, activity.findViewById<GridView>(R.id.gridView).adapter.count)
        assertEquals(2, count(activity, R.id.gridView, 6))
        assertEquals(0, count(activity, R.id.gridView, 0))
        assertEquals(45, activity.findViewById<GridView>(R.id.gridView2).adapter.count)
        assertEquals(1, count(activity, R.id.gridView2, 2))
        assertEquals(18, activity.findViewById<GridView>(R.id.gridView3).adapter.count)
        assertEquals(1, count(activity, R.id.gridView3, 4))
        assertEquals(0, count(activity, R.id.gridView3, 2))

        activity.findViewById<View>(R.id.btnSet3).performClick()
        // Set 3 is child 2 of the flipper, since children count from 0.
        assertEquals(2, activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        activity.findViewById<View>(R.id.btnSet1).performClick()
        assertEquals(0, activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)

        val grid = activity.findViewById<GridView>(R.id.gridView)
        val detail = activity.findViewById<View>(R.id.relDetail)
        // A sticker not collected yet opens no detail.
        grid.performItemClick(null, 0, 0)
        assertEquals(View.INVISIBLE, detail.visibility)
        grid.performItemClick(null, 6, 6)
        assertEquals(View.VISIBLE, detail.visibility)
        // Trimmed, so whitespace around the label does not matter.
        assertEquals("Sticker 7", activity.findViewById<TextView>(R.id.textInfo).text.toString().trim())
        activity.findViewById<View>(R.id.btnClose).performClick()
        assertEquals(View.INVISIBLE, detail.visibility)
    }

    @Test
    fun aStickerWonInTheGiftScreenShowsInTheAlbum() {
        // With exactly one gift, only one sticker can be won.
        UserPrefs.setGifts(app, 1)
        val gifts = Robolectric.buildActivity(GetStickersForm::class.java, Intent(app, GetStickersForm::class.java)).setup().get()
        gifts.findViewById<View>(R.id.btnGiftBox1).performClick()
        // Ten virtual seconds lets the gift-box sequence finish and record its sticker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        val activity = open()
        // Adds up every count in all three grids. The sum must be 1, whichever sticker was won.
        var total = 0
        for (grid in listOf(R.id.gridView, R.id.gridView2, R.id.gridView3)) {
            val adapter = activity.findViewById<GridView>(grid).adapter
            for (i in 0 until adapter.count) total += count(activity, grid, i)
        }
        assertEquals(1, total)
    }
}
