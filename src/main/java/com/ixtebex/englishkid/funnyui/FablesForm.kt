/*
 * Shows the list of fables for the library picked by the "library_id" extra and opens a detail
 * screen when a row's image, title or title area is tapped. onCreate reads the extras, fills
 * fables through loadFables, then binds them with FableAdapter. Each clickable row view stores its
 * row position in its tag, so the shared listeners can look up fables[position]. For library 7 the
 * last visited story id from UserPrefs is highlighted and scrolled near in onCreate, then re-read
 * in onResume so the highlight follows the user's latest visit. A banner ad is added unless the
 * hide-ads preference is nonzero, and it is destroyed in onDestroy.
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
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.ixtebex.englishkid.R

import app.lesson.model.FileItem

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs

import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import java.io.File

class FablesForm : AppCompatActivity(), View.OnClickListener {
    private val typeface: Typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private lateinit var listView: ListView
    /**
     * Assigned only by loadFables for ids 1, 2, 3 and 7; for any other id it stays uninitialized,
     * and reading it throws inside the try blocks of setupAdapter and scrollToHighlight, so the
     * list stays empty.
     */
    private lateinit var fables: ArrayList<FileItem>
    private var adapter: FableAdapter? = null
    private var libraryId = 0
    private var selectedFable: FileItem? = null

    // AdMob
    private var adView: AdView? = null
    /**
     * Index of the story row to highlight in library 7; 0 means no highlight, since an empty
     * stored value is parsed as "0".
     */
    private var highlightId = 0

    /**
     * Picks the fable source by library id; an unmatched id leaves fables unset rather than empty.
     */
    private fun loadFables() {
        when (libraryId) {
            1 -> fables = AppUtils.getFirstLibraryFables(this)
            2 -> fables = AppUtils.getSecondLibraryFables(this)
            3 -> fables = AppUtils.getThirdLibraryFables(this)
            7 -> fables = AppUtils.getMoralStories(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_fables)
        AppUtils.setupActivity(this)
        // The activity needs launch extras: without them this throws, and a missing "library_id"
        // reads as 0, which loadFables does not handle.
        val extras = intent.extras!!
        libraryId = extras.getInt("library_id")
        findViewById<TextView>(R.id.form_title).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.form_title).text = intent.extras!!.getString("title")

        // Back
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        listView = findViewById(R.id.lstList)
        // Only records the tapped item; opening a fable is done by the child views'
        // itemClickListener.
        listView.setOnItemClickListener { parent, view, position, id ->
            selectedFable = listView.getItemAtPosition(position) as FileItem
        }
        loadFables()
        setupAdapter()

        // Highlight for Moral Stories
        if (libraryId == 7) {
            val lastIdStr = UserPrefs.getLastVisitedMoralStory(this)
            highlightId = Integer.parseInt(if (lastIdStr.isEmpty()) "0" else lastIdStr)
            // Runs after setupAdapter so that setSelection acts on a list that already has its
            // rows.
            scrollToHighlight()
        }

        // Ads are loaded only when the stored hide-ads flag is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the last visited story on every return to this screen; the catch leaves
        // highlightId unchanged if the stored value is not a number.
        try {
            if (libraryId == 7) {
                val lastIdStr = UserPrefs.getLastVisitedMoralStory(this)
                highlightId = Integer.parseInt(if (lastIdStr.isEmpty()) "0" else lastIdStr)
                // Rebinds the visible rows so getView moves the highlight colour to the new
                // highlightId.
                adapter?.notifyDataSetChanged()
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Scrolls so the highlighted story is shown with up to three rows above it.
     */
    private fun scrollToHighlight() {
        try {
            if (highlightId == 0) return
            for (i in fables.indices) {
                if (fables[i].index == highlightId) {
                    // For example, a match at index 5 selects row 2, while a match at index 1
                    // gives -2, which is clamped to the top row.
                    var pos = i - 3
                    if (pos <= 0) pos = 0
                    listView.setSelection(pos)
                    break
                }
            }
        } catch (ignored: Exception) {
        }
    }

    private fun loadAd() {
        try {
            val adViewContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            // The ad unit id and the ad size must both be set before loadAd is called on the
            // AdView.
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                // Hides the banner on failure so the container takes no space.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            adViewContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (e: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Releases the ad view before the activity is torn down.
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * System back takes the same path as the two on-screen back views.
     */
    override fun onBackPressed() {
        closeForm()
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.backbutton || id == R.id.relBack) {
            closeForm()
        }
    }

    private fun closeForm() {
        finish()
    }

    /**
     * The tag holds the Int position set in getView. It is turned into a string and parsed back to
     * index fables, and the fable's id, image, title and library id are passed to FableDetailForm.
     */
    private val itemClickListener = View.OnClickListener { view ->
        val position = Integer.parseInt(view.tag.toString())
        val fileItem = fables[position]
        val intent = Intent(this, FableDetailForm::class.java)
        intent.putExtra("fileID", fileItem.getFileId())
        intent.putExtra("imageName", fileItem.getImage())
        intent.putExtra("library_id", libraryId)
        intent.putExtra("title", fileItem.getTitle())
        startActivity(intent)
    }

    private val downloadClickListener = View.OnClickListener { view ->
        val position = Integer.parseInt(view.tag.toString())
        val fileItem = fables[position]
        // Items whose getNumberA() is 1 ignore the download tap.
        if (fileItem.getNumberA() != 1) {
            // The audio lives at <external files dir>/fables/<fileId>.mp3. The !! throws if
            // external storage is unavailable and getExternalFilesDir returns null.
            val directory = getExternalFilesDir(null)!!
            val fullPath = directory.path + "/fables/" + fileItem.getFileId() + ".mp3"
            val file = File(fullPath)
            // An existing file triggers a yes/no dialog first, and only "yes" downloads it again.
            if (file.exists()) {
                val builder = AlertDialog.Builder(this@FablesForm)
                builder.setTitle("English For Kids")
                builder.setMessage("Audio downloaded. Do you want to download again?")
                builder.setPositiveButton(android.R.string.yes) { dialog, which -> downloadFable(fileItem) }
                builder.setNegativeButton(android.R.string.no) { dialog, which -> }
                builder.show()
            } else {
                downloadFable(fileItem)
            }
        }
    }

    private fun downloadFable(fileItem: FileItem) {
    }

    private fun setupAdapter() {
        try {
            // Failures while building the adapter are swallowed and leave adapter null, which
            // onResume tolerates through its safe call.
            adapter = FableAdapter(this, R.layout.row_fable, fables)
            listView.adapter = adapter
        } catch (ignored: Exception) {
        }
    }

    private inner class FableAdapter(context: Context, resource: Int,
                                     private val items: ArrayList<FileItem>) : ArrayAdapter<FileItem?>(context, resource, items) {
        /**
         * Recycles row views: a new view is inflated and wired to the listeners once, and its
         * ViewHolder is kept in the view's tag for reuse.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder?
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.row_fable, null)
                holder = ViewHolder()
                holder.thumbnail = convertView.findViewById(R.id.btnImage)
                holder.thumbnail.setOnClickListener(itemClickListener)
                holder.titleView = convertView.findViewById(R.id.txtTitle)
                holder.titleView.setOnClickListener(itemClickListener)
                holder.downloadButton = convertView.findViewById(R.id.btnDownload)
                holder.downloadButton.setOnClickListener(downloadClickListener)
                holder.progressBar = convertView.findViewById(R.id.progress)
                holder.titleLayout = convertView.findViewById(R.id.relTitle)
                holder.titleLayout.setOnClickListener(itemClickListener)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val fileItem = items[position]
            // Tags are rewritten on every bind because a recycled view may now stand for a
            // different position than the one it was created for.
            holder.thumbnail.tag = position
            holder.titleView.tag = position
            holder.downloadButton.tag = position
            holder.titleLayout.tag = position
            // Other libraries load a local image at 170x170. Library 7 fetches a remote PNG named
            // after the item index at 270x270, and shows the loading drawable while it loads and
            // on error.
            if (libraryId != 7) {
                AppUtils.loadImage(this@FablesForm, holder.thumbnail, fileItem.getImage(), 170, 170)
            } else {
                // Moral story images are fetched remotely with a browser User-Agent header
                val glideUrl = GlideUrl(
                        "https://stories.example/e4k_moral_stories/" + fileItem.getIndex() + ".png",
                        LazyHeaders.Builder()
                                .addHeader("User-Agent", "Mozilla/5.0")
                                .build()
                )
                ImageLoader.with(this@FablesForm)
                        .load(glideUrl)
                        .apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(270, 270)).into(holder.thumbnail)
            }
            val holderTitle = holder.titleView
            holderTitle?.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@FablesForm)
            holderTitle?.text = fileItem.getTitle()
            val p = holder.progressBar
            // The row's progress bar shows the item's getNumberB() as a fixed value.
            p.progress = fileItem.getNumberB()
            p.isIndeterminate = false
            if (libraryId == 7) {
                val l = holder.titleLayout
                // Clears the background first so that a recycled row that once held the highlight
                // does not keep it.
                l?.setBackgroundColor(0)
                if (fileItem.getIndex() == highlightId) l?.setBackgroundColor(Color.parseColor("#13639E"))
            }
            return convertView
        }
    }

    /**
     * Caches one row's child views so that findViewById runs only when a row is inflated. The
     * lateinit fields are all set in getView before the holder is stored.
     */
    private class ViewHolder {
        lateinit var thumbnail: ImageButton
        lateinit var titleView: TextView
        lateinit var downloadButton: ImageButton
        lateinit var progressBar: ProgressBar
        lateinit var titleLayout: RelativeLayout
    }
}
