/*
 * Runs one picture-description quiz step inside a course. onCreate reads the level, course, quiz
 * id and next-form code from the intent and loads the matching line from a pipe-separated asset
 * file. If an item is found, it shows a picture with four shuffled sentences; if not, it goes
 * straight on to the next form. The player picks a sentence with the answer buttons, and the check
 * button's tag switches that button between checking ("0") and moving on. A correct pick disables
 * the choices and bounces in the congratulation panel, while a wrong pick is only marked. A banner
 * ad loads unless the user prefs hide ads.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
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
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class DescribingQuizForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Built when the activity object is constructed, before onCreate runs, and reused for the
     * score and congratulation texts.
     */
    private val dosisFont = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private var language = ""
    private var courseId = 0
    private var courseTitle = ""
    private var quizId = 0
    private var level = 0
    private var quizItem: QuizItem? = null
    private lateinit var answer1Button: Button
    private lateinit var answer2Button: Button
    private lateinit var answer3Button: Button
    private lateinit var answer4Button: Button
    private lateinit var checkButton: Button
    private var selectedButton: Button? = null
    private var adView: AdView? = null
    private lateinit var congratLayout: RelativeLayout
    private var nextForm = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_describing)
        level = intent.getIntExtra("level", 0)
        courseId = intent.getIntExtra("course_id", 0)
        // The double-bang throws if the caller did not put "course_title" in the intent, so every
        // launcher must supply it.
        courseTitle = intent.getStringExtra("course_title")!!
        quizId = intent.getIntExtra("quiz_id", 0)
        nextForm = intent.getIntExtra("next_form", 0)

        AppUtils.setupActivity(this)
        language = UserPrefs.getLanguage(this)

        // set title
        val title = findViewById<TextView>(R.id.form_title)
        title.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        title.text = "Quiz"

        // set font
        var obj = findViewById<View>(R.id.score)
        if (obj is TextView) {
            obj.setTypeface(dosisFont)
        }
        obj = findViewById(R.id.txtCongrat)
        if (obj is TextView) {
            obj.setTypeface(dosisFont)
        }

        // set event listener
        var backButton = findViewById<ImageButton>(R.id.backbutton)
        backButton.setOnClickListener(this)
        var backLayout = findViewById<RelativeLayout>(R.id.relBack)
        backLayout.setOnClickListener(this)
        answer1Button = findViewById(R.id.btnAnswer1)
        answer2Button = findViewById(R.id.btnAnswer2)
        answer3Button = findViewById(R.id.btnAnswer3)
        answer4Button = findViewById(R.id.btnAnswer4)
        checkButton = findViewById(R.id.btnCheck)
        answer1Button.setOnClickListener(this)
        answer2Button.setOnClickListener(this)
        answer3Button.setOnClickListener(this)
        answer4Button.setOnClickListener(this)
        checkButton.text = AppUtils.getCheckText(language)
        checkButton.setOnClickListener(this)
        congratLayout = findViewById(R.id.relCongrat)
        // The score is shown first, so it appears even when no quiz item exists and the activity
        // goes straight to openNextForm instead of showQuestion.
        showScore()
        quizItem = loadQuizItem()
        if (quizItem == null) {
            openNextForm()
        } else {
            showQuestion()
        }
        // Ads load only when getHideAds returns 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    /**
     * Every answer background is reset before the chosen one is highlighted, so only one choice
     * looks selected; picking an answer checks nothing by itself.
     */
    private fun selectAnswer(button: Button) {
        selectedButton = button
        answer1Button.setBackgroundResource(R.drawable.bgr_describing_answer)
        answer2Button.setBackgroundResource(R.drawable.bgr_describing_answer)
        answer3Button.setBackgroundResource(R.drawable.bgr_describing_answer)
        answer4Button.setBackgroundResource(R.drawable.bgr_describing_answer)
        button.setBackgroundResource(R.drawable.bgr_describing_answer_selected)
    }

    /**
     * Does nothing unless an answer was picked, so pressing check first has no effect. The pick is
     * right when its button text matches sentenceCorrect, ignoring case.
     */
    private fun checkAnswer(button: Button?) {
        if (button != null && selectedButton != null) {
            if (button.text.toString().equals(quizItem!!.sentenceCorrect, ignoreCase = true)) {
                // This must run before the selected button is painted as correct, because
                // setAnswersEnabled overwrites all four backgrounds with the disabled look.
                setAnswersEnabled(false)
                selectedButton?.setBackgroundResource(R.drawable.bgr_describing_answer_correct)
                checkButton.text = AppUtils.getNextButtonText(language)
                // Tag "1" makes the next press of the check button open the next form rather than
                // check again.
                checkButton.tag = "1"
                congratLayout.visibility = View.VISIBLE
                var animation = YoYo.with(Techniques.BounceInRight)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(900)
                        .repeat(0)
                animation.playOn(congratLayout)
            } else {
                // After a wrong pick the answers stay enabled and the tag stays "0", so the player
                // can choose again and re-check.
                selectedButton?.setBackgroundResource(R.drawable.bgr_describing_answer_wrong)
            }
        }
    }

    private fun loadPicture() {
        // Levels 1 and 2 take the easy image set and every other level takes the preschool set.
        // For example, course 3 with quiz 5 at level 1 gives the file name 3.easy.desc.5.png.
        val url = when (level) {
            1, 2 -> "https://media.example/describing/easy/$courseId.easy.desc.$quizId.png"
            else -> "https://media.example/describing/preschool/$courseId.desc.$quizId.png"
        }
        val request = GlideUrl(url, LazyHeaders.Builder().addHeader("User-Agent", "Mozilla/5.0").build())
        // The loading drawable serves as both the placeholder and the error image, and the image
        // is requested at 280 by 280 pixels.
        ImageLoader.with(this).load(request).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(280, 280)).into(findViewById<ImageView>(R.id.imgPicture))
    }

    /**
     * Enabling also resets every background to the plain look, which clears any selected, correct
     * or wrong marking.
     */
    private fun setAnswersEnabled(enable: Boolean) {
        answer1Button.isEnabled = enable
        answer2Button.isEnabled = enable
        answer3Button.isEnabled = enable
        answer4Button.isEnabled = enable
        val res = if (enable) R.drawable.bgr_describing_answer else R.drawable.bgr_describing_answer_disabled
        answer1Button.setBackgroundResource(res)
        answer2Button.setBackgroundResource(res)
        answer3Button.setBackgroundResource(res)
        answer4Button.setBackgroundResource(res)
    }

    private fun exitForm() {
        finish()
    }

    /**
     * Level 0 or 1 maps next_form 1 to PictureMemoryForm and 2 to PuzzleGameForm. Level 2 maps 1
     * to WordGameForm and 2 to PictureMemoryForm. Any other pair returns without starting
     * anything, and this activity is not finished here either way.
     */
    private fun openNextForm() {
        var intent = Intent(this, PictureMemoryForm::class.java)
        when (level) {
            0, 1 -> when (nextForm) {
                1 -> intent = Intent(this, PictureMemoryForm::class.java)
                2 -> intent = Intent(this, PuzzleGameForm::class.java)
                else -> return
            }
            2 -> when (nextForm) {
                1 -> intent = Intent(this, WordGameForm::class.java)
                2 -> intent = Intent(this, PictureMemoryForm::class.java)
                else -> return
            }
            else -> return
        }
        // With NO_HISTORY the started form is not kept on the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", level)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        // The explicit Intent constructor sets the component, so the class name check works. Only
        // the picture memory game receives a word count, fixed at 6.
        if (intent.component!!.className.endsWith(".PictureMemoryForm")) {
            intent.putExtra("words_count", 6)
        }
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    override fun onDestroy() {
        // The banner is destroyed before super.onDestroy so it stops working together with the
        // activity.
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * The listener hides the banner on a load failure and shows it on success. Any exception or
     * NoClassDefFoundError during setup hides the banner instead of crashing the screen. The ad
     * size is set before loadAd, because the ads library needs it in place before a request.
     */
    private fun loadAd() {
        try {
            // display ads
            val adViewLayout = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // hide the banner when loading fails
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    // show the banner once it has loaded
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            adViewLayout.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ncdfe: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (ex: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Level 0 reads the preschool course file, and levels 1 and 2 read the easy course file. Lines
     * that start with "//" and blank lines are skipped, and every other line is split on '|'. The
     * first line whose first field equals quizId wins. For example, with quizId 4 the line
     * "4|A|B|C|D|B" yields sentences A to D with B as the correct one.
     */
    private fun loadQuizItem(): QuizItem? {
        var assetFile = ""
        var inStream: InputStream? = null
        var reader: BufferedReader? = null
        try {
            when (level) {
                0 -> assetFile = "data/vocab_course_preschool/$courseId.desc.txt"
                1, 2 -> assetFile = "data/vocab_course/$courseId.easy.desc.txt"
            }
            val assetManager = assets
            inStream = assetManager.open(assetFile)
            reader = BufferedReader(InputStreamReader(inStream))
            var strLine = reader.readLine()
            while (strLine != null) {
                // ignore the comment line
                if (strLine.trim().startsWith("//")) {
                    strLine = reader.readLine()
                    continue
                }

                // ignore empty lines
                if (strLine.trim().isEmpty()) {
                    strLine = reader.readLine()
                    continue
                }
                // read information from the current line
                val strInfor = strLine.split('|').toTypedArray()
                // The comparison is textual, so a field such as "04" does not match quiz id 4.
                if (strInfor[0].equals(quizId.toString(), ignoreCase = true)) {
                    return QuizItem(quizId, strInfor[1], strInfor[2], strInfor[3], strInfor[4], strInfor[5])
                }
                strLine = reader.readLine()
            }
            reader.close()
            inStream.close()
        } catch (ex: Exception) {
            // A missing asset or a bad line yields null, and onCreate moves on to the next form.
            return null
        } finally {
            // This runs after a return as well, so the streams get closed on every path.
            try {
                reader?.close()
                inStream?.close()
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    private fun showQuestion() {
        if (quizItem == null) {
            return
        }
        // Each call clears the old answer state and hides the congratulation panel before the new
        // question is shown.
        setAnswersEnabled(true)
        congratLayout.visibility = View.INVISIBLE

        // load picture
        loadPicture()

        // shuffle the answers
        val answers: MutableList<String?> = ArrayList()
        answers.add(quizItem!!.sentence1)
        answers.add(quizItem!!.sentence2)
        answers.add(quizItem!!.sentence3)
        answers.add(quizItem!!.sentence4)
        // Shuffling moves the correct sentence to a random button, which is why checkAnswer
        // compares text rather than button position.
        answers.shuffle()
        answer1Button.text = answers[0]
        answer2Button.text = answers[1]
        answer3Button.text = answers[2]
        answer4Button.text = answers[3]
        // Each answer shrinks from 17sp down to 10sp in 1sp steps so that longer sentences fit
        // their buttons.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer1Button, 10, 17, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer2Button, 10, 17, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer3Button, 10, 17, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(answer4Button, 10, 17, 1, TypedValue.COMPLEX_UNIT_SP)
        checkButton.text = AppUtils.getCheckText(language)
        // Tag "0" puts the check button back into checking mode.
        checkButton.tag = "0"
    }

    private fun showScore() {
        val txtScore = findViewById<TextView>(R.id.score)
        txtScore.text = UserPrefs.getScore(this).toString()
    }

    override fun onBackPressed() {
        // Back simply finishes this activity, without opening the next form.
        exitForm()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> exitForm()
            // Answer clicks only record the selection; checking happens on btnCheck.
            R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4 -> selectAnswer(v as Button)
            // tag "0": answer not checked yet, otherwise move on to the next form
            R.id.btnCheck -> if (checkButton.tag.toString().equals("0", ignoreCase = true)) {
                checkAnswer(selectedButton)
            } else {
                openNextForm()
            }
        }
    }

    /**
     * sentenceCorrect must equal one of the four sentences, ignoring case, or no pick can ever
     * pass the check.
     */
    class QuizItem(private val id: Int, val sentence1: String, val sentence2: String, val sentence3: String, val sentence4: String, val sentenceCorrect: String)
}
