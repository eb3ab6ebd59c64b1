/*
 * Runs a spelling game: a word is shown with one or more letters replaced by "_", while fifty
 * letter balloons, in ten rows of five, rise from below the play area, and the player taps
 * balloons to fill the gaps. onCreate loads and orders the topic's cards, then waits for the first
 * layout so the play area's screen edges are known before nextWord builds a round. nextWord masks
 * the word, pads the missing letters with random ones and calls addBalloon for each letter;
 * addBalloon pairs a rising ObjectAnimator, stored in the button's tag, with an endless wobble
 * kept in wobbleAnimators. checkLetter fills matching gaps or spends a spare bubble. A round ends
 * in showResult(true) when no "_" is left, or in showFailure when the bubbles run out or every
 * balloon has finished rising. clearBalloons must run before balloons are replaced or the screen
 * is torn down, because it cancels both kinds of animator and empties the layout.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import com.google.android.gms.ads.AdView

class WordBalloonForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var scoreText: TextView
    /**
     * Words solved since the last reset. checkLetter shows it briefly, but showResult(true) then
     * overwrites the score label with the stored total from UserPrefs.
     */
    private var score: Int = 0
    private lateinit var contentLayout: RelativeLayout
    private lateinit var overlayLayout: RelativeLayout
    private lateinit var correctText: TextView
    private lateinit var wordText: TextView
    private lateinit var bonusText: TextView
    private lateinit var star1: ImageView

    /**
     * Balloon drawable ids filled by initBalloonImages; addBalloon picks one at random for each
     * balloon.
     */
    private lateinit var buttonBgrs: IntArray
    /**
     * Wrong taps allowed per word before failure. With 5, wrong taps one to five count the label
     * down to 0 and the sixth ends the round.
     */
    private val startBubbles: Int = 5
    private var bubblesLeft: Int = 0

    private var screenWidth: Int = 0
    /**
     * Letters hidden in the current word, in the same order as positions, so correctChars[p]
     * belongs at index positions[p].
     */
    private lateinit var correctChars: ArrayList<String>
    private lateinit var positions: IntArray
    /**
     * Set only when the current word is completed; onClick uses it to choose between moving on and
     * restarting the whole game.
     */
    private var wordSolved = false
    private val columnCount: Int = 5
    private val rowCount: Int = 10
    /**
     * Screen y of the bottom edge of contentLayout, with contentTop for the top edge. addBalloon
     * measures every rise from these, so no round may start before they are set.
     */
    private var contentBottom: Int = 0
    private var contentTop: Int = 0
    /**
     * Milliseconds a first-row balloon takes to rise; this also fixes the speed that every other
     * balloon shares.
     */
    private val animDurationScale = 10000
    /**
     * Balloon size in dp, turned into pixels with AppUtils.dpToPx wherever it is used in layout or
     * motion maths.
     */
    private val balloonWidth = 60
    private val balloonHeight = 70
    /**
     * Extra dp by which each further row starts below the previous one, so row i begins i times
     * this far down.
     */
    private val rowSpacing = 120
    /**
     * Dp by which a balloon's start is randomly moved up, moved down or left in place; although of
     * its name, it shifts the vertical position.
     */
    private val horizontalJitter = 20

    /**
     * Pool for the filler balloons; letters are drawn from it with repeats allowed.
     */
    private val alphabet = arrayOf(
        "A", "B", "C", "D", "E",
        "F", "G", "H", "I", "J",
        "K", "L", "M", "N", "O",
        "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z",
    )

    private var audioController: AdView? = null

    private lateinit var player: MediaPlayer

    /**
     * Cards of the chosen topic, shuffled and then reordered from saved progress. currentIndex
     * points at the card in play and starts at -1 so the first nextWord lands on 0.
     */
    private var questions: ArrayList<VocabCard>? = null
    private var currentIndex: Int = 0

    private lateinit var topicStr: String

    /**
     * Number of letters masked per word. It also picks the reward, 3 for one letter and 5
     * otherwise, and the string "19" or "20" passed to the progress database.
     */
    private var positionCount: Int = 1

    /**
     * Records the play area's top edge in screen coordinates, taken from the y half of
     * getLocationOnScreen.
     */
    private fun updateContentTop() {
        val location = IntArray(2)
        contentLayout.getLocationOnScreen(location)
        contentTop = location[1]
    }

    /**
     * Rocks a balloon between -10 and 10 degrees, starting from a randomly chosen side, two
     * seconds each way and reversing forever. Because it never ends by itself, it is kept in
     * wobbleAnimators for clearBalloons to cancel.
     */
    private fun startWobble(v: View) {
        val wobbleA: Int
        val wobbleB: Int
        if (AppUtils.randomInt(0, 1) == 0) {
            wobbleA = -10
            wobbleB = 10
        } else {
            wobbleA = 10
            wobbleB = -10
        }

        val animator = ObjectAnimator.ofFloat(v, "rotation", wobbleA.toFloat(), wobbleB.toFloat())
        animator.duration = 2000
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.start()
        wobbleAnimators.add(animator)
    }

    /**
     * Hides every balloon whose letter equals txt, ignoring case, so one correct tap also removes
     * filler balloons with the same letter. Hidden balloons keep rising, and their animators still
     * count toward risenCount when they end.
     */
    private fun hideMatchingBalloons(txt: String) {
        try {
            for (j in 0 until contentLayout!!.childCount) {
                val view: View = contentLayout!!.getChildAt(j)
                val tg: Any? = view.getTag()
                if (tg == null) continue

                // Only buttons made by addBalloon carry their rise animator as tag, which is how
                // balloons are told apart from any other child.
                if (tg is ObjectAnimator) {
                    val btn = (view as Button)
                    if (btn.text.toString().equals(txt, true)) {
                        btn.visibility = View.INVISIBLE
                        checkBalloonColor(btn)
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Starts the game over after a failed word: zeroes the local score, reshuffles the cards and
     * sets currentIndex to -1 so nextWord begins again from the first card.
     */
    private fun resetGame() {
        score = 0
        scoreText.setText("0")
        Collections.shuffle(questions!!)
        currentIndex = -1
        overlayLayout!!.visibility = View.INVISIBLE
        nextWord()
    }

    /**
     * Cancels the rise animator found in each tag, then every wobble animator, then removes all
     * children of the play area. Any exception is swallowed.
     */
    private fun clearBalloons() {
        try {
            //cancel all animations
            for (j in 0 until contentLayout!!.childCount) {
                val view: View = contentLayout!!.getChildAt(j)
                val tg: Any? = view.getTag()
                if (tg == null) continue
                if (tg is ObjectAnimator) {
                    val anim = tg as ObjectAnimator
                    anim.cancel()
                }
            }

            // Wobbles are cancelled from the list because no tag holds them; clearing the list
            // stops it from growing across rounds.
            for (w in wobbleAnimators) w.cancel()
            wobbleAnimators.clear()

            contentLayout!!.removeAllViews()
        } catch (ex: Exception) {
        }
    }

    /**
     * Sets the Dosis font on the result texts and buttons, loads the reward icon, the button
     * backgrounds and the star image, and starts tada animations on the replay button and the
     * reward box.
     */
    private fun setupViews() {
        val familyFont = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        val correctText: TextView = findViewById(R.id.correctText)
        correctText.typeface = familyFont
        val bonusText: TextView = findViewById(R.id.bonusText)
        bonusText.typeface = familyFont
        val imgReplay: Button = findViewById(R.id.imgReplay)
        imgReplay.typeface = familyFont
        val imgQuitGame: TextView = findViewById(R.id.imgQuitGame)
        imgQuitGame.typeface = familyFont
        findViewById<View>(R.id.wrongicon).visibility = View.VISIBLE

        val rewardIcon: ImageView = findViewById(R.id.rewardIcon)
        AppUtils.loadImage(this, rewardIcon, R.drawable.favorite2, 70, 70)

        loadBalloonImage(findViewById<View>(R.id.imgReplay) as Button, R.drawable.bluebuttonbgr, 150, 75)
        loadBalloonImage(findViewById<View>(R.id.imgQuitGame) as Button, R.drawable.quitgame, 150, 75)

        // The star is loaded from the app's assets through an asset URI, sized to 150 by 150, with
        // the loading drawable shown while it loads and if it fails.
        val mediaUri = Uri.parse("file:///android_asset/images/star1_1.png")
        val option = RequestOptions()
        option.placeholder(R.drawable.loading)
        option.error(R.drawable.loading)

        option.override(150, 150)
        ImageLoader.with(this)
            .load(mediaUri)
            .apply(option)
            .into(star1)

        AppUtils.playTadaAnimation(findViewById(R.id.imgReplay))
        AppUtils.playTadaAnimation(findViewById(R.id.relReward))
    }

    /**
     * Spins the star with the rotate animation resource, but only while the star is visible.
     */
    private fun startStarAnimation() {
        if (star1.visibility == View.VISIBLE) {
            val synch = AnimationUtils.loadAnimation(this, R.anim.rotate)
            star1.startAnimation(synch)
        }
    }

    /**
     * Loads a drawable resource at w by h without a view target; BalloonImageLoadListener sets it
     * as the button's background once it is ready.
     */
    private fun loadBalloonImage(btn: Button, id: Int, w: Int, h: Int) {
        ImageLoader.with(this)
            .asDrawable()
            .load(id)
            .listener(BalloonImageLoadListener(btn))
            .submit(w, h)
    }

    /**
     * Returning false from both callbacks lets the request finish normally; on failure the button
     * keeps its previous background.
     */
    class BalloonImageLoadListener(private val btn: Button) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            btn.background = resource
            return false
        }
    }

    /**
     * On success, plays the win sound, stores the card in the progress database, adds 3 or 5 to
     * the saved score and coins, and refreshes the score label. On failure, plays the fail sound
     * and shows +0. Both paths then hide the card, fade in the overlay and bounce the verdict
     * text, then bounce the reward box half a second later.
     */
    private fun showResult(result: Boolean) {
        try {
            if (result) {
                startStarAnimation()

                player = MediaPlayer.create(this, R.raw.worddone)
                AppUtils.playSound(player)

                AppUtils.loadImage(this, findViewById(R.id.wrongicon), R.drawable.smileface, 120, 120)
                correctText.setTextColor(Color.GREEN)
                correctText.setText("CORRECT")
                bonusText.visibility = View.INVISIBLE

                val progressDb = AppUtils.getProgressDatabase()
                if (progressDb != null) {
                    // The entry is stored under the lowercased topic and the same "19" or "20"
                    // string that onCreate passes to getWords when ordering the cards.
                    progressDb.insertWord(questions!!.get(currentIndex), topicStr.lowercase(Locale.getDefault()), if (positionCount == 1) "19" else "20")
                }
                // Example: with positionCount 1 the label reads +3, and 3 is added to both the
                // saved score and the coins; with 2 it reads +5.
                bonusText.setText("+" + if (positionCount == 1) 3 else 5)
                bonusText.visibility = View.VISIBLE
                UserPrefs.addScore(this, if (positionCount == 1) 3 else 5)
                AppUtils.setCoins(AppUtils.getCoins() + if (positionCount == 1) 3 else 5)
                AppUtils.saveCoins(this)

                updateScoreText()
            } else {
                player = MediaPlayer.create(this, R.raw.fail)
                AppUtils.playSound(player)

                AppUtils.loadImage(this, findViewById(R.id.wrongicon), R.drawable.wrongface2, 120, 120)
                correctText.setTextColor(Color.RED)
                correctText.setText("TRY AGAIN")

                bonusText.setText("+0")
            }
            try {
                // The reward box is hidden first and made visible by RewardAnimationListener only
                // when its delayed bounce starts, so it never appears ahead of its animation.
                findViewById<View>(R.id.relReward).visibility = View.INVISIBLE
                val bouncingAnimation = YoYo.with(AppUtils.getShowTechnique())
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)

                bouncingAnimation.playOn(correctText)
                Handler().postDelayed({
                    YoYo.with(AppUtils.getShowTechnique())
                        .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(500)
                        .repeat(0)
                        .withListener(RewardAnimationListener(this))
                        .playOn(findViewById(R.id.relReward))
                }, 500)
            } catch (ex: Exception) {
            }
            // ShowOverlayRunnable makes the overlay visible when the fade-in starts, so the
            // overlay first appears inside its fade.
            findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
            val animator = YoYo.with(Techniques.FadeIn)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        val handler = Handler()
                        handler.post(ShowOverlayRunnable(this@WordBalloonForm))
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            animator.playOn(overlayLayout)

            wordText.bringToFront()
            findViewById<View>(R.id.relWord).bringToFront()
        } catch (ex: Exception) {
        }
    }

    /**
     * Shows the total score kept in UserPrefs, not the per-game score field.
     */
    private fun updateScoreText() {
        scoreText.setText(UserPrefs.getScore(this).toString())
    }

    /**
     * When the last card has been played, the list is reshuffled and play restarts from index 0.
     * The word is uppercased, positionCount indices are chosen, the letters at those indices go
     * into correctChars, the word is shown masked with green marks, and fifty balloons are created
     * after the old ones are cleared.
     */
    private fun nextWord() {
        try {
            findViewById<View>(R.id.cardView).visibility = View.VISIBLE
            if (currentIndex >= questions!!.size - 1) {
                Collections.shuffle(questions!!)
                currentIndex = -1
            }

            // After the wrap above, this holds for any non-empty list. For an empty list,
            // currentIndex stays -1 and no round starts.
            if (currentIndex < questions!!.size - 1) {
                currentIndex += 1
                wordSolved = false
                bubblesLeft = startBubbles
                val txtBubbles: TextView = findViewById(R.id.txtBubbles)
                txtBubbles.text = "$bubblesLeft"
                val wordStr: String = questions!![currentIndex].word.uppercase(Locale.getDefault())
                positions = AppUtils.randomPositions(0, wordStr.length - 1, positionCount)
                correctChars = ArrayList()
                for(i in 0 until positionCount) {
                    correctChars.add(wordStr.get(positions[i]).toString())
                }

                wordText.setText(AppUtils.fromHtml(highlightCorrectLetters(maskLetters(wordStr, positions))))

                // Fifty letters, each needed letter plus random fillers, in shuffled order; index
                // i*columnCount+j is the balloon in row i and column j.
                var alphabetValues = padAndShuffleLetters(correctChars)

                // Spaces the columns evenly across the screen width. Example: a width of 1080 px
                // at 3 px per dp gives balloons 180 px wide and a gap of (1080 - 900) / 6 = 30, so
                // column j starts at 30 + j*210, from 30 to 870.
                val gapHorizontal = (screenWidth - columnCount * AppUtils.dpToPx(this, balloonWidth)) / (columnCount + 1)

                clearBalloons()
                // Reset before the new balloons start, because BalloonRiseChecker compares it with
                // the full count of fifty.
                risenCount = 0
                for (i in 0 until rowCount) {
                    // Pixels by which row i starts lower; passed to addBalloon as its row
                    // argument.
                    val gapVertical = i * AppUtils.dpToPx(this, rowSpacing)

                    for (j in 0 until columnCount) {
                        val letter = alphabetValues[i * columnCount + j]
                        var left = (j + 1) * gapHorizontal + j * AppUtils.dpToPx(this, balloonWidth)

                        addBalloon(letter, left, gapVertical)
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Called once from the first layout pass. It records both edges of the play area and only then
     * starts the first round, which needs them for balloon motion.
     */
    private fun measureContentBottom() {
        updateContentTop()
        val location = AppUtils.getViewLocation(contentLayout)
        contentBottom = location[1] + contentLayout.height

        nextWord()
    }

    private fun checkBalloonColor(v: View) {
        // each colour is matched, but none changes anything
        if (v.background.constantState == ContextCompat.getDrawable(this, R.drawable.balloon_red)!!.constantState) {
        } else if (v.background.constantState == ContextCompat.getDrawable(
                this,
                R.drawable.balloon_yellow
            )!!.constantState
        ) {
        } else if (v.background.constantState == ContextCompat.getDrawable(
                this,
                R.drawable.balloon_purple
            )!!.constantState
        ) {
        } else if (v.background.constantState == ContextCompat.getDrawable(
                this,
                R.drawable.balloon_blue
            )!!.constantState
        ) {
        } else if (v.background.constantState == ContextCompat.getDrawable(this, R.drawable.balloon_green)!!.constantState) {
        }
    }

    /**
     * Makes the reward box visible; RewardAnimationListener posts it when the bounce starts.
     */
    class ShowRewardRunnable(private val form: WordBalloonForm) : Runnable {
        override fun run() {
            form.findViewById<View>(R.id.relReward).visibility = View.VISIBLE
        }
    }

    /**
     * Reveals the reward box only once its bounce-in starts, by posting ShowRewardRunnable with a
     * Handler on the current thread.
     */
    class RewardAnimationListener(private val form: WordBalloonForm) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            val handler = Handler()
            handler.post(ShowRewardRunnable(form))
        }

        override fun onAnimationEnd(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * Replaces the character at each index in positions with "_". Example: "APPLE" with positions
     * [1, 4] becomes "A_PL_". The length never changes, so later indices stay valid after each
     * replacement.
     */
    private fun maskLetters(gl: String, positions: IntArray): String {
        var wordStr: String = gl

        for (p in positions.indices) {
            wordStr = wordStr.substring(0, positions[p]) + "_" + wordStr.substring(positions[p] + 1)
        }

        return wordStr
    }

    /**
     * Spends one spare wrong tap and updates the counter label.
     */
    private fun decrementBubbles() {
        bubblesLeft--
        val txtBubbles: TextView = findViewById(R.id.txtBubbles)
        txtBubbles.text = "$bubblesLeft"
    }

    /**
     * Creates one balloon button with a random colour and its letter, anchors it below the play
     * area and starts it rising linearly, plus a wobble. row is the pixel offset of its row, and
     * the random xShift moves the start up or down by horizontalJitter dp.
     */
    private fun addBalloon(letter: String, leftMargin: Int, row: Int) {
        val btn = Button(this)
        val idx = AppUtils.randomInt(0, buttonBgrs.size - 1)
        loadBalloonImage(btn, buttonBgrs[idx], 60, 78)
        btn.setTextColor(Color.WHITE)
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        btn.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        btn.setText(letter)

        val lp = RelativeLayout.LayoutParams(
            AppUtils.dpToPx(this, balloonWidth),
            AppUtils.dpToPx(this, balloonHeight)
        )
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // A negative bottom margin puts the balloon below the parent's bottom edge: by its own
        // height, 10 px more, then the row offset, so lower rows start further down.
        val yMargin = 0 - AppUtils.dpToPx(this, balloonHeight) - 10 - row
        val xShift = AppUtils.randomInt(-1, 1)
        lp.setMargins(leftMargin, 0, 0, yMargin - xShift * AppUtils.dpToPx(this, horizontalJitter))
        btn.layoutParams = lp
        btn.setOnClickListener { v ->
            checkLetter((v as TextView).text.toString(), v)
        }
        btn.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        contentLayout!!.addView(btn)

        // Both values are negative, meaning upward. toY is fromY minus row: with contentBottom
        // minus contentTop as the area's height, it carries the balloon from its start until its
        // bottom edge reaches the top edge of the play area.
        val fromY = contentTop - contentBottom - AppUtils.dpToPx(this, balloonHeight) - 10 - (xShift * AppUtils.dpToPx(this, horizontalJitter))
        val toY = contentTop - (contentBottom + row) - AppUtils.dpToPx(this, balloonHeight) - 10 - (xShift * AppUtils.dpToPx(this, horizontalJitter))

        // Speed in px per ms is fromY over 10000 ms, and the duration is toY over that speed, so
        // every balloon moves at the same pace. Example: fromY -1150 gives 0.115 px/ms; a row 240
        // px lower has toY -1390 and lasts about 12087 ms.
        val fullSpeed = fromY.toFloat() / animDurationScale
        val responseTime = Math.round(toY / fullSpeed)

        val animator = ObjectAnimator.ofFloat(btn, "translationY", toY.toFloat())
        animator.duration = responseTime.toLong()
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = 0
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            // Each finished rise posts one BalloonRiseChecker, including rises of balloons hidden
            // by a correct tap.
            override fun onAnimationEnd(animator: Animator) {
                val handler = Handler()
                handler.post(BalloonRiseChecker(this@WordBalloonForm))
            }

            override fun onAnimationCancel(animator: Animator) {
                try {
                    // Removing the listeners on cancel keeps onAnimationEnd from running for a
                    // balloon cancelled by clearBalloons, so that balloon is not counted as risen.
                    animator.removeAllListeners()
                } catch (ex: Exception) {
                }
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })

        // The tag is how hideMatchingBalloons and clearBalloons recognise balloons and reach their
        // rise animator.
        btn.tag = animator
        animator.start()

        startWobble(btn)
    }

    /**
     * Counts finished rises and fails the word once all rowCount times columnCount balloons,
     * fifty, have reached the top without the round being cleared.
     */
    class BalloonRiseChecker(private val form: WordBalloonForm) : Runnable {
        override fun run() {
            try {
                form.risenCount += 1
                if (form.risenCount >= form.rowCount * form.columnCount) {
                    form.showFailure()
                }
            } catch (ex:Exception){}
        }
    }

    /**
     * Plays the wrong sound and pulses the tapped balloon to 1.3 times its size and back on both
     * axes at once; the grow steps last 300 ms, and the shrink steps keep the animator's default
     * duration.
     */
    private fun playWrongAnimation(v: View) {
        player = MediaPlayer.create(this, R.raw.wrong)
        AppUtils.playSound(player)

        val anim1 = ObjectAnimator.ofFloat(v, "scaleX", 1.3f)
        val anim2 = ObjectAnimator.ofFloat(v, "scaleX", 1.0f)
        val anim3 = ObjectAnimator.ofFloat(v, "scaleY", 1.3f)
        val anim4 = ObjectAnimator.ofFloat(v, "scaleY", 1.0f)

        anim1.duration = 300
        anim3.duration = 300

        val animFront = AnimatorSet()
        animFront.playSequentially(anim1, anim2)
        animFront.addListener(IdleAnimatorListenerB())

        val animFront2 = AnimatorSet()
        animFront2.playSequentially(anim3, anim4)
        animFront2.addListener(IdleAnimatorListenerC())

        val animFront3 = AnimatorSet()
        animFront3.playTogether(animFront, animFront2)
        animFront3.start()

        val txtFailed: TextView = findViewById(R.id.txtBubbles)
        checkBalloonColor(txtFailed)
    }

    private fun initBalloonImages() {
        buttonBgrs = intArrayOf(
            R.drawable.balloon_blue,
            R.drawable.balloon_green,
            R.drawable.balloon_red,
            R.drawable.balloon_yellow,
            R.drawable.balloon_purple
        )
    }

    /**
     * Puts every letter in lettersToInclude, then random alphabet letters up to
     * rowCount*columnCount, and shuffles them together. Example: two needed letters give 2 + 48 =
     * 50 entries; a needed letter that appears twice stays twice.
     */
    private fun padAndShuffleLetters(lettersToInclude: ArrayList<String>): ArrayList<String> {
        val totalLetterCount = rowCount * columnCount
        val resArr = ArrayList<String>()
        for(i in 0 until lettersToInclude.size) {
            resArr.add(lettersToInclude.get(i))
        }
        for (i in 0 until totalLetterCount - lettersToInclude.size) {
            val idx = AppUtils.randomInt(0, alphabet.size - 1)
            resArr.add(alphabet[idx])
        }
        Collections.shuffle(resArr)
        return resArr
    }

    /**
     * Wraps each character whose index is in positions in a green font tag and leaves the rest
     * unchanged, producing HTML for AppUtils.fromHtml, so both gaps and filled letters show in
     * green.
     */
    private fun highlightCorrectLetters(wordDisplay: String): String {
        var res = ""
        for (c in 0 until wordDisplay.length) {
            if (positions.contains(c)) {
                res += "<font color='Green'>${wordDisplay.get(c)}</font>"
            } else {
                res += "${wordDisplay.get(c)}"
            }
        }

        return res
    }

    class IdleAnimatorListenerB : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}

        override fun onAnimationEnd(animator: Animator) {}

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}
    }

    class IdleAnimatorListenerC : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}

        override fun onAnimationEnd(animator: Animator) {}

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Compares the letter, ignoring case, with every hidden letter and writes each match into the
     * text on screen, so a letter hidden twice is filled by one tap. A miss pulses the balloon and
     * spends a spare tap, or clears the balloons and fails the word when none are left. A hit
     * hides all balloons with that letter and re-renders the word, then either finishes the word
     * or plays the correct sound.
     */
    private fun checkLetter(letter: String, v: View) {
        var res: Boolean = false
        // After fromHtml the displayed text has no markup, so the indices in positions still line
        // up with its characters.
        var wordStr: String = wordText.text.toString()
        for (p in correctChars.indices) {
            if (letter.equals(correctChars[p], true)) {
                res = true
                wordStr = wordStr.substring(0, positions[p]) + letter + wordStr.substring(positions[p] + 1)
            }
        }
        if (!res) {
            playWrongAnimation(v)
            if (bubblesLeft > 0) {
                decrementBubbles()
            } else {
                clearBalloons()
                showFailure()
            }
        } else {
            hideMatchingBalloons(letter)
            val tv = AppUtils.fromHtml(
                highlightCorrectLetters(wordStr))
            wordText.setText(tv)
            // The word counts as solved once every masked index holds its letter and no "_"
            // remains.
            if (!wordText.text.toString().contains("_")) {
                wordSolved = true
                score += 1
                scoreText.setText(score.toString())
                // Balloons are cleared before the result so their rises can no longer trigger a
                // failure behind the success screen.
                clearBalloons()
                showResult(true)
            } else { //correct letter
                player = MediaPlayer.create(this, R.raw.correct)
                AppUtils.playSound(player)
            }
        }
    }

    private fun showFailure() {
        showResult(false)
    }

    /**
     * Makes the overlay visible; posted when its fade-in starts.
     */
    class ShowOverlayRunnable(private val form: WordBalloonForm) : Runnable {
        override fun run() {
            form.overlayLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the display width in pixels, which nextWord uses to spread the balloon columns.
     */
    private fun measureScreenWidth() {
        val defaultDisplay = windowManager.defaultDisplay
        val size = Point()
        defaultDisplay.getSize(size)
        screenWidth = size.x
    }

    /**
     * Back and quit close the activity. Replay after a failed word restarts the game with the
     * score reset; after a solved word it hides the overlay and moves to the next card.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.relBack -> finish()
            R.id.imgQuitGame -> finish()
            R.id.backbutton -> finish()
            R.id.imgReplay -> {
                if (wordSolved == false) {
                    resetGame()
                    return
                }

                overlayLayout!!.visibility = View.INVISIBLE
                nextWord()
            }
        }
    }

    /**
     * Rise animations finished in the current round; reset in nextWord and increased by
     * BalloonRiseChecker.
     */
    private var risenCount: Int = 0

    /**
     * Wobble animators of the current balloons, kept so clearBalloons can stop them.
     */
    private val wobbleAnimators = ArrayList<ObjectAnimator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_word_balloon)

        // The extras and the Topic string are required, and a missing one throws here; poscount is
        // read with getInt, which gives 0 if it is absent.
        val extras = intent.extras!!
        topicStr = extras.getString("Topic")!!

        val extrasPosCount = intent.extras!!
        positionCount = extrasPosCount.getInt("poscount")

        measureScreenWidth()

        AppUtils.setupActivity(this)

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        scoreText = findViewById(R.id.score)
        contentLayout = findViewById(R.id.relContent)
        overlayLayout = findViewById(R.id.relOverlay)
        correctText = findViewById(R.id.correctText)
        wordText = findViewById(R.id.txtWord)
        bonusText = findViewById(R.id.bonusText)
        star1 = findViewById(R.id.star1)

        findViewById<View>(R.id.imgReplay).setOnClickListener(this)
        findViewById<View>(R.id.imgQuitGame).setOnClickListener(this)

        loadBalloonImage(findViewById<View>(R.id.txtBubbles) as Button, R.drawable.balloon_red, 80, 104)

        initBalloonImages()

        contentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val formTitle = findViewById<TextView>(R.id.form_title)
        formTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        // "-" selects every word and the title Everything. Any other value must match a
        // VocabularyCategory constant name, or valueOf throws.
        val formtitleStr: String = if (topicStr.equals("-", true)) {
            "Everything"
        } else {
            AppUtils.getTopicTitle(VocabularyCategory.valueOf(topicStr), UserPrefs.getLanguage(this))
        }
        formTitle.setText(formtitleStr)

        questions = AppUtils.getTopicWords(this, topicStr)
        Collections.shuffle(questions!!)

        // If the progress database is missing or fails, the shuffled order is kept.
        try {
            val progressDb = AppUtils.getProgressDatabase()!!
            var dbWords: ArrayList<String> =
                progressDb.getWords(topicStr.trim().lowercase(Locale.getDefault()), if (positionCount == 1) "19" else "20")
            questions = AppUtils.reorderCards(dbWords, questions!!)
        } catch (ex: Exception) {
        }
        currentIndex = -1

        // The first round waits for layout because balloon motion depends on contentLayout's
        // screen position and height, which are still zero before the first layout pass.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so it runs only once. nextWord adds fifty views, which causes
                // further layout passes that would otherwise restart the round each time.
                this@WordBalloonForm.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                val dY = AppUtils.getViewLocation(this@WordBalloonForm.contentLayout)[1].toInt()
                this@WordBalloonForm.contentBottom = dY + this@WordBalloonForm.contentLayout.getHeight()
                this@WordBalloonForm.updateContentTop()
                this@WordBalloonForm.measureContentBottom()
            }
        })

        setupViews()
        overlayLayout.visibility = View.INVISIBLE
        updateScoreText()
    }

    override fun onPause() {
        super.onPause()
        if (audioController !== null) {
            audioController!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (audioController !== null) {
            audioController!!.resume()
        }
    }

    /**
     * Stops all balloon and wobble animators before the activity goes away, since the wobbles
     * repeat forever.
     */
    override fun onDestroy() {
        clearBalloons()
        super.onDestroy()
    }
}
