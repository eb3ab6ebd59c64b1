/*
 * Tests the hard picture game with six pictures for the Animals topic. The right pick scores 4
 * points, records the word under level "7", shows the word, and the next round puts back the
 * prompt. Letting every round time out ends with the max-level dialog, whose yes button closes the
 * activity. TestData.settle() runs after each test.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameHardFormTest {
    @Before
    fun setUp() = TestData.install()

    @After
    fun tearDown() = TestData.settle()

    private fun start(): GameHardForm {
        val intent = Intent(RuntimeEnvironment.getApplication(), GameHardForm::class.java).putExtra("Topic", "Animals")
        return Robolectric.buildActivity(GameHardForm::class.java, intent).setup().get()
    }

    /**
     * The six picture buttons. Their tags mark the answer, "1" for right and "0" for wrong.
     */
    private fun pictures(a: GameHardForm) =
        listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5, R.id.imgPic6).map { a.findViewById<ImageButton>(it) }

    @Test
    fun rightPictureScoresRecordsTheWordAndTheNextRoundComes() {
        val a = start()
        val score = UserPrefs.getScore(a)
        val wrong = pictures(a).first { it.tag == "0" }
        wrong.performClick()
        a.findViewById<Button>(R.id.btnCheck).performClick()
        assertEquals(score, UserPrefs.getScore(a))

        pictures(a).first { it.tag == "1" }.performClick()
        a.findViewById<Button>(R.id.btnCheck).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(score + 4, UserPrefs.getScore(a))
        // After a right pick, txtInfo1 shows the answered word. The next round replaces it with
        // the prompt.
        val word = a.findViewById<TextView>(R.id.txtInfo1).text.toString()
        val animals = AppUtils.getTopicWords(a, "Animals").map { it.word }
        assertTrue(word in animals)
        // Exactly one word, the one shown, is recorded under the lowercased topic and level "7".
        assertEquals(listOf(word), AppUtils.getProgressDatabase()!!.getWords("animals", "7"))

        // Sleeping past the real delay of the next round and then idling brings the prompt back.
        Thread.sleep(1700)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Listen & Pick the right image", a.findViewById<TextView>(R.id.txtInfo1).text.toString())
    }

    @Test
    fun timeRunningOutOnEveryWordShowsTheMaxLevelDialog() {
        val a = start()
        // Idles 121 s for every word, which is longer than each round's limit, so every round ends
        // unanswered.
        repeat(AppUtils.getWordCount(a, "Animals")) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)) }
        // Checks only the last shown dialog whose base context is this activity.
        val dialog = ShadowDialog.getShownDialogs().last { (it.context as android.content.ContextWrapper).baseContext === a }
        assertEquals("You've finished the max level.", dialog.findViewById<TextView>(R.id.txtInfoMessage).text.toString())
        dialog.findViewById<Button>(R.id.btnYES).performClick()
        assertTrue(a.isFinishing)
    }
}
