/*
 * Robolectric tests that drive ABCScenesForm, a letter lesson, through the scenes of its
 * ViewFlipper as a user would. They tap views by id and advance the paused main looper's clock so
 * that delayed steps run. They then read back texts, the displayed scene index, UserPrefs and the
 * progress database. Every test builds the activity through start(), after setUp has installed the
 * test data and made the sticker table. The helpers playChests and playGrid each play one scene
 * through to "Complete". The first test walks letter C at level 3 from review (scene 5) through
 * chests (1), pictures (2), grid (3), listening (6) and gift (4) to the completion screen. The
 * second checks that letter B at level 2 saves at the grid and goes straight to the gift.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import android.widget.ViewFlipper
import ads.rate.AppUtils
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
class ABCScenesFormTest {
    /**
     * Set only by start(); every helper reads its views from this activity, so each test must call
     * start() first.
     */
    private lateinit var form: ABCScenesForm

    @Before
    fun setUp() {
        TestData.install()
        // The home screen makes the sticker table on start.
        AppUtils.getProgressDatabase()!!.createStickersTable()
    }

    /**
     * The letter and level travel as the "character" and "level" extras. setup() runs the
     * lifecycle up to resume, so the views exist when this returns.
     */
    private fun start(letter: String, level: Int) {
        val intent = Intent(RuntimeEnvironment.getApplication(), ABCScenesForm::class.java)
            .putExtra("character", letter).putExtra("level", level)
        form = Robolectric.buildActivity(ABCScenesForm::class.java, intent).setup().get()
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every post that falls due.
     * Without it, delayed animations and scene changes never happen in the test.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun click(id: Int) = form.findViewById<View>(id).performClick()
    private fun text(id: Int) = form.findViewById<TextView>(id).text.toString()
    /**
     * The scene number is the flipper's 0-based displayed child, for example 5 for the review
     * scene.
     */
    private fun scene() = form.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild
    /**
     * Parallel lists: labels[i] is the text on boxes[i], so an index found by checking labels
     * picks the box to click.
     */
    private val boxes = listOf(R.id.btnScene2Box1, R.id.btnScene2Box2, R.id.btnScene2Box3, R.id.btnScene2Box4)
    private val labels = listOf(R.id.text_box_1, R.id.text_box_2, R.id.text_box_3, R.id.text_box_4)

    private fun playChests(letter: String) {
        click(R.id.btnContinue1)
        assertEquals(1, scene())
        idle(2)
        // Clicks the first box whose label is not the letter, to get the wrong-answer message. If
        // every label matched, indexOfFirst would give -1 and the list access would throw.
        click(boxes[labels.indexOfFirst { text(it) != letter }])
        idle(3)
        assertEquals("WRONG - TRY AGAIN", text(R.id.text_info_2))
        // Labels are read again in each round because they change. Six right picks, each followed
        // by 4 seconds of idling, bring the scene to "Complete".
        repeat(6) {
            click(boxes[labels.indexOfFirst { text(it) == letter }])
            idle(4)
        }
        assertEquals("Complete", text(R.id.text_info_2))
    }

    private fun playGrid(letter: String) {
        assertEquals(3, scene())
        val grid = form.findViewById<GridView>(R.id.gridScene4)
        // The cells come from adapter.getView with no recycled view, so they are fresh views.
        // Clicking them relies on the listeners the adapter sets on each one.
        val cells = (0 until grid.adapter.count).map { grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.text_char) }
        // One wrong cell is tapped first. "Complete" is expected only after every cell holding the
        // letter has been tapped.
        cells.first { it.text.toString() != letter }.performClick()
        cells.filter { it.text.toString() == letter }.forEach { it.performClick() }
        assertEquals("Complete", text(R.id.text_info_4))
        idle(4)
    }

    @Test
    fun letterLessonFromReviewToGiftAndCompletion() {
        start("C", 3)
        // At level 3 the lesson opens on the review scene, index 5.
        assertEquals(5, scene())
        click(R.id.btnContinueReview)
        // One tap on the first bubble lets the six bubbles fly away in turn.
        val bubbles = listOf(R.id.btnChar1, R.id.btnChar2, R.id.btnChar3, R.id.btnChar4, R.id.btnChar5, R.id.btnChar6)
        // Taps whichever bubble is visible first. The 12 seconds of idling give the six bubbles
        // time to leave one after another.
        form.findViewById<View>(bubbles.first { form.findViewById<View>(it).visibility == View.VISIBLE }).performClick()
        idle(12)
        assertEquals("AMAZING!", text(R.id.text_info_1))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.btnContinue1).visibility)

        playChests("c")
        click(R.id.btnContinue2)
        assertEquals(2, scene())
        var sounds = 0
        // Each sound the activity loads asks this provider once, so sounds counts the loads.
        // MediaInfo(100, 0) gives a 100 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { sounds++; ShadowMediaPlayer.MediaInfo(100, 0) }
        repeat(6) {
            // The speakers under the two pictures say their words.
            val before = sounds
            click(R.id.btnScene3Sound1)
            click(R.id.btnScene3Sound2)
            // Each speaker tap must load exactly one sound, so a round adds 2.
            assertEquals(before + 2, sounds)
            click(R.id.btnScene3Pic1)
            idle(1)
            // The right picture is not known in advance. If Pic1 shows the wrong message, Pic2
            // must be the right one.
            if (text(R.id.text_scene3_result) == "WRONG - TRY AGAIN") {
                click(R.id.btnScene3Pic2)
                idle(1)
            }
            assertTrue(text(R.id.text_scene3_result).startsWith("c"))
            idle(3)
        }
        assertEquals("Complete", text(R.id.text_scene3_result))

        click(R.id.btnContinue3)
        playGrid("c")
        click(R.id.btnContinue4)
        assertEquals(6, scene())
        // Two questions (A and B): a wrong letter turns red and the question waits.
        val letters = listOf(R.id.btnLetter1, R.id.btnLetter2, R.id.btnLetter3, R.id.btnLetter4)
        var taps = 0
        // Cycles through the four letter buttons until the next panel appears. The cap of 40 taps
        // makes a stuck scene fail at the assertion below instead of looping forever.
        while (form.findViewById<View>(R.id.lnrNextListening).visibility != View.VISIBLE && taps < 40) {
            click(letters[taps++ % 4])
            idle(3)
        }
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.lnrNextListening).visibility)
        // At level 3 the ABC course progress is saved as 3 once listening ends.
        assertEquals(3, UserPrefs.getAbcCourse(form))

        click(R.id.btnContinueListening)
        assertEquals(4, scene())
        val before = UserPrefs.getScore(form)
        click(R.id.btnGiftBox2)
        // The label reads like "+45 Points", which parses to 45. The gift must add exactly that
        // amount to the score and store one sticker.
        val points = text(R.id.textPoint2).removePrefix("+").removeSuffix(" Points").toInt()
        assertTrue(points in 30..60)
        assertEquals(before + points, UserPrefs.getScore(form))
        assertEquals(1, AppUtils.getProgressDatabase()!!.stickerCounts.size)
        idle(4)
        assertEquals(View.VISIBLE, form.findViewById<Button>(R.id.btnContinueReward).visibility)

        click(R.id.btnContinueReward)
        // Continue adds 60 more points and opens the completion screen with course_type 0 and the
        // letter as its title.
        assertEquals(before + points + 60, UserPrefs.getScore(form))
        val started = shadowOf(form).nextStartedActivity
        assertEquals(CongratCompletionForm::class.java.name, started.component!!.className)
        assertEquals(0, started.getIntExtra("course_type", -1))
        assertEquals("C", started.getStringExtra("course_title"))
        // A second tap must not add the 60 points again.
        click(R.id.btnContinueReward)
        assertEquals(before + points + 60, UserPrefs.getScore(form))
    }

    @Test
    fun letterBSavesAtTheGridAndSkipsListening() {
        // The test taps Continue3 directly and then expects the grid scene. At level 2 the course
        // is saved as 2 at the grid, and Continue4 leads to the gift scene 4 instead of listening.
        start("B", 2)
        click(R.id.btnContinue3)
        playGrid("b")
        assertEquals(2, UserPrefs.getAbcCourse(form))
        click(R.id.btnContinue4)
        assertEquals(4, scene())
    }
}
