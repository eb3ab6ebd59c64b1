/*
 * Runs a timed picture-vocabulary quiz in which each card's image and a language-specific text
 * appear with four word buttons, one of them the card's word. onCreate reads the intent extras to
 * choose topic mode or course mode, then loads and shuffles the cards and calls showNextQuestion.
 * showNextQuestion advances questionIndex and, in topic mode, restarts QuizTimer. A correct pick
 * in answer_click awards score and coins, records the card in topic mode, cancels the timer and
 * shows an overlay whose next button runs onNextClicked, whose animations end by calling
 * showNextQuestion again. When the timer finishes it skips to the next card, and going past the
 * last card shows a message in topic mode or the course result panel in course mode.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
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
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.ProgressDatabase
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Every view registered with setOnClickListener(this) is handled by onClick below, which routes by
 * view id.
 */
class VocabQuizForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var progressBar: ProgressBar

    private lateinit var overlay: RelativeLayout
    private lateinit var player: MediaPlayer
    private lateinit var questionImage: ImageButton
    private lateinit var scoreText: TextView
    private var correctText: TextView? = null
    private var nextButton: Button? = null
    private lateinit var correctWordText: TextView
    private lateinit var starIcon: ImageView
    private var adView: AdView? = null

    private lateinit var courseResultLayout: RelativeLayout
    private lateinit var courseNextButton: Button

    private lateinit var answerButton1: Button
    private lateinit var answerButton2: Button
    private lateinit var answerButton3: Button
    private lateinit var answerButton4: Button
    /**
     * Incremented once per correct pick and never reset while the activity lives.
     */
    private var correctCount = 0
    private var language = ""
    /**
     * Read from the "called_from_course" extra. Course mode hides the timer bar, never starts the
     * timer, takes its words by course_id and shows the result panel after the last card.
     */
    private var fromCourse = false
    private var courseId = 0
    /**
     * onFinish calls onTimeout only while this is false.
     */
    private var timedOut = false
    /**
     * Countdown length in milliseconds: 2 * 60 * 1000 = 120000, so two minutes per card in topic
     * mode.
     */
    private var timerDuration = 2 * 60 * 1000
    /**
     * Tick period in milliseconds, so the progress bar is updated about ten times a second.
     */
    private val timerInterval = 100
    private lateinit var questions: java.util.ArrayList<VocabCard>
    private var topic = ""
    /**
     * Starts at -1 so that the first increment in showNextQuestion lands on index 0. It reaches
     * questions.size once every card has been shown, and answer_click relies on that value.
     */
    private var questionIndex = -1
    private var timer: QuizTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


        setContentView(R.layout.form_vocab_quiz)
        progressBar = findViewById(R.id.progressBar)
        language = UserPrefs.getLanguage(this)

        topic = ""
        // extras!! throws if the activity is started without extras. A missing key leaves
        // fromCourse false, which means topic mode.
        if (intent.extras!!.containsKey("called_from_course")) {
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            // Course mode shortens the countdown to 1000 ms, but the timer is never started in
            // this mode.
            timerDuration = 1000
            //hide the clock progress bar
            progressBar.visibility = View.INVISIBLE
        } else {
            // Topic mode needs a "Topic" string extra, and !! throws if it is absent.
            topic = intent.extras!!.getString("Topic")!!
        }
        AppUtils.setupActivity(this)
        scoreText = findViewById(R.id.score)
        scoreText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton1 = findViewById(R.id.cmdVocab1)
        answerButton1.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton2 = findViewById(R.id.cmdVocab2)
        answerButton2.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton3 = findViewById(R.id.cmdVocab3)
        answerButton3.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton4 = findViewById(R.id.cmdVocab4)
        answerButton4.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        questionImage = findViewById(R.id.imgQuestion)
        val scoreIcon = findViewById<ImageView>(R.id.scoreicon)

        loadImage(scoreIcon, R.drawable.favorite2, 80, 80)
        val wrongIcon = findViewById<ImageView>(R.id.wrongicon)

        loadImage(wrongIcon, R.drawable.wrongface2, 120, 120)
        overlay = findViewById(R.id.relOverlay)
        overlay.visibility = View.INVISIBLE
        starIcon = findViewById(R.id.star1)
        ImageLoader.with(this)
            .load(Uri.parse("file:///android_asset/images/star1_1.png"))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.loading) //image placeholder
                    .error(R.drawable.loading) //image error
                    .override(150, 150)
            )
            .into(
                starIcon
            ) //image view to set thumbnail to
        correctText = findViewById(R.id.correctText)
        correctText?.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        nextButton = findViewById(R.id.nextWord)
        nextButton?.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton?.text = AppUtils.getNextButtonText(language)
        nextButton!!.setOnClickListener(this)
        val bonusText = findViewById<TextView>(R.id.bonusText)
        bonusText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)


        AppUtils.setupCoinBonusView(findViewById(R.id.coinbonusContainer))
        AppUtils.setupNextWordButton(findViewById(R.id.nextWord))
        correctWordText = findViewById(R.id.txtCorrectWord)
        correctWordText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton1.setOnClickListener(this)
        answerButton2.setOnClickListener(this)
        answerButton3.setOnClickListener(this)
        answerButton4.setOnClickListener(this)
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<View>(R.id.relBack).setOnClickListener(this)

        //set the form title
        val formTitle = findViewById<TextView>(R.id.form_title)
        formTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        // A topic of "-" gets a fixed title. Any other topic must match a VocabularyCategory
        // constant name exactly, because valueOf throws IllegalArgumentException otherwise and
        // nothing here catches it. Course mode uses the "course_title" extra as given.
        var title = if (!fromCourse) {
            if (!topic.equals("-", ignoreCase = true))
                AppUtils.getTopicTitle(VocabularyCategory.valueOf(topic), language)
            else "Pick the right vocab"
        } else {
            intent.extras!!.getString("course_title")
        }
        formTitle.text = title

        // This must run before showNextQuestion, because reaching the end in course mode calls
        // showCourseResult, which uses the lateinit views set here.
        setupCourseResultViews()

        questions = if (!fromCourse) AppUtils.getTopicWords(
            this,
            topic
        ) else AppUtils.getCourseWords(
            this,
            courseId
        )

        // QuizTimer's init block writes to progressBar, so the timer can only be built after
        // progressBar is assigned at the top of onCreate.
        timer = QuizTimer(timerDuration.toLong(), timerInterval.toLong())
        updateScoreText()
        // The shuffle gives a random order, and in topic mode the reorder step below may then
        // change that order.
        questions.shuffle()

        if (!fromCourse) {
            try {
                // The database is asked for a word list under the trimmed, lowercased topic and
                // "10", and AppUtils.reorderCards builds the new question order from that list and
                // the shuffled cards. Any exception, including a null database hitting !!, is
                // swallowed and the shuffled order stays.
                val db: ProgressDatabase = AppUtils.getProgressDatabase()!!
                val partCategory: String =
                    topic.trim().lowercase()
                val failWords: ArrayList<String> = db.getWords(partCategory, "10")
                questions = AppUtils.reorderCards(failWords, questions)
            } catch (exp: Exception) {
            }
        }
        showNextQuestion()
        // Ads are requested only when UserPrefs.getHideAds returns 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }

    }

    private fun updateScoreText() {
        scoreText.text = UserPrefs.getScore(this).toString()
    }

    /**
     * An unanswered card earns nothing and is not recorded. The quiz simply moves on by the same
     * path the next button uses.
     */
    private fun onTimeout() {
        showNextQuestion()
    }

    /**
     * Each call consumes one card. Everything runs inside a try with an empty catch, so any
     * exception stops the method partway and leaves the screen as it was.
     */
    private fun showNextQuestion() {
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        overlay.visibility = View.INVISIBLE
        val choices: ArrayList<String> = ArrayList<String>()
        @Suppress("ControlFlowWithEmptyBody")
        try {
            questionIndex++
            if (questionIndex < questions.size) {
                enableAnswers()
                // answer_click replaces button backgrounds with green or red drawables, so the
                // four slot colours must be restored for every new card.
                resetButtonColors()
                val currentWord = questions[questionIndex]
                AppUtils.loadImage(this, questionImage, currentWord.imageName, 250, 250)
                val txtForeignWord = findViewById<TextView>(R.id.txtForeignWord)

                val strForeignWord: String = getForeignWord(currentWord)

                txtForeignWord.text = strForeignWord
                choices.add(currentWord.word)
                // The choices are the correct word plus the first three cards from a shuffled copy
                // whose word differs ignoring case. For example, with cards cat, Cat, dog, sun and
                // map and "cat" as the current word, "Cat" is skipped and three of dog, sun and
                // map are added. With fewer than three such cards, choices[3] throws, the catch
                // ends the method and the timer is not started.
                var added = 0
                @Suppress("UNCHECKED_CAST")
                val others = questions.clone() as java.util.ArrayList<VocabCard>
                others.shuffle()
                for (i in others) {
                    if (!i.word.equals(currentWord.word, ignoreCase = true)) {
                        choices.add(i.word)
                        added++
                    }
                    if (added >= 3) break
                }
                // The second shuffle puts the correct word on a random button instead of always
                // the first.
                choices.shuffle()
                answerButton1.text = choices[0]
                answerButton2.text = choices[1]
                answerButton3.text = choices[2]
                answerButton4.text = choices[3]

                //the timer only runs when not called from a course
                if (!fromCourse) timer!!.start()
            } else {

                // Past the last card, topic mode only shows a message, so the buttons keep their
                // last texts. Course mode always opens the result panel as passed.
                if (!fromCourse)
                    AppUtils.showMessage(this, "You've finished all quizzes.")
                else
                    showCourseResult(true)
            }
        } catch (exp: Exception) {
        }
    }

    /**
     * Each language code maps to one VocabCard field, and that text is shown under the image. A
     * code not listed leaves the result as "", so the text view is blank.
     */
    private fun getForeignWord(currentWord: VocabCard): String {
        var text = ""
        when (language) {
            "fr" -> text = currentWord.definition
            "de" -> text = currentWord.synonyms
            "es" -> text = currentWord.exampleSentence
            "ru" -> text = currentWord.subcategory
            "it" -> text = currentWord.usage
            "pt" -> text = currentWord.antonyms
            "uk" -> text = currentWord.alias
            "sv" -> text = currentWord.level
            "nl" -> text = currentWord.sound
            "cs" -> text = currentWord.memo
            "hu" -> text = currentWord.romanization
            "ro" -> text = currentWord.origin
            "da" -> text = currentWord.context
            "nb" -> text = currentWord.source
            "fi" -> text = currentWord.extraAudio
            "tr" -> text = currentWord.imagePath
            "gr" -> text = currentWord.link
            "vi" -> text = currentWord.partOfSpeech
            "po" -> text = currentWord.example
            "ja" -> text = currentWord.scene
            "th" -> text = currentWord.hint
            "id" -> text = currentWord.category
            "hi" -> text = currentWord.reference
            "ar" -> text = currentWord.sentenceAudio
            "bn" -> text = currentWord.tip
            "ko" -> text = currentWord.scenePhrase
            "he" -> text = currentWord.bonus
            "ms" -> text = currentWord.tag
            "cns" -> text = currentWord.extra
            "cnt" -> text = currentWord.detail
        }
        return text
    }

    /**
     * Sets the overlay's sound, headline, star animation and icons. The wrong-answer branch hides
     * the star and score icon, and the correct branch shows them again.
     */
    private fun showFeedback(correct: Boolean) {
        if (correct) {
            // A new MediaPlayer is created for every sound and stored in the shared player field,
            // replacing the earlier one.
            player = MediaPlayer.create(this, R.raw.worddone)
            AppUtils.playSound(player)
            correctText!!.setTextColor(Color.rgb(53, 219, 68))
            correctText!!.text = "CORRECT"
            starIcon.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(
                this, R.anim.rotate
            )
            starIcon.startAnimation(animation)
            val wrongIcon = findViewById<ImageView>(R.id.wrongicon)
            wrongIcon.visibility = View.GONE
            val t: TextView = findViewById(R.id.bonusText)
            t.text =
                "+2"
            val scoreIcon = findViewById<View>(R.id.scoreicon)
            scoreIcon.visibility = View.VISIBLE


            // The coin bonus container is raised above its siblings so the coin animation started
            // in answer_click is drawn on top.
            findViewById<View>(R.id.coinbonusContainer).bringToFront()

        } else {
            player = MediaPlayer.create(this, R.raw.wrong)
            AppUtils.playSound(player)
            correctText!!.setTextColor(Color.rgb(255, 99, 2))
            correctText!!.text = "TRY AGAIN"
            starIcon.clearAnimation()
            starIcon.visibility = View.INVISIBLE
            val wrongIcon = findViewById<ImageView>(R.id.wrongicon)
            wrongIcon.visibility = View.VISIBLE
            val t: TextView = findViewById(R.id.bonusText)
            t.text = ""
            val scoreIcon = findViewById<View>(R.id.scoreicon)
            scoreIcon.visibility = View.GONE
        }
    }

    /**
     * Each slot has its own fixed shade, and setBackgroundColor overwrites the drawable
     * backgrounds set in answer_click.
     */
    private fun resetButtonColors() {
        answerButton1.setBackgroundColor(Color.parseColor("#0F9FEF"))
        answerButton2.setBackgroundColor(Color.parseColor("#1EA7F4"))
        answerButton3.setBackgroundColor(Color.parseColor("#32B2F9"))
        answerButton4.setBackgroundColor(Color.parseColor("#4EBCF9"))
    }

    /**
     * The course result panel stays hidden until showCourseResult. Its button goes through
     * onClick, which closes the activity.
     */
    private fun setupCourseResultViews() {
        courseResultLayout = findViewById(R.id.relCourseResult)
        courseResultLayout.visibility = View.INVISIBLE
        val largeText = findViewById<TextView>(R.id.textLargeMsg)
        largeText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        val smallMsg = findViewById<TextView>(R.id.textSmallMsg)
        smallMsg.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton = findViewById(R.id.btnCourseNext)
        courseNextButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton.text = AppUtils.getNextButtonText(language)
        courseNextButton.setOnClickListener(this)
    }

    /**
     * Shows the end-of-course panel in place of the overlay. The passed flag picks the image,
     * button style and texts, headline colour and sound, and then the image bounces in.
     */
    private fun showCourseResult(passed: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        overlay.visibility = View.INVISIBLE
        if (passed) {
            AppUtils.loadImage(
                this,
                findViewById(R.id.imgCourseResult),
                R.drawable.wincup,
                200, 200
            )
            courseNextButton.setBackgroundResource(R.drawable.greenbutton)
            courseNextButton.text = "CONTINUE"
            findViewById<TextView>(R.id.textLargeMsg).text = "WELL-DONE"
            findViewById<TextView>(R.id.textSmallMsg).text = ""
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this, R.raw.welldone)
        } else {
            AppUtils.loadImage(
                this,
                findViewById(R.id.imgCourseResult),
                R.drawable.wrongface2,
                200, 200
            )
            courseNextButton.setBackgroundResource(R.drawable.redbutton)
            courseNextButton.text = "Try again"
            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, R.raw.fail)
        }
        AppUtils.playSound(player)
        // BounceIn plays once over 700 ms on the result image.
        YoYo.with(Techniques.BounceIn)
            .pivot(
                Float.MAX_VALUE, Float.MAX_VALUE
            )
            .interpolate(
                AccelerateDecelerateInterpolator()
            )
            .delay(0).duration(700).repeat(0).playOn(findViewById(R.id.imgCourseResult))
    }

    /**
     * When both width and height are 0, the image loads at its natural size. Otherwise it is
     * resized to width by height. A null view fails at !! and, like any other exception thrown
     * while the request is built, is swallowed.
     */
    private fun loadImage(view: ImageView?, resource: Int, width: Int, height: Int) {
        try {
            if (width == 0 && height == 0) {
                ImageLoader.with(this)
                    .load(resource) //load image from resource
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.loading) //image placeholder
                            .error(R.drawable.loading)
                    ) //image error
                    .into(view!!)
            } else {
                ImageLoader
                    .with(this)
                    .load(resource)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.loading)
                            .error(R.drawable.loading)
                            .override(width, height)
                    )
                    .into(view!!)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * After the last card, questionIndex equals questions.size, so this guard makes any later
     * clicks do nothing.
     */
    fun answer_click(v: View) {
        //is it the right answer
        @Suppress("ControlFlowWithEmptyBody", "RedundantSemicolon")
        if (questionIndex < questions.size) {
            val cmdAnswer = v as Button
            val selectedAnswer = cmdAnswer.text.toString()
            val correctAnswer = questions[questionIndex].word

            // The button's text is compared with the current card's word ignoring case, so "Cat"
            // matches "cat".
            if (selectedAnswer.equals(correctAnswer, ignoreCase = true)) {
                findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
                overlay.visibility = View.VISIBLE
                correctWordText.text = correctAnswer
                // Re-enables the next button, which onNextClicked disabled after the previous
                // card.
                findViewById<Button>(R.id.nextWord).isEnabled = true
                showFeedback(true)
                v.setBackgroundResource(R.drawable.greenbutton)
                correctCount++
                UserPrefs.addScore(this, 2)
                AppUtils.setCoins(AppUtils.getCoins() + 2)
                AppUtils.saveCoins(this)

                //if learning from a course no need to update db
                if (!fromCourse) AppUtils.getProgressDatabase()?.insertWord(
                    questions[questionIndex],
                    topic.lowercase(),
                    "10"
                );


                updateScoreText()
                // Disabling the buttons stops a second click from awarding points again.
                // Cancelling the timer stops onFinish from skipping past the overlay while it is
                // shown.
                disableAnswers()
                timer!!.cancel()
                try {
                    //start coin animation
                    findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE
                    YoYo.with(AppUtils.getShowTechnique()).pivot(
                        Float.MAX_VALUE,
                        Float.MAX_VALUE
                    ).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700)
                        .repeat(0).playOn(correctText)

                    // The coin animation starts 500 ms into the 700 ms text animation, so the two
                    // overlap and the coins follow the headline.
                    Handler().postDelayed({
                        YoYo.with(AppUtils.getShowTechnique()).pivot(
                            Float.MAX_VALUE,
                            Float.MAX_VALUE
                        ).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500)
                            .repeat(0).withListener(object : Animator.AnimatorListener {
                                override fun onAnimationCancel(animation: Animator) {}
                                override fun onAnimationEnd(animation: Animator) {}
                                override fun onAnimationRepeat(animation: Animator) {}
                                override fun onAnimationStart(animation: Animator) {
                                    // Posting makes the container visible once the show animation
                                    // has started running, which undoes the hide at the start of
                                    // this block.
                                    Handler().post {
                                        findViewById<View>(R.id.coinbonusContainer).visibility =
                                            View.VISIBLE
                                    }
                                }
                            }).playOn(findViewById(R.id.coinbonusContainer))
                    }, 500)

                } catch (exp: Exception) {
                }
                ;
            } else {
                // A wrong pick only turns that button red and plays a tone. The other buttons stay
                // enabled and the timer keeps running, so the child can try again until time runs
                // out.
                v.setBackgroundResource(R.drawable.wrongbgr)
                player = MediaPlayer.create(this, R.raw.piano_do)
                AppUtils.playSound(player)
            }
        }
    }

    /**
     * Called while the overlay is shown; enableAnswers undoes it when the next card loads.
     */
    private fun disableAnswers() {
        answerButton1.isEnabled = false
        answerButton2.isEnabled = false
        answerButton3.isEnabled = false
        answerButton4.isEnabled = false
    }

    private fun enableAnswers() {
        answerButton1.isEnabled = true
        answerButton2.isEnabled = true
        answerButton3.isEnabled = true
        answerButton4.isEnabled = true
    }

    /**
     * An inner class, so it can reach progressBar and call the outer onTimeout.
     */
    private inner class QuizTimer(duration: Long, interval: Long) :
        CountDownTimer(duration, interval) {

        init {
            // The bar's maximum is the duration in milliseconds, so its progress value is the
            // number of milliseconds left. It starts full.
            progressBar.max = duration.toInt()
            progressBar.progress = duration.toInt()
        }

        /**
         * millisUntilFinished is copied unchanged. For example, 30000 ms left out of 120000 fills
         * a quarter of the bar.
         */
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished
            progressBar.progress = seconds.toInt()
        }

        override fun onFinish() {

            progressBar.progress = 0
            // This runs only if the countdown is not cancelled first, so a correct answer, which
            // cancels the timer, never reaches it.
            if (!timedOut) this@VocabQuizForm.onTimeout()
        }

    }


    /**
     * The back key closes the quiz straight away, with no confirmation and no saving beyond what
     * each correct answer already stored.
     */
    override fun onBackPressed() {
        exitQuiz()
    }

    private fun exitQuiz() {
        this.finish()
    }

    /**
     * The four answer buttons share answer_click. Both back views close the quiz, both next ids go
     * to onNextClicked, and the course result button closes the activity.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.cmdVocab1 -> {
                answer_click(v)
                return
            }

            R.id.cmdVocab2 -> {
                answer_click(v)
                return
            }

            R.id.cmdVocab3 -> {
                answer_click(v)
                return
            }
            R.id.cmdVocab4 -> {
                answer_click(v)
                return
            }
            R.id.backbutton -> {
                exitQuiz()
                return
            }
            R.id.relBack -> {
                exitQuiz()
                return
            }
            R.id.cmdNext -> {
                onNextClicked()
                return
            }
            R.id.nextWord -> {
                onNextClicked()
                return
            }
            R.id.btnCourseNext -> {
                exitQuiz()
                return
            }
            else -> {}
        }
    }

    /**
     * Clears the overlay in two animated steps before loading the next card. The headline hides
     * over 300 ms, and after a 300 ms delay the coin container hides; only when that second
     * animation ends is showNextQuestion posted.
     */
    fun onNextClicked() {
        //disable next button
        findViewById<Button>(R.id.nextWord).isEnabled = false
        try {
            YoYo
                .with(AppUtils.getHideTechnique())
                .pivot(
                    Float.MAX_VALUE,
                    Float.MAX_VALUE
                )
                .interpolate(
                    AccelerateDecelerateInterpolator()
                )
                .delay(0)
                .duration(300)
                .repeat(0)
                .playOn(correctText)
            Handler().postDelayed({
                YoYo
                    .with(AppUtils.getHideTechnique())
                    .pivot(
                        Float.MAX_VALUE,
                        Float.MAX_VALUE
                    )
                    .interpolate(
                        AccelerateDecelerateInterpolator()
                    )
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .withListener(
                        object : Animator.AnimatorListener {
                            override fun onAnimationCancel(animation: Animator) {}
                            // The next card loads only after the hide animation has finished. It
                            // is posted rather than called inline so that it runs after the
                            // animator callback returns.
                            override fun onAnimationEnd(animation: Animator) {
                                Handler().post(
                                    {
                                        showNextQuestion()
                                    }
                                )
                            }

                            override fun onAnimationRepeat(animation: Animator) {}
                            // The container is made visible at the start so the hide animation is
                            // seen playing on it rather than on an already invisible view.
                            override fun onAnimationStart(animation: Animator) {
                                Handler().post(
                                    {
                                        findViewById<View>(
                                            R.id.coinbonusContainer
                                        ).visibility =
                                            View.VISIBLE
                                    }
                                )
                            }
                        }
                    ).playOn(
                        findViewById<View>(R.id.coinbonusContainer)
                    )

            }, 300)

        } catch (ex: java.lang.Exception) {
        }
    }


    /**
     * Creates a banner AdView in code, adds it to the ad container and loads one request. The
     * listener hides the banner on failure and shows it on success.
     */
    private fun loadAd() {
        try {
            val adViewContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)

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
            adViewContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.adSize = AppUtils.getAdSize(this)
            adView!!.loadAd(adRequest)
        } catch (exception: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (exception: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The ad view is destroyed and the timer cancelled, so a pending countdown cannot fire
     * onFinish and call showNextQuestion on a destroyed activity.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
        timer?.cancel()
    }
}
