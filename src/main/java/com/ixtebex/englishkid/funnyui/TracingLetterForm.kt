/*
 * An activity for tracing letters: it shows one upper and lowercase letter pair at a time as large
 * pale text on a custom view, and the child draws over it with a finger. Next and Prev step
 * through the alphabet with wraparound, clearing the traced strokes and setting the view's letter
 * text. Listen plays audio keyed by the lowercase letter, and the stored score is shown on create.
 * A banner ad is built only when the hide-ads preference is 0. LetterView collects touch points
 * into one Path that is redrawn on every invalidate.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.media.MediaPlayer
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.rate.AppUtils
import ads.rate.UserPrefs

class TracingLetterForm : AppCompatActivity(), View.OnClickListener {
    private val letters: Array<String> =
        arrayOf(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
        )
    /**
     * Current position in letters, kept within 0..25 by the wraparound in onClick; starting at 0
     * makes the first screen show "A a".
     */
    private var index: Int = 0

    private lateinit var player: MediaPlayer
    private lateinit var letterView: LetterView
    /**
     * Nullable because the banner exists only when ads are not hidden; onDestroy uses a safe call
     * for that reason.
     */
    private var adView: AdView? = null

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Builds the banner in code and adds it to the container; the listener hides it on a failed
     * load and shows it on success, and either caught error hides it if it was already created.
     */
    private fun loadAd() {
        try {
            val adContainerView =
                findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }

                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }
            }
            )
            adView!!.setVisibility(View.VISIBLE)
            adContainerView.addView(adView)

            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        } catch (ex: Exception) {
            if (adView != null) adView!!.setVisibility(View.GONE)
        }
    }

    override fun onClick(view: View?) {
        if(view?.id == R.id.btnListen)
        {
            player = MediaPlayer()
            // The lowercase letter is the audio key, for example index 1 gives "b".
            var wordpronounce = letters[index].lowercase()
            AppUtils.playAudio(this, wordpronounce, player)
        }
        else if(view?.id == R.id.btnClearTrace)
        {
            letterView.clearPath()
        }
        else if(view?.id == R.id.btnNext || view?.id == R.id.btnPrev)
        {
            // Worked example: Next at index 25 gives 26, which wraps to 0; Prev at index 0 gives
            // -1, which wraps to 25.
            if(view.id == R.id.btnNext) {index++}
            else {index--}

            // wrap around at both ends of the alphabet
            if(index >= letters.size)
                index = 0;
            if(index <= -1)
                index = letters.size - 1;

            // Clearing first stops strokes from the old letter staying on screen; the redraw that
            // clearPath requests runs after this handler returns, so it also picks up the new
            // text.
            letterView.clearPath()

            letterView.letter = "${letters[index].uppercase()} ${letters[index].lowercase()}"
        }
        else if(view?.id == R.id.backbutton || view?.id == R.id.relBack)
        {
            finish()
        }

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_tracingletter)

        // The cast needs the layout to declare a LetterView under this id.
        letterView = findViewById<View>(R.id.letterView) as LetterView
        letterView.letter = "${letters[index].uppercase()} ${letters[index].lowercase()}"

        val imgbtnBack: ImageButton = findViewById(R.id.backbutton)
        imgbtnBack.setOnClickListener(this)

        val relLayOut: RelativeLayout = findViewById(R.id.relBack)
        relLayOut.setOnClickListener(this)

        val btnClearTrace: Button = findViewById(R.id.btnClearTrace)
        btnClearTrace.setOnClickListener(this)

        val btnNext: Button = findViewById(R.id.btnNext)
        btnNext.setOnClickListener(this)

        val btnPrev: Button = findViewById(R.id.btnPrev)
        btnPrev.setOnClickListener(this)

        val btnListen: ImageButton = findViewById(R.id.btnListen)
        btnListen.setOnClickListener(this)

        var scoreNum = findViewById<TextView>(R.id.score)
        scoreNum.text = UserPrefs.getScore(this).toString()

        if (UserPrefs.getHideAds(this) == 0)
            loadAd()
    }

    /**
     * A nested class rather than an inner one, with the (Context, AttributeSet) constructor, so it
     * can be inflated from the layout XML.
     */
    class LetterView(
        context: Context, attrs: AttributeSet
    ) : View(context, attrs) {

        /**
         * Holds every stroke since the last clear; each ACTION_DOWN starts a new subpath within
         * it.
         */
        private val path = Path()
        var letter: String = "A a"

        private val paint: Paint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 20f
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
        }

        fun clearPath()
        {
            try {
                path.reset()
                invalidate()
            }catch (ex: Exception) {

            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            try {
                // A separate local paint for the guide text, centered horizontally with its
                // baseline 100 px below the view's center; the text is drawn before the path so
                // the strokes appear on top.
                var paint = Paint();
                paint.setTextSize(600f); //<<< Here you decide Font Size

                paint.textAlign = Paint.Align.CENTER
                paint.setColor(Color.parseColor("#DCF8FF")); //<<< Here you decide color

                val xPos: Float = width / 2f
                val yPos: Float = height / 2f
                canvas!!.drawText(letter, xPos, (yPos + 100), paint);

                this.paint.setColor(Color.BLUE);
                canvas!!.drawPath(path, this.paint)
            }
            catch (ex: Exception)
            {

            }
        }

        /**
         * Returning true for ACTION_DOWN keeps the following ACTION_MOVE events coming to this
         * view; other actions, such as lifting the finger, go to the default handling and add
         * nothing to the path.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
                else -> return super.onTouchEvent(event)
            }

            invalidate()
            return true
        }
    }

}
