/*
 * Shows a dialog listing a fixed set of languages as buttons and saves the one the user taps.
 * onCreate reads the stored code into selectedCode, finds the list view, fills languages, attaches
 * the adapter and scrolls to the stored entry, in that order because each step uses the lateinit
 * fields set before it. Each row button carries its Language as a tag; the shared click listener
 * reads that tag, writes its code through UserPrefs.setLanguage and dismisses. The close button
 * only dismisses, so nothing is saved.
 */
package app.lesson.model

import ads.rate.FontLoader
import ads.rate.UserPrefs
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import com.ixtebex.englishkid.R

class LanguageDialog(ctx: Context) : Dialog(ctx), View.OnClickListener {
    private lateinit var listView: ListView
    private lateinit var adapter: LanguageAdapter
    private val context = ctx
    /**
     * Code read from UserPrefs in onCreate; rows whose langId equals it get the selected
     * background, and it decides where the list scrolls.
     */
    private var selectedCode = ""
    private lateinit var languages: ArrayList<Language>
    /**
     * One listener instance serves every row button and is attached as each row view is inflated.
     */
    private val itemClickListener = View.OnClickListener { v -> onItemClicked(v) }


    private fun scrollToSelected() {
        try {
            // With "en" no scroll happens and the list stays at the top. Otherwise the loop finds
            // the first matching langId; for "fr" the index reaches 9, its position in languages.
            // A code with no match leaves the list unscrolled.
            if (selectedCode != "en") {
                var index = 0
                for (l in languages) {
                    if (l.langId == selectedCode) {
                        listView.setSelection(index)
                        break
                    }
                    index += 1
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun onItemClicked(v: View) {
        // The button's own tag holds the Language, set in getView, while the row view's tag holds
        // the ContentViewHolder.
        val language = v.tag as Language
        UserPrefs.setLanguage(context, language.langId)
        dismiss()
    }


    private fun setupAdapter() {
        try {
            adapter = LanguageAdapter(context, R.layout.row_language, languages)
            listView.adapter = adapter
        } catch (e: Exception) {
        }
    }

    private fun loadLanguages() {
        // Entry order is the display order and the index used by scrollToSelected.
        languages = ArrayList()

        languages.add(Language("ar", "Arabic (العربية)"))
        languages.add(Language("bn", "Bengali (বাংলা)"))
        languages.add(Language("cns", "Chinese - Simplified (简体中文)"))
        languages.add(Language("cnt", "Chinese - Traditional (繁体中文)"))
        languages.add(Language("cs", "Czech (Čeština)"))
        languages.add(Language("da", "Danish (Dansk)"))
        languages.add(Language("nl", "Dutch (Nederlands)"))
        languages.add(Language("en", "English"))
        languages.add(Language("fi", "Finnish (Suomi)"))
        languages.add(Language("fr", "French (Français)"))
        languages.add(Language("de", "German (Deutsch)"))
        languages.add(Language("gr", "Greek (Ελληνικά)"))
        languages.add(Language("he", "Hebrew (עִבְרִית)"))
        languages.add(Language("hi", "Hindi (हिन्दी)"))
        languages.add(Language("hu", "Hungarian (Magyar)"))
        languages.add(Language("id", "Indonesian (Bahasa Indonesia)"))
        languages.add(Language("it", "Italian (Italiano)"))
        languages.add(Language("ja", "Japanese (日本語)"))
        languages.add(Language("ko", "Korean (한국어)"))
        languages.add(Language("ms", "Malay (Bahasa Melayu)"))
        languages.add(Language("nb", "Norwegian (Norsk)"))
        languages.add(Language("po", "Polish (Polski)"))
        languages.add(Language("pt", "Portuguese (Português)"))
        languages.add(Language("ro", "Romanian (Română)"))
        languages.add(Language("ru", "Russian (Русский)"))
        languages.add(Language("es", "Spanish (Español)"))
        languages.add(Language("sv", "Swedish (Svenska)"))
        languages.add(Language("th", "Thai (ไทย)"))
        languages.add(Language("tr", "Turkish (Türk)"))
        languages.add(Language("uk", "Ukrainian (українська мова)"))
        languages.add(Language("vi", "Vietnamese (Tiếng Việt)"))
    }

    override fun onClick(v: View?) {
        val id = v?.id

        if (id != null && id == R.id.btnClose) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_languages);

        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        // Must run before setupAdapter so the first getView calls already know which row to
        // highlight.
        selectedCode = UserPrefs.getLanguage(context)

        listView = findViewById(R.id.lstList)

        val btnClose = findViewById<ImageButton>(R.id.btnClose)
        btnClose.setOnClickListener(this)

        loadLanguages()
        setupAdapter()
        scrollToSelected()
    }

    /**
     * Caches the row's button so recycled rows skip findViewById.
     */
    private class ContentViewHolder {
        var button: Button? = null
    }

    private inner class LanguageAdapter constructor(
        context: Context?,
        textViewResourceId: Int,
        objects: ArrayList<Language>?
    ) : ArrayAdapter<Language>(context!!, textViewResourceId, objects!!) {
        private val items: ArrayList<Language>?
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ContentViewHolder
            // A new row is inflated only when there is no view to recycle; the click listener is
            // attached once at that point.
            if (convertView == null) {
                val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.row_language, null)
                holder = ContentViewHolder()
                holder.button = convertView?.findViewById(R.id.btnLanguage)
                holder.button?.setOnClickListener(itemClickListener)
                convertView!!.tag = holder
            } else {
                holder = convertView.tag as ContentViewHolder
            }
            val item = items!![position]
            holder.button?.tag = item

            holder.button?.typeface = FontLoader.getTypeface("fonts/Dosis-Regular.ttf", context)

            holder.button?.text = item.langName
            // The default background is set on every bind so a recycled row that showed the
            // selected language does not keep that look.
            holder.button?.setBackgroundResource(R.drawable.language_button)
            if (item.langId == selectedCode) {
                holder.button?.setBackgroundResource(R.drawable.language_selected)
            }
            return convertView!!
        }

        init {
            items = objects
        }
    }
}
