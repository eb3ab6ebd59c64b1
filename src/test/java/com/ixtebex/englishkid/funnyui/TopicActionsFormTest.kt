/*
 * Checks the topic menu. It covers the title and labels in English and Spanish, and a progress bar
 * driven by words stored under menu "5". It checks that each game row starts its game with the
 * topic name and that some rows add their own extras. It also checks the bookmark toggle, whose
 * state must show in the bookmark view of FunController, and which rows are locked for given
 * topics. Words are inserted with insertWord before the menu opens, so the form reads them when it
 * is built.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import ads.rate.AppUtils
import ads.rate.TopicEntry
import ads.rate.UserPrefs
import ads.rate.VocabCard
import com.ixtebex.englishkid.FunController
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicActionsFormTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    private fun open(topic: String): TopicActionsForm =
        Robolectric.buildActivity(TopicActionsForm::class.java, Intent(app, TopicActionsForm::class.java).putExtra("Topic", topic)).setup().get()

    @Test
    fun menuShowsProgressOpensGamesAndKeepsTheBookmark() {
        val db = AppUtils.getProgressDatabase()!!
        // Two words stored for topic "animals" under menu "5" must give the easy listening bar a
        // progress of 2.
        db.insertWord(VocabCard(app, "zebra", "", "zebra", "zebra"), "animals", "5")
        db.insertWord(VocabCard(app, "lion", "", "lion", "lion"), "animals", "5")
        val form = open("Animals")
        assertEquals("ANIMALS", form.findViewById<TextView>(R.id.form_title).text.toString())
        assertEquals("Listening", form.findViewById<TextView>(R.id.textListening).text.toString())
        // The bar's maximum is the topic's total word count.
        val total = AppUtils.getWordCount(app, "Animals")
        val bar = form.findViewById<ProgressBar>(R.id.prListeningEasy)
        assertEquals(total, bar.max)
        assertEquals(2, bar.progress)
        // The percentage is 2 × 100 / total, rounded. For example, a total of 20 gives "10%".
        // Math.round on a double returns a Long, so no decimal point is shown.
        assertEquals(Math.round(200.0 / total).toString() + "%", form.findViewById<TextView>(R.id.pvListeningEasy).text.toString())

        val games = mapOf(
            R.id.relDictionary to ObjectListForm::class.java, R.id.relPronunciation to SpeakNewForm::class.java,
            R.id.relDictation to DictationForm::class.java, R.id.relPickAPicture to PicturePickForm::class.java,
            R.id.relListeningEasy to GameEasyForm::class.java, R.id.relListeningMedium to GameMediumForm::class.java,
            R.id.relListeningHard to GameHardForm::class.java, R.id.rel1Pic1Word to WordGameForm::class.java,
            R.id.relShuffledWord to ShuffledWordForm::class.java, R.id.relHangman to HangmanForm::class.java,
            R.id.relVocabQuiz to VocabQuizForm::class.java, R.id.relSoundMatchEasy to MatchGameForm::class.java,
            R.id.relSoundMatchMedium to MatchGameNewForm::class.java, R.id.relWordBalloonEasy to WordBalloonForm::class.java,
            R.id.relWordBalloonMedium to WordBalloonForm::class.java, R.id.relWordPicMatch to WordMatchingForm::class.java,
            R.id.relPicMatch to PictureMemoryForm::class.java, R.id.relOddOneOut to OddOneOutForm::class.java,
            R.id.relMathHalves to MatchTheHalvesForm::class.java, R.id.relPuzzle to PuzzleGameForm::class.java
        )
        // Each click is followed by taking its started intent, so every game is paired with its
        // own intent.
        for ((row, game) in games) {
            form.findViewById<View>(row).performClick()
            val started = shadowOf(form).nextStartedActivity
            assertEquals(game.name, started.component!!.className)
            assertEquals("Animals", started.getStringExtra("Topic"))
        }
        form.findViewById<View>(R.id.relWordBalloonMedium).performClick()
        // The medium balloon game passes a position count of 2.
        assertEquals(2, shadowOf(form).nextStartedActivity.getIntExtra("poscount", 0))
        form.findViewById<View>(R.id.relPicMatch).performClick()
        // The picture match game is opened with 8 words.
        assertEquals(8, shadowOf(form).nextStartedActivity.getIntExtra("words_count", 0))

        form.findViewById<ImageButton>(R.id.btnBookmark).performClick()
        assertTrue(db.isBookmarked("Animals"))
        // FunController opened with bookmarked = true lists the bookmarked topics, and Animals
        // must come first.
        val grid = Robolectric.buildActivity(FunController::class.java, Intent(app, FunController::class.java).putExtra("bookmarked", true))
            .setup().get().findViewById<GridView>(R.id.gridView)
        assertEquals("Animals", (grid.adapter.getItem(0) as TopicEntry).topicName)
        // A second tap must remove the bookmark.
        form.findViewById<ImageButton>(R.id.btnBookmark).performClick()
        assertFalse(db.isBookmarked("Animals"))
    }

    @Test
    fun lockedGamesOfATopicDoNotOpen() {
        val form = open("Colors")
        // For Colors, the puzzle's locked overlay shows and the row itself is disabled, while
        // Hangman stays open.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.relPuzzleDisabled).visibility)
        assertFalse(form.findViewById<View>(R.id.relPuzzle).isEnabled)
        // English has no word translation either.
        assertFalse(form.findViewById<View>(R.id.relWordTranslation).isEnabled)
        assertTrue(form.findViewById<View>(R.id.relHangman).isEnabled)
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.relHangmanDisabled).visibility)

        val alphabet = open("Alphabet")
        // The Alphabet topic hides this row entirely (GONE) and disables Hangman.
        assertEquals(View.GONE, alphabet.findViewById<View>(R.id.rel8).visibility)
        assertFalse(alphabet.findViewById<View>(R.id.relHangman).isEnabled)

        // In Spanish the title and labels are translated, and the word translation game becomes
        // available.
        UserPrefs.setLanguage(app, "es")
        val spanish = open("Animals")
        assertEquals("LOS ANIMALES", spanish.findViewById<TextView>(R.id.form_title).text.toString())
        assertEquals("Escuchar", spanish.findViewById<TextView>(R.id.textListening).text.toString())
        spanish.findViewById<View>(R.id.relWordTranslation).performClick()
        assertEquals(WordTranslationQuizForm::class.java.name, shadowOf(spanish).nextStartedActivity.component!!.className)
    }
}
