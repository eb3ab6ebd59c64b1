/*
 * Holds an object id with a title and a subtitle, all non-null strings set once in the constructor
 * and only read afterwards.
 */
package app.lesson.model;

import kotlin.jvm.internal.Intrinsics;

public final class LibraryObject {
    private String objId;
    private String subtitle;
    private String title;

    /**
     * An empty subtitle passes the check; only null is rejected.
     */
    public LibraryObject(String objID, String title, String subtitle) {
        Intrinsics.checkNotNullParameter(objID, "objID");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(subtitle, "subtitle");
        this.objId = objID;
        this.title = title;
        this.subtitle = subtitle;
    }

    public final String getObjId() {
        return this.objId;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getTitle() {
        return this.title;
    }
}
