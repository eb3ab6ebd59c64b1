package app.lesson.model;

import l8.k_2;

/**
 * A language id and display name. Neither can change after construction, since there are no
 * setters.
 */
public final class Language {
    private String langId;
    private String langName;

    public Language(String langID, String langName) {
        k_2.e(langID, "langID");
        k_2.e(langName, "langName");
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
