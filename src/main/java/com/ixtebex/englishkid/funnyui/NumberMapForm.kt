/*
 * Shows the number course as a scrolling map with two lesson buttons per row, built from a fixed
 * list of MapItem rows. The stored course progress from UserPrefs.getNumberCourse decides which
 * buttons look passed and which one gets an arrow. It also decides whether a tap opens
 * NumberScenesForm or shows a message naming the next open lesson. onCreate must fill items before
 * setupList and scrollToCurrentLevel, since both read it. onResume rereads progress and redraws
 * the rows.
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
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtebex.englishkid.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.UserPrefs
import java.util.Locale

/**
 * Number Map Form - ABC Map style for Number Learning
 * Shows 2 numbers per row with cumulative level system
 */
class NumberMapForm : AppCompatActivity(), View.OnClickListener {
    
    // UI Components
    private lateinit var listView: ListView
    /**
     * Created only by loadAd, so it stays null when ads are hidden; onDestroy releases it.
     */
    private var adView: AdView? = null
    
    // Data
    private lateinit var items: ArrayList<MapItem>
    /**
     * Evaluated when the activity object is built, before onCreate, and shared by the score text
     * and every row's buttons.
     */
    private val typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
    private var adapter: MapAdapter? = null
    /**
     * Highest finished lesson number. It is set in onCreate and onResume, and the adapter reads it
     * to colour buttons and place arrows; the click handlers read progress afresh instead.
     */
    private var maxLevel: Int = 0
    
    // Click listeners
    private val leftClickListener = View.OnClickListener { v -> onLeftClick(v) }
    /**
     * One listener instance per side serves all rows; the lesson number comes from the button's
     * tag, set in getView.
     */
    private val rightClickListener = View.OnClickListener { v -> onRightClick(v) }
    
    // Data class for map items
    class MapItem(
        val leftNumber: Int,    // Lesson number for left button
        val rightNumber: Int,   // Lesson number for right button
        val leftChar: String,   // Number text for left
        val rightChar: String,  // Number text for right
        val level: Int          // Visual level (alternating)
    )
    
    /**
     * Returns the text shown for a lesson number, checking left before right in each row; for
     * example 4 gives "3" from the second row, while a number in no row, such as 23, gives "".
     */
    private fun findLabel(level: Int): String {
        for (item in items) {
            if (item.leftNumber == level) return item.leftChar
            if (item.rightNumber == level) return item.rightChar
        }
        return ""
    }
    
    /**
     * Scroll to current level
     */
    private fun scrollToCurrentLevel() {
        // Selects the first row holding the lesson equal to the progress value; for example 7
        // selects index 3, the (8,7) row, and a value found in no row, such as 0, leaves the list
        // unscrolled.
        val c = UserPrefs.getNumberCourse(this)
        for (i in items.indices) {
            val `is` = items[i]
            if (`is`.leftNumber == c || `is`.rightNumber == c) {
                listView.setSelection(i)
                break
            }
        }
    }
    
    /**
     * Go back
     */
    private fun goBack() {
        finish()
    }
    
    /**
     * Load number map items
     */
    private fun loadItems() {
        // Lessons 1 to 22 zigzag: rows with level 1 run up from left to right, level-2 rows run
        // right to left, so the path snakes. Each shown label is the lesson number minus one, and
        // the final "_" is a placeholder that getView hides.
        items = ArrayList()
        
        items.add(MapItem(1, 2, "0", "1", 1))
        
        items.add(MapItem(4, 3, "3", "2", 2))
        
        items.add(MapItem(5,6, "4", "5", 1))
        
        items.add(MapItem(8,7, "7", "6", 2))
        
        items.add(MapItem(9,10, "8", "9", 1))
        
        items.add(MapItem(12,11, "11", "10", 2))
        
        items.add(MapItem(13,14, "12", "13", 1))
        
        items.add(MapItem(16,15, "15", "14", 2))
        
        items.add(MapItem(17,18, "16", "17", 1))
        
        items.add(MapItem(20,19, "19", "18", 2))
        
        items.add(MapItem(21,22,"20", "_", 1))
    }
    
    /**
     * Handle left button click
     * Only allow if level <= maxLevel + 1
     */
    private fun onLeftClick(v: View) {
        val btn = v as Button
        val number_char = btn.text.toString()
        
        // A local that shadows the field. Lessons up to one past progress open; with progress 5,
        // tags 1 to 6 open, while tag 8 shows a message naming lesson 6's label "5".
        val maxLevel = UserPrefs.getNumberCourse(this)
        // The tag holds the Int lesson number set in getView.
        val level = Integer.parseInt(btn.tag.toString())
        if (level > maxLevel + 1) {
            val cock = findLabel(maxLevel + 1).uppercase(Locale.getDefault())
            AppUtils.showMessage(this, "Please choose lesson '$cock' to continue.", 105)

        } else {
            val intent = Intent(this, NumberScenesForm::class.java)
            // Keeps the scenes activity out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("character", number_char)
            intent.putExtra("level", Integer.parseInt(btn.tag.toString()))
            startActivity(intent)
        }
    }
    
    /**
     * Load AdMob banner
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }
                
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            // Shown before loading; the listener hides it again if the load fails.
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)
            
            val adRequest = AdRequest.Builder().build()
            // The size and unit ID are both set before loadAd is called.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ignored: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (ignored: Exception) {
            adView?.visibility = View.GONE
        }
    }
    
    /**
     * Setup ListView with adapter
     */
    private fun setupList() {
        try {
            // getView inflates row_abcmap itself; if this throws, adapter stays null and onResume
            // skips the refresh.
            adapter = MapAdapter(this, R.layout.row_abcmap, items)
            listView!!.adapter = adapter
        } catch (e: Exception) {

        }
    }
    
    /**
     * Handle right button click
     * Only allow if level <= maxLevel + 1
     */
    private fun onRightClick(v: View) {
        // Same gate and launch as onLeftClick, applied to the right-hand button.
        val btn = v as Button
        val number_char = btn.text.toString()
        
        val maxLevel = UserPrefs.getNumberCourse(this)
        val level = Integer.parseInt(btn.tag.toString())
        
        // Check if this level is unlocked
        if (level > maxLevel + 1) {
            val cock = findLabel(maxLevel + 1).uppercase(Locale.getDefault())
            AppUtils.showMessage(this, "Please choose lesson '$cock' to continue.", 105)
        } else {
            val intent = Intent(this, NumberScenesForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("character", number_char)
            intent.putExtra("level", Integer.parseInt(btn.tag.toString()))
            startActivity(intent)
        }
    }
    
    /**
     * Update score display
     */
    private fun updateScore() {
        val sc = UserPrefs.getScore(this)
        // Written as text, since setText with an Int would be read as a resource id.
        findViewById<TextView>(R.id.score).setText(sc.toString())
    }
    
    /**
     * Back closes this screen directly through finish.
     */
    override fun onBackPressed() {
        goBack()
    }
    
    override fun onClick(v: View) {
        val i = v.id
        // The back image button and its surrounding layout both close the screen.
        if (i == R.id.backbutton || i == R.id.relBack) {
            goBack()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_numbermap)
        window.statusBarColor = Color.parseColor("#988BE4")
        AppUtils.setupActivity(this)
        
        // Read before setupList, so the first rows draw with current progress.
        maxLevel = UserPrefs.getNumberCourse(this)
        
        // Set font for title
        val txtTitle = findViewById<TextView>(R.id.form_title)
        txtTitle.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        
        val txtScore = findViewById<View>(R.id.score)
        // The typeface is applied only when the score view is a TextView.
        if (txtScore is TextView) {
            txtScore.setTypeface(typeface)
        }

        val cent = findViewById<ImageButton>(R.id.backbutton)
        cent.setOnClickListener(this)

        val center = findViewById<RelativeLayout>(R.id.relBack)
        center.setOnClickListener(this)
        
        // Find ListView
        listView = findViewById<ListView>(R.id.lstList)
        
        // Load data
        loadItems()
        // setupList and scrollToCurrentLevel both depend on items filled by loadItems.
        setupList()
        updateScore()
        // Scroll to current level
        scrollToCurrentLevel();

        
        // Load ad
        if (UserPrefs.getHideAds(this) == 0) loadAd()
    }
    
    public override fun onDestroy() {
        // Released before super.onDestroy and cleared so no later call reaches it.
        adView?.destroy()
        adView = null
        super.onDestroy()
    }
    
    public override fun onPause() {
        super.onPause()
    }
    
    public override fun onResume() {
        super.onResume()
        try {
            updateScore()
            // Returning from a lesson may have advanced progress, so the field is refreshed and
            // every visible row rebinds with notifyDataSetChanged.
            maxLevel = UserPrefs.getNumberCourse(this)
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        } catch (ignored: Exception) {
        }
    }
    
    /**
     * ViewHolder for ListView rows
     */
    private class ViewHolder {
        /**
         * Caches one row's views in the row's tag, so recycled rows skip findViewById.
         */
        lateinit var leftButton: Button
        lateinit var rightButton: Button
        lateinit var leftArrow: ImageView
        lateinit var rightArrow: ImageView
    }
    
    /**
     * Adapter for ABC Map ListView
     */
    private inner class MapAdapter(
        context: Context,
        resource: Int,
        private val items: ArrayList<MapItem>
    ) : ArrayAdapter<MapItem>(context, resource, items) {
        
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder
            
            // A row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.row_abcmap, null)
                
                holder = ViewHolder()
                holder.leftButton = view.findViewById<Button>(R.id.leftBtn)
                holder.rightButton = view.findViewById<Button>(R.id.rightBtn)
                // Listeners are attached once at inflation because they do not depend on the row
                // position.
                holder.leftButton.setOnClickListener(leftClickListener)
                holder.rightButton.setOnClickListener(rightClickListener)
                holder.leftArrow = view.findViewById<ImageView>(R.id.left_arrow)
                holder.rightArrow = view.findViewById<ImageView>(R.id.right_arrow)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            
            val item = items[position]
            // Looked up on each bind and null-checked; a level other than 1 or 2 would keep the
            // recycled row's old background.
            val relRow = view.findViewById<RelativeLayout>(R.id.relRowContent)
            if (item.level == 1) {
                if (relRow != null) relRow.setBackgroundResource(R.drawable.abcmap01)
            } else if (item.level == 2) {
                if (relRow != null) relRow.setBackgroundResource(R.drawable.abcmap02)
            }
            
            // Set number text in uppercase
            holder.leftButton.setText(item.leftChar.uppercase(Locale.ROOT))
            holder.rightButton.setText(item.rightChar.uppercase(Locale.ROOT))
            // Tags are reset on every bind because recycled buttons carry the previous row's
            // lesson numbers.
            holder.leftButton.tag = item.leftNumber
            holder.rightButton.tag = item.rightNumber
            
            holder.leftButton.setTypeface(typeface)
            holder.rightButton.setTypeface(typeface)

            // Set button background based on item status
            // Check if this level is passed
            if (item.leftNumber <= maxLevel )
            {
                holder.leftButton.setBackgroundResource(R.drawable.abc_button_bgr_passed);
            }
            else
            {
                holder.leftButton.setBackgroundResource(R.drawable.abc_button_bgr);
            }

            if (item.rightNumber  <= maxLevel)
            {
                holder.rightButton.setBackgroundResource(R.drawable.abc_button_bgr_passed);
            }
            else
            {
                holder.rightButton.setBackgroundResource(R.drawable.abc_button_bgr);
            }
            
            // Show arrow for current level
            holder.leftArrow.visibility = View.INVISIBLE
            // Only the next lesson, maxLevel + 1, gets an arrow; with maxLevel 5 that is the right
            // button of the third row. Visibility is reset first because recycled rows may still
            // show an arrow.
            if (item.leftNumber  == maxLevel + 1) {
                // When the next lesson is the "_" placeholder, the arrow stays hidden even though
                // its image is still loaded.
                if (!item.leftChar.equals("_", ignoreCase = true)) holder.leftArrow.visibility = View.VISIBLE
                AppUtils.loadImage(this@NumberMapForm, holder.leftArrow, R.drawable.right_arrow, 100, 100)
            }

            holder.rightArrow.visibility = View.INVISIBLE
            if (item.rightNumber == maxLevel + 1) {
                if (!item.rightChar.equals("_", ignoreCase = true)) holder.rightArrow.visibility = View.VISIBLE
                AppUtils.loadImage(this@NumberMapForm, holder.rightArrow, R.drawable.left_arrow, 100, 100)
            }
            
            // Show both buttons, hiding the "_" placeholder
            holder.leftButton.visibility = View.VISIBLE
            if (item.leftChar.equals("_", ignoreCase = true)) {
                // INVISIBLE rather than GONE keeps the placeholder's space so the remaining button
                // keeps its position.
                holder.leftButton.visibility = View.INVISIBLE
            }
            holder.rightButton.visibility = View.VISIBLE
            if (item.rightChar.equals("_", ignoreCase = true)) {
                holder.rightButton.visibility = View.INVISIBLE
            }
            
            return view
        }
    }
}
