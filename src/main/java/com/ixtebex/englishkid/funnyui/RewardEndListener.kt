/*
 * Ends the reward animation for one index of NumberScenesForm. When the animation starts, it shows
 * the bonus-points view at that index, which is cast to TextView. When it ends, it plays the
 * congratulation sound, refreshes the score, calls revealRewards with the same index and shows the
 * continue-reward button. The index must be valid for form.awardBonusPoints.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ixtebex.englishkid.R
import ads.rate.AppUtils

class RewardEndListener(private val form: NumberScenesForm, private val index: Int) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        val imgSticker = form.awardBonusPoints[index] as TextView
        imgSticker.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {
        form.player = MediaPlayer.create(form, R.raw.congratulation)
        AppUtils.playSound(form.player)

        form.refreshScore()
        form.revealRewards(index)

        val btnContinueReward = form.findViewById<Button>(R.id.btnContinueReward)
        btnContinueReward.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
