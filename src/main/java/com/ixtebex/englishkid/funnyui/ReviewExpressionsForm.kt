/*
 * Screen that steps through one course's expressions one at a time, showing each one's asset
 * picture and text and playing its asset audio. onCreate reads the course extras, wires the views,
 * loads the list and sets currentIndex to -1, then calls showNextExpression so the first item
 * appears. Previous and Next wrap around the list. showExpression swaps the content only when the
 * image's exit animation ends. The single mediaPlayer field is shared by showExpression, playSound
 * and releasePlayer, and the Ready and Skip controls open ExpressionBuilderForm with the same
 * course extras.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.rate.AppUtils
import ads.rate.ExpressionItem
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import java.util.Locale

class ReviewExpressionsForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Hidden in onCreate; nothing else in this class changes it.
     */
    private lateinit var progressLayout: RelativeLayout
    /**
     * Holds at most one player at a time: playSound releases the old one before creating a new
     * one, and completion, showExpression and onDestroy release it.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var courseId: Int = 0
    private lateinit var courseTitle: String
    private lateinit var expressionList: ArrayList<ExpressionItem>
    private lateinit var readyButton: Button
    private lateinit var wordView: TextView
    private lateinit var progressText: TextView
    private lateinit var imageButton: ImageButton
    private var adView: AdView? = null
    /**
     * Index into expressionList. It is -1 only briefly in onCreate, before showNextExpression
     * moves it to 0.
     */
    private var currentIndex = 0
    /**
     * Set by the Next and Previous handlers and read by showExpression to pick the animation
     * direction.
     */
    private var isForward = false
    private val typeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

    private fun closeForm() {
        finish()
    }

    /**
     * Builds an AdView inside adViewContainerMain. Its listener hides the banner when loading
     * fails and shows it when an ad arrives.
     */
    private fun setupAdBanner() {
        try {
            val adviewAdmob =
                this.findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView?.let { adv ->
                adv.adUnitId = AppUtils.getAdUnitId()
                adv.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        adView!!.visibility = View.GONE
                    }

                    override fun onAdLoaded() {
                        adView!!.visibility = View.VISIBLE
                    }
                }
                // The banner is shown before the load result is known; the listener later hides it
                // if loading fails.
                adView?.let { it.visibility = View.VISIBLE }
                adviewAdmob.addView(adView)
                val adRequest: AdRequest = AdRequest.Builder().build()
                // The size and unit id must both be set before loadAd is called.
                adv.adSize = AppUtils.getAdSize(this)
                adv.loadAd(adRequest)
            }
        } catch (ex: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so the general catch below would
            // not cover it.
            adView?.let { it.visibility = View.GONE }
        } catch (ex: Exception) {
            adView?.let { it.visibility = View.GONE }
        }
    }

    /**
     * Any failure is swallowed and leaves expressionList unassigned.
     */
    private fun loadExpressions() {
        try {
            expressionList = AppUtils.getExpressions(this, courseId)
        } catch (ex: Exception) {
        }
    }

    /**
     * Moves forward and wraps. With 5 items, index 4 goes to 0 and index -1 goes to 0. With an
     * empty list the index also becomes 0, and showExpression's bounds check then skips the
     * content.
     */
    private fun showNextExpression() {
        isForward = true
        if (currentIndex < expressionList.size - 1) {
            currentIndex++
        } else {
            currentIndex = 0
        }
        showExpression()
    }

    /**
     * NO_HISTORY keeps the builder off the back stack once the user leaves it. The extras use the
     * same keys that onCreate reads here.
     */
    private fun openExpressionBuilder() {
        val intent = Intent(this, ExpressionBuilderForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    /**
     * Runs from the completion listener. Clearing the field stops later calls from using the
     * finished player.
     */
    private fun releasePlayer(mp: MediaPlayer) {
        try {
            mp.release()
            mediaPlayer = null
        } catch (ex: Exception) {
        }
    }

    /**
     * Moves backward and wraps. With 5 items, index 0 goes to 4.
     */
    private fun showPreviousExpression() {
        isForward = false
        if (currentIndex > 0) {
            currentIndex--
        } else {
            currentIndex = expressionList.size - 1
        }
        showExpression()
    }

    /**
     * Stops the current sound, plays the exit animation on the image, and loads the new content
     * when that animation ends.
     */
    private fun showExpression() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            }
        } catch (ex: IllegalStateException) {
        }
        // Going forward, the old image slides out right and the new one bounces in from the left;
        // going backward, the directions are mirrored.
        var animOut: Techniques = Techniques.SlideOutRight
        var animIn: Techniques = Techniques.BounceInLeft
        if (!isForward) {
            animOut = Techniques.SlideOutLeft
            animIn = Techniques.BounceInRight
        }

        // The 200 ms exit runs first, so the picture and text change while the image is off
        // screen.
        YoYo.with(animOut)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(200)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    try {
                        // This guard skips loading content when the index is outside the list, for
                        // example index 0 on an empty list.
                        if (currentIndex < expressionList.size) {
                            val expression: ExpressionItem = expressionList.get(currentIndex)
                            ImageLoader.with(this@ReviewExpressionsForm)
                                .load(Uri.parse("file:///android_asset/images/expressions/" + expression.imageName + ".png"))
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.loading)
                                        .error(R.drawable.loading).override(250, 250)
                                )
                                .into(this@ReviewExpressionsForm.imageButton)
                            // A "^" marks a line break and an "@" is dropped. For example,
                            // "Good^@morning" is shown as "Good" and "morning" on two lines.
                            val text: String =
                                expression.expression.replace("^", "\n")
                            wordView.text = text.replace("@", "")
                            playSound(this@ReviewExpressionsForm, expression.audioName, "expression_sounds")
                            YoYo.with(animIn)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(AccelerateDecelerateInterpolator())
                                .delay(0)
                                .duration(400)
                                .repeat(0)
                                .playOn(imageButton)

                            YoYo.with(Techniques.BounceInDown)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(AccelerateDecelerateInterpolator())
                                .delay(0)
                                .duration(400)
                                .repeat(0)
                                .playOn(wordView)
                        }

                        // Ready is shown only on the last item. With an empty list, size - 1 is
                        // -1, so index 0 keeps it hidden.
                        if (currentIndex == expressionList.size - 1) {
                            readyButton.visibility = View.VISIBLE
                            YoYo.with(Techniques.BounceIn)
                                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                .interpolate(AccelerateDecelerateInterpolator())
                                .delay(0)
                                .duration(400)
                                .repeat(0)
                                .playOn(readyButton)
                        } else {
                            readyButton.visibility = View.INVISIBLE
                        }
                    } catch (ex: Exception) {
                    }
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
            .playOn(imageButton)
    }

    /**
     * The score is read once, in onCreate, and is not refreshed while this screen is open.
     */
    private fun updateScore() {
        this.findViewById<TextView>(R.id.score).setText(UserPrefs.getScore(this).toString())
    }

    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Each action can be reached from both the small control and the RelativeLayout around it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.relBack,
            R.id.backbutton -> closeForm()

            R.id.relPrev,
            R.id.btnPrev -> showPreviousExpression()

            R.id.relNext,
            R.id.btnNext -> showNextExpression()

            R.id.relSkip,
            R.id.btnSkip,
            R.id.btnReady ->  openExpressionBuilder()

            // Tapping the picture bounces it and replays the current sound. The range check avoids
            // indexing an empty or unloaded position.
            R.id.btnImage -> {
                YoYo.with(Techniques.Bounce)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(400)
                    .repeat(0)
                    .playOn(imageButton)
                if(currentIndex >= 0 && currentIndex < expressionList.size){
                    playSound(this, expressionList[currentIndex].audioName, "expression_sounds")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_review_expressions)

        // Both extras are required; if the extras or the title are missing, the !! operators
        // throw.
        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!

        AppUtils.setupActivity(this@ReviewExpressionsForm)

        val sectionTitle = findViewById<TextView>(R.id.form_title)
        // Load and apply the font
        sectionTitle.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        (findViewById<View>(R.id.score) as? TextView)?.run {
            setTypeface(this@ReviewExpressionsForm.typeface)
        }

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        // btnSkip is fetched here as a TextView and again below as a Button for its click
        // listener.
        findViewById<TextView>(R.id.btnSkip).setTypeface(typeface)

        wordView = findViewById(R.id.textWord)
        wordView?.setTypeface(typeface)
        findViewById<ImageButton>(R.id.btnPrev).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNext).setOnClickListener(this)
        findViewById<Button>(R.id.btnSkip).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.relPrev).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relNext).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relSkip).setOnClickListener(this)

        progressText = findViewById(R.id.textProgress)
        progressText.setTypeface(typeface)
        progressLayout = findViewById(R.id.relProgress)
        progressLayout.visibility = View.GONE

        imageButton = findViewById(R.id.btnImage)
        imageButton.setOnClickListener(this)

        readyButton = findViewById(R.id.btnReady)
        readyButton.setTypeface(typeface)
        readyButton.setOnClickListener(this)

        loadExpressions()
        updateScore()
        // Starting at -1 lets showNextExpression advance to index 0 with the forward animation.
        currentIndex = -1
        showNextExpression()

        // The banner is set up only when the stored hide-ads value is 0.
        if (UserPrefs.getHideAds(this@ReviewExpressionsForm) == 0) {
            setupAdBanner()
        }
    }

    /**
     * Destroys the banner and releases any player that is still held.
     */
    public override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
        mediaPlayer?.release()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * Builds the asset path folder/lowercased-name.mp3. For example, "Hello" in
     * "expression_sounds" becomes "expression_sounds/hello.mp3". Any failure, such as a missing
     * asset, is swallowed and no sound plays.
     */
    fun playSound(context: Context, fileName: String, folder: String) {
        try {
            val afd =
                context.assets.openFd(folder + "/" + fileName.lowercase(Locale.ROOT) + ".mp3")
            val startOffset = afd.startOffset
            val length = afd.length
            // Releases the previous player before replacing it, so only one player holds audio
            // resources at a time.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            try {
                mediaPlayer?.setDataSource(afd.getFileDescriptor(), startOffset, length)
            } finally {
                // The descriptor can be closed once setDataSource returns. The finally block
                // closes it even when setDataSource throws.
                afd.close()
            }
            // prepare runs synchronously, which blocks the UI thread until the player is ready.
            mediaPlayer?.prepare()
            mediaPlayer?.start()

            // After playback finishes, the player is released and the field is cleared through
            // releasePlayer.
            mediaPlayer?.setOnCompletionListener { mp ->
                releasePlayer(mp)
            }
        } catch (ex: Exception) {
        }
    }
}
