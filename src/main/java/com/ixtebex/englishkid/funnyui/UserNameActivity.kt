/*
 * Runs the profile screen, where a child picks a nickname and an avatar, sees the stored score and
 * can pull a saved profile onto this device with a sync code. Taps and touches start Volley POST
 * requests built from the nested request classes, and the companion callbacks apply each reply to
 * the views and to UserPrefs. The stored user id decides the route. With id 0 the accept button
 * creates a user. Otherwise it edits the user, avatar taps go to the server and the sync code is
 * fetched at start. The AppUtils busy flag keeps create/edit and avatar changes from overlapping.
 */
package com.ixtebex.englishkid.funnyui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.App
import com.ixtebex.englishkid.R

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.NamedImage
import ads.rate.UserPrefs

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * onClick dispatches by view id for the accept, sync and both back views, which onCreate registers
 * with this activity as their listener.
 */
class UserNameActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var scoreView: TextView
    private lateinit var infoView: TextView
    private lateinit var usernameInput: EditText
    private lateinit var acceptButton: Button
    private lateinit var backButton: ImageButton
    private var adView: AdView? = null
    private lateinit var gridView: GridView
    private lateinit var passcodeView: TextView
    private var avatarAdapter: AvatarAdapter? = null
    /**
     * Read from UserPrefs in onCreate and passed to loadLocalization, so it must be set before the
     * strings below are loaded.
     */
    private var language: String = "en"
    /**
     * These texts are filled by loadLocalization, each from a fixed index of its result, and
     * copied onto the views at the end of onCreate.
     */
    private var titleText: String = ""
    private var subtitleText: String = ""
    private var hintText: String = ""
    private var defaultInfoText: String = ""
    private var bottomMessage: String = ""
    private var passcodeGuide: String = ""
    private var successMessage: String = ""
    /**
     * Shared by every avatar image in AvatarAdapter. The image's tag holds its grid position, so
     * one listener serves all recycled cells.
     */
    private val itemClickListener: View.OnClickListener = View.OnClickListener { v: View? ->
        onUserProfile_onItemClush(this, v)
    }

    // onCreate(Bundle): Khởi tạo màn hình
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_username)
        language = UserPrefs.getLanguage(this)
        // Must run before the views get their texts below, since those texts come from these
        // fields.
        loadLocalization()

        scoreView = findViewById(R.id.score)
        infoView = findViewById(R.id.info)
        usernameInput = findViewById(R.id.username)
        acceptButton = findViewById(R.id.accept)
        backButton = findViewById(R.id.backbutton)
        gridView = findViewById(R.id.gridView)
        passcodeView = findViewById(R.id.passcode)
        // Starts empty and is filled only by a passcode reply or a first-time create reply. The
        // sync button checks its length.
        passcodeView.text = ""

        val titleView = findViewById<TextView>(R.id.form_title)
        titleView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)

        acceptButton.setOnClickListener(this)
        backButton.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnSync).setOnClickListener(this)

        // Phát hiện thao tác chạm để ẩn bàn phím
        findViewById<CardView>(R.id.relTopics).setOnTouchListener { v, event ->
            onUserProfile_onTouchCard(this, v, event)
        }
        // Both touch handlers return false, so after hiding the keyboard the event still reaches
        // the card or grid for scrolling and item clicks.
        gridView.setOnTouchListener { v, event ->
            onUserProfile_onTouchGrid(this, v, event)
        }

        usernameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Every edit turns the info line red and shows the length rule, replacing any earlier
            // success or error text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                infoView.setTextColor(Color.rgb(0xC3, 0x15, 0x1C))
                infoView.text = "Length between 3 and 20."
            }
        })

        scoreView.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        // A stored name shorter than 3 characters, for example an empty one, is not copied in, so
        // the hint stays visible.
        if (UserPrefs.getUserName(this).length >= 3) {
            usernameInput.setText(UserPrefs.getUserName(this))
        }
        refreshScore()

        avatarAdapter = AvatarAdapter(this, R.layout.row_grid_avatar, AppUtils.getAvatars())
        gridView.adapter = avatarAdapter
        // A grid item click takes the same path as a tap on the image itself: select by position,
        // then redraw the selection marks.
        gridView.setOnItemClickListener { parent, view, position, id ->
            onUserProfile_onItemClick(this, parent, view, position, id)
        }

        // Only a registered user (id above 0) has a sync code to fetch. A new user gets one from
        // the create reply instead.
        if (UserPrefs.getUserId(this) > 0) {
            fetchPasscode()
        }

        findViewById<TextView>(R.id.form_title).text = titleText
        findViewById<TextView>(R.id.message).text = subtitleText
        usernameInput.hint = hintText
        // The info line starts with the localized length rule, which onClick also shows when the
        // nickname is rejected.
        infoView.text = defaultInfoText
        findViewById<TextView>(R.id.passcodeGuide).text = passcodeGuide
        findViewById<TextView>(R.id.message2).text = bottomMessage

        // Ads load only while the stored hide flag is exactly 0.
        if (UserPrefs.getHideAds(this) == 0) {
            loadAds()
        }
    }

    // loadLocalization(): Tải các chuỗi ngôn ngữ
    private fun loadLocalization() {
        // The key list and the English text list are matched position by position, and the result
        // is read by index below. Reordering either list shifts every field it feeds.
        val allStrings = AppUtils.loadLocalizedStrings(this,
            "localization/user_profile.txt",
            language,
            arrayListOf("profile", "your_nick_name", "name_hint", "length_between", "choose_avatar", "guide", "completed"),
            arrayListOf("Profile", "Your Nickname", "Enter your nickname", "Length between 3 and 20", "Choose your avatar", "Note this 'syncode' to sync your scores and rankings when you switch to another device (stickers will not be transferred)", "Completed"))

        titleText = allStrings[0]
        subtitleText = allStrings[1]
        hintText = allStrings[2]
        defaultInfoText = allStrings[3]
        // The text for "choose_avatar" ends up in message2 at the bottom of the form.
        bottomMessage = allStrings[4]
        passcodeGuide = allStrings[5]
        successMessage = allStrings[6]
    }

    // selectAvatar(position): Xử lý khi người dùng chọn avatar
    private fun selectAvatar(position: Int) {
        // The position indexes the adapter's list. The choice is saved locally first so the grid's
        // check mark, which reads UserPrefs, follows it even offline.
        val selectedAvatar = avatarAdapter!!.getItem(position) as NamedImage
        UserPrefs.setUserAvatar(this, selectedAvatar.name)

        // An unregistered user sends the avatar later with NewUserRequest, which reads it from
        // UserPrefs.
        if (UserPrefs.getUserId(this) > 0) {
            submitAvatarChange(selectedAvatar.name)
        }
    }

    // submitAvatarChange(avatar): Gửi yêu cầu đổi avatar lên server
    private fun submitAvatarChange(avatarName: String) {
        try {
            // Returns before anything changes while another create, edit or avatar request is
            // running. The flag is cleared by the reply callbacks or by the catch below if queuing
            // throws.
            if (AppUtils.isBusy()) return
            AppUtils.setBusy(true)
            // The gray background marks the accept button as busy. Every callback restores the
            // blue one.
            acceptButton.setBackgroundResource(R.drawable.button_bgr_gray)

            val success = Response.Listener<String> { response -> applyAvatarChangeResponse(this, response) }
            val error = Response.ErrorListener { failure -> onAvatarChangeError(this, failure) }
            val params = AvatarChangeRequest("https://server.example/ek/editavatar.php", this, avatarName, success, error)
            App.getInstance()!!.addToRequestQueue(params, "change_avatar")
        } catch (ignored: Exception) {
            AppUtils.setBusy(false)
        }
    }

    // submitNewUser(): Gửi yêu cầu tạo mới hoặc chỉnh sửa người dùng
    private fun submitNewUser() {
        try {
            if (AppUtils.isBusy()) return
            AppUtils.setBusy(true)
            acceptButton.setBackgroundResource(R.drawable.button_bgr_gray)

            var apiUrl = "https://server.example/ek/new_user_v4.php"
            // Id 0 creates a user and any positive id edits it. Both send the same NewUserRequest
            // fields, including userid, which is "0" for a new user.
            if (UserPrefs.getUserId(this) > 0) {
                apiUrl = "https://server.example/ek/edituser.php"
            }

            val success = Response.Listener<String> { response -> applyNewUserResponse(this, response) }
            val error = Response.ErrorListener { failure -> onNewUserError(this, failure) }
            val params = NewUserRequest(apiUrl, this, success, error)
            App.getInstance()!!.addToRequestQueue(params, "new_user")
        } catch (ignored: Exception) {
            AppUtils.setBusy(false)
        }
    }

    // fetchPasscode(): Lấy mã passcode từ server
    private fun fetchPasscode() {
        try {
            val success = Response.Listener<String> { response -> applyPasscodeResponse(this, response) }
            // Failures are dropped, so the passcode view stays empty and the sync button keeps
            // showing the passcode message.
            val error = Response.ErrorListener { failure -> ignorePasscodeError(failure) }
            val params = PasscodeRequest("https://server.example/ek/get_passcode.php", this, success, error)
            App.getInstance()!!.addToRequestQueue(params, "get_passcode")
        } catch (ignored: Exception) {}
    }

    // refreshScore(): Cập nhật hiển thị điểm số
    private fun refreshScore() {
        scoreView.text = UserPrefs.getScore(this).toString()
    }

    // startSync(): Bắt đầu quá trình đồng bộ dữ liệu
    private fun startSync() {
        try {
            // The sync button is disabled and grayed until a reply or error arrives. The catch
            // undoes both if building or queuing the request throws.
            findViewById<Button>(R.id.btnSync).isEnabled = false
            findViewById<Button>(R.id.btnSync).setBackgroundResource(R.drawable.button_bgr_gray)

            val success = Response.Listener<String> { response -> handleSyncResponse(this, response) }
            val error = Response.ErrorListener { failure -> onSyncError(this, failure) }
            val params = SyncUserRequest("https://server.example/ek/sync_user.php", this, success, error)
            App.getInstance()!!.addToRequestQueue(params, "sync_user")
        } catch (ignored: Exception) {
            findViewById<Button>(R.id.btnSync).isEnabled = true
            findViewById<Button>(R.id.btnSync).setBackgroundResource(R.drawable.button_bgr_blue)
        }
    }

    // onUserProfile_onItemClush(v): Xử lý hiệu ứng Animation khi nhấn vào Avatar
    private fun onUserProfile_onItemClush(activity: UserNameActivity, view: View?) {
        // The tag is the position written in AvatarAdapter.getView. notifyDataSetChanged redraws
        // every cell so the check mark moves to the new choice.
        val clickedView = view!!
        activity.selectAvatar(clickedView.tag as Int)
        activity.avatarAdapter?.notifyDataSetChanged()

        // Tạo hiệu ứng nhịp đập
        YoYo.with(Techniques.Pulse)
            .pivot(java.lang.Float.MAX_VALUE, java.lang.Float.MAX_VALUE)
            .interpolate(AccelerateInterpolator())
            .delay(0L)
            .duration(200L)
            .repeat(2)
            .onEnd { }
            .playOn(clickedView)
    }

    // onClick(v): Xử lý khi người dùng bấm nút Đồng ý/Đồng bộ
    override fun onClick(v: View) {
        when (v.id) {
            R.id.accept -> {
                // Trimming drops every leading and trailing char up to space, control chars
                // included. For example, "  ab " becomes "ab", length 2, which fails the inclusive
                // 3 to 20 range and shows the rule in red.
                usernameInput.text.toString().trim { it <= ' ' }.run {
                    if (this.length >= 3 && this.length <= 20) {
                        submitNewUser()
                    } else {
                        infoView.setTextColor(Color.rgb(0xC3, 0x15, 0x1C))
                        infoView.text = defaultInfoText
                    }
                }
            }
            R.id.btnSync -> {
                // The field holds the server code with the user id appended. An empty field, for
                // example before any code has arrived, has length 0 and gets the message instead
                // of a request.
                if (passcodeView.text.length <= 6) {
                    // The message is skipped while the activity is finishing.
                    if (!isFinishing) {
                        AppUtils.showMessage(this, "Incorrect Passcode", 120)
                    }
                } else {
                    startSync()
                }
            }
            // Both the icon and the surrounding layout close the screen.
            R.id.backbutton, R.id.relBack -> finish()
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * The optional ad view is paused before the activity and resumed after it. It is null when ads
     * are hidden or creation failed.
     */
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    // onUserProfile_onTouchCard(v, event): Ẩn bàn phím khi chạm vào vùng thẻ nhập liệu
    private fun onUserProfile_onTouchCard(activity: UserNameActivity, v: View?, event: MotionEvent): Boolean {
        try {
            // Hides the soft keyboard for the touched view's window. Any failure is swallowed and
            // the touch is never consumed.
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(v!!.windowToken, 0)
        } catch (ignored: Exception) {}
        return false
    }

    // onUserProfile_onTouchGrid(v, event): Ẩn bàn phím khi chạm vào lưới Avatar
    private fun onUserProfile_onTouchGrid(activity: UserNameActivity, v: View?, event: MotionEvent): Boolean {
        try {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(v!!.windowToken, 0)
        } catch (ignored: Exception) {}
        return false
    }

    // onUserProfile_onItemClick(parent, view, position, id): Xử lý sự kiện click trên Grid Avatar
    private fun onUserProfile_onItemClick(activity: UserNameActivity, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Same effect as itemClickListener, but the position comes straight from the grid.
        activity.selectAvatar(position)
        activity.avatarAdapter?.notifyDataSetChanged()
    }

    // loadAds(): Tải quảng cáo vào giao diện
    private fun loadAds() {
        try {
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainer)
            // The banner is built in code and added to the container. The listener shows it on
            // load and hides it on failure.
            adView = AdView(this)
            adView!!.setAdUnitId(AppUtils.getAdUnitId())

            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) { adView!!.visibility = View.GONE }
                override fun onAdLoaded() { adView!!.visibility = View.VISIBLE }
            })

            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            // The size is set before loadAd.
            adView!!.setAdSize(AppUtils.getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ignored: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (ignored: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }

    companion object {
        // onNewUserError: Hiển thị lỗi khi tạo mới thất bại
        private fun onNewUserError(activity: UserNameActivity, ignored: VolleyError?) {
            activity.infoView.setTextColor(Color.rgb(195, 21, 28))
            activity.infoView.text = "Error. Please check your internet connection."
            AppUtils.setBusy(false)
            activity.acceptButton.setBackgroundResource(R.drawable.button_bgr_blue)
        }

        // applyNewUserResponse: Xử lý phản hồi thành công khi tạo mới/sửa user
        private fun applyNewUserResponse(activity: UserNameActivity, response: String) {
            try {
                // The reply must be a JSON array whose first object holds the fields. An empty or
                // non-array reply throws JSONException and takes the red error path.
                val array = JSONArray(response)
                val entry = array.getJSONObject(0)

                // Only a first registration stores the new id. The shown code is the passcode
                // string followed by the id, for example "ab12" and id 57 give "ab1257".
                if (UserPrefs.getUserId(activity) == 0) {
                    UserPrefs.setUserId(activity, entry.getInt("userid"))
                    activity.passcodeView.text = entry.getString("passcode") + UserPrefs.getUserId(activity)
                }

                // The saved name is trimmed the same way onClick checked it, so what is stored
                // matches what was validated.
                val trimmed = activity.usernameInput.text.toString().trim { it <= ' ' }
                UserPrefs.setUserName(activity, trimmed)
                activity.infoView.text = activity.successMessage
                activity.infoView.setTextColor(Color.rgb(65, 174, 101))
                AppUtils.setBusy(false)
            } catch (ignored: JSONException) {
                activity.infoView.setTextColor(Color.rgb(195, 21, 28))
                activity.infoView.text = "Error. Please check your internet connection."
                AppUtils.setBusy(false)
            } finally {
                // The finally block restores the button and clears the busy flag whether parsing
                // worked or not.
                activity.acceptButton.setBackgroundResource(R.drawable.button_bgr_blue)
                AppUtils.setBusy(false)
            }
        }

        // ignorePasscodeError: Lỗi khi tải mã Passcode (bỏ qua)
        private fun ignorePasscodeError(error: VolleyError?) { }

        // applyPasscodeResponse: Xử lý phản hồi mã Passcode
        private fun applyPasscodeResponse(activity: UserNameActivity, response: String) {
            try {
                val array = JSONArray(response)
                val entry = array.getJSONObject(0)
                // Builds the same passcode-plus-id text as the first-registration path in
                // applyNewUserResponse.
                activity.passcodeView.text = entry.getString("passcode") + UserPrefs.getUserId(activity)
            } catch (ignored: JSONException) { }
        }

        // applyAvatarChangeResponse: Xử lý phản hồi thành công khi đổi Avatar
        private fun applyAvatarChangeResponse(activity: UserNameActivity, response: String) {
            try {
                val array = JSONArray(response)
                val entry = array.getJSONObject(0)

                // The id is stored only if none is saved yet, taken from the avatar reply.
                if (UserPrefs.getUserId(activity) == 0) {
                    UserPrefs.setUserId(activity, entry.getInt("userid"))
                }

                activity.infoView.text = activity.successMessage
                activity.infoView.setTextColor(Color.rgb(65, 174, 101))
                AppUtils.setBusy(false)
            } catch (ignored: JSONException) {
                activity.infoView.setTextColor(Color.rgb(195, 21, 28))
                activity.infoView.text = "Error. Please check your internet connection."
                AppUtils.setBusy(false)
            } finally {
                activity.acceptButton.setBackgroundResource(R.drawable.button_bgr_blue)
                AppUtils.setBusy(false)
            }
        }

        // onAvatarChangeError: Lỗi khi đổi Avatar
        private fun onAvatarChangeError(activity: UserNameActivity, error: VolleyError?) {
            activity.infoView.setTextColor(Color.rgb(195, 21, 28))
            activity.infoView.text = "Error. Please check your internet connection."
            AppUtils.setBusy(false)
            activity.acceptButton.setBackgroundResource(R.drawable.button_bgr_blue)
        }

        // handleSyncResponse: Xử lý khi tìm thấy dữ liệu khôi phục từ mã Passcode
        private fun handleSyncResponse(activity: UserNameActivity, response: String) {
            try {
                val array = JSONArray(response)

                // An empty array means no user matched the code and shows the passcode message. A
                // first object with userid 0 or below returns early, and the finally block still
                // re-enables the button.
                if (array.length() > 0) {
                    val userData = array.getJSONObject(0)
                    if (userData.getInt("userid") <= 0) return

                    val dialogBuilder = AlertDialog.Builder(activity)
                    dialogBuilder.setMessage("Do you want to sync this user?")
                        .setCancelable(true)
                        .setPositiveButton("Yes") { di, id -> applySyncedUser(activity, userData, di, id) }
                        .setNegativeButton("No") { di, id -> dismissDialog(di, id) }

                    val dialog = dialogBuilder.create()
                    // Showing a dialog on a finishing or destroyed activity is skipped.
                    if (!activity.isFinishing && !activity.isDestroyed) dialog.show()
                    activity.findViewById<Button>(R.id.btnSync).isEnabled = true
                } else {
                    if (!activity.isFinishing) {
                        AppUtils.showMessage(activity, "Incorrect Passcode", 120)
                    }
                    activity.findViewById<Button>(R.id.btnSync).isEnabled = true
                }
            } catch (ignored: JSONException) {
                activity.findViewById<Button>(R.id.btnSync).isEnabled = true
            } finally {
                // The finally block always re-enables the sync button and turns it blue again,
                // whichever branch ran.
                activity.findViewById<Button>(R.id.btnSync).isEnabled = true
                activity.findViewById<Button>(R.id.btnSync).setBackgroundResource(R.drawable.button_bgr_blue)
            }
        }

        // Áp dụng thông tin user vừa khôi phục lên App
        private fun applySyncedUser(activity: UserNameActivity, userData: JSONObject, di: DialogInterface, id: Int) {
            // Replaces the local profile, score and course values with the synced user's, key by
            // key, then refreshes the name field, score text and grid so the check mark follows
            // the synced avatar.
            UserPrefs.setUserId(activity, userData.getInt("userid"))
            UserPrefs.setUserName(activity, userData.getString("name"))
            UserPrefs.setScore(activity, userData.getInt("score"))
            UserPrefs.setUserAvatar(activity, userData.getString("avatar"))
            UserPrefs.setAbcCourse(activity, userData.getInt("abccourse"))
            UserPrefs.setPreschool(activity, userData.getInt("preschool"))
            UserPrefs.setVocabCourse(activity, userData.getInt("vcourse"))

            activity.usernameInput.setText(userData.getString("name"))
            activity.refreshScore()
            activity.avatarAdapter?.notifyDataSetChanged()
        }

        // Đóng Dialog
        private fun dismissDialog(di: DialogInterface, id: Int) {
            // Closes the sync question without touching stored data.
            di.dismiss()
        }

        // onSyncError: Lỗi khi kết nối đồng bộ
        private fun onSyncError(activity: UserNameActivity, error: VolleyError?) {
            // Only re-enables the sync button; no message is shown.
            activity.findViewById<Button>(R.id.btnSync).isEnabled = true
        }
    }

    // Adapter để hiển thị các Avatar trong GridView
    inner class AvatarAdapter(context: Context, private val layoutRes: Int, private val avatars: ArrayList<NamedImage>) :
        ArrayAdapter<NamedImage>(context, layoutRes, avatars) {

        /**
         * Rows are inflated once and reused through the ViewHolder in the tag. The click listener
         * is attached only on inflation, while the position tag is rewritten on every bind so
         * recycled images report their current cell.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            var currentView = view
            val holder: ViewHolder

            if (currentView == null) {
                val inflater = (context as Activity).layoutInflater
                currentView = inflater.inflate(layoutRes, parent, false)

                holder = ViewHolder()
                holder.imageView = currentView.findViewById(R.id.image)
                holder.imageView.maxHeight = 100
                holder.imageView.maxWidth = 100
                holder.selectedView = currentView.findViewById(R.id.userSelected)
                holder.imageView.setOnClickListener(itemClickListener)

                currentView.tag = holder
            } else {
                holder = currentView.tag as ViewHolder
            }

            val item = avatars[position]
            holder.imageView.tag = position

            // Loads images/avatars/<imageName>.png from the app assets at 180 by 180, showing the
            // loading drawable while waiting and on failure.
            ImageLoader.with(this@UserNameActivity)
                .load(Uri.parse("file:///android_asset/images/avatars/${item.imageName}.png"))
                .apply((RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading) as RequestOptions).override(180, 180))
                .into(holder.imageView)

            // The mark is hidden first because recycled rows may still show an earlier selection.
            // It is then shown only when the item name equals the stored avatar, ignoring case.
            holder.selectedView?.visibility = View.INVISIBLE

            if (item.name.equals(UserPrefs.getUserAvatar(this@UserNameActivity), true)) {
                holder.selectedView?.visibility = View.VISIBLE
            }

            return currentView!!
        }
    }

    // The server requests: Volley POSTs with the parameters of this screen, as LeaderboardActivity.ScoresRequest.
    open class UserRequest(url: String, protected val activity: UserNameActivity, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(Request.Method.POST, AppUtils.serverUrl(url), listener, errorListener) {
        /**
         * The header map holds only User-Agent.
         */
        override fun getHeaders(): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["User-Agent"] = "Mozilla/5.0"
            return params
        }

        /**
         * Base fields sent with each subclass that calls super: the stored user id as text, "0"
         * when unregistered.
         */
        override fun getParams(): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["userid"] = UserPrefs.getUserId(activity).toString()
            return params
        }
    }

    /** Registers the entered nickname with the chosen avatar, or renames a registered user. */
    class NewUserRequest(url: String, activity: UserNameActivity, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : UserRequest(url, activity, listener, errorListener) {
        /**
         * Adds the same trimmed nickname the accept check used and the avatar saved in UserPrefs
         * to the base userid.
         */
        override fun getParams(): Map<String, String> = super.getParams() + mapOf(
            "name" to activity.usernameInput.text.toString().trim { it <= ' ' },
            "avatar" to UserPrefs.getUserAvatar(activity))
    }

    /**
     * Sends the avatar passed in by submitAvatarChange next to userid.
     */
    class AvatarChangeRequest(url: String, activity: UserNameActivity, private val avatar: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : UserRequest(url, activity, listener, errorListener) {
        override fun getParams(): Map<String, String> = super.getParams() + mapOf("avatar" to avatar)
    }

    /**
     * Sends only the base userid field.
     */
    class PasscodeRequest(url: String, activity: UserNameActivity, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : UserRequest(url, activity, listener, errorListener)

    /** Asks for the user whose sync code is in the passcode field. */
    class SyncUserRequest(url: String, activity: UserNameActivity, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : UserRequest(url, activity, listener, errorListener) {
        /**
         * Replaces the base fields entirely, so no userid is sent, only the trimmed text of the
         * passcode view.
         */
        override fun getParams(): Map<String, String> = mapOf("passcode" to activity.passcodeView.text.toString().trim())
    }

    /**
     * Keeps the views found once per inflated avatar row, so getView does not search them again on
     * reuse.
     */
    class ViewHolder {
        lateinit var imageView: ImageView
        var selectedView: ImageView? = null
    }
}
