/*
 * A pronunciation practice screen shows one vocabulary card at a time, with its word, picture and
 * sound, and uses Android's SpeechRecognizer to check whether the learner says the card's word.
 * onCreate loads the localized strings, wires every button to onClick, then shuffles the topic's
 * cards, reorders them using the progress database and shows the first one. Tapping speak turns
 * recognition on or off. The listener callbacks update the prompt, and onResults passes the
 * candidate transcripts to checkAnswer. On a match, checkAnswer saves the word to progress storage
 * and adds 6 to both score and coins. currentIndex, words and listening are shared by all these
 * paths, and showWord resets the idle UI and destroys any running recognizer each time the card
 * changes.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.bumptech.glide.request.RequestOptions
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections
import java.util.Locale

/**
 * The activity is its own click listener, so every button is handled in the single onClick
 * dispatcher.
 */
class SpeakNewForm : AppCompatActivity(), View.OnClickListener {

    private val requestCode = 9910
    /**
     * Starts at -1 so that showWord returns early until onCreate sets it to 0 once the word list
     * is final. While words is non-empty, the wrap-around in onClick keeps it between 0 and
     * words.size - 1.
     */
    private var currentIndex = -1
    private lateinit var textWord: TextView
    private lateinit var textPhonetic: TextView
    private lateinit var btnPicture: ImageButton
    private lateinit var relReward: RelativeLayout
    private lateinit var txtScore: TextView
    private lateinit var textScoreReward: TextView
    private lateinit var textInfo: TextView
    /**
     * A new instance is created on each start in toggleSpeechRecognition. The field stays null
     * until the first start.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    private lateinit var words: ArrayList<VocabCard>
    private lateinit var player: MediaPlayer
    private lateinit var topic: String
    /**
     * True from the moment recognition starts until end of speech, a result, an error or a manual
     * stop. toggleSpeechRecognition reads it to decide whether to start or stop.
     */
    private var listening = false
    private var language = "en"

    // Localized strings
    private var tapToSpeakText = ""
    /**
     * speakText prefixes the quoted word in the listening prompt. The praise/correct pair and the
     * wrong/try-again pair become the two-line verdict returned by checkAnswer.
     */
    private var speakText = ""
    private var praiseText = ""
    private var correctText = ""
    private var wrongText = ""
    private var tryAgainText = ""
    /**
     * Created only when ads are not hidden, so it can stay null, and onDestroy uses a safe call on
     * it.
     */
    private var adView: AdView? = null

    /**
     * The views and localized strings must be assigned before showWord runs, because showWord
     * calls resetIdleUi, which writes tapToSpeakText into textInfo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_speak)

        language = UserPrefs.getLanguage(this)
        // The launching intent must carry a "Topic" string; the non-null assertions throw
        // otherwise.
        val extras = intent.extras!!
        topic = extras.getString("Topic")!!
        AppUtils.setupActivity(this)

        val topictext = findViewById<TextView>(R.id.form_title)
        topictext.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf",this)
        // "-" selects the all-words title. Any other value must exactly match a VocabularyCategory
        // constant name, or valueOf throws.
        topictext.text = if (topic.equals("-", ignoreCase = true)) {
            "Everything"
        } else {
            AppUtils.getTopicTitle(VocabularyCategory.valueOf(topic),language)
        }

        textWord = findViewById(R.id.textWord)
        textPhonetic = findViewById(R.id.textPhonetic)
        btnPicture = findViewById(R.id.btnPicture)
        textInfo = findViewById(R.id.textInfo)
        relReward = findViewById(R.id.relReward)
        textScoreReward = findViewById(R.id.textScoreReward)
        txtScore = findViewById(R.id.score)

        // Load localized UI strings
        loadLocalizedStrings()

        findViewById<View>(R.id.btnListen).setOnClickListener(this)
        findViewById<View>(R.id.btnPicture).setOnClickListener(this)
        findViewById<View>(R.id.btnPrevious).setOnClickListener(this)
        findViewById<View>(R.id.btnNext).setOnClickListener(this)

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.btnSpeak).setOnClickListener(this)

        // Load button images
        loadButtonImage(
            findViewById(R.id.btnSpeak), R.drawable.start_record, 100, 100
        )
        loadButtonImage(
            findViewById(R.id.btnListen), R.drawable.headphone, 80, 80
        )
        loadImageView(
            findViewById(R.id.imgRewardIcon), R.drawable.favorite2, 80, 80
        )

        words = AppUtils.getTopicWords(this,topic)
        // Shuffling first gives a random order, which the progress-based reorder below may then
        // rearrange.
        Collections.shuffle(words)

        // The progress lookup is best effort. If the database is unavailable (the !! throws) or
        // any call fails, the shuffled list is kept as it is.
        try {
            val progress = AppUtils.getProgressDatabase()!!
            val topic = topic.lowercase().trim()
            // Fetches the words saved for this topic under the "14" tag, the same tag checkAnswer
            // stores on a correct answer.
            val listSpeak = progress.getWords(topic, "14")
            words = AppUtils.reorderCards(listSpeak, words)
        } catch (ex: Exception) {
            // Do nothing!
        }

        // Set only after the list is final, so the first card shown comes from the reordered list.
        currentIndex = 0
        showWord()

        // Permission is requested up front. onClick asks again if it is still missing when speak
        // is tapped.
        if (!AppUtils.hasPermission(this, (android.Manifest.permission.RECORD_AUDIO))) {
            requestRecordPermission()
        }

        updateScore()
        // Ads load only when the hide-ads preference equals 0.
        if (UserPrefs.getHideAds(this) == 0) loadAd()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
        // Ends any listening session when the screen closes. Failures during this teardown are
        // ignored.
        try {
            stopRecognizer()
        } catch (ex: Exception) {
            //do nothing
        }
    }


    /**
     * Clears listening and destroys the recognizer but leaves the field non-null.
     * toggleSpeechRecognition destroys whatever the field holds before creating a new instance.
     */
    private fun stopRecognizer() {
        try {
            listening = false
            if (speechRecognizer != null) {
                speechRecognizer?.destroy()
            }
        } catch (ex: Exception) {
            listening = false
        }
    }

    /**
     * Runs from onReadyForSpeech and switches the speak button to the stop icon. With the default
     * strings and the card "Apple", the prompt reads: Speak "apple".
     */
    private fun showListeningPrompt() {
        loadButtonImage(
            findViewById(R.id.btnSpeak), R.drawable.stop_record, 100, 100
        )
        val text = words[currentIndex].word.lowercase()
        textInfo.text = "$speakText \"$text\""
        textInfo.setTextColor(Color.parseColor("#113cef"))
    }

    private fun requestRecordPermission() {
        val permissions = arrayOf((android.Manifest.permission.RECORD_AUDIO))

        // Re-checks first, so the system dialog is not shown when the permission is already held.
        if (!AppUtils.hasPermission(this, (permissions[0]))) {
            ActivityCompat.requestPermissions(this, (permissions), 1)
        }
    }

    /**
     * Results are read by position, so keys, defaults and the six assignments below must stay in
     * the same order. A null result throws at strings!!.
     */
    private fun loadLocalizedStrings() {
        val keys = arrayListOf(
            "tap_to_speak", "speak", "great_job",
            "correct", "wrong", "try_again"
        )
        val defaults = arrayListOf(
            "Tap to speak", "Speak", "Good Job",
            "Correct", "Wrong", "Try again"
        )
        val strings = AppUtils.loadLocalizedStrings(
            this, "localization/speak_new_form.txt", language, keys, defaults
        )
        tapToSpeakText = strings!![0]
        speakText = strings[1]
        praiseText = strings[2]
        correctText = strings[3]
        wrongText = strings[4]
        tryAgainText = strings[5]
    }

    /**
     * Passing 0 for both width and height loads the drawable at its natural size. Otherwise the
     * loader's override resizes it. Any failure, including a null target, is swallowed and leaves
     * the button unchanged.
     */
    private fun loadButtonImage(target: ImageButton?, drawableId: Int, width: Int, height: Int
    ) {
        try {
            if (width == 0 && height == 0) {
                ImageLoader.with(this)
                    .load(drawableId)
                    .apply(RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading))
                    .into(target!!)
            } else {
                ImageLoader.with(this)
                    .load(drawableId)
                    .apply(RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .override(width, height))
                    .into(target!!)
            }
        } catch (ex: Exception) {
            // Do nothing
        }
    }

    /**
     * Same loading rules as loadButtonImage, but for a plain ImageView such as the reward icon.
     */
    private fun loadImageView(target: ImageView?, drawableId: Int, width: Int, height: Int
    ) {
        try {
            if (width == 0 && height == 0) {
                ImageLoader.with(this)
                    .load(drawableId)
                    .apply(RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading))
                    .into(target!!)
            } else {
                ImageLoader.with(this)
                    .load(drawableId)
                    .apply(RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .override(width, height))
                    .into(target!!)
            }
        } catch (ex: Exception) {
            // Do nothing
        }
    }

    private fun loadAd() {
        try {
            val layPop = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            // The banner hides itself when loading fails and shows itself when an ad arrives.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            layPop.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size must be set before loadAd is called.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView == null) return
            adView!!.visibility = View.GONE
        } catch (ex: Exception) {
            if (adView == null) return
            adView!!.visibility = View.GONE
        }
    }

    /**
     * Restores the idle state: start icon, grey tap-to-speak hint and hidden reward panel. It runs
     * on card change, manual stop, end of speech and errors.
     */
    private fun resetIdleUi() {
        loadButtonImage(
            findViewById(R.id.btnSpeak), R.drawable.start_record, 100, 100
        )
        textInfo.text = tapToSpeakText
        textInfo.setTextColor(Color.parseColor("#afafb2"))
        relReward.visibility = View.INVISIBLE
    }

    private fun updateScore() {
        val score = UserPrefs.getScore(this)
        txtScore.text = "$score"
    }

    private fun showWord() {
        // Guards against an out-of-range index, which covers an empty word list and the initial
        // -1.
        if (currentIndex < 0 || currentIndex >= words.size) return
        val vocabCard = words[currentIndex]
        textWord.text = vocabCard.word.lowercase()

        val imagePath = "images/vocab/" + vocabCard.imageName + ".png"

        ImageLoader.with(this)
            .load(Uri.parse("file:///android_asset/$imagePath"))
            .apply(RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .override(220, 220))
            .into(btnPicture)

        resetIdleUi()
        // Destroys any session started on the previous card, so it cannot deliver a result that
        // would be checked against the new current word.
        stopRecognizer()
        relReward.visibility = View.INVISIBLE
    }

    /**
     * Starts listening with the system speech recognizer, or stops it when already listening.
     */
    private fun toggleSpeechRecognition() {
        // Does nothing when the device has no recognition service, so the tap has no visible
        // effect.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) return

        // A tap while already listening acts as stop.
        if (listening) {
            listening = false
            resetIdleUi()
            stopRecognizer()
            return
        }

        listening = true
        // Destroys any previous instance before a new one replaces the reference.
        speechRecognizer?.destroy()
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            // The prompt appears only once the recognizer is ready, not at the moment of the tap.
            override fun onReadyForSpeech(params: Bundle?) {
                showListeningPrompt()
            }

            override fun onBeginningOfSpeech() {
            }

            override fun onRmsChanged(rmsdB: Float) {
            }

            override fun onBufferReceived(buffer: ByteArray?) {}

            // The UI returns to idle while the result is still pending. onResults then replaces
            // textInfo with the verdict.
            override fun onEndOfSpeech() {
                listening = false
                resetIdleUi()
            }

            override fun onError(error: Int) {
                listening = false
                resetIdleUi()
                val errorMsg = when (error) {
                    SpeechRecognizer.ERROR_AUDIO -> "Audio error"
                    SpeechRecognizer.ERROR_CLIENT -> "Please check your speech recognizer on your device."
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Please allow record audio permission."
                    SpeechRecognizer.ERROR_NETWORK -> "Network error"
                    // No-match maps to an empty string, so no message is shown and the user just
                    // sees the idle hint again.
                    SpeechRecognizer.ERROR_NO_MATCH -> ""
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Recognizer Busy"
                    SpeechRecognizer.ERROR_SERVER -> "Server error"
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "Timeout"
                    else -> "Error. Please check your internet connection."
                }
                stopRecognizer()
                if(errorMsg.isNotEmpty()) {
                    AppUtils.showMessage(this@SpeakNewForm, errorMsg, 110)
                }
            }

            override fun onResults(results: Bundle) {
                listening = false
                // With EXTRA_MAX_RESULTS set to 10, this holds up to ten alternative transcripts.
                // currentIndex is read when the result arrives.
                val stringList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (stringList != null) {
                    textInfo.text = checkAnswer(
                        stringList,
                        words[currentIndex].word.lowercase()
                    )
                }
            }

            override fun onPartialResults(partialResults: Bundle) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })

        // Requests free-form recognition in US English regardless of the UI language.
        // EXTRA_PREFER_OFFLINE exists only from API 23, hence the version check.
        val recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.ixtebex.englishkid")
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false)
            }
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toString())
        }

        speechRecognizer?.startListening(recognizerIntent)
    }

    /**
     * Strips ?, ., ! and commas from both strings, lowercases and trims them, then stops at the
     * first candidate that equals the word. For example, the word "Ice cream!" becomes "ice cream"
     * and matches the candidate "Ice cream.", while "ice creams" or "an ice cream" do not match,
     * because the whole string must be equal.
     */
    private fun checkAnswer(resultList: ArrayList<String>, word: String): String {
        // Clean up and match against each recognition result
        var completeMatch = false
        val cleanWord = word.replace("?", "").replace(".", "")
            .replace("!", "").replace(",", "").lowercase()

        for (result in resultList) {
            val cleanResult = result.replace("?", "").replace(".", "")
                .replace("!", "").replace(",", "").lowercase()
            val formatted = cleanResult.trim()

            if (formatted.equals(cleanWord.trim(), ignoreCase = true)) {
                completeMatch = true
                break
            }
        }

        // The wrong branch only plays a sound, turns the text red and returns the two-line
        // message; score and coins are unchanged.
        return if (!completeMatch) {
            val mediaWrong = MediaPlayer.create(this, R.raw.wrong)
            player = mediaWrong
            AppUtils.playSound(player)
            textInfo.setTextColor(Color.rgb(198, 48, 51))
            "$wrongText\n$tryAgainText"
        } else {
            val mediaCorrect = MediaPlayer.create(this, R.raw.correct)
            player = mediaCorrect
            AppUtils.playSound(player)

            loadButtonImage(
                findViewById(R.id.btnSpeak), R.drawable.ok_tick, 100, 100
            )
            updateScore()

            // Progress is saved only when the database is available. The "14" tag is what onCreate
            // reads back to reorder cards.
            val p = AppUtils.getProgressDatabase()
            if (p != null) {
                val power = 14
                val topic = topic.lowercase()
                p.insertWord(words[currentIndex], topic, "" + power)
            }

            textInfo.setTextColor(Color.rgb(52, 171, 81))
            // The reward adds 6 to the score preference and 6 to the coins, and the coins are
            // persisted.
            UserPrefs.addScore(this, 6)
            AppUtils.setCoins(AppUtils.getCoins() + 6)
            AppUtils.saveCoins(this)
            // Re-reads the score after addScore, so the counter includes the +6.
            refreshScore()

            relReward.visibility = View.VISIBLE
            textScoreReward.text = "+6"
            "$praiseText\n$correctText"
        }
    }

    private fun refreshScore() {
        txtScore.text = "${UserPrefs.getScore(this)}"
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.relBack, R.id.backbutton, R.id.btnExit -> finish()
            // Previous wraps from the first card to the last, and next wraps from the last to the
            // first. With 5 words, pressing previous at index 0 gives 4, and pressing next at
            // index 4 gives 0.
            R.id.btnPrevious -> {
                currentIndex = if (currentIndex > 0) currentIndex - 1
                               else words.size - 1
                showWord()
            }
            R.id.btnNext -> {
                currentIndex = if (currentIndex < words.size - 1) currentIndex + 1
                               else 0
                showWord()
            }
            R.id.btnPicture, R.id.btnListen -> {
                // Each tap plays the word's sound through a newly created MediaPlayer.
                player = MediaPlayer()
                AppUtils.playWordSound(this, words[currentIndex], null, player)
            }
            R.id.btnSpeak -> {
                // When permission is missing, the tap only requests it, and the user must tap
                // again after granting to start listening.
                if (!AppUtils.hasPermission(this, (android.Manifest.permission.RECORD_AUDIO))) {
                    requestRecordPermission()
                } else {
                    toggleSpeechRecognition()
                }
            }
            else -> { }
        }
    }
}
