/*
 * Plays the easy picture game in French for the Animals topic. A wrong pick scores nothing. The
 * right pick gives 2 points and records the word under level "5". Once every word has passed, the
 * end dialog's yes button opens the medium level with the same topic. TestData.settle() runs after
 * each test.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.UserPrefs
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameEasyFormTest {
    @Before
    fun setUp() = TestData.install()

    @After
    fun tearDown() = TestData.settle()

    @Test
    fun rightPictureGivesTwoPointsAndTheEndOffersTheMediumLevel() {
        // Set before the activity starts, so the check button shows the French label.
        UserPrefs.setLanguage(RuntimeEnvironment.getApplication(), "fr")
        val intent = Intent(RuntimeEnvironment.getApplication(), GameEasyForm::class.java).putExtra("Topic", "Animals")
        val a = Robolectric.buildActivity(GameEasyForm::class.java, intent).setup().get()
        assertEquals("Vérifier", a.findViewById<Button>(R.id.btnCheck).text.toString())
        val pictures = listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3).map { a.findViewById<ImageButton>(it) }
        val score = UserPrefs.getScore(a)
        // Picture tags mark the answer: "1" is right and "0" is wrong.
        pictures.first { it.tag == "0" }.performClick()
        a.findViewById<Button>(R.id.btnCheck).performClick()
        assertEquals(score, UserPrefs.getScore(a))

        pictures.first { it.tag == "1" }.performClick()
        a.findViewById<Button>(R.id.btnCheck).performClick()
        assertEquals(score + 2, UserPrefs.getScore(a))
        // Learned words are stored under the lowercased topic and level key "5".
        assertEquals(1, AppUtils.getProgressDatabase()!!.getWords("animals", "5").size)
        // The next round comes after a real delay, so the test sleeps past it and then runs the
        // looper.
        Thread.sleep(1700)
        shadowOf(Looper.getMainLooper()).idle()

        // One word was already answered. Idling 91 s for each remaining word lets each round's
        // timer run out, and after the last one the end dialog appears.
        repeat(AppUtils.getWordCount(a, "Animals") - 1) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91)) }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnYES).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(GameMediumForm::class.java.name, next.component!!.className)
        assertEquals("Animals", next.getStringExtra("Topic"))
    }
}
