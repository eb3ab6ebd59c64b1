/*
 * Shows a list of buttons for the numbers 1 to 20 and a panel with the x1 to x10 table of the
 * number that is picked. onCreate loads the fonts, binds the views, fills the number list,
 * attaches the adapter and shows the score and the table for selectedNumber. A banner ad is loaded
 * only when the hide-ads setting allows it. The inner adapter tags each row button with its number
 * and sends taps through numberClickListener to onNumberClicked. That method updates
 * selectedNumber, rewrites the panel and refreshes the list so the adapter moves the highlight.
 * The back button, relBack and the system back key all finish the activity.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import android.animation.Animator
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class MultiplicationTablesForm : AppCompatActivity(), View.OnClickListener {

    private var adView       : AdView? = null
    /**
     * Starts at 1, so the panel and the highlight show the table of 1 before any tap; getView
     * reads it each time it binds a row.
     */
    private var selectedNumber = 1
    private lateinit var listView    : ListView
    private lateinit var detailText  : TextView
    private lateinit var numberText  : TextView
    private lateinit var numbers     : ArrayList<Int>
    private lateinit var adapter     : MultiplicationAdapter
    private lateinit var boldTypeface    : Typeface
    private lateinit var regularTypeface : Typeface

    /**
     * One listener shared by every row button; it depends on getView having stored an Int in each
     * button's tag.
     */
    private val numberClickListener = View.OnClickListener { view -> onNumberClicked(view) }

    // ---------------------------------------------------------------------------
    // Builds the x1-x10 table for a number as an HTML string,
    // showing NUMBER x MULTIPLIER = RESULT with teal coloured signs.
    // ---------------------------------------------------------------------------
    private fun buildTableText(number: Int): String {
        // Example: number 3 gives ten lines from "3 x 1 = 3" to "3 x 10 = 30", each with teal x
        // and = signs and ending in <br>; trim removes only whitespace, so the last <br> stays.
        var html = ""
        for (i in 1..10) {
            val result = number * i
            val line = "$number  <font color='#19CEE0'>x</font>  $i  <font color='#19CEE0'>=</font>  $result"
            html = "$html$line<br>"
        }
        return html.trim()
    }

    private fun closeForm() {
        finish()
    }

    // ---------------------------------------------------------------------------
    // Populate ArrayList with numbers 1-20
    // ---------------------------------------------------------------------------
    private fun initNumbers() {
        numbers = ArrayList()
        for (i in 1..20) {
            numbers.add(i)
        }
    }

    // ---------------------------------------------------------------------------
    // Load banner ad
    // ---------------------------------------------------------------------------
    private fun loadAd() {
        try {
            // If the container is not a LinearLayout the cast throws, the catch below runs and no
            // ad is shown.
            val adContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout

            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Hiding the view on failure keeps an empty banner from taking space;
                    // onAdLoaded shows it again.
                    adView!!.visibility = View.GONE
                }
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            // Size and unit ID are both set before loadAd, as the ads SDK needs them before a
            // request.
            adView!!.adSize = AppUtils.getAdSize(this)
            adView!!.loadAd(adRequest)

        } catch (_: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (_: Exception) {
            adView?.visibility = View.GONE
        }
    }

    // ---------------------------------------------------------------------------
    // Wire up the adapter to the ListView
    // ---------------------------------------------------------------------------
    private fun setupAdapter() {
        try {
            adapter = MultiplicationAdapter(this, R.layout.row_multiplication_table, numbers)
            listView.adapter = adapter
        } catch (_: Exception) { }
    }

    // ---------------------------------------------------------------------------
    // Called when a number button is clicked.
    // Shows the table of that number and animates it in.
    // ---------------------------------------------------------------------------
    private fun onNumberClicked(clicked: View) {
        // The tag is the Int written in getView; a view without that tag would make this cast
        // throw.
        selectedNumber = clicked.tag as Int

        // The number stays hidden while the table slides in; animateNumberIn shows it only after
        // that animation ends.
        numberText.visibility = View.INVISIBLE
        numberText.text      = selectedNumber.toString()
        detailText.text      = HtmlCompat.fromHtml(buildTableText(selectedNumber), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Rebinds the visible rows so the selected background moves from the old number to the new
        // one.
        adapter.notifyDataSetChanged()

        // A 400 ms pulse on the tapped button, with a repeat count of 2.
        YoYo.with(Techniques.Pulse)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .duration(400)
            .repeat(2)
            .playOn(clicked)

        // The panel bounces in over 600 ms, and onEnd chains the number animation, so the big
        // number appears only after the table.
        YoYo.with(Techniques.BounceInLeft)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .duration(600)
            .repeat(0)
            .onEnd { animateNumberIn(it) }
            .playOn(detailText)
    }

    private fun animateNumberIn(animator: Animator) {
        // Made visible just before BounceInUp so the number animates in rather than popping up.
        numberText.visibility = View.VISIBLE

        YoYo.with(Techniques.BounceInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .duration(600)
            .repeat(0)
            .playOn(numberText)
    }

    // ---------------------------------------------------------------------------
    // Refresh score label in header
    // ---------------------------------------------------------------------------
    private fun updateScore() {
        val tv = findViewById<View>(R.id.score) as TextView
        // Shows the score stored in the user prefs as plain text.
        tv.text = UserPrefs.getScore(this).toString()
    }

    override fun onBackPressed() {
        // Finishes directly instead of calling super, so back always closes this screen.
        closeForm()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.relBack,
            R.id.backbutton -> closeForm()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_multiplication_tables)

        // Both fonts are required; !! turns a null typeface into an exception that stops onCreate.
        boldTypeface    = FontLoader.getTypeface("fonts/Dosis-Bold.ttf",    applicationContext)!!
        regularTypeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", applicationContext)!!

        // Bind views
        listView   = findViewById(R.id.lstList)
        detailText = findViewById(R.id.txtDetail)
        numberText = findViewById(R.id.txtNumber)

        // Apply bold typeface
        detailText.typeface = boldTypeface
        numberText.typeface = boldTypeface

        // Header buttons
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.form_title).typeface = boldTypeface
        // Set up data and UI
        initNumbers()
        setupAdapter()
        updateScore()

        // Initialise panel with the selected number
        numberText.text = selectedNumber.toString()
        // Same HTML path as onNumberClicked, but with no animation, for the first display.
        detailText.text = HtmlCompat.fromHtml(buildTableText(selectedNumber), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Ads load only when the hide-ads value is exactly 0.
        if (UserPrefs.getHideAds(this) == 0) loadAd()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the score each time the screen comes back to the front; any error is ignored
        // so resuming never fails.
        try { updateScore() } catch (_: Exception) { }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the ad before the activity is torn down, and clears the field so no stale
        // reference stays.
        adView?.destroy()
        adView = null
        super.onDestroy()
    }

    /**
     * Caches the row's button in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        lateinit var btnNumber : Button
    }

    private inner class MultiplicationAdapter(
        context: Context,
        resource: Int,
        private val numbers: ArrayList<Int>
    ) : ArrayAdapter<Int>(context, resource, numbers) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder    : ViewHolder
            val rowView   : View

            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // On a new row the button's listener is set once; recycled rows keep it, and only
                // the tag and text change.
                rowView = inflater.inflate(R.layout.row_multiplication_table, null)
                holder  = ViewHolder()
                holder.btnNumber = rowView.findViewById(R.id.btnNumber)
                holder.btnNumber.setOnClickListener(numberClickListener)
                rowView.tag = holder
            } else {
                rowView = convertView
                holder  = convertView.tag as ViewHolder
            }

            // Reads the activity's list, which is the same list handed to the adapter in
            // setupAdapter.
            val number = this@MultiplicationTablesForm.numbers[position]

            holder.btnNumber.typeface = boldTypeface
            holder.btnNumber.tag      = number
            holder.btnNumber.text     = number.toString()
            // Resetting the default background every time matters because a recycled row may still
            // carry the selected drawable from an earlier number.
            holder.btnNumber.setBackgroundResource(R.drawable.button_multi)

            // Highlight selected number
            if (number == selectedNumber) {
                holder.btnNumber.setBackgroundResource(R.drawable.button_multi_selected)
            }

            return rowView
        }
    }
}
