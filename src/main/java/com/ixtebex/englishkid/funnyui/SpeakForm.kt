/*
 * Runs a pronunciation drill for one vocabulary topic. onCreate reads the topic from the launching
 * intent, loads its cards and shuffles them, then lets AppUtils.reorderCards rearrange them
 * against the words stored in the progress database before showing the card at currentIndex.
 * Button taps move currentIndex forward or back with wrap-around, play the word's sound, or launch
 * the platform speech recognizer, whose first result returns through onActivityResult into
 * evaluateAnswer. A match plays a sound, records the card, adds 6 to score and coins and shows a
 * reward badge, while a mismatch shows a retry message. A banner ad follows the activity's resume,
 * pause and destroy calls.
 */
package com.ixtebex.englishkid.funnyui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.ixtebex.englishkid.R
import java.util.Collections
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

class SpeakForm : AppCompatActivity(), View.OnClickListener {

    private var adView: AdView? = null
    /**
     * Index into words of the card on screen; it is -1 until onCreate sets it to 0, and
     * showCurrentWord ignores any value outside 0 until words.size.
     */
    private var currentIndex = -1
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so only
     * recognizer results are evaluated.
     */
    private val speechRequestCode = 9910
    /**
     * Topic key from the launching intent; "-" shows the title Everything, and any other value
     * must be a VocabularyCategory constant name or valueOf throws.
     */
    private lateinit var topic: String
    /**
     * Cards in drill order; onCreate replaces the shuffled list with the reordered one when the
     * progress database is reachable.
     */
    private lateinit var words: ArrayList<VocabCard>
    private lateinit var textInfo: TextView
    private lateinit var textWord: TextView
    private lateinit var textScoreReward: TextView
    private lateinit var relReward: RelativeLayout
    /**
     * Reassigned for every sound: a new MediaPlayer per answer result or listen tap.
     */
    private lateinit var player: MediaPlayer
    private lateinit var txtScore: TextView
    private lateinit var textPhonetic: TextView
    private lateinit var btnPicture: ImageButton

    private fun requestRecordPermission() {
        // Requests only RECORD_AUDIO, with request code 1, and only when AppUtils.hasPermission
        // reports it missing.
        val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        if (!AppUtils.hasPermission(this, permissions[0])) ActivityCompat.requestPermissions(this, permissions, 1)
    }

    /**
     * Normalises both strings the same way, compares them, plays the matching sound and updates
     * the views; the returned message is what onActivityResult puts in textInfo.
     */
    private fun evaluateAnswer(input: String, correctWord: String): String {
        var correctWord = correctWord
        var inputWord = input
        // Removing ? . ! and , before lowercasing lets "Apple!" and "apple" compare equal.
        correctWord = correctWord.replace("?", "").replace(".", "").replace("!", "").replace(",", "")
        correctWord = correctWord.lowercase()
        // strip characters <= ' ' from both ends
        var start = 0
        var end = correctWord.length - 1
        var startDone = false
        // Example: "  cat " has length 6; start advances to 2, then end drops from 5 to 4, giving
        // the substring 2..4, "cat". An all-blank string pushes start past end and becomes empty.
        while (start <= end) {
            if (!startDone) {
                if (correctWord[start].code > 32) startDone = true else start++
            } else if (correctWord[end].code > 32) break else end--
        }
        // A substring is built only when something was trimmed.
        if (start > 0 || end < correctWord.length - 1) correctWord = correctWord.subSequence(start, end + 1).toString()
        inputWord = inputWord.replace("?", "").replace(".", "").replace("!", "").replace(",", "")
        inputWord = inputWord.lowercase()
        start = 0
        end = inputWord.length - 1
        startDone = false
        while (start <= end) {
            if (!startDone) {
                if (inputWord[start].code > 32) startDone = true else start++
            } else if (inputWord[end].code > 32) break else end--
        }
        if (start > 0 || end < inputWord.length - 1) inputWord = inputWord.subSequence(start, end + 1).toString()
        var correct = false
        // Only the ends are trimmed, so a phrase must match including its inner spaces.
        if (correctWord.equals(inputWord, ignoreCase = true)) {
            correct = true
            player = MediaPlayer.create(this, R.raw.correct)
            AppUtils.playSound(player)
        } else {
            player = MediaPlayer.create(this, R.raw.wrong)
            AppUtils.playSound(player)
        }
        return if (correct) {
            showScore()
            val wordDb = AppUtils.getProgressDatabase()
            // Marks this card in the progress database under the lowercased topic; the call is
            // skipped when the database is null.
            wordDb?.insertWord(words[currentIndex], topic.lowercase(), "14")
            textInfo.setTextColor(Color.rgb(52, 171, 81))
            // The same 6 points go to the stored score and to the coin total, which is saved right
            // after.
            UserPrefs.addScore(this, 6)
            AppUtils.setCoins(AppUtils.getCoins() + 6)
            AppUtils.saveCoins(this)
            refreshScore()
            // The reward badge stays visible until showCurrentWord hides it on the next card.
            relReward.visibility = View.VISIBLE
            textScoreReward.text = "+6"
            """AWESOME!
Your pronunciation is correct."""
        } else {
            textInfo.setTextColor(Color.rgb(198, 48, 51))
            "WRONG!\nTRY AGAIN"
        }
    }

    /**
     * Creates the banner in code and adds it to adViewContainerMain; the listener hides it when
     * loading fails and shows it when an ad arrives.
     */
    private fun loadAdBanner() {
        try {
            val adContainer: LinearLayout = findViewById(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val request = AdRequest.Builder().build()
            val adSize = AppUtils.getAdSize(this)
            adView!!.setAdSize(adSize)
            adView!!.loadAd(request)
        } catch (noClass: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (ex: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }

    /**
     * Launches the system recognizer for free-form US English with the word in its prompt; a
     * device with no recognizer activity gets a toast instead of a crash.
     */
    private fun startSpeechRecognition(word: String) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.ixtebex.englishkid")
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, """Repeat Word:
$word""")
        try {
            startActivityForResult(intent, speechRequestCode)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads a drawable into the button through Glide, using the loading drawable as placeholder
     * and error image; w and h both 0 skip the size override. Exceptions are swallowed so image
     * failures do not stop onCreate.
     */
    private fun loadButtonImage(btn: ImageButton, resId: Int, w: Int, h: Int) {
        try {
            val glide = if (w == 0 && h == 0) Glide.with(this).load(resId).apply(RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading))
            else Glide.with(this).load(resId).apply(RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .override(w, h))
            glide.into(btn)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Works like loadButtonImage, but for a plain ImageView.
     */
    private fun loadImageView(img: ImageView, resId: Int, w: Int, h: Int) {
        try {
            val glide: RequestBuilder<*> = if (w == 0 && h == 0) Glide.with(this).load(resId).apply(RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading))
            else Glide.with(this).load(resId).apply(RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .override(w, h))
            glide.into(img)
        } catch (ignored: Exception) {
        }
    }

    private fun showScore() {
        // Reads the stored score from UserPrefs into the score view.
        txtScore.text = UserPrefs.getScore(this).toString()
    }

    private fun refreshScore() {
        // Called after addScore so the view shows the new total.
        txtScore.text = UserPrefs.getScore(this).toString()
    }

    private fun showCurrentWord() {
        // Guards against the -1 start value and an empty word list.
        if (currentIndex < 0 || currentIndex >= words.size) return
        val word = words[currentIndex]
        textWord.text = word.word.lowercase()
        textPhonetic.text = word.phonetic
        // The picture comes from assets/images/vocab/<imageName>.png, scaled to 200 by 200.
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/vocab/" + word.imageName + ".png"))
            .apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(200, 200))
            .into(btnPicture)
        // Resets the prompt and hides the reward badge so the previous answer's result does not
        // carry over to the new card.
        textInfo.setTextColor(Color.rgb(160, 168, 163))
        textInfo.text = "Tap to Speak"
        relReward.visibility = View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled recognitions, missing data and any other request code.
        if (requestCode == speechRequestCode && requestCode == speechRequestCode && resultCode == RESULT_OK && data != null) {
            // Only the first result, the recognizer's most likely match, is judged.
            val spoken = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!![0]
            textInfo.text = evaluateAnswer(spoken, words[currentIndex].word.lowercase())
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSpeak -> {
                // Without microphone permission the tap only asks for it; recognition starts on a
                // later tap.
                if (!AppUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    requestRecordPermission()
                    return
                }
                startSpeechRecognition(words[currentIndex].word.lowercase())
            }
            // Tapping the picture plays the word just like the listen button.
            R.id.btnListen, R.id.btnPicture -> {
                player = MediaPlayer()
                AppUtils.playWordSound(this, words[currentIndex], null, player)
            }
            R.id.btnNext -> {
                // Wraps from the last card to the first: with 5 cards, index 4 goes to 0.
                currentIndex = if (currentIndex < words.size - 1) currentIndex + 1 else 0
                showCurrentWord()
            }
            R.id.btnPrevious -> {
                // Wraps from the first card to the last: with 5 cards, index 0 goes to 4.
                currentIndex = if (currentIndex > 0) currentIndex - 1 else words.size - 1
                showCurrentWord()
            }
            R.id.backbutton, R.id.relBack, R.id.btnExit -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_speak)
        val bundle = intent.extras
        // Both !! require the launching intent to carry a Topic string; without it the activity
        // throws here.
        topic = bundle!!.getString("Topic")!!
        AppUtils.setupActivity(this)
        val title = findViewById<TextView>(R.id.form_title)
        title.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@SpeakForm)
        var topicTitle = "Everything"
        if (!topic.equals("-", ignoreCase = true)) topicTitle = VocabularyCategory.valueOf(topic).title
        title.text = topicTitle
        textWord = findViewById(R.id.textWord)
        textPhonetic = findViewById(R.id.textPhonetic)
        btnPicture = findViewById(R.id.btnPicture)
        textInfo = findViewById(R.id.textInfo)
        relReward = findViewById(R.id.relReward)
        textScoreReward = findViewById(R.id.textScoreReward)
        txtScore = findViewById(R.id.score)
        findViewById<View>(R.id.btnListen).setOnClickListener(this)
        findViewById<View>(R.id.btnPicture).setOnClickListener(this)
        findViewById<View>(R.id.btnPrevious).setOnClickListener(this)
        findViewById<View>(R.id.btnNext).setOnClickListener(this)
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<View>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.btnSpeak).setOnClickListener(this)
        loadButtonImage(findViewById(R.id.btnSpeak), R.drawable.start_record, 100, 100)
        loadButtonImage(findViewById(R.id.btnListen), R.drawable.headphone, 80, 80)
        loadImageView(findViewById(R.id.imgRewardIcon), R.drawable.favorite, 80, 80)
        // The list is shuffled first; if the database is null or reorderCards throws, the shuffled
        // order stays.
        words = AppUtils.getTopicWords(this, topic)
        Collections.shuffle(words)
        try {
            val wordDb = AppUtils.getProgressDatabase()!!
            val list = wordDb.getWords(topic.trim().lowercase(), "14")
            words = AppUtils.reorderCards(list, words)
        } catch (ignored: Exception) {
        }
        // Starts at the first card of the final order.
        currentIndex = 0
        showCurrentWord()
        // When the permission is missing, it is requested before the score is shown and before
        // the banner is loaded.
        if (!AppUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            requestRecordPermission()
        }
        showScore()
        // The banner loads only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) loadAdBanner()
    }

    override fun onResume() {
        super.onResume()
        // adView is set only by loadAdBanner, so these calls do nothing when no banner was
        // created.
        adView?.resume()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }
}
