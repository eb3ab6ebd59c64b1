/*
 * Lifts an icon in a run of bumps with one ValueAnimator whose value t goes from 0 to bumps; a
 * counter shared by its two listeners reports each bump once per start, and the end puts the icon
 * down and hides the cover. Call setDuration before start, which reads it once.
 */
package ads.rate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import kotlin.math.abs
import kotlin.math.sin

/**
 * Bumps an icon up and down a number of times (up to maxUpPx) while a cover view shows; the
 * listener hears each bump, so a score can count up with it.
 */
class ScoreBumpAnimator(
    private val icon: ImageView?,
    private val cover: View?,
    private val bumps: Int,
    private val maxUpPx: Float
) {
    interface Listener {
        fun onStart()
        fun onStep(bumpIndex: Int)
        fun onEnd()
        fun onReset()
        fun onCancel()
    }

    private var duration = 1000L
    private var listener: Listener? = null

    fun setDuration(duration: Long): ScoreBumpAnimator {
        this.duration = duration
        return this
    }

    fun setListener(listener: Listener?): ScoreBumpAnimator {
        this.listener = listener
        return this
    }

    fun start(): ScoreBumpAnimator {
        var done = 0
        val animator = ValueAnimator.ofFloat(0f, bumps.toFloat())
        animator.duration = duration
        animator.addUpdateListener {
            val t = it.animatedValue as Float
            // |sin(πt)| is 0 at whole t and 1 halfway: with maxUpPx 20 the icon is at -20 at t 1.5
            // and at 0 at t 2.
            icon?.translationY = -maxUpPx * abs(sin(Math.PI * t)).toFloat()
            // A loop, as one frame may pass several whole values: t going from 0.8 to 2.1 reports
            // bumps 0 and 1.
            while (done < bumps && t >= done + 1) {
                listener?.onStep(done)
                done++
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                cover?.visibility = View.VISIBLE
                listener?.onStart()
            }

            override fun onAnimationCancel(animation: Animator) {
                listener?.onCancel()
            }

            override fun onAnimationEnd(animation: Animator) {
                // Reports the bumps the last frames skipped, before onEnd.
                while (done < bumps) {
                    listener?.onStep(done)
                    done++
                }
                icon?.translationY = 0f
                cover?.visibility = View.INVISIBLE
                listener?.onEnd()
                listener?.onReset()
            }
        })
        animator.start()
        return this
    }
}
