/*
 * Moves scene 1 of NumberScenesForm forward when the animation on its current button finishes. It
 * hides the animated view, advances form.scene1CurrentIndex, and shows and bounces the next
 * button. After the last button, it shows "AMAZING!", plays clapping and starts confetti. Three
 * seconds later the continue and play-again buttons bounce in.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.media.MediaPlayer
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import ads.rate.AppUtils
import nl.dionsegijn.konfetti.KonfettiView

class SceneAdvanceListener (private val view: TextView, private val form: NumberScenesForm) : Animator.AnimatorListener
{
    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        view.visibility = View.INVISIBLE

        // For example, with four buttons, indexes 0 to 2 step forward to the next button, and
        // index 3 leads to the finish.
        if(form.scene1CurrentIndex < form.scene1Buttons.size-1)
        {
            form.scene1CurrentIndex += 1
            (form.scene1Buttons[form.scene1CurrentIndex] as Button).visibility = View.VISIBLE
            form.bounceClickedView(form.scene1Buttons[form.scene1CurrentIndex] as View)
        }
        else
        {
            form.textInfo1.text = "AMAZING!"
            form.player = MediaPlayer.create(form, R.raw.clapping)
            AppUtils.playSound(form.player)

            val konfettiView = form.findViewById<KonfettiView>(R.id.viewKonfetti1)
            AppUtils.startConfetti(konfettiView)

            // Posting to the main looper runs the button animations on the UI thread, after the
            // 3000 ms delay that lets the confetti play first.
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                {
                    animateEndButtons(form)
                }, 3000)
        }
    }

    private fun animateEndButtons(form: NumberScenesForm){
        // Each end button is made visible in its animation's onStart, so it appears as the bounce
        // begins rather than before it.
        YoYo.with(Techniques.BounceInRight).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0).onStart { showContinueButton(form, it) }.playOn(form.btnContinue1)
        YoYo.with(Techniques.BounceInLeft).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0).onStart { showPlayAgainButton(form, it) }.playOn(form.findViewById(R.id.btnPlayAgain1))
    }

    private fun showContinueButton(form: NumberScenesForm, animator: Animator){
        form.btnContinue1.visibility = View.VISIBLE
    }

    private fun showPlayAgainButton(form: NumberScenesForm, animator: Animator){
        val btnPlay = form.findViewById<Button>(R.id.btnPlayAgain1)
        btnPlay.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
