/*
 * Shows a daily leaderboard screen that fetches 100-rank pages of today's or yesterday's scores
 * from a server and lists them with the player's own row highlighted. The screen can also be
 * shared as a screenshot. Button taps arrive in onClick, which changes the page field, the
 * scrollToMe flag or the selection tags kept on the two day buttons, then reloads through
 * loadScores, loadYesterdayScores or loadSelectedDay. Each load queues a Volley POST whose
 * parameters are read from the activity's page field and from stored prefs, and its callback
 * rebuilds entries, myRank and the list adapter. While a load runs, the loading label is shown and
 * the pager buttons are disabled, and the callbacks undo both.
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
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.request.RequestOptions

import com.ixtebex.englishkid.App
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.UserPrefs

import com.google.android.gms.ads.AdView

import java.io.File
import java.io.FileOutputStream

import org.json.JSONArray
import org.json.JSONException

class LeaderboardDailyActivity : AppCompatActivity(), View.OnClickListener {
    private var adView: AdView? = null
    /**
     * Rows currently shown. Index 0 is always the header row and index i+1 holds the i-th score of
     * the fetched page. The list is replaced as a whole on each successful load.
     */
    private lateinit var entries: ArrayList<LeaderboardEntry>
    private lateinit var infoView: TextView
    private lateinit var listView: ListView
    private lateinit var loadingView: TextView
    private lateinit var myRankView: TextView
    /**
     * Zero-based page index sent to the server. Page p covers ranks p*100+1 to p*100+100, so on
     * page 2 the first row is labelled 201.
     */
    private var page: Int = 0
    private lateinit var scoreView: TextView
    /**
     * Set to true only by goToMyPage. When true, the next successful load scrolls the list to the
     * user's row.
     */
    private var scrollToMe: Boolean = false
    private lateinit var todayButton: Button
    private lateinit var yesterdayButton: Button
    /**
     * Rank the server reported for this user on the selected day, or 0 when none came back. It
     * decides whether the your-page button is visible and which page goToMyPage requests.
     */
    private var myRank: Int = 0

    /**
     * One list row. userId is compared with the stored user id to highlight the player, score is
     * kept as text, and avatar "*" (used by the header row) means no picture is loaded.
     */
    private inner class LeaderboardEntry(val userId: Int, val name: String, val score: String, val avatar: String) {
        /**
         * Text of the rank column: "#" for the header, otherwise the rank number as a string,
         * which getView also matches against "1" to "10" to choose a star.
         */
        var rankLabel: String? = null
    }

    private inner class LeaderboardAdapter(context: Context, layoutResourceId: Int, private val items: ArrayList<LeaderboardEntry>) : ArrayAdapter<LeaderboardEntry>(context, layoutResourceId, items) {
        /**
         * Rows are recycled through convertView, so every property that some case changes (text
         * colors, rank or star visibility, background) is first reset to its default below.
         * Without that reset, a row reused from rank 1 would keep its star and its colors.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: (this@LeaderboardDailyActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.score_row, null)
            val item = items[position]
            val rankText = row.findViewById<TextView>(R.id.rank)
            rankText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            rankText.text = item.rankLabel
            val nameText = row.findViewById<TextView>(R.id.name)
            nameText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            nameText.text = item.name
            val scoreText = row.findViewById<TextView>(R.id.score)
            scoreText.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this@LeaderboardDailyActivity)
            scoreText.text = item.score
            val starImage = row.findViewById<ImageView>(R.id.imgRank)
            starImage.visibility = View.GONE
            rankText.visibility = View.VISIBLE
            val avatarImage = row.findViewById<ImageView>(R.id.avatar)
            // The header entry carries "*" and gets its image cleared, so a recycled row does not
            // keep the previous row's avatar.
            if (item.avatar == "*") {
                avatarImage.setImageResource(0)
            } else {
                // Other avatars come from the bundled asset folder under the name
                // AppUtils.getAvatarName maps the stored value to, sized 80 by 80. The
                // unnamed-user picture is used as placeholder and on load failure.
                ImageLoader.with(this@LeaderboardDailyActivity).load(Uri.parse("file:///android_asset/images/avatars/" + AppUtils.getAvatarName(item.avatar) + ".png")).apply(RequestOptions().placeholder(R.drawable.unnamed_user).error(R.drawable.unnamed_user).override(80, 80)).into(avatarImage)
            }
            rankText.setTextColor(Color.parseColor("#869AB7"))
            nameText.setTextColor(Color.parseColor("#869AB7"))
            scoreText.setTextColor(Color.parseColor("#869AB7"))
            // The top ten ranks are shown with a star image instead of the rank number
            when (item.rankLabel!!) {
                "#" -> {
                    // Header row: it is only recolored, its "#" label stays visible and no star is
                    // shown.
                    rankText.setTextColor(Color.rgb(227, 131, 27))
                    nameText.setTextColor(Color.rgb(227, 131, 27))
                    scoreText.setTextColor(Color.rgb(227, 131, 27))
                }
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" -> {
                    // Rank 1 has its own color, ranks 2 to 4 share one and ranks 5 to 10 share
                    // another. Each case sets its own star drawable and hides the number. The
                    // string match above already limits this branch to 1 through 10, so
                    // toIntOrNull yields a matching value here.
                    when (item.rankLabel?.toIntOrNull()) {
                        1 -> {
                            rankText.setTextColor(Color.rgb(172, 65, 183))
                            nameText.setTextColor(Color.rgb(172, 65, 183))
                            scoreText.setTextColor(Color.rgb(172, 65, 183))
                            starImage.setImageResource(R.drawable.star_top1)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        2 -> {
                            rankText.setTextColor(Color.rgb(62, 168, 74))
                            nameText.setTextColor(Color.rgb(62, 168, 74))
                            scoreText.setTextColor(Color.rgb(62, 168, 74))
                            starImage.setImageResource(R.drawable.star_top2)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        3 -> {
                            rankText.setTextColor(Color.rgb(62, 168, 74))
                            nameText.setTextColor(Color.rgb(62, 168, 74))
                            scoreText.setTextColor(Color.rgb(62, 168, 74))
                            starImage.setImageResource(R.drawable.star_top3)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        4 -> {
                            rankText.setTextColor(Color.rgb(62, 168, 74))
                            nameText.setTextColor(Color.rgb(62, 168, 74))
                            scoreText.setTextColor(Color.rgb(62, 168, 74))
                            starImage.setImageResource(R.drawable.star_top4)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        5 -> {
                            rankText.setTextColor(Color.parseColor("#5AA2F9"))
                            nameText.setTextColor(Color.parseColor("#5AA2F9"))
                            scoreText.setTextColor(Color.parseColor("#5AA2F9"))
                            starImage.setImageResource(R.drawable.star_top5)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        6 -> {
                            rankText.setTextColor(Color.parseColor("#5AA2F9"))
                            nameText.setTextColor(Color.parseColor("#5AA2F9"))
                            scoreText.setTextColor(Color.parseColor("#5AA2F9"))
                            starImage.setImageResource(R.drawable.star_top6)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        7 -> {
                            rankText.setTextColor(Color.parseColor("#5AA2F9"))
                            nameText.setTextColor(Color.parseColor("#5AA2F9"))
                            scoreText.setTextColor(Color.parseColor("#5AA2F9"))
                            starImage.setImageResource(R.drawable.star_top7)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        8 -> {
                            rankText.setTextColor(Color.parseColor("#5AA2F9"))
                            nameText.setTextColor(Color.parseColor("#5AA2F9"))
                            scoreText.setTextColor(Color.parseColor("#5AA2F9"))
                            starImage.setImageResource(R.drawable.star_top8)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        9 -> {
                            rankText.setTextColor(Color.parseColor("#5AA2F9"))
                            nameText.setTextColor(Color.parseColor("#5AA2F9"))
                            scoreText.setTextColor(Color.parseColor("#5AA2F9"))
                            starImage.setImageResource(R.drawable.star_top9)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                        10 -> {
                            rankText.setTextColor(Color.parseColor("#5AA2F9"))
                            nameText.setTextColor(Color.parseColor("#5AA2F9"))
                            scoreText.setTextColor(Color.parseColor("#5AA2F9"))
                            starImage.setImageResource(R.drawable.star_top10)
                            rankText.visibility = View.GONE
                            starImage.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Reset before the check below, because a recycled row may still carry the highlight
            // of the user's row.
            row.setBackgroundColor(Color.rgb(255, 255, 255))
            // The player's row is highlighted on whatever page it appears, including pages reached
            // by paging.
            if (item.userId == UserPrefs.getUserId(this@LeaderboardDailyActivity)) {
                row.setBackgroundColor(Color.rgb(177, 255, 106))
            }
            return row
        }
    }

    /**
     * One listener serves all the buttons; onCreate registers it for each id handled here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton, R.id.relBack -> finish()
            R.id.btnToday -> {
                // Tag "0" means this day is not selected, so tapping the day already selected does
                // nothing. No switch happens while a load is in flight. page is not reset, so
                // switching day loads the same page number of the other board.
                if (todayButton.tag.toString() == "0" && loadingView.visibility != View.VISIBLE) {
                    todayButton.tag = "1"
                    yesterdayButton.tag = "0"
                    updateDayButtons()
                    loadScores()
                }
            }
            R.id.btnYesterday -> {
                if (yesterdayButton.tag.toString() == "0" && loadingView.visibility != View.VISIBLE) {
                    yesterdayButton.tag = "1"
                    todayButton.tag = "0"
                    updateDayButtons()
                    loadYesterdayScores()
                }
            }
            R.id.btnNextPage -> nextPage()
            R.id.btnPreviousPage -> previousPage()
            R.id.btnTopPage -> goToTopPage()
            R.id.btnYourPage -> goToMyPage()
            R.id.btnShare -> {
                // Captures the whole window, including the list as currently scrolled. The fixed
                // file name means each share overwrites the previous image.
                val rootView = window.decorView.rootView
                val bitmap = AppUtils.captureBitmap(rootView)
                shareImage(bitmap, "e4k_dailyboard.png")
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * The lateinit views are bound first because updateDayButtons and setInfoVisible read them.
     * The board then opens on today at page 0, with the your-page button hidden until a response
     * reports a rank.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard_daily)
        scoreView = findViewById(R.id.score)
        infoView = findViewById(R.id.info)
        myRankView = findViewById(R.id.myrank)
        listView = findViewById(R.id.lstList)
        loadingView = findViewById(R.id.loading)
        todayButton = findViewById(R.id.btnToday)
        todayButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        yesterdayButton = findViewById(R.id.btnYesterday)
        yesterdayButton.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        todayButton.tag = "1"
        yesterdayButton.tag = "0"
        updateDayButtons()
        todayButton.setOnClickListener(this)
        yesterdayButton.setOnClickListener(this)
        loadingView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        loadingView.visibility = View.VISIBLE
        findViewById<Button>(R.id.btnYourPage).visibility = View.INVISIBLE
        setInfoVisible(false)
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        (findViewById<View>(R.id.relBack) as RelativeLayout).setOnClickListener(this)
        findViewById<Button>(R.id.btnNextPage).setOnClickListener(this)
        findViewById<Button>(R.id.btnPreviousPage).setOnClickListener(this)
        findViewById<Button>(R.id.btnTopPage).setOnClickListener(this)
        findViewById<Button>(R.id.btnYourPage).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnShare).setOnClickListener(this)
        infoView.text = ""
        showMyScore()
        loadScores()
    }

    /**
     * Shows the total score stored in prefs, not the daily points that are reported to the server.
     */
    private fun showMyScore() {
        val myScore = UserPrefs.getScore(this).toString()
        scoreView.text = myScore
    }

    /**
     * Loads today's page and queues the request under the tag "get_scores". The response is a JSON
     * array of two arrays. Index 0 holds the player's "rank" object, and only its first element is
     * read. Index 1 holds the page's rows with userid, name, score and avatar.
     */
    private fun loadScores() {
        try {
            loadingView.visibility = View.VISIBLE
            setInfoVisible(false)
            setPagerButtonsEnabled(false)
            val activity = this
            // Volley delivers both callbacks on the main thread, so they update views directly.
            // The page parameter is read from the activity when the request body is built.
            App.getInstance()!!.addToRequestQueue(DailyScoresRequest("https://leaderboard.example/ek/get_daily_scores.php", this, {  response ->
                try {
                    val jsonResponse = JSONArray(response)
                    val dailyScoreResponse = jsonResponse.getJSONArray(0)
                    val jsonArray = jsonResponse.getJSONArray(1)
                    // The daily points were sent as addscore with this request, so they are
                    // cleared once the server answers with both arrays readable. A response that
                    // fails to parse before this line leaves the points for the next request.
                    UserPrefs.setDailyScore(this, 0)
                    if (dailyScoreResponse.length() > 0) {
                        // If the rank array is empty, myRank is cleared to 0.
                        activity.myRank = dailyScoreResponse.getJSONObject(0).getInt("rank")
                        activity.myRankView.text = "Me #" + dailyScoreResponse.getJSONObject(0).getInt("rank")
                    } else {
                        activity.myRank = 0
                        activity.myRankView.text = ""
                    }
                    activity.entries = ArrayList()
                    // Header row above the scores
                    activity.entries.add(LeaderboardEntry(-1, "Name", "Score", "*").apply { rankLabel = "#" })
                    // Rank labels continue across pages. On page 1 the third row (i = 2) is
                    // labelled 1*100+2+1 = 103.
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val item = jsonArray.getJSONObject(i)
                        activity.entries.add(LeaderboardEntry(item.getInt("userid"), item.getString("name"), item.getInt("score").toString(), item.getString("avatar")).apply { rankLabel = ((activity.page * 100) + i + 1).toString() })
                    }
                    // A page past the end returns no rows, leaving only the header. The list then
                    // shows just the header and page drops back to 0, so the next press of next
                    // loads page 1.
                    if (activity.entries.size <= 1 && activity.page > 0) {
                        activity.page = 0
                    }
                    findViewById<Button>(R.id.btnYourPage).visibility = View.INVISIBLE
                    if (activity.myRank > 0) {
                        findViewById<Button>(R.id.btnYourPage).visibility = View.VISIBLE
                    }
                    activity.listView.adapter = LeaderboardAdapter(this, R.layout.score_row, activity.entries)
                    if (activity.scrollToMe) {
                        activity.scrollToMyRow()
                    }
                    activity.infoView.text = ""
                    // A user id of 0 is treated as no name set. The rank text is cleared and the
                    // info line says the score is not being submitted.
                    if (UserPrefs.getUserId(this) == 0) {
                        activity.myRankView.text = ""
                        setInfoVisible(true)
                        activity.infoView.text = "You need to set your name to submit your score"
                    }
                } catch (e: JSONException) {
                    setInfoVisible(true)
                    activity.infoView.text = "Error. Please check your internet connection."
                    activity.loadingView.visibility = View.GONE
                } finally {
                    setPagerButtonsEnabled(true)
                    activity.loadingView.visibility = View.GONE
                }
            }, {
                // A network or server error shows the same message as a parse failure.
                setInfoVisible(true)
                activity.infoView.text = "Error. Please check your internet connection."
                activity.loadingView.visibility = View.GONE
                setPagerButtonsEnabled(true)
            }), "get_scores")
        } catch (ignored: Exception) {
            loadingView.visibility = View.GONE
            setPagerButtonsEnabled(true)
        }
    }

    /**
     * Works like loadScores for yesterday's board, under the tag "get_yesterday_scores". It reads
     * the same response shape and also clears the daily points, but writes the fields directly
     * instead of through a local alias.
     */
    private fun loadYesterdayScores() {
        try {
            loadingView.visibility = View.VISIBLE
            setInfoVisible(false)
            setPagerButtonsEnabled(false)
            val activity = this
            App.getInstance()!!.addToRequestQueue(YesterdayScoresRequest("https://leaderboard.example/ek/get_yesterday_scores.php", this, { response ->
                try {
                    val jsonResponse = JSONArray(response)
                    val myRankResponse = jsonResponse.getJSONArray(0)
                    val scoresArray = jsonResponse.getJSONArray(1)
                    UserPrefs.setDailyScore(this, 0)
                    if (myRankResponse.length() > 0) {
                        myRank = myRankResponse.getJSONObject(0).getInt("rank")
                        myRankView.text = "Me #" + myRankResponse.getJSONObject(0).getInt("rank")
                    } else {
                        myRank = 0
                        myRankView.text = ""
                    }
                    entries = ArrayList()
                    entries.add(LeaderboardEntry(-1, "Name", "Score", "*").apply { rankLabel = "#" })
                    val length = scoresArray.length()
                    for (i in 0 until length) {
                        val scoreObj = scoresArray.getJSONObject(i)
                        entries.add(LeaderboardEntry(scoreObj.getInt("userid"), scoreObj.getString("name"), scoreObj.getInt("score").toString(), scoreObj.getString("avatar")).apply { rankLabel = ((page * 100) + i + 1).toString() })
                    }
                    if (entries.size <= 1 && page > 0) {
                        page = 0
                    }
                    findViewById<Button>(R.id.btnYourPage).visibility = View.INVISIBLE
                    if (myRank > 0) {
                        findViewById<Button>(R.id.btnYourPage).visibility = View.VISIBLE
                    }
                    listView.adapter = LeaderboardAdapter(this, R.layout.score_row, entries)
                    if (scrollToMe) {
                        scrollToMyRow()
                    }
                    infoView.text = ""
                    if (UserPrefs.getUserId(this) == 0) {
                        myRankView.text = ""
                        setInfoVisible(true)
                        infoView.text = "You need to set your name to submit your score"
                    }
                } catch (e: JSONException) {
                    setInfoVisible(true)
                    infoView.text = "Error. Please check your internet connection."
                    loadingView.visibility = View.GONE
                } finally {
                    setPagerButtonsEnabled(true)
                    loadingView.visibility = View.GONE
                }
            }, {
                setInfoVisible(true)
                infoView.text = "Error. Please check your internet connection."
                loadingView.visibility = View.GONE
                setPagerButtonsEnabled(true)
            }), "get_yesterday_scores")
        } catch (ignored: Exception) {
            loadingView.visibility = View.GONE
            setPagerButtonsEnabled(true)
        }
    }

    /**
     * Sends the user's id, the points scored since the last report and the page; the board answers
     * in the form loadScores reads.
     */
    open class DailyScoresRequest(url: String, private val activity: LeaderboardDailyActivity, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(Request.Method.POST, AppUtils.serverUrl(url), listener, errorListener) {
        /**
         * Adds a fixed User-Agent header to every board request.
         */
        override fun getHeaders(): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["User-Agent"] = "Mozilla/5.0"
            return params
        }

        /**
         * Read when Volley builds the POST form body, so page and the daily points are taken at
         * send time. userid is sent as 0 when the stored id is 0, the case the loaders treat as no
         * name set.
         */
        override fun getParams(): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["userid"] = UserPrefs.getUserId(activity).toString()
            params["addscore"] = UserPrefs.getDailyScore(activity).toString()
            params["page"] = activity.page.toString()
            return params
        }
    }

    /** The same request to the yesterday endpoint. */
    class YesterdayScoresRequest(url: String, activity: LeaderboardDailyActivity, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : DailyScoresRequest(url, activity, listener, errorListener)

    /** The pager reloads the board of the day that is selected. */
    private fun loadSelectedDay() {
        /**
         * The day buttons' tags hold the selection: "1" on the yesterday button means yesterday,
         * anything else means today.
         */
        if (yesterdayButton.tag.toString() == "1") loadYesterdayScores() else loadScores()
    }

    /**
     * Resets to page 0 and reloads the selected day's board.
     */
    private fun goToTopPage() {
        try {
            // Clears scrollToMe so this load does not jump to the user's row.
            scrollToMe = false
            page = 0
            loadSelectedDay()
        } catch (e: Exception) {
        }
    }

    private fun goToMyPage() {
        try {
            // Asks for a scroll to the user's row once the page arrives.
            scrollToMe = true
            // Each page holds 100 ranks: 1 to 100 on page 0
            page = (myRank - 1) / 100
            // Rank 250 gives (250-1)/100 = 2, the page holding ranks 201 to 300. Rank 0 gives
            // -1/100, which truncates to 0, so the top page is loaded.
            if (page >= 0) {
                loadSelectedDay()
            }
        } catch (e: Exception) {
        }
    }

    private fun nextPage() {
        try {
            scrollToMe = false
            // There is no upper bound here. A page past the end is handled by the loaders'
            // empty-page check, which sets page back to 0.
            page++
            loadSelectedDay()
        } catch (e: Exception) {
        }
    }

    private fun previousPage() {
        try {
            scrollToMe = false
            // At page 0, nothing is reloaded.
            if (page > 0) {
                page--
                loadSelectedDay()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called around each load so that page cannot change between sending a request and handling
     * its response.
     */
    private fun setPagerButtonsEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.btnTopPage).isEnabled = enabled
        findViewById<Button>(R.id.btnNextPage).isEnabled = enabled
        findViewById<Button>(R.id.btnPreviousPage).isEnabled = enabled
        findViewById<Button>(R.id.btnYourPage).isEnabled = enabled
    }

    /**
     * Hides the info line by collapsing its height to 0 instead of changing its visibility, and
     * shows it at 30dp.
     */
    private fun setInfoVisible(visible: Boolean) {
        val params = infoView.layoutParams
        params.height = if (visible) AppUtils.dpToPx(this, 30) else 0
        if (infoView != null) {
            infoView.layoutParams = params
        }
    }

    /**
     * Searches entries for the stored user id. Index 0 is the header, so the user's index is their
     * position in the fetched page plus one. If the user is not on this page, nothing scrolls.
     */
    private fun scrollToMyRow() {
        val userId = UserPrefs.getUserId(this)
        for (i in entries.indices) {
            if (entries[i].userId == userId) {
                // Keep a few rows above the user's row in view
                val position = if (i - 3 >= 0) i - 3 else 0
                // Index 7 selects position 4, which leaves rows 4 to 6 above the user. Indices
                // below 3 select the top of the list.
                listView.setSelection(position)
                return
            }
        }
    }

    /**
     * Both buttons are set to gray first, then the one tagged "1" turns blue. Exactly one shows as
     * selected as long as the tags stay complementary, as onClick and onCreate set them.
     */
    private fun updateDayButtons() {
        todayButton.setBackgroundResource(R.drawable.button_bgr_gray)
        yesterdayButton.setBackgroundResource(R.drawable.button_bgr_gray)
        if (todayButton.tag.toString() == "1") {
            todayButton.setBackgroundResource(R.drawable.button_bgr_blue)
        }
        if (yesterdayButton.tag.toString() == "1") {
            yesterdayButton.setBackgroundResource(R.drawable.button_bgr_blue)
        }
    }

    /**
     * Writes the bitmap as a full-quality PNG into an images folder of the cache directory, then
     * shares it through FileProvider. That requires a provider with authority packageName +
     * ".fileprovider" declared in the manifest, with this cache path listed in its paths file.
     */
    private fun shareImage(bitmap: Bitmap, fileName: String) {
        val root = File(this.cacheDir, "images")
        if (!root.exists()) {
            root.mkdirs()
        }
        val file = File(root, fileName)
        try {
            val stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: Exception) {
        }
        val uri = FileProvider.getUriForFile(this, packageName + ".fileprovider", file)
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = "image/*"
            // setDataAndType replaces the generic image type set above with the type the provider
            // reports for this file. The read-permission flag lets the receiving app open the URI.
            setDataAndType(uri, contentResolver.getType(uri))
            putExtra(Intent.EXTRA_SUBJECT, "Try this amazing app")
            putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ixtebex.englishkid")
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        try {
            // When no app can receive the intent, the exception is swallowed and nothing is shown.
            startActivity(Intent.createChooser(intent, "Share"))
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Forwards lifecycle events to the banner ad when one is set; while adView is null these calls
     * do nothing.
     */
    public override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    public override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    public override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
