/*
 * Runs a vocabulary review screen: it loads the word cards of one course and shows each card's
 * picture, word, translated text and per-letter tiles. The child can step through the cards, hear
 * a word, have it spelled letter by letter, and say it into the speech recognizer for a correct or
 * try-again check. Most actions go through onClick, which dispatches on view id. Moving between
 * words calls showWordWithAnimation, which resets playback, spelling and recognition before it
 * draws the next card. The fields currentIndex, wordIndex and charIndex, plus the shared
 * mediaPlayer and handler, carry state between these callbacks. A row of step buttons shows course
 * progress read from UserPrefs, and Skip, Ready and the step buttons start the next exercise
 * activity, chosen by level and the saved scene.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.widget.TextViewCompat

import com.bumptech.glide.request.RequestOptions

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.GestureTouchListener
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard

import java.util.Locale

/**
 * Implements View.OnClickListener itself, so every button registered in onCreate funnels into the
 * single onClick dispatcher.
 */
class ReviewWordsForm : AppCompatActivity(), android.view.View.OnClickListener {

    /**
     * Cards of the current course, filled by loadWords. currentIndex points into this list and
     * wraps at both ends in nextWord and previousWord.
     */
    private lateinit var words: ArrayList<VocabCard>
    /**
     * Index of the card on screen. onCreate sets it to -1 and then calls nextWord, so the first
     * card shown is index 0.
     */
    private var currentIndex = 0
    private lateinit var textWord: TextView
    private lateinit var textWordForeign: TextView
    private lateinit var btnImage: ImageButton
    private lateinit var btnReady: Button

    /**
     * Step buttons in display order. The list starts with all eight; for levels 0 and 1 onCreate
     * removes the hidden ones, so afterwards index i is the i-th visible step and lines up with
     * the saved scene number and with stepColors[i].
     */
    private lateinit var btnSteps: ArrayList<Button>
    /**
     * One player slot shared by word, letter and feedback sounds. Each new sound replaces the
     * reference, and showWordWithAnimation, the Skip and Ready handlers and onDestroy release
     * whatever it holds at that moment.
     */
    private var mediaPlayer: android.media.MediaPlayer? = null
    /**
     * Direction of the last move: true after nextWord, false after previousWord.
     * showWordWithAnimation uses it to pick the slide-out and bounce-in directions.
     */
    private var movingForward = false

    /**
     * courseId, courseTitle and level come from the launching intent in onCreate and are passed as
     * extras to every exercise activity opened from here. level selects the progress track: 2 uses
     * the eight-step vocab course, 1 the four-step preschool track and 0 the three-step
     * preschoolers track.
     */
    private var courseId: Int = 0
    private lateinit var courseTitle: String
    private var level: Int = 0

    /**
     * Rows that hold the letter tiles for the first, second and third space-separated part of the
     * word. Parts after the third are not drawn.
     */
    private var wordLayout1: android.widget.LinearLayout? = null
    private var wordLayout2: android.widget.LinearLayout? = null
    private var wordLayout3: android.widget.LinearLayout? = null

    /**
     * Compared against 4.7 in fillWordLayout to choose the gap between letter tiles: 18 above that
     * value, 9 otherwise.
     */
    private var screenSize = 0.0

    /**
     * Spelling cursor. wordIndex picks the part of the word and its tile row, and charIndex picks
     * the letter inside that part. Pressing Spell resets both to 0, and spellNextLetter advances
     * them.
     */
    private var charIndex = 0
    private var wordIndex = 0
    /**
     * Holds the handler of the latest delayed spelling step. showWordWithAnimation clears its
     * queue so that a pending letter of the old word does not fire after the move.
     */
    private var handler: android.os.Handler? = null

    /**
     * Also acts as a busy flag. It is disabled while spelling runs, and letter tiles respond to
     * taps only while it is enabled.
     */
    private lateinit var btnSpell: android.widget.Button

    private lateinit var textInfo: android.widget.TextView
    private var speechRecognizer: android.speech.SpeechRecognizer? = null
    /**
     * True from the start of a recognition session until its end, error or result. A Speak tap
     * while it is true stops the session instead of starting another one.
     */
    private var listening = false

    /**
     * Shared typeface applied to the title, score, word and button texts in onCreate.
     */
    private val font = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    /**
     * Eight shades, one per step position: a finished step i is painted stepColors[i]. Levels 0
     * and 1 use only the first three or four.
     */
    private val stepColors = arrayOf<Int>(
        Color.parseColor("#63FF7E"),
        Color.parseColor("#47EC52"),
        Color.parseColor("#3FD547"),
        Color.parseColor("#36B93E"),
        Color.parseColor("#169924"),
        Color.parseColor("#12801E"),
        Color.parseColor("#106E1A"),
        Color.parseColor("#285B20")
    )

    /**
     * Colour for the current step and for later unfinished steps.
     */
    private val inactiveStepColor = Color.parseColor("#C0C2BE")

    /**
     * Language code read from UserPrefs in onCreate. It picks both the localized labels and which
     * card field showForeignWord shows.
     */
    private var languageCode = "en"
    /**
     * UI labels filled by loadLocalizedStrings. The initial values last only until onCreate loads
     * them.
     */
    private var pronounceText = ""
    private var spellText = ""
    private var readyText = ""
    private var FormTitle = ""
    private var tapToSpeakText = ""
    private var speakLabel = ""
    private var skipText = ""

    /**
     * Shown once the recognizer reports it is ready. It swaps the speak icon to the stop image and
     * shows the speak label with the current word in lower case, for example Speak "apple", in
     * blue.
     */
    private fun showSpeakPrompt() {
        loadImage(findViewById<ImageButton>(R.id.btnSpeak), R.drawable.stop_record, 100, 100)
        textInfo.text = speakLabel + " \"" + words[currentIndex].word.lowercase() + "\""
        textInfo.setTextColor(Color.parseColor("#113cef"))
    }

    /**
     * Builds one square tile per character of word in layout, sized to fit the screen width. count
     * must be non-zero, because an empty word divides by zero in the size calculation. Each tile
     * shows the upper-cased letter and, while spelling is idle, plays its letter sound when
     * tapped.
     */
    private fun fillWordLayout(layout: android.widget.LinearLayout?, word: String) {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val count = word.length
        // The starting size leaves 10 px per tile for the gap. Example on a 1080 px wide screen: a
        // 3-letter word gives 1080/3 - 10 = 350, and a 12-letter word gives 1080/12 - 10 = 80.
        var letterSize = width / count - 10

        // Cap that keeps short words from producing huge tiles. At 1080 px it is 135, so the
        // 3-letter word above ends at 135.
        var maxSize = width / 8

        // For 8 to 11 letters the cap shrinks further. Example, 8 letters on 1080 px: the start is
        // 1080/8 - 10 = 125 and the cap is 1080/9 - 10 = 110, so the tiles are 110. From 12
        // letters the cap stays at width/8, and the starting size is already below it.
        if (count >= 8) {
            // Adjust soft cap based on letters count
            when (count) {
                8 -> maxSize = (width / 9) - 10
                9 -> maxSize = (width / 10) - 10
                10 -> maxSize = (width / 11) - 10
                11 -> maxSize = (width / 12) - 10
            }

            if (screenSize < 4.7) {
            } else if (screenSize == 4.7) {
            } else {
            }
        }

        // The cap is applied after the count-based adjustment, so only the smaller of the two
        // sizes survives.
        if (letterSize >= maxSize) {
            letterSize = maxSize
        }

        // Clears tiles from any earlier word, so a row never mixes letters of two cards.
        layout?.removeAllViews()

        for (i in 0 until count) {
            val cb = android.widget.TextView(this)
            cb.setBackgroundResource(R.drawable.charbutton)
            cb.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
            cb.setIncludeFontPadding(false)
            // Tile i shows character i of the word. highlightCurrentLetter and
            // resetLetterBackground rely on this when they look up getChildAt(charIndex).
            cb.text = word[i].toString().uppercase(Locale.getDefault())
            cb.gravity = android.view.Gravity.CENTER_VERTICAL or android.view.Gravity.CENTER
            cb.setTextColor(Color.rgb(255, 255, 255))

            val lp = android.widget.LinearLayout.LayoutParams(letterSize, letterSize)
            // Lets the letter shrink or grow between sizes 1 and 200, in steps of 1, so it fills
            // the square tile whatever letterSize turned out to be.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cb, 1, 200, 1, 1)

            // Only tiles after the first get a left gap, so the row has no leading margin.
            if (i > 0) {
                if (screenSize > 4.7f) lp.leftMargin = 18 else lp.leftMargin = 9
            }
            lp.gravity = android.view.Gravity.CENTER

            cb.layoutParams = lp
            cb.gravity = android.view.Gravity.CENTER
            cb.setTag(1)
            cb.setPadding(2, 2, 2, 2)
            // btnSpell is disabled while spelling runs, so taps on tiles are ignored then and
            // cannot overlap the spelled sounds.
            cb.setOnClickListener {
                // After spelling is completed allow to click
                if (btnSpell.isEnabled) {
                    // Replaces the shared player reference. The sound is chosen by the tile's
                    // upper-case letter text.
                    mediaPlayer = android.media.MediaPlayer()
                    val letterText = cb.text.toString()
                    AppUtils.playAudio(this, letterText, mediaPlayer!!)

                    val animation3 = YoYo.with(Techniques.Bounce)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                        .delay(0).duration(200).repeat(0)
                    animation3.playOn(it)
                }
            }

            layout?.addView(cb)
        }
    }

    /**
     * Asks for microphone access with request code 1 when RECORD_AUDIO is not yet held, and does
     * nothing if it already is.
     */
    private fun requestRecordPermission() {
        val perms = arrayOf(android.Manifest.permission.RECORD_AUDIO)
        var isAllGranted = true
        if (!AppUtils.hasPermission(this, perms[0])) {
            isAllGranted = false
        }
        if (!isAllGranted) {
            ActivityCompat.requestPermissions(this, perms, 1)
        }
    }

    /**
     * Returns the text shown under the speak button. The target and each recognizer candidate have
     * ? . ! , removed, are lower-cased and trimmed, and are then compared; the first equal
     * candidate makes the answer correct. Example: "Ice cream!" becomes "ice cream" and matches
     * the target "ice cream", while "icecream" does not, because inner spaces are kept. An empty
     * matches list counts as wrong.
     */
    private fun checkAnswer(matches: java.util.ArrayList<String>, target: String): String {
        var valid = false

        var _target = target.replace("?", "")
        _target = _target.replace(".", "")
        _target = _target.replace("!", "")
        _target = _target.replace(",", "")
        _target = _target.lowercase()
        _target = _target.trim()

        for (matchText in matches) {
            var _matchText = matchText.replace("?", "")
            _matchText = _matchText.replace(".", "")
            _matchText = _matchText.replace("!", "")
            _matchText = _matchText.replace(",", "")
            _matchText = _matchText.lowercase()
            val word1 = _matchText.trim()
            if (word1.equals(_target, ignoreCase = true)) {
                valid = true
                break
            }
        }

        // A correct answer plays the correct sound and swaps the speak icon to a tick. A wrong one
        // plays the wrong sound and turns the text red. Either way the result string goes back to
        // onResults, which displays it.
        if (valid) {
            mediaPlayer = android.media.MediaPlayer.create(this, R.raw.correct)
            AppUtils.playSound(mediaPlayer!!)
            loadImage(findViewById<ImageButton>(R.id.btnSpeak), R.drawable.ok_tick, 100, 100)
            return "Correct"
        } else {
            mediaPlayer = android.media.MediaPlayer.create(this, R.raw.wrong)
            AppUtils.playSound(mediaPlayer!!)
            textInfo.setTextColor(Color.rgb(198, 48, 51))
            return "Try again"
        }
    }

    /**
     * binds and defaultValues are parallel lists, and the results are read back by position. The
     * lists and the assignments below must therefore stay in the same order. The "start" key feeds
     * the Skip button label.
     */
    private fun loadLocalizedStrings() {
        val binds = arrayListOf("hear", "spell", "ready", "learning", "tap_to_speak", "speak", "start")
        val defaultValues = arrayListOf("Hear", "Spell", "Ready", "Learning", "Tap to speak", "Speak", "Start")
        val foundValues = AppUtils.loadLocalizedStrings(this, "localization/review_word_form.txt", languageCode, binds, defaultValues)
        pronounceText = foundValues[0]
        spellText = foundValues[1]
        readyText = foundValues[2]
        FormTitle = foundValues[3]
        tapToSpeakText = foundValues[4]
        speakLabel = foundValues[5]
        skipText = foundValues[6]
    }

    /**
     * Closing only finishes this activity; the back key takes the same path through onBackPressed.
     */
    private fun exitForm() {
        finish()
    }

    /**
     * Collapses the step button at position tag of the full eight-item list by setting its width
     * to 0. It must be called before onCreate trims btnSteps, because the trim finds hidden
     * buttons by that zero width and the indices shift afterwards.
     */
    private fun hideStep(tag: Int) {
        val btn = btnSteps[tag]
        val layout = btn.layoutParams
        layout.width = 0
    }

    override fun onBackPressed() {
        exitForm()
    }

    /**
     * Bounces the picture on every press, then plays the current card's sound through a fresh
     * player. An out-of-range index skips only the sound. Any exception is swallowed, so a failed
     * playback leaves the screen usable.
     */
    private fun pronounceWord() {
        try {
            val animation2 = YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                .delay(0).duration(400).repeat(0)
            animation2.playOn(btnImage)
            if (currentIndex !in 0 until words.size) return
            mediaPlayer = android.media.MediaPlayer()
            val word: VocabCard = words[currentIndex]
            AppUtils.playWordSound(
                this,
                word,
                null,
                mediaPlayer!!
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Level 0 reads its cards from a separate level-0 source; every other level uses the general
     * course list. courseId must already be set from the intent.
     */
    private fun loadWords() {
        try {
            // Load predefined words according to level
            words = if (level == 0) AppUtils.getLevel0CourseWords(this, courseId)
            else AppUtils.getCourseWords(this, courseId)
        } catch (ex: Exception) {
        }
    }

    /**
     * Colours the eight-step row for level 2. If this course is beyond the last completed vocab
     * course, the saved scene is the step in progress: earlier steps get their shades, that step
     * and later ones go grey, and the current one shakes for 1000 ms, repeated 30 times. Example,
     * scene 3: steps 0-2 are coloured, 3-7 are grey and btnSteps[3] shakes. A completed course
     * shows all eight coloured.
     */
    private fun updateStepsFor8() {
        if (courseId > UserPrefs.getVocabCourse(this)) {
            val step = UserPrefs.getVocabCourseScene(this)
            for (i in 0 until step) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
            for (i in step until 8) {
                btnSteps[i].setBackgroundColor(inactiveStepColor)
            }
            // Scene 8 means every step is done, so there is no button to shake, and btnSteps[8] is
            // never indexed.
            if (step < 8) {
                val animation1 = YoYo.with(Techniques.Shake)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                    .delay(0).duration(1000).repeat(30)
                animation1.playOn(btnSteps[step])
            }
        } else {
            for (i in 0 until 8) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
        }
    }

    /**
     * Same rule for the preschool track, applied to the four buttons left after level 1 trimming.
     * Scenes 0-3 mark the step in progress and 4 means all done.
     */
    private fun updateStepsFor4() {
        if (courseId > UserPrefs.getPreschool(this)) {
            val step = UserPrefs.getPreschoolScene(this)
            for (i in 0 until step) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
            for (i in step until 4) {
                btnSteps[i].setBackgroundColor(inactiveStepColor)
            }
            if (step < 4) {
                val animation1 = YoYo.with(Techniques.Shake)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                    .delay(0).duration(1000).repeat(30)
                animation1.playOn(btnSteps[step])
            }
        } else {
            for (i in 0 until 4) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
        }
    }

    /**
     * Same rule for level 0, using the preschoolers progress pair and the three-item trimmed btnSteps.
     */
    private fun updateStepsFor4Alt() {
        // Compares against the last completed preschoolers course. Only three buttons remain after
        // level 0 trimming, so the scene runs from 0 to 2, with 3 meaning all done.
        if (courseId > UserPrefs.getPreschoolers(this)) {
            val step = UserPrefs.getPreschoolersScene(this)
            for (i in 0 until step) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
            for (i in step until 3) {
                btnSteps[i].setBackgroundColor(inactiveStepColor)
            }
            if (step < 3) {
                val animation1 = YoYo.with(Techniques.Shake)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                    .delay(0).duration(1000).repeat(30)
                animation1.playOn(btnSteps[step])
            }
        } else {
            for (i in 0 until 3) {
                btnSteps[i].setBackgroundColor(stepColors[i])
            }
        }
    }

    /**
     * Advances with wrap-around: with 5 cards, index 4 goes to 0, and starting from -1 as onCreate
     * does gives 0. It marks the move as forward for the slide direction and swallows errors.
     */
    private fun nextWord() {
        try {
            movingForward = true
            if (currentIndex < words.size - 1) {
                currentIndex++
            } else {
                currentIndex = 0 // Loop back to start
            }
            showWordWithAnimation()
        } catch (ex: Exception) {
        }
    }

    /**
     * Starts the level 2 exercise that matches saved progress. While the course is unfinished, the
     * saved vocab scene 0-7 selects the exercise in the same order as btnStep1 to btnStep8; any
     * other scene starts nothing. A completed course restarts at PicturePickForm. Each intent sets
     * FLAG_ACTIVITY_NO_HISTORY, so the exercise is not kept on the back stack once left, and
     * carries level, course id and title.
     */
    private fun openLevelOneActivity() {
        // Open the step regarding the maximum completed course step
        var nextActivity: android.content.Intent? = null
        if (courseId > UserPrefs.getVocabCourse(this)) {
            val step = UserPrefs.getVocabCourseScene(this)
            nextActivity = when (step) {
                0 -> {
                    Intent(
                        this,
                        PicturePickForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                }
                1 -> {
                    Intent(
                        this,
                        GameMediumForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                }
                // Courses listed by getDescribingCourseIds get DescribingQuizForm with quiz_id 1
                // and next_form 1 at this step instead of WordGameForm. Scene 5 does the same with
                // values 2 and 2 instead of PictureMemoryForm.
                2 -> {
                    if (AppUtils.getDescribingCourseIds().contains(courseId)) {
                        Intent(
                            this,
                            DescribingQuizForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("quiz_id", 1)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                                putExtra("next_form", 1)
                            }
                    } else {
                        Intent(
                            this,
                            WordGameForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("called_from_course", true)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                            }
                    }
                }
                3 -> {
                    Intent(
                        this,
                        ShuffledWordForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                }
                4 -> {
                    Intent(
                        this,
                        MatchGameNewForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            // Match and memory games receive words_count 6.
                            putExtra("words_count", 6)
                            putExtra("course_title", courseTitle)
                        }
                }
                5 -> {
                    if (AppUtils.getDescribingCourseIds().contains(courseId)) {
                        Intent(
                            this,
                            DescribingQuizForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("quiz_id", 2)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                                putExtra("next_form", 2)
                            }
                    } else {
                        Intent(
                            this,
                            PictureMemoryForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("called_from_course", true)
                                putExtra("course_id", courseId)
                                putExtra("words_count", 6)
                                putExtra("course_title", courseTitle)
                            }
                    }
                }
                6 -> {
                    Intent(
                        this,
                        MatchTheHalvesForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                }
                7 -> {
                    Intent(
                        this,
                        PuzzleGameForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                }
                else -> return
            }
        } else {
            // The course is already completed, so this path starts from the first exercise
            // regardless of scene.
            nextActivity = Intent(
                this,
                PicturePickForm::class.java
            )
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    putExtra("level", level)
                    putExtra("called_from_course", true)
                    putExtra("course_id", courseId)
                    putExtra("course_title", courseTitle)
                }
        }
        startActivity(nextActivity)
    }

    /**
     * Level 1 counterpart using the preschool progress pair. Scenes 0-3 map to GameMediumForm,
     * MatchGameNewForm, the memory or describing-quiz step, and the puzzle or level-0-quiz step,
     * matching the four visible step buttons. A completed course restarts at GameMediumForm.
     */
    private fun openLevelTwoActivity() {
        // Open the step regarding the maximum completed course step
        var nextActivity: android.content.Intent? = null
        if (courseId > UserPrefs.getPreschool(this)) {
            val step = UserPrefs.getPreschoolScene(this)
            nextActivity = when (step) {
                0 -> {
                    Intent(
                        this,
                        GameMediumForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                }
                1 -> {
                    Intent(
                        this,
                        MatchGameNewForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("words_count", 6)
                            putExtra("course_title", courseTitle)
                        }
                }
                2 -> {
                    // Describing courses get quiz 1 here; others play the memory game with 6
                    // words.
                    if (AppUtils.getDescribingCourseIds().contains(courseId)) {
                        Intent(
                            this,
                            DescribingQuizForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("quiz_id", 1)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                                putExtra("next_form", 1)
                            }
                    } else {
                        Intent(
                            this,
                            PictureMemoryForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("called_from_course", true)
                                putExtra("course_id", courseId)
                                putExtra("words_count", 6)
                                putExtra("course_title", courseTitle)
                            }
                    }

                }
                3 -> {
                    // This step checks getLevel0QuizCourseIds rather than the describing list when
                    // it chooses quiz 2 over the puzzle.
                    if (AppUtils.getLevel0QuizCourseIds().contains(courseId)) {
                        Intent(
                            this,
                            DescribingQuizForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("quiz_id", 2)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                                putExtra("next_form", 2)
                            }
                    } else {
                        Intent(
                            this,
                            PuzzleGameForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("called_from_course", true)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                            }
                    }
                }
                else -> return
            }
        } else {
            nextActivity = Intent(
                this,
                GameMediumForm::class.java
            )
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    putExtra("level", level)
                    putExtra("called_from_course", true)
                    putExtra("course_id", courseId)
                    putExtra("course_title", courseTitle)
                }
        }
        startActivity(nextActivity)
    }

    /**
     * Level 0 counterpart using the preschoolers progress pair. Scenes 0-2 map to GameMediumForm,
     * then quiz 1 or PictureMemoryForm, then quiz 2 or PuzzleGameForm; the quiz is chosen for
     * courses in getLevel0QuizCourseIds. A completed course restarts at GameMediumForm.
     */
    private fun openLevelThreeActivity() {
        // Open the step regarding the maximum completed course step
        var nextActivity: android.content.Intent? = null
        if (courseId > UserPrefs.getPreschoolers(this)) {
            val step = UserPrefs.getPreschoolersScene(this)
            nextActivity = when (step) {
                0 -> {
                    Intent(
                        this,
                        GameMediumForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                }
                1 -> {
                    if (AppUtils.getLevel0QuizCourseIds().contains(courseId)) {
                        Intent(
                            this,
                            DescribingQuizForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                // Passes the literal 0 as level. onClick reaches this method only
                                // when level is 0, so the value equals level.
                                putExtra("level", 0)
                                putExtra("quiz_id", 1)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                                putExtra("next_form", 1)
                            }
                    } else {
                        Intent(
                            this,
                            PictureMemoryForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("called_from_course", true)
                                putExtra("course_id", courseId)
                                putExtra("words_count", 6)
                                putExtra("course_title", courseTitle)
                            }
                    }
                }
                2 -> {
                    if (AppUtils.getLevel0QuizCourseIds().contains(courseId)) {
                        Intent(
                            this,
                            DescribingQuizForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", 0)
                                putExtra("quiz_id", 2)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                                putExtra("next_form", 2)
                            }
                    } else {
                        Intent(
                            this,
                            PuzzleGameForm::class.java
                        )
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                putExtra("level", level)
                                putExtra("called_from_course", true)
                                putExtra("course_id", courseId)
                                putExtra("course_title", courseTitle)
                            }
                    }
                }
                else -> return
            }
        } else {
            nextActivity = Intent(
                this,
                GameMediumForm::class.java
            )
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    putExtra("level", level)
                    putExtra("called_from_course", true)
                    putExtra("course_id", courseId)
                    putExtra("course_title", courseTitle)
                }
        }
        startActivity(nextActivity)
    }

    /**
     * Steps back with wrap-around: index 0 of 5 cards goes to 4. It marks the move as backward, so
     * the old picture slides left.
     */
    private fun previousWord() {
        movingForward = false
        if (currentIndex > 0) {
            currentIndex--
        } else {
            currentIndex = words.size - 1 // Loop to end
        }
        showWordWithAnimation()
    }

    /**
     * Idle state of the speech area: start icon, the tap-to-speak label and grey text.
     */
    private fun showIdleText() {
        loadImage(findViewById<ImageButton>(R.id.btnSpeak), R.drawable.start_record, 100, 100)
        textInfo.text = tapToSpeakText
        textInfo.setTextColor(Color.parseColor("#afafb2"))
    }

    /**
     * Marks the tile at charIndex, in the row chosen by wordIndex, as active and bounces it. A
     * wordIndex above 2 has no row and returns; a missing tile or an animation error is absorbed
     * by the try.
     */
    private fun highlightCurrentLetter() {
        try {
            var layout: android.view.ViewGroup? = null
            when (wordIndex) {
                0 -> layout = wordLayout1
                1 -> layout = wordLayout2
                2 -> layout = wordLayout3
                else -> return
            }
            val currentView = layout?.getChildAt(charIndex)
            currentView?.setBackgroundResource(
                R.drawable.charbutton_active
            )

            val animation1 = YoYo.with(Techniques.Bounce)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                .delay(0).duration(200).repeat(0)
            animation1.playOn(currentView)
        } catch (ex: Exception) {
        }
    }

    /**
     * Restores the normal tile background at the same cursor position. It returns quietly when the
     * row or the tile does not exist.
     */
    private fun resetLetterBackground() {
        try {
            var layout: android.widget.LinearLayout? = null
            when (wordIndex) {
                0 -> layout = wordLayout1
                1 -> layout = wordLayout2
                2 -> layout = wordLayout3
                else -> return
            }
            val curentView = layout?.getChildAt(charIndex)
            if (curentView == null) return

            curentView.setBackgroundResource(
                R.drawable.charbutton
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Writes the bitmap as a full-quality PNG under cacheDir/images and offers it through the
     * system chooser with subject and text extras. The URI comes from FileProvider with authority
     * packageName + ".fileprovider", which must match a provider declared for this app or
     * getUriForFile throws. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file.
     * Each share overwrites a file of the same name.
     */
    private fun shareImage(icon: android.graphics.Bitmap, fileName: String) {
        val cachePath = java.io.File(cacheDir, "images")
        if (!cachePath.exists()) cachePath.mkdirs()
        val file = java.io.File(cachePath, fileName)
        try {
            val fos = java.io.FileOutputStream(file)
            icon.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        } catch (ex: Exception) {
        }

        val photoURI = FileProvider.getUriForFile(this, packageName + ".fileprovider", file)

        // Share intent
        val shareIntent = android.content.Intent()
        shareIntent.setAction(android.content.Intent.ACTION_SEND)
        shareIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.setType("image/*")
        shareIntent.setDataAndType(photoURI, contentResolver.getType(photoURI))
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try this amazing app")
        shareIntent.putExtra(
            android.content.Intent.EXTRA_TEXT,
            "https://play.google.com/store/apps/details?id=com.ixtebex.englishkid"
        )
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI)
        // If no app can handle the share, the screen stays as it is.
        try {
            startActivity(
                android.content.Intent.createChooser(
                    shareIntent,
                    "Share"
                )
            )
        } catch (ex: android.content.ActivityNotFoundException) {

        }
    }

    /**
     * Splits the word on single spaces and fills up to three rows: "ice cream cone" fills all
     * three, and a fourth part would be dropped. Rows are cleared first, so a shorter word leaves
     * no old tiles. Two adjacent spaces give an empty part; its division by zero in fillWordLayout
     * is caught here, and the remaining rows stay unfilled.
     */
    private fun spellWords(word: String) {
        try {
            wordLayout1?.removeAllViews()
            wordLayout2?.removeAllViews()
            wordLayout3?.removeAllViews()

            val words = word.split(" ")

            fillWordLayout(wordLayout1, words[0])
            if (words.size >= 2) fillWordLayout(wordLayout2, words[1])
            if (words.size >= 3) fillWordLayout(wordLayout3, words[2])
        } catch (ex: Exception) {
        }
    }

    /**
     * Loads a drawable resource into button through ImageLoader and shows the loading image while
     * pending or on error. A width and height of 0 keep the natural size; otherwise the image is
     * resized to the given size, for example 100 x 100 for the speak icon.
     */
    private fun loadImage(
        button: android.widget.ImageButton,
        resourceId: Int,
        imageWidth: Int,
        imageHeight: Int
    ) {
        try {
            val requestOptions: RequestOptions
            if (imageWidth == 0 && imageHeight == 0) {
                requestOptions = RequestOptions()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                ImageLoader.with(this)
                    .load(resourceId)
                    .apply(requestOptions)
                    .into(button)
            } else {
                requestOptions = RequestOptions()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .override(
                        imageWidth,
                        imageHeight
                    )
                ImageLoader.with(this)
                    .load(resourceId)
                    .apply(requestOptions)
                    .into(button)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Single dispatcher for every click registered in onCreate, keyed by view id. Pairs of ids
     * such as btnPrev and relPrev share one action.
     */
    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.btnPrev, R.id.relPrev -> {
                previousWord()
            }

            R.id.btnNext, R.id.relNext -> {
                nextWord()
            }

            // Skip and Ready behave the same: they stop any sound, re-enable Spell and open the
            // next exercise for the level. A level other than 0-2 opens nothing.
            R.id.relSkip, R.id.btnSkip -> {
                try {
                    mediaPlayer?.release()
                } catch (ex: Exception) {
                }
                btnSpell.setEnabled(true)
                btnSpell.setBackgroundResource(R.drawable.button_bgr_orange)
                when (level) {
                    2 -> openLevelOneActivity()
                    1 -> openLevelTwoActivity()
                    0 -> openLevelThreeActivity()
                }
            }

            // Without microphone permission, the tap only requests it. Recognition starts on a tap
            // made once the permission is held.
            R.id.btnSpeak -> {
                if (!AppUtils.hasPermission(
                        this,
                        android.Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    requestRecordPermission()
                } else {
                    startSpeechRecognition()
                }
            }

            R.id.btnPronounce -> {
                pronounceWord()
            }

            // Resets the spelling cursor to the first letter of the first part and disables Spell.
            // This blocks repeated presses and makes tiles ignore taps until spellNextLetter
            // finishes or fails.
            R.id.btnSpell -> {
                wordIndex = 0
                charIndex = 0

                btnSpell.setEnabled(false)
                btnSpell.setBackgroundResource(R.drawable.button_bgr_gray)

                spellNextLetter()
            }

            // Captures the whole window, including the current card, as a bitmap and shares it
            // under a fixed file name in the cache.
            R.id.btnShare -> {
                val screenshot = window.decorView.rootView
                val icon: android.graphics.Bitmap = AppUtils.captureBitmap(screenshot)
                shareImage(icon, "e4k_review_word.png")
            }

            R.id.btnReady -> {
                try {
                    mediaPlayer?.release()
                } catch (ex: Exception) {
                }
                btnSpell.setEnabled(true)
                btnSpell.setBackgroundResource(R.drawable.button_bgr_orange)
                when (level) {
                    2 -> openLevelOneActivity()
                    1 -> openLevelTwoActivity()
                    0 -> openLevelThreeActivity()
                }
            }

            R.id.backbutton, R.id.relBack -> {
                exitForm()
            }

            // A step button opens its exercise only if the course is already completed or the
            // saved scene equals the scene the button stands for; otherwise the tap is ignored.
            // btnStep1 checks only the vocab pair, with scene 0.
            R.id.btnStep1 -> {
                if (courseId > UserPrefs.getVocabCourse(this) &&
                    UserPrefs.getVocabCourseScene(this) != 0
                )
                    return
                val nextActivity =
                    Intent(
                        this,
                        PicturePickForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                startActivity(nextActivity)
            }
            // This button stays visible on every level, so the allowed scene depends on the track:
            // 0 for preschoolers and preschool, 1 for the vocab course. Any other level returns.
            R.id.btnStep2 -> {
                if (level == 0) {
                    if (courseId > UserPrefs.getPreschoolers(this) &&
                        UserPrefs.getPreschoolersScene(this) != 0
                    )
                        return
                } else if (level == 1) {
                    if (courseId > UserPrefs.getPreschool(this) &&
                        UserPrefs.getPreschoolScene(this) != 0
                    )
                        return
                } else if (level == 2) {
                    if (courseId > UserPrefs.getVocabCourse(this) &&
                        UserPrefs.getVocabCourseScene(this) != 1
                    )
                        return
                } else {
                    return
                }
                val nextActivity =
                    Intent(
                        this,
                        GameMediumForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                startActivity(nextActivity)
            }
            // Steps 3, 4 and 7 are hidden for levels 0 and 1 and check only the vocab pair. Here
            // the required scene is 2.
            R.id.btnStep3 -> {
                if (courseId > UserPrefs.getVocabCourse(this) &&
                    UserPrefs.getVocabCourseScene(this) != 2
                )
                    return
                val nextActivity =
                    Intent(
                        this,
                        WordGameForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                startActivity(nextActivity)
            }
            R.id.btnStep4 -> {
                if (courseId > UserPrefs.getVocabCourse(this) &&
                    UserPrefs.getVocabCourseScene(this) != 3
                )
                    return
                val nextActivity =
                    Intent(
                        this,
                        ShuffledWordForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                startActivity(nextActivity)
            }
            // Required scene: 1 for levels 0 and 1, 4 for level 2.
            R.id.btnStep5 -> {
                if (level == 0) {
                    if (courseId > UserPrefs.getPreschoolers(this) &&
                        UserPrefs.getPreschoolersScene(this) != 1
                    )
                        return
                } else if (level == 1) {
                    if (courseId > UserPrefs.getPreschool(this) &&
                        UserPrefs.getPreschoolScene(this) != 1
                    )
                        return
                } else if (level == 2) {
                    if (courseId > UserPrefs.getVocabCourse(this) &&
                        UserPrefs.getVocabCourseScene(this) != 4
                    )
                        return
                } else {
                    return
                }
                val nextActivity =
                    Intent(
                        this,
                        MatchGameNewForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("words_count", 6)
                            putExtra("course_title", courseTitle)
                        }
                startActivity(nextActivity)
            }
            // At level 0 this is the second visible button and needs scene 1; at level 1 it is the
            // third and needs scene 2; at level 2 it needs scene 5. When allowed, it opens
            // PictureMemoryForm with 6 words.
            R.id.btnStep6 -> {
                if (level == 0) {
                    if (courseId > UserPrefs.getPreschoolers(this) &&
                        UserPrefs.getPreschoolersScene(this) != 1
                    )
                        return
                } else if (level == 1) {
                    if (courseId > UserPrefs.getPreschool(this) &&
                        UserPrefs.getPreschoolScene(this) != 2
                    )
                        return
                } else if (level == 2) {
                    if (courseId > UserPrefs.getVocabCourse(this) &&
                        UserPrefs.getVocabCourseScene(this) != 5
                    )
                        return
                } else {
                    return
                }
                val nextActivity =
                    Intent(
                        this,
                        PictureMemoryForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("words_count", 6)
                            putExtra("course_title", courseTitle)
                        }
                startActivity(nextActivity)
            }
            R.id.btnStep7 -> {
                if (courseId > UserPrefs.getVocabCourse(this) &&
                    UserPrefs.getVocabCourseScene(this) != 6
                )
                    return
                val nextActivity =
                    Intent(
                        this,
                        MatchTheHalvesForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                startActivity(nextActivity)
            }
            // The last visible button on every track: scene 2 for preschoolers, 3 for preschool
            // and 7 for the vocab course.
            R.id.btnStep8 -> {
                if (level == 0) {
                    if (courseId > UserPrefs.getPreschoolers(this) &&
                        UserPrefs.getPreschoolersScene(this) != 2
                    )
                        return
                } else if (level == 1) {
                    if (courseId > UserPrefs.getPreschool(this) &&
                        UserPrefs.getPreschoolScene(this) != 3
                    )
                        return
                } else if (level == 2) {
                    if (courseId > UserPrefs.getVocabCourse(this) &&
                        UserPrefs.getVocabCourseScene(this) != 7
                    )
                        return
                } else {
                    return
                }
                val nextActivity =
                    Intent(
                        this,
                        PuzzleGameForm::class.java
                    )
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            putExtra("level", level)
                            putExtra("called_from_course", true)
                            putExtra("course_id", courseId)
                            putExtra("course_title", courseTitle)
                        }
                startActivity(nextActivity)
            }
        }
    }

    /**
     * Sets up the screen in dependency order. The intent must carry course_id, course_title and
     * level, or the !! calls throw. Labels are loaded before they are applied, btnSteps is built
     * before it is coloured, words are loaded before the first card is shown, and the step row is
     * trimmed for levels 0 and 1 last.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_review_vocab)

        courseId = intent.extras!!.getInt("course_id")
        courseTitle = intent.extras!!.getString("course_title")!!
        level = intent.extras!!.getInt("level")

        // Safe casts leave a row null if the layout uses another view type; every use of the rows
        // is null-safe.
        wordLayout1 = findViewById<View>(R.id.relWord1) as? android.widget.LinearLayout
        wordLayout2 = findViewById<View>(R.id.relWord2) as? android.widget.LinearLayout
        wordLayout3 = findViewById<View>(R.id.relWord3) as? android.widget.LinearLayout
        btnSpell = findViewById<android.widget.Button>(R.id.btnSpell)

        AppUtils.setupActivity(this)

        languageCode = UserPrefs.getLanguage(this)
        loadLocalizedStrings()

        val headerView: android.widget.TextView = findViewById(R.id.form_title)
        headerView.typeface =
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        headerView.text = FormTitle

        (findViewById<View>(R.id.score) as? android.widget.TextView)?.setTypeface(font)

        (findViewById<View>(R.id.btnPronounce) as? android.widget.Button)?.setTypeface(font)
        (findViewById<View>(R.id.btnSpell) as? android.widget.Button)?.setTypeface(font)

        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<android.widget.RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<android.widget.TextView>(R.id.btnSkip).setTypeface(font)

        textWord = findViewById<android.widget.TextView>(R.id.textWord)
        textWord.setTypeface(font)

        textWordForeign = findViewById<android.widget.TextView>(R.id.txtWordForeign)

        findViewById<ImageButton>(R.id.btnPrev).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnNext).setOnClickListener(this)
        findViewById<android.widget.Button>(R.id.btnSkip).setOnClickListener(this)
        findViewById<android.widget.RelativeLayout>(R.id.relPrev).setOnClickListener(this)
        findViewById<android.widget.RelativeLayout>(R.id.relNext).setOnClickListener(this)
        findViewById<android.widget.RelativeLayout>(R.id.relSkip).setOnClickListener(this)
        findViewById<android.widget.Button>(R.id.btnPronounce).setOnClickListener(this)
        findViewById<android.widget.Button>(R.id.btnSpell).setOnClickListener(this)
        findViewById<android.widget.ImageButton>(R.id.btnShare).setOnClickListener(this)

        // textInfo is looked up before the availability check that may hide it.
        textInfo = findViewById<android.widget.TextView>(R.id.textInfo)
        findViewById<android.widget.ImageButton>(R.id.btnSpeak).setOnClickListener(this)

        // Devices without a recognition service hide the speak button and its text. The
        // recognition paths also check availability before they touch the recognizer.
        if (!android.speech.SpeechRecognizer.isRecognitionAvailable(this)) {
            findViewById<android.widget.ImageButton>(R.id.btnSpeak).setVisibility(View.INVISIBLE)
            textInfo.setVisibility(View.INVISIBLE)
        }

        btnSteps = ArrayList()
        btnSteps.add(findViewById<android.widget.Button>(R.id.btnStep1))
        btnSteps.add(findViewById<android.widget.Button>(R.id.btnStep2))
        btnSteps.add(findViewById<android.widget.Button>(R.id.btnStep3))
        btnSteps.add(findViewById<android.widget.Button>(R.id.btnStep4))
        btnSteps.add(findViewById<android.widget.Button>(R.id.btnStep5))
        btnSteps.add(findViewById<android.widget.Button>(R.id.btnStep6))
        btnSteps.add(findViewById<android.widget.Button>(R.id.btnStep7))
        btnSteps.add(findViewById<android.widget.Button>(R.id.btnStep8))
        for (btn in btnSteps) {
            btn.setOnClickListener(this)
        }
        // Colours the full eight-button row right away, whatever the level. onResume runs after
        // onCreate and recolours the row using the track for the actual level.
        updateStepsFor8()

        btnImage = findViewById<android.widget.ImageButton>(R.id.btnImage)
        // Swiping the picture left shows the previous card, and swiping right shows the next one.
        btnImage.setOnTouchListener(object :
            GestureTouchListener(this@ReviewWordsForm) {
            override fun swipeLeft() {
                super.swipeLeft()
                previousWord()
            }

            override fun swipeRight() {
                super.swipeRight()
                nextWord()
            }
        })

        btnReady = findViewById<android.widget.Button>(R.id.btnReady)
        btnReady.setTypeface(font)
        btnReady.setOnClickListener(this)

        // Cards must be loaded before nextWord below indexes into them.
        loadWords()

        updateScore()

        // -1 makes nextWord land on index 0 and play the first card with the forward animation.
        currentIndex = -1
        nextWord()

        // Level 0 keeps btnStep2, btnStep6 and btnStep8, and level 1 keeps btnStep2, btnStep5,
        // btnStep6 and btnStep8. The kept buttons are relabelled 1..n, so labels and list indices
        // follow the saved scene numbers. Other levels keep all eight.
        when (level) {
            0 -> {
                hideStep(0)
                hideStep(2)
                hideStep(3)
                hideStep(4)
                hideStep(6)
                // Drop the hidden steps so the remaining ones are numbered in order
                btnSteps.removeAll { it.layoutParams.width == 0 }
                // Labels follow the trimmed order, so the first kept button reads 1 even though it
                // is btnStep2.
                btnSteps[0].text = "1"
                btnSteps[1].text = "2"
                btnSteps[2].text = "3"
            }

            1 -> {
                hideStep(0)
                hideStep(2)
                hideStep(3)
                hideStep(6)
                btnSteps.removeAll { it.layoutParams.width == 0 }
                btnSteps[0].text = "1"
                btnSteps[1].text = "2"
                btnSteps[2].text = "3"
                btnSteps[3].text = "4"
            }
        }

        findViewById<android.widget.Button>(R.id.btnPronounce).text = pronounceText
        btnSpell.text = spellText;
        btnReady.text = readyText;
        findViewById<android.widget.Button>(R.id.btnSkip).text = skipText
        // Button labels are localized and vary in length, so their text auto-sizes between 12 and
        // 22 sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById<android.widget.TextView>(R.id.btnPronounce),
            12,
            22,
            1,
            android.util.TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            btnSpell,
            12,
            22,
            1,
            android.util.TypedValue.COMPLEX_UNIT_SP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            btnReady,
            12,
            22,
            1,
            android.util.TypedValue.COMPLEX_UNIT_SP
        )
    }

    /**
     * Frees the current player and any recognizer. Errors during cleanup are ignored because the
     * activity is going away.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mediaPlayer?.release()
            destroyRecognizer()
        } catch (ex: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs after onCreate and again on every return, for example after an exercise launched from
     * here finishes, so the step row shows current progress for the level's track.
     */
    override fun onResume() {
        super.onResume()

        try {
            when (level) {
                2 -> updateStepsFor8()

                1 -> updateStepsFor4()

                0 -> updateStepsFor4Alt()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Moves to the card at currentIndex. It first stops sound, cancels any pending spelling step,
     * re-enables Spell and resets speech recognition, so nothing from the previous card carries
     * over. The picture slides out for 200 ms, and the new content is filled in only when that
     * animation ends.
     */
    private fun showWordWithAnimation() {
        try {
            mediaPlayer?.release()
        } catch (ex: Exception) {
        }
        // Removing all messages of the latest handler stops the pending spell step of the old
        // card.
        handler?.removeCallbacksAndMessages(null)
        btnSpell.isEnabled = true
        btnSpell.setBackgroundResource(R.drawable.button_bgr_orange)

        // The recognition UI is reset only on devices where a recognizer can exist.
        if (SpeechRecognizer.isRecognitionAvailable(this@ReviewWordsForm)) {
            showIdleText()
            destroyRecognizer()
        }
        // Forward moves slide the old picture out to the right and bounce the new one in from the
        // left; backward moves mirror this.
        val animation1 = if (movingForward) Techniques.SlideOutRight else Techniques.SlideOutLeft
        val animationIn = if (movingForward) Techniques.BounceInLeft else Techniques.BounceInRight
        val animation3 = YoYo.with(animation1)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
            .delay(0).duration(200).repeat(0)
            .withListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {
                }

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // Guards against an empty list: index 0 is not below size 0, so nothing is
                    // loaded.
                    if (currentIndex < words.size) {
                        val word: VocabCard = words[currentIndex]
                        AppUtils.loadImage(
                            this@ReviewWordsForm,
                            btnImage,
                            word.imageName,
                            220,
                            220
                        )
                        textWord.text = word.word
                        showForeignWord(word)
                        spellWords(word.word)
                        // The word sound starts together with the bounce-in, on a fresh player
                        // stored in the shared slot.
                        mediaPlayer = android.media.MediaPlayer()
                        AppUtils.playWordSound(
                            this@ReviewWordsForm,
                            word,
                            null,
                            mediaPlayer!!
                        )
                        val animation2 = YoYo.with(animationIn)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                            .delay(0).duration(400).repeat(0)
                        animation2.playOn(btnImage)
                        val animation3 = YoYo.with(Techniques.BounceInDown)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                            .delay(0).duration(400).repeat(0)
                        animation3.playOn(textWord)
                    }

                    // Draw attention to the ready button on the last word
                    if (currentIndex == words.size - 1) {
                        // On the last card the Ready button bounces as a cue to move on.
                        val animation4 = YoYo.with(Techniques.BounceIn)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(android.view.animation.AccelerateDecelerateInterpolator())
                            .delay(0).duration(400).repeat(0)
                        animation4.playOn(btnReady)
                    }
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                }

                override fun onAnimationRepeat(animation: android.animation.Animator) {
                }
            })
        animation3.playOn(btnImage)
    }

    /**
     * Shows the user's stored score, which is read once in onCreate.
     */
    private fun updateScore() {
        val viewScore: android.widget.TextView = findViewById(R.id.score)
        viewScore.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Chooses the card's translation field by languageCode and puts it in the foreign-word view.
     * English shows an empty string; a code not listed returns early and leaves the view's
     * previous text.
     */
    private fun showForeignWord(word: VocabCard) {
        var text: String = ""
        text = when (languageCode) {
            "vi" -> word.partOfSpeech
            "uk" -> word.alias
            "tr" -> word.imagePath
            "th" -> word.hint
            "ru" -> word.subcategory
            "ro" -> word.origin
            "pt" -> word.antonyms
            "it" -> word.usage
            "ar" -> word.sentenceAudio
            "ms" -> word.tag
            "nl" -> word.sound
            "fr" -> word.definition
            "ko" -> word.scenePhrase
            "hi" -> word.reference
            "de" -> word.synonyms
            "es" -> word.exampleSentence
            "id" -> word.category
            "sv" -> word.level
            "nb" -> word.source
            "da" -> word.context
            "po" -> word.example
            "he" -> word.bonus
            "hu" -> word.romanization
            "gr" -> word.link
            "fi" -> word.extraAudio
            "bn" -> word.tip
            "ja" -> word.scene
            "cs" -> word.memo
            "cns" -> word.extra
            "cnt" -> word.detail
            "en" -> ""
            else -> return
        }
        textWordForeign.text = text
    }

    /**
     * Spells the current card one letter at a time as a callback chain. Each step highlights the
     * tile at the cursor and plays its letter sound. On completion it resets the tile, advances
     * charIndex or moves to the next part with charIndex 0, and posts itself again after 200 ms.
     * The chain ends after the last letter of the last part and re-enables Spell. Example
     * "t-shirt": t plays, the hyphen is skipped silently after 200 ms, then s, h, i, r and t play.
     */
    private fun spellNextLetter() {
        try {
            val vocabWord = words[currentIndex]
            val initialWords = vocabWord.word.split(" ")
            // A cursor past the last part means nothing is left to spell.
            if (wordIndex >= initialWords.size) return

            highlightCurrentLetter()

            val word = initialWords[wordIndex]
            val letter = word[charIndex].toString()

            // A '-' is skipped without playing a sound
            if (letter.equals("-", ignoreCase = true)) {
                // The hyphen tile is highlighted and reset at once, so it only flashes.
                resetLetterBackground()
                // Same advance rule as after a played letter below.
                if (charIndex < word.length - 1) charIndex++
                else {
                    if (wordIndex < initialWords.size - 1) {
                        // Switch to the next word
                        wordIndex++
                        charIndex = 0
                    } else {
                        btnSpell.setEnabled(true)
                        btnSpell.setBackgroundResource(R.drawable.button_bgr_orange)
                        return
                    }
                }
                // A new main-thread handler is kept in the field so showWordWithAnimation can
                // cancel this pending step.
                handler = Handler(Looper.getMainLooper())
                handler!!.postDelayed({
                    spellNextLetter()
                }, 200)
            } else {
                mediaPlayer = android.media.MediaPlayer()
                val assets = assets
                // Letter sounds are assets named audio/<letter>_2.mp3 in lower case. A character
                // with no such asset makes openFd throw, and the catch below then re-enables
                // Spell.
                val assetFileDescriptor = assets.openFd("audio/" + letter.lowercase() + "_2.mp3")
                val startOffset = assetFileDescriptor.startOffset
                val declaredLength = assetFileDescriptor.length
                mediaPlayer!!.setDataSource(
                    assetFileDescriptor.fileDescriptor,
                    startOffset,
                    declaredLength
                )
                // The player has already been given the descriptor with its offset and length, so
                // the asset descriptor is closed right away.
                assetFileDescriptor.close()
                // The listener's parameter shadows the field and is the finished player, which is
                // released before the cursor moves on.
                mediaPlayer!!.setOnCompletionListener { mediaPlayer ->
                    mediaPlayer.release()
                    resetLetterBackground()
                    if (charIndex < word.length - 1) charIndex++
                    else {
                        if (wordIndex < initialWords.size - 1) {
                            // Switch to the next word
                            wordIndex++
                            charIndex = 0
                        } else {
                            // Last letter of the last part: the chain stops here without posting
                            // another step.
                            btnSpell.setEnabled(true)
                            btnSpell.setBackgroundResource(R.drawable.button_bgr_orange)
                            return@setOnCompletionListener
                        }
                    }
                    handler = Handler(Looper.getMainLooper())
                    handler!!.postDelayed({
                        spellNextLetter()
                    }, 200)
                }
                // Preparation runs asynchronously and playback starts in the prepared callback, so
                // this method returns before the sound plays.
                mediaPlayer!!.setOnPreparedListener({ mp: android.media.MediaPlayer -> mp.start() })
                mediaPlayer!!.prepareAsync()
            }
        } catch (ex: Exception) {
            // Any failure ends the chain and makes Spell usable again.
            btnSpell.setEnabled(true)
            btnSpell.setBackgroundResource(R.drawable.button_bgr_orange)
        }
    }

    /**
     * Toggles a recognition session. A tap while listening stops the session and destroys the
     * recognizer. Otherwise any old recognizer is destroyed, and a new one is created with a
     * listener that updates the speech area. Listening then starts for up to 10 US English
     * free-form candidates, which checkAnswer compares with the current card's word.
     */
    private fun startSpeechRecognition() {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) return
        if (listening) {
            listening = false
            showIdleText()
            destroyRecognizer()
            return
        }
        // destroyRecognizer also clears listening, so the flag is set only after it.
        destroyRecognizer()
        listening = true
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                showSpeakPrompt()
            }

            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            // End of speech returns the area to idle; the result arrives separately in onResults.
            override fun onEndOfSpeech() {
                listening = false
                showIdleText()
            }

            // Every error ends the session and destroys the recognizer. No match shows nothing,
            // other codes show a message, and unknown codes get a generic connection hint.
            override fun onError(error: Int) {
                listening = false
                showIdleText()
                val errorMessage = when (error) {
                    android.speech.SpeechRecognizer.ERROR_AUDIO -> "Audio error"
                    android.speech.SpeechRecognizer.ERROR_CLIENT ->
                        "Please check your speech recognizer on your device."
                    android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ->
                        "Please allow record audio permission."
                    android.speech.SpeechRecognizer.ERROR_NETWORK -> "Network error"
                    android.speech.SpeechRecognizer.ERROR_NO_MATCH -> ""
                    android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Recognizer Busy"
                    android.speech.SpeechRecognizer.ERROR_SERVER -> "Server error"
                    android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "Timeout"
                    else -> "Error. Please check your internet connection."
                }
                destroyRecognizer()
                // The message is shown only when it is non-empty, so an unmatched utterance leaves
                // only the idle text.
                if (!errorMessage.isEmpty()) AppUtils.showMessage(this@ReviewWordsForm, errorMessage, 110)
            }

            override fun onResults(results: Bundle) {
                listening = false
                // The key is the standard recognizer results key, and checkAnswer accepts any of
                // the returned candidates.
                val matches = results
                    .getStringArrayList("results_recognition")
                if (matches != null) {
                    val target = words[currentIndex].word.lowercase()
                    // checkAnswer also plays the feedback sound and updates the icon or colour
                    // before its text is shown here.
                    textInfo.text = checkAnswer(matches, target)
                }
            }

            override fun onPartialResults(partialResults: Bundle) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        // The action and extra keys are the literal values of the RecognizerIntent constants.
        val intent = android.content.Intent(
            "android.speech.action.RECOGNIZE_SPEECH"
        )
        intent.putExtra(
            "calling_package",
            "com.ixtebex.englishkid"
        )
        intent.putExtra(
            "android.speech.extra.LANGUAGE_MODEL", "free_form"
        )
        // PREFER_OFFLINE is added only on API 23 and above; false allows online recognition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.putExtra(
                "android.speech.extra.PREFER_OFFLINE",
                false
            )
        }
        intent.putExtra(
            "android.speech.extra.MAX_RESULTS",
            10
        )
        // Locale.US.toString() gives "en_US", so recognition stays in English whatever
        // languageCode is.
        intent.putExtra(
            "android.speech.extra.LANGUAGE",
            Locale.US.toString()
        )
        speechRecognizer?.startListening(intent)
    }

    /**
     * Clears listening even if destroy throws, so the next Speak tap starts a new session instead
     * of stopping one.
     */
    private fun destroyRecognizer() {
        try {
            listening = false
            speechRecognizer?.destroy()
        } catch (e: Exception) {
            listening = false
        }
    }
}
