/*
 * Orders TopicEntry objects by title, case-insensitively, by lowercasing both titles before
 * comparing; getBookmarkedTopics uses it. Passing anything other than TopicEntry fails the cast.
 */
package ads.rate;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class TopicComparator<T> implements Comparator {
    @Override
    public int compare(Object t1, Object t2) {
        String firstName = ((TopicEntry) t1).getTopicName().toLowerCase();
        Intrinsics.checkNotNullExpressionValue(firstName, "this as java.lang.String).toLowerCase()");
        String secondName = ((TopicEntry) t2).getTopicName().toLowerCase();
        Intrinsics.checkNotNullExpressionValue(secondName, "this as java.lang.String).toLowerCase()");
        return ComparisonsKt.compareValues(firstName, secondName);
    }
}
