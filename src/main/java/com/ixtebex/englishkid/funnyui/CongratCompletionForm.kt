/*
 * Shows the end-of-lesson congratulation screen and lets the child share it. onCreate reads the
 * saved language, loads the three localized texts, then reads the course type and title from the
 * launching intent's extras to fill the bonus and title views. It then styles and wires the views,
 * starts an endless animation and asks for a review. The localized strings must be loaded before
 * the text views are filled, because the views read the fields. Back, continue and the back area
 * all finish the activity. Share captures the window into a PNG in the cache and sends it through
 * a FileProvider content URI.
 */
package com.ixtebex.englishkid.funnyui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.RateAppHelper
import ads.rate.UserPrefs
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import java.io.File
import java.io.FileOutputStream

class CongratCompletionForm : AppCompatActivity(),
    View.OnClickListener {
    /**
     * Read only for the ABC course, where it picks the bonus shown.
     */
    private var level: Int = 0
    private var courseType: Int = 0
    private val typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private var courseTitle = ""
    /**
     * Placeholder until onCreate replaces it with the user's saved language, which happens before
     * the strings are looked up.
     */
    private var languageCode = "en"
    private var infoText = ""
    private var congratText = ""
    private var titleText = ""

    /**
     * The result is read by position, so the key list, the fallback list and the three assignments
     * below must stay in the same order.
     */
    private fun loadLocalizedStrings() {
        val result = AppUtils.loadLocalizedStrings(
            this,
            "localization/abc_scenes_form.txt",
            languageCode,
            listOf("congrat", "complete_info", "complete"),
            listOf("Congratulations", "You have completed the lesson", "Complete")
        )

        congratText = result[0]
        infoText = result[1]
        titleText = result[2]
    }

    private fun closeForm() {
        finish()
    }

    // Saves the bitmap into the cache folder and offers it through a share chooser
    private fun shareImage(bitmap: Bitmap, picName: String) {
        // Created on the first share; later shares reuse the folder.
        val cachePath = File(cacheDir, "images")
        if (!cachePath.exists()) {
            cachePath.mkdirs()
        }

        // A fixed picName means each share overwrites the previous capture.
        val outputFile = File(cachePath, picName)
        // If the write fails, nothing is shared.
        try {
            // use closes the stream even when compress or flush throws, and the catch then skips
            // sharing.
            FileOutputStream(outputFile).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
        } catch (ignored: Exception) {
            return
        }

        // getUriForFile throws if no provider is configured for this authority, and this call sits
        // outside both try blocks.
        val contentUri: Uri = FileProvider.getUriForFile(
            this,
            packageName + ".fileprovider", outputFile
        )
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // Without this grant the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "image/*"
        // setDataAndType replaces the wildcard type set just above with whatever the resolver
        // reports for this URI.
        shareIntent.setDataAndType(contentUri, contentResolver.getType(contentUri))
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this amazing app")
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "https://play.google.com/store/apps/details?id=com.ixtebex.englishkid"
        )
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        // When no app can handle the chooser, the share silently does nothing.
        try {
            startActivity(Intent.createChooser(shareIntent, "Share"))
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    /**
     * Back behaves like the close buttons and simply finishes the screen.
     */
    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.backbutton, R.id.relBack -> closeForm()

            R.id.btnShare -> {
                // The whole window root is captured, so the image shows the screen exactly as
                // drawn at that moment, including the animation frame.
                val bitmap = AppUtils.captureBitmap(window.decorView.rootView)
                shareImage(bitmap, "e4k_completion.png")
            }

            R.id.btnContinue -> finish()

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_congrat_completion)
        languageCode = UserPrefs.getLanguage(this)
        loadLocalizedStrings()

        // The `!!` makes extras mandatory. A missing "course_type" reads as 0, the kids-videos
        // type. Any other value leaves the title empty and the bonus text as the layout has it.
        courseType = intent.extras!!.getInt("course_type")
        when (courseType) {
            COURSE_TYPE_ABC -> {
                // Level 0 or 1 shows "+100". Any other level, for example 3, shows "+180".
                level = intent.extras!!.getInt("level")
                (findViewById<View?>(R.id.bonusText) as TextView).text =
                    "+" + (if ((level == 1 || level == 0)) 100 else 180)
                // The course title extra is required here, and the `!!` throws when it is absent.
                courseTitle = intent.extras!!.getString("course_title")!!
            }

            COURSE_TYPE_KIDS_VIDEOS, COURSE_TYPE_MUSIC -> {
                courseTitle = intent.extras!!.getString("course_title")!!
                (findViewById<View?>(R.id.bonusText) as TextView).text = "+60"
            }
        }

        (findViewById<View?>(R.id.form_title) as TextView).setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        (findViewById<View?>(R.id.backbutton) as ImageButton).setOnClickListener(this)
        (findViewById<View?>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
        (findViewById<View?>(R.id.txtText1) as TextView).setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        (findViewById<View?>(R.id.bonusText) as TextView).setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        (findViewById<View?>(R.id.txtText2) as TextView).setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        (findViewById<View?>(R.id.txtText3) as TextView).setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        (findViewById<View?>(R.id.btnContinue) as TextView).setTypeface(
            FontLoader.getTypeface(
                "fonts/Dosis-Bold.ttf",
                this
            )
        )
        (findViewById<View?>(R.id.btnContinue) as Button).setOnClickListener(this)
        (findViewById<View?>(R.id.btnShare) as ImageButton).setOnClickListener(this)

        (findViewById<View?>(R.id.btnContinue) as Button).text =
            AppUtils.getContinueText(languageCode)
        (findViewById<View?>(R.id.txtText1) as TextView).text = infoText
        (findViewById<View?>(R.id.txtText3) as TextView).text = congratText
        (findViewById<View?>(R.id.form_title) as TextView).text = titleText
        (findViewById<View?>(R.id.txtText2) as TextView).text = courseTitle

        // Tada starts after 1 s, runs 4 s per cycle and repeats for as long as the view lives.
        YoYo.with(Techniques.Tada)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(1000)
            .duration(4000)
            .repeat(YoYo.INFINITE)
            .playOn(findViewById(R.id.imgCongrat))

        // Called on every creation of this screen.
        RateAppHelper.requestReview(this)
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
     * These values must match the int that callers put in the "course_type" extra.
     */
    companion object {
        private const val COURSE_TYPE_MUSIC = 2
        private const val COURSE_TYPE_ABC = 1
        private const val COURSE_TYPE_KIDS_VIDEOS = 0
    }
}
