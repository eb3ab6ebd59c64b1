/*
 * Pairs a language id with its display name, both fixed at construction and never null.
 */
package app.lesson.model;

import kotlin.jvm.internal.Intrinsics;

public final class Language {
    private String langId;
    private String langName;

    /**
     * The checks run before assignment, and the error names the argument as langID.
     */
    public Language(String langID, String langName) {
        Intrinsics.checkNotNullParameter(langID, "langID");
        Intrinsics.checkNotNullParameter(langName, "langName");
        this.langId = langID;
        this.langName = langName;
    }

    public final String getLangId() {
        return this.langId;
    }

    public final String getLangName() {
        return this.langName;
    }
}
