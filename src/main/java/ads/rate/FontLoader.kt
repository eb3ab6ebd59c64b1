package ads.rate

import android.content.Context
import android.graphics.Typeface
import com.ixtebex.englishkid.App

/**
 * Loads a font from the assets once and keeps it. A screen may ask in a field initializer, before
 * it has a context of its own: the application's context serves then.
 */
object FontLoader {
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    fun getTypeface(assetPath: String, context: Context?): Typeface {
        synchronized(cache) {
            cache[assetPath]?.let { return it }
            val assets = (App.getInstance() ?: context)!!.assets
            val typeface = Typeface.createFromAsset(assets, assetPath)
            cache[assetPath] = typeface
            return typeface
        }
    }
}
