package com.ixtebex.englishkid.funnyui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a reading's id and title. There are no setters, so neither changes after construction.
 * Equal id and title make equal items.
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

    /** Two items with the same id and title are equal, so a list finds an item it already holds. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ReadingItem && readingId.equals(((ReadingItem) other).readingId)
                && title.equals(((ReadingItem) other).title);
    }

    @Override
    public int hashCode() {
        return readingId.hashCode() * 31 + title.hashCode();
    }
}
