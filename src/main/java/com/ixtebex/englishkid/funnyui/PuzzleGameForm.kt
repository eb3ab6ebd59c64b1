/*
 * Runs a drag-and-drop picture puzzle for vocabulary cards, either for a topic or as a one-puzzle
 * course step. onCreate reads the intent extras, loads and shuffles the cards, and calls
 * nextPuzzle. nextPuzzle picks the next card, and resetPuzzle and loadPuzzleImages cut its image
 * into pieces that are shown in shuffled order in a flow-layout tray. PieceTouchListener lets the
 * player drag a tray piece onto one of four slot buttons. Each slot's PieceDragListener then shows
 * the piece and stores its index in the slot's tag, where -1 means empty. Once every slot holds
 * the piece whose index matches its position, checkPuzzleComplete rewards the player and shows
 * Continue; in course mode the next Continue ends the course through showResult.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import java.util.Collections
import nl.dionsegijn.konfetti.KonfettiView
import org.apmem.tools.layouts.FlowLayout
import ads.rate.AppUtils
import ads.rate.BitmapHolder
import ads.rate.FontLoader
import ads.rate.UserPrefs
import ads.rate.VocabCard

class PuzzleGameForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Position in items of the card being shown; -1 means none yet, and nextPuzzle increments it
     * before loading.
     */
    private var currentIndex = -1

    private lateinit var relCourseResult: RelativeLayout
    private lateinit var btnCourseNext: Button
    /**
     * Stays false unless the intent carries called_from_course; it chooses both the word source in
     * loadTopicData and the ending logic in nextPuzzle.
     */
    private var calledFromCourse: Boolean = false
    private var courseId: Int = 0
    private var level: Int = 0
    private lateinit var courseTitle: String

    private lateinit var relInfo: RelativeLayout
    private lateinit var txtInfo: TextView
    private lateinit var txtReward: TextView
    private lateinit var txtWord: TextView

    private lateinit var player: MediaPlayer
    private var language: String = "en"
    private var goodJobText: String = ""
    private var completedAllText: String = ""
    private var playAgainText: String = ""

    /**
     * Null until loadTopicData runs; the many items!! reads rely on onCreate calling loadTopicData
     * before nextPuzzle.
     */
    private var items: ArrayList<VocabCard>? = null
    private lateinit var topicStr: String
    private lateinit var btnPic1: ImageButton
    private lateinit var btnPic2: ImageButton
    private lateinit var btnPic3: ImageButton
    private lateinit var btnPic4: ImageButton
    private lateinit var rel4Pics: RelativeLayout
    private lateinit var btnClear: Button
    private lateinit var txtScore: TextView
    /**
     * Tray button of the drag in progress, set when a drag starts and cleared by the first slot
     * that handles the drag-end event.
     */
    private var draggedButton: ImageButton? = null

    private lateinit var btnContinue: Button

    private lateinit var imagesContainer: FlowLayout

    /**
     * Pieces of the current card's image in shuffled order, so a piece's list position generally
     * differs from its index field.
     */
    private lateinit var imageParts: ArrayList<BitmapHolder>

    /**
     * The button's tag holds the piece's index, which is later sent as drag data and compared
     * against slot positions 0 to 3.
     */
    private fun addImageButton(bitmap: Bitmap?, dp: BitmapHolder) {
        val btn = ImageButton(this).apply {
            tag = dp.index
            setButtonImage(this, bitmap)
            scaleType = ImageView.ScaleType.FIT_XY
            setBackgroundResource(R.drawable.imagebutton_border)
            setPadding(0, 0, 0, 0)
        }

        // 80 dp is converted to pixels so pieces keep the same physical size across screen
        // densities.
        val size = AppUtils.dpToPx(80f, this)
        val params = FlowLayout.LayoutParams(size, size).apply {
            // These margins are raw pixels, not dp, unlike the button size.
            setMargins(10, 10, 0, 0)
        }

        btn.layoutParams = params
        // Without this listener a tray piece could never start a drag.
        btn.setOnTouchListener(PieceTouchListener())
        imagesContainer.addView(btn)
    }

    /**
     * Reloads and reshuffles the current card's pieces, restores the question-box image in all
     * four slots, and marks every slot empty again.
     */
    private fun resetPuzzle() {
        btnContinue.visibility = View.INVISIBLE

        loadPuzzleImages()

        AppUtils.loadImage(
            applicationContext, btnPic1, R.drawable.questionbox, 100, 100
        )
        AppUtils.loadImage(
            applicationContext, btnPic2, R.drawable.questionbox, 100, 100
        )
        AppUtils.loadImage(
            applicationContext, btnPic3, R.drawable.questionbox, 100, 100
        )
        AppUtils.loadImage(
            applicationContext, btnPic4, R.drawable.questionbox, 100, 100
        )

        // A filled slot had its drag listener removed on drop, so only slots with a tag of 0 or
        // more need a new one. The tags must be integers here, which is why onCreate sets them to
        // -1 before the first call.
        if (btnPic1.tag.toString().toInt() >= 0)
            btnPic1.setOnDragListener(PieceDragListener())

        if (btnPic2.tag.toString().toInt() >= 0)
            btnPic2.setOnDragListener(PieceDragListener())

        if (btnPic3.tag.toString().toInt() >= 0)
            btnPic3.setOnDragListener(PieceDragListener())

        if (btnPic4.tag.toString().toInt() >= 0)
            btnPic4.setOnDragListener(PieceDragListener())

        //Clear button positions
        btnPic1.tag = -1
        // All four tags are reset only after the listener check above, because that check reads
        // the old values.
        btnPic2.tag = -1
        btnPic3.tag = -1
        btnPic4.tag = -1

        txtWord.text = ""

        // Makes every tray piece visible again and clears the selected flag of the holder found by
        // each piece's tag.
        for (i in 0 until imagesContainer.childCount) {
            val imageView = imagesContainer.getChildAt(i)
            imageView.visibility = View.VISIBLE
            val id = imageView.tag.toString().toInt()
            val datapiece = imageParts[id]
            datapiece.isSelected = false
        }
    }

    /**
     * A null button is ignored, and any exception while setting the bitmap is swallowed.
     */
    private fun setButtonImage(btn: ImageButton?, bitmap: Bitmap?) {
        try {
            if (btn != null) {
                btn.setImageBitmap(bitmap)
            }
        } catch (e: Exception) {
        }
    }

    // Function to find an item by IdValue
    private fun findPartByIdValue(idValue: Int): BitmapHolder? {
        // Searches by the index field rather than by list position because imageParts is shuffled.
        // The first match wins, and a null result reaches the drop handler, whose !! turns it into
        // an exception.
        for (i in imageParts.indices) {
            if (imageParts[i].index == idValue) {
                return imageParts[i]
            }
        }
        return null // Return null if no matching item is found
    }

    /**
     * Any failure here, such as an empty card list or a missing asset, is caught. It shows a toast
     * and reveals Continue so the player can move on.
     */
    private fun loadPuzzleImages() {
        try {
            // Throws when currentIndex is outside the list, for example index 0 of an empty list;
            // that exception lands in the catch below.
            var card = items!![currentIndex]

            val bitmap = AppUtils.loadAssetBitmap(this, card.imageName)

            //Split image to 4 parts
            imageParts = AppUtils.splitBitmapIntoParts(bitmap, 2)

            //Load images in random order
            Collections.shuffle(imageParts)
            // Old pieces are removed only after the new image has been split, so a failed load
            // leaves the previous tray in place.
            imagesContainer.removeAllViews()
            //Add image buttons
            for (i in imageParts.indices) {
                addImageButton(imageParts[i].bitmap, imageParts[i])
            }

        } catch (e: Exception) {
            Toast.makeText(this, "Error. Tap RESET to fix it.", Toast.LENGTH_LONG)
                .show()
            btnContinue.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the three UI texts for the chosen language from a localization asset, falling back to
     * the English defaults.
     */
    private fun loadLocalizedStrings() {
        val keys = listOf("goodjob", "completed_all", "play_again")
        val defaults = listOf("Good job", "You have completed the lessons", "Play again")
        val strings = AppUtils.loadLocalizedStrings(
            this,
            "localization/puzzle_form.txt",
            language,
            keys,
            defaults
        )
        // The results are read by position, so they must come back in the same order as keys and
        // defaults.
        goodJobText = strings[0]
        completedAllText = strings[1]
        playAgainText = strings[2]
    }

    /**
     * Topic mode loads words by topic name. Course mode loads level-0 words for level 0 and the
     * general course words for any other level.
     */
    private fun loadTopicData() {
        if (!calledFromCourse) {
            items = AppUtils.getTopicWords(this, topicStr)
        } else if (level == 0) {
            items = AppUtils.getLevel0CourseWords(this, courseId)
        } else {
            items = AppUtils.getCourseWords(this, courseId)
        }
        // The order is shuffled once per activity; later wrap-arounds in topic mode replay the
        // same order.
        items?.shuffle()
    }

    /**
     * Course mode plays only one puzzle. Starting from -1 the first call goes to index 0; the next
     * call reaches 1 and ends the course. Example: level 2 adds 180, any other level adds 100.
     * With an empty list the course ends at once through the else branch; with one item it ends
     * there after that puzzle, with the same reward.
     */
    private fun nextPuzzle() {
        // Example: with 3 cards, calls move the index -1 to 0 to 1 to 2. In topic mode the call
        // after that reaches the else branch and wraps to 0.
        if (currentIndex < items!!.size - 1) {
            currentIndex++
            // Course passed
            if (currentIndex >= 1 && calledFromCourse) {
                // The same amount goes into both the score and the coin count, and the coins are
                // saved at once.
                val delta = if (level == 2) 180 else 100
                UserPrefs.addScore(this, delta)
                AppUtils.setCoins(AppUtils.getCoins() + delta)
                AppUtils.saveCoins(this)
                showResult(true)
                return
            }
        } else {
            if (calledFromCourse) {
                // A one-card course is passed here once its only card is solved.
                if (currentIndex >= 0) {
                    val delta = if (level == 2) 180 else 100
                    UserPrefs.addScore(this, delta)
                    AppUtils.setCoins(AppUtils.getCoins() + delta)
                    AppUtils.saveCoins(this)
                }
                showResult(true)
                return
            }
            // Only topic mode reaches this, restarting from the first card once the last one is
            // done.
            currentIndex = 0
        }

        // The feedback pane, Continue, and Clear are reset before the new puzzle is built.
        relInfo.visibility = View.INVISIBLE
        btnContinue.visibility = View.INVISIBLE
        btnClear.visibility = View.VISIBLE
        resetPuzzle()

        //Enable drag listener
        btnPic1.setOnDragListener(PieceDragListener())
        // Every slot gets a fresh listener here, including those whose listener was already
        // restored by resetPuzzle.
        btnPic2.setOnDragListener(PieceDragListener())
        btnPic3.setOnDragListener(PieceDragListener())
        btnPic4.setOnDragListener(PieceDragListener())
        // Builds the tray again from the same card, so the pieces get another shuffle.
        loadPuzzleImages()
    }

    /**
     * Must run before nextPuzzle, because nextPuzzle can call showResult, which uses
     * relCourseResult and btnCourseNext.
     */
    private fun initCourseResultViews() {
        relCourseResult = findViewById<View>(R.id.relCourseResult) as RelativeLayout
        relCourseResult.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textLargeMsg).setTypeface(
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        )
        findViewById<TextView>(R.id.textSmallMsg).setTypeface(
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        )
        findViewById<TextView>(R.id.textGifts).setTypeface(
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        )

        btnCourseNext = findViewById<Button>(R.id.btnCourseNext)
        btnCourseNext.setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        btnCourseNext.setOnClickListener(this)
        AppUtils.loadImage(
            this,
            findViewById<ImageButton>(R.id.btnGifts),
            R.drawable.giftbox,
            100,
            100
        )
        findViewById<ImageButton>(R.id.btnGifts).setOnClickListener(this)
    }

    /**
     * Shows the course result card. The pass path gives +1 gift and records course progress; the
     * other path shows a try-again message.
     */
    private fun showResult(isPass: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE

        if (isPass) {
            AppUtils.loadImage(
                this,
                findViewById<ImageView>(R.id.imgCourseResult),
                R.drawable.wincup,
                200,
                200
            )
            // The next button stays hidden until the delayed bounce-in below makes it visible.
            btnCourseNext.visibility = View.INVISIBLE

            btnCourseNext.setBackgroundResource(R.drawable.button_bgr_green)
            btnCourseNext.text = AppUtils.getContinueText(language)

            //Show continue button after a delay
            val handler = Handler()
            // After 3000 ms the button is made visible at the start of a 1000 ms bounce-in
            // animation.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    YoYo.with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(
                            0
                        )
                        .onStart {
                            btnCourseNext.visibility = View.VISIBLE
                        }.playOn(btnCourseNext )
                }
            }, 3000)

            findViewById<TextView>(R.id.textLargeMsg).text = goodJobText
            // Reads course_title straight from the intent with !!, so it throws if the extra is
            // missing.
            findViewById<TextView>(R.id.textSmallMsg).text =
                completedAllText + ": '" + intent.getExtras()!!.getString("course_title")!! + "'"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(
                Color.rgb(
                    46,
                    198,
                    70
                )
            )

            findViewById<TextView>(R.id.textGifts).text = "+1"
            UserPrefs.addGifts(this, 1)

            //Update course progress
            if (this.level == 0) {
                // Progress only moves forward: a course id at or below the stored one leaves it
                // unchanged. When it does move, the scene position for that level is reset to 0.
                if (courseId > UserPrefs.getPreschoolers(this)) {
                    UserPrefs.setPreschoolers(this, courseId)
                    UserPrefs.setPreschoolersScene(this, 0)
                }
            } else if (this.level == 1) {
                if (courseId > UserPrefs.getPreschool(this)) {
                    UserPrefs.setPreschool(this, courseId)
                    UserPrefs.setPreschoolScene(this, 0)
                }
            } else if (this.level == 2) {
                if (courseId > UserPrefs.getVocabCourse(this)) {
                    UserPrefs.setVocabCourse(this, courseId)
                    UserPrefs.setVocabCourseScene(this, 0)
                }
            }

            // A new MediaPlayer is assigned to the shared player field each time a sound plays.
            player = MediaPlayer.create(this, R.raw.clapping)
            AppUtils.playSound(player)
            btnContinue.visibility = View.INVISIBLE
            AppUtils.showKonfetti(findViewById<KonfettiView>(R.id.viewKonfetti))
        } else {
            // The fail path loads the sad face and sets fixed English texts instead of the
            // localized strings.
            AppUtils.loadImage(
                this,
                findViewById<ImageView>(R.id.imgCourseResult),
                R.drawable.wrongface2,
                200,
                200
            )
            btnCourseNext.setBackgroundResource(R.drawable.button_bgr_red)
            btnCourseNext.text = "Try again"

            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))

            player = MediaPlayer.create(this, R.raw.fail)
            AppUtils.playSound(player)
        }

        // Both outcomes end with a 700 ms bounce-in of the result image.
        YoYo.with(Techniques.BounceIn).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(700).repeat(
                0
            )
            .playOn(findViewById<ImageView>(R.id.imgCourseResult))
    }

    /**
     * Shows the CORRECT or WRONG pane with its reward, plays the matching sound and slides the
     * pane in. Any exception inside is swallowed.
     */
    private fun showAnswerFeedback(isCorrect: Boolean) {
        try {
            btnClear.visibility = View.INVISIBLE
            if (isCorrect) {
                // Reveals the card's word only once the picture is solved.
                txtWord.text = items!![currentIndex].word

                relInfo.setBackgroundResource(R.drawable.success_pane)
                txtInfo.text = "CORRECT"
                txtReward.text = "+3"
                // A solved puzzle gives 3 points to both the score and the coins, and the header
                // is refreshed right after.
                UserPrefs.addScore(this, 3)
                AppUtils.setCoins(AppUtils.getCoins() + 3)
                AppUtils.saveCoins(this)

                updateScoreText()

                //Play sound
                player = MediaPlayer.create(applicationContext, R.raw.correct)

            } else {
                relInfo.setBackgroundResource(R.drawable.wrong_pane)
                txtInfo.text = "WRONG"
                txtReward.text = "+0"
                //Play sound
                player = MediaPlayer.create(applicationContext, R.raw.wrong)
            }
            AppUtils.playSound(player)

            YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(800).repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Visibility is changed through a posted runnable, so it applies on a
                        // later pass of the main thread's queue, not inside the animation
                        // callback.
                        Handler().post(Runnable {
                            relInfo.visibility = View.VISIBLE
                        })
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                .playOn(relInfo)
        } catch (e: Exception) {
        }
    }

    private fun updateScoreText() {
        txtScore.setText(UserPrefs.getScore(this).toString())
    }

    /**
     * Does nothing until all four slots are filled. A full board in the wrong order also does
     * nothing, and the player must use Clear to start over.
     */
    private fun checkPuzzleComplete() {
        try {
            // Tags are compared by value against boxed integers; -1 marks an empty slot.
            if (btnPic1.tag != -1 && btnPic2.tag != -1 && btnPic3.tag != -1
                && btnPic4.tag != -1
            ) {
                // The puzzle counts as solved only when each slot holds the piece with the same
                // index: slot 1 holds 0, slot 2 holds 1, and so on.
                if (btnPic1.tag == 0 && btnPic2.tag == 1 && btnPic3.tag == 2 && btnPic4.tag == 3) {
                    btnContinue.visibility = View.VISIBLE
                    // Clearing the tray stops any further drags once the puzzle is solved.
                    imagesContainer.removeAllViews()
                    YoYo.with(Techniques.Shake).pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(2000)
                        .repeat(1).playOn(rel4Pics)

                    //// SHOW REWARD ANIMATION ////
                    AppUtils.showKonfetti(
                        this,
                        findViewById<KonfettiView>(R.id.viewKonfetti),
                        findViewById<View>(R.id.rel4Pics)
                    )

                    showAnswerFeedback(true)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Handles the back controls, pronunciation, Continue, Clear, the course result button and the
     * gift box.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> {
                finish()
            }
            R.id.btnPronounce -> {
                // A fresh MediaPlayer is created for every tap and assigned to the shared player
                // field.
                player = MediaPlayer()
                val card = items!![currentIndex]
                AppUtils.playWordSound(this, card, null, player)
            }
            R.id.btnContinue -> {
                nextPuzzle()
            }
            R.id.btnClear -> {
                resetPuzzle()
            }
            R.id.btnCourseNext -> {
                val intent = Intent(this, CongratCompletionForm::class.java)
                // With NO_HISTORY the started activity is not kept on the back stack after the
                // user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.putExtra("course_type", 1)
                intent.putExtra("course_title", courseTitle)
                intent.putExtra("level", level)
                startActivity(intent)
            }
            R.id.btnGifts -> {
                val intent = Intent(this, GetStickersForm::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Attached to the four slots. Returning true for every event, including the unlisted
     * drag-start, keeps the slot receiving the rest of the drag and marks a drop as accepted.
     */
    inner class PieceDragListener : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DROP -> {
                    val clipData = event.clipData
                    val dragData = clipData.getItemAt(0)
                    // The clip text is the dragged button's tag, so it parses back to the piece
                    // index.
                    val owner = dragData.text.toString()

                    val ypos = owner.toInt()
                    val part = findPartByIdValue(ypos)

                    val btn = v as ImageButton
                    setButtonImage(btn, part!!.bitmap)

                    imageParts[ypos].isSelected = true
                    // Removing the listener makes a filled slot ignore later drops and drag events
                    // until a new listener is attached by resetPuzzle or nextPuzzle.
                    v.setOnDragListener(null)
                    // The last filled slot gets no drag-end event, so the tray piece is hidden here.
                    draggedButton?.visibility = View.INVISIBLE
                    (v as ImageButton).tag = ypos
                    checkPuzzleComplete()
                }

                // Swaps in a highlighted box while a piece hovers over the slot; the exit case
                // below restores the plain box.
                DragEvent.ACTION_DRAG_ENTERED -> AppUtils.loadImage(
                    applicationContext, v as ImageButton, R.drawable.questionboxentered, 100, 100
                )

                DragEvent.ACTION_DRAG_ENDED -> {
                    // A false result means no slot accepted the drop, so the tray piece reappears;
                    // an accepted drop leaves it hidden.
                    if (!event.result) {
                        draggedButton?.visibility = View.VISIBLE
                    } else {
                        draggedButton?.visibility = View.INVISIBLE
                    }
                    // Only the first slot to handle this event sees the button; the others find
                    // null and skip the ?. calls.
                    draggedButton = null
                }

                DragEvent.ACTION_DRAG_EXITED -> AppUtils.loadImage(
                    applicationContext,
                    v as ImageButton,
                    R.drawable.questionbox,
                    100,
                    100
                )
            }
            // Returning true on drop makes the drag-end event report a successful result.
            return true
        }
    }

    /**
     * Starts a drag from a tray piece on the first move event of a touch, carrying the piece index
     * as plain text.
     */
    private inner class PieceTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                // The tag is the piece index set in addImageButton.
                val tag = view.tag.toString().toInt()
                val bitmapholder = imageParts[tag]
                // A drag starts only while the holder read for this tag is not marked selected.
                if (bitmapholder.isSelected == false) {
                    val dragData = "" + view.tag
                    val clipData = ClipData.newPlainText("index", dragData)
                    val shadowBuilder = View.DragShadowBuilder(view)
                    // Remembered so the slot listeners can hide or restore this button when the
                    // drag ends.
                    draggedButton = view as? ImageButton
                    // Android N added startDragAndDrop; older versions use startDrag with the same
                    // arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.startDragAndDrop(clipData, shadowBuilder, view, 0)
                    } else {
                        view.startDrag(clipData, shadowBuilder, view, 0)
                    }
                    return true
                }
            }

            // Touches other than a move are not consumed and are handled by the view's default
            // behavior.
            return false
        }
    }

    /**
     * The setup order matters: strings before the Clear label, slot tags before the first reset,
     * and course views and card data before nextPuzzle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_puzzle_game)
        
        // The language must be known before the localized texts are loaded.
        language = UserPrefs.getLanguage(this)
        loadLocalizedStrings()

        level = intent.extras!!.getInt("level");
        topicStr = ""

        // Without this extra the activity runs in topic mode.
        if (intent.extras!!.containsKey("called_from_course")) {
            calledFromCourse = intent.extras!!.getBoolean("called_from_course")
        }

        // Course mode requires course_id and course_title; topic mode requires Topic. A missing
        // string throws on !!.
        if (calledFromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!.getString("course_title")!!
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)


        rel4Pics = findViewById<RelativeLayout>(R.id.rel4Pics)

        btnPic1 = findViewById<ImageButton>(R.id.btnPic1)
        btnPic2 = findViewById<ImageButton>(R.id.btnPic2)
        btnPic3 = findViewById<ImageButton>(R.id.btnPic3)
        btnPic4 = findViewById<ImageButton>(R.id.btnPic4)
        btnClear = findViewById<Button>(R.id.btnClear)
        // Uses the localized play-again text, which depends on loadLocalizedStrings having run
        // above.
        btnClear.text = playAgainText
        btnClear.setOnClickListener(this)
        
        // Auto-sizes the label between 12 and 22 sp in 1 sp steps so it fits the button.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btnClear, 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)
        findViewById<ImageButton>(R.id.btnPronounce).setOnClickListener(this)
        val title = findViewById<TextView>(R.id.form_title)
        title.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        title.text = if (!calledFromCourse) "Puzzle" else this.courseTitle
        
        //Clear button positions
        btnPic1.tag = -1
        // Integer tags are required before nextPuzzle, because resetPuzzle parses each slot tag as
        // an integer.
        btnPic2.tag = -1
        btnPic3.tag = -1
        btnPic4.tag = -1

        imagesContainer = findViewById<FlowLayout>(R.id.flowImages)

        findViewById<View>(R.id.btnContinue).setOnClickListener(this)
        btnContinue = findViewById<Button>(R.id.btnContinue)
        btnContinue.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        btnContinue.text = AppUtils.getContinueText(language)
        
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btnContinue, 12, 22, 1, TypedValue.COMPLEX_UNIT_SP)

        txtScore = findViewById<TextView>(R.id.score)
        txtScore.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        relInfo = findViewById<RelativeLayout>(R.id.relInfo)
        txtInfo = findViewById<TextView>(R.id.txtInfo)
        txtReward = findViewById<TextView>(R.id.txtReward)
        txtReward.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        txtWord = findViewById<TextView>(R.id.textWord)
        txtWord.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        // Prepares the result card hidden so showResult can reveal it later.
        this.initCourseResultViews()

        updateScoreText()

        this.loadTopicData()
        // The first call moves currentIndex from -1 to 0 and builds the first puzzle, or ends a
        // course with no cards at once.
        this.nextPuzzle()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
