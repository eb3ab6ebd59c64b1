/*
 * Robolectric tests that open the story detail screen through intent extras and check its text,
 * the item it remembers as last visited, audio playback through Robolectric's mocked media player,
 * and the dialog shown when there is no network. Each test starts from TestData.install() and
 * builds the screen with start(). The first test registers media info for the stream before the
 * screen opens, so the mocked player can prepare it when Play is tapped.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.widget.ImageButton
import android.widget.SeekBar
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FableDetailFormTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestData.install()

    /**
     * Passes the same id as both "fileID" and "imageName" and a fixed title. setup() takes the
     * activity through create, start and resume, so the views are filled before it is returned.
     */
    private fun start(fileId: String, libraryId: Int) = Robolectric.buildActivity(FableDetailForm::class.java,
        Intent(app, FableDetailForm::class.java).putExtra("fileID", fileId).putExtra("imageName", fileId)
            .putExtra("library_id", libraryId).putExtra("title", "Story")).setup().get()

    @Test
    fun showsTheStoryAndPlaysItsAudioWithTheSeekBar() {
        val uri = Uri.parse("https://media.example/e4k_moral_stories/2.mp3")
        // ShadowMediaPlayer only knows sources registered under the exact data source the player
        // is given, including this header map. MediaInfo(60000, 0) means a 60 s duration with no
        // preparation delay, and 60000 is what the seek bar max reports later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri, hashMapOf("User-Agent" to "Mozilla/5.0")),
            ShadowMediaPlayer.MediaInfo(60000, 0))
        val activity = start("2", 7)
        assertTrue(activity.findViewById<TextView>(R.id.txtContent).text.startsWith("A boy shouted"))
        // With library 7 the id is saved as the last visited moral story. The second test shows
        // that library 4 saves it in the id list instead.
        assertEquals("2", UserPrefs.getLastVisitedMoralStory(app))

        val play = activity.findViewById<ImageButton>(R.id.btnPlay)
        play.performClick()
        // Idling 300 ms runs the work posted after Play, which sets the seek bar max and switches
        // the button to the stop icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val seekBar = activity.findViewById<SeekBar>(R.id.seekBar)
        assertEquals(60000, seekBar.max)
        assertEquals(R.drawable.stopit, shadowOf(play.drawable).createdFromResId)

        // Calls the listener directly as a user drag (fromUser = true) to 30000 ms. After 200 ms
        // the progress is at least that, because playback keeps moving it forward.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 30000, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(seekBar.progress >= 30000)
        // A second tap pauses playback and brings back the play icon.
        play.performClick()
        assertEquals(R.drawable.playit, shadowOf(play.drawable).createdFromResId)
    }

    @Test
    fun anArticleIsRememberedAndNeedsTheInternetToPlay() {
        val activity = start("rainbow", 4)
        assertTrue(activity.findViewById<TextView>(R.id.txtContent).text.contains("seven colours"))
        assertEquals("rainbow", UserPrefs.getLastVisitedIdList(app))
        assertEquals("", UserPrefs.getLastVisitedMoralStory(app))

        // A null active network makes the screen see no connection. Play then shows the info
        // dialog and leaves the loading text empty.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.findViewById<ImageButton>(R.id.btnPlay).performClick()
        assertEquals("Internet unavailable!", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtInfoMessage).text.toString())
        assertEquals("", activity.findViewById<TextView>(R.id.txtLoading).text.toString())
    }
}
