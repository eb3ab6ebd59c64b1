/*
 * Lists a fixed set of maths lessons with an icon, title and subtitle, shows the user's stored
 * score, and starts the matching exercise screen when a row is tapped. buildLessons fills the list
 * that MathsFormAdapter renders. A tap turns the row position back into its MathsLesson, and
 * openLesson uses that lesson's id, not its position, to decide which screen opens and with which
 * extras. The score label is filled in onCreate and again in onResume, so a score earned in an
 * exercise shows after returning. A banner ad is loaded unless UserPrefs reports ads hidden.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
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

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class MathsForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Loaded when the activity object is constructed and shared by every row the adapter binds,
     * rather than fetched for each row.
     */
    private val fontTypeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private var listView: ListView? = null
    private var lessons: ArrayList<MathsLesson>? = null
    private var selectedLesson: MathsLesson? = null
    private var adView: AdView? = null
    private var adapter: MathsFormAdapter? = null
    /**
     * Holds the player created for the number course sound; a new one is assigned each time that
     * lesson is opened.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Describes one menu row: id is the key openLesson switches on, and imageName is the base file
     * name of the row's icon asset.
     */
    class MathsLesson {
        val id: Int
        val title: String
        val subtitle: String
        val imageName: String

        constructor(id: Int, title: String, subtitle: String, imageName: String) {
            this.id = id
            this.title = title
            this.subtitle = subtitle
            this.imageName = imageName
        }
    }

    /**
     * Inflates row_maths only when no recycled row is given, then looks up the child views on
     * every call, since no holder is kept.
     */
    private inner class MathsFormAdapter(context: Context, layout: Int, data: ArrayList<MathsLesson>) : ArrayAdapter<MathsLesson?>(context, layout, data) {
        private val items: ArrayList<MathsLesson>
        override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View? {
            var row = recycledView
            if (row == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                row = inflater.inflate(R.layout.row_maths, null)
            }
            val lesson = items[position]
            // White is set on every bind so a reused row always starts from the same background.
            row?.findViewById<View>(R.id.relContainer)?.setBackgroundColor(Color.WHITE)
            val imgview = row!!.findViewById<View>(R.id.icon) as ImageView
            val txtname = row.findViewById<View>(R.id.txtTitle) as TextView
            val txttitle = row.findViewById<View>(R.id.txtSubtitle) as TextView
            txtname.text = lesson.title
            txtname.typeface = fontTypeface
            txttitle.text = lesson.subtitle
            txttitle.typeface = fontTypeface
            ImageLoader.with(this@MathsForm).load(Uri.parse("file:///android_asset/images/vocab/" + lesson.imageName + ".png")).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(100, 100)).into(imgview)
            return row
        }

        init {
            this.items = data
        }
    }

    private fun closeForm() {
        finish()
    }

    /**
     * List order is display order and differs from id order: id 13 comes first and ids 4 to 7 are
     * not used, so openLesson must stay keyed by id, not position.
     */
    private fun buildLessons() {
        lessons = ArrayList()
        lessons!!.add(MathsLesson(13, "NUMBER COURSE", "Learn to recognize numbers from 0 to 20", "number_course"))
        lessons!!.add(MathsLesson(1, "Counting - Level 1", "Kindergarten Math", "maths_count_one_2"))
        lessons!!.add(MathsLesson(2, "Counting - Level 2", "Kindergarten Math", "maths_count_two_2"))
        lessons!!.add(MathsLesson(3, "Counting - Level 3", "Kindergarten Math", "maths_count_three_2"))
        lessons!!.add(MathsLesson(8, "Calculating - Level 1", "Addition and subtraction", "maths_calculating_1"))
        lessons!!.add(MathsLesson(9, "Multiplication Tables", "1 to 20", "maths_multi_tables"))
        lessons!!.add(MathsLesson(10, "Calculating - Level 2", "Multiplication 1 - 5", "maths_calculating_2"))
        lessons!!.add(MathsLesson(11, "Calculating - Level 3", "Multiplication 1 - 10", "maths_calculating_3"))
        lessons!!.add(MathsLesson(12, "Calculating - Level 4", "Multiplication 1 - 20", "maths_calculating_4"))
    }

    /**
     * The banner is shown up front and hidden if loading fails. A NoClassDefFoundError is caught
     * separately because it is not an Exception.
     */
    private fun loadAds() {
        try {
            val adContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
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
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }

    private fun setupAdapter() {
        try {
            adapter = MathsFormAdapter(this, R.layout.row_maths, lessons!!)
            listView!!.adapter = adapter
        } catch (e: Exception) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_maths)
        AppUtils.setupActivity(this)
        val title = findViewById<View>(R.id.form_title) as TextView
        val tf = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        title.typeface = tf
        // With the as? cast, onCreate skips the font when R.id.score is absent or not a TextView;
        // updateScore below uses a plain cast on the same id.
        val scoreLabel = findViewById<View>(R.id.score) as? TextView
        if (scoreLabel != null) {
            scoreLabel.typeface = fontTypeface
        }
        val backButton = findViewById<View>(R.id.backbutton) as ImageButton
        backButton.setOnClickListener(this)
        val backPanel = findViewById<View>(R.id.relBack) as RelativeLayout
        backPanel.setOnClickListener(this)
        listView = findViewById<View>(R.id.lstList) as ListView
        listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long -> handleItemClick(parent, view, position, id) }
        buildLessons()
        setupAdapter()
        updateScore()
        if (UserPrefs.getHideAds(this) == 0) {
            loadAds()
        }
    }

    public override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        try {
            // Refreshes the score on return from an exercise; a thrown Exception is swallowed so
            // the resume continues.
            updateScore()
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> closeForm()
            R.id.relBack -> closeForm()
        }
    }

    private fun handleItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // getItemAtPosition returns the adapter entry for the tapped row, so a tap on the first
        // row yields the lesson with id 13.
        selectedLesson = listView!!.getItemAtPosition(position) as MathsLesson
        openLesson()
    }

    /**
     * Dispatches on lesson id: ids 1 to 3 open MathsCountingForm with level equal to the id, and 8
     * opens MathsCalculatingForm at level 1. Id 9 opens MultiplicationTablesForm with no extras,
     * and 10, 11 and 12 open MultiplicationTestForm with max_value 5, 10 and 20. Id 13 plays the
     * number_course sound and then opens NumberMapForm. Any other id, or no selection, does
     * nothing.
     */
    private fun openLesson() {
        if (selectedLesson == null) return
        when (selectedLesson!!.id) {
            1 -> {
                val intent = Intent(this@MathsForm, MathsCountingForm::class.java)
                intent.putExtra("level", 1)
                this@MathsForm.startActivity(intent)
            }
            2 -> {
                val intent2 = Intent(this@MathsForm, MathsCountingForm::class.java)
                intent2.putExtra("level", 2)
                this@MathsForm.startActivity(intent2)
            }
            3 -> {
                val intent3 = Intent(this@MathsForm, MathsCountingForm::class.java)
                intent3.putExtra("level", 3)
                this@MathsForm.startActivity(intent3)
            }
            8 -> {
                val intent4 = Intent(this@MathsForm, MathsCalculatingForm::class.java)
                intent4.putExtra("level", 1)
                this@MathsForm.startActivity(intent4)
            }
            9 -> {
                val intentMT = Intent(this@MathsForm, MultiplicationTablesForm::class.java)
                this@MathsForm.startActivity(intentMT)
            }
            10 -> {
                val intentCL2 = Intent(this@MathsForm, MultiplicationTestForm::class.java)
                intentCL2.putExtra("max_value", 5)
                this@MathsForm.startActivity(intentCL2)
            }
            11 -> {
                val intentCL3 = Intent(this@MathsForm, MultiplicationTestForm::class.java)
                intentCL3.putExtra("max_value", 10)
                this@MathsForm.startActivity(intentCL3)
            }
            12 -> {
                val intentCL4 = Intent(this@MathsForm, MultiplicationTestForm::class.java)
                intentCL4.putExtra("max_value", 20)
                this@MathsForm.startActivity(intentCL4)
            }
            13 -> {
                // The sound is started before the next screen is launched, and the player stays in
                // the mediaPlayer field after NumberMapForm starts.
                mediaPlayer = MediaPlayer()
                AppUtils.playAudio(this, "number_course", "sys_audios", mediaPlayer!!)
                val intentNC = Intent(this@MathsForm, NumberMapForm::class.java)
                this@MathsForm.startActivity(intentNC)
            }
        }
    }

    /**
     * Reads the stored score and shows its string form; called from onCreate and onResume.
     */
    private fun updateScore() {
        val scoreLabel = findViewById<View>(R.id.score) as TextView
        scoreLabel.text = UserPrefs.getScore(this).toString()
    }

    override fun onBackPressed() {
        closeForm()
    }
}
