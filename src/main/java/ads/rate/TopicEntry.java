/*
 * Wraps one VocabularyCategory for display, copying its sample word into name and its folder into
 * label at construction. getTopicName reads the title from the category on each call.
 */
package ads.rate;

import kotlin.jvm.internal.Intrinsics;

public final class TopicEntry {
    private String label;
    private String name;
    private final VocabularyCategory topic;

    public TopicEntry(VocabularyCategory topic) {
        Intrinsics.checkNotNullParameter(topic, "topic");
        this.topic = topic;
        this.name = "";
        this.label = "";
        this.name = topic.getSampleWord();
        this.label = topic.getFolder();
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getName() {
        return this.name;
    }

    public final String getTopicName() {
        return this.topic.getTitle();
    }

    public final VocabularyCategory getTopic() {
        return this.topic;
    }
}
