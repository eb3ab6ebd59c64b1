/*
 * Holds a read-only record of an index, a title, a file id and an image reference, with only
 * getters once it is built.
 */
package app.lesson.model;

import kotlin.jvm.internal.Intrinsics;

public final class FileItem {
    private String fileId;
    private String image;
    private int index;
    private int numberA;
    private int numberB;
    private String title;

    /**
     * A null title, fileID or image is rejected by Intrinsics.checkNotNullParameter before any
     * field is assigned, so a failed call yields no object; index accepts any int.
     */
    public FileItem(int index, String title, String fileID, String image) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(fileID, "fileID");
        Intrinsics.checkNotNullParameter(image, "image");
        this.index = index;
        this.title = title;
        this.fileId = fileID;
        this.image = image;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getFileId() {
        return this.fileId;
    }

    public final String getImage() {
        return this.image;
    }

    public final int getNumberA() {
        return this.numberA;
    }

    public final int getNumberB() {
        return this.numberB;
    }

    public final String getTitle() {
        return this.title;
    }
}
