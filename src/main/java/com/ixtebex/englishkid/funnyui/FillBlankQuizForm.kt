/*
 * Runs a fill-in-the-blank quiz screen: onCreate binds the views, loads the question list and a
 * saved position, then shows the question at that position. Each tap on an answer goes through
 * checkAnswer, which scores a correct pick once, fills the blank and, two seconds later, reveals
 * Next. Next advances and saves the position until the last question, where showCompletion swaps
 * the answers for a finish message. The fields currentIndex, answered and quizFinished are shared
 * by these steps, and a reset dialog sets the position back to zero. A banner ad is loaded only
 * when the hide-ads preference is 0.
 */
package com.ixtebex.englishkid.funnyui

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs

import app.lesson.model.QuizQuestion

import nl.dionsegijn.konfetti.KonfettiView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class FillBlankQuizForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var questionText: TextView
    private lateinit var answerButton1: Button
    private lateinit var answerButton2: Button
    private lateinit var answerButton3: Button
    private lateinit var answerButton4: Button
    private lateinit var nextButton: Button
    /**
     * Position in questions; it is saved through UserPrefs.setCountryQuiz on each change, so a
     * later launch resumes where the player stopped.
     */
    private var currentIndex = 0
    /**
     * True once the current question got its correct answer; it blocks further scoring and is
     * checked by the delayed Next reveal.
     */
    private var answered = false
    /**
     * Set by showCompletion so that the Next button, now labelled BACK, closes the screen instead
     * of advancing.
     */
    private var quizFinished = false

    private var adView: AdView? = null
    /**
     * Filled by loadQuizData only for library id 4; later methods unwrap it with !!, so it must be
     * set before showQuestion runs.
     */
    private var questions: ArrayList<QuizQuestion>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_fillblank_quiz)

        findViewById<TextView>(R.id.form_title).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        // The title and the library id both come from the launching intent's extras, which must be
        // present.
        findViewById<TextView>(R.id.form_title).text = intent!!.extras!!.getString("title")

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        questionText = findViewById(R.id.txtQuestion)
        answerButton1 = findViewById(R.id.btnAnswer1)
        answerButton2 = findViewById(R.id.btnAnswer2)
        answerButton3 = findViewById(R.id.btnAnswer3)
        answerButton4 = findViewById(R.id.btnAnswer4)
        nextButton = findViewById(R.id.btnNext)

        questionText.typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
        answerButton1.typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
        answerButton2.typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
        answerButton3.typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
        answerButton4.typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
        nextButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<Button>(R.id.btnReset).typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)

        answerButton1.setOnClickListener(this)
        answerButton2.setOnClickListener(this)
        answerButton3.setOnClickListener(this)
        answerButton4.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        findViewById<Button>(R.id.btnReset).setOnClickListener(this)

        // Order matters: loadQuizData sets questions and the saved index that showQuestion reads.
        loadQuizData()
        showQuestion()

        // Only a stored value of 0 loads the banner; otherwise adView stays null.
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> closeForm()
            R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4 -> checkAnswer(v as Button)
            R.id.btnNext -> {
                // After completion the button reads BACK, so the same tap closes the screen.
                if (!quizFinished) nextQuestion() else finish()
            }
            R.id.btnReset -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Quiz")
                builder.setMessage("Do you want to reset the game?")
                // Going back to index 0 and saving it restarts progress; showQuestion also
                // restores the answer buttons hidden by the completion screen.
                builder.setPositiveButton("YES") { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        currentIndex = 0
                        UserPrefs.setCountryQuiz(this, currentIndex)
                        showQuestion()
                    }
                }
                builder.setNegativeButton("NO") { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        currentIndex = 0
                        UserPrefs.setCountryQuiz(this, currentIndex)
                        showQuestion()
                    }
                }
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    override fun onBackPressed() {
        closeForm()
    }

    override fun onResume() {
        super.onResume()
        // adView is null when ads are hidden, hence the null checks here and in onPause and
        // onDestroy.
        try { adView?.resume() } catch (_ex: Exception) {}
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) adView!!.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) adView!!.destroy()
    }

    private fun closeForm() { finish() }

    private fun loadQuizData() {
        // Only library id 4 has a question source here; for it, the saved index replaces the
        // default 0.
        val libraryId = intent!!.extras!!.getInt("library_id")
        when (libraryId) {
            4 -> {
                questions = AppUtils.loadFillBlankQuestions(this)
                currentIndex = UserPrefs.getCountryQuiz(this)
            }
        }
    }

    private fun loadBannerAd() {
        try {
            val adLayout = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                // The listener hides the banner when loading fails, so no empty slot stays on
                // screen.
                override fun onAdLoaded() { adView!!.setVisibility(View.VISIBLE) }
                override fun onAdFailedToLoad(adError: LoadAdError) { adView!!.setVisibility(View.GONE) }
            })
            adView!!.setVisibility(View.VISIBLE)
            adLayout.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (_ex: java.lang.NoClassDefFoundError) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        } catch (_ex: Exception) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        }
    }

    private fun nextQuestion() {
        // Example: with 10 questions, index 8 moves to 9 and is saved; at index 9 the completion
        // screen appears and the saved index stays 9.
        if (currentIndex < questions!!.size - 1) {
            currentIndex++
            UserPrefs.setCountryQuiz(this, currentIndex)
            showQuestion()
        } else showCompletion()
    }

    private fun showCompletion() {
        quizFinished = true
        questionText.text = "GOOD JOB!\n" + "You've completed all quizzes."
        nextButton.text = "BACK"
        // Hide answers
        answerButton1.visibility = View.INVISIBLE
        answerButton2.visibility = View.INVISIBLE
        answerButton3.visibility = View.INVISIBLE
        answerButton4.visibility = View.INVISIBLE
    }

    private fun showQuestion() {
        // A saved index at or beyond the list size, for example 10 with 10 questions, goes
        // straight to the completion screen.
        if (currentIndex >= questions!!.size) { showCompletion(); return }
        // Clearing answered lets the new question score, and hiding Next makes the player answer
        // before moving on.
        answered = false
        nextButton.visibility = View.INVISIBLE
        // A reset after the completion screen brings the answers and the Next role back.
        quizFinished = false
        nextButton.text = "NEXT"
        for (button in arrayOf(answerButton1, answerButton2, answerButton3, answerButton4)) button.visibility = View.VISIBLE
        val question = questions!![currentIndex]
        questionText.text = question.question
        // Colours are reset because checkAnswer repaints picked buttons green or red.
        answerButton1.setBackgroundColor(Color.parseColor("#076C7A"))
        answerButton2.setBackgroundColor(Color.parseColor("#076C7A"))
        answerButton3.setBackgroundColor(Color.parseColor("#076C7A"))
        answerButton4.setBackgroundColor(Color.parseColor("#076C7A"))
        answerButton1.setTextColor(Color.parseColor("#5BF1ED"))
        answerButton2.setTextColor(Color.parseColor("#5BF1ED"))
        answerButton3.setTextColor(Color.parseColor("#5BF1ED"))
        answerButton4.setTextColor(Color.parseColor("#5BF1ED"))
        // Each question needs at least four entries in answerList; any extra entries are not
        // shown.
        answerButton1.text = question.answerList[0]
        answerButton2.text = question.answerList[1]
        answerButton3.text = question.answerList[2]
        answerButton4.text = question.answerList[3]
    }

    private fun checkAnswer(button: Button) {
        // Taps after a correct answer are ignored, so a question adds to the score at most once.
        if (answered) return
        val selected = button.text.toString()
        val question = questions!![currentIndex]
        // The match ignores case, and the chosen button text is what fills the blank.
        if (selected.equals(question.correctAnswer, true)) {
            answered = true
            UserPrefs.addScore(this, 1)
            button.setBackgroundColor(Color.parseColor("#25A72E"))
            button.setTextColor(Color.WHITE)
            // Replace "..." with answer and show NEXT
            val qText = questionText.text.toString()
            // Every "..." in the displayed question text is replaced by the chosen answer.
            questionText.text = qText.replace("...", selected, false)
            // Konfetti
            val konfettiView = findViewById<KonfettiView>(R.id.viewKonfetti1)
            AppUtils.showKonfetti(konfettiView)
            // After a 2000 ms delay Next bounces in; the answered check skips this if a reset
            // cleared the flag in the meantime.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    if (!answered) return
                    nextButton.visibility = View.VISIBLE
                    YoYo.with(Techniques.BounceInUp)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .duration(1000).playOn(findViewById(R.id.btnNext))
                }
            }, 2000)
        } else {
            // A wrong pick is only coloured red; answered stays false, so the player can try
            // another button.
            button.setBackgroundColor(Color.parseColor("#E0433D"))
            button.setTextColor(Color.WHITE)
        }
    }
}
