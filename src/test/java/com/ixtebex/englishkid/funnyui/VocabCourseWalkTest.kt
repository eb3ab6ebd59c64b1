/*
 * Plays one preschool lesson end to end by chaining screens. Each helper drives one game screen to
 * its finish, and next() opens whichever screen that game started, using the exact Intent it sent.
 * Timed steps are moved on by advancing the main looper's clock rather than by waiting. Between
 * the games the test checks the scene and lesson counters in UserPrefs. A new map then opens
 * lesson 2 from the neighbouring cell of its row.
 */
package com.ixtebex.englishkid.funnyui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.os.Looper
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.VocabCard
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A preschool lesson played from the course map through every game it starts, to the next lesson. */
@RunWith(RobolectricTestRunner::class)
class VocabCourseWalkTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    @After
    fun tearDown() = TestData.settle()

    /**
     * Moves the main looper's clock forward and runs every task that falls due, so timers fire
     * without real waiting.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Starts the screen the previous one started, with that Intent. */
    private fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        // Reading nextStartedActivity consumes it, and the class check guards the build that
        // follows.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun gameMedium(a: GameMediumForm) {
        val pictures = listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4).map { a.findViewById<ImageButton>(it) }
        // Pictures tagged "0" are wrong and those tagged "1" are right.
        pictures.first { it.tag == "0" }.performClick() // a wrong picture first: no point
        a.findViewById<Button>(R.id.btnCheck).performClick()
        repeat(3) {
            pictures.first { it.tag == "1" }.performClick()
            a.findViewById<Button>(R.id.btnCheck).performClick()
            // The sleep passes real time before the looper is idled for what has been queued.
            Thread.sleep(1700)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Three words were answered; every remaining word of course 1 runs out its 121-second
        // timer, e.g. 8 words leave 5 timeouts.
        repeat(AppUtils.getLevel0CourseWords(a, 1).size - 3) { idle(121) }
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
    }

    private fun quiz(a: DescribingQuizForm, right: String) {
        val answers = listOf(R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4).map { a.findViewById<Button>(it) }
        val check = a.findViewById<Button>(R.id.btnCheck)
        TestData.touch(answers.first { it.text != right })
        TestData.touch(check)
        TestData.touch(answers.first { it.text == right })
        TestData.touch(check)
        // The third touch on Check acts as Next while the congratulation is on screen.
        TestData.touch(check) // Next, while the congratulation shows
    }

    private fun pictureMemory(a: PictureMemoryForm) {
        val grid = a.findViewById<GridView>(R.id.gridView)
        // The words of the cards in grid order; every word is expected to appear on two cards.
        val words = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as VocabCard).word }
        fun tap(i: Int) = grid.performItemClick(grid.adapter.getView(i, null, grid), i, i.toLong())
        tap(0); tap(words.indexOfFirst { it != words[0] }) // two different cards turn back
        idle(2)
        // For each distinct word, the first and the last card carrying it form the matching pair.
        for (word in words.distinct()) { tap(words.indexOf(word)); tap(words.lastIndexOf(word)) }
        idle(4)
        a.findViewById<Button>(R.id.btnContinue).performClick()
        idle(2)
        a.findViewById<Button>(R.id.btnCourseNext).performClick()
    }

    private fun puzzle(a: PuzzleGameForm) {
        val slots = listOf(R.id.btnPic1, R.id.btnPic2, R.id.btnPic3, R.id.btnPic4)
        val tray = a.findViewById<ViewGroup>(R.id.flowImages)
        for (i in 0..3) {
            // The piece whose Int tag equals i belongs in slot i.
            val piece = (0 until tray.childCount).map { tray.getChildAt(it) }.first { it.tag == i }
            piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0))
            val clip = ClipData.newPlainText("index", i.toString())
            // The drop carries the piece's index in its ClipData as plain text.
            a.findViewById<View>(slots[i]).dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, 0f, 0f, 0f, 0f, 0, null, null, clip, null, null, true))
            // Each drop is followed by a drag-ended event on every slot, as in a real drag that
            // finishes.
            for (id in slots) a.findViewById<View>(id).dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, 0f, 0f, 0f, 0f, 0, null, null, null, null, null, true))
        }
        idle(2)
        a.findViewById<View>(R.id.btnContinue).performClick()
    }

    private fun map(): VocabMapForm =
        Robolectric.buildActivity(VocabMapForm::class.java, Intent(app, VocabMapForm::class.java).putExtra("level", 0)).setup().get()

    private fun row(form: VocabMapForm): View {
        val list = form.findViewById<ListView>(R.id.lstList)
        // Row 0 of the level 0 map holds the first lesson and its neighbour.
        return list.adapter.getView(0, null, list)
    }

    @Test
    fun aPreschoolLessonPlayedToItsEndUnlocksTheNextOne() {
        val map = map()
        row(map).findViewById<TextView>(R.id.leftText).performClick()
        val review = next(map, ReviewWordsForm::class.java)
        idle(2)
        review.findViewById<Button>(R.id.btnReady).performClick()
        val medium = next(review, GameMediumForm::class.java)
        gameMedium(medium)
        // The scene counter is 1 after the medium game, 2 after the memory game, and the lesson
        // count is 1 after the puzzle.
        assertEquals(1, UserPrefs.getPreschoolersScene(app))
        val quiz1 = next(medium, DescribingQuizForm::class.java)
        quiz(quiz1, "A dog is running.")
        val memory = next(quiz1, PictureMemoryForm::class.java)
        pictureMemory(memory)
        assertEquals(2, UserPrefs.getPreschoolersScene(app))
        val quiz2 = next(memory, DescribingQuizForm::class.java)
        quiz(quiz2, "A lion is sleeping.")
        puzzle(next(quiz2, PuzzleGameForm::class.java))
        assertEquals(1, UserPrefs.getPreschoolers(app))

        val again = map()
        // The right cell of row 0 is expected to open lesson 2 once lesson 1 is done.
        row(again).findViewById<TextView>(R.id.rightText).performClick()
        val lesson2 = shadowOf(again).nextStartedActivity
        assertEquals(ReviewWordsForm::class.java.name, lesson2.component!!.className)
        assertEquals(2, lesson2.getIntExtra("course_id", 0))
    }
}
