/*
 * Runs a reward screen where the player spends one stored gift to open one of three gift boxes and
 * win a sticker. Box taps go through onClick, which randomly routes to openStickerGift or
 * openWordStickerGift. Each of these records the won sticker, decrements the gift count in
 * UserPrefs and runs a chained animation: pulse, then confetti and the opened box, then the
 * sticker zooming in. When that chain ends, the other two boxes are opened with dimmed random
 * stickers. The busy flag locks out further taps until the continue button calls resetAwards, and
 * that button only appears while gifts remain.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.bumptech.glide.request.RequestOptions
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs

import androidx.appcompat.app.AppCompatActivity

import nl.dionsegijn.konfetti.KonfettiView

/**
 * A single activity acts as click listener for the back controls, the three gift boxes and the
 * continue button, and dispatches on view id.
 */
class GetStickersForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Boxes are kept in a fixed order, so a box's position matches the tag set in setupAwards and
     * the same index picks its sticker view in awardStickers.
     */
    private lateinit var awardGiftBoxes: ArrayList<ImageButton>
    private lateinit var awardStickers: ArrayList<ImageView>
    /**
     * Holds the most recently created player; each sound effect creates a fresh one and replaces
     * this reference.
     */
    private lateinit var player: MediaPlayer
    private lateinit var customFont: Typeface

    private lateinit var textGifts: TextView
    private lateinit var btnContinue: Button

    /**
     * Number last drawn by pickNounStickerRes or pickRandomStickerRes; openStickerGift reads it
     * right after its own pick to record the won sticker.
     */
    private var stickerIndex = 0
    /**
     * Set when a box starts opening and cleared only by resetAwards or setupAwards, so taps during
     * or after an opening are ignored.
     */
    private var busy = false

    /**
     * Last picked noun and adjective sticker names, kept so the database records exactly the name
     * that was loaded.
     */
    private var noun_sticker = ""
    private var adj_sticker  = ""


    /**
     * Copies the stored score from UserPrefs into the score label.
     */
    private fun updateScore() {
        val score = UserPrefs.getScore(this)
        (findViewById<View>(R.id.score) as TextView).text = score.toString()
    }

    /**
     * Puts the three boxes back to the closed state for another pick: clears busy, hides the
     * continue button and stickers, and reloads the closed box images. Only btnContinue leads
     * here.
     */
    private fun resetAwards() {
        busy = false
        btnContinue.visibility = View.INVISIBLE
        for (sticker in awardStickers) sticker.visibility = View.INVISIBLE

        AppUtils.loadImage(this, awardGiftBoxes[0], R.drawable.giftbox1, 170, 170)
        AppUtils.loadImage(this, awardGiftBoxes[1], R.drawable.giftbox2, 170, 170)
        AppUtils.loadImage(this, awardGiftBoxes[2], R.drawable.giftbox3, 170, 170)

        // Each box drops in with an 800 ms bounce that plays once.
        for (box in awardGiftBoxes) {
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .playOn(box)
        }
    }

    /**
     * Maps a box index to its opened image; any index other than 0, 1 or 2 yields 0.
     */
    private fun openedGiftBoxRes(index: Int): Int {
        return when (index) {
            0 -> R.drawable.giftbox1_opened
            1 -> R.drawable.giftbox2_opened
            2 -> R.drawable.giftbox3_opened
            else -> 0
        }
    }

    /**
     * Draws a number, stores it in stickerIndex and resolves the drawable named "sticker_" plus
     * the formatted number.
     */
    private fun pickNounStickerRes(): Int {
        stickerIndex = AppUtils.randomInt(1, 36)
        return AppUtils.getDrawableId(this, "sticker_" + AppUtils.formatStickerId(stickerIndex))
    }

    /**
     * Picks a noun sticker name from the random number and keeps it in noun_sticker for recording.
     */
    private fun pickNounSticker(): String {
        noun_sticker = AppUtils.stickerName(AppUtils.randomInt(1, 45))
        return noun_sticker
    }

    /**
     * Picks an adjective sticker image name and keeps it in adj_sticker for recording.
     */
    private fun pickAdjectiveSticker(): String {
        adj_sticker = AppUtils.stickerImageName(AppUtils.randomInt(1, 18))
        return adj_sticker
    }

    /**
     * Uses the same numbering as pickNounStickerRes but with a "_w" suffix; used for the two boxes
     * that were not chosen.
     */
    private fun pickRandomStickerRes(): Int {
        stickerIndex = AppUtils.randomInt(1, 36)
        return AppUtils.getDrawableId(this, "sticker_" + AppUtils.formatStickerId(stickerIndex) + "_w")
    }

    /**
     * Randomly picks a noun name or an adjective image name and adds "_w"; the result is not
     * stored, so these stickers are never recorded.
     */
    private fun pickNamedStickerRes(): String {
        when (AppUtils.randomInt(2, 3)) {
            2 -> return  AppUtils.stickerName(AppUtils.randomInt(1, 45)) + "_w"
            3 -> return  AppUtils.stickerImageName(AppUtils.randomInt(1, 18)) + "_w"
        }
        return ""
    }

    /**
     * Loads name + ".png" from the app's assets sticker folder at 170×170 and shows the loading
     * image while pending or on error. Exceptions are caught, so a failed load leaves the view as
     * it was.
     */
    private fun loadSticker(view: ImageView, name: String) {
        try {
            val options = RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .override(170, 170)

            ImageLoader.with(this)
                .load("file:///android_asset/images/stickers/" + name + ".png")
                .apply(options)
                .into(view)
        } catch (t: Exception) {

        }
    }

    /**
     * One-time wiring called from onCreate, so btnContinue and customFont must already be set
     * before it runs.
     */
    private fun setupAwards() {
        btnContinue.visibility = View.INVISIBLE
        busy = false
        awardGiftBoxes = ArrayList()
        awardGiftBoxes.add(findViewById(R.id.btnGiftBox1) as ImageButton)
        awardGiftBoxes.add(findViewById(R.id.btnGiftBox2) as ImageButton)
        awardGiftBoxes.add(findViewById(R.id.btnGiftBox3) as ImageButton)

        // The tags are the indices that onClick parses and passes on to the open methods.
        awardGiftBoxes[0].tag = 0
        awardGiftBoxes[1].tag = 1
        awardGiftBoxes[2].tag = 2

        awardStickers = ArrayList()
        awardStickers.add(findViewById(R.id.imgSticker1) as ImageView)
        awardStickers.add(findViewById(R.id.imgSticker2) as ImageView)
        awardStickers.add(findViewById(R.id.imgSticker3) as ImageView)

        (findViewById<View>(R.id.text_award_info) as TextView).typeface = customFont

        // All three boxes share this activity as their listener.
        for (box in awardGiftBoxes) box.setOnClickListener(this)
        for (sticker in awardStickers) sticker.visibility = View.INVISIBLE

        AppUtils.loadImage(this, awardGiftBoxes[0], R.drawable.giftbox1, 170, 170)
        AppUtils.loadImage(this, awardGiftBoxes[1], R.drawable.giftbox2, 170, 170)
        AppUtils.loadImage(this, awardGiftBoxes[2], R.drawable.giftbox3, 170, 170)

        for (box in awardGiftBoxes) {
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .playOn(box)
        }
    }

    /**
     * Spends one gift on the tapped box and reveals a drawable sticker through the pulse,
     * confetti, zoom and tada chain.
     */
    private fun openStickerGift(awardIndex: Int) {
        if (busy) return
        busy = true

        // The sticker is picked and recorded before any reveal draws run, so the later overwrites
        // of stickerIndex do not change what was counted.
        AppUtils.loadImage(this, awardStickers[awardIndex], pickNounStickerRes(), 170, 170)
        AppUtils.getProgressDatabase()?.incrementSticker(stickerIndex)

        // The count is clamped at zero. For example, a stored 1 becomes 0 and a stored 0 stays 0,
        // so a tap with no gifts still opens a box.
        var giftAmount = UserPrefs.getGifts(this) - 1
        if (giftAmount < 0) giftAmount = 0

        UserPrefs.setGifts(this, giftAmount)

        textGifts.text = giftAmount.toString()
        // At zero gifts, both the counter and the gift icon are hidden.
        val show = if (giftAmount <= 0) View.INVISIBLE else View.VISIBLE
        textGifts.visibility = show
        (findViewById<View>(R.id.imgGifts) as ImageView).visibility = show

        // The tapped box pulses in 100 ms steps repeated 12 times before anything is revealed.
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(100)
            .repeat(12)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // After the pulse: confetti from the tapped box, the success sound, and the opened
                // box image.
                override fun onAnimationEnd(animation: Animator) {
                    (findViewById<View>(R.id.viewKonfetti) as KonfettiView).also {
                        AppUtils.showKonfetti(this@GetStickersForm, it, awardGiftBoxes[awardIndex])
                    }

                    player = MediaPlayer.create(this@GetStickersForm, R.raw.worddone)
                    AppUtils.playSound(player)
                    AppUtils.loadImage(this@GetStickersForm, awardGiftBoxes[awardIndex], openedGiftBoxRes(awardIndex), 170, 170)

                    YoYo.with(Techniques.ZoomInUp)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(800)
                        .repeat(0)
                        .withListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                // The sticker is made visible as its zoom starts so the animation
                                // is seen.
                                awardStickers[awardIndex].visibility = View.VISIBLE
                            }

                            // After the zoom: the congratulation sound, then the other two boxes
                            // are opened.
                            override fun onAnimationEnd(animation: Animator) {
                                player = MediaPlayer.create(this@GetStickersForm, R.raw.congratulation)
                                AppUtils.playSound(player)

                                revealRandomStickerPair(awardIndex)

                                // Continue appears only if gifts remain. With none left, busy
                                // stays true and box taps are ignored until the screen is left.
                                if (UserPrefs.getGifts(this@GetStickersForm) >= 1) {
                                    btnContinue.visibility = View.VISIBLE
                                }

                                YoYo.with(Techniques.Tada)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .delay(0)
                                    .duration(1000)
                                    .repeat(1)
                                    .playOn(awardStickers[awardIndex])
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        .playOn(awardStickers[awardIndex])

                    // The sticker is also set visible right after the zoom is started, without
                    // waiting for the listener.
                    awardStickers[awardIndex].visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardGiftBoxes[awardIndex])
    }

    /**
     * Uses the same sequence as openStickerGift, but the sticker comes from assets by name and is
     * recorded by name. Callers pass only 2 (noun) or 3 (adjective).
     */
    private fun openWordStickerGift(awardIndex: Int, stickerType: Int) {
        if (busy) return
        busy = true

        when (stickerType) {
            2 -> {
                loadSticker(awardStickers[awardIndex], pickNounSticker())
                AppUtils.getProgressDatabase()?.incrementStickerName(noun_sticker)
            }
            3 -> {
                loadSticker(awardStickers[awardIndex], pickAdjectiveSticker())
                AppUtils.getProgressDatabase()?.incrementStickerName(adj_sticker)
            }
        }

        // The decrement is clamped at zero, with the same display rule as openStickerGift.
        var giftAmount = UserPrefs.getGifts(this) - 1
        if (giftAmount < 0) giftAmount = 0

        UserPrefs.setGifts(this, giftAmount)

        textGifts.text = giftAmount.toString()
        val show = if (giftAmount <= 0) View.INVISIBLE else View.VISIBLE
        textGifts.visibility = show
        (findViewById<View>(R.id.imgGifts) as ImageView).visibility = show

        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(100)
            .repeat(12)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {

                    (findViewById<View>(R.id.viewKonfetti) as KonfettiView).also {
                        AppUtils.showKonfetti(this@GetStickersForm, it, awardGiftBoxes[awardIndex])
                    }

                    player = MediaPlayer.create(this@GetStickersForm, R.raw.worddone)
                    AppUtils.playSound(player)
                    AppUtils.loadImage(this@GetStickersForm, awardGiftBoxes[awardIndex], openedGiftBoxRes(awardIndex), 170, 170)

                    YoYo.with(Techniques.ZoomInUp)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(800)
                        .repeat(0)
                        .withListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                awardStickers[awardIndex].visibility = View.VISIBLE
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                player = MediaPlayer.create(this@GetStickersForm, R.raw.congratulation)
                                AppUtils.playSound(player)

                                // The two remaining boxes get named asset stickers rather than
                                // drawables.
                                revealNamedStickerPair(awardIndex)

                                if (UserPrefs.getGifts(this@GetStickersForm) >= 1) {
                                    btnContinue.visibility = View.VISIBLE
                                }

                                YoYo.with(Techniques.Tada)
                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                    .interpolate(AccelerateDecelerateInterpolator())
                                    .delay(0)
                                    .duration(1000)
                                    .repeat(1)
                                    .playOn(awardStickers[awardIndex])
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        .playOn(awardStickers[awardIndex])

                    awardStickers[awardIndex].visibility = View.VISIBLE


                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardGiftBoxes[awardIndex])
    }

    /**
     * Opens the two boxes other than skipIndex and shows random drawable stickers in them. For
     * example, skipIndex 1 reveals boxes 0 and 2.
     */
    private fun revealRandomStickerPair(skipIndex: Int) {
        val firstIndex: Int
        val secondIndex: Int

        when (skipIndex) {
            0 -> {
                firstIndex = 1
                secondIndex = 2
            }
            1 -> {
                firstIndex = 0
                secondIndex = 2
            }
            2 -> {
                firstIndex = 0
                secondIndex = 1
            }
            else -> {
                // Any other index collapses both targets onto box 0.
                firstIndex = 0
                secondIndex = 0
            }
        }

        AppUtils.loadImage(this, awardGiftBoxes[firstIndex], openedGiftBoxRes(firstIndex), 170, 170)
        AppUtils.loadImage(this, awardGiftBoxes[secondIndex], openedGiftBoxRes(secondIndex), 170, 170)

        // These draws overwrite stickerIndex, but the won sticker was already recorded in
        // openStickerGift.
        AppUtils.loadImage(this, awardStickers[firstIndex], pickRandomStickerRes(), 170, 170)
        AppUtils.loadImage(this, awardStickers[secondIndex], pickRandomStickerRes(), 170, 170)

        awardStickers[firstIndex].visibility = View.VISIBLE
        awardStickers[secondIndex].visibility = View.VISIBLE

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // After zooming in, the other stickers are dimmed to 40% alpha so the won
                    // sticker stands out.
                    awardStickers[firstIndex].alpha = 0.4f
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardStickers[firstIndex])

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    awardStickers[secondIndex].alpha = 0.4f
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardStickers[secondIndex])


    }

    /**
     * Same pairing and dimming as revealRandomStickerPair, but it loads asset stickers by name
     * through loadSticker.
     */
    private fun revealNamedStickerPair(skipIndex: Int) {
        val firstIndex: Int
        val secondIndex: Int

        when (skipIndex) {
            0 -> {
                firstIndex = 1
                secondIndex = 2
            }
            1 -> {
                firstIndex = 0
                secondIndex = 2
            }
            2 -> {
                firstIndex = 0
                secondIndex = 1
            }
            else -> {
                firstIndex = 0
                secondIndex = 0
            }
        }

        AppUtils.loadImage(this, awardGiftBoxes[firstIndex], openedGiftBoxRes(firstIndex), 170, 170)
        AppUtils.loadImage(this, awardGiftBoxes[secondIndex], openedGiftBoxRes(secondIndex), 170, 170)

        // These names come from pickNamedStickerRes, so they are neither stored nor sent to the
        // progress database.
        loadSticker(awardStickers[firstIndex], pickNamedStickerRes())
        loadSticker(awardStickers[secondIndex], pickNamedStickerRes())

        awardStickers[firstIndex].visibility = View.VISIBLE
        awardStickers[secondIndex].visibility = View.VISIBLE

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    awardStickers[firstIndex].alpha = 0.4f
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardStickers[firstIndex])

        YoYo.with(Techniques.ZoomInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(800)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    awardStickers[secondIndex].alpha = 0.4f
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(awardStickers[secondIndex])
    }


    /**
     * Dispatches every registered click by view id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton,
            R.id.relBack -> finish()

            R.id.btnGiftBox1,
            R.id.btnGiftBox2,
            R.id.btnGiftBox3 -> {

                // A random draw chooses the reward kind: 2 and 3 give word stickers of that type,
                // and any other value gives a drawable sticker.
                var nume_sticker = AppUtils.randomInt(1, 3)
                // The box index comes from the tag set in setupAwards.
                val tag = Integer.parseInt(view.tag.toString())

                when (nume_sticker) {
                    2 -> openWordStickerGift(tag,2)
                    3 -> openWordStickerGift(tag,3)
                    else -> openStickerGift(tag)
                }
            }

            // Resets the boxes for the next gift; the button is only visible while gifts remain.
            R.id.btnContinue -> resetAwards()
        }
    }

    /**
     * Order matters here: customFont and btnContinue are initialised before setupAwards, which
     * uses both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_get_sticker)
        window.statusBarColor = Color.parseColor("#35AE83")

        AppUtils.setupActivity(this)

        customFont = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)!!

        (findViewById<View>(R.id.form_title) as? TextView)?.typeface = customFont
        (findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)

        btnContinue = findViewById(R.id.btnContinue)
        btnContinue.typeface = customFont
        btnContinue.setOnClickListener(this)

        textGifts = findViewById(R.id.textGifts)
        textGifts.typeface = customFont
        // The stored gift count is shown on entry, and both the counter and the icon are hidden
        // when the count is zero or below.
        val giftAmount = UserPrefs.getGifts(this)
        textGifts.text = giftAmount.toString()
        val show = if (giftAmount <= 0) View.INVISIBLE else View.VISIBLE
        textGifts.visibility = show
        (findViewById<View>(R.id.imgGifts) as ImageView).visibility = show

        AppUtils.loadImage(
            this,
            findViewById(R.id.imgGifts),
            R.drawable.giftbox,
            100,
            100
        )

        // Boxes are wired and animated in, then the score label is filled.
        setupAwards()
        updateScore()
    }

    /**
     * These lifecycle overrides only delegate to the superclass; no award state is saved or
     * restored across them.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
