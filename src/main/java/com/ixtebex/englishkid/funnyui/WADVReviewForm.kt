/*
 * An activity for reviewing a word: it fills a card from Intent extras with the word as title and
 * text, a translation picked by the user's language, a remote image and a definition. The Listen
 * button streams a remote mp3 named by an extra. The playing flag and the button image block
 * overlapping playback until the completion or error callback releases the player. Back, the back
 * area and Continue all finish the activity. onCreate sets fonts and click handlers before
 * populateViews fills the content, then loads a banner ad only when the hide-ads preference is 0.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs

class WADVReviewForm : AppCompatActivity(), View.OnClickListener {

    private var adView: AdView? = null
    private lateinit var listenButton: ImageButton
    /**
     * Stays at "en" until onCreate reads the preference; it only picks the Continue label, while
     * populateViews reads the language again itself.
     */
    private var language = "en"
    /**
     * True from just before prepareAsync until the completion or error callback, so playAudio
     * returns early in that window.
     */
    private var playing = false

    private val boldTypeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private val regularTypeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)

    /**
     * Splits on "&" and then "=", comparing names without regard to case; for example
     * "en=cat&fr=chat" with "FR" returns "chat", and when no name matches it returns "".
     */
    private fun getQueryParam(query: String, paramName: String): String {
        val nameValuePairs = query.split("&")
        for (nvp in nameValuePairs) {
            val pair = nvp.split("=")
            if (pair[0].equals(paramName, ignoreCase = true)) {
                return pair[1]
            }
        }
        return ""
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    private fun loadAd() {
        try {
            val adContainerView =
                findViewById<LinearLayout>(R.id.adViewContainerMain)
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

    private fun populateViews() {
        var formTitle = intent.getStringExtra("wadv_word")
        findViewById<TextView>(R.id.form_title).text = formTitle

        var txtWord = intent.getStringExtra("wadv_word")
        findViewById<TextView>(R.id.txtWord).text = txtWord

        var txtTranslation = intent.getStringExtra("wadv_translation")
        // The translation extra holds name=value pairs keyed by language code and must be present,
        // because of the non-null assertion.
        findViewById<TextView>(R.id.txtTranslation).text = getQueryParam(txtTranslation!!, UserPrefs.getLanguage(this))

        var imgPath = intent.getStringExtra("wadv_image")!!
        // The image extra is a bare file name; ".png" is appended and the request carries a
        // User-Agent header.
        var imgUrl = "https://media.example/e4k_wadv/" + imgPath + ".png"
        var mGlideUrl = GlideUrl(imgUrl,
            LazyHeaders.Builder()
                .addHeader("User-Agent", "Mozilla/5.0") //you could add or remove header values here
                .build()
        )
        // The loading drawable serves as both placeholder and error image, and the picture is
        // resized to 270 by 270.
        var imgPicture = findViewById<ImageView>(R.id.imgPicture)
        ImageLoader.with(this)
            .load(mGlideUrl)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .override(270, 270)
            )
            .into(imgPicture)

        var txtDefinition = intent.getStringExtra("wadv_definition")!!
        findViewById<TextView>(R.id.txtDefinition).text = txtDefinition
    }

    private fun playAudio(audio:String) {
        if (playing) {
            return  // ignore repeated clicks while playing
        }
        // A new player is made for each playback and released in the completion or error callback.
        val player = MediaPlayer()
        val uri = Uri.parse(audio)
        // setDataSource with request headers is called through reflection
        val localMediaPlayer: Any = player
        // setDataSource(Context, Uri, Map) is looked up by reflection so that a header map with a
        // User-Agent goes along with the stream request.
        localMediaPlayer.javaClass.getMethod(
            "setDataSource",
            Context::class.java, Uri::class.java, MutableMap::class.java
        )
            .invoke(localMediaPlayer, this, uri, HashMap<String, String?>().apply {
                this.put("User-Agent", "Mozilla/5.0")
            })
        // The button image and the flag change before the asynchronous prepare, so taps during
        // buffering are ignored too.
        listenButton.setImageResource(R.drawable.pronounce_disabled)
        playing = true
        // Each lambda passes the captured player and the callback's argument, which are the same
        // instance.
        player.setOnPreparedListener { startPlayback(player, it) }
        player.setOnCompletionListener { onPlaybackCompleted(player, it) }
        player.setOnErrorListener { mp, what, extra -> onPlaybackError(player,mp, what, extra) }
        player.prepareAsync()
    }

    private fun startPlayback(mediaPlayer: MediaPlayer, player: MediaPlayer) {
        mediaPlayer.start()
    }

    private fun onPlaybackCompleted(mediaPlayer: MediaPlayer, player: MediaPlayer) {
        playing = false
        listenButton.setImageResource(R.drawable.pronounce)
        mediaPlayer.release()
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not call the completion
     * listener afterwards; that is why this callback does its own reset and release.
     */
    private fun onPlaybackError(mediaPlayer: MediaPlayer, player: MediaPlayer, what: Int, extra: Int): Boolean {
        playing = false
        listenButton.setImageResource(R.drawable.pronounce)
        mediaPlayer.release()
        return true
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.backbutton,R.id.btnContinue,R.id.relBack -> {
                finish()
            }
            R.id.btnListen -> {
                playAudio("https://media.example/e4k_wadv/" + intent.getStringExtra("wadv_audio") + ".mp3")
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_wadv_review)
        AppUtils.setupActivity(this)
        language = UserPrefs.getLanguage(this)
        findViewById<TextView>(R.id.form_title).setTypeface(boldTypeface)
        findViewById<Button>(R.id.btnContinue).setTypeface(boldTypeface)
        findViewById<TextView>(R.id.txtWord).setTypeface(boldTypeface)
        findViewById<TextView>(R.id.txtTranslation).setTypeface(boldTypeface)
        findViewById<TextView>(R.id.txtDefinition).setTypeface(regularTypeface)
        listenButton = findViewById<ImageButton>(R.id.btnListen)
        listenButton.setOnClickListener(this)
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        // The Continue label comes from the language read just above.
        findViewById<Button>(R.id.btnContinue).text = AppUtils.getContinueText(language)
        populateViews()
        if (UserPrefs.getHideAds(this) == 0)
            loadAd()
    }
}
