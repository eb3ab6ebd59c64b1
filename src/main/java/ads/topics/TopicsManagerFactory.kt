/*
 * Wraps an androidx TopicsManager behind an abstract factory type. create returns null when
 * TopicsManager.obtain yields no manager for the context, and otherwise returns the private
 * implementation. Its getTopicsAsync forwards the request to getTopics inside a block handed to
 * the helper calls around it, and returns their result.
 */
package ads.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import c7.a_2
import u8.d0_2
import u8.q0_2

abstract class TopicsManagerFactory {
    abstract fun getTopicsAsync(request: GetTopicsRequest): a_2<GetTopicsResponse>

    private class TopicsManagerImpl(private val topicsManager: TopicsManager) : TopicsManagerFactory() {
        override fun getTopicsAsync(request: GetTopicsRequest): a_2<GetTopicsResponse> {
            return g0.b_2.c(
                u8.f_2.b(d0_2.a(q0_2.c())) {
                    topicsManager.getTopics(request)
                }
            )
        }
    }

    companion object Factory {

        @JvmStatic
        fun create(context: Context): TopicsManagerFactory? = TopicsManager
            .obtain(context)?.let {
                TopicsManagerImpl(it)
            }
    }
}
