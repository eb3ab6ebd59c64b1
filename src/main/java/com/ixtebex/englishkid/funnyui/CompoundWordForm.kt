/*
 * Runs a compound-word quiz: the word list is loaded and shuffled, and each question shows four
 * pictures. The child picks the picture for the first part, then for the second. After that the
 * joined word and its picture appear with animation, confetti and sound, and a point is added.
 * onCreate leads to loadWords, showQuestion and then updateStageView; picture clicks go through
 * onClick to onPictureSelected, which moves the shared stage. Next calls advanceQuestion until the
 * last word, then showFinalMessage. A banner ad is built after the quiz starts and follows the
 * activity's pause, resume and destroy calls.
 */
package com.ixtebex.englishkid.funnyui

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import app.lesson.model.CompoundWord
import nl.dionsegijn.konfetti.KonfettiView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import java.util.Collections

class CompoundWordForm : AppCompatActivity(), View.OnClickListener {
    private var adView: AdView? = null
    private lateinit var pictureButton1: ImageButton
    private lateinit var pictureButton2: ImageButton
    private lateinit var pictureButton3: ImageButton
    private lateinit var pictureButton4: ImageButton
    private lateinit var compoundImageButton: ImageButton
    private lateinit var compoundTextView: TextView
    private lateinit var finalWordView: TextView
    private var wordList: ArrayList<CompoundWord>? = null
    private lateinit var nextButton: Button
    /**
     * Position in the shuffled wordList; it is reset to 0 by loadWords and only increases through
     * advanceQuestion.
     */
    private var currentIndex = 0
    /**
     * Set once the second part is found, so further picture taps are ignored until showQuestion
     * clears it for the next word.
     */
    private var answered = false
    /**
     * Switches the Next button from advancing to closing the activity once every word has been
     * shown.
     */
    private var finished = false
    private var stage = 0 // 0 = show word1, 1 = show word2, 2 = show combined word
    private lateinit var word1: String
    private lateinit var word2: String
    private lateinit var compoundLayout: RelativeLayout
    private lateinit var mp: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView( R.layout.form_compound_words)
        val titleForm = findViewById<TextView>(R.id.form_title)
        titleForm.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        //--------------------------------------------------------------
        //TITLE BAR
        //--------------------------------------------------------------
        val btnBack = findViewById<ImageButton>(R.id.backbutton)
        btnBack.setOnClickListener(this)
        val btnBackHome = findViewById<RelativeLayout>(R.id.relBack)
        btnBackHome.setOnClickListener(this)
        compoundTextView = findViewById(R.id.txtCompound)
        compoundTextView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        finalWordView = findViewById(R.id.txtCompoundWord)
        finalWordView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        pictureButton1 = findViewById(R.id.imgPic1)
        pictureButton2 = findViewById(R.id.imgPic2)
        pictureButton3 = findViewById(R.id.imgPic3)
        pictureButton4 = findViewById(R.id.imgPic4)
        compoundImageButton = findViewById(R.id.btnCompound)
        compoundImageButton.setOnClickListener(this)
        nextButton = findViewById(R.id.btnNext)
        pictureButton1.setOnClickListener(this)
        pictureButton2.setOnClickListener(this)
        pictureButton3.setOnClickListener(this)
        pictureButton4.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        compoundLayout = findViewById(R.id.relCompound)
        // The score comes from stored preferences, so it can be shown before any word is loaded.
        updateScoreText()
        // loadWords must run before showQuestion, which reads wordList[currentIndex] with a
        // non-null assertion.
        loadWords()
        showQuestion()
        setUpAdView()
    }

    private fun finishQuiz() {
        finish()
    }

    private fun loadWords() {
        wordList = AppUtils.getCompoundWords(this)
        // Shuffles in place, so each visit sees the words in a new order.
        Collections.shuffle(wordList!!)
        currentIndex = 0
    }

    private fun advanceQuestion() {
        // With 10 words, indexes 0 to 8 move on to the next question; at index 9 the final message
        // is shown instead.
        if (currentIndex < wordList!!.size - 1) {
            currentIndex++
            showQuestion()
        } else {
            showFinalMessage()
        }
    }


    /**
     * Hides the pictures and sets finished, so the Next button, relabelled BACK, closes the
     * activity on its next click.
     */
    private fun showFinalMessage() {
        compoundTextView.visibility = View.VISIBLE
        compoundLayout.visibility = View.INVISIBLE
        finished = true
        compoundTextView.text = "GOOD JOB!\nYou've completed all quizzes."
        nextButton.text = "BACK"
        pictureButton1.visibility = View.INVISIBLE
        pictureButton2.visibility = View.INVISIBLE
        pictureButton3.visibility = View.INVISIBLE
        pictureButton4.visibility = View.INVISIBLE
    }

    private fun showQuestion() {
        // Reset button colors
        pictureButton1.setBackgroundColor(Color.TRANSPARENT)
        pictureButton2.setBackgroundColor(Color.TRANSPARENT)
        pictureButton3.setBackgroundColor(Color.TRANSPARENT)
        pictureButton4.setBackgroundColor(Color.TRANSPARENT)

        answered = false
        nextButton.visibility = View.INVISIBLE
        stage = 0
        val currentWord = wordList!![currentIndex]
        // The first two entries of wordParts are read as the correct parts before the shuffle
        // scatters them; the list needs at least four entries for the four buttons below.
        word1 = currentWord.wordParts[0].word
        word2 = currentWord.wordParts[1].word
        // Shuffles the model's list in place, so the right answers land on random buttons.
        Collections.shuffle(currentWord.wordParts)
        AppUtils.loadImage(this, pictureButton1, currentWord.wordParts[0].pic, 150, 150)
        AppUtils.loadImage(this, pictureButton2, currentWord.wordParts[1].pic, 150, 150)
        AppUtils.loadImage(this, pictureButton3, currentWord.wordParts[2].pic, 150, 150)
        AppUtils.loadImage(this, pictureButton4, currentWord.wordParts[3].pic, 150, 150)
        // Each tag holds the part's word, and onPictureSelected compares tags rather than button
        // positions.
        pictureButton1.tag = currentWord.wordParts[0].word
        pictureButton2.tag = currentWord.wordParts[1].word
        pictureButton3.tag = currentWord.wordParts[2].word
        pictureButton4.tag = currentWord.wordParts[3].word
        updateStageView()
    }

    private fun updateScoreText() {
        val score = findViewById<TextView>(R.id.score)
        val userScore = UserPrefs.getScore(this)
        score.text = userScore.toString()
    }


    private fun updateStageView() {
        when (stage) {
            0 -> {
                compoundTextView.visibility = View.VISIBLE
                compoundLayout.visibility = View.INVISIBLE
                compoundTextView.text = word1
            }

            1 -> {
                compoundTextView.visibility = View.VISIBLE
                compoundLayout.visibility = View.INVISIBLE
                compoundTextView.text = word2
                // Rolls the second word in to show that the first part was found.
                val animator = YoYo.with(Techniques.RollIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(2000)
                    .repeat(0)
                animator.playOn(compoundTextView)
            }

            2 -> {
                compoundTextView.visibility = View.INVISIBLE
                compoundLayout.visibility = View.VISIBLE
                // The parts are joined with no space, e.g. "sun" + "flower" gives "sunflower".
                finalWordView.text = word1 + word2
                AppUtils.loadImage(
                    this,
                    compoundImageButton,
                    wordList!![currentIndex].compoundPic,
                    160,
                    160
                )
                val animator = YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000)
                    .repeat(0)
                animator.playOn(compoundImageButton)
                // Confetti is shown only in stage 2, when the whole word is complete.
                AppUtils.showKonfetti(findViewById<KonfettiView>(R.id.viewKonfetti))
            }
        }
    }

    private fun onPictureSelected(imageButton: ImageButton) {
        // Once answered is set, no tap can change the stage or add points again.
        if (answered) return
        val selected = imageButton.tag.toString()
        val expected: String
        when (stage) {
            0 -> expected = word1
            1 -> expected = word2
            else -> expected = ""
        }
        // In stage 1, tapping the already-found first part is ignored, so its green mark is not
        // replaced by red.
        if(stage == 1 && selected == word1)
        {
            return
        }
        // The match ignores case. A right pick in stage 0 only moves to stage 1. A right pick in
        // stage 1 also locks the question, shows Next, adds one point, plays the compound sound
        // and then moves to stage 2.
        if (selected.equals(expected, ignoreCase = true)) {
            if (stage == 1) {
                answered = true
                nextButton.visibility = View.VISIBLE
                UserPrefs.addScore(this, 1)
                updateScoreText()
                mp = MediaPlayer()
                val idWordSound = wordList!![currentIndex].compoundSound
                AppUtils.playAudio(
                    this,
                    idWordSound,
                    mp
                )
            }
            imageButton.setBackgroundColor(Color.parseColor("#99F7A9"))
            stage++
            updateStageView()
        } else {
            // A wrong pick is marked red without a penalty and can be retried; the mark stays
            // until the next question resets it.
            imageButton.setBackgroundColor(Color.parseColor("#F79178"))
        }
    }


    /**
     * Leaves the quiz at once, with no confirmation.
     */
    override fun onBackPressed() {
        finishQuiz()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> finishQuiz()
            R.id.btnCompound -> {
                // Tapping the compound picture replays its sound, using a new MediaPlayer on each
                // tap.
                mp = MediaPlayer()
                val idWordSound = wordList!![currentIndex].compoundSound
                AppUtils.playAudio(
                    this,
                    idWordSound,
                    mp
                )
            }

            R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4 -> onPictureSelected(v as ImageButton)
            // The same button advances during the quiz and closes the activity after the final
            // message.
            R.id.btnNext -> if (!finished) advanceQuestion() else finish()
        }
    }



    public override fun onDestroy() {
        super.onDestroy()
        // adView stays null if setUpAdView failed before creating it, hence the check.
        if (adView != null) {
            adView!!.destroy()
        }
    }

    public override fun onResume() {
        super.onResume()
        // Any exception from resuming the ad is swallowed so it cannot stop the activity from
        // resuming.
        try {
            if (adView != null) {
                adView!!.resume()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    public override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    /**
     * Builds the banner in code and adds it to the container. The listener hides it when loading
     * fails and shows it when loading succeeds.
     */
    private fun setUpAdView() {
        try {
            val adViewContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener =  object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE
            adViewContainer.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            // The size is set before loadAd, because an AdView needs a size before it can load.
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
}
