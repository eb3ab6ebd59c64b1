/*
 * Shows the vocabulary cards of one topic in a grid. The activity reads the topic name from its
 * launch intent, loads that topic's cards through AppUtils, and binds them with an inner
 * ArrayAdapter whose rows cache their child views in a ViewHolder. The language stored in
 * UserPrefs sets two fields that binding reads: languageCode decides whether a translated subtitle
 * appears and which card property fills it, and textHeight sets the height of each row's text.
 * Tapping a card image plays its word sound with an animation, the info button opens a detail
 * screen for featured topics, and the optional large header image plays topic audio. An ad banner
 * is added at the end of onCreate unless ads are hidden in the preferences.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

/**
 * Handles its own back button, back panel and large image taps through onClick. Taps on grid rows
 * go to the two listener fields below instead.
 */
class ObjectListForm : AppCompatActivity(), View.OnClickListener {
    private val boldTypeface: Typeface? = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private var adapter: ObjectAdapter? = null
    private var adView: AdView? = null

    private var gridView: GridView? = null
    private var largeImage: ImageView? = null
    private var largeImageContainer: RelativeLayout? = null

    /**
     * Both heights are in dp and are converted with AppUtils.dpToPx on every row bind. onCreate
     * and updateLanguageLabel reset textHeight, so rows bound later pick up the new value.
     */
    private var textHeight: Int = 80
    private var imageHeight: Int = 220

    /**
     * Shared by playSound and playAudio. Each call creates a new MediaPlayer and overwrites this
     * reference.
     */
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var topicStr: String
    private lateinit var data: ArrayList<VocabCard>
    private var languageCode: String = ""

    /**
     * The leading and trailing commas let onCreate match whole names only. For example, ",Fruits,"
     * is found, but the topic "Fruit" gives ",Fruit,", which is not a substring of the list.
     */
    private val allTopics = ",AmusementPark,Appliances,Bathroom,Animals,Bodyparts,Camping,ChildrenBedroom,Christmas,CleaningSupplies,ClothesAndAccessories,Containers,Drinks,Easter,Emotions,Family,Firefighting,Flags,Flowers,Food,Fruits,Gardening,Graduation,Halloween,Health,Herbs,Insects,Kitchen,Landform,LivingRoom,Medicine,MusicalInstruments,Nature,Occupations,Stationery,Party,Places,Plants,School,SeaAnimals,Shopping,Shops,SpecialEvents,SportEquipment,Sport,Technology,Tools,Toys,Transport,Vegetables,Verbs,Weather,Winter,ConstructionMachinery,FairyTales,SolarSystem,AncientGreece,AncientEgypt,Landmarks,HealthyBreakfast,SummerTime,"

    /**
     * Set once in onCreate. When true, every row shows its info button.
     */
    private var featuredTopic: Boolean = false

    /**
     * One listener instance serves every row. The clicked view's tag carries the VocabCard, so the
     * listener knows which card was tapped without tracking positions.
     */
    private val openDetailListener = View.OnClickListener { view ->
        openDetail(view)
    }
    private val playSoundListener = View.OnClickListener { view ->
        playSound(view)
    }

    /**
     * Stored as the tag of each inflated row view, so a recycled row can be rebound without
     * repeating the findViewById lookups.
     */
    class ViewHolder {
        var title: TextView? = null
        var subtitle: TextView? = null
        var image: ImageView? = null
        var textContainer: RelativeLayout? = null
        var container: RelativeLayout? = null
        var infoButton: ImageButton? = null
    }

    /**
     * Both context and data are force-unwrapped when passed to ArrayAdapter, so a null for either
     * throws at construction. The activity passes itself and its loaded word list.
     */
    inner class ObjectAdapter(
        context: Context?,
        private val rowLayout: Int,
        private val data: ArrayList<VocabCard>?,
    ) : ArrayAdapter<VocabCard>(context!!, rowLayout, data!!) {



        /**
         * Inflates a row only when no recycled view is given. Every call then rebinds the card,
         * the text, the heights and the image, so a recycled row never keeps values from its
         * previous card.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val view: View

            // Click listeners are attached only here, on first inflation. Recycled rows keep them,
            // and only the tags change on each bind.
            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                view = inflater.inflate(rowLayout, parent, false)
                holder = ViewHolder()
                holder.title = view.findViewById<View>(R.id.text) as TextView
                holder.subtitle = view.findViewById<View>(R.id.textSub) as TextView
                holder.image = view.findViewById<View>(R.id.image) as ImageView
                holder.image?.setOnClickListener(playSoundListener)
                holder.textContainer = view.findViewById<View>(R.id.relTextContainer) as RelativeLayout
                holder.container = view.findViewById<View>(R.id.relContainer) as RelativeLayout
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                holder.infoButton = view.findViewById<View>(R.id.btnShowInfo) as ImageButton
                holder.infoButton?.setOnClickListener(openDetailListener)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            // Setting the current card as the tag of the image and of the info button on every
            // bind is what lets the shared listeners resolve the right card after a row is
            // recycled.
            val item = data!![position]
            holder.image?.tag = item
            holder.infoButton?.tag = item
            holder.title!!.typeface = boldTypeface
            holder.title!!.text = item.word
            holder.subtitle!!.text = pickTranslation(item)
            // The heights are applied in stages and later steps override earlier ones. For English
            // (textHeight 60) the text container and title end at 60dp, the subtitle is hidden and
            // the image container is 200dp. For another language such as fr (textHeight 80) the
            // text container is 80dp, the title is cut to 40dp, the subtitle shows and the
            // container is 220dp.
            holder.textContainer?.layoutParams?.let { layoutParams ->
                layoutParams.height = AppUtils.dpToPx(this@ObjectListForm, textHeight)
            }
            holder.container?.layoutParams?.let { layoutParams ->
                layoutParams.height = AppUtils.dpToPx(this@ObjectListForm, imageHeight)
            }

            // The arguments are min 8, max 20, step 1, in sp, so the title shrinks from 20sp down to
            // 8sp to fit its box.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.title!!, 8, 20, 1, TypedValue.COMPLEX_UNIT_SP)
            // The subtitle starts hidden on every bind, because a recycled row may have been made
            // visible by an earlier non-English bind.
            holder.subtitle!!.visibility = View.GONE
            holder.title?.layoutParams?.let { layoutParams ->
                layoutParams.height = AppUtils.dpToPx(this@ObjectListForm, textHeight)
            }
            holder.container?.layoutParams?.let { layoutParams ->
                layoutParams.height = AppUtils.dpToPx(this@ObjectListForm, 200)
            }
            // Any code other than "en" shows the subtitle, including codes that pickTranslation
            // does not know. For those codes the subtitle text is empty.
            if (languageCode != "en") {
                holder.subtitle!!.visibility = View.VISIBLE
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.subtitle!!, 8, 17, 1, TypedValue.COMPLEX_UNIT_SP)
                holder.title!!.layoutParams?.let { layoutParams ->
                    layoutParams.height = AppUtils.dpToPx(this@ObjectListForm, 40)
                }
                holder.container?.layoutParams?.let { layoutParams ->
                    layoutParams.height = AppUtils.dpToPx(this@ObjectListForm, 220)
                }
            }

            // The same loading drawable is used while the image loads and when it fails. The image
            // is requested at 170 by 170 pixels and read from the app's assets under images/vocab,
            // named after the card's imageName.
            val requestOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(170, 170)
            ImageLoader.with(this@ObjectListForm)
                .load(Uri.parse("file:///android_asset/images/vocab/" + item.imageName + ".png"))
                .apply(requestOptions)
                .into(holder.image!!)

            // INVISIBLE rather than GONE keeps the button's space in the layout, so rows line up
            // whether or not the topic is featured.
            holder.infoButton?.visibility = View.INVISIBLE
            if (featuredTopic) {
                holder.infoButton?.visibility = View.VISIBLE
            }

            return view
        }
    }

    /**
     * Maps a language code to one property of the card, used as the subtitle text. "en" and any
     * code not listed return an empty string.
     */
    private fun pickTranslation(vocabCard: VocabCard): String {
        return when (languageCode) {
            "ar" -> vocabCard.sentenceAudio
            "bn" -> vocabCard.tip
            "cs" -> vocabCard.memo
            "da" -> vocabCard.context
            "de" -> vocabCard.synonyms
            "es" -> vocabCard.exampleSentence
            "fi" -> vocabCard.extraAudio
            "fr" -> vocabCard.definition
            "gr" -> vocabCard.link
            "he" -> vocabCard.bonus
            "hi" -> vocabCard.reference
            "hu" -> vocabCard.romanization
            "id" -> vocabCard.category
            "it" -> vocabCard.usage
            "ja" -> vocabCard.scene
            "ko" -> vocabCard.scenePhrase
            "ms" -> vocabCard.tag
            "nb" -> vocabCard.source
            "nl" -> vocabCard.sound
            "po" -> vocabCard.example
            "pt" -> vocabCard.antonyms
            "ro" -> vocabCard.origin
            "ru" -> vocabCard.subcategory
            "sv" -> vocabCard.level
            "th" -> vocabCard.hint
            "tr" -> vocabCard.imagePath
            "uk" -> vocabCard.alias
            "vi" -> vocabCard.partOfSpeech
            "cns" -> vocabCard.extra
            "cnt" -> vocabCard.detail
            else -> ""
        }
    }

    private fun closeForm() {
        finish()
    }

    // true hides the large image container, false shows it
    private fun setLargeImageVisible(isVisible: Boolean) {
        largeImageContainer?.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    /**
     * Any exception, for example from a view whose tag is not a VocabCard or from sound playback,
     * is swallowed, so a failed tap does nothing.
     */
    private fun playSound(view: View) {
        try {
            val vocabCard = view.tag as VocabCard
            // A fresh MediaPlayer is made for each tap and handed to AppUtils.playWordSound, so
            // the field always refers to the most recent one.
            mediaPlayer = MediaPlayer()
            AppUtils.playWordSound(this, vocabCard, null, mediaPlayer!!)
            val duration = 600L
            val repeat = 0
            YoYo.with(Techniques.RubberBand)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0L)
                .duration(duration)
                .repeat(repeat)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {}
                })
                .playOn(view)
        } catch (unused: Exception) {
        }
    }

    /**
     * Builds the banner in code and adds it to the container before loading. The ad size and unit
     * id must be set before loadAd, which the Mobile Ads SDK requires.
     */
    private fun initAds() {
        try {
            val linearLayout = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            // The banner starts visible and is then hidden or shown again by the result of the
            // load. A failed load therefore leaves no empty banner area.
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            linearLayout.addView(adView)
            val build = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(build)
        } catch (unused: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (unused2: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Shares the mediaPlayer field with playSound and replaces it with a new player on each call.
     */
    private fun playAudio(str: String) {
        mediaPlayer = MediaPlayer()
        AppUtils.playAudio(this, str, mediaPlayer!!)
    }

    /**
     * Kotlin's uppercase() is locale-independent, so the title is upper-cased the same way on
     * every device locale.
     */
    private fun showTitle(str: String) {
        val textView = findViewById<View>(R.id.form_title) as TextView
        textView.text = str.uppercase()
    }

    /**
     * Passes the card's imageName under both the "fileID" and "imageName" extras, along with a
     * fixed library_id and the card's word as the title.
     */
    private fun openDetail(view: View) {
        val item = view.tag as VocabCard
        val intent = Intent(this, FableDetailForm::class.java)
        intent.putExtra("fileID", item.imageName)
        intent.putExtra("imageName", item.imageName)
        intent.putExtra("library_id", 4)
        intent.putExtra("title", item.word)
        startActivity(intent)
    }

    /**
     * Reads the language again from preferences and, for each known code, sets the label's text
     * and background and the text height (60 for en, 80 otherwise). An unknown code leaves the
     * label and textHeight unchanged.
     */
    private fun updateLanguageLabel() {
        try {
            languageCode = UserPrefs.getLanguage(this)
            when(languageCode){
                "ar"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_arabic)
                    findViewById<TextView>(R.id.txtLanguage).text = "Arabic"
                }
                "bn"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Bengali"
                }
                "cs"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_vietnamese)
                    findViewById<TextView>(R.id.txtLanguage).text = "Czech"
                }
                "da"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Danish"
                }
                "de"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_german)
                    findViewById<TextView>(R.id.txtLanguage).text = "German"
                }
                "en"->{
                    textHeight = 60
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_english)
                    findViewById<TextView>(R.id.txtLanguage).text = "English"
                }
                "es"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_spanish)
                    findViewById<TextView>(R.id.txtLanguage).text = "Spanish"
                }
                "fi"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Finnish"
                }
                "fr"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_french)
                    findViewById<TextView>(R.id.txtLanguage).text = "French"
                }
                "gr"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Greek"
                }
                "he"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Hebrew"
                }
                "hi"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_arabic)
                    findViewById<TextView>(R.id.txtLanguage).text = "Hindi"
                }
                "hu"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Hungarian"
                }
                "id"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Indonesian"
                }
                "it"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_arabic)
                    findViewById<TextView>(R.id.txtLanguage).text = "Italian"
                }
                "ja"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_japanese)
                    findViewById<TextView>(R.id.txtLanguage).text = "Japanese"
                }
                "ko"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_korean)
                    findViewById<TextView>(R.id.txtLanguage).text = "Korean"
                }
                "ms"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_spanish)
                    findViewById<TextView>(R.id.txtLanguage).text = "Malay"
                }
                "nb"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_arabic)
                    findViewById<TextView>(R.id.txtLanguage).text = "Norwegian"
                }
                "nl"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_korean)
                    findViewById<TextView>(R.id.txtLanguage).text = "Dutch"
                }
                "po"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_portuguese)
                    findViewById<TextView>(R.id.txtLanguage).text = "Polish"
                }
                "pt"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_portuguese)
                    findViewById<TextView>(R.id.txtLanguage).text = "Portuguese"
                }
                "ro"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Romanian"
                }
                "ru"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_russian)
                    findViewById<TextView>(R.id.txtLanguage).text = "Russian"
                }
                "sv"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_french)
                    findViewById<TextView>(R.id.txtLanguage).text = "Swedish"
                }
                "th"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_french)
                    findViewById<TextView>(R.id.txtLanguage).text = "Thai"
                }
                "tr"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_german)
                    findViewById<TextView>(R.id.txtLanguage).text = "Turkish"
                }
                "uk"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_indonesia)
                    findViewById<TextView>(R.id.txtLanguage).text = "Ukrainian"
                }
                "vi"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_vietnamese)
                    findViewById<TextView>(R.id.txtLanguage).text = "Vietnamese"
                }
                "cns"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_vietnamese)
                    findViewById<TextView>(R.id.txtLanguage).text = "Chinese (Simplified)"
                }
                "cnt"->{
                    textHeight = 80
                    findViewById<TextView>(R.id.txtLanguage).setBackgroundResource(R.drawable.language_vietnamese)
                    findViewById<TextView>(R.id.txtLanguage).text = "Chinese (Traditional)"
                }
            }
            // Assigning the adapter again after notifying it makes the grid rebuild its rows with
            // the updated textHeight and languageCode. This needs gridView and adapter to be set
            // first, which onCreate does before calling here.
            adapter?.notifyDataSetChanged()
            gridView!!.adapter = adapter
        } catch (unused: Exception) {
        }
    }

    /**
     * Reloads the Dosis bold font instead of using the boldTypeface field, and shows the stored
     * score as a plain number.
     */
    private fun showScore() {
        val textView = findViewById<View>(R.id.score) as TextView
        textView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        textView.text = UserPrefs.getScore(this).toString()
    }

    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Taps on the back button and on the back panel both close the activity. A tap on the large
     * image plays the topic's audio file, whose name comes from AppUtils.getAudioFileName.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton -> {
                closeForm()
            }
            R.id.relBack -> {
                closeForm()
            }
            R.id.imgLarge -> {
                playAudio(AppUtils.getAudioFileName(topicStr))
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.form_objectlist)
        (findViewById<View>(R.id.form_title) as TextView).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)

        // Both the extras bundle and the "Topic" string are force-unwrapped, so starting this
        // activity without a topic throws here.
        val extras = intent.extras
        topicStr = extras!!.getString("Topic")!!
        languageCode = UserPrefs.getLanguage(this)

        // The match ignores case, so "fruits" is featured just as "Fruits" is.
        if (allTopics.contains(",$topicStr,", ignoreCase = true)) {
            featuredTopic = true
        }

        when (topicStr.lowercase()) {
            "landmarks",
            "flags" -> { }
        }

        // These heights must be set before the adapter is created so that the first binds use
        // them. updateLanguageLabel sets textHeight again afterwards.
        textHeight = 80
        imageHeight = 220
        if (languageCode == "en") {
            textHeight = 60
        }

        largeImageContainer = findViewById(R.id.relLargeImage)
        largeImage = findViewById(R.id.imgLarge)
        largeImage?.setOnClickListener(this)
        // An empty name means the topic has no header image. The container visibility then follows
        // the inverted flag of setLargeImageVisible.
        val largeImageName = AppUtils.getLargeImageName(topicStr)
        if (largeImageName.isNotEmpty()) {
            setLargeImageVisible(false)
            ImageLoader.with(this)
                .load(Uri.parse("file:///android_asset/images/large_images/$largeImageName"))
                .apply(RequestOptions().override(360, 200))
                .into(largeImage!!)
        } else {
            setLargeImageVisible(true)
        }

        gridView = findViewById(R.id.gridView)

        // Enum valueOf matches the exact constant name, case-sensitively, and throws
        // IllegalArgumentException for a topic with no matching VocabularyCategory constant.
        showTitle(AppUtils.getTopicTitle(VocabularyCategory.valueOf(topicStr), languageCode))
        showScore()

        // The loaded list is both kept in data and passed to the adapter, which binds rows from it
        // by position.
        data = AppUtils.getTopicWords(this, topicStr)
        adapter = ObjectAdapter(
            this,
            R.layout.row_grid_objectlist,
            data
        )
        gridView!!.adapter = adapter
        // Must run after the adapter is attached, because it reassigns the grid's adapter to
        // refresh the rows with the language settings.
        updateLanguageLabel()
        // The banner is created only when the preference value is exactly 0. Any other value skips
        // initAds, and adView stays null.
        if (UserPrefs.getHideAds(this) == 0) {
            initAds()
        }
    }

    /**
     * Destroys the banner, if one was created, before the activity itself is torn down.
     */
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
}
