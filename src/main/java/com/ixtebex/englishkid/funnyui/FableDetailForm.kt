/*
 * Shows one story or info entry chosen by intent extras: the text comes from bundled assets, and
 * the picture comes from local assets or, for library 7, from the network. An mp3 for the same id
 * can be streamed. One MediaPlayer is created in onCreate and lives until onDestroy.
 * togglePlayback flips the shared stopped flag; on the first start it sets the source and prepares
 * asynchronously, and after that it only resumes or pauses. onMediaPrepared and startPlayback
 * begin playback and start a ticker that moves the seek bar every 100 ms, while user drags on the
 * seek bar seek the player. A banner ad is added unless the user's preferences hide ads.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import com.bumptech.glide.request.RequestOptions
import com.ixtebex.englishkid.R
import java.lang.reflect.Method
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class FableDetailForm : AppCompatActivity(), View.OnClickListener {
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Starts true so that the first tap on the play button flips it to false and begins loading.
     */
    private var stopped = true
    private var preparing = false // avoids re-preparing when resuming

    private var adView: AdView? = null
    private lateinit var loadingText: TextView

    // Content, audio and other UI / state variables
    private lateinit var contentText: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var playButton: ImageButton
    private lateinit var progressBar: ProgressBar
    private val handler = Handler()
    /**
     * Player position and length in milliseconds, copied from MediaPlayer, which reports them as
     * Int.
     */
    private var currentPosition = 0.0
    private var duration = 0.0
    /**
     * Set once startPlayback has sized the seek bar from the track duration, so that sizing is not
     * repeated on later resumes.
     */
    private var seekBarInitialized = false

    private var fileId: String = ""
    private var libraryId = 0

    /**
     * Picks the remote folder for the audio and library 7 images; libraries 1, 2 and 3 share one
     * folder, and any other id yields an empty base, so the stream URL is just the file name.
     */
    private fun getBaseUrl(): String = when (libraryId) {
        7 -> "https://media.example/e4k_moral_stories/"
        1,
        2,
        3 -> "https://media.example/fables/"
        4 -> "https://media.example/dictionary_info/"
        else -> ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_fable_detail)

        // get fileID/title/lib id
        fileId = (intent.extras!!["fileID"] as String)
        libraryId = intent.extras!!.getInt("library_id")

        // font
        run {
            val form_title = findViewById<View>(R.id.form_title) as TextView
            val boldFont = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
            form_title.typeface = boldFont
            findViewById<TextView>(R.id.form_title).text = intent.extras!!.getString("title")
        }

        (findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)

        contentText = findViewById(R.id.txtContent)
        val regularFont = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
        contentText.typeface = regularFont
        // seekbar and player
        seekBar = findViewById<View>(R.id.seekBar) as SeekBar
        playButton = findViewById(R.id.btnPlay)
        progressBar = findViewById(R.id.progress)
        progressBar.visibility = View.INVISIBLE

        playButton.tag = 0
        playButton.setOnClickListener(this)

        loadingText = findViewById(R.id.txtLoading)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek the player; programmatic progress updates from the
                // ticker arrive with fromUser false and so do not seek back into the stream.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer!!.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Clear loading initially
        loadingText.text = ""

        // Ensure a MediaPlayer instance exists (will be kept until the Activity is destroyed)
        ensureMediaPlayer()

        // Load content from assets/storage depending on library id
        loadContent()

        // Remembers the opened entry as last visited, but only for the dictionary (4) and moral
        // story (7) libraries.
        if (libraryId == 4) {
            UserPrefs.setLastVisitedIdList(this, fileId)
        } else if (libraryId == 7) {
            UserPrefs.setLastVisitedMoralStory(this, fileId)
        }

        // show ADs
        if (UserPrefs.getHideAds(this@FableDetailForm) == 0) {
            initAds()
        }

    }

    private fun initAds() {
        try {
            val adContainerMain = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            // The listener keeps the banner visible on success and collapses it with GONE on
            // failure, so a failed load takes no space in the layout.
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }
            }
            adView!!.setVisibility(View.VISIBLE)
            adContainerMain.addView(adView)
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView!!.adSize = AppUtils.getAdSize(this)
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        } catch (ex: Exception) {
            adView?.setVisibility(View.GONE)
        }
    }

    private fun loadContent() {
        // Each library maps to its own assets folder, with the file named by fileId, for example
        // library 2 with id "a1" reads data/johny/a1.txt; unknown ids show empty text.
        val content: String = when (libraryId) {
            1 -> AppUtils.readAssetText(this, "data/fables/$fileId.txt")
            2 -> AppUtils.readAssetText(this, "data/johny/$fileId.txt")
            3 -> AppUtils.readAssetText(this, "data/countries/$fileId.txt")
            4 -> AppUtils.readAssetText(this, "data/dictionary_info/$fileId.txt")
            7 -> AppUtils.readAssetText(this, "data/moral_stories/$fileId.txt")
            else -> ""
        }

        contentText.text = content

        if (libraryId != 7) {
            val img = findViewById<View>(R.id.imgImage) as ImageView
            // Non-moral-story entries need an imageName extra naming a local image, which is
            // loaded at 250 by 250.
            val img_path = intent.extras!!["imageName"] as String
            // sized
            AppUtils.loadImage(this, img, img_path, 250, 250)
        } else {
            // image, requested with a User-Agent header
            val imageUrl = GlideUrl(
                getBaseUrl() + fileId + ".png",
                LazyHeaders.Builder().addHeader("User-Agent", "Mozilla/5.0").build()
            )
            // The loading drawable serves both as placeholder and as error image, and the remote
            // png is resized to 270 by 270.
            val options = RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .override(270, 270)
            ImageLoader.with(this).load(imageUrl).apply(options).into(findViewById<ImageView>(R.id.imgImage))
        }

    }

    private fun togglePlayback() {

        // The network check runs before stopped is flipped, so an offline tap leaves the play
        // state unchanged.
        if (!AppUtils.isNetworkAvailable(this)) {
            AppUtils.showInfoDialog(this, "Internet unavailable!", 200)
            return
        }

        // Trace: tap 1 sets stopped false and starts preparing; tap 2, even during loading, sets
        // it true and pauses; tap 3 sets it false again, and because preparing is still true it
        // resumes.
        stopped = !stopped

        if (!stopped) {
            try {
                // preparing is reset only when setting the source fails, so the data source is set
                // and prepared once per player; later taps only resume or pause the same stream.
                if (!preparing) {
                    preparing = true  // mark as preparing

                    // Configure MediaPlayer audio attributes
                    configureAudioAttributes()

                    // start async loading, then call startPlayback() inside onPrepared()

                    // Prefer setDataSource(Context, Uri, Map<String,String>) to supply User-Agent.
                    // Build the Uri from string
                    val uri = Uri.parse(getBaseUrl() + fileId + ".mp3")

                    // Prepare headers map for user-agent
                    val headers = HashMap<String, String>()
                    headers["User-Agent"] = "Mozilla/5.0"

                    // Call the Context + Uri + headers variant via reflection
                    val m: Method = mediaPlayer!!.javaClass.getMethod(
                        "setDataSource",
                        Context::class.java,
                        Uri::class.java,
                        MutableMap::class.java
                    )
                    // The method is looked up by its parameter types (Context, Uri,
                    // java.util.Map), and invoke passes the headers map so the stream request
                    // carries the User-Agent header; failures, including ones wrapped by invoke,
                    // land in the catch below.
                    m.invoke(mediaPlayer, this@FableDetailForm, uri, headers)

                    mediaPlayer?.setOnPreparedListener { mp -> onMediaPrepared(mp) }
                    // prepareAsync returns at once; onMediaPrepared runs when the stream is ready.
                    mediaPlayer?.prepareAsync()

                    // show loading text
                    loadingText.text = "Loading..."
                } else {
                    // if already prepared and you resume, just start
                    playButton.setImageResource(R.drawable.stopit)
                    startPlayback()
                }
            } catch (e: Exception) {
                loadingText.text = ""
                // Clearing preparing and resetting the player returns it to its idle state, so the
                // next tap sets the data source again from the start.
                preparing = false
                stopped = true
                mediaPlayer?.reset()
                playButton.setImageResource(R.drawable.playit)
                AppUtils.showInfoDialog(this, "Audio unavailable!", 200)
            }
        } else {
            playButton.setImageResource(R.drawable.playit)
            pausePlayback()
        }
    }

    private fun onMediaPrepared(mp: MediaPlayer) {
        // called when async prepare finished
        loadingText.text = ""
        // The user may have tapped stop while the stream was loading; in that case the track stays
        // unplayed and only the icon is restored.
        if (stopped) {
            playButton.setImageResource(R.drawable.playit)
            return
        }
        playButton.setImageResource(R.drawable.stopit)

        // start playing once prepared
        startPlayback()
    }

    private fun startPlayback() {
        playButton.setImageResource(R.drawable.stopit)
        // Normally a no-op, since onCreate already created the player.
        ensureMediaPlayer()
        mediaPlayer!!.start()

        duration = mediaPlayer!!.duration.toDouble()
        currentPosition = mediaPlayer!!.currentPosition.toDouble()

        if (!seekBarInitialized) {
            // The seek bar works in milliseconds, so a 90 000 ms track gives a max of 90000 and
            // progress equals the player position.
            seekBar.max = duration.toInt()
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (mediaPlayer != null && fromUser) {
                        mediaPlayer!!.seekTo(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            seekBarInitialized = true
        }
        seekBar.isEnabled = true
        seekBar.progress = currentPosition.toInt()
        // The ticker keeps rescheduling itself, so playback progress keeps reaching the seek bar
        // after this single post.
        handler.postDelayed(progressUpdater, 100)
    }

    private fun pausePlayback() {
        mediaPlayer?.pause()
    }

    // Moves the seek bar along with playback every 100 ms while a player exists
    private inner class ProgressTicker : Runnable {
        override fun run() {
            // After onDestroy sets the player to null, the ticker stops posting itself, which ends
            // the loop.
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer!!.currentPosition.toDouble()
                seekBar.progress = currentPosition.toInt()
                // The Handler was built with no Looper argument, so it uses the looper of the
                // thread that created the Activity, and these updates run on that thread.
                handler.postDelayed(this, 100)
            }
        }
    }

    private val progressUpdater = ProgressTicker()

    override fun onClick(v: View) {
        val id = v.id
        // Both the back button and its surrounding layout close the screen.
        if (id == R.id.backbutton || id == R.id.relBack) {
            finish()
            return
        } else if (id == R.id.btnPlay) {
            togglePlayback()
            return
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun configureAudioAttributes() {
        // modern attributes
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        // Called both when the player is created and before each source is set, and does nothing
        // while mediaPlayer is null.
        mediaPlayer?.setAudioAttributes(attrs)
    }

    // Ensure mediaPlayer exists and is configured
    private fun ensureMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer().apply {
                // Looping makes the track restart from the beginning when it ends, so playback
                // continues until the user pauses it.
                isLooping = true
            }
            configureAudioAttributes()
        }
    }

    // release when Activity is destroyed (not when app goes to background)
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()

        try {
            if (mediaPlayer != null) {
                // stop is called only while playing; release frees the player in any state.
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                }
                mediaPlayer!!.release()
                // Nulling the field also stops the progress ticker from rescheduling itself and
                // lets the seek bar listener ignore any later drags.
                mediaPlayer = null;
            }

        } catch (e: java.lang.Exception) {
        }

    }
}
