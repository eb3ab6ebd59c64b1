/*
 * Runs an odd-one-out vocabulary quiz for the topic passed in the "Topic" extra. Each round
 * shuffles the topic's word list and takes its first four cards. AppUtils.pickOddOneOut supplies a
 * fifth card, and the five cards are shuffled onto the answer buttons. A tap compares the button's
 * text with that fifth card's word, then plays a sound, colours the button, locks the answers and
 * shows Next, which starts another round. A banner ad is created only when the hide-ads preference
 * is 0, and it is destroyed in onDestroy.
 */
package com.ixtebex.englishkid.funnyui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtebex.englishkid.R
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import java.util.ArrayList
import java.util.Collections
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class OddOneOutForm : androidx.appcompat.app.AppCompatActivity(), View.OnClickListener {
    private lateinit var topic:String

    private lateinit var scoreText: TextView
    private lateinit var infoText: TextView

    private lateinit var answerButton1: Button
    private lateinit var answerButton2: Button
    private lateinit var answerButton3: Button
    private lateinit var answerButton4: Button
    private lateinit var answerButton5: Button
    private lateinit var nextButton: Button

    private lateinit var adView: AdView

    /**
     * The topic's cards, shuffled in place every round, so their order keeps changing.
     */
    private lateinit var items: ArrayList<VocabCard>
    /**
     * Counts correct answers for this activity only; the score on screen is read from UserPrefs
     * instead.
     */
    private var correctCount = 0

    private lateinit var mediaPlayer: android.media.MediaPlayer

    /**
     * The card from pickOddOneOut, and answer_click treats its word as the right answer. It stays
     * unset if the first round fails before that call, and answer_click's catch then only shows
     * Next.
     */
    private lateinit var currentQuestion: VocabCard

    /**
     * Back takes the same path as the two back views in onClick.
     */
    override fun onBackPressed(){
        exitForm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_odd_one_out)

        val bundle = intent.extras
        // Both !! throw if the activity is started without extras or without a "Topic" string.
        topic = bundle!!.getString("Topic")!!

        scoreText = findViewById(R.id.score)
        scoreText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        infoText = findViewById(R.id.txtInfo)
        infoText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        answerButton1 =  findViewById(R.id.cmdVocab1)
        answerButton1.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton2 =  findViewById(R.id.cmdVocab2)
        answerButton2.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton3 =  findViewById(R.id.cmdVocab3)
        answerButton3.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton4 =  findViewById(R.id.cmdVocab4)
        answerButton4.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        answerButton5 =  findViewById(R.id.cmdVocab5)
        answerButton5.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        nextButton = findViewById(R.id.cmdNext)
        nextButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        answerButton1.setOnClickListener(this)
        answerButton2.setOnClickListener(this)
        answerButton3.setOnClickListener(this)
        answerButton4.setOnClickListener(this)
        answerButton5.setOnClickListener(this)
        nextButton.setOnClickListener(this)

        findViewById<View>(R.id.backbutton)!!.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack)!!.setOnClickListener(this)

        val txtTitle = findViewById<TextView>(R.id.form_title)
        txtTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        // "-" (any case) means no single topic, so the fixed title is used. Any other value must
        // match a VocabularyCategory constant name exactly, or valueOf throws and onCreate fails.
        txtTitle.text = if(!topic.equals("-", true)) AppUtils.getTopicTitle(VocabularyCategory.valueOf(topic), UserPrefs.getLanguage(this)) else "Odd one out"

        items = AppUtils.getTopicWords(this, topic)

        // This runs after items is filled, because loadNextQuestion indexes into it.
        updateScore()
        loadNextQuestion()

        // When ads are hidden, adView is never assigned, which is why onDestroy checks
        // isInitialized.
        if(UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
        }
    }

    private fun disableAnswerButtons(){
        answerButton1.isEnabled = false
        answerButton2.isEnabled = false
        answerButton3.isEnabled = false
        answerButton4.isEnabled = false
        answerButton5.isEnabled = false
    }

    private fun enableAnswerButtons(){
        answerButton1.isEnabled = true
        answerButton2.isEnabled = true
        answerButton3.isEnabled = true
        answerButton4.isEnabled = true
        answerButton5.isEnabled = true
    }

    private fun exitForm(){
        finish()
    }

    /**
     * Builds the banner in code, adds it to the container, and sets the ad unit and size before
     * loadAd. NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
     * Either failure hides the view only if it was already created.
     */
    private fun loadBannerAd() {
        try {
            val adContainer: LinearLayout = findViewById(R.id.adViewContainerMain)
            adView = AdView(this)

            adView.setAdUnitId(AppUtils.getAdUnitId())
            adView.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView.visibility = View.GONE
                }
                override fun onAdLoaded() {
                    adView.visibility = View.VISIBLE
                }
            })
            adView.visibility = View.VISIBLE
            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            adView.setAdSize(AppUtils.getAdSize(this))
            adView.loadAd(adRequest)
        } catch(e: NoClassDefFoundError) {
            if(::adView.isInitialized) {
                adView.visibility = View.GONE
            }
        } catch(e: Exception) {
            if(::adView.isInitialized) {
                adView.visibility = View.GONE
            }
        }
    }

    /**
     * Resets the buttons for a new round, then fills them. For example, if the shuffle puts cat,
     * dog, cow and hen first, those four plus the card picked for them are shuffled into five
     * random button positions.
     */
    private fun loadNextQuestion(){
        val answers = ArrayList<VocabCard>()

        try {
            Collections.shuffle(items)
            enableAnswerButtons()
            resetButtonColors()
            nextButton.visibility = View.INVISIBLE

            // At least four cards are needed. With fewer, the indexing throws and the empty catch
            // swallows it, so the buttons stay enabled and blue but keep their old text while Next
            // stays hidden.
            answers.add(items[0].copy())
            answers.add(items[1].copy())
            answers.add(items[2].copy())
            answers.add(items[3].copy())
            currentQuestion = AppUtils.pickOddOneOut(this, topic, answers)

            // The picked card is added before the final shuffle, so the correct button's position
            // changes each round.
            answers.add(currentQuestion)
            answers.shuffle()

            answerButton1.text = answers[0].word
            answerButton2.text = answers[1].word
            answerButton3.text = answers[2].word
            answerButton4.text = answers[3].word
            answerButton5.text = answers[4].word
        } catch(e: Exception) {
        } finally{}
    }

    private fun resetButtonColors(){
        answerButton1.setBackgroundResource(R.drawable.bluebutton)
        answerButton2.setBackgroundResource(R.drawable.bluebutton)
        answerButton3.setBackgroundResource(R.drawable.bluebutton)
        answerButton4.setBackgroundResource(R.drawable.bluebutton)
        answerButton5.setBackgroundResource(R.drawable.bluebutton)
    }

    private fun updateScore(){
        scoreText.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Matching is done on the button's text, ignoring case, so any button whose word equals the
     * picked word counts as correct. A right answer adds 3 to the stored score and 3 to the coins,
     * which are then saved; for example, 10 coins become 13.
     */
    fun answer_click(v: View) {
        try {
            val selectedAnswer: String = (v as Button).text.toString()
            val isCorrect = selectedAnswer.equals(currentQuestion.word, true)

            if (isCorrect) {
                mediaPlayer = android.media.MediaPlayer.create(this, R.raw.correct)
                AppUtils.playSound(mediaPlayer)
                v.setBackgroundResource(R.drawable.greenbutton)
                correctCount++

                UserPrefs.addScore(this, 3)
                AppUtils.setCoins(AppUtils.getCoins() + 3)
                AppUtils.saveCoins(this)
            } else {
                mediaPlayer = android.media.MediaPlayer.create(this, R.raw.wrong)
                AppUtils.playSound(mediaPlayer)
                v.setBackgroundResource(R.drawable.redbutton)
            }

            updateScore()
            // Locking the answers after scoring stops a second tap from scoring again in the same
            // round.
            disableAnswerButtons()
            nextButton.visibility = View.VISIBLE
        } catch (e: Exception) {
            // If anything above throws, Next is still shown so the player can move on.
            nextButton.visibility = View.VISIBLE
        }
    }

    fun next_click(v: View){
        loadNextQuestion()
    }

    /**
     * Sends each click by view id: the back views close the form, cmdNext starts a new round, and
     * the five answer buttons are checked as answers.
     */
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.backbutton,
            R.id.relBack -> exitForm()
            R.id.cmdNext -> next_click(v)
            R.id.cmdVocab1,
            R.id.cmdVocab2,
            R.id.cmdVocab3,
            R.id.cmdVocab4,
            R.id.cmdVocab5 ->
                answer_click(v)
        }
    }

    /** Called when leaving the activity  */
    public override fun onPause() {
        super.onPause()
    }

    /** Called when returning to the activity  */
    public override fun onResume() {
        super.onResume()
    }

    /** Called before the activity is destroyed  */
    public override fun onDestroy() {
        // adView exists only if loadBannerAd got as far as creating it.
        if(::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }
}
