package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import utils.AppUtils
import nl.dionsegijn.konfetti.KonfettiView

class ABCScenesForm {

    /**
     * Chains the sticker reveal into the bonus-point bounce. The same index picks the slot in both
     * awardStickers and awardBonusPoints, so the two lists must stay aligned.
     */
    class StickerAnimListener : android.animation.Animator.AnimatorListener {
        private var form: ABCScenesForm
        private var index: Int = 0

        constructor(form: ABCScenesForm, index: Int) {
            this.form = form
            this.index = index
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        /**
         * The bonus text bounces in only after the sticker animation ends, so the two animations
         * never overlap.
         */
        override fun onAnimationEnd(animation: Animator) {
            //play bounce animation for the bonus point text
            YoYo
                .with(Techniques.BounceInDown)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(RewardEndListener(form, index))
                .playOn(this.form.awardBonusPoints.get(index) as View)
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
            //set sticker visible
            (form.awardStickers.get(index) as ImageView).visibility = View.VISIBLE
        }

        class RewardEndListener : Animator.AnimatorListener {
            private var form: ABCScenesForm
            private var index: Int = 0

            constructor(form: ABCScenesForm, index: Int) {
                this.form = form
                this.index = index
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            /**
             * Sound, score update, sticker reveal and the continue button all wait for the bonus
             * text to land. Each reward replaces form.player with a new MediaPlayer.
             */
            override fun onAnimationEnd(animation: Animator) {
                form.player = MediaPlayer.create(form, R.raw.congratulation)
                AppUtils.playSound(form.player)

                form.updateScore()
                form.revealStickers(index)

                //show continue button
                form.findViewById<View>(R.id.btnContinueReward).visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                //set text reward visible
                form.awardBonusPoints.get(index).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Steps through scene1Buttons one at a time. Each finished animation reveals the next button
     * and triggers its click, until the last one ends the scene.
     */
    class SceneProgressListener : android.animation.Animator.AnimatorListener {

        private var textView: TextView
        private var form: ABCScenesForm

        constructor(textView: TextView, form: ABCScenesForm) {
            this.textView = textView
            this.form = form
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            textView.visibility = View.INVISIBLE

            // Comparing against size - 1 keeps the increment inside the list. With 5 buttons
            // (indexes 0..4), the else branch runs once scene1CurrentIndex is 4.
            if (form.scene1CurrentIndex < form.scene1Buttons.size - 1) {
                form.scene1CurrentIndex += 1
                form.scene1Buttons.get(form.scene1CurrentIndex).visibility =
                    View.VISIBLE //set button visible
                // Calling onCharTagClick directly moves on to the next letter without waiting for
                // a tap.
                form.onCharTagClick(
                    form.scene1Buttons.get(form.scene1CurrentIndex)
                )
            } else {
                form.textInfo1.text = "AMAZING!"
                //play clapping sound
                form.player = MediaPlayer.create(form, R.raw.clapping)
                AppUtils.playSound(form.player)
                //start konfetti
                val konfettiView =
                    form.findViewById<View>(R.id.viewKonfetti1) as KonfettiView
                AppUtils.startKonfetti(konfettiView)
                //after 3s, show the continue and play again buttons
                Handler(Looper.getMainLooper()).postDelayed({
                    showEndButtons(form)
                }, 3000)
            }
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {

        }

        /**
         * Both buttons bounce in from opposite sides at the same time. Each one becomes visible in
         * its onStart, so it is not seen before it moves.
         */
        private fun showEndButtons(form: ABCScenesForm) {
            YoYo
                .with(Techniques.BounceInRight)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .onStart { animation -> showContinueButton(form, animation) }
                .playOn(form.btnContinue1)

            YoYo
                .with(Techniques.BounceInLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .onStart { animation -> showPlayAgainButton(form, animation) }
                .playOn(form.findViewById(R.id.btnPlayAgain1))
        }

        private fun showContinueButton(form: ABCScenesForm, animation: Animator?) {
            form.btnContinue1.visibility = View.VISIBLE
        }

        private fun showPlayAgainButton(form: ABCScenesForm, animation: Animator?) {
            form.findViewById<View>(R.id.btnPlayAgain1).visibility = View.VISIBLE
        }
    }
}
