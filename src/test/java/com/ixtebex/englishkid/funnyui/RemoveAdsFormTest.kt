/*
 * Tests the remove-ads purchase screen against TestStore, a billing test store whose products and
 * purchases each test sets before the form opens. Every test resets the store, starts a local
 * AppServer, opens the form and idles the main looper. tearDown resets the store and finishes the
 * server, so no state carries over to the next test. The result is read from the hide-ads flag in
 * UserPrefs, from which panel is visible, and from the leaderboard, whose banner container only
 * gets a child while ads are not hidden.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.UserPrefs
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.TestStore
import com.ixtebex.englishkid.R
import com.ixtebex.englishkid.TestData
import com.ixtebex.englishkid.finish
import com.ixtebex.englishkid.server.AppServer
import com.ixtebex.englishkid.startServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoveAdsFormTest {
    private lateinit var server: AppServer
    /**
     * A getter, so each use reads the current application object.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestData.install()
        TestStore.reset()
        // Started before every test and finished in tearDown.
        server = startServer()
    }

    @After
    fun tearDown() {
        TestStore.reset()
        server.finish()
    }

    private fun open(): RemoveAdsForm {
        val a = Robolectric.buildActivity(RemoveAdsForm::class.java, Intent(app, RemoveAdsForm::class.java)).setup().get()
        // Runs the work the form posted to the main looper during setup, so the store answers are
        // on screen before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        return a
    }

    private fun RemoveAdsForm.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The banner container of the global board: a banner is tried there unless ads are hidden. */
    private fun leaderboardBanners(): Int {
        val board = Robolectric.buildActivity(LeaderboardActivity::class.java, Intent(app, LeaderboardActivity::class.java)).setup().get()
        // 1 when a banner view was added to the board, 0 when none was.
        return board.findViewById<LinearLayout>(R.id.adViewContainer).childCount
    }

    @Test
    fun withoutTheProductInTheStoreTheScreenStaysUnavailable() {
        val a = open()
        // With no product in the store, the loading text stays and neither the buy panel nor the
        // purchased panel appears.
        assertEquals(true, a.shown(R.id.txtLoading))
        assertEquals(false, a.shown(R.id.relRemoveAds))
        assertEquals(false, a.shown(R.id.lnrPurchased))
        assertEquals(0, UserPrefs.getHideAds(a))
    }

    @Test
    fun buyingShowsThePriceAndOnlyAPurchaseHidesTheAds() {
        TestStore.addProduct("remove_ads", "Remove ads", "$1.99")
        val a = open()
        assertEquals("Remove ads", a.findViewById<TextView>(R.id.txtProductTitle).text.toString())
        assertEquals("$1.99", a.findViewById<TextView>(R.id.txtProductPrice).text.toString())
        assertEquals(true, a.shown(R.id.relRemoveAds))

        a.findViewById<View>(R.id.relRemoveAds).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A tap only starts the purchase flow; the flag stays 0 and a banner is still placed until
        // the store reports a purchase.
        assertEquals(0, UserPrefs.getHideAds(a))
        assertEquals(false, a.shown(R.id.lnrPurchased))
        assertEquals(1, leaderboardBanners())

        TestStore.purchase("remove_ads")
        shadowOf(Looper.getMainLooper()).idle()
        // A purchase reported while the form is open sets the flag to 1 and switches to the
        // purchased panel.
        assertEquals(1, UserPrefs.getHideAds(a))
        assertEquals(true, a.shown(R.id.lnrPurchased))
    }

    @Test
    fun restoreFindsTheOwnedPurchaseAndTheBannersStayHidden() {
        TestStore.addProduct("remove_ads", "Remove ads", "$1.99")
        TestStore.purchase("remove_ads")
        val a = open()
        // A purchase the store already holds is found when the form opens, without any tap.
        assertEquals(1, UserPrefs.getHideAds(a))
        assertEquals(true, a.shown(R.id.lnrPurchased))
        assertEquals(false, a.shown(R.id.relRemoveAds))
        assertEquals(0, leaderboardBanners())
    }

    @Test
    fun anotherProductDoesNotRemoveTheAds() {
        TestStore.addProduct("remove_ads", "Remove ads", "$1.99")
        // Owning a product with another id leaves the flag at 0 and the buy panel shown.
        TestStore.purchase("coins_100")
        val a = open()
        assertEquals(0, UserPrefs.getHideAds(a))
        assertEquals(true, a.shown(R.id.relRemoveAds))
        assertEquals(false, a.shown(R.id.lnrPurchased))
    }
}
