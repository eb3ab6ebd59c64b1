/*
 * An activity for a picture-matrix puzzle: each round shows four picture cells, with cell 3 or
 * cell 4 covered by a question box, and the player drags one of several candidate images onto the
 * covered cell. loadQuestions reads an asset text file into a shuffled list of MatrixItem records,
 * and showQuestion steps through that list, filling the cells and rebuilding the FlowLayout of
 * choice buttons. A drop on the covered cell passes the dragged image name to checkAnswer, which
 * calls showResult to show the result pane, play a sound and award points. The fields
 * currentIndex, answered and draggedButton are shared state across these steps; showQuestion
 * resets answered, and the Continue button calls showQuestion again after its exit animation ends.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.ClipData
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.request.RequestOptions

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.MatrixItem
import ads.rate.UserPrefs

import org.apmem.tools.layouts.FlowLayout

/**
 * Acts as the click listener for the back views and the Continue button, dispatching on view id in
 * onClick.
 */
class MatrixGameForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var pic1Button: ImageButton
    private lateinit var pic2Button: ImageButton
    private lateinit var pic3Button: ImageButton
    private lateinit var pic4Button: ImageButton

    private lateinit var imagesContainer: FlowLayout

    private lateinit var continueButton: Button
    private lateinit var infoLayout: RelativeLayout
    private lateinit var infoText: TextView
    private lateinit var rewardText: TextView
    private lateinit var scoreText: TextView

    /**
     * Filled once in onCreate and shuffled there, so its order is the play order for the whole
     * session.
     */
    private lateinit var questions: ArrayList<MatrixItem>
    /**
     * Starts at -1 so that the first showQuestion call advances it to 0.
     */
    private var currentIndex = -1
    /**
     * Becomes true on the first drop, after which the touch and drag listeners ignore input until
     * showQuestion clears it.
     */
    private var answered = false

    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Holds the choice button being dragged, so ACTION_DRAG_ENDED can hide it or show it again
     * before clearing this field.
     */
    private var draggedButton: ImageButton? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> finish()
            R.id.btnContinue -> {
                // The next question appears only after the random exit animation on the info pane
                // ends; posting showQuestion runs it after the animator callback returns.
                YoYo.with(AppUtils.randomTechnique())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            Handler().post { showQuestion() }
                        }
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    }).playOn(infoLayout)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_matrix_game)

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        pic1Button = findViewById(R.id.btnPic1)
        pic2Button = findViewById(R.id.btnPic2)
        pic3Button = findViewById(R.id.btnPic3)
        pic4Button = findViewById(R.id.btnPic4)
        imagesContainer = findViewById(R.id.flowImages)
        infoLayout = findViewById(R.id.relInfo)
        infoText = findViewById(R.id.txtInfo)
        rewardText = findViewById(R.id.txtReward)
        rewardText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        continueButton = findViewById(R.id.btnContinue)
        continueButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        scoreText = findViewById(R.id.score)
        scoreText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        findViewById<TextView>(R.id.txtGuide).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.txtInfo).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        // loadQuestions must run before showQuestion, which indexes into the lateinit questions
        // list.
        updateScore()
        loadQuestions()
        prepareLayout()
        showQuestion()
    }

    /**
     * The button's tag holds the image name with its folder prefix; the drag carries this tag as
     * clip text and checkAnswer compares it. The button is 80dp square, while the image is
     * requested at 120 by 120.
     */
    private fun addChoiceButton(imageName: String) {
        val btn = ImageButton(this)
        btn.tag = imageName
        loadImage(btn, imageName, 120, 120)
        btn.scaleType = ImageView.ScaleType.FIT_XY
        btn.setPadding(0, 0, 0, 0)
        btn.setBackgroundColor(Color.TRANSPARENT)
        val size = AppUtils.dpToPx(80f, this)
        val params = FlowLayout.LayoutParams(size, size)
        params.setMargins(10, 10, 0, 0)
        btn.layoutParams = params
        btn.setOnTouchListener(DragStartTouchListener())
        imagesContainer.addView(btn)
    }

    /**
     * imageName already includes its folder, so "vocab/cat" resolves to images/vocab/cat.png in
     * assets. Exceptions thrown by the load call are swallowed, and a failed load shows the
     * loading drawable.
     */
    private fun loadImage(btn: ImageButton, imageName: String, width: Int, height: Int) {
        try {
            val path = "file:///android_asset/images/$imageName.png"
            ImageLoader.with(this).load(Uri.parse(path))
                .apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(width, height))
                .into(btn)
        } catch (ex: Exception) {}
    }

    private fun prepareLayout() {

    }

    /**
     * Every non-skipped line needs at least seven '|'-separated fields. For example,
     * "a@|b|c*|d|e|f|g" gives image1 "vocab/a", image2 "matrixgame/b", type 3 and image3
     * "matrixgame/c".
     */
    private fun loadQuestions() {
        questions = ArrayList()
        val lines = assets.open("files/matrix_game.txt").bufferedReader().readLines()

        for (line in lines) {
            // Blank lines and lines starting with "//" after trimming are skipped. A line holding
            // only spaces counts as blank, because isNotBlank ignores whitespace.
            if (line.isNotBlank() && !line.trim().startsWith("//")) {
                val words = line.trim().split("|")

                // A trailing '@' takes the image from the vocab folder,
                // a trailing '*' marks the picture the player has to find.
                val image1 = if (words[0].endsWith("@", true))
                { "vocab/" + words[0].substring(0, words[0].length - 1) }
                else { "matrixgame/" + words[0] }

                val image2 = if (words[1].endsWith("@", true))
                { "vocab/" + words[1].substring(0, words[1].length - 1) }
                else { "matrixgame/" + words[1] }

                // If neither field 3 nor field 4 ends in '*', type stays 0. If both do, field 4 is
                // checked last and wins, giving type 4. The '*' is stripped before the '@' test,
                // so it must be the final character: "c@*" becomes "vocab/c", but "c*@" becomes
                // "vocab/c*".
                var type = 0
                var word3 = words[2]
                if (word3.endsWith("*", true))
                {
                    type = 3
                    word3 = word3.substring(0, word3.length - 1)
                }

                val image3 = if (word3.endsWith("@", true))
                { "vocab/" + word3.substring(0, word3.length - 1) }
                else { "matrixgame/" + word3 }

                var word4 = words[3]
                if (word4.endsWith("*", true))
                {
                    type = 4
                    word4 = word4.substring(0, word4.length - 1)
                }

                val image4 = if (word4.endsWith("@", true))
                { "vocab/" + word4.substring(0, word4.length - 1) }
                else { "matrixgame/" + word4 }

                val image5 = if (words[4].endsWith("@", true))
                { "vocab/" + words[4].substring(0, words[4].length - 1) }
                else { "matrixgame/" + words[4] }

                val image6 = if (words[5].endsWith("@", true))
                { "vocab/" + words[5].substring(0, words[5].length - 1) }
                else { "matrixgame/" + words[5] }

                val image7 = if (words[6].endsWith("@", true))
                { "vocab/" + words[6].substring(0, words[6].length - 1) }
                else { "matrixgame/" + words[6] }

                val item = MatrixItem(image1, image2, image3, image4, image5, image6, image7, type)
                questions.add(item)
            }
        }
        // Shuffling here makes the question order differ on each launch.
        questions.shuffle()
    }


    /**
     * Wraps to the first question after the last one; with three questions the index runs 0, 1, 2,
     * 0. With an empty list the index is set to 0, and questions[0] throws.
     */
    private fun showQuestion() {
        if (currentIndex < questions.size - 1) {
            currentIndex++
        } else {
            currentIndex = 0
        }

        answered = false
        infoLayout.visibility = View.INVISIBLE
        continueButton.visibility = View.INVISIBLE

        val item = questions[currentIndex]

        loadImage(pic1Button, item.pic1(), 150, 150)
        loadImage(pic2Button, item.pic2(), 150, 150)

        val choices = ArrayList<String>()

        // Only the covered cell gets a drag listener, and the other cell's listener is cleared, so
        // exactly one cell accepts drops. The covered cell's real image joins the choices as the
        // correct answer. For type 0 neither branch runs, leaving both cells and their listeners
        // as they were.
        if (item.type() == 3) {
            loadImage(pic4Button, item.pic4(), 150, 150)
            AppUtils.loadImage(applicationContext, pic3Button, R.drawable.questionbox, 100, 100)
            choices.add(item.pic3())
            pic3Button.setOnDragListener(ItemDragListener())
            pic4Button.setOnDragListener(null)
        } else if (item.type() == 4) {
            loadImage(pic3Button, item.pic3(), 150, 150)
            AppUtils.loadImage(applicationContext, pic4Button, R.drawable.questionbox, 100, 100)
            choices.add(item.pic4())
            pic4Button.setOnDragListener(ItemDragListener())
            pic3Button.setOnDragListener(null)
        }

        choices.add(item.choice1())
        choices.add(item.choice2())
        choices.add(item.choice3())
        // Shuffling keeps the correct answer from always appearing in the same position.
        choices.shuffle()

        // Clears the previous round's buttons, including any that were hidden while being dragged.
        imagesContainer.removeAllViews()
        for (c in choices) {
            addChoiceButton(c)
        }
    }

    /**
     * A correct answer adds 2 to the stored score and 2 coins, saves the coins and refreshes the
     * score label; a wrong answer awards nothing. Each call creates a new MediaPlayer and stores
     * it in the field.
     */
    private fun showResult(correct: Boolean) {
        try {
            if (correct) {
                infoLayout.setBackgroundResource(R.drawable.success_pane)
                infoText.text = "CORRECT"
                rewardText.text = "+2"
                UserPrefs.addScore(this, 2);
                AppUtils.setCoins(AppUtils.getCoins()+2)
                AppUtils.saveCoins(this);
                updateScore()
                mediaPlayer = MediaPlayer.create(applicationContext, R.raw.correct)
                AppUtils.playSound(mediaPlayer)
            } else {
                infoLayout.setBackgroundResource(R.drawable.wrong_pane)
                infoText.text = "WRONG"
                rewardText.text = "+0"
                mediaPlayer = MediaPlayer.create(applicationContext, R.raw.wrong)
                AppUtils.playSound(mediaPlayer)
            }

            // showQuestion left the pane INVISIBLE, so it is made visible in onAnimationStart;
            // this way it appears only once the bounce begins.
            YoYo.with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {
                        Handler().post { infoLayout.visibility = View.VISIBLE }
                    }
                }).playOn(infoLayout)
        } catch (ex: Exception) {}
    }

    private fun updateScore() {
        val score = UserPrefs.getScore(this)
        scoreText.text = score.toString()
    }

    /**
     * The expected name is pic3 for type 3 and pic4 otherwise, which includes type 0. The
     * comparison ignores case and uses the dropped button's tag.
     */
    private fun checkAnswer(imageName: String) {
        try {
            val item = questions[currentIndex]
            val correct = if (item.type() == 3) item.pic3() else item.pic4()
            if (correct.equals(imageName, true)) {
                showResult(true)
            } else {
                showResult(false)
            }
        } catch (ex: Exception) {}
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

    /**
     * A drag starts on the first ACTION_MOVE rather than on touch down, so a plain tap does
     * nothing. The clip text is the tag, and the source button is hidden while its shadow is
     * dragged. Versions older than Android O use startDrag instead.
     */
    private inner class DragStartTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (motionEvent.action == MotionEvent.ACTION_MOVE && !answered) {
                draggedButton = view as? ImageButton
                val clipData = ClipData.newPlainText("image_name", view.tag.toString())
                val shadow = View.DragShadowBuilder(view)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    view.startDragAndDrop(clipData, shadow, view, 0)
                } else {
                    view.startDrag(clipData, shadow, view, 0)
                }
                view.visibility = View.INVISIBLE
                return true
            }
            return false
        }
    }

    /**
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps this cell receiving the
     * later events of the drag. Once answered is true, every event is accepted without any other
     * action.
     */
    inner class ItemDragListener : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            if (answered) return true
            when (event.action) {
                // Swaps in a highlighted box while a shadow hovers over the cell, and restores the
                // plain box when it leaves.
                DragEvent.ACTION_DRAG_ENTERED -> AppUtils.loadImage(applicationContext, v as ImageButton, R.drawable.questionboxentered, 100, 100)
                DragEvent.ACTION_DRAG_EXITED -> AppUtils.loadImage(applicationContext, v as ImageButton, R.drawable.questionbox, 100, 100)
                DragEvent.ACTION_DROP -> {
                    // The clip's first item is the dragged button's tag, so the covered cell shows
                    // the chosen image at 150 by 150.
                    val item = event.clipData.getItemAt(0)
                    val dragData = item.text.toString()
                    loadImage(v as ImageButton, dragData, 150, 150)
                    // Set before checkAnswer runs, so no second drop or drag can start while the
                    // result is showing.
                    answered = true
                    checkAnswer(dragData)
                    continueButton.visibility = View.VISIBLE
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    // A false result means no cell accepted the drop, so the button reappears in
                    // the choice list.
                    if (event.result) draggedButton?.visibility = View.INVISIBLE
                    else draggedButton?.visibility = View.VISIBLE
                    draggedButton = null
                }
            }
            return true
        }
    }
}
