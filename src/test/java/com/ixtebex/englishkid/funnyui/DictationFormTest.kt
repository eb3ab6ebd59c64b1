/*
 * Robolectric tests for DictationForm, where a word is spelled by tapping letter buttons laid out
 * in a FlowLayout. One test enters from the word adventure, checks Clear, the score and the saved
 * adventure progress, and goes on to the review screen. The other enters from a topic, checks the
 * first-letter hint, the saved word, and that Next moves to the next word. Both rely on the media
 * info provider set in setUp so that the form's sounds load.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.UserVar
import ads.rate.VocabCard
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class DictationFormTest {
    /**
     * Set in each test before any helper runs, because the helpers read views from it.
     */
    private lateinit var activity: DictationForm
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestData.install()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    /**
     * Every child of the flow layout is treated as a letter button.
     */
    private fun letters(): List<Button> {
        val flow = activity.findViewById<FlowLayout>(R.id.flowButtons)
        return (0 until flow.childCount).map { flow.getChildAt(it) as Button }
    }

    /**
     * A used button is disabled, so the next enabled button with that letter is picked. This lets
     * a word use the same letter twice.
     */
    private fun tap(letter: Char) = letters().first { it.isEnabled && it.text.toString() == letter.uppercase() }.performClick()

    private fun answer() = activity.findViewById<TextView>(R.id.txtAnswer).text.toString()

    @Test
    fun wordAdventureWordIsSpelledAndGoesOnToTheReview() {
        // WADVStartForm.launchDictation builds this Intent.
        val intent = Intent(app, DictationForm::class.java).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            .putExtra("from_wadv", 1)
            .putExtra("wadv_adventure_id", 12)
            .putExtra("wadv_word", "fox")
            .putExtra("wadv_definition", "A wild animal with a bushy tail.")
            .putExtra("wadv_audio", "fox")
            .putExtra("wadv_image", "fox")
            .putExtra("wadv_translation", "es=zorro")
        activity = Robolectric.buildActivity(DictationForm::class.java, intent).setup().get()
        val score = UserPrefs.getScore(app)
        // The word "fox" is offered among 16 letter buttons in all.
        assertEquals(16, letters().size)

        // A wrong letter, then Clear takes it back and frees its button.
        val wrong = letters().first { it.text.toString() !in listOf("F", "O", "X") }
        wrong.performClick()
        assertFalse(wrong.isEnabled)
        activity.findViewById<View>(R.id.imgClearAnswer).performClick()
        // Clear empties the answer and enables the used button again.
        assertEquals("", answer())
        assertEquals(true, wrong.isEnabled)

        "fox".forEach { tap(it) }
        assertEquals("FOX", answer())
        // A correctly spelled word adds 5 points.
        assertEquals(score + 5, UserPrefs.getScore(app))
        // The adventure id given as the int 12 is stored as the text "12".
        assertEquals("12", AppUtils.getProgressDatabase()!!.getUserVarValue(UserVar.WORD_ADVENTURE_PROGRESS))

        activity.findViewById<Button>(R.id.btnNext).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WADVReviewForm::class.java.name, next.component!!.className)
        assertEquals("fox", next.getStringExtra("wadv_word"))
        // The review screen gets the id as a String extra, not the int this form received.
        assertEquals("12", next.getStringExtra("wadv_adventure_id"))
        assertEquals("es=zorro", next.getStringExtra("wadv_translation"))
    }

    @Test
    fun topicWordIsSpelledWithTheFirstLetterHint() {
        // TopicActionsForm, menu "15".
        val intent = Intent(app, DictationForm::class.java).putExtra("Topic", "Animals")
        activity = Robolectric.buildActivity(DictationForm::class.java, intent).setup().get()
        assertEquals("Animals", activity.findViewById<TextView>(R.id.form_title).text.toString())
        // Reads the private word list by reflection to learn which word comes first.
        val words = ReflectionHelpers.getField<ArrayList<VocabCard>>(activity, "wordList")
        val word = words[0].word
        val score = UserPrefs.getScore(app)

        // Help shows a hint naming the first letter, for example "'C' is the first letter".
        // Tapping the hint writes that letter into the answer.
        activity.findViewById<View>(R.id.btnHelp).performClick()
        val hint = activity.findViewById<Button>(R.id.btnHelpInfo)
        assertEquals("'" + word[0].uppercase() + "' is the first letter", hint.text.toString())
        hint.performClick()
        assertEquals(word[0].uppercase(), answer())

        word.drop(1).forEach { tap(it) }
        assertEquals(word.uppercase(), answer())
        assertEquals(score + 5, UserPrefs.getScore(app))
        // The spelled word is saved under the lower-case topic and "15".
        assertEquals(listOf(word), AppUtils.getProgressDatabase()!!.getWords("animals", "15"))

        activity.findViewById<Button>(R.id.btnNext).performClick()
        // Next clears the answer and moves currentIndex from 0 to 1.
        assertEquals("", answer())
        assertEquals(1, ReflectionHelpers.getField<Int>(activity, "currentIndex"))
    }
}
