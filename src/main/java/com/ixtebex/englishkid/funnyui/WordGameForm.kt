/*
 * Runs a spelling game in which the player rebuilds a pictured word by tapping letter tiles into a
 * row of answer slots. Words come either from a vocabulary topic or course list loaded in
 * onCreate, or from a single word-adventure word passed in the intent, and the fromWadv flag picks
 * which path each step takes. Each round runs setupWord, which builds one answer slot per letter
 * and twelve pool tiles, then distributeLetters, which hides the word's letters among random ones.
 * Every tap updates an AnswerObject tag and calls checkAnswer. A correct answer awards points and
 * coins, records progress and plays the bonus animations; the next button then chains
 * animateCorrectText, startCoinBonusAnimation and NextAfterBonusListener back into
 * advanceToNextWord, and in course mode the end of the list leads to a result panel that links on
 * to ShuffledWordForm.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.bumptech.glide.request.RequestOptions

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.RateAppHelper
import ads.rate.UserPrefs
import ads.rate.UserVar
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.Random

import kotlin.math.pow
import kotlin.math.sqrt

import nl.dionsegijn.konfetti.KonfettiView

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

/**
 * The fixed buttons are routed through onClick, while the answer slots and pool tiles built at run
 * time get their own click lambdas.
 */
class WordGameForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Word list for topic and course mode, filtered and reordered in onCreate; it stays null in
     * word-adventure mode, where wadvWord is used instead.
     */
    private var questions: ArrayList<VocabCard>? = null
    private var fromCourse = false
    private var topicStr: String = ""
    /**
     * Index of the word on screen. It starts at -1, or at a saved course position, because
     * advanceToNextWord increments it before use.
     */
    private var currentIndex = 0
    /**
     * Set once the current word is solved. Every tile, slot and help handler returns early while
     * it is true, which freezes the board until the next word is set up.
     */
    private var answered = false
    private lateinit var charsLayout1: LinearLayout
    private lateinit var charsLayout2: LinearLayout
    private lateinit var infoText: TextView
    private lateinit var listenButton: ImageButton
    private lateinit var questionButton: ImageButton
    private val alphabet: Array<String> = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    )
    private lateinit var overlayLayout: RelativeLayout
    /**
     * Side of a pool tile in pixels, replaced by computeLayoutSizes before any tile is built.
     */
    private var buttonSize: Int = 50
    private var textSize: Int = 30
    /**
     * The twelve letters shown on the pool tiles, in row order: indices 0 to 5 go to charsLayout1
     * and 6 to 11 to charsLayout2.
     */
    private val answerLetters: Array<String> = Array(12) { "" }
    private lateinit var helpButton: ImageButton

    private lateinit var player: MediaPlayer
    /**
     * Guards playListenAudio so that only one streamed clip plays at a time; the player's
     * completion and error listeners reset it.
     */
    private var soundPlaying: Boolean = false
    private lateinit var helpLayout: RelativeLayout
    private lateinit var answerLayout: LinearLayout
    private lateinit var scoreText: TextView
    private var languageCode = "en"
    /**
     * Screen diagonal in inches; 4.7 is the threshold for the smaller text size and the smaller
     * tile margins.
     */
    private var screenInches = 0.0

    private lateinit var starImage: ImageView
    private lateinit var courseResultLayout: RelativeLayout
    private var courseId = 0
    private lateinit var courseTitle: String
    private lateinit var courseNextButton: Button

    /**
     * Non-zero when started from the word adventure; then the word, audio, image and translation
     * come from the wadv fields below instead of questions.
     */
    private var fromWadv: Int = 0
    private var wadvWord: String = ""
    private var wadvAudio: String = ""
    private var wadvImage: String = ""
    private var wadvTranslation: String = ""

    /**
     * The answer slots and pool tiles are not handled here but by the lambdas set in
     * buildLetterTiles and fillCharRow.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnCourseNext -> startCourseNextForm()

            R.id.imgQuestion, R.id.imgListen -> {
                try {
                    if (fromWadv == 0) {
                        // A new player is created per tap and handed to playWordSound. Any
                        // exception from the lookup or playback is swallowed, so a missing sound
                        // leaves the screen usable.
                        player = MediaPlayer()
                        AppUtils.playWordSound(
                            this@WordGameForm,
                            questions!![currentIndex],
                            null,
                            player
                        )
                    } else {
                        // The clip name from the intent becomes a remote address that
                        // playListenAudio streams.
                        val wordImageFile: String = "https://cdn.example/e4k_wadv/$wadvAudio.mp3"
                        playListenAudio(wordImageFile)
                    }
                } catch (ex: Exception) {
                }
            }

            R.id.nextWord -> {
                if (fromWadv == 0) {
                    // In list mode the next button starts the exit animations, whose chain ends in
                    // advanceToNextWord through NextAfterBonusListener.
                    animateCorrectText()
                } else {
                    // In word-adventure mode the next button instead hands the same word on to
                    // WADVReviewForm; NO_HISTORY keeps that screen out of the back stack once it
                    // is left.
                    val nextForm = Intent(this@WordGameForm, WADVReviewForm::class.java)
                    nextForm.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    nextForm.putExtra("from_wadv", 1)
                    val level = intent.getIntExtra("wadv_adventure_id", 0)
                    // The adventure id is read as an Int but forwarded as a String, so the
                    // receiving screen has to read it as a string extra.
                    nextForm.putExtra("wadv_adventure_id", level.toString())
                    nextForm.putExtra("wadv_word", wadvWord)
                    val definition =
                        intent.getStringExtra("wadv_definition")!!
                    nextForm.putExtra("wadv_definition", definition)
                    nextForm.putExtra("wadv_audio", wadvAudio)
                    nextForm.putExtra("wadv_image", wadvImage)
                    nextForm.putExtra("wadv_translation", wadvTranslation)
                    startActivity(nextForm)
                }
            }

            R.id.backbutton, R.id.relBack -> exitScreen()
            R.id.btnHelp, R.id.relHelp -> revealHelpLetter()
            else -> {}
        }
    }

    /**
     * Reads the launch mode from the intent, binds views, computes sizes and, in list mode, loads,
     * filters, shuffles and reorders the words before showing the first one. The extras read with
     * !! must be present, or the screen fails on start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_word_game)
        AppUtils.setupActivity(this@WordGameForm)
        languageCode = UserPrefs.getLanguage(this@WordGameForm)

        fromWadv = intent.getIntExtra("from_wadv", 0)

        if (fromWadv == 0) {
            topicStr = ""
            // Course mode needs course_id and course_title; topic mode needs a Topic string
            // instead.
            fromCourse = if (intent.extras!!.containsKey("called_from_course"))
                intent.extras!!.getBoolean("called_from_course") else false
            if (fromCourse) {
                courseId = intent.extras!!.getInt("course_id")
                courseTitle = intent.extras!!.getString("course_title")!!
            } else {
                topicStr = intent.extras!!.getString("Topic")!!
            }
            val formTitle = findViewById<View>(R.id.form_title) as TextView
            formTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@WordGameForm)
            // The title is the course title in course mode, a fixed caption for the topic "-", and
            // otherwise the localized title of the VocabularyCategory named by topicStr; valueOf
            // throws if the string names no constant.
            formTitle.text = if (!fromCourse) (if (!topicStr.equals("-", ignoreCase = true)) AppUtils.getTopicTitle(
                VocabularyCategory.valueOf(
                    topicStr
                ), UserPrefs.getLanguage(this@WordGameForm)
            ) else "Word and picture") else intent.extras!!.getString("course_title")
        } else {
            findViewById<TextView>(R.id.form_title).text = "Word Building"

            wadvWord = intent.getStringExtra("wadv_word")!!
            wadvAudio = intent.getStringExtra("wadv_audio")!!
            wadvImage = intent.getStringExtra("wadv_image")!!
            wadvTranslation = intent.getStringExtra("wadv_translation")!!
        }

        courseResultLayout =
            findViewById<View>(R.id.relCourseResult) as RelativeLayout
        // Sizes must be ready before any tile is built, since buildLetterTiles and fillCharRow
        // read screenInches and buttonSize.
        screenInches = computeScreenInches()
        computeLayoutSizes()

        scoreText = findViewById(R.id.score)
        infoText = findViewById(R.id.txtInfo1)

        scoreText.typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@WordGameForm)

        infoText.typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@WordGameForm)

        answerLayout =
            findViewById<View>(R.id.relAnswer) as LinearLayout
        charsLayout1 =
            findViewById<View>(R.id.charsContainer1) as LinearLayout
        charsLayout2 =
            findViewById<View>(R.id.charsContainer2) as LinearLayout
        helpLayout = findViewById<View>(R.id.relHelp) as RelativeLayout
        helpButton = findViewById<View>(R.id.btnHelp) as ImageButton
        helpLayout.setOnClickListener(this)
        helpButton.setOnClickListener(this)


        listenButton = findViewById(R.id.imgListen)

        AppUtils.loadImage(
            this,
            listenButton,
            R.drawable.sound_2,
            150,
            150
        )
        listenButton.setOnClickListener(this)
        overlayLayout =
            findViewById<View>(R.id.relOverlay) as RelativeLayout
        // The overlay stays hidden until a word is solved.
        overlayLayout.visibility = View.INVISIBLE

        questionButton = findViewById(R.id.imgQuestion)

        findViewById<Button>(R.id.nextWord).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@WordGameForm)
        (findViewById<View>(R.id.nextWord) as Button).text =
            AppUtils.getNextButtonText(UserPrefs.getLanguage(this@WordGameForm))

        starImage =
            findViewById<View>(R.id.star1) as ImageView


        setupBonusViews()
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.nextWord).setOnClickListener(this)
        questionButton.setOnClickListener(this)
        answered = false
        if (fromWadv == 0) {
            // Resuming a course: when courseId is beyond the last finished course, the saved
            // word-game index of the last solved word is used, so advanceToNextWord opens the word
            // after it. For example a saved 3 starts at index 4. Any other case starts from -1,
            // which becomes index 0.
            currentIndex = if (fromCourse) {
                if (courseId > UserPrefs.getVocabCourse(this@WordGameForm))
                    UserPrefs.getWordGame(this@WordGameForm)
                else
                    -1
            } else {
                -1
            }

            setupCourseResultViews()

            questions = (if (!fromCourse) AppUtils.getTopicWords(this@WordGameForm, topicStr)
            else AppUtils.getCourseWords(this@WordGameForm, courseId))
            val tempQuestions = ArrayList<VocabCard>()

            // Only single words of up to 9 letters fit the letter tiles
            for (card in questions!!) {
                if (card.word.length <= 9 && card.word.indexOf(" ") <= 0 && card.word.indexOf("-") <= 0
                ) {
                    tempQuestions.add(card)
                }
            }
            questions = tempQuestions

            // Topic words are shuffled, while course words keep their stored order so that a saved
            // index points at the same word on the next visit.
            if (!fromCourse) {
                Collections.shuffle(questions)
            }

            // Words already stored under this topic and game code "9" are passed with the shuffled
            // list to reorderCards, whose result replaces the list. A missing database or any
            // error keeps the shuffled order.
            if (!fromCourse) {
                try {
                    val db = AppUtils.getProgressDatabase()
                    var topic = topicStr.trim()
                    topic = topic.lowercase(Locale.getDefault())
                    val seenWords = db!!.getWords(topic, "9")
                    questions = AppUtils.reorderCards(seenWords, questions!!)
                } catch (ex: Exception) {
                }
            }
        }

        infoText.text = ""
        // Both starters increment currentIndex and build the first board; updateScore then shows
        // the stored score.
        if (fromWadv == 0) advanceToNextWord() else loadNextWordImage()
        updateScore()
    }

    /**
     * Hides the result panel and styles its texts and its next button, whose click goes through
     * onClick to startCourseNextForm.
     */
    private fun setupCourseResultViews() {
        courseResultLayout.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textLargeMsg).setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )

        findViewById<TextView>(R.id.textSmallMsg).setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )

        courseNextButton = findViewById(R.id.btnCourseNext)
        courseNextButton.typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        courseNextButton.text =
            AppUtils.getNextButtonText(UserPrefs.getLanguage(this@WordGameForm))
        courseNextButton.setOnClickListener(this)
    }


    /**
     * Continues the course in ShuffledWordForm with the same id and title.
     */
    private fun startCourseNextForm() {
        val nextForm = Intent(
            this@WordGameForm,
            ShuffledWordForm::class.java
        )
        nextForm.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        nextForm.putExtra("called_from_course", true)
        nextForm.putExtra("course_id", courseId)
        nextForm.putExtra("course_title", courseTitle)
        startActivity(nextForm)
    }

    /**
     * Covers the board with the result panel, hiding the overlay and the answer row. A pass shows
     * the cup, success text, clapping and confetti; a fail shows the sad face, the FAIL text and a
     * red try-again button.
     */
    private fun showCourseResult(pass: Boolean) {
        courseResultLayout.visibility = View.VISIBLE
        overlayLayout.visibility = View.INVISIBLE
        answerLayout.visibility = View.INVISIBLE
        if (pass) {
            // On a pass in a course newer than the last finished one, the saved word index is
            // cleared to -1 so a later visit starts at the first word.
            if (fromCourse) if (courseId > UserPrefs.getVocabCourse(
                    this@WordGameForm
                )
            ) UserPrefs.setWordGame(
                this@WordGameForm,
                -1
            )
            AppUtils.loadImage(
                this,
                findViewById<View>(R.id.imgCourseResult) as ImageView,
                R.drawable.wincup,
                200,
                200
            )
            // The next button is hidden and only bounces in after 3 seconds, while the clapping
            // sound and confetti play.
            courseNextButton.visibility = View.INVISIBLE
            courseNextButton.setBackgroundResource(R.drawable.button_bgr_green)
            courseNextButton.text = AppUtils.getNextButtonText(languageCode)

            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000)
                    .repeat(0).onStart { courseNextButton.visibility = View.VISIBLE }.playOn(
                        courseNextButton
                    )
            }, 3000)

            findViewById<TextView>(R.id.textLargeMsg).text =
                AppUtils.getSuccessText(languageCode)
            findViewById<TextView>(R.id.textSmallMsg).text = ""
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))
            player = MediaPlayer.create(this@WordGameForm, R.raw.clapping)
            AppUtils.playSound(player)

            // Scene 3 is stored only while the course is still newer than the last finished
            // course.
            if (courseId > UserPrefs.getVocabCourse(this@WordGameForm)) {
                UserPrefs.setVocabCourseScene(
                    this@WordGameForm,
                    3
                )
            }

            val konfettiView = findViewById<View>(R.id.viewKonfetti) as KonfettiView
            AppUtils.showKonfetti(konfettiView)
        } else {
            // On a fail the button keeps its place but turns red with the try-again text, and no
            // progress is changed.
            AppUtils.loadImage(
                this,
                findViewById<View>(R.id.imgCourseResult) as ImageView,
                R.drawable.wrongface2,
                200,
                200
            )

            courseNextButton.setBackgroundResource(R.drawable.button_bgr_red)
            courseNextButton.text = AppUtils.getTryAgainText(languageCode)
            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))
            player = MediaPlayer.create(this@WordGameForm, R.raw.fail)
            AppUtils.playSound(player)
        }

        // The result image bounces in for both outcomes.
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
            .playOn(findViewById(R.id.imgCourseResult))
    }

    /**
     * Rewards and records a solved word. Setting answered first blocks further taps during the
     * animations. Each solved word adds 5 to the score and 5 coins, the coins being saved right
     * away.
     */
    private fun onWordCompletedSuccessfully() {
        answered = true

        player = MediaPlayer.create(this@WordGameForm, R.raw.worddone)
        AppUtils.playSound(player)
        UserPrefs.addScore(this@WordGameForm, 5)

        // In a course newer than the last finished one, the index of the solved word is saved, and
        // onCreate resumes from the word after it.
        if (fromCourse) {
            if (courseId > UserPrefs.getVocabCourse(this@WordGameForm)) UserPrefs.setWordGame(
                this@WordGameForm,
                currentIndex
            )
        }

        AppUtils.setCoins(AppUtils.getCoins() + 5)
        AppUtils.saveCoins(this@WordGameForm)

        val bonus = findViewById<View>(R.id.bonusText) as TextView
        bonus.text = "+5"

        updateScore()

        // In topic mode the review prompt comes up when the word at index 5, the sixth one, is
        // solved.
        if (!fromCourse && currentIndex == 5) RateAppHelper.requestReview(this@WordGameForm)

        // The overlay is made visible and opaque at the start of its fade-in, in the listener
        // rather than before the call.
        YoYo.with(Techniques.FadeIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {
                    overlayLayout.visibility = View.VISIBLE
                    overlayLayout.alpha = 1.0f
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
            }).playOn(overlayLayout)

        // The answer row is raised above the overlay so the solved word, now green, stays visible.
        answerLayout.bringToFront()
        showStarAndBringCoin()
        setAnswerGreen()
        dimOverlay()

        // Topic words are stored under the lowercased topic and game code "9", the same keys
        // onCreate reads when reordering; course words are not stored here. In word-adventure mode
        // the adventure id is stored as the progress value.
        if (fromWadv == 0) {
            if (!fromCourse) {
                val db = AppUtils.getProgressDatabase()
                if (db != null) {
                    val question: VocabCard = questions!![currentIndex]
                    var topic = topicStr
                    topic = topic.lowercase(Locale.getDefault())
                    db.insertWord(question, topic, "9")
                }
            }
        } else {
            val db = AppUtils.getProgressDatabase()
            if (db != null) {
                val level = intent.getIntExtra("wadv_adventure_id", 0)
                db.upsertUserVar(UserVar.WORD_ADVENTURE_PROGRESS, level.toString())
            }
        }

        try {
            // The coin container is hidden first and shown by ShowBonusListener when its own
            // animation starts 500 ms later, after the "correct" text has begun to appear.
            findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE
            YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
                .playOn(findViewById(R.id.correctText))
            Handler().postDelayed({
                YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
                    .withListener(ShowBonusListener(this@WordGameForm))
                    .playOn(findViewById(R.id.coinbonusContainer))
            }, 500)
        } catch (ex: Exception) {
        }
    }



    /**
     * Word-adventure counterpart of advanceToNextWord: resets the board, builds tiles for wadvWord
     * and loads its picture over the network with a User-Agent header, showing the loading
     * drawable while waiting or on error. The incremented currentIndex is not used to pick the
     * word, which comes from wadvWord.
     */
    private fun loadNextWordImage() {
        courseResultLayout.visibility = View.INVISIBLE
        answered = false
        infoText.setTextColor(Color.rgb(0, 0, 0))
        infoText.text = ""
        overlayLayout.visibility = View.INVISIBLE
        ++currentIndex

        setupWord()

        val wordImageFile: String = "https://cdn.example/e4k_wadv/$wadvImage.png"
        val glideUrl = GlideUrl(
            wordImageFile,
            LazyHeaders.Builder()
                .addHeader("User-Agent", "Mozilla/5.0")
                .build()
        )

        ImageLoader.with(this@WordGameForm)
            .load(glideUrl)
            .apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(250, 250))
            .into(questionButton)
        distributeLetters()
        resetWordAnimation()
        showHelpDelayed()
    }

    /**
     * Builds one answer slot per letter and then recreates both pool rows. distributeLetters must
     * run afterwards, because fillCharRow leaves the pool tiles empty with null tags.
     */
    private fun setupWord() {
        val word = if (fromWadv == 0) questions!![currentIndex].word else wadvWord

        buildLetterTiles(word.length)
        fillCharRows()
    }

    /**
     * The help button reappears 2 seconds after each new word; revealHelpLetter hides it again
     * after each use.
     */
    private fun showHelpDelayed() {
        helpLayout.visibility = View.INVISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            helpLayout.visibility = View.VISIBLE
            YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000)
                .repeat(0).playOn(helpLayout)
        }, 2000)
    }

    private fun updateScore() {
        scoreText.text = UserPrefs.getScore(this@WordGameForm).toString()
    }

    private fun resetWordAnimation() {
        val anim: Animation = AlphaAnimation(1.0f, 1.0f)
        anim.duration = 0
        anim.fillAfter = true
    }

    /**
     * Joins the letters in the answer slots. Empty slots add nothing, so until every slot is
     * filled the join is shorter than the word and "" is returned. For "CAT" with slots "C", "",
     * "T" the join is "CT", length 2 instead of 3, giving "".
     */
    private fun collectTypedAnswer(): String {
        val word = if (fromWadv == 0) questions!![currentIndex].word else wadvWord
        var result = ""
        for (i in 0 until answerLayout.childCount) {
            val child = answerLayout.getChildAt(i) as TextView
            if (child.tag != null) {
                result += child.text
            }
        }
        return if (result.length == word.length) result else ""
    }

    /**
     * After a full but wrong answer, paints red each slot whose viewId is not -1, including slots
     * filled by the help button.
     */
    private fun markWrongLetters() {
        for (i in 0 until answerLayout.childCount) {
            val child = answerLayout.getChildAt(i) as TextView
            val obj = child.tag as AnswerObject
            if (obj.viewId != -1) {
                child.setBackgroundResource(R.drawable.redbutton)
            }
        }
    }

    /**
     * Puts the correct letter into the first empty slot and marks it with the help button's id, so
     * answer_click will not take it back; the pool tile holding that letter keeps its text. With
     * no empty slot nothing is placed, but the answer is still checked, so a help letter that
     * completes the word can end the round.
     */
    private fun revealHelpLetter() {
        if (answered) return
        try {
            var anyEmpty: TextView? = null
            for (i in 0 until answerLayout.childCount) {
                val obj = answerLayout.getChildAt(i).tag as AnswerObject
                if (obj.viewId == 0) {
                    anyEmpty = answerLayout.getChildAt(i) as TextView
                    break
                }
            }

            if (anyEmpty != null) {
                val obj = anyEmpty.tag as AnswerObject
                obj.viewId = helpButton.id

                val correctLetter = obj.correctLetter
                val newLetter = correctLetter.uppercase(Locale.ROOT)
                anyEmpty.text = newLetter
                anyEmpty.setBackgroundResource(R.drawable.magicbutton)
                helpLayout.visibility = View.INVISIBLE
                YoYo.with(Techniques.Shake).duration(600).repeat(0).playOn(anyEmpty)
            }

            checkAnswer()
        } catch (e: Exception) {
        }
    }

    /**
     * Streams a remote clip with a User-Agent request header and swaps the listen icon while it
     * plays. A second call while a clip is playing returns at once.
     */
    private fun playListenAudio(soundURI: String) {
        if (soundPlaying) return

        val onlineSoundPlayer = MediaPlayer()
        val parsedUrlAudio = Uri.parse(soundURI)

        // setDataSource with request headers, looked up by reflection
        val setDataSourceMethod = onlineSoundPlayer.javaClass.getMethod(
            "setDataSource",
            Context::class.java,
            Uri::class.java,
            Map::class.java
        )
        val headers = HashMap<String, String>()
        headers["User-Agent"] = "Mozilla/5.0"
        setDataSourceMethod.invoke(onlineSoundPlayer, this, parsedUrlAudio, headers)

        // The icon and flag change before preparation, so a tap during loading is already ignored.
        listenButton.setImageResource(R.drawable.sound_1)
        soundPlaying = true

        onlineSoundPlayer.setOnPreparedListener { mp -> onlineSoundPlayer.start() }

        // Completion and error both reset the flag and the icon and release the player. Returning
        // true from the error listener marks the error as handled, so the completion listener is
        // not called as well.
        onlineSoundPlayer.setOnCompletionListener { mp ->
            soundPlaying = false
            listenButton.setImageResource(R.drawable.sound_2)
            onlineSoundPlayer.release()
        }

        onlineSoundPlayer.setOnErrorListener { mp, what, extra ->
            soundPlaying = false
            listenButton.setImageResource(R.drawable.sound_2)
            onlineSoundPlayer.release()
            true
        }

        // Preparation runs in the background; playback starts in the prepared listener.
        onlineSoundPlayer.prepareAsync()
    }

    /**
     * Fills the twelve pool tiles. Every position first gets a random letter, then the word's
     * letters, upper-cased, overwrite shuffled positions, so each letter of the word appears at
     * least once among decoys that may repeat. The word must have at most 12 letters, since only
     * 12 shuffled positions exist. For "DOG" with a shuffled order starting 7, 2, 10, D goes to 7,
     * O to 2 and G to 10.
     */
    private fun distributeLetters() {
        val word = if (fromWadv == 0) questions!![currentIndex].word else wadvWord

        for (i in 1..12) {
            val ran = Random()
            val `val` = ran.nextInt(
                alphabet.size
            )

            val randomLetter: String = alphabet[`val`]
            answerLetters[i - 1] = randomLetter
        }

        val randomNumbers: MutableList<Int> = ArrayList()
        for (i in 0 until 12) {
            randomNumbers.add(i)
        }
        Collections.shuffle(randomNumbers)

        for (i in word.indices) {
            val mixedIndex = randomNumbers[i]
            answerLetters[mixedIndex] = word[i].toString().uppercase(Locale.getDefault())
        }

        // j runs across both rows in order, so answerLetters maps onto pool tiles 0 to 11. Each
        // tile's tag records its letter with viewId 0, or -2 if its letter is empty.
        var j = 0
        for (i in 0 until charsLayout1.childCount) {
            val child = charsLayout1.getChildAt(i)
            if (child is TextView) {
                child.text = answerLetters[j]
                val obj = AnswerObject(0, answerLetters[j])
                if (answerLetters[j].equals("", ignoreCase = true)) obj.viewId = -2
                child.tag = obj
                j++
            }
        }

        for (i in 0 until charsLayout2.childCount) {
            val child = charsLayout2.getChildAt(i)
            if (child is TextView) {
                child.text = answerLetters[j]
                var obj: AnswerObject
                obj =
                    if (!answerLetters[j].equals("", ignoreCase = true)) AnswerObject(
                        0,
                        answerLetters[j]
                    ) else
                        AnswerObject(-2, answerLetters[j])
                child.tag = obj
                j++
            }
        }
    }

    /**
     * All slots turn green once the word is solved.
     */
    private fun setAnswerGreen() {
        for (i in 0 until answerLayout.childCount) {
            val child = answerLayout.getChildAt(i) as TextView
            child.setBackgroundResource(R.drawable.greenbutton)
        }
    }

    /**
     * Diagonal from the pixel sizes and the x and y dpi. For example 1080 x 1920 pixels at 420 dpi
     * gives about 2.57 by 4.57 inches and a diagonal near 5.24, above the 4.7 threshold.
     */
    private fun computeScreenInches(): Double {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val w = dm.widthPixels
        val h = dm.heightPixels
        val dens = dm.xdpi
        val densy = dm.ydpi
        val wi: Double = w.toDouble() / dens.toDouble()
        val hi: Double = h.toDouble() / densy.toDouble()

        return sqrt(wi.pow(2.0) + hi.pow(2.0))
    }

    /**
     * A pool tile is an eighth of the screen width less 10 pixels: a 1080-pixel width gives 125.
     * Screens of 4.7 inches or less get text size 27 instead of 30.
     */
    private fun computeLayoutSizes() {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x

        buttonSize = width / 8 - 10
        textSize = if (screenInches <= 4.7f) 27 else 30
    }

    /**
     * Slot side is width / letters - 10, capped at width / 8 below 8 letters and at width /
     * (letters + 1) - 10 for 8 to 11. At 1080 pixels, 4 letters give 260 capped to 135, and 9
     * letters give 110 capped to 98, so nine slots with eight 18-pixel margins take 1026 pixels.
     */
    private fun buildLetterTiles(letters: Int) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x

        var tileSize = width / letters - 10
        var maxTileSize = width / 8

        if (letters >= 8) {
            when (letters) {
                8 -> maxTileSize = (width / 9) - 10
                9 -> maxTileSize = (width / 10) - 10
                10 -> maxTileSize = (width / 11) - 10
                11 -> maxTileSize = (width / 12) - 10
            }
        }

        if (tileSize >= maxTileSize) {
            tileSize = maxTileSize
        }

        // Old slots are removed. Each new slot is tagged empty with viewId 0 and its expected
        // letter from the word, so letters must equal the word's length.
        answerLayout.removeAllViews()
        val s = if (fromWadv == 0) questions!![currentIndex].word else wadvWord

        for (i in 0 until letters) {
            val tv = TextView(this@WordGameForm)
            tv.setBackgroundResource(R.drawable.blankbutton)
            tv.typeface =
                FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@WordGameForm)
            tv.includeFontPadding = false
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.rgb(255, 255, 255))
            val params = LinearLayout.LayoutParams(tileSize, tileSize)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tv,
                1,
                200,
                1,
                1
            )
            // Every slot but the first gets a left margin, smaller on screens of 4.7 inches or
            // less.
            if (i > 0) {
                if (screenInches > 4.7f) {
                    params.leftMargin = 18
                } else {
                    params.leftMargin = 9
                }
            }
            params.gravity = Gravity.CENTER
            tv.layoutParams = params

            tv.gravity = Gravity.CENTER
            tv.tag = AnswerObject(0, "", s[i].toString())

            tv.setPadding(2, 2, 2, 2)
            // Tapping a slot gives its letter back through answer_click.
            tv.setOnClickListener { v -> answer_click(v) }
            answerLayout.addView(tv)
        }
    }

    /**
     * Row 1 holds pool positions 0 to 5 and row 2 holds 6 to 11.
     */
    private fun fillCharRows() {
        fillCharRow(charsLayout1, 0)
        fillCharRow(charsLayout2, 6)
    }

    /**
     * Recreates six empty, untagged pool tiles starting at startIndex.
     */
    private fun fillCharRow(layout: LinearLayout, startIndex: Int) {
        var intLetters = startIndex
        layout.removeAllViews()
        while (intLetters < startIndex + 6) {
            val tv = TextView(this@WordGameForm)
            tv.setBackgroundResource(R.drawable.blankbuttoncolor)
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.rgb(255, 255, 255))
            val params = LinearLayout.LayoutParams(buttonSize, buttonSize)
            params.leftMargin = if (screenInches > 4.7f) 18 else 9
            params.gravity = Gravity.CENTER
            tv.layoutParams = params

            tv.typeface =
                FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@WordGameForm)
            tv.includeFontPadding = false
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                tv,
                1,
                200,
                1,
                1
            )
            tv.tag = null
            // The id 99900 plus the pool position lets answer_click find the tile that supplied a
            // slot's letter with findViewById.
            tv.id = 99900 + intLetters
            tv.setPadding(2, 2, 2, 2)
            tv.setOnClickListener { v ->
                answerTileClick(v)
            }
            layout.addView(tv)
            YoYo.with(Techniques.Wobble).duration(500).repeat(1).playOn(tv)


            intLetters++
        }
    }

    /**
     * Moves a pool tile's letter into the first empty slot, records the tile's id and letter in
     * that slot's tag and clears the tile, then checks the answer. Taps after solving or on an
     * emptied tile do nothing; with no empty slot left only the check runs. Exceptions are
     * swallowed.
     */
    private fun answerTileClick(v: View) {
        try {
            if (answered) return
            val cur: TextView = v as TextView
            if (cur.text.toString() == "") return

            var firstEmpty: TextView? = null
            for (i in 0 until answerLayout.childCount) {
                val a: AnswerObject = answerLayout.getChildAt(i).tag as AnswerObject
                if (a.viewId == 0) {
                    firstEmpty = answerLayout.getChildAt(i) as TextView
                    break
                }
            }
            if (firstEmpty != null) {
                val t: AnswerObject = firstEmpty.tag as AnswerObject
                t.viewId = cur.getId()
                t.letter = cur.getText().toString()
                cur.setText("")
                firstEmpty.setText(t.letter)
                YoYo.with(Techniques.Bounce).duration(600).repeat(0).playOn(firstEmpty)
            }

            checkAnswer()
        } catch (ex: Exception) {
        }
    }

    private fun dimOverlay() {
        val anim: Animation = AlphaAnimation(0.5f, 0.5f)
        anim.duration = 0
        anim.fillAfter = true
    }

    /**
     * First step of the next-word chain: hides the "correct" text over 300 ms, then after 300 ms
     * hides the coin container, whose listener calls advanceToNextWord.
     */
    fun animateCorrectText() {
        try {
            YoYo.with(AppUtils.getHideTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0)
                .playOn(findViewById(R.id.correctText))
            Handler().postDelayed({ startCoinBonusAnimation(this@WordGameForm) }, 300)
        } catch (ex: Exception) {
        }
    }

    /**
     * Returns a slot's letter to the pool tile whose id is stored in the slot's tag, then sets the
     * tag to null and clears infoText. It does nothing after solving or on an untagged view.
     */
    fun imgAnswer_Click(v: View) {
        if (answered) {
            return
        }

        if (v.tag != null) {
            val obj = v.tag as AnswerObject
            val tv = findViewById<View>(obj.viewId) as TextView
            tv.text = obj.letter
            v.tag = null
            (v as TextView).text = ""
            infoText.text = ""
        }
    }

    /**
     * Returns a slot's letter to its pool tile. Empty slots, ids at or below 0 and help-filled
     * slots are left alone. The slot becomes empty again, and updateLetterBackgrounds clears any
     * red marks from a wrong answer.
     */
    fun answer_click(v: View) {
        if (answered) {
            return
        }
        val obj = v.tag as AnswerObject
        if (obj.viewId <= 0 || obj.viewId == helpButton.id) {
            return
        }
        val tv = findViewById<View>(obj.viewId) as TextView
        tv.text = obj.letter
        obj.viewId = 0
        (v as TextView).text = ""

        updateLetterBackgrounds()
    }

    private fun exitScreen() {
        finish()
    }

    /**
     * Resets each slot not marked -1 or filled by help to the blank background; help slots keep
     * the magic one.
     */
    private fun updateLetterBackgrounds() {
        for (i in 0 until answerLayout.childCount) {
            val child = answerLayout.getChildAt(i) as TextView
            val tag = child.getTag() as AnswerObject
            if (tag.viewId != -1 && tag.viewId != helpButton.id) {
                child.setBackgroundResource(R.drawable.blankbutton)
            } else if (tag.viewId == helpButton.id) {
                child.setBackgroundResource(R.drawable.magicbutton)
            }
        }
    }

    /**
     * Compares the filled slots with the word, ignoring case. Nothing happens until every slot
     * holds a letter; then a match ends the round and a mismatch marks the slots red.
     */
    fun checkAnswer() {
        var currentWord = if (fromWadv == 0) questions!![currentIndex].word else wadvWord
        val answer = collectTypedAnswer()
        if (answer.equals("", ignoreCase = true)) {
            return
        } else if (answer.length != currentWord.length) {
            return
        }

        currentWord = currentWord.lowercase(Locale.getDefault())

        if (answer.equals(currentWord, ignoreCase = true)) {
            onWordCompletedSuccessfully()
        } else {
            markWrongLetters()
        }
    }

    /**
     * Shows the next word from questions if one is left. At the end, topic mode offers a dialog
     * that leaves the screen and course mode shows a pass. With an empty list, size - 1 is -1, so
     * index -1 goes straight to the end branch.
     */
    private fun advanceToNextWord() {
        courseResultLayout.visibility = View.INVISIBLE

        if (currentIndex < (questions!!.size - 1)) {
            answered = false
            infoText.setTextColor(Color.rgb(0, 0, 0))
            infoText.text = ""

            overlayLayout.visibility = View.INVISIBLE

            ++currentIndex

            setupWord()

            AppUtils.loadImage(
                this@WordGameForm,
                questionButton,
                questions!![currentIndex].imageName,
                250,
                250
            )
            distributeLetters()
            resetWordAnimation()
            showHelpDelayed()
        } else if (!fromCourse) {
            val dialog =
                AppUtils.showInfoDialog(this, "AWESOME! You've finished all words.", 140)
            val yesButton =
                dialog.findViewById<View>(R.id.btnYES) as TextView
            yesButton.setOnClickListener {
                exitScreen()
                dialog.dismiss()
            }
        } else {
            showCourseResult(true)
        }
    }

    /**
     * Back leaves the screen the same way as the back button.
     */
    override fun onBackPressed() {
        exitScreen()
    }

    /**
     * Prepares the bonus views once in onCreate: fonts, the star picture from the assets, the coin
     * container and the next button.
     */
    private fun setupBonusViews() {
        val correctText = findViewById<View>(R.id.correctText) as TextView
        correctText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        val bonusText = findViewById<View>(R.id.bonusText) as TextView
        bonusText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        ImageLoader.with(this).load(
            Uri.parse("file:///android_asset/images/star1_1.png")
        ).into(starImage)

        val coinbonusContainer = findViewById<View>(R.id.coinbonusContainer)
        AppUtils.showView(coinbonusContainer)

        val nextWordButton = findViewById<View>(R.id.nextWord)
        AppUtils.popIn(nextWordButton)
    }

    /**
     * The star spins only if it is visible; the coin container is raised above the overlay.
     */
    private fun showStarAndBringCoin() {
        if (starImage.visibility == View.VISIBLE) {
            starImage.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.rotate
                )
            )
        }

        findViewById<View>(R.id.coinbonusContainer).bringToFront()
    }

    /**
     * Shows the coin container when its show animation starts, since onWordCompletedSuccessfully
     * hides it just before.
     */
    private class ShowBonusListener(private val form: WordGameForm) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            form.findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * Tag for answer slots and pool tiles. For a slot, viewId is 0 when empty, the supplying pool
     * tile's id when filled by a tap, or the help button's id when revealed; letter is the placed
     * letter and correctLetter the expected one. For a pool tile, viewId is 0, or -2 when its
     * letter is empty, and letter is its letter.
     */
    private class AnswerObject {
        var viewId: Int = 0
        var letter: String = ""
        var correctLetter: String = ""

        constructor(viewId: Int, letter: String) {
            this.viewId = viewId
            this.letter = letter
        }

        constructor(viewId: Int, letter: String, correctLetter: String) {
            this.viewId = viewId
            this.letter = letter
            this.correctLetter = correctLetter
        }
    }

    /**
     * Hides the coin container over 300 ms; its listener moves on once the hide animation ends.
     */
    private fun startCoinBonusAnimation(form: WordGameForm) {
        YoYo.with(AppUtils.getHideTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(300).repeat(0)
            .withListener(NextAfterBonusListener(form))
            .playOn(form.findViewById(R.id.coinbonusContainer))
    }

    /**
     * Starts the next word when the hide animation ends, so the new board appears only after the
     * bonus is gone.
     */
    private class NextAfterBonusListener(private val form: WordGameForm) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            form.findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            form.advanceToNextWord()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
