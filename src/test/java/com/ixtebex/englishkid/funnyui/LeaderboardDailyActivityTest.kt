/*
 * Robolectric tests for the daily leaderboard. They reuse boardRows and reloadBoard from the
 * global board tests in the same package. Daily points are the third argument of report, and
 * server.nextDay moves the earlier reports onto yesterday's board. The btnToday and btnYesterday
 * tabs switch boards, and the selected tab carries tag "1".
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import com.ixtebex.englishkid.finish
import com.ixtebex.englishkid.server.AppServer
import com.ixtebex.englishkid.startServer
import com.ixtebex.englishkid.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LeaderboardDailyActivityTest {
    private lateinit var server: AppServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestData.install()
        server = startServer()
    }

    @After
    fun tearDown() {
        server.finish()
    }

    private fun open(): LeaderboardDailyActivity {
        val a = Robolectric.buildActivity(LeaderboardDailyActivity::class.java, Intent(app, LeaderboardDailyActivity::class.java)).setup().get()
        // The board loads from the server, so open returns only once the first adapter is set.
        waitUntil { a.list().adapter != null }
        return a
    }

    private fun LeaderboardDailyActivity.list() = findViewById<ListView>(R.id.lstList)

    private fun LeaderboardDailyActivity.click(id: Int) = reloadBoard(list()) { findViewById<View>(id).performClick() }

    @Test
    fun todaysBoardRanksThePointsScoredToday() {
        // Total score is 0, and only the daily points of 40 and 10 count here.
        server.report(server.register("Ann", "cat"), 0, 40)
        server.report(server.register("Ben", "dog"), 0, 10)
        UserPrefs.setUserId(app, server.register("Me", "owl"))
        // A local daily score of 25 ranks between 40 and 10. After opening, the local daily score
        // reads 0.
        UserPrefs.setDailyScore(app, 25)
        val a = open()

        assertEquals(listOf("#|Name|Score", "1|Ann|40", "2|Me|25", "3|Ben|10"), boardRows(a.list()))
        assertEquals("Me #2", a.findViewById<TextView>(R.id.myrank).text.toString())
        assertEquals(0, UserPrefs.getDailyScore(a))
    }

    @Test
    fun yesterdaysBoardPagesOnItsOwn() {
        // Y0..Y100 score 500 down to 400, reported before nextDay, so they make up yesterday's
        // board.
        for (i in 0 until 101) server.report(server.register("Y$i", "cat"), 0, 500 - i)
        server.nextDay()
        val me = server.register("Me", "owl")
        // After the day changes, Me's 7 is the only score for today.
        server.report(me, 0, 7)
        UserPrefs.setUserId(app, me)
        val a = open()
        assertEquals(listOf("#|Name|Score", "1|Me|7"), boardRows(a.list()))

        a.click(R.id.btnYesterday)
        // The header plus ranks 1..100, so Y100 (400) is left alone on page 2.
        assertEquals(101, a.list().adapter.count)
        assertEquals("1|Y0|500", boardRows(a.list(), 2)[1])
        // The tags mark the selected tab: "1" for yesterday, "0" for today.
        assertEquals("1", a.findViewById<View>(R.id.btnYesterday).tag)
        assertEquals("0", a.findViewById<View>(R.id.btnToday).tag)
        a.click(R.id.btnNextPage)
        assertEquals(listOf("#|Name|Score", "101|Y100|400"), boardRows(a.list()))
        a.click(R.id.btnPreviousPage)
        assertEquals("1|Y0|500", boardRows(a.list(), 2)[1])
        // Today's board still shows only Me, so each day pages on its own.
        a.click(R.id.btnToday)
        assertEquals(listOf("#|Name|Score", "1|Me|7"), boardRows(a.list()))
    }

    @Test
    fun shareSendsAPictureOfTheDailyBoard() {
        server.report(server.register("Ann", "cat"), 0, 40)
        val a = open()
        a.findViewById<View>(R.id.btnShare).performClick()
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The daily board's picture gets a file name of its own, separate from the global board's
        // e4k_board.png.
        assertTrue(File(a.cacheDir, "images/e4k_dailyboard.png").length() > 0)
    }

    @Test
    fun aUserWithoutANameIsAskedForOneAndTheSelectedDayDoesNotReload() {
        server.report(server.register("Ann", "cat"), 0, 40)
        val a = open()
        assertEquals(listOf("#|Name|Score", "1|Ann|40"), boardRows(a.list()))
        assertEquals("You need to set your name to submit your score", a.findViewById<TextView>(R.id.info).text.toString())

        // The adapter is kept by reference to prove no reload happens. reloadBoard can't be used
        // here because it waits for a new adapter that should not come.
        val shown = a.list().adapter
        a.findViewById<View>(R.id.btnToday).performClick()
        // Runs the main looper's pending tasks, so any reload posted by the click would already
        // have replaced the adapter.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertSame(shown, a.list().adapter)
    }
}
