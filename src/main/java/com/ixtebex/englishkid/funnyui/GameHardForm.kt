/*
 * Runs a timed listening quiz in which each round plays a word's audio and the player picks the
 * matching picture out of six, then presses check. onCreate builds one ChoiceBuilder per topic
 * card up front into rounds. nextQuestion then steps roundIndex, fills the image buttons, restarts
 * the countdown and plays the word a second later. showChoices tags the matching button "1", and
 * checkAnswer reads the tag of selectedView to award points and move on after 1.5 s. Timer expiry
 * also moves on, and once the last round has been reached the finish dialog is shown.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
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
import ads.rate.AppUtils
import ads.rate.ChoiceBuilder
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import java.util.Collections
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * The image taps, the check button and the timer share roundIndex, solved and selectedView, which
 * is how a tap, a check and the next round stay in step.
 */
class GameHardForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var picButton1: ImageButton
    private lateinit var picButton2: ImageButton
    private lateinit var picButton3: ImageButton
    private lateinit var picButton4: ImageButton
    private lateinit var picButton5: ImageButton
    private lateinit var picButton6: ImageButton
    private lateinit var listenButton: ImageButton
    private lateinit var scoreText: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * One instance serves every round; nextQuestion calls start on it and a correct answer cancels
     * it.
     */
    private lateinit var timer: QuestionTimer
    /**
     * onFinish moves to the next round only while this is false.
     */
    private var timerExpired = false
    private lateinit var checkButton: Button
    private lateinit var infoLayout: RelativeLayout
    private lateinit var infoText: TextView

    private lateinit var topic: String
    /**
     * Supplies the six choices of each round and is reshuffled before every ChoiceBuilder is
     * filled.
     */
    private lateinit var cardPool: ArrayList<VocabCard>
    /**
     * Sets the order of the answers, one round per card.
     */
    private lateinit var topicCards: ArrayList<VocabCard>
    /**
     * Indexed by roundIndex; each entry holds the choices and the answer of one round.
     */
    private lateinit var rounds: ArrayList<ChoiceBuilder>
    private lateinit var targetCard: VocabCard
    /**
     * onCreate sets this to -1, so the first nextQuestion increments it to 0.
     */
    private var roundIndex = 0
    private var correctCount = 0
    private var roundPending = false

    private var adView: AdView? = null
    private lateinit var player: MediaPlayer

    /**
     * The image tapped last, handed to checkAnswer by the check button; if it is still null, its
     * tag reads as the text "null" and the answer counts as wrong.
     */
    private var selectedView: View? = null
    /**
     * Set by a correct answer so that further image taps are ignored until nextQuestion clears it.
     */
    private var solved = false

    /**
     * 120000 ms gives two minutes per round; with 100 ms ticks the progress bar moves ten times a
     * second over a range of 0 to 120000.
     */
    private val totalMillis: Long = 120000
    private val tickMillis: Long = 100

    private var languageCode: String = "en"
    private var guideText: String = ""
    private var checkLabel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_game_hard)
        val extras = intent.extras
        // The Topic extra is required; "-" gives the title "Hard", and any other value is looked
        // up with VocabularyCategory.valueOf.
        topic = extras!!.getString("Topic")!!
        AppUtils.setupActivity(this)
        languageCode = UserPrefs.getLanguage(this)
        // Must run before checkButton.setText(checkLabel), because it fills checkLabel.
        loadLabels()
        scoreText = findViewById<View>(R.id.score) as TextView
        scoreText.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        infoText = findViewById<View>(R.id.txtInfo1) as TextView
        infoText.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        // The info text shrinks or grows between 12 sp and 40 sp in 1 sp steps to fit its pane.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(infoText, 12, 40, 1, TypedValue.COMPLEX_UNIT_SP)
        listenButton = findViewById<View>(R.id.imgListen) as ImageButton
        AppUtils.loadImage(this, listenButton, R.drawable.sound_2, 150, 150)
        picButton1 = findViewById<View>(R.id.imgPic1) as ImageButton
        picButton2 = findViewById<View>(R.id.imgPic2) as ImageButton
        picButton3 = findViewById<View>(R.id.imgPic3) as ImageButton
        picButton4 = findViewById<View>(R.id.imgPic4) as ImageButton
        picButton5 = findViewById<View>(R.id.imgPic5) as ImageButton
        picButton6 = findViewById<View>(R.id.imgPic6) as ImageButton
        progressBar = findViewById<View>(R.id.progressBar) as ProgressBar
        infoLayout = findViewById<View>(R.id.relInfo) as RelativeLayout
        checkButton = findViewById<View>(R.id.btnCheck) as Button
        checkButton.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        checkButton.setOnClickListener(this)
        checkButton.setText(checkLabel)
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)

        val formTitle = findViewById<View>(R.id.form_title) as TextView
        formTitle.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        val title = if (topic.equals("-", true)) {
            "Hard"
        } else {
            VocabularyCategory.valueOf(topic).title
        }
        formTitle.setText(title)

        listenButton.setOnClickListener { imgListen_Click(it) }

        picButton1.setOnClickListener {
            imgPic_Click(it)
        }

        picButton2.setOnClickListener {
            imgPic_Click(it)
        }

        picButton3.setOnClickListener {
            imgPic_Click(it)
        }

        picButton4.setOnClickListener {
            imgPic_Click(it)
        }

        picButton5.setOnClickListener {
            imgPic_Click(it)
        }

        picButton6.setOnClickListener {
            imgPic_Click(it)
        }

        // Resets the round state before the rounds are built, so the first nextQuestion shows
        // round 0.
        roundIndex = -1
        correctCount = 0
        roundPending = false
        cardPool = AppUtils.getTopicWords(this, topic)
        topicCards = AppUtils.getTopicWords(this, topic)
        rounds = ArrayList()
        Collections.shuffle(topicCards)
        // Moves the words stored under the lowercased topic and "7" into the order given by
        // AppUtils.reorderCards; any exception, including a null database, keeps the shuffled
        // order.
        try {
            val db = AppUtils.getProgressDatabase()!!
            val status = topic.trim().lowercase(Locale.ROOT)
            val winCards: ArrayList<String> = db.getWords(status, "7")
            topicCards = AppUtils.reorderCards(winCards, topicCards)
        } catch (ignored: Exception) {
            // ignored
        }

        // Builds one round per topic card, so 20 cards give 20 rounds; showChoices reads six
        // choices per round, so fillChoices must supply at least six.
        val maxRounds = topicCards.size
        for (i in 0 until maxRounds) {
            Collections.shuffle(cardPool)
            targetCard = topicCards[i]
            val builder = ChoiceBuilder()
            builder.fillChoices(6, cardPool, targetCard)
            rounds.add(builder)
        }

        // Created only after progressBar is bound, because the timer's init sets the bar's max and
        // progress.
        timer = QuestionTimer(totalMillis, tickMillis)
        updateScore()
        infoText.setText("Listen & pick the right image")
        nextQuestion()

        AppUtils.loadImage(this, findViewById<View>(R.id.imgParrot) as ImageView, R.drawable.alligator_funny, 160, 160)
        AppUtils.loadImage(this, findViewById<View>(R.id.imgLeaves) as ImageView, R.drawable.leaves, 160, 160)
        YoYo.with(Techniques.Shake).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
            .delay(3000).duration(3000).repeat(YoYo.INFINITE).playOn(findViewById<View>(R.id.imgParrot))
        YoYo.with(Techniques.Wobble).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(15000).repeat(YoYo.INFINITE).playOn(findViewById<View>(R.id.imgLeaves))

        // Ads load only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAds()
        }
    }

    /**
     * An inner class, so that it can reach progressBar and the activity's state.
     */
    private inner class QuestionTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        init {
            progressBar.max = millisInFuture.toInt()
            progressBar.progress = millisInFuture.toInt()
        }

        override fun onTick(millisUntilFinished: Long) {
            val bar = progressBar
            bar.progress = millisUntilFinished.toInt()
        }

        /**
         * At zero it empties the bar and moves to the next round unless the activity is finishing;
         * any exception is swallowed.
         */
        override fun onFinish() {
            try {
                if (!this@GameHardForm.isFinishing) {
                    progressBar.progress = 0
                    if (!this@GameHardForm.timerExpired) {
                        advanceRound()
                    }
                }
            } catch (ignored: Exception) {
                // ignored
            }
        }
    }

    private fun exitForm() {
        finish()
    }

    /**
     * The keys and the English defaults are in the same order, so labels[0] is the guide text and
     * labels[1] is the check label.
     */
    private fun loadLabels() {
        val labels = AppUtils.loadLocalizedStrings(
            this,
            "localization/game_easy_form.txt",
            languageCode,
            listOf("guide", "check"),
            listOf("Listen & Pick the right image", "Check")
        )
        guideText = labels[0]
        checkLabel = labels[1]
    }

    /**
     * The listener shows the banner on load and hides it on failure; setup errors, including
     * NoClassDefFoundError, also hide it.
     */
    private fun loadAds() {
        try {
            val adContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ignored: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ignored: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Only advances while a later round exists: with 3 rounds, roundIndex -1, 0 and 1 pass and
     * show rounds 0, 1 and 2, and at index 2 the finish dialog opens instead.
     */
    private fun nextQuestion() {
        if (roundIndex < rounds.size - 1) {
            solved = false
            roundPending = false
            // Hides the pane first; the guide pane is shown 500 ms later, once the 400 ms hide
            // animation has ended.
            showInfo(-1, false, "")
            val handler = Handler()
            handler.postDelayed(Runnable {
                showInfo(2, true, guideText)
            }, 500)
            // Must come before showChoices and the audio thread, which both read
            // rounds[roundIndex].
            roundIndex++
            showChoices()
            timer.start()
            // Waits one second off the UI thread, then plays the answer with a fresh MediaPlayer
            // on the UI thread.
            Thread {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                runOnUiThread {
                    player = MediaPlayer()
                val card = rounds[roundIndex].answer
                AppUtils.playWordSound(this@GameHardForm, card, null, player)
            }
            }.start()
        } else {
            showFinishDialog()
        }
    }

    /**
     * Both the timer's finish and a correct answer use this to move to the next round.
     */
    private fun advanceRound() {
        nextQuestion()
    }

    // type: 0-success, 1-wrong, 2-info
    // flag: true shows the pane in 700 ms, false hides it in 400 ms
    private fun showInfo(type: Int, flag: Boolean, message: String) {
        // When flag is true, any type other than 0, 1 or 2 still sets the text and shows the
        // layout, but it returns without animating; when flag is false, type is ignored.
        val params: YoYo.AnimationComposer
        if (flag) {
            infoText.setText(message)
            infoLayout.setVisibility(View.VISIBLE)
            when (type) {
                0 -> {
                    infoLayout.setBackgroundResource(R.drawable.success_pane)
                    params = YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
                }
                1 -> {
                    infoLayout.setBackgroundResource(R.drawable.wrong_pane)
                    params = YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
                }
                2 -> {
                    infoLayout.setBackgroundResource(R.drawable.info_pane)
                    params = YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(0)
                }
                else -> return
            }
        } else {
            params = YoYo.with(AppUtils.getHideTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(400).repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                    }

                    // Posts HideInfoRunnable after the 400 ms hide animation, so the pane turns
                    // INVISIBLE only after it has played out.
                    override fun onAnimationEnd(animation: Animator) {
                        val handler = Handler()
                        handler.post(HideInfoRunnable(this@GameHardForm))
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
        }
        params.playOn(infoLayout)
    }

    private fun updateScore() {
        // Shows the stored total score, not the count of correct answers.
        scoreText.setText(UserPrefs.getScore(this).toString() + "")
    }

    /**
     * A tag of "1" marks the correct button, as set by showChoices.
     */
    private fun checkAnswer(view: View?) {
        try {
            checkButton.setVisibility(View.INVISIBLE)
            if (view?.tag.toString().equals("1", true)) {
                solved = true
                view?.setBackgroundColor(Color.rgb(181, 255, 190))
                val viewKonfetti = findViewById<View>(R.id.viewKonfetti) as KonfettiView
                AppUtils.showKonfetti(this, viewKonfetti, view!!)
                player = MediaPlayer.create(this, R.raw.correct)
                AppUtils.playSound(player)
                // A correct answer adds 4 to the score and 4 to the coins, and the coins are saved
                // at once.
                this@GameHardForm.correctCount++
                UserPrefs.addScore(this@GameHardForm, 4)
                val coins: Int = AppUtils.getCoins() + 4
                AppUtils.setCoins(coins)
                AppUtils.saveCoins(this@GameHardForm)

                showInfo(0, true, rounds[roundIndex].answer.word)

                // save word status in progress database
                val db = AppUtils.getProgressDatabase()
                if (db != null) {
                    val viewedCard = rounds[roundIndex].answer
                    val status = topic.lowercase(Locale.ROOT)
                    // Records the word under the lowercased topic and "7", the same pair whose
                    // words onCreate passes to reorderCards.
                    db.insertWord(viewedCard, status, "7")
                }

                // Cancelling stops onFinish from starting a second round; the next round follows
                // 1.5 s later, and only if the activity is neither finishing nor destroyed.
                timer.cancel()
                updateScore()
                Thread {
                    try {
                        Thread.sleep(1500)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    runOnUiThread {
                        if (!this@GameHardForm.isFinishing && !this@GameHardForm.isDestroyed) {
                            advanceRound()
                        }
                    }
                }.start()
            } else {
                // A wrong pick only tints the image and plays a sound; solved stays false and the
                // timer keeps running, so the player can tap another image and check again.
                view?.setBackgroundColor(Color.rgb(255, 198, 192))
                player = MediaPlayer.create(this, R.raw.piano_do)
                AppUtils.playSound(player)
            }
        } catch (ignored: Exception) {
            // ignored
        }
    }

    /**
     * Loads the six choice images, clears the backgrounds, tags every button "0" and hides the
     * check button until the next tap.
     */
    private fun showChoices() {
        val builder = rounds[roundIndex]
        val choices: ArrayList<VocabCard> = builder.choices
        AppUtils.loadImage(this, picButton1, choices[0].imageName, 180, 180)
        AppUtils.loadImage(this, picButton2, choices[1].imageName, 180, 180)
        AppUtils.loadImage(this, picButton3, choices[2].imageName, 180, 180)
        AppUtils.loadImage(this, picButton4, choices[3].imageName, 180, 180)
        AppUtils.loadImage(this, picButton5, choices[4].imageName, 180, 180)
        AppUtils.loadImage(this, picButton6, choices[5].imageName, 180, 180)
        picButton1.setBackgroundColor(0)
        picButton2.setBackgroundColor(0)
        picButton3.setBackgroundColor(0)
        picButton4.setBackgroundColor(0)
        picButton5.setBackgroundColor(0)
        picButton6.setBackgroundColor(0)
        picButton1.tag = "0"
        picButton2.tag = "0"
        picButton3.tag = "0"
        picButton4.tag = "0"
        picButton5.tag = "0"
        picButton6.tag = "0"
        checkButton.visibility = View.INVISIBLE

        // Matching ignores case, so for an answer "Cat" with "cat" at index 3, picButton4 is
        // tagged; if nothing matches, all tags stay "0" and no pick counts as correct.
        val answerWord = builder.answer.word.lowercase(Locale.getDefault())
        val buttons = arrayOf(picButton1, picButton2, picButton3, picButton4, picButton5, picButton6)
        var correctButton: View? = null
        var i = 0
        while (i < choices.size && i < buttons.size) {
            val choiceWord = choices[i].word.lowercase(Locale.getDefault())
            if (choiceWord.equals(answerWord, true)) {
                correctButton = buttons[i]
                break
            }
            i++
        }
        if (correctButton == null) {
            return
        }
        correctButton.tag = "1"
    }

    /**
     * Pressing yes finishes the activity and dismisses the dialog.
     */
    private fun showFinishDialog() {
        val dialog = AppUtils.showInfoDialog(this, "You've finished the max level.", 150)
        val btnYes = dialog.findViewById<View>(R.id.btnYES) as Button
        btnYes.setOnClickListener {
            this@GameHardForm.exitForm()
            dialog.dismiss()
        }
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * Replays the audio of the current round's answer; any exception, such as an index with no
     * round behind it, is swallowed.
     */
    fun imgListen_Click(v: View) {
        try {
            player = MediaPlayer()
            val card = rounds[roundIndex].answer
            // play the answer word's audio
            AppUtils.playWordSound(this@GameHardForm, card, null, player)
        } catch (ignored: Exception) {
            // ignored
        }
    }

    /**
     * Taps after a correct answer are ignored; otherwise only the tapped image keeps a border, and
     * it becomes the one the check button judges.
     */
    fun imgPic_Click(v: View) {
        try {
            if (solved) {
                return
            }
            picButton1.setBackgroundColor(0)
            picButton2.setBackgroundColor(0)
            picButton3.setBackgroundColor(0)
            picButton4.setBackgroundColor(0)
            picButton5.setBackgroundColor(0)
            picButton6.setBackgroundColor(0)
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
        } catch (ignored: Exception) {
            // ignored
        }
    }

    override fun onBackPressed() {
        exitForm()
    }

    /**
     * The back button and the relBack area both exit, and btnCheck judges the selected image.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.backbutton, R.id.relBack -> {
                exitForm()
            }
            R.id.btnCheck -> {
                checkAnswer(selectedView)
            }
        }
    }

    /**
     * Cancelling the timer keeps onFinish from advancing rounds after the activity is gone.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
        try {
            if (null != timer) {
                timer.cancel()
            }
        } catch (ignored: Exception) {
            // ignored
        }
    }

    /**
     * Hides the info pane of the given form; showInfo posts it when the hide animation ends.
     */
    private class HideInfoRunnable(private val form: GameHardForm) : Runnable {
        override fun run() {
            form.infoLayout.setVisibility(View.INVISIBLE)
        }
    }
}
