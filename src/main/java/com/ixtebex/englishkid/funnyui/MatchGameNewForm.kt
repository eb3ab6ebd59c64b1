/*
 * Runs a timed pair-matching game over vocabulary cards. onCreate reads the launch extras, builds
 * the views and the GameTimer, then startGame deals shuffled pairs into a GridView through
 * GridAdapter. Each tap goes through handleCardClick, which plays the word's sound, updates the
 * isLearned and isFavorite flags that GridAdapter draws from, and tells the grid listener whether
 * to remember, animate or forget the tapped view. Matching every pair, or the timer running out,
 * leads to showResult and its overlay. When launched from a course the timer is not started,
 * Continue leads to showCourseResult, and its next button opens the course's next form, after an
 * interstitial ad if one is loaded.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.RateAppHelper
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.Collections

import nl.dionsegijn.konfetti.KonfettiView

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

/**
 * Acts as the click listener for the back, exit, continue and course-next buttons, all routed
 * through onClick.
 */
class MatchGameNewForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var overlayScreen: RelativeLayout
    private var cardAdapter: GridAdapter? = null
    /**
     * cards holds the dealt deck, two entries per word; sourceCards is the whole word list for the
     * topic or course, from which startGame picks.
     */
    private var cards: ArrayList<VocabCard>? = null
    private var sourceCards: ArrayList<VocabCard>? = null

    /**
     * Pairs found in the current round; the round is won when this reaches pairCount.
     */
    private var matchedCount = 0
    /**
     * Number of face-up, unmatched picks, kept between 0 and 2; it goes back to 0 after every pair
     * is compared.
     */
    private var selectedCount = 0
    private var turnCount = 0
    private var level = 0
    private lateinit var topic: String
    private var won = false
    /**
     * Overwritten in onCreate from the "words_count" extra, and lowered in startGame when the word
     * list is shorter.
     */
    private var pairCount = 5
    /**
     * Side length in pixels of every card image; set once in onCreate and applied to the grid
     * column and to each inflated image.
     */
    private var columnWidth = 0

    private lateinit var textInfo: TextView
    private lateinit var textScore: TextView
    private lateinit var gridView: GridView
    private lateinit var starImage: ImageView
    private lateinit var mediaPlayer: MediaPlayer
    private var timerBar: ProgressBar? = null

    // Game Related Variables
    private var gameTimer: GameTimer? = null
    /**
     * Round length in milliseconds. With the 100 ms tick the progress bar gets a max of 90000 and
     * about 900 updates. Course mode sets it to 1000, but the timer is not started there.
     */
    private var timeLimit = 90000
    private val tickInterval = 100
    /**
     * onFinish calls onTimeOver only while this is false.
     */
    private var timeoutHandled = false

    /**
     * The two cards of the pair being formed; firstCard is set on the first pick and both are
     * cleared after each comparison.
     */
    private var firstCard: VocabCard? = null
    private var secondCard: VocabCard? = null
    /**
     * Views of the same picks, kept by the grid listener so both can be animated when the second
     * pick completes a match.
     */
    private var firstView: View? = null
    private var secondView: View? = null

    //COURSE RESULT FORM
    private var calledFromCourse = false
    private var courseId = 0
    private lateinit var courseResultView: RelativeLayout
    private lateinit var nextButton: Button
    private lateinit var courseTitle: String
    /**
     * Set only by the load callback and cleared by every full-screen callback, so a non-null value
     * means an ad is ready and not yet shown.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Replaced in onCreate by the saved language and used for the button, hint and message texts.
     */
    private var language = "en"

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.form_match_game_new)
        language = UserPrefs.getLanguage(this)

        // The extras bundle must be present: every read below uses !!, so launching without extras
        // throws here.
        level = intent.extras!!.getInt("level")
        timerBar = findViewById(R.id.progressBar)

        topic = ""

        if (intent.extras!!.containsKey("called_from_course")) {
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")
        }

        // Course mode hides the timer bar and the exit button, so the round can only end by
        // matching every pair.
        if (calledFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
            timeLimit = 1000
            timerBar!!.visibility = View.INVISIBLE
            (findViewById<View>(R.id.btnExit) as Button).visibility = View.INVISIBLE
        } else {
            // Outside course mode "Topic" is required; it selects the word list and, unless it is
            // "-", the title.
            topic = intent.extras!!.getString("Topic")!!
        }

        // Six pairs get 100 dp columns, converted to pixels by dpToPx; any other count leaves 0.
        // The test uses the extra as given, before startGame may lower pairCount.
        pairCount = intent.extras!!.getInt("words_count")
        columnWidth = if (pairCount == 6) 100 else 0
        columnWidth = AppUtils.dpToPx(this, columnWidth)


        // connect event listeners
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue).text = AppUtils.getContinueText(language)
        findViewById<Button>(R.id.btnExit).setOnClickListener(this)
        findViewById<Button>(R.id.btnExit).text = AppUtils.getExitText(language)

        textInfo = findViewById(R.id.txtInfo)
        textScore = findViewById(R.id.score)
        textInfo.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textScore.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        gridView = findViewById(R.id.gridView)
        gridView.columnWidth = columnWidth

        overlayScreen = findViewById(R.id.relOverlay)
        overlayScreen.visibility = View.INVISIBLE
        starImage = findViewById(R.id.star1)

        val textSubTitle = findViewById<TextView>(R.id.form_title)

        textSubTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        // The subtitle keeps this text when the topic is "-". Any other topic must equal a
        // VocabularyCategory constant name, since valueOf throws otherwise.
        var category: String? = "Sound Match"

        if (!calledFromCourse) {
            if (!topic.equals("-", true)) {
                category = AppUtils.getTopicTitle(VocabularyCategory.valueOf(topic), UserPrefs.getLanguage(this))
            }
        } else {
            category = intent.extras!!.getString("course_title")
        }

        textSubTitle.text = category

        // These setup calls must run before startGame at the end of onCreate, which relies on the
        // timer, the result views, the texts and sourceCards.
        initResultViews()

        // Built here, after timerBar is found, because the GameTimer init block writes the bar's
        // max and progress.
        gameTimer = GameTimer(timeLimit.toLong(), tickInterval.toLong())

        updateScore()

        initCourseResultViews()

        sourceCards = if (!calledFromCourse) {
            AppUtils.getTopicWords(this, topic)
        } else {
            AppUtils.getCourseWords(this, courseId)
        }

        //touches card
        gridView.setOnItemClickListener { _, itemView, position, _ ->
            val anim = YoYo.with(Techniques.Shake)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration((2 * 400).toLong())
                .repeat(0)
            // Every tap shakes the tapped cell, whatever handleCardClick decides next.
            anim.playOn(itemView)

            // The result of handleCardClick picks the branch. 2 animates both views of the match.
            // 1 keeps this view as the first pick and stops. 0 (mismatch, deselect or reset) falls
            // through to clear both views. -1, for an already matched card, leaves everything as
            // it is.
            when (handleCardClick(position)) {
                2 -> {
                    // A completed match: both views get a rubber-band animation delayed by 500 ms
                    // plus confetti, then control falls through to the clearing below.
                    secondView = itemView

                    if (firstView != null) {
                        YoYo.with(Techniques.RubberBand)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(500)
                            .duration((2 * 1000).toLong())
                            .repeat(0)
                            .playOn(firstView)

                        AppUtils.showKonfetti(
                            this,
                            findViewById<KonfettiView>(R.id.viewKonfetti),
                            firstView!!
                        )
                    }

                    if (secondView != null) {
                        YoYo.with(Techniques.RubberBand)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(500)
                            .duration((2 * 1000).toLong())
                            .repeat(0)
                            .playOn(secondView)

                        AppUtils.showKonfetti(
                            this,
                            findViewById<KonfettiView>(R.id.viewKonfetti),
                            secondView!!
                        )
                    }
                }
                1 -> {
                    firstView = itemView
                    // Returning here keeps firstView set for the next tap.
                    return@setOnItemClickListener
                }
                0 -> {
                }
                else -> return@setOnItemClickListener
            }

            // Reached after branch 2 or 0, so a stale view is never animated on a later match.
            firstView = null
            secondView = null
        }

        // Deals the first round; the same method deals again from the Continue button.
        startGame(this)

        AppUtils.loadImage(this, findViewById(R.id.imgParrot), R.drawable.parrot_funny, 160, 160)
        AppUtils.loadImage(this, findViewById(R.id.imgLeaves), R.drawable.leaves, 160, 160)

        // The parrot starts after a 3000 ms delay and repeats its 3000 ms shake without end; the
        // leaves wobble in 15000 ms cycles.
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay((1000 + 2000).toLong())
            .duration((2 * 1500).toLong())
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.imgParrot))

        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration((2 * 7500).toLong())
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.imgLeaves))

        // The ad is requested only when the hide-ads setting is 0; otherwise interstitialAd stays
        // null and the next button goes straight to openNextForm.
        if (UserPrefs.getHideAds(this) == 0) loadInterstitialAd()
    }

    /**
     * Starts an asynchronous interstitial load; the callback stores the ad on success and null on
     * failure. NoClassDefFoundError is caught separately because it is an Error, not an Exception.
     * Either way interstitialAd stays null.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(
                this,
                AppUtils.getInterstitialAdUnitId(),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(interstitial: InterstitialAd) {
                        interstitialAd = interstitial
                    }
                }
            )
        } catch (ignored: NoClassDefFoundError) {
        } catch (ignored: Exception) {
        }
    }

    // Returns -1 for a matched card, 2 when a pair matches, otherwise the current selection count
    private fun handleCardClick(position: Int): Int {
        // The sound plays on every tap, matched cards included, before any flag is checked.
        val c = cards!![position]
        // A new player is made for every tap and replaces the field. The previous one is released.
        if (::mediaPlayer.isInitialized) mediaPlayer.release()
        mediaPlayer = MediaPlayer()
        AppUtils.playWordSound(this, c, null, mediaPlayer)

        // Clearing the info text on each tap removes the previous "MATCHED", "WRONG" or word text.
        textInfo.text = ""

        if (c.isFavorite) return -1

        // A tap on a face-up card undoes the pick. The second pick is always resolved at once, so
        // this can only be the single open card. selectedCount drops from 1 to 0, and the listener
        // then clears the stored views.
        if (c.isLearned) {
            c.isLearned = false
            selectedCount--
            cardAdapter?.notifyDataSetChanged()

            return selectedCount
        }

        c.isLearned = true

        var result = 0

        // selectedCount is 0 or 1 when this test runs, because both outcomes of a second pick
        // reset it to 0 below; the else branch only turns everything face down.
        if (selectedCount < 2) {
            selectedCount++

            if (selectedCount == 1) {
                firstCard = c
                // The first pick shows its word in the info text.
                textInfo.text = c.word
            } else {
                secondCard = c
            }

            if (selectedCount == 2) {
                // Words are compared ignoring case. The two copies of a dealt word always pass,
                // and two cards with different words fail.
                if (firstCard?.word.equals(secondCard?.word, true)) {
                    matchedCount++

                    resetCards(false)

                    selectedCount = 0
                    textInfo.text = "MATCHED"

                    // resetCards above has already cleared isLearned on these two cards, since
                    // they were not yet favorite. Marking them now makes GridAdapter show their
                    // pictures and makes later taps on them return -1.
                    firstCard?.isFavorite = true
                    secondCard?.isFavorite = true

                    firstCard = null
                    secondCard = null

                    // Win check. With pairCount 5, the fifth match ends the game. The result is
                    // posted after 3000 ms so the match animation and confetti can play first. The
                    // timer is cancelled at once so it cannot run out before the result.
                    if (matchedCount >= pairCount) {
                        gameTimer!!.cancel()
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                try {
                                    // won is set just before showResult, which reads it to choose
                                    // the completed branch.
                                    won = true
                                    showResult()
                                } catch (ignored: Exception) {

                                }
                            }
                        }, 3000)
                    }

                    result = 2
                } else {
                    // A wrong pair turns both cards face down again; the listener gets 0 and
                    // forgets both views.
                    resetCards(false)

                    selectedCount = 0

                    firstCard = null
                    secondCard = null
                    textInfo.text = "WRONG"
                }
            } else {
                result = selectedCount
            }
        } else {
            // Only reached if two picks were still open; every unmatched card is turned face down
            // and nothing is picked.
            resetCards(false)

            selectedCount = 0
            firstCard = null
            secondCard = null
        }

        // The refresh redraws every cell from the updated flags.
        cardAdapter?.notifyDataSetChanged()

        return result
    }

    /**
     * Prepares the result overlay once: fonts for the two texts, the wrong icon taken out of the
     * layout, and the star image loaded from the app's assets.
     */
    private fun initResultViews() {
        (findViewById<View>(R.id.correctText) as TextView).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.bonusText) as TextView).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(R.id.wrongicon).visibility = View.GONE

        ImageLoader.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png")).into(starImage)
    }

    /**
     * Called only from GameTimer.onFinish; it records a loss and shows the same overlay as a win.
     */
    private fun onTimeOver() {
        won = false
        showResult()
    }

    /**
     * Fills and reveals the result overlay; won selects the completed or the time-over texts. The
     * timer is cancelled first, so a later onFinish cannot show the overlay a second time.
     */
    private fun showResult() {
        gameTimer!!.cancel()

        if (won) {
            (findViewById<View>(R.id.correctText) as TextView).text = "COMPLETED"
            (findViewById<View>(R.id.correctText) as TextView).setTextColor(Color.rgb(58, 173, 73))

            starImage.visibility = View.VISIBLE

            // Replaces the tap player. The one created in handleCardClick is released here.
            if (::mediaPlayer.isInitialized) mediaPlayer.release()
            mediaPlayer = MediaPlayer.create(this, R.raw.worddone)

            AppUtils.playSound(mediaPlayer)

            (findViewById<View>(R.id.bonusText) as TextView).text = "+4"
            // A win is worth 4: it is added to the stored score and to the coin total, the coins
            // are saved, and updateScore shows the new score.
            UserPrefs.addScore(this, 4)
            AppUtils.setCoins(AppUtils.getCoins() + 4)
            AppUtils.saveCoins(this)

            updateScore()

            textInfo.text = "COMPLETED"

            // The review prompt is requested only outside course mode.
            if (!calledFromCourse) RateAppHelper.requestReview(this)
        } else {
            (findViewById<View>(R.id.correctText) as TextView).text = "TIME OVER"
            (findViewById<View>(R.id.correctText) as TextView).setTextColor(Color.rgb(221, 61, 55))

            starImage.visibility = View.INVISIBLE

            (findViewById<View>(R.id.bonusText) as TextView).text = "+0"
        }

        try {
            // The coin bonus starts hidden. It becomes visible when its own show animation starts,
            // 500 ms after the correct text begins its 700 ms animation.
            findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE

            var anim: YoYo.AnimationComposer = YoYo.with(AppUtils.getShowTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
            anim.playOn(findViewById(R.id.correctText))

            Handler().postDelayed({
                anim = YoYo.with(AppUtils.getShowTechnique())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(500)
                    .repeat(0)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // Visibility is changed in a posted runnable, so it applies on the
                            // next pass of the main loop rather than inside the animator callback.
                            Handler().post(object : Runnable {
                                override fun run() {
                                    findViewById<View>(R.id.coinbonusContainer).visibility =
                                        View.VISIBLE
                                }
                            })
                        }

                        override fun onAnimationEnd(animation: Animator) {

                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })

                anim.playOn(findViewById(R.id.coinbonusContainer))
            }, 500)
        } catch (ignored: Exception) {

        }

        // The star spins only after a win, since the time-over branch hid it.
        animateStar()

        // The card grid is hidden so only the overlay stays on screen.
        findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
        overlayScreen.visibility = View.VISIBLE
    }

    /**
     * true clears both flags on every card, as a new round needs. false turns only unmatched cards
     * face down, so matched pairs stay shown.
     */
    private fun resetCards(force: Boolean) {
        if (force) {
            for (i in 0 until cards!!.size) {
                cards!![i].isLearned = false
                cards!![i].isFavorite = false
            }
        } else {
            for (i in 0 until cards!!.size) {
                if (!cards!![i].isFavorite) {
                    cards!![i].isLearned = false
                }
            }
        }
    }

    /**
     * Shows the stored score, not the coin total.
     */
    private fun updateScore() {
        textScore.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Resets the counters and views for a new round, then deals and binds the deck; the timer runs
     * only outside course mode.
     */
    private fun startGame(context: Context) {
        findViewById<View>(R.id.cardView).visibility = (View.VISIBLE)
        overlayScreen.visibility = (View.INVISIBLE)

        selectedCount = 0
        matchedCount = 0
        turnCount = 0
        won = false

        // Pick the cards and add each one twice to form the pairs
        if (pairCount > sourceCards!!.size) {
            // With words_count 5 and only 3 words, the round has 3 pairs and 6 cards.
            pairCount = sourceCards!!.size
        }
        // The source list is shuffled in place, so each new round can take a different set of
        // words from its first pairCount entries.
        Collections.shuffle(sourceCards!!)

        cards = ArrayList()

        for (i in 0 until pairCount) {
            // Both entries of a pair come from copy() of one source card, so they carry the same
            // word, which handleCardClick compares.
            cards!!.add(sourceCards!![i].copy())
            cards!!.add(sourceCards!![i].copy())
        }

        // The deck is shuffled again so the two cards of each pair land in random cells; with
        // pairCount 5 the grid has 10 cells.
        Collections.shuffle(cards!!)

        textInfo.text = AppUtils.matchHintText(language)

        // All flags are cleared before the adapter is bound, so every cell starts face down.
        resetCards(true)

        // A new adapter is made for each round because cards is a new list.
        cardAdapter = GridAdapter(this, R.layout.row_grid_match_game, cards)
        gridView.adapter = cardAdapter

        // start() on the existing CountDownTimer begins a fresh countdown from the full time
        // limit.
        if (!calledFromCourse) gameTimer!!.start()
    }

    /**
     * Rotates the star only when it is visible, then raises the coin bonus container above its
     * sibling views.
     */
    private fun animateStar() {
        if (starImage.visibility == View.VISIBLE) {
            starImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate))
        }

        findViewById<View>(R.id.coinbonusContainer).bringToFront()
    }

    // Timer Class for Game
    private inner class GameTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Runs on construction, so the bar is full before start() is called; its scale is
         * milliseconds.
         */
        init {
            timerBar!!.max = millisInFuture.toInt()
            timerBar!!.progress = millisInFuture.toInt()
        }

        /**
         * Each tick, every 100 ms here, sets the bar to the milliseconds left, so it drains from
         * max to 0.
         */
        override fun onTick(millisUntilFinished: Long) {
            timerBar!!.progress = millisUntilFinished.toInt()
        }

        /**
         * Skipped while the activity is finishing, so no result appears on a closing screen;
         * exceptions from the view work are swallowed.
         */
        override fun onFinish() {
            try {
                if (!this@MatchGameNewForm.isFinishing) {
                    timerBar!!.progress = 0

                    if (!timeoutHandled) onTimeOver()
                }
            } catch (ignored: java.lang.Exception) {

            }
        }
    }

    /**
     * Shows the course result panel over the card grid and hides the game overlay. Success shows a
     * cup, the success text, a continue button, clapping and confetti, and may advance saved
     * course progress. Failure shows a fail message with a red try-again button.
     */
    private fun showCourseResult(success: Boolean) {
        courseResultView.visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE

        if (success) {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wincup, 200, 200)

            // The button stays invisible, and so cannot be tapped, until the BounceInDown
            // animation starts 3000 ms later.
            nextButton.visibility = View.INVISIBLE
            nextButton.setBackgroundResource(R.drawable.button_bgr_green)
            nextButton.text = AppUtils.getContinueText(language)

            Handler().postDelayed(object : Runnable {
                override fun run() {
                    YoYo.with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(1000)
                        .repeat(0)
                        .onStart {
                            nextButton.visibility = View.VISIBLE
                        }
                        .playOn(nextButton)
                }
            }, 3000)

            findViewById<TextView>(R.id.textLargeMsg).text =
                AppUtils.getSuccessText(language)

            findViewById<TextView>(R.id.textSmallMsg).text = ""

            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))

            mediaPlayer = MediaPlayer.create(this, R.raw.clapping)
            AppUtils.playSound(mediaPlayer)

            // The level picks which stored progress is compared and which scene setter runs;
            // progress moves only when this courseId is above the stored value, and other levels
            // change nothing.
            when (level) {
                0 -> if (courseId > UserPrefs.getPreschoolers(this)) UserPrefs.setPreschoolersScene(
                    this,
                    2
                )
                1 -> if (courseId > UserPrefs.getPreschool(this)) UserPrefs.setPreschoolScene(this, 2)
                2 -> if (courseId > UserPrefs.getVocabCourse(this)) UserPrefs.setVocabCourseScene(
                    this,
                    5
                )
            }

            AppUtils.showKonfetti(findViewById<KonfettiView>(R.id.viewKonfetti))
        } else {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wrongface2, 200, 200)

            nextButton.setBackgroundResource(R.drawable.button_bgr_red)
            nextButton.text = AppUtils.getTryAgainText(language)

            (findViewById<TextView>(R.id.textLargeMsg)).text = "FAIL"
            (findViewById<TextView>(R.id.textSmallMsg)).text = "You have to pass all words"

            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))

            mediaPlayer = MediaPlayer.create(this, R.raw.fail)
            AppUtils.playSound(mediaPlayer)
        }

        //RESULT ICON ANIMATION
        val anim: YoYo.AnimationComposer = YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(2 * 350)
            .repeat(0)

        anim.playOn(findViewById(R.id.imgCourseResult))
    }

    /**
     * Hides the course result panel and sets nextButton, which showCourseResult needs, with its
     * font and this click listener.
     */
    private fun initCourseResultViews() {
        courseResultView = findViewById(R.id.relCourseResult)
        courseResultView.visibility = View.INVISIBLE

        (findViewById<TextView>(R.id.textLargeMsg)).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<TextView>(R.id.textSmallMsg)).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        nextButton = findViewById(R.id.btnCourseNext)

        nextButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.btnExit, R.id.relBack -> finish()
            // Outside course mode Continue deals a new round. In course mode, where the overlay
            // only appears after a win, it opens the success panel.
            R.id.btnContinue -> if (!calledFromCourse) startGame(this) else showCourseResult(true)

            R.id.btnCourseNext -> {
                // When an ad is loaded, the next form opens after the ad is dismissed or fails to show.
                if (interstitialAd != null) showInterstitial()
                else openNextForm()
            }
        }
    }

    /**
     * Chooses the next course step by level. For levels 1 and 2, a course listed by
     * getDescribingCourseIds opens DescribingQuizForm with quiz_id and next_form equal to the
     * level, and any other course opens PictureMemoryForm in course mode with 6 words. Other
     * levels return without starting anything. FLAG_ACTIVITY_NO_HISTORY keeps the started form out
     * of the back stack once it is left; this activity is not finished.
     */
    private fun openNextForm() {
        var intent: Intent? = null

        when (level) {
            1 -> {
                if (AppUtils.getDescribingCourseIds().contains(courseId)) {
                    intent = Intent(this, DescribingQuizForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                    intent.putExtra("level", level)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("course_title", courseTitle)
                    intent.putExtra("quiz_id", 1)
                    intent.putExtra("next_form", 1)
                } else {
                    intent = Intent(this, PictureMemoryForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("words_count", 6)
                    intent.putExtra("course_title", courseTitle)
                }
            }
            2 -> {
                if (AppUtils.getDescribingCourseIds().contains(courseId)) {
                    intent = Intent(this, DescribingQuizForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                    intent.putExtra("level", level)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("course_title", courseTitle)
                    intent.putExtra("quiz_id", 2)
                    intent.putExtra("next_form", 2)
                } else {
                    intent = Intent(this, PictureMemoryForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                    intent.putExtra("level", level)
                    intent.putExtra("called_from_course", true)
                    intent.putExtra("course_id", courseId)
                    intent.putExtra("words_count", 6)
                    intent.putExtra("course_title", courseTitle)
                }
            }
            else -> return
        }

        startActivity(intent)
    }

    private fun showInterstitial() {
        if (interstitialAd != null) {
            // Every callback drops the ad so it is shown at most once. Dismissal and a failure to
            // show continue to the next form.
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    openNextForm()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    openNextForm()
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            })

            // show() runs only after the callback is attached, so a dismissal or a failure to show
            // reaches openNextForm.
            if (interstitialAd != null) interstitialAd!!.show(this)
        }
    }

    /**
     * Draws each cell from its card's flags: a matched card shows its picture, a picked card the
     * selected image, any other the unselected image. Rows are reused through ViewHolder.
     */
    inner class GridAdapter(
        context: Context?,
        private val rowLayout: Int,
        private val items: ArrayList<VocabCard>?
    ) : ArrayAdapter<VocabCard>(context!!, rowLayout, items!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rowView: View
            val holder: ViewHolder

            // A new row gets a square image of columnWidth pixels; reused rows keep the size set
            // when they were inflated.
            if (convertView == null) {
                rowView = (context as Activity).layoutInflater.inflate(rowLayout, parent, false)

                holder = ViewHolder()
                holder.image = rowView.findViewById(R.id.image)

                holder.image!!.layoutParams.width = columnWidth
                holder.image!!.layoutParams.height = columnWidth

                rowView.tag = holder
            } else {
                rowView = convertView
                holder = rowView.tag as ViewHolder
            }

            val c = items!![position]
            // The unselected image is loaded first on every bind, so a reused row that showed
            // another card is reset before the branches below replace it.
            AppUtils.loadImage(this@MatchGameNewForm, holder.image!!, R.drawable.unselecteditem2, 150, 150)

            // isFavorite is tested first, so a matched card's picture takes precedence over the
            // selected image.
            when {
                c.isFavorite -> {
                    AppUtils.loadImage(
                        this@MatchGameNewForm,
                        holder.image!!,
                        c.imageName,
                        200,
                        200
                    )
                }
                c.isLearned -> {
                    AppUtils.loadImage(
                        this@MatchGameNewForm,
                        holder.image!!,
                        R.drawable.selecteditem2,
                        150,
                        150
                    )
                }
            }

            return rowView
        }
    }

    /**
     * Keeps the cell's image view in the row's tag so getView skips findViewById on reused rows.
     */
    class ViewHolder {
        var image: ImageView? = null
    }

    /**
     * Cancelling the timer stops onFinish from running after the activity is gone, and the last
     * media player is released; errors during cleanup are swallowed.
     */
    public override fun onDestroy() {
        super.onDestroy()

        try {
            if (gameTimer != null) gameTimer!!.cancel()
            if (::mediaPlayer.isInitialized) mediaPlayer.release()
        } catch (ignored: Exception) {

        }
    }
}
