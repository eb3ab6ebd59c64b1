/*
 * A nine-picture vocabulary quiz screen: each round names an English word, and the player taps the
 * image that matches it before a countdown runs out. onCreate decides between course mode and
 * topic mode from the intent extras, loads the word lists, and builds one ChoiceBuilder round per
 * question. nextQuestion then drives a loop: showQuestion fills the buttons, QuizTimer drains the
 * bar, and either answer_click or onTimeUp shows feedback, cancels the timer and disables the
 * options. The next-word button then calls nextQuestion again. Topic mode ends with a play-again
 * dialog, and course mode ends with a pass or fail panel based on how many rounds were answered
 * correctly.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import ads.rate.VocabularyCategory
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import java.util.Locale

import nl.dionsegijn.konfetti.KonfettiView

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ChoiceBuilder
import ads.rate.UserPrefs
import ads.rate.VocabCard

/**
 * Every clickable view on the screen routes through this activity's single onClick, which
 * dispatches on the view id.
 */
class PicturePickForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var wordText: TextView
    private lateinit var scoreText: TextView
    private lateinit var pic1Button: ImageButton
    private lateinit var pic2Button: ImageButton
    private lateinit var pic3Button: ImageButton
    private lateinit var pic4Button: ImageButton
    private lateinit var pic5Button: ImageButton
    private lateinit var pic6Button: ImageButton
    private lateinit var pic7Button: ImageButton
    private lateinit var pic8Button: ImageButton
    private lateinit var pic9Button: ImageButton
    private lateinit var resultText: TextView
    private lateinit var timerBar: ProgressBar
    private lateinit var overlayLayout: RelativeLayout
    private lateinit var starImage: ImageView
    /**
     * Built once in onCreate after timeLimit is final, started for each question, and cancelled on
     * answer, time-out, restart and destroy. The !! uses elsewhere rely on onCreate having created
     * it.
     */
    private var timer            : QuizTimer? = null
    /**
     * The 10-second default never takes effect, because onCreate always overwrites it: 120000 ms
     * in course mode and 90000 ms in topic mode.
     */
    private var timeLimit        : Int = 10 * 1000
    /**
     * The progress bar is updated every 100 ms, so a 90000 ms topic round gives about 900 ticks.
     */
    private val tickMillis        = 100
    private var wordHandler: Handler? = null
    private var animHandler: Handler? = null
    private var delayHandler: Handler? = null
    private var courseId          = 0
    private var courseTitle       = ""
    private var fromCourse        = false
    private lateinit var courseResultLayout : RelativeLayout
    private lateinit var courseNextButton   : Button
    /**
     * Decides what btnCourseNext does. When true, it opens the next course game; when false, it
     * restarts this quiz.
     */
    private var coursePassed        = false
    /**
     * Set only when the course option pool had to be padded with repeated words. It then switches
     * round building to fillChoicesUnfiltered.
     */
    private var courseRepeatsAdded  = false
    /**
     * Replaced by a new MediaPlayer for every sound this screen plays.
     */
    private lateinit var player     : MediaPlayer
    private var adView              : AdView? = null
    private var marqueeText         : TextView? = null

    private var topic = ""
    /**
     * Holds the count returned by AppUtils.getWordCount for the topic. Progress is compared
     * against this target.
     */
    private var topicId = 0
    /**
     * True while the progress database's stored count for this topic has not yet reached topicId.
     * The first correct answer that makes them equal clears it and shows the marquee.
     */
    private var topicPending = false

    /**
     * Starts at -1 so that the first nextQuestion increments it to 0, the index of the first
     * round.
     */
    private var currentIndex      = -1
    private var correctCount      = 0
    private var answered          = false
    /**
     * Questions are asked in this order. rounds[i] is always built from questions[i], so both
     * lists share the same index.
     */
    private lateinit var questions: ArrayList<VocabCard>
    /**
     * The source of the nine choices per round. It is reshuffled before each round is built.
     */
    private lateinit var optionPool: ArrayList<VocabCard>
    private lateinit var rounds   : ArrayList<ChoiceBuilder>
    private lateinit var currentWord: VocabCard

    // ── Timer ─────────────────────────────────────────────────────────────────
    private inner class QuizTimer(millis: Long, interval: Long) : CountDownTimer(millis, interval) {
        /**
         * Sets both max and progress to the full duration so the bar starts full and drains to
         * zero. At most 120000 fits easily in an Int.
         */
        init { timerBar.max = millis.toInt(); timerBar.progress = millis.toInt() }

        override fun onTick(millisUntilFinished: Long) {
            timerBar.progress = millisUntilFinished.toInt()
        }

        /**
         * The isFinishing check keeps the UI from being updated on a closing screen. Any exception
         * thrown here is swallowed.
         */
        override fun onFinish() {
            try {
                if (!isFinishing) { // 1. الحماية الأساسية: تأكد أن الشاشة لا تزال مفتوحة
                    timerBar.progress = 0
                    if (!answered) {
                        onTimeUp()
                    }
                }
            } catch (e: Exception) {
                // إذا انهار التطبيق هنا لأي سبب، سيتم التقاط الخطأ بصمت
            }
        }
    }

    /**
     * Runs the same feedback sequence as a wrong answer, but with the time-over text and the fail
     * sound. No score is added, and updateScore only refreshes the display.
     */
    private fun onTimeUp() {
        showTimeOverFeedback()
        try {
            findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE
            YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(700L).repeat(0).playOn(resultText)
            // The coin container is hidden first, then animated back in after 500 ms. It is made
            // visible again at the animation's start, so it reappears after the result text
            // begins.
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(500L).repeat(0).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) { Handler(Looper.getMainLooper()).post { findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE } }
                    override fun onAnimationEnd(animation: Animator)   {}
                    override fun onAnimationCancel(animation: Animator)  {}
                    override fun onAnimationRepeat(animation: Animator) {}
                }).playOn(findViewById(R.id.coinbonusContainer))
            }, 500L)
        } catch (_: Exception) {}
        // showTimeOverFeedback has already set the star to GONE, so animateStar skips the rotation
        // here and only raises the coin container.
        animateStar()
        findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
        overlayLayout.visibility = View.VISIBLE
        marqueeText?.visibility = View.INVISIBLE
        player = MediaPlayer.create(this, R.raw.fail)
        AppUtils.playSound(player)
        timer!!.cancel()
        updateScore()
        disableOptions()
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_picturepick)

        topic            = ""
        // A missing "called_from_course" key counts as topic mode. extras!! still requires the
        // intent to carry a bundle in either mode.
        fromCourse       = intent.extras!!.containsKey("called_from_course") && intent.extras!!.getBoolean("called_from_course")
        if (fromCourse) {
            courseId    = intent.extras!!.getInt("course_id")
            // Course mode requires "course_title" to be present, and topic mode below requires
            // "Topic". A missing value fails on the !!.
            courseTitle = intent.extras!!.getString("course_title")!!
            timeLimit   = 120000
        } else {
            topic       = intent.extras!!.getString("Topic")!!
            timeLimit   = 90000
        }
        AppUtils.setupActivity(this)
        currentIndex   = -1
        correctCount   = 0
        topicPending   = false

        // A topic of "-" skips progress tracking entirely, and the title falls back to the generic
        // text.
        if (!fromCourse && !topic.equals("-", true)) {
            topicId = AppUtils.getWordCount(this, topic)
            topicPending = true
            // If the database already holds as many words for this topic as topicId, nothing is
            // pending, so the marquee is never re-shown during this session.
            if (topicId == AppUtils.getProgressDatabase()?.getWordCount("13", topic.lowercase(Locale.ROOT))) {
                topicPending = false
            }
        }

        wordText    = findViewById(R.id.txtWord)
        scoreText   = findViewById(R.id.score)
        timerBar    = findViewById(R.id.progressBar)
        resultText  = findViewById(R.id.correctText)

        findViewById<TextView>(R.id.form_title).apply {
            typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@PicturePickForm)
            text = when {
                fromCourse                      -> intent.extras!!.getString("course_title")
                // VocabularyCategory.valueOf throws IllegalArgumentException when the topic string
                // is not exactly one of its constant names.
                !topic.equals("-", true)        -> VocabularyCategory.valueOf(topic).title
                else                            -> "Pick a picture"
            }
        }

        (findViewById<View>(R.id.btnPronounce) as? Button)?.typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(R.id.btnPronounce).setOnClickListener(this)

        overlayLayout   = findViewById(R.id.relOverlay);  overlayLayout.visibility  = View.INVISIBLE
        starImage       = findViewById(R.id.star1)
        findViewById<TextView>(R.id.textMarquee).apply {
            marqueeText = this; typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@PicturePickForm)
        }
        marqueeText?.isSelected = true
        wordText.typeface   = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        scoreText.typeface  = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        // ربط الأزرار
        pic1Button = findViewById(R.id.imgPic1)
        pic2Button = findViewById(R.id.imgPic2)
        pic3Button = findViewById(R.id.imgPic3)
        pic4Button = findViewById(R.id.imgPic4)
        pic5Button = findViewById(R.id.imgPic5)
        pic6Button = findViewById(R.id.imgPic6)
        pic7Button = findViewById(R.id.imgPic7)
        pic8Button = findViewById(R.id.imgPic8)
        pic9Button = findViewById(R.id.imgPic9)

        pic1Button.setOnClickListener(this)
        pic2Button.setOnClickListener(this)
        pic3Button.setOnClickListener(this)
        pic4Button.setOnClickListener(this)
        pic5Button.setOnClickListener(this)
        pic6Button.setOnClickListener(this)
        pic7Button.setOnClickListener(this)
        pic8Button.setOnClickListener(this)
        pic9Button.setOnClickListener(this)

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        findViewById<Button>(R.id.nextWord).setOnClickListener(this)
        findViewById<Button>(R.id.nextWord).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        // This call must follow the starImage assignment above, because it loads the star image
        // into that view.
        initCourseResult()
        // Assigns courseNextButton, which showResult uses later.
        initButtons()

        if (!fromCourse) {
            optionPool      = AppUtils.getTopicWords(this, topic)
            questions       = AppUtils.getTopicWords(this, topic)
        } else {
            optionPool      = AppUtils.getCourseWords(this, courseId)
            questions       = AppUtils.getCourseWords(this, courseId)
            // if course has fewer than 9 words, pad optionPool
            courseRepeatsAdded = false
            // Pads the pool up to the nine choices a round needs by cycling through questions in
            // their unshuffled order. For example, with 5 course words, needed = 4 and
            // questions[0..3] are appended. With 3 words, needed = 6 and indexes 0,1,2,0,1,2 are
            // appended.
            if (optionPool.size < 9) {
                courseRepeatsAdded = true
                val needed = 9 - optionPool.size
                var i = 0
                var added = 0
                while (added < needed) {
                    optionPool.add(questions[i])
                    i = (i + 1) % questions.size
                    added++
                }
            }
        }
        // Shuffling happens after the padding, so the padding always uses the list's original
        // order.
        questions.shuffle()

        if (!fromCourse) {
            // In topic mode the shuffled questions are reordered against the words the progress
            // database already has for the topic. If that fails, the shuffled order is kept.
            try {
                questions = AppUtils.reorderCards(
                    AppUtils.getProgressDatabase()!!.getWords(topic.trim().lowercase(Locale.getDefault()), "13"),
                    questions
                )
            } catch (_: Exception) {}
        }

        timer = QuizTimer(timeLimit.toLong(), tickMillis.toLong())

        // All rounds are built up front. Reshuffling optionPool before each one varies the
        // distractors, and nine choices are requested per round to match the nine buttons.
        rounds = ArrayList()
        for (i in questions.indices) {
            optionPool.shuffle()
            currentWord = questions[i]
            val q = ChoiceBuilder()
            if (fromCourse && courseRepeatsAdded) {
                q.fillChoicesUnfiltered(9, optionPool, currentWord)
            } else {
                q.fillChoices(9, optionPool, currentWord)
            }
            rounds.add(q)
        }

        // The score shown comes from persisted preferences, so it carries over from earlier
        // sessions.
        updateScore()
        nextQuestion()
        if (UserPrefs.getHideAds(this) == 0) loadAdBanner()
    }

    override fun onBackPressed() { exitActivity() }

    /**
     * Cancelling the timer keeps onFinish from firing after the screen is gone, and the ad view is
     * released before the superclass teardown.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
        try { timer?.cancel() } catch (_: Exception) {}
    }

    // ── Pronunciation ─────────────────────────────────────────────────────────
    private fun playPronunciation() {
        player = MediaPlayer()
        // Plays questions[currentIndex], the word the current round was built from. Because it
        // reads the current index, it must not be called before the first nextQuestion.
        AppUtils.playWordSound(this, questions[currentIndex], null, player)
    }

    // ── Next question ─────────────────────────────────────────────────────────
    private fun nextQuestion() {
        // Restores the card, buttons and alpha that the previous answer or time-out hid or dimmed,
        // then hides both overlays.
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        enableOptions()

        overlayLayout.visibility    = View.INVISIBLE
        courseResultLayout.visibility = View.INVISIBLE


        // With 10 rounds, indexes 0 to 9 are asked. Only when currentIndex is already 9 does the
        // quiz end and take one of the two branches below.
        if (currentIndex < rounds.size - 1) {
            currentIndex++
            showQuestion()
            timer!!.start()
        } else if (!fromCourse) {
            clearHandlers()
            showPlayAgainDialog()
        } else {
            coursePassed = true
            var passedCount = 0
            // isEnabled is set only when a course round is answered correctly. For example, 10
            // rounds with 2 correct gives passedCount = 2, which is below 3, so the result is
            // FAIL.
            for (round in rounds) if (round.isEnabled) passedCount++
            if (passedCount < 3) coursePassed = false
            showResult(coursePassed)
        }
    }

    // ── Show question ─────────────────────────────────────────────────────────
    private fun showQuestion() {
        // Clears any pending callbacks on the three handler fields before the new round's views
        // are filled.
        clearHandlers()

        // Each round must expose at least nine choices, because indexes 0 to 8 are read below.
        wordText.text = "Which of these is \"" + rounds[currentIndex].answer.word + "\"?"
        // تحميل الصور
        AppUtils.loadImage(this, pic1Button, rounds[currentIndex].choices[0].imageName, 180, 180)
        AppUtils.loadImage(this, pic2Button, rounds[currentIndex].choices[1].imageName, 180, 180)
        AppUtils.loadImage(this, pic3Button, rounds[currentIndex].choices[2].imageName, 180, 180)
        AppUtils.loadImage(this, pic4Button, rounds[currentIndex].choices[3].imageName, 180, 180)
        AppUtils.loadImage(this, pic5Button, rounds[currentIndex].choices[4].imageName, 180, 180)
        AppUtils.loadImage(this, pic6Button, rounds[currentIndex].choices[5].imageName, 180, 180)
        AppUtils.loadImage(this, pic7Button, rounds[currentIndex].choices[6].imageName, 180, 180)
        AppUtils.loadImage(this, pic8Button, rounds[currentIndex].choices[7].imageName, 180, 180)
        AppUtils.loadImage(this, pic9Button, rounds[currentIndex].choices[8].imageName, 180, 180)

        // وضع النص في الـ Tag للمقارنة عند الضغط
        pic1Button.tag = rounds[currentIndex].choices[0].word.lowercase(Locale.getDefault())
        pic2Button.tag = rounds[currentIndex].choices[1].word.lowercase(Locale.getDefault())
        pic3Button.tag = rounds[currentIndex].choices[2].word.lowercase(Locale.getDefault())
        pic4Button.tag = rounds[currentIndex].choices[3].word.lowercase(Locale.getDefault())
        pic5Button.tag = rounds[currentIndex].choices[4].word.lowercase(Locale.getDefault())
        pic6Button.tag = rounds[currentIndex].choices[5].word.lowercase(Locale.getDefault())
        pic7Button.tag = rounds[currentIndex].choices[6].word.lowercase(Locale.getDefault())
        pic8Button.tag = rounds[currentIndex].choices[7].word.lowercase(Locale.getDefault())
        pic9Button.tag = rounds[currentIndex].choices[8].word.lowercase(Locale.getDefault())

        // Each button animates in with a longer duration than the one before, from 500 ms up to
        // 1500 ms, so the grid appears in a staggered order.
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(500).repeat(0)
            .playOn(pic1Button)

        // 2. الصورة الثانية: BounceInDown
        YoYo.with(Techniques.BounceInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(600).repeat(0)
            .playOn(pic2Button)

        // 3. الصورة الثالثة: BounceInRight
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(700).repeat(0)
            .playOn(pic3Button)

        // 4. الصورة الرابعة: BounceInLeft
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(800).repeat(0)
            .playOn(pic4Button)

        // 5. الصورة الخامسة: BounceIn
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(1000).repeat(0)
            .playOn(pic5Button)

        // 6. الصورة السادسة: BounceInRight
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(1200).repeat(0)
            .playOn(pic6Button)

        // 7. الصورة السابعة: BounceInLeft
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(1300).repeat(0)
            .playOn(pic7Button)

        // 8. الصورة الثامنة: BounceInUp
        YoYo.with(Techniques.BounceInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(1400).repeat(0)
            .playOn(pic8Button)

        // 9. الصورة التاسعة: BounceInRight
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(1500).repeat(0)
            .playOn(pic9Button)
    }

    // ── Results ───────────────────────────────────────────────────────────────
    private fun showResult(passed: Boolean) {
        // The pronounce button is hidden here, and restartGame makes it visible again.
        courseResultLayout.visibility = View.VISIBLE
        // Hide Pronunciation button on result screen
        findViewById<Button>(R.id.btnPronounce).visibility = View.INVISIBLE

        if (passed) {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wincup, 200, 200)
            // The continue button starts hidden and is shown by the animation's onStart after a
            // 3000 ms delay, so the player first sees the cup and the confetti.
            courseNextButton.visibility = View.INVISIBLE
            courseNextButton.setBackgroundResource(R.drawable.button_bgr_green)
            courseNextButton.text = "CONTINUE"

            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
                    .delay(0).duration(1000).repeat(0)
                    .onStart { courseNextButton.visibility =  View.VISIBLE }
                    .playOn(courseNextButton)
            }, 3000)
            findViewById<TextView>(R.id.textLargeMsg).text = "WELL-DONE"
            findViewById<TextView>(R.id.textSmallMsg).text = ""
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))

            player = MediaPlayer.create(this, R.raw.clapping)
            AppUtils.playSound(player)
            // Records scene 1 only when this course's id is beyond the stored course progress, so
            // replaying an earlier course changes nothing.
            if (courseId > UserPrefs.getVocabCourse(this)) {
                UserPrefs.setVocabCourseScene(this, 1)
            }
            AppUtils.showKonfetti(findViewById<KonfettiView>(R.id.viewKonfetti))
        } else {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wrongface2, 200, 200)
            // coursePassed is false on this path, so the "Try again" button leads onClick to
            // restartGame.
            courseNextButton.setBackgroundResource(R.drawable.button_bgr_red)
            courseNextButton.text = "Try again"
            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You must complete at least 3 words. Come on!"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, R.raw.fail)
            AppUtils.playSound(player)
        }

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(700).repeat(0)
            .playOn(findViewById(R.id.imgCourseResult))
    }

    // ── Play again dialog ─────────────────────────────────────────────────────
    private fun showPlayAgainDialog() {
        // NO closes the screen through finishWithTopic. YES rebuilds all rounds and starts again
        // at the first question.
        val listener = DialogInterface.OnClickListener { dialog, id ->
            when (id) {
                DialogInterface.BUTTON_NEGATIVE -> finishWithTopic(intent.extras!!.getString("Topic")!!)
                DialogInterface.BUTTON_POSITIVE -> { restartGame(); dialog.dismiss() }
            }
        }
        AlertDialog.Builder(this)
            .setMessage("Do you want to play again?")
            .setPositiveButton("YES", listener)
            .setNegativeButton("NO", listener)
            .show()
    }

    // ── Timer &score helpers ──────────────────────────────────────────────────
    private fun onTopicReviewDone() { }
    private fun finishWithTopic(topic: String) { finish() }
    /**
     * Shows the persisted total from UserPrefs, not correctCount, so correct answers appear here
     * only after answer_click adds to that score.
     */
    private fun updateScore() {
        scoreText.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Stops further taps after an answer or time-out. Only enableOptions, called from
     * nextQuestion, turns the buttons back on.
     */
    private fun disableOptions() {
        pic1Button.isEnabled = false
        pic2Button.isEnabled = false
        pic3Button.isEnabled = false
        pic4Button.isEnabled = false
        pic5Button.isEnabled = false
        pic6Button.isEnabled = false
        pic7Button.isEnabled = false
        pic8Button.isEnabled = false
        pic9Button.isEnabled = false
    }
    /**
     * Also resets the 0.4 alpha that dimOptions applied in the previous round.
     */
    private fun enableOptions() {
        pic1Button.isEnabled = true
        pic2Button.isEnabled = true
        pic3Button.isEnabled = true
        pic4Button.isEnabled = true
        pic5Button.isEnabled = true
        pic6Button.isEnabled = true
        pic7Button.isEnabled = true
        pic8Button.isEnabled = true
        pic9Button.isEnabled = true
        pic1Button.alpha = 1.0F
        pic2Button.alpha = 1.0F
        pic3Button.alpha = 1.0F
        pic4Button.alpha = 1.0F
        pic5Button.alpha = 1.0F
        pic6Button.alpha = 1.0F
        pic7Button.alpha = 1.0F
        pic8Button.alpha = 1.0F
        pic9Button.alpha = 1.0F
    }
    /**
     * After a correct answer, answer_click restores the tapped button to full alpha after this
     * call, so that button alone stands out.
     */
    private fun dimOptions() {
        pic1Button.alpha = 0.4F
        pic2Button.alpha = 0.4F
        pic3Button.alpha = 0.4F
        pic4Button.alpha = 0.4F
        pic5Button.alpha = 0.4F
        pic6Button.alpha = 0.4F
        pic7Button.alpha = 0.4F
        pic8Button.alpha = 0.4F
        pic9Button.alpha = 0.4F
    }

    /**
     * Each handler may be null, and the safe calls skip it in that case.
     */
    private fun clearHandlers() {
        try {
            wordHandler?.removeCallbacksAndMessages(null)
            animHandler?.removeCallbacksAndMessages(null)
            delayHandler?.removeCallbacksAndMessages(null)
        } catch (_: Exception) {}
    }

    // ── Restart ───────────────────────────────────────────────────────────────
    private fun restartGame() {
        // Resetting currentIndex to -1 makes the nextQuestion call at the end start again at round
        // 0.
        correctCount = 0; currentIndex = -1; coursePassed = false
        timer!!.cancel(); updateScore()
        findViewById<Button>(R.id.btnPronounce).visibility = View.VISIBLE
        // Unlike onCreate, a restart does not reapply reorderCards, and it reuses the already
        // padded optionPool, so courseRepeatsAdded still holds.
        questions.shuffle()
        // The old rounds, together with their isEnabled pass marks, are discarded, so a course
        // retry counts correct answers from zero.
        rounds.clear()

        for (i in questions.indices) {
            optionPool.shuffle()
            currentWord = questions[i]
            val q = ChoiceBuilder()
            if (fromCourse && courseRepeatsAdded) {
                q.fillChoicesUnfiltered(9, optionPool, currentWord)
            } else {
                q.fillChoices(9, optionPool, currentWord)
            }
            rounds.add(q)
        }
        nextQuestion()
    }

    // ── Init helpers ──────────────────────────────────────────────────────────
    private fun initButtons() {
        findViewById<TextView>(R.id.textLargeMsg).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.textSmallMsg).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton = findViewById(R.id.btnCourseNext)
        courseNextButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)


        courseNextButton.setOnClickListener(this)
    }

    private fun initCourseResult() {
        courseResultLayout = findViewById(R.id.relCourseResult)
        findViewById<TextView>(R.id.correctText).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.bonusText).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        // The wrong icon starts hidden. The wrong-answer and time-over feedback show it, and a
        // correct answer hides it again.
        findViewById<View>(R.id.wrongicon).visibility = View.GONE
        loadImage(findViewById(R.id.scoreicon), R.drawable.favorite, 80, 80)
        loadImage(findViewById(R.id.wrongicon), R.drawable.wrongface2, 120, 120)
        // The star image is read from the app's assets through a file URI. The loading drawable is
        // used both while it loads and if it fails.
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .apply(RequestOptions().placeholder(R.drawable.loading)
                .error(R.drawable.loading).override(180, 180))
            .into(starImage)
        AppUtils.showView(findViewById<View>(R.id.coinbonusContainer))
        AppUtils.popIn(findViewById<View>(R.id.nextWord))
    }

    private fun loadImage(view: ImageView?, resId: Int, width: Int, height: Int) {
        try {
            // Passing 0 for both width and height loads at natural size. Any other pair resizes
            // the image to exactly those dimensions.
            val req = if (width == 0 && height == 0)
                Glide.with(this).load(resId).apply(
                    RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)
                )
            else
                Glide.with(this).load(resId).apply(
                    RequestOptions().placeholder(R.drawable.loading)
                        .error(R.drawable.loading).override(width, height)
                )
            // A null view makes the !! throw, and the catch swallows it, so no image is shown.
            req.into(view!!)
        } catch (_: Exception) {}
    }

    /**
     * Runs only when the hide-ads preference is 0. The banner hides itself if loading fails.
     */
    private fun loadAdBanner() {
        try {
            val container = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded()              { adView!!.visibility = View.VISIBLE }
                override fun onAdFailedToLoad(adError: LoadAdError) { adView!!.visibility = View.GONE }
            }
            adView!!.visibility = View.VISIBLE
            container.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) { adView?.visibility = View.GONE
        } catch (_: Exception)            { adView?.visibility = View.GONE }
    }

    private fun openCourseGame() {
        // FLAG_ACTIVITY_NO_HISTORY keeps the launched game out of the back stack once the user
        // leaves it. This screen is not finished and stays beneath it.
        val intent = Intent(this, GameMediumForm::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            putExtra("level", 2)
            putExtra("called_from_course", true)
            putExtra("course_id", courseId)
            putExtra("course_title", courseTitle)
        }
        startActivity(intent)
    }

    private fun exitActivity() {
        finish()
    }

    // ── Click handler ─────────────────────────────────────────────────────────
    override fun onClick(v: View) {
        when (v.id) {
            // On a passed course this opens the next game. On a fail it replays the same course
            // words.
            R.id.btnCourseNext -> if (coursePassed) openCourseGame() else restartGame()
            R.id.btnPronounce  -> playPronunciation()
            R.id.imgPic1,R.id.imgPic2,R.id.imgPic3,R.id.imgPic4,R.id.imgPic5,R.id.imgPic6,R.id.imgPic7,R.id.imgPic8,R.id.imgPic9 -> answer_click(v)
            R.id.nextWord      -> onNextWordClick()
            R.id.backbutton, R.id.relBack    -> exitActivity()
        }
    }

    /**
     * Hides the result text, then after 300 ms hides the coin container. nextQuestion runs only
     * when that second animation ends, so the next round begins about 600 ms after the tap.
     */
    private fun onNextWordClick() {
        try {
            YoYo.with(AppUtils.getHideTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(300L).repeat(0).playOn(resultText)
            // If anything here throws, the exception is swallowed and nextQuestion is never
            // reached, so the round does not advance.
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(AppUtils.getHideTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(300L).repeat(0).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        Handler(Looper.getMainLooper()).post { findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE }
                    }
                    override fun onAnimationEnd(animation: Animator) {
                        Handler(Looper.getMainLooper()).post { nextQuestion() }
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                }).playOn(findViewById(R.id.coinbonusContainer))
            }, 300L)
        } catch (_: Exception) {}
    }

    // ── Answer logic ──────────────────────────────────────────────────────────
    fun answer_click(v: View) {
        // The tag holds the lowercased choice word and is compared ignoring case. For example, a
        // tag of "cat" matches an answer of "Cat".
        val isCorrect = v.tag.toString().equals(rounds[currentIndex].answer.word, true)
        findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
        if (isCorrect) {
            marqueeText?.visibility = View.INVISIBLE
            player = MediaPlayer.create(this, R.raw.worddone)
            AppUtils.playSound(player)
            resultText.setTextColor(Color.rgb(38, 243, 23))
            resultText.text = "CORRECT"
            findViewById<TextView>(R.id.bonusText).text = "+2"
            // A correct answer adds 2 to the persisted score and 2 to the coin total. The coins
            // are saved straight away.
            UserPrefs.addScore(this, 2)

            AppUtils.setCoins(AppUtils.getCoins()+2)
            AppUtils.saveCoins(this)
            findViewById<View>(R.id.bonusText).visibility  = View.VISIBLE
            findViewById<View>(R.id.scoreicon).visibility   = View.VISIBLE
            findViewById<View>(R.id.wrongicon).visibility   = View.GONE
            starImage.visibility = View.VISIBLE

            dimOptions()
            // Runs after dimOptions so that only the tapped picture stays at full alpha.
            v.alpha = 1.0f

            correctCount++

            if (!fromCourse) {
                // In topic mode each correct word is stored in the progress database under the
                // lowercased topic. The pending check then re-reads the count to see whether this
                // answer reached topicId.
                AppUtils.getProgressDatabase()?.insertWord(rounds[currentIndex].answer, topic.lowercase(Locale.getDefault()), "13")
                if (!topic.equals("-", true) && topicPending &&
                    topicId == AppUtils.getProgressDatabase()?.getWordCount("13", topic.lowercase(Locale.getDefault()))) {
                    topicPending = false
                    onTopicReviewDone()
                    marqueeText?.visibility = View.VISIBLE
                }
            } else {
                // In course mode the round is marked instead. nextQuestion counts these marks to
                // decide pass or fail.
                rounds[currentIndex].isEnabled = true
            }

        } else {
            // A wrong answer gives no score and no coins, and only plays the wrong sound and shows
            // the try-again feedback.
            marqueeText?.visibility = View.INVISIBLE
            player = MediaPlayer.create(this, R.raw.wrong)
            AppUtils.playSound(player)
            showTryAgainFeedback()
        }

        // Shows the result text, then animates the coin container back in after 500 ms, the same
        // sequence onTimeUp uses.
        try {
            findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE
            YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(700L).repeat(0).playOn(resultText)
            Handler(Looper.getMainLooper()).postDelayed({
                YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(500L).repeat(0).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) { Handler(Looper.getMainLooper()).post { findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE } }
                    override fun onAnimationEnd(animation: Animator)   {}
                    override fun onAnimationCancel(animation: Animator)  {}
                    override fun onAnimationRepeat(animation: Animator) {}
                }).playOn(findViewById(R.id.coinbonusContainer))
            }, 500L)
        } catch (_: Exception) {}
        animateStar()
        // The overlay is made visible when its fade-in starts, which covers the hidden card with
        // the result.
        YoYo.with(Techniques.FadeIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0L).duration(500L).repeat(0).withListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) { Handler(Looper.getMainLooper()).post { overlayLayout.visibility = View.VISIBLE } }
            override fun onAnimationEnd(animation: Animator)   {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator)  {}
        }).playOn(overlayLayout)


        // Cancelling here keeps QuizTimer.onFinish from also firing onTimeUp for a question that
        // is already answered.
        timer!!.cancel()
        updateScore()
        disableOptions()
    }

    /**
     * Rotates the star only when it is visible, which is after a correct answer. The two failure
     * feedback paths set it to GONE before this is called.
     */
    private fun animateStar() {
        if (starImage.visibility == View.VISIBLE)
            starImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate))
        // Raised so the coin container draws above the overlay that is shown at the same time.
        findViewById<View>(R.id.coinbonusContainer).bringToFront()
    }

    /**
     * Differs from showTryAgainFeedback only in its text. Both hide the bonus and score icons,
     * show the wrong icon, stop and hide the star, and dim every option.
     */
    private fun showTimeOverFeedback() {
        resultText.setTextColor(Color.rgb(255, 99, 2))
        resultText.text = "Time Over"
        findViewById<View>(R.id.bonusText).visibility = View.GONE
        findViewById<View>(R.id.scoreicon).visibility  = View.GONE
        findViewById<View>(R.id.wrongicon).visibility   = View.VISIBLE
        starImage.clearAnimation(); starImage.visibility = View.GONE
        dimOptions()
    }

    private fun showTryAgainFeedback() {
        resultText.setTextColor(Color.rgb(255, 99, 2))
        resultText.text = "TRY AGAIN"
        findViewById<View>(R.id.bonusText).visibility  = View.GONE
        findViewById<View>(R.id.scoreicon).visibility   = View.GONE
        findViewById<View>(R.id.wrongicon).visibility   = View.VISIBLE
        starImage.clearAnimation(); starImage.visibility = View.GONE
        dimOptions()
    }
}
