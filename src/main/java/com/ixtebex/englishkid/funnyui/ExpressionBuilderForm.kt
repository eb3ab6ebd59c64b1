/*
 * Runs a word-ordering quiz for one course, whose id and title come from the launching intent. The
 * course's expressions are loaded and shuffled. Each question splits its expression into words,
 * shuffles them and shows them as tappable tiles in a source flow layout. Tapping a source tile
 * hides it and appends a copy to the target layout; tapping a target tile removes it and reveals
 * the matching hidden source tile. When the last source tile is placed, the joined target text is
 * graded, and a correct answer locks the question until the next button advances it; after the
 * last question a pass panel grants a gift and records course progress.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.ExpressionItem
import ads.rate.FontLoader
import ads.rate.UserPrefs
import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import java.util.Collections
import java.util.Locale
import org.apmem.tools.layouts.FlowLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Word-ordering quiz: tap tiles to build an expression.
 */
class ExpressionBuilderForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Expressions of the current course, shuffled once in onCreate. questionIndex points into it,
     * and the list must hold at least one item because loadNextQuestion reads data[0] straight
     * away.
     */
    private lateinit var data: ArrayList<ExpressionItem>
    private var questionIndex = 0
    /**
     * Set only by a correct full answer. While true, tile taps and the clear button are ignored,
     * and advanceQuestion checks nothing else.
     */
    private var isAnswered = false
    private var courseId = 0
    private lateinit var courseTitle: String

    private lateinit var relCourseResult: RelativeLayout
    private lateinit var text_info: TextView
    private lateinit var btnCourseNext: Button
    private var adView: AdView? = null

    /**
     * Shuffled words of the current question. populateSourceWords rebuilds the source tiles from
     * this list, so clearing keeps the same tile order.
     */
    private lateinit var words: ArrayList<String>
    private lateinit var sourceContainer: FlowLayout
    private lateinit var targetContainer: FlowLayout
    private lateinit var textEmptyTarget: TextView
    /**
     * Lets a tile tap start the slide-out animation only when the feedback label is actually
     * showing.
     */
    private var isInfoShown = false
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var btn_clear: Button

    private val dosisFont = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

    /**
     * Empties the feedback label. It is posted after the slide-out animation ends, so the text
     * vanishes only once the label has left the screen.
     */
    private class ClearInfoRunnable(private val form: ExpressionBuilderForm) : Runnable {
        override fun run() {
            form.text_info.text = ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_expression_builder)
        // Both extras are required; the !! operators throw if the intent lacks them.
        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!
        AppUtils.setupActivity(this)

        (findViewById<View>(R.id.form_title) as TextView).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.score) as? TextView)?.typeface = dosisFont
        (findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)

        textEmptyTarget = findViewById(R.id.textEmptyTarget)
        textEmptyTarget.typeface = dosisFont

        text_info = findViewById(R.id.text_info)
        text_info.typeface = dosisFont

        btn_clear = findViewById(R.id.btn_clear)
        btn_clear.setOnClickListener(this)
        findViewById<View>(R.id.btn_next).setOnClickListener(this)

        targetContainer = findViewById(R.id.flowTarget)
        sourceContainer = findViewById(R.id.flowSource)
        findViewById<Button>(R.id.btnListen).apply {
            typeface = dosisFont
            setOnClickListener(this@ExpressionBuilderForm)
        }

        // The result panel starts invisible, and only showResult makes it visible.
        setupResultViews()
        updateScore()

        data = AppUtils.getExpressions(this, courseId)
        // Shuffling before questionIndex is reset makes each visit ask the course's expressions in
        // a new order.
        Collections.shuffle(data)
        questionIndex = 0
        loadNextQuestion()

        // Banner ads load only while the stored hide-ads flag is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            initAds()
        }
    }

    private fun setupResultViews() {
        relCourseResult = findViewById(R.id.relCourseResult)
        relCourseResult.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textLargeMsg).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.textSmallMsg).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.textGifts).typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext = findViewById(R.id.btnCourseNext)
        btnCourseNext.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
        AppUtils.loadImage(this, findViewById<ImageButton>(R.id.btnGifts), R.drawable.giftbox, 100, 100)
        findViewById<ImageButton>(R.id.btnGifts).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onBackPressed() = exitForm()

    /**
     * Progress is raised only when courseId is larger than the stored value, so replaying an
     * earlier course never lowers it. For example, stored 5 and courseId 3 leaves 5, while
     * courseId 7 stores 7.
     */
    private fun showResult(passed: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        val soundRes: Int
        if (passed) {
            AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgCourseResult), R.drawable.wincup, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.greenbutton)
            btnCourseNext.text = "CONTINUE"
            findViewById<TextView>(R.id.textLargeMsg).text = "AWESOME"
            findViewById<TextView>(R.id.textSmallMsg).text =
                "You've completed the lesson '" + intent.extras!!.getString("course_title")!! + "'"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))
            findViewById<TextView>(R.id.textGifts).text = "+1"
            UserPrefs.addGifts(this, 1)
            val progress = UserPrefs.getExpressionCourse(this)
            if (courseId > progress) {
                UserPrefs.setExpressionCourse(this, courseId)
            }
            soundRes = R.raw.congrat
        } else {
            AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgCourseResult), R.drawable.wrongface2, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.redbutton)
            btnCourseNext.text = "Try again"
            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))
            soundRes = R.raw.fail
        }
        mediaPlayer = MediaPlayer.create(this, soundRes)
        AppUtils.playSound(mediaPlayer!!)
        YoYo.with(Techniques.BounceIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById<View>(R.id.imgCourseResult))
    }

    /**
     * Resets per-question state: the next button is greyed, feedback hidden, the target emptied
     * with its placeholder shown, and source tiles rebuilt from a fresh shuffle.
     */
    private fun loadNextQuestion() {
        isAnswered = false
        findViewById<Button>(R.id.btn_next).setBackgroundResource(R.drawable.disabledbutton)
        hideInfoText()
        words = AppUtils.splitWords(data[questionIndex].expression).toCollection(ArrayList<String>())
        Collections.shuffle(words)
        targetContainer.removeAllViews()
        textEmptyTarget.visibility = View.VISIBLE
        populateSourceWords()
    }

    private fun showFeedback(correct: Boolean) {
        text_info.visibility = View.VISIBLE
        val message: String
        if (correct) {
            text_info.setTextColor(Color.rgb(26, 153, 24))
            message = "CORRECT"
        } else {
            text_info.setTextColor(Color.rgb(235, 18, 24))
            message = "WRONG"
        }
        text_info.text = message
        showInfoText()
    }

    private fun updateScore() {
        findViewById<TextView>(R.id.score).text = UserPrefs.getScore(this).toString()
    }

    /**
     * Does nothing once the question is answered. The tapped tile is made invisible and the target
     * is rebuilt from the tiles still visible, so the flow keeps no gap; rebuilt tiles are not
     * animated.
     */
    private fun returnTargetWord(view: TextView) {
        if (isAnswered) return
        if (isInfoShown) hideInfoText()
        // restoreSourceWord compares trimmed text ignoring case, so the padding added to short
        // labels does not stop a match.
        restoreSourceWord(view.text.toString().trim())
        view.visibility = View.INVISIBLE
        val remaining = ArrayList<String>()
        for (i in 0 until targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView && child.visibility == View.VISIBLE) {
                remaining.add(child.text.toString().trim())
            }
        }
        targetContainer.removeAllViews()
        for (s in remaining) {
            addWordView(s, targetContainer, false)
        }
        if (targetContainer.childCount > 0) {
            textEmptyTarget.visibility = View.INVISIBLE
        } else {
            textEmptyTarget.visibility = View.VISIBLE
        }
    }

    /**
     * Only a hidden tile is revived, and only the first match. With a duplicate word such as "the"
     * twice, each return reveals one copy.
     */
    private fun restoreSourceWord(text: String) {
        for (i in 0 until sourceContainer.childCount) {
            val child = sourceContainer.getChildAt(i)
            if (child is TextView) {
                val t = child.text.toString().trim()
                if (t.equals(text.trim(), ignoreCase = true) && child.visibility == View.INVISIBLE) {
                    child.visibility = View.VISIBLE
                    return
                }
            }
        }
    }

    /**
     * Moves a tile to the target and grades the answer once no source tile is visible. Both sides
     * are joined without spaces: tiles "I", "am", "fine" give "Iamfine", compared
     * case-insensitively to the expression's parts joined the same way. Any order whose joined
     * letters match therefore counts as correct.
     */
    private fun onSourceWordClicked(view: TextView) {
        if (isAnswered) return
        val text = view.text.toString().trim()
        addWordView(text, targetContainer, true)

        // Read after the new tile was appended, so the result already contains this word.
        val selected = targetAnswer
        val parts = AppUtils.splitWords(data[questionIndex].expression.trim())
        var expected = ""
        for (p in parts) expected += p.trim()

        // The tile is hidden rather than removed, so restoreSourceWord can find it and reveal it
        // again.
        view.visibility = View.INVISIBLE

        // isSourceEmpty sees the tile hidden just above, so this check must come after that
        // visibility change.
        if (isSourceEmpty()) {
            if (selected.equals(expected, ignoreCase = true)) {
                isAnswered = true
                findViewById<Button>(R.id.btn_next).setBackgroundResource(R.drawable.correctbutton)
                highlightCorrectWords()
                showFeedback(true)
                // A correct answer adds 3 to the stored score and 3 coins, and the coins are saved
                // at once.
                UserPrefs.addScore(this, 3)
                AppUtils.setCoins(AppUtils.getCoins() + 3)
                AppUtils.saveCoins(this)
                updateScore()
                mediaPlayer = MediaPlayer.create(applicationContext, R.raw.correct)
                AppUtils.playSound(mediaPlayer!!)
            } else {
                // A wrong full answer locks nothing; the user can return tiles or clear the target
                // to retry.
                isAnswered = false
                highlightWrongWords()
                showFeedback(false)
            }
        }

        if (targetContainer.childCount > 0) {
            textEmptyTarget.visibility = View.INVISIBLE
        } else {
            textEmptyTarget.visibility = View.VISIBLE
        }
    }

    /**
     * Pads short labels so tiny words get wider tiles: "a" becomes "  a  " and "is" becomes " is
     * ". Longer words stay unchanged. Source tiles use 22sp text.
     */
    private fun addSourceWordView(text: String, layout: FlowLayout) {
        val textView = TextView(this)
        var label = text.trim()
        if (label.length == 1) {
            label = "  $label  "
        } else if (label.length == 2) {
            label = " $label "
        }
        textView.text = label
        textView.typeface = dosisFont
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        textView.setTextColor(Color.rgb(255, 255, 255))
        textView.includeFontPadding = false
        textView.setPadding(20, 20, 20, 20)
        textView.setBackgroundResource(R.drawable.button2)
        val lp = FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT)
        lp.setMargins(10, 10, 0, 0)
        textView.layoutParams = lp
        textView.gravity = Gravity.CENTER
        textView.setOnClickListener { onSourceWordClicked(it as TextView) }
        layout.addView(textView)
    }

    /**
     * Builds a 20sp target tile whose click sends it back to the source. animate is true for taps
     * and false when returnTargetWord rebuilds the row.
     */
    private fun addWordView(text: String, layout: FlowLayout, animate: Boolean) {
        val textView = TextView(this)
        var label = text.trim()
        if (label.length == 1) {
            label = "  $label  "
        } else if (label.length == 2) {
            label = " $label "
        }
        textView.text = label
        textView.typeface = dosisFont
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        textView.setTextColor(Color.rgb(255, 255, 255))
        textView.includeFontPadding = false
        textView.setPadding(20, 20, 20, 20)
        textView.setBackgroundResource(R.drawable.button2)
        val lp = FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT)
        lp.setMargins(10, 10, 0, 0)
        textView.layoutParams = lp
        textView.gravity = Gravity.CENTER
        textView.setOnClickListener { returnTargetWord(it as TextView) }
        layout.addView(textView)
        if (animate) {
            YoYo.with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .playOn(textView)
        }
    }

    /**
     * Each tile's text is trimmed, which strips the label padding, then joined with no separator,
     * so "  a  " and " is " give "ais".
     */
    private val targetAnswer: String
        get() {
            var result = ""
            for (i in 0 until targetContainer.childCount) {
                val child = targetContainer.getChildAt(i)
                if (child is TextView) {
                    result += child.text.trim()
                }
            }
            return result
        }

    private fun exitForm() {
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> exitForm()
            R.id.btnListen -> {
                // Plays the lowercased audioName as an mp3 from the expression_sounds assets
                // folder.
                val name = data[questionIndex].audioName
                playSound(this, name, "expression_sounds")
            }
            R.id.btn_clear -> {
                if (!isAnswered) {
                    // Feedback is visible only after a full answer, so it is hidden only when the
                    // source was empty. All source tiles then reappear from words.
                    if (isSourceEmpty()) hideInfoText()
                    textEmptyTarget.visibility = View.VISIBLE
                    targetContainer.removeAllViews()
                    populateSourceWords()
                }
            }
            R.id.btn_next -> advanceQuestion()
            // The result panel's button closes the form on both pass and fail.
            R.id.btnCourseNext -> finish()
        }
    }

    /**
     * Returns true when no source tile is visible, meaning every word has been placed. It also
     * returns true for an empty container.
     */
    private fun isSourceEmpty(): Boolean {
        for (i in 0 until sourceContainer.childCount) {
            val child = sourceContainer.getChildAt(i)
            if (child is TextView && child.visibility == View.VISIBLE) {
                return false
            }
        }
        return true
    }

    // Banner ad; hidden again when it fails to load or set up
    private fun initAds() {
        try {
            val container = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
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
            container.addView(adView)
            val request = AdRequest.Builder().build()
            // The unit id and ad size are set before loadAd, which the ads library requires.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(request)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun highlightCorrectWords() {
        for (i in 0 until targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView && child.visibility == View.VISIBLE) {
                child.setBackgroundResource(R.drawable.button4)
            }
        }
    }

    private fun highlightWrongWords() {
        for (i in 0 until targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView && child.visibility == View.VISIBLE) {
                child.setBackgroundResource(R.drawable.button3)
            }
        }
    }

    /**
     * Marks the label as shown before the 700 ms bounce-in, so the next tile tap knows to hide it.
     */
    private fun showInfoText() {
        text_info.visibility = View.VISIBLE
        isInfoShown = true
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(text_info)
    }

    /**
     * Leaves visibility unchanged. The label slides out in 400 ms, and when the animation ends,
     * ClearInfoRunnable is posted to a Handler on the calling thread's looper to empty it.
     */
    private fun hideInfoText() {
        isInfoShown = false
        YoYo.with(Techniques.SlideOutLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(400)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    Handler().post(ClearInfoRunnable(this@ExpressionBuilderForm))
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            .playOn(text_info)
    }

    /**
     * Does nothing until the question is answered. With 5 expressions, answering index 4 raises
     * questionIndex to 5, and since 5 > 4 the pass panel shows.
     */
    private fun advanceQuestion() {
        if (!isAnswered) return
        questionIndex++
        if (questionIndex > data.size - 1) {
            showResult(true)
        } else {
            loadNextQuestion()
        }
    }

    /**
     * openFd works only for assets stored uncompressed. The descriptor is closed right after
     * setDataSource, because the player keeps its own reference to the data. Any failure, such as
     * a missing file, is silently skipped and nothing plays.
     */
    fun playSound(context: Context, fileName: String, folder: String) {
        try {
            val afd = context.assets.openFd("$folder/${fileName.lowercase(Locale.ROOT)}.mp3")
            val startOffset = afd.startOffset
            // Despite its name, this holds the asset's length, which is what the third argument of
            // setDataSource expects.
            val endOffset = afd.length
            val player = MediaPlayer()
            mediaPlayer = player
            try {
                player.setDataSource(afd.fileDescriptor, startOffset, endOffset)
            } finally {
                afd.close()
            }
            mediaPlayer?.prepare()
            mediaPlayer?.start()
            // When playback finishes, the player releases itself and clears the field.
            mediaPlayer?.setOnCompletionListener { mp ->
                try {
                    mp.release()
                    mediaPlayer = null
                } catch (ignored: Exception) {
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Removes all source tiles and recreates every word as a visible tile, which also undoes any
     * hidden state.
     */
    private fun populateSourceWords() {
        sourceContainer.removeAllViews()
        for (word in words) {
            addSourceWordView(word, sourceContainer)
        }
    }

    override fun onPause() {
        super.onPause()
        // The banner pauses and resumes with the activity, and onDestroy destroys it.
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        try {
            adView?.resume()
        } catch (ignored: Exception) {
        }
    }
}
