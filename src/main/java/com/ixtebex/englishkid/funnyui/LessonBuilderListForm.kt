/*
 * Shows the sentence-builder lessons as a scrolling list read from a bundled text asset, colours
 * each row by where it sits relative to the stored progress id, and opens the builder screen for
 * any unlocked lesson. onCreate reads the progress id, parses the asset into lessons, may append a
 * "Coming soon" row, binds the adapter, scrolls near the next lesson and picks the welcome or list
 * page of the flipper. The adapter reads currentLessonId each time it draws a row, so onResume
 * reloads that id and calls notifyDataSetChanged to recolour rows after a lesson is finished. A
 * banner ad is requested only when the hide-ads preference is 0.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.rate.AppUtils
import ads.rate.ProgressDatabase
import ads.rate.ImageLoader
import ads.rate.UserPrefs
import ads.rate.UserVar
import java.io.BufferedReader
import java.io.InputStreamReader

class LessonBuilderListForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var lessonList: ListView
    /**
     * Filled by loadLessons and handed to the adapter as its backing list, so rows appended later
     * appear once the adapter is notified.
     */
    private var lessons: ArrayList<ReadingItem>? = null
    private var adapter: LessonAdapter? = null
    /**
     * Stored id of the last finished lesson; the next lesson is this value plus one, so a stored 4
     * makes lesson 5 current, 1 to 4 past and 6 onward future.
     */
    private var currentLessonId = 0
    private var adView: AdView? = null
    /**
     * Child 0 is the welcome page and child 1 is the lesson list.
     */
    private lateinit var viewFlipper: ViewFlipper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_lesson_builder_list)
        AppUtils.setupActivity(this)
        window.statusBarColor = Color.parseColor("#8862F1")

        // Fetch current lesson id
        val db: ProgressDatabase? = AppUtils.getProgressDatabase()
        // The !! throws when the database or the stored value is null, and this read in onCreate
        // sits outside any try block.
        currentLessonId = AppUtils.toInt(db?.getUserVarValue(UserVar.LESSON_BUILDER_ID)!!)

        // Assign event
        findViewById<View>(R.id.relBack).setOnClickListener(this)
        findViewById<View>(R.id.imgBack).setOnClickListener(this)
        findViewById<View>(R.id.btnStart).setOnClickListener(this)
        viewFlipper = findViewById(R.id.viewFlipper)
        lessonList = findViewById(R.id.lstList)

        // Load Lessons
        loadLessons()

        // Append Coming Soon
        appendComingSoonItem()
        setupAdapter()
        lessonList.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            // Fetch the clicked item data
            val lesson: ReadingItem = lessonList.getItemAtPosition(position) as ReadingItem

            // Goto that lesson 
            if(lesson.getReadingId().toInt() > 0 && lesson.getReadingId().toInt() <= (currentLessonId + 1)){
                startSentenceBuilder(lesson)
            }
        }

        // Scroll to Next Lesson
        scrollToNextLesson()

        // Show the introduction screen if need to
        val db2: ProgressDatabase? = AppUtils.getProgressDatabase()
        val is_lesson_builder_welcome_read = db2?.getUserVarValue(UserVar.LESSON_BUILDER_WELCOME_PAGE)
        // A null value leaves the flipper on the list page, because String?.equals returns false
        // for a null receiver; only an empty stored value shows the welcome page.
        if (is_lesson_builder_welcome_read.equals("", true)) {
            viewFlipper.displayedChild = 0 // Welcom page
        } else {
            viewFlipper.displayedChild = 1 // List page
        }

        // Load Ad
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Update current lesson
            val db: ProgressDatabase? = AppUtils.getProgressDatabase()
            // onResume also runs right after onCreate, so this repeats the read; any exception,
            // including the null assertion, is swallowed and the list keeps its previous
            // colouring.
            currentLessonId = AppUtils.toInt(db?.getUserVarValue(UserVar.LESSON_BUILDER_ID)!!)

            // Append Coming Soon
            appendComingSoonItem()
            adapter!!.notifyDataSetChanged()
        } catch (ignored: Exception) {
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.relBack,
            R.id.imgBack -> {
                finish()
            }
            R.id.btnStart -> {
                val db: ProgressDatabase? = AppUtils.getProgressDatabase()
                // Storing "1" makes the onCreate check pick the list page on later visits.
                db?.upsertUserVar(UserVar.LESSON_BUILDER_WELCOME_PAGE, "1")
                viewFlipper.displayedChild = 1
            }
        }
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Builds a banner in code and adds it to the container; the listener shows it once an ad loads
     * and hides it on failure. NoClassDefFoundError is caught on its own because it is an Error,
     * not an Exception.
     */
    private fun loadAd() {
        try {
            val adViewContainer = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE
            adViewContainer.addView(adView)
            val request: AdRequest = AdRequest.Builder().build()
            // The size is set before loadAd, since an AdView needs its size before it loads.
            adView!!.adSize = AppUtils.getAdSize(this)
            adView!!.loadAd(request)
        } catch (ignored: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (ignored: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }

    private fun setupAdapter() {
        adapter = LessonAdapter(this, R.layout.row_lesson_builder, lessons!!)
        lessonList.adapter = adapter
    }

    /**
     * Each non-blank line that does not start with "//" is split on '|' into id and title, so
     * "3|At the park" becomes ReadingItem("3", "At the park"). A line with fewer than two fields
     * throws, and the catch ends reading with the lessons parsed so far kept.
     */
    private fun loadLessons() {
        // Populate the reading list
        try {
            lessons = ArrayList()
            val assetManager = assets
            val inputStream = assetManager.open("sentence_builder/lesson_builder_list.txt")
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            var line = bufferedReader.readLine()
            var isComment: Boolean
            while (line != null) {
                isComment = line.trim().startsWith("//")
                if (!isComment && line.trim().length > 0) {
                    val values: List<String> = line.split('|')
                    lessons?.add(ReadingItem(values[0], values[1]))
                }
                line = bufferedReader.readLine()
            }
            bufferedReader.close()
            inputStream.close()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Finds the first row whose id is the next lesson and selects three rows above it, clamped at
     * 0. Next lesson at index 7 gives position 4, and index 1 gives 0. If no row matches, nothing
     * scrolls.
     */
    private fun scrollToNextLesson() {
        // Scroll to the next lesson
        for (i in lessons!!.indices) {
            if (lessons!![i].getReadingId().toInt() == currentLessonId + 1) {
                val position = ((i - 3).let { if (it > 0) it else 0 })
                lessonList.setSelection(position)
                break
            }
        }
    }

    private fun appendComingSoonItem() {
        // Append Coming Soon item
        if (currentLessonId == lessons!![lessons!!.size - 1].getReadingId().toInt()) {
            if (!lessons!!.contains(ReadingItem("0", "Coming soon"))) {
                lessons?.add(ReadingItem("0", "Coming soon"))
            }
        }
    }

    /**
     * The parent layout params must be MarginLayoutParams or the cast throws; 12dp top margin and
     * 142dp height give the image room in the current row.
     */
    private fun expandView(e: View) {
        val params = e.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = AppUtils.dpToPx(this, 12)
        params.height = AppUtils.dpToPx(this, 142)
        e.layoutParams = params
    }

    /**
     * Zero height hides the image while keeping it visible to Glide, so a later expandView can
     * show it again.
     */
    private fun collapseView(e: View) {
        val params = e.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = 0
        params.height = 0
        e.layoutParams = params
    }

    private fun startSentenceBuilder(lesson: ReadingItem) {
        // Start Sentence Builder Form
        val intent = Intent(this, SentenceBuilderForm::class.java)
        // SentenceBuilderForm receives the lesson id as an Int under "course_id" and the title
        // under "course_title".
        intent.putExtra("course_id", lesson.getReadingId().toInt())
        intent.putExtra("course_title", lesson.getTitle())
        startActivity(intent)
    }

    /**
     * Recycles row views by keeping a ContentViewHolder in each view's tag; because recycled rows
     * keep earlier colours and sizes, every branch below sets style explicitly.
     */
    private inner class LessonAdapter(context: Context, resource: Int, private val items: ArrayList<ReadingItem>) :
        ArrayAdapter<ReadingItem>(context, resource, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val view: View
            val viewHolder: ContentViewHolder
            if (convertView == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.row_lesson_builder, null)

                // Initiate ViewHolder
                viewHolder = ContentViewHolder()
                viewHolder.container = convertView!!.findViewById(R.id.relContainer)
                viewHolder.titleView = convertView.findViewById(R.id.txtTitle)
                viewHolder.imageView = convertView.findViewById(R.id.imgImage)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ContentViewHolder
            }
            view = convertView

            // Assign data for each view            
            val p = this.items[position]
            viewHolder.titleView?.text = p.getTitle()
            // Id 0 marks the "Coming soon" row, which gets no image.
            if (p.getReadingId().toInt() == 0) { // Coming soon
                viewHolder.titleView!!.setTextColor(Color.parseColor("#D8D8D9"))
                viewHolder.titleView!!.setTypeface(null, Typeface.NORMAL)
                viewHolder.container!!.setBackgroundColor(Color.parseColor("#FFFFFF"))
                collapseView(viewHolder.imageView!!)
            } else {
                // Grey
                viewHolder.titleView!!.setTextColor(Color.parseColor("#DAEEF1"))
                viewHolder.titleView!!.setTypeface(null, Typeface.NORMAL)
                viewHolder.container!!.setBackgroundColor(Color.parseColor("#FFFFFF"))
                collapseView(viewHolder.imageView!!)

                // Current
                if (p.getReadingId().toInt() == currentLessonId + 1) {
                    viewHolder.titleView!!.setTextColor(Color.parseColor("#C13AF8"))
                    viewHolder.titleView!!.setTypeface(null, Typeface.BOLD)
                    viewHolder.container!!.setBackgroundColor(Color.parseColor("#F5E0FC"))
                    expandView(viewHolder.imageView!!)

                    // Load Image
                    val imageUrl = "https://lessons.example/sentences_builder_e4k/" + p.getReadingId() + ".png"
                    // Glide sends the given User-Agent header with this request.
                    val glideUrl: GlideUrl = GlideUrl(
                        imageUrl,
                        LazyHeaders.Builder()
                            .addHeader("User-Agent", "Mozilla/5.0")
                            .build()
                    )
                    // The placeholder shows while loading and on error, and override limits the
                    // decoded size to 300 by 170 pixels.
                    ImageLoader.with(this@LessonBuilderListForm)
                        .load(glideUrl)
                        .listener(ImageLoadListener(viewHolder))
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.loading)
                                .override(300, 170)
                        )
                        .into(viewHolder.imageView!!)
                } else if (p.getReadingId().toInt() > currentLessonId + 1) { // Future
                    viewHolder.titleView!!.setTextColor(Color.parseColor("#DAEEF1"))
                    viewHolder.titleView!!.setTypeface(null, Typeface.NORMAL)
                } else if (p.getReadingId().toInt() < currentLessonId + 1) { // Past
                    viewHolder.titleView!!.setTextColor(Color.parseColor("#FFFFFF"))
                    viewHolder.titleView!!.setTypeface(null, Typeface.NORMAL)
                    viewHolder.container!!.setBackgroundColor(Color.parseColor("#0FC84D"))
                }
            }
            return view
        }

        /**
         * Returning false from both callbacks lets Glide go on to set the drawable or the error
         * placeholder itself.
         */
        private inner class ImageLoadListener(private val holder: ContentViewHolder) : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // After success
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                // After failed
                collapseView(holder.imageView!!)
                return false
            }
        }
    }

    /**
     * Filled once when a row is inflated and reused through the view's tag, avoiding repeated
     * findViewById calls.
     */
    private class ContentViewHolder {
        var container: RelativeLayout? = null
        var titleView: TextView? = null
        var imageView: ImageView? = null
    }
}
