/*
 * Shows a fixed list of extra lessons, each row with an icon, a subtitle in the user's language
 * and, for most lessons, a progress bar. Tapping a row plays the lesson's audio and opens the
 * matching screen. onCreate reads the progress map and language and fills the lesson list before
 * binding the adapter, because getView reads all three. The adapter is an inner class, so it reads
 * the activity's progressMap, language and typeface directly. onResume re-reads the score and the
 * progress map so bars update after a lesson. A banner ad is added only when the hide-ads
 * preference is 0.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.TopicProgress
import ads.rate.UserPrefs
import ads.rate.VocabularyCategory

/**
 * Handles clicks itself for the two back controls; list taps use a separate item listener set in
 * onCreate.
 */
class CuteLessonsForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var lessonList: ListView
    /**
     * Filled once by loadLessons. The same list object is handed to the adapter, so the order of
     * the add calls is the on-screen row order.
     */
    private val lessons = ArrayList<CuteLesson>()
    /**
     * Shared by the score badge and every row title drawn in getView.
     */
    private val fontTypeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

    // Track current progress cache
    private var progressMap: HashMap<String, TopicProgress>? = null
    /**
     * Kept so refreshProgress can ask the list to redraw. It stays null if the adapter constructor
     * threw, and then refreshes do nothing.
     */
    private var adapter: LessonAdapter? = null

    // Player for audio file
    private var player: android.media.MediaPlayer? = null

    // destination topic
    private var selectedLesson: CuteLesson? = null

    // ads
    private var adView: AdView? = null

    /**
     * Set in onCreate and read by localizeTopic for each row. While it is empty, the else branch
     * gives rows a blank subtitle.
     */
    private var language: String = ""

    /**
     * Order matters here: progressMap and language are read before setupAdapter, so the first rows
     * drawn already have subtitles and progress values.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_more_lessons)
        AppUtils.setupActivity(this)

        // topic progress
        val progressService = AppUtils.getProgressDatabase()
        // The map is null when the progress service is null. Rows for lessons 1 to 10 then hit the
        // caught exception in getView and keep a visible bar with whatever max and progress it
        // already had.
        progressMap = progressService?.getTopicProgress(this, 1)

        // Language
        language = UserPrefs.getLanguage(this)

        // title
        val txtTitle = findViewById(R.id.form_title) as TextView
        txtTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        txtTitle.text = "More Lessons"

        // score
        val txtScore = findViewById<View>(R.id.score)
        // The type check only guards the typeface here; updateScore later casts the same view
        // without a check.
        if (txtScore is TextView) txtScore.typeface = fontTypeface

        // events
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        // Both controls go through onClick, which finishes the activity.
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        // lesson list
        lessonList = findViewById<ListView>(R.id.lstList)

        // onclick
        lessonList.setOnItemClickListener { parent, view, position, id ->
            val lesson = lessonList.getItemAtPosition(position) as CuteLesson
            // The tapped lesson is kept in a field because openSelectedLesson reads it from there,
            // not from a parameter.
            selectedLesson = lesson

            // start the second activity based on the selected topic
            openSelectedLesson()
        }

        // load lessons
        loadLessons()

        // Set the adapter
        setupAdapter()

        // set up score badge
        updateScore()

        // initialize adView banner
        if (UserPrefs.getHideAds(this) == 0)
            // Any stored value other than 0 skips the banner entirely.
            loadAds()
    }

    /**
     * Back behaves the same as the on-screen back controls: the activity just finishes.
     */
    public override fun onBackPressed() {
        closeForm()
    }

    // Subtitle of a topic in the user's language; English has none
    private fun localizeTopic(topic: VocabularyCategory): String {
        // Picks the VocabularyCategory field that matches the stored code. For example, "fr"
        // returns frenchName. Any code not listed, including English, gives an empty subtitle.
        return when (language) {
            "ar" -> topic.arabicName
            "bn" -> topic.bengaliName
            "cs" -> topic.czechName
            "da" -> topic.danishName
            "de" -> topic.germanName
            "es" -> topic.spanishName
            "fi" -> topic.finnishName
            "fr" -> topic.frenchName
            "gr" -> topic.greekName
            "he" -> topic.hebrewName
            "hi" -> topic.hindiName
            "hu" -> topic.hungarianName
            "id" -> topic.indonesianName
            "it" -> topic.italianName
            "ja" -> topic.japaneseName
            "ko" -> topic.koreanName
            "ms" -> topic.malayName
            "nb" -> topic.norwegianName
            "nl" -> topic.dutchName
            "po" -> topic.polishName
            "pt" -> topic.portugueseName
            "ro" -> topic.romanianName
            "ru" -> topic.russianName
            "sv" -> topic.swedishName
            "th" -> topic.thaiName
            "tr" -> topic.turkishName
            "uk" -> topic.ukrainianName
            "vi" -> topic.vietnameseName
            "cns" -> topic.chineseName
            "cnt" -> topic.chineseTraditionalName
            else -> ""
        }
    }

    private fun closeForm() {
        finish()
    }

    /**
     * Each id here is the key that openSelectedLesson and getView branch on, so an id must stay
     * paired with its topic. Lessons are added from 16 down to 3, then 1, then 2, so Healthy
     * Breakfast is shown above Summer Time.
     */
    private fun loadLessons() {
        lessons.add(
            CuteLesson(
                16,
                VocabularyCategory.ConstructionMachinery,
                "Construction Machinery",
                "bulldozer",
                Color.argb(40, 95, 171, 203),
                Color.rgb(199, 48, 44),
                "construction_machinery"
            )
        )
        lessons.add(
            CuteLesson(
                15,
                VocabularyCategory.RoadSigns,
                "Road Signs (Traffic Signs)",
                "traffic_signals_ahead",
                Color.argb(40, 95, 171, 203),
                Color.rgb(199, 48, 44),
                "road_signs"
            )
        )
        lessons.add(
            CuteLesson(
                14,
                VocabularyCategory.CollectiveNouns,
                "Collective and Partitive Nouns",
                "cookies_pile",
                Color.argb(40, 95, 171, 203),
                Color.rgb(199, 48, 44),
                "collective_nouns"
            )
        )
        lessons.add(
            CuteLesson(
                13,
                VocabularyCategory.CompoundNouns,
                "Compound Nouns",
                "fish",
                Color.argb(40, 95, 171, 203),
                Color.rgb(199, 48, 44),
                "compound_nouns"
            )
        )
        lessons.add(
            CuteLesson(
                12,
                VocabularyCategory.IrregularPlurals,
                "Irregular Plurals",
                "children",
                Color.argb(40, 95, 171, 203),
                Color.rgb(199, 48, 44),
                "irregular_plurals"
            )
        )
        // Lessons 10 to 16 share a blue tint with a red accent. The accent becomes each row's
        // bottom-line color.
        lessons.add(
            CuteLesson(
                11,
                VocabularyCategory.PairOfPictures,
                "Small Game: Pair of Pictures",
                "pairofpictures",
                Color.argb(40, 95, 171, 203),
                Color.rgb(199, 48, 44),
                "pair_of_picture"
            )
        )
        lessons.add(
            CuteLesson(
                10,
                VocabularyCategory.PrepositionsOfPlace,
                "Prepositions of place",
                "prep_in",
                Color.argb(40, 95, 171, 203),
                Color.rgb(199, 48, 44),
                "prep_of_place"
            )
        )
        lessons.add(
            CuteLesson(
                9,
                VocabularyCategory.FairyTales,
                "Fairy Tales",
                "dragon",
                Color.argb(40, 95, 171, 203),
                Color.rgb(95, 171, 203),
                "fairy_tales"
            )
        )
        // From here down, each lesson's accent has the same RGB as its tint; the tint carries an
        // alpha of 40 out of 255.
        lessons.add(
            CuteLesson(
                8,
                VocabularyCategory.SolarSystem,
                "Solar System",
                "jupiter",
                Color.argb(40, 181, 98, 93),
                Color.rgb(181, 98, 93),
                "solar_system"
            )
        )
        lessons.add(
            CuteLesson(
                7,
                VocabularyCategory.AncientGreece,
                "Ancient Greece",
                "spartan",
                Color.argb(40, 144, 177, 153),
                Color.rgb(144, 177, 153),
                "ancient_greece"
            )
        )
        lessons.add(
            CuteLesson(
                6,
                VocabularyCategory.AncientEgypt,
                "Ancient Egypt",
                "tutankhamen",
                Color.argb(40, 187, 159, 58),
                Color.rgb(187, 159, 58),
                "ancient_egypt"
            )
        )
        lessons.add(
            CuteLesson(
                5,
                VocabularyCategory.DailyRoutines,
                "Daily Routines",
                "brushyourteeth",
                Color.argb(40, 221, 108, 220),
                Color.rgb(221, 108, 220),
                "daily_routines"
            )
        )
        lessons.add(
            CuteLesson(
                4,
                VocabularyCategory.Landmarks,
                "Famous Landmarks",
                "colosseum",
                Color.argb(40, 54, 199, 119),
                Color.rgb(54, 199, 119),
                "famous_landmarks"
            )
        )
        lessons.add(
            CuteLesson(
                3,
                VocabularyCategory.PartsOfHorse,
                "Parts of Horse",
                "horse",
                Color.argb(40, 195, 115, 48),
                Color.rgb(195, 115, 48),
                "parts_of_horse"
            )
        )
        lessons.add(
            CuteLesson(
                1,
                VocabularyCategory.HealthyBreakfast,
                "Healthy Breakfast",
                "omelette",
                Color.argb(40, 195, 169, 64),
                Color.rgb(195, 169, 64),
                "healthy_breakfast"
            )
        )
        lessons.add(
            CuteLesson(
                2,
                VocabularyCategory.SummerTime,
                "Summer Time",
                "summertime",
                Color.argb(40, 43, 152, 195),
                Color.rgb(43, 152, 195),
                "summer_time"
            )
        )
    }

    /**
     * The listener is attached before loadAd, so the load result decides visibility: hidden on
     * failure, shown once loaded. The view is added to the container and sized before the request
     * is sent.
     */
    private fun loadAds() {
        // load adview banner
        try {
            val layout = findViewById(R.id.adViewContainerMain) as android.widget.LinearLayout
            adView = AdView(this)
            adView?.setAdUnitId(AppUtils.getAdUnitId())

            // hide the banner when it fails to load, show it once loaded
            adView?.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView?.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView?.visibility = View.VISIBLE
                }
            })

            // add banner
            adView?.setVisibility(View.VISIBLE)
            layout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView?.setAdSize(AppUtils.getAdSize(this))
            adView?.loadAd(adRequest)

        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Any exception is swallowed. The list then has no adapter and shows no rows, and adapter
     * stays null.
     */
    private fun setupAdapter() {
        try {
            adapter = LessonAdapter(this, R.layout.row_cute_lesson, lessons)
            lessonList.adapter = adapter
        } catch (ex: Exception) {
        }
    }

    /**
     * Re-reads the map and asks the adapter to redraw, so getView rebinds each visible bar with
     * the newer values.
     */
    private fun refreshProgress() {
        try {
            val progressService = AppUtils.getProgressDatabase()
            progressMap = progressService?.getTopicProgress(this, 1)

            // refresh adapter
            adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
        }
    }

    /**
     * Does nothing if no lesson was tapped. Each tap creates a new MediaPlayer and replaces the
     * previous reference in player.
     */
    private fun openSelectedLesson() {
        val selected: CuteLesson? = selectedLesson
        if (selected == null) {
            return
        }

        // Play audio file name for current lesson
        player = android.media.MediaPlayer()
        AppUtils.playAudio(this, selected.audioName, player!!)

        // Start the activity based on the selected lesson item
        val intent = when (selected.id) {
            1 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "HealthyBreakfast")
            2 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "SummerTime")
            3 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "PartsOfHorse")
            4 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "Landmarks")
            5 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "DailyRoutines")
            6 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "AncientEgypt")
            7 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "AncientGreece")
            8 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "SolarSystem")
            9 -> Intent(this, TopicActionsForm::class.java).putExtra("Topic", "FairyTales")
            10 ->
                Intent(this, TopicActionsForm::class.java).putExtra(
                    "Topic",
                    "PrepositionsOfPlace"
                )
            11 -> Intent(this, MatrixGameForm::class.java)
            12 -> Intent(this, PluralNounsForm::class.java)
            13 -> Intent(this, CompoundWordForm::class.java)
            14 ->
                Intent(this, TopicActionsForm::class.java)
                    .putExtra("Topic", "CollectiveNouns")

            15 ->
                Intent(this, TopicActionsForm::class.java)
                    .putExtra("Topic", "RoadSigns")

            16 ->
                Intent(this, TopicActionsForm::class.java)
                    .putExtra("Topic", "ConstructionMachinery")

            else -> return
        }

        // start the intent
        startActivity(intent)
    }

    /**
     * The unchecked cast throws if the score view is not a TextView. Calls from onResume catch
     * that exception; the call in onCreate does not.
     */
    private fun updateScore() {
        val txtScore = findViewById(R.id.score) as TextView
        txtScore.text = UserPrefs.getScore(this).toString()
    }

    public override fun onClick(v: View) {
        when (v.id) {
            R.id.relBack -> closeForm()
            R.id.backbutton -> closeForm()
        }
    }

    /**
     * Destroys the banner along with the activity; this does nothing when no ad was created.
     */
    public override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * onResume also runs right after onCreate, so on first display the score and progress are read
     * twice. Errors are ignored so the screen still resumes.
     */
    public override fun onResume() {
        super.onResume()
        try {
            updateScore()
            refreshProgress()
        } catch (ex: Exception) {
        }
    }

    /**
     * Holds one row's data. The constructor parameters without val are copied into properties in
     * init.
     */
    public class CuteLesson(
        private val lessonId: Int,
        val topic: VocabularyCategory,
        val title: String,
        val imageName: String,
        tintColor: Int,
        accentColor: Int,
        audioName: String
    ) {
        private val tintColor: Int
        val audioName: String
        val accentColor: Int

        /**
         * Exposes lessonId read-only; openSelectedLesson and getView branch on this value.
         */
        public val id: Int
            get() {
                return lessonId
            }

        init {
            this.tintColor = tintColor
            this.accentColor = accentColor
            this.audioName = audioName
        }
    }

    /**
     * Inner, so rows can use progressMap, localizeTopic and fontTypeface from the activity. The
     * context!! throws if a null context is passed.
     */
    private inner class LessonAdapter(
        context: Context?,
        rowLayoutId: Int,
        items: ArrayList<CuteLesson>
    ) :
        ArrayAdapter<CuteLesson>(
            context!!, rowLayoutId, items
        ) {
        /**
         * The same list as the activity's lessons, read by position in getView.
         */
        private val items: ArrayList<CuteLesson>

        /**
         * A row view is inflated only when there is no view to recycle. Every visible property is
         * set again on each call, so a reused row does not keep the previous lesson's title, icon
         * or bar.
         */
        public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            if (convertView == null) {
                val inflater =
                    getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.row_cute_lesson, null)
            }

            val lesson: CuteLesson? = items.get(position)
            // Each row gets a plain white background.
            convertView?.findViewById<View?>(R.id.relContainer)?.setBackgroundColor(Color.WHITE)
            val lineBottom = convertView!!.findViewById<View>(R.id.lineBottom)
            lineBottom.setBackgroundColor(lesson!!.accentColor)
            // The bottom line uses the accent color at 20% opacity.
            lineBottom.alpha = 0.2f
            val imgIcon = convertView.findViewById<ImageView>(R.id.icon)
            val txtTitle = convertView.findViewById<TextView>(R.id.txtTitle)
            val txtSubtitle = convertView.findViewById<TextView>(R.id.txtSubtitle)

            txtTitle.setText(lesson.title)
            txtTitle.setTextColor(Color.rgb(80, 82, 82))
            txtTitle.setTypeface(fontTypeface)

            // This is blank when the language has no matching branch.
            txtSubtitle.setText(localizeTopic(lesson.topic))

            // load icon
            ImageLoader.with(this@CuteLessonsForm)
                .load(Uri.parse("file:///android_asset/images/vocab/${lesson.imageName}.png"))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .override(200, 200)
                )
                .into(imgIcon)

            // show progress bar
            try {
                val progress = convertView.findViewById<ProgressBar>(R.id.progressBar)
                // The bar is made visible first because a recycled row may have been set invisible
                // by a lesson 11 to 16.
                progress.visibility = View.VISIBLE
                // Lessons 11 to 16 have no progress bar. INVISIBLE rather than GONE keeps the row
                // layout the same size.
                if (lesson.id != 11 && lesson.id != 12 && lesson.id != 13 && lesson.id != 14 && lesson.id != 15 && lesson.id != 16) {
                    // The key is the enum constant name in lower case, so PartsOfHorse becomes
                    // "partsofhorse". A missing key throws and is caught, which leaves the bar
                    // visible with its earlier values.
                    val key = lesson.topic.name.lowercase()
                    // The bar's maximum is the topic's score, and its fill is the topic's progress
                    // value.
                    progress.max = progressMap!!.get(key)!!.score
                    progress.progress = progressMap!!.get(key)!!.progress
                } else {
                    progress.visibility = View.INVISIBLE
                }
            } catch (ex: Exception) {
            }

            // return view
            return convertView
        }

        /**
         * Keeps the list passed to the constructor so getView can index it directly.
         */
        init {
            this.items = items
        }
    }
}
