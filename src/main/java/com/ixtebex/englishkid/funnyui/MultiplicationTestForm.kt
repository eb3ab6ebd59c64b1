/*
 * Runs a multiplication drill. A fact with two factors and their product is shown on three
 * buttons, and one of them is hidden as "?". The child types digits from a 0–9 keypad, and
 * submitting compares the typed text with expectedAnswer. The submit button's tag holds the mode:
 * 0 means submit and allows typing, 1 means continue and freezes input. A correct answer switches
 * to continue, awards points and shows effects. Continue then builds the next question with
 * generateQuestion. The score is persisted through UserPrefs, and a banner ad is loaded unless ads
 * are hidden.
 */
package com.ixtebex.englishkid.funnyui

import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import nl.dionsegijn.konfetti.KonfettiView
import org.apmem.tools.layouts.FlowLayout
import ads.rate.RateAppHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlin.math.pow
import kotlin.math.sqrt

class MultiplicationTestForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var mediaPlayer: MediaPlayer
    private var adView: AdView? = null
    private var numberFlow: FlowLayout? = null
    private lateinit var submitButton: Button
    private lateinit var numberButton1: Button
    private lateinit var numberButton2: Button
    private lateinit var numberButton3: Button
    private var answerText: TextView? = null
    /**
     * Upper bound passed to AppUtils.randomInt for the first factor, read from the "max_value"
     * intent extra.
     */
    private var maxValue = 0
    /**
     * Physical screen size in inches; addNumberButton uses it to pick the keypad button size.
     */
    private var screenDiagonal = 0.0
    private lateinit var clearAnswerButton: ImageButton
    /**
     * Which of the three number buttons is hidden; the when in generateQuestion handles the values
     * 0, 1 and 2.
     */
    private var questionSlot = 0
    private lateinit var boldFont: Typeface
    private lateinit var regularFont: Typeface
    /**
     * Exact text the typed answer must match, set whenever a question is generated.
     */
    private var expectedAnswer: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_multiplication_calculating)

        val extras = intent.extras

        // The intent must carry extras or the !! throws; Bundle.getInt returns 0 when the key is
        // absent.
        maxValue = extras!!.getInt("max_value")

        // Computed before generateQuestion runs below, because every keypad button reads
        // screenDiagonal when it is sized.
        screenDiagonal = computeScreenDiagonal()
        boldFont = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", applicationContext)!!
        regularFont = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", applicationContext)!!

        val btnBack = findViewById<View>(R.id.backbutton)
        btnBack.setOnClickListener(this)

        val relBack = findViewById<RelativeLayout>(R.id.relBack)
        relBack.setOnClickListener(this)

        val txtTitle = findViewById<TextView>(R.id.form_title)
        txtTitle.setTypeface(boldFont)

        numberFlow = findViewById(R.id.flowNumbers)

        submitButton = findViewById(R.id.btnSubmit)
        submitButton.setTypeface(boldFont)
        submitButton.setOnClickListener(this)

        numberButton1 = findViewById(R.id.btnNumber1)
        numberButton1.setTypeface(boldFont)
        numberButton1.setOnClickListener(this)

        numberButton2 = findViewById(R.id.btnNumber2)
        numberButton2.setTypeface(boldFont)
        numberButton2.setOnClickListener(this)

        numberButton3 = findViewById(R.id.btnNumber3)
        numberButton3.setTypeface(boldFont)
        numberButton3.setOnClickListener(this)

        answerText = findViewById<View>(R.id.txtAnswer) as TextView
        answerText?.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        clearAnswerButton = findViewById(R.id.imgClearAnswer)
        clearAnswerButton.setOnClickListener(this)
        // Hidden until appendDigit adds the first digit, so an empty answer offers nothing to
        // clear.
        clearAnswerButton.visibility = View.INVISIBLE
        AppUtils.loadImage(
            this,
            clearAnswerButton,
            R.drawable.places_ic_clear,
            0,
            0
        )
        // Must run after all views are looked up, since generateQuestion writes to the number
        // buttons, submitButton and numberFlow.
        showScore()
        generateQuestion()

        // Ads are requested only when the stored hide-ads flag is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    private fun addNumberButton(number: String) {
        // fontSize is added to the button's width and height in pixels, not to the text size,
        // which stays at 30sp. Screens of 4.7 inches or less use 26 instead of 50, so if
        // dpToPx(30f) returned 60, buttons would be 86 px instead of 110 px.
        var fontSize = 50
        if (screenDiagonal <= 4.7f) {
            fontSize = 26  ////  for small screen
        }

        val button = Button(this)
        button.text = number.uppercase()
        val typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        button.typeface = typeface
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0, 0, 0, 0)
        button.setBackgroundResource(R.drawable.button0)
        // Width and height share this value, so every keypad button is square.
        val buttonWidth = AppUtils.dpToPx(30f, this) + (fontSize)
        val params = FlowLayout.LayoutParams(
            buttonWidth,
            buttonWidth
        )
        params.setMargins(10, 10, 10, 10)

        button.layoutParams = params
        button.gravity = Gravity.CENTER
        // Each keypad button forwards to appendDigit, which appends the button's label to the
        // answer.
        button.setOnClickListener { view: View ->
            onNumberButtonClick(
                view
            )
        }
        numberFlow!!.addView(button)
    }

    private fun onNumberButtonClick(view: View) {
        val button = view as Button

        appendDigit(button)
    }

    /**
     * Converts pixel size to inches with the x and y densities, then applies Pythagoras. Example:
     * 1080×1920 px at 420 dpi gives 2.571 and 4.571 inches, and sqrt(6.61 + 20.90) ≈ 5.25 inches.
     */
    private fun computeScreenDiagonal(): Double {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        val widthInInches = width.toDouble() / displayMetrics.xdpi
        val heightInInches = height.toDouble() / displayMetrics.ydpi

        return sqrt(widthInInches.pow(2.0) + heightInInches.pow(2.0))
    }

    private fun closeForm() {
        finish()
    }

    /**
     * Builds the banner in code and adds it to the container. The listener hides it when a load
     * fails and shows it when one succeeds. A thrown exception or NoClassDefFoundError hides the
     * view if it was already created.
     */
    private fun loadAd() {
        try {
            val adViewContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
                adView = AdView(this)
                // Local non-null alias of the field, so the calls below need no null checks.
                val adView: AdView = adView as AdView
                val adUnitId = AppUtils.getAdUnitId()
                adView.setAdUnitId(adUnitId)

                // Setup an ad listener.
                adView.setAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Code to be executed when an ad request fails.
                        this@MultiplicationTestForm.adView!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        this@MultiplicationTestForm.adView!!.visibility = View.VISIBLE
                    }
                })

                adView.visibility = View.VISIBLE

                adViewContainer.addView(adView)

                // Start loading the ad.
                val adRequest: AdRequest
                adRequest = AdRequest.Builder().build()

                // The ad size is set before loadAd is called with the request.
                val adSize = AppUtils.getAdSize(this)
                adView.setAdSize(adSize)

                adView.loadAd(adRequest)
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

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Refreshes the displayed score on each return to the screen; any exception here is swallowed.
     */
    override fun onResume() {
        super.onResume()
        try {
            showScore()
        } catch (ex: Exception) {
        }
    }

    override fun onDestroy() {
        // The banner is destroyed before the activity itself is torn down.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.relBack || id == R.id.backbutton) {
            closeForm()
                } else if (id == R.id.btnSubmit) {
                    checkAnswer()
                } else if (id == R.id.imgClearAnswer) {
                    // Clearing works only in submit mode. It empties the answer, hides the clear
                    // button, disables submit and restores the blue text used for unchecked
                    // answers.
                    if (submitButton!!.tag == 0) {
                        answerText!!.text = ""
                        clearAnswerButton!!.visibility = View.INVISIBLE
                        submitButton!!.isEnabled = false
                        answerText?.setTextColor(Color.parseColor("#0654F2"))
                    }
                }
            }

    /**
     * Appends the tapped digit as text, so tapping "1" then "2" gives "12". This is ignored in
     * continue mode, so a checked correct answer cannot be edited. A new MediaPlayer is created
     * for the click sound on every tap.
     */
    private fun appendDigit(button: Button?) {
        if (submitButton!!.tag == 0) {
            mediaPlayer = MediaPlayer.create(this, R.raw.touch)
            AppUtils.playSound(mediaPlayer)
            answerText!!.text = "" + answerText!!.getText() + button!!.getText()
            clearAnswerButton!!.visibility = View.VISIBLE
            submitButton!!.isEnabled = true
            answerText?.setTextColor(Color.parseColor("#0654F2"))
        }
    }

    /**
     * Resets to submit mode and draws p1 from randomInt(1, maxValue) and p2 from randomInt(1, 10).
     * The shuffle lets either factor appear first. Example: p1=7, p2=3, shuffled to [3, 7] with
     * slot 0, the buttons show "?", "7", "21" and expectedAnswer is "3".
     */
    private fun generateQuestion() {
        answerText?.text = ""
        submitButton!!.text = "SUBMIT"
        submitButton!!.tag = 0
        answerText?.setTextColor(Color.parseColor("#0654F2"))

        val p1 = AppUtils.randomInt(1, maxValue)
        val p2 = AppUtils.randomInt(1, 10)
        val p3 = p1 * p2

        val operands = ArrayList<Int>()
        operands.add(p1)
        operands.add(p2)
        operands.shuffle()

        questionSlot = AppUtils.randomInt(0, 2)  // 0=first  1=second 2=third

        when (questionSlot) {
            0 -> {
                numberButton1!!.text = "?"
                numberButton2!!.text = operands[1].toString()
                numberButton3!!.text = p3.toString()
                expectedAnswer = operands[0].toString()
            }

            1 -> {
                numberButton1!!.text = operands[0].toString()
                numberButton2!!.text = "?"
                numberButton3!!.text = p3.toString()
                expectedAnswer = operands[1].toString()
            }

            2 -> {
                numberButton1!!.text = operands[0].toString()
                numberButton2!!.text = operands[1].toString()
                numberButton3!!.text = "?"
                expectedAnswer = p3.toString()
            }
        }

        // The keypad is rebuilt for each question, adding ten buttons labelled "0" through "9" in
        // order.
        numberFlow!!.removeAllViews()

        var buttonCount = 0
        var number = 0

        while (buttonCount < 10) {
            addNumberButton(number.toString())
            number++
            buttonCount++
        }
    }

    /**
     * Reads the persisted score fresh each time, so it reflects points added in checkAnswer.
     */
    private fun showScore() {
        val txtScore = findViewById<View>(R.id.score) as TextView
        val score = UserPrefs.getScore(this)
        txtScore.text = score.toString()
    }

    /**
     * Tag 0 checks the answer, and tag 1 moves on to a new question. The comparison ignores case.
     * A wrong answer only turns the text red and stays in submit mode, so the child can clear it
     * and retry.
     */
    private fun checkAnswer() {
        if (submitButton!!.tag == 0) {
            // check answer
            if (answerText!!.text.toString().equals(expectedAnswer, true)) {
                // Entering continue mode blocks appendDigit and the clear button until the next
                // question.
                submitButton!!.tag = 1  // 1=continue
                submitButton!!.text = "CONTINUE"
                // A correct answer adds 2 to the stored score and 2 to the coins, and asks
                // RateAppHelper for a review.
                UserPrefs.addScore(this, 2)
                AppUtils.setCoins(AppUtils.getCoins() + 2)
                RateAppHelper.requestReview(this)
                showScore()

                YoYo.with(Techniques.RubberBand)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .duration(500)
                    .repeat(2)
                    .playOn(findViewById<View>(R.id.score))

                // Reveals the answer in whichever button still shows "?", checked in button order.
                if (numberButton1!!.text.equals("?")) {
                    numberButton1!!.text = expectedAnswer
                } else if (numberButton2!!.text.equals("?")) {
                    numberButton2!!.text = expectedAnswer
                } else if (numberButton3!!.text.equals("?")) {
                    numberButton3!!.text = expectedAnswer
                }

                // Confetti is shown using the answer area view passed to AppUtils.showKonfetti.
                val konfettiView: KonfettiView = findViewById(R.id.viewKonfetti1)
                val relAnswer: View = findViewById(R.id.relAnswer)
                AppUtils.showKonfetti(this, konfettiView, relAnswer)
            } else {
                answerText?.setTextColor(Color.parseColor("#D60F0F"))
            }
            } else if (submitButton!!.tag == 1) {
                // continue
                submitButton!!.tag = 0 // 0=submit
                // generateQuestion also sets the tag and text again, and then replaces the fact
                // and the keypad.
                submitButton!!.text = "SUBMIT"
                generateQuestion()
            }
        }
}
