/*
 * Robolectric tests for the global leaderboard screen, run against a local AppServer that each
 * test starts and finishes. Each test registers players and reports scores on the server, and may
 * seed UserPrefs with this device's user. It then opens the activity and waits for the first
 * adapter. The checks cover the rows, the "Me" rank label, the highlight on the user's own row,
 * and what was synced back into prefs and onto the server. The two top-level helpers are also used
 * by the daily board tests: boardRows flattens adapter rows into "rank|name|score" strings, and
 * reloadBoard clicks and waits for a different adapter object.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The first rows of a board as rank|name|score, the header first. */
fun boardRows(list: ListView, count: Int = list.adapter.count): List<String> = (0 until count).map {
    // No view is offered for reuse, so every row is built from the adapter. Position 0 is the
    // header, which reads "#|Name|Score".
    val row = list.adapter.getView(it, null, list)
    // The fields are joined in the fixed order rank, name, score, so every expected string must
    // follow that order.
    listOf(R.id.rank, R.id.name, R.id.score).joinToString("|") { id -> row.findViewById<TextView>(id).text }
}

/** Clicks a view and waits until the board shows the server's next answer. */
fun reloadBoard(list: ListView, click: () -> Unit) {
    // The adapter is held by reference from before the click, so the wait below can tell a new
    // answer from the old one.
    val before = list.adapter
    click()
    // The check is by identity (!==), so it ends only once the activity installs a new adapter
    // object. A reload that refilled the same adapter would not satisfy it. The null check covers
    // the list being cleared while the request runs.
    waitUntil { list.adapter != null && list.adapter !== before }
}

@RunWith(RobolectricTestRunner::class)
class LeaderboardActivityTest {
    /**
     * Assigned in setUp before each test and finished in tearDown, so every test gets its own
     * server and player data.
     */
    private lateinit var server: AppServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // TestData is installed first, then the server is started.
        TestData.install()
        server = startServer()
    }

    @After
    fun tearDown() {
        server.finish()
    }

    private fun open(): LeaderboardActivity {
        // setup() drives the activity through create, start and resume. The board fills in later,
        // so open waits for the first adapter before handing the activity back.
        val a = Robolectric.buildActivity(LeaderboardActivity::class.java, Intent(app, LeaderboardActivity::class.java)).setup().get()
        waitUntil { a.findViewById<ListView>(R.id.lstList).adapter != null }
        return a
    }

    private fun LeaderboardActivity.list() = findViewById<ListView>(R.id.lstList)

    /**
     * The button press is wrapped in reloadBoard, so the assertions after each click already see
     * the new page.
     */
    private fun LeaderboardActivity.click(id: Int) = reloadBoard(list()) { findViewById<android.view.View>(id).performClick() }

    @Test
    fun theGlobalBoardRanksTheScoresAndSyncsTheUser() {
        // The second argument of report is the total score and the third the daily score. Ann has
        // 50 and Ben 300.
        server.report(server.register("Ann", "cat"), 50, 0)
        server.report(server.register("Ben", "dog"), 300, 0)
        val me = server.register("Cid", "fox")
        // The server holds 90 for the user, but the local score of 150 is what the board and the
        // server show after opening, so the higher local score is submitted.
        server.report(me, 90, 0)
        // this device knows only the id: name and avatar come back from the server
        UserPrefs.setUserId(app, me)
        UserPrefs.setScore(app, 150)
        // A local daily score of 30 is 0 after opening (checked below).
        UserPrefs.setDailyScore(app, 30)
        val a = open()

        // Ranked by score, highest first: 300, 150, 50.
        assertEquals(listOf("#|Name|Score", "1|Ben|300", "2|Cid|150", "3|Ann|50"), boardRows(a.list()))
        assertEquals("Me #2", a.findViewById<TextView>(R.id.myrank).text.toString())
        // Adapter position 2 is Cid's row because position 0 is the header, so a rank maps
        // directly to the same adapter index.
        val myRow = a.list().adapter.getView(2, null, a.list())
        assertEquals(Color.rgb(177, 255, 106), (myRow.background as ColorDrawable).color)
        // Name and avatar were never set locally, and these checks show they were filled in from
        // the server's record for the id.
        assertEquals("Cid", UserPrefs.getUserName(a))
        assertEquals("fox", UserPrefs.getUserAvatar(a))
        assertEquals(0, UserPrefs.getDailyScore(a))
        assertEquals("150", a.findViewById<TextView>(R.id.score).text.toString())
        assertEquals("Cid|fox|150", server.describe(me))
    }

    @Test
    fun pagesHoldAHundredRanksAndYourPageFindsTheUser() {
        // Players P0..P103 score 1000 down to 897, so P_i has 1000 - i.
        for (i in 0 until 104) server.report(server.register("P$i", "cat"), 1000 - i, 0)
        UserPrefs.setUserId(app, server.register("Me", "owl"))
        // 902 ties P98. P0..P98 take ranks 1..99, so Me is rank 100 and P99 (901) falls to rank
        // 101.
        UserPrefs.setScore(app, 902)
        val a = open()
        // 101 rows: the header plus ranks 1..100, one full page.
        assertEquals(101, a.list().adapter.count)
        assertEquals("1|P0|1000", boardRows(a.list(), 2)[1])
        assertEquals("Me #100", a.findViewById<TextView>(R.id.myrank).text.toString())

        // The second page holds the five remaining ranks, 101..105 (P99..P103).
        a.click(R.id.btnNextPage)
        val secondPage = listOf("#|Name|Score", "101|P99|901", "102|P100|900", "103|P101|899", "104|P102|898", "105|P103|897")
        assertEquals(secondPage, boardRows(a.list()))
        a.click(R.id.btnPreviousPage)
        assertEquals("1|P0|1000", boardRows(a.list(), 2)[1])
        // Paging ahead to page 2 first shows that btnYourPage jumps back to the page holding rank
        // 100.
        a.click(R.id.btnNextPage)
        // rank 100 is the last row of the first page
        a.click(R.id.btnYourPage)
        // Rank 100 sits at adapter index 100, just past the header.
        assertEquals("100|Me|902", boardRows(a.list(), 101)[100])
        a.click(R.id.btnNextPage)
        a.click(R.id.btnTopPage)
        assertEquals("1|P0|1000", boardRows(a.list(), 2)[1])
        // a page past the last one starts the paging again from the top
        a.click(R.id.btnNextPage)
        a.click(R.id.btnNextPage)
        a.click(R.id.btnNextPage)
        assertEquals(secondPage, boardRows(a.list()))
    }

    @Test
    fun shareSendsAPictureOfTheBoardAndTheDailyBoardOpens() {
        server.report(server.register("Ann", "cat"), 50, 0)
        val a = open()
        a.findViewById<android.view.View>(R.id.btnShare).performClick()
        // nextStartedActivity hands out started intents oldest first, so the chooser comes before
        // the daily board intent below.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("e4k_board.png"))
        // The picture is written under cacheDir/images and must not be empty.
        assertTrue(File(a.cacheDir, "images/e4k_board.png").length() > 0)

        a.findViewById<android.view.View>(R.id.btnDailyBoard).performClick()
        assertEquals(LeaderboardDailyActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun aUserWithoutANameIsAskedForOneAndAFailedRequestSaysSo() {
        // No user id is set in prefs, so this device has no name.
        server.report(server.register("Ann", "cat"), 50, 0)
        val a = open()
        assertEquals(listOf("#|Name|Score", "1|Ann|50"), boardRows(a.list()))
        assertEquals("You need to set your name to submit your score", a.findViewById<TextView>(R.id.info).text.toString())
        // Without a name the label shows no rank number.
        assertEquals("Me#", a.findViewById<TextView>(R.id.myrank).text.toString())

        server.stop()
        // performClick is used directly, not click(), because the failure shows up in the info
        // text rather than as a new adapter.
        a.findViewById<android.view.View>(R.id.btnNextPage).performClick()
        waitUntil { a.findViewById<TextView>(R.id.info).text.startsWith("Error") }
        assertEquals("Error. Please check your internet connection.", a.findViewById<TextView>(R.id.info).text.toString())
    }
}
