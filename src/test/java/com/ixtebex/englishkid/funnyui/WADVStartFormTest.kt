/*
 * Tests the word adventure path, whose progress lives in the progress database under
 * WORD_ADVENTURE_PROGRESS. open() saves the progress before building the form, because the form
 * reads it while it is being set up. Reached steps show their word and reopen as reviews, while
 * the next step is labelled "LET'S GO". Continue starts the game of the current step by its type.
 * One test wins a game and then checks that the form, paused and resumed, shows the path moved on.
 */
package com.ixtebex.englishkid.funnyui

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserVar
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WADVStartFormTest {
    @Before
    fun setUp() = TestData.install()

    private fun open(progress: Int): WADVStartForm {
        AppUtils.getProgressDatabase()!!.upsertUserVar(UserVar.WORD_ADVENTURE_PROGRESS, progress.toString())
        return Robolectric.buildActivity(WADVStartForm::class.java).setup().get()
    }

    private fun row(form: WADVStartForm, position: Int): Button {
        val list = form.findViewById<ListView>(R.id.lstList)
        // Each row of the list holds the button of one step of the path.
        return list.adapter.getView(position, null, list).findViewById(R.id.btnWord)
    }

    @Test
    fun pathOpensEachStepByItsTypeAndReviewsReachedSteps() {
        val start = open(0)
        // At progress 0 the list shows two rows: the current step and one blank step after it.
        assertEquals(2, start.findViewById<ListView>(R.id.lstList).adapter.count)
        assertEquals("LET'S GO", row(start, 0).text.toString())
        assertEquals("", row(start, 1).text.toString())
        row(start, 1).performClick()
        // A blank step that has not been reached starts nothing.
        assertNull(shadowOf(start).nextStartedActivity)
        start.findViewById<Button>(R.id.btnContinue).performClick()
        val dictation = shadowOf(start).nextStartedActivity
        assertEquals(DictationForm::class.java.name, dictation.component!!.className)
        assertEquals("cat", dictation.getStringExtra("wadv_word"))
        // The dictation gets the adventure id as an Int extra.
        assertEquals(1, dictation.getIntExtra("wadv_adventure_id", 0))

        val later = open(2)
        assertEquals("cat", row(later, 0).text.toString())
        row(later, 0).performClick()
        val review = shadowOf(later).nextStartedActivity
        assertEquals(WADVReviewForm::class.java.name, review.component!!.className)
        assertEquals("cat", review.getStringExtra("wadv_word"))
        // The review gets the adventure id as a String, so reading it with getIntExtra would give
        // the default value.
        assertEquals("1", review.getStringExtra("wadv_adventure_id"))
        row(later, 2).performClick()
        assertEquals(ShuffledWordForm::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)

        val memory = open(3)
        memory.findViewById<Button>(R.id.btnContinue).performClick()
        val picture = shadowOf(memory).nextStartedActivity
        assertEquals(PictureMemoryForm::class.java.name, picture.component!!.className)
        // The memory game is told by a flag that it came from the path, and it gets its words as
        // one comma-joined string.
        assertTrue(picture.getBooleanExtra("called_from_wadv", false))
        assertEquals("cat,dog,lion,zebra,horse,cow", picture.getStringExtra("wadv_words"))
    }

    @Test
    fun aWonWordGameStepMovesThePathOn() {
        AppUtils.getProgressDatabase()!!.upsertUserVar(UserVar.WORD_ADVENTURE_PROGRESS, "1")
        val controller = Robolectric.buildActivity(WADVStartForm::class.java).setup()
        val form = controller.get()
        form.findViewById<Button>(R.id.btnContinue).performClick()
        // Progress 1 makes Continue start the word game, which is then built from that Intent.
        val game = Robolectric.buildActivity(WordGameForm::class.java, shadowOf(form).nextStartedActivity).setup().get()
        val tiles = listOf(R.id.charsContainer1, R.id.charsContainer2).map { game.findViewById<LinearLayout>(it) }
            .flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } }
        for (letter in "DOG") tiles.first { it.text.toString() == letter.toString() }.performClick()
        // Pausing and resuming makes the form show the progress that the won game saved.
        controller.pause().resume()
        assertEquals("dog", row(form, 1).text.toString())
        assertEquals("LET'S GO", row(form, 2).text.toString())
    }

    @Test
    fun theEndOfThePathSaysComingSoon() {
        val form = open(5)
        // At progress 5 there is no step left to start, so Continue is hidden and row 5 reads
        // "Coming soon".
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.btnContinue).visibility)
        assertEquals("Coming soon", row(form, 5).text.toString())
    }
}
