/*
 * Shows a grid of vocabulary topics, either all of them or only the bookmarked ones, with a
 * localized subtitle, a progress bar and an image for each, and opens a topic's actions screen
 * when one is tapped. onCreate reads the language and the "bookmarked" extra. initViews then loads
 * the topics, font and progress map and builds the first TopicAdapter. The adapter's getView reads
 * these shared fields along with titleHeight and language. Typing in the search field rebuilds the
 * adapter from a filtered list, and onResume reloads progress so the bars change after the user
 * comes back from a topic.
 */
package com.ixtebex.englishkid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.ixtebex.englishkid.funnyui.CuteLessonsForm
import com.ixtebex.englishkid.funnyui.TopicActionsForm
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Locale
import kotlin.math.ceil
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.TopicEntry
import ads.rate.TopicProgress
import ads.rate.UserPrefs

/**
 * One click handler serves the back controls, the more-lessons controls and the search button,
 * dispatched by view id in onClick.
 */
class FunController : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds either the bookmarked topics or all topics, chosen once in initViews; filterTopics
     * hands this same list back for an empty query.
     */
    private var topics: ArrayList<TopicEntry>? = null
    private var selectedTopic: TopicEntry? = null
    private var gridView: GridView? = null
    private var adapter: TopicAdapter? = null
    private lateinit var textSearch: EditText
    private lateinit var btnSearch: ImageButton
    private var bookmarked = false

    /**
     * A new MediaPlayer is created on each openTopic, replacing the previous reference.
     */
    private lateinit var player: MediaPlayer

    /**
     * Both heights are in dp and are converted on every bind; onCreate lowers titleHeight to 60
     * for English before the grid is first built.
     */
    private var titleHeight = 80
    private var imageHeight = 220
    /**
     * Keyed by the lowercased topic name, which is how getView looks entries up.
     */
    private var progressMap: HashMap<String, TopicProgress>? = null

    /**
     * Result indexes 0 to 2 follow the order of the three keys, and the second list supplies
     * English fallbacks. This needs txtTopics, txtMore and textSearch to be assigned already, so
     * onCreate calls it last.
     */
    private fun updateLabels() {
        val labels = AppUtils.loadLocalizedStrings(this, "localization/topics.txt", language,
            arrayListOf("title", "more", "search_hint"),
            arrayListOf("Topics", "More", "Search topics"))
        txtTopics.text = labels!![0]
        txtMore.text = labels[1]
        textSearch.hint = labels[2]
    }

    /**
     * Case-insensitive substring match using Locale.ROOT on both sides; for example "ANI" and
     * "ani" both keep a topic named "Animals".
     */
    private fun filterTopics(query: String): ArrayList<TopicEntry>? {
        if (query.length == 0) return topics
        return topics!!.filterTo(ArrayList()) { it.topicName.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT)) }
    }

    /**
     * Codes are matched exactly as written, including "gr", "po", "cns" and "cnt". Any other code,
     * "en" among them, gives an empty string; English never shows the subtitle anyway.
     */
    private fun getLocalizedName(entry: TopicEntry): String {
        return when (language) {
            "ar" -> entry.topic.arabicName
            "bn" -> entry.topic.bengaliName
            "cs" -> entry.topic.czechName
            "da" -> entry.topic.danishName
            "de" -> entry.topic.germanName
            "es" -> entry.topic.spanishName
            "fi" -> entry.topic.finnishName
            "fr" -> entry.topic.frenchName
            "gr" -> entry.topic.greekName
            "he" -> entry.topic.hebrewName
            "hi" -> entry.topic.hindiName
            "hu" -> entry.topic.hungarianName
            "id" -> entry.topic.indonesianName
            "it" -> entry.topic.italianName
            "ja" -> entry.topic.japaneseName
            "ko" -> entry.topic.koreanName
            "ms" -> entry.topic.malayName
            "nb" -> entry.topic.norwegianName
            "nl" -> entry.topic.dutchName
            "po" -> entry.topic.polishName
            "pt" -> entry.topic.portugueseName
            "ro" -> entry.topic.romanianName
            "ru" -> entry.topic.russianName
            "sv" -> entry.topic.swedishName
            "th" -> entry.topic.thaiName
            "tr" -> entry.topic.turkishName
            "uk" -> entry.topic.ukrainianName
            "vi" -> entry.topic.vietnameseName
            "cns" -> entry.topic.chineseName
            "cnt" -> entry.topic.chineseTraditionalName
            else -> ""
        }
    }

    private lateinit var customFont: Typeface

    /**
     * Order matters: customFont and progressMap must be set before refreshGrid, because getView
     * reads both. If the bookmark query yields null, refreshGrid's catch leaves the grid with no
     * adapter.
     */
    private fun initViews() {
        topics = if (bookmarked) AppUtils.getProgressDatabase()?.getBookmarkedTopics() else AppUtils.getTopics()

        customFont = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)!!

        progressMap = AppUtils.getProgressDatabase()?.getTopicProgress(this, 0)

        gridView = findViewById<View>(R.id.gridView) as? GridView

        refreshGrid(false, "")

        // The position is resolved through the current adapter, so after filtering it maps to the
        // filtered item, not to the full list.
        gridView!!.setOnItemClickListener { _, _, position, _ ->
            selectedTopic = adapter!!.getItem(position)
            openTopic()
        }
    }

    private var interstitialAd: InterstitialAd? = null

    /**
     * A successful load stores the ad in the field and a failure clears it. Load errors and a
     * missing ads library are both swallowed, so the screen works without ads.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, AppUtils.getInterstitialAdUnitId(), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        this@FunController.interstitialAd = interstitialAd
                    }
                })
        } catch (e: NoClassDefFoundError) {
            // Ads library missing at runtime - skip ads
        } catch (e: Exception) {
            // Continue without ads
        }
    }

    /**
     * A fresh adapter is built on each call, including on every keystroke in the search field,
     * rather than filtering the existing one.
     */
    private fun refreshGrid(filter: Boolean, query: String) {
        try {
            val list = if (filter) filterTopics(query) else topics
            adapter = TopicAdapter(this, R.layout.row_grid, list!!)
            gridView!!.adapter = adapter
        } catch (e: Exception) {
        }
    }

    /**
     * Reloading the map and notifying the adapter makes getView rebind every visible cell against
     * the new progress values.
     */
    private fun refreshProgress() {
        try {
            progressMap = AppUtils.getProgressDatabase()?.getTopicProgress(this, 0)
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    /**
     * The sound mode is set before the topic's label audio plays. The screen passes topic.name,
     * not the display name, under the "Topic" extra.
     */
    private fun openTopic() {
        AppUtils.setSoundMode(3)
        player = MediaPlayer()
        AppUtils.playAudio(this, selectedTopic!!.label, player)

        val intent = Intent(this, TopicActionsForm::class.java)
        intent.putExtra("Topic", selectedTopic!!.topic.name)
        startActivity(intent)
    }

    private lateinit var txtTopics: TextView
    private lateinit var txtMore: TextView
    /**
     * Set from UserPrefs in onCreate; "en" shortens the title row and hides the subtitle in
     * getView.
     */
    private var language = ""
    /**
     * Holds 120 dp in pixels; for example, at density 2.0 it becomes 240.
     */
    private var itemWidth = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)
        AppUtils.setupActivity(this)

        language = UserPrefs.getLanguage(this)

        if (language == "en") {
            titleHeight = 60
        }

        itemWidth = dpToPx(120.0)

        val extras = intent.extras
        // The launching intent must carry extras; if extras exist but lack "bookmarked",
        // getBoolean returns false and all topics are shown.
        bookmarked = extras!!.getBoolean("bookmarked")

        // Runs before the text views are looked up; the grid does not depend on them.
        initViews()
        txtTopics = findViewById(R.id.textTopics)
        txtMore = findViewById(R.id.textMoreLessons)

        txtMore.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        txtTopics.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        findViewById<View>(R.id.relMoreLessons).setOnClickListener(this)
        txtMore.setOnClickListener(this)

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)

        btnSearch = findViewById<View>(R.id.btnSearch) as ImageButton
        btnSearch.setOnClickListener(this)
        // The tag is the search state: 0 means the search field has not been opened yet, and 1
        // means it is open with the remove icon showing.
        btnSearch.tag = 0

        textSearch = findViewById<View>(R.id.textSearch) as EditText
        textSearch.setOnClickListener(this)
        textSearch.visibility = View.INVISIBLE
        // Only afterTextChanged acts; every edit, including clearing, rebuilds the grid through
        // the filter.
        textSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                refreshGrid(true, s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        LinearLayoutManager(this).setOrientation(LinearLayoutManager.HORIZONTAL)
        updateLabels()

        // Ads are requested only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadInterstitialAd()
        }
    }

    public override fun onResume() {
        super.onResume()

        // Runs on the first show and on each return, so the score and progress bars reflect work
        // done in other screens.
        try {
            val labelScore = findViewById<View>(R.id.score) as TextView
            labelScore.text = UserPrefs.getScore(this).toString()

            refreshProgress()

        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton,
            R.id.relBack -> finish()
            R.id.relMoreLessons,
            R.id.textMoreLessons -> {
                startActivity(Intent(this, CuteLessonsForm::class.java))
            }
            R.id.btnSearch -> {
                textSearch.visibility = View.VISIBLE
                txtTopics.visibility = View.INVISIBLE
                // The tag is an Any holding a boxed Int, so == uses equals and matches the literal
                // 0 or 1.
                if (btnSearch.tag == 0) {
                    btnSearch.tag = 1
                    btnSearch.setBackgroundResource(R.drawable.removebutton)
                    textSearch.requestFocus()
                } else if (btnSearch.tag == 1) {
                    // Clearing only non-blank text fires the watcher with "", so filterTopics
                    // returns the full list; the field stays visible.
                    if (!textSearch.text.toString().trim().equals("", true))
                        textSearch.setText("")
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
    }

    /**
     * Rounds up, so any fraction gives the next whole pixel. For example, 120 dp at density 2.625
     * is exactly 315, while 0.5 dp at density 1.5 is 0.75 and becomes 1.
     */
    fun dpToPx(dp: Double): Int {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return ceil(dp * displayMetrics.density).toInt()
    }

    /**
     * Recycles rows through a ViewHolder stored in the view's tag, so findViewById runs only when
     * a row is first inflated.
     */
    private inner class TopicAdapter(context: Context, private val layoutId: Int, private val data: ArrayList<TopicEntry>) : ArrayAdapter<TopicEntry>(context, layoutId, data) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View
            val holder: ViewHolder

            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutId, parent, false)
                holder = ViewHolder()
                holder.text = view.findViewById(R.id.text)
                holder.image = view.findViewById(R.id.image)
                holder.textSub = view.findViewById(R.id.textSub)
                holder.textContainer = view.findViewById<View>(R.id.relTextContainer) as RelativeLayout
                holder.container = view.findViewById<View>(R.id.relContainer) as RelativeLayout
                // These limits are in pixels, not dp.
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }

            val item = data[position]

            holder.text!!.typeface = customFont
            holder.text!!.text = item.topicName

            holder.textSub!!.text = getLocalizedName(item)

            // Heights and visibility are reset on every bind, because a recycled row keeps
            // whatever the previous topic set.
            holder.textContainer?.layoutParams?.height = AppUtils.dpToPx(this@FunController, titleHeight)

            holder.container?.layoutParams?.height = AppUtils.dpToPx(this@FunController, imageHeight)

            // For English, the title fills the full titleHeight (60 dp). For other languages the
            // container stays 80 dp, but the title shrinks to 40 dp so the subtitle fits beneath
            // it.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.text!!, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP)
            holder.textSub!!.visibility = View.GONE
            holder.text!!.layoutParams?.height = AppUtils.dpToPx(this@FunController, titleHeight)

            if (language != "en") {
                holder.textSub!!.visibility = View.VISIBLE
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.textSub!!, 8, 17, 1, TypedValue.COMPLEX_UNIT_SP)
                holder.text!!.layoutParams?.height = AppUtils.dpToPx(this@FunController, 40)
            }

            try {
                val progressBar = view.findViewById<View>(R.id.progressBar) as ProgressBar
                // Resetting to zero first stops a recycled row from showing the previous topic's
                // progress when this topic's lookup throws.
                progressBar.progress = 0
                // Max is set before progress because ProgressBar clamps progress to the current
                // max. Keys are the lowercased topic name, and a topic missing from the map throws
                // here, so its bar is left at zero.
                progressBar.max = progressMap!!.get(item.topic.name.lowercase())!!.score
                progressBar.progress = progressMap!!.get(item.topic.name.lowercase())!!.progress
            } catch (e: Exception) {

            }

            // The image is read from the app's assets by item.name. Loading and failure both show
            // the loading drawable, and the image is resized to 220 by 220.
            val asset = "file:///android_asset/images/vocab/" + item.name + ".png"
            val load = ImageLoader.with(this@FunController).load(Uri.parse(asset)).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(220, 220))
            load.into(holder.image!!)

            return view
        }
    }

    /**
     * Caches a row's child views; a field stays null if the layout lacks that id.
     */
    class ViewHolder {
        var text: TextView? = null
        var image: ImageView? = null
        var textSub: TextView? = null
        var textContainer: RelativeLayout? = null
        var container: RelativeLayout? = null
    }

    /**
     * isStarted lives in the companion, so it is shared by every instance of this activity;
     * onStart sets it to true and onStop sets it to false.
     */
    companion object {
        private var isStarted = false
    }
}
