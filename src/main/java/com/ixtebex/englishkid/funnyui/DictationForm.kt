/*
 * Runs a spelling dictation exercise: it plays a word, lays out 16 shuffled letter tiles made from
 * the word's letters plus random filler letters, and lets the child build the answer by tapping
 * tiles. Every tap ends in checkAnswer, which on a match awards points and coins, records progress
 * and shows the success pane. The activity has two modes, chosen by the "from_wadv" extra: topic
 * mode cycles through a shuffled, progress-reordered word list, and adventure mode drills a single
 * word from the intent and then opens WADVReviewForm. The per-word state (answer text, the stack
 * of used tiles, and the play/answered flags) is reset by showNextWord or setupWadvWord. onCreate
 * must bind every view before either of those runs.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.bumptech.glide.request.RequestOptions

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.RateAppHelper
import ads.rate.UserPrefs
import ads.rate.UserVar
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

import java.util.Locale
import java.util.Random

import org.apmem.tools.layouts.FlowLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class DictationForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Topic-mode cards in play order; only initialised when fromWadv is 0, and every read of it
     * sits behind a fromWadv == 0 check.
     */
    private lateinit var wordList: ArrayList<VocabCard>
    /**
     * Position of the current card in wordList; wraps back to 0 after the last card.
     */
    private var currentIndex = 0
    /**
     * Category name from the "Topic" extra, or "-" for all words; only set in topic mode.
     */
    private lateinit var topic: String
    /**
     * Points added to both score and coins on a correct answer; set back to 5 for every new word.
     */
    private var rewardPoints = 5
    /**
     * Tiles in the order they were tapped, so that deleteLastLetter can re-enable the tile
     * matching the last character. fillFirstLetter adds a character without pushing a tile, so
     * this stack can be shorter than the answer text.
     */
    private var answerButtons: ArrayList<Button>? = null
    private val defaultTextColor = Color.rgb(24, 61, 184)
    private val correctTextColor = Color.rgb(40, 174, 51)
    /**
     * Pool for the random filler tiles; picks may repeat letters already in the word.
     */
    private val alphabet = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    /**
     * Set while word audio plays; playWordAudio returns early while it is true, so taps cannot
     * start overlapping playback.
     */
    private var isPlaying = false
    /**
     * True once the current word has been spelled correctly; playWordAudio passes its inverse as
     * the autoplay flag.
     */
    private var isAnswered = false

    private lateinit var answerText: TextView
    private lateinit var nextButton: Button
    private lateinit var listenButton: ImageButton
    private lateinit var clearAnswerButton: ImageButton
    private lateinit var helpButton: ImageButton
    private lateinit var buttonsContainer: FlowLayout
    private lateinit var infoLayout: RelativeLayout
    private lateinit var rewardLayout: RelativeLayout
    private lateinit var scoreRewardText: TextView
    private lateinit var scoreText: TextView

    /**
     * Container of the help button; scheduleHelpReveal hides it and later shows it again.
     */
    private lateinit var helpLayout: RelativeLayout
    /**
     * Holds the player for the success sound; checkAnswer creates a new one on each correct
     * answer.
     */
    private lateinit var wordPlayer: MediaPlayer
    /**
     * Adventure-mode word and audio name, read from the "wadv_word" and "wadv_audio" extras.
     */
    private var word = ""
    private var wordAudio = ""
    /**
     * 0 selects topic mode; any other value of the "from_wadv" extra selects adventure mode.
     */
    private var fromWadv = 0

    /**
     * Diagonal in inches from getScreenDiagonal; addLetterButton uses it to choose the tile base
     * size.
     */
    private var screenDiagonal = 0.0
    private var languageCode = "en"
    /**
     * Main-looper handler that carries only the delayed help reveal, so clearing all of its
     * callbacks cancels just that reveal.
     */
    private val helpHandler = Handler(Looper.getMainLooper())

    // Hides the help button and brings it back with an animation after 3 seconds
    private fun scheduleHelpReveal() {
        helpLayout.visibility = View.INVISIBLE
        // Cancels any reveal still pending from an earlier word, so moving on quickly cannot make
        // the help button appear early. At most one reveal is ever pending.
        helpHandler.removeCallbacksAndMessages(null)
        helpHandler.postDelayed({
            helpLayout.visibility = View.VISIBLE
            val attention = YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0)
            attention.playOn(helpLayout)
        }, 3000)
    }

    /**
     * Reads the mode from the intent, binds and wires the views, then loads the first word. The
     * views must be bound first because the word setup methods use the lateinit fields.
     */
    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_dictation)
        languageCode = UserPrefs.getLanguage(this)

        fromWadv = intent.getIntExtra("from_wadv", 0)
        if (fromWadv == 0) {
            // Topic mode needs the "Topic" extra; the !! throws if either the extras or the extra
            // is missing.
            topic = intent.extras!!.getString("Topic")!!
            val mTextView = findViewById<View>(R.id.form_title) as TextView
            mTextView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
            // "-" (in any letter case) shows "Everything". Any other value is parsed with
            // VocabularyCategory.valueOf, which throws IllegalArgumentException for a name that is
            // not an enum constant.
            mTextView.text = when (topic.equals("-", ignoreCase = true)) {
                false -> AppUtils.getTopicTitle(VocabularyCategory.valueOf(topic), languageCode)
                else -> "Everything"
            }
        }
        else {
            val mTextView = findViewById<View>(R.id.form_title) as TextView
            mTextView.text = "Word Building"
            // Adventure mode needs both extras; the !! throws if either is absent.
            word = intent.getStringExtra("wadv_word")!!
            wordAudio = intent.getStringExtra("wadv_audio")!!
        }
        AppUtils.setupActivity(this)
        // Computed before any tile is created, because addLetterButton reads screenDiagonal.
        screenDiagonal = getScreenDiagonal()

        (findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
        loadImageView(findViewById(R.id.imgRewardIcon), R.drawable.favorite2, 60, 60)
        rewardLayout = findViewById<View>(R.id.relReward) as RelativeLayout
        scoreRewardText = findViewById<View>(R.id.textReward) as TextView
        // Shows the starting reward of "+5".
        scoreRewardText.text = "+$rewardPoints"

        scoreText = findViewById<View>(R.id.score) as TextView
        nextButton = findViewById<View>(R.id.btnNext) as Button
        nextButton.text = AppUtils.getNextButtonText(languageCode)
        listenButton = findViewById<View>(R.id.imgListen) as ImageButton
        clearAnswerButton = findViewById<View>(R.id.imgClearAnswer) as ImageButton
        answerText = findViewById<View>(R.id.txtAnswer) as TextView
        buttonsContainer = findViewById<View>(R.id.flowButtons) as FlowLayout
        infoLayout = findViewById<View>(R.id.relInfo) as RelativeLayout
        val infoTxt = findViewById<View>(R.id.txtInfo) as TextView
        infoTxt.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        // The info pane stays hidden until a correct answer animates it in.
        infoLayout.visibility = View.INVISIBLE

        helpLayout = findViewById<View>(R.id.relHelp) as RelativeLayout
        helpButton = findViewById<View>(R.id.btnHelp) as ImageButton
        helpLayout.setOnClickListener(this)
        helpButton.setOnClickListener(this)

        (findViewById<View>(R.id.btnHelpInfo) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.btnNextWord) as ImageButton).setOnClickListener(this)
        nextButton.setOnClickListener(this)
        listenButton.setOnClickListener(this)
        clearAnswerButton.setOnClickListener(this)
        // The clear button stays hidden until at least one letter has been typed.
        clearAnswerButton.visibility = View.INVISIBLE

        if (fromWadv == 0) {
            wordList = AppUtils.getTopicWords(this, topic)
            // Shuffles first, then hands the list to reorderCards together with this topic's
            // stored words under the "15" key. Any failure, including a null database, is caught
            // and leaves the plain shuffled order.
            wordList.shuffle()
            try {
                val fv = AppUtils.getProgressDatabase()!!
                val tpc = topic.trim().lowercase(Locale.getDefault())
                val fmisl = fv.getWords(tpc, "15")
                wordList = AppUtils.reorderCards(fmisl, wordList)
            }
            catch (t: Exception) {}
            // Always starts from the first card of the reordered list.
            currentIndex = 0
            showNextWord()
        }
        else
            setupWadvWord()

        // The banner loads only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) loadAd()
    }

    override fun onDestroy() {
        // Drops the pending help reveal so it cannot touch views after the activity is destroyed,
        // then frees the banner.
        helpHandler.removeCallbacksAndMessages(null)
        adView?.destroy()
        super.onDestroy()
    }

    private var adView: AdView? = null

    /**
     * Builds a banner, adds it to the container and loads it. The listener keeps the view visible
     * on load and removes it from layout on failure. A missing ads class (NoClassDefFoundError) or
     * any exception also hides it.
     */
    private fun loadAd() {
        try {
            val container = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            container.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The Mobile Ads SDK needs the ad size and the unit id set before loadAd is called.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        }
        catch (t: NoClassDefFoundError)
        { adView?.visibility = View.GONE }
        catch (t: Exception)
        { adView?.visibility = View.GONE }
    }

    /**
     * Resets the screen for wordList[currentIndex], rebuilds the letter tiles and plays the word.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("ResourceAsColor")
    private fun showNextWord() {
        // Past the end, it restarts at 0 with a fresh shuffle; for example, index 10 on a 10-card
        // list becomes 0.
        if (currentIndex >= wordList.size) {
            currentIndex = 0
            wordList.shuffle()
        }
        buttonsContainer.visibility = View.VISIBLE
        // After the wrap this is true only for an empty list (0 > -1). It then returns with an
        // empty but visible tile area.
        if (currentIndex > wordList.size - 1)
            return
        (findViewById<View>(R.id.btnHelpInfo) as Button).visibility = View.INVISIBLE
        scheduleHelpReveal()
        // Plays the show animation on the info pane and hides the pane once it ends. This clears
        // the success pane from the previous word.
        val attention = YoYo
                .with(AppUtils.getShowTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        // The no-argument Handler binds to the current thread's looper, here the
                        // main thread, and defers the hide until after the animation callback.
                        Handler().post(java.lang.Runnable {
                            infoLayout.visibility = View.INVISIBLE
                        })
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                })
        attention.playOn(infoLayout)
        rewardLayout.visibility = View.INVISIBLE
        answerText.text = ""
        // Per-word reset: empty answer, default colour, hidden clear and next buttons, and the
        // current score reloaded from preferences.
        rewardPoints = 5
        loadButtonImage(listenButton, R.drawable.pronounce, 100, 100)
        answerText.setTextColor(defaultTextColor)
        // Width and height 0 load the clear icon at its natural size, without an override.
        loadButtonImage(clearAnswerButton, R.drawable.places_ic_clear, 0, 0)
        clearAnswerButton.isEnabled = true
        clearAnswerButton.visibility = View.INVISIBLE
        nextButton.text = AppUtils.getNextButtonText(languageCode)
        nextButton.visibility = View.INVISIBLE
        scoreText.text = "" + UserPrefs.getScore(this)

        isPlaying = false
        isAnswered = false

        // Created on the first word and cleared on later words, so no tile from the previous word
        // stays on the stack.
        if (answerButtons == null)
            answerButtons = arrayListOf()
        else
            answerButtons?.clear()

        val currentVocab = wordList[currentIndex]
        // A trimmed word of up to 17 characters gets 34sp; 18 or more gets 22sp to fit the answer
        // line.
        val txtsize = when (currentVocab.word.trim().length <= 17) {
            true -> 34f
            else -> 22f
        }
        answerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtsize)

        // Letters of the word, padded with random letters up to 16 buttons
        val numButtons = 16
        // For example, "CAT" gives 3 letter tiles plus 13 random fillers, 16 in all. A word of 16
        // or more characters gets no fillers and one tile per character.
        val buttons = mutableListOf<String>()
        for (i in currentVocab.word.indices)
            buttons += currentVocab.word[i].toString()
        if (buttons.size < numButtons) {
            val diff = numButtons - buttons.size
            for (j in 0 until diff) {
                val rnd = Random()
                val rndAlphaIndex = rnd.nextInt(alphabet.size)
                buttons += alphabet[rndAlphaIndex]
            }
        }
        // Shuffles so the word's letters are mixed among the fillers.
        buttons.shuffle()

        // Removes the previous word's tiles before adding the new ones.
        buttonsContainer.removeAllViews()
        (0 until buttons.count()).forEach { addLetterButton(buttons[it]) }
        // Plays the word as soon as it is shown; playAudio sets isPlaying until playback
        // completes.
        playAudio(wordList[currentIndex], false)
    }

    /**
     * Does the same reset and tile build as showNextWord, but for the single intent word and
     * without an index, and plays no audio on entry.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("ResourceAsColor")
    private fun setupWadvWord() {
        (findViewById<View>(R.id.btnHelpInfo) as Button).visibility = View.INVISIBLE
        scheduleHelpReveal()
        val attention = YoYo
                .with(AppUtils.getShowTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        Handler().post(java.lang.Runnable {
                            infoLayout.visibility = View.INVISIBLE
                        })
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                })
        attention.playOn(infoLayout)

        rewardLayout.visibility = View.INVISIBLE
        answerText.text = ""
        rewardPoints = 5
        loadButtonImage(listenButton, R.drawable.pronounce, 100, 100)
        answerText.setTextColor(defaultTextColor)
        loadButtonImage(clearAnswerButton, R.drawable.places_ic_clear, 0, 0)
        clearAnswerButton.isEnabled = true
        clearAnswerButton.visibility = View.INVISIBLE
        nextButton.text = AppUtils.getNextButtonText(languageCode)
        nextButton.visibility = View.INVISIBLE
        scoreText.text = "" + UserPrefs.getScore(this)

        isPlaying = false
        isAnswered = false

        if (answerButtons == null)
            answerButtons = arrayListOf()
        else
            answerButtons?.clear()

        // The word is used as given for the tiles, while only the length check trims it.
        val currentVocab = word
        val txtsize = when (word.trim().length <= 17) {
            true -> 34f
            else -> 22f
        }
        answerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtsize)

        // Letters of the word, padded with random letters up to 16 buttons
        val numButtons = 16
        val buttons = mutableListOf<String>()
        for (i in currentVocab.indices)
            buttons += currentVocab[i].toString()
        if (buttons.size < numButtons) {
            val diff = numButtons - buttons.size
            for (j in 0 until diff) {
                val rnd = Random()
                val rndAlphaIndex = rnd.nextInt(alphabet.size)
                buttons += alphabet[rndAlphaIndex]
            }
        }
        buttons.shuffle()

        buttonsContainer.removeAllViews()
        (0 until buttons.count()).forEach { addLetterButton(buttons[it]) }
    }

    /**
     * Sends each click to its action by view id. Next and next-word behave the same, and so do the
     * two listen ids.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> finish()
            R.id.relBack -> finish()
            // In topic mode this advances with a wrap; for example, index 3 on a 4-card list goes
            // to 0. In adventure mode it opens the review form without keeping it in history.
            R.id.btnNext -> {
                if (fromWadv == 0) {
                    if (currentIndex < wordList.size - 1)
                        currentIndex += 1
                    else
                        currentIndex = 0
                    showNextWord()
                }
                else {
                    val nextForm = Intent(this, WADVReviewForm::class.java)
                    nextForm.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    nextForm.putExtra("from_wadv", 1)
                    // The adventure id arrives as an Int and is forwarded as a String. The
                    // definition, image and translation extras must be present, or the !! throws.
                    nextForm.putExtra("wadv_adventure_id", intent.getIntExtra("wadv_adventure_id", 0).toString())
                    nextForm.putExtra("wadv_word", word)
                    nextForm.putExtra("wadv_definition", intent.getStringExtra("wadv_definition")!!)
                    nextForm.putExtra("wadv_audio", wordAudio)
                    nextForm.putExtra("wadv_image", intent.getStringExtra("wadv_image")!!)
                    nextForm.putExtra("wadv_translation", intent.getStringExtra("wadv_translation")!!)
                    startActivity(nextForm)
                }
            }
            // Same action as btnNext.
            R.id.btnNextWord -> {
                if (fromWadv == 0) {
                    if (currentIndex < wordList.size - 1)
                        currentIndex += 1
                    else
                        currentIndex = 0
                    showNextWord()
                }
                else {
                    val nextForm = Intent(this, WADVReviewForm::class.java)
                    nextForm.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    nextForm.putExtra("from_wadv", 1)
                    nextForm.putExtra("wadv_adventure_id", intent.getIntExtra("wadv_adventure_id", 0).toString())
                    nextForm.putExtra("wadv_word", word)
                    nextForm.putExtra("wadv_definition", intent.getStringExtra("wadv_definition")!!)
                    nextForm.putExtra("wadv_audio", wordAudio)
                    nextForm.putExtra("wadv_image", intent.getStringExtra("wadv_image")!!)
                    nextForm.putExtra("wadv_translation", intent.getStringExtra("wadv_translation")!!)
                    startActivity(nextForm)
                }
            }
            R.id.imgListen -> {
                // Topic mode plays the bundled asset, while adventure mode streams the audio named
                // by wordAudio.
                if (fromWadv == 0) playWordAudio() else playRemoteAudio("https://audio.example/wadv/${wordAudio}.mp3")
            }
            R.id.imgListenCount -> {
                if (fromWadv == 0) playWordAudio() else playRemoteAudio("https://audio.example/wadv/${wordAudio}.mp3")
            }
            // Removes the last typed letter and re-enables its tile.
            R.id.imgClearAnswer -> deleteLastLetter()
            R.id.relHelp -> showHelpHint()
            R.id.btnHelp -> showHelpHint()
            // The hint button shown by showHelpHint; tapping it writes the first letter into the
            // answer.
            R.id.btnHelpInfo -> fillFirstLetter()
        }
    }

    /**
     * Plays the current card unless a playback is already running. Any exception, including an
     * index out of range, is swallowed.
     */
    private fun playWordAudio() {
        try {
            if (isPlaying) return
            if (isAnswered)
                playAudio(wordList[currentIndex], false)
            else
                playAudio(wordList[currentIndex], true)
        }
        catch (t: Exception) {}
    }

    /**
     * Appends the tapped tile's letter, pushes the tile, disables it so each tile is used once,
     * and then checks the answer.
     */
    @SuppressLint("RestrictedApi")
    private fun appendLetter(button: Button) {
        try {
            // Caps the answer at 30 characters; further taps are ignored.
            if (answerText.text.toString().length >= 30) return
            answerText.text = "" + answerText.text + button.text
            answerButtons!!.add(button)
            clearAnswerButton.visibility = View.VISIBLE
            setButtonEnabled(button, false)
            checkAnswer()
        }
        catch (t: Exception) {
            // On any failure, shows the next button so the child can still move on.
            nextButton.visibility = View.VISIBLE
        }
    }

    /**
     * Creates one square letter tile and adds it to the flow layout. The side is 26 px on screens
     * of 4.7 inches or less and 50 px otherwise, plus 30dp converted to pixels.
     */
    @SuppressLint("RestrictedApi")
    private fun addLetterButton(letter: String) {
        var btnSize = if(screenDiagonal <= 4.7f) 26 else 50
        val button = Button(this)
        button.text = letter.uppercase(Locale.getDefault())
        // Auto-sizes the letter between 1 and 200 dip in steps of 1, so it fits whatever tile size
        // was chosen.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 1, 200, 1, TypedValue.COMPLEX_UNIT_DIP)

        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0, 0, 0, 0)
        button.setBackgroundResource(R.drawable.button0)
        btnSize += AppUtils.dpToPx(30f, this)
        val lp = FlowLayout.LayoutParams(btnSize, btnSize)
        // Margins are raw pixels on the left and top only, so tiles are spaced from their
        // upper-left neighbours.
        lp.setMargins(10, 10, 0, 0)
        button.layoutParams = lp
        button.gravity = Gravity.CENTER
        button.setOnClickListener { view ->
            appendLetter(view as Button)
        }
        buttonsContainer.addView(button)
    }

    /**
     * Prepends the answer's first letter, upper-cased, to the current text; for example, answer
     * "cat" with "AT" typed becomes "CAT", which checkAnswer accepts. It does nothing once the
     * tiles are hidden after success, and it pushes no tile onto answerButtons.
     */
    private fun fillFirstLetter() {
        try {
            val answer = if (fromWadv == 0) wordList[currentIndex].word.trim() else word
            if (buttonsContainer.visibility == View.INVISIBLE) return
            clearAnswerButton.visibility = View.VISIBLE
            answerText.text = "" + answer[0].toString().uppercase(Locale.ROOT) + answerText.text
            checkAnswer()
        }
        catch (t: Exception) {}
    }

    /**
     * Compares the trimmed text with the answer, ignoring case, and returns on a mismatch. On a
     * match it shows success, locks the tiles, awards points and records progress.
     */
    @Suppress("DEPRECATION")
    @SuppressLint("ResourceAsColor")
    private fun checkAnswer() {
        // Topic mode compares against the trimmed card word; adventure mode compares against the
        // intent word as given.
        val answer = if (fromWadv == 0) wordList[currentIndex].word.trim() else word
        if (!answerText.text.toString().trim().equals(answer, ignoreCase = true))
            return

        // Swaps the info pane to the success background before the bounce animation makes it
        // visible.
        infoLayout.setBackgroundResource(R.drawable.success_pane)
        nextButton.visibility = View.VISIBLE
        buttonsContainer.visibility = View.INVISIBLE
        val attention = YoYo
                .with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {
                        // Makes the pane visible when the bounce starts; the catch keeps a late
                        // post from crashing.
                        Handler().post(java.lang.Runnable {
                            try {
                                infoLayout.visibility = View.VISIBLE
                            }
                            catch (t: Exception) { }
                        })
                    }
                    override fun onAnimationEnd(animation: Animator) {
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                })
        attention.playOn(infoLayout)

        answerText.setTextColor(correctTextColor)
        loadButtonImage(clearAnswerButton, R.drawable.tick, 60, 60)
        // The clear button turns into a disabled tick, so the solved answer cannot be edited.
        clearAnswerButton.isEnabled = false
        setLettersEnabled(false)

        nextButton.visibility = View.VISIBLE
        // The same points go to the score preference and to the coin total, which is then saved.
        UserPrefs.addScore(this, rewardPoints)
        AppUtils.setCoins(AppUtils.getCoins() + rewardPoints)
        AppUtils.saveCoins(this)
        scoreText.text = "" + UserPrefs.getScore(this)
        isAnswered = true

        // Re-enables listening after success, and isAnswered now makes playWordAudio pass autoplay
        // as false.
        listenButton.isEnabled = true
        loadButtonImage(listenButton, R.drawable.pronounce, 100, 100)

        rewardLayout.visibility = View.VISIBLE
        wordPlayer = MediaPlayer.create(applicationContext, R.raw.worddone)
        AppUtils.playSound(wordPlayer)
        AppUtils.playTadaAnimation(rewardLayout)
        // Topic mode stores the solved card under the lower-cased topic and the "15" key.
        // Adventure mode stores the adventure id as the word-adventure progress variable. A null
        // database skips recording.
        if (fromWadv == 0) {
            val fv = AppUtils.getProgressDatabase()
            fv?.insertWord(wordList[currentIndex], topic.lowercase(Locale.getDefault()), "15")
        }
        else {
            val fv = AppUtils.getProgressDatabase()
            fv?.upsertUserVar(UserVar.WORD_ADVENTURE_PROGRESS, intent.getIntExtra("wadv_adventure_id", 0).toString())
        }
        // Shows the rate dialog when the solved card is at index 5, the sixth in list order. In
        // adventure mode currentIndex stays 0, so it never shows there.
        if (currentIndex == 5) RateAppHelper.showRateDialog(this, null)
    }

    /**
     * Removes the last character and pops the matching tile, re-enabling it. If the stack is
     * already empty while text remains, for example a hinted first letter, the lookup throws and
     * the catch re-enables all tiles; the text has by then lost its last character.
     */
    @SuppressLint("RestrictedApi")
    private fun deleteLastLetter() {
        try {
            if (answerText.text.toString().isEmpty()) return
            answerText.text = answerText.text.toString().substring(0, answerText.text.toString().length - 1)
            val lastButton = answerButtons!![answerButtons!!.size - 1]
            setButtonEnabled(lastButton, true)
            answerButtons!!.removeAt(answerButtons!!.size - 1)
            // Hides the clear button again once the answer is empty.
            if (answerText.text.toString().isEmpty()) clearAnswerButton.visibility = View.INVISIBLE
        }
        catch (t: Exception) {
            setLettersEnabled(true)
        }
    }

    /**
     * Hides the help button and turns the hint button into a message naming the first letter. An
     * empty answer throws on answer[0] and is swallowed.
     */
    private fun showHelpHint() {
        try {
            val answer = if (fromWadv == 0) wordList[currentIndex].word.trim() else word
            helpLayout.visibility = View.INVISIBLE
            (findViewById<View>(R.id.btnHelpInfo) as Button).visibility = View.VISIBLE
            (findViewById<View>(R.id.btnHelpInfo) as Button).text = "'" + answer[0].toString().uppercase(Locale.ROOT) + "' is the first letter"
        }
        catch (t: Exception) {}
    }

    /**
     * Walks the flow layout and enables or disables only its Button children.
     */
    private fun setLettersEnabled(enabled: Boolean) {
        for (i in 0 until buttonsContainer.childCount) {
            if (buttonsContainer.getChildAt(i) is Button)
                setButtonEnabled(buttonsContainer.getChildAt(i) as Button, enabled)
        }
    }

    /**
     * Keeps the background in step with the enabled state, so used tiles look disabled.
     */
    @SuppressLint("RestrictedApi")
    private fun setButtonEnabled(button: Button, enabled: Boolean) {
        button.isEnabled = enabled
        button.setBackgroundResource(if (enabled) R.drawable.button0 else R.drawable.button0_disabled)
    }

    /**
     * Loads a drawable into a button through ImageLoader with a loading placeholder and error
     * image. Width and height of 0 keep the natural size; otherwise the load is resized to the
     * given size. A null button throws on the !! and the exception is swallowed.
     */
    private fun loadButtonImage(button: ImageButton?, imageResId: Int, width: Int, height: Int)
    {
        try {
            val glideBuilder = when (width == 0 && height == 0)
            {
                true -> ImageLoader.with(this).load(imageResId).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading))
                else -> ImageLoader.with(this).load(imageResId).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(width, height))
            }
            glideBuilder.into(button!!)
        }
        catch (t: Exception) {}
    }

    /**
     * Same loading as loadButtonImage, but into an ImageView.
     */
    private fun loadImageView(imgView: ImageView?, imageResId: Int, width: Int, height: Int)
    {
        try {
            val glideBuilder = when (width == 0 && height == 0)
            {
                true -> ImageLoader.with(this).load(imageResId).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading))
                else -> ImageLoader.with(this).load(imageResId).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(width, height))
            }
            glideBuilder.into(imgView!!)
        }
        catch (t: Exception) {}
    }

    /**
     * Plays a card's bundled audio from assets at "audio/<lower-cased name>.mp3". Cards marked
     * hidden clear isPlaying and play nothing.
     */
    private fun playAudio(card: VocabCard, autoplay: Boolean) {
        try {
            isPlaying = true
            if (card.isHidden) {
                isPlaying = false
                return
            }
            val filename = card.audioName
            val descriptor = assets.openFd("audio/" + filename.lowercase(Locale.ROOT) + ".mp3")
            // Assets are served from inside the APK, so the player needs the start offset and
            // length of the entry, not just the descriptor.
            val start = descriptor.startOffset
            val end = descriptor.length
            val player = MediaPlayer()
            player.setDataSource(descriptor.fileDescriptor, start, end)
            // Closing the AssetFileDescriptor right after setDataSource is fine, because
            // MediaPlayer keeps its own reference to the underlying file.
            descriptor.close()
            player.prepare()
            player.start()
            // The listener clears isPlaying and releases the player, so every player is freed
            // after it finishes.
            player.setOnCompletionListener { mp ->
                isPlaying = false
                mp.release()
            }
        }
        catch (t: Exception) {}
    }

    /**
     * Streams audio from a URL and shows the disabled listen icon while it plays.
     */
    @Suppress("DEPRECATION")
    private fun playRemoteAudio(Url: String) {
        val mediaPlayer = MediaPlayer()
        val uri: Uri = Uri.parse(Url)
        // Sets the data source with a User-Agent header through the hidden overload
        mediaPlayer.javaClass.getMethod("setDataSource", Context::class.java, Uri::class.java, java.util.Map::class.java)
                .invoke(mediaPlayer, this, uri, java.util.HashMap<String, String>().also { it["User-Agent"] = "Mozilla/5.0" })
        listenButton.setImageResource(R.drawable.pronounce_disabled)
        isPlaying = true
        // prepareAsync keeps the network fetch off the UI thread; playback starts only once the
        // player reports that it is prepared.
        mediaPlayer.setOnPreparedListener {
            mediaPlayer.start()
        }
        mediaPlayer.setOnCompletionListener {
            isPlaying = false
            listenButton.setImageResource(R.drawable.pronounce)
            mediaPlayer.release()
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. Both paths restore the icon, clear isPlaying and release the
        // player.
        mediaPlayer.setOnErrorListener { _, _, _ ->
            isPlaying = false
            listenButton.setImageResource(R.drawable.pronounce)
            mediaPlayer.release()
            return@setOnErrorListener true
        }
        mediaPlayer.prepareAsync()
    }

    // Screen diagonal in inches
    private fun getScreenDiagonal(): Double {
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        // Pixels divided by dots per inch gives inches on each axis. For example, 1080x1920 at 480
        // dpi gives 2.25 and 4.0, so sqrt(5.0625 + 16) is about 4.59, which is 4.7 or less and
        // selects the smaller tiles.
        val wi = width.toDouble() / dm.xdpi.toDouble()
        val hi= height.toDouble() / dm.ydpi.toDouble()
        val x = Math.pow(wi, 2.0)
        val y = Math.pow(hi, 2.0)
        return Math.sqrt(x + y)
    }
}
