/*
 * Shows the library menu as a list of two-tile rows, each tile opening a different lesson screen.
 * onCreate builds a fixed list of eight LibraryItem entries, folds them pairwise into PairedItem
 * rows and hands those rows to LibraryAdapter. The adapter writes each tile's library id into its
 * view tags, and the shared left and right click listeners read that tag back and pass it to
 * openLibraryItem, which picks the target activity. A banner ad is created only when the hide-ads
 * preference is 0, and the score text is re-read on every resume.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import app.lesson.model.LibraryItem
import app.lesson.model.PairedItem
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Acts as its own click listener for the back button and the area around it; the list tiles use
 * the separate listeners declared further down instead.
 */
class LibraryForm : AppCompatActivity(), View.OnClickListener {
    private val typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

    private var listView: ListView? = null
    private var adView: AdView? = null
    private var adapter: LibraryAdapter? = null

    /**
     * The flat list of menu entries, rebuilt on each onCreate and then only read to build rows.
     */
    private lateinit var libData: ArrayList<LibraryItem>
    /**
     * One PairedItem per list row, holding a left entry and an optional right entry; null until
     * buildLibraryItems runs.
     */
    private var rows: ArrayList<PairedItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_library)
        AppUtils.setupActivity(this)

        val txtTitle = findViewById<TextView>(R.id.form_title)
        txtTitle.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        val btnBack = findViewById<ImageButton>(R.id.backbutton)
        btnBack.setOnClickListener(this)

        val relClose = findViewById<RelativeLayout>(R.id.relBack)
        relClose.setOnClickListener(this)

        listView = findViewById<View>(R.id.lstList) as ListView

        // The order matters: setupAdapter dereferences rows with !!, so calling it first would
        // throw, and its catch would leave the list empty.
        buildLibraryItems()
        setupAdapter()

        // Any value other than 0 skips creating the AdView, so adView stays null and the safe call
        // in onDestroy does nothing.
        val isHideAds = UserPrefs.getHideAds(this)
        if (isHideAds == 0) {
            loadAd()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, so the score is re-read from UserPrefs after
        // returning from a lesson screen; a failure is swallowed and leaves the previous text.
        try {

            updateScore();
        } catch (ex: Exception) {
        }
    }

    private fun closeForm() {
        finish()
    }

    private fun setupAdapter() {
        try {
            // The adapter takes the same rows list built above, so its row count equals rows.size
            // (four for the eight entries).
            adapter = LibraryAdapter(this, R.layout.row_library, rows!!)
            listView?.setAdapter(adapter)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // The ad view is released before the activity's own teardown; it is null when ads were
        // hidden.
        adView?.destroy()
        super.onDestroy()
    }

    private fun loadAd() {
        try {
            val adContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            // The local val shadows the mutable field so the following calls work on a non-null
            // reference without repeated null checks.
            val adView = adView ?: return
            adView.setAdUnitId(AppUtils.getAdUnitId())
            adView.setAdListener(object : AdListener() {
                // ad loaded
                override fun onAdLoaded() {
                    // Both callbacks go through the field rather than the local, which refers to
                    // the same AdView created above.
                    this@LibraryForm.adView!!.setVisibility(View.VISIBLE)
                }

                // ad failed to load
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@LibraryForm.adView!!.setVisibility(View.GONE)
                }
            })
            adView.setVisibility(View.VISIBLE)
            adContainer.addView(adView)
            // build an empty ad request and load it
            val adRequest: AdRequest = AdRequest.Builder().build()
            // AdMob requires the size and unit id to be set before loadAd, so these steps must
            // stay ahead of the load call.
            adView.setAdSize(AppUtils.getAdSize(this))
            adView.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            adView?.setVisibility(View.GONE)
        } catch (ex: Exception) {
            adView?.setVisibility(View.GONE)
        }
    }


    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(v: View) {
        // The back arrow and the layout around it share one action, so a tap anywhere in that area
        // finishes the activity.
        if ((v.getId() == R.id.backbutton) || (v.getId() == R.id.relBack)) {
            closeForm()
        }
    }

    /**
     * Builds the menu and pairs entries in list order, not id order. Example: ids 7,1,2,3,4,5,6,8
     * become the rows (7,1), (2,3), (4,5), (6,8).
     */
    private fun buildLibraryItems() {
        libData = ArrayList<LibraryItem>()

        libData.add(LibraryItem(7, "Moral Stories", "moral_stories", 0))
        libData.add(LibraryItem(1, "Fables", "birds_f", 0))
        libData.add(LibraryItem(2, "Johny's Daily Life", "johny", 0))
        libData.add(LibraryItem(3, "Around The World", "globe", 0))
        // This is the only entry built with a nonzero last argument.
        libData.add(LibraryItem(4, "QUIZ: Around The World", "globe", Color.parseColor("#32AD1C")))
        libData.add(LibraryItem(5, "Reading & Listening", "headphones", 0))
        libData.add(LibraryItem(6, "Word Detective", "detective", 0))
        libData.add(LibraryItem(8, "Learn Grammar", "learn_grammar", 0))

        // map items two per row
        rows = ArrayList<PairedItem>()
        val iterator = libData.iterator()
        var row: PairedItem? = null
        // The first entry of each pair starts a new PairedItem. The second is written into its
        // right-hand fields, and only then is the row added and the slot cleared.
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (row == null) {
                row = PairedItem(next.libraryId, next.title, next.image, 0, next.sortOrder, 0, "", "", 0, 0)
            } else {
                row.setPairsMatched(next.libraryId)
                row.setTitleRight(next.title)
                row.setImageRight(next.image)
                // The right entry's sortOrder lands in pairsTotal, which getView later checks to
                // decide whether the simple right tile is shown.
                row.setPairsTotal(next.sortOrder)
                rows?.add(row)
                row = null
            }
        }
        // With an odd number of entries the last one is still added as a row of its own, with its
        // right-hand setters never called.
        if (row != null) {
            rows?.add(row)
        }
    }

    /**
     * One listener of each kind is shared by every row; which entry was tapped is known only from
     * the tag of the clicked view.
     */
    private val leftClickListener = View.OnClickListener { v -> handleLeftClick(v) }
    private val rightClickListener = View.OnClickListener { v -> handleRightClick(v) }

    private inner class LibraryAdapter(context: Context, layout: Int, private val items: ArrayList<PairedItem>) :
        ArrayAdapter<PairedItem>(context, layout, items) {

        /**
         * Recycles row views through ViewHolder. The click listeners are attached once per
         * inflated view, and the tags, visibility and text are rewritten on every bind, so a
         * reused view never keeps the previous row's state.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v: View
            val holder: ViewHolder
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflater.inflate(R.layout.row_library, null)
                holder = ViewHolder()
                holder.leftRow = v.findViewById(R.id.relLeft)
                holder.leftRow!!.setOnClickListener(leftClickListener)
                holder.leftButton = v.findViewById(R.id.btnImageLeft)
                holder.leftButton!!.setOnClickListener(leftClickListener)
                holder.leftTitle = v.findViewById(R.id.txtTitleLeft)
                holder.leftTitle!!.setOnClickListener(leftClickListener)
                holder.rightRow = v.findViewById(R.id.relRight)
                holder.rightRow!!.setOnClickListener(rightClickListener)
                holder.rightButton = v.findViewById(R.id.btnImageRight)
                holder.rightButton!!.setOnClickListener(rightClickListener)
                holder.rightTitle = v.findViewById(R.id.txtTitleRight)
                holder.rightTitle!!.setOnClickListener(rightClickListener)

                holder.simpleLeftRow = v.findViewById(R.id.relSimpleLeft)
                holder.simpleLeftRow!!.setOnClickListener(leftClickListener)
                holder.simpleRightRow = v.findViewById(R.id.relSimpleRight)
                holder.simpleRightRow!!.setOnClickListener(rightClickListener)
                holder.simpleLeftTitle = v.findViewById(R.id.txtSimpleLeft)
                holder.simpleLeftTitle!!.setOnClickListener(leftClickListener)
                holder.simpleRightTitle = v.findViewById(R.id.txtSimpleRight)
                holder.simpleRightTitle!!.setOnClickListener(rightClickListener)

                v.tag = holder
            } else {
                v = convertView
                holder = v.tag as ViewHolder
            }
            // The left views are tagged with the left entry's id and the right views with
            // getPairsMatched, the right entry's id, so a tap resolves to the right entry.
            val item = items[position]
            holder.leftRow!!.tag = item.getId()
            holder.leftButton!!.tag = item.getId()
            holder.leftTitle!!.tag = item.getId()
            holder.rightRow!!.tag = item.getPairsMatched()
            holder.rightButton!!.tag = item.getPairsMatched()
            holder.rightTitle!!.tag = item.getPairsMatched()

            holder.simpleLeftRow!!.tag = item.getId()
            holder.simpleRightRow!!.tag = item.getPairsMatched()
            holder.simpleLeftTitle!!.tag = item.getId()
            holder.simpleRightTitle!!.tag = item.getPairsMatched()

            // Left


            holder.leftRow?.setVisibility(View.INVISIBLE)
            holder.leftTitle?.setVisibility(View.INVISIBLE)
            if (item.getId() > 0) {
                holder.leftRow?.setVisibility(View.VISIBLE)
                // Id 4, the quiz entry, gets its own background with no image and a hidden title.
                // Every other positive id gets the standard background plus an image loaded at 170
                // by 170.
                if (item.getId() != 4) {
                    holder.leftRow?.setBackgroundResource(R.drawable.bgr_library)
                    AppUtils.loadImage(this@LibraryForm, holder.leftButton!!, item.getImageLeft(), 170, 170)
                    holder.leftTitle?.setVisibility(View.VISIBLE)
                } else {
                    holder.leftTitle?.setVisibility(View.INVISIBLE)
                    holder.leftButton?.setImageDrawable(null)
                    if (item.getId() == 4) {
                        holder.leftRow?.setBackgroundResource(R.drawable.bgr_library_quizworld)
                    }
                }
            }


            // Right
            holder.rightRow?.setVisibility(View.INVISIBLE)
            // The right tile mirrors the left logic: shown only for a positive right id, with id 4
            // using the quiz background.
            if (item.getPairsMatched() > 0) {
                holder.rightRow?.setVisibility(View.VISIBLE)
                if (item.getPairsMatched() != 4) {
                    holder.rightRow?.setBackgroundResource(R.drawable.bgr_library)
                    AppUtils.loadImage(this@LibraryForm, holder.rightButton!!, item.getImageRight(), 170, 170)
                } else  {
                    if (item.getPairsMatched() == 4) {
                        holder.rightRow?.setBackgroundResource(R.drawable.bgr_library_quizworld)
                    }
                }
            }


            // Titles
            holder.leftTitle?.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LibraryForm))
            holder.leftTitle?.setText(item.getTitleLeft())
            holder.rightTitle?.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LibraryForm))
            holder.rightTitle?.setText(item.getTitleRight())

            // Simple Left
            holder.simpleLeftRow?.setVisibility(View.INVISIBLE)
            // The simple left tile depends on getRightNumber rather than on the left id, and shows
            // the left title when that value is nonzero.
            if (item.getRightNumber() != 0) {
                holder.simpleLeftRow?.setVisibility(View.VISIBLE)
                holder.simpleLeftTitle?.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LibraryForm))
                holder.simpleLeftTitle?.setText(item.getTitleLeft())
            }

            // Simple Right
            holder.simpleRightRow?.setVisibility(View.INVISIBLE)
            // The simple right tile shows the right title only when pairsTotal, copied from the
            // right entry's sortOrder, is nonzero.
            if (item.getPairsTotal() != 0) {
                holder.simpleRightRow?.setVisibility(View.VISIBLE)
                holder.simpleRightTitle?.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LibraryForm))
                holder.simpleRightTitle?.setText(item.getTitleRight())
            }




            return v
        }
    }

    private fun handleLeftClick(v: View) {
        // The tag holds a boxed Int, so toString gives its digits and toInt recovers the library
        // id.
        openLibraryItem(v.getTag().toString().toInt())
    }

    private fun handleRightClick(v: View) {
        openLibraryItem(v.getTag().toString().toInt())
    }

    private fun openLibraryItem(id: Int) {
        // Ids 1, 2, 3 and 7 all open FablesForm and differ only in the title and library_id
        // extras. An id not listed here starts nothing.
        when (id) {
            1 -> {
                val fablesIntent = Intent(this, FablesForm::class.java)
                fablesIntent.putExtra("title", "FABLES")
                fablesIntent.putExtra("library_id", id)
                startActivity(fablesIntent)
            }
            2 -> {
                val johnyIntent = Intent(this, FablesForm::class.java)
                johnyIntent.putExtra("title", "JOHNY'S DAILY LIFE")
                johnyIntent.putExtra("library_id", id)
                startActivity(johnyIntent)
            }
            3 -> {
                val globeIntent = Intent(this, FablesForm::class.java)
                globeIntent.putExtra("title", "AROUND THE WORLD")
                globeIntent.putExtra("library_id", id)
                startActivity(globeIntent)
            }
            4 -> {
                val fillBlankIntent = Intent(this, FillBlankQuizForm::class.java)
                fillBlankIntent.putExtra("title", "QUIZ: AROUND THE WORLD")
                fillBlankIntent.putExtra("library_id", id)
                startActivity(fillBlankIntent)
            }
            // This entry, along with 6 and 8, sends no library_id; only the title is passed here,
            // and 6 and 8 send no extras at all.
            5 -> {
                val headphonesIntent = Intent(this, ListForm::class.java)
                headphonesIntent.putExtra("title", "Reading & Listening")
                startActivity(headphonesIntent)
            }
            6 -> {
                val wordDetIntent = Intent(this, FindWordViaClueForm::class.java)
                startActivity(wordDetIntent)
            }
            7 -> {
                val morStoIntent = Intent(this, FablesForm::class.java)
                morStoIntent.putExtra("title", "Moral Stories")
                morStoIntent.putExtra("library_id", id)
                startActivity(morStoIntent)
            }
            8 -> {
                val grammarIntent = Intent(this, GrammarForm::class.java)
                startActivity(grammarIntent)
            }
        }
    }

    private fun updateScore() {
        // Reads the stored score and shows it as plain text in the header.
        val txtScore = findViewById<TextView>(R.id.score)
        txtScore.setText(UserPrefs.getScore(this).toString())
    }


    /**
     * Caches the ten views of one row so rebinding skips findViewById. The fields are filled once
     * when the row is inflated.
     */
    private class ViewHolder {
        var leftRow: RelativeLayout? = null
        var leftButton: ImageButton? = null
        var leftTitle: TextView? = null
        var rightRow: RelativeLayout? = null
        var rightButton: ImageButton? = null
        var rightTitle: TextView? = null
        var simpleLeftRow: RelativeLayout? = null
        var simpleRightRow: RelativeLayout? = null
        var simpleLeftTitle: TextView? = null
        var simpleRightTitle: TextView? = null

    }
}
