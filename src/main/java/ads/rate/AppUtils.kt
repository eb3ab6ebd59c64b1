package ads.rate

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdSize
import com.ixtebex.englishkid.App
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


    // ---- issue 7 ----


    // ---- issue 8 ----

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

    /** A message dialog heightDp high; its btnYES closes it unless the caller sets another listener. */
    @JvmStatic
    fun showInfoDialog(context: Context, message: String, heightDp: Int): android.app.Dialog {
        val dialog = android.app.Dialog(context, com.ixtebex.englishkid.R.style.CustomDialog)
        dialog.setContentView(com.ixtebex.englishkid.R.layout.dialog_info)
        dialog.findViewById<android.widget.TextView>(com.ixtebex.englishkid.R.id.txtMessage).text = message
        dialog.findViewById<View>(com.ixtebex.englishkid.R.id.btnYES).setOnClickListener { dialog.dismiss() }
        dialog.window?.setLayout(dpToPx(context, 300), dpToPx(context, heightDp))
        dialog.show()
        return dialog
    }

    /** The picture of a word: assets images/vocab/<name>.png, width x height pixels. */
    @JvmStatic
    fun loadVocabImageSized(context: Context, view: ImageView, imageName: String, width: Int, height: Int) {
        val options = RequestOptions().placeholder(com.ixtebex.englishkid.R.drawable.loading).error(com.ixtebex.englishkid.R.drawable.loading).override(width, height)
        Glide.with(context).load(android.net.Uri.parse("file:///android_asset/images/vocab/$imageName.png")).apply(options).into(view)
    }

    @JvmStatic
    fun getGrammarTitle(language: String): String = "GRAMMAR"

    /** The languages whose lesson titles grammar_en/_grammar_list.txt translates. */
    @JvmStatic
    fun getSubtitleLanguages(): List<String> = listOf("es", "vi")

    /** The languages with their own lesson folder grammar_<language>. */
    @JvmStatic
    fun getGrammarLanguages(): List<String> = listOf("vi")

    @JvmStatic
    fun getContinueText(language: String): String = "CONTINUE"

    /** Continues counted in this session between two interstitials (the screens show one every few). */
    private var interstitialCounter = 0

    @JvmStatic
    fun getInterstitialCounter(): Int = interstitialCounter

    @JvmStatic
    fun setInterstitialCounter(value: Int) {
        interstitialCounter = value
    }


    // ---- issue 9 ----


    // ---- issue 10 ----


    // ---- issue 11 ----


    // ---- issue 12 ----

}
