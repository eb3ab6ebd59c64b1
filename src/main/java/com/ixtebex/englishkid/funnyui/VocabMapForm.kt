/*
 * Shows a vocabulary course map: a list whose rows each hold two lessons, loaded from a course
 * file chosen by the "level" extra (0, 1 or 2), with progress read from a separate preference
 * value per level. onCreate loads the localized strings and the course list before showExplainer
 * and the adapter, because lesson titles and the passed and next markers come from that list and
 * from currentLesson, which showExplainer sets. Tapping a lesson, or the explainer's continue
 * button, opens ReviewWordsForm unless that lesson lies beyond the next one. onResume refreshes
 * the score, the explainer and the rows, so progress made in the opened screen shows on return. A
 * banner ad is added only when the hide-ads preference reads 0.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs

/**
 * Activity showing the vocabulary course map
 */
class VocabMapForm : AppCompatActivity(), View.OnClickListener {
    
    /**
     * Bound to the adapter in setupCourseList and scrolled in scrollToCurrentCourse; it must be
     * assigned before either of them runs.
     */
    private lateinit var vocabList: ListView
    /**
     * Rows read from the course file, each holding a left and a right lesson; findCourseTitle, the
     * lock checks and the adapter all search this list.
     */
    private lateinit var courses: ArrayList<CourseItem>
    private lateinit var adapter: CourseAdapter
    private lateinit var explainerLayout: RelativeLayout
    private lateinit var explainText: TextView
    /**
     * Stays null when ads are hidden, so onDestroy uses a safe call on it.
     */
    private var adView: AdView? = null
    private val typeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    
    // Configuration
    private var language: String = ""
    /**
     * 0, 1 or 2. It picks the course file, the progress preference, the colours and the lesson
     * limit (21 for 0, 89 otherwise).
     */
    private var level: Int = 1
    /**
     * Id of the last lesson passed, as read from preferences; 0 means none yet. The adapter
     * compares row ids against it, so it must be set before rows are drawn.
     */
    private var currentLesson: Int = 0
    
    // Localized strings
    private var title: String = ""
    /**
     * Filled only by loadLocalizedStrings. The explainer and lock messages read these labels, so
     * that method has to run before them.
     */
    private var easyLabel: String = ""
    private var hardLabel: String = ""
    private var preschoolLabel: String = ""
    private var greeting: String = ""
    private var firstLessonText: String = ""
    private var doingWellText: String = ""
    private var currentLessonLabel: String = ""
    private var amazingText: String = ""
    private var completedAllText: String = ""
    
    // View click listeners
    private val leftClickListener = View.OnClickListener { onLeftCourseClick(it) }
    /**
     * Both listeners are attached once, when a row is inflated. They read the lesson id from the
     * tag of the tapped view, and getView rewrites that tag on every bind.
     */
    private val rightClickListener = View.OnClickListener { onRightCourseClick(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_vocabmap)
        
        // Get intent extras
        val intent = intent
        val bundle = intent.extras!!
        // Bundle.getInt returns 0 when the key is absent, so a missing "level" opens the preschool
        // map.
        level = bundle.getInt("level")
        
        // Apply display settings
        AppUtils.setupActivity(this)
        
        // Load preferences
        language = UserPrefs.getLanguage(this)
        
        // Initialize explainer
        explainerLayout = findViewById(R.id.relExplainer)
        explainText = findViewById(R.id.txtExplain)
        explainText.typeface = typeface
        
        // Initialize localization
        loadLocalizedStrings()
        
        // Load explainer image
        ImageLoader.with(this)
            .load(Uri.parse("file:///android_asset/images/explainer.png"))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .override(160, 160)
            )
            .into(findViewById<ImageView>(R.id.imgExplainer))
        
        // UI configuration
        val window = window
        // Levels outside 0 to 2 match no branch, so the status bar keeps its theme colour.
        when (level) {
            0 -> window.statusBarColor = Color.parseColor("#E89D4F")
            1 -> window.statusBarColor = Color.parseColor("#95DA65")
            2 -> window.statusBarColor = Color.parseColor("#ACA4FA")
        }
        
        findViewById<TextView>(R.id.form_title).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        
        when (level) {
            0 -> { // Preschool
                findViewById<TextView>(R.id.form_title).text = "$title - $preschoolLabel"
                findViewById<RelativeLayout>(R.id.lnrMain).setBackgroundResource(R.drawable.mainbackground_preschoolers)
                findViewById<LinearLayout>(R.id.relScore).setBackgroundResource(R.drawable.scorebackground2)
            }
            1 -> { // Easy
                findViewById<TextView>(R.id.form_title).text = "$title - $easyLabel"
                findViewById<RelativeLayout>(R.id.lnrMain).setBackgroundResource(R.drawable.mainbackground_preschool)
                findViewById<LinearLayout>(R.id.relScore).setBackgroundResource(R.drawable.scorebackground2_lv1)
            }
            2 -> { // Hard
                findViewById<TextView>(R.id.form_title).text = "$title - $hardLabel"
                findViewById<RelativeLayout>(R.id.lnrMain).setBackgroundResource(R.drawable.mainbackground)
                findViewById<LinearLayout>(R.id.relScore).setBackgroundResource(R.drawable.scorebackground2)
            }
        }
        
        val scoreView = findViewById<View>(R.id.score)
        if (scoreView is TextView) {
            scoreView.typeface = typeface
        }
        
        // Set up UI
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnExplainerContinue).setOnClickListener(this)
        findViewById<Button>(R.id.btnCloseExplainer).setOnClickListener(this)
        
        // Set button text
        findViewById<Button>(R.id.btnExplainerContinue).text = AppUtils.getContinueText(language)
        
        // Auto-size explain text
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            findViewById(R.id.txtExplain),
            10, 18, 1, TypedValue.COMPLEX_UNIT_SP
        )
        
        // Must be assigned before setupCourseList and scrollToCurrentCourse use it.
        vocabList = findViewById(R.id.lstList)
        
        // Load courses
        loadCourses()
        
        // Show lesson explainer
        showExplainer()
        
        // Initialize list
        setupCourseList()
        
        // Update score
        updateScore()
        
        // Scroll to current course
        scrollToCurrentCourse()
        
        // Load ads
        if (UserPrefs.getHideAds(this) == 0) {
            // Called only when getHideAds returns 0; any other value leaves adView null.
            loadBannerAd()
        }
    }
    
    /**
     * An exception from the adapter setup is swallowed, so the list just stays empty.
     */
    private fun setupCourseList() {
        try {
            adapter = CourseAdapter(this, R.layout.row_vocabmap, courses)
            vocabList.adapter = adapter
        } catch (ignored: Exception) {
        }
    }
    
    private fun loadCourses() {
        // Levels 1 and 2 read the same course file; they differ only in the preference that stores
        // their progress.
        val courseFile = when (level) {
            0 -> "data/vocab_course_preschool/_course.txt"
            1 -> "data/vocab_course/_course.txt"
            2 -> "data/vocab_course/_course.txt"
            else -> return
        }
        
        // The early return for other levels leaves courses unassigned.
        courses = AppUtils.loadCourseList(this, courseFile)
    }
    
    /**
     * Scroll to the current course position
     */
    private fun scrollToCurrentCourse() {
        // Finds the first row holding the last passed lesson on either side. If the value is 5 and
        // row 2 holds ids 5 and 6, the list jumps to row 2. With value 0, no row matches unless
        // some row has id 0, so the list keeps its top position.
        val currentId = when (level) {
            0 -> UserPrefs.getPreschoolers(this)
            1 -> UserPrefs.getPreschool(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 0
        }
        
        for (i in courses.indices) {
            val item = courses[i]
            if (item.leftId == currentId || item.rightId == currentId) {
                vocabList.setSelection(i)
                break
            }
        }
    }
    
    private fun showExplainer() {
        // Lesson ids count from 1. currentLesson is the last passed id and currentLesson + 1 is
        // the next one.
        currentLesson = when (level) {
            0 -> UserPrefs.getPreschoolers(this)
            1 -> UserPrefs.getPreschool(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }
        
        // The continue handler in onClick reads this tag back as the lesson to open. With
        // currentLesson 4 it opens lesson 5.
        findViewById<Button>(R.id.btnExplainerContinue).tag = currentLesson + 1
        
        if (currentLesson == 0) {
            explainText.text = "$greeting!\n$firstLessonText, \"Colors (1)\"."
        } else if ((level == 0 && currentLesson >= 21) || (level != 0 && currentLesson >= 89)) {
            explainText.text = "$amazingText!\n$completedAllText."
            findViewById<Button>(R.id.btnExplainerContinue).visibility = View.INVISIBLE
        } else {
            val nextLesson = currentLesson + 1
            // With currentLesson 4, the text names the title of lesson 5; if no row has that id,
            // findCourseTitle gives an empty string.
            explainText.text = "$doingWellText.\n$currentLessonLabel: \"${findCourseTitle(nextLesson)}\"."
        }
        
        // The layout is made visible before the slide-in, so the animation plays on a shown view.
        explainerLayout.visibility = View.VISIBLE
        YoYo.with(Techniques.SlideInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onEnd { animator -> ignoreAnimationEnd(animator) }
            .playOn(explainerLayout)
    }
    
    /**
     * Runs when the slide-out animation ends, so the panel disappears only after it has left the
     * screen.
     */
    private fun hideExplainer(animator: Animator) {
        explainerLayout.visibility = View.INVISIBLE
    }
    
    /**
     * Opens the clicked left course, or tells which lesson comes next if it is still locked
     */
    private fun onLeftCourseClick(view: View) {
        // Progress is read again from preferences on each tap, not from currentLesson.
        val currentId = when (level) {
            0 -> UserPrefs.getPreschoolers(this)
            1 -> UserPrefs.getPreschool(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }
        // The tag holds the lesson id that getView stored on this button or text view.
        val courseId = view.tag.toString().toInt()
        val nextId = currentId + 1
        
        // A lesson is open when its id is at most one past the last passed id. With currentId 3,
        // lessons 1 to 4 open and lesson 5 only shows a message naming lesson 4.
        if (courseId > nextId) {
            AppUtils.showMessage(this, "$currentLessonLabel: '${findCourseTitle(nextId)}'.", 110)
        } else {
            val intent = Intent(this, ReviewWordsForm::class.java)
            intent.addFlags(0x40000000)
            intent.putExtra("level", level)
            intent.putExtra("course_id", courseId)
            intent.putExtra("course_title", findCourseTitle(courseId))
            startActivity(intent)
        }
    }
    
    /**
     * Opens the clicked right course, or tells which lesson comes next if it is still locked
     */
    private fun onRightCourseClick(view: View) {
        // Same rule as onLeftCourseClick, applied to the right lesson of the row.
        val currentId = when (level) {
            0 -> UserPrefs.getPreschoolers(this)
            1 -> UserPrefs.getPreschool(this)
            2 -> UserPrefs.getVocabCourse(this)
            else -> 1
        }
        val courseId = view.tag.toString().toInt()
        val nextId = currentId + 1
        
        // Locked: the message names the next lesson instead of opening the tapped one.
        if (courseId > nextId) {
            AppUtils.showMessage(this, "$currentLessonLabel: '${findCourseTitle(nextId)}'.", 110)
        } else {
            val intent = Intent(this, ReviewWordsForm::class.java)
            intent.addFlags(0x40000000)
            intent.putExtra("level", level)
            intent.putExtra("course_id", courseId)
            intent.putExtra("course_title", findCourseTitle(courseId))
            startActivity(intent)
        }
    }
    
    private fun closeScreen() {
        finish()
    }
    
    /**
     * The back button and its surrounding layout both close the screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> closeScreen()
            R.id.btnCloseExplainer -> {
                // The panel slides down over 500 ms, and hideExplainer then makes it invisible.
                YoYo.with(Techniques.SlideOutDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(500)
                    .repeat(0)
                    .onEnd { animator -> hideExplainer(animator) }
                    .playOn(explainerLayout)
            }
            // lessonId is the tag set in showExplainer. The limit check is inclusive, so at level
            // 0 with currentLesson 20 the tag 21 still opens lesson 21.
            R.id.btnExplainerContinue -> {
                val lessonId = v.tag.toString().toInt()
                val lessonLimit = if (level == 0) 21 else 89
                
                if (lessonId <= lessonLimit) {
                    val intent = Intent(this, ReviewWordsForm::class.java)
                    intent.addFlags(0x40000000)
                    intent.putExtra("level", level)
                    intent.putExtra("course_id", lessonId)
                    intent.putExtra("course_title", findCourseTitle(lessonId))
                    startActivity(intent)
                }
            }
        }
    }
    
    override fun onBackPressed() {
        closeScreen()
    }
    
    /**
     * Runs after onCreate and again on return from ReviewWordsForm. It re-reads progress through
     * showExplainer, replays the slide-in and redraws the rows. On first launch, showExplainer
     * therefore runs twice.
     */
    override fun onResume() {
        super.onResume()
        
        // An exception anywhere in the refresh is swallowed, for example when the adapter was
        // never assigned.
        try {
            updateScore()
            showExplainer()
            adapter.notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
    }
    
    override fun onDestroy() {
        // The ad view is destroyed before super.onDestroy.
        adView?.destroy()
        super.onDestroy()
    }
    
    override fun onPause() {
        super.onPause()
    }
    
    
    /**
     * Custom adapter for vocabulary course list
     */
    private inner class CourseAdapter(
        context: Context,
        textViewResourceId: Int,
        private val items: ArrayList<CourseItem>
    ) : ArrayAdapter<CourseItem>(context, textViewResourceId, items) {
        
        /**
         * A recycled row keeps its ViewHolder in its tag, so the lookups and listeners are set up
         * only once per inflated row. Every per-item value below is rewritten on each bind.
         */
        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val holder: ViewHolder
            
            if (view == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.row_vocabmap, null)
                
                holder = ViewHolder()
                holder.leftBtn = view!!.findViewById(R.id.leftBtn)
                holder.rightBtn = view.findViewById(R.id.rightBtn)
                holder.leftBtn.setOnClickListener(leftClickListener)
                holder.rightBtn.setOnClickListener(rightClickListener)
                
                holder.leftText = view.findViewById(R.id.leftText)
                holder.rightText = view.findViewById(R.id.rightText)
                holder.leftText.setOnClickListener(leftClickListener)
                holder.rightText.setOnClickListener(rightClickListener)
                
                holder.leftArrow = view.findViewById(R.id.left_arrow)
                holder.rightArrow = view.findViewById(R.id.right_arrow)
                
                holder.leftSubtitle = view.findViewById(R.id.leftSubtitle)
                holder.rightSubtitle = view.findViewById(R.id.rightSubtitle)
                
                holder.relLeftText = view.findViewById(R.id.relLeftText)
                holder.relRightText = view.findViewById(R.id.relRightText)
                
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }
            
            val item = items[pos]
            
            // Status 1 and 2 pick a row background; other status values leave the current
            // background as it is.
            val relRowContent = view!!.findViewById<RelativeLayout>(R.id.relRowContent)
            if (item.status == 1) {
                relRowContent?.setBackgroundResource(R.drawable.abcmap01)
            } else if (item.status == 2) {
                relRowContent?.setBackgroundResource(R.drawable.abcmap02)
            }
            
            holder.leftText.text = item.leftText
            holder.rightText.text = item.rightText
            
            // Subtitles come from the translation map under keys "l_" or "r_" followed by the
            // language code; a missing key yields null.
            holder.leftSubtitle.text = item.translation["l_$language"]
            holder.rightSubtitle.text = item.translation["r_$language"]
            
            // The click listeners read these tags, so the tags must be refreshed on each bind of a
            // recycled row.
            holder.leftBtn.tag = item.leftId
            holder.rightBtn.tag = item.rightId
            holder.leftText.tag = item.leftId
            holder.rightText.tag = item.rightId
            
            holder.leftText.typeface = typeface
            holder.rightText.typeface = typeface
            
            AppUtils.loadImage(this@VocabMapForm, holder.leftBtn, item.leftImage, 120, 120)
            AppUtils.loadImage(this@VocabMapForm, holder.rightBtn, item.rightImage, 120, 120)
            
            // The plain background is reset first; the passed background then replaces it for ids
            // up to currentLesson. With currentLesson 4, ids 1 to 4 show as passed.
            holder.relLeftText.setBackgroundResource(R.drawable.vocab_course_item_bgr)
            holder.relRightText.setBackgroundResource(R.drawable.vocab_course_item_bgr)
            
            if (item.leftId <= currentLesson) {
                holder.relLeftText.setBackgroundResource(R.drawable.vocab_course_passed_item_bgr)
            }
            if (item.rightId <= currentLesson) {
                holder.relRightText.setBackgroundResource(R.drawable.vocab_course_passed_item_bgr)
            }
            
            // Visibility is reset first, because a recycled row may carry the hidden state of an
            // earlier item. A text containing "_" marks an empty slot, and its button and label
            // are hidden.
            holder.leftBtn.visibility = View.VISIBLE
            holder.relLeftText.visibility = View.VISIBLE
            if (item.leftText.contains("_", true)) {
                holder.leftBtn.visibility = View.INVISIBLE
                holder.relLeftText.visibility = View.INVISIBLE
            }
            
            holder.rightBtn.visibility = View.VISIBLE
            holder.relRightText.visibility = View.VISIBLE
            if (item.rightText.contains("_", true)) {
                holder.rightBtn.visibility = View.INVISIBLE
                holder.relRightText.visibility = View.INVISIBLE
            }
            
            // The arrow marks only the next lesson, currentLesson + 1, and only for ids below 89.
            // With currentLesson 4, the slot with id 5 shows it.
            holder.leftArrow.visibility = View.INVISIBLE
            if (item.leftId == currentLesson + 1 && item.leftId < 89) {
                holder.leftArrow.visibility = View.VISIBLE
                AppUtils.loadImage(this@VocabMapForm, holder.leftArrow, R.drawable.right_arrow, 100, 100)
            }
            
            holder.rightArrow.visibility = View.INVISIBLE
            if (item.rightId == currentLesson + 1 && item.rightId < 89) {
                holder.rightArrow.visibility = View.VISIBLE
                AppUtils.loadImage(this@VocabMapForm, holder.rightArrow, R.drawable.left_arrow, 100, 100)
            }
            
            // For "en", the subtitle is removed with GONE, so it takes no space in the row.
            holder.leftSubtitle.visibility = View.VISIBLE
            if (language == "en") {
                holder.leftSubtitle.visibility = View.GONE
            }
            
            holder.rightSubtitle.visibility = View.VISIBLE
            if (language == "en") {
                holder.rightSubtitle.visibility = View.GONE
            }
            
            return view
        }
    }
    
    /**
     * Find course title by course ID
     */
    private fun findCourseTitle(courseId: Int): String {
        // Rows are scanned in order, the left id before the right one. The first match wins, and
        // an empty string is returned when no row holds the id.
        for (item in courses) {
            if (item.leftId == courseId) {
                return item.leftText
            } else if (item.rightId == courseId) {
                return item.rightText
            }
        }
        return ""
    }
    
    /**
     * Update score display
     */
    private fun updateScore() {
        // Also called from onResume, so score changes made in another screen show on return.
        findViewById<TextView>(R.id.score).text = UserPrefs.getScore(this).toString()
    }
    
    /**
     * Load banner ad
     */
    private fun loadBannerAd() {
        // The view is created in code and added to the container before the size is set and the ad
        // is loaded. The listener shows the view on success and hides it on failure.
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
                
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }
    
    /**
     * Load localized strings from file
     */
    private fun loadLocalizedStrings() {
        // Keys and defaults are paired by index, and the result is read back by position 0 to 9.
        // Adding or reordering an entry means changing all three places together.
        val defaultKeys = arrayListOf("vocab", "easy", "hard", "preschool", "hello", "first_lesson", "doing_well", "current_lesson", "amazing", "completed_all")
        val defaultValues = arrayListOf("Vocab", "Easy", "Hard", "Preschool", "Hello!", "Let's learn the first lesson", "You're doing well", "Your current lesson", "Amazing", "You have completed all lessons")
        
        val strings = AppUtils.loadLocalizedStrings(this, "localization/vocab_map_form.txt", language, defaultKeys, defaultValues)
        
        title = strings[0]
        easyLabel = strings[1]
        hardLabel = strings[2]
        preschoolLabel = strings[3]
        greeting = strings[4]
        firstLessonText = strings[5]
        doingWellText = strings[6]
        currentLessonLabel = strings[7]
        amazingText = strings[8]
        completedAllText = strings[9]
    }
    
    /**
     * Helper function to ignore animation end callback
     */
    private fun ignoreAnimationEnd(animator: Animator) {
        // Animation end handler
    }
    
    /**
     * Course list item
     */
    class CourseItem(
        val leftId: Int,
        val rightId: Int,
        val leftText: String,
        val rightText: String,
        val leftImage: String,
        val rightImage: String,
        val status: Int,
        val translation: HashMap<String, String>
    )
    
    /**
     * ViewHolder pattern for efficient list scrolling
     */
    private class ViewHolder {
        /**
         * Views of one inflated row, found once and reused whenever the list recycles that row.
         */
        lateinit var leftBtn: ImageButton
        lateinit var rightBtn: ImageButton
        lateinit var leftText: TextView
        lateinit var rightText: TextView
        lateinit var leftArrow: ImageView
        lateinit var rightArrow: ImageView
        lateinit var leftSubtitle: TextView
        lateinit var rightSubtitle: TextView
        lateinit var relLeftText: RelativeLayout
        lateinit var relRightText: RelativeLayout
    }
}
