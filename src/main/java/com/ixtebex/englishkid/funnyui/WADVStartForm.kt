/*
 * Shows the word-adventure path as a scrolling list of word buttons and starts the game or review
 * screen for a chosen step. onCreate reads the saved progress number, loads the adventure entries
 * from an asset file, fills the list and scrolls to the last reached step; onResume repeats that
 * load so the list reflects progress made in a game. The progress field and the currentWord field
 * are the shared state: the loader sets both, and the adapter and click handlers read them. Banner
 * and interstitial ads load only when ads are not hidden, and a shown interstitial starts the game
 * itself when it closes.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.UserVar
import java.io.BufferedReader
import java.io.InputStreamReader

class WADVStartForm : AppCompatActivity(), View.OnClickListener {

    private var adView: AdView? = null
    private var wordList: ArrayList<WordAdvObj>? = null
    private var interstitialAd: InterstitialAd? = null
    private lateinit var listView: ListView
    private var adapter: WordAdvAdapter? = null
    /**
     * Highest reached adventure id; rows with an id at or below it count as done, and the row with
     * id progress + 1 is the next one to play.
     */
    private var progress = 0
    /**
     * Entry whose id equals progress + 1, set while loading; when no entry matches, launchByType
     * does nothing.
     */
    private var currentWord: WordAdvObj? = null
    private val typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private var language = "en"
    private var title = ""
    private var letsGoText = ""
    private var comingSoonText = ""

    // single click listener shared — uses View.getTag() to get the WordAdvObj
    private val clickListener = View.OnClickListener { btn -> onWordClick(btn) }

    /**
     * One parsed line of the adventure file, with fields in the same order as its pipe-separated
     * columns.
     */
    class WordAdvObj(
        val id: Int,
        val word: String,
        val definition: String,
        val translation: String,
        val imageName: String,
        val audioName: String,
        val type: Int // 1=dictation, 2=word game, 3=shuffled word, 4=picture memory
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_wadv_start)

        AppUtils.setupActivity(this)

        language = UserPrefs.getLanguage(this)

        findViewById<TextView>(R.id.form_title).setTypeface(FontLoader.getTypeface(
            "fonts/Dosis-Bold.ttf", this))

        val db = AppUtils.getProgressDatabase()
        val value = db?.getUserVarValue(UserVar.WORD_ADVENTURE_PROGRESS)
        /**
         * An empty stored value means no progress yet, so "" gives 0 and "7" gives 7.
         */
        progress = if (value == "") 0 else value!!.toInt()

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        findViewById<Button>(R.id.btnContinue).setTypeface(FontLoader.getTypeface(
            "fonts/Dosis-Bold.ttf", this))
        findViewById<Button>(R.id.btnContinue).text = AppUtils.getContinueText(language)
        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)

        listView = findViewById(R.id.lstList)

        /**
         * Runs before the adapter is built so the row texts letsGoText and comingSoonText are set
         * when rows first draw.
         */
        loadLocalization()

        // load adventure words and filter to show only reached + 2 entries
        wordList = loadWordAdventure(this, "words_adventure/words_adv.txt")

        setupAdapter()
        scrollToCurrent()

        val titleTv = findViewById<TextView>(R.id.form_title)
        titleTv.setText(title)

        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> finish()
            R.id.btnContinue -> onContinueClicked()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            refreshProgress()
        } catch (ex: Exception) {
            // ignore
        }
    }

    private fun onWordClick(btn: View) {
        val word = btn.tag as WordAdvObj
        // A finished step opens its review screen, or the picture memory game for type 4; the next
        // step goes through the same path as the Continue button; any later row is ignored.
        if (word.id <= progress) {
            // reached: show word info
            if (word.type == 4) {
                // picture memory type
                launchPictureMemory(word)
            } else {
                val intent = Intent(this@WADVStartForm, WADVReviewForm::class.java)
                intent.putExtra("from_wadv", 1)
                // The id is put here as a String, while the game launchers below put it as an Int.
                intent.putExtra("wadv_adventure_id", word.id.toString())
                intent.putExtra("wadv_word", word.word)
                intent.putExtra("wadv_audio", word.audioName)
                intent.putExtra("wadv_image", word.imageName)
                intent.putExtra("wadv_translation", word.translation)
                intent.putExtra("wadv_definition", word.definition)
                startActivity(intent)
            }
        } else if (word.id == progress + 1) {
            onContinueClicked()
        }
    }

    /**
     * The ad is shown on the first click, then on every fourth click after that. Counter trace: 0
     * becomes 1 and shows; 1 to 2, 2 to 3 and 3 to 4 launch directly; 4 becomes 5, is reset to 1
     * and shows. Without a loaded ad the counter is left alone and the game starts at once.
     */
    private fun onContinueClicked() {
        if (interstitialAd != null) {
            if (AppUtils.getInterstitialCounter() == 0) {
                AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
                showInterstitial()
            } else {
                AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
                if (AppUtils.getInterstitialCounter() >= 5) {
                    AppUtils.setInterstitialCounter(1)
                    showInterstitial()
                } else {
                    launchByType()
                }
            }
        } else {
            launchByType()
        }
    }

    /**
     * The type number picks the game: 1 dictation, 2 word game, 3 shuffled word, 4 picture memory;
     * any other type starts nothing.
     */
    private fun launchByType() {
        val word = this.currentWord ?: return
        when (word.type) {
            1 -> launchDictation()
            2 -> launchWordGame()
            3 -> launchShuffledWord()
            4 -> launchPictureMemory(word)
        }
    }

    override fun onDestroy() {
        // The banner is released before the activity is torn down.
        adView?.destroy()
        super.onDestroy()
    }

    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            val listener = object : AdListener() {
                override fun onAdLoaded() {
                    // The banner stays in the layout and only its visibility follows the load
                    // result.
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }
            adView!!.setAdListener(listener)
            adView!!.setVisibility(View.VISIBLE)
            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        } catch (ex: Exception) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        }
    }

    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, AppUtils.getInterstitialAdUnitId(), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        // A loaded ad is kept until onContinueClicked shows it; a failed load
                        // leaves null, which makes Continue launch directly.
                        interstitialAd = ad
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }
                })
        } catch (ex: NoClassDefFoundError) {
            // ignore
        } catch (ex: Exception) {
            // ignore
        }
    }

    private fun showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    // The reference is cleared as soon as the ad shows, so the same ad object is
                    // never shown twice.
                    interstitialAd = null
                }

                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    // A fresh interstitial is requested for later clicks, and the game starts only
                    // after the ad closes.
                    loadInterstitialAd()
                    launchByType()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    // When the ad cannot show, the game still starts so the click is not lost.
                    launchByType()
                }
            })
            interstitialAd?.show(this)
        }
    }

    private fun setupAdapter() {
        try {
            // If wordList is null because the file failed to load, the exception is caught and the
            // list keeps its old adapter.
            adapter = WordAdvAdapter(this@WADVStartForm, R.layout.row_wadv_start, wordList!!)
            listView.setAdapter(adapter)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Each data line holds seven pipe-separated fields: id, word, definition, translation, image
     * name, audio name and type. Blank lines and lines starting with // are skipped. Any read or
     * parse failure, such as a missing field or a non-numeric id, makes the whole load return
     * null.
     */
    private fun loadWordAdventure(context: Context, fileName: String): ArrayList<WordAdvObj>? {
        val result = ArrayList<WordAdvObj>()
        try {
            val assetManager = context.assets
            val `is` = assetManager.open(fileName)
            val br = BufferedReader(InputStreamReader(`is`))
            var line: String?
            while (br.readLine().also { line = it } != null) {
                val trimmed = line!!.trim()
                if (!trimmed.startsWith("//") && trimmed.length > 0) {
                    // The untrimmed line is split, but each field is trimmed on its own, so spaces
                    // around the pipes are allowed.
                    val parts = line!!.split('|')
                    val id = parts[0].trim().toInt()
                    val word = parts[1].trim()
                    val definition = parts[2].trim()
                    val translation = parts[3].trim()
                    val imageName = parts[4].trim()
                    val audioName = parts[5].trim()
                    val type = parts[6].trim().toInt()
                    val obj = WordAdvObj(id, word, definition, translation, imageName, audioName, type)
                    // show entries up to current progress + 2
                    if (id <= progress + 2) {
                        result.add(obj)
                    }
                    if (id == progress + 1) {
                        this.currentWord = obj
                    }
                }
            }
            br.close()
            `is`.close()
            // When the number of listed rows equals progress, for example progress 10 with 10 rows
            // kept, there is no next row. In that case Continue is hidden and a row with id 99999
            // is added so the adapter shows the coming-soon text.
            if (progress == result.size) {
                findViewById<Button>(R.id.btnContinue).visibility = View.INVISIBLE
                result.add(WordAdvObj(99999, "", "", "", "", "", -1))
            }
        } catch (ex: Exception) {
            return null
        }
        return result
    }

    private fun scrollToCurrent() {
        // The list index is counted separately from the id because the list position and the id
        // need not match.
        var index = 0
        for (w in wordList!!) {
            // Selects the last finished step; if no row has that id, for example at progress 0
            // when no row has id 0, the list position is left unchanged.
            if (w.id == progress) {
                listView.setSelection(index)
                break
            }
            index++
        }
    }

    /**
     * Mirrors the setup in onCreate so that progress saved by a game shows up when this screen
     * returns. It also runs after onCreate on the first start, which rebuilds the list a second
     * time.
     */
    private fun refreshProgress() {
        try {
            val db = AppUtils.getProgressDatabase()
            val value = db?.getUserVarValue(UserVar.WORD_ADVENTURE_PROGRESS)
            progress = if (value == "") 0 else value!!.toInt()
            wordList = loadWordAdventure(this, "words_adventure/words_adv.txt")
            setupAdapter()
            scrollToCurrent()
        } catch (ex: Exception) {
            // ignore
        }
    }

    private fun launchDictation() {
        // currentWord is non-null here because launchByType returned early otherwise.
        val word = this.currentWord!!
        val intent = Intent(this@WADVStartForm, DictationForm::class.java)
        // NO_HISTORY keeps the game screen off the back stack, so leaving it returns here and
        // onResume reloads progress.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("from_wadv", 1)
        intent.putExtra("wadv_adventure_id", word.id)
        intent.putExtra("wadv_word", word.word)
        intent.putExtra("wadv_definition", word.definition)
        intent.putExtra("wadv_audio", word.audioName)
        intent.putExtra("wadv_image", word.imageName)
        intent.putExtra("wadv_translation", word.translation)
        startActivity(intent)
    }

    private fun launchWordGame() {
        val word = this.currentWord!!
        val intent = Intent(this@WADVStartForm, WordGameForm::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("from_wadv", 1)
        intent.putExtra("wadv_adventure_id", word.id)
        intent.putExtra("wadv_word", word.word)
        intent.putExtra("wadv_definition", word.definition)
        intent.putExtra("wadv_audio", word.audioName)
        intent.putExtra("wadv_image", word.imageName)
        intent.putExtra("wadv_translation", word.translation)
        startActivity(intent)
    }

    private fun launchShuffledWord() {
        val word = this.currentWord!!
        val intent = Intent(this@WADVStartForm, ShuffledWordForm::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("from_wadv", 1)
        intent.putExtra("wadv_adventure_id", word.id)
        intent.putExtra("wadv_word", word.word)
        intent.putExtra("wadv_definition", word.definition)
        intent.putExtra("wadv_audio", word.audioName)
        intent.putExtra("wadv_image", word.imageName)
        intent.putExtra("wadv_translation", word.translation)
        startActivity(intent)
    }

    private fun launchPictureMemory(word: WordAdvObj) {
        // Launch PICTURE_MEMORY activity with adventure context
        val intent = Intent(this@WADVStartForm, PictureMemoryForm::class.java)
        intent.putExtra("called_from_wadv", true)
        intent.putExtra("level", 0)
        intent.putExtra("Topic", "-")
        intent.putExtra("words_count", 6)
        intent.putExtra("wadv_adventure_id", word.id)
        intent.putExtra("wadv_words", word.definition)
        startActivity(intent)
    }

    private fun loadLocalization() {
        // Keys and fallback texts are given in the same order, so strings[0], strings[1] and
        // strings[2] are title, letsgo and comingsoon.
        val strings = AppUtils.loadLocalizedStrings(
            this,
            "localization/word_adventure.txt",
            language,
            arrayListOf("title", "letsgo", "comingsoon"),
            arrayListOf("Word Aventure", "LET'S GO", "Coming soon"))
        title = strings[0]
        letsGoText = strings[1]
        comingSoonText = strings[2]
    }

    /**
     * Kept in the row view's tag so a recycled row skips the findViewById lookup.
     */
    private class ViewHolder {
        var button: Button? = null
    }

    private inner class WordAdvAdapter(
        context: Context, resource: Int, private val items: ArrayList<WordAdvObj>
    ) : ArrayAdapter<WordAdvObj?>(context, resource, items) {

        /**
         * Two tags are in use here: the row view carries its ViewHolder, and the button carries
         * the WordAdvObj that clickListener reads.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var view = convertView
            val holder: ViewHolder
            if (view == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.row_wadv_start, null)
                holder = ViewHolder()
                holder.button = view.findViewById(R.id.btnWord)
                // The listener is attached only when a row is inflated; recycled rows keep it, and
                // only the button tag changes.
                holder.button?.setOnClickListener(clickListener)
                view.setTag(holder)
            } else {
                holder = view.getTag() as ViewHolder
            }

            val row = items.get(position)
            holder.button!!.setTag(row)
            holder.button?.setTypeface(FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf", this@WADVStartForm))
            // Text and background are reset on every bind, because a recycled row could otherwise
            // keep the green or orange look of the row it showed before.
            holder.button?.text = ""
            holder.button?.setBackgroundResource(R.drawable.button_bgr_gray)

            // Finished rows are green and show their word, the next row is orange and shows the
            // let's-go text, and later rows stay gray and blank.
            if (row.id <= progress) {
                holder.button?.setBackgroundResource(R.drawable.button_bgr_green)
                holder.button?.text = row.word
            } else if (row.id == progress + 1) {
                holder.button?.setBackgroundResource(R.drawable.button_bgr_orange)
                holder.button?.text = letsGoText
            }
            // The id check runs after the state colours are set, so the sentinel row keeps the
            // background its id gives it and only its text changes.
            if (row.id == 99999) {
                holder.button?.text = comingSoonText
            }
            return view
        }
    }
}
