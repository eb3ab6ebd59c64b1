/*
 * Runs a sequence of small games for one number taken from the launch intent (`character` and
 * `level`), using a ViewFlipper whose children act as scenes. `onCreate` opens the review child.
 * Continue buttons then lead through the tap scene, the treasure-chest scene and the grid hunt,
 * then either the counting scene or straight to completion. The picture-choice, listening and
 * gift-reward routines are started from `onClick` handlers. One `onClick` dispatches every tap by
 * view id, and `strChar`, `hitCount`, `inputLocked`, `player` and the per-scene indices are shared
 * by all scenes, so each start routine resets what it uses. Progress and score are written through
 * `UserPrefs`, and finishing launches `CongratCompletionForm`; an interstitial may sit between the
 * chest scene and the grid hunt.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.AppUtils
import ads.rate.VocabCard
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Implements View.OnClickListener so one onClick method receives taps from every scene, the back
 * controls, the gift boxes and the continue and replay buttons, and tells them apart by view id.
 */
class NumberScenesForm : AppCompatActivity(), View.OnClickListener
{
    // The system back action, the back image button and the back bar all route here through
    // goBack, which only finishes the activity and writes no progress.
    override fun onBackPressed()
    {
        goBack()
    }

    private fun goBack()
    {
        finish()
    }

    // Set by the load callback and cleared on load failure, when the ad is shown, and on
    // dismissal, so a non-null value means an interstitial is ready to show; onClick checks it to
    // choose between showing the ad and opening the grid scene directly.
    private var interstitialAd: InterstitialAd? = null
    // Created inside loadBannerAd and added to the banner container; it stays null when ads are
    // hidden, which is why onDestroy uses a safe call.
    private var adView: AdView? = null

    // The six scene-one buttons, shuffled in place on every restart so that list order is the
    // order in which they are revealed; scene1CurrentIndex points into this list.
    private lateinit var scene1Buttons: ArrayList<Button>
    // Background drawables for scene one, taken by index, one per button; the list needs at least
    // as many entries as scene1Buttons or assignScene1Letters would index past its end.
    private lateinit var scene1Colors: ArrayList<Int>
    // The four chest buttons with their number labels, rebuilt by startScene2; index 0 to 3
    // matches the btnScene2Box1 to 4 cases in onClick.
    private lateinit var scene2Boxes: ArrayList<Scene2Box>
    private lateinit var scene2Chars: ArrayList<String>
    private lateinit var scene3Pictures: ArrayList<Scene3Picture>
    // Six rounds of the picture scene, each holding two vocabulary cards; index 0 and 1 of a round
    // map to the first and second picture button.
    private lateinit var scene3VocabList: ArrayList<Scene3Vocab>
    // Seven gem slots filled in order as the target is found, so the number of slots is also the
    // number of hits that ends the grid scene.
    private lateinit var scene4Gems: ArrayList<ImageView>
    // Model for the grid hunt: seven target cells plus twenty-eight other numbers, each with a
    // state of 0 for not yet found and 1 for found.
    private lateinit var scene4Data: ArrayList<Scene4Char>
    // The three reward lists below share an index from 0 to 2 that also equals the tag stored on
    // each gift box.
    private lateinit var awardGiftBoxes: ArrayList<ImageButton>
    private lateinit var awardStickers: ArrayList<ImageView>
    private lateinit var awardBonusPoints: ArrayList<TextView>
    // countingItems is created once and then cleared and refilled in place, so the adapter built
    // over it keeps seeing the current round without being recreated.
    private var countingAdapter: CountingAdapter? = null
    private var countingItems: ArrayList<CountingItem>? = null

    private lateinit var countingImage: String
    private lateinit var btnCountNumber: Button
    private lateinit var btnContinueCounting: Button
    private lateinit var countingImageList: ArrayList<CountingImage>

    // Taps counted on the current counting picture; reset to 0 for every new picture and compared
    // with the number in strChar.
    private var countedItems = 0
    // Last sticker number picked by randomStickerId; awardBonusForGift reads it right after the
    // load to count the sticker that was shown.
    private var stickerId = 0
    // Shared progress counter: winning chest rounds in scene two and target cells found in the
    // grid scene; each scene's start routine sets it back to 0.
    private var hitCount = 0
    // Shared input lock for the chest, grid, picture, listening and gift routines; it is set while
    // a success animation or delayed step runs, and cleared by the next round's setup.
    private var inputLocked = false
    private val boldFont: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

    private lateinit var viewFlipper: ViewFlipper
    // The number being taught, as text such as "7"; it is compared case-insensitively with cell
    // and box labels and turned into an int through AppUtils.toInt.
    private lateinit var strChar: String
    // English word for strChar from numberToWord, for example "7" gives "seven", used as the audio
    // name whenever the number is spoken.
    private lateinit var numberAudio: String
    // Course level from the intent; stored through UserPrefs only when it is higher than the saved
    // value, so replaying an earlier number never lowers progress.
    private var level = 0
    // Index in scene1Buttons of the button currently on screen; Scene1CharListener advances it
    // after each tapped button flies away.
    private var scene1CurrentIndex = 0
    private var scene3CurrentIndex = 0
    // Shared by the counting scene, where it selects the picture in countingImageList, and by the
    // listening routines, where it selects the question; each starts it at -1 and advances before
    // use.
    private var scene5CurrentIndex = 0

    private lateinit var textFormTitle: TextView
    private lateinit var textInfo1: TextView
    private lateinit var textInfo2: TextView
    private lateinit var textInfo3: TextView
    private lateinit var textInfo4: TextView
    private lateinit var btnContinue1: Button
    private lateinit var relScene3Result: RelativeLayout
    private lateinit var textScene3Result: TextView
    private lateinit var gridScene4: GridView
    private lateinit var scene4GridAdapter: Scene4GridAdapter
    private lateinit var txtReviewText1: TextView


    private lateinit var gridCounting: GridView
    private lateinit var btnListeningLetter1: Button
    private lateinit var btnListeningLetter2: Button
    private lateinit var btnListeningLetter3: Button
    private lateinit var btnListeningLetter4: Button
    // Listening answer pool and questions; a question string is both the audio name played and the
    // text the correct button must show.
    private lateinit var listeningLetters: ArrayList<String>
    private lateinit var listeningQuestions: ArrayList<String>
    // Reassigned for every sound, so only the most recent player stays referenced from here.
    private lateinit var player: MediaPlayer

    // Pools for distractor numbers: a target of 10 or more draws from the two-digit pool and
    // anything lower from the one-digit pool.
    private val singleDigits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
    private val doubleDigits = arrayOf("10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20")

    // scene to open once the interstitial ad is dismissed
    private var nextScene = 1

    // Pairs a chest image button with the label that shows its number.
    class Scene2Box(val btn: ImageButton, val txt: TextView)

    // Six entries, with circle_button_1 listed twice, so each of the six scene-one buttons can
    // take one entry by index.
    private fun initScene1Colors()
    {
        scene1Colors = ArrayList()
        scene1Colors.add(R.drawable.circle_button_1)
        scene1Colors.add(R.drawable.circle_button_2)
        scene1Colors.add(R.drawable.circle_button_3)
        scene1Colors.add(R.drawable.circle_button_4)
        scene1Colors.add(R.drawable.circle_button_5)
        scene1Colors.add(R.drawable.circle_button_1)
    }

    // Shuffles the colours, then gives button i the uppercased number and colour i, so colours
    // land on buttons in a new random order each time.
    private fun assignScene1Letters()
    {
        Collections.shuffle(scene1Colors)
        var i = 0
        for (button in scene1Buttons)
        {
            button.text = strChar.uppercase(Locale.getDefault())
            button.setBackgroundResource(scene1Colors[i])
            i++
        }
    }


    // Entry to the grid hunt from the continue buttons, the interstitial dismissal and the replay
    // button; it clears the lock and hit count first because the click listener reads both.
    private fun startScene4()
    {
        inputLocked = false
        hitCount = 0
        setupScene4()
    }

    // Shows flipper child 3, hides the continue and replay buttons until the scene is won, rebinds
    // the seven gem slots and builds a fresh grid.
    private fun setupScene4() {
        viewFlipper.displayedChild = 3

        findViewById<Button>(R.id.btnContinue4).visibility = View.GONE
        findViewById<Button>(R.id.btnPlayAgain4).visibility = View.GONE
        gridScene4 = findViewById(R.id.gridScene4)
        textInfo4.text = "Find the number '${strChar.lowercase()}'"


        // initialize the image views
        scene4Gems = ArrayList()
        scene4Gems.add(findViewById(R.id.imgGem1))
        scene4Gems.add(findViewById(R.id.imgGem2))
        scene4Gems.add(findViewById(R.id.imgGem3))
        scene4Gems.add(findViewById(R.id.imgGem4))
        scene4Gems.add(findViewById(R.id.imgGem5))
        scene4Gems.add(findViewById(R.id.imgGem6))
        scene4Gems.add(findViewById(R.id.imgGem7))

        run {
            var i = 0
            while (i < scene4Gems.size) {
                // Each slot starts with the empty frame; the click listener swaps in the gem image
                // as hits accumulate.
                AppUtils.loadImage(this, scene4Gems[i], R.drawable.gem_frame, 100, 100)
                i++
            }
        }

        // build the grid
        buildScene4Grid()
        // The adapter is created after buildScene4Grid because it wraps the new scene4Data list; a
        // replay replaces both the list and the adapter.
        scene4GridAdapter = Scene4GridAdapter(this, R.layout.row_grid_scene4, scene4Data)
        gridScene4.setAdapter(scene4GridAdapter)
    }


    // One counting round: the picture name used for the grid images, the question text and the
    // audio name of the spoken question.
    class CountingImage(
        val imageName: String,
        val example: String,
        val audio: String
    )

    // Binds scene4Data to the grid; the cell click listener, not the grid, handles taps, and it
    // finds the model entry through the position stored in the cell's tag.
    inner class Scene4GridAdapter(
        context: Context?,
        private val layoutResourceId: Int,
        private val data: ArrayList<Scene4Char>?
    ) :
        ArrayAdapter<Scene4Char>(context!!, layoutResourceId, data!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View? = convertView
            val holder: ViewHolder
            if (view == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.text = view.findViewById<View>(R.id.text_char) as TextView
                holder.text?.setOnClickListener(scene4CellClickListener)
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            // A recycled view keeps its holder, so text, tag, font and colour are all set again on
            // every bind.
            val item = data!![position]
            holder.text?.text = item.charVal
            // Stores the position so scene4CellClickListener can index scene4Data from the tapped
            // cell; because it is rewritten on each bind, a recycled cell always points at its
            // current row.
            holder.text?.tag = position
            holder.text?.typeface = boldFont

            // set color depending on state (1 = found)
            if (item.state == 0) {
                holder.text?.setTextColor(Color.WHITE)
            } else if (item.state == 1) {
                holder.text?.setTextColor(Color.YELLOW)
            }
            return view!!
        }
    }

    class ViewHolder {
        var text: TextView? = null
    }

    inner class Scene4Char(val charVal: String, var state: Int)


    // A tap first plays the rubber-band animation on the cell, then the lock check decides whether
    // it counts; the lock is set once all gems are collected.
    private val scene4CellClickListener = View.OnClickListener { v ->
        val cell = v as TextView
        val index = cell.tag as Int
        YoYo.with(Techniques.RubberBand)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .playOn(cell)
        if (inputLocked) return@OnClickListener
        val pressChar = cell.text.toString()
        /**
         * A hit needs matching text and an unfound cell, so tapping a cell that is already yellow
         * falls through to the wrong sound.
         */
        if (pressChar.equals(strChar, ignoreCase = true) && scene4Data[index].state == 0) {
            // After the increment, hitCount - 1 is the gem slot to fill: the first hit fills slot
            // 0 and the seventh fills slot 6.
            hitCount += 1
            cell.setTextColor(Color.YELLOW)
            scene4Data[index].state = 1

            // animate the image in
            AppUtils.loadImage(this@NumberScenesForm, scene4Gems[hitCount - 1], R.drawable.gem, 100, 100)
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(scene4Gems[hitCount - 1])

            // all 7 gems collected completes the scene
            if (hitCount >= scene4Gems.size) {
                // Completion locks input, shows COMPLETED, plays clapping with confetti and posts
                // showScene4Buttons on the main looper after 3000 ms.
                inputLocked = true

                // show buttons
                Handler(Looper.getMainLooper()).postDelayed({ showScene4Buttons() }, 3000)
                textInfo4.text = "COMPLETED"

                // Only for a strChar of "a" or "b", ignoring case; the stored value is then raised
                // to level if it was lower.
                if (strChar.equals("a", ignoreCase = true) || strChar.equals("b", ignoreCase = true)) {
                    val count = UserPrefs.getAbcCourse(this@NumberScenesForm)
                    if (count < level) UserPrefs.setAbcCourse(this@NumberScenesForm, level)
                }

                player = MediaPlayer.create(this@NumberScenesForm, R.raw.clapping)
                AppUtils.playSound(player)
                AppUtils.showKonfetti(findViewById<View>(R.id.viewKonfetti4) as KonfettiView)
                YoYo.with(Techniques.Swing)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(800)
                    .repeat(0)
                    .playOn(findViewById<View>(R.id.lnrGems))
            } else {
                // A hit that does not finish the scene speaks the number word instead of clapping.
                player = MediaPlayer()
                AppUtils.playAudio(this@NumberScenesForm, numberAudio, player)
            }
        } else {
            // wrong number or already found
            player = MediaPlayer.create(this@NumberScenesForm, R.raw.no)
            AppUtils.playSound(player)
        }
    }

    // Builds the model for the grid hunt as seven target cells and twenty-eight distractors, 35
    // cells in all, then shuffles them.
    private fun buildScene4Grid() {
        scene4Data = ArrayList()

        // numbers to pick the distractors from
        val order = if (AppUtils.toInt(strChar) >= 10) {
            ArrayList(listOf(*doubleDigits))
        } else {
            ArrayList(listOf(*singleDigits))
        }
        // The pool is shuffled once; the loop below walks it in a cycle, so distractors repeat in
        // this order.
        Collections.shuffle(order)


        // the target number fills seven cells
        for (i in 0..6) {
            // Seven copies of the target, one for each gem slot, so finding them all exactly fills
            // scene4Gems.
            scene4Data.add(Scene4Char(strChar.lowercase(Locale.getDefault()), 0))
        }

        // fill rest of the grid, avoiding the target number
        var index = -1
        // The index wraps to 0 at the end of the pool and target entries are skipped. For "3" the
        // one-digit pool gives nine distractors per pass, so 28 takes three full passes plus one
        // more; for "15" there are ten per pass, so 10 + 10 + 8.
        var cnt = 0
        while (true) {
            index++
            if (index >= order.size) index = 0
            val targetChar = order[index]
            if (!targetChar.equals(strChar, ignoreCase = true)) {
                scene4Data.add(Scene4Char(order[index].lowercase(Locale.getDefault()), 0))
                cnt++
                if (cnt >= 28) break
            }
        }

        // shuffle the grid
        Collections.shuffle(scene4Data)
    }

    // ////// scene3 //////////
    class Scene3Vocab(val vocabList: ArrayList<VocabCard>)

    // A picture cell in the counting grid; selected turns true on the first tap and never back, so
    // each cell counts once.
    class CountingItem(
        val imageName: String,
        var selected: Boolean
    )

    // Replay for the chest scene: shows child 1 again and clears the win count; the scene2Boxes
    // from the earlier startScene2 are reused.
    private fun restartScene2Round() {
        viewFlipper.displayedChild = 1
        hitCount = 0
        setupScene2Round()
    }

    // Builds the banner at run time into adViewContainerMain. The listener shows it on load and
    // hides it on failure, and any exception or NoClassDefFoundError while setting up also hides
    // it, so the screen goes on without an ad.
    private fun loadBannerAd()
    {
        try
        {
            val adViewContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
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
            // The view is made visible and attached before the request; the size is set just
            // before loadAd because an AdView needs a size before loading.
            adView!!.visibility = View.VISIBLE
            adViewContainer.addView(adView)

            // Start loading the ad in the background.
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        }
        catch (ex: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        }
        catch (ex: Exception) {
            adView?.visibility = View.GONE
        }
    }

    // Asks for an interstitial without waiting; the callback stores it or clears the field. Setup
    // errors are swallowed, leaving interstitialAd null, so the continue buttons go straight to
    // the next scene.
    private fun loadInterstitial() {
        try
        {
            val adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                AppUtils.getInterstitialAdUnitId(), adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(inter: InterstitialAd) {
                        interstitialAd = inter
                    }
                })
        }
        catch (ex: NoClassDefFoundError) {
        }
        catch (ex: Exception) {
        }
    }

    // Does nothing when no ad is loaded; onClick checks the field first and starts the grid scene
    // itself in that case.
    private fun showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {

                // Each shown ad needs a fresh load, so a new one is requested on dismissal. Only
                // then, or when the ad fails to show, is the scene chosen by nextScene started.
                override fun onAdDismissedFullScreenContent() {
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    interstitialAd = null

                    loadInterstitial()
                    // open the next scene
                    if (nextScene == 2) {
                        startScene2()
                    } else if (nextScene == 4) {
                        startScene4()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    onAdDismissedFullScreenContent()
                }

                // Clearing the reference as soon as the ad appears keeps the continue buttons from
                // trying to show the same ad again.
                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            }
            // The next scene opens from the callback above, not here, so the scene change waits
            // for the ad to close or fail.
            interstitialAd?.show(this)
        }
    }

    // Holds one picture button of the choice scene; index 0 and 1 match the two cards of a round.
    class Scene3Picture {
        val button: ImageButton? = null
    }


    // Binds views and listeners, reads the number to teach, opens the review child, shows the
    // stored score and loads ads only when UserPrefs.getHideAds returns 0.
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_number_scenes)
        AppUtils.setupActivity(this)

        // The number the user is supposed to select
        strChar = intent.extras!!.getString("character")!!
        // A missing extras bundle or character string throws through the !! operators before any
        // view is used; getInt gives 0 when level is absent.
        level = intent.extras!!.getInt("level")

        // spoken word for the number
        numberAudio = numberToWord(strChar)

        textFormTitle = findViewById(R.id.form_title)
        textFormTitle.text = "Number '${strChar.lowercase()}'"
        val myCustomFont = "fonts/Dosis-Bold.ttf"
        val myFont: Typeface = FontLoader.getTypeface(myCustomFont, this)
        textFormTitle.typeface = myFont

        // main score
        (findViewById<View>(R.id.score) as? TextView)?.typeface = boldFont

        // first continue button on scene1
        btnContinue1 = findViewById(R.id.btnContinue1)
        btnContinue1.typeface = boldFont
        btnContinue1.setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue2).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue3).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue4).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinueReward).setOnClickListener(this)

        // Back button to go to previous screen
        (findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)

        viewFlipper = findViewById(R.id.viewFlipper)

        // SCENE 1 //////////
        textInfo1 = findViewById(R.id.text_info_1)
        textInfo1.typeface = boldFont

        // SCENE 2 //////////
        textInfo2 = findViewById(R.id.text_info_2)
        textInfo2.typeface = boldFont

        // SCENE 3
        textInfo3 = findViewById(R.id.text_info_3)
        textInfo3.typeface = boldFont

        // SCENE 4
        textInfo4 = findViewById(R.id.text_info_4)
        textInfo4.typeface = boldFont
        findViewById<TextView>(R.id.text_scene3_result).typeface = boldFont

        // scene5
        btnCountNumber = findViewById(R.id.btnCountNumber)
        btnCountNumber.setOnClickListener(this)
        btnContinueCounting = findViewById(R.id.btnContinueCounting)
        btnContinueCounting.setOnClickListener(this)
        findViewById<TextView>(R.id.txtScene5Title).typeface = boldFont
        findViewById<TextView>(R.id.txtScene5Title2).typeface = boldFont

        // bind the buttons //////////
        scene1Buttons = ArrayList()
        scene1Buttons.add(findViewById(R.id.btnChar1))
        scene1Buttons.add(findViewById(R.id.btnChar2))
        scene1Buttons.add(findViewById(R.id.btnChar3))
        scene1Buttons.add(findViewById(R.id.btnChar4))
        scene1Buttons.add(findViewById(R.id.btnChar5))
        scene1Buttons.add(findViewById(R.id.btnChar6))
        initScene1Colors()

        // scene 4 replay button
        findViewById<Button>(R.id.btnPlayAgain4).setOnClickListener(this)

        // scene 3 replay button
        findViewById<Button>(R.id.btnPlayAgain3).setOnClickListener(this)

        // scene2 replay button
        findViewById<Button>(R.id.btnPlayAgain2).setOnClickListener(this)

        // scene1 replay button
        findViewById<Button>(R.id.btnPlayAgain1).setOnClickListener(this)
        for (i in scene1Buttons.indices) {
            scene1Buttons[i].setOnClickListener(this)
            scene1Buttons[i].typeface = boldFont
            scene1Buttons[i].includeFontPadding = false
        }
        // Scene buttons are bound before this, so startReview only has to set up the review child
        // it shows first.
        startReview()

        // refresh the game score
        updateScoreText()

        // ads only for users without premium
        if (UserPrefs.getHideAds(this) == 0) {
            // load the ads
            loadBannerAd()
            loadInterstitial()
        }
    }

    // The banner is released before the activity is torn down; it is null when ads were never
    // loaded.
    public override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }

    // Central tap dispatcher. Scene flow moves through the continue buttons, replay buttons
    // restart only their own scene, and answer buttons pass the tapped view or its index to the
    // matching handler.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> goBack()
            R.id.btnListeningSpeak -> {
                // Guards against a tap after the last listening question, when the index has moved
                // past the list.
                if (scene5CurrentIndex >= listeningQuestions.size) return
                player = MediaPlayer()
                AppUtils.playAudio(this, listeningQuestions[scene5CurrentIndex], player)
            }
            R.id.relBack -> goBack()
            R.id.btnChar1, R.id.btnChar2, R.id.btnChar3,
            R.id.btnChar4, R.id.btnChar5, R.id.btnChar6 -> onCharTapped(v as TextView)
            // Scene two starts directly; nextScene is set to 2 for the interstitial callback, but
            // this branch shows no ad.
            R.id.btnContinue1 -> {
                nextScene = 2
                startScene2()
            }
            // Both routes lead to the grid hunt: through the interstitial when one is loaded, with
            // nextScene telling its callback to call startScene4, or at once otherwise.
            R.id.btnContinue2, R.id.btnContinue3 -> {
                nextScene = 4
                if (interstitialAd != null) {
                    showInterstitial()
                } else {
                    startScene4()
                }
            }
            // Any number above zero goes on to counting. Zero skips counting: the course level is
            // saved and finishCourse runs, since there would be nothing to count.
            R.id.btnContinue4 -> {
                if (AppUtils.toInt(strChar) > 0) {
                    startCounting()
                } else {
                    val total = UserPrefs.getNumberCourse(this)
                    if (total < level) UserPrefs.setNumberCourse(this, level)
                    finishCourse()
                }
            }
            R.id.btnContinueCounting -> nextCountingItem()
            R.id.btnContinueListening -> showRewardScreen()
            R.id.btnContinueReview -> restartScene1()
            R.id.btnContinueReward -> realEndScene()
            // The gift box tag, 0, 1 or 2 as set in showRewardScreen, is the chest index used by
            // the reward lists.
            R.id.btnGiftBox1, R.id.btnGiftBox2, R.id.btnGiftBox3 ->
                awardBonusForGift(v.tag.toString().toInt())
            R.id.btnLetter1, R.id.btnLetter2, R.id.btnLetter3, R.id.btnLetter4 ->
                onListeningLetterClick(v as Button)
            R.id.btnPlayAgain1 -> restartScene1Round()
            R.id.btnPlayAgain2 -> restartScene2Round()
            R.id.btnPlayAgain3 -> restartScene3()
            R.id.btnPlayAgain4 -> startScene4()
            R.id.btnReviewAudio -> {
                player = MediaPlayer()
                AppUtils.playAudio(this, numberAudio, player)
                YoYo.with(Techniques.Bounce)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(800)
                    .playOn(findViewById(R.id.lnrReviewText))
            }
            R.id.btnScene2Box1 -> onScene2BoxClick(0)
            R.id.btnScene2Box2 -> onScene2BoxClick(1)
            R.id.btnScene2Box3 -> onScene2BoxClick(2)
            R.id.btnScene2Box4 -> onScene2BoxClick(3)
            // The picture buttons pass their card's word to checkScene3Answer; the bounds check
            // ignores taps after the last round has moved the index past the list.
            R.id.btnScene3Pic1 -> {
                if (scene3CurrentIndex < scene3VocabList.size) {
                    checkScene3Answer(scene3VocabList[scene3CurrentIndex].vocabList[0].getWord())
                }
            }
            R.id.btnScene3Pic2 -> {
                if (scene3CurrentIndex < scene3VocabList.size) {
                    checkScene3Answer(scene3VocabList[scene3CurrentIndex].vocabList[1].getWord())
                }
            }
            R.id.btnScene3Sound1 -> {
                if (scene3CurrentIndex < scene3VocabList.size) {
                    player = MediaPlayer()
                    AppUtils.playAudio(this, scene3VocabList[scene3CurrentIndex].vocabList[0].audioName, player)
                }
            }
            R.id.btnScene3Sound2 -> {
                if (scene3CurrentIndex < scene3VocabList.size) {
                    player = MediaPlayer()
                    AppUtils.playAudio(this, scene3VocabList[scene3CurrentIndex].vocabList[1].audioName, player)
                }
            }
        }
    }

    // First child shown. The number text, audio button and continue button start invisible and are
    // revealed by a chain of animations, so continue appears only after the full sequence.
    private fun startReview() {
        viewFlipper.displayedChild = 5
        txtReviewText1 = findViewById(R.id.txtReviewText1)
        txtReviewText1.typeface = boldFont
        txtReviewText1.text = strChar.lowercase()
        txtReviewText1.visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.btnReviewAudio).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnContinueReview).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnContinueReview).typeface = boldFont

        // bind the button(s) to listener
        findViewById<ImageButton>(R.id.btnReviewAudio).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinueReview).setOnClickListener(this)

        // show the prompt image
        AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgReviewImage), R.drawable.alligator_reading, 200, 200)

        // play the audio
        player = MediaPlayer()
        // The number word plays while the text bounces in, which pairs the spoken and written
        // forms.
        AppUtils.playAudio(this, numberAudio, player)

        // show the text to read
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .withListener(object : Animator.AnimatorListener {
                // The text becomes visible at the start of its entry animation, so it is never
                // shown still before the bounce.
                override fun onAnimationStart(animation: Animator) {
                    txtReviewText1.visibility = View.VISIBLE
                }

                // When the text has landed, the audio button bounces in, and only when that
                // animation ends does the continue button appear and bounce.
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageButton>(R.id.btnReviewAudio).visibility = View.VISIBLE

                    // show the audio button, then the continue button
                    YoYo.with(Techniques.BounceIn)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(800)
                        .onEnd { _ ->
                            findViewById<Button>(R.id.btnContinueReview).visibility = View.VISIBLE
                            YoYo.with(Techniques.BounceIn)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(AccelerateDecelerateInterpolator())
                                .delay(0)
                                .duration(800)
                                .playOn(findViewById(R.id.btnContinueReview))
                        }
                        .playOn(findViewById(R.id.btnReviewAudio))
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(txtReviewText1)
    }

    // Opens flipper child 6 and sets up seven picture rounds in random order; each round shows as
    // many copies of the picture as the number being taught.
    private fun startCounting() {
        viewFlipper.displayedChild = 6
        gridCounting = findViewById(R.id.gridViewCounting)
        scene5CurrentIndex = -1

        // build the items to count
        countingImageList = ArrayList()
        countingImageList.add(CountingImage("dolphin", "How many dolphins?", "how_many_dolphins"))
        countingImageList.add(CountingImage("guava", "How many guava?", "how_many_guava"))
        countingImageList.add(CountingImage("hamburger", "How many hamburgers?", "how_many_hamburgers"))
        countingImageList.add(CountingImage("bee", "How many bees?", "how_many_bees"))
        countingImageList.add(CountingImage("watermelon", "How many watermelons?", "how_many_watermelons"))
        countingImageList.add(CountingImage("dog", "How many dogs?", "how_many_dogs"))
        countingImageList.add(CountingImage("pig", "How many pigs?", "how_many_pigs"))

        // Shuffled once per scene, so the order of animals differs between sessions but is fixed
        // for this run.
        Collections.shuffle(countingImageList)
        // A tap on an unselected cell counts it, marks it with a check, speaks the running count
        // and, once the count equals the number, celebrates and reveals the continue button.
        gridCounting.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val word = countingItems!![position]
            if (!word.selected) {

                // add to count and refresh display
                countedItems += 1
                // The count shown is the number of distinct cells tapped; for "4" the fourth tap
                // shows 4 and says "four".
                btnCountNumber.text = countedItems.toString()

                // show selected
                countingItems!![position].selected = true
                countingAdapter?.notifyDataSetChanged()


                // speak the counted number
                player = MediaPlayer()
                AppUtils.playAudio(this@NumberScenesForm, numberToWord(countedItems.toString()), player)

                // button pulse
                YoYo.with(Techniques.Bounce)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .playOn(btnCountNumber)


                // check if selected all
                if (countedItems == AppUtils.toInt(strChar)) {

                    // last object to count
                    if (scene5CurrentIndex == countingImageList.size - 1) {

                        // After the last picture, index 6 of seven, the course level is also
                        // stored; earlier pictures only get confetti from the tapped point.
                        AppUtils.showKonfetti(findViewById<View>(R.id.viewKonfetti6) as KonfettiView)

                        // store level reached, only if going further
                        val total: Int = UserPrefs.getNumberCourse(this@NumberScenesForm)
                        if (total < level) UserPrefs.setNumberCourse(this@NumberScenesForm, level)
                    } else {
                        AppUtils.showKonfetti(
                            this@NumberScenesForm,
                            findViewById<View>(R.id.viewKonfetti6) as KonfettiView,
                            findViewById(R.id.viewKonfettiPoint)
                        )
                    }

                    // show continue button to go to the next object
                    btnContinueCounting.visibility = View.VISIBLE
                    YoYo.with(Techniques.BounceInLeft)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .duration(900)
                        .repeat(0)
                        .playOn(btnContinueCounting)
                }
            }
        }

        // bind items, move position
        nextCountingItem()

        // bind the list
        countingAdapter = CountingAdapter(this, R.layout.row_grid_counting, countingItems!!)
        // nextCountingItem runs before the adapter is built because it creates countingItems,
        // which the adapter wraps; its own notify call is skipped the first time because the
        // adapter is still null.
        gridCounting.setAdapter(countingAdapter)
    }

    // Advances to the next counting picture while one remains; after the last one it ends the
    // course through finishCourse.
    private fun nextCountingItem() {
        if (scene5CurrentIndex < countingImageList.size - 1) {
            scene5CurrentIndex += 1 // move to the next object to count

            // reset for this one
            countedItems = 0
            btnCountNumber.text = countedItems.toString()
            btnContinueCounting.visibility = View.INVISIBLE
            val text = findViewById<TextView>(R.id.txtScene5Title)
            text.text = countingImageList[scene5CurrentIndex].example


            // read the question
            player = MediaPlayer()
            AppUtils.playAudio(this@NumberScenesForm, countingImageList[scene5CurrentIndex].audio, player)
            countingImage = countingImageList[scene5CurrentIndex].imageName

            // build the items
            if (countingItems != null) {
                // The list is cleared rather than replaced because the adapter holds this same
                // list.
                countingItems?.clear()
            } else {
                countingItems = ArrayList()
            }


            // add as many items as the number
            val count = AppUtils.toInt(strChar)
            // Adds one unselected cell per unit: "5" gives five cells. For zero or a value
            // AppUtils.toInt cannot parse above 0 the grid stays empty.
            if (count >= 1) {
                for (i in 1..count) {
                    countingItems?.add(CountingItem(countingImage, false))
                }
            }
            countingAdapter?.notifyDataSetChanged()
        } else {
            finishCourse()
        }
    }

    // Adds 60 to both score and coins, saves the coins and opens the completion screen with
    // course_type 2 and the number as title; this activity is not finished here.
    private fun finishCourse() {
        // no more remain - add bonus points!
        UserPrefs.addScore(this@NumberScenesForm, 60)
        AppUtils.setCoins(AppUtils.getCoins() + 60)
        AppUtils.saveCoins(this@NumberScenesForm)
        val intent = Intent(this@NumberScenesForm, CongratCompletionForm::class.java)
        // With FLAG_ACTIVITY_NO_HISTORY the completion screen is not kept in the back stack once
        // the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("course_type", 2)
        intent.putExtra("course_title", strChar)
        startActivity(intent)
    }

    // Binds countingItems to the counting grid; one image and a check mark per cell.
    private inner class CountingAdapter(
        context: Context,
        private val layoutResourceId: Int,
        private val data: ArrayList<CountingItem>
    ) :
        ArrayAdapter<CountingItem>(context, layoutResourceId, data) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val viewHolder: ViewHolderCounting
            var contentView = convertView
            if (contentView == null) {
                val inflater = (context as Activity).layoutInflater
                contentView = inflater.inflate(layoutResourceId, parent, false)
                viewHolder = ViewHolderCounting()
                viewHolder.image = contentView!!.findViewById(R.id.image)
                viewHolder.image!!.maxHeight = 120
                viewHolder.image!!.maxWidth = 120
                viewHolder.check = contentView.findViewById(R.id.imgCheck)
                contentView.tag = viewHolder
            } else {
                viewHolder = contentView.tag as ViewHolderCounting
            }
            // The asset path is built from the picture name, for example "dog" gives
            // images/vocab/dog.png, loaded at 180 by 180 with the loading drawable as placeholder
            // and error image.
            val e: CountingItem = data[position]

            // load the picture from the assets folder
            ImageLoader.with(this@NumberScenesForm)
                .load(Uri.parse("file:///android_asset/images/vocab/" + e.imageName + ".png"))
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .override(180, 180)
                )
                .into(viewHolder.image!!)


            // handle if this item is selected or not
            viewHolder.check?.visibility = View.INVISIBLE
            // The check is hidden first and shown only for selected items, so a recycled view
            // never keeps a check from another position.
            if (e.selected) viewHolder.check?.visibility = View.VISIBLE
            return contentView
        }

    }


    // Caches the two image views of a counting cell in the view's tag.
    class ViewHolderCounting {
        var image: ImageView? = null
        var check: ImageView? = null
    }

    // scene 2 boxes drop in one after another, each with its number
    private fun showScene2Box0(animator: Animator?) {
        scene2Boxes[0].btn.visibility = View.VISIBLE
    }

    // Each step shows the previous box's label and animates the next box, becoming visible on
    // start and chaining on end: box 0 left, box 1 right, box 2 left, box 3 right. The last step
    // only reveals box 3's label.
    private fun animateScene2Box1(animator: Animator?) {
        scene2Boxes[0].txt.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { a -> showScene2Box1(a) }
            .onEnd { a -> animateScene2Box2(a) }
            .playOn(scene2Boxes[1].btn)
    }

    private fun showScene2Box1(animator: Animator?) {
        scene2Boxes[1].btn.visibility = View.VISIBLE
    }

    private fun animateScene2Box2(animator: Animator?) {
        scene2Boxes[1].txt.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { a -> showScene2Box2(a) }
            .onEnd { a -> animateScene2Box3(a) }
            .playOn(scene2Boxes[2].btn)
    }

    private fun showScene2Box2(animator: Animator?) {
        scene2Boxes[2].btn.visibility = View.VISIBLE
    }

    private fun animateScene2Box3(animator: Animator?) {
        scene2Boxes[2].txt.visibility = View.VISIBLE
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { a -> showScene2Box3(a) }
            .onEnd { a -> showScene2Box3Text(a) }
            .playOn(scene2Boxes[3].btn)
    }

    private fun showScene2Box3(animator: Animator?) {
        scene2Boxes[3].btn.visibility = View.VISIBLE
    }

    private fun showScene2Box3Text(animator: Animator?) {
        scene2Boxes[3].txt.visibility = View.VISIBLE
    }


    // Applied to each scene-one button after it appears, so the button waiting for a tap keeps
    // bouncing.
    private fun animateClickedView(clickedView: View) {
        // YoYo.INFINITE bounces without end to draw attention until the button is tapped.
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1500)
            .repeat(YoYo.INFINITE)
            .playOn(clickedView)
    }

    // Reveals the next scene-one button with a drop-in, then hands it to the repeating bounce.
    private fun showNextScene1Button(view: View) {
        YoYo.with(Techniques.BounceInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .onEnd { _ -> animateClickedView(view) }
            .playOn(view)
    }

    // A tag of 1 marks a button already tapped, so a second tap during its zoom-out is ignored.
    // The tap speaks the number, swings the intro image and zooms the button away;
    // Scene1CharListener then moves on.
    private fun onCharTapped(view: TextView) {
        if (view.tag.toString().toInt() == 1) return
        view.tag = 1
        player = MediaPlayer()
        AppUtils.playAudio(this, numberAudio, player)


        YoYo.with(Techniques.Swing)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1200)
            .repeat(0)
            .playOn(findViewById<View>(R.id.imgScene1Intro))
        YoYo.with(Techniques.ZoomOutUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .withListener(Scene1CharListener(view, this))
            .playOn(view)
    }

    // Replay for scene one; it differs from restartScene1 only in not reloading the intro image,
    // which stays from the first start.
    private fun restartScene1Round() {
        viewFlipper.displayedChild = 0

        textInfo1.text = "TAP ON '${strChar.lowercase()}'"
        btnContinue1.visibility = View.INVISIBLE

        // hide the replay button
        findViewById<Button>(R.id.btnPlayAgain1).visibility = View.INVISIBLE


        // reset buttons
        Collections.shuffle(scene1Buttons)
        // The first shuffle plus assignScene1Letters give buttons new colours; the second shuffle
        // sets a reveal order that does not follow the colour order. Only button 0 of the new
        // order is shown.
        assignScene1Letters()
        Collections.shuffle(scene1Buttons)
        for (i in scene1Buttons.indices) {
            scene1Buttons[i].visibility = View.INVISIBLE
            scene1Buttons[i].tag = 0 // not tapped
        }

        // animate the first one
        scene1Buttons[0].visibility = View.VISIBLE
        animateClickedView(scene1Buttons[0])
        scene1CurrentIndex = 0
    }

    // Maps "0" to "20" to English words; any other text gives an empty string, which numberAudio
    // and the counting audio then use as an audio name.
    private fun numberToWord(inputtext: String): String {

        when (inputtext) {

            // numbers
            "0" -> { return "zero" }
            "1" -> { return "one" }
            "2" -> { return "two" }
            "3" -> { return "three" }
            "4" -> { return "four" }
            "5" -> { return "five" }
            "6" -> { return "six" }
            "7" -> { return "seven" }
            "8" -> { return "eight" }
            "9" -> { return "nine" }
            "10" -> { return "ten" }
            "11" -> { return "eleven" }
            "12" -> { return "twelve" }
            "13" -> { return "thirteen" }
            "14" -> { return "fourteen" }
            "15" -> { return "fifteen" }
            "16" -> { return "sixteen" }
            "17" -> { return "seventeen" }
            "18" -> { return "eighteen" }
            "19" -> { return "nineteen" }
            "20" -> { return "twenty" }
        }

        return ""
    }

    // Opens scene one from the review's continue button: all six buttons are reset to untapped and
    // hidden, and the first is shown and bounced.
    private fun restartScene1()
    {
        viewFlipper.displayedChild = 0
        btnContinue1.visibility = View.INVISIBLE
        textInfo1.text = "TAP ON '${strChar.lowercase()}'"

        findViewById<Button>(R.id.btnPlayAgain1).visibility = View.INVISIBLE


        // reset buttons
        Collections.shuffle(scene1Buttons)
        assignScene1Letters()
        Collections.shuffle(scene1Buttons)
        for (i in scene1Buttons.indices) {
            scene1Buttons[i].tag = 0
            scene1Buttons[i].visibility = View.INVISIBLE
        }

        // animate the first one
        scene1Buttons[0].visibility = View.VISIBLE
        animateClickedView(scene1Buttons[0])
        // Zero has its own image; other numbers use the animal name lowercased with spaces
        // removed, for example "7" gives HIPPO and loads "hippo".
        scene1CurrentIndex = 0

        // image associated with the number
        if (strChar.lowercase() == "0")
            AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgScene1Intro), R.drawable.happy_ant, 200, 200)
        else
            AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgScene1Intro), animalNameForChar().lowercase().replace(" ", ""), 200, 200)
    }

    // Picks lower or upper case at random for each listening answer, so the label case says
    // nothing about which answer is right.
    private fun randomCase(value: String): String {
        return if (AppUtils.randomInt(0, 1) == 0) value.lowercase(Locale.getDefault()) else value.uppercase(Locale.getDefault())
    }

    // Closes all four chests and clears their tapped marks; called at the start of every chest
    // round.
    private fun resetScene2Boxes() {
        for (i in 0..3) {

            // close the box
            AppUtils.loadImage(
                this@NumberScenesForm,
                scene2Boxes[i].btn,
                R.drawable.treasure_box_closed,
                150, 150
            )
        }
        for (sBox in scene2Boxes) {
            sBox.btn.tag = 0 // not clicked
        }
    }

    private fun animalNameForChar(): String {
        return animalNameForChar(strChar)
    }

    // Number text to animal name for "0" to "20"; other text gives an empty string.
    private fun animalNameForChar(c: String): String {
        when (c.lowercase()) {
            "0" -> return "ANT"
            "1" -> return "BEE"
            "2" -> return "CAT"
            "3" -> return "DOG"
            "4" -> return "ELEPHANT"
            "5" -> return "FROG"
            "6" -> return "GIRAFFE"
            "7" -> return "HIPPO"
            "8" -> return "DOLPHIN"
            "9" -> return "JELLYFISH"
            "10" -> return "KANGAROO"
            "11" -> return "GORILLA"
            "12" -> return "HORSE"
            "13" -> return "IMPALA"
            "14" -> return "LION"
            "15" -> return "LOBSTER"
            "16" -> return "OCTOPUS"
            "17" -> return "PANDA"
            "18" -> return "PIG"
            "19" -> return "ROOSTER"
            "20" -> return "SNAKE"
        }
        return ""
    }

    // moves scene 1 on to the next button once the tapped one has flown away
    private class Scene1CharListener(private val view: TextView, private val form: NumberScenesForm) : Animator.AnimatorListener
    {
        override fun onAnimationStart(animation: Animator) {}

        // Runs when a tapped button's zoom-out ends. It hides that button and reveals the next in
        // scene1Buttons order; after the sixth, a spoken praise, the continue button and the
        // replay button appear.
        override fun onAnimationEnd(animation: Animator)
        {
            view.visibility = View.INVISIBLE
            form.scene1CurrentIndex += 1
            if (form.scene1CurrentIndex < form.scene1Buttons.size) {
                val next = form.scene1Buttons[form.scene1CurrentIndex]
                next.visibility = View.VISIBLE
                form.showNextScene1Button(next)
            } else {
                form.textInfo1.text = form.randomPraise(true)
                form.btnContinue1.visibility = View.VISIBLE
                form.findViewById<Button>(R.id.btnPlayAgain1).visibility = View.VISIBLE
            }
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    // shows the bonus points once the sticker has appeared
    private class GiftStickerListener(private val form: NumberScenesForm, private val index: Int) : Animator.AnimatorListener
    {
        override fun onAnimationStart(animation: Animator) {}

        // After the chosen sticker lands, the points and refreshed score appear, the other two
        // gifts open and the continue button is shown.
        override fun onAnimationEnd(animation: Animator)
        {
            form.awardBonusPoints[index].visibility = View.VISIBLE
            form.updateScoreText()
            form.revealGifts(index)
            form.findViewById<Button>(R.id.btnContinueReward).visibility = View.VISIBLE
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    // One round of the chest scene: the target and three other numbers go into the four boxes,
    // input is unlocked, and the boxes start the chained drop-in.
    private fun setupScene2Round() {
        scene2Chars = ArrayList()
        textInfo2.text = "Find chest number '${strChar.lowercase()}'"
        findViewById<Button>(R.id.btnContinue2).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnPlayAgain2).visibility = View.INVISIBLE
        resetScene2Boxes()
        inputLocked = false

        // the right answer plus three other numbers
        scene2Chars.add(strChar.lowercase())
        val allCharsList = if (AppUtils.toInt(strChar) >= 10) {
            ArrayList(listOf(*doubleDigits))
        } else {
            ArrayList(listOf(*singleDigits))
        }
        Collections.shuffle(allCharsList)
        var added = 0
        var j = 0
        // Takes the first three numbers from the shuffled pool that are not the target. For "4" a
        // pool order of 4, 7, 1, 9 skips 4 and picks 7, 1, 9.
        while (added < 3 && j < allCharsList.size) {
            if (!scene2Chars.contains(allCharsList[j].lowercase())) {
                scene2Chars.add(allCharsList[j].lowercase())
                added++
            }
            j++
        }
        // Shuffling after the fill places the target in a random box; box i then shows
        // scene2Chars[i].
        Collections.shuffle(scene2Chars)

        for (i in 0 until scene2Boxes.size) {
            scene2Boxes[i].txt.text = scene2Chars[i]
            scene2Boxes[i].btn.visibility = View.INVISIBLE
            scene2Boxes[i].txt.visibility = View.INVISIBLE
        }

        // The first link of the animation chain; the other boxes appear one after another from its
        // end callback.
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { a -> showScene2Box0(a) }
            .onEnd { a -> animateScene2Box1(a) }
            .playOn(scene2Boxes[0].btn)
    }

    // The tag is set before the lock check, so a box tapped while input is locked stays marked and
    // ignores further taps until the next round's resetScene2Boxes clears the tags.
    private fun onScene2BoxClick(index: Int) {
        if (scene2Boxes[index].btn.tag.toString().toInt() == 1) return
        scene2Boxes[index].btn.tag = 1

        // the screen is locked
        if (inputLocked) return
        val boxText = scene2Boxes[index].txt.text.toString()
        // Sixteen 100 ms pulses build suspense; the answer is judged only when they end, using the
        // label captured before the animation.
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(100)
            .repeat(15)
            .withListener(object : Animator.AnimatorListener
            {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator)
                {
                    // A right box opens full, the pirate and box wave, the number is spoken and
                    // confetti fires from the box's parent.
                    if (strChar.equals(boxText, ignoreCase = true))
                    {
                        hitCount += 1

                        YoYo.with(Techniques.Wave)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .playOn(findViewById<View>(R.id.imgPirate))
                        AppUtils.loadImage(
                            this@NumberScenesForm,
                            scene2Boxes[index].btn,
                            R.drawable.treasure_box_full, 150, 150
                        )
                        YoYo.with(Techniques.Wave)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(500)
                            .repeat(0)
                            .playOn(scene2Boxes[index].btn)

                        // pause
                        inputLocked = true
                        // Locking here stops taps on the other boxes during the delay before the
                        // next round or the end.
                        textInfo2.text = randomPraise(false)

                        // say the number
                        player = MediaPlayer()
                        AppUtils.playAudio(this@NumberScenesForm, numberAudio, player)

                        // fireworks
                        AppUtils.showKonfetti(
                            this@NumberScenesForm,
                            findViewById<View>(R.id.viewKonfetti2) as KonfettiView,
                            scene2Boxes[index].btn.parent as RelativeLayout
                        )


                        // Six won rounds end the scene; the continue and replay buttons come in
                        // after 3000 ms, otherwise a new round is set up after 2000 ms.
                        if (hitCount >= 6) {
                            textInfo2.text = "COMPLETED"

                            // show continue and replay buttons
                            Handler(Looper.getMainLooper()).postDelayed({ showScene2Buttons() }, 3000)

                            player = MediaPlayer.create(this@NumberScenesForm, R.raw.clapping)
                            AppUtils.playSound(player)
                            AppUtils.showKonfetti(findViewById<View>(R.id.viewKonfetti2) as KonfettiView)
                        }
                        else
                        {
                            // next round
                            Handler(Looper.getMainLooper()).postDelayed({ setupScene2Round() }, 2000)
                        }
                    }
                    else
                    {
                        // A wrong box stays open and empty; its tag stays 1 for the rest of the
                        // round, and input stays unlocked for another try.
                        AppUtils.loadImage(
                            this@NumberScenesForm,
                            scene2Boxes[index].btn,
                            R.drawable.treasure_box_empty,
                            150, 150
                        )
                        textInfo2.text = "WRONG - TRY AGAIN"
                        player = MediaPlayer.create(this@NumberScenesForm, R.raw.no)
                        AppUtils.playSound(player)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(scene2Boxes[index].btn)

    }

    // Opened drawable for chest 0, 1 or 2; any other index gives 0.
    private fun giftBoxDrawable(index: Int): Int {
        var resId = 0
        when (index) {
            0 -> resId = R.drawable.giftbox1_opened
            1 -> resId = R.drawable.giftbox2_opened
            2 -> resId = R.drawable.giftbox3_opened
        }
        return resId
    }

    private fun randomBonusPoints(): Int {
        // Bonus per gift, bounded by AppUtils.randomInt between 30 and 60.
        return AppUtils.randomInt(30, 60)
    }

    // Ignored while locked. Passes when the chosen word, trimmed and lowercased, contains strChar
    // as a substring: with strChar "a", "cat" passes as well as "ant".
    private fun checkScene3Answer(userInput: String) {
        if (inputLocked) return
        val answer = userInput.trim().toString().lowercase(Locale.getDefault())
        val label = strChar.trim().toString().lowercase(Locale.getDefault())
        // A right answer locks input so no second tap counts; the end of the result animation then
        // schedules the next round.
        if (answer.contains(label)) {
            inputLocked = true

            // show correct answer frame
            relScene3Result.setBackgroundResource(R.drawable.success_pane)
            textScene3Result.text = userInput
            randomPraise(false)
            // The spoken card is the first one whose word contains the number text, else the
            // second, so the audio matches the word that satisfies the rule.
            val sCorrectWord = scene3VocabList[scene3CurrentIndex].vocabList[0].getWord().lowercase(Locale.getDefault())
            val playThis = if (sCorrectWord.contains(strChar.lowercase(Locale.getDefault()))) {
                scene3VocabList[scene3CurrentIndex].vocabList[0]
            } else {
                scene3VocabList[scene3CurrentIndex].vocabList[1]
            }
            player = MediaPlayer()
            AppUtils.playAudio(this, playThis.audioName, player)
        } else {
            // A wrong answer leaves input unlocked, and since the animation end only advances when
            // locked, the user stays on the same pair.
            inputLocked = false
            relScene3Result.setBackgroundResource(R.drawable.wrong_pane)
            textScene3Result.text = "WRONG - TRY AGAIN"
            player = MediaPlayer.create(this, R.raw.nono)
            AppUtils.playSound(player)
        }

        // show the result
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener
            {
                override fun onAnimationStart(animation: Animator) {
                    // The result pane is made visible from a posted task at the animation's start.
                    Handler(Looper.getMainLooper()).post { relScene3Result.visibility = View.VISIBLE }
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The lock carries the outcome into this callback: only a right answer moves
                    // on, after a 2000 ms pause.
                    if (inputLocked)
                    {
                        // move onto the next round
                        Handler(Looper.getMainLooper()).postDelayed({ nextScene3Round() }, 2000)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(relScene3Result)
    }

    // Picks one of seven praise words by AppUtils.randomInt(0, 6). Out-of-range values keep
    // "AMAZING" with sound 0, which skips playback; the word is returned either way.
    private fun randomPraise(updatePlayer: Boolean): String {
        val r = AppUtils.randomInt(0, 6)
        var res = "AMAZING"
        var sound = 0
        when (r) {
            0 -> {
                res = "AMAZING"
                sound = R.raw.amazing
            }
            1 -> {
                res = "WELL-DONE"
                sound = R.raw.welldone
            }
            2 -> {
                res = "CORRECT"
                sound = R.raw.correct
            }
            3 -> {
                res = "GOOD"
                sound = R.raw.good
            }
            4 -> {
                res = "AWESOME"
                sound = R.raw.awesome
            }
            5 -> {
                res = "NICE"
                sound = R.raw.nice
            }
            6 -> {
                res = "WONDERFUL"
                sound = R.raw.wonderful
            }
        }
        // Callers pass false when they play their own sound, so only the text is taken.
        if (updatePlayer && sound != 0) {
            player = MediaPlayer.create(this, sound)
            AppUtils.playSound(player)
        }
        return res
    }

    // Starts or replays the picture scene: new pairs, and the index set to -1 so nextScene3Round's
    // increment lands on round 0.
    private fun restartScene3() {
        hitCount = 0
        buildScene3Vocab()
        scene3CurrentIndex = -1
        nextScene3Round()
    }

    // Shows the next pair if one remains, otherwise marks the scene complete. Shuffling the two
    // cards each round moves the right picture between the left and right buttons.
    private fun nextScene3Round() {

        // increment to the next
        scene3CurrentIndex += 1
        if (scene3CurrentIndex < scene3VocabList.size) {
            inputLocked = false

            // hide the continue/replay buttons
            findViewById<Button>(R.id.btnContinue3).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btnPlayAgain3).visibility = View.INVISIBLE


            // hide the results
            relScene3Result.visibility = View.INVISIBLE

            // shuffle the two items
            Collections.shuffle(scene3VocabList[scene3CurrentIndex].vocabList)

            // load the pictures to the UI
            val items = scene3VocabList[scene3CurrentIndex].vocabList
            // Card 0 goes to picture button 0 and card 1 to button 1, the same order onClick uses
            // to read the chosen word.
            AppUtils.loadImage(
                this,
                scene3Pictures[0].button!!,
                items[0].imageName, 200, 200
            )
            AppUtils.loadImage(
                this,
                scene3Pictures[1].button!!,
                items[1].imageName, 200, 200
            )


            // set text prompt
            textInfo3.text = "Which picture starts with '${strChar.lowercase(Locale.getDefault())}'"
        } else {


            // show final message
            textScene3Result.text = "COMPLETED"

            // show buttons
            Handler(Looper.getMainLooper()).postDelayed({ showScene3Buttons() }, 3000)
            // Reached after the sixth round; the continue and replay buttons arrive 3000 ms later
            // from the posted call above.
            player = MediaPlayer.create(this, R.raw.clapping)
            AppUtils.playSound(player)
            AppUtils.showKonfetti(findViewById<View>(R.id.viewKonfetti3) as KonfettiView)
        }
    }

    // Each button is made visible when its bounce starts, so the continue button comes from the
    // right and replay from the left.
    private fun showScene2Buttons() {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { _ ->
                findViewById<Button>(R.id.btnContinue2).visibility = View.VISIBLE
            }
            .playOn(findViewById(R.id.btnContinue2))
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { _ ->
                findViewById<Button>(R.id.btnPlayAgain2).visibility = View.VISIBLE
            }
            .playOn(findViewById(R.id.btnPlayAgain2))
    }

    // Same two-button reveal as the chest scene, for the picture scene's buttons.
    private fun showScene3Buttons() {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { _ ->
                findViewById<Button>(R.id.btnContinue3).visibility = View.VISIBLE
            }
            .playOn(findViewById(R.id.btnContinue3))
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { _ ->
                findViewById<Button>(R.id.btnPlayAgain3).visibility = View.VISIBLE
            }
            .playOn(findViewById(R.id.btnPlayAgain3))
    }

    // Same reveal for the grid hunt's buttons, posted 3000 ms after the last gem is found.
    private fun showScene4Buttons() {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { _ ->
                findViewById<Button>(R.id.btnContinue4).visibility =
                    View.VISIBLE
            }
            .playOn(findViewById(R.id.btnContinue4))
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onStart { _ ->
                findViewById<Button>(R.id.btnPlayAgain4).visibility =
                    View.VISIBLE
            }
            .playOn(findViewById(R.id.btnPlayAgain4))
    }

    // Shows the total from UserPrefs, so points added with addScore appear only after this runs.
    private fun updateScoreText()
    {
        val count = UserPrefs.getScore(this)
        showScore(count)
    }

    private fun showScore(total: Int) {
        val score = findViewById<TextView>(R.id.score)
        score.text = total.toString()
    }

    // Called once from the first continue button; it binds the four chests and their click
    // handling and loads the pirate, then starts the first round. Replays go through
    // restartScene2Round.
    private fun startScene2() {
        viewFlipper.displayedChild = 1
        hitCount = 0
        scene2Boxes = ArrayList()
        scene2Boxes.add(Scene2Box(findViewById(R.id.btnScene2Box1), findViewById(R.id.text_box_1)))
        scene2Boxes.add(Scene2Box(findViewById(R.id.btnScene2Box2), findViewById(R.id.text_box_2)))
        scene2Boxes.add(Scene2Box(findViewById(R.id.btnScene2Box3), findViewById(R.id.text_box_3)))
        scene2Boxes.add(Scene2Box(findViewById(R.id.btnScene2Box4), findViewById(R.id.text_box_4)))
        findViewById<ImageButton>(R.id.btnScene2Box1).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnScene2Box2).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnScene2Box3).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnScene2Box4).setOnClickListener(this)

        AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgPirate), R.drawable.pirate, 200, 200)
        setupScene2Round()
    }

    // The lock lets only one gift be chosen; showRewardScreen clears it.
    private fun awardBonusForGift(chestNo: Int)
    {
        // prevent clicking multiple times
        if (inputLocked) return
        inputLocked = true
        // randomStickerId, called below when the sticker loads, stores its pick in stickerId, so
        // the incrementSticker call must follow that load to count the sticker that was shown.
        val bonus = randomBonusPoints()
        awardBonusPoints[chestNo].text = "+" + bonus + " Points"


        // store the bonus points
        UserPrefs.addScore(this, bonus)

        // also gift a sticker
        AppUtils.loadImage(
            this, awardStickers[chestNo],
            randomStickerId(), 170, 170
        )

        // store the sticker
        AppUtils.getProgressDatabase()?.incrementSticker(stickerId)
        // Thirteen 100 ms pulses on the chosen box; when they end, a sound plays, the box opens
        // and the sticker zooms in with GiftStickerListener attached.
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(100)
            .repeat(12)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator)
                {
                    // show the gift box opening
                    player = MediaPlayer.create(
                        this@NumberScenesForm, R.raw.worddone
                    )
                    AppUtils.playSound(player)



                    AppUtils.loadImage(
                        this@NumberScenesForm, awardGiftBoxes[chestNo],
                        giftBoxDrawable(chestNo), 170, 170
                    )
                    YoYo.with(Techniques.ZoomInUp)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(800)
                        .repeat(0)
                        .withListener(GiftStickerListener(this@NumberScenesForm, chestNo))
                        .playOn(awardStickers[chestNo])
                    // Visibility is set right after the zoom starts, so the sticker is not seen
                    // before its animation.
                    awardStickers[chestNo].visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardGiftBoxes[chestNo])
    }

    // opens the two gifts that were not chosen and dims their stickers
    private fun revealGifts(giftChest: Int) {
        // Maps the chosen chest to the other two, for example 1 gives 0 and 2; the one-element
        // arrays hold these indices for the animation callbacks below.
        val leftChest = IntArray(1)
        val rightChest = IntArray(1)
        when (giftChest) {
            0 -> {
                leftChest[0] = 1
                rightChest[0] = 2
            }
            1 -> {
                leftChest[0] = 0
                rightChest[0] = 2
            }
            2 -> {
                leftChest[0] = 0
                rightChest[0] = 1
            }
        }
        AppUtils.loadImage(this, awardGiftBoxes[leftChest[0]], giftBoxDrawable(leftChest[0]), 150, 150)
        AppUtils.loadImage(
            this,
            awardGiftBoxes[rightChest[0]],
            giftBoxDrawable(rightChest[0]),
            150,
            150
        )
        AppUtils.loadImage(this, awardStickers[leftChest[0]], randomStickerId(), 150, 150)
        AppUtils.loadImage(
            this,
            awardStickers[rightChest[0]], randomStickerId(), 150, 150
        )
        awardStickers[leftChest[0]].visibility = View.VISIBLE
        awardStickers[rightChest[0]].visibility = View.VISIBLE
        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    awardStickers[leftChest[0]].alpha = 0.4f
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardStickers[leftChest[0]])
        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    awardStickers[rightChest[0]].alpha = 0.4f
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardStickers[rightChest[0]])
    }

    // Flipper child 4: binds three gift boxes tagged 0, 1, 2, hides stickers, points and continue,
    // shows closed boxes and unlocks input for one pick.
    private fun showRewardScreen() {
        viewFlipper.displayedChild = 4
        textFormTitle.text = "Complete"
        inputLocked = false

        // bind the gift boxes
        awardGiftBoxes = ArrayList()
        awardGiftBoxes.add(findViewById(R.id.btnGiftBox1))
        awardGiftBoxes.add(findViewById(R.id.btnGiftBox2))
        awardGiftBoxes.add(findViewById(R.id.btnGiftBox3))
        // These tags become the chest index in onClick through v.tag.toString().toInt().
        awardGiftBoxes[0].tag = 0
        awardGiftBoxes[1].tag = 1
        awardGiftBoxes[2].tag = 2

        // the stickers that hide
        awardStickers = ArrayList()
        awardStickers.add(findViewById(R.id.imgSticker1))
        awardStickers.add(findViewById(R.id.imgSticker2))
        awardStickers.add(findViewById(R.id.imgSticker3))


        // bonus points
        awardBonusPoints = ArrayList()
        awardBonusPoints.add(findViewById(R.id.textPoint1))
        awardBonusPoints.add(findViewById(R.id.textPoint2))
        awardBonusPoints.add(findViewById(R.id.textPoint3))

        // continue button
        findViewById<Button>(R.id.btnContinueReward).visibility = View.INVISIBLE

        // text typefaces
        findViewById<TextView>(R.id.text_award_info).typeface = boldFont
        for (b in awardGiftBoxes) {
            b.setOnClickListener(this)
        }
        for (t in awardBonusPoints) {
            t.visibility = View.INVISIBLE
            t.typeface = boldFont
        }
        for (c in awardStickers) {
            c.visibility = View.INVISIBLE
        }

        // closed gift boxes
        AppUtils.loadImage(this, awardGiftBoxes[0], R.drawable.giftbox1, 150, 150)
        AppUtils.loadImage(this, awardGiftBoxes[1], R.drawable.giftbox2, 150, 150)
        AppUtils.loadImage(this, awardGiftBoxes[2], R.drawable.giftbox3, 150, 150)
    }

    // Same award as finishCourse, 60 score and 60 coins, but opens the completion screen with
    // course_type 0.
    private fun realEndScene() {
        UserPrefs.addScore(this, 60)
        AppUtils.setCoins(AppUtils.getCoins() + 60)
        AppUtils.saveCoins(this)
        val intent = Intent(this, CongratCompletionForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("course_type", 0)
        intent.putExtra("course_title", strChar)
        startActivity(intent)
    }

    // Pairs each of the first six cards with a shuffled card from the next six, then shuffles the
    // pairs; card 0 of each pair comes from the first six.
    private fun buildScene3Vocab() {
        scene3VocabList = ArrayList()
        val vlist =
            AppUtils.getTopicWords(this, "abc_scene3_" + strChar.lowercase(Locale.getDefault()))
        val last6List = ArrayList<VocabCard>()
        // Reads indices 0 to 11, so the topic must return at least twelve cards.
        for (i in 6..11) {
            last6List.add(vlist[i])
        }
        Collections.shuffle(last6List)
        for (i in 0..5) {
            val word1 = vlist[i]
            val word2 = last6List[i]
            scene3VocabList.add(Scene3Vocab(arrayListOf(word1, word2)))
        }

        // scramble
        Collections.shuffle(scene3VocabList)
    }

    // Builds four answers, the question plus up to three from the shuffled pool, shuffles them,
    // gives each a random case, resets the buttons to gray and plays the question.
    private fun nextListeningQuestion() {
        scene5CurrentIndex += 1
        if (scene5CurrentIndex < listeningQuestions.size) {
            inputLocked = false

            // the right answer plus three others
            val answers = ArrayList<String>()
            answers.add(listeningQuestions[scene5CurrentIndex])
            Collections.shuffle(listeningLetters)
            var count = 1
            for (letter in listeningLetters) {
                answers.add(letter)
                count++
                if (count >= 4) break
            }
            // With fewer than three pool entries, the first one fills the remaining slots, so four
            // labels always exist.
            if (count < 4) {
                for (i in 1..(4 - count)) {
                    answers.add(listeningLetters[0])
                }
            }
            Collections.shuffle(answers)
            btnListeningLetter1.text = randomCase(answers[0])
            btnListeningLetter2.text = randomCase(answers[1])
            btnListeningLetter3.text = randomCase(answers[2])
            btnListeningLetter4.text = randomCase(answers[3])
            btnListeningLetter1.setBackgroundResource(R.drawable.letter_gray_button)
            btnListeningLetter2.setBackgroundResource(R.drawable.letter_gray_button)
            btnListeningLetter3.setBackgroundResource(R.drawable.letter_gray_button)
            btnListeningLetter4.setBackgroundResource(R.drawable.letter_gray_button)
            player = MediaPlayer()
            AppUtils.playAudio(this, listeningQuestions[scene5CurrentIndex], player)
            return
        }
        // After the last question the course level is raised if needed, confetti fires and the
        // next panel appears.
        val total = UserPrefs.getAbcCourse(this)
        if (total < level) UserPrefs.setAbcCourse(this, level)
        AppUtils.showKonfetti(findViewById<View>(R.id.viewKonfetti5) as KonfettiView)
        findViewById<LinearLayout>(R.id.lnrNextListening).visibility = View.VISIBLE
    }

    // Compared ignoring case because randomCase may have changed the label. A right answer turns
    // green and locks input until the next question loads 2000 ms later; a wrong one turns red and
    // can be retried.
    private fun onListeningLetterClick(button: Button) {
        if (inputLocked) return
        if (button.text.toString().equals(listeningQuestions[scene5CurrentIndex], ignoreCase = true)) {
            inputLocked = true
            button.setBackgroundResource(R.drawable.letter_green_button)
            AppUtils.showKonfetti(this, findViewById<View>(R.id.viewKonfetti5) as KonfettiView, button)
            Handler(Looper.getMainLooper()).postDelayed({ nextListeningQuestion() }, 2000)
        } else {
            button.setBackgroundResource(R.drawable.letter_red_button)
        }
    }

    // Picks a sticker number from AppUtils.randomInt(1, 36), keeps it in stickerId and finds the
    // drawable whose name is "sticker_" plus the formatted number.
    private fun randomStickerId(): Int {
        stickerId = AppUtils.randomInt(1, 36)
        return AppUtils.getDrawableId(this, "sticker_" + AppUtils.formatStickerId(stickerId))
    }
}
