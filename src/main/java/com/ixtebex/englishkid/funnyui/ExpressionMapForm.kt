/*
 * Shows a scrollable list of nineteen fixed expression lessons, ticks those at or below the saved
 * course progress, and opens a review screen for a tapped row. onCreate builds the lesson list,
 * binds it to the ListView through the inner adapter, shows the saved score, scrolls to the saved
 * lesson and loads a banner ad unless ads are hidden. The adapter stores each lesson id as the tag
 * of its row content view, and the shared row click listener reads that tag back to choose the
 * course passed to the review screen. onResume refreshes the score and rebinds rows so progress
 * saved elsewhere shows up.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.request.RequestOptions

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs

import com.ixtebex.englishkid.R

import java.util.Locale

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Expression Map screen showing all lessons.
 */
class ExpressionMapForm : AppCompatActivity(), View.OnClickListener {

    // ========================
    // PROPERTIES
    // ========================
    
    private lateinit var lstList: ListView
    /**
     * Stays null until loadAd runs, so the pause, resume and destroy calls use safe calls and do
     * nothing when ads are hidden.
     */
    private var adView: AdView? = null
    /**
     * Loaded once when the activity object is built and reused by every row the adapter binds,
     * instead of being looked up per row.
     */
    private val boldTypeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private val regularTypeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)
    
    /**
     * Filled by initLessons, which must run before setupAdapter and scrollToCurrentLesson read it.
     */
    private lateinit var lessons: ArrayList<LessonItem>
    /**
     * Kept so onResume can ask the list to rebind; it stays null if building the adapter throws.
     */
    private var adapter: LessonAdapter? = null

    // ========================
    // DATA MODEL
    // ========================
    
    /**
     * Represents a single lesson in the expression map.
     */
    class LessonItem(
        val id: Int,
        val title: String,
        val backgroundRes: Int,
        val titleColor: Int,
        val iconRes: Int,
        val subtitle: String,
        val subtitleColor: Int
    )

    // ========================
    // VIEW HOLDER (for ListView recycling)
    // ========================
    
    private class ViewHolder {
        /**
         * The holder caches each row's child views so a recycled row skips repeated findViewById
         * calls.
         */
        lateinit var rowContent: RelativeLayout
        lateinit var titleView: TextView
        lateinit var subtitleView: TextView
        lateinit var tickView: ImageView
        lateinit var iconView: ImageView
    }

    // ========================
    // LIFECYCLE
    // ========================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_expressionmap)
        
        AppUtils.setupActivity(this)
        
        findViewById<TextView>(R.id.form_title).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        (findViewById<View>(R.id.score) as? TextView)?.typeface = boldTypeface
        
        // The back button and the surrounding relBack layout both route to onClick, which finishes
        // the activity.
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        
        lstList = findViewById<ListView>(R.id.lstList)
        
        // Order matters: the lessons must exist before the adapter wraps them, and the adapter
        // must be set before setSelection scrolls to a row.
        initLessons()
        setupAdapter()
        updateScore()
        scrollToCurrentLesson()
        
        // A hide-ads value of 0 means ads are shown; any other value skips loading and leaves
        // adView null.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Exceptions from the score refresh, ad resume or rebind are swallowed, so resuming never
        // crashes this screen.
        try {
            updateScore()
            adView?.resume()
            // Rebinding rereads the saved progress for every row, so the ticks reflect a lesson
            // finished in the review screen.
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    /**
     * Back goes through exitForm, the same path as the on-screen back controls.
     */
    override fun onBackPressed() {
        exitForm()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton, R.id.relBack -> exitForm()
        }
    }

    // ========================
    // SETUP
    // ========================

    /**
     * Initializes the list of all lessons.
     */
    private fun initLessons() {
        lessons = ArrayList()
        // Ids run 1 to 19 in list order, so index equals id minus 1, and the tick test compares
        // ids numerically with saved progress, so new lessons need ascending ids. Backgrounds and
        // colors repeat across lessons, and each title shares its color with its subtitle.
        lessons.add(LessonItem(1, "What's your name?", R.drawable.expr_introduction, 
            Color.rgb(8, 182, 25), R.drawable.expr_name, "My name is Daniel.", Color.rgb(8, 182, 25)))
        lessons.add(LessonItem(2, "Greetings", R.drawable.expr_greetings, 
            Color.rgb(241, 117, 105), R.drawable.expr_greeting, "Hello, how are you?", Color.rgb(241, 117, 105)))
        lessons.add(LessonItem(3, "Goodbye", R.drawable.expr_bgr_goodbye, 
            Color.rgb(182, 136, 34), R.drawable.expr_bye, "Bye bye!", Color.rgb(182, 136, 34)))
        lessons.add(LessonItem(4, "Describing People", R.drawable.expr_bgr_describing, 
            Color.rgb(109, 165, 210), R.drawable.expr_describing_people, "He has got big eyes.", Color.rgb(109, 165, 210)))
        lessons.add(LessonItem(5, "Ask about things", R.drawable.expr_bgr_ask, 
            Color.rgb(71, 185, 180), R.drawable.expr_things, "These are pens.", Color.rgb(71, 185, 180)))
        lessons.add(LessonItem(6, "Possessives", R.drawable.expr_bgr_possessives, 
            Color.rgb(195, 97, 199), R.drawable.expr_possessives, "She\u00a0has a cat.\u00a0Her\u00a0cat is nice.", Color.rgb(195, 97, 199)))
        lessons.add(LessonItem(7, "Colors", R.drawable.expr_bgr_colors, 
            Color.rgb(226, 89, 153), R.drawable.expr_colors, "His shorts are blue.", Color.rgb(226, 89, 153)))
        lessons.add(LessonItem(8, "My Favourite Things", R.drawable.expr_introduction, 
            Color.rgb(8, 182, 25), R.drawable.expr_favourite, "He likes coconut.", Color.rgb(8, 182, 25)))
        lessons.add(LessonItem(9, "Talking About Jobs", R.drawable.expr_bgr_goodbye, 
            Color.rgb(182, 136, 34), R.drawable.expr_jobs, "He is a firefighter.", Color.rgb(182, 136, 34)))
        lessons.add(LessonItem(10, "Yes/No Questions", R.drawable.expr_bgr_yesno, 
            Color.rgb(137, 139, 132), R.drawable.expr_yes_no, "Do you like cats?", Color.rgb(137, 139, 132)))
        lessons.add(LessonItem(11, "How Old Are You?", R.drawable.expr_greetings, 
            Color.rgb(241, 117, 105), R.drawable.expr_how_old, "I\u2019m ten years old.", Color.rgb(241, 117, 105)))
        lessons.add(LessonItem(12, "How Many?", R.drawable.expr_bgr_describing, 
            Color.rgb(109, 165, 210), R.drawable.expr_how_many, "How many sweets did you eat?", Color.rgb(109, 165, 210)))
        lessons.add(LessonItem(13, "How Much?", R.drawable.expr_bgr_colors, 
            Color.rgb(226, 89, 153), R.drawable.expr_how_much, "How much is the pen?", Color.rgb(226, 89, 153)))
        lessons.add(LessonItem(14, "Can you do it?", R.drawable.expr_bgr_ask, 
            Color.rgb(71, 185, 180), R.drawable.expr_do_it, "I can speak English.", Color.rgb(71, 185, 180)))
        // The embedded newline forces this title onto two lines in the row.
        lessons.add(LessonItem(15, "Asking people \nto do things", R.drawable.expr_bgr_goodbye, 
            Color.rgb(182, 136, 34), R.drawable.expr_ask, "Can you help me, please?", Color.rgb(182, 136, 34)))
        lessons.add(LessonItem(16, "Make requests", R.drawable.expr_introduction, 
            Color.rgb(8, 182, 25), R.drawable.expr_request, "Can I sit here, please?", Color.rgb(8, 182, 25)))
        lessons.add(LessonItem(17, "Asking and telling \nthe time", R.drawable.expr_bgr_yesno, 
            Color.rgb(137, 139, 132), R.drawable.expr_time, "It\u2019s six o\u2019clock.", Color.rgb(137, 139, 132)))
        lessons.add(LessonItem(18, "How is the weather?", R.drawable.expr_bgr_describing, 
            Color.rgb(109, 165, 210), R.drawable.expr_weather, "It\u2019s sunny.", Color.rgb(109, 165, 210)))
        lessons.add(LessonItem(19, "There is. There are", R.drawable.expr_bgr_possessives, 
            Color.rgb(195, 97, 199), R.drawable.expr_there, "There's a cup on the table.", Color.rgb(195, 97, 199)))
    }

    /**
     * Loads advertisement banner.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            // The banner is built in code, added to the container and made visible at once; the
            // listener keeps it visible on load and hides it on failure.
            adView = AdView(this@ExpressionMapForm)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The size and unit id are both set before loadAd is called, as the ad view needs them
            // to request a banner.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ex: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Sets up the ListView adapter.
     */
    private fun setupAdapter() {
        try {
            // The layout id is passed to ArrayAdapter, but getView inflates row_expressionmap
            // itself and never uses the default row.
            adapter = LessonAdapter(this, R.layout.row_expressionmap, lessons)
            lstList.setAdapter(adapter)
        } catch (e: Exception) {
        }
    }

    /**
     * Scrolls to the current lesson position.
     */
    private fun scrollToCurrentLesson() {
        // The saved value is a lesson id; for example 5 selects index 4, "Ask about things". An id
        // matching no lesson, such as 0 or 20, leaves the list at the top.
        val currentId = UserPrefs.getExpressionCourse(this)
        for (i in lessons.indices) {
            if (lessons[i].id == currentId) {
                lstList.setSelection(i)
                break
            }
        }
    }

    // ========================
    // ACTIONS
    // ========================

    /**
     * Exits the form.
     */
    private fun exitForm() {
        finish()
    }

    /**
     * Opens lesson review for the clicked lesson.
     */
    private fun openReview(activity: ExpressionMapForm, view: View) {
        UserPrefs.getExpressionCourse(activity)
        val intent = Intent(activity, ReviewExpressionsForm::class.java)
        // With NO_HISTORY the review activity is finished once the user leaves it, so it is not
        // kept in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        // The tag is the Int lesson id set in getView; toString and toInt turn it back into the
        // course number for both extras.
        intent.putExtra("course_id", view.getTag().toString().toInt())
        intent.putExtra("course_title", AppUtils.getCourseTitle(view.getTag().toString().toInt()))
        activity.startActivity(intent)
    }

    /**
     * Updates the score display.
     */
    private fun updateScore() {
        // The score is read from preferences on every call, which lets onResume pick up points
        // earned in other screens.
        findViewById<TextView>(R.id.score).text = UserPrefs.getScore(this).toString()
    }

    // ========================
    // INNER ADAPTER CLASS
    // ========================

    /**
     * Adapter for the lessons list.
     * Uses ViewHolder pattern.
     */
    private inner class LessonAdapter(
        context: Context,
        layoutResId: Int,
        private val items: ArrayList<LessonItem>
    ) : ArrayAdapter<LessonItem>(context, layoutResId, items) {

        /**
         * Displays a single list item.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A non-null convertView is a recycled row whose tag already holds its ViewHolder.
            var row = convertView
            var holder: ViewHolder? = null

            if (row == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // The row is inflated without a parent, so it is not attached here; the ListView
                // adds it when getView returns.
                row = inflater.inflate(R.layout.row_expressionmap, null)
                
                holder = ViewHolder()
                holder.rowContent = row.findViewById<RelativeLayout>(R.id.relRowContent)
                // The listener is attached once per inflated row; because it reads the tag only at
                // click time, a recycled row opens the lesson it currently shows.
                holder.rowContent.setOnClickListener(rowClickListener)
                holder.titleView = row.findViewById<TextView>(R.id.textTitle)
                holder.subtitleView = row.findViewById<TextView>(R.id.textSubtitle)
                holder.tickView = row.findViewById<ImageView>(R.id.imgTick)
                holder.iconView = row.findViewById<ImageView>(R.id.imgIcon)
                
                // The row's own tag holds the holder, while the rowContent tag holds the lesson
                // id, so the two tags do not clash.
                row.tag = holder
            } else {
                holder = row.tag as ViewHolder
            }

            // Every field below is reset on each bind, because a recycled row still carries the
            // values of the lesson it showed before.
            val lesson = items[position]
            
            // Set row background
            holder.rowContent.setBackgroundResource(lesson.backgroundRes)
            
            // Set title (uppercase)
            holder.titleView.text = lesson.title.uppercase(Locale.getDefault())
            holder.subtitleView.text = lesson.subtitle
            // openReview reads this tag when the row is tapped.
            holder.rowContent.tag = lesson.id
            
            // Set typefaces
            holder.titleView.typeface = boldTypeface
            holder.subtitleView.typeface = regularTypeface
            
            // Set colors
            holder.titleView.setTextColor(lesson.titleColor)
            holder.subtitleView.setTextColor(lesson.subtitleColor)
            
            // Load icon
            ImageLoader.with(getContext())
                .load(lesson.iconRes)
                .apply(RequestOptions().override(150, 150))
                .into(holder.iconView)
            
            // Show/hide tick based on progress
            val currentLevel = UserPrefs.getExpressionCourse(this@ExpressionMapForm)
            // A lesson is ticked when its id is at or below the saved progress; with progress 3,
            // lessons 1 to 3 show ticks and 4 to 19 do not. INVISIBLE keeps the tick's space, so
            // row layouts do not shift.
            holder.tickView.visibility = if (lesson.id <= currentLevel) View.VISIBLE else View.INVISIBLE

            // Row is non-null here, since the first branch inflates it and the second reuses
            // convertView.
            return row!!
        }
    }

    // ========================
    // LISTENERS
    // ========================

    /**
     * Click listener for lesson rows.
     */
    private val rowClickListener = View.OnClickListener { view ->
        openReview(this@ExpressionMapForm, view)
    }
}
