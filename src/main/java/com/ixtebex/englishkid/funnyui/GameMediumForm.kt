/*
 * A listen-and-pick picture quiz: each round plays one word's audio and shows four pictures, and
 * the child must tap the picture that matches. onCreate reads the launch extras, loads the word
 * pools and builds one ChoiceBuilder per question word in `rounds`. nextRound then shows the
 * rounds one at a time by advancing `roundIndex`, restarting the shared countdown and binding the
 * pictures. A round ends either through a correct answer in checkAnswer, which moves on after a
 * delay on a worker thread, or through the timer expiring. After the last round, standalone play
 * offers the hard level, while course play needs at least 3 correct rounds to continue to the next
 * course activity or else replays the rounds.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.os.Handler
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import ads.rate.AppUtils
import ads.rate.ChoiceBuilder
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView

class GameMediumForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Read from the "called_from_course" extra; it switches between course mode and standalone
     * topic mode for word loading, timing, scoring and what happens after the last round.
     */
    private var calledFromCourse: Boolean = false
    private var courseId: Int = 0
    private lateinit var courseTitle: String
    private var level: Int = 0

    // Round state
    private lateinit var questionPool: ArrayList<VocabCard>  // Words used as quiz questions
    private lateinit var currentWord: VocabCard
    private lateinit var choicePool: ArrayList<VocabCard>    // Words used to fill up choices
    /**
     * True only in course mode when the course had fewer than 4 words and choicePool was padded
     * with repeats; rounds are then built with fillChoicesUnfiltered.
     */
    private var usingFillerWords: Boolean = false
    /**
     * One ChoiceBuilder per word in questionPool, in the same order; in course mode each also
     * records, through its enabled flag, whether that round was answered correctly.
     */
    private lateinit var rounds: ArrayList<ChoiceBuilder>
    /**
     * Starts at -1 so the first nextRound call increments it to 0 before any rounds[roundIndex]
     * access.
     */
    private var roundIndex: Int = 0
    private var correctCount: Int = 0          // Success count
    /**
     * Set on a correct answer and cleared by nextRound; while set, imgPic_Click ignores taps so
     * the solved round cannot be reselected.
     */
    private var answerLocked: Boolean = false  // Did the user select the right choice?
    private var roundAnswered: Boolean = false
    private lateinit var topicStr: String
    /**
     * Computed only in course mode at the end of the rounds, and read by the course Next button to
     * choose between moving on and replaying.
     */
    private var passed: Boolean = false  // True if user answered 3 or more question correctly

    // UI
    private lateinit var infoText: TextView
    private lateinit var scoreView: TextView
    private lateinit var listenButton: ImageButton
    private lateinit var pictureButton1: ImageButton
    /**
     * Internal rather than private so HideInfoRunnable can hide it after the hide animation.
     */
    internal lateinit var infoLayout: RelativeLayout
    private lateinit var pictureButton2: ImageButton
    private lateinit var pictureButton3: ImageButton
    private lateinit var pictureButton4: ImageButton
    private lateinit var progressBar: ProgressBar
    private lateinit var lionImage: ImageView
    private lateinit var lionImage2: ImageView
    private lateinit var checkButton: Button
    private lateinit var nextButton: Button
    /**
     * The picture tapped last, passed to checkAnswer by the Check button; it stays null until a
     * picture is tapped.
     */
    private var selectedView: View? = null
    /**
     * Replaced by a new player for every sound effect and word playback.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var courseResultLayout: RelativeLayout

    // Timer
    private var adShown: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Overwritten in onCreate with 120000 ms in course mode or 90000 ms otherwise; the countdown
     * covers a single round, because nextRound starts it again for every round.
     */
    private var roundDurationMs: Int = 60000  // Round duration in game
    /**
     * Passed to QuestionTimer as the tick interval in milliseconds, so the bar is updated about
     * every 100 ms; the bar's maximum comes from the duration instead.
     */
    private val progressMax: Int = 100

    // Text
    private var localeCode = "en"
    private var guideText: String = ""
    private var checkText = ""

    //ADS
    private var adView: AdView? = null
    /**
     * Null until a load succeeds, and cleared again once the ad shows or fails, so each loaded ad
     * is shown at most once.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Starts an asynchronous load whose callback stores the ad or clears the field. Errors at call
     * time, including a missing ads class, are swallowed so the quiz runs without ads.
     */
    private fun loadInterstitial() {
        try {
            val adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                AppUtils.getInterstitialAdUnitId(),
                adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Handle the error
                        interstitialAd = null
                    }

                    override fun onAdLoaded(interstitial: InterstitialAd) {
                        interstitialAd = interstitial
                    }
                })
        } catch (ex: NoClassDefFoundError) {

        } catch (ex: Exception) {

        }
    }

    /**
     * Creates a banner, adds it to the container and requests an ad. The listener keeps the banner
     * visible on success and removes it from the layout flow on failure. If setup throws after the
     * view exists, the banner is hidden instead.
     */
    private fun loadBannerAd() {
        try {
            val layout = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            }
            adView!!.visibility = View.VISIBLE
            layout.addView(adView)

            val adRequest: AdRequest = AdRequest.Builder().build()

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
     * Chooses the next step of the course by level and course id. At level 0, courses outside the
     * level-0 quiz list go to PictureMemoryForm with 6 words, and the rest go to
     * DescribingQuizForm quiz 1. At level 1, every course goes to MatchGameNewForm. At level 2,
     * courses outside the describing list go to WordGameForm, and the rest go to
     * DescribingQuizForm. Any other level leaves the intent null, so nothing opens. NO_HISTORY
     * keeps those screens out of the back stack.
     */
    private fun openNextActivity() {
        var intent: Intent? = null
        if (level == 0) {
            if (!AppUtils.getLevel0QuizCourseIds().contains(courseId)) {
                intent = Intent(this, PictureMemoryForm::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("level", level)
                intent.putExtra("called_from_course", true)
                intent.putExtra("course_id", courseId)
                intent.putExtra("words_count", 6)
                intent.putExtra("course_title", courseTitle)
            } else {
                intent = Intent(this, DescribingQuizForm::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("level", 0)
                intent.putExtra("course_id", courseId)
                intent.putExtra("course_title", courseTitle)
                intent.putExtra("quiz_id", 1)
                intent.putExtra("next_form", 1)
            }
        } else if (level == 1) {
            intent = Intent(this, MatchGameNewForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("level", level)
            intent.putExtra("called_from_course", true)
            intent.putExtra("course_id", courseId)
            intent.putExtra("words_count", 6)
            intent.putExtra("course_title", courseTitle)
        } else if (level == 2) {
            if (!AppUtils.getDescribingCourseIds().contains(courseId)) {
                intent = Intent(this, WordGameForm::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("called_from_course", true)
                intent.putExtra("course_id", courseId)
                intent.putExtra("course_title", courseTitle)
            } else {
                intent = Intent(this, DescribingQuizForm::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("level", level)
                intent.putExtra("course_id", courseId)
                intent.putExtra("course_title", courseTitle)
                intent.putExtra("quiz_id", 1)
                intent.putExtra("next_form", 1)
            }
        }
        if (intent == null) return
        startActivity(intent)
    }

    /**
     * Back simply closes the quiz, the same as the on-screen back buttons.
     */
    override fun onBackPressed() {
        exitForm()
    }

    /**
     * Replays the course after a failed attempt. It resets the counters, reshuffles the questions
     * and rebuilds every ChoiceBuilder, so the enabled flags from the failed pass are discarded.
     * nextRound then starts again at index 0.
     */
    private fun restartRounds() {
        roundIndex = -1
        correctCount = 0
        roundAnswered = false
        passed = false

        // Stops any countdown still running before the rounds are rebuilt; nextRound starts it
        // again for the first round.
        countDownTimer!!.cancel()
        //--- Rebuild rounds
        Collections.shuffle(questionPool)
        rounds.clear()
        var choiceBuilder: ChoiceBuilder
        val roundCount: Int = questionPool.size
        for (i in 0 until roundCount) {
            // Reshuffled for every round so that the distractor pictures and their positions
            // differ between rounds.
            Collections.shuffle(choicePool)
            currentWord = questionPool[i]
            choiceBuilder = ChoiceBuilder()
            if (calledFromCourse && usingFillerWords)
                // Padded pools contain repeated words, which is why the unfiltered fill is used in
                // that case.
                choiceBuilder.fillChoicesUnfiltered(4, choicePool, currentWord) //--- Course has fewer words than choices
            else
                choiceBuilder.fillChoices(4, choicePool, currentWord)
            rounds.add(choiceBuilder)
        }
        nextRound()
    }

    /**
     * Prepares the course result pane hidden. It binds btnCourseNext to nextButton, auto-sizes its
     * text between 12 and 25 sp in 1 sp steps, and routes its clicks to onClick.
     */
    private fun initCourseResultViews() {
        courseResultLayout = findViewById<View>(R.id.relCourseResult) as RelativeLayout
        courseResultLayout.visibility = View.INVISIBLE
        var textView = findViewById<View>(R.id.textLargeMsg) as TextView
        textView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textView = findViewById<View>(R.id.textSmallMsg) as TextView
        textView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        val button = findViewById<View>(R.id.btnCourseNext) as Button
        nextButton = button
        button.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(nextButton, 12, 25, 1, TypedValue.COMPLEX_UNIT_SP)
        nextButton.setOnClickListener(this)
    }

    /**
     * Shows the course verdict. On success it shows a cup, a green Continue button, clapping,
     * confetti and a stored progress update. On failure it shows a sad face, a red Try Again
     * button and the rule of 3 correct answers. In both cases it bounces the result image.
     */
    private fun showCourseResult(success: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        val res = R.drawable.wincup
        if (success) {
            AppUtils.loadImage(
                this,
                findViewById<View>(R.id.imgCourseResult) as ImageView,
                res, 200, 200
            )
            // Kept hidden so the button appears only when its bounce-in starts, 3 s after the
            // verdict, giving the celebration time to play.
            nextButton.visibility = View.INVISIBLE
            nextButton.setBackgroundResource(R.drawable.button_bgr_green)
            nextButton.text = AppUtils.getContinueText(this.localeCode)
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    YoYo.with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(1000)
                        .onStart { nextButton.visibility = View.VISIBLE }
                        .repeat(0)
                        .playOn(nextButton)
                }
            }, 3000)

            (findViewById<View>(R.id.textLargeMsg) as TextView).text = AppUtils.getSuccessText(this.localeCode)
            (findViewById<View>(R.id.textSmallMsg) as TextView).text = ""
            (findViewById<View>(R.id.textLargeMsg) as TextView).setTextColor(
                Color.rgb(
                    46,
                    198,
                    70
                )
            )
            mediaPlayer = MediaPlayer.create(this, R.raw.clapping)
            AppUtils.playSound((mediaPlayer)!!)
            // Progress is written only when this course lies beyond the stored index for its
            // level. For example, a stored index of 4 with courseId 5 sets the scene value, while
            // replaying course 3 changes nothing.
            when (level) {
                0 -> {
                    val index = UserPrefs.getPreschoolers(this)
                    if (courseId > index)
                        UserPrefs.setPreschoolersScene(this, 1)
                }
                1 -> {
                    val index = UserPrefs.getPreschool(this)
                    if (courseId > index)
                        UserPrefs.setPreschoolScene(this, 1)
                }
                2 -> {
                    val index = UserPrefs.getVocabCourse(this)
                    if (courseId > index)
                        UserPrefs.setVocabCourseScene(this, 2)
                }
            }
            val konfettiView =
                findViewById<View>(R.id.viewKonfetti) as KonfettiView
            AppUtils.showKonfetti(konfettiView)

        } else {
            AppUtils.loadImage(
                this,
                findViewById<View>(R.id.imgCourseResult) as ImageView,
                R.drawable.wrongface2, 200, 200
            )
            nextButton.setBackgroundResource(R.drawable.button_bgr_red)
            nextButton.text = AppUtils.getTryAgainText(this.localeCode)
            (findViewById<View>(R.id.textLargeMsg) as TextView).text = "FAIL"
            (findViewById<View>(R.id.textSmallMsg) as TextView).text =
                "You must answer at least 3 questions correctly.\n Come on!"

            (findViewById<View>(R.id.textLargeMsg) as TextView).setTextColor(
                Color.rgb(
                    215,
                    20,
                    27
                )
            )
            mediaPlayer = MediaPlayer.create(this, R.raw.fail)
            AppUtils.playSound((mediaPlayer)!!)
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
     * Moves the quiz forward by one round. It first resets the lion pictures and the answer lock,
     * then either loads the next round or finishes. For a new round it hides the info pane, shows
     * the guide 500 ms later, restarts the countdown, binds the four pictures and plays the word
     * after a delay.
     */
    private fun nextRound() {
        courseResultLayout.visibility = View.INVISIBLE
        lionImage.visibility = View.VISIBLE
        lionImage2.visibility = View.INVISIBLE

        answerLocked = false

        // With 5 rounds this branch runs for roundIndex -1 through 3 and shows rounds 0 to 4; once
        // roundIndex is 4, the else branch ends the quiz.
        if (roundIndex < (rounds.size - 1)) {
            roundAnswered = false
            showInfoPane(-1, false, "")
            val handler = Handler()
            handler.postDelayed(object : Runnable {
                override fun run() {
                    showInfoPane(
                        2,
                        true,
                        this@GameMediumForm.guideText
                    )
                }
            }, 500)

            // Incremented before bindRoundOptions and the delayed audio, since both read
            // rounds[roundIndex].
            roundIndex++
            countDownTimer!!.start()
            bindRoundOptions()
            Thread(Runnable { delayThenPlayAudio(this) }).start()
        }
        else {
            if (!calledFromCourse) {
                showFinishedDialog()
            }
            else {
                passed = true
                var mCheck = 0
                // Counts the rounds flagged by checkAnswer in course mode, rather than
                // correctCount. For example, 2 correct out of 5 fails and 3 passes.
                for (fill in rounds) {
                    if (fill.isEnabled) mCheck++
                }
                if (mCheck < 3) passed = false
                showCourseResult(passed)
            }
        }

    }

    /**
     * Runs on a worker thread: it sleeps 1 s so the pictures finish animating in, then plays the
     * answer word on the UI thread. roundIndex is read when the sound plays, not when the thread
     * starts.
     */
    private fun delayThenPlayAudio(activity: GameMediumForm) {
        try {
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        activity.runOnUiThread {
            mediaPlayer = MediaPlayer()
            AppUtils.playWordSound(
                this,
                rounds[roundIndex].getAnswer()!!,
                null,
                mediaPlayer!!
            )
        }
    }

    /**
     * Loads the current round's four choice pictures at 180x180, clears their highlights and tags
     * every picture "0". It then tags with "1" only the first picture whose word equals the answer
     * word, ignoring case, because each later test sits in an else branch. checkAnswer uses that
     * tag to decide correctness. The round requires getChoices() to hold at least 4 entries.
     */
    private fun bindRoundOptions() {
        AppUtils.loadImage(
            this,
            pictureButton1,
            rounds[roundIndex].getChoices()!![0].imageName, 180, 180
        )
        AppUtils.loadImage(
            this,
            pictureButton2,
            rounds[roundIndex].getChoices()!![1].imageName, 180, 180
        )
        AppUtils.loadImage(
            this,
            pictureButton3,
            rounds[roundIndex].getChoices()!![2].imageName, 180, 180
        )
        AppUtils.loadImage(
            this,
            pictureButton4,
            rounds[roundIndex].getChoices()!![3].imageName, 180, 180
        )
        pictureButton1.setBackgroundColor(0)
        pictureButton2.setBackgroundColor(0)
        pictureButton3.setBackgroundColor(0)
        pictureButton4.setBackgroundColor(0)
        pictureButton1.tag = "0"
        pictureButton2.tag = "0"
        pictureButton3.tag = "0"
        pictureButton4.tag = "0"

        var mLocale = Locale.ROOT
        var word1: String
        var word2: String

        word1 = rounds[roundIndex].getChoices()!![0].getWord().lowercase(mLocale)
        word2 = rounds[roundIndex].getAnswer()!!.getWord().lowercase(mLocale)
        //---mark correct rounds answers
        if (word1.equals(word2, ignoreCase = true))
            pictureButton1.tag = "1"
        else {
            word1 = rounds[roundIndex].getChoices()!![1].getWord().lowercase(mLocale)
            word2 = rounds[roundIndex].getAnswer()!!.getWord().lowercase(mLocale)
            if (word1.equals(word2, ignoreCase = true))
                pictureButton2.tag = "1"
            else {
                word1 = rounds[roundIndex].getChoices()!![2].getWord().lowercase(mLocale)
                word2 = rounds[roundIndex].getAnswer()!!.getWord().lowercase(mLocale)
                if (word1.equals(word2, ignoreCase = true))
                    pictureButton3.tag = "1"
                else {
                    word1 = rounds[roundIndex].getChoices()!![3].getWord().lowercase(mLocale)
                    word2 = rounds[roundIndex].getAnswer()!!.getWord().lowercase(mLocale)
                    if (word1.equals(word2, ignoreCase = true))
                        pictureButton4.tag = "1"
                }
            }
        }
        // Check stays hidden until a picture is tapped in imgPic_Click.
        checkButton.visibility = View.INVISIBLE

        // The pictures bounce in from alternating sides: right, left, right, left.
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(pictureButton1)

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(pictureButton2)

        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(pictureButton3)

        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(pictureButton4)
    }

    /**
     * Shows or hides the info pane. Mode 0 uses the success background, mode 1 the wrong
     * background and mode 2 the info background. Any other mode with show=true returns without
     * animating, after the text and visibility have already been applied. When hiding, the mode is
     * ignored and the pane becomes invisible only once the hide animation ends.
     */
    private fun showInfoPane(mode: Int, show: Boolean, msg: String) {
        var mComposer: YoYo.AnimationComposer?
        if (show) {
            infoText.text = msg
            infoLayout.visibility = View.VISIBLE
            when (mode) {
                0 -> {
                    infoLayout.setBackgroundResource(R.drawable.success_pane)
                    mComposer = YoYo.with(AppUtils.getShowTechnique())
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                }
                1 -> {
                    infoLayout.setBackgroundResource(R.drawable.wrong_pane)
                    mComposer = YoYo.with(AppUtils.getShowTechnique())
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                }
                2 -> {
                    infoLayout.setBackgroundResource(R.drawable.info_pane)
                    mComposer = YoYo.with(AppUtils.getShowTechnique())
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                }
                else -> return
            }
        } else {
            mComposer = YoYo.with(AppUtils.getHideTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(400)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        // Visibility is changed after the animation ends so that the pane stays on
                        // screen while it animates out.
                        Handler().post(HideInfoRunnable(this@GameMediumForm))
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
        }
        mComposer.playOn(infoLayout)
    }

    /**
     * Does anything only when an ad is loaded. The next course activity is opened from the dismiss
     * or failed-to-show callbacks, after a new ad load is queued, so the ad is never skipped past.
     */
    private fun showAdThenNext() {
        if (interstitialAd != null) {
            interstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }

                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    loadInterstitial()
                    openNextActivity()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    loadInterstitial()
                    openNextActivity()
                }
            })
            interstitialAd!!.show(this)
        }
    }

    /**
     * Timeout path: the round is left unanswered, so in course mode it does not count toward the 3
     * needed to pass.
     */
    private fun advanceAfterTimeout() {
        nextRound()
    }

    /**
     * Shows the persisted total score, which checkAnswer raises by 3 for each correct answer.
     */
    private fun updateScore() {
        scoreView.text = UserPrefs.getScore(this).toString()
    }

    /**
     * End of standalone play. Yes closes this quiz and starts GameHardForm with the same "Topic"
     * extra, while No just closes it. The dialog is skipped if the activity is already finishing.
     */
    private fun showFinishedDialog() {
        if (!isFinishing) {
            val dialog = AppUtils.showYesNoDialog(
                this,
                "English 4 kids",
                "You've finished this test.\nWould you like to test the next level?", 160
            )
            val btnYES = dialog.findViewById<Button>(R.id.btnYES)
            btnYES.setOnClickListener { view ->
                //---go to the hard level
                finish()
                val intent = Intent(this, GameHardForm::class.java)
                intent.putExtra("Topic", topicStr)
                startActivity(intent)
                dialog.dismiss()
            }
            val btnClose = dialog.findViewById<Button>(R.id.btnNO)
            btnClose.setOnClickListener { view ->
                dialog.dismiss()
                finish()
            }
        }
    }

    /**
     * Checks the selected picture.
     * On a correct answer stops the timer and schedules the next round.
     */
    private fun checkAnswer(view: View?) {
        try {

            // The button is hidden again whatever the result; it reappears only when another
            // picture is tapped.
            checkButton.visibility = View.INVISIBLE

            // When no picture has been selected, view is null and its tag renders as "null", so
            // the wrong-answer branch runs; its background call then does nothing.
            if (view?.tag.toString().equals("1", ignoreCase = true)) {
                // Locks the round so later taps cannot change the highlighted answer before the
                // next round loads.
                answerLocked = true
                lionImage.visibility = View.INVISIBLE
                lionImage2.visibility = View.VISIBLE
                YoYo.with(Techniques.Swing)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(lionImage2)

                view?.setBackgroundColor(Color.rgb(181, 255, 190))
                val konfettiView = findViewById<View>(R.id.viewKonfetti) as KonfettiView
                AppUtils.showKonfetti(this, konfettiView, view!!)
                mediaPlayer = MediaPlayer.create(this, R.raw.correct)
                AppUtils.playSound(mediaPlayer!!)
                // Awards 3 score points and 3 saved coins per correct answer; the end-of-course
                // check relies on the round flags rather than on this count.
                correctCount++
                UserPrefs.addScore(this, 3)
                //---increase total xp
                val totalxP = AppUtils.getCoins()
                AppUtils.setCoins(totalxP + 3)
                AppUtils.saveCoins(this)

                showInfoPane(0, true, rounds[roundIndex].getAnswer()!!.getWord())
                // Standalone play records the solved word in the progress database under the
                // lowercased topic and "6", and onCreate later reorders questions using these
                // records. Course play instead flags the round for the pass count in nextRound.
                if (!calledFromCourse) {
                    val repository = AppUtils.getProgressDatabase()
                    repository?.insertWord(
                        rounds[roundIndex].getAnswer()!!,
                        topicStr.lowercase(),
                        "6"
                    )
                } else
                    rounds[roundIndex].setEnabled(true)

                // Stops the countdown so it cannot expire and advance a second time while the
                // delayed advance is pending.
                countDownTimer!!.cancel()
                updateScore()
                Thread(Runnable { afterCorrectAnswer(this) }).start()
            } else {
                // A wrong pick only tints that picture and plays a note; the round stays open and
                // the timer keeps running, so the child can try again.
                view?.setBackgroundColor(Color.rgb(255, 198, 192))
                mediaPlayer = MediaPlayer.create(this, R.raw.piano_do)
                AppUtils.playSound(mediaPlayer!!)
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Runs on a worker thread: it waits 1.5 s so the success pane, confetti and sound can play,
     * then advances on the UI thread. If interrupted, it only logs the interruption and advances
     * anyway.
     */
    private fun delayThenAdvance(activity: GameMediumForm) {
        try {
            Thread.sleep(1500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        activity.runOnUiThread { nextRound() }
    }

    private fun afterCorrectAnswer(activity: GameMediumForm) {
        delayThenAdvance(activity)
    }

    /**
     * Replays the current round's answer word on a new player whenever the speaker button is
     * tapped; any error is swallowed.
     */
    fun imgListen_Click(v: View) {
        try {
                mediaPlayer = MediaPlayer()
                AppUtils.playWordSound(
                    this,
                    rounds[roundIndex].getAnswer()!!,
                    null,
                    mediaPlayer!!
                )
        } catch (ex: Exception) {

        }
    }

    /**
     * Selects a picture without judging it. It ignores taps once the round is solved, clears all
     * four highlights, borders the tapped picture, remembers it for checkAnswer and reveals Check.
     */
    fun imgPic_Click(v: View) {
        try {

            if (answerLocked) return
            pictureButton1.setBackgroundColor(0)
            pictureButton2.setBackgroundColor(0)
            pictureButton3.setBackgroundColor(0)
            pictureButton4.setBackgroundColor(0)
            v.setBackgroundResource(R.drawable.image_border)
            selectedView = v

            checkButton.visibility = View.VISIBLE

            YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .playOn(v)
        } catch (ex: Exception) {

        }
    }

    /**
     * Sets up everything from the launch extras, which must be present. Course mode needs
     * course_id and course_title and gets 2-minute rounds, while standalone mode needs Topic and
     * gets 90-second rounds. It then loads the word pools, builds the rounds, creates the timer
     * and starts the first round before any ads are requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_game_medium)

        level = intent.extras!!.getInt("level")

        topicStr = ""
        if (intent.extras!!.containsKey("called_from_course"))
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")

        if (calledFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
            roundDurationMs = 60_000 * 2
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
            roundDurationMs = 90_000
        }
        AppUtils.setupActivity(this)
        localeCode = UserPrefs.getLanguage(this)
        loadLocalizedTexts()

        scoreView = findViewById<View>(R.id.score) as TextView
        scoreView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        infoText = findViewById<View>(R.id.txtInfo1) as TextView
        infoText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(infoText, 12, 40, 1, TypedValue.COMPLEX_UNIT_SP)

        listenButton = findViewById<View>(R.id.imgListen) as ImageButton
        AppUtils.loadImage(
            this,
            listenButton,
            R.drawable.sound_2, 150, 150
        )
        pictureButton1 = findViewById<View>(R.id.imgPic1) as ImageButton
        pictureButton2 = findViewById<View>(R.id.imgPic2) as ImageButton
        pictureButton3 = findViewById<View>(R.id.imgPic3) as ImageButton
        pictureButton4 = findViewById<View>(R.id.imgPic4) as ImageButton
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar
        infoLayout = findViewById<View>(R.id.relInfo) as RelativeLayout
        lionImage = findViewById<View>(R.id.imgLionBaby) as ImageView
        AppUtils.loadImage(
            this,
            lionImage,
            R.drawable.lion_baby, 200, 200
        )
        lionImage2 = findViewById<View>(R.id.imgLionBaby2) as ImageView
        AppUtils.loadImage(
            this,
            lionImage2,
            R.drawable.lion_baby_2, 200, 200
        )
        checkButton = findViewById<View>(R.id.btnCheck) as Button
        checkButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        checkButton.setOnClickListener(this)
        checkButton.text = checkText
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<View>(R.id.relBack).setOnClickListener(this)

        val textView = findViewById<TextView>(R.id.form_title)
        textView.typeface = FontLoader.getTypeface(
            "fonts/Dosis-Bold.ttf",
            this
        )
        var sTitle: String? = null
        if (!calledFromCourse) {
            // A Topic of "-" gets the plain "Medium" title; any other value must name a
            // VocabularyCategory constant, or valueOf throws.
            sTitle =
                if (topicStr != "-") {
                    val topic = VocabularyCategory.valueOf(topicStr)
                    AppUtils.getTopicTitle(topic, localeCode)
                } else {
                    "Medium"
                }
        } else sTitle = intent.extras!!.getString("course_title")
        textView.text = sTitle

        listenButton.setOnClickListener { view -> imgListen_Click(view) }
        pictureButton1.setOnClickListener { view -> imgPic_Click(view) }
        pictureButton2.setOnClickListener { view -> imgPic_Click(view) }
        pictureButton3.setOnClickListener { view -> imgPic_Click(view) }
        pictureButton4.setOnClickListener { view -> imgPic_Click(view) }

        initCourseResultViews()

        roundIndex = -1
        correctCount = 0
        roundAnswered = false
        passed = false
        if (!calledFromCourse) {
            choicePool = AppUtils.getTopicWords(
                this,
                topicStr
            )
            questionPool = AppUtils.getTopicWords(
                this,
                topicStr
            )
        } else {
            if (level == 0) {
                choicePool = AppUtils.getLevel0CourseWords(this, courseId)
                questionPool = AppUtils.getLevel0CourseWords(this, courseId)
            } else {
                choicePool = AppUtils.getCourseWords(this, courseId)
                questionPool = AppUtils.getCourseWords(this, courseId)
            }
            // Courses with fewer than 4 words are padded by cycling through questionPool until the
            // pool holds 4 words. For example, [a, b] becomes [a, b, a, b], and a single word a
            // becomes [a, a, a, a].
            val QUESTION_COUNT = 4
            usingFillerWords = false
            if (choicePool.size < QUESTION_COUNT) {
                usingFillerWords = true
                var otherSize: Int = QUESTION_COUNT - choicePool.size
                var fillIndex = 0
                while (otherSize > 0) {
                    val filler = questionPool[fillIndex]
                    choicePool.add(filler)
                    fillIndex++
                    if (fillIndex >= questionPool.size)
                        fillIndex = 0
                    otherSize--
                }
            }
        }

        rounds = ArrayList<ChoiceBuilder>()

        var choiceBuilder: ChoiceBuilder

        // Standalone play then reorders the shuffled questions with AppUtils.reorderCards, using
        // the words checkAnswer previously recorded for this topic. If the database is missing or
        // fails, the order stays shuffled.
        Collections.shuffle(questionPool)
        if (!calledFromCourse) {
            try {
                val repository = AppUtils.getProgressDatabase()!!
                val str = topicStr.trim().lowercase()
                var rWordList: ArrayList<String> = repository.getWords(
                    str,
                    "6"
                )
                questionPool =
                    AppUtils.reorderCards(
                        rWordList,
                        questionPool
                    )
            } catch (ignored: Exception) {

            }
        }

        // One round is built per question word, so the number of rounds equals the size of the
        // question pool.
        val roundCount: Int = questionPool.size
        for (i in 0 until roundCount) {
            Collections.shuffle(choicePool)
            currentWord = questionPool[i]
            choiceBuilder = ChoiceBuilder()
            if (calledFromCourse && usingFillerWords)
                choiceBuilder.fillChoicesUnfiltered(4, choicePool, currentWord) //--- Course has fewer words than choices
            else
                choiceBuilder.fillChoices(4, choicePool, currentWord)
            rounds.add(choiceBuilder)
        }


        // Created once and restarted by each nextRound; with 90000 ms and a 100 ms interval, the
        // bar drains from 90000 toward 0 over one round.
        countDownTimer = QuestionTimer(roundDurationMs.toLong(), progressMax.toLong())
        updateScore()
        nextRound()

        //ADS
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitial()
        }

    }

    /**
     * Only finishes the activity; the countdown is cancelled later, in onDestroy.
     */
    private fun exitForm() {
        finish()
    }

    /**
     * The keys and defaults are parallel lists, and the returned texts come back in the same
     * order: index 0 is the guide text and index 1 is the Check label.
     */
    private fun loadLocalizedTexts() {
        val keys = arrayListOf(
            "guide",
            "check"
        )
        val defaults = arrayListOf(
            "Listen & Pick the right image",
            "Check"
        )
        val localTexts = AppUtils.loadLocalizedStrings(this, FILE_LOCALIZATION, localeCode, keys, defaults)
        guideText = localTexts[0]
        checkText = localTexts[1]
    }

    /**
     * An inner class, so it can drive this activity's progressBar. The bar's maximum is the round
     * length in milliseconds, and each tick sets the remaining time, so the bar empties as the
     * round runs out.
     */
    private inner class QuestionTimer(milliseconds: Long, intervalMs: Long) :
        CountDownTimer(milliseconds, intervalMs) {
        init {
            progressBar.max = milliseconds.toInt()
            progressBar.progress = milliseconds.toInt()
        }

        /**
         * On expiry it empties the bar and advances, unless the activity is finishing or adShown
         * is set.
         */
        override fun onFinish() {
            // When the user does not answer, move to the next round
            try {
                if (!isFinishing) {
                    progressBar.progress = 0
                    if (!adShown) {
                        advanceAfterTimeout()
                    }
                }
            } catch (_: Exception) {
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Routes clicks from the back buttons, Check and the course result button. A passed course
     * moves on, through an interstitial when one is loaded, while a failed one replays all rounds
     * in place.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.relBack, R.id.backbutton -> {
                exitForm()
                return
            }
            R.id.btnCheck -> {
                checkAnswer(selectedView)
                return
            }
            R.id.btnCourseNext -> {
                if (passed) {
                if (interstitialAd != null)
                    showAdThenNext()
                else
                    openNextActivity()
                }
                else
                    restartRounds()
                return
            }
        }
    }

    /**
     * Releases the banner and cancels the countdown so that onFinish cannot call nextRound on a
     * destroyed activity.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
        try {
            if (countDownTimer != null)
                countDownTimer!!.cancel()
        } catch (ignored: Exception) {

        }
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()

    }

    companion object {
        /**
         * Localization file read by loadLocalizedTexts for the guide and Check texts.
         */
        private val FILE_LOCALIZATION: String = "localization/game_easy_form.txt"
    }
}
