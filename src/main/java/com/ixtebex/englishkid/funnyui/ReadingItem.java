package com.ixtebex.englishkid.funnyui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a reading's id and title. There are no setters, so neither changes after construction.
 */
final class ReadingItem {
    private String readingId;

    private String title;

    public ReadingItem(String readingID, String title) {
        Intrinsics.checkNotNullParameter(readingID, "readingID");
        Intrinsics.checkNotNullParameter(title, "title");
        this.readingId = readingID;
        this.title = title;
    }

    public final String getReadingId() {
        return this.readingId;
    }

    public final String getTitle() {
        return this.title;
    }
}
