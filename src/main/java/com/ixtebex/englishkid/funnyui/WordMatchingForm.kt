/*
 * Runs a timed memory-matching game in which each chosen word of a topic appears twice on a
 * face-down grid, once as its picture and once as its written word, and the player turns over two
 * cards at a time to find pairs. onCreate wires the views, builds the single GameTimer, loads the
 * topic words and calls startRound, which deals shuffled pairs into WordCardAdapter and starts the
 * countdown. Each grid tap goes through onGridItemClick to onCardTapped, which keeps the attempt
 * in firstSelected, secondSelected and selectionCount and flags the cards before the adapter
 * redraws them. A round ends in showResult when the timer runs out or three seconds after the last
 * pair is found, and the Continue button animates the result away and calls startRound again.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.RateAppHelper
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

class WordMatchingForm : AppCompatActivity() , View.OnClickListener {
    /**
     * Dealt cards of the current round, two per word; the same list object is handed to
     * WordCardAdapter, so flag changes show after notifyDataSetChanged.
     */
    private var cards: ArrayList<VocabCard>?=null
    private lateinit var topic:String
    /**
     * Every word of the topic; it is shuffled in place each round and only its first wordsPerRound
     * entries are dealt.
     */
    private var allWords: ArrayList<VocabCard>? = null
    /**
     * Cards turned up in the current attempt, 0, 1 or 2; set back to 0 once a pair is judged.
     */
    private var selectionCount:Int = 0
    /**
     * Pairs found this round; the round is won when this reaches wordsPerRound.
     */
    private var matchCount:Int = 0
    private var pairIndex:Int = 0
    private var cardAdapter: WordCardAdapter? = null
    /**
     * Read from the intent in onCreate and lowered in startRound to the topic size if larger; a
     * lowered value stays for later rounds.
     */
    private var wordsPerRound:Int = 5
    /**
     * Side in pixels of each card image: 100 dp when wordsPerRound is 6 or 8, otherwise 0 dp,
     * converted to pixels in onCreate.
     */
    private var columnWidth:Int = 0
    /**
     * The two cards of the current attempt; cleared right after a match, but after a mismatch only
     * when the one-second flip-back runs.
     */
    private var firstSelected: VocabCard? = null
    private var secondSelected: VocabCard? = null
    /**
     * Grid cells of the picked cards, kept by onGridItemClick so the match effect can play on
     * both.
     */
    private var firstView: View? = null
    private var secondView: View? = null
    private var finished:Boolean = false
    /**
     * Round length of 180000 ms, three minutes; the progress bar counts down from this value in
     * steps of tickIntervalMs.
     */
    private val timeLimitMs:Int = 180000
    private val tickIntervalMs:Int = 100
    private var timer: GameTimer? = null
    private lateinit var progressBar: ProgressBar
    /**
     * Chooses the COMPLETED or TIME OVER branch of showResult; set just before each call.
     */
    private var allMatched:Boolean = false
    /**
     * False during the one-second pause after a wrong pair, so taps return -1 until both cards
     * flip back.
     */
    private var inputEnabled:Boolean = false
    private lateinit var wordGrid: GridView
    private lateinit var overlayScreen: RelativeLayout
    private lateinit var starImage: ImageView
    private lateinit var infoText: TextView
    private lateinit var scoreText: TextView

    /**
     * Latest sound player; a new one is created on every tap, on a match and on completion.
     */
    private var player: MediaPlayer? = null


    /**
     * Sets fonts on the result texts, hides the wrong icon and loads the star picture from the app
     * assets into starImage once; showResult only toggles its visibility.
     */
    private fun setupTextAndStar() {
        val correctText = findViewById<TextView>(R.id.correctText)
        correctText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        val bonusText = findViewById<TextView>(R.id.bonusText)
        bonusText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(R.id.wrongicon).visibility = View.GONE
        val imageUri = Uri.parse("file:///android_asset/" + "images/star1.png")
        val request = ImageLoader.with(this).load(imageUri)
        request.into(starImage)
    }

    /**
     * Spins the star only when a win made it visible, and raises the coin bonus container above
     * its siblings so it draws on top.
     */
    private fun animateStar() {
        if (starImage.visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.rotate)
            starImage.startAnimation(animation)
        }
        findViewById<View>(R.id.coinbonusContainer).bringToFront()
    }

    /**
     * Fills the result panel for a win or a timeout, then fades in the overlay, brings in the
     * result text and, 500 ms later, the coin bonus. A win plays the done sound, adds 6 to both
     * the stored score and the coin count, saves the coins, refreshes the score label and asks for
     * an app review; a timeout shows +0 and hides the star.
     */
    private fun showResult() {
        // Cancelling keeps the timer's onFinish from calling showResult again for a round already
        // shown.
        timer!!.cancel()

        if (allMatched) {
            findViewById<TextView>(R.id.correctText).text = "COMPLETED"
            findViewById<TextView>(R.id.correctText).setTextColor(Color.rgb(58, 173, 73))
            starImage.visibility = View.VISIBLE

            player = MediaPlayer.create(this, R.raw.worddone)
            AppUtils.playSound(player!!)

            findViewById<TextView>(R.id.bonusText).text = "+6"
            // Score and coins are stored separately; both gain the same 6.
            UserPrefs.addScore(this, 6)
            AppUtils.setCoins(AppUtils.getCoins() + 6)
            AppUtils.saveCoins(this)
            updateScore()

            infoText.text = "COMPLETED"
            RateAppHelper.requestReview(this)

        } else {
            findViewById<TextView>(R.id.correctText).text = "TIME OVER"
            findViewById<TextView>(R.id.correctText).setTextColor(Color.rgb(221, 61, 55))
            starImage.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.bonusText).text = "+0"
        }

        animateStar()
        // Hides the card area so the overlay stands alone on the screen.
        findViewById<View>(R.id.cardView).visibility = View.INVISIBLE

        val overlayAnimation = YoYo.with(Techniques.FadeIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0L)
            .duration(500L)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                // The overlay starts INVISIBLE; it is made visible on the next main-loop pass
                // after the fade begins, so it shows while fading in.
                override fun onAnimationStart(animation: Animator) {
                    Handler().post(ShowOverlayRunnable(this@WordMatchingForm))
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        overlayAnimation.playOn(overlayScreen)

        try {
            // The bonus container is hidden here and shown again by animateCoinBonus once its
            // entrance animation starts.
            findViewById<View>(R.id.coinbonusContainer).visibility = View.INVISIBLE
            YoYo.with(AppUtils.getShowTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(700L)
                .repeat(0)
                .playOn(findViewById<View>(R.id.correctText))

            val form = this
            // Delays the coin bonus half a second so it enters while the 700 ms result-text
            // animation is still running.
            Handler().postDelayed({ animateCoinBonus(form) }, 500)
        } catch (e: Exception) {
        }
    }

    /**
     * Timer path into showResult; forces the TIME OVER branch.
     */
    private fun onTimeExpired()
    {
        allMatched=false
        showResult()
    }

    private fun updateScore()
    {
        scoreText.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Resets counters and flags, deals a fresh shuffled set of pairs, gives the grid a new adapter
     * and restarts the countdown from its full length. The timer must already exist, as onCreate
     * ensures. For example, with 5 words per round and 30 topic words, the first 5 shuffled words
     * become 10 cards. The context parameter is not read.
     */
    private fun startRound(context: Context) :Unit
    {
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        selectionCount = 0
        matchCount=0
        pairIndex=0
        allMatched=false
        inputEnabled = true
        // Clamp example: a topic with 4 words and words_count 6 gives 4 words and 8 cards.
        if (wordsPerRound > allWords!!.size)
            wordsPerRound = allWords!!.size
        allWords!!.shuffle()
        cards = ArrayList()
        // Every word of the round is added twice
        for (i in 0..(wordsPerRound-1))
        {
            // The first card of each pair has isReviewed false and getView draws it as the
            // picture; the second has isReviewed true and is drawn as the written word.
            val word = allWords!![i].copy()
            word.isReviewed = false
            cards!!.add(word)
            val word2 = allWords!![i].copy()
            word2.isReviewed = true
            cards!!.add(word2)
        }

        // Shuffling the dealt list places picture and word cards in random cells rather than in
        // dealt order.
        cards!!.shuffle()
        infoText.text = "Tap to match"
        // Clears isLearned and isFavorite on every card before the adapter first draws them, so
        // all start face down.
        resetCards(true)
        cardAdapter = WordCardAdapter(this, R.layout.row_word_matching, cards!!)
        wordGrid.adapter = cardAdapter
        // CountDownTimer.start on the same timer begins again from the full 180000 ms.
        timer!!.start()
    }

    //Обработка попыток совпадения
    private fun onCardTapped(position:Int):Int
        {
            // Judges one tap and returns a code for onGridItemClick: -1 when the card is already
            // up or matched or input is paused, 1 after the first pick, 2 when the second pick has
            // the same word, and 0 after a mismatch. isLearned marks a card turned up in the
            // current attempt and isFavorite a matched card; getView shows a card face up when
            // either is set.
            val pickedCard = cards!![position]
            infoText.text = ""
           // A second tap on the same card returns here because the first tap set its isLearned,
           // so a card cannot pair with itself.
           if (pickedCard.isFavorite || pickedCard.isLearned || !inputEnabled)
                return -1
            val result: Int
            if (selectionCount<2) {
                selectionCount++
                if (selectionCount==1)
                {
                    firstSelected = pickedCard
                    pickedCard.isLearned = true

                    infoText.text ="WAITING"
                }
                else
                {
                    secondSelected = pickedCard
                    pickedCard.isLearned = true
                    cardAdapter?.notifyDataSetChanged()
                    }
            if (selectionCount ==2) {
                // Words are compared ignoring case; with each word dealt twice, a match pairs an
                // entry's picture card with its word card.
                if (firstSelected?.word.equals(secondSelected?.word, true))
                    {
                        player = MediaPlayer()
                        AppUtils.playWordSound(this,firstSelected!!,null,player!!)
                            matchCount++
                            resetCards(false)
                            selectionCount = 0
                            infoText.text = "MATCHED"

                        // resetCards(false) ran before these flags were set, so it also cleared
                        // isLearned on this pair; isFavorite alone keeps them face up from now on.
                        firstSelected?.isFavorite = true
                        secondSelected?.isFavorite = true

                        firstSelected = null
                        secondSelected = null

                        //Round complete
                        if (matchCount >= wordsPerRound) {
                            // Waits 3 seconds so the last pair stays visible before the result;
                            // the countdown keeps running during that wait.
                            val handler = Handler()
                            handler.postDelayed(object : Runnable {
                                override fun run() {
                                    try {
                                        allMatched = true
                                        showResult()
                                    } catch (e: Exception) {
                                    }
                                }
                            }, 3000)
                        }
                        // 2 tells onGridItemClick to play the match effect on both cells.
                        result = 2
                    }
                else
                    {
                        selectionCount = 0
                        infoText.text ="WRONG"
                        // Blocks taps until the runnable below turns both cards face down one
                        // second later.
                        inputEnabled = false
                        val handler = Handler()
                        val myRunnable = object : Runnable {
                            override fun run() {
                                try {
                                    firstSelected?.isLearned = false
                                    secondSelected?.isLearned = false
                                    cardAdapter?.notifyDataSetChanged()
                                    firstSelected = null
                                    secondSelected = null
                                    } catch (e: Exception) {
                                }
                                // Set outside the try so input returns even if the flip-back
                                // throws.
                                inputEnabled = true
                            }
                        }
                        handler.postDelayed(myRunnable, 1000)
                        // 0 makes onGridItemClick skip the match effect and clear the stored
                        // cells.
                        result = 0
                        }
                }
            else
                {
                // Only reached with selectionCount 1, so the result is 1.
                result = selectionCount
                }
            } else
                {
                //Сброс выбора
                resetCards(false)
                // Turns every unmatched card back down and starts a new attempt without judging.
                selectionCount = 0
                firstSelected = null
                secondSelected = null
                result = 0
                }
            // Redraws after every handled tap; after a mismatch both cards stay up until the
            // delayed flip-back.
            cardAdapter?.notifyDataSetChanged()
        return result
    }

    /**
     * With all true, turns every card face down and unmatched for a new round; with false, turns
     * down only cards not yet matched, leaving matched pairs visible.
     */
    private fun resetCards(all:Boolean):Unit
    {
        if(all)
            {
                for (c in cards!!)
            {
                c.isLearned = false
                c.isFavorite = false
            }
            }
        else
            {
            for (c in cards!!)
                if (!c.isFavorite) c.isLearned = false
            }
    }

    /**
     * Back button, exit button and back area close the activity; Continue hides the result text
     * over 300 ms and then, after the same 300 ms, runs animateContinue, which starts the next
     * round.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton, R.id.btnExit, R.id.relBack ->
                finish()
            R.id.btnContinue -> try {
                YoYo.with(AppUtils.getHideTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
                    AccelerateDecelerateInterpolator()
                ).delay(0).duration(300).repeat(0).playOn(
                    findViewById<View>(R.id.correctText)
                )
                val EnterLayoutHandler: Handler = Handler()
                val form = this
                EnterLayoutHandler.postDelayed({
                    animateContinue(
                        form
                    )
                }, 300)
            } catch (ex: Exception) {

            }

            else -> {}
        }
    }
    /**
     * Order matters: progressBar is found before GameTimer is built because the timer's init sets
     * the bar's max and progress, and both the timer and allWords must be ready before startRound.
     * The intent must carry a Topic string and a words_count int; a missing extras bundle or Topic
     * throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_word_matching)
        topic=intent.extras!!.getString("Topic")!!
        wordsPerRound = intent.extras!!.getInt("words_count")
        // 6 or 8 words per round gives 100 dp cells; any other count gives 0.
        columnWidth = when (wordsPerRound) {
            6, 8 -> 100
            else -> 0
        }
        columnWidth = AppUtils.dpToPx(this, columnWidth)
        val imageButton = findViewById<ImageButton>(R.id.backbutton)
        (imageButton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnContinue).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnExit).setOnClickListener(this)
        infoText = findViewById(R.id.txtInfo)
        scoreText = findViewById(R.id.score)
        infoText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        scoreText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        wordGrid = findViewById(R.id.gridView)
        wordGrid.columnWidth = columnWidth
        progressBar = findViewById(R.id.progressBar)
        overlayScreen = findViewById(R.id.relOverlay)
        overlayScreen.visibility = View.INVISIBLE
        starImage = findViewById(R.id.star1)
        var txtNew = findViewById<TextView>(R.id.form_title) as TextView
        txtNew.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        // Topic "-" gets the fixed title Word Matching; any other value must name a
        // VocabularyCategory constant, since valueOf throws otherwise.
        txtNew.text = if (!topic.equals("-", true)) AppUtils.getTopicTitle(VocabularyCategory.valueOf(topic), UserPrefs.getLanguage(this)) else "Word Matching"
        setupTextAndStar()
        timer = GameTimer(timeLimitMs.toLong(), tickIntervalMs.toLong())
        updateScore()
        allWords = AppUtils.getTopicWords(this, topic)
        // Each grid tap goes through onGridItemClick, which plays the word and then calls
        // onCardTapped.
        wordGrid.onItemClickListener = AdapterView.OnItemClickListener({ av, ev, pos, id -> onGridItemClick(this@WordMatchingForm,av, ev, pos, id)})
        startRound(this)
        AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgParrot), R.drawable.alligator_funny, 160, 160)
        AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgLeaves), R.drawable.leaves, 160, 160)
        // Idle decoration: the parrot shakes forever after a 3 s delay and the leaves wobble
        // forever.
        YoYo.with(Techniques.Shake).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(3000).duration(3000).repeat(YoYo.INFINITE).playOn(findViewById<View>(R.id.imgParrot))
        YoYo.with(Techniques.Wobble).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(15000).repeat(YoYo.INFINITE).playOn(findViewById<View>(R.id.imgLeaves))
        }

    /**
     * Cancels the countdown so its onFinish does not act on a destroyed activity.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try {
            timer?.cancel()
        } catch (e: Exception) {
        }
    }

    /**
     * Plays the show animation on the coin bonus container that showResult hid; the container is
     * made visible as the animation starts.
     */
    private fun animateCoinBonus(form: WordMatchingForm) {
        YoYo.with(AppUtils.getShowTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(0).duration(500).repeat(0).withListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                Handler().post(ShowBonusContainerRunnable(form))
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }).playOn(form.findViewById(R.id.coinbonusContainer))
    }

    /**
     * Plays the hide animation on the coin bonus container, making it visible as it starts so the
     * hide can be seen, and when it ends posts RestartRoundRunnable to deal the next round.
     */
    private fun animateContinue(form: WordMatchingForm) {
        YoYo.with(AppUtils.getHideTechnique()).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(
            AccelerateDecelerateInterpolator()
        ).delay(0).duration(300).repeat(0).withListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) {
                Handler().post(ShowCoinContainerRunnable(form))
            }

            override fun onAnimationEnd(animation: Animator) {
                Handler().post(RestartRoundRunnable(form))
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }).playOn(form.findViewById(R.id.coinbonusContainer))
    }
    /**
     * Holds the two child views of a grid cell in the cell's tag so recycled cells skip
     * findViewById.
     */
    class ViewHolder {
        var imageView: ImageView? = null
        var textView: TextView? = null
    }

    /**
     * Draws each card from the shared cards list: face down as a fixed picture, or face up when
     * isFavorite or isLearned is set.
     */
    inner class WordCardAdapter(context: Context, private val layoutId: Int, items: ArrayList<VocabCard>) :
        ArrayAdapter<VocabCard>(
            context,
            layoutId,
            items
        ) {
        private val items: ArrayList<VocabCard>

        init {
            this.items = items
        }

        override fun getView(pos: Int, inView: View?, parent: ViewGroup): View {
            var v = inView
            val viewHolder: ViewHolder
            if (v == null) {
                // Only newly inflated cells get the columnWidth size; recycled cells keep the size
                // they were given then.
                v = (context as Activity).layoutInflater.inflate(layoutId, parent, false)
                viewHolder =
                    ViewHolder()
                viewHolder.imageView = v!!.findViewById(R.id.image)
                viewHolder.imageView!!.layoutParams.width = columnWidth
                viewHolder.imageView!!.layoutParams.height = columnWidth
                viewHolder.textView = v.findViewById(R.id.text)
                v.tag = viewHolder
            } else viewHolder = v.tag as ViewHolder
            val card = items[pos]

            // Every bind first resets the cell to the face-down picture, since a recycled view
            // carries the previous card's state.
            AppUtils.loadImage(this@WordMatchingForm, viewHolder.imageView!!,
                R.drawable.unselecteditem2,
                150, 150)
            viewHolder.imageView?.visibility = View.VISIBLE
            viewHolder.textView?.visibility = View.INVISIBLE
            if (card.isFavorite || card.isLearned) {
                // isReviewed selects the word side of a pair: the text replaces the image.
                if (card.isReviewed) {
                    viewHolder.imageView?.visibility = View.INVISIBLE
                    viewHolder.textView?.visibility = View.VISIBLE
                    viewHolder.textView?.text = card.word
                } else {
                    viewHolder.imageView?.visibility = View.VISIBLE
                    viewHolder.textView?.visibility = View.INVISIBLE

                    // Picture side: loads the card's own image over the face-down picture.
                    AppUtils.loadImage(this@WordMatchingForm, viewHolder.imageView!!,
                        card.imageName,
                        200,200)
                }
            }
            return v
        }
    }

    /**
     * Counts down the round and mirrors the time left on progressBar; its init sets the activity's
     * progressBar, so it must be built after that field is assigned.
     */
    private inner class GameTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        init {
            progressBar.max = millisInFuture.toInt()
            progressBar.progress = millisInFuture.toInt()
        }

        override fun onFinish() {
            try {
                // Skips the timeout when the activity is closing.
                if (!isFinishing) {
                    progressBar.progress = 0
                    if (!finished) {
                        this@WordMatchingForm.onTimeExpired()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // millisUntilFinished fits in Int because a round lasts 180000 ms, so the bar runs
            // from 180000 toward 0 in 100 ms steps.
            progressBar.progress = millisUntilFinished.toInt()
        }
    }

    /**
     * Runnables posted from the animation listeners; each holds the activity and changes its views
     * when run.
     */
    private class ShowBonusContainerRunnable(private val form: WordMatchingForm) : Runnable {
        override fun run() {
            form.findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
        }
    }

    private class ShowCoinContainerRunnable(private val form: WordMatchingForm) : Runnable {
        override fun run() {
            form.findViewById<View>(R.id.coinbonusContainer).visibility = View.VISIBLE
        }
    }

    private class ShowOverlayRunnable(private val form: WordMatchingForm) : Runnable {
        override fun run() {
            form.overlayScreen.visibility = View.VISIBLE
        }
    }

    /**
     * Starts the next round; startRound does not read the context passed in.
     */
    private class RestartRoundRunnable(private val form: WordMatchingForm) : Runnable {
        override fun run() {
            val currentContext = form.applicationContext
            form.startRound(currentContext)
        }
    }
    /**
     * Plays the tapped card's word sound and shakes its cell on every tap, even one onCardTapped
     * then ignores, and uses the returned code to track cells. On 1 the first cell is kept; on 2
     * both cells get a rubber-band effect after 500 ms; after 0 or 2 both stored cells are cleared
     * for the next attempt.
     */
    private fun onGridItemClick(form: WordMatchingForm, av: AdapterView<*>?, ev: View?, pos: Int, id: Long) {
        val c = form.cards!![pos]
        form.player = MediaPlayer()
        AppUtils.playWordSound(form,c,null,form.player!!)
        YoYo.with(Techniques.Shake)
    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
    .interpolate(AccelerateDecelerateInterpolator())
    .delay(0L)
    .duration(800L)
    .repeat(0)
    .playOn(ev)
        var result = form.onCardTapped(pos)
        when (result) {
            -1 -> {
                return
            }

            0 -> {
            }

            // First pick: keep the cell and return early so it survives until the second pick.
            1 -> {
                form.firstView = ev
                return
            }

            2 -> {
                form.secondView = ev
                if (form.firstView != null) YoYo.with(Techniques.RubberBand)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(500L)
                    .duration(2000L)
                    .repeat(0)
                    .playOn(form.firstView)
                if (form.secondView != null) YoYo.with(Techniques.RubberBand)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(500L)
                    .duration(2000L)
                    .repeat(0)
                    .playOn(form.secondView)
            }
        }
        // Reached on 0 and 2, ending the attempt; -1 and 1 return earlier.
        form.firstView = null
        form.secondView = null
    }

    }
