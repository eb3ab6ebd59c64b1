/*
 * An activity that lists singular and plural noun pairs read from an asset text file, with two
 * images and two buttons per row that play a sound when tapped. onCreate sets the layout, loads
 * the fonts, parses the file into entries, binds them through an inner ArrayAdapter, shows the
 * stored score, and loads a banner ad only when the hide-ads preference is 0. The adapter stores
 * each entry's sound name as the tag of its buttons and images. The shared click listener reads
 * that tag back and hands it to AppUtils.playAudio. The score is shown again on every resume.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.io.BufferedReader
import java.io.InputStreamReader
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs

class PluralNounsForm : AppCompatActivity(), View.OnClickListener {
    /**
     * One parsed line of data/plural.txt, with fields filled in order from the pipe-separated
     * columns 0 through 7.
     */
    class PluralEntry(
        val imageSingular: String,
        val imagePlural: String,
        val singular: String,
        val singularPro: String,
        val singularSound: String,
        val plural: String,
        val pluralPro: String,
        val pluralSound: String
    )

    private var adView: AdView? = null
    private lateinit var words: ArrayList<PluralEntry>
    private lateinit var lstList: ListView
    private lateinit var adapter: PluralAdapter
    private lateinit var fontBold: Typeface
    private lateinit var fontRegular: Typeface
    private lateinit var player: MediaPlayer

    private fun closeScreen() {
        finish()
    }

    /**
     * Skips empty lines and any line whose trimmed text contains "//" anywhere, not only at its
     * start. Only the whole line is trimmed, not each field. A kept line needs at least eight
     * "|"-separated fields, or the indexing throws. With nine fields, the ninth is ignored.
     */
    private fun loadWords() {
        words = ArrayList<PluralEntry>()
        val file = assets.open("data/plural.txt")
        val bufferedReader = BufferedReader(InputStreamReader(file, Charsets.UTF_8), 8 * 1024)
        // use closes the reader, and the asset stream under it, once all lines are read.
        val lines = bufferedReader.use { it.readLines() }
        for (str in lines) {
            if (str.isNotEmpty() && !str.trim().contains("//")) {
                val arr = str.trim().split("|")
                var word = PluralEntry(
                    arr[0],
                    arr[1],
                    arr[2],
                    arr[3],
                    arr[4],
                    arr[5],
                    arr[6],
                    arr[7]
                )
                words.add(word)
            }
        }
    }

    /**
     * Builds the banner in code and adds it to the container. The listener shows it when an ad
     * loads and hides it when loading fails. A missing ads class or any exception hides the view,
     * if it was already assigned.
     */
    private fun loadAds() {
        try {
            val layout = findViewById<LinearLayout>(R.id.adViewContainerMain)
            val adView = AdView(this)
            // Assigned before any call that can throw, so the catch blocks can reach it.
            this.adView = adView
            adView.setAdUnitId(AppUtils.getAdUnitId())
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView.visibility = View.GONE
                }
            })

            adView.visibility = View.VISIBLE
            layout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView.setAdSize(AppUtils.getAdSize(this))
            adView.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ex: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * If the adapter cannot be created or attached, the exception is swallowed and the list stays
     * empty.
     */
    private fun setupList() {
        try {
            adapter = PluralAdapter(this, R.layout.row_plural, words)
            lstList.setAdapter(adapter)
        } catch (ex: Exception) {

        }
    }

    /**
     * Shared by all four views of every row; `this` here is the activity.
     */
    private val clickListener = View.OnClickListener { v ->
        playSound(this, v)
    }

    private fun updateScore() {
        val txtScore = findViewById<TextView>(R.id.score)
        txtScore.text = UserPrefs.getScore(this).toString()
    }

    // The clicked view's tag holds the name of the sound to play
    private fun playSound(form: PluralNounsForm, v: View) {
        // The tag is the sound name that getView set for this row's entry.
        var value = v.tag.toString()
        // A new player is made for every tap and kept in the field.
        this.player = MediaPlayer()
        AppUtils.playAudio(
            form.applicationContext,
            value,
            this.player
        )
    }

    override fun onBackPressed() {
        closeScreen()
    }

    /**
     * The back button and the relBack layout both close the screen; other ids do nothing.
     */
    override fun onClick(v: View) {
        when (v?.id) {
            R.id.backbutton->{
                closeScreen()
            }
            R.id.relBack->{
                closeScreen()
            }
            else->{

            }
        }
    }

    /**
     * The order matters: the layout comes before findViewById, the fonts before setupList because
     * getView uses fontBold, and loadWords before setupList because the adapter reads words.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_plural);
        // The !! throws if FontLoader returns null for the font path.
        this.fontBold = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", getApplicationContext())!!
        this.fontRegular = FontLoader.getTypeface("fonts/Dosis-Regular.ttf",getApplicationContext())!!
        this.lstList = findViewById<ListView>(R.id.lstList)
        findViewById<View>(R.id.backbutton).setOnClickListener(this)

        var relBack = findViewById<RelativeLayout>(R.id.relBack)
        relBack.setOnClickListener(this)
        loadWords()
        setupList()
        updateScore()

        if (UserPrefs.getHideAds(this) == 0) {
            loadAds()
        }
    }

    /**
     * Releases the banner, if one was created, before the activity is torn down.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the score, which may have changed while the screen was paused; errors are
        // ignored.
        try {
            updateScore()
        } catch (ex: Exception) {

        }

    }

    /**
     * Caches a row's four views, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        lateinit var imageSingular: ImageButton
        lateinit var imagePlural: ImageButton
        lateinit var btnSingular: Button
        lateinit var btnPlural: Button
    }

    private inner class PluralAdapter(context: Context, textViewResourceId: Int,
                                  items: ArrayList<PluralEntry>) :
        ArrayAdapter<PluralEntry>(context, textViewResourceId, items) {

        private val items: ArrayList<PluralEntry> = items

        /**
         * A new row is inflated, its views are looked up once, and the shared listener is attached
         * once. A recycled row reuses the holder kept in its tag. Each call then rebinds font,
         * text, tags and images for the position, so a recycled row shows only the current entry.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v: View
            val holder: ViewHolder
            if (convertView == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.row_plural, null)
                holder = ViewHolder()
                holder!!.imageSingular = v.findViewById(R.id.imageSingular) as ImageButton
                holder!!.imagePlural = v.findViewById(R.id.imagePlural) as ImageButton
                holder!!.btnSingular = v.findViewById(R.id.btnSingular) as Button
                holder!!.btnPlural = v.findViewById(R.id.btnPlural) as Button
                holder!!.btnPlural?.setOnClickListener(clickListener)
                holder!!.btnSingular?.setOnClickListener(clickListener)
                holder!!.imagePlural?.setOnClickListener(clickListener)
                holder!!.imageSingular?.setOnClickListener(clickListener)
                v?.setTag(holder)
            } else {
                holder = convertView?.getTag() as ViewHolder
                v = convertView!!;
            }
            var word: PluralEntry = items.get(position);
            holder!!.btnSingular?.typeface = fontBold
            // This tag is the sound name that playSound reads on tap.
            holder!!.btnSingular?.setTag(word.singularSound)
            holder!!.btnSingular?.text = word.singular

            holder!!.btnPlural?.typeface = fontBold
            holder!!.btnPlural?.setTag(word.pluralSound)
            holder!!.btnPlural?.text = word.plural

            holder!!.imageSingular?.setTag(word.singularSound)
            holder!!.imageSingular?.setTag(word.singularSound)
            // Loads the image named by the entry into the button, at the size arguments 150 by
            // 150.
            AppUtils.loadImage(
                applicationContext,
                holder!!.imageSingular,
                word.imageSingular,
                150,
                150
            )
            holder!!.imagePlural?.setTag(word.pluralSound)
            holder!!.imagePlural?.setTag(word.pluralSound)
            AppUtils.loadImage(
                applicationContext,
                holder!!.imagePlural,
                word.imagePlural,
                150,
                150
            )

            return v
        }
    }

}
