/*
 * Makes the quiz activity's info pane invisible; posted when the pane's hide animation ends.
 */
package com.ixtebex.englishkid.funnyui

import android.view.View
import android.widget.RelativeLayout

class HideInfoRunnable(private val activity: GameMediumForm) : Runnable {
    override fun run() {
        val layout: RelativeLayout = activity.infoLayout
        layout.visibility = View.INVISIBLE
    }
}
