package com.ixtebex.englishkid.funnyui

import android.content.ClipData
import android.content.Intent
import android.os.Looper
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class PuzzleGameFormTest {
    private val app = RuntimeEnvironment.getApplication()
    private val slots = listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4)

    @Before
    fun setUp() {
        TestData.install()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /** Picks up the tray piece with this index and drops it on a slot, as a finger would. */
    private fun drag(activity: PuzzleGameForm, piece: Int, slot: Int) {
        val tray = activity.findViewById<ViewGroup>(R.id.flowImages)
        val button = (0 until tray.childCount).map { tray.getChildAt(it) }.first { it.tag == piece }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0))
        val clip = ClipData.newPlainText("index", piece.toString())
        activity.findViewById<View>(slot).dispatchDragEvent(event(DragEvent.ACTION_DROP, clip))
        for (id in slots) activity.findViewById<View>(id).dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, null))
    }

    private fun event(action: Int, clip: ClipData?): DragEvent =
        DragEvent.obtain(action, 0f, 0f, 0f, 0f, 0, null, null, clip, null, null, true)

    private fun open(intent: Intent): PuzzleGameForm =
        Robolectric.buildActivity(PuzzleGameForm::class.java, intent).setup().get()

    @Test
    fun solvingThePuzzleGivesThreePoints() {
        // As TopicActionsForm starts menu "23".
        val activity = open(Intent(app, PuzzleGameForm::class.java).putExtra("Topic", "Animals"))
        assertEquals("Puzzle", activity.findViewById<TextView>(R.id.form_title).text.toString())
        assertEquals(4, activity.findViewById<ViewGroup>(R.id.flowImages).childCount)

        // Wrong order on a full board: no feedback, no points; Play again deals the pieces again.
        drag(activity, 1, R.id.btnPic1)
        drag(activity, 0, R.id.btnPic2)
        drag(activity, 2, R.id.btnPic3)
        drag(activity, 3, R.id.btnPic4)
        idle()
        assertEquals(1, activity.findViewById<View>(R.id.btnPic1).tag)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btnContinue).visibility)
        assertEquals(0, UserPrefs.getScore(app))
        activity.findViewById<View>(R.id.btnClear).performClick()
        idle()
        assertEquals(-1, activity.findViewById<View>(R.id.btnPic1).tag)

        for (i in 0..3) drag(activity, i, slots[i])
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnContinue).visibility)
        assertEquals("CORRECT", activity.findViewById<TextView>(R.id.txtInfo).text.toString())
        assertEquals(3, UserPrefs.getScore(app))
        val word = activity.findViewById<TextView>(R.id.textWord).text.toString()
        assertTrue(word.isNotEmpty())

        // Continue deals the next word.
        activity.findViewById<View>(R.id.btnContinue).performClick()
        assertEquals(4, activity.findViewById<ViewGroup>(R.id.flowImages).childCount)
        assertEquals("", activity.findViewById<TextView>(R.id.textWord).text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btnContinue).visibility)
    }
}
