/*
 * Runs a word-ordering exercise for one course. Each sentence is split into pieces and shuffled
 * into a source area; the user taps pieces to move them into a target area, and once the source is
 * empty the joined target text is checked against the sentence. Tapping a target piece sends it
 * back to the source. A correct answer unlocks btn_next, awards score and coins, and locks the
 * board through the answered flag. One SimpleExoPlayer is pointed at a per-sentence audio file,
 * and after the last sentence at a whole-course file shown with the full text on the ViewFlipper's
 * second page.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.Sentence
import ads.rate.UserPrefs
import ads.rate.UserVar
import android.animation.Animator
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.ixtebex.englishkid.R
import org.apmem.tools.layouts.FlowLayout

/**
 * Activity that hosts the views and also listens to clicks from the back, next, clear, continue
 * and congrats views; tapped word pieces use their own lambdas instead.
 */
class SentenceBuilderForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Loaded once in onCreate from AppUtils.getSentences, indexed by currentIndex, and also joined
     * line by line into the full text.
     */
    private lateinit var sentences: ArrayList<Sentence>
    /**
     * Read from the intent; it builds every media URL and is stored as LESSON_BUILDER_ID when the
     * last sentence is done.
     */
    private var courseId = 0
    private lateinit var courseTitle: String
    private lateinit var targetContainer: FlowLayout
    private lateinit var sourceContainer: FlowLayout
    private lateinit var clearButton: Button
    private lateinit var textEmptyTarget: TextView
    private lateinit var viewFlipper: ViewFlipper
    /**
     * Position in sentences of the exercise on screen; goToNext moves it past the end to trigger
     * the completion path.
     */
    private var currentIndex = 0
    /**
     * Set only in onCreate; when true, the full-text page replaces the first exercise.
     */
    private var showFullText = false
    /**
     * Created once in onCreate and reused: loadNextSentence, loadFullText and goToNext only swap
     * its media source, and onDestroy releases it.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Shuffled pieces of the current sentence, kept so populateSource can rebuild the source area
     * on Clear in the same shuffled order.
     */
    private lateinit var words: ArrayList<String>
    /**
     * True while the feedback face is shown, so removeFromTarget only runs the slide-out animation
     * when there is something to hide.
     */
    private var infoShown = false
    /**
     * Set once a full, correct answer is placed. While true, taps on pieces and Clear do nothing,
     * and btn_next is allowed to advance.
     */
    private var answered = false
    private lateinit var infoImage: ImageView
    /**
     * Created anew from the correct-answer sound each time a sentence is solved.
     */
    private var soundPlayer: MediaPlayer? = null
    private val boldFont: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private lateinit var fullTextView: TextView
    private lateinit var congratLayout: LinearLayout


    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_sentence_builder)

        // Both extras are required: the !! calls throw if course_id or course_title is missing.
        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!
        AppUtils.setupActivity(this)
        val id = this.courseId
        val lastCourseId = AppUtils.getProgressDatabase()?.getUserVarValue(UserVar.LESSON_BUILDER_ID)
        // Decides whether the form opens straight on the full-text page. The course id is compared
        // with the stored LESSON_BUILDER_ID (AppUtils.toInt) plus one; a stored 4 sends
        // ids below 5 to the full text.
        if (id < AppUtils.toInt(lastCourseId!!) + 1) {
            showFullText = true
        }

        (findViewById<View>(R.id.form_title) as TextView).typeface = FontLoader.getTypeface(
            "fonts/Dosis-Bold.ttf",
            this
        )
        findViewById<TextView>(R.id.form_title).text = courseTitle

        // Obtener y configurar el TextView del score con tipografia en negrita
        val scoreTextView = findViewById<View>(R.id.score)
        if (scoreTextView is TextView) scoreTextView.typeface = boldFont

        // Agregar listener al boton regresar para finalizar el Activity
        (findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)

        textEmptyTarget = findViewById<TextView>(R.id.textEmptyTarget)
        textEmptyTarget.typeface = boldFont

        // Imagen informativa y boton para limpiar el area de respuesta
        infoImage = findViewById<ImageView>(R.id.imgInfo)
        clearButton = findViewById<Button>(R.id.btn_clear)
        clearButton.setOnClickListener(this)

        findViewById<Button>(R.id.btn_next).setOnClickListener(this)

        // Contenedor donde se colocan las palabras seleccionadas (target)
        targetContainer = findViewById<FlowLayout>(R.id.flowTarget)
        // Contenedor donde se colocan las palabras disponibles (source)
        sourceContainer = findViewById<FlowLayout>(R.id.flowSource)

        // ViewFlipper con las paginas de contenido
        viewFlipper =
            findViewById<ViewFlipper>(R.id.viewFlipper) // page 0 = ejercicio, page 1 = texto completo
        fullTextView = findViewById<TextView>(R.id.txtFullText)

        // Escuchar eventos
        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)

        // Tocar en layout padre para ocultar el congrat layout
        congratLayout = findViewById<LinearLayout>(R.id.relCongrat)
        congratLayout.setOnClickListener(this)

        // Mostrar el valor del score.
        updateScore()

        // Audio player
        player = SimpleExoPlayer.Builder(this).build()
        val playerView = findViewById<PlayerView>(R.id.playerView)
        playerView.player = player
        // A timeout of 0 keeps the controls on screen instead of hiding them after a delay; the
        // next two settings also keep them from hiding on touch.
        playerView.controllerShowTimeoutMs = 0
        playerView.controllerHideOnTouch = false
        playerView.controllerAutoShow = true
        playerView.setShowNextButton(false)
        playerView.setShowShuffleButton(false)

        // Obtener la lista de oraciones del curso
        sentences = AppUtils.getSentences(this, courseId)

        // En este caso el indice inicia en 0
        currentIndex = 0

        // Cargar la oracion en curso del index
        loadNextSentence()

        // loadNextSentence always runs first, even when the full text is wanted. It flips to page
        // 0 and prepares the first sentence's audio, so loadFullText must come after it to end on
        // page 1 with the course audio loaded. An empty sentence list makes sentences.get(0)
        // throw.
        if (!showFullText) {
            showPage(0)
        } else {
            loadFullText()
        }

        // Mostrar anuncios solo si hideAds no esta habilitado.
        if (UserPrefs.getHideAds(this) == 0) {
            // Ads are set up only when the stored hide-ads preference is 0.
            setupAds()
        }
    }

    /**
     * Destroys the banner first, then stops and releases the player. Exceptions from the player
     * are ignored, and setting it to null turns later player?. calls into no-ops.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
        try {
            if (player != null) {
                if (player!!.isPlaying) {
                    player!!.stop()
                }
                player!!.release()
                player = null
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Routes clicks from the views registered in onCreate; word pieces do not reach here.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton -> exitForm()
            R.id.btn_next -> goToNext()
            // btnContinue sits on the full-text page and closes the form.
            R.id.btnContinue -> finish()
            R.id.relCongrat -> {
                // Ocultar de inmediato una vez que ha sido presionado
                congratLayout.visibility = View.INVISIBLE
            }

            // Clear empties the target and rebuilds every source piece as visible from words, so
            // the board returns to its start without reshuffling. It is ignored once answered. The
            // feedback face is hidden only when the source was empty, because feedback is only
            // shown in that case.
            R.id.btn_clear -> {
                if (!answered) {
                    if (isSourceEmpty()) {
                        hideInfoImage()
                    }
                    textEmptyTarget.visibility = View.VISIBLE
                    targetContainer.removeAllViews()
                    populateSource()
                }
            }
        }
    }

    override fun onBackPressed() {
        exitForm()
    }

    /**
     * Makes the congrats panel visible and rolls it in over 500 ms; goToNext schedules this 500 ms
     * after the course ends.
     */
    private fun showCongrats(form: SentenceBuilderForm) {
        form.congratLayout.visibility = View.VISIBLE
        val animationComposer = YoYo.with(Techniques.RollIn)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .duration(500).repeat(0)
        animationComposer.playOn(form.congratLayout)
    }

    /**
     * Rolls the panel out and sets it INVISIBLE when the animation ends. goToNext schedules this
     * at 4000 ms, so it also runs on a panel already hidden by a tap.
     */
    private fun hideCongratsAnimated(form: SentenceBuilderForm) {
        val animationComposer = YoYo.with(Techniques.RollOut)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .duration(500)
            .onEnd { animator -> hideCongratsView(form, animator) }
            .repeat(0)
        animationComposer.playOn(form.congratLayout)
    }

    private fun hideCongratsView(form: SentenceBuilderForm, animator: Animator) {
        form.congratLayout.visibility = View.INVISIBLE
    }

    /**
     * Source pieces are recreated all visible, in the order of words.
     */
    private fun populateSource() {
        sourceContainer.removeAllViews()
        for (word: String in words) {
            addSourceWord(word, sourceContainer)
        }
    }

    /**
     * Mostrar el texto completo con todas las oraciones y cargar su audio.
     */
    private fun loadFullText() {
        // Primero cargar (mostrar) el nuevo contenido paginado.
        showPage(1)
        // Sentences are joined one per line, and the final trim drops the last newline. The player
        // then gets the whole-course file, named by courseId alone, in place of any sentence
        // audio.
        congratLayout.visibility = View.INVISIBLE
        val sb = StringBuilder()
        for (sentence: Sentence in sentences) {
            sb.append(sentence.sentence).append("\n")
        }
        fullTextView?.text = sb.toString().trim()

        // Every HTTP request for audio carries a fixed user-agent header. The outer
        // DefaultDataSourceFactory wraps it so non-HTTP URIs can also be read.
        val dataSourceFactory =
            DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(
                    mapOf("user-agent" to "Mozilla/5.0")
                )
        val dataSourceFactoryWithContext =
            DefaultDataSourceFactory(this, /* listener= */
                null, dataSourceFactory
            )

        val audioFileUrl = getAudioBaseUrl() + "${courseId}.mp3"
        val mediaItem = MediaItem
            .Builder()
            .setUri(Uri.parse(audioFileUrl))
            .build()

        // prepare starts loading but does not start playback; the user plays the audio from the
        // PlayerView controls.
        val audioSource = ProgressiveMediaSource.Factory(dataSourceFactoryWithContext).createMediaSource(mediaItem)
        player?.setMediaSource(audioSource)
        player?.prepare()
    }

    /**
     * Page 0 is the exercise and page 1 is the full text.
     */
    private fun showPage(nchild: Int) {
        viewFlipper?.displayedChild = nchild
    }

    /**
     * Resets all per-sentence state: answered goes back to false, page 0 is shown, congrats are
     * hidden, btn_next looks disabled, feedback is hidden, the pieces are freshly shuffled, the
     * target is emptied, and this sentence's audio and the course image are loaded.
     */
    private fun loadNextSentence() {
        answered = false
        showPage(0)

        // Ocultar el layout de felicitacion.
        congratLayout.visibility = View.INVISIBLE

        // Dejar en estado disabled de regreso el boton btn_next.
        val nextButton = findViewById<Button>(R.id.btn_next)
        // Only the background changes; btn_next stays clickable, and goToNext itself refuses while
        // answered is false.
        nextButton.setBackgroundResource(R.drawable.disabledbutton)

        hideInfoImage()

        // Obtener la oracion en curso del index
        val sentence = sentences.get(currentIndex)

        // Separar palabras y mezclarlas aleatoriamente
        words = AppUtils.splitWords(sentence.sentence).toCollection(ArrayList())
        // The shuffle can leave the pieces in their correct order; nothing reshuffles in that
        // case.
        words.shuffle()

        // Limpiar contenedor de respuestas (target)
        targetContainer.removeAllViews()

        // Mostrar texto vacio al usuario
        textEmptyTarget.visibility = View.VISIBLE

        // Mostrar palabras disponibles en el contenedor (source)
        populateSource()

        val dataSourceFactory =
            DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(
                    mapOf("user-agent" to "Mozilla/5.0")
                )

        // The sentence audio file name is the course id, a dot, and the sentence's sentenceID. For
        // example, course 7 with sentenceID 3 gives 7.3.mp3 under the base URL.
        val dataSourceFactoryWithContext = DefaultDataSourceFactory(this, null, dataSourceFactory)

        // Audio especifico del ejercicio en curso
        val audioFileUrl =
            "${getAudioBaseUrl()}${courseId}.${sentences.get(currentIndex).sentenceID}.mp3"

        val mediaItem = MediaItem
            .Builder()
            .setUri(Uri.parse(audioFileUrl))
            .build()

        val audioSource =
            ProgressiveMediaSource.Factory(dataSourceFactoryWithContext)
                .createMediaSource(mediaItem)

        player?.setMediaSource(audioSource)
        player?.prepare()

        // Cargar imagen
        val glideUrl =
            GlideUrl(
                getAudioBaseUrl() + courseId + ".png",
                LazyHeaders.Builder()
                    .addHeader("User-Agent", "Mozilla/5.0")
                    .build()
            )
        // The image URL depends only on courseId, so every sentence of a course shows the same
        // picture. The loading drawable is shown while loading and on error, and the result is
        // sized to 300 by 170.
        ImageLoader.with(this)
            .load(glideUrl)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .override(300, 170)
            )
            .into(findViewById<ImageView>(R.id.imgImage))
    }

    /**
     * Picks the correct or wrong face and animates it in; it is only called from moveToTarget once
     * the source is empty.
     */
    private fun showFeedback(isCorrect: Boolean) {
        infoImage.visibility = View.VISIBLE

        if (isCorrect) {
            infoImage.setImageResource(R.drawable.correct_face)
        } else {
            infoImage.setImageResource(R.drawable.wrong_face)
        }

        showInfoImage()
    }

    /**
     * Shows the score stored in UserPrefs; called at start and after each reward.
     */
    private fun updateScore() {
        findViewById<TextView>(R.id.score).text = UserPrefs.getScore(this).toString()
    }

    /**
     * Undoes one placement: the matching source piece is shown again, then the target is rebuilt
     * from the pieces still visible. Rebuilding is needed because an INVISIBLE view still takes
     * space in the FlowLayout and would leave a gap. Pieces re-added here skip the bounce
     * animation and get the plain background, so removing any piece also clears the wrong-answer
     * colors.
     */
    private fun removeFromTarget(tv: TextView) {
        if (answered) return
        if (infoShown) hideInfoImage()
        val word = tv.text.toString().trim()
        restoreSourceWord(word)
        tv.visibility = View.INVISIBLE
        val remainingWords: MutableList<String> = ArrayList<String>()
        for (i in 0..<targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView) {
                if (child.getVisibility() == View.VISIBLE) {
                    remainingWords.add(child.getText().toString().trim())
                }
            }
        }
        targetContainer.removeAllViews()
        for (remainingWord: String in remainingWords) {
            addTargetWord(remainingWord, targetContainer, false)
        }

        if (targetContainer.childCount > 0) {
            textEmptyTarget.visibility = View.INVISIBLE
        } else {
            textEmptyTarget.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the first hidden source piece whose trimmed text matches, ignoring case. The break
     * stops duplicates, such as two "the" pieces, from both coming back for one removal.
     */
    private fun restoreSourceWord(word: String) {
        for (i in 0..<sourceContainer.childCount) {
            val child = sourceContainer.getChildAt(i)
            if (child is TextView) {
                val tv = child
                val text = tv.text.toString().trim()
                if (text.equals(word.trim(), ignoreCase = true) && tv.getVisibility() == View.INVISIBLE) {
                    tv.visibility = View.VISIBLE
                    break
                }
            }
        }
    }

    /**
     * Places one piece and, when it was the last visible source piece, checks the answer. Target
     * text and expected text are both joined without spaces from trimmed pieces and compared
     * ignoring case. For example, if splitWords yields I, am and happy, expected is Iamhappy, and
     * the padded target chips still trim to the same letters.
     */
    private fun moveToTarget(tv: TextView) {
        if (answered) return
        val word = tv.text.toString().trim()

        // Agregar la palabra al area de respuesta o "targetContainer"
        addTargetWord(word, targetContainer, true)

        // Reconstruir el texto colocado para esta validacion.
        val fullText = getTargetText()

        val arrayWords = AppUtils.splitWords(sentences.get(currentIndex).sentence.trim())
        var expected = ""
        for (i in arrayWords.indices) {
            expected += arrayWords[i].trim()
        }

        // Ocultar la palabra en el contenedor de origen.
        tv.visibility = View.INVISIBLE

        // Validar la respuesta
        if (isSourceEmpty()) {
            // The check only runs once every source piece is hidden, so a partial answer gives no
            // feedback. Because spaces are ignored, any arrangement whose joined letters match the
            // expected string counts as correct.
            if (fullText.equals(expected, ignoreCase = true)) {
                answered = true

                // Cambiar el background del boton "btn_next" para indicar que ya se puede continuar a la siguiente palabra.
                val nextButton = findViewById<Button>(R.id.btn_next)
                nextButton.setBackgroundResource(R.drawable.correctbutton)

                markTargetCorrect()
                showFeedback(true)
                // Dar 3 puntos por cada oracion correcta.
                UserPrefs.addScore(this, 3)
                // A correct sentence gives 3 points to the score and 3 coins, and the coins are
                // saved right away.
                AppUtils.setCoins(AppUtils.getCoins() + 3)
                AppUtils.saveCoins(this)
                updateScore()
                soundPlayer = MediaPlayer.create(applicationContext, R.raw.correct)
                AppUtils.playSound(soundPlayer!!)
            } else {
                // A wrong full answer leaves answered false, so pieces can still be tapped back.
                // The wrong colors stay until a piece is removed or Clear is used.
                answered = false
                markTargetWrong()
                showFeedback(false)
            }
        }

        // The placeholder text shows only while the target has no pieces.
        if (targetContainer.childCount > 0) {
            textEmptyTarget.visibility = View.INVISIBLE
        } else {
            textEmptyTarget.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a tappable source piece. One-letter pieces get two spaces on each side and two-letter
     * pieces get one, widening their chips; readers trim the text, so the padding never reaches
     * the answer check. Example: "a" is shown as "  a  ".
     */
    private fun addSourceWord(word: String, container: FlowLayout) {
        val tv = TextView(this)
        var displayWord = word.trim()
        if (displayWord.length == 1) {
            displayWord = "  $displayWord  "
        } else if (displayWord.length == 2) {
            displayWord = " $displayWord "
        }
        tv.text = displayWord
        tv.typeface = boldFont
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        tv.setTextColor(Color.rgb(255, 255, 255))
        tv.includeFontPadding = false
        tv.setPadding(20, 20, 20, 20)
        tv.setBackgroundResource(R.drawable.button2)
        val params = FlowLayout.LayoutParams(
            FlowLayout.LayoutParams.WRAP_CONTENT,
            FlowLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(10, 10, 0, 0)
        tv.setLayoutParams(params)
        tv.gravity = Gravity.CENTER
        // The lambda forwards to moveToTarget, which hides this view rather than removing it, so
        // source pieces keep their positions.
        tv.setOnClickListener { v -> handleSourceClick(this@SentenceBuilderForm, v) }
        container.addView(tv)
    }

    private fun handleSourceClick(form: SentenceBuilderForm, v: View) {
        form.moveToTarget(v as TextView)
    }

    /**
     * Builds the same chip as a source piece but 2 sp smaller. animate is true for a fresh
     * placement and false when removeFromTarget rebuilds the row.
     */
    private fun addTargetWord(word: String, container: FlowLayout, animate: Boolean) {
        val tv = TextView(this)
        var displayWord = word.trim()
        if (displayWord.length == 1) {
            displayWord = "  $displayWord  "
        } else if (displayWord.length == 2) {
            displayWord = " $displayWord "
        }
        tv.text = displayWord
        tv.typeface = boldFont
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        tv.setTextColor(Color.rgb(255, 255, 255))
        tv.includeFontPadding = false
        tv.setPadding(20, 20, 20, 20)
        tv.setBackgroundResource(R.drawable.button2)
        val params = FlowLayout.LayoutParams(
            FlowLayout.LayoutParams.WRAP_CONTENT,
            FlowLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(10, 10, 0, 0)
        tv.setLayoutParams(params)
        tv.gravity = Gravity.CENTER
        tv.setOnClickListener { v -> handleTargetClick(this@SentenceBuilderForm, v) }
        container.addView(tv)
        if (animate) {
            val animationComposer = YoYo.with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0).duration(500).repeat(0)
            animationComposer.playOn(tv)
        }
    }

    private fun handleTargetClick(form: SentenceBuilderForm, v: View) {
        form.removeFromTarget(v as TextView)
    }

    private fun getAudioBaseUrl(): String {
        return "https://media.example/sentences_builder_e4k/"
    }

    /**
     * Joins the trimmed texts of every target child, in child order, with no separator.
     */
    private fun getTargetText(): String {
        var text = ""
        for (i in 0..<targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView) {
                text += child.getText().trim()
            }
        }
        return text
    }

    private fun exitForm() {
        finish()
    }

    /**
     * Checks visibility, not child count: used source pieces stay as INVISIBLE views, so an empty
     * source means every piece has been placed.
     */
    private fun isSourceEmpty(): Boolean {
        for (i in 0..<sourceContainer.childCount) {
            val child = sourceContainer.getChildAt(i)
            if (child is TextView && child.getVisibility() == View.VISIBLE) {
                return false
            }
        }
        return true
    }

    /**
     * The banner starts visible and is hidden if loading fails. NoClassDefFoundError is an Error,
     * not an Exception, so it needs its own catch to keep a missing ads library from crashing the
     * form.
     */
    private fun setupAds() {
        try {
            val adContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this@SentenceBuilderForm)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The size comes from AppUtils.getAdSize and is set before loadAd.
            adView!!.setAdSize(AppUtils.getAdSize(this@SentenceBuilderForm))
            adView!!.loadAd(adRequest)
        } catch (_: NoClassDefFoundError) {
            // Si falta la clase de anuncios, ocultar la vista.
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Gives every visible target piece the correct-answer background.
     */
    private fun markTargetCorrect() {
        for (i in 0..<targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView) {
                if (child.getVisibility() == View.VISIBLE) {
                    child.setBackgroundResource(R.drawable.button4)
                }
            }
        }
    }

    /**
     * Gives every visible target piece the wrong-answer background.
     */
    private fun markTargetWrong() {
        for (i in 0..<targetContainer.childCount) {
            val child = targetContainer.getChildAt(i)
            if (child is TextView) {
                if (child.getVisibility() == View.VISIBLE) {
                    child.setBackgroundResource(R.drawable.button3)
                }
            }
        }
    }

    /**
     * Zooms the face in over 600 ms and records that it is shown.
     */
    private fun showInfoImage() {
        infoImage.visibility = View.VISIBLE
        infoShown = true
        val animationComposer = YoYo.with(Techniques.ZoomInDown)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(600).repeat(0)
        animationComposer.playOn(infoImage)
    }

    /**
     * infoShown turns false at once, but the view only becomes INVISIBLE after the 400 ms
     * slide-out ends, via a post to the main thread.
     */
    private fun hideInfoImage() {
        infoShown = false
        val animationComposer = YoYo.with(Techniques.SlideOutLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0).duration(400).repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    val handler = Handler(mainLooper)
                    handler.post { hideImage(this@SentenceBuilderForm) }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                private fun hideImage(form: SentenceBuilderForm) {
                    form.infoImage.visibility = View.INVISIBLE
                }
            })
        animationComposer.playOn(infoImage)
    }

    /**
     * Advances only after a correct answer. Past the last sentence, it shows page 1, saves
     * courseId as LESSON_BUILDER_ID, loads the course audio, gives 15 points and 15 coins, fills
     * in the full text, and shows the congrats panel from 500 ms to 4000 ms. Otherwise it loads
     * the next sentence.
     */
    private fun goToNext() {
        if (!answered) return

        // With three sentences, the tap after index 2 makes currentIndex 3, which is above size -
        // 1 = 2 and ends the course.
        currentIndex++

        if (currentIndex > sentences.size - 1) {
            // Mostrar el texto entero cuando se termina con todos los ejercicios.
            showPage(1)
            // Storing this id is what makes a later opening of this course, or any lower-numbered
            // one, start on the full text, through the check in onCreate.
            AppUtils.getProgressDatabase()?.upsertUserVar(UserVar.LESSON_BUILDER_ID, courseId.toString())
            val dataSourceFactory =
                DefaultHttpDataSource.Factory()
                    .setDefaultRequestProperties(
                        mapOf("user-agent" to "Mozilla/5.0")
                    )

            val dataSourceFactoryWithContext =
                DefaultDataSourceFactory(this@SentenceBuilderForm, null, dataSourceFactory)

            val audioFileUrl = getAudioBaseUrl() + "${courseId}.mp3"
            val mediaItem = MediaItem
                .Builder()
                .setUri(Uri.parse(audioFileUrl))
                .build()

            val audioSource = ProgressiveMediaSource.Factory(dataSourceFactoryWithContext)
                .createMediaSource(mediaItem)
            player?.setMediaSource(audioSource)
            player?.prepare()

            UserPrefs.addScore(this, 15)
            AppUtils.setCoins(AppUtils.getCoins() + 15)
            AppUtils.saveCoins(this)

            // Cargar todo el texto.
            val sb = StringBuilder()
            for (sentence: Sentence in sentences) {
                sb.append(sentence.sentence).append("\n")
            }
            fullTextView?.text = sb.toString().trim()

            // Both delays count from now, so the panel stays on screen for about 3.5 s unless it
            // is tapped away.
            val form = this
            Handler(mainLooper).postDelayed({ showCongrats(form) }, 500)
            Handler(mainLooper).postDelayed({ hideCongratsAnimated(form) }, 4000)
        } else {
            loadNextSentence()
        }
    }
}
