package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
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
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.UserVar
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Implements View.OnClickListener so the back buttons, the next and listen buttons and the course
 * next button all go through one onClick dispatcher keyed on view id.
 */
class ShuffledWordForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Physical screen diagonal in inches, set in onCreate before any tiles are built; tile height
     * and tile spacing compare it with 4.7.
     */
    private var screenInches = 0.0

    /**
     * Recomputed by computeTileSizes from the display width and screenInches.
     */
    private var tileWidth = 50
    private var tileHeight = 30

    /**
     * Cards played in vocabulary mode, filtered, shuffled and reordered in onCreate; it stays null
     * in word-adventure mode, where wordText is the target instead.
     */
    private var questions: ArrayList<VocabCard>? = null
    /**
     * Index of the card on screen; onCreate sets it to -1 so the first showNextWord call advances
     * it to 0.
     */
    private var currentIndex = 0
    private var scoreText: TextView? = null
    private var wordRow1: LinearLayout? = null
    private var wordRow2: LinearLayout? = null
    private var wordRow3: LinearLayout? = null
    /**
     * First tile of a pending swap, or null when no tile is chosen.
     */
    private var selectedTile: TextView? = null
    private var overlayLayout: RelativeLayout? = null

    private var starImage: ImageView? = null

    private var adView: AdView? = null
    private lateinit var topic: String
    private var infoText: TextView? = null
    private lateinit var player: MediaPlayer
    private var soundButton: ImageButton? = null
    /**
     * Set once the word is solved or time runs out so answer_click ignores further taps; cleared
     * whenever a new word is laid out.
     */
    private var answerLocked = false
    private var timerPaused = false

    /**
     * Countdown length in milliseconds; onCreate sets 1000 in course mode and 180000 for a topic,
     * and leaves 90000 in word-adventure mode.
     */
    private var timerDuration = 90000

    private var progressBar: ProgressBar? = null
    private var countdown: ProgressCountdown? = null
    /**
     * Milliseconds between onTick calls, so the progress bar moves in 100 ms steps.
     */
    private val tickInterval = 100
    /**
     * Chooses the branch in showWordResult: checkAnswer sets it true on a match and onTimeUp sets
     * it false.
     */
    private var wordCorrect = false

    /**
     * True only when the intent carries called_from_course as true; it hides the progress bar,
     * stops the countdown from starting, skips saving progress, and routes the end of play to
     * showCourseResult instead of the info dialog.
     */
    private var fromCourse = false
    private var courseId = 0
    private lateinit var courseTitle: String
    private var interstitialAd: InterstitialAd? = null
    private var language = "en"
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var nextButton: Button
    private var guideText = ""

    // 0 = vocabulary words, any other value = word adventure
    private var mode = 0
    /**
     * Target word and audio name for word-adventure mode, read from the wadv_word and wadv_audio
     * extras in onCreate.
     */
    private var wordText = ""
    private var audioName = ""
    /**
     * True while a clip from playRemoteAudio is playing; the completion and error listeners set it
     * back to false.
     */
    private var soundPlaying = false

    /**
     * Looks up the guide key in the localization file for the current language, with the English
     * sentence as the fallback; language must already be set, which is why onCreate reads it
     * first.
     */
    private fun loadGuideText() {
        val keys = arrayListOf("guide")
        val defaults = arrayListOf("Tap any 2 letters to exchange their places")
        val texts = AppUtils.loadLocalizedStrings(this, "localization/shuffled_word_form.txt", language, keys, defaults)
        guideText = texts[0] as String
    }

    /**
     * Divides each pixel count by that axis's pixels per inch and takes the hypotenuse; for
     * example 1080 by 1920 px at 420 dpi gives about 2.57 by 4.57 inches, so a diagonal of about
     * 5.24.
     */
    private fun getScreenDiagonalInches(): Double {
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        val widthInches = dm.widthPixels.toDouble() / dm.xdpi
        val heightInches = dm.heightPixels.toDouble() / dm.ydpi
        return Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0))
    }

    /**
     * Width is one eighth of the display width minus 10 px, so 1080 px gives 125; height is 30 on
     * screens of 4.7 inches or less and 40 on larger ones.
     */
    private fun computeTileSizes() {
        val display = this.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        tileWidth = size.x / 8 - 10
        tileHeight = if (screenInches <= 4.7f) 30 else 40
    }

    /**
     * Creates a new MediaPlayer for the touch sound on every tap, replacing the one held in
     * player, then hands the tile to answer_click.
     */
    private fun onTileClicked(form: ShuffledWordForm, it: View) {
        form.player = MediaPlayer.create(form, R.raw.touch)
        AppUtils.playSound(form.player)
        form.answer_click(it)
    }

    /**
     * Builds one row of square tiles for a shuffled copy of the word, first removing any tiles
     * already in the row.
     */
    private fun fillWordRow(row: LinearLayout?, word: String) {
        val letters = shuffleLetters(word)
        val display = this.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val count = letters.length
        // Starts with one width share per letter and a height of one eighth of the display width;
        // 1080 px and 5 letters give 206 and 135.
        var tileWidth2 = size.x / count - 10
        var tileHeight2 = size.x / 8

        when {
            // Words of 8 to 11 letters get a smaller height of width divided by count plus one,
            // minus 10; 9 letters on 1080 px give 98, and 12 or more letters keep width divided by
            // 8.
            count >= 8 -> {
                tileHeight2 = when (count) {
                    8 -> size.x / 9 - 10
                    9 -> size.x / 10 - 10
                    10 -> size.x / 11 - 10
                    11 -> size.x / 12 - 10
                    else -> tileHeight2
                }

                when {
                    screenInches < 4.7f -> tileHeight2 += 0
                    screenInches == 4.7f.toDouble() -> tileHeight2 += 0
                    else -> tileHeight2 += 0
                }
            }
        }

        // The smaller size is used for both sides so tiles stay square and the row fits: 9 letters
        // on 1080 px give a width share of 110 and a height of 98, so each tile is 98 by 98.
        if (tileWidth2 < tileHeight2) tileHeight2 = tileWidth2

        row?.removeAllViews()
        for (i in 0 until count) {
            val tv = TextView(this)
            tv.setBackgroundResource(R.drawable.blankbutton)
            tv.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
            tv.includeFontPadding = false
            tv.text = letters[i].toString()
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.rgb(255, 255, 255))

            val lp = LinearLayout.LayoutParams(tileHeight2, tileHeight2)
            // Lets the letter text scale to fill the tile, between size 1 and 200 in steps of 1.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 1, 200, 1, 1)

            // Only tiles after the first get a left margin, wider on screens over 4.7 inches, so
            // the row starts flush.
            if (i > 0) {
                lp.leftMargin = if (screenInches > 4.7f) 18 else 9
            }
            lp.gravity = Gravity.CENTER
            tv.layoutParams = lp
            tv.gravity = Gravity.CENTER

            // A non-null tag marks the view as a letter tile; readRowLetters only reads children
            // that carry one.
            tv.tag = 1
            tv.setPadding(2, 2, 2, 2)
            tv.setOnClickListener { onTileClicked(this, it) }

            row?.addView(tv)
        }
    }

    // Reshuffles up to 10 times so the letters don't stay in the word's own order
    private fun shuffleLetters(word: String): String {
        val cs = word.toCharArray()
        val chars = ArrayList<String>()
        for (c in cs) chars.add(c.toString())

        // The attempt cap stops the loop after 10 tries, so a word whose letters are all the same,
        // such as AA, returns in its own order instead of looping forever; the comparison ignores
        // case.
        var attempts = 0
        while (true) {
            attempts++
            Collections.shuffle(chars)
            val shuffledWord = joinLetters(chars)
            if (!shuffledWord.equals(word, ignoreCase = true) || attempts >= 10) break
        }
        return joinLetters(chars)
    }

    /**
     * Concatenates the single-letter strings in list order; an empty list gives an empty string.
     */
    private fun joinLetters(list: ArrayList<String>): String {
        var result = ""
        for (s in list) result += s
        return result
    }

    /**
     * Advances to the next card or ends the session; in course mode it can end early once enough
     * words are done.
     */
    private fun showNextWord() {
        courseResultLayout.visibility = View.INVISIBLE

        if (currentIndex < (questions!!.size - 1)) {
            if (fromCourse) {
                // Course mode ends after 40% of the cards, rounded, but at least 2: 10 cards give
                // 4, so pressing next after the card at index 4 shows the result, and 3 cards give
                // 1.2, rounded to 1 and raised to 2.
                val requiredWords = (questions!!.size * 0.4).roundToInt()
                val minRequired = if (requiredWords < 2) 2 else requiredWords
                if (currentIndex >= minRequired) {
                    showCourseResult(true)
                    return
                }
            }

            answerLocked = false
            wordRow1?.removeAllViews()
            wordRow2?.removeAllViews()
            wordRow3?.removeAllViews()
            overlayLayout!!.visibility = View.INVISIBLE

            // currentIndex only grows here, after the range check above, so it never passes the
            // last card.
            currentIndex++
            clearTileAnimation()

            val item = questions!![currentIndex]
            val targetWord = item.word.uppercase(Locale.getDefault())

            // Each space-separated part gets its own row; the onCreate filter keeps cards to at
            // most three parts, which matches the three rows.
            val words = targetWord.split(" ")
            fillWordRow(wordRow1, words[0])
            if (words.size >= 2) fillWordRow(wordRow2, words[1])
            if (words.size >= 3) fillWordRow(wordRow3, words[2])

            // The countdown restarts for every word outside a course and is cancelled again by
            // showWordResult.
            if (!fromCourse) countdown!!.start()
        } else {
            // After the last card, a free session shows a dialog whose yes button closes the
            // screen, while a course shows its result.
            if (!fromCourse) {
                val dialog = AppUtils.showInfoDialog(this, "AWESOME! You've finished all words.", 140)
                val yesButton = dialog.findViewById<View>(R.id.btnYES) as TextView
                yesButton.setOnClickListener { view ->
                    closeForm()
                    dialog.dismiss()
                }
            } else {
                showCourseResult(true)
            }
        }
    }

    private fun closeForm() {
        finish()
    }

    private fun clearTileAnimation() {
        val anim = AlphaAnimation(1.0f, 1.0f)
        anim.duration = 0
        anim.fillAfter = true
    }

    /**
     * Stops the countdown and fills the result overlay: a correct word plays the done sound, adds
     * 5 to both the score and the coins, saves the coins and turns all tiles green; a time-out
     * shows the failure text with +0 and hides the star.
     */
    private fun showWordResult() {
        countdown!!.cancel()

        if (wordCorrect) {
            (findViewById<View>(R.id.correctText) as TextView).text = "COMPLETED"
            (findViewById<View>(R.id.correctText) as TextView).setTextColor(Color.rgb(58, 173, 73))

            starImage?.visibility = View.VISIBLE
            player = MediaPlayer.create(this, R.raw.worddone)
            AppUtils.playSound(player)

            UserPrefs.addScore(this, 5)
            AppUtils.setCoins(AppUtils.getCoins() + 5)
            AppUtils.saveCoins(this)
            (findViewById<View>(R.id.bonusText) as TextView).text = "+5"
            updateScore()

            overlayLayout!!.alpha = 1.0f
            wordRow1?.bringToFront()
            wordRow2?.bringToFront()
            wordRow3?.bringToFront()

            animateStar()
            setRowGreen(wordRow1!!)
            setRowGreen(wordRow2!!)
            setRowGreen(wordRow3!!)

            applyHalfAlpha()
        } else {
            (findViewById<View>(R.id.correctText) as TextView).text = "TIME OVER"
            (findViewById<View>(R.id.correctText) as TextView).setTextColor(Color.rgb(221, 61, 55))
            starImage?.visibility = View.INVISIBLE
            (findViewById<View>(R.id.bonusText) as TextView).text = "+0"
        }

        // animateStar spins the star only while it is visible, so after a time-out this call only
        // brings the bonus container forward.
        animateStar()
        overlayLayout!!.visibility = View.VISIBLE
    }

    private fun applyHalfAlpha() {
        val anim = AlphaAnimation(0.5f, 0.5f)
        anim.duration = 0
        anim.fillAfter = true
    }

    /**
     * Casts every child to TextView, which holds because fillWordRow only adds tile TextViews to
     * the rows.
     */
    private fun setRowGreen(row: LinearLayout) {
        for (i in 0 until row.childCount) {
            val tv = row.getChildAt(i) as TextView
            tv.setBackgroundResource(R.drawable.greenbutton)
        }
    }

    private fun animateStar() {
        if (starImage!!.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.rotate)
            starImage!!.startAnimation(anim)
        }
        findViewById<View>(R.id.coinbonusContainer).bringToFront()
    }

    /**
     * Called from the countdown's onFinish; marks the word as failed and locks taps before the
     * result overlay appears.
     */
    private fun onTimeUp() {
        wordCorrect = false
        answerLocked = true

        player = MediaPlayer.create(this, R.raw.fail)
        AppUtils.playSound(player)
        showWordResult()
    }

    /**
     * Rebuilds the answer from the three rows, joining non-empty rows with single spaces, so rows
     * ICE and CREAM give ICE CREAM, then compares it with the expected word ignoring case.
     */
    private fun checkAnswer() {
        val row1Text = readRow1Letters()
        val row2Text = readRow2Letters()
        val row3Text = readRow3Letters()
        val userInput = StringBuilder().append(row1Text).apply {
            if (row2Text.isNotEmpty()) append(" $row2Text")
            if (row3Text.isNotEmpty()) append(" $row3Text")
        }.toString()

        // An empty answer, from rows with no tiles, ends the check with no result.
        if (userInput.equals("", ignoreCase = true)) return

        // Vocabulary mode checks against the current card's word; word-adventure mode checks
        // against wordText.
        val expected = if (mode == 0) questions!![currentIndex].word else wordText
        if (userInput.equals(expected.lowercase(), ignoreCase = true)) {
            answerLocked = true
            wordCorrect = true
            showWordResult()

            // On success, vocabulary mode outside a course records the card under the lowercase
            // topic with the "16" key that onCreate reads back, and word-adventure mode stores the
            // adventure id from the intent as the progress user variable.
            if (mode == 0) {
                if (!fromCourse) {
                    val db = AppUtils.getProgressDatabase()
                    db?.insertWord(questions!![currentIndex], topic.lowercase(), "16")
                }
            } else {
                val db = AppUtils.getProgressDatabase()
                db?.upsertUserVar(UserVar.WORD_ADVENTURE_PROGRESS, intent.getIntExtra("wadv_adventure_id", 0).toString())
            }
        }
    }

    private fun updateScore() {
        scoreText!!.text = UserPrefs.getScore(this).toString()
    }

    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Dispatches clicks by view id; both back views close the screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> closeForm()
            // The course next button shows the interstitial first if one is loaded, otherwise it
            // opens the match game at once.
            R.id.btnCourseNext -> {
                if (interstitialAd != null) {
                    showInterstitialAd()
                } else {
                    openMatchGame()
                }
            }
            // Vocabulary mode plays the card's word sound through a new MediaPlayer, while
            // word-adventure mode streams audioName; any exception from either path is ignored.
            R.id.imgListen -> {
                try {
                    if (mode == 0) {
                        player = MediaPlayer()
                        AppUtils.playWordSound(this, questions!![currentIndex], null, player)
                    } else {
                        playRemoteAudio("https://audio.example/e4k_wadv/$audioName.mp3")
                    }
                } catch (ignored: Exception) {
                }
            }
            // Vocabulary mode moves to the next word; word-adventure mode opens WADVReviewForm
            // without keeping it in history, passing on the adventure extras, and the !! calls
            // require the definition, image and translation extras to be present.
            R.id.nextWord -> {
                if (mode == 0) {
                    next_click(v)
                } else {
                    val intent = Intent(this, WADVReviewForm::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    intent.putExtra("from_wadv", 1)
                    intent.putExtra("wadv_adventure_id", this.intent.getIntExtra("wadv_adventure_id", 0).toString())
                    intent.putExtra("wadv_word", wordText)
                    intent.putExtra("wadv_definition", this.intent.getStringExtra("wadv_definition")!!)
                    intent.putExtra("wadv_audio", audioName)
                    intent.putExtra("wadv_image", this.intent.getStringExtra("wadv_image")!!)
                    intent.putExtra("wadv_translation", this.intent.getStringExtra("wadv_translation")!!)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Streams a clip with a User-Agent header by calling the headers overload of setDataSource
     * through reflection, then prepares asynchronously and starts playback in onPrepared.
     */
    private fun playRemoteAudio(url: String) {
        val mp = MediaPlayer()
        val audioUri = Uri.parse(url)
        val method = mp.javaClass.getMethod(
            "setDataSource",
            Context::class.java,
            Uri::class.java,
            MutableMap::class.java
        )
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "Mozilla/5.0"
        method.invoke(mp, this, audioUri, headers)

        // The icon shows sound_1 while playing and returns to sound_2 on completion or error, and
        // the player is released in both cases.
        soundButton?.setImageResource(R.drawable.sound_1)
        soundPlaying = true

        mp.setOnPreparedListener { it.start() }
        mp.setOnCompletionListener { playingMp ->
            soundPlaying = false
            soundButton?.setImageResource(R.drawable.sound_2)
            playingMp.release()
        }
        mp.setOnErrorListener { playingMp, _, _ ->
            soundPlaying = false
            soundButton?.setImageResource(R.drawable.sound_2)
            playingMp.release()
            // Returning true marks the error as handled, so the completion listener does not also
            // run for the same player.
            true
        }
        mp.prepareAsync()
    }

    /**
     * The first tap highlights a tile; the second swaps the two letters, resets the first tile's
     * background, animates both tiles and checks the answer. Tapping the same tile twice swaps it
     * with itself and leaves the letters unchanged.
     */
    fun answer_click(v: View) {
        if (answerLocked) return

        if (selectedTile == null) {
            selectedTile = v as? TextView
            selectedTile?.setBackgroundResource(R.drawable.selectedbutton)
        } else {
            val secondTile = v as TextView
            val tempText = secondTile.text.toString()
            secondTile.text = selectedTile?.text.toString()
            selectedTile?.text = tempText

            selectedTile?.setBackgroundResource(R.drawable.blankbutton)

            val firstTile = selectedTile
            YoYo.with(Techniques.StandUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(firstTile)

            YoYo.with(Techniques.StandUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(secondTile)

            // The selection is cleared before checkAnswer, so a solved word leaves no pending
            // tile.
            selectedTile = null
            checkAnswer()
        }
    }

    /**
     * Drives progressBar from full down to empty; the init block sets max and progress to the full
     * duration, so progressBar must be found before this is constructed.
     */
    private inner class ProgressCountdown(l: Long, interval: Long) :
        CountDownTimer(l, interval) {

        init {
            progressBar!!.max = l.toInt()
            progressBar!!.progress = l.toInt()
        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar!!.progress = millisUntilFinished.toInt()
        }

        /**
         * Skips the time-out when the activity is finishing or timerPaused is set; any exception
         * here is ignored.
         */
        override fun onFinish() {
            try {
                if (!isFinishing) {
                    progressBar!!.progress = 0
                    if (!timerPaused) onTimeUp()
                }
            } catch (ignored: Exception) {
            }
        }
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Sets the mode from intent extras, then finds the views, then lays out the first word; the
     * order matters because loadGuideText needs language, fillWordRow needs screenInches, and
     * showNextWord needs the rows, overlay, countdown and course-result views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_shuffled_word)
        AppUtils.setupActivity(this)

        language = UserPrefs.getLanguage(this)
        loadGuideText()

        // A missing from_wadv extra gives 0, which is vocabulary mode.
        mode = intent.getIntExtra("from_wadv", 0)

        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar

        answerLocked = false
        if (mode == 0) {
            topic = ""

            // Vocabulary mode requires intent extras; the !! throws when there are none.
            if (intent.extras!!.containsKey("called_from_course")) {
                fromCourse = intent.extras!!.getBoolean("called_from_course")
            }

            if (fromCourse) {
                courseId = intent.extras!!.getInt("course_id")
                courseTitle = intent.extras!!.getString("course_title")!!
                // The course countdown is short and its bar hidden, and showNextWord never starts
                // it in course mode.
                timerDuration = 1000
                progressBar!!.visibility = View.INVISIBLE
            } else {
                topic = intent.extras!!.getString("Topic")!!
                timerDuration = 180000
            }

            val titleText = findViewById<View>(R.id.form_title) as TextView
            titleText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
            titleText.text = if (!fromCourse) {
                // The topic "-" gives a generic title; any other topic must match a
                // VocabularyCategory name, or valueOf throws.
                if (!topic.equals("-", ignoreCase = true)) {
                    val category = VocabularyCategory.valueOf(topic)
                    AppUtils.getTopicTitle(category, language)
                } else {
                    "Shuffled Word"
                }
            } else {
                intent.extras!!.getString("course_title")
            }

            currentIndex = -1

            questions = if (!fromCourse) {
                AppUtils.getTopicWords(this, topic)
            } else {
                AppUtils.getCourseWords(this, courseId)
            }

            // Keeps cards of at most three words, each no longer than 9 letters and without a
            // hyphen; ice cream stays, while merry-go-round or a four-word phrase is dropped.
            val filtered = ArrayList<VocabCard>()
            for (card in questions!!) {
                val words = card.word.split(" ")
                var valid = words.size < 4
                if (valid) {
                    for (word in words) {
                        if (word.length > 9 || word.indexOf("-") >= 0) {
                            valid = false
                            break
                        }
                    }
                }
                if (valid) filtered.add(card)
            }
            questions = filtered

            // The list is shuffled first, then reorderCards receives the words already stored for
            // this topic under the same key checkAnswer writes; any failure, such as a null
            // database, keeps the shuffled order.
            Collections.shuffle(questions!!)

            try {
                val db = AppUtils.getProgressDatabase()!!
                val learned = db.getWords(topic.trim().lowercase(Locale.getDefault()), "16")
                questions = AppUtils.reorderCards(learned, questions!!)
            } catch (ignored: Exception) {
            }
        } else {
            (findViewById<View>(R.id.form_title) as TextView).text = "Word Building"
            wordText = intent.getStringExtra("wadv_word")!!
            audioName = intent.getStringExtra("wadv_audio")!!
        }

        // screenInches is computed here, before any call that builds tiles.
        screenInches = getScreenDiagonalInches()
        computeTileSizes()

        scoreText = findViewById<View>(R.id.score) as TextView
        scoreText!!.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        infoText = findViewById<View>(R.id.txtInfo1) as TextView
        infoText!!.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        infoText!!.text = guideText

        wordRow1 = findViewById<View>(R.id.relWord1) as? LinearLayout
        wordRow2 = findViewById<View>(R.id.relWord2) as? LinearLayout
        wordRow3 = findViewById<View>(R.id.relWord3) as? LinearLayout

        soundButton = findViewById<View>(R.id.imgListen) as ImageButton
        AppUtils.loadImage(this, soundButton!!, R.drawable.sound_2, 150, 150)
        soundButton!!.setOnClickListener(this)

        overlayLayout = findViewById<View>(R.id.relOverlay) as RelativeLayout
        overlayLayout!!.visibility = View.INVISIBLE

        val nextButton = findViewById<View>(R.id.nextWord) as Button
        nextButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton.text = AppUtils.getNextButtonText(language)

        starImage = findViewById<View>(R.id.star1) as ImageView
        initBonusViews()

        // Created after progressBar is assigned, because its init block writes to the bar.
        countdown = ProgressCountdown(timerDuration.toLong(), tickInterval.toLong())

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.nextWord).setOnClickListener(this)

        initCourseResultViews()

        // Vocabulary mode starts the card walk at index 0; word-adventure mode lays out its single
        // word with no countdown.
        if (mode == 0) {
            showNextWord()
        } else {
            setupWordBuilding()
        }

        updateScore()
        AppUtils.loadImage(this, findViewById(R.id.imgLionBaby), R.drawable.lion_baby, 200, 200)
        AppUtils.loadImage(this, findViewById(R.id.imgMonkey), R.drawable.monkey_funny, 200, 200)

        // Ads load only while the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadInterstitialAd()
            loadBannerAd()
        }
    }

    /**
     * Resets the board and lays out wordText in up to three rows, upper-cased with Locale.ROOT so
     * the result does not depend on the device language.
     */
    private fun setupWordBuilding() {
        answerLocked = false
        wordRow1?.removeAllViews()
        wordRow2?.removeAllViews()
        wordRow3?.removeAllViews()
        overlayLayout!!.visibility = View.INVISIBLE
        clearTileAnimation()

        val targetWord = wordText.uppercase(Locale.ROOT)
        val words = targetWord.split(" ")
        fillWordRow(wordRow1, words[0])
        if (words.size >= 2) fillWordRow(wordRow2, words[1])
        if (words.size >= 3) fillWordRow(wordRow3, words[2])
    }

    /**
     * Applies the font to the result texts, loads the star image from app assets, and prepares the
     * bonus container and next button.
     */
    private fun initBonusViews() {
        (findViewById<View>(R.id.correctText) as TextView).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.bonusText) as TextView).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        ImageLoader.with(this).load(Uri.parse("file:///android_asset/images/star1_1.png")).into(starImage!!)
        AppUtils.showView(findViewById(R.id.coinbonusContainer))
        AppUtils.popIn(findViewById(R.id.nextWord))
    }

    private fun readRow1Letters(): String = readRowLetters(wordRow1)

    private fun readRow2Letters(): String = readRowLetters(wordRow2)

    private fun readRow3Letters(): String = readRowLetters(wordRow3)

    // Joins the letters of the tagged tiles in a row
    private fun readRowLetters(row: LinearLayout?): String =
        buildString {
            // row!! requires each row view to exist in the layout; a row with no tiles yields an
            // empty string, which checkAnswer treats as no part.
            for (i in 0 until row!!.childCount) {
                val tv = row.getChildAt(i) as TextView
                if (tv.tag != null) {
                    append((row.getChildAt(i) as TextView).text)
                }
            }
        }

    /**
     * Loads one interstitial into interstitialAd; a failed load leaves it null, so the course next
     * button goes straight to the match game, and missing ad classes or other exceptions are
     * swallowed.
     */
    private fun loadInterstitialAd() {
        try {
            val builder = AdRequest.Builder()
            InterstitialAd.load(this, AppUtils.getInterstitialAdUnitId(), builder.build(), object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@ShuffledWordForm.interstitialAd = interstitialAd
                }
            })
        } catch (ignored: NoClassDefFoundError) {
        } catch (ignored: Exception) {
        }
    }

    /**
     * Destroys the banner, if one was created, before the activity goes away.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Adds a banner to adViewContainer, hiding it when loading fails or throws and showing it when
     * an ad arrives.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<View>(R.id.adViewContainer) as LinearLayout
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            adView!!.adSize = AppUtils.getAdSize(this)
            adView!!.loadAd(AdRequest.Builder().build())
        } catch (ignored: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ignored: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Finds the course result panel, keeps it hidden until showCourseResult, and routes its next
     * button to onClick.
     */
    private fun initCourseResultViews() {
        courseResultLayout = findViewById<RelativeLayout>(R.id.relCourseResult)
        courseResultLayout.visibility = View.INVISIBLE

        findViewById<TextView>(R.id.textLargeMsg).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.textSmallMsg).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        nextButton = findViewById<Button>(R.id.btnCourseNext)
        nextButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton.text = AppUtils.getNextButtonText(language)
        nextButton.setOnClickListener(this)
    }

    /**
     * Hides the word rows and overlay and shows the course result. Success loads the cup image,
     * plays clapping and confetti, and reveals the next button with a bounce after 3 seconds;
     * failure shows a red Try again state and the fail sound.
     */
    private fun showCourseResult(success: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        overlayLayout!!.visibility = View.INVISIBLE
        wordRow1!!.visibility = View.INVISIBLE
        wordRow2!!.visibility = View.INVISIBLE
        wordRow3!!.visibility = View.INVISIBLE

        if (success) {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wincup, 200, 200)
            nextButton.visibility = View.INVISIBLE
            nextButton.setBackgroundResource(R.drawable.button_bgr_green)
            nextButton.text = AppUtils.getNextButtonText(language)

            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart { nextButton.visibility = View.VISIBLE }
                    .playOn(nextButton)
            }, 3000)

            findViewById<TextView>(R.id.textLargeMsg).text = AppUtils.getSuccessText(language)
            findViewById<TextView>(R.id.textSmallMsg).text = ""
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))

            player = MediaPlayer.create(this, R.raw.clapping)
            AppUtils.playSound(player)

            // Scene 4 is stored only when this course id is greater than the saved vocabulary
            // course value.
            if (courseId > UserPrefs.getVocabCourse(this)) {
                UserPrefs.setVocabCourseScene(this, 4)
            }

            AppUtils.showKonfetti(findViewById(R.id.viewKonfetti))
        } else {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wrongface2, 200, 200)
            nextButton.setBackgroundResource(R.drawable.button_bgr_red)
            nextButton.text = "Try again"
            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))

            player = MediaPlayer.create(this, R.raw.fail)
            AppUtils.playSound(player)
        }

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<View>(R.id.imgCourseResult))
    }

    /**
     * Opens the match game for the same course with level 2 and 6 words, without keeping it in
     * history.
     */
    private fun openMatchGame() {
        val intent = Intent(this, MatchGameNewForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("words_count", 6)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Opens the match game once the ad is dismissed or fails to show; interstitialAd is cleared in
     * every callback so the same ad is never shown twice.
     */
    private fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    openMatchGame()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    openMatchGame()
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            })
            interstitialAd?.show(this)
        }
    }

    /**
     * Next button handler for vocabulary mode; it only forwards to showNextWord.
     */
    fun next_click(v: View) {
        showNextWord()
    }
}
