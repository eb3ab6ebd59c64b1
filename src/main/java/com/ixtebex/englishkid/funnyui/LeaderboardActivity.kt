/*
 * Shows a leaderboard fetched page by page with a POST request, with ranks numbered 100 per page,
 * and lets the user page through it, jump to their own rank, open the daily board or share a
 * screenshot. loadScores builds a ScoresRequest whose getParams reads the user's stored progress
 * and the current page. The response listener parses a three-part JSON array, writes the server's
 * copy of the profile back to UserPrefs, rebuilds the row list with a header row and hands it to a
 * fresh ScoreAdapter. The page, myRank and scrollOnLoad fields are set by the click handlers
 * before loadScores and read again by the listener when the reply arrives. Paging buttons stay
 * disabled from the start of a request until success, parse failure or network error.
 */
package com.ixtebex.englishkid.funnyui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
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
import androidx.core.content.FileProvider
import androidx.core.widget.TextViewCompat

import com.android.volley.Request
import com.bumptech.glide.request.RequestOptions

import com.ixtebex.englishkid.App
import com.ixtebex.englishkid.R

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class LeaderboardActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * One leaderboard row, with the score kept as display text. rank is set after construction:
     * "#" for the header row, otherwise the rank number as a string.
     */
    private inner class ScoreEntry(val userId: Int, val name: String, val score: String, val avatar: String) {
        var rank: String? = null
    }

    /**
     * Rows are recycled through convertView, so getView resets every visual property on each call:
     * visibility, colours, star image, avatar and background. Without this, a reused row could
     * keep a previous entry's star or highlight.
     */
    private inner class ScoreAdapter(context: Context, textViewResourceId: Int, private val items: ArrayList<ScoreEntry>) : ArrayAdapter<ScoreEntry>(context, textViewResourceId, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView
            if (v == null) {
                val vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.score_row, null)
            }

            val e = items[position]

            val tvRank = v!!.findViewById<TextView>(R.id.rank)
            tvRank.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity)
            tvRank.text = e.rank
            // Uniform auto-size from 1 to 20 in steps of 1, with unit 1 (device-independent
            // pixels), so long names shrink to fit instead of being cut off.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvRank, 1, 20, 1, 1)
            val tvName = v.findViewById<TextView>(R.id.name)
            tvName.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity)
            tvName.text = e.name
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvName, 1, 20, 1, 1)
            val tvScore = v.findViewById<TextView>(R.id.score)
            tvScore.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardActivity)
            tvScore.text = e.score
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvScore, 1, 20, 1, 1)
            val imgRank = v.findViewById<ImageView>(R.id.imgRank)

            // Default state shows the rank number and hides the star; the top-ten check further
            // down swaps them.
            imgRank.visibility = View.GONE
            tvRank.visibility = View.VISIBLE

            val img = v.findViewById<ImageView>(R.id.avatar)
            // The "*" avatar marks the header row built in loadScores. setImageResource(0) clears
            // any picture left on a recycled view.
            if (e.avatar == "*") {
                img.setImageResource(0)
            } else {
                // Other avatars load from the app's assets under the name AppUtils.getAvatarName
                // returns, resized to 80×80. unnamed_user is shown while loading and on error.
                ImageLoader.with(this@LeaderboardActivity).load(Uri.parse("file:///android_asset/images/avatars/"
                        + AppUtils.getAvatarName(e.avatar) + ".png")).apply(RequestOptions().placeholder(R.drawable.unnamed_user).error(R.drawable.unnamed_user).override(80, 80)).into(img)
            }

            // Base grey for all rows; the when below overrides it only for the header and ranks 1
            // to 10.
            tvRank.setTextColor(Color.parseColor("#869AB7"))
            tvName.setTextColor(Color.parseColor("#869AB7"))
            tvScore.setTextColor(Color.parseColor("#869AB7"))

            // For example, rank "1" turns purple with star_top1, rank "3" green with star_top3 and
            // rank "7" blue with star_top7. The "#" header turns orange and sets no star. Rank
            // "11" matches no branch and stays grey.
            when (e.rank) {
                "#" -> {
                    tvRank.setTextColor(Color.rgb(227, 131, 27))
                    tvName.setTextColor(Color.rgb(227, 131, 27))
                    tvScore.setTextColor(Color.rgb(227, 131, 27))
                }
                "1" -> {
                    tvRank.setTextColor(Color.rgb(172, 65, 183))
                    tvName.setTextColor(Color.rgb(172, 65, 183))
                    tvScore.setTextColor(Color.rgb(172, 65, 183))
                    imgRank.setImageResource(R.drawable.star_top1)
                }
                "2" -> {
                    tvRank.setTextColor(Color.rgb(62, 168, 74))
                    tvName.setTextColor(Color.rgb(62, 168, 74))
                    tvScore.setTextColor(Color.rgb(62, 168, 74))
                    imgRank.setImageResource(R.drawable.star_top2)
                }
                "3" -> {
                    tvRank.setTextColor(Color.rgb(62, 168, 74))
                    tvName.setTextColor(Color.rgb(62, 168, 74))
                    tvScore.setTextColor(Color.rgb(62, 168, 74))
                    imgRank.setImageResource(R.drawable.star_top3)
                }
                "4" -> {
                    tvRank.setTextColor(Color.rgb(62, 168, 74))
                    tvName.setTextColor(Color.rgb(62, 168, 74))
                    tvScore.setTextColor(Color.rgb(62, 168, 74))
                    imgRank.setImageResource(R.drawable.star_top4)
                }
                "5" -> {
                    tvRank.setTextColor(Color.parseColor("#5AA2F9"))
                    tvName.setTextColor(Color.parseColor("#5AA2F9"))
                    tvScore.setTextColor(Color.parseColor("#5AA2F9"))
                    imgRank.setImageResource(R.drawable.star_top5)
                }
                "6" -> {
                    tvRank.setTextColor(Color.parseColor("#5AA2F9"))
                    tvName.setTextColor(Color.parseColor("#5AA2F9"))
                    tvScore.setTextColor(Color.parseColor("#5AA2F9"))
                    imgRank.setImageResource(R.drawable.star_top6)
                }
                "7" -> {
                    tvRank.setTextColor(Color.parseColor("#5AA2F9"))
                    tvName.setTextColor(Color.parseColor("#5AA2F9"))
                    tvScore.setTextColor(Color.parseColor("#5AA2F9"))
                    imgRank.setImageResource(R.drawable.star_top7)
                }
                "8" -> {
                    tvRank.setTextColor(Color.parseColor("#5AA2F9"))
                    tvName.setTextColor(Color.parseColor("#5AA2F9"))
                    tvScore.setTextColor(Color.parseColor("#5AA2F9"))
                    imgRank.setImageResource(R.drawable.star_top8)
                }
                "9" -> {
                    tvRank.setTextColor(Color.parseColor("#5AA2F9"))
                    tvName.setTextColor(Color.parseColor("#5AA2F9"))
                    tvScore.setTextColor(Color.parseColor("#5AA2F9"))
                    imgRank.setImageResource(R.drawable.star_top9)
                }
                "10" -> {
                    tvRank.setTextColor(Color.parseColor("#5AA2F9"))
                    tvName.setTextColor(Color.parseColor("#5AA2F9"))
                    tvScore.setTextColor(Color.parseColor("#5AA2F9"))
                    imgRank.setImageResource(R.drawable.star_top10)
                }
            }

            // The top ten ranks show a star image instead of the number
            if (e.rank in listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")) {
                tvRank.visibility = View.GONE
                imgRank.visibility = View.VISIBLE
            }

            // Reset to white first because the view may be recycled. Then only the row whose
            // userId equals the stored user id gets the green highlight; the header's -1 is
            // compared like any other id.
            v.setBackgroundColor(Color.rgb(255, 255, 255))
            if (e.userId == UserPrefs.getUserId(this@LeaderboardActivity)) {
                v.setBackgroundColor(Color.rgb(177, 255, 106))
            }

            return v
        }
    }

    /**
     * Views bound once in onCreate; they must be assigned before setInfoVisible, updateScoreText
     * or loadScores run.
     */
    private lateinit var scoreText: TextView
    private lateinit var infoText: TextView
    private lateinit var myRankText: TextView
    private lateinit var listView: ListView
    /**
     * Replaced with a new list on every successful response. Index 0 is always the header row, so
     * the first player is at index 1.
     */
    private lateinit var scores: ArrayList<ScoreEntry>
    /**
     * True only after goToMyPage; tells the response listener to scroll to the user's row once the
     * list is set.
     */
    private var scrollOnLoad = false
    private var adView: AdView? = null
    private lateinit var loadingView: TextView

    /**
     * Zero-based page index sent as the "page" parameter. Ranks on page p start at p*100+1.
     */
    private var page = 0
    /**
     * The user's rank from the last response that carried one. It stays 0 until then, which keeps
     * btnYourPage hidden.
     */
    private var myRank = 0

    /**
     * The four paging buttons are toggled together. loadScores turns them off so page cannot be
     * changed again while a request is pending.
     */
    private fun setPagingEnabled(enable: Boolean) {
        (findViewById<View>(R.id.btnTopPage) as Button).isEnabled = enable
        (findViewById<View>(R.id.btnNextPage) as Button).isEnabled = enable
        (findViewById<View>(R.id.btnPreviousPage) as Button).isEnabled = enable
        (findViewById<View>(R.id.btnYourPage) as Button).isEnabled = enable
    }

    /**
     * Finds the first row with the stored user id and selects the row three above it, so the
     * user's row is not pinned to the top edge. Because the header sits at index 0, a user at
     * index 10 gives selection 7, and index 2 clamps to 0. If the user is not on this page,
     * nothing moves.
     */
    private fun scrollToMyRank() {
        val userId = UserPrefs.getUserId(this)
        for (i in scores.indices) {
            if (scores[i].userId == userId) {
                var offset = i - 3
                if (offset < 0) {
                    offset = 0
                }
                listView.setSelection(offset)
                break
            }
        }
    }

    /**
     * Shows the loading label, hides the info line, disables paging and queues the request on the
     * App's queue with the tag "get_scores". The outer catch covers only failures while building
     * or queueing; it undoes the loading state itself because no listener will run.
     */
    private fun loadScores() {
        try {
            loadingView.visibility = View.VISIBLE
            setInfoVisible(false)
            setPagingEnabled(false)

            val activity: LeaderboardActivity = this

            // Request a string response from the provided URL.
            val stringRequest = ScoresRequest("https://scores.example/ek/getscores_v6.php", this,
                    Response.Listener<String> { response: String? ->
                        try {
                            // Expected reply: element 0 is an array with the user's rank object,
                            // element 1 is the page of score objects, and element 2 holds the
                            // user's profile object. A missing element or key throws
                            // JSONException, which the catch below reports.
                            val js = JSONArray(response)
                            var js1: JSONArray = js.getJSONArray(0)
                            val scoresarr = js.getJSONArray(1)
                            val infoArr = js.getJSONArray(2)
                            // The daily score just went out as "addscore" with this request.
                            // Zeroing it after a parsed reply means the next request sends 0
                            // unless more is earned first.
                            val len: Int

                            // Reset daily score
                            UserPrefs.setDailyScore(activity, 0)

                            // Update my rank
                            if (js1.length() > 0) {
                                // Kept for goToMyPage. If the rank array is empty, myRank keeps
                                // its previous value.
                                myRank = (js1.getJSONObject(0)).getInt("rank")
                                myRankText.text = "Me #" + (js1.getJSONObject(0)).getInt("rank")
                            }

                            // The server's profile overwrites the local preferences and refreshes
                            // the score label. These values feed the parameters of the next
                            // request.
                            if (infoArr.length() > 0) {
                                val nm = (infoArr.getJSONObject(0)).getString("name")
                                UserPrefs.setUserName(activity, nm)
                                UserPrefs.setScore(activity, (infoArr.getJSONObject(0)).getInt("score"))
                                val avatar = (infoArr.getJSONObject(0)).getString("avatar")
                                UserPrefs.setUserAvatar(activity, avatar)
                                UserPrefs.setAbcCourse(activity, (infoArr.getJSONObject(0)).getInt("abccourse"))
                                UserPrefs.setPreschool(activity, (infoArr.getJSONObject(0)).getInt("preschool"))
                                UserPrefs.setVocabCourse(activity, (infoArr.getJSONObject(0)).getInt("vcourse"))
                                updateScoreText()
                            }

                            scores = ArrayList()

                            // Header row: userId -1 and avatar "*", rank "#". The adapter gives it
                            // orange text and no picture.
                            var e: ScoreEntry = ScoreEntry(-1, "Name", "Score", "*")
                            e.rank = "#"
                            scores.add(e)

                            len = scoresarr.length()
                            for (i in 0 until len) {
                                val jo = scoresarr.getJSONObject(i)

                                val userId: Int = jo.getInt("userid")
                                val name: String = jo.getString("name")
                                val score: String = jo.getInt("score").toString()
                                val avatar: String = jo.getString("avatar")

                                e = ScoreEntry(userId, name, score, avatar)
                                // The rank comes from the page and the position: page 2 with i = 0
                                // gives "201", and page 0 with i = 4 gives "5".
                                e.rank = (((page * 100) + (i + 1))).toString()

                                scores.add(e)
                            }

                            // An empty page past the first resets page to 0 without reloading. The
                            // list then shows only the header, and the next Next click requests
                            // page 1.
                            if (len <= 0 && page > 0) {
                                page = 0;
                            }

                            (findViewById<View>(R.id.btnYourPage) as Button).visibility = View.INVISIBLE
                            // The jump-to-my-page button appears only once a positive rank is
                            // known.
                            if (myRank > 0) {
                                (findViewById<View>(R.id.btnYourPage) as Button).visibility = View.VISIBLE
                            }

                            // A new adapter is built for each load, and the scroll runs after it
                            // is attached so the rows exist to select.
                            val adapter = ScoreAdapter(this, R.layout.score_row, scores)
                            listView.adapter = adapter
                            if (scrollOnLoad) {
                                scrollToMyRank()
                            }

                            infoText.text = ""
                            // A stored user id of 0 replaces the rank label with "Me#" and shows a
                            // prompt to set a name.
                            if (UserPrefs.getUserId(this) == 0) {
                                myRankText.text = "Me#"
                                setInfoVisible(true)
                                infoText.text = "You need to set your name to submit your score"
                            }

                        } catch (e: JSONException) {
                            // A parse failure shows the connection message. The finally block then
                            // re-enables paging and hides the loading label in every case.
                            setInfoVisible(true)
                            infoText.text = "Error. Please check your internet connection."
                            loadingView.visibility = View.GONE
                        } finally {
                            setPagingEnabled(true)
                            loadingView.visibility = View.GONE
                        }
                    },
                    Response.ErrorListener { error: VolleyError? ->
                        // Display the error
                        setInfoVisible(true)
                        // The network-error path repeats the finally block's clean-up, since the
                        // success listener never runs.
                        infoText.text = "Error. Please check your internet connection."
                        loadingView.visibility = View.GONE
                        setPagingEnabled(true)
                    })
            val instance = App.getInstance()
            instance!!.addToRequestQueue(stringRequest, "get_scores")
        } catch (e: Exception) {
            loadingView.visibility = View.GONE
            setPagingEnabled(true)
        }
    }

    class
    /**
     * A nested class rather than an inner one, so it holds the activity explicitly to read
     * preferences and page. It POSTs to the address AppUtils.serverUrl builds from the given one.
     * Volley calls getParams when it builds the request body, so the values are read at send time,
     * not at construction.
     */
    ScoresRequest(url: String, private val activity: LeaderboardActivity, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) : StringRequest(Request.Method.POST, AppUtils.serverUrl(url), listener, errorListener) {
        override fun getHeaders(): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            // The only header sent is a fixed User-Agent.
            params["User-Agent"] = "Mozilla/5.0"

            return params
        }

        override fun getParams(): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["userid"] = UserPrefs.getUserId(activity).toString()
            params["score"] = UserPrefs.getScore(activity).toString()
            params["addscore"] = UserPrefs.getDailyScore(activity).toString()
            params["name"] = UserPrefs.getUserName(activity)
            params["avatar"] = UserPrefs.getUserAvatar(activity)
            params["abccourse"] = UserPrefs.getAbcCourse(activity).toString()
            params["vocabcourse"] = UserPrefs.getVocabCourse(activity).toString()
            params["preschool"] = UserPrefs.getPreschool(activity).toString()
            // Read when the body is built. The click handlers set page before calling loadScores,
            // so the requested page matches the one shown.
            params["page"] = activity.page.toString()

            return params
        }
    }

    /**
     * Adds a banner AdView to the container: it is hidden if loading fails and shown when it
     * loads. onCreate calls this only when getHideAds returns 0. NoClassDefFoundError is caught
     * separately because it is an Error, not an Exception. Either catch hides the view if it was
     * already created.
     */
    private fun loadAd() {
        try {
            val container = findViewById<View>(R.id.adViewContainer) as LinearLayout
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.visibility = View.VISIBLE
            container.addView(adView)
            val builder = AdRequest.Builder()
            val adRequest = builder.build()
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            if (adView == null) {
                return
            }
            adView!!.visibility = View.GONE
        } catch (e: Exception) {
            if (adView == null) {
                return
            }
            adView!!.visibility = View.GONE
        }
    }

    /**
     * Has no upper bound on page; an empty reply sends page back to 0 in the response listener.
     */
    private fun goToNextPage() {
        try {
            scrollOnLoad = false
            page++
            loadScores()
        } catch (e: Exception) {
        }
    }

    /**
     * page never goes below 0; on the first page the click does nothing and no request is sent.
     */
    private fun goToPreviousPage() {
        try {
            scrollOnLoad = false
            if (page > 0) {
                page--
                loadScores()
            }
        } catch (e: Exception) {
        }
    }

    private fun shareImage(bitmap: Bitmap, name: String) {
        val folder = File(cacheDir, "images")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val file = File(folder, name)
        try {
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: Exception) {
        }

        val bmpUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "image/*"
        shareIntent.setDataAndType(bmpUri, contentResolver.getType(bmpUri))
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this amazing app")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ixtebex.englishkid")
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
        try {
            startActivity(Intent.createChooser(shareIntent, "Share"))
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Hides the info line by setting its height to 0 instead of changing its visibility. Showing
     * it sets the height to 30 dp, converted through AppUtils.dpToPx.
     */
    private fun setInfoVisible(visible: Boolean) {
        val info = infoText
        val param = info.layoutParams
        param.height = if (visible) AppUtils.dpToPx(this, 30) else 0
        infoText.layoutParams = param
    }

    /**
     * Resets to page 0 without scrolling and reloads.
     */
    private fun goToFirstPage() {
        try {
            scrollOnLoad = false
            page = 0
            loadScores()
        } catch (e: Exception) {
        }
    }

    private fun updateScoreText() {
        scoreText.text = UserPrefs.getScore(this).toString()
    }

    /**
     * Integer division maps a rank to its page: rank 100 gives 0, 101 gives 1 and 250 gives 2. A
     * rank of 0 gives (0-1)/100 = 0, because Kotlin truncates toward zero, so the check passes and
     * page 0 loads.
     */
    private fun goToMyPage() {
        try {
            scrollOnLoad = true
            page = (myRank - 1) / 100

            if (page >= 0) {
                loadScores()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Views are bound before setInfoVisible, updateScoreText and loadScores, because those use the
     * lateinit fields. The score label first shows the locally stored score until the reply
     * overwrites it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)

        scoreText = findViewById<View>(R.id.score) as TextView
        infoText = findViewById<View>(R.id.info) as TextView
        myRankText = findViewById<View>(R.id.myrank) as TextView
        listView = findViewById<View>(R.id.lstList) as ListView
        loadingView = findViewById<View>(R.id.loading) as TextView
        loadingView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        loadingView.visibility = View.VISIBLE

        (findViewById<View>(R.id.btnYourPage) as Button).visibility = View.INVISIBLE
        setInfoVisible(false)

        // backbutton and relBack share one handler, so both close the screen.
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
        (findViewById<View>(R.id.btnNextPage) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.btnPreviousPage) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.btnTopPage) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.btnYourPage) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.btnDailyBoard) as Button).setOnClickListener(this)
        (findViewById<View>(R.id.btnShare) as ImageButton).setOnClickListener(this)

        infoText.text = ""
        updateScoreText()
        loadScores()

        if (UserPrefs.getHideAds(this) == 0) {
            loadAd()
        }
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * Releases the banner if loadAd created one; adView stays null when ads are hidden.
     */
    public override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Closes the activity directly instead of running the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Routes each button by view id. Share captures the window's root view through
     * AppUtils.captureBitmap and passes it to shareImage as e4k_board.png, replacing the previous
     * file of that name.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnNextPage -> {
                goToNextPage()
            }
            R.id.btnPreviousPage -> {
                goToPreviousPage()
            }
            R.id.btnTopPage -> {
                goToFirstPage()
            }
            R.id.btnYourPage -> {
                goToMyPage()
            }
            R.id.backbutton, R.id.relBack -> {
                finish()
            }
            R.id.btnDailyBoard -> run {
                val intent = Intent(this@LeaderboardActivity, LeaderboardDailyActivity::class.java)
                startActivity(intent)
            }
            R.id.btnShare -> {
                val v1 = window.decorView.rootView
                val bm = AppUtils.captureBitmap(v1)
                shareImage(bm, "e4k_board.png")
            }
        }
    }
}
