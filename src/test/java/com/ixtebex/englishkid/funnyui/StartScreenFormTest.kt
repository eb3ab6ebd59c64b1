/*
 * Exercises the home screen under Robolectric. It checks the first-start migration of old data and
 * the later reading of stored progress. It also checks the screen each button opens, with its
 * extras, the language dialog, and the ad flag driven by the billing test store. Finally it checks
 * the update prompt fed by a local HTTP server. open builds the activity and then advances the
 * clock by a second, so work the screen posts at start finishes before any assertion. Because
 * choreographer frames are paused, the endless button animations move only as idle advances the
 * clock. Test purchases are cleared before and after each test so none carries over.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import app.lesson.model.Language
import com.android.billingclient.api.TestStore
import com.ixtebex.englishkid.FunController
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import com.ixtebex.englishkid.finish
import com.ixtebex.englishkid.startServer
import org.junit.After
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartScreenFormTest {
    /**
     * A getter, so every use reads the application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The share text the Share button is expected to carry.
     */
    private val storeLink = "https://play.google.com/store/apps/details?id=com.ixtebex.englishkid"

    /** The home screen's course buttons animate in an endless chain: frames run only as the clock moves. */
    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true)
        TestStore.reset()
    }

    @After
    fun tearDown() = TestStore.reset()

    /**
     * Advances the main looper by one virtual second, which also drives the paused animation
     * frames.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun open(intent: Intent = Intent(app, StartScreenForm::class.java)): StartScreenForm {
        val form = Robolectric.buildActivity(StartScreenForm::class.java, intent).setup().get()
        idle()
        return form
    }

    private fun StartScreenForm.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theFirstStartCopiesTheDatabaseMovesTheOldDataAndShowsTheIntroChoices() {
        // Old-style progress in key=value lines. It must be read into the preferences and the file
        // deleted.
        File(app.filesDir, "instance.txt").writeText("user_name=Lina\nscore=12\ngifts=2\n")
        // An old preference key whose value must end up as the ABC course.
        app.getSharedPreferences("user_instance_data", 0).edit().putInt("user_instance_data_abc_course", 3).commit()
        // Extras passed on from the intro choose the language and the avatar.
        val intent = Intent(app, StartScreenForm::class.java).putExtra("langid_intro", "es").putExtra("avatar_intro", "owl")
        val form = open(intent)
        assertFalse(File(app.filesDir, "instance.txt").exists())
        assertEquals("es", UserPrefs.getLanguage(form))
        assertEquals("owl", UserPrefs.getUserAvatar(form))
        assertEquals(3, UserPrefs.getAbcCourse(form))
        // Expected in order: the migrated name, score and gifts, the language name in English, and
        // two labels already in Spanish.
        assertEquals(listOf("Lina", "12", "2", "Spanish", "Aprender", "Clasificación"),
            listOf(R.id.textWelcome, R.id.textScore, R.id.textGifts, R.id.txtLanguage, R.id.btnStart, R.id.boardText).map { form.text(it) })
        // The gift button shows because two gifts were migrated.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.btnGift).visibility)
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("data.db").path, null, SQLiteDatabase.OPEN_READONLY)
        // Counts how many of the three named tables the copied database holds. 3 means all of them
        // are present.
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('Stickers', 'StickersV2', 'Data2')", null).use { it.count }
        db.close()
        assertEquals(3, tables)
    }

    @Test
    fun aLaterStartKeepsTheStoredProgress() {
        // The first open does the first-start setup. The second open must then read the score set
        // in between, not reset it.
        open()
        UserPrefs.setScore(app, 40)
        val form = open()
        assertEquals("40", form.text(R.id.textScore))
        // With no name stored, the welcome falls back to "Hello". With no gifts, the gift button
        // stays hidden.
        assertEquals("Hello", form.text(R.id.textWelcome))
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.btnGift).visibility)
    }

    @Test
    fun eachButtonOpensItsScreenWithItsExtras() {
        TestData.install()
        val form = open()
        // Pairs each clickable view with the activity class its click must start.
        val targets = listOf(
            R.id.btnStart to FunController::class.java, R.id.btnBookmarks to FunController::class.java,
            R.id.btnLearnMaths to LibraryForm::class.java, R.id.btnWADV to WADVStartForm::class.java,
            R.id.btnMore to CuteLessonsForm::class.java, R.id.btnExpressions to ExpressionMapForm::class.java,
            R.id.btnTrace to TracingLetterForm::class.java, R.id.btnABCCourse to ABCMapForm::class.java,
            R.id.btnVocabCourse to VocabMapForm::class.java, R.id.btnPreschoolVocabCourse to VocabMapForm::class.java,
            R.id.btnExpressionCourse to VocabMapForm::class.java, R.id.btnNumberCourse to NumberMapForm::class.java,
            R.id.btnWordDetective to FindWordViaClueForm::class.java, R.id.btnWordAdventure to SpeakingTopicsForm::class.java,
            R.id.btnUnlimitedMatch to PictureMemoryForm::class.java, R.id.btnStickers to StickersForm::class.java,
            R.id.btnStoryBuilding to LessonBuilderListForm::class.java, R.id.btnNoAds to RemoveAdsForm::class.java,
            R.id.btnAvatar to UserNameActivity::class.java, R.id.relSignin to UserNameActivity::class.java,
            R.id.relBoard to LeaderboardActivity::class.java, R.id.relGame to MathsForm::class.java,
            R.id.relAllWords to WordListActivity::class.java, R.id.btnGrammar to GrammarForm::class.java,
            R.id.btnGift to GetStickersForm::class.java
        )
        // nextStartedActivity removes the intent it returns, so clicking one view at a time pairs
        // each intent with its own button. The map keeps every intent for the extra checks below.
        val started = targets.associate { (id, target) ->
            form.findViewById<View>(id).performClick()
            val next = shadowOf(form).nextStartedActivity
            assertEquals(target.name, next.component!!.className)
            id to next
        }
        // The fallback is true, so reading false proves the extra was set explicitly.
        assertEquals(false, started[R.id.btnStart]!!.getBooleanExtra("bookmarked", true))
        assertEquals(true, started[R.id.btnBookmarks]!!.getBooleanExtra("bookmarked", false))
        // The three vocabulary courses pass levels 2, 1 and 0 respectively.
        assertEquals(listOf(2, 1, 0), listOf(R.id.btnVocabCourse, R.id.btnPreschoolVocabCourse, R.id.btnExpressionCourse)
            .map { started[it]!!.getIntExtra("level", -1) })
        val match = started[R.id.btnUnlimitedMatch]!!
        assertEquals(listOf<Any?>(true, 6, "-u-"),
            listOf(match.getBooleanExtra("is_unlimited_match", false), match.getIntExtra("words_count", 0), match.getStringExtra("Topic")))

        // Share must open a chooser that wraps a plain intent carrying the store link.
        form.findViewById<View>(R.id.btnShare).performClick()
        val chooser = shadowOf(form).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(storeLink, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theLanguageDialogChangesTheLanguageAndTheLabelsReload() {
        TestData.install()
        val form = open()
        assertEquals(listOf("English", "Learn"), listOf(form.text(R.id.txtLanguage), form.text(R.id.btnStart)))
        form.findViewById<View>(R.id.txtLanguage).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.lstList)
        // The French row is found by its langId rather than by a fixed position in the list.
        val french = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Language).langId == "fr" }
        list.adapter.getView(french, null, list).findViewById<Button>(R.id.btnLanguage).performClick()
        // Lets the language change and the label reload run before the texts are read.
        idle()
        assertEquals("fr", UserPrefs.getLanguage(form))
        assertEquals(listOf("French", "Apprendre", "Classement"),
            listOf(form.text(R.id.txtLanguage), form.text(R.id.btnStart), form.text(R.id.boardText)))
    }

    @Test
    fun adsStayForAnUnpaidUserAndGoAfterTheRemoveAdsPurchase() {
        TestData.install()
        // A stale "no ads" flag is set first. After start-up the billing check finds no purchase
        // and must bring it back to 0.
        UserPrefs.setHideAds(app, 1)
        val controller = Robolectric.buildActivity(StartScreenForm::class.java, Intent(app, StartScreenForm::class.java)).setup()
        idle()
        assertEquals(0, UserPrefs.getHideAds(app))
        TestStore.purchase("remove_ads")
        // A pause and resume makes the screen check purchases again, and it must now find
        // remove_ads.
        controller.pause().resume()
        idle()
        assertEquals(1, UserPrefs.getHideAds(app))
    }

    @Test
    fun aNewerVersionOnTheServerShowsTheUpdateDialogWhichOpensTheStore() {
        TestData.install()
        val server = startServer()
        try {
            // The server reports a version newer than the app's, which should trigger the update
            // dialog.
            server.setLatestVersion("1.1")
            val form = open()
            // The answer comes on Volley's threads: the clock moves on while waiting for it.
            val end = System.currentTimeMillis() + 10_000
            // Polls in real time, failing after 10 s. Each pass advances the virtual clock and
            // sleeps 20 ms so the network threads can post their answer back.
            while (ShadowDialog.getLatestDialog()?.isShowing != true) {
                assertTrue("no update dialog", System.currentTimeMillis() < end)
                idle()
                Thread.sleep(20)
            }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("New version", dialog.findViewById<TextView>(R.id.txtTitle).text.toString())
            dialog.findViewById<View>(R.id.btnYES).performClick()
            // Yes opens the market URI for the app's package.
            assertEquals("market://details?id=com.ixtebex.englishkid", shadowOf(form).nextStartedActivity.dataString)
        } finally {
            // Stops the server even when an assertion above fails.
            server.finish()
        }
    }
}
