/*
 * Drives the puzzle activity under Robolectric and checks the board, the feedback text and the
 * points stored in UserPrefs. Each test first calls TestData.install and gives every MediaPlayer
 * an empty MediaInfo. It then opens the form with either a topic intent or a course intent. Pieces
 * are moved with drag, which sends a touch to the tray button, a drop to one slot and a drag-ended
 * event to all four slots. The main looper is idled after the moves so posted work runs before the
 * asserts. solveAndContinue places piece i on slot i, which these tests use as the solved order,
 * and then presses Continue.
 */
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
    /**
     * Slot ids in board order; piece i belongs on slots[i], so index i in this list and piece
     * index i go together.
     */
    private val slots = listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4)

    @Before
    fun setUp() {
        TestData.install()
        // Without a provider, Robolectric's media player has no info for the sound files the form
        // loads; an empty MediaInfo lets every sound be prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /**
     * Runs main-looper tasks posted up to five seconds ahead, so delayed checks and feedback after
     * a drop or click are done before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /** Picks up the tray piece with this index and drops it on a slot, as a finger would. */
    private fun drag(activity: PuzzleGameForm, piece: Int, slot: Int) {
        val tray = activity.findViewById<ViewGroup>(R.id.flowImages)
        // The tray button is found by its tag, which holds the piece index, not by its position in
        // the tray; first throws if no child carries that tag.
        val button = (0 until tray.childCount).map { tray.getChildAt(it) }.first { it.tag == piece }
        // A move touch stands for the finger picking the piece up; the drop itself is then
        // delivered by hand to the chosen slot.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0))
        // The clip carries the piece index as plain text, e.g. "2" for piece 2.
        val clip = ClipData.newPlainText("index", piece.toString())
        activity.findViewById<View>(slot).dispatchDragEvent(event(DragEvent.ACTION_DROP, clip))
        // Drag-ended goes to every slot, not only the target, as after a real drag, so each slot
        // can clear its drag state before the next piece moves.
        for (id in slots) activity.findViewById<View>(id).dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, null))
    }

    /**
     * Builds a DragEvent through the platform's obtain factory with only the action and the clip
     * set; the clip is null for drag-ended.
     */
    private fun event(action: Int, clip: ClipData?): DragEvent =
        DragEvent.obtain(action, 0f, 0f, 0f, 0f, 0, null, null, clip, null, null, true)

    private fun open(intent: Intent): PuzzleGameForm =
        Robolectric.buildActivity(PuzzleGameForm::class.java, intent).setup().get()

    /**
     * Course intent: level selects which progress counter moves (2 for the vocabulary course, 0
     * and 1 for the preschool ones in these tests), and course_title becomes the form title.
     */
    private fun courseIntent(level: Int): Intent = Intent(app, PuzzleGameForm::class.java).putExtra("level", level)
        .putExtra("called_from_course", true).putExtra("course_id", 1).putExtra("course_title", "Lesson 1")

    private fun solveAndContinue(activity: PuzzleGameForm) {
        // Piece 0 to btnPic1, 1 to btnPic2, 2 to btnPic3, 3 to btnPic4.
        for (i in 0..3) drag(activity, i, slots[i])
        idle()
        activity.findViewById<View>(R.id.btnContinue).performClick()
        idle()
    }

    @Test
    fun solvingThePuzzleGivesThreePoints() {
        // As TopicActionsForm starts menu "23".
        val activity = open(Intent(app, PuzzleGameForm::class.java).putExtra("Topic", "Animals"))
        assertEquals("Puzzle", activity.findViewById<TextView>(R.id.form_title).text.toString())
        assertEquals(4, activity.findViewById<ViewGroup>(R.id.flowImages).childCount)

        // Wrong order on a full board: no feedback, no points; Play again deals the pieces again.
        drag(activity, 1, R.id.btnPic1)
        // Pieces 0 and 1 are swapped, so the board fills up in a wrong order.
        drag(activity, 0, R.id.btnPic2)
        drag(activity, 2, R.id.btnPic3)
        drag(activity, 3, R.id.btnPic4)
        idle()
        // The slot keeps the tag of the piece dropped on it, so a wrong placement still fills the
        // board.
        assertEquals(1, activity.findViewById<View>(R.id.btnPic1).tag)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btnContinue).visibility)
        assertEquals(0, UserPrefs.getScore(app))
        activity.findViewById<View>(R.id.btnClear).performClick()
        idle()
        // After Clear the slot tag is -1, the empty-slot value.
        assertEquals(-1, activity.findViewById<View>(R.id.btnPic1).tag)

        for (i in 0..3) drag(activity, i, slots[i])
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnContinue).visibility)
        assertEquals("CORRECT", activity.findViewById<TextView>(R.id.txtInfo).text.toString())
        // A correct board adds 3 points to a score of 0.
        assertEquals(3, UserPrefs.getScore(app))
        val word = activity.findViewById<TextView>(R.id.textWord).text.toString()
        assertTrue(word.isNotEmpty())

        // Continue deals the next word.
        activity.findViewById<View>(R.id.btnContinue).performClick()
        assertEquals(4, activity.findViewById<ViewGroup>(R.id.flowImages).childCount)
        // The word text is empty for a new puzzle and only shows once it is solved.
        assertEquals("", activity.findViewById<TextView>(R.id.textWord).text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btnContinue).visibility)
    }

    @Test
    fun courseModeGivesItsPointsAGiftAndTheCourseProgress() {
        // As MatchTheHalvesForm starts the puzzle of a vocabulary course lesson.
        val activity = open(courseIntent(2))
        assertEquals("Lesson 1", activity.findViewById<TextView>(R.id.form_title).text.toString())
        solveAndContinue(activity)

        // 3 points for the puzzle plus a 180-point lesson bonus at level 2.
        assertEquals(3 + 180, UserPrefs.getScore(app))
        assertEquals(1, UserPrefs.getGifts(app))
        assertEquals(1, UserPrefs.getVocabCourse(app))
        // The vocabulary course moves to 1 and its scene goes back to 0, the state of a completed
        // lesson.
        assertEquals(0, UserPrefs.getVocabCourseScene(app))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relCourseResult).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnCourseNext).visibility)

        activity.findViewById<View>(R.id.btnGifts).performClick()
        // The gift button leads to the sticker screen.
        assertEquals(GetStickersForm::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.btnCourseNext).performClick()
        val next = shadowOf(activity).nextStartedActivity
        // Next opens the completion screen with course_type 1, the lesson title and the level
        // passed through.
        assertEquals(CongratCompletionForm::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("course_type", 0))
        assertEquals("Lesson 1", next.getStringExtra("course_title"))
        assertEquals(2, next.getIntExtra("level", -1))
    }

    @Test
    fun thePreschoolLevelsMoveTheirOwnCourseOnlyForward() {
        // Level 1 is already past lesson 1: replaying it keeps the progress but still gives a gift.
        UserPrefs.setPreschool(app, 5)
        // Level 0 moves the preschoolers counter from 0 to 1. Level 1 leaves its counter at 5
        // because it is already beyond lesson 1. Each run still earns 3 + 100 points and a gift:
        // 206 points and 2 gifts in all, and the vocabulary course stays at 0.
        for (level in 0..1) solveAndContinue(open(courseIntent(level)))
        assertEquals(1, UserPrefs.getPreschoolers(app))
        assertEquals(5, UserPrefs.getPreschool(app))
        assertEquals(0, UserPrefs.getVocabCourse(app))
        assertEquals(2 * (3 + 100), UserPrefs.getScore(app))
        assertEquals(2, UserPrefs.getGifts(app))
    }
}
