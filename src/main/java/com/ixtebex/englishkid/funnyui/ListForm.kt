/*
 * Shows a scrollable list of library entries loaded through AppUtils, highlights the entry the
 * user last visited, scrolls near it, and opens a detail screen for a tapped entry. onCreate wires
 * the views, fills items, builds the adapter, reads the last visited id from UserPrefs and then
 * scrolls, because both the scroll and the highlight compare each entry's objId with that id.
 * onResume re-reads the id and redraws the rows, so the highlight follows any change made while
 * another screen was in front. A banner ad is added to the ad container unless UserPrefs reports
 * ads hidden, and it is destroyed with the activity.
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
import android.widget.AdapterView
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

import app.lesson.model.LibraryObject as ListObject

import com.ixtebex.englishkid.R

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class ListForm : AppCompatActivity(), View.OnClickListener {
    private val fontTypeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private var listView: ListView? = null
    private var items: ArrayList<ListObject>? = null
    private var selectedItem: ListObject? = null
    /**
     * lateinit: set in onCreate before the list is first drawn; getView and scrollToLastVisited
     * read it, so reading it before that assignment would throw.
     */
    private lateinit var lastVisitedID: String
    private var adView: AdView? = null
    private var adapter: ListFormAdapter? = null

    /**
     * Binds each entry to a row_list row and keeps a ViewHolder in the row tag, so findViewById
     * runs only when a row is first inflated.
     */
    private inner class ListFormAdapter(context: Context, layout: Int, data: ArrayList<ListObject>) : ArrayAdapter<ListObject?>(context, layout, data) {
        private val items: ArrayList<ListObject>?
        override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View? {
            var recycledView = recycledView
            var view: View?
            val viewHolder: ViewHolder
            val data = items!![position]
            if (recycledView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                recycledView = inflater.inflate(R.layout.row_list, null)
                view = recycledView
                viewHolder = ViewHolder()
                viewHolder.titleView = recycledView!!.findViewById<TextView>(R.id.txtTitle)
                viewHolder.subtitleView = recycledView.findViewById<TextView>(R.id.txtSubtitle)
                viewHolder.containerView = recycledView.findViewById<LinearLayout>(R.id.relTitle)
                recycledView.tag = viewHolder
            } else {
                view = recycledView
                viewHolder = recycledView.tag as ViewHolder
            }
            viewHolder.titleView!!.tag = position
            viewHolder.titleView?.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@ListForm)
            viewHolder.titleView?.text = data.title
            viewHolder.subtitleView?.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@ListForm)
            viewHolder.subtitleView?.text = data.subtitle
            // Reset on every bind because a recycled row may still carry the highlight of the
            // entry it showed before; without this, several rows could appear highlighted.
            viewHolder.containerView?.setBackgroundColor(Color.TRANSPARENT)
            // Highlight the item the user opened last
            if (data.objId == lastVisitedID) {
                viewHolder.containerView?.setBackgroundColor(Color.parseColor("#13639E"))
            }
            return view
        }

        init {
            this.items = data
        }
    }

    /**
     * Caches the three child views of one row so reused rows skip the lookups.
     */
    private class ViewHolder {
        var titleView: TextView? = null
        var subtitleView: TextView? = null
        var containerView: LinearLayout? = null
    }

    /**
     * Finds the first entry whose objId matches the stored id and selects the row three above it,
     * clamped at 0: a match at index 5 puts row 2 at the top, and a match at index 2 gives -1,
     * which becomes 0. Any exception, such as items or listView still being null, is swallowed so
     * the screen still opens.
     */
    private fun scrollToLastVisited() {
        try {
            if (lastVisitedID != "") {
                for (i in items!!.indices) {
                    val id = items!![i].objId
                    if (id == lastVisitedID) {
                        // Keep a few rows above the last visited item visible
                        var index = i - 3
                        if (index <= 0) {
                            index = 0
                        }
                        listView!!.setSelection(index)
                        break
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    private fun closeForm() {
        finish()
    }

    private fun loadItems() {
        items = AppUtils.getListObjects(this)
    }

    /**
     * Creates the banner in code and adds it to adViewContainerMain; the listener hides it when
     * loading fails and shows it once loaded. NoClassDefFoundError is an Error, not an Exception,
     * so it needs its own catch.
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
            // items must already be loaded; if it is null the !! throws, the catch swallows it and
            // the list stays empty.
            adapter = ListFormAdapter(this, R.layout.row_list, items!!)
            listView!!.adapter = adapter
        } catch (e: Exception) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_list)
        AppUtils.setupActivity(this)
        val title = findViewById<View>(R.id.form_title) as TextView
        val tf = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        title.typeface = tf
        // The launching screen must pass extras with a "title" string; with no extras at all the
        // !! throws and creation fails.
        title.setText(intent.extras!!.getString("title"))
        val backButton = findViewById<View>(R.id.backbutton) as ImageButton
        backButton.setOnClickListener(this)
        val backPanel = findViewById<View>(R.id.relBack) as RelativeLayout
        backPanel.setOnClickListener(this)
        listView = findViewById<View>(R.id.lstList) as ListView
        listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long -> openDetail(parent, view, position, id) }
        loadItems()
        setupAdapter()
        // Read after the adapter is attached but before scrolling; rows are drawn only after
        // onCreate returns, so getView already sees this value.
        lastVisitedID = UserPrefs.getLastVisitedIdList(this)
        scrollToLastVisited()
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
            lastVisitedID = UserPrefs.getLastVisitedIdList(this)
            // Rebinding the visible rows re-evaluates the highlight against the refreshed id.
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> closeForm()
            R.id.relBack -> closeForm()
        }
    }

    private fun openDetail(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Passes objId as both the file id and the image name, with library_id fixed at 4 and the
        // entry title for the next screen.
        selectedItem = listView!!.getItemAtPosition(position) as ListObject
        val intent = Intent(this@ListForm, FableDetailForm::class.java)
        intent.putExtra("fileID", selectedItem!!.objId)
        intent.putExtra("imageName", selectedItem!!.objId)
        intent.putExtra("library_id", 4)
        intent.putExtra("title", selectedItem!!.title)
        this@ListForm.startActivity(intent)
    }

    override fun onBackPressed() {
        closeForm()
    }
}
