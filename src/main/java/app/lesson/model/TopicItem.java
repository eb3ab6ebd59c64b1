/*
 * Holds a topic's title, id and colour code together with a UiStrings set that may be absent.
 */
package app.lesson.model;

import kotlin.jvm.internal.Intrinsics;

public final class TopicItem {
    private String title;
    private String topicId;
    private String colorCode;
    private UiStrings uiStrings;

    /**
     * uiStrings is the one argument without a null check, so getUiStrings can return null and
     * callers must test for it.
     */
    public TopicItem(String title, String topicID, String colorCode, UiStrings uiStrings) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(topicID, "topicID");
        Intrinsics.checkNotNullParameter(colorCode, "colorCode");
        this.title = title;
        this.topicId = topicID;
        this.colorCode = colorCode;
        this.uiStrings = uiStrings;
    }

    /**
     * colorCode is kept as the raw string given; its format is not checked.
     */
    public final String getColorCode() {
        return this.colorCode;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTopicId() {
        return this.topicId;
    }

    public final UiStrings getUiStrings() {
        return this.uiStrings;
    }
}
