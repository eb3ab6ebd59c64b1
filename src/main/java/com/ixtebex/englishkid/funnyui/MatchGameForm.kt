/*
 * Runs a six-tile memory matching game for one vocabulary topic: onCreate binds the views, and
 * resetGame deals three word cards plus a second instance of each onto six image buttons through
 * their tags. imgPic_Click plays the tapped word and tracks a turn of up to two picks in
 * selectedCount, firstCard, secondCard and firstButton, using the card flags isLearned (picked
 * this turn) and isFavorite (already matched). After the third match, completionHandler runs
 * onGameCompleted three seconds later, which awards three points and coins and plays the bonus
 * animations. Pending completion callbacks are cleared on restart, close and destroy, so a
 * finished round cannot fire after the screen changes.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import ads.rate.AppUtils
import ads.rate.VocabCard
import ads.rate.FontLoader
import ads.rate.ImageLoader
import com.ixtebex.englishkid.R
import ads.rate.RateAppHelper
import ads.rate.UserPrefs
import ads.rate.VocabularyCategory
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import nl.dionsegijn.konfetti.KonfettiView
import java.util.Locale

class MatchGameForm : AppCompatActivity(), View.OnClickListener {
    private var adView: AdView? = null
    /**
     * Holds only the delayed end-of-round callback, so removeCallbacksAndMessages(null) on it
     * cancels a pending completion and nothing else.
     */
    private val completionHandler = Handler()
    private var cards: ArrayList<VocabCard>? = null

    private lateinit var topicStr: String
    private var firstCard: VocabCard? = null
    private var secondCard: VocabCard? = null
    /**
     * Picks made in the current turn, 0 to 2; imgPic_Click resets it to 0 as soon as the second
     * pick is judged.
     */
    private var selectedCount = 0
    /**
     * Pairs found this round, 0 to 3; reaching 3 schedules completion and makes every later tap
     * return early.
     */
    private var matchedCount = 0
    private var attemptCount = 0
    /**
     * The button of the first pick, kept so that a match can mark and reveal both tiles.
     */
    private var firstButton: ImageButton? = null

    private lateinit var scoreText: TextView
    private lateinit var infoText: TextView
    private lateinit var player: MediaPlayer
    private lateinit var restartButton: ImageButton
    private lateinit var picButton1: ImageButton
    private lateinit var picButton2: ImageButton
    private lateinit var picButton3: ImageButton
    private lateinit var picButton4: ImageButton
    private lateinit var picButton5: ImageButton
    private lateinit var picButton6: ImageButton
    private lateinit var overlayLayout: RelativeLayout
    private lateinit var starImage: ImageView

    private fun completeGameDelayed(activity: MatchGameForm) {
        activity.onGameCompleted()
    }

    /**
     * Only the start callback does anything: onGameCompleted hides the bonus container first, and
     * this reveals it as the entrance animation begins, so it is never seen before it animates in.
     */
    private class CoinBonusAnimatorListener(private val form: MatchGameForm) : 
        Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {
            Handler().post(ShowCoinBonusRunnable(form))
        }

        private class ShowCoinBonusRunnable(private val form: MatchGameForm) : Runnable {
            override fun run() {
                form.findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Spins the star only while it is shown, then raises the bonus container above its siblings in
     * the layout's drawing order so the overlay does not cover it.
     */
    private fun bringCoinBonusToFront() {
        if (starImage.visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.rotate)
            starImage.startAnimation(animation)
        }
        findViewById<View>(R.id.coinbonusContainer).bringToFront()
    }

    private fun loadImage(imageView: ImageView?, resId: Int, width: Int, height: Int) {
        try {
            // Width and height both 0 means no size override, so the image loads at its natural
            // size; any other pair is passed to override, e.g. 80 by 80 for the score icon.
            val glideRequestBuilder = if (width == 0 && height == 0) {
                ImageLoader.with(this)
                    .load(resId)
                    .apply(RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading))
            } else {
                ImageLoader.with(this)
                    .load(resId)
                    .apply(RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .override(width, height))
            }
            // A null view throws here and lands in the catch below, so the view just stays empty
            // instead of crashing the screen.
            glideRequestBuilder.into(imageView!!)
        } catch (ignored: Exception) {
        }
    }

    private fun onGameCompleted() {
        // Hides the playing area before the result overlay is shown.
        findViewById<View>(R.id.cardView).visibility = View.INVISIBLE
        
        player = MediaPlayer.create(this, R.raw.worddone)
        AppUtils.playSound(player)
        
        val bonusText = findViewById<TextView>(R.id.bonusText)
        bonusText.text = "+3"
        
        // The reward is stored twice, three points in the saved score and three coins saved right
        // away, and updateScore then redraws the score from storage.
        UserPrefs.addScore(this, 3)
        AppUtils.setCoins(AppUtils.getCoins() + 3)
        AppUtils.saveCoins(this)
        updateScore()
        
        infoText.text = "COMPLETED"
        // Reshows all six tiles on the finished board.
        picButton1.visibility = View.VISIBLE
        picButton2.visibility = View.VISIBLE
        picButton3.visibility = View.VISIBLE
        picButton4.visibility = View.VISIBLE
        picButton5.visibility = View.VISIBLE
        picButton6.visibility = View.VISIBLE
        
        try {
            // Hidden here and shown again by CoinBonusAnimatorListener when its entrance animation
            // starts, about 500 ms later.
            findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE
            
            YoYo.with(AppUtils.getShowTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(findViewById<View>(R.id.correctText))
                
            // The 500 ms delay lets the correctText animation, which runs 700 ms, get going before
            // the coin bonus enters.
            Handler().postDelayed({
                startCoinBonusAnimation(this)
            }, 500L)
        } catch (ignored: Exception) {
        }
        
        bringCoinBonusToFront()
        // Shown last, after the bonus container has been raised, so the result screen appears with
        // the bonus already on top.
        overlayLayout.visibility = View.VISIBLE
        RateAppHelper.requestReview(this)
    }

    private fun startCoinBonusAnimation(activity: MatchGameForm) {
        val techniques = AppUtils.getShowTechnique()
        // Uses the same entrance technique source as correctText, with a shorter 500 ms run.
        YoYo.with(techniques)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .withListener(CoinBonusAnimatorListener(activity))
            .playOn(activity.findViewById<View>(R.id.coinbonusContainer))
    }

    private fun updateScore() {
        // Always reads the stored score, so the label matches whatever UserPrefs holds after an
        // award.
        scoreText.text = UserPrefs.getScore(this).toString()
    }

    private fun resetGame(context: Context) {
        // Drops any completion still queued from the previous round, so starting again within
        // three seconds of the last match does not end the new round.
        completionHandler.removeCallbacksAndMessages(null)
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        overlayLayout.visibility = View.INVISIBLE
        selectedCount = 0
        matchedCount = 0
        attemptCount = 0
        restartButton.visibility = View.INVISIBLE
        
        // The topic must give at least six cards: slots 3 to 5 are overwritten below, and fewer
        // cards would make that indexing throw.
        cards = AppUtils.getTopicWords(context, topicStr)
        cards!!.shuffle()
        
        // copies of the first three cards
        cards!![3] = cards!![0].copy()
        // After this, slots 0 and 3, 1 and 4, and 2 and 5 carry the same word, giving exactly
        // three pairs.
        cards!![4] = cards!![1].copy()
        cards!![5] = cards!![2].copy()
        
        // keep only 6 cards
        cards = cards!!.dropLast(cards!!.size - 6) as? ArrayList<VocabCard>
        // dropLast(size - 6) keeps the first six, e.g. 20 cards drop 14; this second shuffle then
        // scatters each pair over the six buttons.
        cards!!.shuffle()
        
        infoText.text = "Tap to hear"
        // Each button's tag is the card it stands for, and every click handler reads the card back
        // from the tag.
        picButton1.tag = cards!![0]
        picButton2.tag = cards!![1]
        picButton3.tag = cards!![2]
        picButton4.tag = cards!![3]
        picButton5.tag = cards!![4]
        picButton6.tag = cards!![5]
        
        // The tags must be set before this call, because it reads every button's tag as an
        // VocabCard.
        resetPicTags()
    }

    private fun getAdView(form: MatchGameForm): AdView? {
        return form.adView
    }

    private fun closeScreen() {
        completionHandler.removeCallbacksAndMessages(null)
        finish()
    }

    private fun loadAd() {
        try {
            val container = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView!!.apply {
                adUnitId = AppUtils.getAdUnitId()
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        val view = getAdView(this@MatchGameForm)
                        view!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        val view = getAdView(this@MatchGameForm)
                        view!!.visibility = View.VISIBLE
                    }
                }
                visibility = View.VISIBLE
                container.addView(this)
                val adRequest = AdRequest.Builder().build()
                adSize = AppUtils.getAdSize(this@MatchGameForm)
                loadAd(adRequest)
            }
        } catch (ignored: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ignored: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun onRestartClick(activity: MatchGameForm, it: View) {
        activity.resetGame(activity)
    }

    private fun onPic1Click(activity: MatchGameForm, it: View) {
        activity.imgPic_Click(it)
    }

    private fun onPic2Click(activity: MatchGameForm, it: View) {
        activity.imgPic_Click(it)
    }

    private fun onPic3Click(activity: MatchGameForm, it: View) {
        activity.imgPic_Click(it)
    }

    private fun onPic4Click(activity: MatchGameForm, it: View) {
        activity.imgPic_Click(it)
    }

    private fun onPic5Click(activity: MatchGameForm, it: View) {
        activity.imgPic_Click(it)
    }

    private fun onPic6Click(activity: MatchGameForm, it: View) {
        activity.imgPic_Click(it)
    }

    /**
     * Starts a new turn: every tile not yet matched is redrawn with the unselected image, and
     * isLearned is cleared on all six cards, so matched tiles keep their pictures while any pick
     * is forgotten.
     */
    private fun resetPicTags() {
        if (!(picButton1.tag as VocabCard).isFavorite) {
            AppUtils.loadImage(this, picButton1, R.drawable.unselecteditem2, 150, 150)
        }
        if (!(picButton2.tag as VocabCard).isFavorite) {
            AppUtils.loadImage(this, picButton2, R.drawable.unselecteditem2, 150, 150)
        }
        if (!(picButton3.tag as VocabCard).isFavorite) {
            AppUtils.loadImage(this, picButton3, R.drawable.unselecteditem2, 150, 150)
        }
        if (!(picButton4.tag as VocabCard).isFavorite) {
            AppUtils.loadImage(this, picButton4, R.drawable.unselecteditem2, 150, 150)
        }
        if (!(picButton5.tag as VocabCard).isFavorite) {
            AppUtils.loadImage(this, picButton5, R.drawable.unselecteditem2, 150, 150)
        }
        if (!(picButton6.tag as VocabCard).isFavorite) {
            AppUtils.loadImage(this, picButton6, R.drawable.unselecteditem2, 150, 150)
        }
        (picButton1.tag as VocabCard).isLearned = false
        (picButton2.tag as VocabCard).isLearned = false
        (picButton3.tag as VocabCard).isLearned = false
        (picButton4.tag as VocabCard).isLearned = false
        (picButton5.tag as VocabCard).isLearned = false
        (picButton6.tag as VocabCard).isLearned = false
    }

    private fun setupViews() {
        val correctText = findViewById<TextView>(R.id.correctText)
        correctText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        
        val bonusText = findViewById<TextView>(R.id.bonusText)
        bonusText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        
        findViewById<View>(R.id.wrongicon).visibility = View.GONE
        
        // Both icons are loaded at fixed sizes, 80 and 120 pixels square, through the local loader
        // that swallows failures.
        loadImage(findViewById(R.id.scoreicon), R.drawable.favorite2, 80, 80)
        loadImage(findViewById(R.id.wrongicon), R.drawable.wrongface2, 120, 120)
        
        // The star image is read from the app's assets folder rather than from drawables.
        ImageLoader.with(this)
            .load(Uri.parse("file:///android_asset/images/star1.png"))
            .apply(RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .override(150, 150))
            .into(starImage)
    }

    fun imgPic_Click(v: View) {
        // Every tap shakes the tile for 800 ms and speaks its word, even for tiles that are
        // already matched.
        val duration: Long = 800
        val type = Techniques.Shake
        com.daimajia.androidanimations.library.YoYo.with(type)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(duration)
            .repeat(0)
            .playOn(v)
        
        val card = v.tag as VocabCard
        player = MediaPlayer()
        // A new MediaPlayer is made on each tap and stored in player, replacing the one from the
        // last tap.
        AppUtils.playWordSound(this, card, null, player)
        
        // Matched tiles only speak their word and never take part in a turn.
        if (card.isFavorite) return
        // isLearned is set on the first pick, so tapping the same tile twice returns here and a
        // tile can't be matched with itself; after three pairs, all selection stops.
        if (card.isLearned || matchedCount >= 3) return

        // select the card unless two cards are already selected
        infoText.text = ""
        if (selectedCount < 2) {
            selectedCount++
            val btn = v as ImageButton
            // Marks the tile as picked until resetPicTags redraws it.
            AppUtils.loadImage(this, btn, R.drawable.selecteditem2, 150, 150)
            
            if (selectedCount == 1) {
                firstCard = card
                firstButton = btn
                card.isLearned = true
            } else {
                secondCard = card
                card.isLearned = true
                attemptCount++
            }
            
            if (selectedCount == 2) {
                // The words are compared without regard to case, so "Cat" and "cat" count as a
                // match; the two cards of a pair always share a word because the second is made
                // from the first in resetGame.
                if (firstCard!!.word.lowercase(Locale.getDefault()).equals(secondCard!!.word.lowercase(Locale.getDefault()), ignoreCase = true)) {
                    // MATCH
                    matchedCount++
                    resetPicTags()
                    // resetPicTags has just run while both cards still had isFavorite false, so
                    // both tiles were redrawn as unselected; setting isFavorite below and loading
                    // their pictures keeps them revealed from now on.
                    selectedCount = 0
                    firstCard = null
                    secondCard = null
                    infoText.text = "COMPLETED"
                    
                    (v.tag as VocabCard).isFavorite = true
                    (firstButton!!.tag as VocabCard).isFavorite = true
                    
                    // Show the card images on both matched buttons
                    AppUtils.loadImage(this, v as ImageView, (v.tag as VocabCard).imageName, 200, 200)
                    // Matched tiles are drawn at 200 pixels, larger than the 150 of hidden tiles.
                    AppUtils.loadImage(this, firstButton!!, (firstButton!!.tag as VocabCard).imageName, 200, 200)
                    
                    // Extra eye candy
                    AppUtils.showKonfetti(this, findViewById(R.id.viewKonfetti), v)
                    // Confetti bursts from each of the two matched tiles.
                    AppUtils.showKonfetti(this, findViewById(R.id.viewKonfetti), firstButton!!)
                    
                    // Example: on the third match matchedCount goes from 2 to 3, so completion is
                    // posted to run 3000 ms later; the confetti can play meanwhile.
                    if (matchedCount >= 3) {
                        // Posted on completionHandler so that resetGame, closeScreen and onDestroy
                        // can cancel it; any exception in the completion is caught and dropped.
                        completionHandler.postDelayed({
                            try {
                                completeGameDelayed(this)
                            } catch (ignored: Exception) {
                            }
                        }, 3000L)
                    }
                } else {
                    // NO MATCH
                    resetPicTags()
                    // A miss clears both picks: resetPicTags above redrew the two tiles as
                    // unselected and cleared isLearned, so both can be picked again.
                    selectedCount = 0
                    firstCard = null
                    secondCard = null
                    infoText.text = "WRONG!"
                }
            }
        } else {
            // reset the selection
            selectedCount = 0
            firstCard = null
            secondCard = null
            resetPicTags()
        }
    }

    override fun onBackPressed() {
        // Goes through closeScreen so a pending completion is cancelled before the activity
        // finishes.
        closeScreen()
    }

    override fun onPause() {
        // The banner is paused before the activity pauses and resumed only after it has resumed.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        // Cancels the queued completion so it cannot touch views of a destroyed activity.
        completionHandler.removeCallbacksAndMessages(null)
        adView?.destroy()
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.relBack, R.id.backbutton -> closeScreen()
            // The next button starts a fresh round with new cards from the same topic.
            R.id.nextWord -> resetGame(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_match_game)
        
        // The launching intent must carry a "Topic" string; a missing value throws here.
        topicStr = intent.extras!!.getString("Topic")!!
        
        // initialize controls
        scoreText = findViewById(R.id.score)
        scoreText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        
        // Both labels use the same bold font, loaded through FontLoader.
        infoText = findViewById(R.id.txtInfo1)
        infoText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        
        restartButton = findViewById(R.id.imgRestart)
        picButton1 = findViewById(R.id.imgPic1)
        picButton2 = findViewById(R.id.imgPic2)
        picButton3 = findViewById(R.id.imgPic3)
        picButton4 = findViewById(R.id.imgPic4)
        picButton5 = findViewById(R.id.imgPic5)
        picButton6 = findViewById(R.id.imgPic6)
        
        // Hidden until onGameCompleted shows the result.
        overlayLayout = findViewById(R.id.relOverlay)
        overlayLayout.visibility = View.INVISIBLE
        
        starImage = findViewById(R.id.star1)
        
        // Runs after starImage is bound, because setupViews loads the star into it.
        setupViews()
        
        // register back buttons
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.nextWord).setOnClickListener(this)
        
        // set the title of the form
        val title = findViewById<TextView>(R.id.form_title)
        title.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        
        // "-" means no particular topic and gives the plain title; any other value must equal a
        // VocabularyCategory constant name, or valueOf throws.
        title.text = if (!topicStr.equals("-", ignoreCase = true)) {
            AppUtils.getTopicTitle(VocabularyCategory.valueOf(topicStr), UserPrefs.getLanguage(this))
        } else {
            "Matching game"
        }
        
        // register event handler for restart button
        restartButton.setOnClickListener { onRestartClick(this, it) }
        
        // register event handler for picture buttons
        picButton1.setOnClickListener { onPic1Click(this, it) }
        // All six buttons go through imgPic_Click, which works out the card from the tapped view's
        // tag.
        picButton2.setOnClickListener { onPic2Click(this, it) }
        picButton3.setOnClickListener { onPic3Click(this, it) }
        picButton4.setOnClickListener { onPic4Click(this, it) }
        picButton5.setOnClickListener { onPic5Click(this, it) }
        picButton6.setOnClickListener { onPic6Click(this, it) }
        
        // Runs only after every button and the overlay are bound, because resetGame sets tags and
        // visibility on them.
        resetGame(this)
        updateScore()
        
        // Load decorations
        AppUtils.loadImage(this, findViewById(R.id.imgParrot), R.drawable.alligator_funny, 160, 160)
        // The leaves wobble without end from the start, over 15 seconds each cycle, while the
        // animal above starts shaking after 3 seconds.
        AppUtils.loadImage(this, findViewById(R.id.imgLeaves), R.drawable.leaves, 160, 160)
        
        // YoYo.INFINITE loops the animation indefinitely. The 3000 ms delay applies before it starts.
        YoYo.with(Techniques.Shake)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(3000)
            .duration(3000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.imgParrot))
            
        YoYo.with(Techniques.Wobble)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(15000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.imgLeaves))
        
        // load ad banner
        if (UserPrefs.getHideAds(this) == 0) {
            // The banner loads only when the hide-ads preference is 0; otherwise adView stays null
            // and the lifecycle calls on it do nothing.
            loadAd()
        }
    }
}
