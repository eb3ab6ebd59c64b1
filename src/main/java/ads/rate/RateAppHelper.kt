/*
 * Asks the Play in-app review library for a review flow and, when that request does not succeed,
 * shows a custom rating dialog instead. requestReview starts the request, and its completion
 * listener hands the task to launchReviewFlow. launchReviewFlow either launches the review flow
 * with the returned ReviewInfo or opens the dialog through showRateDialog. The "dontshowagain"
 * flag in the "apprater" preferences links the two paths: the fallback reads it before showing the
 * dialog, and the dialog's rate and decline buttons set it, so later failed requests skip the
 * dialog.
 */
package ads.rate

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtebex.englishkid.R
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.ReviewManager
import com.google.android.gms.tasks.Task

object RateAppHelper {
    /**
     * Application id put into both the store-app URI and the web URI that the rate button opens.
     */
    private val packageName = "com.ixtebex.englishkid"

    /**
     * Requests the Google Play in-app review flow and falls back to the
     * custom rate dialog when the request fails.
     *
     * @param activity to launch the review flow or the dialog
     */
    @JvmStatic
    fun requestReview(activity: Activity?) {
        // The try only covers creating the manager and registering the listener; launchReviewFlow
        // runs later inside the listener, outside this try.
        try {
            val manager = ReviewManagerFactory.create(activity!!.applicationContext)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                launchReviewFlow(
                    manager,
                    activity,
                    task
                )
            }
        } catch (e: Exception) {
        }
    }

    private fun launchReviewFlow(
        manager: ReviewManager,
        activity: Activity?,
        task: Task<ReviewInfo>
    ) {
        if (task.isSuccessful) {
            // Success. The task holds the ReviewInfo object.
            val reviewInfo = task.result as ReviewInfo
            val flow = manager.launchReviewFlow(activity!!, reviewInfo)
            flow.addOnCompleteListener { completeTask ->
                onReviewFlowComplete(completeTask)
            }
        } else {
            // Fall back to the custom rate dialog unless the user opted out
            val prefs =
                activity!!.getSharedPreferences("apprater", Context.MODE_PRIVATE)
            // Defaults to false, so a user who has never tapped rate or decline sees the dialog.
            val show = !prefs.getBoolean("dontshowagain", false)
            if (show) {
                val editor = prefs.edit()
                showRateDialog(activity, editor)
                // The same editor is handed to the dialog, whose rate and decline handlers put the
                // flag and commit it when tapped; this commit runs right after the dialog is set
                // up, before any button is pressed.
                editor.commit()
            }
        }
    }

    private fun onReviewFlowComplete(completeTask: Task<Void>) {
        // Nothing to do once the review flow has finished.
    }

    @JvmStatic
    fun showRateDialog(
        mContext: Activity,
        editor: SharedPreferences.Editor?
    ) {
        try {
            val dialog = Dialog(mContext, R.style.CustomDialog)
            dialog.setContentView(R.layout.dialog_rate)
            val dialogView = dialog.findViewById<View>(R.id.relDialog) as RelativeLayout
            val viewGroupParams = dialogView.layoutParams
            viewGroupParams.height = AppUtils.dpToPx(mContext, 240)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            // setting text and font
            val txtMessage = dialog.findViewById<View>(R.id.message) as TextView
            txtMessage.typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", mContext)
            val btnRate = dialog.findViewById<View>(R.id.btnRate) as Button
            btnRate.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", mContext)
            btnRate.setOnClickListener {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true)
                    editor.commit()
                }
                try {
                    // The market scheme is handled by an installed store app; if no activity
                    // resolves it, ActivityNotFoundException sends the user to the web listing
                    // instead.
                    mContext.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
                dialog.dismiss()
            }
            val btnLater = dialog.findViewById<View>(R.id.btnLater) as Button
            btnLater.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", mContext)
            // Later only dismisses and leaves the flag unset, so the dialog can appear again.
            btnLater.setOnClickListener { dialog.dismiss() }
            val btnNo = dialog.findViewById<View>(R.id.btnNo) as Button
            btnNo.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", mContext)
            btnNo.text = "No, thanks"
            btnNo.setOnClickListener {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true)
                    editor.commit()
                }
                dialog.dismiss()
            }
            // Showing a dialog on an activity that is already finishing fails on Android, so the
            // dialog is shown only while the activity is still running.
            if (!mContext.isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }
}
