/*
 * Shows the ABC course as a scrolling map of letter buttons, two per row, and starts ABCScenesForm
 * for a chosen letter. Progress comes from UserPrefs.getAbcCourse as the number of finished
 * levels. showExplainer copies it into score, and LetterAdapter uses score to mark passed buttons
 * and to put an arrow on the next level. populateData must run before showExplainer, setupList and
 * scrollToCurrentLevel, because all three read data. onResume reads progress again, so coming back
 * from a lesson redraws the map and the explainer panel.
 */
package com.ixtebex.englishkid.funnyui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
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

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.util.Locale

class ABCMapForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var lstList: ListView;
    private var adView: AdView? = null
    /**
     * Read from UserPrefs in onCreate before loadLocalizedStrings, which needs it to pick the
     * language.
     */
    private var languageCode = "";
    /**
     * title through completed are filled only by loadLocalizedStrings, with its English defaults
     * when no translation is found.
     */
    private var title = ""
    private var hello = ""
    private var firstLesson = ""
    private var attempt = ""
    private var nextLesson = ""
    private var amazing = ""
    private var completed = ""


    private lateinit var adapter: LetterAdapter;
    /**
     * Count of finished ABC levels from getAbcCourse, set in showExplainer; it is not the number
     * shown in the score TextView, which updateScore reads from UserPrefs.getScore.
     */
    private var score: Int = 0
    /**
     * One level per letter; it matches the highest level (26, "z") in data.
     */
    private val maxLevel = 26
    private lateinit var relExplainer: RelativeLayout
    private lateinit var txtExplain: TextView
    /**
     * Set by showExplainer only while levels remain, and read by the continue button in onClick.
     */
    private lateinit var currentChar: String;
    private lateinit var data: ArrayList<LetterItem>
    /**
     * One typeface shared by the explainer text, the score view and every letter button.
     */
    private val typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this);

    /**
     * One map row holding two 1-based lesson levels and their letters; side picks the row
     * background, and getView handles only the values 1 and 2.
     */
    class LetterItem(
            var leftLevel: Int,
            var rightLevel: Int,
            var leftChar: String,
            var rightChar: String,
            var side: Int
    )

    /**
     * The button tag holds the level that getView set. The text is like "Aa", so its first
     * character is the uppercase letter sent on.
     */
    private val leftClickListener = View.OnClickListener { view ->
        val b = view as Button
        val character = b.text.toString().substring(0, 1)
        val level = UserPrefs.getAbcCourse(this)
        // Only levels up to the next unfinished one can be opened
        if (b.tag.toString().toInt() > level + 1) {
            // Example: with 2 levels done, tag 3 opens, but tag 4 only shows a message naming the
            // next lesson, 'C'.
            AppUtils.showMessage(this, nextLesson + ": '" + getCharForNumber((level + 1)).uppercase(Locale.getDefault()) + "'", 105)
        } else {
            val intent = Intent(this, ABCScenesForm::class.java)
            // With NO_HISTORY the scenes activity is not kept on the back stack, and returning
            // here runs onResume.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("character", character)
            intent.putExtra("level", b.tag.toString().toInt())
            startActivity(intent)
        }
    }

    /**
     * Same rule as leftClickListener, but for the right-hand buttons; keep the two in step.
     */
    private val rightClickListener = View.OnClickListener { view ->
        val b = view as Button
        val character = b.text.toString().substring(0, 1)
        val level = UserPrefs.getAbcCourse(this)
        if (b.tag.toString().toInt() > level + 1) {
            AppUtils.showMessage(this, nextLesson + ": '" + getCharForNumber((level + 1)).uppercase(Locale.getDefault()) + "'", 105)
        } else {
            val intent = Intent(this, ABCScenesForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("character", character)
            intent.putExtra("level", b.tag.toString().toInt())
            startActivity(intent)
        }
    }

    /**
     * Scans data row by row and checks both sides. For example, 3 matches the right side of row
     * (4, 3) and gives "c"; a level with no row, such as 0 or 27, gives "".
     */
    private fun getCharForNumber(i: Int): String {
        data.forEach { x ->
            if (x.leftLevel == i) {
                return x.leftChar
            }
            if (x.rightLevel == i) {
                return x.rightChar
            }
        }
        return ""
    }

    /**
     * Selects the row that holds the finished level. For example, 7 selects index 3, row (8, 7).
     * With 0 finished, no row matches and the list stays at the top.
     */
    private fun scrollToCurrentLevel() {
        val currentLevel = UserPrefs.getAbcCourse(this)
        var count = 0
        data.forEach { x ->
            if (x.leftLevel == currentLevel || x.rightLevel == currentLevel) {
                lstList.setSelection(count);
                return;
            }
            count++;
        }
    }

    /**
     * The keys and defaults are parallel lists, and info is read by position in key order, so
     * reorder all three together.
     */
    private fun loadLocalizedStrings() {
        val info = AppUtils.loadLocalizedStrings(this, "localization/abc_map_form.txt", languageCode,
                listOf("abc", "hello", "first_lesson", "doing_well", "current_lesson", "amazing", "completed_all"),
                listOf("ABC Course", "Hello!", "Let's learn the first lesson", "You're doing well", "Your current lesson", "Amazing", "You have completed all lessons"));
        title = info[0];
        hello = info[1];
        firstLesson = info[2]
        attempt = info[3];
        nextLesson = info[4];
        amazing = info[5];
        completed = info[6];

    }

    private fun exitForm() {
        finish();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
       super.onCreate(savedInstanceState)
        setContentView(R.layout.form_abcmap);
        window.statusBarColor = Color.parseColor("#988BE4");
        AppUtils.setupActivity(this)
        languageCode = UserPrefs.getLanguage(this);
        loadLocalizedStrings();
        relExplainer = findViewById(R.id.relExplainer);
        txtExplain = findViewById(R.id.txtExplain);
        txtExplain.typeface = typeface;
        // Loads the explainer picture from the assets at 160x160, with the loading drawable as
        // both placeholder and error image.
        ImageLoader.with(this).load(Uri.parse("file:///android_asset/images/explainer.png")).apply(RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(160, 160)).into(findViewById<ImageView>(R.id.imgExplainer));
        findViewById<TextView>(R.id.form_title).typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.form_title).text = title
        (findViewById<View>(R.id.score) as? TextView)?.typeface = typeface;
        findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this);
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this);

        findViewById<Button>(R.id.btnExplainerContinue).setOnClickListener(this);
        findViewById<Button>(R.id.btnCloseExplainer).setOnClickListener(this);

        findViewById<Button>(R.id.btnExplainerContinue).text = AppUtils.getContinueText(languageCode);
        // Text in the explainer shrinks between 18sp and 10sp in 1sp steps to fit its box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(findViewById(R.id.txtExplain), 10,
                18, 1, TypedValue.COMPLEX_UNIT_SP);
        lstList = findViewById<ListView>(R.id.lstList);
        // data must exist before the explainer (getCharForNumber), the adapter and the scroll use
        // it; showExplainer also sets score before the adapter first draws rows.
        populateData();
        showExplainer();
        setupList();
        updateScore();
        scrollToCurrentLevel()
        // Ads load only when the hide-ads preference is 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAd();
        }
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * The listener hides the banner on failure and shows it on success. Errors during setup hide
     * the view if it was already created. NoClassDefFoundError is an Error, not an Exception, so
     * it needs its own catch.
     */
    private fun loadAd() {
        try {
            val adContainer = findViewById<View>(R.id.adViewContainerMain) as LinearLayout
            adView = AdView(this)
            adView!!.adUnitId = AppUtils.getAdUnitId()
            adView!!.adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE;
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            }
            adView!!.visibility = View.VISIBLE;
            adContainer.addView(adView!!);
            val adRequest = AdRequest.Builder().build();
            // The size is set before loadAd, since the request goes out with the view's current
            // size.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE;
            }
        } catch (ex: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE;
            }
        }

    }

    /**
     * Exceptions are swallowed here, and the list is then left without an adapter.
     */
    private fun setupList() {

        try {
            adapter = LetterAdapter(this, R.layout.row_abcmap, data);
            lstList.adapter = adapter;
        } catch (e: Exception) {

        }
    }

    /**
     * Rows alternate side. Side 1 rows have the lower level on the left and side 2 rows on the
     * right, so the order snakes: a, b, then c on the right and d on the left, over 13 rows and 26
     * levels.
     */
    private fun populateData() {
        data = arrayListOf<LetterItem>(
                LetterItem(1, 2, "a", "b", 1),
                LetterItem(4, 3, "d", "c", 2),
                LetterItem(5, 6, "e", "f", 1),
                LetterItem(8, 7, "h", "g", 2),
                LetterItem(9, 10, "i", "j", 1),
                LetterItem(12, 11, "l", "k", 2),
                LetterItem(13, 14, "m", "n", 1),
                LetterItem(16, 15, "p", "o", 2),
                LetterItem(17, 18, "q", "r", 1),
                LetterItem(20, 19, "t", "s", 2),
                LetterItem(21, 22, "u", "v", 1),
                LetterItem(24, 23, "x", "w", 2),
                LetterItem(25, 26, "y", "z", 1));
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        lateinit var leftBtn: Button
        lateinit var rightBtn: Button
        lateinit var leftArrow: ImageView
        lateinit var rightArrow: ImageView
    }

    /**
     * Declared inner so getView can reach score, typeface and the two click listeners of the
     * activity.
     */
    private inner class LetterAdapter(
            context: Context, textViewResourceId: Int,
            private val items: ArrayList<LetterItem>
    ) : ArrayAdapter<LetterItem>(context, textViewResourceId, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v: View? = convertView
            val holder: ViewHolder
            // New rows are inflated and get their listeners once. Recycled rows reuse the holder,
            // so every per-item value below must be set again each time.
            if (convertView == null) {
                val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = inflater.inflate(R.layout.row_abcmap, null)
                holder = ViewHolder()
                holder.leftBtn = v!!.findViewById(R.id.leftBtn)
                holder.rightBtn = v.findViewById(R.id.rightBtn)
                holder.leftBtn.setOnClickListener(leftClickListener)
                holder.rightBtn.setOnClickListener(rightClickListener)
                holder.leftArrow = v.findViewById(R.id.left_arrow)
                holder.rightArrow = v.findViewById(R.id.right_arrow)
                v.tag = holder;
            } else {
                holder = v!!.tag as ViewHolder
            }
            val item = items.get(position)
            val mainWrap: RelativeLayout? = v!!.findViewById(R.id.relRowContent);
            if (item.side == 1) {
                mainWrap?.setBackgroundResource(R.drawable.abcmap01);
            } else if (item.side == 2) {
                mainWrap?.setBackgroundResource(R.drawable.abcmap02);
            }
            holder.leftBtn.text = item.leftChar.uppercase(Locale.getDefault()) + item.leftChar.lowercase(Locale.getDefault());
            holder.rightBtn.text = item.rightChar.uppercase(Locale.getDefault()) + item.rightChar.lowercase(Locale.getDefault());
            // Levels are stored as Int tags, which the click listeners read back through
            // toString().toInt().
            holder.leftBtn.tag = item.leftLevel;
            holder.rightBtn.tag = item.rightLevel;
            holder.leftBtn.typeface = typeface;
            holder.rightBtn.typeface = typeface;
            // A level counts as passed when it is at most score; with score 5, levels 1 to 5 get
            // the passed background.
            if (item.leftLevel <= score) {
                holder.leftBtn.setBackgroundResource(R.drawable.abc_button_bgr_passed);
            } else {
                holder.leftBtn.setBackgroundResource(R.drawable.abc_button_bgr);
            }
            if (item.rightLevel <= score) {
                holder.rightBtn.setBackgroundResource(R.drawable.abc_button_bgr_passed);
            } else {
                holder.rightBtn.setBackgroundResource(R.drawable.abc_button_bgr);
            }
            // The arrows are hidden first because rows are recycled. Only level score + 1 shows
            // one, so after all 26 levels no arrow appears.
            holder.leftArrow.visibility = View.INVISIBLE;
            if (item.leftLevel == score + 1) {
                holder.leftArrow.visibility = View.VISIBLE;
                AppUtils.loadImage(this@ABCMapForm, holder.leftArrow, R.drawable.right_arrow, 100, 100);
            }
            holder.rightArrow.visibility = View.INVISIBLE;
            if (item.rightLevel == score + 1) {
                holder.rightArrow.visibility = View.VISIBLE;
                AppUtils.loadImage(this@ABCMapForm, holder.rightArrow, R.drawable.left_arrow, 100, 100);
            }
            return v
        }
    }

    /**
     * Shows the stored score, not the course progress kept in the score field.
     */
    private fun updateScore() {
        val currentLevel = UserPrefs.getScore(this);
        findViewById<TextView>(R.id.score).text = currentLevel.toString();
    }

    /**
     * The continue button's tag becomes the next level, score + 1. Example: score 0 gives the
     * fixed "A" greeting; score 4 gives "E"; 26 or more shows the completion text and hides the
     * button.
     */
    private fun showExplainer() {
        score = UserPrefs.getAbcCourse(this);
        findViewById<Button>(R.id.btnExplainerContinue).tag = score + 1;
        if (score == 0) {
            txtExplain.text = hello + "\n" + firstLesson + ", \"A\"."
            currentChar = "A";
        } else if (score < maxLevel) {
            currentChar = getCharForNumber((score + 1)).uppercase(Locale.getDefault());
            txtExplain.text = attempt + "\n" + nextLesson + " \"" + currentChar + "\".";
        } else {
            txtExplain.text = amazing + "\n" + completed;
            findViewById<Button>(R.id.btnExplainerContinue).visibility = View.INVISIBLE;
        }
        relExplainer.visibility = View.VISIBLE;
        // Slides the panel up over 1000 ms each time this runs, including from onResume.
        YoYo.with(Techniques.SlideInUp)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(1000)
                .repeat(0)
                .onEnd { animation -> onExplainerAnimationEnd(animation) }
                .playOn(relExplainer);
    }

    private fun onExplainerAnimationEnd(animation: Animator) {
    }

    /**
     * Runs at the end of the slide-out, so the panel stays hidden instead of coming back into
     * place.
     */
    private fun hideExplainer(form: ABCMapForm, animation: Animator) {
        form.relExplainer.visibility = View.INVISIBLE;
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.relBack, R.id.backbutton -> {
                this.exitForm();
            }
            // After all levels are done the tag is 27, above maxLevel, so the tap does nothing.
            R.id.btnExplainerContinue -> {
                if (v.tag.toString().toInt() <= maxLevel) {
                    val intent = Intent(this, ABCScenesForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("character", currentChar)
                    intent.putExtra("level", v.tag.toString().toInt())
                    startActivity(intent)
                }
            }
            // Slides the panel down over 500 ms, then hideExplainer makes it invisible.
            R.id.btnCloseExplainer -> {
                val form = this;
                YoYo.with(Techniques.SlideOutDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(500)
                        .repeat(0)
                        .onEnd { animation -> hideExplainer(form, animation) }
                        .playOn(relExplainer);
            }
        }
    }

    /**
     * Back closes the map directly through exitForm.
     */
    override fun onBackPressed() {
        this.exitForm();
    }

    /**
     * Runs after onCreate and after each return from a lesson: it reads progress again, reshows
     * the explainer and redraws rows with the new score. Any exception here is ignored and the old
     * display stays.
     */
    override fun onResume() {
        super.onResume()
        try {
            updateScore()
            showExplainer();
            adapter.notifyDataSetChanged();
        } catch (e: Exception) {

        }
    }

}
