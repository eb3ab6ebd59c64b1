/*
 * Robolectric test of CompoundWordForm with no extras. It plays both compound words: it taps the
 * picture for the first part, checks that tapping it again and tapping a wrong picture change
 * nothing, then taps the second part. It then checks the joined word, the started sound, the
 * result panel, the score gain and the closing BACK button. Pictures are found by their tag, which
 * holds the word they show.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import ads.rate.UserPrefs
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CompoundWordFormTest {
    private lateinit var activity: CompoundWordForm

    private fun pictures() = listOf(R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4)
        .map { activity.findViewById<ImageButton>(it) }

    /**
     * Clicks the first picture tagged with the word and returns it, so the caller can check its
     * background afterwards.
     */
    private fun pick(word: String) = pictures().first { it.tag == word }.also { it.performClick() }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun picksBothPartsOfEachCompoundWord() {
        TestData.install()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val app = RuntimeEnvironment.getApplication()
        // CuteLessonsForm, lesson 13: no extras.
        activity = Robolectric.buildActivity(CompoundWordForm::class.java, Intent(app, CompoundWordForm::class.java)).setup().get()
        val score = UserPrefs.getScore(app)
        val done = HashSet<String>()
        repeat(2) {
            val first = text(R.id.txtCompound)
            // The prompt shows the first part. For example, "rain" gives "rainbow", whose second
            // part after removePrefix is "bow", and any other prompt gives "football" with "ball".
            val compound = if (first == "rain") "rainbow" else "football"
            val second = compound.removePrefix(first)
            val firstPicture = pick(first)
            assertEquals(second, text(R.id.txtCompound))
            // The first part tapped again is ignored: it stays marked right.
            firstPicture.performClick()
            assertEquals(Color.parseColor("#99F7A9"), (firstPicture.background as ColorDrawable).color)

            // A wrong pick is marked red and changes nothing.
            val wrong = pictures().first { it.tag != first && it.tag != second }
            wrong.performClick()
            assertEquals(Color.parseColor("#F79178"), (wrong.background as ColorDrawable).color)
            assertEquals(second, text(R.id.txtCompound))

            pick(second)
            assertEquals(compound, text(R.id.txtCompoundWord))
            // Reads the activity's private "mp" player by reflection. STARTED means the finished
            // word's sound was played.
            val sound = ReflectionHelpers.getField<MediaPlayer>(activity, "mp")
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).state)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relCompound).visibility)
            done.add(compound)
            activity.findViewById<Button>(R.id.btnNext).performClick()
        }
        assertEquals(setOf("rainbow", "football"), done)
        // Each finished word adds one point, so two words add 2.
        assertEquals(score + 2, UserPrefs.getScore(app))
        assertTrue(text(R.id.txtCompound).startsWith("GOOD JOB!"))
        val next = activity.findViewById<Button>(R.id.btnNext)
        // Once both words are done, Next reads BACK and tapping it finishes the activity.
        assertEquals("BACK", next.text.toString())
        next.performClick()
        assertTrue(activity.isFinishing)
    }
}
