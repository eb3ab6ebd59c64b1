/*
 * Runs a listen-and-pick-the-image vocabulary quiz in two modes: a topic mode and a course mode,
 * chosen by intent extras. onCreate loads the word cards, builds one ChoiceBuilder of three
 * choices per card, creates the shared RoundTimer and calls showNextQuestion. That method
 * increments questionIndex from its initial -1, tags the matching image "1", restarts the timer
 * and plays the answer word. A tap selects an image and checkAnswer grades it; a correct pick
 * rewards the player and advances after 1.5 s, and a timeout advances with no credit. After the
 * last question, topic mode offers GameMediumForm, while course mode shows a pass/fail overlay
 * based on every question's isEnabled flag.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import com.ixtebex.englishkid.R

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import ads.rate.AppUtils
import ads.rate.ChoiceBuilder
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

import java.util.Collections
import java.util.Locale

import nl.dionsegijn.konfetti.KonfettiView

/**
 * Registered as the click listener for the check, back and course-next buttons, so onClick
 * dispatches those by view id; the image buttons use lambdas instead.
 */
class GameEasyForm : AppCompatActivity(), View.OnClickListener {

    private var adView: AdView? = null
    /**
     * Cards that each become exactly one question; shuffled, and in topic mode reordered from the
     * progress database, before the questions are built.
     */
    private var dataQuestions: ArrayList<VocabCard>? = null
    /**
     * Cards the choices are drawn from; it is shuffled before each question's choices are filled
     * and in course mode may be padded with repeated cards.
     */
    private var wordPool: ArrayList<VocabCard>? = null
    /**
     * One entry per card of dataQuestions, in the same order; questionIndex indexes into it.
     */
    private var questions: ArrayList<ChoiceBuilder>? = null
    /**
     * Stays at -1 before the first question, because showNextQuestion increments it before
     * anything reads it.
     */
    private var questionIndex: Int = 0
    private var correctCount: Int = 0
    private var answered: Boolean = false
    private var imgListen: ImageButton? = null
    private var imgPic1: ImageButton? = null
    private var imgPic2: ImageButton? = null
    private var imgPic3: ImageButton? = null
    private var currentWord: VocabCard? = null
    private lateinit var topicStr: String
    private var scoreText: TextView? = null
    private lateinit var checkButton: Button
    /**
     * The last image the player tapped, which checkAnswer grades; it is null until the first tap.
     */
    private var selectedView: View? = null
    /**
     * RoundTimer.onFinish advances to the next question only while this is false.
     */
    private var timeUp: Boolean = false
    /**
     * In milliseconds; onCreate overwrites it with 120,000 in course mode or 90,000 in topic mode.
     */
    private var timeLimit: Int = 10 * 1000
    /**
     * The tick interval in milliseconds; a 90,000 ms limit gives about 900 progress-bar updates.
     */
    private val timerStep: Int = 100
    private var countdown: RoundTimer? = null
    private var progressBar: ProgressBar? = null
    private lateinit var relInfo: RelativeLayout
    private lateinit var infoText: TextView
    private var fromCourse: Boolean = false
    private var courseId: Int = 0
    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var nextButton: Button
    /**
     * Set at the end of a course run; the course-next button then completes the course if true or
     * restarts the quiz if false.
     */
    private var courseCleared: Boolean = false
    /**
     * Set true by a correct check and cleared by showNextQuestion, so image taps are ignored
     * during the 1.5 s pause before the next question.
     */
    private var answerLocked: Boolean = false
    /**
     * True when the course has fewer than three cards and the pool was padded with repeats; this
     * switches question building to fillChoicesUnfiltered.
     */
    private var shortCourse = false
    /**
     * Replaced with a new player for each sound that is played.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private var language: String = "en"
    /**
     * guideText and checkText are filled by loadLocalizedText in onCreate before any view uses
     * them.
     */
    private var guideText: String = ""
    private var checkText: String = ""

    private fun exitActivity() {
        this.finish()
    }

    /**
     * Adds a banner to adViewContainerMain and toggles its visibility from the load callbacks.
     * NoClassDefFoundError is an Error, not an Exception, so it needs its own catch; both catches
     * hide the banner only if the AdView was already created.
     */
    private fun loadAdBanner() {
        try {
            val adLayout = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE
            adLayout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // AdView requires its size to be set before loadAd is called.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }

    }

    private fun onCourseComplete() {
    }

    /**
     * Moves to the next question or ends the run. When index + 1 is still in range, it hides the
     * info pane, shows the guide text after 500 ms, loads the images, restarts the timer and plays
     * the word. For example, with five questions the call made while questionIndex is 4 fails the
     * check (4 < 4) and goes to the end branch.
     */
    private fun showNextQuestion() {
        courseResultLayout!!.visibility = View.INVISIBLE

        // Unlocks image taps that a correct answer locked.
        answerLocked = false

        if (questionIndex < questions!!.size - 1) {
            answered = false
            // The pane type is ignored when hiding; the 500 ms delay lets the hide animation run
            // before the guide pane appears.
            showInfoPane(-1, false, "")
            val handlerAutoCheck = Handler()
            handlerAutoCheck.postDelayed({ showInfoPane(2, true, guideText) }, 500)

            questionIndex++
            showQuestionImages()
            countdown!!.start()

            // Play the word of the new question after a short pause
            val threadNext = Thread {
                try {
                    Thread.sleep(600)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                this@GameEasyForm.runOnUiThread {
                    mediaPlayer = MediaPlayer()
                    val word = questions!![questionIndex].answer!!
                    AppUtils.playWordSound(this@GameEasyForm, word, null, mediaPlayer)
                }
            }
            threadNext.start()
        } else {
            // Course mode passes only if every question has isEnabled set, which checkAnswer does
            // only for correct answers, so a single timed-out question fails the run.
            if (!fromCourse) {
                showFinishDialog()
            } else {
                courseCleared = true
                for (q in questions!!) {
                    if (!q.isEnabled) {
                        courseCleared = false
                    }
                }
                showCourseResult(courseCleared)
            }
        }
    }

    /**
     * Rebuilds all questions from the same card lists, without the database reorder, for a retry
     * from the course result overlay. The index goes back to -1 so showNextQuestion starts at 0,
     * and the timer is cancelled before that method restarts it. Any pool padding from onCreate
     * remains, so shortCourse keeps its value.
     */
    private fun resetQuiz() {
        questionIndex = -1
        correctCount = 0
        answered = false
        courseCleared = false
        countdown!!.cancel()

        Collections.shuffle(dataQuestions!!)
        questions!!.clear()
        for (i in dataQuestions!!.indices) {
            Collections.shuffle(wordPool!!)
            currentWord = dataQuestions!![i]
            val cb = ChoiceBuilder()
            if (fromCourse && shortCourse) {
                cb.fillChoicesUnfiltered(3, wordPool, currentWord)
            } else {
                cb.fillChoices(3, wordPool, currentWord)
            }
            questions!!.add(cb)
        }

        showNextQuestion()
    }

    /**
     * Binds the course result overlay, hides it at startup and routes nextButton to onClick.
     */
    private fun bindCourseViews() {
        courseResultLayout = findViewById<View>(R.id.relCourseResult) as RelativeLayout
        courseResultLayout!!.visibility = View.INVISIBLE
        (findViewById<View>(R.id.textLargeMsg) as TextView).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@GameEasyForm)
        (findViewById<View>(R.id.textSmallMsg) as TextView).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@GameEasyForm)
        nextButton = findViewById<Button>(R.id.btnCourseNext) as Button
        nextButton!!.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@GameEasyForm)
        nextButton!!.setOnClickListener(this)
    }

    /**
     * Fills the overlay for a pass or a fail: image, button colour and text, messages and sound.
     * The button's action is decided separately in onClick from courseCleared.
     */
    private fun showCourseResult(passed: Boolean) {
        courseResultLayout!!.visibility = View.VISIBLE
        if (passed) {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wincup, 200, 200)
            nextButton!!.setBackgroundResource(R.drawable.greenbutton)
            nextButton!!.text = AppUtils.getNextButtonText(language)
            (findViewById<View>(R.id.textLargeMsg) as TextView).text = "WELL-DONE"
            (findViewById<View>(R.id.textSmallMsg) as TextView).text = ""
            (findViewById<View>(R.id.textLargeMsg) as TextView).setTextColor(Color.rgb(46, 198, 70))
            mediaPlayer = MediaPlayer.create(this, R.raw.welldone)
        } else {
            AppUtils.loadImage(this, findViewById(R.id.imgCourseResult), R.drawable.wrongface2, 200, 200)
            nextButton!!.setBackgroundResource(R.drawable.redbutton)
            nextButton!!.text = AppUtils.getTryAgainText(language)
            (findViewById<View>(R.id.textLargeMsg) as TextView).text = "FAIL"
            (findViewById<View>(R.id.textSmallMsg) as TextView).text = "You have to pass all words"
            (findViewById<View>(R.id.textLargeMsg) as TextView).setTextColor(Color.rgb(215, 20, 27))
            mediaPlayer = MediaPlayer.create(this, R.raw.fail)
        }
        AppUtils.playSound(mediaPlayer)
        YoYo.with(Techniques.BounceIn).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0).playOn(findViewById(R.id.imgCourseResult))
    }

    /**
     * Shows the first three choices of the current question, clears borders and tags, and hides
     * the check button until a pick is made.
     */
    private fun showQuestionImages() {
        val choices = questions!![questionIndex].choices

        AppUtils.loadImage(this, imgPic1!!, choices!![0].imageName, 180, 180)
        AppUtils.loadImage(this, imgPic2!!, choices[1].imageName, 180, 180)
        AppUtils.loadImage(this, imgPic3!!, choices[2].imageName, 180, 180)

        imgPic1?.setBackgroundColor(Color.TRANSPARENT)
        imgPic2?.setBackgroundColor(Color.TRANSPARENT)
        imgPic3?.setBackgroundColor(Color.TRANSPARENT)

        imgPic1!!.tag = "0"
        imgPic2!!.tag = "0"
        imgPic3!!.tag = "0"

        checkButton.visibility = View.INVISIBLE

        // The image whose word matches the answer is tagged "1"
        val correctAnswer = questions!![questionIndex].answer!!.word.lowercase(Locale.getDefault())
        if (choices[0].word.lowercase(Locale.getDefault()).equals(correctAnswer, true)) {
            imgPic1!!.tag = "1"
        } else if (choices[1].word.lowercase(Locale.getDefault()).equals(correctAnswer, true)) {
            imgPic2!!.tag = "1"
        } else if (choices[2].word.lowercase(Locale.getDefault()).equals(correctAnswer, true)) {
            imgPic3!!.tag = "1"
        }
    }

    /**
     * The displayed value comes from UserPrefs, which checkAnswer raises by 2 per correct answer.
     */
    private fun updateScoreText() {
        scoreText!!.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Replays the current answer word; any exception while doing so is swallowed.
     */
    fun imgListen_Click(v: View) {
        try {
            mediaPlayer = MediaPlayer()
            val word = questions!![questionIndex].answer!!
            AppUtils.playWordSound(this, word, null, mediaPlayer)
        } catch (e: Exception) {
        }

    }

    /**
     * These three handlers are wired in onCreate and all delegate to imgPic_Click.
     */
    fun imgPic1_Click(v: View) {
        imgPic_Click(v)
    }

    fun imgPic2_Click(v: View) {
        imgPic_Click(v)
    }

    fun imgPic3_Click(v: View) {
        imgPic_Click(v)
    }

    /**
     * Selects an image without grading it: it clears all three borders, borders the tapped view,
     * stores it in selectedView and reveals the check button. Wrong answers do not lock, so the
     * player can keep choosing until a correct check or a timeout.
     */
    fun imgPic_Click(v: View) {
        try {
            if (answerLocked) return

            imgPic1?.setBackgroundColor(Color.TRANSPARENT)
            imgPic2?.setBackgroundColor(Color.TRANSPARENT)
            imgPic3?.setBackgroundColor(Color.TRANSPARENT)
            v.setBackgroundResource(R.drawable.image_border)
            selectedView = v

            checkButton.visibility = View.VISIBLE

            YoYo.with(Techniques.Pulse).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0).playOn(v)
        } catch (e: Exception) {
        }

    }

    /**
     * Leaves the quiz directly, with no confirmation.
     */
    override fun onBackPressed() {
        exitActivity()
    }

    /**
     * For btnCourseNext, a passed run calls onCourseComplete and a failed run restarts the quiz
     * through resetQuiz.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCheck -> checkAnswer(selectedView)
            R.id.backbutton -> exitActivity()
            R.id.relBack -> exitActivity()
            R.id.btnCourseNext -> if (courseCleared) {
                onCourseComplete()
            } else {
                resetQuiz()
            }
        }
    }

    /**
     * Grades selectedView by its tag. A null view yields the string "null" and takes the wrong
     * branch.
     */
    private fun checkAnswer(checkingView: View?) {

        try {
            // Hidden so the same pick cannot be graded twice; imgPic_Click shows it again on the
            // next tap.
            checkButton.visibility = View.INVISIBLE

            if (checkingView?.tag.toString().equals("1", true)) {
                // Locks further taps until showNextQuestion runs.
                answerLocked = true

                // correct
                checkingView?.setBackgroundColor(Color.rgb(181, 255, 190))
                infoText.text = ""
                mediaPlayer = MediaPlayer.create(this, R.raw.correct)
                AppUtils.playSound(mediaPlayer)

                val viewKonfetti = findViewById<View>(R.id.viewKonfetti) as KonfettiView
                AppUtils.showKonfetti(this, viewKonfetti, checkingView!!)

                // Each correct answer adds 2 score and 2 coins; for example, a score of 10 becomes
                // 12 and the coin total is saved at once.
                correctCount++
                UserPrefs.addScore(this, 2)
                AppUtils.setCoins(AppUtils.getCoins() + 2)
                AppUtils.saveCoins(this)

                showInfoPane(0, true, questions!![questionIndex].answer!!.word)

                // Topic mode records the word in the progress database under the lowercased topic
                // and "5". Course mode instead marks the question, which the end-of-run pass check
                // reads.
                if (!fromCourse) {
                    var db = AppUtils.getProgressDatabase()
                    db?.insertWord(questions!![questionIndex].answer!!, topicStr.lowercase(), "5")
                } else {
                    questions!![questionIndex].isEnabled = true
                }
                // Cancelled so the timer cannot call onTimeout during the 1.5 s pause below and
                // skip a question.
                countdown!!.cancel()
                updateScoreText()

                // Waits off the UI thread and then advances on the UI thread.
                val threadWait = Thread {
                    try {
                        Thread.sleep(1500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    this@GameEasyForm.runOnUiThread { showNextQuestion() }
                }
                threadWait.start()

            } else {
                // wrong
                checkingView?.setBackgroundColor(Color.rgb(255, 198, 192))
                // A wrong pick leaves the timer running and taps unlocked, so the player can try
                // another image.
                mediaPlayer = MediaPlayer.create(this, R.raw.piano_do)
                AppUtils.playSound(mediaPlayer)
            }

        } catch (e: Exception) {

        }
    }

    /**
     * The question advances without credit; in course mode its isEnabled flag stays unset.
     */
    private fun onTimeout() {
        showNextQuestion()
    }

    /**
     * Skipped if the activity is already finishing. Yes opens GameMediumForm with the same Topic
     * extra, and both buttons dismiss the dialog and finish this activity.
     */
    private fun showFinishDialog() {

        if (!isFinishing) {
            val dlg = AppUtils.showYesNoDialog(
                this, "English 4 kids",
                "You've finished this test.\nWould you like to test the next level?", 160
            )

            var btnYes = dlg.findViewById<Button>(R.id.btnYES)
            btnYes.setOnClickListener(View.OnClickListener {
                val sendGameMedium = Intent(this, GameMediumForm::class.java)
                sendGameMedium.putExtra("Topic", topicStr)
                startActivity(sendGameMedium)
                dlg.dismiss()
                finish()
            })

            var btnNo = dlg.findViewById<Button>(R.id.btnNO)
            btnNo.setOnClickListener(View.OnClickListener {
                dlg.dismiss()
                finish()
            })
        }
    }

    /**
     * Looks up the "guide" and "check" keys for the current language, with English defaults. The
     * results are read by position, so the keys, defaults and indexes must stay in the same order.
     */
    private fun loadLocalizedText() {
        val texts = AppUtils.loadLocalizedStrings(
            this,
            "localization/game_easy_form.txt",
            language,
            arrayListOf("guide", "check"),
            arrayListOf("Listen & Pick the right image", "Check")
        )
        guideText = texts[0]
        checkText = texts[1]
    }

    /**
     * Sets up mode, texts, views, word lists and questions, then starts the first question. The
     * intent must carry extras: course mode reads course_id and course_title, and topic mode needs
     * Topic or the non-null assertion throws.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.form_game_easy)

        topicStr = ""
        if (intent.extras!!.containsKey("called_from_course")) {
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            // Course mode gets 2 minutes per question and topic mode 90 s.
            timeLimit = 2 * 60 * 1000
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
            timeLimit = 90 * 1000
        }

        AppUtils.setupActivity(this)
        language = UserPrefs.getLanguage(this)
        loadLocalizedText()

        scoreText = findViewById<View>(R.id.score) as TextView
        scoreText!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        imgListen = findViewById(R.id.imgListen)
        AppUtils.loadImage(this, imgListen!!, R.drawable.sound_2, 150, 150)
        imgPic1 = findViewById<View>(R.id.imgPic1) as ImageButton
        imgPic2 = findViewById<View>(R.id.imgPic2) as ImageButton
        imgPic3 = findViewById<View>(R.id.imgPic3) as ImageButton
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar
        relInfo = findViewById<View>(R.id.relInfo) as RelativeLayout
        infoText = findViewById<View>(R.id.txtInfo1) as TextView
        infoText.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(infoText, 12, 40, 1, TypedValue.COMPLEX_UNIT_SP)
        checkButton = findViewById<View>(R.id.btnCheck) as Button
        checkButton.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        checkButton.setOnClickListener(this)
        checkButton.text = checkText
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
        (findViewById<View>(R.id.form_title) as TextView).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.form_title) as TextView).text = if (!fromCourse) {
            // The topic "-" shows the title "Easy"; any other topic must be a VocabularyCategory
            // constant name, or valueOf throws.
            if (!topicStr.equals("-", true)) {
                AppUtils.getTopicTitle(VocabularyCategory.valueOf(topicStr), language)
            } else {
                "Easy"
            }
        } else {
            intent.extras!!.getString("course_title")
        }
        this.imgListen!!.setOnClickListener { v -> imgListen_Click(v) }
        this.imgPic1!!.setOnClickListener { v -> imgPic1_Click(v) }
        this.imgPic2!!.setOnClickListener { v -> imgPic2_Click(v) }
        this.imgPic3!!.setOnClickListener { v -> imgPic3_Click(v) }
        bindCourseViews()
        questionIndex = -1
        correctCount = 0
        answered = false
        courseCleared = false
        if (!fromCourse) {
            wordPool = AppUtils.getTopicWords(this, topicStr)
            dataQuestions = AppUtils.getTopicWords(this, topicStr)
        } else {
            wordPool = AppUtils.getCourseWords(this, courseId)
            dataQuestions = AppUtils.getCourseWords(this, courseId)
            wordPool = AppUtils.getCourseWords(this, courseId)
            dataQuestions = AppUtils.getCourseWords(this, courseId)
            shortCourse = false
            // Pad the pool to three cards so every question has three choices
            if (wordPool!!.size < 3) {
                shortCourse = true
                var need = 3 - (wordPool!!.size)
                var j = 0
                while (need > 0 && dataQuestions!!.isNotEmpty()) {
                    val c = dataQuestions!![j]
                    wordPool!!.add(c)
                    need--
                    j++
                    if (j >= dataQuestions!!.size) {
                        j = 0
                    }
                }
            }
        }
        questions = ArrayList()
        // The shuffle runs first, so any card the reorder leaves in place keeps its random order;
        // if the database step fails, the shuffled order is used.
        Collections.shuffle(dataQuestions!!)
        if (!fromCourse) {
            try {
                val db = AppUtils.getProgressDatabase()!!
                val words = db.getWords(topicStr.trim().lowercase(), "5")
                dataQuestions = AppUtils.reorderCards(words, dataQuestions!!)
            } catch (e: Exception) {
            }
        }
        // Builds one question per card, shuffling the pool before each so the distractors vary.
        for (i in dataQuestions!!.indices) {
            Collections.shuffle(wordPool!!)
            currentWord = dataQuestions!![i]
            val cb = ChoiceBuilder()
            if (fromCourse && shortCourse) {
                cb.fillChoicesUnfiltered(3, wordPool, currentWord)
            } else {
                cb.fillChoices(3, wordPool, currentWord)
            }
            questions!!.add(cb)
        }
        // Created after progressBar is bound, because RoundTimer's init writes to it.
        countdown = RoundTimer(timeLimit.toLong(), timerStep.toLong())
        updateScoreText()
        showNextQuestion()

        AppUtils.loadImage(this, findViewById(R.id.imgParrot), R.drawable.alligator_funny, 160, 160)
        AppUtils.loadImage(this, findViewById(R.id.imgLeaves), R.drawable.leaves, 160, 160)
        YoYo.with(Techniques.Shake).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()).delay(3000).duration(3000).repeat(YoYo.INFINITE).playOn(findViewById(R.id.imgParrot))
        YoYo.with(Techniques.Wobble).pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()).delay(0).duration(15000).repeat(YoYo.INFINITE).playOn(findViewById(R.id.imgLeaves))

        // The banner loads only when the stored hide-ads value is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAdBanner()
        }
    }

    /**
     * Posted after the hide animation ends, so the pane becomes invisible only once the animation
     * has played.
     */
    private inner class HideInfoRunnable(private val form: GameEasyForm) : Runnable {
        override fun run() {
            form.relInfo.visibility = View.INVISIBLE
        }
    }

    /**
     * Cancelling the timer stops a later onFinish from advancing the quiz of a destroyed activity.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
        try {
            if (countdown != null) {
                countdown!!.cancel()
            }
        } catch (e: Exception) {
        }

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A countdown shared by all questions and restarted by showNextQuestion. The progress bar
     * starts full at the duration in milliseconds and drains on each tick to the time remaining;
     * at the end it shows 0 and calls onTimeout.
     */
    private inner class RoundTimer(millisecoundDuration: Long, ticksMillisecond: Long) : CountDownTimer(millisecoundDuration, ticksMillisecond) {

        init {
            progressBar!!.max = millisecoundDuration.toInt()
            progressBar!!.progress = millisecoundDuration.toInt()
        }

        override fun onFinish() {
            try {
                // Skips the timeout when the activity is finishing, or when timeUp is set.
                if (!this@GameEasyForm.isFinishing) {
                    progressBar!!.progress = 0

                    if (!timeUp) {
                        this@GameEasyForm.onTimeout()
                    }
                }
            } catch (e: Exception) {
            }

        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar!!.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Type 0 is the success pane, 1 the wrong pane and 2 the info pane. When showing, any other
     * type returns before the animation, leaving the pane visible with new text and its old
     * background. When hiding, the type is ignored and the pane is hidden after a 400 ms
     * animation.
     */
    private fun showInfoPane(paneType: Int, showing: Boolean, infoStr: String) {
        var YouMeAnim: YoYo.AnimationComposer

        if (showing) {
            infoText.text = infoStr
            relInfo.visibility = View.VISIBLE
            when (paneType) {
                0 -> relInfo.setBackgroundResource(R.drawable.success_pane)
                1 -> relInfo.setBackgroundResource(R.drawable.wrong_pane)
                2 -> relInfo.setBackgroundResource(R.drawable.info_pane)
                else -> return
            }

            YouMeAnim = YoYo.with(AppUtils.getShowTechnique()).pivot(java.lang.Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)

        } else {

            YouMeAnim = YoYo.with(AppUtils.getHideTechnique()).pivot(java.lang.Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400).repeat(0)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            Handler().post(HideInfoRunnable(this@GameEasyForm))
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
        }

        YouMeAnim.playOn(relInfo)
    }

}
