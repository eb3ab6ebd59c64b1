/*
 * Runs a drag-and-drop sorting round: picture cards start in a scrolling pool, and the child drags
 * each one into one of three labelled buckets that hold at most three cards each. In TOPIC mode
 * the cards are three random words from each of three topics; in WORD mode three words from one
 * topic are each repeated three times, and the buckets are labelled with those words. onCreate
 * builds the deck and sets drag listeners on both the cards and the bucket containers, and both
 * drop paths check the target bucket with ContainerUtils.isMatching, lock it and show its
 * checkmark. When all three checkmarks are visible, the round awards score and coins, shows the
 * finish panels and may submit a linked task once.
 */
package com.ixtebex.englishkid.funnyui

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import com.ixtebex.englishkid.R

import java.util.ArrayList

import ads.rate.AppUtils
import ads.rate.ContainerUtils
import ads.rate.FontLoader
import ads.rate.ScoreBumpAnimator
import ads.rate.TaskStore
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory

/**
 * Activity that is also the click listener for the back, result and continue controls, all of
 * which close it.
 */
class SortForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Loaded when the activity object is constructed, before onCreate; used for the header,
     * congratulation and score text.
     */
    private val typeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    /**
     * Every card ImageView created in onCreate, in deck order; views are only ever added here.
     */
    private val cardViews = mutableListOf<ImageView>()
    /**
     * Language code from UserPrefs; when it is empty, labels stay English-only, otherwise labels
     * get a translated part in parentheses.
     */
    private var language = ""
    private lateinit var horizontalScrollView: CustomHorizontalScrollView
    private lateinit var relBottom: RelativeLayout
    private lateinit var btnContinue: Button
    private lateinit var txtCongrat: TextView
    private lateinit var txtScore: TextView
    /**
     * In-memory copy of the saved score, shown in txtScore and raised one step at a time by
     * playScoreBump.
     */
    private var score = 0
    /**
     * Normal and drag-hover backgrounds, indexed in the same order as containers: three buckets,
     * then the pool.
     */
    private lateinit var containerBackgrounds: List<Int>
    private lateinit var containerEnteredBackgrounds: List<Int>
    /**
     * Drop-zone wrappers (indexes 0-2 are buckets, 3 is the pool) whose drag listeners set the
     * background; containerLayouts holds, at the same indexes, the LinearLayouts that actually
     * receive the cards.
     */
    private lateinit var containers: List<RelativeLayout>
    private lateinit var containerLayouts: List<LinearLayout>
    /**
     * data1 ends up as the full shuffled deck; data2 and data3 are only used in TOPIC mode, before
     * being merged into data1.
     */
    private lateinit var data1: ArrayList<VocabCard>
    private lateinit var data2: ArrayList<VocabCard>
    private lateinit var data3: ArrayList<VocabCard>

    /**
     * One checkmark image per bucket; a visible checkmark is the only record that its bucket is
     * solved, and all three visible ends the round.
     */
    private lateinit var containersOK: List<ImageView>
    private lateinit var relTaskCompleted: RelativeLayout
    /**
     * Set only in WORD mode, from AppUtils.isEmptyTopic(firstTopic).
     */
    private var topicEmpty: Boolean = false

    private var firstTopic = ""
    private var secondTopic = ""
    private var thirdTopic = ""
    /**
     * Bucket keys of the three WORD-mode words; because buckets are assigned "0", "1" and "2" in
     * order, these always end up as "0", "1" and "2".
     */
    private var firstWordKey = ""
    private var secondWordKey = ""
    private var thirdWordKey = ""
    /**
     * TOPIC sorts cards into three topic buckets; WORD sorts repeated copies of three words into
     * one bucket per word. The value is read by name from the "sort_type" extra.
     */
    enum class SortType {
        TOPIC, WORD
    }

    private var sortType = SortType.TOPIC

    /**
     * Optional task link from the intent extras; a submission happens only when taskId is above
     * zero and taskType is "words", and taskSubmitted limits it to one per activity.
     */
    private var taskId = 0
    private var taskType: String = ""
    private var taskCountRequired = 0
    private var taskSubmitted = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort_form)
        // All setup runs in one try block, so any failure (a missing extra, an unknown enum name,
        // a WORD topic with fewer than three words) stops setup at that point and shows the
        // exception message instead.
        try {
            AppUtils.setupActivity(this)
            language = UserPrefs.getLanguage(this)

             // valueOf throws for an unknown name, and the !! throws when the extra is missing;
             // both land in the catch below.
             sortType = SortType.valueOf(intent.getStringExtra("sort_type")!!)
            if(sortType == SortType.TOPIC){
                firstTopic = intent.extras!!.getString("topic1", "")
                secondTopic = intent.extras!!.getString("topic2", "")
                thirdTopic = intent.extras!!.getString("topic3", "")

                findViewById<TextView>(R.id.header_text).text = "Sort"
                if(language == ""){
                    // Real topics use VocabularyCategory.valueOf(...).title; topics flagged by
                    // isEmptyTopic take their label from AppUtils.getTopicTitle(String) instead.
                    findViewById<TextView>(R.id.button1_text).text = if(!AppUtils.isEmptyTopic(firstTopic)) VocabularyCategory.valueOf(firstTopic).title else AppUtils.getTopicTitle(firstTopic)
                    findViewById<TextView>(R.id.button2_text).text = if(!AppUtils.isEmptyTopic(secondTopic)) VocabularyCategory.valueOf(secondTopic).title else AppUtils.getTopicTitle(secondTopic)
                    findViewById<TextView>(R.id.button3_text).text = if(!AppUtils.isEmptyTopic(thirdTopic)) VocabularyCategory.valueOf(thirdTopic).title else AppUtils.getTopicTitle(thirdTopic)
                }
                else{
                    // With a language set, a real topic reads "Title (translated title)": title
                    // "A" with translation "B" gives "A (B)". Empty topics keep the single label.
                    findViewById<TextView>(R.id.button1_text).text = if(!AppUtils.isEmptyTopic(firstTopic)) VocabularyCategory.valueOf(firstTopic).title +" ("+ AppUtils.getTopicTitle(VocabularyCategory.valueOf(firstTopic), language) +")" else AppUtils.getTopicTitle(firstTopic)
                    findViewById<TextView>(R.id.button2_text).text = if(!AppUtils.isEmptyTopic(secondTopic)) VocabularyCategory.valueOf(secondTopic).title +" ("+ AppUtils.getTopicTitle(VocabularyCategory.valueOf(secondTopic), language) +")" else AppUtils.getTopicTitle(secondTopic)
                    findViewById<TextView>(R.id.button3_text).text = if(!AppUtils.isEmptyTopic(thirdTopic)) VocabularyCategory.valueOf(thirdTopic).title +" ("+ AppUtils.getTopicTitle(VocabularyCategory.valueOf(thirdTopic), language) +")" else AppUtils.getTopicTitle(thirdTopic)
                }


                // Shuffling and then taking three picks three random words; a topic with fewer
                // words contributes all it has, so the deck can hold fewer than nine cards. The
                // bucket string is the index of the matching container and is later copied into
                // the card's view tag.
                data1 = AppUtils.getTopicWords(this, firstTopic)!!
                data1.shuffle()
                data1 = ArrayList(data1.take(3))
                for(word in data1){
                    word.bucket = "0"
                    // isCorrectTopic records whether the card's source topic is flagged empty.
                    word.isCorrectTopic = AppUtils.isEmptyTopic(firstTopic)
                }

                data2 = AppUtils.getTopicWords(this, secondTopic)!!
                data2.shuffle()
                data2 = ArrayList(data2.take(3))
                for(word in data2){
                    word.bucket = "1"
                    word.isCorrectTopic = AppUtils.isEmptyTopic(secondTopic)
                }

                data3 = AppUtils.getTopicWords(this, thirdTopic)!!
                data3.shuffle()
                data3 = ArrayList(data3.take(3))
                for(word in data3){
                    word.bucket = "2"
                    word.isCorrectTopic = AppUtils.isEmptyTopic(thirdTopic)
                }

                // Merging into data1 and shuffling mixes the three topics in the pool.
                data1.addAll(data2)
                data1.addAll(data3)
                data1.shuffle()
            }
            else if(sortType == SortType.WORD){
                firstTopic = intent.extras!!.getString("topic1", "")
                topicEmpty = AppUtils.isEmptyTopic(firstTopic)
                // A topic of "-" leaves the header blank; otherwise a real topic shows its
                // localized title and an empty one shows the string-based title.
                findViewById<TextView>(R.id.header_text).text = if(!firstTopic.equals("-", ignoreCase = true)) if(!topicEmpty) AppUtils.getTopicTitle(VocabularyCategory.valueOf(firstTopic), language) else AppUtils.getTopicTitle(firstTopic) else ""
                var localCollection = AppUtils.getTopicWords(this, firstTopic)!!
                localCollection.shuffle()
                // Exactly three words are needed here: localCollection[2] throws if the topic has
                // fewer, which aborts setup through the catch.
                localCollection = ArrayList(localCollection.take(3))
                localCollection[0].bucket = "0"
                localCollection[1].bucket = "1"
                localCollection[2].bucket = "2"

                localCollection[0].isCorrectTopic = topicEmpty
                localCollection[1].isCorrectTopic = topicEmpty
                localCollection[2].isCorrectTopic = topicEmpty

                // Each bucket is labelled with one of the three words, plus its translation from
                // getLocalizedText when a language is set.
                findViewById<TextView>(R.id.button1_text).text = if(language == "") localCollection[0].word else localCollection[0].word + " ("+ getLocalizedText(localCollection[0])+")"
                findViewById<TextView>(R.id.button2_text).text = if(language == "") localCollection[1].word else localCollection[1].word + " ("+ getLocalizedText(localCollection[1])+")"
                findViewById<TextView>(R.id.button3_text).text = if(language == "") localCollection[2].word else localCollection[2].word + " ("+ getLocalizedText(localCollection[2])+")"
                firstWordKey = localCollection[0].bucket
                secondWordKey = localCollection[1].bucket
                thirdWordKey = localCollection[2].bucket


                // The same three VocabCard objects are added three times, giving nine cards with
                // each word appearing three times; because the objects are shared, each card's
                // bucket value comes from its word.
                data1 = arrayListOf()
                data1.addAll(localCollection)
                data1.addAll(localCollection)
                data1.addAll(localCollection)
                data1.shuffle()


            }

            // Lets the label text shrink from 20 down to 12 sp in 1 sp steps (unit 2 is
            // TypedValue.COMPLEX_UNIT_SP) so long labels fit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.button1_text), 12, 20, 1, 2)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.button2_text), 12, 20, 1, 2)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById<TextView>(R.id.button3_text), 12, 20, 1, 2)

            findViewById<TextView>(R.id.header_text).typeface = typeface


            findViewById<ImageButton>(R.id.back_button).setOnClickListener(this)
            // back_button, result and btn_continue all route to onClick, which finishes the
            // activity.
            findViewById<RelativeLayout>(R.id.result).setOnClickListener(this)
            horizontalScrollView = findViewById(R.id.horizontal_scroll_view)
            relBottom = findViewById(R.id.rel_bottom)
            btnContinue = findViewById(R.id.btn_continue)
            btnContinue.text = AppUtils.getContinueText(language)
            btnContinue.setOnClickListener(this)
            // The bottom panel and congratulation text stay hidden until onAllSlotsFilled animates
            // them in.
            relBottom.visibility = View.INVISIBLE
            txtCongrat = findViewById(R.id.txt_congrats)
            txtCongrat.typeface = typeface
            txtCongrat.visibility = View.INVISIBLE
            txtScore = findViewById(R.id.txt_score)
            txtScore.typeface = typeface
            txtScore.text = UserPrefs.getScore(this).toString()
            findViewById<TextView>(R.id.score_label).text = AppUtils.getScoreLabel(language)

// Load saved score when activity is created
            score = UserPrefs.getScore(this)

// Set initial display
            txtScore.text = score.toString()


            containerBackgrounds = listOf(
                R.drawable.rainbow_bucket1,
                R.drawable.rainbow_bucket2,
                R.drawable.rainbow_bucket3,
                R.drawable.rainbow_bucket4
            )

            containerEnteredBackgrounds = listOf(
                R.drawable.rainbow_bucket_entered1,
                R.drawable.rainbow_bucket_entered2,
                R.drawable.rainbow_bucket_entered3,
                R.drawable.rainbow_bucket_entered4
            )

            // Index 3 is the pool; its drop listener lets cards be dragged back out of a bucket.
            containers = listOf(
                findViewById(R.id.container1_layout),
                findViewById(R.id.container2_layout),
                findViewById(R.id.container3_layout),
                findViewById(R.id.container_pool)
            )

            containerLayouts = listOf(
                findViewById(R.id.container1),
                findViewById(R.id.container2),

                findViewById(R.id.container3),
                findViewById(R.id.next_cards_container)
            )
            // Tag format is "containerIndex|expectedKey": ContainerUtils.isMatching uses the key
            // against the container's cards, and the index picks the checkmark. In both modes the
            // tags resolve to "0|0", "1|1" and "2|2".
            if( sortType == SortType.TOPIC){
                containerLayouts[0].tag = "0|0"
                containerLayouts[1].tag = "1|1"
                containerLayouts[2].tag = "2|2"
            }
            else if( sortType == SortType.WORD){
                containerLayouts[0].tag = "0|$firstWordKey"
                containerLayouts[1].tag = "1|$secondWordKey"
                containerLayouts[2].tag = "2|$thirdWordKey"
            }

            containersOK = listOf(
                findViewById(R.id.container1ok),
                findViewById(R.id.container2ok),
                findViewById(R.id.container3ok)
            )

            for(image in containersOK){
                image.visibility = View.INVISIBLE
            }


            // One square card view per deck entry, each starting in the pool.
            for (imageName in data1) {
                val iv = ImageView(this)
                if(!imageName.isRemote)
                    // Local images load by name at 250x250; remote ones also pass a path built
                    // from remoteName, while still passing imageName.
                    AppUtils.loadImage(this@SortForm, iv, imageName.imageName, 250, 250)
                else
                {
                    val imagePath = "https://cdn.example/premium/vocab/" + imageName.remoteName
                    AppUtils.loadRemoteImage(this@SortForm, iv, imageName.imageName, 250, 250, imagePath)
                }

                val width = AppUtils.dpToPx(90f,this)
                val height = AppUtils.dpToPx(90f,this)
                // Cards are 90dp square; the margins of 10 are raw pixels, not dp.
                val layoutParams = LinearLayout.LayoutParams(width, height).apply {
                    marginStart = 10
                    marginEnd = 10
                }
                iv.layoutParams = layoutParams
                if( sortType == SortType.TOPIC){
                    // The card's tag is its bucket key, which is what the container key is matched
                    // against.
                    iv.tag = imageName.bucket
                }
                else if( sortType == SortType.WORD){
                    iv.tag = imageName.bucket
                }
                // A long press starts a drag with the card itself as local state, so drop handlers
                // read it back from event.localState; startDragAndDrop needs API 24 (N), and older
                // devices use startDrag.
                iv.setOnLongClickListener { v ->

                    val shadowBuilder = View.DragShadowBuilder(v)
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        v.startDragAndDrop(null, shadowBuilder, v, 0)
                    } else {
                        @Suppress("Deprecation")
                        v.startDrag(null, shadowBuilder, v, 0)
                    }
                    // Tells the custom scroll view that a drag is in progress; the flag is cleared
                    // on a drop onto a card or when the card's drag ends.
                    horizontalScrollView?.setDragging(true)
                    true
                }

                // Cards are drop targets too, so dropping onto a card inserts the dragged card at
                // that card's position instead of appending it.
                iv.setOnDragListener { v, event ->
                    when (event.action) {
                        // Returning true from STARTED is what lets this card receive later events,
                        // including DROP.
                        DragEvent.ACTION_DRAG_STARTED -> {
                            // Accept drag at all drop zones
                            true
                        }

                        DragEvent.ACTION_DRAG_LOCATION -> {
                            true
                        }

                        DragEvent.ACTION_DRAG_ENTERED -> {
                            true
                        }

                        DragEvent.ACTION_DRAG_EXITED -> {
                            false
                        }

                        DragEvent.ACTION_DROP -> {
                            try {
                                val draggedImage = event.localState as View

                                val targetContainer = v.parent as LinearLayout
                                // A drop is allowed when the target is the pool, holds fewer than
                                // three cards, or is the card's own container (reordering).
                                if (targetContainer.id == containerLayouts[3].id || targetContainer.childCount < 3 || (draggedImage.parent as ViewGroup?)?.id == targetContainer.id) {

                                    // The index is taken before the dragged card is removed. With
                                    // [A, B, C], dropping A on C gives index 2; removing A leaves
                                    // [B, C], and adding at 2 gives [B, C, A].
                                    val insertIndex = targetContainer.indexOfChild(v) // index of target
                                    targetContainer.removeView(draggedImage)
                                    (draggedImage.parent as ViewGroup?)?.removeView(draggedImage)
                                    targetContainer.addView(draggedImage, insertIndex)
                                    draggedImage.visibility = View.VISIBLE
                                    horizontalScrollView?.setDragging(false)
                                    if(targetContainer.tag != null) {

                                        // tags[1] is the expected key checked by isMatching, and
                                        // tags[0] is the container index used to find the
                                        // checkmark; the pool has no tag, so drops there skip this
                                        // block.
                                        val tags = targetContainer.tag.toString().split('|')
                                        val matched = ContainerUtils.isMatching(targetContainer, tags[1])
                                        if (matched) {
                                            // A solved bucket loses its long-click listeners, so
                                            // its cards can no longer be dragged out.
                                            clearLongClickListeners(targetContainer)
                                            (targetContainer.parent as ViewGroup?)?.findViewWithTag<ImageView>("" + AppUtils.toKey(tags[0]))?.visibility = View.VISIBLE
                                            val iv = (targetContainer.parent as ViewGroup?)?.findViewWithTag<ImageView>("" + AppUtils.toKey(tags[0]))
                                            if (iv != null) {

                                                YoYo.with(Techniques.ZoomInDown)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(AccelerateDecelerateInterpolator())
                                                    .delay(0)
                                                    .duration(500)
                                                    .repeat(0)
                                                    .playOn(iv)
                                            }

                                        // The round ends only when all three checkmarks are
                                        // visible; onAllSlotsFilled awards the reward, and
                                        // onRoundProgress then handles the task.
                                        val allFull = findViewById<ImageView>(R.id.container1ok).visibility == View.VISIBLE &&
                                                findViewById<ImageView>(R.id.container2ok).visibility == View.VISIBLE &&
                                                findViewById<ImageView>(R.id.container3ok).visibility == View.VISIBLE
                                        if (allFull) {
                                            onAllSlotsFilled()
                                        }

                                            if(allFull){
                                                onRoundProgress()
                                            }
                                        }
                                    }
                                    

                                }
                            } catch (ex: Exception) {
                            }
                            true
                        }

                        // Clears the scroll view's drag flag even when the drop lands elsewhere or
                        // is cancelled.
                        DragEvent.ACTION_DRAG_ENDED -> {
                            horizontalScrollView?.setDragging(false)
                            true
                        }

                        else -> false
                    }
                }


                cardViews.add(iv)
                containerLayouts[3].addView(iv)
            }


            // Drop handling for each bucket wrapper and for the pool; the index ties each wrapper
            // to its background resources and to containerLayouts.
            for ((index, container) in containers.withIndex()) {

                container.setOnDragListener { v, event ->

                    when (event.action) {

                        DragEvent.ACTION_DRAG_STARTED -> {

                            // Always accept topic drag
                            true
                        }

                        DragEvent.ACTION_DRAG_ENTERED -> {

                            // Hover feedback: switches to the entered background, which is
                            // restored on exit or drop.
                            v.setBackgroundResource(containerEnteredBackgrounds[index])
                            true
                        }

                        DragEvent.ACTION_DRAG_EXITED -> {

                            v.setBackgroundResource(containerBackgrounds[index])
                            true
                        }

                        DragEvent.ACTION_DROP -> {

                            try {
                                // A drop onto the wrapper itself (not onto a card) appends the
                                // card to the end of the matching LinearLayout.
                                val draggedImage = event.localState as ImageView
                                val destContainer = containerLayouts[index]

                                // remove it first if it is already in this container
                                if (destContainer.indexOfChild(draggedImage) !=-1)
                                    // Removing a card that is already in this container first
                                    // means re-dropping it moves it to the end, instead of the
                                    // drop being refused when the container holds three cards.
                                    removeChildAt(destContainer, destContainer.indexOfChild(draggedImage))

                                // isFullContainer is true for the pool or for a layout with fewer
                                // than three children; a drop on a bucket already holding three
                                // other cards leaves the dragged card where it was.
                                if(isFullContainer(destContainer))
                                    moveViewInto(destContainer, draggedImage)

                                v.setBackgroundResource(containerBackgrounds[index])
                                // Same solve check as the card-drop path: a matched bucket locks
                                // its cards, then reveals and animates its checkmark.
                                if(destContainer.tag != null) {

                                        val tags = destContainer.tag.toString().split('|')
                                        val matched = ContainerUtils.isMatching(destContainer, tags[1])
                                        if(matched) {
                                            clearLongClickListeners(destContainer)
                                            (destContainer.parent as ViewGroup?)?.findViewWithTag<ImageView>("" + AppUtils.toKey(tags[0]))?.visibility = View.VISIBLE
                                            val iv = (destContainer.parent as ViewGroup?)?.findViewWithTag<ImageView>("" + AppUtils.toKey(tags[0]))

                                            if (iv != null) {

                                                YoYo.with(Techniques.ZoomInDown)
                                                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                                                    .interpolate(AccelerateDecelerateInterpolator())
                                                    .delay(0)
                                                    .duration(500)
                                                    .repeat(0)
                                                    .playOn(iv)
                                            }

                                        }
                                    }
                                // The completion check runs on every drop, including drops into
                                // the pool.
                                val allFull = findViewById<ImageView>(R.id.container1ok).visibility == View.VISIBLE &&
                                        findViewById<ImageView>(R.id.container2ok).visibility == View.VISIBLE &&
                                        findViewById<ImageView>(R.id.container3ok).visibility == View.VISIBLE
                                if (allFull) {
                                    onAllSlotsFilled()
                                }

                                if(allFull){
                                    onRoundProgress()
                                }

                            } catch (e: Exception) {

                            }

                            true
                        }

                        DragEvent.ACTION_DRAG_ENDED -> {

                            true
                        }

                        else -> true
                    }
                }
            }
            // Task extras are read after the board is built, so a setup failure above leaves
            // taskId at 0 and no task can be submitted.
            if (intent.extras!!.containsKey("task_id")) {
                taskId = intent.extras!!.getInt("task_id")
            }
            if (intent.extras!!.containsKey("task_type")) {
                taskType = intent.extras!!.getString("task_type")!!
            }
            if (intent.extras!!.containsKey("task_count_required")) {
                taskCountRequired = intent.extras!!.getInt("task_count_required")
            }
            // The task panel starts hidden and is shown only by onTaskFinished.
            relTaskCompleted = findViewById(R.id.rel_tastk_completed)
            relTaskCompleted.visibility = View.INVISIBLE
        }
        catch (ex: Exception){
            AppUtils.showMessage(this, ex.message!!, 200);
        }



    }

    /**
     * Detaches the card from whichever parent holds it and then appends it, since a view can have
     * only one parent.
     */
    private fun moveViewInto(destContainer: LinearLayout, targetImage:ImageView) {

        // remove from current parent safely
        (targetImage.parent as ViewGroup?)?.removeView(targetImage)

        // add to new container
        destContainer.addView(targetImage)
    }

    /**
     * Casts the child to ImageView before removal; its only caller passes the index of the dragged
     * card.
     */
    private fun removeChildAt(container: LinearLayout, index: Int) {
        val child = container.getChildAt(index)
        container.removeView(child as ImageView)
    }
    /**
     * Rewards a finished round: 5 score points are saved to UserPrefs, 3 coins are added and
     * saved, and the on-screen score counts up. All remaining drags are disabled, the
     * congratulation text drops in after 300 ms, and the bottom panel with the continue button
     * rises after 700 ms.
     */
    private fun onAllSlotsFilled() {
        UserPrefs.addScore(this@SortForm, 5)

        AppUtils.setCoins(AppUtils.getCoins() + 3)
        AppUtils.saveCoins(this)
        playScoreBump()
        // Stop all cards from being dragged
        for (layoutContainer in containerLayouts) {
            for (i in 0 until layoutContainer.childCount) {
                val child = layoutContainer.getChildAt(i)
                child.setOnLongClickListener(null)
            }
        }

        Handler(Looper.getMainLooper()).postDelayed({
            YoYo.with(Techniques.BounceInUp)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart {
                    relBottom.visibility = View.VISIBLE
                }
                .playOn(relBottom)
        }, 700)
        Handler(Looper.getMainLooper()).postDelayed({
            YoYo.with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .onStart {
                    txtCongrat.visibility = View.VISIBLE
                }
                .playOn(txtCongrat)
        }, 300)
    }

    /**
     * Hides the task panel, then submits the linked task at most once, and only for "words" tasks
     * with a positive id.
     */
    private fun onRoundProgress() {
        relTaskCompleted.visibility = View.INVISIBLE

        if (!taskSubmitted && taskId > 0) {
            if (taskType.equals("words", ignoreCase = true)) {
                taskSubmitted = true
                onTaskFinished()
            }
        }
    }
    /**
     * True for the pool at any size, or for a bucket with fewer than three cards; in both cases a
     * card may be appended.
     */
    private fun isFullContainer(layout: LinearLayout):Boolean
    {
        return layout!!.id == R.id.next_cards_container || layout!!.childCount<3
    }
    /**
     * Chooses the VocabCard property paired with each language code for the bracketed translation;
     * unknown codes return an empty string.
     */
    private fun getLocalizedText(l: VocabCard): String {
        return when (language) {
            "ar" -> l.sentenceAudio
            "ms" -> l.tag
            "bn" -> l.tip
            "cns" -> l.extra
            "cnt" -> l.detail
            "cs" -> l.memo
            "da" -> l.context
            "de" -> l.synonyms
            "es" -> l.exampleSentence
            "fi" -> l.extraAudio
            "fr" -> l.definition
            "gr" -> l.link
            "he" -> l.bonus
            "hi" -> l.reference
            "hu" -> l.romanization
            "id" -> l.category
            "it" -> l.usage
            "ja" -> l.scene
            "ko" -> l.scenePhrase
            "nb" -> l.source
            "nl" -> l.sound
            "po" -> l.example
            "pt" -> l.antonyms
            "ro" -> l.origin
            "ru" -> l.subcategory
            "sv" -> l.level
            "th" -> l.hint
            "tr" -> l.imagePath
            "uk" -> l.alias
            "vi" -> l.partOfSpeech
            else -> ""

        }
    }
    /**
     * Removing the long-click listener is enough to stop dragging, because drags start only from
     * that listener.
     */
    private fun clearLongClickListeners(layout: LinearLayout) {
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            child.setOnLongClickListener(null)
        }
    }

    /**
     * Every handled control finishes the activity; no result is returned.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_button, R.id.result, R.id.btn_continue-> {
                finish()
            }

        }
    }
    /**
     * Animates the score display: onStep raises score by one and redraws txtScore each time it is
     * called, and the animator is set up with 5 bumps, the same number as the points saved.
     */
    private fun playScoreBump() {
        val txt = findViewById<ImageView>(R.id.txtScore)
        val cover = findViewById<View>(R.id.score_cover)

        ScoreBumpAnimator(txt, cover, bumps = 5, maxUpPx = 100f)
            .setDuration(1000)
            .setListener(object : ScoreBumpAnimator.Listener {

                override fun onStart() {}

                override fun onStep(bumpIndex: Int) {
                    score++
                    txtScore.text = score.toString()
                }

                override fun onEnd() {}
                override fun onReset() {}
                override fun onCancel() {}

            })
            .start()
    }

    /**
     * Submits one unit of progress for taskId when a TaskStore is available, schedules the panel
     * in and out, and passes the user id to Tracker.track. Both delays count from this call, so
     * the out animation starts 3.7 s after the in animation.
     */
    private fun onTaskFinished() {
        val store: TaskStore? = AppUtils.getTaskStore()
        if (store != null) {
            store.submitTask(taskId, 1)
        }
        // Show completion panel with animation
        Handler(Looper.getMainLooper()).postDelayed({ animateTaskCompletedIn() }, 300)
        // Hide it again automatically after 4 seconds
        Handler(Looper.getMainLooper()).postDelayed({ animateTaskCompletedOut() }, 4000)
        Tracker.track(UserPrefs.getUserId(this))
    }

    /**
     * Makes the panel visible as the bounce-in starts, since it was left invisible.
     */
    private fun animateTaskCompletedIn() {
        YoYo.with(Techniques.BounceInRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(500)
            .repeat(0)
            .onStart { relTaskCompleted.visibility = View.VISIBLE }
            .playOn(relTaskCompleted)
    }

    /**
     * Slides the panel out over 300 ms and leaves it invisible afterwards.
     */
    private fun animateTaskCompletedOut() {
        YoYo.with(Techniques.SlideOutRight)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(300)
            .repeat(0)
            .onStart { relTaskCompleted.visibility = View.VISIBLE }
            .onEnd { relTaskCompleted.visibility = View.INVISIBLE }
            .playOn(relTaskCompleted)
    }
}
