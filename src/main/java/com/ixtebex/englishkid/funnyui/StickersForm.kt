/*
 * Shows three grids of collectible stickers, each cell showing how many times that sticker is held
 * according to the progress database, with a row of three buttons that switches between the grids.
 * onCreate binds the views and loads the fonts, then initGrids builds the three lists and their
 * adapters, then selectTab(1) shows the first grid. The adapters read the shared typeface and
 * lists at draw time, so those must be set before any grid is laid out. Tapping a held sticker in
 * the first grid opens a detail panel with a larger image and a text read from assets, and tapping
 * that image plays a random animation.
 */
package com.ixtebex.englishkid.funnyui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.request.RequestOptions

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader

class StickersForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Stays null until initGrids looks it up, and the as? cast leaves it null if the view is
     * missing or is not a GridView.
     */
    private var gridView: GridView? = null
    private var adapter: NumberAdapter? = null
    private var gridView2: GridView? = null
    private var adapter2: NameAdapter? = null
    private var gridView3: GridView? = null
    private var adapter3: ImageAdapter? = null
    /**
     * Bold font set in onCreate and applied to each count label the adapters draw, so it must be
     * assigned before any grid renders.
     */
    private lateinit var ttf: Typeface
    private lateinit var relDetail: RelativeLayout
    private lateinit var imgImage: ImageView
    private lateinit var textInfo: TextView
    private lateinit var btnSet1: Button
    private lateinit var btnSet2: Button
    private lateinit var btnSet3: Button
    private lateinit var viewFlipper: ViewFlipper
    /**
     * Assigned in loadStickerData and handed to the adapter as its backing list, so the adapter
     * reads these same objects.
     */
    private lateinit var sticker: ArrayList<NumberItem>
    private lateinit var sticker2: ArrayList<StickerItem>
    private lateinit var sticker3: ArrayList<StickerItem>
    /**
     * Picks one of several attention effects for the detail image.
     */
    private fun playRandomAnimation() {
        val random_animation = AppUtils.randomInt(0, 4)
        var techniques = Techniques.DropOut
        // Values 0 to 4 each map to their own effect, and any other value from randomInt falls to
        // Bounce.
        techniques = when(random_animation){
            0 -> Techniques.Shake
            1 -> Techniques.Tada
            2 -> Techniques.Pulse
            3 -> Techniques.Bounce
            4 -> Techniques.Flash
            else -> Techniques.Bounce
        }

        // Plays once with no delay over 800 ms, on the detail image only.
        YoYo.with(techniques)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .playOn(imgImage)
    }

    /**
     * Runs once from onCreate, after the lateinit views and the typeface are set.
     */
    private fun initGrids() {
        gridView = findViewById<View>(R.id.gridView) as? GridView
        gridView2 = findViewById<View>(R.id.gridView2) as? GridView
        gridView3 = findViewById<View>(R.id.gridView3) as? GridView
        // Adapters are created and attached here, so the grids must already be looked up.
        loadStickerData()
        // Only the first grid gets a click listener, so only numbered stickers can open the detail
        // panel.
        gridView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = adapter!!.getItem(position) as NumberItem
            showStickerDetail(item)
        }
    }

    // Builds the three sticker sets, taking each sticker's count from the first matching saved record.
    private fun loadStickerData() {
        // Any exception from the database or list building is caught here. Whatever was built
        // before it remains, and later grids are left without an adapter.
        try {
            val resList = AppUtils.getProgressDatabase()!!.getStickerCounts()
            sticker = ArrayList()
            // Numbered stickers 1 through 36 start at count 0 and keep 0 unless a saved record has
            // the same number. For example, a record with number 7 and count 3 sets item 7 to 3.
            for (i in 1..36) {
                val `object` = NumberItem(i, 0)
                for (定价多少次 in resList) {
                    if (定价多少次.number == `object`.number) {
                        `object`.count = 定价多少次.count
                        break
                    }
                }
                sticker.add(`object`)
            }
            adapter = NumberAdapter(this, R.layout.row_grid_sticker, sticker)
            gridView!!.adapter = adapter
            // The second set is matched by name, using the name AppUtils.stickerName gives for
            // each index from 1 to 45.
            val resList2 = AppUtils.getProgressDatabase()!!.getStickerNames()
            sticker2 = ArrayList()
            for (i in 1..45) {
                val stickerItem = AppUtils.stickerName(i)
                val `object` = StickerItem(stickerItem, 0)
                for (定价多少次 in resList2) {
                    // The name comparison is case-sensitive. A stored name that differs only in
                    // case leaves the count at 0.
                    if (定价多少次.name.equals(`object`.name)) {
                        `object`.count = 定价多少次.count
                        break
                    }
                }
                sticker2.add(`object`)
            }
            adapter2 = NameAdapter(this, R.layout.row_grid_sticker, sticker2)
            gridView2!!.adapter = adapter2
            val resList3 = AppUtils.getProgressDatabase()!!.getS3StickerNames()
            sticker3 = ArrayList()
            // The third set has 18 entries named by AppUtils.stickerImageName and is matched
            // against a separate list of saved names.
            for (i in 1..18) {
                val stickerItem = AppUtils.stickerImageName(i)
                val `object` = StickerItem(stickerItem, 0)
                for (定价多少次 in resList3) {
                    if (定价多少次.name.equals(`object`.name)) {
                        `object`.count = 定价多少次.count
                        break
                    }
                }
                sticker3.add(`object`)
            }
            adapter3 = ImageAdapter(this, R.layout.row_grid_sticker, sticker3)
            gridView3!!.adapter = adapter3
        } catch (e: Exception) {
        }
    }

    /**
     * tabid counts from 1 while the flipper's children count from 0, so selectTab(2) shows child
     * 1.
     */
    private fun selectTab(tabid: Int) {
        viewFlipper.displayedChild = tabid - 1
        // The chosen tab's button gets the first colour and the other two get the second. A tabid
        // outside 1 to 3 changes the flipper child but leaves the colours unchanged.
        when (tabid) {
            1 -> {
                btnSet1.setTextColor(Color.parseColor("#3A78FF"))
                btnSet2.setTextColor(Color.parseColor("#ADC6E3"))
                btnSet3.setTextColor(Color.parseColor("#ADC6E3"))
            }
            2 -> {
                btnSet2.setTextColor(Color.parseColor("#3A78FF"))
                btnSet1.setTextColor(Color.parseColor("#ADC6E3"))
                btnSet3.setTextColor(Color.parseColor("#ADC6E3"))
            }
            3 -> {
                btnSet2.setTextColor(Color.parseColor("#ADC6E3"))
                btnSet1.setTextColor(Color.parseColor("#ADC6E3"))
                btnSet3.setTextColor(Color.parseColor("#3A78FF"))
            }
        }
    }

    /**
     * Does nothing for a sticker with count 0, so a panel that is already open stays as it was.
     */
    private fun showStickerDetail(item: NumberItem) {
        if (item.count > 0) {
            relDetail.visibility = View.VISIBLE
            // Loads the full sticker at 220 by 220, larger than the 170 used in the grid, with the
            // loading drawable as both placeholder and error image.
            val glideOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)
                    .override(220, 220)
            val glide = ImageLoader.with(this).load(AppUtils.resourceUri(this, "sticker_${AppUtils.formatStickerId(item.number)}")).apply(glideOptions)
            glide.into(imgImage)
            YoYo.with(Techniques.BounceInDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(600)
                    .repeat(0)
                    .playOn(imgImage)
            // The text file name uses the same formatted id as the image, so each numbered sticker
            // needs a matching text asset.
            textInfo.text = AppUtils.readAssetText(this, "data/stickers/sticker_${AppUtils.formatStickerId(item.number)}.txt")
        }
    }

    /**
     * Caches one row's two views in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        var image: ImageView? = null
        var text: TextView? = null
    }

    /**
     * number is fixed at construction, while count starts at the given value and is overwritten by
     * loadStickerData from the matching record.
     */
    class NumberItem {
        val number: Int
        var count: Int

        constructor(no: Int, c: Int) {
            number = no
            count = c
        }
    }

    /**
     * Like NumberItem but keyed by a name, used by both the second and third grids.
     */
    class StickerItem {
        val name: String
        var count: Int

        constructor(no: String, c: Int) {
            name = no
            count = c
        }
    }

    /**
     * Draws the numbered stickers: the held count as text, plus an image chosen by whether the
     * count is above zero.
     */
    private inner class NumberAdapter(mContext: Context, private val mLayoutResourceId: Int, private val mGridData: ArrayList<NumberItem>) : ArrayAdapter<NumberItem?>(mContext, mLayoutResourceId, mGridData) {
        override fun getView(position : Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            val holder: ViewHolder
            // A null convertView means a new row, which is inflated and gets a holder. Otherwise
            // the holder stored earlier in its tag is reused.
            if (row == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(mLayoutResourceId, parent, false)
                holder = ViewHolder()
                holder.text = row.findViewById(R.id.text)
                holder.image = row.findViewById(R.id.image)
                // Caps the image view at 120 while Glide is asked for 150 or 170. Whether the cap
                // limits the shown size depends on the view's adjustViewBounds setting in the row
                // layout.
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                row.setTag(holder)
            } else {
                holder = row.tag as ViewHolder
            }
            val item = mGridData[position]
            holder.text!!.typeface = ttf
            holder.text!!.text = item.count.toString()
            val fname: String
            val size: Int
            // A held sticker shows its normal image at 170. A sticker with count 0 shows the "_w"
            // variant of the same name at 150.
            if (item.count > 0) {
                fname = "sticker_" + AppUtils.formatStickerId(item.number)
                size = 170
            } else {
                fname = "sticker_" + AppUtils.formatStickerId(item.number) + "_w"
                size = 150
            }
            val glideOptions = RequestOptions()
                    .placeholder(R.drawable.loading).error(R.drawable.loading)
                    .override(size, size)
            val glide = ImageLoader.with(this@StickersForm)
                    .load(AppUtils.resourceUri(this@StickersForm, fname))
                    .apply(glideOptions)
            glide.into(holder.image!!)
            // row is non-null on both branches by this point, so the assertion cannot fail.
            return row!!
        }

    }

    /**
     * Same row drawing as NumberAdapter, but images come from asset URIs built from each item's
     * name rather than from resources.
     */
    private inner class NameAdapter(mContext: Context, private val mLayoutResourceId: Int, private val mGridData: ArrayList<StickerItem>) : ArrayAdapter<StickerItem?>(mContext, mLayoutResourceId, mGridData) {
        override fun getView(position : Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            val holder: ViewHolder
            if (row == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(mLayoutResourceId, parent, false)
                holder = ViewHolder()
                holder.text = row.findViewById(R.id.text)
                holder.image = row.findViewById(R.id.image)
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                row.setTag(holder)
            } else {
                holder = row.tag as ViewHolder
            }
            val item = mGridData[position]
            holder.text!!.typeface = ttf
            holder.text!!.text = item.count.toString()
            val fname: String
            val size: Int
            if (item.count > 0) {
                // A name such as "cat" with count 2 gives ".../stickers/cat.png" at 170. With
                // count 0 it gives "cat_w.png" at 150.
                fname = "file:///android_asset/images/stickers/" + item.name + ".png"
                size = 170
            } else {
                fname = "file:///android_asset/images/stickers/" + item.name + "_w.png"
                size = 150
            }
            val glideOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(size, size)
            val glide = ImageLoader.with(this@StickersForm).load(fname).apply(glideOptions)
            glide.into(holder.image!!)
            return row!!
        }

    }

    /**
     * Body matches NameAdapter line for line. It differs only in the list it is given, which holds
     * names from stickerImageName.
     */
    private inner class ImageAdapter(mContext: Context, private val mLayoutResourceId: Int, private val mGridData: ArrayList<StickerItem>) : ArrayAdapter<StickerItem?>(mContext, mLayoutResourceId, mGridData) {
        override fun getView(position : Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            val holder: ViewHolder
            if (row == null) {
                val inflater = (context as Activity).layoutInflater
                row = inflater.inflate(mLayoutResourceId, parent, false)
                holder = ViewHolder()
                holder.text = row.findViewById(R.id.text)
                holder.image = row.findViewById(R.id.image)
                holder.image!!.maxHeight = 120
                holder.image!!.maxWidth = 120
                row.setTag(holder)
            } else {
                holder = row.tag as ViewHolder
            }
            val item = mGridData[position]
            holder.text!!.typeface = ttf
            holder.text!!.text = item.count.toString()
            val fname: String
            val size: Int
            if (item.count > 0) {
                fname = "file:///android_asset/images/stickers/" + item.name + ".png"
                size = 170
            } else {
                fname = "file:///android_asset/images/stickers/" + item.name + "_w.png"
                size = 150
            }
            val glideOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(size, size)
            val glide = ImageLoader.with(this@StickersForm).load(fname).apply(glideOptions)
            glide.into(holder.image!!)
            return row!!
        }

    }

    /**
     * Receives clicks from the tab buttons, the close button, both back controls and the detail
     * image, all registered in onCreate.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSet1 -> selectTab(1)
            R.id.btnSet2 -> selectTab(2)
            R.id.btnSet3 -> selectTab(3)
            // INVISIBLE hides the panel but keeps its layout space, matching the state set in
            // onCreate.
            R.id.btnClose -> relDetail.visibility = View.INVISIBLE
            // Either back control ends the activity.
            R.id.backbutton, R.id.relBack -> this.finish()
            R.id.imgImage -> playRandomAnimation()
        }
    }

    /**
     * Binds every lateinit view and the typeface before initGrids, because loading the grids and
     * drawing their rows read those fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_stickers)
        AppUtils.setupActivity(this)
        // The non-null assertion throws if FontLoader returns null, which stops onCreate.
        ttf = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)!!
        val textTitle = findViewById<View>(R.id.textTitle) as? TextView
        textTitle?.setTypeface(ttf)
        val textClose = findViewById<View>(R.id.btnClose) as? TextView
        textClose?.setTypeface(ttf)

        (findViewById<View>(R.id.backbutton) as ImageButton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
        findViewById<Button>(R.id.btnClose).setOnClickListener(this)
        // The listener is set on the view itself before the imgImage field is assigned, which is
        // fine since both refer to the same view.
        findViewById<ImageView>(R.id.imgImage).setOnClickListener(this)
        btnSet1 = findViewById(R.id.btnSet1)
        btnSet2 = findViewById(R.id.btnSet2)
        btnSet3 = findViewById(R.id.btnSet3)
        viewFlipper = findViewById(R.id.viewFlipper)
        btnSet1.setOnClickListener(this)
        btnSet2.setOnClickListener(this)
        btnSet3.setOnClickListener(this)
        relDetail = findViewById(R.id.relDetail)
        imgImage = findViewById(R.id.imgImage)
        textInfo = findViewById(R.id.textInfo)
        // The regular-weight font is used only for the detail text. Titles and counts use the bold
        // one.
        val ttf2 = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", this)!!
        textInfo.setTypeface(ttf2)
        // The detail panel starts hidden until a held numbered sticker is tapped.
        relDetail.setVisibility(View.INVISIBLE)
        initGrids()
        // Called after initGrids so the first grid and its button colours are shown on entry.
        selectTab(1)
    }

    /**
     * Only calls through to the superclass.
     */
    public override fun onResume() {
        super.onResume()
    }

    /**
     * Only calls through to the superclass.
     */
    override fun onStart() {
        super.onStart()
    }

    /**
     * Only calls through to the superclass.
     */
    override fun onStop() {
        super.onStop()
    }

}
