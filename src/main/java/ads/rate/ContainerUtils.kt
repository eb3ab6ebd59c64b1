package ads.rate

import android.widget.LinearLayout

/** Checks on the buckets of the sorting game. */
object ContainerUtils {
    /** A bucket matches when it holds its 3 cards and each card's tag is the bucket's key. */
    @JvmStatic
    fun isMatching(container: LinearLayout, key: String): Boolean {
        if (container.childCount != 3) return false
        for (i in 0 until container.childCount) {
            if (container.getChildAt(i).tag?.toString() != key) return false
        }
        return true
    }
}
