/*
 * Runs a multiple-choice vocabulary quiz in which the player sees a word and picks its
 * translation, in the user's chosen language, from four buttons. onCreate reads intent extras to
 * choose topic or course mode and loads and shuffles the cards. In topic mode it also reorders
 * them using the progress database. showNextQuestion then advances testIndex through the list and
 * fills the buttons. A correct click adds two points and coins, shows an overlay, and waits for
 * the next-word button, whose chained hide animations end in showNextQuestion; a wrong click only
 * marks the button. In topic mode a countdown drains the progress bar and skips the question when
 * it expires, so questions, testIndex and the timer are the shared state every step touches.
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

import com.bumptech.glide.request.RequestOptions

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.ProgressDatabase
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

import java.util.Collections
import java.util.Locale

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * One onClick handler routes every registered button by view id.
 */
class WordTranslationQuizForm : AppCompatActivity() , View.OnClickListener {

    /**
     * Holds the cards in play order and also serves as the pool from which the three wrong options
     * are drawn.
     */
    private lateinit var questions: ArrayList<VocabCard>
    /**
     * Starts at -1 so that the first showNextQuestion increment lands on 0. A value equal to
     * questions.size means every card has been shown.
     */
    private var testIndex = -1
    private var correctCount = 0
    private lateinit var answerButton1: Button
    private lateinit var answerButton2: Button
    private lateinit var answerButton3: Button
    private lateinit var answerButton4: Button
    private lateinit var scoreText: TextView
    private lateinit var questionWord: TextView
    private var adView: AdView? = null
    /**
     * Read only by QuizTimer.onFinish. While it is false, an expired countdown skips to the next
     * question.
     */
    private var answerLocked: Boolean = false


    /**
     * Tick period in milliseconds for both the countdown and the progress updates. At 100 ms the
     * bar moves ten times a second.
     */
    private val tickInterval = 100

    private lateinit var topic: String
    private var timer: QuizTimer? = null

    private lateinit var progressBar: ProgressBar

    private var fromCourse: Boolean = false
    private lateinit var overlayLayout: RelativeLayout
    private lateinit var starIcon: ImageView
    private lateinit var courseResultLayout: RelativeLayout
    private var nextButton: Button? = null
    private lateinit var player: MediaPlayer
    private var courseId: Int = 0


    private var language: String = ""
    /**
     * Defaults to 2 * 60 * 1000 = 120000 ms per question. Course mode overwrites it, but the timer
     * is only started outside course mode.
     */
    private var timeLimit = 2 * 60 * 1000
    private var correctText : TextView? = null
    private lateinit var courseNextButton: Button
    /**
     * Inner class, so it can reach progressBar. The init block sets both max and progress to the
     * full duration, so the bar starts full and drains. With 120000 ms and 100 ms ticks, the bar
     * reads about 90000 after 30 seconds.
     */
    private inner class QuizTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(
        millisInFuture,
        countDownInterval
    ) {
        init {
            // Needs progressBar to be assigned already, which onCreate does before it builds the
            // timer.
            progressBar.max = millisInFuture.toInt()
            progressBar.progress = millisInFuture.toInt()
        }

        override fun onFinish() {
            // Sets the bar to zero explicitly because the last onTick usually fires with some time
            // still left.
            progressBar.progress = 0
            if (!answerLocked) {
                skipOnTimeout()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            progressBar.progress = millisUntilFinished.toInt()
        }
    }


    /**
     * Advances to the next question without adding points. showNextQuestion re-enables the buttons
     * and restarts the timer.
     */
    private fun skipOnTimeout() {
        // Hết giờ: chuyển sang câu tiếp theo mà không cộng điểm
        showNextQuestion()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_word_translation_quiz)
        progressBar = findViewById(R.id.progressBar)
        this.language = UserPrefs.getLanguage(this)

        topic = ""

        // The `!!` on extras requires the launching intent to carry a bundle; without one this
        // throws before anything is shown.
        if (intent.extras!!.containsKey("called_from_course")) {
            this.fromCourse = intent?.extras!!.getBoolean("called_from_course")
        }

        if (fromCourse) { //Course
            this.courseId = intent?.extras!!.getInt("course_id")
            // Course mode hides the bar and never starts the countdown, so course questions have
            // no time limit.
            timeLimit = 1000
            progressBar.visibility = View.INVISIBLE
        } else {
            // Topic mode requires a "Topic" string extra. If it is missing, `!!` throws here.
            topic = intent?.extras!!.getString("Topic")!!
        }
        AppUtils.setupActivity(this);

        scoreText = findViewById<TextView>(R.id.score)!!;
        scoreText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);

        answerButton1 = findViewById<Button>(R.id.cmdVocab1)!!
        answerButton1.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);

        answerButton2 = findViewById<Button>(R.id.cmdVocab2)!!
        answerButton2.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);

        answerButton3 = findViewById<Button>(R.id.cmdVocab3)!!
        answerButton3.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);


        answerButton4 = findViewById<Button>(R.id.cmdVocab4)!!
        answerButton4.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);

        questionWord = findViewById<TextView>(R.id.txtQuestionWord)!!
        questionWord.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);

        loadImage(findViewById<ImageView>(R.id.scoreicon),R.drawable.favorite2, 80, 80)
        loadImage(findViewById<ImageView>(R.id.wrongicon), R.drawable.wrongface2, 120, 120)

        overlayLayout = findViewById<RelativeLayout>(R.id.relOverlay)
        overlayLayout.visibility = View.INVISIBLE

        starIcon = findViewById<ImageView>(R.id.star1)
        ImageLoader.with(this).load(Uri.parse("file:///android_asset/images/star1_1.png")).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(150,150)).into(starIcon!!);

        correctText = findViewById<TextView>(R.id.correctText)
        correctText?.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);

        nextButton = findViewById<Button>(R.id.nextWord)
        nextButton?.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);
        nextButton?.text = AppUtils.getNextButtonText(language)
        nextButton!!.setOnClickListener(this)

        val bonusText = findViewById<TextView>(R.id.bonusText);
        bonusText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);

        AppUtils.setupCoinBonusView(findViewById<View>(R.id.coinbonusContainer))
        AppUtils.setupNextWordButton(findViewById<View>(R.id.nextWord))

        // listener cho các nút trả lời
        answerButton1.setOnClickListener(this)
        answerButton2.setOnClickListener(this)
        answerButton3.setOnClickListener(this)
        answerButton4.setOnClickListener(this)

        // listener cho nút đọc
        var btnPronounce = findViewById<ImageButton>(R.id.btnPronounce)
        btnPronounce.setOnClickListener(this)

        // back button
        var backbutton = findViewById<View>(R.id.backbutton)
        backbutton.setOnClickListener(this)
        backbutton = findViewById<RelativeLayout>(R.id.relBack)
        backbutton.setOnClickListener(this)

        val topicTitle: TextView = findViewById<TextView>(R.id.form_title)
        topicTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)


        if (!fromCourse) {
           // The topic "-" (any case) gets a generic title. Any other topic must exactly match a
           // VocabularyCategory constant name, or valueOf throws IllegalArgumentException.
           topicTitle.text = if (!topic.equals("-", true)) AppUtils.getTopicTitle(
                VocabularyCategory.valueOf(topic),
                UserPrefs.getLanguage(this)
            ) else "Pick the right vocab"
        } else { //from course
            topicTitle.text = intent?.extras!!.getString("course_title")
        }

        // Must run before showNextQuestion, because reaching the end of a course calls
        // showCourseResult, which uses the layout and button assigned here.
        setupCourseResultViews()

        //load record
        if (!fromCourse) {
            questions = AppUtils.getTopicWords(this, topic)!!

        } else { //from course
            questions = AppUtils.getCourseWords(this, courseId)!!
        }

        // Built once and restarted for each question with start(). Cancelling it on a correct
        // answer stops a pending skip.
        timer = QuizTimer(timeLimit.toLong(), tickInterval.toLong())
        updateScore()

        // Shuffles first so that cards the reorder leaves in relative order still come out random.
        // If the database read throws, the catch keeps this shuffled order.
        Collections.shuffle(questions)

        if (!fromCourse) {
            try {
                val ld: ProgressDatabase = AppUtils.getProgressDatabase()!!
                val topickey: String = topic.trim().lowercase(Locale.getDefault())
                // Uses the same "10" key that answer_click passes to insertWord, so reads and
                // writes refer to the same record set. The topic key is trimmed and lowercased
                // here.
                val practisedWords: ArrayList<String> = ld.getWords(topickey, "10")
                this.questions = AppUtils.reorderCards(practisedWords, questions)
            } catch (ex: Exception) {
            }

        }

        // The first call moves testIndex from -1 to 0 and shows the first card.
        showNextQuestion()
        // The banner is requested only when the stored hide-ads flag is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAdBanner()
        }

    }
    /**
     * Shows the persisted total score from UserPrefs, not correctCount, so the number carries
     * across sessions.
     */
    private fun updateScore() {
        var score = UserPrefs.getScore(this)
        scoreText.text = score.toString()
    }

    /**
     * Plays the show technique on the coin container for 500 ms. The listener makes the container
     * visible when the animation starts, after answer_click has hidden it.
     */
    private fun playCoinBonusAnimation(form: WordTranslationQuizForm) {
        YoYo.with(AppUtils.getShowTechnique())
            .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .withListener(CoinBonusAnimListener(form))  // Attach listener
            .playOn(form.findViewById<View>(R.id.coinbonusContainer))
    }

    /**
     * Static nested class that holds an explicit form reference instead of capturing the activity
     * implicitly.
     */
    private class CoinBonusAnimListener(private val form:WordTranslationQuizForm) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
            // The no-argument Handler binds to the current thread's looper, which is the main
            // thread for animator callbacks, so the visibility change runs on the UI thread.
            Handler().post(CoinBonusShowRunnable(form))
        }

        override fun onAnimationEnd(animation: Animator) {
            // No action needed here
        }

        override fun onAnimationCancel(animation: Animator) {
            // No action needed here
        }

        override fun onAnimationRepeat(animation: Animator) {
            // No action needed here
        }

        private class CoinBonusShowRunnable(private val form:WordTranslationQuizForm) : Runnable {
            override fun run() {
                form.findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
            }
        }
    }





    /**
     * Called after a correct answer so the same question cannot score twice. A wrong answer leaves
     * the buttons enabled so the player can retry.
     */
    private fun disableAnswerButtons()
    {
        answerButton1.setEnabled(false)
        answerButton2.setEnabled(false)
        answerButton3.setEnabled(false)
        answerButton4.setEnabled(false)
    }

    /**
     * Called for every new question to undo the lock set after the previous correct answer.
     */
    private fun enableAnswerButtons()
    {
        answerButton1.setEnabled(true)
        answerButton2.setEnabled(true)
        answerButton3.setEnabled(true)
        answerButton4.setEnabled(true)
    }
    // return the description depending on language set by user
    private fun getTranslation(vocab: VocabCard): String {
        var translation = ""
        when (language) {
            "de" -> translation = vocab.synonyms
            "es" -> translation = vocab.exampleSentence
            "fr" -> translation = vocab.definition
            "it" -> translation = vocab.usage
            "pt" -> translation = vocab.antonyms
            "po" -> translation = vocab.example
            "ru" -> translation = vocab.subcategory
            "ms" -> translation = vocab.tag
            "nb" -> translation = vocab.source
            "ro" -> translation = vocab.origin
            "sv" -> translation = vocab.level
            "hu" -> translation = vocab.romanization
            "tr" -> translation = vocab.imagePath
            "hi" -> translation = vocab.reference
            "bn" -> translation = vocab.tip
            "ar" -> translation = vocab.sentenceAudio
            "he" -> translation = vocab.bonus
            "fi" -> translation = vocab.extraAudio
            "ko" -> translation = vocab.scenePhrase
            "ja" -> translation = vocab.scene
            "nl" -> translation = vocab.sound
            "cs" -> translation = vocab.memo
            "da" -> translation = vocab.context
            "id" -> translation = vocab.category
            "uk" -> translation = vocab.alias
            "cns" -> translation = vocab.extra
            "cnt" -> translation = vocab.detail
            "vi" -> translation = vocab.partOfSpeech
            "th" -> translation = vocab.hint
            "gr" -> translation = vocab.link
        }
        return translation
    }


    /**
     * Only finishes the activity. onDestroy then cancels the timer and destroys the ad.
     */
    private fun exitQuiz() {
        finish()
    }


    /**
     * Builds the banner at runtime and adds it to the container. The listener shows it on load and
     * removes it from layout on failure.
     */
    private fun loadAdBanner(){
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object: AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })

            adView!!.visibility=View.VISIBLE
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build() // An AdRequest is used to load an ad.
            // The Google Mobile Ads SDK requires the unit id and ad size to be set before loadAd
            // is called.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        }
        catch (nc:NoClassDefFoundError) {
            // If AdView construction itself threw, adView is still null and there is nothing to
            // hide.
            if (adView == null) return
            adView!!.visibility = View.GONE
        }
        catch (ex: Exception)  {
            if (adView == null) return
            adView!!.visibility = View.GONE

        }
    }



    /**
     * Shows the card, hides the overlay, then advances testIndex. Example: with 10 cards and
     * testIndex moving to 3, card 3's translation goes first into options. Three translations
     * follow from a shuffled copy, skipping cards with the same word, and the four are shuffled
     * onto the buttons.
     */
    private fun showNextQuestion() {
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        overlayLayout.visibility = View.INVISIBLE

        // The correct answer is always added first. The later shuffle is what moves it off the
        // first button.
        val options: ArrayList<String> = ArrayList<String>()

        try
        {
            testIndex++

            if (testIndex < questions.size) {   // next question
                enableAnswerButtons()
                resetButtonColors()

                val correctCard: VocabCard = questions[testIndex]
                questionWord.text = correctCard.word
                options.add(getTranslation(correctCard) as String) // get correct answer

                // get three more options randomly
                val optionsSource = questions.clone() as ArrayList<VocabCard>
                Collections.shuffle(optionsSource)
                var count: Int = 0
                val stop: Int = 3

                for (option in optionsSource) {
                    // Distractors are excluded by word, ignoring case, so the current card and any
                    // duplicate of its word never supply an option.
                    if (!option.word.equals(correctCard.word, true)) {
                        options.add(getTranslation(option) as String)
                        count++
                    }
                    // Stops after three distractors. With fewer than four distinct words, options
                    // has fewer than four entries, and the indexing below throws into the outer
                    // catch.
                    if (count >= stop) break
                }
                val displayedOptions: ArrayList<String> = ArrayList<String>()
                    Collections.shuffle(options)

                displayedOptions.add(options[0])
                displayedOptions.add(options[1])
                displayedOptions.add(options[2])
                displayedOptions.add(options[3])



                answerButton1.text = displayedOptions[0]
                answerButton2.text = displayedOptions[1]
                answerButton3.text = displayedOptions[2]
                answerButton4.text = displayedOptions[3]
                // Topic mode only. start() restarts the countdown from the full limit for each
                // question.
                if (!fromCourse) {
                    timer?.start()
                }
            }
            else  //win game
            {
                // Past the last card, topic mode shows a message while course mode opens the
                // result panel.
                if (!fromCourse)
                {
                    AppUtils.showMessage(this, "You've finished all quizzes.")
                }
                else
                {
                    //all words of the course are done
                    showCourseResult(true)

                }
            }

        }
        catch (ex: Exception)
        {
        }
    }


    /**
     * The true branch plays a sound, spins the star and shows a "+2" bonus. The false branch hides
     * the star, shows the wrong face and clears the bonus text.
     */
    private fun showFeedback(correct: Boolean) {
        if (correct) {
            // Each call creates a new MediaPlayer and stores it in player, replacing the previous
            // reference.
            player = MediaPlayer.create(this, R.raw.worddone)
            AppUtils.playSound(player);
            correctText!!.setTextColor(Color.rgb(53, 219, 68))
            correctText!!.text = "CORRECT"
            starIcon!!.visibility = View.VISIBLE
            starIcon!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate))
            findViewById<ImageView>(R.id.wrongicon).visibility = View.GONE

            findViewById<TextView>(R.id.bonusText)!!.text = "+2"
            findViewById<View>(R.id.scoreicon).visibility = View.VISIBLE
            findViewById<View>(R.id.coinbonusContainer).bringToFront()


        } else {
            player = MediaPlayer.create(this, R.raw.wrong)
            AppUtils.playSound(player);
            correctText!!.setTextColor(Color.rgb(255, 99, 2))
            correctText!!.text = "TRY AGAIN"
            starIcon!!.clearAnimation()
            starIcon!!.visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.wrongicon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bonusText)!!.text = ""
            findViewById<View>(R.id.scoreicon).visibility = View.GONE

        }
    }

    /**
     * Removes the green or wrong backgrounds that answer_click sets with drawables;
     * setBackgroundColor replaces those drawables with plain colours.
     */
    private fun resetButtonColors() {

        answerButton1.setBackgroundColor(Color.parseColor("#0F9FEF"))
        answerButton2.setBackgroundColor(Color.parseColor("#1EA7F4"))
        answerButton3.setBackgroundColor(Color.parseColor("#32B2F9"))
        answerButton4.setBackgroundColor(Color.parseColor("#4EBCF9"))

    }

    /**
     * Hides the result panel until a course ends and routes its button through onClick, which
     * finishes the activity.
     */
    private fun setupCourseResultViews() {
        courseResultLayout = findViewById<RelativeLayout>(R.id.relCourseResult)
        courseResultLayout.visibility = View.INVISIBLE

        val largeMsg: TextView = findViewById<TextView>(R.id.textLargeMsg)
        largeMsg.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        val smallMsg: TextView = findViewById<TextView>(R.id.textSmallMsg)
        smallMsg.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        courseNextButton = findViewById<Button>(R.id.btnCourseNext)
        courseNextButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton.setOnClickListener(this)

    }

    /**
     * The result flag picks either the cup, green button and praise or the fail visuals. The
     * chosen sound is created in each branch and played once afterwards, then the image bounces in
     * over 700 ms.
     */
    private fun showCourseResult(result: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        overlayLayout.visibility = View.INVISIBLE
        if (result)
        {
            AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgCourseResult), R.drawable.wincup,200,200)
            courseNextButton.setBackgroundResource(R.drawable.greenbutton)
            courseNextButton.text =  "CONTINUE"
            findViewById<TextView>(R.id.textLargeMsg).text = "WELL-DONE"
            findViewById<TextView>(R.id.textSmallMsg).text = ""
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this, R.raw.welldone)

        }
        else
        {
            AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgCourseResult), R.drawable.wrongface2,200,200)
            courseNextButton.setBackgroundResource(R.drawable.redbutton)
            courseNextButton.text = "Try again"
            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this, R.raw.fail)
        }
        AppUtils.playSound(player);

        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<View>(R.id.imgCourseResult))

    }

    /**
     * Passing width and height both 0 loads the image without a size override. Any exception,
     * including a null view hitting `!!`, is ignored.
     */
    private fun loadImage(view: ImageView?, imageId: Int, width: Int, height: Int) {
        try {
            if (width==0 && height==0)
            {
                ImageLoader.with(this).load(imageId).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)).into(view!!);
            }
            else
            {
                ImageLoader.with(this).load(imageId).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(width,height)).into(view!!);
            }
        }
        catch (ex: Exception) {
        }
    }

    /**
     * Only acts while testIndex points at a real card. It compares the clicked button's text with
     * the current card's translation, ignoring case.
     */
    fun answer_click(v: View)
    {
        if (testIndex < questions.size) {

            val btn = v as Button
            val answer: String = btn.text.toString()

            val correctCard: VocabCard = questions[testIndex]
            // Correctness is judged by text, so any button whose text equals the expected
            // translation counts as right.
            val truth: Boolean = answer.equals(getTranslation(correctCard), true)

            if (truth) {
                findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
                overlayLayout.visibility = View.VISIBLE
                showFeedback(true)
                btn.setBackgroundResource(R.drawable.greenbutton)

                ++correctCount

                UserPrefs.addScore(this, 2)
                // Coins are changed in memory first and then persisted by saveCoins.
                AppUtils.setCoins(AppUtils.getCoins() + 2)
                AppUtils.saveCoins(this)

                // Only topic mode records the answered card, under the same lowercased topic and
                // "10" key that onCreate reads.
                if (!fromCourse) {
                    val progressDB= AppUtils.getProgressDatabase()
                        progressDB?.insertWord(questions[testIndex], topic.lowercase(Locale.getDefault()),"10")
                }

                updateScore()
                disableAnswerButtons()
                // Cancelling the countdown stops onFinish from skipping the question while the
                // overlay waits for the next-word tap.
                timer!!.cancel()

                try {
                    // Hidden here and shown again by CoinBonusAnimListener, whose animation is
                    // posted 500 ms later so it follows the text animation.
                    findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE
                    YoYo.with(AppUtils.getShowTechnique())
                        .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(700)
                        .repeat(0)
                        .playOn(correctText)

                    Handler().postDelayed({
                        playCoinBonusAnimation(this)
                    }, 500) // Delay = 500ms

                } catch (ex: Exception) {

                }
            } else {
                // A wrong answer changes no score and leaves the timer running, so in topic mode
                // the countdown can still skip the question.
                btn.setBackgroundResource(R.drawable.wrongbgr)
                player = MediaPlayer.create(this, R.raw.piano_do)
                AppUtils.playSound(player);
            }
        }

    }

    /**
     * Back leaves the quiz immediately, with no confirmation.
     */
    override fun onBackPressed() {
        exitQuiz()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> exitQuiz()
            R.id.cmdNext, R.id.nextWord -> showNextWord()
            R.id.btnCourseNext -> exitQuiz()
            R.id.cmdVocab1, R.id.cmdVocab2, R.id.cmdVocab3, R.id.cmdVocab4 -> answer_click(v)
            // Clamps testIndex to the last card so pronunciation still works after the list ends.
            // With an empty list the index becomes -1, get throws, and the catch ignores it.
            R.id.btnPronounce -> try {
                if (testIndex >= questions.size) {
                    testIndex = questions.size - 1
                }

                // A fresh MediaPlayer is handed to playWordSound for each press.
                player = MediaPlayer()
                val correctCard: VocabCard = questions.get(testIndex)

                AppUtils.playWordSound(this, correctCard, null, player);
            } catch (ex: Exception) {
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
     * Cancelling the timer here stops onFinish from calling showNextQuestion on a finished
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        adView?.destroy()
    }

    /**
     * First hides the feedback text over 300 ms. A 300 ms post then starts the coin container's
     * hide, whose end shows the next question, about 600 ms after the tap.
     */
    fun showNextWord() {
        try {
            YoYo.with(AppUtils.getHideTechnique())
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .playOn(correctText)



            // The delay equals the first animation's duration, so the two animations run back to
            // back rather than overlapping.
            Handler().postDelayed({
                playNextQuestionAnimation(this)
            }, 300) // Delay giữa 2 animation
        } catch (ex: Exception) {
        }
    }

    private fun playNextQuestionAnimation(form: WordTranslationQuizForm) {

        YoYo.with(AppUtils.getHideTechnique())
            .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .withListener(NextAnimListener(form))
            .playOn(form.findViewById<View>(R.id.coinbonusContainer))
    }

    /**
     * At start it makes the coin container visible so the hide animation has something to play on.
     * At end it posts showNextQuestion, which hides the overlay and loads the next card.
     */
    private class NextAnimListener(private val form:WordTranslationQuizForm) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            Handler().post(CoinBonusShowRunnable(form))
        }

        override fun onAnimationEnd(animation: Animator) {
            Handler().post(NextQuestionRunnable(form))
        }

        override fun onAnimationCancel(animation: Animator) {
            // No action
        }

        override fun onAnimationRepeat(animation: Animator) {
            // No action
        }

        private class CoinBonusShowRunnable(private val form:WordTranslationQuizForm) : Runnable {
            override fun run() {
                form.findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
            }
        }

        /**
         * Runs showNextQuestion through the form reference. It is posted on the main looper
         * because the listener is called back from the animator.
         */
        private class NextQuestionRunnable(private val form:WordTranslationQuizForm) : Runnable {
            override fun run() {
                form.showNextQuestion()
            }
        }
    }

}
