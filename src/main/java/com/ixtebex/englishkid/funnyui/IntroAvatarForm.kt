/*
 * Intro screen where the user picks an avatar from a grid before moving to StartScreenForm. A tap
 * on a cell or on its image stores the avatar's name under intro_avatar in the "MyApp"
 * preferences. It then refreshes the adapter, which shows the selection mark on the row whose name
 * matches the stored one. Skip and Continue both set show_intro to true and start StartScreenForm
 * in a new, cleared task. Continue also forwards langid_intro from this screen's own intent and
 * the saved avatar name.
 */
package com.ixtebex.englishkid.funnyui

import ads.rate.AppUtils
import ads.rate.FontLoader
import ads.rate.ImageLoader
import ads.rate.NamedImage
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ixtebex.englishkid.R

class IntroAvatarForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var continueButton: Button
    private lateinit var skipButton: Button
    private lateinit var gridView: GridView
    private var avatarAdapter: AvatarAdapter? = null

    private val itemClickListener = View.OnClickListener { view -> this@IntroAvatarForm.onAvatarClicked(view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_intro_avatar)

        val sdk = Build.VERSION.SDK_INT

        window.statusBarColor = Color.parseColor("#2F4B6E")
        try {
            // Both branches set the same color, so the navigation bar is colored only from API
            // level O upward.
            if (sdk >= Build.VERSION_CODES.R) {
                window.navigationBarColor = Color.parseColor("#2F4B6E")
            } else if (sdk >= Build.VERSION_CODES.O) {
                window.navigationBarColor = Color.parseColor("#2F4B6E")
            }
        } catch (ignored: Exception) {
        }

        this.continueButton = this.findViewById<Button>(R.id.btnContinue)
        this.skipButton = this.findViewById<Button>(R.id.btnSkip)

        this.findViewById<TextView>(R.id.txtTitle).setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        this.continueButton.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))
        this.skipButton.setTypeface(FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this))

        this.continueButton!!.setOnClickListener(this)
        this.skipButton!!.setOnClickListener(this)

        this.gridView = this.findViewById<GridView>(R.id.gridView)

        this.avatarAdapter = AvatarAdapter(this, R.layout.row_grid_avatar, AppUtils.getAvatars())
        gridView.adapter = this.avatarAdapter
        // A second path to selection; image taps go through itemClickListener instead. Both call
        // selectAvatar and refresh the grid.
        this.gridView.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l -> this@IntroAvatarForm.onGridItemClicked(adapterView, view, i, l) }
    }

    private fun selectAvatar(i: Int) {
        val avatar = this.avatarAdapter!!.getItem(i)
        // Throws if the adapter has no item at i.
        this.saveAvatar(avatar!!.name)
    }

    fun markIntroShown() {
        val prefs = getSharedPreferences("MyApp", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("show_intro", true).apply()
    }

    private fun saveAvatar(pType: String) {
        val prefs = getSharedPreferences("MyApp", Context.MODE_PRIVATE)
        // apply writes to disk in the background, but the in-memory value changes at once. That
        // lets the notifyDataSetChanged call that follows see the new selection.
        prefs.edit().putString("intro_avatar", pType).apply()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        var intent: Intent?

        when (id) {
            R.id.btnSkip -> {
                markIntroShown()
                intent = Intent(this, StartScreenForm::class.java)
            }
            R.id.btnContinue -> {
                markIntroShown()
                intent = Intent(this, StartScreenForm::class.java)
                intent.putExtra("langid_intro", this.intent.getStringExtra("langid_intro"))
                // readSavedAvatar returns "." when nothing was picked, so Continue without a
                // choice forwards ".".
                intent.putExtra("avatar_intro", this.readSavedAvatar())
            }
            else ->
                return
        }

        // Clearing the task removes this screen from the back stack, so Back from StartScreenForm
        // does not return here.
        intent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun readSavedAvatar(): String {
        val prefs = getSharedPreferences("MyApp", Context.MODE_PRIVATE)
        val profileImage = prefs.getString("intro_avatar", ".")
        return profileImage!!
    }

    private fun onGridItemClicked(adapterView: AdapterView<*>, view: View, position: Int, position2: Long) {
        this.selectAvatar(position)
        this.avatarAdapter?.notifyDataSetChanged()
    }

    private fun onAvatarClicked(view: View) {
        // The tag is the adapter position that getView stores on the image every time it binds.
        val position = view.tag as Int

        this.selectAvatar(position)

        this.avatarAdapter?.notifyDataSetChanged()
        // Pulses the tapped image, with each run lasting 200 ms and repeat set to 2; onPulseEnd
        // does nothing.
        YoYo.with(Techniques.Pulse)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateInterpolator())
                .delay(0)
                .duration(200)
                .repeat(2)
                .onEnd { animator -> this@IntroAvatarForm.onPulseEnd(animator) }
                .playOn(view)

    }

    private fun onPulseEnd(animator: Animator) {}


    /**
     * Throws at construction if context or avatars is null.
     */
    inner class AvatarAdapter(context: Context?, private val layoutRes: Int, private val avatars: ArrayList<NamedImage>?) : ArrayAdapter<NamedImage>(context!!, layoutRes, avatars!!) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view: View
            val viewHolder: ViewHolder?

            if (convertView == null) {
                // Requires an Activity context, since the inflater comes from the Activity.
                val inflater = this.context as Activity
                view = inflater.layoutInflater.inflate(this.layoutRes, parent, false)
                viewHolder = ViewHolder()
                viewHolder.image = view.findViewById(R.id.image)
                viewHolder.image!!.setMaxHeight(100)
                viewHolder.image!!.setMaxWidth(100)
                viewHolder.selectedMark = view.findViewById(R.id.userSelected)
                // The listener is attached once, when the row is inflated; the position it reads
                // comes from the tag refreshed below.
                viewHolder.image!!.setOnClickListener(this@IntroAvatarForm.itemClickListener)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            val avatar = this.avatars!![position]

            // Updated on every bind because recycled rows move to other positions.
            viewHolder.image!!.tag = position

            val options = RequestOptions()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
            // Loads images/avatars/<imageName>.png from assets, decoded at 180 by 180, and shows
            // the loading drawable both while waiting and on error.
            val builder = ImageLoader.with(this@IntroAvatarForm)
                    .load(Uri.parse("file:///android_asset/images/avatars/" + avatar.imageName + ".png"))
                    .apply(options.override(180, 180))
            builder.into(viewHolder.image!!)

            // Reset first so a recycled row loses an old mark, then shown when the name matches
            // the saved one, ignoring case. The preferences are read once per row.
            viewHolder.selectedMark?.visibility = View.INVISIBLE
            if (avatar.name.equals(this@IntroAvatarForm.readSavedAvatar(), ignoreCase = true))
                viewHolder.selectedMark?.visibility = View.VISIBLE
            return view
        }
    }

    /**
     * Kept in each row's tag so rebinding skips the findViewById lookups.
     */
    class ViewHolder {
        var selectedMark: ImageView? = null
        var image: ImageView? = null

    }
}
