package ads.rate

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.lesson.model.CompoundWord
import app.lesson.model.WordPart
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdSize
import com.ixtebex.englishkid.App
import com.ixtebex.englishkid.R
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import java.util.Random

/**
 * The app's shared helpers: the progress database, ads settings, units, images, sounds,
 * confetti, localized texts and the topic word lists. Each job has one member here.
 */
object AppUtils {
    private var progressDatabase: ProgressDatabase? = null
    private var databaseContext: Context? = null
    private val random = Random()

    /** The user's coins in this application, read from its preferences on first use. */
    private var coins = 0
    private var coinsContext: Context? = null

    // ---- progress database ----

    /** Opens the app's data.db once per application; every later call keeps the same helper. */
    @JvmStatic
    fun initDatabase(context: Context) {
        val appContext = context.applicationContext
        if (progressDatabase == null || databaseContext !== appContext) {
            databaseContext = appContext
            progressDatabase = ProgressDatabase(appContext, ProgressDatabase.companion.databaseName, null, 1)
        }
    }

    @JvmStatic
    fun getProgressDatabase(): ProgressDatabase? {
        App.getInstance()?.let { initDatabase(it) }
        return progressDatabase
    }

    /** The stored user vars are strings: anything that is not a number reads as 0. */
    @JvmStatic
    fun toInt(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0

    /** The coins the games give beside the score, kept in preferences "MyApp" under "coins". */
    @JvmStatic
    fun getCoins(): Int {
        val app = App.getInstance()
        if (app != null && coinsContext !== app) {
            coinsContext = app
            coins = app.getSharedPreferences("MyApp", Context.MODE_PRIVATE).getInt("coins", 0)
        }
        return coins
    }

    @JvmStatic
    fun setCoins(value: Int) {
        getCoins()
        coins = value
    }

    @JvmStatic
    fun saveCoins(context: Context) {
        context.getSharedPreferences("MyApp", Context.MODE_PRIVATE).edit().putInt("coins", getCoins()).apply()
    }

    // ---- ads (the banner and interstitial units of the app) ----

    @JvmStatic
    fun getAdUnitId(): String = "ca-app-pub-0000000000000000/1000000000"

    @JvmStatic
    fun getInterstitialAdUnitId(): String = "ca-app-pub-0000000000000000/2000000000"

    @JvmStatic
    fun getAdSize(activity: Activity): AdSize = AdSize.BANNER

    // ---- units and numbers ----

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = dpToPx(dp.toFloat(), context)

    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics
    ).toInt()

    /** A random number from min to max, both included. */
    @JvmStatic
    fun randomInt(min: Int, max: Int): Int = min + random.nextInt(max - min + 1)

    // ---- screens ----

    /** The game screens fill the window: no action bar. */
    @JvmStatic
    fun setupActivity(activity: Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    @JvmStatic
    @JvmOverloads
    fun showMessage(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, message, duration).show()
    }

    // ---- images ----

    /** Loads a drawable resource, scaled to width x height pixels when both are set. */
    @JvmStatic
    fun loadImage(context: Context, view: ImageView, drawableId: Int, width: Int, height: Int) {
        var options = RequestOptions()
        if (width > 0 && height > 0) {
            options = options.override(width, height)
        }
        Glide.with(context).load(drawableId).apply(options).into(view)
    }

    /**
     * Loads the picture of a word or item by its image name: the drawable of that name, else the
     * word picture images/vocab/<name>.png from the assets.
     */
    @JvmStatic
    fun loadImage(context: Context, view: ImageView, imageName: String, width: Int, height: Int) {
        val drawableId = getDrawableId(context, imageName)
        if (drawableId != 0) {
            loadImage(context, view, drawableId, width, height)
            return
        }
        var options = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)
        if (width > 0 && height > 0) {
            options = options.override(width, height)
        }
        Glide.with(context).load(android.net.Uri.parse("file:///android_asset/images/vocab/$imageName.png"))
            .apply(options).into(view)
    }

    @JvmStatic
    fun getDrawableId(context: Context, imageName: String): Int {
        val name = imageName.substringBeforeLast('.').lowercase().replace(Regex("[^a-z0-9_]"), "_")
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    // ---- sounds ----

    /** Plays a player made with MediaPlayer.create, and releases it when it has finished. */
    @JvmStatic
    fun playSound(player: MediaPlayer?) {
        if (player == null) return
        try {
            player.setOnCompletionListener { it.release() }
            player.start()
        } catch (e: Exception) {
        }
    }

    // ---- confetti ----

    @JvmStatic
    fun showKonfetti(konfettiView: KonfettiView) {
        burst(konfettiView, konfettiView.width / 2f, konfettiView.height / 3f)
    }

    /** Bursts confetti from the centre of the given view. */
    @JvmStatic
    fun showKonfetti(context: Context, konfettiView: KonfettiView, origin: View?) {
        if (origin == null) {
            showKonfetti(konfettiView)
            return
        }
        val location = IntArray(2)
        val viewLocation = IntArray(2)
        origin.getLocationInWindow(location)
        konfettiView.getLocationInWindow(viewLocation)
        burst(
            konfettiView,
            location[0] - viewLocation[0] + origin.width / 2f,
            location[1] - viewLocation[1] + origin.height / 2f
        )
    }

    private fun burst(konfettiView: KonfettiView, x: Float, y: Float) {
        konfettiView.build()
            .addColors(0xFFFCE18A.toInt(), 0xFFFF726D.toInt(), 0xFFF4306D.toInt(), 0xFFB48DEF.toInt())
            .setDirection(0.0, 359.0)
            .setSpeed(1f, 5f)
            .setFadeOutEnabled(true)
            .setTimeToLive(1500L)
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(12, 5f))
            .setPosition(x, y)
            .burst(100)
    }

    // ---- topic words ----

    /**
     * The words of a topic, from assets vocab/<topic>.txt: one word a line, its fields split by
     * '|': word|phonetic|image name|audio name, then optional translations (setTranslations). The topic "-" gives the words of every topic, each
     * with its topic in the translation field (as ProgressDatabase.insertWord reads it).
     */
    @JvmStatic
    fun getTopicWords(context: Context, topic: String): ArrayList<VocabCard> {
        val key = topic.trim().lowercase()
        if (key == "-") {
            val all = ArrayList<VocabCard>()
            for (category in VocabularyCategory.values()) {
                for (card in getTopicWords(context, category.name)) {
                    card.translation = category.name
                    all.add(card)
                }
            }
            return all
        }
        return readWordFile(context, "vocab/$key.txt")
    }

    /** The words of a word file (the line format of getTopicWords); a missing file gives none. */
    private fun readWordFile(context: Context, path: String): ArrayList<VocabCard> {
        val words = ArrayList<VocabCard>()
        try {
            context.assets.open(path).bufferedReader().useLines { lines ->
                for (line in lines) {
                    val fields = line.split('|')
                    if (fields.size < 4 || fields[0].isBlank()) continue
                    val card = VocabCard(context, fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim())
                    setTranslations(card, fields.drop(4))
                    words.add(card)
                }
            }
        } catch (e: java.io.IOException) {
        }
        return words
    }

    @JvmStatic
    fun getWordCount(context: Context, topic: String): Int = getTopicWords(context, topic).size

    /** How many topics a group of the topic grid holds. */
    @JvmStatic
    fun getTopicCount(group: Int): Int = VocabularyCategory.values().count { it.group == group }

    /** The games whose progress ProgressDatabase.getTopicProgressByGame counts for a topic. */
    @JvmStatic
    fun getGameCount(topic: String): Int = 12

    // ---- stickers and texts ----

    /** Two digits: sticker 7 is "07", so its pictures are sticker_07 and sticker_07_w. */
    @JvmStatic
    fun formatStickerId(number: Int): String = String.format(java.util.Locale.ROOT, "%02d", number)

    /** The name of word sticker i of set 2 (its pictures are images/stickers/<name>.png and <name>_w.png). */
    @JvmStatic
    fun stickerName(index: Int): String = "s2_" + formatStickerId(index)

    /** The name of sticker i of set 3; ProgressDatabase.getS3StickerNames finds them by the "s3_" start. */
    @JvmStatic
    fun stickerImageName(index: Int): String = "s3_" + formatStickerId(index)

    /** The android.resource Uri of a drawable, for Glide. */
    @JvmStatic
    fun resourceUri(context: Context, drawableName: String): android.net.Uri =
        android.net.Uri.parse("android.resource://" + context.packageName + "/drawable/" + drawableName)

    /** The whole text of an asset file, or "" when it can't be read. */
    @JvmStatic
    fun readAssetText(context: Context, path: String): String = try {
        context.assets.open(path).bufferedReader().use { it.readText() }
    } catch (e: java.io.IOException) {
        ""
    }

    /**
     * Localized texts from an asset file of lines key|language|text: for each key, the text in the
     * given language, else the default at the same position.
     */
    @JvmStatic
    fun loadLocalizedStrings(
        context: Context, file: String, language: String, keys: List<String>, defaults: List<String>
    ): ArrayList<String> {
        val found = HashMap<String, String>()
        try {
            context.assets.open(file).bufferedReader().useLines { lines ->
                for (line in lines) {
                    val fields = line.split('|', limit = 3)
                    if (fields.size == 3 && fields[1] == language) found[fields[0]] = fields[2]
                }
            }
        } catch (e: java.io.IOException) {
        }
        val result = ArrayList<String>()
        for (i in keys.indices) result.add(found[keys[i]] ?: defaults[i])
        return result
    }

    /** The label of a Continue button in the user's language (localization/common.txt). */
    @JvmStatic
    fun getContinueText(language: String): String = commonText("continue", "Continue", language)

    /** A text of localization/common.txt in the user's language, else its English default. */
    private fun commonText(key: String, default: String, language: String): String =
        loadLocalizedStrings(App.getInstance(), "localization/common.txt", language, listOf(key), listOf(default))[0]

    /** What a view shows now, drawn into a bitmap of its size. */
    @JvmStatic
    fun captureBitmap(view: View): android.graphics.Bitmap {
        val bitmap = android.graphics.Bitmap.createBitmap(
            maxOf(view.width, 1), maxOf(view.height, 1), android.graphics.Bitmap.Config.ARGB_8888
        )
        view.draw(android.graphics.Canvas(bitmap))
        return bitmap
    }

    /**
     * Items to count, from an asset file of lines word|phonetic|image|audio|plural name; each card
     * keeps the plural in its note and the given category.
     */
    @JvmStatic
    fun loadItems(context: Context, file: String, category: String): ArrayList<VocabCard> {
        val items = ArrayList<VocabCard>()
        try {
            context.assets.open(file).bufferedReader().useLines { lines ->
                for (line in lines) {
                    val fields = line.split('|')
                    if (fields.size < 5) continue
                    val card = VocabCard(context, fields[0], fields[1], fields[2], fields[3])
                    card.note = fields[4]
                    card.category = category
                    items.add(card)
                }
            }
        } catch (e: java.io.IOException) {
        }
        return items
    }

    /** A drawable as the background of a button or view. */
    @JvmStatic
    fun loadButtonBackground(context: Context, view: View, drawableId: Int, width: Int, height: Int) {
        view.background = androidx.core.content.ContextCompat.getDrawable(context, drawableId)
    }

    @JvmStatic
    fun playBounceAnimation(view: View) {
        YoYo.with(Techniques.Bounce).duration(700).playOn(view)
    }

    @JvmStatic
    fun playTadaAnimation(view: View) {
        YoYo.with(Techniques.Tada).duration(700).playOn(view)
    }

    /** The result label's entrance. */
    @JvmStatic
    fun getPrimaryTechnique(): Techniques = Techniques.Tada

    /** The reward panel's entrance after a result. */
    @JvmStatic
    fun getSecondaryTechnique(): Techniques = Techniques.BounceInUp

    /** The tap on Replay. */
    @JvmStatic
    fun getTertiaryTechnique(): Techniques = Techniques.Pulse

    /** The reward panel's exit before the next round. */
    @JvmStatic
    fun getQuaternaryTechnique(): Techniques = Techniques.ZoomOut

    // ---- word games: translations, cards, animations, pictures and word sounds ----

    /**
     * The translations of a topic word, in the language order of VocabularyCategory (es, fr, ar,
     * id, ru, vi, de, pt, ja, ko, it, tr, ms, th, po, nl, sv, ro, hi, cs, cns, cnt, nb, gr, da, fi,
     * he, bn, uk, hu), go into the card fields that the word screens read for each language.
     * Trailing languages may be left out.
     */
    private val translationSetters: List<(VocabCard, String) -> Unit> = listOf(
        VocabCard::setExampleSentence, VocabCard::setDefinition, VocabCard::setSentenceAudio,
        VocabCard::setCategory, VocabCard::setSubcategory, VocabCard::setPartOfSpeech,
        VocabCard::setSynonyms, VocabCard::setAntonyms, VocabCard::setScene, VocabCard::setScenePhrase,
        VocabCard::setUsage, VocabCard::setImagePath, VocabCard::setTag, VocabCard::setHint,
        VocabCard::setExample, VocabCard::setSound, VocabCard::setLevel, VocabCard::setOrigin,
        VocabCard::setReference, VocabCard::setMemo, VocabCard::setExtra, VocabCard::setDetail,
        VocabCard::setSource, VocabCard::setLink, VocabCard::setContext, VocabCard::setExtraAudio,
        VocabCard::setBonus, VocabCard::setTip, VocabCard::setAlias, VocabCard::setRomanization
    )

    private fun setTranslations(card: VocabCard, translations: List<String>) {
        for (i in 0 until minOf(translations.size, translationSetters.size)) {
            translationSetters[i](card, translations[i].trim())
        }
    }


    /** The coin bonus of a quiz starts hidden; its animation shows it. */
    @JvmStatic
    fun setupCoinBonusView(view: View) {
        view.visibility = View.INVISIBLE
    }

    /** The Next button of a quiz's result pane starts enabled. */
    @JvmStatic
    fun setupNextWordButton(view: View) {
        view.isEnabled = true
    }

    /** The animation that shows a pane, a bonus or a result. */
    @JvmStatic
    fun getShowTechnique(): com.daimajia.androidanimations.library.Techniques = com.daimajia.androidanimations.library.Techniques.ZoomIn

    /** The animation that hides a pane, a bonus or a result. */
    @JvmStatic
    fun getHideTechnique(): com.daimajia.androidanimations.library.Techniques = com.daimajia.androidanimations.library.Techniques.ZoomOut

    /** The label of the Next button in the user's language (localization/common.txt). */
    @JvmStatic
    fun getNextButtonText(language: String): String =
        commonText("next", "Next", language)

    /** The cards whose words are not in seenWords come first, then the seen ones, each in their order. */
    @JvmStatic
    fun reorderCards(seenWords: List<String>, cards: ArrayList<VocabCard>): ArrayList<VocabCard> {
        val seen = seenWords.map { it.trim().lowercase() }.toSet()
        val (old, new) = cards.partition { it.word.trim().lowercase() in seen }
        return ArrayList(new + old)
    }

    /** A word of another topic that is none of the given answers: the odd one out among them. */
    @JvmStatic
    fun pickOddOneOut(context: Context, topic: String, answers: List<VocabCard>): VocabCard {
        val taken = answers.map { it.word.lowercase() }.toMutableSet()
        getTopicWords(context, topic).mapTo(taken) { it.word.lowercase() }
        val others = VocabularyCategory.values().filter { !it.name.equals(topic, true) }.shuffled(random)
        for (category in others) {
            val words = getTopicWords(context, category.name).filter { it.word.lowercase() !in taken }
            if (words.isNotEmpty()) return words[random.nextInt(words.size)]
        }
        throw IllegalStateException("no word outside topic $topic")
    }

    /**
     * A dialog with a message, the mascot at the given size (dp) and an OK button (btnYES), which
     * closes it unless the caller sets its own click listener.
     */
    @JvmStatic
    fun showInfoDialog(activity: Activity, message: String, imageSize: Int): android.app.Dialog {
        val dialog = android.app.Dialog(activity, com.ixtebex.englishkid.R.style.CustomDialog)
        dialog.setContentView(com.ixtebex.englishkid.R.layout.dialog_info)
        dialog.findViewById<android.widget.TextView>(com.ixtebex.englishkid.R.id.txtInfoMessage).text = message
        val size = dpToPx(activity, imageSize)
        loadImage(activity, dialog.findViewById(com.ixtebex.englishkid.R.id.imgInfo), com.ixtebex.englishkid.R.drawable.alligator_funny, size, size)
        dialog.findViewById<View>(com.ixtebex.englishkid.R.id.btnYES).setOnClickListener { dialog.dismiss() }
        dialog.show()
        return dialog
    }

    /** Shows the picture of a word, large, in a dialog; a tap closes it. */
    @JvmStatic
    fun showPicture(activity: Activity, card: VocabCard) {
        val image = ImageView(activity)
        val size = dpToPx(activity, 250)
        loadImage(activity, image, card.imageName, size, size)
        val dialog = android.app.Dialog(activity, com.ixtebex.englishkid.R.style.CustomDialog)
        dialog.setContentView(image)
        image.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Plays a word's audio, the asset audio/<audio name lowercased>.mp3, on the given player. A word
     * without an audio file plays nothing.
     */
    @JvmStatic
    fun playAudio(context: Context, audioName: String?, player: MediaPlayer) {
        if (audioName.isNullOrBlank()) return
        playAudio(context, audioName.trim(), "audio", player)
    }

    /** Plays the audio of a card (playAudio); the listener, when given, runs when it has finished. */
    @JvmStatic
    fun playWordSound(context: Context, card: VocabCard?, listener: MediaPlayer.OnCompletionListener?, player: MediaPlayer) {
        if (card == null) return
        playAudio(context, card.audioName, player)
        if (listener != null) {
            player.setOnCompletionListener { listener.onCompletion(it); it.release() }
        }
    }

    // ---- topic titles, compound words and screen helpers ----

    /** The title of a topic in the user's language; English, or a language with no name, gives the English title. */
    @JvmStatic
    fun getTopicTitle(category: VocabularyCategory, language: String): String {
        val name = when (language) {
            "es" -> category.spanishName
            "fr" -> category.frenchName
            "ar" -> category.arabicName
            "id" -> category.indonesianName
            "ru" -> category.russianName
            "vi" -> category.vietnameseName
            "de" -> category.germanName
            "pt" -> category.portugueseName
            "ja" -> category.japaneseName
            "ko" -> category.koreanName
            "it" -> category.italianName
            "tr" -> category.turkishName
            "ms" -> category.malayName
            "th" -> category.thaiName
            "po" -> category.polishName
            "nl" -> category.dutchName
            "sv" -> category.swedishName
            "ro" -> category.romanianName
            "hi" -> category.hindiName
            "cs" -> category.czechName
            "cns" -> category.chineseName
            "cnt" -> category.chineseTraditionalName
            "nb" -> category.norwegianName
            "gr" -> category.greekName
            "da" -> category.danishName
            "fi" -> category.finnishName
            "he" -> category.hebrewName
            "bn" -> category.bengaliName
            "uk" -> category.ukrainianName
            "hu" -> category.hungarianName
            else -> null
        }
        return if (name.isNullOrBlank()) category.title else name
    }

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        androidx.core.content.ContextCompat.checkSelfPermission(context, permission) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED

    private val attentionTechniques = arrayOf(
        Techniques.Pulse, Techniques.Tada, Techniques.Bounce, Techniques.RubberBand,
        Techniques.Swing, Techniques.Wobble, Techniques.BounceIn, Techniques.ZoomIn
    )

    /** An animation picked at random, to show a pane or a result in a lively way. */
    @JvmStatic
    fun randomTechnique(): Techniques = attentionTechniques[random.nextInt(attentionTechniques.size)]

    /** count different positions from min to max (both included), in random order. */
    @JvmStatic
    fun randomPositions(min: Int, max: Int, count: Int): IntArray {
        val all = (min..max).shuffled(random)
        return all.take(count).toIntArray()
    }

    @JvmStatic
    fun fromHtml(html: String): CharSequence =
        androidx.core.text.HtmlCompat.fromHtml(html, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** The position of a view on the screen: x, y. */
    @JvmStatic
    fun getViewLocation(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location
    }

    /**
     * The compound words, from asset data/compound.txt: one a line,
     * compound|picture|sound|part|part|part|part, each part word,picture,sound; the first two parts
     * make the compound, the others are the wrong picks.
     */
    @JvmStatic
    fun getCompoundWords(context: Context): ArrayList<CompoundWord> {
        val words = ArrayList<CompoundWord>()
        for (line in readAssetText(context, "data/compound.txt").lines()) {
            val fields = line.trim().split('|')
            if (fields.size < 7 || line.trim().startsWith("//")) continue
            val parts = ArrayList<WordPart>()
            for (part in fields.drop(3)) {
                val p = part.split(',').map { it.trim() }
                if (p.size >= 3) parts.add(WordPart(p[0], p[1], p[2]))
            }
            words.add(CompoundWord(fields[0].trim(), fields[1].trim(), fields[2].trim(), parts))
        }
        return words
    }


    /** The text of a Score label in the user's language (localization/common.txt). */
    @JvmStatic
    fun getScoreLabel(language: String): String =
        commonText("score", "SCORE", language)

    /** True for a topic that is no VocabularyCategory, so it has no title or words of its own here. */
    @JvmStatic
    fun isEmptyTopic(topic: String): Boolean = VocabularyCategory.values().none { it.name == topic }

    /** The title of a topic that is no VocabularyCategory: its own name. */
    @JvmStatic
    fun getTopicTitle(topic: String): String = topic

    /** The tag of the view that marks bucket (or slot) number index as done. */
    @JvmStatic
    fun toKey(index: String): String = "key_" + index.trim()

    /** Loads a picture from the internet; the drawable named placeholderName shows until it comes. */
    @JvmStatic
    fun loadRemoteImage(context: Context, view: ImageView, placeholderName: String, width: Int, height: Int, url: String) {
        val placeholder = getDrawableId(context, placeholderName)
        Glide.with(context).load(url)
            .apply(RequestOptions().placeholder(placeholder).error(placeholder).override(width, height))
            .into(view)
    }

    @JvmStatic
    fun getTaskStore(): TaskStore? = App.getInstance()?.let { TaskStore(it) }

    // ---- picture puzzles ----

    /** The picture of a word (as loadImage shows it: its drawable, else its asset) as a bitmap. */
    @JvmStatic
    fun loadAssetBitmap(context: Context, imageName: String): android.graphics.Bitmap {
        val drawableId = getDrawableId(context, imageName)
        if (drawableId != 0) return android.graphics.BitmapFactory.decodeResource(context.resources, drawableId)
        return context.assets.open("images/vocab/$imageName.png").use { android.graphics.BitmapFactory.decodeStream(it) }
    }

    /**
     * Cuts a bitmap into parts x parts equal pieces, row by row from the top left: piece i has
     * index i, so for 2 the top row holds 0 and 1 and the bottom row 2 and 3.
     */
    @JvmStatic
    fun splitBitmapIntoParts(bitmap: android.graphics.Bitmap, parts: Int): ArrayList<BitmapHolder> {
        val width = bitmap.width / parts
        val height = bitmap.height / parts
        val pieces = ArrayList<BitmapHolder>()
        for (row in 0 until parts) {
            for (column in 0 until parts) {
                val piece = android.graphics.Bitmap.createBitmap(bitmap, column * width, row * height, width, height)
                pieces.add(BitmapHolder(row * parts + column, piece, false))
            }
        }
        return pieces
    }

    /** The hint of the match-the-halves game in the user's language (localization/common.txt). */
    @JvmStatic
    fun getInfoText(language: String): String =
        commonText("match_halves", "Join the two halves of a word", language)


    // ---- game texts, dialogs and course words ----

    // Button and message texts of the games in the user's language (localization/common.txt).

    @JvmStatic
    fun getExitText(language: String): String = commonText("exit", "Exit", language)

    @JvmStatic
    fun getCheckText(language: String): String = commonText("check", "Check", language)

    @JvmStatic
    fun getSuccessText(language: String): String = commonText("well_done", "WELL DONE!", language)

    @JvmStatic
    fun getTryAgainText(language: String): String = commonText("try_again", "Try again", language)

    @JvmStatic
    fun matchHintText(language: String): String = commonText("match_hint", "Tap two cards to find a matching pair", language)

    /** A title, a message and the buttons btnYES and btnNO, whose actions the caller sets. */
    @JvmStatic
    fun showYesNoDialog(activity: Activity, title: String, message: String, heightDp: Int): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.dialog_yes_no)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.txtTitle).text = title
        dialog.findViewById<TextView>(R.id.txtMessage).text = message
        dialog.findViewById<View>(R.id.txtMessage).minimumHeight = dpToPx(activity, heightDp)
        dialog.show()
        return dialog
    }

    @JvmStatic
    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    /** Shows a button with a short zoom. */
    @JvmStatic
    fun popIn(view: View) {
        view.visibility = View.VISIBLE
        YoYo.with(Techniques.ZoomIn).duration(300).playOn(view)
    }

    /** The words of a lesson of the easy and hard courses: assets data/vocab_course/<id>.txt, lines as in vocab/. */
    @JvmStatic
    fun getCourseWords(context: Context, courseId: Int): ArrayList<VocabCard> =
        readWordFile(context, "data/vocab_course/$courseId.txt")

    /** The words of a lesson of the preschool course: assets data/vocab_course_preschool/<id>.txt. */
    @JvmStatic
    fun getLevel0CourseWords(context: Context, courseId: Int): ArrayList<VocabCard> =
        readWordFile(context, "data/vocab_course_preschool/$courseId.txt")


    /** The preschool lessons that have a describing quiz (assets data/vocab_course_preschool/<id>.desc.txt). */
    @JvmStatic
    fun getLevel0QuizCourseIds(): List<Int> = describingCourseIds("data/vocab_course_preschool", ".desc.txt")

    /** The easy and hard lessons that have a describing quiz (assets data/vocab_course/<id>.easy.desc.txt). */
    @JvmStatic
    fun getDescribingCourseIds(): List<Int> = describingCourseIds("data/vocab_course", ".easy.desc.txt")

    private fun describingCourseIds(folder: String, suffix: String): List<Int> =
        (App.getInstance()?.assets?.list(folder) ?: emptyArray())
            .filter { it.endsWith(suffix) }
            .mapNotNull { it.removeSuffix(suffix).toIntOrNull() }

    // ---- folder sounds ----

    /** Plays assets <folder>/<name>.mp3 (e.g. sys_audios/number_course.mp3); a missing file plays nothing. */
    @JvmStatic
    fun playAudio(context: Context, name: String, folder: String, player: MediaPlayer) {
        try {
            player.setAudioStreamType(soundMode)
            context.assets.openFd(folder + "/" + name.lowercase() + ".mp3").use {
                player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            player.setOnCompletionListener { it.release() }
            player.prepare()
            player.start()
        } catch (e: Exception) {
            player.release()
        }
    }

    @JvmStatic
    fun toLowerCase(text: String): String = text.lowercase(java.util.Locale.ROOT)

    // ---- library, fill-in quizzes, grammar and interstitials ----

    /** The lines of an asset list file split by '|', less blank lines, "//" comments and lines of fewer fields. */
    private fun readAssetFields(context: Context, path: String, count: Int): List<List<String>> =
        readAssetText(context, path).lines()
            .filter { it.isNotBlank() && !it.trim().startsWith("//") }
            .map { line -> line.split('|').map { it.trim() } }
            .filter { it.size >= count }

    /** The stories of a library, from assets data/<folder>/_list.txt: index|title|fileId|image name. */
    private fun getLibraryFiles(context: Context, folder: String): ArrayList<app.lesson.model.FileItem> =
        readAssetFields(context, "data/$folder/_list.txt", 4)
            .mapTo(ArrayList()) { app.lesson.model.FileItem(it[0].toInt(), it[1], it[2], it[3]) }

    @JvmStatic
    fun getFirstLibraryFables(context: Context): ArrayList<app.lesson.model.FileItem> = getLibraryFiles(context, "fables")

    @JvmStatic
    fun getSecondLibraryFables(context: Context): ArrayList<app.lesson.model.FileItem> = getLibraryFiles(context, "johny")

    @JvmStatic
    fun getThirdLibraryFables(context: Context): ArrayList<app.lesson.model.FileItem> = getLibraryFiles(context, "countries")

    /** Moral stories keep their index as fileId: FablesForm marks the last visited story by index. */
    @JvmStatic
    fun getMoralStories(context: Context): ArrayList<app.lesson.model.FileItem> = getLibraryFiles(context, "moral_stories")

    /** The dictionary articles, from data/dictionary_info/_list.txt: id|title|subtitle. */
    @JvmStatic
    fun getListObjects(context: Context): ArrayList<app.lesson.model.LibraryObject> =
        readAssetFields(context, "data/dictionary_info/_list.txt", 3)
            .mapTo(ArrayList()) { app.lesson.model.LibraryObject(it[0], it[1], it[2]) }

    /** The fill-in-the-blank quiz, from data/country_quiz.txt: question with "..."|4 answers|the right answer. */
    @JvmStatic
    fun loadFillBlankQuestions(context: Context): ArrayList<app.lesson.model.QuizQuestion> =
        readAssetFields(context, "data/country_quiz.txt", 6)
            .mapTo(ArrayList()) { app.lesson.model.QuizQuestion(it[0], ArrayList(it.subList(1, 5)), it[5]) }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** The title of the grammar lessons in the user's language (localization/grammar.txt). */
    @JvmStatic
    fun getGrammarTitle(language: String): String =
        loadLocalizedStrings(App.getInstance(), "localization/grammar.txt", language, listOf("title"), listOf("GRAMMAR"))[0]

    /** The languages whose lesson titles grammar_en/_grammar_list.txt translates. */
    @JvmStatic
    fun getSubtitleLanguages(): List<String> = listOf("es", "vi")

    /** The languages with their own lesson folder grammar_<language>. */
    @JvmStatic
    fun getGrammarLanguages(): List<String> = listOf("vi")

    /** The topic's own audio: audio/<topic>.mp3, as playAudio plays it. */
    @JvmStatic
    fun getAudioFileName(topic: String): String = topic.trim().lowercase()

    /** The topic's large picture in assets images/large_images (<topic>.png), or "" when it has none. */
    @JvmStatic
    fun getLargeImageName(topic: String): String {
        val name = topic.trim().lowercase() + ".png"
        return if (App.getInstance().assets.list("images/large_images")?.contains(name) == true) name else ""
    }

    /** Continues counted in this session between two interstitials (the screens show one every few). */
    private var interstitialCounter = 0

    @JvmStatic
    fun getInterstitialCounter(): Int = interstitialCounter

    @JvmStatic
    fun setInterstitialCounter(value: Int) {
        interstitialCounter = value
    }


    // ---- expressions and sentences ----

    private val expressionCourseTitles = listOf(
        "What's your name?", "Greetings", "Goodbye", "Describing People", "Ask about things",
        "Possessives", "Colors", "My Favourite Things", "Talking About Jobs", "Yes/No Questions",
        "How Old Are You?", "How Many?", "How Much?", "Can you do it?", "Asking people to do things",
        "Make requests", "Asking and telling the time", "How is the weather?", "There is. There are"
    )

    /** The title of expression lesson 1..19 (the lessons of the expression map), "" for another id. */
    @JvmStatic
    fun getCourseTitle(courseId: Int): String = expressionCourseTitles.getOrElse(courseId - 1) { "" }

    /** The lines of an asset text file that are neither blank nor "//" comments, split by '|'. */
    private fun readAssetRows(context: Context, path: String): List<List<String>> =
        readAssetText(context, path).lines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("//") }
            .map { line -> line.split('|').map { it.trim() } }

    /** The expressions of a lesson, from assets expressions/<courseId>.txt: expression|image name|audio name. */
    @JvmStatic
    fun getExpressions(context: Context, courseId: Int): ArrayList<ExpressionItem> {
        val items = ArrayList<ExpressionItem>()
        for (fields in readAssetRows(context, "expressions/$courseId.txt")) {
            if (fields.size >= 3) items.add(ExpressionItem(fields[0], fields[1], items.size, fields[2]))
        }
        return items
    }

    /** The sentences of a sentence-builder lesson, from assets sentence_builder/<courseId>.txt: sentence id|sentence. */
    @JvmStatic
    fun getSentences(context: Context, courseId: Int): ArrayList<Sentence> {
        val items = ArrayList<Sentence>()
        for (fields in readAssetRows(context, "sentence_builder/$courseId.txt")) {
            if (fields.size >= 2) items.add(Sentence(fields[0], fields[1]))
        }
        return items
    }

    /** The words of an expression or sentence: "^" (a line break on screen) parts words, "@" is dropped. */
    @JvmStatic
    fun splitWords(text: String): Array<String> =
        text.replace("@", "").split(' ', '^').filter { it.isNotBlank() }.toTypedArray()

    // ---- server and avatars ----

    /**
     * Where the app's server requests go. "" keeps the hosts the code names (server.example,
     * scores.example, leaderboard.example); a base such as "http://127.0.0.1:8080" sends every
     * request to that one server instead, with the same path.
     */
    @JvmStatic
    var serverAddress: String = ""

    /** A server URL as the code names it, pointed at serverAddress when that is set. */
    @JvmStatic
    fun serverUrl(url: String): String =
        if (serverAddress.isEmpty()) url
        else serverAddress.trimEnd('/') + "/" + url.substringAfter("://").substringAfter('/', "")

    /** The avatars a user can pick: the stored name, and the picture images/avatars/<imageName>.png. */
    @JvmStatic
    fun getAvatars(): ArrayList<NamedImage> = arrayListOf(
        NamedImage("cat", "1"), NamedImage("dog", "2"), NamedImage("owl", "3"),
        NamedImage("fox", "4"), NamedImage("bear", "5"), NamedImage("frog", "6")
    )

    /** The picture name of a stored avatar; an unknown one names no picture, so the fallback shows. */
    @JvmStatic
    fun getAvatarName(avatar: String): String =
        getAvatars().firstOrNull { it.name.equals(avatar, true) }?.imageName ?: avatar

    /** One server request about the user at a time. */
    private var busy = false

    @JvmStatic
    fun isBusy(): Boolean = busy

    @JvmStatic
    fun setBusy(value: Boolean) {
        busy = value
    }

    // ---- topics, sound mode and course lists ----

    /** The topics of the topic grid (group 0), in the order of VocabularyCategory. */
    @JvmStatic
    fun getTopics(): ArrayList<TopicEntry> =
        VocabularyCategory.values().filter { it.group == 0 }.mapTo(ArrayList()) { TopicEntry(it) }

    /** The audio stream that the topic sounds are meant for (3 = AudioManager.STREAM_MUSIC). */
    /** The audio stream the next sounds of playAudio play on. */
    private var soundMode = android.media.AudioManager.STREAM_MUSIC

    @JvmStatic
    fun setSoundMode(mode: Int) {
        soundMode = mode
    }

    /** How many words of a topic have from min to max letters (the words a shuffled-word round can deal). */
    @JvmStatic
    fun getTopicCountBetween(context: Context, topic: String, min: Int, max: Int): Int =
        getTopicWords(context, topic).count { it.word.length in min..max }


    /**
     * The lessons of a course map, two a row, from an asset file of lines
     * left id|right id|left title|right title|left image|right image|row status, then any number of
     * subtitles l_<language>=text or r_<language>=text. Blank lines and "//" comments are skipped.
     */
    @JvmStatic
    fun loadCourseList(context: Context, path: String): ArrayList<com.ixtebex.englishkid.funnyui.VocabMapForm.CourseItem> {
        val rows = ArrayList<com.ixtebex.englishkid.funnyui.VocabMapForm.CourseItem>()
        for (fields in readAssetFields(context, path, 7)) {
            val subtitles = HashMap<String, String>()
            for (field in fields.drop(7)) subtitles[field.substringBefore('=')] = field.substringAfter('=')
            rows.add(com.ixtebex.englishkid.funnyui.VocabMapForm.CourseItem(
                fields[0].toInt(), fields[1].toInt(), fields[2], fields[3], fields[4], fields[5], fields[6].toInt(), subtitles))
        }
        return rows
    }

    // ---- the start: old user data, active game and update dialog ----

    /** The lines of a file of the app's files dir (the old key=value user data), or null when it is missing. */
    @JvmStatic
    fun readLegacyLines(context: Context, fileName: String): List<String>? {
        val file = java.io.File(context.filesDir, fileName)
        return if (file.exists()) file.readLines() else null
    }

    /** The game the user started last from the home screen (1 Word Detective, 3 Word Adventure). */
    private var activeGame = 0

    @JvmStatic
    fun setActiveGame(game: Int) {
        activeGame = game
    }

    /**
     * The course content ships in the assets of the installed version: this records the version
     * it was checked for (prefs MyApp, content_version) when it changed, or always with force.
     */
    @JvmStatic
    fun ensureContentVersion(context: Context, versionName: String, force: Boolean) {
        val prefs = context.getSharedPreferences("MyApp", Context.MODE_PRIVATE)
        if (force || prefs.getString("content_version", "") != versionName) {
            prefs.edit().putString("content_version", versionName).apply()
        }
    }

    /** Tells that a newer version is out (localization/home.txt); btnYES is the caller's, btnNO closes it. */
    @JvmStatic
    fun showUpdateDialog(activity: Activity, language: String): Dialog {
        val texts = loadLocalizedStrings(
            activity, "localization/home.txt", language, listOf("update_title", "update_message"),
            listOf("New version", "A new version of the app is available. Update now?")
        )
        val dialog = showYesNoDialog(activity, texts[0], texts[1], 80)
        dialog.findViewById<View>(R.id.btnNO).setOnClickListener { dialog.dismiss() }
        return dialog
    }

}
