/*
 * Builds the per-topic game menu. It reads the topic passed under "Topic", loads per-game progress
 * for that topic from the progress database, and shows a labelled row with an icon for each game,
 * plus progress bars and percentages. Every row goes to the one onClick handler, which stores a
 * string game code in menuID and calls proceedAfterSelection. That method either opens the game
 * directly or first shows an interstitial, whose close callback then opens the game. The topic "-"
 * means all topics and hides the progress rows, while some named topics lock single games. Score
 * and progress are read again in onResume, and ads load only when the hide-ads preference is 0.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabularyCategory
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.util.TypedValue
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Locale

/**
 * The activity is its own click listener, so the game rows, the back controls and the bookmark
 * button all share one handler that branches on the view id.
 */
class TopicActionsForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds the banner built in loadBannerAd, so the ad listener can change its visibility and
     * onDestroy can destroy it.
     */
    private var adView: AdView? = null
    /**
     * Null while no interstitial is ready. The load callback sets it, and it is cleared once an ad
     * is shown or fails to show, so a non-null value means an unshown ad is available.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Topic key taken from the launching intent. "-" means all topics; any other value must
     * exactly match a VocabularyCategory constant name, because onCreate passes it to valueOf,
     * which throws otherwise.
     */
    private lateinit var topicStr: String
    /**
     * Created when the activity object is constructed and applied to the title, the score and
     * every row label.
     */
    private val boldTypeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    /**
     * Maps a game code to its stored progress count. The keys are the same strings onClick stores
     * in menuID, for example "14" for pronunciation. The map is replaced in onCreate and in
     * loadProgressData.
     */
    private lateinit var progressData: HashMap<String, Int>
    /**
     * Topic word count. It is the progress bar maximum and the percentage denominator for most
     * games, and it stays 0 for the all-topics case.
     */
    private var total = 0
    /**
     * Denominator used only by the 1-pic-1-word bar.
     */
    private var total1Pic1Word = 0
    /**
     * Denominator used only by the shuffled-word bar.
     */
    private var totalShuffledWord = 0
    /**
     * Code of the most recently clicked game row. openSelectedActivity reads it, possibly later
     * from an ad callback, so it must be set before proceedAfterSelection runs.
     */
    private lateinit var menuID: String
    private lateinit var btnBookmark: ImageButton
    /**
     * Replaced from UserPrefs in onCreate. The value "en" also disables the word translation row
     * in styleTextViews.
     */
    private var languageCode = "en"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_topic_action)
        languageCode = UserPrefs.getLanguage(this)
        // Both the extras bundle and the "Topic" string are asserted non-null, so starting this
        // screen without them throws.
        topicStr = intent.extras!!.getString("Topic")!!
        window.statusBarColor = Color.parseColor("#0f0c29")
        AppUtils.setupActivity(this)
        val db = AppUtils.getProgressDatabase()
        // Progress is looked up by the topic lowercased with Locale.ROOT. A null database or a
        // null result throws here.
        progressData = db?.getTopicProgressByGame(topicStr.lowercase(Locale.ROOT))!!
        // A real topic collects the three denominators. For "-" there are no per-topic counts, so
        // the twelve progress rows are hidden instead.
        if (!topicStr.equals("-", ignoreCase = true)) {
            total = AppUtils.getWordCount(this, topicStr)
            // The word count is taken again, this time with the topic lowercased through AppUtils,
            // and kept separately for the 1-pic-1-word bar.
            total1Pic1Word = AppUtils.getWordCount(
                this,
                AppUtils.toLowerCase(topicStr)
            )
            // Fallback when the second count finds nothing. For example, with total 20 and 0 here,
            // the 1-pic-1-word bar gets a maximum of 20.
            if (total1Pic1Word == 0) total1Pic1Word = total
            // Counted with the lowercased topic and bounds 3 and 9.
            totalShuffledWord =
                AppUtils.getTopicCountBetween(this, AppUtils.toLowerCase(topicStr), 3, 9)
        } else {
            findViewById<View>(R.id.relPrPronunciation).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrDictation).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrPickAPicture).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrListeningEasy).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrListeningMedium).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrListeningHard).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPr1Pic1Word).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrShuffledWord).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrHangman).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrVocabQuiz).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrWordBalloonEasy).visibility = View.INVISIBLE
            findViewById<View>(R.id.relPrWordBalloonMedium).visibility = View.INVISIBLE
        }
        findViewById<TextView>(R.id.form_title).typeface = boldTypeface

        // as? yields null when the view is missing or is not a TextView, so the typeface is set
        // only when it is one.
        val score = findViewById<View>(R.id.score) as? TextView
        if (score != null) {
            score.typeface = boldTypeface
        }
        // The back arrow and the layout around it both end the screen through onClick.
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<TextView>(R.id.textDictionary).typeface = boldTypeface
        findViewById<TextView>(R.id.textPronunciation).typeface = boldTypeface
        findViewById<TextView>(R.id.textDictation).typeface = boldTypeface
        findViewById<TextView>(R.id.textPickAPicture).typeface = boldTypeface
        findViewById<TextView>(R.id.textListening).typeface = boldTypeface
        findViewById<TextView>(R.id.textListeningEasy).typeface = boldTypeface
        findViewById<TextView>(R.id.textListeningMedium).typeface = boldTypeface
        findViewById<TextView>(R.id.textListeningHard).typeface = boldTypeface
        findViewById<TextView>(R.id.text1Pic1Word).typeface = boldTypeface
        findViewById<TextView>(R.id.textShuffledWord).typeface = boldTypeface
        findViewById<TextView>(R.id.textHangman).typeface = boldTypeface
        findViewById<TextView>(R.id.textVocabQuiz).typeface = boldTypeface
        findViewById<TextView>(R.id.textSoundMatch).typeface = boldTypeface
        findViewById<TextView>(R.id.textSoundMatchEasy).typeface = boldTypeface
        findViewById<TextView>(R.id.textSoundMatchMedium).typeface = boldTypeface
        findViewById<TextView>(R.id.textWordBalloon).typeface = boldTypeface
        findViewById<TextView>(R.id.textWordBalloonEasy).typeface = boldTypeface
        findViewById<TextView>(R.id.textWordBalloonMedium).typeface = boldTypeface
        findViewById<TextView>(R.id.textWordPicMatch).typeface = boldTypeface
        findViewById<TextView>(R.id.textPicMatch).typeface = boldTypeface
        findViewById<TextView>(R.id.textOddOneOut).typeface = boldTypeface
        findViewById<TextView>(R.id.textMatchHalves).typeface = boldTypeface
        findViewById<TextView>(R.id.textPuzzle).typeface = boldTypeface
        findViewById<TextView>(R.id.textWordTranslation).typeface = boldTypeface
        // Every game row shares this activity as its listener; onClick tells the rows apart by
        // view id.
        findViewById<RelativeLayout>(R.id.relDictionary).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relPronunciation).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relDictation).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relPickAPicture).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relListeningEasy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relListeningMedium).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relListeningHard).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rel1Pic1Word).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relShuffledWord).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relHangman).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relVocabQuiz).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relSoundMatchEasy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relSoundMatchMedium).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relWordBalloonEasy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relWordBalloonMedium).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relWordPicMatch).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relPicMatch).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relOddOneOut).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relMathHalves).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relPuzzle).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relWordTranslation).setOnClickListener(this)
        // The dictionary and pronunciation icons are requested at 120 and all other icons at 100,
        // using the two size arguments of AppUtils.loadImage.
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgDictionary),
            R.drawable.act_dictionary_icon,
            120,
            120
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgPronunciation),
            R.drawable.act_pronunciation2,
            120,
            120
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgDictation),
            R.drawable.act_dictation,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgPickAPicture),
            R.drawable.act_pick1picture2,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgListening),
            R.drawable.act_listening,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.img1Pic1Word),
            R.drawable.act_1pic1word,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgShuffledWord),
            R.drawable.shuffledword,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgHangman),
            R.drawable.savethemonkey,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgVocabQuiz),
            R.drawable.vocabquiz,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgSoundMatch),
            R.drawable.memorygame,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgWordBalloon),
            R.drawable.balloon_blue,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgWordPicMatch),
            R.drawable.wordmatching,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgPicMatch),
            R.drawable.picturematching,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgOddOneOut),
            R.drawable.oddoneout,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgMatchHalves),
            R.drawable.matchthehalves,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgPuzzle),
            R.drawable.puzzle,
            100,
            100
        )
        AppUtils.loadImage(
            this,
            findViewById<ImageView>(R.id.imgWordTranslation),
            R.drawable.act_word_translation,
            100,
            100
        )
        // This must run before styleTextViews. It first re-enables every lockable row, so if the
        // order were reversed it would undo the English-only disabling of word translation.
        updateLockedItems()
        btnBookmark = findViewById(R.id.btnBookmark)
        btnBookmark.setOnClickListener(this)
        // Sets the bookmark button tag to 1 or 0, which toggleBookmark reads on every click.
        updateBookmarkState()
        // Only the "-" case skips the VocabularyCategory lookup. Every other topic goes through
        // valueOf and gets a title for the current language.
        var formTitle = "All Topics"
        if (!topicStr.equals("-", ignoreCase = true)) {
            formTitle = AppUtils.getTopicTitle(
                VocabularyCategory.valueOf(topicStr),
                languageCode
            )
        }
        // setFormTitle uppercases the text, so the screen shows, for example, ALL TOPICS.
        setFormTitle(formTitle)
        updateScoreText()
        // onResume runs after onCreate and reloads progressData before calling this again, so on
        // first start the bars are filled twice.
        updateProgressBars()
        styleTextViews()
        // Without a speech recognizer the pronunciation row is collapsed to zero height rather
        // than changed in visibility.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            val params =
                findViewById<RelativeLayout>(R.id.relPronunciation).layoutParams
            params.height = 0
        }
        // Any hide-ads value other than 0 skips both loads. adView and interstitialAd then stay
        // null, and every selection opens its game directly.
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Reads the bookmark flag and records it as tag 1 or 0 together with the matching icon. A null
     * database or a null result throws.
     */
    private fun updateBookmarkState() {
        val db = AppUtils.getProgressDatabase()
        val bookmarked = db?.isBookmarked(topicStr)!!
        if (bookmarked) {
            btnBookmark.tag = 1
            btnBookmark.setBackgroundResource(R.drawable.bookmarked)
        } else {
            btnBookmark.tag = 0
            btnBookmark.setBackgroundResource(R.drawable.unbookmarked)
        }
    }

    /**
     * Decides the direction from the button tag rather than from a fresh database read. The tag
     * and icon change only when setBookmark reports success, so a failed write leaves the button
     * as it was.
     */
    private fun toggleBookmark() {
        // The tag holds a boxed Int, so == compares it by value with 0. Any other tag value takes
        // the unbookmark branch.
        if (btnBookmark.tag == 0) {
            val db = AppUtils.getProgressDatabase()
            val result = db?.setBookmark(topicStr, true)!!
            if (result) {
                btnBookmark.tag = 1
                btnBookmark.setBackgroundResource(R.drawable.bookmarked)
            }
        } else {
            val db = AppUtils.getProgressDatabase()
            val result = db?.setBookmark(topicStr, false)!!
            if (result) {
                btnBookmark.tag = 0
                btnBookmark.setBackgroundResource(R.drawable.unbookmarked)
            }
        }
    }

    /**
     * The system back action goes through finishForm, the same as the on-screen back controls.
     */
    override fun onBackPressed() {
        finishForm()
    }

    /**
     * Each game row stores its code and calls proceedAfterSelection. The codes are shared with the
     * progress map keys and with the table in openSelectedActivity. Ids not listed here do
     * nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> {
                finishForm()
            }

            R.id.btnBookmark -> {
                toggleBookmark()
            }

            R.id.relVocabQuiz -> {
                menuID = "10"
                proceedAfterSelection()
            }

            R.id.relDictation -> {
                menuID = "15"
                proceedAfterSelection()
            }

            R.id.relListeningEasy -> {
                menuID = "5"
                proceedAfterSelection()
            }

            R.id.relListeningMedium -> {
                menuID = "6"
                proceedAfterSelection()
            }

            R.id.relListeningHard -> {
                menuID = "7"
                proceedAfterSelection()
            }

            R.id.rel1Pic1Word -> {
                menuID = "9"
                proceedAfterSelection()
            }

            R.id.relPickAPicture -> {
                menuID = "13"
                proceedAfterSelection()
            }

            R.id.relPronunciation -> {
                menuID = "14"
                proceedAfterSelection()
            }

            R.id.relDictionary -> {
                menuID = "0"
                proceedAfterSelection()
            }

            // Sound match uses codes 81 and 82, which map to two different forms in
            // openSelectedActivity.
            R.id.relSoundMatchEasy -> {
                menuID = "81"
                proceedAfterSelection()
            }

            R.id.relSoundMatchMedium -> {
                menuID = "82"
                proceedAfterSelection()
            }

            R.id.relShuffledWord -> {
                menuID = "16"
                proceedAfterSelection()
            }

            R.id.relHangman -> {
                menuID = "17"
                proceedAfterSelection()
            }

            R.id.relWordBalloonEasy -> {
                menuID = "19"
                proceedAfterSelection()
            }

            R.id.relWordBalloonMedium -> {
                menuID = "20"
                proceedAfterSelection()
            }

            R.id.relWordPicMatch -> {
                menuID = "21"
                proceedAfterSelection()
            }

            R.id.relPicMatch -> {
                menuID = "22"
                proceedAfterSelection()
            }

            R.id.relOddOneOut -> {
                menuID = "11"
                proceedAfterSelection()
            }

            R.id.relMathHalves -> {
                menuID = "12"
                proceedAfterSelection()
            }

            R.id.relPuzzle -> {
                menuID = "23"
                proceedAfterSelection()
            }

            R.id.relWordTranslation -> {
                menuID = "24"
                proceedAfterSelection()
            }
        }
    }

    // Shows the interstitial on the first selection, then again each time the counter reaches 5
    private fun proceedAfterSelection() {
        // The counter is kept by AppUtils, not in this activity. With no loaded interstitial it is
        // left untouched and the game opens at once. Traced from 0: selection 1 sets it to 1 and
        // shows the ad. Selections 2, 3 and 4 raise it to 2, 3 and 4 and open the game. Selection
        // 5 reaches 5, resets it to 1 and shows the ad. So ads fall on selections 1, 5, 9 and so
        // on.
        if (interstitialAd != null) {
            if (AppUtils.getInterstitialCounter() == 0) {
                AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
                showInterstitialAd()
                // Returning here leaves the opening of the game to the ad's dismiss or failure
                // callback, so the game is not started twice.
                return
            } else {
                AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
                if (AppUtils.getInterstitialCounter() >= 5) {
                    // Resetting to 1 rather than 0 keeps the first-selection branch from being
                    // taken again; the next ad comes after four more increments.
                    AppUtils.setInterstitialCounter(1)
                    showInterstitialAd()
                    return
                }
            }
        }
        openSelectedActivity()
    }

    private fun finishForm() {
        finish()
    }

    /**
     * Requests an interstitial asynchronously; the callback either stores the ad or clears the
     * field. A missing ads class or any exception is swallowed and leaves interstitialAd as it
     * was. showInterstitialAd calls this again after each ad.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                AppUtils.getInterstitialAdUnitId(),
                adRequest,
                object :
                    InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // A failed load clears any earlier ad, so later selections open games
                        // without an ad.
                        interstitialAd = null
                    }

                    override fun onAdLoaded(iad: InterstitialAd) {
                        interstitialAd = iad
                    }
                }
            )
        } catch (ignored: NoClassDefFoundError) {
        } catch (ignored: Exception) {
        }
    }

    /**
     * Builds the banner in code, adds it to the container and starts loading. The listener shows
     * the banner on a successful load and sets it to GONE on failure, which frees its space in the
     * layout.
     */
    private fun loadBannerAd() {
        try {
            val adViewContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            val banner = AdView(this)
            adView = banner
            banner.setAdUnitId(AppUtils.getAdUnitId())
            banner.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // adView is assigned before the listener is attached, so the !! holds whenever
                    // the callback runs.
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }
            banner.visibility = View.VISIBLE
            adViewContainer.addView(banner)
            val adRequest = AdRequest.Builder().build()
            // The ad unit id and size are both set before loadAd, because the ads library needs
            // them before a request.
            banner.setAdSize(AppUtils.getAdSize(this))
            banner.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (ex: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * For each game with a progress entry, sets the bar to the stored count and shows the rounded
     * percentage. For example, 7 of 20 gives 7*100.0/20 = 35.0, shown as "35%", and 1 of 3 gives
     * 33.33, shown as "33%". Games without an entry get only the bar maximum. Any exception
     * silently stops the remaining updates.
     */
    private fun updateProgressBars() {
        try {
            // The all-topics case has no denominators, and its rows were hidden in onCreate, so
            // nothing is filled in.
            if (topicStr.trim().equals("-", ignoreCase = true)) return
            // The maximum is set even when there is no entry, so the bar's scale always matches
            // the topic size.
            findViewById<ProgressBar>(R.id.prPronunciation).max = total
            if (progressData.containsKey("14")) {
                findViewById<ProgressBar>(R.id.prPronunciation).progress = progressData["14"]!!
                findViewById<TextView>(R.id.pvPronunciation).text = Math.round(
                    progressData["14"]!! * 100.0 / total
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prDictation).max = total
            if (progressData.containsKey("15")) {
                findViewById<ProgressBar>(R.id.prDictation).progress = progressData["15"]!!
                findViewById<TextView>(R.id.pvDictation).text = Math.round(
                    progressData["15"]!! * 100.0 / total
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prPickAPicture).max = total
            if (progressData.containsKey("13")) {
                findViewById<ProgressBar>(R.id.prPickAPicture).progress = progressData["13"]!!
                findViewById<TextView>(R.id.pvPickAPicture).text = Math.round(
                    progressData["13"]!! * 100.0 / total
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prListeningEasy).max = total
            if (progressData.containsKey("5")) {
                findViewById<ProgressBar>(R.id.prListeningEasy).progress = progressData["5"]!!
                findViewById<TextView>(R.id.pvListeningEasy).text = Math.round(
                    progressData["5"]!! * 100.0 / total
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prListeningMedium).max = total
            if (progressData.containsKey("6")) {
                findViewById<ProgressBar>(R.id.prListeningMedium).progress = progressData["6"]!!
                findViewById<TextView>(R.id.pvListeningMedium).text = Math.round(
                    progressData["6"]!! * 100.0 / total
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prListeningHard).max = total
            if (progressData.containsKey("7")) {
                findViewById<ProgressBar>(R.id.prListeningHard).progress = progressData["7"]!!
                findViewById<TextView>(R.id.pvListeningHard).text = Math.round(
                    progressData["7"]!! * 100.0 / total
                ).toString() + "%"
            }
            // 1-pic-1-word and shuffled word use their own denominators; all other bars use total.
            findViewById<ProgressBar>(R.id.pr1Pic1Word).max = total1Pic1Word
            if (progressData.containsKey("9")) {
                findViewById<ProgressBar>(R.id.pr1Pic1Word).progress = progressData["9"]!!
                findViewById<TextView>(R.id.pv1Pic1Word).text = Math.round(
                    progressData["9"]!! * 100.0 / total1Pic1Word
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prShuffledWord).max = totalShuffledWord
            if (progressData.containsKey("16")) {
                findViewById<ProgressBar>(R.id.prShuffledWord).progress = progressData["16"]!!
                findViewById<TextView>(R.id.pvShuffledWord).text = Math.round(
                    progressData["16"]!! * 100.0 / totalShuffledWord
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prHangman).max = total
            if (progressData.containsKey("17")) {
                findViewById<ProgressBar>(R.id.prHangman).progress = progressData["17"]!!
                findViewById<TextView>(R.id.pvHangman).text = Math.round(
                    progressData["17"]!! * 100.0 / total
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prVocabQuiz).max = total
            if (progressData.containsKey("10")) {
                findViewById<ProgressBar>(R.id.prVocabQuiz).progress = progressData["10"]!!
                findViewById<TextView>(R.id.pvVocabQuiz).text = Math.round(
                    progressData["10"]!! * 100.0 / total
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prWordBalloonEasy).max = total
            if (progressData.containsKey("19")) {
                findViewById<ProgressBar>(R.id.prWordBalloonEasy).progress = progressData["19"]!!
                findViewById<TextView>(R.id.pvWordBalloonEasy).text = Math.round(
                    progressData["19"]!! * 100.0 / total
                ).toString() + "%"
            }
            findViewById<ProgressBar>(R.id.prWordBalloonMedium).max = total
            if (progressData.containsKey("20")) {
                findViewById<ProgressBar>(R.id.prWordBalloonMedium).progress = progressData["20"]!!
                findViewById<TextView>(R.id.pvWordBalloonMedium).text = Math.round(
                    progressData["20"]!! * 100.0 / total
                ).toString() + "%"
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Refreshes after returning from another screen: the score first, then a fresh progress read,
     * then the bars. Errors in these three steps are ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            updateScoreText()
            loadProgressData()
            updateProgressBars()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Replaces progressData with a new database read. It is skipped for "-", and on any exception
     * the previous map is kept.
     */
    private fun loadProgressData() {
        try {
            if (topicStr.trim().equals("-", ignoreCase = true)) return
            val db = AppUtils.getProgressDatabase()
            progressData = db?.getTopicProgressByGame(topicStr.lowercase(Locale.ROOT))!!
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroy() {
        // The banner is destroyed before the activity's own teardown runs.
        adView?.destroy()
        super.onDestroy()
    }

    private fun setFormTitle(title: String) {
        val formTitle = findViewById<TextView>(R.id.form_title)
        // Locale.ROOT keeps the uppercasing independent of the device's locale rules.
        formTitle.text = title.uppercase(Locale.ROOT)
    }

    /**
     * Reads the score from UserPrefs on each call, so onResume shows any change made while the
     * screen was away.
     */
    private fun updateScoreText() {
        val scoreTextView = findViewById<TextView>(R.id.score)
        val score = UserPrefs.getScore(this)
        scoreTextView.text = score.toString()
    }

    /**
     * Sets the localized labels, and disables word translation when the language is English.
     * Several game labels get uniform auto-sizing from 12 to 22 sp in 1 sp steps, so long names
     * fit their rows.
     */
    private fun styleTextViews() {
        setActivityLabels()
        // In onCreate this runs after updateLockedItems, so this disabling is not reset to
        // enabled.
        if (languageCode == "en") {
            findViewById<View>(R.id.relWordTranslationDisabled).visibility = View.VISIBLE
            findViewById<View>(R.id.relWordTranslation).setEnabled(false)
        }
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<TextView>(R.id.textWordPicMatch),
            12,
            22,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<TextView>(R.id.textPicMatch),
            12,
            22,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<TextView>(R.id.textShuffledWord),
            12,
            22,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<TextView>(R.id.textWordTranslation),
            12,
            22,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<TextView>(R.id.textShuffledWord),
            12,
            22,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.text1Pic1Word), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.textOddOneOut), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.textWordPicMatch), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.textMatchHalves), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.textPicMatch), 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
    }

    /**
     * Loads twenty labels in key order. The English file supplies the fallback for the chosen
     * language, and the raw keys are the fallback for English. The result is read by index, so the
     * key list and the indices below must stay aligned.
     */
    private fun setActivityLabels() {
        val keys = arrayListOf(
            "dictionary",
            "pronunciation",
            "listen_write",
            "pick_a_picture",
            "listening",
            "easy",
            "medium",
            "hard",
            "1_pic_1_word",
            "rebuild_words",
            "save_monkey",
            "word_quiz",
            "sound_match",
            "word_balloon",
            "word_pic_match",
            "pic_match",
            "odd_one_out",
            "match_halves",
            "puzzle",
            "word_translation"
        )
        val labels = AppUtils.loadLocalizedStrings(
            this,
            "localization/topic_action.txt",
            languageCode,
            keys,
            AppUtils.loadLocalizedStrings(this, "localization/topic_action.txt", "en", keys, keys)
        )
        // Index 0 maps to the first key, and so on through index 19.
        findViewById<TextView>(R.id.textDictionary).text = labels[0]
        findViewById<TextView>(R.id.textPronunciation).text = labels[1]
        findViewById<TextView>(R.id.textDictation).text = labels[2]
        findViewById<TextView>(R.id.textPickAPicture).text = labels[3]
        findViewById<TextView>(R.id.textListening).text = labels[4]
        findViewById<TextView>(R.id.textListeningEasy).text = labels[5]
        findViewById<TextView>(R.id.textListeningMedium).text = labels[6]
        findViewById<TextView>(R.id.textListeningHard).text = labels[7]
        findViewById<TextView>(R.id.text1Pic1Word).text = labels[8]
        findViewById<TextView>(R.id.textShuffledWord).text = labels[9]
        findViewById<TextView>(R.id.textHangman).text = labels[10]
        findViewById<TextView>(R.id.textVocabQuiz).text = labels[11]
        findViewById<TextView>(R.id.textSoundMatch).text = labels[12]
        // Indices 5 and 6 (easy and medium) are reused for the sound match and word balloon
        // difficulty rows.
        findViewById<TextView>(R.id.textSoundMatchEasy).text = labels[5]
        findViewById<TextView>(R.id.textSoundMatchMedium).text = labels[6]
        findViewById<TextView>(R.id.textWordBalloon).text = labels[13]
        findViewById<TextView>(R.id.textWordBalloonEasy).text = labels[5]
        findViewById<TextView>(R.id.textWordBalloonMedium).text = labels[6]
        findViewById<TextView>(R.id.textWordPicMatch).text = labels[14]
        findViewById<TextView>(R.id.textPicMatch).text = labels[15]
        findViewById<TextView>(R.id.textOddOneOut).text = labels[16]
        findViewById<TextView>(R.id.textMatchHalves).text = labels[17]
        findViewById<TextView>(R.id.textPuzzle).text = labels[18]
        findViewById<TextView>(R.id.textWordTranslation).text = labels[19]
    }

    /**
     * First enables every lockable row and hides its disabled overlay, then locks rows per topic
     * using case-insensitive name checks. Locks add up, so a topic matching several checks gets
     * all of them. For example, "Alphabet" ends with pick a picture, word translation, 1 pic 1
     * word, shuffled word, hangman, vocab quiz and both word balloon rows disabled, and rel8
     * removed from the layout.
     */
    private fun updateLockedItems() {
        findViewById<View>(R.id.relPickAPictureDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.relPickAPicture).isEnabled = true
        findViewById<View>(R.id.rel1Pic1WordDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.rel1Pic1Word).isEnabled = true
        findViewById<View>(R.id.relShuffledWordDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.relShuffledWord).isEnabled = true
        findViewById<View>(R.id.relHangmanDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.relHangman).isEnabled = true
        findViewById<View>(R.id.relVocabQuizDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.relVocabQuiz).isEnabled = true
        findViewById<View>(R.id.relWordBalloonDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.relWordBalloonEasy).isEnabled = true
        findViewById<View>(R.id.relWordBalloonMedium).isEnabled = true
        findViewById<View>(R.id.relOddOneOutDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.relOddOneOut).isEnabled = true
        findViewById<View>(R.id.relPuzzleDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.relPuzzle).isEnabled = true
        findViewById<View>(R.id.relWordTranslationDisabled).visibility = View.INVISIBLE
        findViewById<View>(R.id.relWordTranslation).isEnabled = true
        // For all topics, the dictionary row is removed from the layout and odd one out is locked.
        if (topicStr.equals("-", ignoreCase = true)) {
            findViewById<View>(R.id.relDictionary).visibility = View.GONE
            findViewById<View>(R.id.relOddOneOut).isEnabled = false
            findViewById<View>(R.id.relOddOneOutDisabled).visibility = View.VISIBLE
        }
        // These three topics lose both pick a picture and word translation.
        if (topicStr.equals("Alphabet", ignoreCase = true)
            || topicStr.equals("DaysOfWeek", ignoreCase = true)
            || topicStr.equals("Easter", ignoreCase = true)
        ) {
            findViewById<View>(R.id.relPickAPicture).isEnabled = false
            findViewById<View>(R.id.relPickAPictureDisabled).visibility = View.VISIBLE
            findViewById<View>(R.id.relWordTranslationDisabled).visibility = View.VISIBLE
            findViewById<View>(R.id.relWordTranslation).setEnabled(false)
        }
        if (topicStr.equals("Alphabet", ignoreCase = true)) {
            findViewById<View>(R.id.rel1Pic1Word).isEnabled = false
            findViewById<View>(R.id.rel1Pic1WordDisabled).visibility = View.VISIBLE
        } else if (topicStr.equals("DailyRoutines", ignoreCase = true)) {
            findViewById<View>(R.id.rel1Pic1Word).isEnabled = false
            findViewById<View>(R.id.rel1Pic1WordDisabled).visibility = View.VISIBLE
        }
        if (topicStr.equals("Colors", ignoreCase = true)) {
            findViewById<View>(R.id.relPuzzle).isEnabled = false
            findViewById<View>(R.id.relPuzzleDisabled).visibility = View.VISIBLE
        }
        if (topicStr.equals("Alphabet", ignoreCase = true)) {
            findViewById<View>(R.id.relShuffledWord).isEnabled = false
            findViewById<View>(R.id.relShuffledWordDisabled).visibility = View.VISIBLE
            findViewById<View>(R.id.relHangman).isEnabled = false
            findViewById<View>(R.id.relHangmanDisabled).visibility = View.VISIBLE
            findViewById<View>(R.id.relVocabQuiz).isEnabled = false
            findViewById<View>(R.id.relVocabQuizDisabled).visibility = View.VISIBLE
            findViewById<View>(R.id.relWordBalloonEasy).isEnabled = false
            findViewById<View>(R.id.relWordBalloonMedium).isEnabled = false
            findViewById<View>(R.id.relWordBalloonDisabled).visibility = View.VISIBLE
            findViewById<View>(R.id.rel8).visibility = View.GONE
        }
    }

    /**
     * Attaches the callbacks before calling show. Dismissal and show failure both clear the ad,
     * start loading the next one and open the chosen game.
     */
    private fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    loadInterstitialAd()
                    openSelectedActivity()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    loadInterstitialAd()
                    openSelectedActivity()
                }

                override fun onAdShowedFullScreenContent() {
                    // Clearing the field only keeps the same ad object from being shown twice; the
                    // game opens later, when the ad is dismissed.
                    interstitialAd = null
                }
            }
            interstitialAd?.show(this)
        }
    }

    /**
     * Maps menuID to a target activity and optional extras. words_count is 8 for codes 21 and 22
     * and 6 for code 82; poscount is 1 for code 19 and 2 for code 20. All other codes pass only
     * the topic. An unknown code leaves targetClass null, and nothing opens.
     */
    private fun openSelectedActivity() {
        var targetClass: Class<*>? = null
        var wordCount: Int? = null
        var posCount: Int? = null
        when (menuID) {
            "5" -> targetClass = GameEasyForm::class.java
            "6" -> targetClass = GameMediumForm::class.java
            "7" -> targetClass = GameHardForm::class.java
            "9" -> targetClass = WordGameForm::class.java
            "0" -> targetClass = ObjectListForm::class.java
            "10" -> targetClass = VocabQuizForm::class.java
            "11" -> targetClass = OddOneOutForm::class.java
            "12" -> targetClass = MatchTheHalvesForm::class.java
            "13" -> targetClass = PicturePickForm::class.java
            "14" -> targetClass = SpeakNewForm::class.java
            "15" -> targetClass = DictationForm::class.java
            "16" -> targetClass = ShuffledWordForm::class.java
            "17" -> targetClass = HangmanForm::class.java
            "19" -> {
                // Codes 19 and 20 open the same form and differ only in poscount.
                targetClass = WordBalloonForm::class.java
                posCount = 1
            }

            "20" -> {
                targetClass = WordBalloonForm::class.java
                posCount = 2
            }

            "21" -> {
                targetClass = WordMatchingForm::class.java
                wordCount = 8
            }

            "22" -> {
                targetClass = PictureMemoryForm::class.java
                wordCount = 8
            }

            "23" -> {
                targetClass = PuzzleGameForm::class.java
            }

            "81" -> {
                targetClass = MatchGameForm::class.java
            }

            "82" -> {
                targetClass = MatchGameNewForm::class.java
                wordCount = 6
            }

            "24" -> {
                targetClass = WordTranslationQuizForm::class.java
            }
        }
        if (targetClass == null) return
        val intent = Intent(this, targetClass)
        // The topic is copied from this activity's own launching intent; it is the same value
        // onCreate stored in topicStr.
        intent.putExtra("Topic", getIntent().extras!!.getString("Topic"))
        if (wordCount != null) {
            intent.putExtra("words_count", wordCount)
        }
        if (posCount != null) {
            intent.putExtra("poscount", posCount)
        }
        startActivity(intent)
    }
}
