/*
 * Shows a searchable list of vocabulary cards, where each row shows the word, its category title
 * and one card field chosen by the user's language setting. onCreate reads the language, loads the
 * cards through AppUtils.getTopicWords and builds the first adapter. Each change to the search
 * text calls updateWordList, which builds a new WordListAdapter over either the full list or a
 * filtered copy. Every row's buttons hold their card in the view tag, and three shared listeners
 * read it back to play the sound, open FableDetailForm or show an image dialog. A banner ad is
 * built only when UserPrefs.getHideAds returns 0, and onDestroy destroys it only if it was
 * created.
 */
package com.ixtebex.englishkid.funnyui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import ads.rate.AppUtils
import ads.rate.VocabCard as EKObject
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabularyCategory

import com.ixtebex.englishkid.R

import java.util.ArrayList

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class WordListActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Stays empty until onCreate reads it from UserPrefs; while it is empty, or for any code not
     * listed in translateWord, rows show an empty string in the phonic field.
     */
    private var languageCode = ""
    /**
     * A new MediaPlayer is assigned here on every listen tap, so this field only refers to the
     * most recent one.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var loadingView: TextView
    private lateinit var listView: ListView
    /**
     * Holds the full, unfiltered card list and is null until onCreate loads it; filterWords uses
     * !! on it, so it must be loaded before a non-empty filter runs.
     */
    private var wordList: ArrayList<EKObject>? = null
    private lateinit var adapter: WordListAdapter
    private lateinit var adView: AdView
    private lateinit var searchBox: EditText
    
    /**
     * Each listener is created once and shared by every row; it finds its card through the tag
     * that getView puts on the clicked view.
     */
    private val listenClickListener = View.OnClickListener { v -> playSound(this@WordListActivity, v) }
    private val dialogClickListener = View.OnClickListener { v -> onWordClicked(this@WordListActivity, v) }
    private val detailClickListener = View.OnClickListener { v -> openFableDetail(this@WordListActivity, v) }

    /**
     * Caches a row's three clickable views so a recycled row only gets new tags and does not need
     * its listeners set again.
     */
    private class ContentViewHolder {
        var listenButton = null as ImageButton?
        var imageText = null as TextView?
        var dictionaryButton = null as ImageButton?
    }

    /** Filter the word list to the words containing the given text, ignoring case. */
    private fun filterWords(text: String): ArrayList<EKObject>? {
        // An empty search returns the full list itself, not a copy.
        if (text.length == 0) return wordList

        // Both sides are lowercased and matched anywhere in the word, so "Ca" matches both "cat"
        // and "scar"; results go into a new ArrayList, so the full list is not changed.
        return wordList!!.filterTo(ArrayList()) { it.word.lowercase().contains(text.lowercase()) }
    }

    /**
     * Picks one card field by language code through a fixed table; for example "fr" returns
     * card.definition and "cns" returns card.extra.
     */
    private fun translateWord(card: EKObject): String {
        when{
            languageCode == "ar" -> return card.sentenceAudio
            languageCode == "bn" -> return card.tip
            languageCode == "cs" -> return card.memo
            languageCode == "da" -> return card.context
            languageCode == "de" -> return card.synonyms
            languageCode == "en" -> return  card.phonetic
            languageCode == "es" -> return card.exampleSentence
            languageCode == "fi" -> return card.extraAudio
            languageCode == "fr" -> return card.definition
            languageCode == "gr" -> return  card.link
            languageCode == "he" -> return card.bonus
            languageCode == "hi" -> return card.reference
            languageCode == "hu" -> return  card.romanization
            languageCode == "id" -> return card.category
            languageCode == "it" -> return card.usage
            languageCode == "ja" -> return card.scene
            languageCode == "ko" -> return  card.scenePhrase
            languageCode == "ms" -> return card.tag
            languageCode == "nb" -> return card.source
            languageCode == "nl" -> return card.sound
            languageCode == "po" -> return  card.example
            languageCode == "pt" -> return card.antonyms
            languageCode == "ro" -> return card.origin
            languageCode == "ru" -> return  card.subcategory
            languageCode == "sv" -> return card.level
            languageCode == "th" -> return card.hint
            languageCode == "tr" -> return  card.imagePath
            languageCode == "uk" -> return card.alias
            languageCode == "vi" -> return card.partOfSpeech
            languageCode == "cns" -> return  card.extra
            languageCode == "cnt" -> return card.detail
            else -> return ""
        }
    }

    /** Set up ad view */
    private fun setupAds() {
        // A missing ads class (NoClassDefFoundError) or any Exception during setup is swallowed,
        // and the banner is hidden if it was already created.
        try {
            // Create the banner ad view and add it to its container
            val adViewContainer: ViewGroup = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this@WordListActivity)
            adView.adUnitId = AppUtils.getAdUnitId()

            // Hide the ad if it fails to load, show it once loaded
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView.visibility = View.VISIBLE
                }
            }

            // The banner is shown before loading starts; the listener hides it again if loading
            // fails.
            adView.visibility = View.VISIBLE
            adViewContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()

            // The size is set before loadAd, because the ads library needs the ad size and unit id
            // in place before a request is made.
            adView.adSize = AppUtils.getAdSize(this@WordListActivity)
            adView.loadAd(adRequest)

        } catch (e: NoClassDefFoundError) {
            if (::adView.isInitialized) adView.visibility = View.GONE
        } catch (e: Exception) {
            if (::adView.isInitialized) adView.visibility = View.GONE
        }
    }

    /**
     * A new adapter is built on every list update; the !! on the context and the list throw on
     * null, and updateWordList's catch absorbs that.
     */
    private inner class WordListAdapter(_context: Context?, textViewResourceId: Int, words: ArrayList<EKObject>?) : ArrayAdapter<EKObject>(_context!!, textViewResourceId, words!!) {
        private val items: ArrayList<EKObject>? = words

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ContentViewHolder
            // A fresh row is inflated and wired to the shared listeners only once; a recycled row
            // gets its holder back from the view tag.
            if (convertView == null) {
                val vi = this@WordListActivity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.wordlist_row, null)
                holder = ContentViewHolder()
                holder.dictionaryButton = view.findViewById<ImageButton>(R.id.imgDictionary)
                holder.dictionaryButton!!.setOnClickListener(detailClickListener)
                holder.listenButton = view.findViewById<ImageButton>(R.id.imgListen)
                holder.listenButton!!.setOnClickListener(listenClickListener)
                holder.imageText = view.findViewById<TextView>(R.id.imgImage)
                holder.imageText!!.setOnClickListener(dialogClickListener)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ContentViewHolder
            }

            // The tags are reset on every bind, because a recycled row may have shown a different
            // card before.
            val card = items!![position]
            holder.listenButton!!.tag = card
            holder.dictionaryButton!!.tag = card
            holder.imageText!!.tag = card

            // Find view for word, and set the content
            var word:TextView = view.findViewById(R.id.word)
            word.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf",this@WordListActivity))
            word.text= card.word

            // Find view for topic name and set its content
            var topic:TextView = view.findViewById(R.id.topic)
            topic.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@WordListActivity))
            // card.translation must match a VocabularyCategory constant name exactly, because
            // valueOf throws IllegalArgumentException for any other value.
            topic.text = VocabularyCategory.valueOf(card.translation).title

            // Find view for phonic and set its content
            var phonic:TextView = view.findViewById(R.id.phonic)
            phonic.text = translateWord(card)
            
            return view
        }
    }
    
    /**
     * Replaces the whole adapter instead of changing its data; the finally block hides the loading
     * label even when building the adapter throws.
     */
    private fun updateWordList(filter: Boolean, text: String) {
        try {
            if (filter) {
                val newWordList = filterWords(text)
                adapter = WordListAdapter(this@WordListActivity, R.layout.wordlist_row, newWordList)
            } else adapter = WordListAdapter(this@WordListActivity, R.layout.wordlist_row, wordList)
            listView.adapter = adapter
        } catch (e: Exception) {
        } finally {
            loadingView.visibility = View.GONE
        }
    }

    /** OnClick handler for buttons */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.clearbutton -> {
                // Only acts when there is text to clear. setText("") already fires
                // afterTextChanged, which calls updateWordList(true, "") and gets the full list,
                // and then the next line builds the adapter again.
                if (searchBox.text.toString().length != 0) {
                    searchBox.setText("")
                    updateWordList( false,"")
                }
            }
            // Both the back button and its surrounding layout close the activity.
            R.id.backbutton, R.id.relBack -> finish()
        }
    }

    /**
     * The card comes from the tapped button's tag, which getView set; null is passed as the third
     * argument to playWordSound.
     */
    private fun playSound(activity: WordListActivity, v: View) {
        mediaPlayer = MediaPlayer()
        val card = v.tag as EKObject
        AppUtils.playWordSound(activity, card, null, mediaPlayer)
    }

    private fun openFableDetail(activity: WordListActivity, v: View) {
        val card = v.tag as EKObject
        // The card's imageName is sent under both the "fileID" and "imageName" keys, together with
        // a fixed library_id of 4 and the word as the title.
        val intent = Intent(activity, FableDetailForm::class.java)
        intent.putExtra("fileID", card.imageName)
        intent.putExtra("imageName", card.imageName)
        intent.putExtra("library_id",4)
        intent.putExtra("title", card.word)
        activity.startActivity(intent)
    }

    private fun onWordClicked(activity: WordListActivity, v: View) {
        val card = v.tag as EKObject
        showVocabDialog(card)
    }

    /** On back pressed, close activity. */
    override fun onBackPressed() = finish()

    override fun onDestroy() {
        // adView is only set when setupAds runs, so this check prevents an
        // UninitializedPropertyAccessException when ads are turned off.
        if (::adView.isInitialized) adView.destroy()
        super.onDestroy()
    }

    /**
     * Returning false leaves the touch event unused, so the list still scrolls and its rows still
     * get clicks after the keyboard is hidden.
     */
    private fun hideKeyboard(v: View, event: MotionEvent): Boolean {
        try {
            val imm = this@WordListActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchBox.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Shows the card's image in a plain dialog with its word as the title; the OK button only
     * dismisses it.
     */
    private fun showVocabDialog(card: EKObject) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.vocab_dialog)
        dialog.setTitle(card.word)

        val img = dialog.findViewById<ImageView>(R.id.image)
        AppUtils.loadImage(this, img, card.imageName, 0, 0)
        
        val dialogButton = dialog.findViewById<Button>(R.id.dialogButtonOK)
        dialogButton.setOnClickListener{ dialog.dismiss() }
        dialog.show()
    }

    /** Activity creation method. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wordlist)
        
        // The language must be read before the first adapter is built, because getView uses it
        // through translateWord.
        languageCode = UserPrefs.getLanguage(this)
        listView = findViewById<ListView>(R.id.lstList)
        loadingView = findViewById<TextView>(R.id.loading)
        searchBox = findViewById<EditText>(R.id.txtSearch)

        loadingView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf",this)
        // The loading label stays visible until the first updateWordList call hides it in its
        // finally block.
        loadingView.visibility=(View.VISIBLE)

        // Every change to the text rebuilds the adapter from the full list, so deleting characters
        // widens the results again.
        searchBox.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateWordList(true, s.toString())
            }
        })

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
        findViewById<View>(R.id.clearbutton).setOnClickListener(this)
        
        // The list must be loaded before the first updateWordList and before any typing, because
        // filterWords dereferences it.
        wordList = AppUtils.getTopicWords(this,"-")
        updateWordList( false,"")

        // Hide the soft keyboard when the list is touched
        listView.setOnTouchListener { v, event -> hideKeyboard(v, event) }

        // A return value of 0 means ads are shown; any other value skips setupAds, so adView stays
        // uninitialized.
        if (UserPrefs.getHideAds(this) == 0) setupAds()
    }
}
