/*
 * Holds one compound word together with its picture, its sound and a list of WordPart pieces, and
 * rejects a null for any of the four arguments at construction.
 */
package app.lesson.model;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class CompoundWord {
    private String compoundWord;
    private String compoundPic;
    private String compoundSound;
    private ArrayList<WordPart> wordParts;

    /**
     * Keeps the list it is given rather than a copy, so any later change the caller makes to that
     * list shows through getWordParts.
     */
    public CompoundWord(String compoundWord, String compoundPic, String compoundSound, ArrayList<WordPart> wordParts) {
        Intrinsics.checkNotNullParameter(compoundWord, "compoundWord");
        Intrinsics.checkNotNullParameter(compoundPic, "compoundPic");
        Intrinsics.checkNotNullParameter(compoundSound, "compoundSound");
        Intrinsics.checkNotNullParameter(wordParts, "wordParts");
        this.compoundWord = compoundWord;
        this.compoundPic = compoundPic;
        this.compoundSound = compoundSound;
        this.wordParts = wordParts;
    }

    public final String getCompoundPic() {
        return this.compoundPic;
    }

    public final String getCompoundSound() {
        return this.compoundSound;
    }

    public final ArrayList<WordPart> getWordParts() {
        return this.wordParts;
    }
}
