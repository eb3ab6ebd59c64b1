/*
 * Runs a clue quiz in which each clue from a text asset is shown with four shuffled answer
 * buttons, and a correct pick reveals a fact and a Continue button. onCreate loads the clues,
 * reads the saved index of the last solved clue from the progress database and resumes one past
 * it, or shows the finish screen when nothing is left. Taps go through onClick to checkAnswer,
 * which saves progress and score, or to onContinueClicked, which may show an interstitial whose
 * dismissal calls advance. The score, the saved progress and the interstitial counter live outside
 * this activity, in UserPrefs, the progress database and AppUtils.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.UserVar

import java.io.BufferedReader
import java.io.InputStreamReader

import com.ixtebex.englishkid.R

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Every listener in the layout is routed through the single onClick below, which dispatches on the
 * view id.
 */
class FindWordViaClueForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var clueText: TextView
    private lateinit var factText: TextView
    private lateinit var answer1Button: Button
    private lateinit var answer2Button: Button
    private lateinit var answer3Button: Button
    private lateinit var answer4Button: Button
    private lateinit var continueButton: Button
    private lateinit var continueLayout: RelativeLayout
    private lateinit var finishLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var hearButton: ImageButton

    /**
     * Stays null if the asset cannot be read or parsed; most methods below dereference it with !!.
     */
    private var clues: ArrayList<ClueItem>? = null
    /**
     * Index into clues of the clue on screen; on the finish screen it stays at the last clue.
     */
    private var currentIndex = 0
    private var wrongGuess = false  // track if any wrong answer was clicked for current clue
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set while a MediaPlayer is preparing or playing and cleared by its completion or error
     * listener; it blocks starting a second player.
     */
    private var audioPlaying = false
    private val dosisTypeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf",this)
    private var language = "en"


    /**
     * One parsed asset line; for the clue to be solvable, answerKey must equal one of the four
     * answers, ignoring case, because checkAnswer compares it with button text.
     */
    class ClueItem(
        val number: Int,
        val clue: String,
        val answer1: String,
        val answer2: String,
        val answer3: String,
        val answer4: String,
        val answerKey: String,
        val fact: String
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_findwordviaclue)
        AppUtils.setupActivity(this)

        language = UserPrefs.getLanguage(this)

        findViewById<TextView>(R.id.form_title).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf",this)

        (findViewById<View>(R.id.score) as? TextView)?.typeface = dosisTypeface

        /**
         * Shows the score held in UserPrefs, which checkAnswer raises and redraws.
         */
        findViewById<TextView>(R.id.score).text = UserPrefs.getScore(this).toString()

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        clueText = findViewById(R.id.txtClue)
        factText = findViewById(R.id.txtFact)
        answer1Button = findViewById(R.id.btnAnswer1)
        answer2Button = findViewById(R.id.btnAnswer2)
        answer3Button = findViewById(R.id.btnAnswer3)
        answer4Button = findViewById(R.id.btnAnswer4)
        continueButton = findViewById(R.id.btnContinue)
        continueLayout = findViewById(R.id.relContinue)
        finishLayout = findViewById(R.id.relFinish)
        progressBar = findViewById(R.id.progressBar)
        hearButton = findViewById(R.id.btnHear)

        continueButton.text = AppUtils.getContinueText(language)

        answer1Button.setOnClickListener(this)
        answer2Button.setOnClickListener(this)
        answer3Button.setOnClickListener(this)
        answer4Button.setOnClickListener(this)
        continueButton.setOnClickListener(this)
        hearButton.setOnClickListener(this)

        /**
         * Each line must have the number|clue|a1|a2|a3|a4|key|fact layout that loadClues parses.
         */
        clues = loadClues(this, "data/find_words_by_clue.txt")
        progressBar.max = clues!!.size

        val db = AppUtils.getProgressDatabase()
        var playerProgress: String?=null
        if(db!=null)
            playerProgress = db.getUserVarValue(UserVar.WORD_DETECTIVE_PROGRESS)

        /**
         * An empty stored value starts at the first clue with an empty progress bar.
         */
        if (playerProgress=="") {
            currentIndex = 0
            progressBar.progress = 0
            showClue()
        }
        else {
            // The stored value is the index of the last solved clue, so resuming moves one past
            // it. With 10 clues, "3" resumes at index 4 with progress 4, while "9" fails the check
            // below and goes to the finish screen.
            currentIndex = playerProgress!!.toInt()
            if (currentIndex < clues!!.size - 1) {
                currentIndex += 1
                showClue()
                updateProgress(currentIndex)
            }
            else
                showFinishScreen()
        }

        /**
         * Ads are requested only while the hide-ads preference is 0.
         */
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    /**
     * Reads the asset line by line, skips blank lines and lines starting with //, and splits the
     * rest on '|'. Any line with fewer than eight fields or a non-integer first field throws, and
     * the catch then returns null for the whole file rather than a partial list.
     */
    private fun loadClues(context: Context, assetPath: String): ArrayList<ClueItem>? {
        return try {
            val result = ArrayList<ClueItem>()
            val inputStream = context.assets.open(assetPath)
            val reader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = reader.readLine()
            while (line != null) {
                if (!line.trim().startsWith("//") && line.trim().isNotEmpty()) {
                    val parts = line.split('|')
                    val number = parts[0].trim().toInt()
                    val clue = parts[1].trim()
                    val answer1 = parts[2].trim()
                    val answer2 = parts[3].trim()
                    val answer3 = parts[4].trim()
                    val answer4 = parts[5].trim()
                    val answerKey = parts[6].trim()
                    // Text after an eighth '|' is dropped, because only parts[0] to parts[7] are
                    // read.
                    val fact = parts[7].trim()
                    result.add(ClueItem(number, clue, answer1, answer2, answer3, answer4, answerKey, fact))
                }
                line = reader.readLine()
            }
            reader.close()
            inputStream.close()
            result
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Resets the per-clue state (hidden Continue, finish and fact views, gray buttons, idle hear
     * button, cleared wrongGuess) before filling in the clue. An index outside the list returns
     * early, and any exception is swallowed, so a failure leaves the screen partly updated.
     */
    private fun showClue() {
        try {
            continueLayout.visibility = View.INVISIBLE
            finishLayout.visibility = View.INVISIBLE

            hearButton.visibility = View.VISIBLE
            hearButton.setImageResource(R.drawable.pronounce)
            audioPlaying = false

// reset wrong-guess flag at start of each clue
            wrongGuess = false
            val currentClue = clues ?: return
            if (currentIndex < 0 || currentIndex >= currentClue.size) return
            val item = currentClue[currentIndex]
            clueText.text = item.clue
            factText.text = item.fact

// reorder the 4 answers before showing them
            val answers = arrayOf(item.answer1, item.answer2, item.answer3, item.answer4)
            // Shuffles a fresh array, so each showing can place the answers in a new order;
            // checkAnswer depends on button text, not on button position.
            answers.shuffle()
            answer1Button.text = answers[0]
            answer2Button.text = answers[1]
            answer3Button.text = answers[2]
            answer4Button.text = answers[3]

            factText.visibility = View.INVISIBLE
            answer1Button.setBackgroundResource(R.drawable.button_bgr_gray)
            answer2Button.setBackgroundResource(R.drawable.button_bgr_gray)
            answer3Button.setBackgroundResource(R.drawable.button_bgr_gray)
            answer4Button.setBackgroundResource(R.drawable.button_bgr_gray)

            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(400).repeat(0)
                .onStart { }
                .playOn(clueText)

            // Each answer button pulses for 200 ms, and each onEnd starts the next one, so the
            // four buttons pulse in turn over about 800 ms.
            YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(200).repeat(0)
                .onStart { }
                .onEnd {
                    YoYo.with(Techniques.Pulse)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0).duration(200).repeat(0)
                        .onStart { }
                        .onEnd {
                            YoYo.with(Techniques.Pulse)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(AccelerateDecelerateInterpolator())
                                .delay(0).duration(200).repeat(0)
                                .onStart { }
                                .onEnd {
                                    YoYo.with(Techniques.Pulse)
                                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                        .interpolate(AccelerateDecelerateInterpolator())
                                        .delay(0).duration(200).repeat(0)
                                        .onStart { }
                                        .playOn(answer4Button)
                                }
                                .playOn(answer3Button)
                        }
                        .playOn(answer2Button)
                }
                .playOn(answer1Button)
        } catch (e: Exception) {
        }
    }

    /**
     * A correct pick turns the button green, saves currentIndex as the last solved clue, and adds
     * 3 points only if wrongGuess is still false, so a correct pick after any wrong pick scores
     * nothing. A wrong pick only turns that button red and sets wrongGuess.
     */
    private fun checkAnswer(answer: String, clickedButton: Button) {
        // Once Continue is visible the clue is settled, so later taps cannot save or score again.
        if (continueLayout.visibility == View.VISIBLE) return
        val currentClue = clues!!
        val correct = currentClue[currentIndex].answerKey

        if (answer.equals(correct, ignoreCase = true)) {
            // The bar shows the count of solved clues: solving index 4 sets it to 5, the same
            // value onCreate gives when it resumes after a saved "4".
            updateProgress(currentIndex + 1)
            val db = AppUtils.getProgressDatabase()
            db?.upsertUserVar(UserVar.WORD_DETECTIVE_PROGRESS, currentIndex.toString())
            if (!wrongGuess)
                UserPrefs.addScore(this, 3)
            findViewById<TextView>(R.id.score).text = UserPrefs.getScore(this).toString()
            clickedButton.setBackgroundResource(R.drawable.button_bgr_green)
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(500).repeat(0)
                .onStart {
                    continueLayout.visibility = View.VISIBLE
                }
                .playOn(continueLayout)

            // Clues with an empty fact skip the fact animation, so the fact view stays invisible.
            if (currentClue[currentIndex].fact != "") {
                YoYo.with(Techniques.FadeInUp)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(500).repeat(0)
                    .onStart {
                        factText.visibility = View.VISIBLE
                    }
                    .playOn(factText)
            }
        } else {
            wrongGuess = true
            clickedButton.setBackgroundResource(R.drawable.button_bgr_red)
        }
    }

    /**
     * Moves to the next clue or, after the last one, to the finish screen. It is called directly
     * by onContinueClicked or later from the interstitial callbacks.
     */
    private fun advance() {
        continueButton.isEnabled = false
        if (currentIndex < clues!!.size - 1) {
            currentIndex++
            showClue()
        } else {
            showFinishScreen()
        }
        continueButton.isEnabled = true
    }

    /**
     * Hides the answer buttons and fills the bar to its maximum, whatever the progress value was
     * before.
     */
    private fun showFinishScreen() {
        finishLayout.visibility = View.VISIBLE
        clueText.text = "You are a talented detective"
        hearButton.visibility = View.GONE
        factText.visibility = View.INVISIBLE
        continueLayout.visibility = View.INVISIBLE
        answer1Button.visibility = View.INVISIBLE
        answer2Button.visibility = View.INVISIBLE
        answer3Button.visibility = View.INVISIBLE
        answer4Button.visibility = View.INVISIBLE
        progressBar.progress = progressBar.max
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnAnswer1 -> checkAnswer(answer1Button.text.toString(), answer1Button)
            R.id.btnAnswer2 -> checkAnswer(answer2Button.text.toString(), answer2Button)
            R.id.btnAnswer3 -> checkAnswer(answer3Button.text.toString(), answer3Button)
            R.id.btnAnswer4 -> checkAnswer(answer4Button.text.toString(), answer4Button)
            R.id.btnContinue -> onContinueClicked()
            R.id.backbutton -> finish()
            R.id.btnHear -> {
                val currentClue = clues!!
                // The clue's number field, not its list index, picks the audio file, so numbers in
                // the asset must match the hosted file names.
                val number = currentClue[currentIndex].number
                playPronunciation("https://audio.example/english_worddetective/en_clue.$number.mp3")
            }
            R.id.relBack -> finish()
        }
    }

    /**
     * Builds a new MediaPlayer for each tap and prepares it asynchronously; the prepared listener
     * starts playback. The completion and error listeners both release the player and restore the
     * icon and flag, so each player is released once it finishes or fails.
     */
    private fun playPronunciation(url: String) {
        if(audioPlaying) return
        val mediaPlayer = MediaPlayer()

        val uri = Uri.parse(url)

        // setDataSource with request headers, looked up reflectively
        val method = mediaPlayer.javaClass.getMethod("setDataSource",
            android.content.Context::class.java, android.net.Uri::class.java, MutableMap::class.java)

        val headers = HashMap<String, String>()
        headers["User-Agent"] = "Mozilla/5.0"

        method.invoke(mediaPlayer, this, uri, headers)

        hearButton.setImageResource(R.drawable.pronounce_disabled)
        audioPlaying = true;

        mediaPlayer.setOnPreparedListener { mp -> mp.start() }

        mediaPlayer.setOnCompletionListener { mp ->
            audioPlaying = false;
            hearButton.setImageResource(R.drawable.pronounce)
            mp.release()
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener { mp, what, extra ->
            audioPlaying = false;
            hearButton.setImageResource(R.drawable.pronounce)
            mp.release()
            true
        }

        mediaPlayer.prepareAsync()
    }

    /**
     * Counts Continue taps in AppUtils only while an interstitial is loaded. At counter 0 it goes
     * to 1 and an ad shows; later taps raise it through 2 to 6 and advance normally, and the tap
     * that reaches 7 resets it to 1 and shows an ad, so an ad shows on every sixth counted tap.
     * When an ad is shown, advance waits for its callback instead of running here.
     */
    private fun onContinueClicked() {
        if (interstitialAd != null) {
            if (AppUtils.getInterstitialCounter() == 0) {
                AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
                showInterstitial()
                return
            }
            AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
            if (AppUtils.getInterstitialCounter() >= 7) {
                AppUtils.setInterstitialCounter(1)
                showInterstitial()
                return
            }
        }
        advance()
    }

    /**
     * Destroys the banner, if one was created, before the activity goes away.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Creates the banner in code and adds it to the container; its listener shows it on load and
     * hides it on failure. Both catches hide the banner, so a missing ads library or a setup error
     * leaves the screen without one.
     */
    private fun loadBannerAd() {
        try {
            val adViewContainer = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            adViewContainer.addView(adView)
            val request = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(request)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (e: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }



    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            // Loading is asynchronous; until onAdLoaded runs, interstitialAd stays null and
            // onContinueClicked advances without counting.
            InterstitialAd.load(this, AppUtils.getInterstitialAdUnitId(), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }
            })
        } catch (e: NoClassDefFoundError) {
        } catch (e: Exception) {
        }
    }

    private fun showInterstitial() {
        // Dismissal advances, and so does a failure to show; it also drops the used ad and loads a
        // new one, because each loaded ad is shown once.
        interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                loadInterstitialAd()
                advance()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                onAdDismissedFullScreenContent()
            }

            // While the ad is on screen the reference is already null, so onContinueClicked
            // ignores the counter until loadInterstitialAd sets a new ad.
            override fun onAdShowedFullScreenContent() {
                interstitialAd = null
            }
        })
        interstitialAd?.show(this)
    }

    /**
     * Sets the bar directly; its maximum is the clue count set in onCreate.
     */
    private fun updateProgress(progress: Int) {
        progressBar.progress = progress
    }
}
