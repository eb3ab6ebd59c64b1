/*
 * Starts the reward sequence for one index of NumberScenesForm. When the animation starts, it
 * shows the sticker at that index. When it ends, it runs a 500 ms BounceInDown on the bonus-points
 * view at the same index, and RewardEndListener finishes the sequence. Both form.awardStickers and
 * form.awardBonusPoints must have an entry at that index.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class StickerAnimListener(private val form: NumberScenesForm, private val index: Int) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        val imgSticker = form.awardStickers[index] as ImageView
        imgSticker.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {
        val listener = RewardEndListener(form, index)
        YoYo.with(Techniques.BounceInDown).pivot(Float.MAX_VALUE, Float.MAX_VALUE).interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0).withListener(listener).playOn(form.awardBonusPoints[index] as View)
    }

    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
