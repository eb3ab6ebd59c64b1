/*
 * Holds one library entry: an int id, a title, an image and an int sortOrder, all fixed once
 * built.
 */
package app.lesson.model;

import kotlin.jvm.internal.Intrinsics;

public final class LibraryItem {
    private String image;
    private int libraryId;
    private int sortOrder;
    private String title;

    public LibraryItem(int libraryId, String title, String image, int sortOrder) {
        // A null title or image fails here, and the error names libTitle or libImage rather than
        // the parameter names.
        Intrinsics.checkNotNullParameter(title, "libTitle");
        Intrinsics.checkNotNullParameter(image, "libImage");
        this.libraryId = libraryId;
        this.title = title;
        this.image = image;
        this.sortOrder = sortOrder;
    }

    public final int getSortOrder() {
        return this.sortOrder;
    }

    public final int getLibraryId() {
        return this.libraryId;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getTitle() {
        return this.title;
    }
}
