/*
 * Runs a picture memory game: a pool of vocabulary cards is picked for the launch mode, setupBoard
 * deals two cards per word into a shuffled grid, and taps go from onCardClicked to
 * handleCardSelection. handleCardSelection keeps the turn state in firstCard, secondCard and
 * flips_in_turn, and opens and matches cards through their isLearned and isFavorite flags. Outside
 * course mode a RoundTimer counts the round down on the progress bar, and endRound runs either
 * when every pair is found or when the timer finishes. Continue then deals a new board, except
 * after a course win, where a result panel appears whose next button shows an interstitial ad, if
 * one loaded, before openNextScreen starts the next course activity. PictureAdapter draws each
 * cell face-down unless its card is open or matched.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.RateAppHelper
import ads.rate.UserPrefs
import ads.rate.UserVar
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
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
import android.widget.AdapterView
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
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import nl.dionsegijn.konfetti.KonfettiView

class PictureMemoryForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var topicStr: String
    /**
     * The dealt deck holds two entries per chosen word in shuffled order, and the click handlers
     * and the adapter index it by grid position.
     */
    private var data: ArrayList<VocabCard>? = null
    /**
     * Pool of words a board is drawn from; onCreate fills it once by launch mode, and in unlimited
     * mode loadRandomPictures refills it before each new board.
     */
    private var candidates: ArrayList<VocabCard>? = null
    /**
     * Cards opened in the current turn, from 0 to 2; it goes back to 0 as soon as a second card is
     * judged.
     */
    private var flips_in_turn: Int = 0

    private var tries: Int = 0
    private var adapter: PictureAdapter? = null
    /**
     * Pairs per board; setupBoard rereads it from the intent extras and lowers it to the pool
     * size, so a request for 8 with 6 candidates gives 6 pairs and 12 cards.
     */
    private var words_count: Int = 6
    /**
     * Cell image size in pixels, fixed in onCreate and applied to both width and height of every
     * newly inflated grid row.
     */
    private var column_width = 0

    /**
     * First and second card of the open turn; cleared right after a match, or after a miss once
     * the delayed flip-back has run.
     */
    private var firstCard: VocabCard? = null
    private var secondCard: VocabCard? = null
    /**
     * Grid cells of the open turn, kept so both can be animated when the second tap completes a
     * match.
     */
    private var firstView: View? = null
    private var secondView: View? = null

    /**
     * RoundTimer.onFinish reads this and skips onTimeUp while it is true.
     */
    private var sessionEnded: Boolean = false
    /**
     * Round length in milliseconds: 3 * 60000 = 180000, three minutes; course mode lowers it to
     * 1000 before the timer is built.
     */
    private var timeLimitMs: Long = 3 * 60000

    /**
     * RoundTimer tick interval in milliseconds, so the progress bar moves every 100 ms.
     */
    private val timeStep: Long = 100
    private var timer: RoundTimer? = null

    private lateinit var progressBar: ProgressBar
    /**
     * Set false by setupBoard, true just before a winning endRound and false by onTimeUp; endRound
     * and the Continue path read it to choose win or loss handling.
     */
    private var won: Boolean = false
    /**
     * Tap lock: false for the 1000 ms a mismatched pair stays open, so no third card can be opened
     * in that time.
     */
    private var canFlip: Boolean = false
    private var from_course: Boolean = false
    /**
     * Together with level, decides which activity openNextScreen starts and which progress check
     * showResult makes.
     */
    private var course_id: Int = 0
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button
    /**
     * Assigned only in course mode, so any code that reads it must be on the course path.
     */
    private lateinit var courseTitle: String
    private var called_from_wadv: Boolean = false
    /**
     * Comma-separated words for adventure mode; onCreate turns each piece into one candidate card
     * built from that word alone.
     */
    private var wadv_words = ""
    private var isUnlimitedMatch: Boolean = false
    private lateinit var overlayScreen: RelativeLayout
    private lateinit var textScore: TextView
    /**
     * Pairs matched on the current board; reaching words_count wins the round.
     */
    private var pairs_found: Int = 0
    private lateinit var textInfo: TextView
    private lateinit var gridView: GridView
    private lateinit var player: MediaPlayer
    private lateinit var star1: ImageView
    /**
     * Course level from the intent; selects the progress setter in showResult and the next
     * activity in openNextScreen.
     */
    private var level = 0
    /**
     * Loaded interstitial, or null when none is ready; the callbacks clear it once it is shown or
     * fails to show.
     */
    private var interstitialAd: InterstitialAd? = null

    private var langCode = "en"

    /**
     * Fills candidates with one random word from each of up to six randomly chosen categories, so
     * an unlimited board mixes words from different topics.
     */
    private fun loadRandomPictures() {
        try {

            candidates = java.util.ArrayList()

            //whole list and exclude some
            val toExclude = listOf(
                VocabularyCategory.PairOfPictures,
                VocabularyCategory.CompoundNouns,
                VocabularyCategory.IrregularPlurals
            )
            val vocabValues = VocabularyCategory.values()
            // Indices of every category not in toExclude; shuffling these and taking 6 gives
            // distinct categories, or all of them if fewer than six remain.
            val closedRanges = (vocabValues.indices).toList().filter { n -> !toExclude.contains(vocabValues[n]) }

            // Iterate over all filtered elements
            val takeAll = closedRanges.shuffled().take(6)
            for (i in takeAll) {
                // A null list is skipped. An empty list makes nextInt(0) throw
                // IllegalArgumentException, which the catch below swallows, leaving candidates
                // with only the words added before it.
                val lst: ArrayList<VocabCard>? = AppUtils.getTopicWords(this, vocabValues[i].name)
                if (lst != null)
                {
                    var ix = kotlin.random.Random.nextInt(lst.size)
                    val el = lst[ix]
                    candidates?.add(el)
                }
            }

        } catch (ex: Exception) {

        }
    }
    /**
     * Requests one interstitial asynchronously; the callbacks store the ad on success and null on
     * failure, so btnCourseNext goes straight to openNextScreen when nothing has loaded.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, AppUtils.getInterstitialAdUnitId(), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                })
        } catch (noClassDefFoundError: NoClassDefFoundError) {
        } catch (ex: Exception) {
        }
    }

    /**
     * Applies one tap to the game state and returns what happened: -1 for an ignored tap, 1 for
     * the first card of a turn, 2 for a match and 0 for a mismatch or a reset. onCardClicked picks
     * its animations from this code.
     */
    private fun handleCardSelection(position: Int): Int {
        // Tapping the first card again hits the isLearned check below and returns -1, so a card
        // can never pair with itself.
        val data_row = data!![position]
        textInfo.text = ""

        // ignore cards that are already matched or open, and clicks while flipping is locked
        if (data_row.isFavorite || data_row.isLearned || !this.canFlip) {
            return -1
        }

        var flipsResult = 0
        if (flips_in_turn < 2) {
            flips_in_turn++
            if (flips_in_turn == 1) {
                firstCard = data_row
                data_row.isLearned = true
                flipsResult = 1
                // Shows the first card's word while it waits for its partner.
                textInfo.text = data_row.word
            } else {
                secondCard = data_row
                data_row.isLearned = true
                adapter?.notifyDataSetChanged()
            }

            if (flips_in_turn == 2) {
                // Cards match by word, ignoring case; each word is dealt twice, so the two entries
                // made from one candidate always match.
                val isWordEqual = (firstCard?.word.equals(secondCard?.word, ignoreCase = true))
                if (isWordEqual) {
                    player = MediaPlayer()
                    AppUtils.playWordSound(this, firstCard!!, null, player)

                    // The match is counted first. The resetCardStates(false) that follows also
                    // clears isLearned on these two cards, because they are not yet marked
                    // isFavorite; they stay face-up only because isFavorite is set a few lines
                    // later.
                    pairs_found++
                    resetCardStates(false)

                    flips_in_turn = 0
                    flipsResult = 2
                    textInfo.text = firstCard?.word

                    firstCard?.isFavorite = true
                    secondCard?.isFavorite = true

                    firstCard = null
                    secondCard = null
                    // The timer is cancelled at once so it cannot end the round as lost during the
                    // 3000 ms before endRound runs with won set.
                    if (pairs_found >= words_count) {
                        timer?.cancel()
                        Handler().postDelayed({
                            try {
                                won = true;
                                endRound()
                            } catch (ex: Exception) {

                            }
                        }, (3000).toLong())
                    }
                } else {
                    // Mismatch: taps are locked while both cards stay open for 1000 ms, then both
                    // close. canFlip is restored outside the try, so a failed flip-back cannot
                    // leave the board locked.
                    flips_in_turn = 0
                    canFlip = false
                    Handler().postDelayed({
                        try {
                            firstCard?.isLearned = false
                            secondCard?.isLearned = false

                            adapter?.notifyDataSetChanged()

                            firstCard = null
                            secondCard = null
                        } catch (ex: Exception) {

                        }
                        canFlip = true
                    }, (1000).toLong())
                }
            }
        } else {
            // Reset branch: closes every unmatched card, starts a new turn and reports 0.
            resetCardStates(false)
            flipsResult = 0
            flips_in_turn = 0

            firstCard = null
            secondCard = null
        }
        // One refresh after the branches redraws the grid for every path except the ignored tap,
        // which returned earlier.
        adapter?.notifyDataSetChanged()

        return flipsResult
    }

    /**
     * Starts the next course activity for level. Levels 0 and 1 go to PuzzleGameForm unless
     * course_id is in that level's id list, in which case DescribingQuizForm opens with quiz_id 2
     * and next_form 2. Level 2 goes to MatchTheHalvesForm, and any other level returns without
     * starting anything.
     */
    private fun openNextScreen() {
        lateinit var intent: Intent
        when (level!!) {
            0 -> {
                val quiz_course_ids = AppUtils.getLevel0QuizCourseIds()
                intent = if (!quiz_course_ids.contains(course_id!!)) {
                    Intent(this, PuzzleGameForm::class.java).apply {
                        // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back
                        // stack once the user leaves it.
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        putExtra("level", 0)
                        putExtra("called_from_course", true)
                        putExtra("course_id", course_id)
                        putExtra("course_title", courseTitle)
                    }
                } else {
                    Intent(this, DescribingQuizForm::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        putExtra("level", 0)
                        putExtra("course_id", course_id)
                        putExtra("course_title", courseTitle)

                        putExtra("quiz_id", 2)

                        putExtra("next_form", 2)
                    }
                }
            }
            1 -> {
                val d_course_ids = AppUtils.getDescribingCourseIds()
                intent = if (!d_course_ids.contains(course_id!!)) {
                    Intent(this, PuzzleGameForm::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        putExtra("level", 1)
                        putExtra("called_from_course", true)
                        putExtra("course_id", course_id)
                        putExtra("course_title", courseTitle)
                    }
                } else {
                    Intent(this, DescribingQuizForm::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                        putExtra("level", 1)
                        putExtra("course_id", course_id)
                        putExtra("course_title", courseTitle)

                        putExtra("quiz_id", 2)

                        putExtra("next_form", 2)
                    }
                }
            }
            2 -> {
                // This branch passes no level extra, unlike the two above.
                intent = Intent(this, MatchTheHalvesForm::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

                    putExtra("called_from_course", true)
                    putExtra("course_id", course_id)
                    putExtra("course_title", courseTitle)
                }
            }
            else -> return
        }
        startActivity(intent)
    }

    /**
     * Runs on Continue after correctText is hidden. The coin panel is made visible as the 300 ms
     * hide animation starts, and the end callback decides the next step.
     */
    private fun playCoinBonusAnimation() {
        YoYo.with(AppUtils.getHideTechnique())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    Handler(mainLooper).post {
                        findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animator: Animator) {
                    Handler(mainLooper).post {
                        // After a lost round, and after a won one outside a course, Continue
                        // deals a new board, drawing a fresh random set first in unlimited mode;
                        // after a course win it shows the result panel instead.
                        if (!won || !from_course) {
                            if (this@PictureMemoryForm.isUnlimitedMatch) {
                                loadRandomPictures()
                            }
                            setupBoard(this@PictureMemoryForm.applicationContext)
                        } else {
                            showResult(true)
                        }
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            .playOn(findViewById<View>(R.id.coinbonusContainer))
    }

    /**
     * Grid tap handler: plays the word's sound and a shake on every tap, including taps that
     * handleCardSelection ignores, then picks further animations from its result.
     */
    private fun onCardClicked(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        val data_row: VocabCard = data!![position]
        player = MediaPlayer()
        AppUtils.playWordSound(this@PictureMemoryForm, data_row, null, player)

        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .playOn(view)

        val check_res = handleCardSelection(position)

        // For -1 the else branch returns early and keeps firstView, so an ignored tap between the
        // two cards of a turn does not lose the first cell.
        when (check_res) {
            // 0 falls through to the view reset at the end, so a mismatch or reset leaves no
            // stored cells.
            0 -> {

            }
            1 -> {
                // Returning here keeps firstView for the second tap of the turn.
                firstView = view
                return
            }
            // Both cells of a match get a RubberBand after 500 ms and a confetti burst passed that
            // cell.
            2 -> {
                secondView = view
                val v1 = firstView
                if (v1 != null) {
                    YoYo.with(Techniques.RubberBand)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(500)
                        .duration(2000)
                        .repeat(0)
                        .playOn(v1)

                    var viewKonfetti = findViewById<KonfettiView>(R.id.viewKonfetti)
                    AppUtils.showKonfetti(this@PictureMemoryForm, viewKonfetti,
                        v1)
                }


                val v2 = secondView
                if (v2!=null) {
                    YoYo.with(Techniques.RubberBand)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(500)
                        .duration(2000)
                        .repeat(0)
                        .playOn(v2)

                    var viewKonfetti = findViewById<KonfettiView>(R.id.viewKonfetti)
                    AppUtils.showKonfetti(this@PictureMemoryForm, viewKonfetti,
                        v2)
                }


            }
            else -> return
        }

        // Cleared after a match or a mismatch, so the next turn starts with no stored cells.
        firstView = null
        secondView = null
    }

    /**
     * With resetFavorite, every card goes face-down and unmatched, as when a board is dealt;
     * without it, only unmatched cards close and matched ones keep showing.
     */
    private fun resetCardStates(resetFavorite: Boolean) {
        val data = this.data!!
        val i: Int = data.size
        if (resetFavorite) {
            for (it in 0..i-1) {
                data[it]?.isLearned = false
                data[it]?.isFavorite = false
            }
        } else {
            for (it in 0..i-1) {
                if (!data[it]?.isFavorite!!) {
                    data[it]?.isLearned = false
                }
            }
        }
    }

    /**
     * Prepares the course result panel hidden, with the Dosis font and the localized Continue
     * label; showResult later fills it in and reveals it.
     */
    private fun setupCourseResultViews() {
        relCourseResult = findViewById(R.id.relCourseResult)
        relCourseResult.visibility = View.INVISIBLE

        val textLargeMsg = findViewById<TextView>(R.id.textLargeMsg)
        var fontFile = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textLargeMsg.typeface = fontFile

        var textSmallMsg = findViewById<TextView>(R.id.textSmallMsg)
        fontFile = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textSmallMsg.typeface = fontFile

        btnCourseNext = findViewById(R.id.btnCourseNext)
        fontFile = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.typeface = fontFile
        btnCourseNext.setText(AppUtils.getContinueText(langCode))

        // The activity's onClick handles this button by its id.
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Sets the font on the round-end texts, hides the wrong icon and loads the star image from the
     * app assets into star1.
     */
    private fun setupCorrectViews() {
        val textView_correct = findViewById<TextView>(R.id.correctText)
        var fontFile = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textView_correct.typeface = fontFile

        var textView_bonus = findViewById<TextView>(R.id.bonusText)
        fontFile = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textView_bonus.typeface = fontFile
        findViewById<View>(R.id.wrongicon).setVisibility(View.GONE)

        ImageLoader.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png"))
            .into(star1)
    }

    /**
     * Spins the star only when endRound made it visible, that is after a win, and raises the coin
     * panel above the other views.
     */
    private fun animateStar() {
        if (star1.visibility == View.VISIBLE) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.rotate)
            star1.startAnimation(anim)
        }
        findViewById<View>(R.id.coinbonusContainer).bringToFront()
    }

    /**
     * Shows the course result panel and hides the round overlay. Success shows the cup, plays
     * clapping, records progress and fires confetti, with the next button bouncing in after 3000
     * ms; failure shows a FAIL message and a red try-again button at once.
     */
    private fun showResult(success: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE

        if (success) {
            var imgCourseResult = findViewById<ImageView>(R.id.imgCourseResult)

            AppUtils.loadImage(this, imgCourseResult, R.drawable.wincup, 200, 200)

            // Kept hidden until the delayed BounceInDown starts, so the button cannot be tapped
            // during the first 3000 ms.
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(R.drawable.button_bgr_green)
            btnCourseNext.setText(AppUtils.getContinueText(langCode))

            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart { _ ->btnCourseNext.visibility = View.VISIBLE}
                    .playOn(btnCourseNext)
            },3000
            )

            findViewById<TextView>(R.id.textLargeMsg).setText(AppUtils.getSuccessText(langCode))
            findViewById<TextView>(R.id.textSmallMsg).setText("")
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))

            player = MediaPlayer.create(this, R.raw.clapping)
            AppUtils.playSound(player)
            // record course progress for the current level
            when(level){
                // Each level writes a fixed scene value only when this course_id is above the
                // stored progress for that level, so replaying an earlier course changes nothing.
                0 -> if (course_id!! > UserPrefs.getPreschoolers(this)) UserPrefs.setPreschoolersScene(this,2)
                1 -> if (course_id!! > UserPrefs.getPreschool(this)) UserPrefs.setPreschoolScene(this,3)
                2 -> if (course_id!! > UserPrefs.getVocabCourse(this)) UserPrefs.setVocabCourseScene(this,6)
            }

            //fire konfetti
            val viewKonfetti = findViewById<KonfettiView>(R.id.viewKonfetti)
            AppUtils.showKonfetti(viewKonfetti)
        } else {
            var imgCourseResult = findViewById<ImageView>(R.id.imgCourseResult)
            AppUtils.loadImage(this, imgCourseResult, R.drawable.wrongface2, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.button_bgr_red)
            btnCourseNext.setText(AppUtils.getTryAgainText(langCode))
            findViewById<TextView>(R.id.textLargeMsg).setText("FAIL")
            findViewById<TextView>(R.id.textSmallMsg).setText("You have to pass all words")
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))

            player = MediaPlayer.create(this, R.raw.fail)
            AppUtils.playSound(player)
        }

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<View>(R.id.imgCourseResult))


    }

    /**
     * Shows the loaded ad with a callback that clears the field. openNextScreen runs after the ad
     * is dismissed or fails to show, so the course moves on either way; with no ad the method does
     * nothing, which is why the caller checks first.
     */
    private fun showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    openNextScreen()
                }

                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }

                // This callback and the failure callback go on to openNextScreen; the shown
                // callback only drops the ad.
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    openNextScreen()
                }
            })
            interstitialAd?.show(this)
        }
    }
    /**
     * Ends a round as won or lost based on won. A win updates adventure progress, adds 6 to score
     * and coins and saves them, while a loss shows TIME OVER and +0; either way the board is
     * hidden, the overlay fades in and the coin panel returns 500 ms later.
     */
    private fun endRound() {
        // timer must already be built in onCreate; on the win path it was cancelled before, and
        // cancelling again is harmless.
        timer!!.cancel()
        if (won) {
            if(called_from_wadv) {
                // advance the word adventure progress
                if (AppUtils.toInt(AppUtils.getProgressDatabase()!!.getUserVarValue(UserVar.WORD_ADVENTURE_PROGRESS)) < intent.getIntExtra("wadv_adventure_id", 0))
                    AppUtils.getProgressDatabase()?.upsertUserVar(UserVar.WORD_ADVENTURE_PROGRESS, intent.getIntExtra("wadv_adventure_id", 0).toString())
            }
            findViewById<TextView>(R.id.correctText).setText("COMPLETED")
            findViewById<TextView>(R.id.correctText).setTextColor(Color.rgb(58, 173, 73))
            star1.visibility = View.VISIBLE
            player = MediaPlayer.create(this, R.raw.worddone)
            AppUtils.playSound(player)

            // The shown +6 matches the 6 added to both the score and the coin total below, so
            // these values change together.
            findViewById<TextView>(R.id.bonusText).setText("+6")
            UserPrefs.addScore(this, 6)

            AppUtils.setCoins(AppUtils.getCoins()+6)

            AppUtils.saveCoins(this)
            updateScore()
            textInfo.text = "COMPLETED"
            // A review prompt is requested only after wins outside a course.
            if(!from_course)
                RateAppHelper.requestReview(this)
        } else {
            findViewById<TextView>(R.id.correctText).setText("TIME OVER")
            findViewById<TextView>(R.id.correctText).setTextColor(Color.rgb(221, 61, 55))
            star1.visibility = View.INVISIBLE

            findViewById<TextView>(R.id.bonusText).setText("+0")
        }
        this@PictureMemoryForm.animateStar()
        // setupBoard or showResult makes the grid card visible again later.
        this@PictureMemoryForm.findViewById<View>(R.id.cardView).visibility = View.INVISIBLE

        YoYo.with(Techniques.FadeIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // The overlay becomes visible when the fade starts, so FadeIn has a visible
                    // view to work on.
                    Handler().post {
                        this@PictureMemoryForm.overlayScreen.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            .playOn(overlayScreen)


        try {
            // The coin panel is hidden first and shown again by playEndCoinBonusAnimation 500 ms
            // later, after correctText has started its entrance.
            findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE
            YoYo.with(AppUtils.getShowTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(findViewById<View>(R.id.correctText))
            Handler().postDelayed({ playEndCoinBonusAnimation() },500)
        } catch (e3: Exception) {
        }


    }
    /**
     * Brings the coin bonus panel back in with the show technique and makes it visible as the
     * animation starts; Continue later hides it again through playCoinBonusAnimation.
     */
    private fun playEndCoinBonusAnimation() {
        YoYo.with(AppUtils.getShowTechnique())
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    Handler().post { findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE }
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            .playOn(findViewById<View>(R.id.coinbonusContainer))
    }

    /**
     * Called by RoundTimer.onFinish; marks the round lost before endRound reads won.
     */
    private fun onTimeUp() {
        won = false;
        endRound()
    }

    /**
     * Shows the stored total score, so for a win to appear it must run after UserPrefs.addScore.
     */
    private fun updateScore() {
        textScore.setText(UserPrefs.getScore(this).toString())
    }

    /**
     * Deals a fresh board from candidates and resets every per-round counter and lock; used for
     * the first board and for each Continue except after a course win. candidates must be non-null
     * or the !! throws.
     */
    private fun setupBoard(context: Context) {
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE

        flips_in_turn = 0
        pairs_found = 0
        tries = 0

        won = false
        canFlip = true
        textInfo.text = ""

        // Reread on each deal because an earlier, smaller pool may have lowered the field.
        this.words_count = intent.extras!!.getInt("words_count")
        if (this.words_count > candidates!!.size) this.words_count = candidates!!.size
        // Shuffling the pool first means each deal uses a different random subset when the pool
        // holds more words than pairs.
        candidates!!.shuffle()

        data = java.util.ArrayList()
        // Two entries per word, so 6 words give 12 cards; the deck is shuffled only after both
        // entries are added, so pairs do not sit side by side.
        for (i in 0..words_count - 1) {
            val item1: VocabCard = candidates!![i]!!.copy()

            item1.isReviewed = false
            data!!.add(item1)

            val item2: VocabCard = candidates!![i]!!.copy()

            item2.isReviewed = false
            data!!.add(item2)
        }
        data!!.shuffle()

        // Clears the open and matched flags on the whole deck, so every card starts face-down
        // whatever flags the copies began with.
        resetCardStates(true)

        adapter = PictureAdapter(
            this,
            R.layout.row_picture_memory,
            data!!
        )

        gridView.adapter = adapter

        // Course rounds run without a timer, so they end only when every pair is found; start()
        // begins the countdown again from the full limit on each new board.
        if (!from_course)
            timer!!.start()
    }

    /**
     * Single click handler for the screen's buttons, dispatched by view id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton -> {
                finish()
            }
            R.id.btnContinue -> {
                try {
                    // Continue hides correctText over 300 ms, and the coin panel animation starts
                    // when that finishes; its end callback deals the next board or shows the
                    // result.
                    YoYo.with(AppUtils.getHideTechnique())
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(300)
                        .repeat(0)
                        .playOn(findViewById<View>(R.id.correctText))
                    Handler(mainLooper).postDelayed({ playCoinBonusAnimation() },300)
                } catch (ex: Exception) {
                }
            }



            R.id.btnExit -> {
                finish()
            }
            R.id.relBack -> {
                finish()
            }

            R.id.btnCourseNext -> {
                // Without a loaded ad the next screen opens straight away.
                if (interstitialAd != null) showInterstitialAd() else this.openNextScreen()
            }
            else -> {

            }
        }
    }

    /**
     * Reads the launch mode from the intent extras, sets up views and fonts, builds the timer,
     * picks the candidate pool and deals the first board. Order matters: the progress bar must be
     * found before RoundTimer is built, and the timer, views and candidates must exist before
     * setupBoard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.form_picture_memory)

        AppUtils.setupActivity(this)

        langCode = UserPrefs.getLanguage(this)
        // extras must be present: every launch must pass level and words_count.
        level = intent.extras!!.getInt("level")
        progressBar = findViewById(R.id.progressBar)

        topicStr = ""
        if (intent.extras!!.containsKey("called_from_course")) this.from_course =
            intent.extras!!.getBoolean("called_from_course")

        if (intent.extras!!.containsKey("called_from_wadv")) {
            this.called_from_wadv = intent.extras!!.getBoolean("called_from_wadv")
            wadv_words = intent.extras!!.getString("wadv_words")!!
        }
        if (intent.extras!!.containsKey("is_unlimited_match"))
            this.isUnlimitedMatch = intent.extras!!
                .getBoolean("is_unlimited_match")

        if (this.from_course) {
            this.course_id = intent.extras!!.getInt("course_id")
            this.courseTitle = intent.extras!!.getString("course_title")!!

            // Course mode shortens the limit and hides the progress bar and Exit button; the timer
            // is still built, but setupBoard never starts it in this mode.
            this.timeLimitMs = (1 * 1000).toLong()

            this.progressBar.setVisibility(View.INVISIBLE)
            findViewById<Button>(R.id.btnExit).visibility = View.INVISIBLE
        } else {
            // Outside a course the Topic extra is required; it also picks the title below.
            topicStr = intent.extras!!.getString("Topic")!!
        }

        words_count = intent.extras!!.getInt("words_count")

        // 6 or 8 words give 100 dp cells, converted to pixels below; any other count gives 0.
        var width = if (words_count == 6 || words_count == 8) 100 else 0
        this.column_width = width

        width = column_width
        this.column_width = AppUtils.dpToPx(this, width)

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        findViewById<Button>(R.id.btnExit).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue).setText(AppUtils.getContinueText(langCode))
        findViewById<Button>(R.id.btnExit).setText(AppUtils.getExitText(langCode))

        textInfo = findViewById(R.id.txtInfo)

        textScore = findViewById(R.id.score)

        var fontFile = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textInfo.typeface = fontFile

        fontFile = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textScore.typeface = fontFile

        gridView = findViewById(R.id.gridView)
        gridView.columnWidth = column_width

        overlayScreen = findViewById(R.id.relOverlay)
        overlayScreen.visibility = View.INVISIBLE

        star1 = findViewById<ImageView>(R.id.star1)

        val formTitle = findViewById<TextView>(R.id.form_title)
        fontFile = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        formTitle.typeface = fontFile
        // "-" and "-u-" map to fixed titles; any other topic must be a VocabularyCategory name, or
        // valueOf throws IllegalArgumentException.
        val form_title_str = if(!from_course)
                if(topicStr.equals("-",true))
                    "Picture Match"
                else if(topicStr.equals("-u-",true))
                    "Random Match"
                else
                    AppUtils.getTopicTitle(VocabularyCategory.valueOf(topicStr),langCode)
            else
            {
                intent.extras!!.getString("course_title")
            }
        formTitle.text = form_title_str


        setupCorrectViews()

        // Built after progressBar is assigned, because the timer's init writes the bar's max and
        // progress.
        this.timer = RoundTimer(this.timeLimitMs, this.timeStep)

        updateScore()

        setupCourseResultViews()

        // Pool by mode: adventure words from wadv_words, random words in unlimited mode, or the
        // words of topicStr; in a course, level 0 uses its own course word list.
        if (!from_course) {
            if(called_from_wadv)
            {
                candidates = java.util.ArrayList()
                wadv_words.split(",").forEach {
                    val item = VocabCard(this,it,"",it,it)
                    candidates?.add(item)
                }
            }
            else if (this.isUnlimitedMatch) loadRandomPictures() else candidates = AppUtils.getTopicWords(this, topicStr)
        } else {
            if (this.level == 0) candidates = AppUtils.getLevel0CourseWords(this, this.course_id) else candidates = AppUtils.getCourseWords(this, this.course_id)
        }

        // The listener is set before the first deal, and every tap goes through onCardClicked.
        gridView.setOnItemClickListener { parent, view, position, id ->
            onCardClicked(parent, view, position, id)
        }

        setupBoard(this)

        AppUtils.loadImage(this,findViewById<ImageView>(R.id.imgParrot),R.drawable.alligator_funny,
            160,160)
        AppUtils.loadImage(this,findViewById<ImageView>(R.id.imgLeaves),R.drawable.leaves,160,160)
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000)
            .duration(3000)
            .repeat(YoYo.INFINITE)

            .playOn(findViewById<View>(R.id.imgParrot))

        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(15000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<ImageView>(R.id.imgLeaves))

        // The interstitial loads only when ads are not hidden; otherwise btnCourseNext goes
        // straight to openNextScreen.
        if (UserPrefs.getHideAds(this) == 0)loadInterstitialAd()

    }
    /**
     * Countdown for one round that shows the remaining milliseconds on the progress bar and, when
     * it finishes, ends the round as lost unless the activity is finishing or sessionEnded is set.
     */
    private inner class RoundTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        init {
            // Max and progress both start at the limit, so the bar starts full; the Long is cast
            // to Int, and 180000 fits.
            this@PictureMemoryForm.progressBar.setMax(millisInFuture.toInt())
            this@PictureMemoryForm.progressBar.setProgress(millisInFuture.toInt())
        }

        /**
         * Each 100 ms tick sets the bar to the time left, so 90000 of 180000 shows it half full.
         */
        override fun onTick(millisUntilFinished: Long) {
            this@PictureMemoryForm.progressBar.setProgress(millisUntilFinished.toInt())
        }

        override fun onFinish() {
            try {

                // Skipped while finishing, so no views are updated on an activity that is closing.
                if (!this@PictureMemoryForm.isFinishing) {
                    this@PictureMemoryForm.progressBar.setProgress(0)
                    if (!this@PictureMemoryForm.sessionEnded) {
                        this@PictureMemoryForm.onTimeUp()
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Cancels the countdown so it does not keep ticking after the screen is gone.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try {
            timer?.cancel()
        } catch (ex: Exception) {

        }
    }

    /**
     * Grid adapter over the dealt deck that draws each cell face-down and, when the card is open
     * or matched, loads its picture on top.
     */
    inner class PictureAdapter(context: Context?, private val layoutResourceId: Int, data: ArrayList<VocabCard>?) :
        ArrayAdapter<VocabCard>(context!!, layoutResourceId, data!!) {
        private val items: ArrayList<VocabCard>?
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            val holder: ViewHolder
            if (row == null) {
                // The context is cast to Activity to get its inflater, so the adapter must be
                // built with an activity, as setupBoard does.
                val inflater = (context as Activity).getLayoutInflater()
                row = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.imageView = row!!.findViewById(R.id.image)
                // New rows get the square cell size from column_width; recycled rows keep the size
                // set when they were inflated.
                holder.imageView!!.layoutParams.width = column_width
                holder.imageView!!.layoutParams.height = column_width
                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }

            val item: VocabCard = items!![position]
            // The back image is loaded on every bind, so a recycled row that showed a face does
            // not keep it for a face-down card.
            AppUtils.loadImage(
                this@PictureMemoryForm,
                holder.imageView!!,
                R.drawable.unselecteditem2, 150, 150
            )

            if (item.isFavorite || item.isLearned) {
                if(called_from_wadv)
                {

                    // Adventure mode loads images from a remote address built from imageName, with
                    // a User-Agent header, a loading drawable while waiting or on error, and a
                    // 200x200 size.
                    val imgPath = "https://assets.example/e4k_wadv/${item.imageName}.png"
                    val imageResponse =
                        GlideUrl(
                            imgPath,
                            LazyHeaders.Builder()
                                .addHeader("User-Agent","Mozilla/5.0")
                                .build()
                        )
                    val imageOptions = RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .override(200,200)
                    ImageLoader
                        .with(this@PictureMemoryForm)
                        .load(imageResponse)
                        .apply(imageOptions)
                        .into(holder.imageView!!)

                }
                else {
                    // Other modes load the picture by imageName through AppUtils.
                    AppUtils.loadImage(
                        this@PictureMemoryForm,
                        holder.imageView!!, item.imageName, 200, 200
                    )
                }
            }

            return row!!
        }

        init {
            // items holds the same list passed to ArrayAdapter, so positions here match positions
            // in data for this board.
            items = data
        }
    }

    /**
     * Holds the row's image view in the row tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        var imageView: ImageView? = null
    }
}
