/*
 * Robolectric tests for the user name screen, each run against a fresh AppServer. setUp installs
 * the test data before starting the server, and tearDown finishes the server after every test.
 * Each test registers users on the server and drives the screen through its views. It then checks
 * the results in three places: the values stored by UserPrefs, the texts on screen, and the
 * server's own record of each user. Server calls complete asynchronously, so the tests poll with
 * waitUntil before they assert.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import com.ixtebex.englishkid.finish
import com.ixtebex.englishkid.post
import com.ixtebex.englishkid.server.AppServer
import com.ixtebex.englishkid.startServer
import com.ixtebex.englishkid.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserNameActivityTest {
    /**
     * Assigned anew in setUp before every test, so no registered user carries over from one test
     * to the next.
     */
    private lateinit var server: AppServer
    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestData.install()
        server = startServer()
    }

    @After
    fun tearDown() = server.finish()

    /**
     * setup() takes the activity through its lifecycle up to visible, so its views are ready to
     * find and click.
     */
    private fun open(): UserNameActivity =
        Robolectric.buildActivity(UserNameActivity::class.java, Intent(app, UserNameActivity::class.java)).setup().get()

    /** Taps the picture of the avatar at that place of the grid (cat, dog, owl, fox, bear, frog). */
    private fun pickAvatar(a: UserNameActivity, position: Int) {
        val grid = a.findViewById<GridView>(R.id.gridView)
        // The adapter builds a fresh cell with no convertView; clicking its image fires the same
        // listener as a tap in the grid.
        grid.adapter.getView(position, null, grid).findViewById<ImageView>(R.id.image).performClick()
    }

    private fun UserNameActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun registeringGivesTheUserAnIdAndPasscodeFromTheServer() {
        // Ben takes id 1, so the user registered through the screen is expected to get id 2.
        server.register("Ben", "dog")
        val a = open()
        // The padding is there on purpose: the stored name is asserted as the trimmed "Anna".
        a.findViewById<EditText>(R.id.username).setText("  Anna ")
        // In the order cat, dog, owl, fox, position 3 is fox, which is the avatar asserted below.
        pickAvatar(a, 3)
        a.findViewById<Button>(R.id.accept).performClick()
        // Registration returns asynchronously, and a stored id above 0 marks it as done.
        waitUntil { UserPrefs.getUserId(a) > 0 }

        assertEquals(2, UserPrefs.getUserId(a))
        assertEquals("Anna", UserPrefs.getUserName(a))
        assertEquals("fox", UserPrefs.getUserAvatar(a))
        // The passcode field shows the server's passcode with the user id appended, e.g.
        // passcode(2) followed by "2".
        assertEquals(server.passcode(2) + "2", a.text(R.id.passcode))
        assertEquals("Completed", a.text(R.id.info))
        // The server record joins name and avatar with "|" and ends in a field of 0.
        assertEquals("Anna|fox|0", server.describe(2))
    }

    @Test
    fun aRegisteredUserGetsThePasscodeAndEditsNameAndAvatar() {
        server.register("Ben", "dog")
        val id = server.register("Anna", "cat")
        // With an id and name already stored, the screen opens as an existing user and fetches the
        // passcode itself.
        UserPrefs.setUserId(app, id)
        UserPrefs.setUserName(app, "Anna")
        val a = open()
        waitUntil { a.text(R.id.passcode).isNotEmpty() }
        assertEquals(server.passcode(id) + id, a.text(R.id.passcode))

        a.findViewById<EditText>(R.id.username).setText("Annie")
        a.findViewById<Button>(R.id.accept).performClick()
        waitUntil { a.text(R.id.info) == "Completed" }
        // The avatar change is only checked on the server side, so the wait polls describe until
        // both edits have arrived.
        pickAvatar(a, 4)
        waitUntil { server.describe(id) == "Annie|bear|0" }

        assertEquals(id, UserPrefs.getUserId(a))
        assertEquals("Annie", UserPrefs.getUserName(a))
        assertEquals("bear", UserPrefs.getUserAvatar(a))
        // Ben's record is unchanged, which shows that the edits went only to Anna's id.
        assertEquals("Ben|dog|0", server.describe(1))
    }

    @Test
    fun syncRestoresAUsersScoreAndProgressOnAnotherDevice() {
        server.register("Ben", "dog")
        val id = server.register("Carla", "fox")
        // Progress is posted straight to the server, so the sync has values to bring back to the
        // device.
        server.post("getscores_v6.php", "userid=$id&score=120&abccourse=3&vocabcourse=2&preschool=1")
        val a = open()
        // The code is typed in the same form the screen shows it: passcode followed by id.
        a.findViewById<EditText>(R.id.passcode).setText(server.passcode(id) + id)
        a.findViewById<Button>(R.id.btnSync).performClick()
        // The sync asks for confirmation in an AlertDialog, and its positive button confirms.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { UserPrefs.getUserId(a) == id }


        assertEquals("Carla", UserPrefs.getUserName(a))
        assertEquals(120, UserPrefs.getScore(a))
        assertEquals("fox", UserPrefs.getUserAvatar(a))
        assertEquals(3, UserPrefs.getAbcCourse(a))
        assertEquals(1, UserPrefs.getPreschool(a))
        assertEquals(2, UserPrefs.getVocabCourse(a))
        // The restored score and name also appear on the screen, not only in the prefs.
        assertEquals("120", a.text(R.id.score))
        assertEquals("Carla", a.text(R.id.username))
    }

    @Test
    fun aShortNicknameOrAWrongSyncCodeIsRefused() {
        server.register("Ben", "dog")
        val a = open()
        a.findViewById<EditText>(R.id.username).setText("  Al ")
        a.findViewById<Button>(R.id.accept).performClick()
        // "  Al " trims to 2 characters, below the minimum of 3, and is refused at once with no
        // server wait.
        assertEquals("Length between 3 and 20", a.text(R.id.info))

        a.findViewById<EditText>(R.id.passcode).setText("abc")
        // "abc" is refused locally, since the toast is read without waiting.
        a.findViewById<Button>(R.id.btnSync).performClick()
        assertEquals("Incorrect Passcode", ShadowToast.getTextOfLatestToast())

        // Clears the last toast, so the wait below stops only on the toast from this second
        // attempt.
        ShadowToast.reset()
        // User 1's passcode is paired with id 7, which was never registered; it is refused only
        // after the server answers.
        a.findViewById<EditText>(R.id.passcode).setText(server.passcode(1) + "7")
        a.findViewById<Button>(R.id.btnSync).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Incorrect Passcode", ShadowToast.getTextOfLatestToast())
        assertEquals(0, UserPrefs.getUserId(a))
        // No user was created by the refused attempts.
        assertEquals(null, server.describe(2))
    }
}
