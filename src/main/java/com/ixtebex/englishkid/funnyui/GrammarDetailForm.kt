/*
 * Shows one grammar lesson as formatted text: onCreate reads the chosen language, sets the title
 * from the intent, hides the score area and then calls loadContent. loadContent picks a text asset
 * for the grammar id, preferring a folder for the chosen language when AppUtils lists that
 * language. It then parses the asset as HTML and puts it in the text view. A banner ad loads only
 * when the hide-ads preference is 0, and it is destroyed along with the screen.
 */
package com.ixtebex.englishkid.funnyui

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class GrammarDetailForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var contentView: TextView
    /**
     * Set from UserPrefs in onCreate; loadContent uses it to choose the asset folder.
     */
    private var languageCode = ""
    private var adView: AdView? = null
    private val FONT_BOLD: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_grammar_detail)
        AppUtils.setupActivity(this)
        // This must come before loadContent so that the folder choice sees the saved language.
        languageCode = UserPrefs.getLanguage(this)

        findViewById<TextView>(R.id.form_title).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<LinearLayout>(R.id.relScore).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.form_title).text = intent!!.extras!!.getString("grammar_title")
        contentView = findViewById(R.id.txtContent)

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        loadContent()

        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> closeForm()
        }
    }

    override fun onBackPressed() {
        closeForm()
    }

    private fun closeForm() { finish() }

    private fun loadContent() {
        // Any exception while reading or parsing the asset is caught and ignored, which leaves the
        // text view as the layout set it.
        try {
            var content: Spanned
            // Example: grammar id "3" gives grammar_en/g.3.txt, or grammar_fr/g.3.txt when "fr" is
            // the chosen language and getGrammarLanguages lists it.
            var fileName = "grammar_en/g." + intent!!.extras!!.getString("grammar_id") + ".txt"
            // Use the translated grammar folder when one exists for the chosen language
            if (AppUtils.getGrammarLanguages().contains(languageCode)) {
                fileName = "grammar_" + languageCode + "/g." + intent!!.extras!!.getString("grammar_id") + ".txt"
            }
            // API 24 and up uses HtmlCompat compact mode; older versions use the single-argument
            // Html.fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content = HtmlCompat.fromHtml(AppUtils.readAssetText(this@GrammarDetailForm, fileName), HtmlCompat.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                content = Html.fromHtml(AppUtils.readAssetText(this, fileName))
            }
            contentView.setText(content)
        } catch (ex: Exception) {}
    }

    override fun onDestroy() {
        // adView is null when ads are hidden; when present, it is released before the activity's
        // own teardown.
        adView?.destroy()
        super.onDestroy()
    }

    private fun loadBannerAd() {
        try {
            val adLayout = findViewById<LinearLayout>(R.id.adViewContainerMain)
            // The banner is added to the container and shown at once; the listener then hides it
            // if loading fails.
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() { adView!!.setVisibility(View.VISIBLE) }
                override fun onAdFailedToLoad(adError: LoadAdError) { adView!!.setVisibility(View.GONE) }
            })
            adView!!.setVisibility(View.VISIBLE)
            adLayout.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        } catch (ex: Exception) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        }
    }
}
