/*
 * Runs a five-pair word game: each round shows the first halves of five shuffled vocabulary words
 * on the left and their second halves, in another random order, on the right, and the player taps
 * one button on each side to join them into a word. onCreate reads the launch extras to pick topic
 * or course mode, binds the views, loads the word list and deals the first round through
 * resetRound. answer_click runs the two-tap selection, and a correct pair plays the word sound and
 * shows its picture, which blocks answers until onClick handles the close tap and only then calls
 * checkLevelComplete. After five matches the flipper shows the result page, where next either
 * deals a new round or, in course mode, shows the course result and then opens PuzzleGameForm,
 * showing an interstitial first when one is loaded.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.RateAppHelper
import ads.rate.UserPrefs
import ads.rate.VocabCard
import ads.rate.VocabularyCategory
import java.util.Collections
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Activity for the matching game, and also the click listener for the answer buttons, next, back,
 * the picture overlay and the course result button; onClick routes each by view id.
 */
class MatchTheHalvesForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Category name from the Topic extra, or "-" for the default title; it stays empty in course
     * mode.
     */
    private var topicStr: String? = null
    private lateinit var nextButton: Button
    private var leftButton1: Button? = null
    private var rightButton1: Button? = null
    private var leftButton2: Button? = null
    private var rightButton2: Button? = null
    private var leftButton3: Button? = null
    private var rightButton3: Button? = null
    private var leftButton4: Button? = null
    private var rightButton4: Button? = null
    private var leftButton5: Button? = null
    private var rightButton5: Button? = null
    private var adView: AdView? = null
    private var scoreText: TextView? = null
    private var infoText: TextView? = null
    /**
     * The button picked on each side while selectionState is 1; between taps at most one of the
     * two is set, and both are cleared after every pair attempt.
     */
    private var selectedLeft: Button? = null
    private var selectedRight: Button? = null
    /**
     * Pairs matched in the current round, 0 to 5; checkLevelComplete acts only at 5 and resetRound
     * sets it back to 0.
     */
    private var matchCount = 0
    /**
     * All cards of the topic or course; resetRound shuffles it in place and uses its first five
     * entries as the round, so it needs at least five.
     */
    private lateinit var words: ArrayList<VocabCard?>
    private lateinit var mediaPlayer: MediaPlayer
    private var flipper: ViewFlipper? = null
    private var resultText: TextView? = null
    private var resultWordText: TextView? = null
    /**
     * answer_click moves it to 1 on the first tap and back to 0 after a pair attempt or a
     * deselect.
     */
    private var selectionState = 0 // 0 = nothing selected, 1 = one selected
    private var courseResultLayout: RelativeLayout? = null
    private var fromCourse = false
    private lateinit var courseTitle: String
    /**
     * Rises with matchCount on every correct pair but, unlike it, is not reset by resetRound.
     */
    private var correctCount = 0
    private var courseId = 0
    private lateinit var nextCourseButton: Button
    /**
     * Loaded ad, or null when loading failed, was never requested, or the ad has already been
     * shown; btnCourseNext checks it to choose between the ad and going straight on.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Works with answerLocked as a pair: showVocabImage clears this and sets the lock, and the
     * close tap flips both, so the close is handled once and answers are ignored while the picture
     * is up.
     */
    private var vocabImageShown = false
    private var answerLocked = false
    /**
     * Language code read from UserPrefs in onCreate and passed to AppUtils for the localized
     * texts.
     */
    private var language = "en"
    /**
     * Only displays the score stored in UserPrefs, so the calls after a correct pair redraw the
     * same value until checkLevelComplete adds 3.
     */
    private fun updateScore() {
        scoreText!!.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Called after each correct pair: it blocks answer taps and hides cmdNext, then shows the
     * matched word's picture with a 500 ms bounce from the left. The block lasts until onClick
     * handles a tap on the overlay or its close button.
     */
    private fun showVocabImage(card: VocabCard?) {
        vocabImageShown = false
        answerLocked = true
        findViewById<Button>(R.id.cmdNext).visibility = View.INVISIBLE
        if (card != null) {
            findViewById<RelativeLayout>(R.id.relVocabImage).visibility = View.VISIBLE
            val img = findViewById<ImageView>(R.id.imgVocabImage)
            AppUtils.loadImage(this, img, card.imageName, 200, 200)
            YoYo.with(Techniques.BounceInLeft)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .playOn(findViewById<RelativeLayout>(R.id.relVocabImage))
        }
    }

    /**
     * Restores the unselected blue drawable, picking the left or right rounded shape from
     * isLeftButton.
     */
    private fun resetButtonBackground(button: Button?) {
        if (isLeftButton(button)) {
            button!!.setBackgroundResource(R.drawable.roundleft_bluebutton)
        } else {
            button!!.setBackgroundResource(R.drawable.roundright_bluebutton)
        }
    }

    /**
     * Flashes a button after a wrong pair: with repeatCount 2 and REVERSE the alpha runs 1 to 0, 0
     * to 1, 1 to 0, three 100 ms passes or 300 ms in all, and since fillAfter is not set the
     * button is drawn opaque again at the end.
     */
    private fun blinkButton(button: Button?) {
        val blinkAnimation: Animation = AlphaAnimation(1.0f, 0.0f) // Alpha from 1 to 0
        blinkAnimation.duration = 100 // Duration of each blink
        blinkAnimation.interpolator = LinearInterpolator()
        blinkAnimation.repeatCount = 2 // Set to blink 3 times
        blinkAnimation.repeatMode = Animation.REVERSE // Alpha reverses between 1 and 0
        button!!.startAnimation(blinkAnimation) // Start blink animation on the button
    }

    /**
     * Runs from the end of the picture slide-out, so a round finishes only after the fifth picture
     * is closed; then it fills and flips to the result page, credits 3 score and 3 coins and shows
     * the next button.
     */
    private fun checkLevelComplete() {
        if (matchCount != 5) return

        showCompletionText()

        // Coin və score əlavə et
        UserPrefs.addScore(this, 3) // 3 score artır
        AppUtils.setCoins(AppUtils.getCoins() + 3) // 3 coin əlavə et
        AppUtils.saveCoins(this)
        updateScore() // Score ekranını yenilə

        // nextButton is the same cmdNext view that resetRound and showVocabImage hide, so this is
        // where it becomes usable again.
        nextButton!!.visibility = View.VISIBLE  // Növbəti düyməsini göstər
    }

    // Copy the first n cards of the list
    private fun takeRandomWords(list: ArrayList<VocabCard?>, n: Int): ArrayList<VocabCard?> {
        // It makes no random choice itself; the randomness comes from resetRound shuffling words
        // first. The list needs at least n entries with no null among them, or the indexing or !!
        // throws.
        val randomWords = ArrayList<VocabCard?>()
        for (i in 0..<n) {
            randomWords.add(list[i]!!.copy())
        }
        return randomWords
    }

    /**
     * Brings back all ten answer buttons that answer_click hid as pairs were matched.
     */
    private fun showBlueButtons() {
        leftButton1!!.visibility = View.VISIBLE
        leftButton2!!.visibility = View.VISIBLE
        leftButton3!!.visibility = View.VISIBLE
        leftButton4!!.visibility = View.VISIBLE
        leftButton5!!.visibility = View.VISIBLE
        rightButton1!!.visibility = View.VISIBLE
        rightButton2!!.visibility = View.VISIBLE
        rightButton3!!.visibility = View.VISIBLE
        rightButton4!!.visibility = View.VISIBLE
        rightButton5!!.visibility = View.VISIBLE
    }

    /**
     * Finishes the activity; used by the back key and both back views.
     */
    private fun closeForm() {
        finish()
    }


    /**
     * Requests an interstitial with the unit id from AppUtils; the callback keeps the ad for
     * btnCourseNext or leaves the field null on failure. NoClassDefFoundError is an Error, not an
     * Exception, so it needs its own catch, and either way the game goes on without an ad.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, AppUtils.getInterstitialAdUnitId(), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                    }
                })

        } catch (_: NoClassDefFoundError) {

        } catch (_: Exception) {

        }
    }

    // İki yarının birləşib birləşmədiyini yoxla
    private fun findWordPair(left: String, right: String): VocabCard? {
        // Joins the two visible halves and returns the first card whose word equals the result
        // ignoring case, scanning the whole list, not only the five on screen. For "apple", length
        // 5 gives 5 / 2 = 2, so "ap" plus "ple" returns the apple card; a join that spells no card
        // gives null.
        for (i in words.indices) {
            if ((left + right).equals(words[i]!!.word, ignoreCase = true)) {
                return words[i]
            }
        }
        return null
    }


    // Butonun sol olub-olmadığını yoxla
    private fun isLeftButton(button: Button?): Boolean {
        // Any id other than the five left ones counts as right, so right is the fallback; a null
        // button throws at !!.
        return button!!.id == R.id.cmdLeft1 ||
                button.id == R.id.cmdLeft2 ||
                button.id == R.id.cmdLeft3 ||
                button.id == R.id.cmdLeft4 ||
                button.id == R.id.cmdLeft5
    }

    private fun startPuzzleGame() {
        // Opens PuzzleGameForm with level 2 and the course id and title; FLAG_ACTIVITY_NO_HISTORY
        // keeps that activity out of the history once the user leaves it. courseTitle is a
        // lateinit set only in course mode, so reading it before then throws
        // UninitializedPropertyAccessException.
        val intent = Intent(this@MatchTheHalvesForm, PuzzleGameForm::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.putExtra("level", 2)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        startActivity(intent)
    }

    // Oyunu sıfırlayıb yeni yarım sözlərə keçir.
    private fun resetRound() {
        // Deals a round: clears a pending selection and its isLearned mark, shuffles words, puts
        // the first half of words[0..4] on the left buttons and the second half of the five cards
        // from takeRandomWords, shuffled again, on the right, tagging each button with its card.
        // Any exception, such as an index error when words holds fewer than five cards, is
        // swallowed and the round stays as far as it got.
        try {
            infoText!!.text = AppUtils.getInfoText(language)

            // Əvvəlki seçilmiş kartlar varsa learned-i sıfırla (yenidən seçilə bilsin)
            if (selectedLeft != null) (selectedLeft!!.tag as VocabCard?)!!.isLearned = false
            if (selectedRight != null) (selectedRight!!.tag as VocabCard?)!!.isLearned = false
            selectedRight = null
            selectedLeft = null
            // Setting this back to 0 is what lets checkLevelComplete fire again after the next
            // five matches.
            matchCount = 0
            selectionState = 0 // 0 - hec nece secilmeyib 1-bir birileri secilib

            // UI-ni yenilə
            updateScore()

            // Yeni yarım sözləri hazırla
            Collections.shuffle(words)
            // Shuffled a second time so the right column order differs from the left; the right
            // tags are these cards, not the entries of words.
            val newRightArr = takeRandomWords(words, 5)
            Collections.shuffle(newRightArr)
            showBlueButtons()
            resetButtonBackgrounds()

            // Next düyməsini gizlət
            nextButton!!.visibility = View.INVISIBLE


            // Yeni yarım sözləri qoy
            leftButton1!!.text = words[0]!!.word.substring(0, words[0]!!.word.length / 2)
            leftButton2!!.text = words[1]!!.word.substring(0, words[1]!!.word.length / 2)
            leftButton3!!.text = words[2]!!.word.substring(0, words[2]!!.word.length / 2)
            leftButton4!!.text = words[3]!!.word.substring(0, words[3]!!.word.length / 2)
            leftButton5!!.text = words[4]!!.word.substring(0, words[4]!!.word.length / 2)

            // The tags carry the cards so answer_click and showCompletionText can read them back
            // from the buttons.
            leftButton1!!.tag = words[0]
            leftButton2!!.tag = words[1]
            leftButton3!!.tag = words[2]
            leftButton4!!.tag = words[3]
            leftButton5!!.tag = words[4]

            // substring(length / 2) takes the rest of the word, so odd lengths put the extra
            // letter on the right: "apple" shows "ap" on the left and "ple" here, and a one-letter
            // word shows an empty left half.
            rightButton1!!.text = newRightArr[0]!!.word.substring(newRightArr[0]!!.word.length / 2)
            rightButton2!!.text = newRightArr[1]!!.word.substring(newRightArr[1]!!.word.length / 2)
            rightButton3!!.text = newRightArr[2]!!.word.substring(newRightArr[2]!!.word.length / 2)
            rightButton4!!.text = newRightArr[3]!!.word.substring(newRightArr[3]!!.word.length / 2)
            rightButton5!!.text = newRightArr[4]!!.word.substring(newRightArr[4]!!.word.length / 2)

            rightButton1!!.tag = newRightArr[0]
            rightButton2!!.tag = newRightArr[1]
            rightButton3!!.tag = newRightArr[2]
            rightButton4!!.tag = newRightArr[3]
            rightButton5!!.tag = newRightArr[4]
        } catch (_: Exception) {

        }
    }

    /**
     * Run at round start so no selected drawable survives from the previous round.
     */
    private fun resetButtonBackgrounds() {
        // Blue backgrounds
        leftButton1!!.setBackgroundResource(R.drawable.roundleft_bluebutton)
        leftButton2!!.setBackgroundResource(R.drawable.roundleft_bluebutton)
        leftButton3!!.setBackgroundResource(R.drawable.roundleft_bluebutton)
        leftButton4!!.setBackgroundResource(R.drawable.roundleft_bluebutton)
        leftButton5!!.setBackgroundResource(R.drawable.roundleft_bluebutton)
        rightButton1!!.setBackgroundResource(R.drawable.roundright_bluebutton)
        rightButton2!!.setBackgroundResource(R.drawable.roundright_bluebutton)
        rightButton3!!.setBackgroundResource(R.drawable.roundright_bluebutton)
        rightButton4!!.setBackgroundResource(R.drawable.roundright_bluebutton)
        rightButton5!!.setBackgroundResource(R.drawable.roundright_bluebutton)
    }

    /**
     * Selected drawable, left or right rounded by isLeftButton; answer_click applies it only to
     * the first button of a pair, so the second tap is never shown as selected.
     */
    private fun setSelectedBackground(button: Button?) {
        if (isLeftButton(button)) {
            button!!.setBackgroundResource(R.drawable.roundleft_selectedbutton)
        } else {
            button!!.setBackgroundResource(R.drawable.roundright_selectedbutton)
        }
    }

    /**
     * Hides the course result panel, sets the font on its texts and makes this activity the course
     * button's listener; it must run before showCourseResult, which uses courseResultLayout and
     * the lateinit nextCourseButton.
     */
    private fun initCourseResultView() {
        // RelativeLayout referansını al
        courseResultLayout = findViewById(R.id.relCourseResult)
        courseResultLayout!!.visibility = View.INVISIBLE

        val largeMsg = findViewById<TextView>(R.id.textLargeMsg)
        largeMsg.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        val smallMsg = findViewById<TextView>(R.id.textSmallMsg)
        smallMsg.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        // Next Course düyməsinin referansını al və hadisələri əlavə et
        nextCourseButton = findViewById(R.id.btnCourseNext)
        nextCourseButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        nextCourseButton.setOnClickListener(this)
    }

    /**
     * Shows the course result panel and hides nextButton. A pass shows the cup, success text,
     * clapping and confetti and reveals the next course button after 3000 ms; otherwise it shows
     * the fail face, a red try-again button and the fail sound.
     */
    private fun showCourseResult(isPassed: Boolean) {
        // Kursun nəticəsini göstərir
        courseResultLayout!!.visibility = View.VISIBLE
        findViewById<View>(R.id.cardView).visibility = View.VISIBLE
        nextButton!!.visibility = View.INVISIBLE

        if (isPassed) {
            AppUtils.loadImage(this@MatchTheHalvesForm, findViewById<ImageView>(R.id.imgCourseResult), R.drawable.wincup, 200, 200)

            // Hidden first so the delayed BounceInDown can reveal it: its onStart sets it visible
            // when the animation begins 3000 ms later.
            nextCourseButton.visibility = View.INVISIBLE
            nextCourseButton.setBackgroundResource(R.drawable.button_bgr_green)
            nextCourseButton.text = AppUtils.getNextButtonText(language)
            Handler().postDelayed(Runnable {
                YoYo.with(Techniques.BounceInDown)
                    .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(1000)
                    .repeat(0)
                    .onStart {
                        nextCourseButton.visibility =
                            View.VISIBLE
                    }
                    .playOn(nextCourseButton)
            }, 3000)

            // Success message
            findViewById<TextView>(R.id.textLargeMsg).text = AppUtils.getSuccessText(language)
            findViewById<TextView>(R.id.textSmallMsg).text = ""
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(46, 198, 70))
            mediaPlayer = MediaPlayer.create(this, R.raw.clapping)
            AppUtils.playSound(mediaPlayer)
            // Scene 7 is written only when this course is beyond the one stored, so replaying an
            // earlier course leaves the saved progress alone.
            if (courseId > UserPrefs.getVocabCourse(this)) UserPrefs.setVocabCourseScene(this, 7)
            findViewById<Button>(R.id.cmdNext).visibility = View.INVISIBLE

            // Run confetti animation
            val konfettiView = findViewById<KonfettiView>(R.id.viewKonfetti)
            // The confetti is part of the pass case only.
            AppUtils.showKonfetti(konfettiView)
        } else {
            AppUtils.loadImage(this@MatchTheHalvesForm, findViewById<ImageView>(R.id.imgCourseResult), R.drawable.wrongface2, 200, 200)

            nextCourseButton.setBackgroundResource(R.drawable.button_bgr_red)
            nextCourseButton.text = AppUtils.getTryAgainText(language)

            findViewById<TextView>(R.id.textLargeMsg).text = "FAIL"
            findViewById<TextView>(R.id.textSmallMsg).text = "You have to pass all words"
            findViewById<TextView>(R.id.textLargeMsg).setTextColor(Color.rgb(215, 20, 27))
            mediaPlayer = MediaPlayer.create(this, R.raw.fail)
            AppUtils.playSound(mediaPlayer)
        }

        // Both outcomes end with the result image bouncing in over 700 ms.
        YoYo.with(Techniques.BounceIn)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(700)
            .repeat(0)
            .playOn(findViewById(R.id.imgCourseResult))
    }

    /**
     * Shows the loaded interstitial and opens PuzzleGameForm when it is dismissed or fails to
     * show. Every callback clears the field, including on display, so the same ad cannot be shown
     * twice; with a null ad nothing happens here, which is why onClick checks it first.
     */
    private fun showAdThenNext() {
        if (interstitialAd != null) {
            interstitialAd!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        interstitialAd = null
                        startPuzzleGame()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        interstitialAd = null
                        startPuzzleGame()
                    }

                    override fun onAdShowedFullScreenContent() {
                        interstitialAd = null
                    }
                }

            interstitialAd?.show(this)
        }
    }

    /**
     * Lists the round's five words from the left buttons' tags, one per line, on the result page
     * and flips to it; the casts need each left tag to be a VocabCard, which resetRound sets. The
     * review request is skipped in course mode.
     */
    private fun showCompletionText() {
        val completedWords =
            (leftButton1!!.tag as VocabCard).word + "\n" +
                    (leftButton2!!.tag as VocabCard).word + "\n" +
                    (leftButton3!!.tag as VocabCard).word + "\n" +
                    (leftButton4!!.tag as VocabCard).word + "\n" +
                    (leftButton5!!.tag as VocabCard).word


        resultText!!.text = completedWords

        infoText!!.text = "COMPLETE"

        flipper!!.showNext()
        if (!fromCourse) RateAppHelper.requestReview(this)
    }

    /**
     * Two-tap selection. With selectionState 0 the tapped button becomes the selection and its
     * card's isLearned marks it. With 1, a tap on the same side moves the selection to the new
     * button or, when its card is already marked, deselects it; a tap on the other side tries the
     * pair and always returns to state 0.
     */
    fun answer_click(view: View) {
        // Ignored while the picture of the last correct word is on screen.
        if (answerLocked) return

        infoText!!.text = AppUtils.getInfoText(language)
        // Basılan butonu yaddaşda saxla
        val currentButton = view

        // Every answer button's tag is set by resetRound; the cast throws if one is missing.
        val currentCard = currentButton.tag as VocabCard

        if (selectionState == 0) {  // sifirdan basilir

            if (isLeftButton(currentButton as Button?)) {
                selectionState++
                currentCard.isLearned = true
                setSelectedBackground(currentButton)
                selectedLeft = currentButton  // sol kart secilib
                // The arrow points to the side that still needs a tap.
                infoText!!.text = "-->"
            } else {
                selectionState++
                currentCard.isLearned = true
                setSelectedBackground(currentButton)
                selectedRight = currentButton  // sag kart secilib
                infoText!!.text = "<--"
            }
        } else if (selectionState == 1) {   //ikinci click-dir
            val isLeftBtn = isLeftButton(currentButton as Button?)

            // Taken before any change, so the decision below uses the selection as it was before
            // this tap.
            val lastSelectedLeft = selectedLeft
            val lastSelectedRight = selectedRight

            if (isLeftBtn) {
                if (lastSelectedLeft != null && lastSelectedRight == null) {

                    // isLearned is false here for any other left button, so this moves the
                    // selection; true means the tapped card is the one already picked, which
                    // toggles it off.
                    if (!currentCard.isLearned) {
                        resetButtonBackground(lastSelectedLeft)
                        (lastSelectedLeft.tag as VocabCard?)!!.isLearned = false

                        setSelectedBackground(currentButton)
                        currentCard.isLearned = true
                        selectedLeft = currentButton
                    } else {
                        selectionState--  // secim emeliyyatinin sayini 1 azalt
                        currentCard.isLearned = false
                        selectedLeft = null
                        resetButtonBackground(currentButton)
                    }
                } else if (lastSelectedLeft == null && lastSelectedRight != null) {
                    // The second tap of a pair is stored but not highlighted, and is cleared again
                    // below whichever way the check goes.
                    selectedLeft = currentButton


                    val leftWord = currentButton.text.toString()
                    val rightWord = lastSelectedRight.text.toString()
                    // For left "ap" and right "ple", findWordPair returns the apple card.
                    val matchingPair = findWordPair(leftWord, rightWord)
                    if (matchingPair != null) {
                        // Both counters rise together; only matchCount drives round completion.
                        correctCount++
                        matchCount++

                            updateScore()

                            infoText!!.text = "CORRECT!"

                            // A new MediaPlayer is made for each word sound.
                            mediaPlayer = MediaPlayer()
                            AppUtils.playWordSound(this, matchingPair, null, mediaPlayer)
                            // This blocks further taps until the picture is closed, and
                            // checkLevelComplete runs only then.
                            showVocabImage(matchingPair)

                            // Düz buttonları gizlət
                            currentButton.visibility = View.INVISIBLE
                            // Hidden, not removed, so showBlueButtons can bring them back next
                            // round.
                            lastSelectedRight.visibility = View.INVISIBLE

                            selectedRight = null
                            selectedLeft = null
                            selectionState = 0

                            resultWordText!!.text = leftWord + rightWord
                    } else {
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        AppUtils.playSound(mediaPlayer)


                        infoText!!.text = "WRONG!"

                        // Only the first button had the selected drawable, so only it is reset;
                        // both blink to show the wrong pair.
                        resetButtonBackground(lastSelectedRight)
                        blinkButton(currentButton)
                        blinkButton(lastSelectedRight)

                        (lastSelectedRight.tag as VocabCard?)!!.isLearned = false
                        selectedLeft = null
                        selectedRight = null
                        selectionState = 0
                    }
                }
            } else { // right button

                // Same steps as the left branch with the sides swapped.
                if (lastSelectedRight != null && lastSelectedLeft == null) {

                    // As on the left, an unmarked card means another right button, so the
                    // selection moves; a marked card means the same button, which deselects it.
                    if (!currentCard.isLearned) {
                        resetButtonBackground(lastSelectedRight)
                        (lastSelectedRight.tag as VocabCard?)!!.isLearned = false

                        setSelectedBackground(currentButton)
                        currentCard.isLearned = true
                        selectedRight = currentButton
                    } else {
                        selectionState--  // secim emeliyyatinin sayini 1 azalt

                        currentCard.isLearned = false
                        selectedRight = null
                        resetButtonBackground(currentButton)
                    }
                } else if (lastSelectedRight == null && lastSelectedLeft != null) {
                    // Mirror of the left case: the left pick came first, so this right tap
                    // completes the pair.
                    selectedRight = currentButton


                    val leftWord = lastSelectedLeft.text.toString()
                    val rightWord = currentButton.text.toString()
                    val matchingPair = findWordPair(leftWord, rightWord)
                    if (matchingPair != null) {
                        matchCount++
                        correctCount++

                        updateScore()

                        infoText!!.text = "CORRECT!"

                            mediaPlayer = MediaPlayer()
                            AppUtils.playWordSound(this, matchingPair, null, mediaPlayer)
                        showVocabImage(matchingPair)


                        // Düz buttonları gizlət
                        lastSelectedLeft.visibility = View.INVISIBLE
                        currentButton.visibility = View.INVISIBLE

                        selectedRight = null
                        selectedLeft = null
                        selectionState = 0

                        resultWordText!!.text = leftWord + rightWord
                    } else {
                        mediaPlayer = MediaPlayer.create(this, R.raw.wrong)
                        AppUtils.playSound(mediaPlayer)


                        infoText!!.text = "WRONG!"

                        // The earlier left pick is the one with the selected drawable and the
                        // isLearned mark, so it is the one reset and unmarked.
                        resetButtonBackground(lastSelectedLeft)
                        blinkButton(lastSelectedLeft)
                        blinkButton(currentButton)

                        (lastSelectedLeft.tag as VocabCard?)!!.isLearned = false
                        selectedLeft = null
                        selectedRight = null
                        selectionState = 0
                    }
                }
            }
        }
    }

    /**
     * In free play it flips back from the result page and deals a new round; in course mode a
     * finished round counts as a pass and opens the course result instead.
     */
    fun next_click(view: View) { // Next button click event
        if (!fromCourse) {
            // Yenilə — dərhal əvvəlki ekrana qaytar, sonra növbəti termini yüklə
            flipper!!.showPrevious()
            resetRound()
        } else {
            showCourseResult(true)
        }
    }


    /**
     * Back finishes the activity, the same as the back views.
     */
    override fun onBackPressed() {
        closeForm()
    }

    /**
     * One dispatcher for every view registered in onCreate and initCourseResultView, keyed by view
     * id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton -> closeForm()
            R.id.relBack -> closeForm()
            R.id.cmdLeft1,
            R.id.cmdLeft2,
            R.id.cmdLeft3,
            R.id.cmdLeft4,
            R.id.cmdLeft5,
            R.id.cmdRight1,
            R.id.cmdRight2,
            R.id.cmdRight3,
            R.id.cmdRight4,
            R.id.cmdRight5 -> answer_click(view)

            R.id.cmdNext -> next_click(view)
            R.id.relVocabImage, R.id.btnCloseVocabImage -> {
                // The flag guards the 500 ms slide-out, so another tap on the overlay or its
                // button meanwhile does nothing and checkLevelComplete runs once per picture.
                if (!vocabImageShown) {
                    vocabImageShown = true
                    // Answers are unblocked when the slide starts, not when it ends.
                    answerLocked = false

                    YoYo.with(Techniques.SlideOutLeft)
                        .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .duration(500)
                        .onEnd{
                            findViewById<RelativeLayout>(R.id.relVocabImage).visibility =
                                View.INVISIBLE
                            // Check if the level is complete after the image is closed
                            checkLevelComplete()
                        }
                        .playOn(findViewById<RelativeLayout>(R.id.relVocabImage))
                }
            }
            // Without a loaded ad, such as when ads are hidden or loading failed, it goes straight
            // to the puzzle.
            R.id.btnCourseNext -> {
                if (interstitialAd != null) {
                    showAdThenNext()
                } else {
                    startPuzzleGame()
                }
            }
        }
    }

    /**
     * Needs launch extras: called_from_course picks course mode, which then needs course_id and
     * course_title; otherwise Topic must be present. Views, listeners and fonts are bound before
     * resetRound, because dealing a round writes to the buttons and texts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_matchthehalves)
        language = UserPrefs.getLanguage(this)

        // Title-ı Intent-dən al

        topicStr = ""
        // intent.extras!! throws when the activity is started without any extras.
        if (intent.extras!!.containsKey("called_from_course")) {
            fromCourse = intent.extras!!.getBoolean("called_from_course")
        }
        if (fromCourse) {
            courseId = intent.extras!!.getInt("course_id")
            courseTitle = intent.extras!!
                .getString("course_title")!!
        } else {
            topicStr = intent.extras!!.getString("Topic")!!
        }

        flipper = findViewById(R.id.viewflipper)

        scoreText = findViewById(R.id.score)
        scoreText!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        resultText = findViewById(R.id.txtResult)
        resultText!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        infoText = findViewById(R.id.txtInfo)
        infoText!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        leftButton1 = findViewById(R.id.cmdLeft1)
        leftButton1!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        leftButton2 = findViewById(R.id.cmdLeft2)
        leftButton2!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        leftButton3 = findViewById(R.id.cmdLeft3)
        leftButton3!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        leftButton4 = findViewById(R.id.cmdLeft4)
        leftButton4!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        leftButton5 = findViewById(R.id.cmdLeft5)
        leftButton5!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        rightButton1 = findViewById(R.id.cmdRight1)
        rightButton1!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        rightButton2 = findViewById(R.id.cmdRight2)
        rightButton2!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        rightButton3 = findViewById(R.id.cmdRight3)
        rightButton3!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        rightButton4 = findViewById(R.id.cmdRight4)
        rightButton4!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        rightButton5 = findViewById(R.id.cmdRight5)
        rightButton5!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        nextButton = findViewById(R.id.cmdNext)
        nextButton.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        nextButton.text = AppUtils.getNextButtonText(language)

        // Set onClickListener for all left and right buttons
        leftButton1!!.setOnClickListener(this)
        leftButton2!!.setOnClickListener(this)
        leftButton3!!.setOnClickListener(this)
        leftButton4!!.setOnClickListener(this)
        leftButton5!!.setOnClickListener(this)
        rightButton1!!.setOnClickListener(this)
        rightButton2!!.setOnClickListener(this)
        rightButton3!!.setOnClickListener(this)
        rightButton4!!.setOnClickListener(this)
        rightButton5!!.setOnClickListener(this)


        nextButton.setOnClickListener(this)

        findViewById<Button>(R.id.btnCloseVocabImage).setOnClickListener(this)
        findViewById<Button>(R.id.btnCloseVocabImage).text = AppUtils.getNextButtonText(language)
        findViewById<RelativeLayout>(R.id.relVocabImage).setOnClickListener(this)

        findViewById<View>(R.id.backbutton).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        resultWordText = findViewById(R.id.txtResultWord)
        resultWordText!!.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        val titleTextView = findViewById<TextView>(R.id.form_title)
        titleTextView.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        var title: String? = "Match the halves"
        if (!fromCourse) {
            // "-" keeps the default title; any other value must be an exact VocabularyCategory
            // constant name, or valueOf throws IllegalArgumentException.
            if (!topicStr.equals("-", ignoreCase = true))
                title = AppUtils.getTopicTitle(VocabularyCategory.valueOf(topicStr!!), language)
        } else {
            title = intent.extras!!.getString("course_title")
        }
        titleTextView.text = title
        initCourseResultView()

        // The ArrayList copy constructor gives this activity its own list, so resetRound's
        // in-place shuffles do not reorder the collection AppUtils returned.
        words = if (!fromCourse) ArrayList(AppUtils.getTopicWords(this, topicStr!!))
        else ArrayList(AppUtils.getCourseWords(this, courseId))

        updateScore()
        // İlk raunu başlat
        resetRound()

        AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgParrot), R.drawable.parrot_funny,
            160, 160)

        AppUtils.loadImage(this, findViewById<ImageView>(R.id.imgLeaves), R.drawable.leaves,
            160, 160)

        // Start the shake animation on the parrot image
        YoYo.with(Techniques.Shake)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT) // Pivot will be the center of the image
            .interpolate(AccelerateDecelerateInterpolator()) // Use AccelerateDecelerateInterpolator for smooth motion
            .delay(3000) // Delay for 3 seconds before the animation starts
            .duration(3000) // Duration of the animation (in milliseconds)
            .repeat(YoYo.INFINITE) // Repeat the animation indefinitely
            .playOn(findViewById<ImageView>(R.id.imgParrot)) // Specify the image to animate

        // The leaves wobble in 15000 ms cycles starting at once, unlike the parrot's shake, which
        // waits 3000 ms.
        YoYo.with(Techniques.Wobble)
            .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(15000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById<ImageView>(R.id.imgLeaves))

        // The picture overlay starts hidden; showVocabImage shows it after each correct pair.
        findViewById<RelativeLayout>(R.id.relVocabImage).visibility = View.INVISIBLE


        // Ads are requested only when the hide-ads preference is 0; otherwise interstitialAd stays
        // null and the course button skips the ad.
        if (UserPrefs.getHideAds(this) == 0) {
            loadInterstitialAd()
        }

    }

    /**
     * Destroys adView when it is set, ignoring any exception from it.
     */
    public override fun onDestroy() {
        super.onDestroy()
        try {
            adView?.destroy()
        } catch (_: Exception) {
        }
    }

    /**
     * Pauses adView, when set, along with the activity.
     */
    public override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    /**
     * Resumes adView, when set, along with the activity.
     */
    public override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
