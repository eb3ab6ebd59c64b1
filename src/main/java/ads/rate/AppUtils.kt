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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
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

    /** Coins earned in this session; saveCoins adds them to the stored daily score. */
    private var coins = 0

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

    @JvmStatic
    fun getCoins(): Int = coins

    @JvmStatic
    fun setCoins(value: Int) {
        coins = value
    }

    @JvmStatic
    fun saveCoins(context: Context) {
        UserPrefs.addDailyScore(context, coins)
        coins = 0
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

    /** Loads the picture of a word or item by its image name (a drawable of that name). */
    @JvmStatic
    fun loadImage(context: Context, view: ImageView, imageName: String, width: Int, height: Int) {
        loadImage(context, view, getDrawableId(context, imageName), width, height)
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
     * '|': word|phonetic|image name|audio name. The topic "-" gives the words of every topic, each
     * with its topic in the translation field (as ProgressDatabase.insertWord reads it).
     */
    @JvmStatic
    fun getTopicWords(context: Context, topic: String): ArrayList<VocabCard> {
        val key = topic.trim().lowercase()
        if (key == "-") {
            val all = ArrayList<VocabCard>()
            for (category in VocabularyCategory.values()) {
                for (card in getTopicWords(context, category.name)) {
                    card.translation = category.name.lowercase()
                    all.add(card)
                }
            }
            return all
        }
        val words = ArrayList<VocabCard>()
        try {
            context.assets.open("vocab/$key.txt").bufferedReader().useLines { lines ->
                for (line in lines) {
                    val fields = line.split('|')
                    if (fields.size < 4 || fields[0].isBlank()) continue
                    words.add(VocabCard(context, fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim()))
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

    // ---- issue 3 ----


    // ---- issue 4 ----


    // ---- issue 5 ----


    // ---- issue 6 ----

    /** Plays a word's recording, assets audio/<audio name>.mp3, on the given player. */
    @JvmStatic
    fun playWordAudio(context: Context, card: VocabCard, listener: MediaPlayer.OnCompletionListener?, player: MediaPlayer?) {
        if (player == null) return
        try {
            context.assets.openFd("audio/" + card.audioName.trim().lowercase() + ".mp3").use {
                player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            player.setOnCompletionListener(listener ?: MediaPlayer.OnCompletionListener { it.release() })
            player.prepare()
            player.start()
        } catch (e: Exception) {
        }
    }

    /**
     * The texts of the keys, in their order, for a language, from an asset whose lines are
     * key|language|text. A key with no line for the language keeps its default.
     */
    @JvmStatic
    fun loadLocalizedStrings(context: Context, path: String, language: String, keys: List<String>, defaults: List<String>): List<String> {
        val texts = ArrayList(defaults)
        for (line in readAssetText(context, path).lines()) {
            val fields = line.split('|', limit = 3)
            val index = keys.indexOf(fields[0].trim())
            if (fields.size == 3 && index >= 0 && fields[1].trim() == language) texts[index] = fields[2].trim()
        }
        return texts
    }

    /** A topic's name in the user's language (codes as in the language list), else its English title. */
    @JvmStatic
    fun getTopicTitle(category: VocabularyCategory, language: String): String = when (language) {
        "ar" -> category.arabicName
        "bn" -> category.bengaliName
        "cns" -> category.chineseName
        "cnt" -> category.chineseTraditionalName
        "cs" -> category.czechName
        "da" -> category.danishName
        "de" -> category.germanName
        "es" -> category.spanishName
        "fi" -> category.finnishName
        "fr" -> category.frenchName
        "gr" -> category.greekName
        "he" -> category.hebrewName
        "hi" -> category.hindiName
        "hu" -> category.hungarianName
        "id" -> category.indonesianName
        "it" -> category.italianName
        "ja" -> category.japaneseName
        "ko" -> category.koreanName
        "ms" -> category.malayName
        "nb" -> category.norwegianName
        "nl" -> category.dutchName
        "po" -> category.polishName
        "pt" -> category.portugueseName
        "ro" -> category.romanianName
        "ru" -> category.russianName
        "sv" -> category.swedishName
        "th" -> category.thaiName
        "tr" -> category.turkishName
        "uk" -> category.ukrainianName
        "vi" -> category.vietnameseName
        else -> category.title
    } ?: category.title

    // Button and message texts of the games (English in every language).
    @JvmStatic
    fun getNextText(language: String): String = "Next"

    @JvmStatic
    fun getContinueText(language: String): String = "Continue"

    @JvmStatic
    fun getExitText(language: String): String = "Exit"

    @JvmStatic
    fun getCheckText(language: String): String = "Check"

    @JvmStatic
    fun getSuccessText(language: String): String = "WELL DONE!"

    @JvmStatic
    fun getTryAgainText(language: String): String = "Try again"

    @JvmStatic
    fun matchHintText(language: String): String = "Tap two cards to find a matching pair"

    /** A message with an OK button (btnYES); the caller sets what the button does. */
    @JvmStatic
    fun showInfoDialog(activity: Activity, message: String, heightDp: Int): Dialog =
        showYesNoDialog(activity, "", message, heightDp).apply {
            findViewById<TextView>(R.id.btnYES).text = "OK"
            findViewById<View>(R.id.btnNO).visibility = View.GONE
        }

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

    /** The animation that brings a result, a text or the coin bonus into view. */
    @JvmStatic
    fun getShowTechnique(): Techniques = Techniques.ZoomIn

    /** The animation that takes them away again. */
    @JvmStatic
    fun getHideTechnique(): Techniques = Techniques.ZoomOut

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
        readWordList(context, "data/vocab_course/$courseId.txt")

    /** The words of a lesson of the preschool course: assets data/vocab_course_preschool/<id>.txt. */
    @JvmStatic
    fun getLevel0CourseWords(context: Context, courseId: Int): ArrayList<VocabCard> =
        readWordList(context, "data/vocab_course_preschool/$courseId.txt")

    private fun readWordList(context: Context, path: String): ArrayList<VocabCard> {
        val words = ArrayList<VocabCard>()
        for (line in readAssetText(context, path).lines()) {
            val fields = line.split('|')
            if (fields.size < 4 || fields[0].isBlank()) continue
            words.add(VocabCard(context, fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim()))
        }
        return words
    }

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

    /** The cards whose word is not among the seen words first, then the seen ones; each keeps its order. */
    @JvmStatic
    fun reorderWords(seenWords: List<String>, cards: ArrayList<VocabCard>): ArrayList<VocabCard> {
        val (seen, unseen) = cards.partition { card -> seenWords.any { it.equals(card.word.trim(), ignoreCase = true) } }
        return ArrayList(unseen + seen)
    }


    // ---- issue 7 ----


    // ---- issue 8 ----


    // ---- issue 9 ----


    // ---- issue 10 ----


    // ---- issue 11 ----


    // ---- issue 12 ----

}
