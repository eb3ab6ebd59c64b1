/*
 * Shows the speaking phrases for one topic, read from an asset text file, and streams a phrase's
 * audio from a remote URL when its row is tapped. onCreate reads the title and topic id from the
 * launching intent. setupList then parses the asset into SpeakingPhrase items, and PhraseAdapter
 * renders each with a translation picked by the saved language. A tap goes through
 * itemClickListener and onItemClicked to playPhrase, which drives a MediaPlayer whose callbacks
 * update a shared loading flag, the item's loading mark and a status overlay. One playback runs at
 * a time, and tapping the overlay cancels it.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.ixtebex.englishkid.R
import java.io.BufferedReader
import java.io.InputStreamReader
import app.lesson.model.UiStrings
import ads.rate.AppUtils
import ads.rate.UserPrefs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * The activity is its own click listener for the back controls and the loading overlay; phrase
 * rows use itemClickListener instead.
 */
class SpeakingPhrasesForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Parsed entries in file order; list positions match row positions, so the playback callbacks
     * index this list by row position.
     */
    private var phrases: ArrayList<SpeakingPhrase?>? = null
    private lateinit var listView: ListView
    private var topicId: String? = null
    /**
     * Player created by the latest playPhrase call; it is released on an overlay tap or in
     * onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set at the start of playPhrase and cleared on completion, error, setup failure or cancel;
     * while it is set, further phrase taps are ignored.
     */
    private var loading = false
    private var adView: AdView? = null
    private var adapter: PhraseAdapter? = null
    private lateinit var loadingLayout: RelativeLayout
    private lateinit var loadingText: TextView
    /**
     * Row position of the phrase being played, kept so that tapping the overlay can clear that
     * row's highlight.
     */
    private var loadingIndex = 0

    /**
     * Language code from UserPrefs; translationFor uses it to choose which translation each row
     * shows.
     */
    private var language = ""

    /**
     * One entry of the topic file: either a phrase with id, text and translations, or a header
     * line with an empty id, no translations and its text shown as a label.
     */
    private class SpeakingPhrase(
        val phraseID: String,
        val phrase: String,
        val translation: UiStrings?
    ) {
        var loading = false // dùng để đổi màu kkhi đang được phát
        var index = -1 // vị trí trong danh sách
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_speaking_phrases)
        getWindow().setStatusBarColor(Color.parseColor("#054D68"))

        language = UserPrefs.getLanguage(this)

        val txtTitle = findViewById<View>(R.id.txtTitle) as TextView
        txtTitle.text = getIntent().getExtras()!!.getString("title")
        // topicId names both the asset file that setupList reads and the remote folder and file
        // prefix that playPhrase uses; getExtras()!! throws if the activity was started without
        // extras.
        topicId = getIntent().getExtras()!!.getString("topic_id")

        this.listView = findViewById<ListView>(R.id.lstList)

        findViewById<View>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.imgBack).setOnClickListener(this)

        loadingLayout = findViewById<RelativeLayout>(R.id.relLoading)
        // The overlay starts hidden; playPhrase shows it, and tapping it cancels playback through
        // onClick.
        loadingLayout.setVisibility(View.INVISIBLE)
        loadingLayout.setOnClickListener(this)

        this.loadingText = findViewById<TextView>(R.id.txtLoading)

        this.setupList()

        // Ads are set up only when the saved hide-ads value is 0.
        if (UserPrefs.getHideAds(this) == 0) this.setupAds()
    }

    protected override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()

        // A player that is still playing is stopped. The player is released and the reference is
        // dropped either way.
        if (this.mediaPlayer == null) return
        try {
            if (this.mediaPlayer?.isPlaying == true) {
                this.mediaPlayer?.stop()
            }
            this.mediaPlayer?.release()
            this.mediaPlayer = null
        } catch (ex: Exception) {
        }
    }

    /**
     * Builds a banner AdView, adds it to the container and starts loading it; the listener shows
     * it on success and hides it on failure. Any exception, including a missing ads class, leaves
     * the view hidden instead of crashing the screen.
     */
    private fun setupAds() {
        try {
            val layout = findViewById<View>(R.id.adViewContainer) as LinearLayout

            this.adView = AdView(this)
            this.adView?.setAdUnitId(AppUtils.getAdUnitId())
            val adListener: AdListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView?.setVisibility(View.VISIBLE)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView?.setVisibility(View.GONE)
                }
            }
            this.adView?.setAdListener(adListener)
            this.adView?.setVisibility(View.VISIBLE)

            layout.addView(adView)

            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd is called.
            this.adView?.setAdSize(AppUtils.getAdSize(this))
            this.adView?.loadAd(adRequest)
        } catch (exx: NoClassDefFoundError) {
            // no add
            this.adView?.setVisibility(View.GONE)
        } catch (ex: Exception) {
            // we don't care else
            this.adView?.setVisibility(View.GONE)
        }
    }

    private fun setupList() {
        // Reads speaking/<topicId>.txt from the assets. For example, topic t1 reads
        // speaking/t1.txt. The !! below throws if readPhrases returned null.
        this.phrases = this.readPhrases(this, "speaking/" + this.topicId + ".txt")

        adapter = PhraseAdapter(this, R.layout.row_speaking_phrase, this.phrases!!)
        this.listView.setAdapter(adapter)
    }

    /**
     * An inner class, so it can reach the activity's language, itemClickListener and
     * getSystemService.
     */
    private inner class PhraseAdapter(
        context: Context,
        @LayoutRes rowViewResource: Int,
        private val items: ArrayList<SpeakingPhrase?>
    ) : ArrayAdapter<SpeakingPhrase?>(context, rowViewResource, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: ContentViewHolder
            // A row is inflated only when there is no view to reuse. Its child views are cached in
            // a ContentViewHolder stored as the row tag, and the click listener is attached once
            // here.
            if (convertView == null) {
                val inflater =
                    (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                convertView = inflater.inflate(R.layout.row_speaking_phrase, null)
                holder = ContentViewHolder()
                holder.phraseView = convertView!!.findViewById<View>(R.id.txtPhrase) as TextView?
                holder.translationView =
                    convertView.findViewById<View>(R.id.txtPhraseTranslation) as TextView?
                holder.labelView = convertView.findViewById<View>(R.id.txtLabel) as TextView?
                holder.layoutView = convertView.findViewById<View>(R.id.relPhrase) as RelativeLayout?
                holder.layoutView?.setOnClickListener(itemClickListener)
                convertView.setTag(holder)
            } else {
                holder = convertView.getTag() as ContentViewHolder
            }

            val item = this.items.get(position)!!
            // Stores the position on the item so that onItemClicked can hand it to playPhrase
            // without searching the list.
            item.index = position
            // The first branch fills and shows the tappable phrase layout and hides the label; the
            // other branch hides the layout and shows the text as a header label.
            if (item.phraseID !== "") {
                holder.layoutView!!.visibility = View.VISIBLE
                holder.labelView!!.visibility = View.INVISIBLE
                // The item itself is the layout's tag; onItemClicked reads it back to get the
                // phrase id and index.
                holder.layoutView!!.tag = item
                holder.phraseView?.text = item.phrase
                val translation: String? = translationFor(language, item.translation)
                holder.translationView?.text = translation
                holder.translationView?.visibility = View.VISIBLE
                // translationFor returns empty text for a null translation or an unlisted
                // language, and that hides the translation line.
                if (translation.equals("")) {
                    holder.translationView?.visibility = View.GONE
                }

                // The default background is set first because rows are reused. Without it, a
                // recycled row could keep another item's active background.
                holder.layoutView?.setBackgroundResource(R.drawable.bgr_speaking_phrase)
                if (item.loading) {
                    holder.layoutView?.setBackgroundResource(R.drawable.bgr_speaking_phrase_active)
                }
            } else {
                holder.layoutView?.visibility = View.INVISIBLE
                holder.labelView!!.visibility = View.VISIBLE
                holder.labelView!!.text = item.phrase
            }

            return convertView
        }
    }

    /**
     * Caches a row's child views so that getView does not look them up again on each bind.
     */
    private class ContentViewHolder {
        var phraseView: TextView? = null
        var translationView: TextView? = null
        var labelView: TextView? = null
        var layoutView: RelativeLayout? = null
    }

    /**
     * One listener instance is shared by every inflated phrase row; it forwards the tapped view to
     * onItemClicked.
     */
    private val itemClickListener: View.OnClickListener =
        View.OnClickListener { v: View? -> onItemClicked(this@SpeakingPhrasesForm, v) }

    /**
     * Builds the file name as <topicId>.<phraseID>.mp3 and plays it for the row's stored index.
     * For example, topic t1 and id 5 give t1.5.mp3.
     */
    private fun onItemClicked(form: SpeakingPhrasesForm, v: View?) {
        val field = (v?.tag) as SpeakingPhrase
        val fileName = form.topicId + "." + field.phraseID + ".mp3"
        val index = (v?.tag as SpeakingPhrase).index
        form.playPhrase(fileName, index)
    }

    /**
     * Starts streaming one phrase. If another is loading, the call returns at once. Otherwise it
     * marks the item active, shows the overlay as loading and prepares a new MediaPlayer
     * asynchronously; the callbacks later switch the overlay to playing, or reset the state on
     * completion or error.
     */
    private fun playPhrase(fileName: String, index: Int) {
        try {
            if (this.loading) return
            this.loading = true
            this.loadingIndex = index // loading dong bo voi item

            this.loadingText.text = "Loading..."
            this.loadingLayout.setBackgroundColor(Color.parseColor("#185CE4"))
            this.loadingLayout.setVisibility(View.VISIBLE)

            // Marking the item and refreshing the adapter redraws its row with the active
            // background.
            this.phrases!![index]!!.loading = true
            adapter!!.notifyDataSetChanged()

            this.mediaPlayer = MediaPlayer()
            val form = this
            val param = this.mediaPlayer!!
            param.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )

            val headers: MutableMap<String, String> = HashMap()
            headers.put("User-Agent", "Mozilla/5.0")
            // The path is <topicId>/<fileName>, so the topic id appears twice. For example, topic
            // t1 and id 5 end in /t1/t1.5.mp3.
            val uri = Uri.parse("https://media.example/speaking_us/" + this.topicId + "/" + fileName)

            // setDataSource(Context, Uri, Map) is looked up and invoked by reflection; this
            // overload passes the header map with the request.
            val setDataSourceMethod = param.javaClass.getMethod(
                "setDataSource",
                Context::class.java,
                Uri::class.java,
                MutableMap::class.java
            )
            setDataSourceMethod.invoke(param, this, uri, headers)

            param.setOnPreparedListener { mp: MediaPlayer -> onPlayerPrepared(form, mp) }
            // prepareAsync returns at once; onPlayerPrepared starts playback once the player is
            // ready.
            param.prepareAsync()
            param.setOnCompletionListener { mp: MediaPlayer -> onPlaybackCompleted(form, index, mp) }
            param.setOnErrorListener { mp: MediaPlayer, what: Int, extra: Int ->
                onPlaybackError(
                    form,
                    index,
                    mp,
                    what,
                    extra
                )
            }
        } catch (ex: Exception) {
            // A failure during setup undoes the loading flag, the item's mark and the overlay, so
            // the user can tap a phrase again.
            this.loading = false
            this.phrases!![index]!!.loading = false
            adapter!!.notifyDataSetChanged()
            this.loadingLayout.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Switches the overlay from the loading text and color to the playing ones, then starts the
     * prepared player.
     */
    private fun onPlayerPrepared(form: SpeakingPhrasesForm, mp: MediaPlayer) {
        form.loadingText.text = "Playing..."
        form.loadingLayout.setBackgroundColor(Color.parseColor("#0EBF29"))
        mp.start()
    }

    /**
     * Undoes everything playPhrase set for this index, releases the finished player and hides the
     * overlay.
     */
    private fun onPlaybackCompleted(form: SpeakingPhrasesForm, index: Int, mp: MediaPlayer) {
        form.loading = false
        mp.release()
        form.phrases!![index]!!.loading = false
        form.adapter!!.notifyDataSetChanged()
        form.loadingLayout.setVisibility(View.INVISIBLE)
    }

    /**
     * Resets the state as on completion, but the overlay stays visible in an error color with the
     * framework's error code until it is tapped. Returning true marks the error as handled, so the
     * player does not also call the completion listener.
     */
    private fun onPlaybackError(
        form: SpeakingPhrasesForm,
        index: Int,
        mp: MediaPlayer,
        what: Int,
        extra: Int
    ): Boolean {
        form.loading = false
        mp.release()
        form.phrases!![index]!!.loading = false
        form.adapter!!.notifyDataSetChanged()
        form.loadingLayout.setBackgroundColor(Color.parseColor("#D62E59"))
        form.loadingLayout.setVisibility(View.VISIBLE)
        form.loadingText.text = "Error (Code $what)"

        return true
    }

    /**
     * The back controls close the screen. Tapping the overlay hides it, releases the player, and
     * clears the loading flag and the highlight of the row at loadingIndex, so another phrase can
     * be played.
     */
    override fun onClick(view: View) {
        if ((view.id == R.id.imgBack) || (view.id == R.id.relBack)) {
            finish()
        } else if (view.id == R.id.relLoading) {
            try {
                loadingLayout.setVisibility(View.INVISIBLE)
                this.mediaPlayer?.release()
                this.mediaPlayer = null
                if (loadingIndex >= 0) {
                    this.loading = false
                    this.phrases!![loadingIndex]!!.loading = false
                    adapter!!.notifyDataSetChanged()
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Reads the asset line by line into SpeakingPhrase items. Blank lines and lines starting with
     * // are skipped. A line with a '|' becomes a phrase, and any other line becomes a header
     * entry with an empty id. Any exception, such as a missing asset, makes it return null.
     */
    private fun readPhrases(context: Context, filePath: String): ArrayList<SpeakingPhrase?>? {
        var reader: BufferedReader? = null
        try {
            val lines = ArrayList<SpeakingPhrase?>()
            val input = context.getAssets().open(filePath)
            reader = BufferedReader(InputStreamReader(input))

            var line: String?
            while ((reader.readLine().also { line = it }) != null) {
                if (!(line)!!.trim().startsWith("//") &&
                    ((line)!!.trim().length > 0)
                ) {
                    // A phrase line is id|phrase followed by fields at indexes 2 to 29, each
                    // written key=value. The kept value is the text after the first '=' and before
                    // any second one, trimmed, so " x = hola " gives "hola".
                    val parts = (line)!!.split("|")
                    var item: SpeakingPhrase
                    if (parts.size > 1) {
                        val phraseID: String = parts[0].trim()
                        val phrase: String = parts[1].trim()

                        // Each field index fills one UiStrings slot, which translationFor reads
                        // back by language code. For example, index 3 fills text8, which is
                        // returned for "fr".
                        val translation: UiStrings = UiStrings()
                        translation.text23 =
                            parts.get(2).trim().split("=".toRegex())[1].trim()
                        translation.text8 =
                            parts.get(3).trim().split("=".toRegex())[1].trim()
                        translation.text20 =
                            parts.get(4).trim().split("=".toRegex())[1].trim()
                        translation.text9 =
                            parts.get(5).trim().split("=".toRegex())[1].trim()
                        translation.text26 =
                            parts.get(6).trim().split("=".toRegex())[1].trim()
                        translation.text1 =
                            parts.get(7).trim().split("=".toRegex())[1].trim()
                        translation.text28 =
                            parts.get(8).trim().split("=".toRegex())[1].trim()
                        translation.text11 =
                            parts.get(9).trim().split("=".toRegex())[1].trim()
                        translation.text14 =
                            parts.get(10).trim().split("=".toRegex())[1].trim()
                        translation.text6 =
                            parts.get(11).trim().split("=".toRegex())[1].trim()
                        translation.text13 =
                            parts.get(12).trim().split("=".toRegex())[1].trim()
                        translation.text15 =
                            parts.get(13).trim().split("=".toRegex())[1].trim()
                        translation.text22 =
                            parts.get(14).trim().split("=".toRegex())[1].trim()
                        translation.text16 =
                            parts.get(15).trim().split("=".toRegex())[1].trim()
                        translation.text24 =
                            parts.get(16).trim().split("=".toRegex())[1].trim()
                        translation.text7 =
                            parts.get(17).trim().split("=".toRegex())[1].trim()
                        translation.text21 =
                            parts.get(18).trim().split("=".toRegex())[1].trim()
                        translation.text25 =
                            parts.get(19).trim().split("=".toRegex())[1].trim()
                        translation.text2 =
                            parts.get(20).trim().split("=".toRegex())[1].trim()
                        translation.text17 =
                            parts.get(21).trim().split("=".toRegex())[1].trim()
                        translation.text18 =
                            parts.get(22).trim().split("=".toRegex())[1].trim()
                        translation.text4 =
                            parts.get(23).trim().split("=".toRegex())[1].trim()
                        translation.text10 =
                            parts.get(24).trim().split("=".toRegex())[1].trim()
                        translation.text5 =
                            parts.get(25).trim().split("=".toRegex())[1].trim()
                        translation.text27 =
                            parts.get(26).trim().split("=".toRegex())[1].trim()
                        translation.text12 =
                            parts.get(27).trim().split("=".toRegex())[1].trim()
                        translation.text19 =
                            parts.get(28).trim().split("=".toRegex())[1].trim()
                        translation.text3 =
                            parts.get(29).trim().split("=".toRegex())[1].trim()
                        item = SpeakingPhrase(phraseID, phrase, translation)
                    } else {
                        item = SpeakingPhrase("", (line)!!.trim(), null)
                    }

                    lines.add(item)
                }
            }

            // The streams are closed here on success; the finally block closes the reader again,
            // which also covers the failure path.
            reader.close()
            input.close()

            return lines
        } catch (ex: Exception) {
        } finally {
            try {
                reader?.close()
            } catch (ex: Exception) {
            }
        }

        return null
    }

    /**
     * Returns the translation slot for a language code, or empty text when the translation is
     * null, the language is null or the code is not listed. For example, "de" returns text9, which
     * readPhrases fills from field 5.
     */
    fun translationFor(language: String?, translation: UiStrings?): String? {
        if (translation == null) return ""
        if (language != null) {
            when (language) {
                "ar" -> return translation.text1
                "bn" -> return translation.text2
                "cs" -> return translation.text4
                "da" -> return translation.text5
                "de" -> return translation.text9
                "es" -> return translation.text23
                "fi" -> return translation.text7
                "fr" -> return translation.text8
                "gr" -> return translation.text10
                "hi" -> return translation.text11
                "hu" -> return translation.text12
                "id" -> return translation.text13
                "it" -> return translation.text14
                "ja" -> return translation.text15
                "ko" -> return translation.text16
                "ms" -> return translation.text17
                "nb" -> return translation.text18
                "nl" -> return translation.text6
                "po" -> return translation.text19
                "pt" -> return translation.text20
                "ro" -> return translation.text21
                "ru" -> return translation.text22
                "sv" -> return translation.text24
                "th" -> return translation.text25
                "tr" -> return translation.text26
                "uk" -> return translation.text27
                "vi" -> return translation.text28
                "cns" -> return translation.text3
            }
        }
        return ""
    }

}
