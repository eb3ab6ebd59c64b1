/*
 * Runs a picture-counting arithmetic quiz: each round picks an addition or subtraction, shows the
 * operator, optionally fills two rows with one picture per unit of each operand, and builds a 0–9
 * keypad. Digit taps append to answerText, and submit compares that text with the stored answer.
 * showResult then hides the question card, fades in a result overlay, awards points on a correct
 * answer, and schedules the reward panel. Replay animates the panel and starts the next round when
 * the animation ends. onCreate must assign every lateinit view and the screen diagonal before the
 * first startNewRound.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import org.apmem.tools.layouts.FlowLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Acts as the click listener for back, quit, submit, clear and replay; the keypad buttons get
 * their own lambdas instead.
 */
class MathsCalculatingForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var infoText: TextView
    private lateinit var scoreText: TextView
    private lateinit var operatorText: TextView
    private lateinit var numberRow: FlowLayout
    private lateinit var imageRowOne: FlowLayout
    private lateinit var imageRowTwo: FlowLayout
    private lateinit var answerText: TextView
    private lateinit var clearButton: ImageButton
    private lateinit var starImage: ImageView
    private lateinit var overlayLayout: RelativeLayout
    private lateinit var resultText: TextView
    private lateinit var bonusText: TextView

    /**
     * Reassigned on every round by pickRandomQuestion; only its first element, after shuffling, is
     * ever read.
     */
    private lateinit var questionList: ArrayList<VocabCard>
    /**
     * Replaced by a fresh MediaPlayer for each keypad tap and each result sound.
     */
    private lateinit var soundPlayer: MediaPlayer

    private var level = 0
    private var leftOperand = 0
    private var rightOperand = 0
    /**
     * The initial 20 is overwritten by startNewRound before submitting is possible, because submit
     * stays disabled until a digit has been typed.
     */
    private var answer = 20
    /**
     * 0 means addition and 1 means subtraction; it also selects the "+" or "-" sign shown.
     */
    private var operatorType = 0
    /**
     * Physical diagonal in inches, set once in onCreate; both button builders switch sizes at 4.7.
     */
    private var screenDiagonal = 0.0

    /**
     * Stays null unless loadAd runs, which happens only when the hide-ads preference is 0.
     */
    private var adView: AdView? = null

    override fun onClick(view: View) {
        when (view.id) {
            // Back button, quit button and the back area all just close the activity.
            R.id.backbutton,
            R.id.imgQuitGame,
            R.id.relBack -> finish()
            R.id.btnSubmit -> checkAnswer()
            // Leaves the same state a new round starts with: empty answer, hidden clear button and
            // disabled submit.
            R.id.imgClearAnswer -> {
                answerText.text = ""
                clearButton.visibility = View.INVISIBLE
                findViewById<View>(R.id.btnSubmit).isEnabled = false
            }
            // Plays the result text's exit animation for 300 ms, then animates the reward panel;
            // that panel's end callback starts the next round. Any exception here is swallowed,
            // and then no new round begins.
            R.id.imgReplay -> try {
                val replayAnim = YoYo.with(AppUtils.getTertiaryTechnique())
                    .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L).duration(300L).repeat(0)
                replayAnim.playOn(resultText)
                Handler().postDelayed({
                    YoYo.with(AppUtils.getQuaternaryTechnique())
                        .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0L).duration(300L).repeat(0)
                        .withListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                // Posting defers the visibility change until after the animator
                                // callback has returned.
                                Handler().post {
                                    findViewById<View>(R.id.relReward).visibility = View.VISIBLE
                                }
                            }
                            override fun onAnimationEnd(animation: Animator) {
                                // The overlay stays up until this point; startNewRound is what
                                // hides it.
                                Handler().post { startNewRound() }
                            }
                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        .playOn(findViewById(R.id.relReward))
                }, 300L)
            } catch (e: Exception) { }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_maths_calculating)
        // The starting intent must carry extras, or the !! throws; if the "level" key is absent,
        // getInt gives 0. Only level 1 shows counting pictures.
        level = intent.extras!!.getInt("level")
        AppUtils.initDatabase(this)
        val titleView = findViewById<TextView>(R.id.form_title)
        infoText = findViewById(R.id.textInfo)
        titleView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        titleView.text = "MATHS - CALCULATING"
        // Must come before startNewRound, because addImageButton and addNumberButton size their
        // buttons by this value.
        screenDiagonal = getScreenDiagonal()
        scoreText = findViewById(R.id.score)
        operatorText = findViewById(R.id.textOperator)
        numberRow = findViewById(R.id.flowNumbers)
        imageRowOne = findViewById(R.id.flowImages1)
        imageRowTwo = findViewById(R.id.flowImages2)
        answerText = findViewById(R.id.txtAnswer)
        clearButton = findViewById(R.id.imgClearAnswer)
        clearButton.setOnClickListener(this)
        clearButton.visibility = View.INVISIBLE
        AppUtils.loadImage(this, clearButton, R.drawable.places_ic_clear, 0, 0)
        starImage = findViewById(R.id.star1)
        overlayLayout = findViewById(R.id.relOverlay)
        resultText = findViewById(R.id.correctText)
        bonusText = findViewById(R.id.bonusText)
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<View>(R.id.imgReplay).setOnClickListener(this)
        findViewById<View>(R.id.imgQuitGame).setOnClickListener(this)
        answerText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        scoreText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        styleViews()
        overlayLayout.visibility = View.INVISIBLE
        updateScore()
        placeholderSetup()
        // Needs all lateinit views assigned above, or reading them throws
        // UninitializedPropertyAccessException.
        startNewRound()
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    private fun updateScore() {
        scoreText.text = UserPrefs.getScore(this).toString()
    }

    private fun checkAnswer() {
        // Compares the typed text with the answer as strings, so "05" does not match 5.
        if (answerText.text.toString().equals(answer.toString(), ignoreCase = true)) {
            showResult(true)
        } else {
            showResult(false)
        }
    }

    private fun addImageButton(imageName: String, container: FlowLayout) {
        // baseSize stays 0 outside level 1, but images are only added at level 1 anyway.
        var baseSize = 0f
        if (level == 1) {
            // Smaller pictures on small screens
            baseSize = if (screenDiagonal <= 4.7f) 40f else 56f
        }
        val imgButton = ImageButton(this)
        imgButton.setBackgroundColor(Color.TRANSPARENT)
        imgButton.setPadding(0, 0, 0, 0)
        imgButton.scaleType = ImageView.ScaleType.FIT_CENTER
        AppUtils.loadImage(this, imgButton, imageName, 90, 90)
        // For example, a 5.5-inch screen takes the 56 dp branch, and the button is square at that
        // size.
        val sizePx = AppUtils.dpToPx(baseSize, this)
        val params = FlowLayout.LayoutParams(sizePx, sizePx)
        // These margins are raw pixels, not dp.
        params.setMargins(10, 10, 0, 0)
        imgButton.layoutParams = params
        container.addView(imgButton)
    }

    private fun addNumberButton(digit: String) {
        // This value is added to the converted 30 dp size as is, without being converted itself.
        val sizeBase = if (screenDiagonal <= 4.7f) 26 else 50
        val numButton = Button(this)
        numButton.text = digit.uppercase(Locale.getDefault())
        numButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        numButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        numButton.setTextColor(Color.rgb(52, 53, 54))
        numButton.setPadding(0, 0, 0, 0)
        numButton.setBackgroundResource(R.drawable.button0)
        val sizePx = AppUtils.dpToPx(30f, this) + sizeBase
        val params = FlowLayout.LayoutParams(sizePx, sizePx)
        params.setMargins(10, 10, 10, 10)
        numButton.layoutParams = params
        numButton.gravity = Gravity.CENTER
        // The tap is routed through onNumberButtonClick to appendDigit.
        numButton.setOnClickListener { v -> onNumberButtonClick(this@MathsCalculatingForm, v) }
        numberRow.addView(numButton)
    }

    private fun onNumberButtonClick(form: MathsCalculatingForm, v: View) {
        form.appendDigit(v as Button)
    }

    private fun pickCategory(): String {
        // Any value other than 1 to 5, including 0, falls to "Animals".
        return when (AppUtils.randomInt(0, 5)) {
            1 -> "Christmas"
            2 -> "Shapes"
            3 -> "Fruits"
            4 -> "Food"
            5 -> "Insects"
            else -> "Animals"
        }
    }

    private fun pickRandomQuestion(category: String): VocabCard {
        // Loads the whole topic list, shuffles it and takes the first card; an empty list would
        // throw IndexOutOfBoundsException.
        questionList = AppUtils.getTopicWords(this, category)
        Collections.shuffle(questionList)
        return questionList[0]
    }

    private fun getScreenDiagonal(): Double {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val height = dm.heightPixels
        // Pixels divided by physical dpi give inches; for example, 1080 px at 400 dpi is 2.7 in
        // and 1920 px is 4.8 in, so the diagonal is sqrt(7.29 + 23.04) ≈ 5.51.
        val widthInches = width.toDouble() / dm.xdpi
        val heightInches = height.toDouble() / dm.ydpi
        return sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
    }

    override fun onDestroy() {
        // Releases the ad before the activity tears down.
        adView?.destroy()
        super.onDestroy()
    }

    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                // The view is shown before loading, and the listener hides it again if loading
                // fails.
                override fun onAdLoaded() { adView!!.visibility = View.VISIBLE }
                override fun onAdFailedToLoad(adError: LoadAdError) { adView!!.visibility = View.GONE }
            }
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The size and unit id are set before loadAd, since an AdView needs both to load.
            adView!!.adSize = AppUtils.getAdSize(this)
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun placeholderSetup() { }

    private fun appendDigit(numButton: Button) {
        // Plays a touch sound on every digit.
        soundPlayer = MediaPlayer.create(this, R.raw.touch)
        AppUtils.playSound(soundPlayer)
        // Appends with no length limit, so multi-digit answers are possible.
        answerText.text = answerText.text.toString() + numButton.text.toString()
        clearButton.visibility = View.VISIBLE
        // At least one digit is now present, so submitting is allowed.
        findViewById<View>(R.id.btnSubmit).isEnabled = true
    }

    private fun loadSubtractPairs(): ArrayList<NumberPair> {
        val pairs = ArrayList<NumberPair>()
        // Reread on every subtraction round. A line such as "9-4" becomes the pair (9, 4), with
        // answer 5.
        val inputStream = assets.open("data/maths_subtracts.txt")
        // use closes the reader, and with it the asset stream, after reading.
        val allLines = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { it.readLines() }
        for (line in allLines) {
            // Each line is "left-right"; lines starting with "//" are comments
            if (line.isNotEmpty() && !line.trim().startsWith("//")) {
                val parts = line.trim().split("-")
                pairs.add(NumberPair(parts[0].trim().toInt(), parts[1].trim().toInt()))
            }
        }
        return pairs
    }

    private fun styleViews() {
        findViewById<TextView>(R.id.correctText).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.bonusText).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(R.id.imgReplay).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.imgQuitGame).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        // Made visible here; showResult swaps its image between a smiley and a sad face.
        findViewById<View>(R.id.wrongicon).visibility = View.VISIBLE
        AppUtils.loadImage(this, findViewById<ImageView>(R.id.rewardIcon), R.drawable.favorite2, 70, 70)
        AppUtils.loadButtonBackground(this, findViewById<Button>(R.id.imgReplay), R.drawable.bluebuttonbgr, 150, 75)
        AppUtils.loadButtonBackground(this, findViewById<Button>(R.id.imgQuitGame), R.drawable.quitgame, 150, 75)
        // Loads the star from the app's assets, showing the loading drawable as placeholder and on
        // error.
        ImageLoader.with(this).load(Uri.parse("file:///android_asset/images/star1.png")).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(150, 150)).into(starImage)
        AppUtils.playBounceAnimation(findViewById(R.id.imgReplay))
        AppUtils.playTadaAnimation(findViewById(R.id.relReward))
    }

    private fun animateStar() {
        // The rotation runs only while the star is visible.
        if (starImage.visibility == View.VISIBLE) {
            starImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate))
        }
    }

    private fun startNewRound() {
        // Refreshes the score and returns the views to question mode: empty answer, hidden
        // overlay, visible card and disabled submit.
        updateScore()
        answerText.text = ""
        infoText.text = "Calculate and write the number"
        clearButton.visibility = View.INVISIBLE
        overlayLayout.visibility = View.INVISIBLE
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        findViewById<View>(R.id.btnSubmit).isEnabled = false
        operatorType = AppUtils.randomInt(0, 1)
        when (operatorType) {
            0 -> {
                // Addition operands are random; for example, 3 and 7 give an answer of 10.
                leftOperand = AppUtils.randomInt(1, 10)
                rightOperand = AppUtils.randomInt(1, 10)
                answer = leftOperand + rightOperand
            }
            1 -> {
                // Subtraction operands come from the asset file, so their range depends on its
                // contents.
                val subtractPairs = loadSubtractPairs()
                Collections.shuffle(subtractPairs)
                leftOperand = subtractPairs[0].first
                rightOperand = subtractPairs[0].second
                answer = leftOperand - rightOperand
            }
        }
        // The card only supplies the picture used for counting.
        val question = pickRandomQuestion(pickCategory())
        operatorText.text = if (operatorType == 0) "+" else "-"
        imageRowOne.removeAllViews()
        imageRowTwo.removeAllViews()
        // At level 1, for example, 3 + 4 puts three pictures in the first row and four in the
        // second; other levels show numbers only.
        if (level == 1) {
            for (i in 0 until leftOperand) addImageButton(question.getImageName(), imageRowOne)
            for (j in 0 until rightOperand) addImageButton(question.getImageName(), imageRowTwo)
        }
        numberRow.removeAllViews()
        // The keypad is rebuilt each round with ten buttons, 0 through 9.
        for (k in 0..9) addNumberButton(k.toString())
    }

    private fun showResult(correct: Boolean) {
        try {
            if (correct) {
                animateStar()
                // A correct answer adds 2 to the score and 2 to the saved coins, then refreshes
                // the score text.
                soundPlayer = MediaPlayer.create(this, R.raw.worddone)
                AppUtils.playSound(soundPlayer)
                AppUtils.loadImage(this, findViewById<ImageView>(R.id.wrongicon), R.drawable.smileface, 120, 120)
                resultText.setTextColor(Color.GREEN)
                resultText.text = "CORRECT"
                bonusText.visibility = View.INVISIBLE
                bonusText.text = "+2"
                bonusText.visibility = View.VISIBLE
                UserPrefs.addScore(this, 2)
                AppUtils.setCoins(AppUtils.getCoins() + 2)
                AppUtils.saveCoins(this)
                updateScore()
            } else {
                soundPlayer = MediaPlayer.create(this, R.raw.fail)
                AppUtils.playSound(soundPlayer)
                AppUtils.loadImage(this, findViewById<ImageView>(R.id.wrongicon), R.drawable.wrongface2, 120, 120)
                resultText.setTextColor(Color.RED)
                resultText.text = "LOSS"
                // On a wrong answer the bonus text becomes "+0", but its visibility is left as it
                // was.
                bonusText.text = "+0"
            }
            // Hides the question card so that the overlay, faded in over 500 ms, takes its place.
            findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
            YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L).duration(500L).repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The overlay becomes visible as the fade starts, so the fade is seen.
                        Handler().post { overlayLayout.visibility = View.VISIBLE }
                    }
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                })
                .playOn(overlayLayout)
            try {
                // The reward panel is hidden first, then revealed by playRewardAnimation 500 ms
                // later, after the result text animation has begun.
                findViewById<View>(R.id.relReward).visibility = View.INVISIBLE
                val resultAnim = YoYo.with(AppUtils.getPrimaryTechnique())
                    .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0L).duration(700L).repeat(0)
                resultAnim.playOn(resultText)
                val form = this@MathsCalculatingForm
                Handler().postDelayed({ playRewardAnimation(form) }, 500L)
            } catch (e: Exception) { }
            // Raises the word area above the overlay just shown.
            findViewById<View>(R.id.relWord).bringToFront()
        } catch (e: Exception) { }
    }

    /**
     * form is always this activity, passed in from showResult.
     */
    private fun playRewardAnimation(form: MathsCalculatingForm) {
        YoYo.with(AppUtils.getSecondaryTechnique())
            .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L).duration(500L).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post {
                        // Shows the reward panel at the start of its entrance animation; the
                        // replay button later animates it away.
                        form.findViewById<View>(R.id.relReward).visibility = View.VISIBLE
                    }
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
            })
            .playOn(form.findViewById(R.id.relReward))
    }

    /**
     * Holds one subtraction line from the asset file: first is the left operand, second the amount
     * subtracted.
     */
    class NumberPair(val first: Int, val second: Int)
}
