/*
 * Runs a counting quiz. onCreate reads the "level" extra, sets the number range, binds views and
 * starts a round. startNewRound fills one flow layout with pictures and another with digit buttons
 * 0–9. Digit taps build up answerText, and Submit compares it with itemCount. showResult plays a
 * sound, updates score and coins, and fades in the result overlay. Replay plays animations and
 * then calls startNewRound again. itemCount, items and answerText are shared across these steps.
 * screenDiagonal and the view fields must be set before the first round, because the builder
 * methods read them.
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

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard

import com.ixtebex.englishkid.R

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import kotlin.math.pow

import org.apmem.tools.layouts.FlowLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class MathsCountingForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Reassigned each time a sound plays (digit tap, correct or wrong answer), so it only refers
     * to the most recent sound.
     */
    private lateinit var player: MediaPlayer
    private var imagesLayout: FlowLayout? = null
    private var numbersLayout: FlowLayout? = null
    private lateinit var btnClearAnswer: ImageButton
    private lateinit var star1: ImageView
    private lateinit var relOverlay: RelativeLayout
    private lateinit var correctText: TextView
    private lateinit var bonusText: TextView
    private var answerText: TextView? = null
    /**
     * Screen size in inches, computed once in onCreate. addImageItem and addNumberButton compare
     * it against 4.7 to pick smaller or larger sizes.
     */
    private var screenDiagonal = 0.0
    /**
     * Set from the intent in onCreate. Only 1, 2 and 3 match the when branches that set ranges,
     * image sizes and item sources.
     */
    private var level = 0
    /**
     * Refilled and shuffled by pickItem each round. Index 0 is the item to count, and level 3
     * takes its extra pictures from index 1 onward.
     */
    private var items: ArrayList<VocabCard>? = null
    private lateinit var txtScore: TextView
    private var instructionText: TextView? = null
    /**
     * The correct answer for the current round. startNewRound replaces the initial 20 before any
     * answer can be checked.
     */
    private var itemCount = 20
    /**
     * Bounds passed to AppUtils.randomInt for itemCount; onCreate sets them per level.
     */
    private var minRange = 1
    private var maxRange = 10
    private var adView: AdView? = null

    private fun updateScoreText() {
        txtScore.text = UserPrefs.getScore(this).toString()
    }

    private fun checkAnswer() {
        // This is a plain string comparison. With itemCount 7, typing "7" is correct but "07" is
        // not, because leading zeros are never stripped.
        val answer = answerText!!.text.toString()
        showResult(answer.equals(itemCount.toString(), ignoreCase = true))
    }

    private fun addImageItem(imageName: String) {
        var size = 0f
        // Levels 1 and 2 size by screen and count. On a 4.5-inch screen with 12 items, each
        // picture is 40 dp; on a 6-inch screen with 5 items, 62 dp. Level 3 is always 56 dp, and
        // any other level gives 0.
        size = when (level) {
            1, 2 -> if (screenDiagonal <= 4.7f) {
                if (itemCount < 10) 55f else 40f
            } else {
                if (itemCount < 10) 62f else 56f
            }
            3 -> 56f
            else -> 0f
        }
        val image = ImageButton(this)
        image.setBackgroundColor(Color.TRANSPARENT)
        image.setPadding(0, 0, 0, 0)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        AppUtils.loadImage(this, image, imageName, 90, 90)
        // Only the width and height are converted from dp. The margins below are given in raw
        // pixels, as setMargins expects.
        val dpPx = AppUtils.dpToPx(size, this)
        val layoutParams = FlowLayout.LayoutParams(dpPx, dpPx)
        layoutParams.setMargins(10, 10, 0, 0)
        image.layoutParams = layoutParams
        imagesLayout!!.addView(image)
    }

    private fun addNumberButton(number: String) {
        // This raw number is added to 30 dp converted to pixels. On a small screen, each square
        // button is 26 px plus 30 dp wide.
        val size = if (screenDiagonal <= 4.7f) 26 else 50
        val button = Button(this)
        button.text = number.uppercase(Locale.getDefault())
        button.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
        button.setTextColor(Color.rgb(52, 53, 54))
        button.setPadding(0, 0, 0, 0)
        button.setBackgroundResource(R.drawable.button0)
        val total = size + AppUtils.dpToPx(30f, this)
        val layoutParams = FlowLayout.LayoutParams(total, total)
        layoutParams.setMargins(10, 10, 10, 10)
        button.layoutParams = layoutParams
        button.gravity = Gravity.CENTER
        // Digit buttons use their own lambda rather than this activity's onClick, so they never
        // pass through its id dispatch.
        button.setOnClickListener { v -> appendDigit(v as Button) }
        numbersLayout!!.addView(button)
    }

    private fun randomCategory(): String {
        // Six category names, one per value 0–5. Any value outside that range falls back to
        // Animals; whether 5 can occur depends on AppUtils.randomInt's bounds.
        return when (AppUtils.randomInt(0, 5)) {
            0 -> "Animals"
            1 -> "Christmas"
            2 -> "Shapes"
            3 -> "Fruits"
            4 -> "Food"
            5 -> "Insects"
            else -> "Animals"
        }
    }

    /**
     * Reloads the list on every call. Level 3 ignores fallbackCategory and always reads the
     * counting asset file. An empty list makes the index 0 access throw.
     */
    private fun pickItem(fallbackCategory: String): VocabCard? {
        when (level) {
            1, 2 -> items = AppUtils.getTopicWords(this, fallbackCategory)
            3 -> items = AppUtils.loadItems(this, "animals_for_counting.txt", "Animals")
        }
        Collections.shuffle(items!!)
        return items!![0]
    }

    /**
     * Example: a 1080×1920 display at 420 dpi in both axes is 2.57 × 4.57 inches. The diagonal is
     * sqrt(6.61 + 20.90) ≈ 5.24, which is above 4.7, so the larger sizes are used.
     */
    private fun computeScreenDiagonal(): Double {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthPx = displayMetrics.widthPixels
        val heightPx = displayMetrics.heightPixels
        val widthInches = widthPx.toDouble() / displayMetrics.xdpi
        val heightInches = heightPx.toDouble() / displayMetrics.ydpi
        return Math.sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
    }

    /**
     * The banner is destroyed before the activity's own teardown. The safe call covers the case
     * where loadAd never ran or failed early.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * The banner is added to its container first; its size and request are set next. The listener
     * then hides it if loading fails.
     */
    private fun loadAd() {
        try {
            val container = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }
            adView!!.visibility = View.VISIBLE
            container.addView(adView)
            val request = AdRequest.Builder().build()
            adView!!.adSize = AppUtils.getAdSize(this)
            adView!!.loadAd(request)
        } catch (unused: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (unused: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    private fun onSetupExtra() {}

    /**
     * Each tap plays the touch sound and appends the button's text, so digits accumulate until
     * cleared or until the next round. Showing Clear and enabling Submit here is undone by the
     * imgClearAnswer case in onClick.
     */
    private fun appendDigit(button: Button) {
        player = MediaPlayer.create(this, R.raw.touch)
        AppUtils.playSound(player)
        answerText!!.text = "" + answerText!!.text + button.text
        btnClearAnswer.visibility = View.VISIBLE
        findViewById<Button>(R.id.btnSubmit).isEnabled = true
    }

    /**
     * Used only by Replay, after a 300 ms delay. When the animation ends, it posts startNewRound,
     * which resets the board for the next question.
     */
    private fun playRewardAnimation() {
        YoYo.with(AppUtils.getQuaternaryTechnique())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(300).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    Handler().post { findViewById<View>(R.id.relReward).visibility = View.VISIBLE }
                }
                override fun onAnimationEnd(animator: Animator) {
                    Handler().post { startNewRound() }
                }
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            .playOn(findViewById(R.id.relReward))
    }

    /**
     * Runs once from onCreate. It sets fonts, makes the result icon visible and loads the reward,
     * button and star images. It also starts the looping-style attention animations on Replay and
     * the reward view.
     */
    private fun applyStyles() {
        findViewById<TextView>(R.id.correctText).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.bonusText).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(R.id.imgReplay).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.imgQuitGame).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<android.view.View>(R.id.wrongicon).visibility = android.view.View.VISIBLE

        AppUtils.loadImage(this, findViewById(R.id.rewardIcon), R.drawable.favorite2, 70, 70)

        AppUtils.loadButtonBackground(this, findViewById(R.id.imgReplay), R.drawable.bluebuttonbgr, 150, 75)
        AppUtils.loadButtonBackground(this, findViewById(R.id.imgQuitGame), R.drawable.quitgame, 150, 75)

        ImageLoader.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png"))
            .apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(150, 150))
            .into(star1)

        AppUtils.playBounceAnimation(findViewById(R.id.imgReplay))
        AppUtils.playTadaAnimation(findViewById(R.id.relReward))
    }

    /**
     * Spins the star only while it is visible, so a hidden star never starts the rotate animation.
     */
    private fun startStarSpin() {
        if (star1.visibility == android.view.View.VISIBLE) {
            star1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate))
        }
    }

    /**
     * Resets the answer, clear button, overlay and Submit state, then draws a new count. itemCount
     * must be set before the level 3 branch, which derives the number of extra pictures from it.
     */
    private fun startNewRound() {
        updateScoreText()
        answerText!!.text = ""
        instructionText!!.text = "Count and write the number"
        btnClearAnswer.visibility = View.INVISIBLE
        relOverlay.visibility = View.INVISIBLE
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnSubmit).isEnabled = false

        itemCount = AppUtils.randomInt(minRange, maxRange)
        val category = if (level != 1 && level != 2) "Animals" else randomCategory()
        val randomItem = pickItem(category)

        imagesLayout!!.removeAllViews()
        when (level) {
            1, 2 -> {
                // Levels 1 and 2 show itemCount copies of the same picture and nothing else.
                var i = 0
                while (i < itemCount) {
                    addImageItem(randomItem!!.imageName)
                    i++
                }
            }
            3 -> {
                // Level 3 names the item to count because other pictures are mixed in. The note
                // field supplies the name shown to the child.
                instructionText!!.text = "Count the " + randomItem!!.note + " and write the number"
                // The counted item is mixed with other items up to 20 images
                val imageList = ArrayList<VocabCard>()
                var i = 0
                while (i < itemCount) {
                    imageList.add(randomItem.copy())
                    i++
                }
                // The board always holds 20 pictures. For example, itemCount 7 needs 13 others,
                // taken from items[1] to items[13]. The list must therefore hold at least 21 −
                // itemCount entries.
                val remaining = 20 - itemCount
                var i2 = 0
                var j = 1
                while (i2 < remaining) {
                    imageList.add(items!![j])
                    i2++
                    j++
                }
                // Shuffling scatters the counted pictures among the others instead of grouping
                // them first.
                Collections.shuffle(imageList)
                for (image in imageList) {
                    addImageItem(image.imageName)
                }
            }
        }

        // The ten digit buttons are rebuilt each round, like the pictures.
        numbersLayout!!.removeAllViews()
        for (j in 0..9) {
            addNumberButton(j.toString())
        }
    }

    /**
     * A correct answer adds 2 to both the score and the coins; a wrong one changes neither. Both
     * paths then hide the card, fade in the overlay and schedule the reward view. Any exception is
     * swallowed, so a failure leaves the screen as far as it got.
     */
    private fun showResult(isCorrect: Boolean) {
        try {
            if (isCorrect) {
                startStarSpin()
                player = MediaPlayer.create(this, R.raw.worddone)
                AppUtils.playSound(player)
                AppUtils.loadImage(this, findViewById(R.id.wrongicon), R.drawable.smileface, 120, 120)
                correctText.setTextColor(Color.GREEN)
                correctText.text = "CORRECT"
                bonusText.visibility = View.INVISIBLE
                bonusText.text = "+2"
                bonusText.visibility = View.VISIBLE
                // Score and coins are kept separately. The coins are saved straight away through
                // AppUtils.saveCoins.
                UserPrefs.addScore(this, 2)
                AppUtils.setCoins(AppUtils.getCoins() + 2)
                AppUtils.saveCoins(this)
                updateScoreText()
            } else {
                player = MediaPlayer.create(this, R.raw.fail)
                AppUtils.playSound(player)
                AppUtils.loadImage(this, findViewById(R.id.wrongicon), R.drawable.wrongface2, 120, 120)
                correctText.setTextColor(Color.RED)
                correctText.text = "LOSS"
                // Only the label text changes here; bonusText keeps whatever visibility the last
                // correct answer left.
                bonusText.text = "+0"
            }

            findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
            val overlayAnim = YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(500).repeat(0)
            overlayAnim.withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    Handler().post { relOverlay.visibility = View.VISIBLE }
                }
                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            }).playOn(relOverlay)

            try {
                findViewById<View>(R.id.relReward).visibility = View.INVISIBLE
                val labelAnim = YoYo.with(AppUtils.getPrimaryTechnique())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(700).repeat(0)
                labelAnim.playOn(correctText)
                // The 500 ms delay matches the overlay fade, so the reward view appears once the
                // fade has finished.
                Handler().postDelayed({ playDelayedRewardAnimation() }, 500)
            } catch (e: Exception) {}

            findViewById<RelativeLayout>(R.id.relWord).bringToFront()
        } catch (unused: Exception) {}
    }

    /**
     * Unlike playRewardAnimation, this only reveals the reward view. The round advances only when
     * the player taps Replay.
     */
    private fun playDelayedRewardAnimation() {
        YoYo.with(AppUtils.getSecondaryTechnique())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(500).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Handler().post { findViewById<View>(R.id.relReward).visibility = View.VISIBLE }
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }).playOn(findViewById(R.id.relReward))
    }

    /**
     * Back, Quit and the back area all close the activity. Replay plays a 300 ms animation on the
     * result label, then calls playRewardAnimation, which starts the next round.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton, R.id.imgQuitGame, R.id.relBack -> finish()

            R.id.btnSubmit -> checkAnswer()

            R.id.imgClearAnswer -> {
                answerText!!.text = ""
                btnClearAnswer.visibility = View.INVISIBLE
                findViewById<Button>(R.id.btnSubmit).isEnabled = false
            }

            R.id.imgReplay -> try {
                val anim = YoYo.with(AppUtils.getTertiaryTechnique())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(300).repeat(0)
                anim.playOn(correctText)
                Handler().postDelayed({ playRewardAnimation() }, 300)
            } catch (ignored: Exception) {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_maths_counting)
        // This throws if the intent has no extras. A missing "level" key yields 0, which matches
        // none of the level branches.
        level = intent.extras!!.getInt("level")
        when (level) {
            1 -> { minRange = 1; maxRange = 10 }
            2 -> { minRange = 11; maxRange = 20 }
            // Level 3 stops at 19, so the 20-picture board always has at least one other picture.
            // Level 2 asks for counts from 11 to 20.
            3 -> { minRange = 1; maxRange = 19 }
        }
        AppUtils.setupActivity(this)
        val titleText = findViewById<TextView>(R.id.form_title)
        instructionText = findViewById<TextView>(R.id.textInfo)
        titleText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        titleText.text = "MATHS - COUNTING"

        // Must run before startNewRound, because both builders read screenDiagonal.
        screenDiagonal = computeScreenDiagonal()

        txtScore = findViewById(R.id.score)
        imagesLayout = findViewById<FlowLayout>(R.id.flowImages)
        numbersLayout = findViewById<FlowLayout>(R.id.flowNumbers)
        answerText = findViewById<TextView>(R.id.txtAnswer)
        btnClearAnswer = findViewById(R.id.imgClearAnswer)
        btnClearAnswer.setOnClickListener(this)
        btnClearAnswer.visibility = View.INVISIBLE
        AppUtils.loadImage(this, btnClearAnswer, R.drawable.places_ic_clear, 0, 0)
        star1 = findViewById(R.id.star1)
        relOverlay = findViewById(R.id.relOverlay)
        correctText = findViewById(R.id.correctText)
        bonusText = findViewById(R.id.bonusText)

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<View>(R.id.imgReplay).setOnClickListener(this)
        findViewById<View>(R.id.imgQuitGame).setOnClickListener(this)

        answerText!!.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        txtScore.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        applyStyles()
        // The overlay stays hidden until showResult fades it in.
        relOverlay.visibility = View.INVISIBLE

        updateScoreText()
        onSetupExtra()
        startNewRound()
        // The banner is requested only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

}
