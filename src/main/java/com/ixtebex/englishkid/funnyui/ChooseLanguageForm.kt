/*
 * Lets the user pick a language from a fixed list of buttons before the intro. Tapping a row
 * stores its id in selectedLangId and redraws the list so that row is highlighted. Continue passes
 * the id to IntroAvatarForm as "langid_intro". Skip records the intro as shown and opens
 * StartScreenForm in a fresh task. The selection starts as "en" and is held only in this activity.
 */
package com.ixtebex.englishkid.funnyui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtebex.englishkid.R
import ads.rate.FontLoader
import app.lesson.model.Language

class ChooseLanguageForm : AppCompatActivity(), View.OnClickListener {

    private lateinit var data: ArrayList<Language>
    private lateinit var adapter: LanguageAdapter
    private lateinit var lstList: ListView
    private lateinit var btnContinue:Button
    private lateinit var btnSkip:Button

    /**
     * LanguageAdapter compares each row's langId with this value to choose the highlighted
     * background.
     */
    private var selectedLangId = "en"
    /**
     * One listener serves every row button. The chosen Language is read back from the button's
     * tag.
     */
    private val languageClickListener: View.OnClickListener =
        View.OnClickListener { onLanguageClicked(this, it) }


    /**
     * Moves the list to the selected row when it is not English. An unknown id gives -1 from
     * indexOfFirst and leaves the list where it is.
     */
    private fun scrollToSelectedLanguage() {
        try {
            if (this.selectedLangId != "en") {
                val selIdx =
                    this.data.indexOfFirst { it.langId.equals(this.selectedLangId) }
                if (selIdx >= 0) {
                    lstList.setSelection(selIdx)
                }
            }
        } catch (err: Exception) {
        }

    }

    /**
     * Needs data filled and lstList found first, which is why onCreate calls populateLanguages and
     * sets lstList before calling this.
     */
    private fun setupAdapter() {
        try {
            this.adapter = LanguageAdapter(this, R.layout.row_language, this.data)
            this.lstList.adapter = this.adapter
        } catch (err: Exception) {
        }
    }

    /**
     * Each entry pairs the id stored in selectedLangId with the label shown on its button.
     */
    private fun populateLanguages() {
        this.data = ArrayList<Language>()
        this.data.add(Language("ar", "Arabic (العربية)"))
        this.data.add(Language( "bn", "Bengali (বাংলা)"))
        this.data.add(Language("cns", "Chinese - Simplified (简体中文)"))
        this.data.add(Language("cnt", "Chinese - Traditional (繁体中文)"))
        this.data.add(Language("cs", "Czech (Čeština)"))
        this.data.add(Language("da","Danish (Dansk)"))
        this.data.add(Language("nl", "Dutch (Nederlands)"))
        this.data.add(Language("en", "English"))
        this.data.add(Language("fi", "Finnish (Suomi)"))
        this.data.add(Language("fr", "French (Français)"))
        this.data.add(Language("de", "German (Deutsch)"))
        this.data.add(Language("gr", "Greek (Ελληνικά)"))
        this.data.add(Language("he","Hebrew (\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea)"))
        this.data.add(Language("hi", "Hindi (हिन्दी)"))
        this.data.add(Language("hu", "Hungarian (Magyar)"))
        this.data.add(Language("id", "Indonesian (Bahasa Indonesia)"))
        this.data.add(Language("it","Italian (Italiano)"))
        this.data.add(Language("ja", "Japanese (日本語)"))
        this.data.add(Language("ko", "Korean (한국어)"))
        this.data.add(Language("ms", "Malay (Bahasa Melayu)"))
        this.data.add(Language("nb", "Norwegian (Norsk)"))
        this.data.add(Language("po", "Polish (Polski)"))
        this.data.add(Language("pt", "Portuguese (Português)"))
        this.data.add(Language("ro", "Romanian (Română)"))
        this.data.add(Language("ru", "Russian (Русский)"))
        this.data.add(Language("es", "Spanish (Español)"))
        this.data.add(Language("sv", "Swedish (Svenska)"))
        this.data.add(Language("th", "Thai (ไทย)"))
        this.data.add(Language("tr", "Turkish (Türk)"))
        this.data.add(Language("uk", "Ukrainian (українська мова)"))
        this.data.add(Language("vi", "Vietnamese (Ti\u1ebfng Vi\u1ec7t)"))
    }

    private class ContentViewHolder {
        var button: Button? = null
    }

    /**
     * Inner, so rows can use languageClickListener and compare against selectedLangId.
     */
    private inner class LanguageAdapter(
        context: Context,
        private val resourceId: Int,
        private val items: ArrayList<Language>
    ) :
        ArrayAdapter<Language>(context, resourceId, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var rowView = convertView
            val holder: ContentViewHolder
            if (null == rowView) {
                val vi = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                rowView = vi.inflate(resourceId, null)
                holder = ContentViewHolder()
                holder.button = rowView.findViewById<View>(R.id.btnLanguage) as Button?
                holder.button?.setOnClickListener(languageClickListener)
                rowView.tag = holder
            } else {
                holder = rowView.tag as ContentViewHolder
            }

            val item = items[position]
            // The Language itself is the tag; onLanguageClicked reads its langId back from there.
            holder.button?.tag = item
            holder.button?.typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", context)
            holder.button?.text = item.langName
            // The plain background is set on every bind, before the highlight check, because a
            // recycled row may still carry the selected background from another language.
            holder.button?.setBackgroundResource(R.drawable.language_button)
            if(item.langId == selectedLangId)
            {
                holder.button?.setBackgroundResource(R.drawable.language_selected)
            }

            return rowView!!
        }

    }

    /**
     * Only the id changes here. notifyDataSetChanged rebinds the visible rows so the highlight
     * moves to the new choice.
     */
    private fun onLanguageClicked(form: ChooseLanguageForm, view: View) {
        form.selectedLangId = (view.tag as Language).langId

        this.adapter.notifyDataSetChanged()
    }

    /**
     * Sets "show_intro" to true in the "MyApp" preferences; here only the Skip path calls it.
     */
    fun markIntroShown()
    {
        val prefs = getSharedPreferences("MyApp", MODE_PRIVATE)
        prefs.edit().putBoolean("show_intro", true).apply()
    }
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btnSkip-> {
                markIntroShown()
                val newIntent = Intent(this, StartScreenForm::class.java)
                // NEW_TASK with CLEAR_TASK removes this form and everything under it from the back
                // stack.
                newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(newIntent)
            }
            R.id.btnContinue->{
                val newIntent = Intent(this, IntroAvatarForm::class.java)
                newIntent.putExtra("langid_intro",this.selectedLangId)
                startActivity(newIntent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_choose_language)

        // The status bar colour is set on every version. The navigation bar gets the same colour
        // from Android O on, and any failure there is ignored.
        val sdk = Build.VERSION.SDK_INT
        window.statusBarColor = Color.parseColor("#2F4B6E")
        try {
            if (sdk >= Build.VERSION_CODES.R) {
                this.window.navigationBarColor = Color.parseColor("#2F4B6E")
            } else if (sdk >= Build.VERSION_CODES.O) {
                this.window.navigationBarColor = Color.parseColor("#2F4B6E")
            }
        }
        catch (err: Exception)
        {

        }

        val txtTitle = findViewById<View>(R.id.txtTitle) as TextView
        txtTitle.setTypeface(
            FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        )
        this.btnContinue = findViewById(R.id.btnContinue)
        this.btnSkip = findViewById(R.id.btnSkip)
        this.btnContinue.setOnClickListener(this)
        this.btnSkip.setOnClickListener(this)

        this.btnContinue.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)
        this.btnSkip.typeface = FontLoader.getTypeface("fonts/Dosis-Bold.ttf", this)


        this.lstList = findViewById(R.id.lstList)

        this.populateLanguages()
        this.setupAdapter()

        this.scrollToSelectedLanguage()

    }
}
