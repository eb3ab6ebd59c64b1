/*
 * An Android activity that reads speaking topics from a bundled text asset, groups them two per
 * row, and shows them in two tabs: every topic, and only the topics marked as favorites in the
 * progress database. The same TopicAdapter serves both tabs. Every row tag points at a shared
 * SpeakingTopic object, so the click and star handlers read and change the row they were pressed
 * in. Typing in the search box swaps in a new adapter over a filtered list. Opening a topic plays
 * its audio clip and starts SpeakingPhrasesForm, sometimes after an interstitial ad, whose
 * callback finishes the navigation later using selectedTopic and fromAllTopics.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import ads.rate.AppUtils
import ads.rate.UserPrefs
import ads.rate.UserVar

import app.lesson.model.TopicItem
import app.lesson.model.UiStrings

import com.ixtebex.englishkid.R

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class SpeakingTopicsForm : AppCompatActivity, View.OnClickListener {

    /**
     * The rows of the all-topics tab, each holding up to two topics. onCreate hands this object to
     * an adapter, so later reloads clear and refill it rather than replacing it.
     */
    private var allTopics: ArrayList<SpeakingTopic>? = null
    /**
     * The rows of the favorites tab, built the same way from only the favorited topics. The
     * favorites adapter holds this same list object.
     */
    private var favoriteTopics: ArrayList<SpeakingTopic>? = null

    private lateinit var lstList: ListView
    private lateinit var lstFavorites: ListView
    /**
     * This adapter is replaced on every search keystroke and on every switch back to the
     * all-topics tab. The object created in onCreate is therefore not always the one attached to
     * lstList.
     */
    private var allTopicsAdapter: TopicAdapter? = null
    private var favoritesAdapter: TopicAdapter? = null

    /**
     * A placeholder until onCreate reads the stored language. getLocalizedText has no case for
     * "en", so while the code is "en" every subtitle is blank.
     */
    private var languageCode = "en"

    /**
     * True when the left panel of a row was clicked and false for the right one. It decides
     * whether topicId or topicIdAlt is opened once an interstitial closes.
     */
    private var fromAllTopics = false
    /**
     * Holds the clicked row until the interstitial callback fires, because that callback runs
     * after the click handler has already returned.
     */
    private var selectedTopic: SpeakingTopic? = null

    private lateinit var txtSearch: EditText
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var btnAllTopics: Button
    private lateinit var btnFavoriteTopics: Button
    private lateinit var relEmptyFav: LinearLayout

    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * These four listeners are created once and attached to every inflated row. They find their
     * topic through the view tag instead of capturing it, which is what allows recycled rows to
     * keep the same listeners.
     */
    private val allTopicClickListener = View.OnClickListener { view -> onAllTopicClicked(view) }
    private val favoriteTopicClickListener = View.OnClickListener { view -> onFavoriteTopicClicked(view) }
    private val allFavoriteListener = View.OnClickListener { view -> toggleFavoriteInAll(view) }
    private val favoriteListener = View.OnClickListener { view -> toggleFavoriteInFavorites(view) }

    constructor() : super()

    /**
     * One list row. Fields without the Alt suffix describe the left topic and Alt fields describe
     * the right one. An empty topicIdAlt means the row has no right topic. favoriteInAll is the
     * star state of the left topic and favoriteInFavorites is the star state of the right topic,
     * in both tabs.
     */
    private class SpeakingTopic {
        var title: String = ""
        var topicId: String = ""
        var category: String? = null
        var titleAlt: String = ""
        var topicIdAlt: String = ""
        var categoryAlt: String? = null
        var favoriteInAll: Boolean = false
        var favoriteInFavorites: Boolean = false
        var data: UiStrings? = null
        var dataAlt: UiStrings? = null
    }

    /**
     * Caches the child views of a row so that a recycled row skips the findViewById lookups.
     */
    private class ContentViewHolder {
        lateinit var leftTitle: TextView
        lateinit var leftPanel: RelativeLayout
        lateinit var rightTitle: TextView
        lateinit var leftSubtitle: TextView
        lateinit var rightSubtitle: TextView
        lateinit var rightPanel: RelativeLayout
        lateinit var leftFavoriteButton: ImageButton
        lateinit var rightFavoriteButton: ImageButton
    }

    /**
     * Draws one SpeakingTopic per list row. items is the same list object given to ArrayAdapter,
     * so after the caller refills that list, calling notifyDataSetChanged is enough to redraw.
     */
    private inner class TopicAdapter(
        context: Context,
        resource: Int,
        private val items: ArrayList<SpeakingTopic>
    ) : ArrayAdapter<SpeakingTopic>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ContentViewHolder

            // Listeners are attached only when a row is first inflated. A recycled row keeps them
            // and only gets new tags and contents below.
            if (convertView == null) {
                val inflater = this@SpeakingTopicsForm.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                // The row is inflated without a parent, so the ListView sets its layout parameters
                // when the row is added.
                view = inflater.inflate(R.layout.row_speaking_topic, null)

                holder = ContentViewHolder()
                holder.leftTitle = view.findViewById(R.id.txtLeftTitle)
                holder.leftPanel = view.findViewById(R.id.relLeftPanel)
                holder.leftPanel.setOnClickListener(allTopicClickListener)
                holder.rightTitle = view.findViewById(R.id.txtRightTitle)
                holder.leftSubtitle = view.findViewById(R.id.txtLeftSubtitle)
                holder.rightSubtitle = view.findViewById(R.id.txtRightSubtitle)
                holder.rightPanel = view.findViewById(R.id.relRightPanel)
                holder.rightPanel.setOnClickListener(favoriteTopicClickListener)
                holder.leftFavoriteButton = view.findViewById(R.id.btnFavoriteLeft)
                holder.leftFavoriteButton.setOnClickListener(allFavoriteListener)
                holder.rightFavoriteButton = view.findViewById(R.id.btnFavoriteRight)
                holder.rightFavoriteButton.setOnClickListener(favoriteListener)
                view.setTag(holder)
            } else {
                view = convertView
                holder = convertView.getTag() as ContentViewHolder
            }

            val topic = items[position]
            // All four tags are set again on every call because a recycled row may have shown
            // another topic. A stale tag would make a click open or favorite the wrong topic.
            holder.leftPanel.setTag(topic)
            holder.rightPanel.setTag(topic)
            holder.leftFavoriteButton.setTag(topic)
            holder.rightFavoriteButton.setTag(topic)

            holder.leftTitle.setText(topic.title)
            holder.rightTitle.setText(topic.titleAlt)
            // The subtitle is the translation picked by the user's language code. It is empty for
            // codes getLocalizedText does not list and for rows without data.
            holder.leftSubtitle.setText(getLocalizedText(languageCode, topic.data))
            holder.rightSubtitle.setText(getLocalizedText(languageCode, topic.dataAlt))

            // Titles shrink to fit between 1sp and 22sp in 1sp steps. Subtitles below use the
            // range 1sp to 16sp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.leftTitle, 1, 22, 1, TypedValue.COMPLEX_UNIT_SP)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.rightTitle, 1, 22, 1, TypedValue.COMPLEX_UNIT_SP)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.leftSubtitle, 1, 16, 1, TypedValue.COMPLEX_UNIT_SP)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.rightSubtitle, 1, 16, 1, TypedValue.COMPLEX_UNIT_SP)

            holder.rightPanel.setVisibility(View.VISIBLE)
            // INVISIBLE rather than GONE keeps the left panel at its usual width on the final row
            // of an odd-length list.
            if (topic.topicIdAlt == "") holder.rightPanel.setVisibility(View.INVISIBLE)

            // Both stars are reset to the empty icon first, because a recycled row may still show
            // the filled icon of its previous topic.
            holder.leftFavoriteButton.setImageResource(R.drawable.infavorite)
            if (topic.favoriteInAll) holder.leftFavoriteButton.setImageResource(R.drawable.favorite)

            holder.rightFavoriteButton.setImageResource(R.drawable.infavorite)
            if (topic.favoriteInFavorites) holder.rightFavoriteButton.setImageResource(R.drawable.favorite)

            return view
        }
    }

    /**
     * Views must be looked up before the tab, list and label helpers run, since those helpers use
     * the lateinit fields. Both lists must be loaded before the adapters are built, because the
     * adapters take them with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speaking_topics)
        getWindow().setStatusBarColor(Color.parseColor("#054D68"))
        AppUtils.setupActivity(this)

        languageCode = UserPrefs.getLanguage(this)
        lstList = findViewById<ListView>(R.id.lstList)
        lstFavorites = findViewById<ListView>(R.id.lstFavorites)
        txtSearch = findViewById<EditText>(R.id.txtSearch)
        viewFlipper = findViewById<ViewFlipper>(R.id.viewFlipper)
        btnAllTopics = findViewById<Button>(R.id.btnAllTopics)
        btnFavoriteTopics = findViewById<Button>(R.id.btnFavoriteTopics)
        relEmptyFav = findViewById<LinearLayout>(R.id.relEmptyFav)

        // Hidden at first. loadFavoriteTopics shows it again when there are no favorites.
        relEmptyFav.setVisibility(View.INVISIBLE)
        findViewById<View>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.btnAllTopics).setOnClickListener(this)
        findViewById<View>(R.id.btnFavoriteTopics).setOnClickListener(this)

        txtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(source: CharSequence, start: Int, count: Int, after: Int) {}

            // Any non-empty text filters the all-topics list. Clearing the field puts the full
            // list back. Each change builds a new adapter.
            override fun onTextChanged(source: CharSequence, start: Int, before: Int, count: Int) {
                if (source.length != 0) {
                    refreshTopicList(true, source.toString())
                } else {
                    refreshTopicList(false, "")
                }
            }

            override fun afterTextChanged(source: Editable) {}
        })

        // Touching the list closes the soft keyboard left open by the search field.
        lstList.setOnTouchListener { view, event -> hideKeyboardOnTouch(view, event) }

        // Passing true creates fresh list objects. The adapters are then built around those
        // objects on the next lines.
        showAllTopicsTab()
        loadAllTopics(true)
        loadFavoriteTopics(true)

        allTopicsAdapter = TopicAdapter(this, R.layout.row_speaking_topic, allTopics!!)
        lstList.setAdapter(allTopicsAdapter)

        favoritesAdapter = TopicAdapter(this, R.layout.row_speaking_topic, favoriteTopics!!)
        lstFavorites.setAdapter(favoritesAdapter)

        loadLocalizedLabels()

        // A stored value of 0 means ads are shown. Any other value skips both ad loads, so
        // interstitialAd stays null and topics always open directly.
        if (UserPrefs.getHideAds(this) == 0) {
            loadBannerAd()
            loadInterstitialAd()
        }
    }

    override fun onClick(view: View) {
        val viewId = view.getId()

        // Topics are reloaded so that stars toggled in the favorites tab appear. The current
        // search text is then applied again, because refreshTopicList rebuilds the adapter from
        // the refreshed list.
        if (viewId == R.id.btnAllTopics) {
            showAllTopicsTab()
            loadAllTopics(false)
            refreshTopicList(txtSearch.getText().length != 0, txtSearch.getText().toString())
            txtSearch.setVisibility(View.VISIBLE)
        } else if (viewId == R.id.btnFavoriteTopics) {
            showFavoritesTab()
            // The favorites list object is refilled in place, so the existing adapter only needs
            // to be told that its data changed. This picks up stars toggled in the other tab.
            loadFavoriteTopics(false)
            favoritesAdapter!!.notifyDataSetChanged()
            // The search box is hidden on the favorites tab because the filter only applies to the
            // all-topics list.
            txtSearch.setVisibility(View.INVISIBLE)
        } else if (viewId == R.id.relBack) {
            finish()
        }
    }

    /**
     * Rebuilds allTopics from the asset file, marking each topic's star from the ids saved under
     * SPEAKING_TOPICS. Any exception, such as getProgressDatabase returning null, is swallowed. In
     * that case the list keeps whatever was built before the failure.
     */
    private fun loadAllTopics(refresh: Boolean) {
        try {
            val topics = readAllTopics(this, "speaking/__speaking.txt")
            val favoriteIds = AppUtils.getProgressDatabase()!!.getUserVarValues(UserVar.SPEAKING_TOPICS)

            // With refresh false, the existing list object is cleared and refilled, not replaced.
            // The adapter built in onCreate keeps a reference to this object, so it sees the new
            // rows.
            if (refresh || allTopics == null) {
                allTopics = ArrayList<SpeakingTopic>()
            }
            allTopics!!.clear()

            // Topics are paired: each row shows one on the left and one on the right.
            var topic = SpeakingTopic()
            var index = 0
            while (index < topics.size) {
                val item = topics[index]
                // An empty topicId means the current row has no left topic yet, so this item fills
                // the left half. Otherwise it fills the right half.
                if (topic.topicId == "") {
                    topic.topicId = item.topicId
                    topic.title = item.title
                    topic.category = item.colorCode
                    topic.data = item.uiStrings
                    topic.favoriteInAll = favoriteIds.contains(item.topicId)

                    // With an odd count the last item never reaches the right-half branch, so it
                    // is added here alone. With three items, rows are (1,2) and then (3) with
                    // topicIdAlt still empty.
                    if (index == topics.size - 1) {
                        allTopics!!.add(topic)
                    }
                } else {
                    topic.topicIdAlt = item.topicId
                    topic.titleAlt = item.title
                    topic.categoryAlt = item.colorCode
                    topic.dataAlt = item.uiStrings
                    topic.favoriteInFavorites = favoriteIds.contains(item.topicId)

                    allTopics!!.add(topic)
                    topic = SpeakingTopic()
                }
                index++
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The same pairing as loadAllTopics, applied only to favorited topics in their file order.
     * Favorites are therefore packed two per row regardless of where they sit in the full list.
     */
    private fun loadFavoriteTopics(refresh: Boolean) {
        try {
            val favoriteIds = AppUtils.getProgressDatabase()!!.getUserVarValues(UserVar.SPEAKING_TOPICS)
            val topics = readFavoriteTopics(this, "speaking/__speaking.txt", favoriteIds)

            // The empty-state message shows exactly when no favorite ids match a topic in the
            // file.
            relEmptyFav.setVisibility(View.INVISIBLE)
            if (topics.size == 0) {
                relEmptyFav.setVisibility(View.VISIBLE)
            }

            if (refresh || favoriteTopics == null) {
                favoriteTopics = ArrayList<SpeakingTopic>()
            }
            favoriteTopics!!.clear()

            var topic = SpeakingTopic()
            var index = 0
            while (index < topics.size) {
                val item = topics[index]
                if (topic.topicId == "") {
                    topic.topicId = item.topicId
                    topic.title = item.title
                    topic.category = item.colorCode
                    topic.data = item.uiStrings
                    // Every item here is a favorite, so both flags normally end up true. They
                    // still come from favoriteIds so that both tabs use one rule.
                    topic.favoriteInAll = favoriteIds.contains(item.topicId)

                    if (index == topics.size - 1) {
                        favoriteTopics!!.add(topic)
                    }
                } else {
                    topic.topicIdAlt = item.topicId
                    topic.titleAlt = item.title
                    topic.categoryAlt = item.colorCode
                    topic.dataAlt = item.uiStrings
                    topic.favoriteInFavorites = favoriteIds.contains(item.topicId)

                    favoriteTopics!!.add(topic)
                    topic = SpeakingTopic()
                }
                index++
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Stars the left topic of a row, or removes its star. The object, the icon and the database
     * change together, so no list reload is needed in this tab. If the database accessor returns
     * null, only the flag and icon change.
     */
    private fun toggleFavoriteInAll(view: View) {
        val topic = view.getTag() as SpeakingTopic
        if (topic.favoriteInAll) {
            topic.favoriteInAll = false
            (view as ImageButton).setImageResource(R.drawable.infavorite)
            AppUtils.getProgressDatabase()?.deleteUserVar(UserVar.SPEAKING_TOPICS, topic.topicId)
        } else {
            topic.favoriteInAll = true
            (view as ImageButton).setImageResource(R.drawable.favorite)
            AppUtils.getProgressDatabase()?.setUserVar(UserVar.SPEAKING_TOPICS, topic.topicId)
        }
    }

    /**
     * The right-topic counterpart of toggleFavoriteInAll, using topicIdAlt as the stored id.
     */
    private fun toggleFavoriteInFavorites(view: View) {
        val topic = view.getTag() as SpeakingTopic
        if (topic.favoriteInFavorites) {
            topic.favoriteInFavorites = false
            (view as ImageButton).setImageResource(R.drawable.infavorite)
            AppUtils.getProgressDatabase()?.deleteUserVar(UserVar.SPEAKING_TOPICS, topic.topicIdAlt)
        } else {
            topic.favoriteInFavorites = true
            (view as ImageButton).setImageResource(R.drawable.favorite)
            AppUtils.getProgressDatabase()?.setUserVar(UserVar.SPEAKING_TOPICS, topic.topicIdAlt)
        }
    }

    /**
     * Handles a click on the left panel of a row. It records the choice first, because
     * showInterstitialThenContinue may open the topic later from an ad callback instead of here.
     */
    private fun onAllTopicClicked(view: View) {
        fromAllTopics = true
        val topic = view.getTag() as SpeakingTopic
        selectedTopic = topic

        // The clip starts whether or not an ad follows. It plays independently of the navigation.
        playTopicAudio(topic.topicId)

        // The interstitial is shown on the first topic opened, then on every fourth one.
        if (interstitialAd != null) {
            if (AppUtils.getInterstitialCounter() == 0) {
                AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
                showInterstitialThenContinue()
                return
            }
            // The counter goes 1 on the first open, then 2, 3, 4. At 5 it is reset to 1 and the ad
            // is shown, so opens number 1, 5, 9 and so on show one.
            AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
            if (AppUtils.getInterstitialCounter() >= 5) {
                AppUtils.setInterstitialCounter(1)
                showInterstitialThenContinue()
                return
            }
        }

        openPhraseList(topic)
    }

    private fun onFavoriteTopicClicked(view: View) {
        fromAllTopics = false
        val topic = view.getTag() as SpeakingTopic
        selectedTopic = topic

        playTopicAudio(topic.topicIdAlt)

        // Uses the same counter through AppUtils as the left-panel handler, so left and right
        // clicks advance one shared sequence.
        if (interstitialAd != null) {
            if (AppUtils.getInterstitialCounter() == 0) {
                AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
                showInterstitialThenContinue()
                return
            }
            AppUtils.setInterstitialCounter(AppUtils.getInterstitialCounter() + 1)
            if (AppUtils.getInterstitialCounter() >= 5) {
                AppUtils.setInterstitialCounter(1)
                showInterstitialThenContinue()
                return
            }
        }

        // Opens topicIdAlt, the right topic of the row.
        openFavoritePhraseList(topic)
    }

    private fun hideKeyboardOnTouch(view: View, event: MotionEvent): Boolean {
        try {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
        } catch (ignored: Exception) {
        }
        // Returning false leaves the touch unconsumed, so the list still scrolls and rows still
        // receive clicks.
        return false
    }

    /**
     * Child 0 of the flipper is the all-topics page. The active tab's label is white and the other
     * is the lighter blue.
     */
    private fun showAllTopicsTab() {
        btnAllTopics.setTextColor(Color.parseColor("#FFFFFF"))
        btnFavoriteTopics.setTextColor(Color.parseColor("#A6E1F6"))
        viewFlipper.setDisplayedChild(0)
    }

    private fun showFavoritesTab() {
        btnAllTopics.setTextColor(Color.parseColor("#A6E1F6"))
        btnFavoriteTopics.setTextColor(Color.parseColor("#FFFFFF"))
        viewFlipper.setDisplayedChild(1)
    }

    /**
     * Passes the left topic's id and title as the extras "topic_id" and "title".
     */
    private fun openPhraseList(topic: SpeakingTopic) {
        val intent = Intent(this, SpeakingPhrasesForm::class.java)
        intent.putExtra("topic_id", topic.topicId)
        intent.putExtra("title", topic.title)
        startActivity(intent)
    }

    private fun openFavoritePhraseList(topic: SpeakingTopic) {
        val intent = Intent(this, SpeakingPhrasesForm::class.java)
        intent.putExtra("topic_id", topic.topicIdAlt)
        intent.putExtra("title", topic.titleAlt)
        startActivity(intent)
    }

    /**
     * Plays the bundled clip named after the topic id. Playback starts from the prepared callback,
     * and the player releases itself when the clip completes. A missing or unreadable file is
     * caught, the player is released, and the topic still opens without sound.
     */
    private fun playTopicAudio(topicId: String) {
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnCompletionListener { player -> releasePlayer(player) }
            mediaPlayer!!.setOnPreparedListener { player -> startPlayer(player) }
            val assetFd: AssetFileDescriptor = getAssets().openFd("database/speaking_audios/" + topicId + ".mp3")
            try {
                mediaPlayer!!.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength())
            } finally {
                // The descriptor can be closed once setDataSource has returned. The finally block
                // closes it even when setDataSource throws.
                assetFd.close()
            }
            mediaPlayer!!.prepareAsync()
        } catch (ignored: Exception) {
            mediaPlayer?.release()
        }
    }

    private fun releasePlayer(player: MediaPlayer) {
        player.release()
    }

    private fun startPlayer(player: MediaPlayer) {
        player.start()
    }

    /**
     * Picks the UiStrings field that readAllTopics filled for the given language code. Any
     * unlisted code, including "en", and a null uiStrings both give an empty string. For example,
     * "es" returns text23, which comes from column 3 of the asset line.
     */
    fun getLocalizedText(userLangID: String, uiStrings: UiStrings?): String {
        if (uiStrings == null) return ""
        when (userLangID) {
            "ar" -> return uiStrings.text1
            "bn" -> return uiStrings.text2
            "cs" -> return uiStrings.text4
            "da" -> return uiStrings.text5
            "de" -> return uiStrings.text9
            "es" -> return uiStrings.text23
            "fi" -> return uiStrings.text7
            "fr" -> return uiStrings.text8
            "gr" -> return uiStrings.text10
            "hi" -> return uiStrings.text11
            "hu" -> return uiStrings.text12
            "id" -> return uiStrings.text13
            "it" -> return uiStrings.text14
            "ja" -> return uiStrings.text15
            "ko" -> return uiStrings.text16
            "ms" -> return uiStrings.text17
            "nb" -> return uiStrings.text18
            "nl" -> return uiStrings.text6
            "po" -> return uiStrings.text19
            "pt" -> return uiStrings.text20
            "ro" -> return uiStrings.text21
            "ru" -> return uiStrings.text22
            "sv" -> return uiStrings.text24
            "th" -> return uiStrings.text25
            "tr" -> return uiStrings.text26
            "uk" -> return uiStrings.text27
            "vi" -> return uiStrings.text28
            "cns" -> return uiStrings.text3
            else -> return ""
        }
    }

    /**
     * keys and defaults are parallel lists. The result is read by index in the same order: search
     * hint, all-topics label, favorites label, empty message.
     */
    private fun loadLocalizedLabels() {
        val keys = arrayListOf(
            *arrayOf<String>("search_hint", "all_topics", "favorites", "empty_message")
        )
        val defaults = arrayListOf(
            *arrayOf<String>("Search topics", "All Topics", "Favorites", "Your favorite topics will be displayed here.")
        )
        val labels = AppUtils.loadLocalizedStrings(
            this, "localization/speakingtopics.txt", languageCode, keys, defaults
        )

        txtSearch.setHint(labels[0])
        btnAllTopics.setText(labels[1])
        btnFavoriteTopics.setText(labels[2])
        (findViewById<View>(R.id.txtEmptyFav) as TextView).setText(labels[3])
    }

    override fun onDestroy() {
        // The banner is destroyed before super.onDestroy runs. The null check covers the cases
        // where ads are hidden or the banner failed to build.
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Builds a banner, adds it to adViewContainer and requests an ad. The return after loadAd
     * means the final hide runs only when an error was caught after adView had been assigned.
     */
    private fun loadBannerAd() {
        var internalAdView: AdView
        try {
            val container = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            internalAdView = adView!!
            internalAdView.setAdUnitId(AppUtils.getAdUnitId())
            // onAdFailedToLoad hides the view and onAdLoaded shows it again. The view is made visible before
            // loading, so it takes up space until one of them runs.
            internalAdView.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.setVisibility(View.GONE)
                }

                override fun onAdLoaded() {
                    adView!!.setVisibility(View.VISIBLE)
                }
            })
            internalAdView.setVisibility(View.VISIBLE)
            container.addView(internalAdView)

            val adRequest = AdRequest.Builder().build()
            internalAdView.setAdSize(AppUtils.getAdSize(this))
            internalAdView.loadAd(adRequest)
            return
        } catch (ignored: NoClassDefFoundError) {
            if (adView != null) {
                internalAdView = adView!!
            } else {
                return
            }
        } catch (ignored: Exception) {
            if (adView != null) {
                internalAdView = adView!!
            } else {
                return
            }
        }
        internalAdView.setVisibility(View.GONE)
    }

    /**
     * Loads one interstitial asynchronously. Until it arrives, and after any load failure,
     * interstitialAd is null and the click handlers open topics without an ad.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, AppUtils.getInterstitialAdUnitId(), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@SpeakingTopicsForm.interstitialAd = interstitialAd
                }
            })
        } catch (ignored: NoClassDefFoundError) {
        } catch (ignored: Exception) {
        }
    }

    /**
     * Shows the loaded interstitial and moves navigation into its callbacks. Whether the ad is
     * dismissed or fails to show, the topic saved in selectedTopic is opened on the side chosen by
     * fromAllTopics.
     */
    private fun showInterstitialThenContinue() {
        if (interstitialAd != null) {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                    // A new interstitial is requested only after a dismissed ad. After a failure
                    // to show, interstitialAd stays null and later clicks skip ads.
                    loadInterstitialAd()
                    if (fromAllTopics) {
                        openPhraseList(selectedTopic!!)
                    } else {
                        openFavoritePhraseList(selectedTopic!!)
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                    if (fromAllTopics) {
                        openPhraseList(selectedTopic!!)
                    } else {
                        openFavoritePhraseList(selectedTopic!!)
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    // The reference is dropped as soon as the ad appears, because an interstitial
                    // can be shown only once.
                    interstitialAd = null
                }
            })
            interstitialAd?.show(this)
        }
    }

    /**
     * Always builds a new adapter rather than refiltering the old one. The filtered list holds the
     * same SpeakingTopic objects as allTopics, so stars toggled while searching stay in the full
     * list.
     */
    private fun refreshTopicList(search: Boolean, query: String) {
        if (search) {
            allTopicsAdapter = TopicAdapter(this, R.layout.row_speaking_topic, filterTopics(query)!!)
            lstList.setAdapter(allTopicsAdapter)
        } else {
            allTopicsAdapter = TopicAdapter(this, R.layout.row_speaking_topic, allTopics!!)
            lstList.setAdapter(allTopicsAdapter)
        }
    }

    /**
     * Trims characters with code 32 or less from both ends, then keeps rows whose left or right
     * title contains the query, ignoring case. Example: "  ani " becomes "ani" and matches a row
     * whose right title is "Animals". The whole row, with both topics, is kept.
     */
    private fun filterTopics(query: String): ArrayList<SpeakingTopic>? {
        var sourceText = query
        var start = 0
        var end = sourceText.length - 1
        // 0 while skipping leading blanks from the front, 1 once a non-blank is found and trailing
        // blanks are skipped from the back. If the text is all blanks, start passes end and the
        // result is empty.
        var trimmingStart = 0
        while (start <= end) {
            var ch = query[if (trimmingStart == 0) start else end]
            val isBlank = ch.code <= 32
            if (trimmingStart == 0) {
                if (isBlank) {
                    start++
                } else {
                    trimmingStart = 1
                }
            } else if (isBlank) {
                end--
            } else {
                break
            }
        }
        sourceText = sourceText.subSequence(start, end + 1).toString()

        if (sourceText == "") {
            // Whitespace-only input returns allTopics itself instead of a copy, so the search
            // adapter then shares the list used by the rest of the screen.
            return allTopics
        }

        val filtered = ArrayList<SpeakingTopic>()
        for (topic in allTopics!!) {
            val titleLower = topic.title.lowercase(Locale.getDefault())
            val queryLower = sourceText.lowercase(Locale.getDefault())
            if (titleLower.contains(queryLower) || topic.titleAlt.lowercase(Locale.getDefault()).contains(queryLower)) {
                filtered.add(topic)
            }
        }
        return filtered
    }

    /**
     * Parses the topic asset into TopicItems. Blank lines and lines starting with "//" are
     * skipped. Any exception, such as a line with fewer than 31 columns or a column without "=",
     * ends reading and returns the items parsed before it.
     */
    private fun readAllTopics(context: Context, filePath: String): ArrayList<TopicItem> {
        val items = ArrayList<TopicItem>()
        try {
            val stream = context.getAssets().open(filePath)
            val reader = BufferedReader(InputStreamReader(stream))
            var line = reader.readLine()
            while (line != null) {
                if (!line.trim().startsWith("//") && line.trim().length > 0) {
                    // Columns split on "|". Column 0 is the title, column 1 the id, column 2 the
                    // colour code, and columns 3 to 30 are translations of the form key=value.
                    val columns = line.split("|")
                    val topicId = columns[1].trim()
                    val title = columns[0].trim()
                    val colorCode = columns[2].trim()
                    val uiStrings = UiStrings()
                    // split("=")[1] keeps only the text between the first and second "=", so a
                    // column such as "x=hello" yields "hello".
                    uiStrings.text23 = columns[3].trim().split("=")[1].trim()
                    uiStrings.text8 = columns[4].trim().split("=")[1].trim()
                    uiStrings.text20 = columns[5].trim().split("=")[1].trim()
                    uiStrings.text9 = columns[6].trim().split("=")[1].trim()
                    uiStrings.text1 = columns[7].trim().split("=")[1].trim()
                    uiStrings.text26 = columns[8].trim().split("=")[1].trim()
                    uiStrings.text28 = columns[9].trim().split("=")[1].trim()
                    uiStrings.text11 = columns[10].trim().split("=")[1].trim()
                    uiStrings.text14 = columns[11].trim().split("=")[1].trim()
                    uiStrings.text6 = columns[12].trim().split("=")[1].trim()
                    uiStrings.text13 = columns[13].trim().split("=")[1].trim()
                    uiStrings.text15 = columns[14].trim().split("=")[1].trim()
                    uiStrings.text22 = columns[15].trim().split("=")[1].trim()
                    uiStrings.text16 = columns[16].trim().split("=")[1].trim()
                    uiStrings.text24 = columns[17].trim().split("=")[1].trim()
                    uiStrings.text7 = columns[18].trim().split("=")[1].trim()
                    uiStrings.text21 = columns[19].trim().split("=")[1].trim()
                    uiStrings.text25 = columns[20].trim().split("=")[1].trim()
                    uiStrings.text2 = columns[21].trim().split("=")[1].trim()
                    uiStrings.text17 = columns[22].trim().split("=")[1].trim()
                    uiStrings.text18 = columns[23].trim().split("=")[1].trim()
                    uiStrings.text4 = columns[24].trim().split("=")[1].trim()
                    uiStrings.text10 = columns[25].trim().split("=")[1].trim()
                    uiStrings.text5 = columns[26].trim().split("=")[1].trim()
                    uiStrings.text27 = columns[27].trim().split("=")[1].trim()
                    uiStrings.text12 = columns[28].trim().split("=")[1].trim()
                    uiStrings.text19 = columns[29].trim().split("=")[1].trim()
                    uiStrings.text3 = columns[30].trim().split("=")[1].trim()
                    items.add(TopicItem(title, topicId, colorCode, uiStrings))
                }
                line = reader.readLine()
            }
            reader.close()
            stream.close()
        } catch (ignored: Exception) {
        }
        return items
    }

    /**
     * Parses the same file as readAllTopics but keeps only topics whose id is in favoriteIds. The
     * result follows file order, not the order in which favorites were saved.
     */
    private fun readFavoriteTopics(context: Context, filePath: String, favoriteIds: ArrayList<String>): ArrayList<TopicItem> {
        val items = ArrayList<TopicItem>()
        try {
            val stream = context.getAssets().open(filePath)
            val reader = BufferedReader(InputStreamReader(stream))
            var line = reader.readLine()
            while (line != null) {
                if (!line.trim().startsWith("//") && line.trim().length > 0) {
                    val columns = line.split("|")
                    val topicId = columns[1].trim()
                    val title = columns[0].trim()
                    val colorCode = columns[2].trim()
                    val uiStrings = UiStrings()
                    uiStrings.text23 = columns[3].trim().split("=")[1].trim()
                    uiStrings.text8 = columns[4].trim().split("=")[1].trim()
                    uiStrings.text20 = columns[5].trim().split("=")[1].trim()
                    uiStrings.text9 = columns[6].trim().split("=")[1].trim()
                    uiStrings.text1 = columns[7].trim().split("=")[1].trim()
                    uiStrings.text26 = columns[8].trim().split("=")[1].trim()
                    uiStrings.text28 = columns[9].trim().split("=")[1].trim()
                    uiStrings.text11 = columns[10].trim().split("=")[1].trim()
                    uiStrings.text14 = columns[11].trim().split("=")[1].trim()
                    uiStrings.text6 = columns[12].trim().split("=")[1].trim()
                    uiStrings.text13 = columns[13].trim().split("=")[1].trim()
                    uiStrings.text15 = columns[14].trim().split("=")[1].trim()
                    uiStrings.text22 = columns[15].trim().split("=")[1].trim()
                    uiStrings.text16 = columns[16].trim().split("=")[1].trim()
                    uiStrings.text24 = columns[17].trim().split("=")[1].trim()
                    uiStrings.text7 = columns[18].trim().split("=")[1].trim()
                    uiStrings.text21 = columns[19].trim().split("=")[1].trim()
                    uiStrings.text25 = columns[20].trim().split("=")[1].trim()
                    uiStrings.text2 = columns[21].trim().split("=")[1].trim()
                    uiStrings.text17 = columns[22].trim().split("=")[1].trim()
                    uiStrings.text18 = columns[23].trim().split("=")[1].trim()
                    uiStrings.text4 = columns[24].trim().split("=")[1].trim()
                    uiStrings.text10 = columns[25].trim().split("=")[1].trim()
                    uiStrings.text5 = columns[26].trim().split("=")[1].trim()
                    uiStrings.text27 = columns[27].trim().split("=")[1].trim()
                    uiStrings.text12 = columns[28].trim().split("=")[1].trim()
                    uiStrings.text19 = columns[29].trim().split("=")[1].trim()
                    uiStrings.text3 = columns[30].trim().split("=")[1].trim()

                    // The whole line is parsed before this check, so a malformed line ends reading
                    // even when it is not a favorite.
                    if (favoriteIds.contains(topicId)) {
                        items.add(TopicItem(title, topicId, colorCode, uiStrings))
                    }
                }
                line = reader.readLine()
            }
            reader.close()
            stream.close()
        } catch (ignored: Exception) {
        }
        return items
    }
}
