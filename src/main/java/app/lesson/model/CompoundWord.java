package app.lesson.model;

import java.util.ArrayList;

import l8.k_2;

/**
 * A compound word with its picture, sound and parts. The list passed in is stored and returned as
 * the same object, so changes made through getWordParts reach this instance.
 */
public final class CompoundWord {
    private String compoundWord;
    private String compoundPic;
    private String compoundSound;
    private ArrayList<WordPart> wordParts;

    public CompoundWord(String compoundWord, String compoundPic, String compoundSound, ArrayList<WordPart> wordParts) {
        k_2.e(compoundWord, "compoundWord");
        k_2.e(compoundPic, "compoundPic");
        k_2.e(compoundSound, "compoundSound");
        k_2.e(wordParts, "wordParts");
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
