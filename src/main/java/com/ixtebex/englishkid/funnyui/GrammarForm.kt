/*
 * Shows a list of grammar lessons read from a text asset and opens a detail screen for the lesson
 * the user taps. onCreate sets up the title and back handlers, then fills lessons with loadLessons
 * and wraps them in LessonAdapter through bindAdapter; that order matters, because bindAdapter
 * needs lessons to be set. The langId read from UserPrefs picks which localized subtitle each
 * lesson keeps. It also decides whether rows show that subtitle and whether it replaces the title
 * passed to GrammarDetailForm. A banner ad is added only when the hide-ads preference is 0.
 */
package com.ixtebex.englishkid.funnyui

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtebex.englishkid.R
import java.io.BufferedReader
import java.io.InputStreamReader

class GrammarForm : AppCompatActivity(), View.OnClickListener {
    /**
     * One typeface instance shared by every row LessonAdapter draws, so rows don't load the font
     * again.
     */
    private val _typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private var langId: String = ""
    /**
     * Stays null until loadLessons runs. If parsing stops partway, it keeps the lessons added
     * before the failure.
     */
    private var lessons: ArrayList<GrammarLesson>? = null
    private var listView: ListView? = null
    private var adView: AdView? = null
    private var lessonAdapter: LessonAdapter? = null
    /**
     * Set by onLessonClicked and read right after by openLessonDetail.
     */
    private var selectedLesson: GrammarLesson? = null

    /**
     * For sub-lessons, title and subtitle carry a four-space indent added in loadLessons.
     */
    class GrammarLesson(val grammarId: String, val title: String, val subtitle: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_grammar)
        AppUtils.setupActivity(this)
        this.langId = UserPrefs.getLanguage(this)
        this.findViewById<TextView>(R.id.form_title).setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        this.findViewById<TextView>(R.id.form_title).setText(AppUtils.getGrammarTitle(langId))
        this.findViewById<LinearLayout>(R.id.relScore).visibility = View.INVISIBLE
        this.findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        this.findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        this.listView = this.findViewById<ListView>(R.id.lstList)
        //for lessons
        this.listView!!.setOnItemClickListener { adapterView, view, i, l ->
            this@GrammarForm.onLessonClicked(adapterView, view, i, l)
        }
        /**
         * If loadLessons fails before creating the list, bindAdapter's lessons!! throws inside its
         * try, and the list is left with no adapter.
         */
        this.loadLessons()
        this.bindAdapter()
        if (UserPrefs.getHideAds(this) == 0) {
            this.initAd()
        }
    }

    override fun onBackPressed() {
        this.finishForm()
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.backbutton || id == R.id.relBack) {
            this.finishForm()
        }
    }

    private fun finishForm() {
        this.finish()
    }

    override fun onDestroy() {
        // Releases the banner before the activity is torn down; does nothing when no ad was
        // created.
        adView?.destroy()
        super.onDestroy()
    }

    private fun initAd() {
        try {
            val adContainer = this.findViewById<LinearLayout>(R.id.adViewContainerMain)
            this.adView = AdView(this)
            this.adView!!.adUnitId = AppUtils.getAdUnitId()
            this.adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            // Shown before loading; the listener hides it again on failure and shows it on
            // success.
            this.adView!!.visibility = View.VISIBLE
            adContainer.addView(this.adView)
            val adRequest = AdRequest.Builder()
                    .build()
            // The size is set before loadAd, because the AdView must have a size when the request
            // starts.
            this.adView!!.adSize = AppUtils.getAdSize(this)
            this.adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            this.adView?.visibility = View.GONE
        } catch (ex: Exception) {
            this.adView?.visibility = View.GONE
        }
    }

    private fun bindAdapter() {
        try {
            this.lessonAdapter = LessonAdapter(this, R.layout.row_grammar_lesson, this.lessons!!)
            this.listView!!.adapter = this.lessonAdapter
        } catch (ignored: Exception) {
        }
    }

    // Each line: id|title|lang=subtitle^lang=subtitle...
    private fun loadLessons() {
        // A line with fewer than three '|' fields throws here, which ends the whole load but keeps
        // the earlier lessons.
        try {
            this.lessons = ArrayList()
            val inputStream = this.assets.open("grammar_en/_grammar_list.txt")
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var strLine = bufferedReader.readLine()
            while (strLine != null) {
                // Blank lines and lines starting with // after trimming are skipped.
                if (!strLine.trim().startsWith("//") && strLine.trim().length > 0) {
                    val lineContent = strLine.split('|')
                    val id = lineContent[0]
                    var headingTitle = lineContent[1]
                    var subHeading = ""
                    // Example: with langId "es", the field "fr=Les verbes^es=Los verbos" gives
                    // subtitle "Los verbos". Keys are trimmed and compared ignoring case. No match
                    // leaves the subtitle empty, and a matching key with no '=' throws.
                    val subHeadings = lineContent[2].split("^")
                    for (item in subHeadings) {
                        val d = item.split("=")
                        if (d[0].trim().equals(this.langId, ignoreCase = true)) {
                            subHeading = d[1].trim()
                            break
                        }
                    }
                    // Ids with an underscore, such as "3_1", count as sub-lessons and are indented
                    // by four spaces in both title and subtitle.
                    if (id.contains("_")) {
                        headingTitle = "    " + lineContent[1]
                        subHeading = "    $subHeading"
                    }
                    this.lessons?.add(GrammarLesson(id, headingTitle, subHeading))
                }
                strLine = bufferedReader.readLine()
            }
            bufferedReader.close()
            inputStream.close()
        } catch (ignored: Exception) {
        }
    }

    private fun onLessonClicked(adapter: AdapterView<*>, view: View, i: Int, l: Long) {
        this.selectedLesson = this.listView!!.getItemAtPosition(i) as GrammarLesson
        this.openLessonDetail()
    }

    private fun openLessonDetail() {
        if (this.selectedLesson == null) {
            return
        }
        // Returns without opening anything when the id is a substring of "4", for example "4".
        if ("4".contains(this.selectedLesson!!.grammarId)) {
            return
        }
        val intent = Intent(this, GrammarDetailForm::class.java)
        intent.putExtra("grammar_id", this.selectedLesson!!.grammarId)
        // Sends the title unless langId is a subtitle language, in which case it sends the
        // localized subtitle, indent included.
        var subHeading = this.selectedLesson!!.title
        if (AppUtils.getSubtitleLanguages().contains(this.langId))
            subHeading = this.selectedLesson!!.subtitle
        intent.putExtra("grammar_title", subHeading)
        this.startActivity(intent)
    }

    private inner class LessonAdapter(context: Context, layoutResourceId: Int, private val items: ArrayList<GrammarLesson>) : ArrayAdapter<GrammarLesson>(context, layoutResourceId, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            // Inflates only when no recycled row is given; otherwise the old row is rebound.
            if (view == null) {
                val vi = this@GrammarForm.getSystemService("layout_inflater") as LayoutInflater
                view = vi.inflate(R.layout.row_grammar_lesson, null)
            }
            val lesson = this.items[position]

            // Colors are set again on every bind, because a recycled row may come from any
            // position.
            view?.findViewById<View>(R.id.relContainer)?.setBackgroundColor(Color.WHITE)
            view!!.findViewById<View>(R.id.lineBottom).setBackgroundColor(Color.parseColor("#DFECEC"))

            val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
            txtTitle.text = lesson.title
            txtTitle.setTextColor(Color.rgb(80, 82, 82))
            txtTitle.setTypeface(this@GrammarForm._typeface)

            val txtDescription = view.findViewById<TextView>(R.id.txtSubtitle)
            txtDescription.setText(lesson.subtitle)
            // Hidden by default on each bind, so a recycled row never keeps an earlier visibility;
            // shown only for subtitle languages.
            txtDescription.visibility = View.GONE

            if (AppUtils.getSubtitleLanguages().contains(this@GrammarForm.langId))
                txtDescription.visibility = View.VISIBLE

            return view
        }
    }
}
