/*
 * Runs a hangman word game over the vocabulary cards of one topic. onCreate loads and orders the
 * cards, then nextWord picks the next card, hides its letters and fills a flow of letter buttons.
 * Each button press goes through onLetterGuess, which reveals matching letters or counts a miss,
 * and ends the round on the tenth miss or when the mask equals the word. The Next button shows a
 * loaded interstitial first, whose dismissal or failure advances the word, or advances at once
 * when no ad is loaded. The card list, currentIndex, maskedAnswer and wrongGuesses are shared by
 * these steps, and nextWord must run before any guess because it sets maskedAnswer.
 */
package com.ixtebex.englishkid.funnyui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.ixtebex.englishkid.R
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.ProgressDatabase
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.Collections
import java.util.Locale
import org.apmem.tools.layouts.FlowLayout

/**
 * Serves as the click listener for the back controls, the Next button and the sound button. Letter
 * buttons get their own lambda listeners instead.
 */
@Suppress("DEPRECATION")
class HangmanForm : AppCompatActivity(), View.OnClickListener {


    /**
     * Shuffled, reordered card list for the topic. currentIndex points into it and is -1 before
     * the first word and right after a wrap.
     */
    private var words: ArrayList<VocabCard>? = null
    private var currentIndex: Int = 0
    /**
     * Has the same length as the current trimmed word. Hidden positions hold '_' and revealed
     * positions hold the card's own character, in its original case.
     */
    private lateinit var maskedAnswer: String
    private lateinit var topic: String
    /**
     * Screen diagonal in inches from screenDiagonal. addLetterButton uses it to pick the smaller
     * base button size on screens of 4.7 inches or less.
     */
    private var screenSize: Double = 0.0
    private lateinit var mediaPlayer: MediaPlayer
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private lateinit var scoreView: TextView
    private lateinit var buttonFlow: FlowLayout
    private lateinit var answerText: TextView
    private lateinit var nextButton: Button
    private lateinit var hangmanImage: ImageView
    private lateinit var doneImage: ImageView
    private lateinit var playSoundButton: ImageButton
    private val alphabet = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M","N","O","P","Q","R", "S","T","U","V","W","X","Y","Z")
    /**
     * Misses for the current word, from 0 to 10. At 10 the round is lost and onLetterGuess ignores
     * further presses.
     */
    private var wrongGuesses: Int = 0
    private lateinit var wordLayout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_hangman)

        // Both the extras and the "Topic" string are required; if either is missing, the !!
        // operator throws here.
        val extras = intent.extras!!
        topic =  extras.getString("Topic")!!
        AppUtils.setupActivity(this)

        val titleView = findViewById<TextView>(R.id.form_title)
        titleView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf",this)

        // "-" means no single topic and is shown as "Everything". Any other value must be a
        // VocabularyCategory constant name, or valueOf throws.
        val titleText = if (!topic.equals("-", ignoreCase = true)) {
            AppUtils.getTopicTitle(VocabularyCategory.valueOf(topic), UserPrefs.getLanguage(this))
        } else {
            "Everything"
        }
        titleView.text = titleText

        screenSize = screenDiagonal()
        scoreView = findViewById(R.id.score)
        buttonFlow = findViewById(R.id.flowButtons)
        answerText = findViewById(R.id.txtAnswer)
        nextButton = findViewById(R.id.btnNext)
        wordLayout = findViewById(R.id.relWord)

        hangmanImage = findViewById(R.id.imgMan)
        doneImage = findViewById(R.id.imgDone)
        doneImage.visibility = View.INVISIBLE
        playSoundButton = findViewById(R.id.imgPlaySound)
        loadButtonImage(playSoundButton, com.ixtebex.englishkid.R.drawable.pronounce, 80, 80)

        val backButton = findViewById<View>(R.id.backbutton)
        backButton.setOnClickListener(this)

        val backRel = findViewById<RelativeLayout>(R.id.relBack)
        backRel.setOnClickListener(this)

        answerText.typeface =  FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton.typeface =  FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
        scoreView.typeface =  FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        nextButton.setOnClickListener(this)
        playSoundButton.setOnClickListener(this)

        updateScore()
        // Starting at -1 lets the first nextWord call step to index 0. loadWords must run before
        // nextWord, because nextWord dereferences words.
        currentIndex = -1
        loadWords()
        nextWord()

        // Ads are requested only when the hide-ads setting is 0. Otherwise adView and
        // interstitialAd stay null.
        if (UserPrefs.getHideAds(this) == 0) {
            loadInterstitialAd()
            loadBannerAd()
        }
    }
    /**
     * Shuffles the topic's cards, then has AppUtils.reorderCards reorder them using the words
     * stored under the lowercase topic with key "17", the key onLetterGuess uses when saving. Any
     * failure, including a null database, keeps the shuffled list, because words is reassigned
     * only after reorderCards returns.
     */
    private fun loadWords() {
        words = AppUtils.getTopicWords(this, topic)
        words?.let { Collections.shuffle(it) }
        try {
            val db = AppUtils.getProgressDatabase()!!
            val source = topic.trim().lowercase(Locale.getDefault())
            val userWords = db.getWords(source, "17")
            words = AppUtils.reorderCards(userWords, words!!)
        } catch (_: Exception) {
        }
    }


    /**
     * Next and the ad callbacks both move on through this method.
     */
    private fun advanceWord() {
        nextWord()
    }

    // The second parameter is not used; every letter starts hidden
    private fun maskWord(word: String, guessed: IntArray?): String {
        var masked = ""
        for (i in word.indices) {
            masked += "_"
        }
        return masked
    }

    /**
     * Puts a space after every character, trims the trailing space and uppercases the result. For
     * example, "c_t" becomes "C _ T".
     */
    private fun formatAnswer(word: String): String {
        var formatted: String = ""
        for (i in 0 until word.length) {
            formatted += word[i].toString() + " "
        }
        return formatted.trim { it <= ' ' }.uppercase(Locale.getDefault())
    }

    /**
     * When the last card is reached, the index wraps to -1 and the list is reshuffled, so a
     * non-empty list always passes the second check. For example, with 3 cards at index 2 the
     * index resets and then becomes 0. An empty list fails the second check, and nothing changes.
     */
    private fun nextWord() {
        if (currentIndex >= words!!.size - 1) {
            currentIndex = -1
            Collections.shuffle(words!!)
        }
        if (currentIndex < words!!.size - 1) {
            nextButton.visibility = View.INVISIBLE
            updateScore()
            wordLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.hangman_normal))

            // The miss count is reset before updateHangmanImage so that the first frame is drawn.
            wrongGuesses = 0
            updateHangmanImage()
            hangmanImage.visibility = View.VISIBLE
            doneImage.visibility = View.INVISIBLE
            playSoundButton.visibility = View.INVISIBLE


            currentIndex += 1

            // The mask is built from the trimmed, uppercased word, so its length matches the
            // trimmed word that onLetterGuess indexes.
            val word = words!![currentIndex].word.trim { it <= ' ' }.uppercase(Locale.getDefault())
            maskedAnswer = maskWord(word, null)
            answerText.text = formatAnswer(maskedAnswer)

            // Collects each distinct character in order of first appearance, with any non-letter
            // characters included. For example, "APPLE" gives A, P, L, E.
            val letters = ArrayList<String>()
            for (i in word.indices) {
                val letter = word[i].toString()
                if (!letters.contains(letter)) {
                    letters.add(letter)
                }
            }

            // Pad the choices with random other letters up to 20 buttons
            val missingLettersCount = 20 - letters.size
            // "APPLE" has 4 distinct letters, so 16 random alphabet letters not yet present are
            // added. Since the alphabet has 26 letters, the list always reaches exactly 20. A word
            // with 20 or more distinct characters gets no padding.
            if (letters.size < 20) {
                val remainingLetters = ArrayList(listOf(*alphabet))
                Collections.shuffle(remainingLetters)
                var addedCount = 0
                for (i in 0 until remainingLetters.size) {
                    if (addedCount >= missingLettersCount) {
                        break
                    }
                    val missingLetter = remainingLetters[i]
                    if (!letters.contains(missingLetter)) {
                        letters.add(missingLetter)
                        addedCount++
                    }
                }
            }

            // The final shuffle mixes the word's letters in among the padding letters.
            Collections.shuffle(letters)

            buttonFlow.removeAllViews()
            for (i in letters.indices) {
                addLetterButton(letters[i])
            }
        }
    }

    private fun onLetterGuess(button: Button) {

        // Ignores presses after a loss. After a win, the '_' check below stops further presses,
        // because the mask then holds no '_'.
        if (wrongGuesses == 10){
            return
        }

        if (maskedAnswer.contains("_")){
            // Disabling the button first stops one letter from being counted twice.
            setButtonEnabled(button, false)

            val word =  words!![currentIndex].word.trim { it <= ' ' }
            val letterEntered = button.text.toString()

            // Compares each letter case-insensitively with the trimmed card word and copies the
            // word's own character. For example, for "Cat" with mask "___", pressing A gives
            // "_a_", displayed as "_ A _".
            var maskedWord = StringBuilder(maskedAnswer)
            var isMatch = false
            for (i in word.indices) {
                val letter = word[i].toString()
                if (letter.equals(letterEntered, ignoreCase = true)) {
                    maskedWord.setCharAt(i, word[i])
                    isMatch = true
                }
            }
            if (isMatch) {
                maskedAnswer = maskedWord.toString()
            } else {
                // Only a letter that is absent from the word costs a miss and advances the
                // drawing.
                wrongGuesses += 1
                updateHangmanImage()
            }

            answerText.text = formatAnswer(maskedAnswer)

            // The tenth miss turns the background to the fail color, plays the fail sound and
            // shows Next. The masked answer stays as it is.
            if (wrongGuesses == 10) {
                wordLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.hangman_fail))
                nextButton.visibility = View.VISIBLE
                mediaPlayer =  MediaPlayer.create(this, R.raw.fail)
                AppUtils.playSound(mediaPlayer)
                nextButton.text = AppUtils.getNextButtonText(UserPrefs.getLanguage(this))
            }

            // Ignoring case is needed here because the mask holds the card's own case, while the
            // button letters are uppercase.
            val maskedAnswerTrimed = maskedAnswer.trim { it <= ' ' }
            val wordTrimed =  words!![currentIndex].word.trim { it <= ' ' }
            if (maskedAnswerTrimed.equals(wordTrimed, ignoreCase = true)) {

                wordLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.hangman_correct))

                // A win adds 5 to the stored score and 5 coins, saves the coins at once, then
                // refreshes the score view.
                UserPrefs.addScore(this, 5)
                AppUtils.setCoins(AppUtils.getCoins() + 5)
                AppUtils.saveCoins(this)
                updateScore()


                nextButton.visibility = View.VISIBLE
                nextButton.text = AppUtils.getNextButtonText(UserPrefs.getLanguage(this))

                hangmanImage.visibility = View.INVISIBLE
                doneImage.visibility = View.VISIBLE

                // The solved card's picture replaces the hangman drawing, and the sound button
                // appears so the word can be heard.
                AppUtils.loadImage(applicationContext, doneImage, words!![currentIndex].imageName, 200, 200)
                playSoundButton.visibility = View.VISIBLE
                AppUtils.playTadaAnimation(doneImage)

                mediaPlayer =  MediaPlayer.create(this, R.raw.worddone)
                AppUtils.playSound(mediaPlayer)

                // Saves the solved card under the lowercase topic with key "17", the same key that
                // loadWords reads back to reorder the cards.
                val db: ProgressDatabase? = AppUtils.getProgressDatabase()
                if (db != null) {
                    val word = words!![currentIndex]
                    db.insertWord(word, topic.lowercase(Locale.getDefault()), "17")
                }
            }
        }
    }

    private fun setButtonEnabled(button: Button, enabled: Boolean) {
        button.isEnabled = enabled
        // A disabled button also gets the disabled background, so used letters look different.
        button.setBackgroundResource(if (enabled) R.drawable.button0 else R.drawable.button0_disabled)
    }


    private fun updateScore() {
        val score: Int = UserPrefs.getScore(this)
        scoreView!!.text = score.toString()
    }
    /**
     * Miss counts map one to one onto frames 02 to 10, while 0 and 1 share the first frame. Any
     * count outside 0..10 leaves the image unchanged.
     */
    private fun updateHangmanImage() {
        val imageResId: Int
        when (wrongGuesses) {
            0, 1 -> imageResId = R.drawable.hangman_01
            2 -> imageResId = R.drawable.hangman_02
            3 -> imageResId = R.drawable.hangman_03
            4 -> imageResId = R.drawable.hangman_04
            5 -> imageResId = R.drawable.hangman_05
            6 -> imageResId = R.drawable.hangman_06
            7 -> imageResId = R.drawable.hangman_07
            8 -> imageResId = R.drawable.hangman_08
            9 -> imageResId = R.drawable.hangman_09
            10 -> imageResId = R.drawable.hangman_10
            else -> return
        }
        loadImage(hangmanImage, imageResId, 170, 170)
    }
    /**
     * Divides the pixel width and height by the dpi on each axis, then applies Pythagoras. For
     * example, 1080x1920 pixels at 420 dpi gives about 2.57 and 4.57 inches, so the diagonal is
     * about 5.24.
     */
    private fun screenDiagonal(): Double {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val diagonal = Math.sqrt(
            Math.pow(width / metrics.xdpi.toDouble(), 2.0) + Math.pow(
                height / metrics.ydpi.toDouble(),
                2.0
            )
        )
        return diagonal
    }
    /**
     * A loaded ad is kept in interstitialAd, which onClick checks to decide whether to show an ad
     * before advancing. A failed load clears it, and exceptions thrown while requesting, including
     * a missing ads class, are swallowed.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(this, AppUtils.getInterstitialAdUnitId(), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }
            })
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
    }
    /**
     * Creates the banner in code and adds it to the container. It is shown when it loads and
     * hidden when loading fails or any exception is thrown during setup.
     */
    private fun loadBannerAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd is called.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (_: Exception) {
            adView?.visibility = View.GONE
        }
    }
    /**
     * Only dismissal, or a failure to show, moves on to the next word and starts loading a
     * replacement ad. The reference
     * is cleared in every callback, so one ad is never shown twice.
     */
    private fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    loadInterstitialAd()
                    advanceWord()
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    onAdDismissedFullScreenContent()
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            })
            interstitialAd?.show(this)
        }
    }
    /**
     * The button side is a base value (26 on screens of 4.7 inches or less, otherwise 50) plus the
     * pixels that AppUtils.dpToPx returns for 30dp. The margins are 10px left and 10px top.
     */
    private fun addLetterButton(letter: String ) {
        var buttonSize = if (screenSize <= 4.7f) 26 else 50
        val button = Button(this)

        button.text = letter.uppercase(Locale.getDefault())

        val font = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        button.typeface = font
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0, 0, 0, 0)
        button.setBackgroundResource(R.drawable.button0)

        buttonSize += AppUtils.dpToPx(30f, this)
        val buttonParams = FlowLayout.LayoutParams(buttonSize, buttonSize)
        buttonParams.setMargins(10, 10, 0, 0)
        button.layoutParams = buttonParams
        button.gravity = Gravity.CENTER

        // The pressed button is passed to onLetterGuess so it can be disabled.
        button.setOnClickListener { v -> onLetterGuess(v as Button) }

        buttonFlow.addView(button)
    }
    /**
     * The banner follows the activity lifecycle. It is null when ads are hidden or failed to set
     * up.
     */
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Routes clicks from the sound button, the Next button and the back controls by view id.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.imgPlaySound -> {
                // Creates a new MediaPlayer, keeps it in mediaPlayer, then plays the current
                // card's audio with it.
                AppUtils.playAudio(this, words!![currentIndex].audioName, MediaPlayer().also { mediaPlayer = it })
            }

            R.id.btnNext -> {

                // With a loaded ad, the word advances only after the ad is closed or fails to
                // show. Otherwise it advances at once.
                if (interstitialAd != null) {
                    showInterstitialAd()
                } else {
                    advanceWord()
                }

            }

            R.id.txtShowPicture -> {
                AppUtils.showPicture(this, words!![currentIndex])
            }

            R.id.backbutton, R.id.relBack -> {
                    finish()
            }

        }
    }

    /**
     * Loads a drawable resource through ImageLoader, using the loading drawable as both
     * placeholder and error image. When width and height are both 0, the image keeps its own size;
     * otherwise it is overridden to those pixels. Any exception is swallowed, and the view is left
     * unchanged.
     */
    private fun loadImage(image: ImageView, resource: Int, width: Int, height: Int) {

        try {
            val requestBuilder: RequestBuilder<Drawable>
            val options = RequestOptions().placeholder(R.drawable.loading)

            requestBuilder = if (width == 0 && height == 0) {
                val drawable  = options as RequestOptions
                ImageLoader.with(this).load(resource).apply(drawable.error(R.drawable.loading))
            } else {
                val drawable  = options.error(R.drawable.loading) as RequestOptions
                ImageLoader.with(this).load(resource).apply(drawable.override(width, height))
            }

            requestBuilder.into(image)


        } catch (_: Exception) {
        }


    }
    /**
     * Follows the same rules as loadImage, but targets an ImageButton. It is used for the sound
     * button at 80x80.
     */
    private fun loadButtonImage(image: ImageButton,
                          resource: Int, width: Int, height: Int) {
        try {
            val requestBuilder: RequestBuilder<Drawable>

            val options = RequestOptions().placeholder(R.drawable.loading)

            requestBuilder = if (width == 0 && height == 0) {
                ImageLoader.with(this).load(resource).apply((options as RequestOptions).error(R.drawable.loading))
            } else {
                val drawable  = options.error(R.drawable.loading) as RequestOptions
                ImageLoader.with(this).load(resource).apply(drawable.override(width, height))
            }

            requestBuilder.into(image)


        } catch (_: Exception) {
        }

    }
}
