package ads.rate

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** The app's image loader: Glide's request manager for a context. */
object ImageLoader {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
